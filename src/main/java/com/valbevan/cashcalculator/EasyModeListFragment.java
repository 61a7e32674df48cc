/*
 * Lists the easy-mode planner titles in two sections and opens the screen for a tapped title.
 * configureEasyModeLists reads the included titles, unlockable titles and SKUs from resources,
 * asks the PurchaseManager singleton which SKUs are owned, moves owned titles into the usable list
 * and rebuilds the sectioned adapter. The fragment is registered as a purchase listener from
 * onCreateView until onDestroyView, and the restore and purchase callbacks rerun that rebuild. A
 * tap or a SKU request goes through makeEasyModeFragmentForTitle, which builds a calculator screen
 * for a usable title or a purchase screen for a locked one. showEasyModeFragment then hands that
 * screen to the activity's split layout or adds it as a back-stack transaction over the list.
 */
package com.valbevan.cashcalculator;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;

@EFragment
public class EasyModeListFragment extends NavDrawerListFragment implements PurchaseManager.PurchaseListener{

    /**
     * Kept so the non-split path can size a new screen to match the list's current width and
     * height.
     */
    private ListView easyModeListView;
    /**
     * Replaced with a new instance on every configureEasyModeLists call; onListItemClick reads
     * titles from whichever instance is current.
     */
    private SectionedListAdapter adapter;

    /**
     * Titles still locked: the unlockable resource titles minus those whose SKU is owned.
     */
    List<String> easyModeTitlesUnlockableList;
    /**
     * Titles that open a calculator: owned unlockable titles first, then the included ones in
     * resource order. makeEasyModeFragmentForTitle uses membership here to choose between a
     * calculator and a purchase screen.
     */
    List<String> easyModeTitlesIncludedPlusUnlockedList;
    /**
     * SKU to title, pairing easymode_skus and the unlockable title array by index; rebuilt on
     * every configure pass.
     */
    Map<String, String> easyModeTitleForSku;

    static final String keyPart = "YOUR_LICENSE_KEY_PART"; 
  
    /**
     * Rebuilds the lists shown to the user based on what purchases have been restored
     * or unlocked. Called after receiving a purchase restoration or purchase notification.
     */
    public void reconfigureEasyModeLists(){
        configureEasyModeLists();
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Builds two lists of titles:
     * 1. Titles that are included with the app, plus titles that have been unlocked via an in-app purchase
     * 2. Titles that are still available to be unlocked
     */
    public void configureEasyModeLists(){
        
        // Resources and getActivity are needed below, so nothing is rebuilt while the fragment is
        // detached and the previous lists and adapter stay as they are.
        if(!isAdded()){
            return;
        }

        String[] easyModeTitlesIncludedArray = getResources().getStringArray(R.array.planner_title_array);
        String[] easyModeTitlesUnlockableArray = getResources().getStringArray(R.array.planner_unlockable_title_array);
        Log.d("EMLF", "included count " + easyModeTitlesIncludedArray.length);
        Log.d("EMLF", "unlockable count " + easyModeTitlesUnlockableArray.length);
        
        // all lists get the included ones
        easyModeTitlesIncludedPlusUnlockedList = new LinkedList<String>();
        easyModeTitlesIncludedPlusUnlockedList.addAll(Arrays.asList(easyModeTitlesIncludedArray));
        
        // Copied into a LinkedList because the list returned by Arrays.asList is fixed-size and
        // removeAll below must be able to shrink it.
        easyModeTitlesUnlockableList = new LinkedList<String>();
        easyModeTitlesUnlockableList.addAll(Arrays.asList(easyModeTitlesUnlockableArray));

        List<String> easyModeSkuArray = Arrays.asList(getResources().getStringArray(R.array.easymode_skus));

        // map each unlockable SKU to its title and collect the ones already purchased
        List<String> easyModeTitlesPurchased = new LinkedList<String>();
        easyModeTitleForSku = new HashMap<String, String>();

        PurchaseManager purchaseManager = PurchaseManager.getInstance();

        // Index i of the SKU array must name the same product as index i of the unlockable title
        // array, and the title array needs at least as many entries, or get(i) throws.
        for(int i = 0; i < easyModeSkuArray.size(); i++){

            String unlockableSku = easyModeSkuArray.get(i);
            // Read before removeAll runs, so the indexes still line up with the unlockable
            // resource array.
            String unlockableTitle = easyModeTitlesUnlockableList.get(i);
            easyModeTitleForSku.put(unlockableSku, unlockableTitle);

            if(purchaseManager.hasPurchasedContent(unlockableSku)){
                easyModeTitlesPurchased.add(unlockableTitle);
                Log.d("EMLF", "Unlocked " + unlockableTitle);

            }
        }
        // Example: included [A, B], unlockable [X, Y], SKUs [sx, sy] with only sy owned gives
        // unlockable [X] and included-plus-unlocked [Y, A, B].
        easyModeTitlesUnlockableList.removeAll(easyModeTitlesPurchased);
        // Inserting at index 0 puts newly unlocked titles at the top of the usable section, ahead
        // of the built-in ones.
        easyModeTitlesIncludedPlusUnlockedList.addAll(0, easyModeTitlesPurchased);

        adapter = new SectionedListAdapter(getActivity(), R.layout.list_item_header_easymode);
        
        // The locked section is added only while something is still locked, so after every SKU is
        // bought only the usable section remains.
        if(easyModeTitlesUnlockableList.size() > 0){

            ArrayAdapter<String> unlockableListArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_easymode, R.id.textView, easyModeTitlesUnlockableList);
            adapter.addSection("Available to be Unlocked", unlockableListArrayAdapter);

        }

        ArrayAdapter<String> includedPlusUnlockedArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_easymode, R.id.textView, easyModeTitlesIncludedPlusUnlockedList);
        adapter.addSection("What do you want to know?", includedPlusUnlockedArrayAdapter);
        // The adapter receives the owned titles, which lets it treat them apart from the included
        // ones.
        adapter.setUnlockedTitles(easyModeTitlesPurchased);        
        setListAdapter(adapter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_easymode_list, container, false);
        // Registration here is balanced by removal in onDestroyView, so purchase callbacks only
        // arrive while this view exists.
        PurchaseManager.getInstance().addListener(this);
        easyModeListView = (ListView) rootView.findViewById(android.R.id.list);

        // Needs easyModeListView already set, since a later showEasyModeFragment reads its size.
        configureEasyModeLists();

        return rootView;
    }
    
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        PurchaseManager.getInstance().removeListener(this);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
        
        // The tapped item is cast to its title string and then follows the same title-to-screen
        // mapping used for SKUs.
        String title = (String) adapter.getItem(position);
        EasyModeBaseFragment easyModeFragment = makeEasyModeFragmentForTitle(title);
        showEasyModeFragment(easyModeFragment);
    }
    
    /**
     * Shows the fragment for a specific content SKU (in-app purchase)
     * @param sku the ID of the in-app purchase whose corresponding fragment should be shown
     */
    public void showEasyModeFragmentForSku(String sku){
        Log.d("EMLF", "showEasyModeFragmentForSku: " + sku);
        // A SKU missing from the map yields null, and nothing is shown.
        String title = easyModeTitleForSku.get(sku);
        if(title != null){
            EasyModeBaseFragment easyModeFragment = makeEasyModeFragmentForTitle(title);
            showEasyModeFragment(easyModeFragment);
        }
    }
    
    /**
     * Shows the fragment using a FragmentActivity's internal Fragment collection
     * @param easyModeFragment the fragment to show
     */
    public void showEasyModeFragment(EasyModeBaseFragment easyModeFragment) {

        // When hosted by any other activity the call does nothing.
        if(getActivity() instanceof EasyModeActivity){
            EasyModeActivity activity = (EasyModeActivity) getActivity();
    
            // In split layout the activity decides where the screen goes; otherwise this fragment
            // adds it over the list itself.
            if(activity.isUsingSplitLayout()){
                ((EasyModeActivity) getActivity()).showEasyModeFragment(easyModeFragment);
            }else{
                
                // force the fragment to be at least as big as the list
                easyModeFragment.setMinWidth(easyModeListView.getWidth());
                easyModeFragment.setMinHeight(easyModeListView.getHeight());
                
                Log.d("EMLF", "About to begin fragment transaction to show: " + easyModeFragment);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The four ids are enter, exit, pop-enter and pop-exit: the new screen slides in
                // from the right and slides back out on Back, while the list reappears with no
                // animation (0).
                transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right, 0, R.anim.slide_out_to_right);
                // add rather than replace leaves this list fragment in place, so popping the back
                // stack removes only the new screen.
                transaction.add(R.id.easyModeContainer, easyModeFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The back-stack entry is named after the screen's class, so Back returns to the
                // list.
                transaction.addToBackStack(easyModeFragment.getClass().getName());
                transaction.commit();
            }
        }
    }
    
    private EasyModeBaseFragment makeEasyModeFragmentForTitle(String title){
        
        EasyModeBaseFragment easyModeFragment = null;
        
        // Owned and included titles get a calculator screen; any other title gets a purchase
        // screen.
        if(easyModeTitlesIncludedPlusUnlockedList.contains(title)){
            
            // Titles are compared to string resources, so the list titles must match these strings
            // exactly; a usable title with no match leaves the result null.
            if(title.equals(getString(R.string.planner_introduction))){
                easyModeFragment = new EasyModeIntroductionFragment();
            }else if(title.equals(getString(R.string.planner_refinancehelper))){
                easyModeFragment = new EasyModeRefinanceHelperFragment();
            }else if(title.equals(getString(R.string.planner_howmuchtoretire))){
                easyModeFragment = new EasyModeHowMuchToRetireFragment();
            }else if(title.equals(getString(R.string.planner_howmuchismynoteworth))){
                easyModeFragment = new EasyModeHowMuchIsMyNoteWorthFragment();
            }else if(title.equals(getString(R.string.planner_whatismyroi))){
                easyModeFragment = new EasyModeWhatIsMyROIFragment();
            }else if(title.equals(getString(R.string.planner_howlongtorepay))){
                easyModeFragment = new EasyModeTimeToRepayFragment();
            }else if(title.equals(getString(R.string.planner_whatcaniaffordtobuy))){
                easyModeFragment = new EasyModeWhatCanIAffordFragment();
            }else if(title.equals(getString(R.string.planner_whatismyloanpayment))){
                easyModeFragment = new EasyModeLoanPaymentFragment();
            }else if(title.equals(getString(R.string.planner_interestonlyloanpayment))){
                easyModeFragment = new EasyModeInterestOnlyLoanPaymentFragment();
            }else if(title.equals(getString(R.string.planner_whatwillmysavingsbeworth))){
                easyModeFragment = new EasyModeWhatWillMySavingsBeWorthFragment();
            }else if(title.equals(getString(R.string.planner_whatwillmy401kbeworth))){
                easyModeFragment = new EasyModeWhatWillMy401kBeWorthFragment();    
            }else if(title.equals(getString(R.string.planner_howlongtosaveup))){
                easyModeFragment = new EasyModeHowLongToSaveUpFragment();
            }else if(title.equals(getString(R.string.planner_noiltvhelper))){
                easyModeFragment = new EasyModeNOILTVHelperFragment();
            }else if(title.equals(getString(R.string.planner_realcost))){
                easyModeFragment = new EasyModeRealCostFragment();
            }else if(title.equals(getString(R.string.planner_futureinflation))){
                easyModeFragment = new EasyModeFutureInflationFragment();
            }else if(title.equals(getString(R.string.planner_pastusainflation))){
                easyModeFragment = new EasyModePastUSAInflationFragment();
            }else if(title.equals(getString(R.string.planner_savingwithgrowingdeposits))){
                easyModeFragment = new EasyModeSavingWithGrowingDepositsFragment();
            }else if(title.equals(getString(R.string.planner_valueofgrowingpayments))){
                easyModeFragment = new EasyModeValueOfGrowingPaymentsFragment();
            }else if(title.equals(getString(R.string.planner_canadianmortgage))){
                easyModeFragment = new EasyModeCanadianMortgageFragment();
            }else if(title.equals(getString(R.string.planner_balloon))){
                easyModeFragment = new EasyModeBalloonFragment();
            }
        }else{
            // A locked title matching none of the branches below still gets a purchase screen,
            // with only its title set.
            EasyModeInAppPurchaseInfo purchaseInfo = new EasyModeInAppPurchaseInfo();
            purchaseInfo.setTitle(title);
            
            Formatter formatter = Formatter.getInstance();
            
            if(title.equals(getString(R.string.planner_realcost))){
                
                purchaseInfo.setProductIdentifier(getActivity().getString(R.string.sku_realcost));
                purchaseInfo.setYoutubeVideoIdPhone("DXB3FGLRu_o");
                purchaseInfo.setDescription(getString(R.string.realcost_purchase_description));
        
            }else if(title.equals(getString(R.string.planner_futureinflation))){
                
                purchaseInfo.setProductIdentifier(getActivity().getString(R.string.sku_futureinflation));
                purchaseInfo.setYoutubeVideoIdPhone("_1BXnnY0RMs");
                // The description template receives 1000 and 10000 formatted as currency by the
                // shared Formatter, so the amounts follow its currency format.
                purchaseInfo.setDescription(String.format(getString(R.string.futureinflation_purchase_description), formatter.getCurrencyStringFromNumber(1000.0),formatter.getCurrencyStringFromNumber(10000.0)));
        
            }else if(title.equals(getString(R.string.planner_pastusainflation))){
                purchaseInfo.setProductIdentifier(getActivity().getString(R.string.sku_pastusainflation));
                purchaseInfo.setYoutubeVideoIdPhone("bHUyaYWxdm8");
                purchaseInfo.setDescription(getString(R.string.pastusainflation_purchase_description));

            }else if(title.equals(getString(R.string.planner_savingwithgrowingdeposits))){
                 
                purchaseInfo.setProductIdentifier(getActivity().getString(R.string.sku_savingwithgrowingdeposits));
                purchaseInfo.setYoutubeVideoIdPhone("-FDhvgqDYM0");
                purchaseInfo.setDescription(getString(R.string.savingwithgrowingdeposits_purchase_description));

            }else if(title.equals(getString(R.string.planner_valueofgrowingpayments))){
                 
                purchaseInfo.setProductIdentifier(getActivity().getString(R.string.sku_valueofgrowingpayments));
                purchaseInfo.setYoutubeVideoIdPhone("1xK5C6q1_d8");
                purchaseInfo.setDescription(getString(R.string.valueofgrowingpayments_purchase_description));

            }else if(title.equals(getString(R.string.planner_canadianmortgage))){
                purchaseInfo.setProductIdentifier(getActivity().getString(R.string.sku_canadianmortgage));
                purchaseInfo.setYoutubeVideoIdPhone("LT5YThKAsic");
                purchaseInfo.setDescription(getString(R.string.canadianmortgage_purchase_description));

            }else if(title.equals(getString(R.string.planner_balloon))){
                purchaseInfo.setProductIdentifier(getActivity().getString(R.string.sku_balloon));
                purchaseInfo.setYoutubeVideoIdPhone("1xK5C6q1_d8");
                purchaseInfo.setDescription(getString(R.string.balloon_purchase_description));
            }
            
            EasyModePurchaseFragment purchaseFragment = new EasyModePurchaseFragment_();
            purchaseFragment.setEasyModeInAppPurchaseInfo(purchaseInfo);
            // Gives the purchase screen a reference back to this list fragment.
            purchaseFragment.setEasyModeListFragment(this);
            easyModeFragment = purchaseFragment;
        }
        
        return easyModeFragment;
    }
    
    private boolean userHasPurchasedSku(String sku){
        // Asks the same PurchaseManager singleton that configureEasyModeLists queries.
        return PurchaseManager.getInstance().hasPurchasedContent(sku);
    }
    
    protected void log(String mesg){
        String fullClassName = getClass().getName();
        // Example: for com.valbevan.cashcalculator.EasyModeListFragment the tag becomes
        // EasyModeListFragment. getClass() may return a subclass, whose name is then used.
        String packageName = getClass().getPackage().toString().replace("package ", "");
        // Removing the package name and its dot leaves the class name used as the log tag.
        String className = fullClassName.replace(packageName + ".", "");
        Log.d(className, mesg);
    }

    @Override
    public void finishedRestoringPurchases(boolean unlockedSomeItems) {
        
        // Rebuilds whether or not the restore unlocked anything.
        reconfigureEasyModeLists();
    }

    @Override
    public void provideContent(String productIdentifier) {

        Log.d("EMLF", "provideContent (" + productIdentifier + ", rebuilding lists");
        // The identifier is only logged; a full rebuild covers whichever SKU was bought.
        reconfigureEasyModeLists();
        
    }
}
