/*
 * Runs the main activity under Robolectric. Key presses first fill the registers, so that the
 * drawer's share and schedule rows have data. Then the drawer is opened and each row is chosen in
 * turn. After each choice the test reads the next intent the activity started and checks its
 * target class name. The settings row instead shows a dialog fragment and the restore row an alert
 * dialog. The drawer's slide is run by settle, because no frames are drawn.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The drawer opens from its key, and each row, chosen by its title, reaches its target. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Set at the start of the test and read by started(), which needs it to find the recorded
     * intents.
     */
    private DrawerRootActivity activity;


    /**
     * Takes the next recorded started intent off the queue, so each call uses up one intent. It
     * returns null when no activity was started, and otherwise the class name of the intent's
     * component.
     */
    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void eachRowReachesItsTarget() {
        activity = TestApp.start();
        // a loan in the TVM registers, so that the amortization rows have a schedule: 360 N, 6 I/YR, 100000 PV, 0 FV, PMT
        TestApp.press(activity, R.id.button3_ZP_NFactorial, R.id.button6_SigmaY_XWB, R.id.button0_nPr_Pi, R.id.buttonN_AccInt_XPYR,
                R.id.button6_SigmaY_XWB, R.id.buttonIYR_YTM_NOM,
                R.id.button1_REGR_EToTheX, R.id.button0_nPr_Pi, R.id.button0_nPr_Pi, R.id.button0_nPr_Pi, R.id.button0_nPr_Pi,
                R.id.button0_nPr_Pi, R.id.buttonPV_PRICE_EFF, R.id.button0_nPr_Pi, R.id.buttonFV_CALL_AMORT, R.id.buttonPMT_CPN_PYR);
        // CFj and Σ+ open their editors and make the series that the share rows report
        TestApp.press(activity, R.id.buttonCFj_VC_Nj, R.id.buttonSigmaPlus_FC_SigmaMinus);
        // These two calls throw away the intents started by the CFj and Σ+ editors, so the first
        // drawer check reads the drawer's own target and not an editor.
        started();
        started();

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        // Opening is animated, so the drawer reports itself open only after settle has run the
        // slide.
        TestApp.press(activity, R.id.buttonAdditionalActions);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));

        String pkg = "com.valbevan.cashcalculator.";
        // Each row check pairs one choice with one started() call. Leaving one out would shift
        // every later expected name by one.
        TestApp.chooseInDrawer(activity, R.string.drawer_recents);
        assertEquals(pkg + "RecentsActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_easymodes);
        assertEquals(pkg + "EasyModeActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_unlock_10biiplus);
        assertEquals(pkg + "Purchase10biiPlusActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_share_tvm);
        assertEquals(pkg + "TVMPDFActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_share_amortization);
        assertEquals(pkg + "AmortizationPDFActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_share_cf);
        assertEquals(pkg + "CashflowPDFActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_share_stats);
        assertEquals(pkg + "StatisticalPDFActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_open_amortization);
        assertEquals(pkg + "AmortizationScheduleActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_open_tvm_worksheet);
        assertEquals(pkg + "TVMActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_open_cf_diagram);
        // This expected name has no trailing underscore, unlike the other targets.
        assertEquals(pkg + "CashFlowDiagramActivity", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_news);
        assertEquals(pkg + "NewsActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_about_us);
        assertEquals(pkg + "CompanyInfoActivity_", started());
        TestApp.chooseInDrawer(activity, R.string.drawer_settings);
        // Settings starts no activity. Its fragment is found by the tag "Dialog".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Dialog") instanceof SettingsFragment_);
        TestApp.chooseInDrawer(activity, R.string.drawer_restore_unlocked_purchases);
        // The most recent alert dialog, which is the restore prompt just opened by this row.
        AlertDialog restore = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(restore.isShowing());
        // Running the slide again confirms the drawer is closed at the end of the row choices.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    /** Runs the drawer's slide as frames would: Robolectric draws no frames, and the slide advances as it is drawn. */
    private static void settle(DrawerLayout drawer) {
        // 40 frames of 16 ms each give 640 ms of main-looper time for the slide to run.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }
}
