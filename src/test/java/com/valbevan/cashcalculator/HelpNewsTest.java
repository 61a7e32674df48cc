/*
 * Tests the Help, News and About Us screens against the content server. Each test either starts a
 * StubContentServer or points the contentServer system property at a closed port; the property is
 * saved in @Before and restored or cleared in @After. Each activity is built from the intent the
 * previous screen started, after open checks that the intent targets the expected class.
 * Background loads are waited on through PurchasesLicenceTest.waitFor. The help list is polled
 * through its adapter's isCheckingForUpdates, and the announcements through the activity's private
 * currentlyFetchingAnnouncements field, read by reflection.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.stubserver.StubContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Help, News and About Us: the screens that read the content server. */
@RunWith(RobolectricTestRunner.class)
public class HelpNewsTest {
    private static final String SERVER = "contentServer";
    private String savedServer;
    private StubContentServer server;

    @Before
    public void keepServerSetting() {
        savedServer = System.getProperty(SERVER);
    }

    @After
    public void restoreServerSetting() {
        // server stays null in tests that only called noServer, so there is nothing to stop.
        if (server != null) {
            server.stop();
        }
        // System.setProperty rejects a null value, so an absent setting is restored by clearing
        // it.
        if (savedServer == null) {
            System.clearProperty(SERVER);
        } else {
            System.setProperty(SERVER, savedServer);
        }
    }

    private void startServer() throws IOException {
        server = new StubContentServer();
        server.start(0);
        System.setProperty(SERVER, server.getBaseUrl());
    }

    /** Points the code's URLs at a loopback port nothing listens on. */
    private static void noServer() throws IOException {
        // Binding port 0 takes a free port; closing the socket leaves nothing listening there, so
        // the code's requests fail.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty(SERVER, "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
    }

    private static <T extends android.app.Activity> T open(Class<T> activityClass, Intent intent) {
        // Fails early if the previous screen started a different activity than expected.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static Intent pressHelp(DrawerRootActivity a) {
        TestApp.press(a, R.id.buttonHELP_AlgChain_MUTE);
        // The HELP button starts HelpActivity_ through an intent, which the caller then builds.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity_.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitForRefresh(final HelpListAdapter rows) {
        // Waits until the adapter reports it is no longer checking for updates, whether the
        // refresh succeeded or failed.
        PurchasesLicenceTest.waitFor("help refresh", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return !rows.isCheckingForUpdates();
            }
        });
    }

    private static Intent tap(HelpActivity help, ListView list, int position) {
        // Clicks with a null view at the given position. getNextStartedActivity returns null when
        // the row started nothing, which the tests use to check inert rows.
        list.performItemClick(null, position, position);
        return shadowOf(help).getNextStartedActivity();
    }

    @Test
    public void helpListShowsTheBundledTutorialsThenTheServersOnes() throws IOException {
        startServer();
        // only created: the main looper stays still, so the refresh can't land before the first checks
        HelpActivity help = Robolectric.buildActivity(HelpActivity_.class, pressHelp(TestApp.start())).create().get();
        ListView list = (ListView) help.findViewById(R.id.tableView);
        HelpListAdapter rows = (HelpListAdapter) list.getAdapter();

        // the "checking" row first, then 2 sections of the asset with 3 and 2 tutorials
        assertEquals(8, rows.getCount());
        assertEquals("Keypad basics", rows.getTutorial(2).getTitle());
        assertNull(tap(help, list, 0));   // the "checking" row does nothing
        assertNull(tap(help, list, 1));   // nor does a section header

        // The server's list replaces the bundled one, so the count drops from 8 to 6 with
        // different titles.
        waitForRefresh(rows);
        assertEquals(6, rows.getCount());
        assertEquals("The keypad", rows.getTutorial(1).getTitle());
        assertEquals("Web site", rows.getTutorial(5).getTitle());
    }

    @Test
    public void helpRowsOpenAVideoThePageALinkOrAnEmail() throws IOException {
        noServer();   // the bundled list stays
        // setup() here, unlike the test above, because the failed refresh is waited on before
        // tapping.
        HelpActivity help = open(HelpActivity_.class, pressHelp(TestApp.start()));
        ListView list = (ListView) help.findViewById(R.id.tableView);
        waitForRefresh((HelpListAdapter) list.getAdapter());

        Intent video = tap(help, list, 1);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.example/watch?v=keypad-basics", video.getDataString());

        // With videos switched off, the same row starts the page activity with a "url" extra
        // instead of a VIEW intent.
        help.findViewById(R.id.switchForActionBar).performClick();   // videos off: the page
        Intent page = tap(help, list, 1);
        assertEquals("https://www.helpcontent.example/appcontent/help/keypad-basics.html", page.getStringExtra("url"));
        TutorialWebViewActivity web = open(TutorialWebViewActivity.class, page);
        // The WebView is the first child of the content view, and its shadow records the last URL
        // it loaded.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());

        Intent link = tap(help, list, 5);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.helpcontent.example/appcontent/help/guide.html", link.getDataString());

        // The email row starts a chooser around a SEND intent addressed to the support address.
        Intent chooser = tap(help, list, 6);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("team@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private static void waitForAnnouncementsFetch(final DrawerRootActivity a) {
        PurchasesLicenceTest.waitFor("announcements fetch", new BooleanSupplier() {
            public boolean getAsBoolean() {
                try {
                    // getDeclaredField looks only at the class it is called on, so it uses
                    // DrawerRootActivity, where the field is declared, not the generated subclass.
                    Field fetching = DrawerRootActivity.class.getDeclaredField("currentlyFetchingAnnouncements");
                    fetching.setAccessible(true);
                    return !fetching.getBoolean(a);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private static ListView openNews(DrawerRootActivity a) {
        // Picks the News row in the drawer, then builds NewsActivity_ from the intent it started
        // and returns that activity's list.
        TestApp.chooseInDrawer(a, R.string.drawer_news);
        return (ListView) open(NewsActivity_.class, shadowOf(a).getNextStartedActivity()).findViewById(android.R.id.list);
    }

    @Test
    public void newsListsTheAnnouncementsFetchedAtStart() throws IOException {
        startServer();
        DrawerRootActivity a = TestApp.start();
        waitForAnnouncementsFetch(a);

        ListView news = openNews(a);
        // Three announcements, each item ending in a separator line followed by the announcement
        // text.
        assertEquals(3, news.getCount());   // newest first
        assertTrue(news.getItemAtPosition(0).toString().endsWith(" --------\nTip: swipe in from the left edge to open the menu."));
        assertTrue(news.getItemAtPosition(2).toString().endsWith(" --------\nWelcome! News about the calculator appears here."));
    }

    @Test
    public void failedAnnouncementsFetchIsTriedAgainOnReturn() throws IOException {
        noServer();
        // Builds the activity directly instead of through TestApp.start, keeping the controller so
        // the lifecycle can be driven below.
        TestApp.reset();
        ActivityController<DrawerRootActivity_> app = Robolectric.buildActivity(DrawerRootActivity_.class).setup();
        ShadowLooper.idleMainLooper();
        DrawerRootActivity a = app.get();
        waitForAnnouncementsFetch(a);
        // A failed fetch leaves one placeholder row with this text.
        assertEquals("No News in the last 6 Months", openNews(a).getItemAtPosition(0));

        startServer();
        // Pausing, stopping and resuming the same activity makes it fetch again, now against the
        // running server.
        app.pause().stop().restart().resume();
        waitForAnnouncementsFetch(a);
        assertEquals(3, openNews(a).getCount());
    }

    @Test
    public void aboutUsShowsVersionAndLinksAndTheServerRefusesACode() throws IOException {
        startServer();
        DrawerRootActivity a = TestApp.start();
        TestApp.chooseInDrawer(a, R.string.drawer_about_us);
        CompanyInfoActivity info = open(CompanyInfoActivity_.class, shadowOf(a).getNextStartedActivity());
        // The label shows the package's version prefixed with "v".
        assertEquals("v1.0", ((TextView) info.findViewById(R.id.versionLabel)).getText().toString());
        // Each social button starts a VIEW intent whose host is checked rather than the full URL.
        info.findViewById(R.id.facebookButton).performClick();
        assertEquals("www.facebook.com", shadowOf(info).getNextStartedActivity().getData().getHost());
        info.findViewById(R.id.twitterButton).performClick();
        assertEquals("www.twitter.com", shadowOf(info).getNextStartedActivity().getData().getHost());

        redeem(info, "");   // an empty code is not sent
        // An empty code produces no event to wait for, so the condition becomes true only after
        // 500 ms have passed.
        PurchasesLicenceTest.waitFor("a moment", new BooleanSupplier() {
            long until = System.currentTimeMillis() + 500;
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > until;
            }
        });
        // No "Error" fragment after that wait shows the empty code produced no error dialog.
        assertNull(info.getSupportFragmentManager().findFragmentByTag("Error"));

        redeem(info, "SPRING24");
        // A code the server refuses shows a dialog titled "Invalid Code", and the spinner is
        // hidden again afterwards.
        AlertDialog refused = PurchasesLicenceTest.waitForDialogTitled("Invalid Code");
        assertEquals("Please check your code to make sure it matches exactly.", shadowOf(refused).getMessage().toString());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.spinner).getVisibility());
    }

    private static void redeem(CompanyInfoActivity info, String code) {
        info.findViewById(R.id.buttonRedeem).performClick();
        // Lets the dialog fragment's commit run, so the "Code" lookup below finds it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogRedeemCodeFragment) info.getSupportFragmentManager().findFragmentByTag("Code")).getDialog();
        ((EditText) dialog.findViewById(R.id.fieldCode)).setText(code);
        // Pressing the positive button submits the code. The second idle runs whatever the press
        // posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
