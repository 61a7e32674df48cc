package com.valbevan.cashcalculator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Easy mode screen. When the layout has detailFragmentContainer, detail fragments are shown beside
 * the list.
 */
@EActivity
public class EasyModeActivity extends BaseActionBarActivity {
    @ViewById FrameLayout detailFragmentContainer;

    boolean isUsingSplitLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_easymode);

        // Action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Easy Mode");

        // Same orientation rule as DrawerRootActivity: portrait under 600dp smallest width, and
        // always portrait before API 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) // smallestScreenWidthDp is only available from API 13
        {
            Configuration config = getResources().getConfiguration();
            if (config.smallestScreenWidthDp < 600)
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        EasyModeListFragment fragment = (EasyModeListFragment)getSupportFragmentManager().findFragmentById(R.id.masterFragment);
    }

    @AfterViews
    public void setupViews() {
        // The container's presence is what marks the split layout.
        if (this.detailFragmentContainer != null)
        {
            this.isUsingSplitLayout = true;
        }
    }

    public void showEasyModeFragment(EasyModeBaseFragment fragment) {
        // This requires the split layout, since detailFragmentContainer is null otherwise. The
        // sizes are read at call time and are 0 before the container has been laid out.
        fragment.setMinWidth(this.detailFragmentContainer.getWidth());
        fragment.setMinHeight(this.detailFragmentContainer.getHeight());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses replace, and is not put on the back stack, so Up does not pop it.
        transaction.replace(R.id.detailFragmentContainer, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, not only Home, pops one back-stack entry when there is one. Otherwise the
        // base activity handles it.
        boolean result = false;

        // UP button
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // If we can go up another level in the fragment stack, do that
            getSupportFragmentManager().popBackStack();
            result = true;
        } else {
            // Else let the UP destination be handled by its definition in base activity
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A purchase started from a planner's Unlock button returns here: PurchaseManager gets
        // it first, as in the other screens that start purchases.
        if (!PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isUsingSplitLayout() {
        return this.isUsingSplitLayout;
    }
}
