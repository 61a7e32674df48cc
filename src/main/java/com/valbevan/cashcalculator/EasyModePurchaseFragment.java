package com.valbevan.cashcalculator;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Offers one in-app product: its title, description and store price, an Unlock button that starts
 * the purchase through PurchaseManager, and the product's video when it has one. Shown for a
 * locked planner (with the list that made it) and for the Plus keypad (without a list).
 */
@EFragment
public class EasyModePurchaseFragment extends EasyModeBaseFragment {

    static final String VIDEO_URL = "https://www.youtube.com/watch?v=";

    @ViewById TextView textViewDescription;
    @ViewById TextView textViewPrice;
    @ViewById Button buttonUnlock;
    @ViewById Button buttonWatchVideo;

    private EasyModeInAppPurchaseInfo easyModeInAppPurchaseInfo;
    private EasyModeListFragment easyModeListFragment;

    @AfterViews
    public void setupViews() {
        textViewDescription.setText(easyModeInAppPurchaseInfo.getDescription());
        if (getYoutubeVideoId() == null) {
            buttonWatchVideo.setVisibility(View.GONE);
        }

        // The price comes from the store inventory, which may still have to be fetched.
        PurchaseManager.getInstance().loadInventoryAsync(new Runnable() {
            @Override
            public void run() {
                showPrice();
            }
        });
    }

    private void showPrice() {
        if (!isAdded()) {
            return;
        }
        String price = PurchaseManager.getInstance().getPriceForProductId(easyModeInAppPurchaseInfo.getProductIdentifier());
        textViewPrice.setText(String.format(getString(R.string.easymode_purchase_price), price));
    }

    @Click
    public void buttonUnlock() {
        final String sku = easyModeInAppPurchaseInfo.getProductIdentifier();
        log("Unlock " + sku);
        PurchaseManager.getInstance().beginProductPurchase(getActivity(), sku,
                new Runnable() {
                    @Override
                    public void run() {
                        purchaseCompleted(sku);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        purchaseFailed();
                    }
                });
    }

    /**
     * The product is recorded and provided by PurchaseManager. A planner replaces this screen
     * with the now unlocked planner; the Plus keypad screen closes.
     */
    private void purchaseCompleted(String sku) {
        if (!isAdded()) {
            return;
        }
        if (easyModeListFragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                fragmentManager.beginTransaction().remove(this).commit();
            }
            easyModeListFragment.showEasyModeFragmentForSku(sku);
        } else {
            getActivity().finish();
        }
    }

    /**
     * PurchaseManager has left the reason in its delayed dialog.
     */
    private void purchaseFailed() {
        if (isAdded()) {
            PurchaseManager.getInstance().showDelayedAlertDialog(getActivity());
        }
    }

    @Click
    public void buttonWatchVideo() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO_URL + getYoutubeVideoId()));
        startActivity(intent);
    }

    /**
     * The tablet video on screens of at least 600dp when there is one, else the phone video.
     */
    private String getYoutubeVideoId() {
        String tabletVideoId = easyModeInAppPurchaseInfo.getYoutubeVideoIdTablet();
        if (tabletVideoId != null && getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            return tabletVideoId;
        }
        return easyModeInAppPurchaseInfo.getYoutubeVideoIdPhone();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_purchase;
    }

    @Override
    protected String getEmailResultsBody() {
        return null;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return easyModeInAppPurchaseInfo.getTitle();
    }

    public void setEasyModeInAppPurchaseInfo(EasyModeInAppPurchaseInfo easyModeInAppPurchaseInfo) {
        this.easyModeInAppPurchaseInfo = easyModeInAppPurchaseInfo;
    }

    public void setEasyModeListFragment(EasyModeListFragment easyModeListFragment) {
        this.easyModeListFragment = easyModeListFragment;
    }
}
