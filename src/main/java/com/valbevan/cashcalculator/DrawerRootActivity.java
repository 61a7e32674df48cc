/*
 * Hosts the calculator fragment and a side drawer menu. onCreate starts Joda time, registers with
 * PurchaseManager, stores the app version in ZOMG.version and inflates the layout.
 * AndroidAnnotations then calls setupViews. It locks phone orientation, links the calculator
 * fragment, builds the drawer menu and checks the database can be written. It then starts the
 * license check and a background announcements fetch. A drawer tap is matched by its row text in
 * switchToFragmentWithName. The restore-purchases flow leaves through PurchaseManager and returns
 * in finishedRestoringPurchases. currentlyFetchingAnnouncements is written from both the main
 * thread and the fetch thread.
 */
package com.valbevan.cashcalculator;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.InADayServerManagedPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.valbevan.announcements.Announcements;
import com.valbevan.announcements.AnnouncementsDelegate;
import com.valbevan.announcements.AnnouncementsException;

import net.danlew.android.joda.JodaTimeAndroid;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DrawerRootActivity extends ActionBarActivity implements AnnouncementsDelegate, PurchaseManager.PurchaseListener {
    public static final boolean BUILT_FOR_BLACKBERRY = false;

    public static final boolean BUILT_FOR_GOOGLE = true;

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    static final String keyPart = "YOUR_KEY_PART";
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Set when the restore item is chosen; finishedRestoringPurchases shows its result dialog only
     * while this is true.
     */
    private boolean isRestoringPurchases;
    /**
     * Kept so finishedRestoringPurchases can hide it if it is still on screen.
     */
    private AlertDialog beginRestorePurchasesDialog;

    /**
     * Created in setupViews and handed to the license callback, so checkLicense relies on
     * setupViews running first.
     */
    private Handler handler;
    @ViewById DrawerLayout drawerLayout;
    @ViewById ListView leftDrawerList;
    CalculatorFragment calculatorFragment;
    private DrawerMenuSectionedListAdapter drawerAdapter;
    private boolean currentlyFetchingAnnouncements;

    protected EasyModeListFragment easyModeListFragment;

    /**
     * True when the inflated layout contains landscapeTabletLayout.
     */
    private boolean isUsingSplitLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes Joda time data before anything in the app uses it.
        JodaTimeAndroid.init(this);

        PurchaseManager.getInstance().setActivity(this);

        PackageInfo pInfo;
        try
        {
            // If the package lookup fails, the exception is swallowed and ZOMG.version keeps
            // whatever it held; the license policy also receives that value.
            pInfo = getPackageManager().getPackageInfo("com.valbevan.cashcalculator", PackageManager.GET_META_DATA);
            ZOMG.version = pInfo.versionName;
        }
        catch(PackageManager.NameNotFoundException nnfe) {}

        // AndroidAnnotations injects drawerLayout and leftDrawerList and runs the @AfterViews
        // method after setContentView, so those fields are not usable before this line.
        setContentView(R.layout.activity_root_drawer);
    }

    @AfterViews
    public void setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) // smallestScreenWidthDp is only available from API 13
        {
            Configuration config = getResources().getConfiguration();
            // A phone reporting 360dp is locked to portrait, while a 600dp-or-wider tablet may
            // rotate. Before API 13 the screen is always locked to portrait.
            if (config.smallestScreenWidthDp < 600)
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.handler = new Handler();

        this.calculatorFragment = (CalculatorFragment)getSupportFragmentManager().findFragmentById(R.id.calculatorFragment);
        // Null when the layout has no calculatorFragment; the link to this activity is then
        // skipped.
        if (this.calculatorFragment != null)
        {
            this.calculatorFragment.setDrawerRootActivity(this);
        }

        this.drawerAdapter = new DrawerMenuSectionedListAdapter(this);

        View landscapeLayout = findViewById(R.id.landscapeTabletLayout);
        if (landscapeLayout != null)
        {
            this.isUsingSplitLayout = true;
            this.drawerAdapter.setShouldIncludeRecents(false);
        }

        leftDrawerList.setAdapter(drawerAdapter);
        // The constructor already built the list with recents included; rebuilding here applies
        // the flag set just above.
        this.drawerAdapter.updateToCalculatorList();

        this.leftDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Action bar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // Make sure the database can be opened for writing
        try {
            // Opens the database for writing once and closes it. A failure is reported, then
            // rethrown, so the activity fails to start rather than run without storage.
            DBAdapter dbAdapter = new DBAdapter(this);
            dbAdapter.openWritable();
            dbAdapter.close();
        } catch (RuntimeException re) {
            ZOMG.reportError(this, "onCreate", re);
            throw re;
        }

        // A failed license check or announcements fetch is reported but does not stop the
        // activity.
        try {
            // Check license
            this.checkLicense();

            // Fetch announcements
            this.fetchAnnouncementsAsync();
        }
        catch(RuntimeException re)
        {
            ZOMG.reportError(this, "onCreate", re);
        }
    }

    @Override
    public void onBackPressed() {

        // Back goes in this order: pop the fragment back stack, else close an open drawer, else
        // leave the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Go back to a previous detail view
            getSupportFragmentManager().popBackStack();
        } else if (this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // Drawer is currently visible, close it
            closeDrawer();
        } else {
            // Master list view is currently visible, close the activity
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Fetch announcements
        if (!this.currentlyFetchingAnnouncements) {
            // The flag prevents a second fetch while one is still running. The fetch clears it
            // when it ends, whether it succeeded or not.
            try {
                this.fetchAnnouncementsAsync();
            }
            catch(RuntimeException re)
            {
                ZOMG.reportError(this, "onRestart", re);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the drawer each time the activity comes back to the foreground, for example after
        // an activity started from the drawer returns.
        if (drawerLayout != null)
        {
            this.drawerLayout.closeDrawer(leftDrawerList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the PurchaseManager singleton to release its resources when this activity is
        // destroyed.
        PurchaseManager.getInstance().destroy();
    }

    // License checking
    public void checkLicense() {
        boolean should_check = true;

        // Builds whose fingerprint contains "generic" skip licensing entirely.
        if (Build.FINGERPRINT.contains("generic"))
        {
            should_check = false;
            Log.e("DRA", "SKIPPING LICENSE");
        }

        if (should_check)
        {
            /* Device identifier for the obfuscator. */
            String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            InADayLicenseChecker checkerCallback = new InADayLicenseChecker(DrawerRootActivity.this, handler);

            LicenseChecker checker = new LicenseChecker(
                    this,
                    new InADayServerManagedPolicy(this,
                            new AESObfuscator(SALT, getPackageName(), deviceID), ZOMG.version),
                    BASE64_PUBLIC_KEY);

            // Returns at once; the verdict arrives later in checkerCallback.
            checker.checkAccess(checkerCallback);
        }
    }

    private void fetchAnnouncementsAsync() {
        // Captured so the runnable can reach the activity and its flag from the background thread.
        final DrawerRootActivity activity = this;

        // Runs off the main thread. The activity is passed as the delegate, and the fetching flag
        // is cleared when the fetch ends.
        final Runnable announcementsFetcher = new Runnable() {
            public void run() {
                try {
                    // Names this app to the announcements service.
                    final String appNickname = "10biiCashCalculator-Android";

                    CalculatorAnnouncements calcAnnouncements = new CalculatorAnnouncements(appNickname, activity);
                    calcAnnouncements.fetchAnnouncements(activity);
                }
                catch (AnnouncementsException ae) {
                    ZOMG.reportError(activity, "onCreate.announcementsFetcher.run", ae);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Failing to fetch announcements is not fatal.
                }
                // A failed fetch never reaches didFinishFetchingAnnouncements.
                activity.currentlyFetchingAnnouncements = false;
            }
        };

        final Thread t = new Thread(announcementsFetcher);
        // Set before start so an onRestart during the fetch sees it.
        this.currentlyFetchingAnnouncements = true;
        t.start();
    }

    // Activity results
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        Log.d("DRA", String.format("onActivityResult(%d, %d, data", requestCode, resultCode));

        // PurchaseManager gets the result first; super runs only when it reports the result was
        // not its own.
        if ( !PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data) )
        {
            Log.d("DRA", "calling super.onActivitResult");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finishedRestoringPurchases(boolean didRestore) {
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        // Unregistering first means one restore yields one callback to this activity.
        purchaseManager.removeListener(this);

        if (this.isRestoringPurchases) {
            if (this.beginRestorePurchasesDialog != null && this.beginRestorePurchasesDialog.isShowing()) {
                this.beginRestorePurchasesDialog.hide();
            }

            // Only a restore started from the drawer shows this result dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Unlock Purchases");
            if (didRestore) {
                alertDialog.setMessage("Your unlocked purchases have been restored.");
            } else {
                alertDialog.setMessage("No previous purchases were found.");
            }
            // The empty listener still adds an OK button, and tapping it closes the dialog.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setIcon(R.drawable.icon);
            alertDialog.show();
        }
    }

    @Override
    public void provideContent(String productIdentifier) {
        // Unused
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    public void toggleDrawer() {
        // The drawer sits on the END side, which is the right side in left-to-right layouts.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.closeDrawer();
        } else {
            this.openDrawer();
        }
    }

    public void openDrawer() {
        this.drawerLayout.openDrawer(GravityCompat.END);
    }

    public void closeDrawer() {
        this.drawerLayout.closeDrawer(GravityCompat.END);
    }

    private void selectItem(int position) {
        // The row's text from the string array is the key that switchToFragmentWithName matches
        // on.
        String title = this.leftDrawerList.getItemAtPosition(position).toString();
        this.switchToFragmentWithName(title);
    }

    public void switchToFragmentWithName(String title)
    {
        Log.d("DRA", "Switching to " + title + " fragment");

        // Dispatch compares against localized strings, so drawer array entries must match these
        // strings exactly. The calculator entry and any unmatched text only close the drawer.
        if (!title.equals(getString(R.string.drawer_10bii)))
        {
            if (title.equals(getString(R.string.drawer_recents))) {
                RecentsActivity_.intent(this).start();
            } else if (title.equals(getString(R.string.drawer_easymodes)))
            {
                EasyModeActivity_.intent(this).start();
            }
            else if (title.equals(getString(R.string.drawer_settings)))
            {
                // Opens the generated SettingsFragment_ as a dialog over the calculator.
                SettingsFragment settingsFragment = new SettingsFragment_();
                settingsFragment.show(getSupportFragmentManager(), "Dialog");
            }
            else if (title.equals(getString(R.string.drawer_unlock_10biiplus))) {
                Purchase10biiPlusActivity_.intent(this).start();
            }
            else if (title.equals(getString(R.string.drawer_share_tvm))) {
                this.calculatorFragment.shareTVM();
            }
            else if (title.equals(getString(R.string.drawer_share_amortization))) {
                this.calculatorFragment.shareAmortization();
            }
            else if (title.equals(getString(R.string.drawer_share_cf))) {
                this.calculatorFragment.shareCashflows();
            }
            else if (title.equals(getString(R.string.drawer_share_stats))) {
                this.calculatorFragment.shareStats();
            }
            else if (title.equals(getString(R.string.drawer_open_amortization))) {
                this.calculatorFragment.openAmortization();
            }
            else if (title.equals(getString(R.string.drawer_open_tvm_worksheet))) {
                this.calculatorFragment.openTVMWorksheet();
            }
            else if (title.equals(getString(R.string.drawer_open_cf_diagram))) {
                this.calculatorFragment.openCashflowDiagram();
            }
            else if (title.equals(getString(R.string.drawer_news))) {
                NewsActivity_.intent(this).start();
            }
            else if (title.equals(getString(R.string.drawer_about_us)))
            {
                CompanyInfoActivity_.intent(this).start();
            }
            else if (title.equals(getString(R.string.drawer_restore_unlocked_purchases))) {
                // Makes finishedRestoringPurchases show its result dialog.
                this.isRestoringPurchases = true;

                PurchaseManager purchaseManager = PurchaseManager.getInstance();
                // The listener is added before the restore starts, so even a quick result reaches
                // finishedRestoringPurchases.
                purchaseManager.addListener(this);
                purchaseManager.restorePurchasesSafe();

                this.beginRestorePurchasesDialog = new AlertDialog.Builder(this).create();
                this.beginRestorePurchasesDialog.setTitle("Restoring Unlocked Purchases");
                this.beginRestorePurchasesDialog.setMessage("We'll begin restoring your purchases, this may take a minute.");
                this.beginRestorePurchasesDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                this.beginRestorePurchasesDialog.setIcon(R.drawable.icon);
                this.beginRestorePurchasesDialog.show();
            }
        }

        // Runs for every title, including ones that just started another activity.
        this.drawerLayout.closeDrawer(this.leftDrawerList);
    }

    public void didFinishFetchingAnnouncements(Announcements announcements) {
        // The success path clears the flag here.
        this.currentlyFetchingAnnouncements = false;
    }

    public static void copyStringAndDoubleValue(Context context, String stringValue, Double doubleValue)
    {
        if (stringValue != null)
        {
            // "PV: 1000.00" splits into "PV" and "1000.00", and only "1000.00" is copied as both
            // clip label and text. With no ": " nothing is copied; "a: b: c" copies just "b".
            String[] parts = stringValue.split(": ");
            if (parts.length > 1)
            {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText(parts[1], parts[1]);
                clipboard.setPrimaryClip(clip);
            }
        }

        if (doubleValue != null)
        {
            // Puts the number on the calculator display through the static
            // globalCalculatorFragment.
            CalculatorFragment.globalCalculatorFragment.updateDisplayWithCompleteValue(doubleValue);
        }
        // The toast shows the whole string plus the "copied" text, even when nothing was copied; a
        // null string is formatted as "null".
        Toast.makeText(context, String.format("%s %s", stringValue, context.getString(R.string.copied)), Toast.LENGTH_SHORT).show();
    }
}
