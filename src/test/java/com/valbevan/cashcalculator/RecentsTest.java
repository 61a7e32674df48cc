/*
 * Tests the recents screen end to end. saveOneOfEach stores six calculations of different kinds,
 * some through keypad presses, some straight through DBAdapter, and some through
 * CalculatorFragment's save methods. The tests then open RecentsActivity from the drawer and check
 * the listed cells, tapping a row to reload it, the long-press menu's Delete, Delete All and
 * Share, and that the calculator's state survives a restart. Saves that run on other threads are
 * awaited by polling the database row count in awaitRows. Rows are found by the simple class name
 * of each SavedCalculation, so no test depends on list order. Every screen built by openRecents is
 * kept in opened, so tearDown can destroy it.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.view.TextLabel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentsTest {
    /**
     * The orange shift key reaches a key's second function. For example, "4", ORANGE, PMT sets
     * P/YR to 4 in the restart test.
     */
    private static final int ORANGE = R.id.buttonOrangeShift;

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Each recents screen goes through pause, stop and destroy in that order. This is the
        // teardown an activity would get if it were closed.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // The listener list is static: leave no screen of this test listening.
        Field f = DBAdapter.class.getDeclaredField("dbAdapterListeners");
        // setAccessible lets the reflective write reach the field whatever its access. Passing
        // null as the instance is allowed because the field is static.
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Types a number on the keypad, then presses the given keys. */
    private static void keys(DrawerRootActivity a, String number, int... then) {
        TestApp.type(a, number);
        TestApp.press(a, then);
    }

    /** The saves run on their own threads: waits until the database holds this many rows. */
    private static List<SavedCalculation> awaitRows(DrawerRootActivity a, int count) throws InterruptedException {
        // Each try opens a fresh read-only DBAdapter and closes it again. There are up to 250
        // tries 20 ms apart, about 5 s in all.
        List<SavedCalculation> rows = null;
        for (int i = 0; i < 250; i++) {
            DBAdapter db = new DBAdapter(a);
            db.openReadonly();
            rows = db.fetchSavedCalculations();
            db.close();
            // The loop stops once there are at least count rows. The assertion after it then
            // requires an exact match, so extra rows also fail. With count 0 the first read
            // already stops the loop.
            if (rows.size() >= count) break;
            Thread.sleep(20);
        }
        assertEquals(count, rows.size());
        return rows;
    }

    /** Saves six calculations, one of each kind, through the keypad and the calculator's save paths. */
    private static void saveOneOfEach(DrawerRootActivity a) throws InterruptedException {
        CalculatorFragment cf = TestApp.calculator(a);
        FinancialCalculator fc = FinancialCalculator.getInstance();
        // TVM: 12 months at 12%/yr on 100 with FV 0, solved for PMT.
        keys(a, "12", R.id.buttonN_AccInt_XPYR);
        keys(a, "12", R.id.buttonIYR_YTM_NOM);
        keys(a, "100", R.id.buttonPV_PRICE_EFF);
        keys(a, "0", R.id.buttonFV_CALL_AMORT, R.id.buttonPMT_CPN_PYR);
        awaitRows(a, 1);
        // 1 + 2 = makes the second row, an equation whose result is 3.
        keys(a, "1", R.id.buttonPlus_DegRad_XSquared);
        keys(a, "2", R.id.buttonEquals_RAND_DISP);
        awaitRows(a, 2);
        // CFj builds the series the cash-flow editor saves.
        TestApp.press(a, R.id.buttonCFj_VC_Nj);
        fc.cashFlowSeries.get(0).setAmountText("-1000");
        fc.cashFlowSeries.get(1).setAmountText("600");
        fc.cashFlowSeries.get(1).setNumRepetitionsText("2");
        DBAdapter db = new DBAdapter(a);
        // These two series are saved on the test thread, so no wait is needed before row 5 is
        // awaited. The same adapter stays open for the statistics series and is closed after it.
        db.openWritable();
        db.saveCashFlowSeries(fc.cashFlowSeries);
        // Σ+ builds the series the statistics editor saves.
        TestApp.press(a, R.id.buttonSigmaPlus_FC_SigmaMinus);
        fc.statisticalSeries.get(0).setXText("1");
        fc.statisticalSeries.get(0).setYText("2");
        // Only the first point is relied on after Σ+, so the second point is added by hand.
        StatisticalPoint p = new StatisticalPoint();
        fc.statisticalSeries.add(p);
        p.setXText("3");
        p.setYText("4");
        db.saveStatisticalSeries(fc.statisticalSeries);
        db.close();
        fc.setRegisterBreakevenUnits(50.0);
        fc.setRegisterBreakevenSalesPrice(20.0);
        fc.setRegisterBreakevenVariableCost(12.0);
        fc.setRegisterBreakevenFixedCost(300.0);
        fc.setRegisterBreakevenProfit(100.0);
        // saveBreakeven stores the breakeven registers set just above. It completes
        // asynchronously, hence the wait for 5 rows.
        cf.saveBreakeven();
        awaitRows(a, 5);
        fc.setRegisterBondCPN(5.0);
        fc.setRegisterBondCall(100.0);
        fc.setRegisterBondYTM(6.0);
        fc.setRegisterBondPrice(95.5);
        fc.setRegisterBondAccInt(0.0);
        // Dates use the M.DY double form: 1.152024 is 15 January 2024, and 1.152034 is ten years
        // later.
        fc.setRegisterBondDateSettlement(fc.dateWithDouble(1.152024));
        fc.setRegisterBondDateMaturity(fc.dateWithDouble(1.152034));
        cf.saveBond();
        awaitRows(a, 6);
        TestApp.press(a, R.id.buttonC_CMEM_C_ALL);
    }

    /** Opens the recents screen from the drawer, as the app does. */
    private RecentsActivity openRecents(DrawerRootActivity a) {
        // Picking recents starts an activity. Robolectric only records that intent, so the test
        // builds the generated RecentsActivity_ from it.
        a.switchToFragmentWithName(a.getString(R.string.drawer_recents));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(RecentsActivity_.class.getName(), intent.getComponent().getClassName());
        ActivityController<RecentsActivity_> c = Robolectric.buildActivity(RecentsActivity_.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static ListView list(RecentsActivity r) {
        return (ListView) r.findViewById(R.id.tableView);
    }

    private static List<SavedCalculation> shown(RecentsActivity r) {
        ListAdapter adapter = list(r).getAdapter();
        // The cast exposes the backing list. The row count can differ from it, as when the
        // placeholder row shows for an empty list.
        return ((RecentsListAdapter) adapter).getSavedCalculations();
    }

    private static int rowOf(RecentsActivity r, String kind) {
        List<SavedCalculation> rows = shown(r);
        for (int i = 0; i < rows.size(); i++) {
            // The first row whose class simple name matches wins. No match throws an
            // AssertionError.
            if (rows.get(i).getClass().getSimpleName().equals(kind)) return i;
        }
        throw new AssertionError("no row " + kind);
    }

    private static void tap(RecentsActivity r, int position) {
        ListView lv = list(r);
        // getChildAt counts visible children, so it matches the adapter position only while the
        // list shows its first rows.
        lv.performItemClick(lv.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a row and returns the context menu that opens (title, then the items). */
    private static AlertDialog longPress(RecentsActivity r, int position) {
        ListView lv = list(r);
        // The menu opened by the long press is read back as the latest AlertDialog after idling.
        lv.showContextMenuForChild(lv.getChildAt(position));
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog menu) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = menu.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    private static void choose(AlertDialog menu, String item) {
        // The item is picked by its label. A label that is not in the menu gives index -1.
        menu.getListView().performItemClick(null, items(menu).indexOf(item), 0);
        ShadowLooper.idleMainLooper();
    }

    private static String cellText(ListView lv, int position, int id) {
        Object v = lv.getChildAt(position).findViewById(id);
        // A cell may be a TextLabel, whose getText already yields a String, or a plain TextView.
        return v instanceof TextLabel ? ((TextLabel) v).getText() : ((TextView) v).getText().toString();
    }

    @Test
    public void savedCalculationsOfEachKindAreListedAndTheListFollowsNewSaves() throws Exception {
        DrawerRootActivity a = TestApp.start();
        saveOneOfEach(a);
        RecentsActivity r = openRecents(a);
        ListView lv = list(r);
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("-8.88", cellText(lv, rowOf(r, "SavedTVM"), R.id.pmtValue));
        assertEquals("1 + 2 = 3.00", cellText(lv, rowOf(r, "SavedEquation"), R.id.seriesLabel));
        assertEquals("2 Cashflows (-$1,000.00,1), ($600.00,2)", cellText(lv, rowOf(r, "SavedCashFlowSeries"), R.id.seriesLabel));
        assertEquals("2 \u03a3 points (1, 2), (3, 4)", cellText(lv, rowOf(r, "SavedStatisticalSeries"), R.id.seriesLabel));
        assertEquals("300.00", cellText(lv, rowOf(r, "SavedBreakeven"), R.id.labelFC));
        assertEquals("95.50", cellText(lv, rowOf(r, "SavedBond"), R.id.labelPRICE));

        // A calculation made while the screen is open shows up in it.
        keys(a, "2", R.id.buttonMultiply_COS_YToTheX);
        keys(a, "3", R.id.buttonEquals_RAND_DISP);
        awaitRows(a, 7);
        ShadowLooper.idleMainLooper();
        assertEquals(7, lv.getAdapter().getCount());
    }

    @Test
    public void tappingARowReloadsEachKindIntoTheCalculator() throws Exception {
        DrawerRootActivity a = TestApp.start();
        saveOneOfEach(a);
        FinancialCalculator fc = FinancialCalculator.getInstance();
        // The registers and series are overwritten first, so each check below can pass only
        // through the reload.
        fc.setRegisterBreakevenFixedCost(1.0);
        fc.setRegisterBondPrice(1.0);
        fc.setCashFlowSeries(null);
        fc.setStatisticalSeries(null);

        RecentsActivity r = openRecents(a);
        tap(r, rowOf(r, "SavedTVM"));
        // A tapped data row finishes the recents screen. The placeholder row does not, as the
        // Delete All test shows.
        assertTrue(r.isFinishing());
        TestApp.press(a, R.id.buttonRCL_SOYD_STO, R.id.buttonPMT_CPN_PYR);
        assertEquals("-8.88", TestApp.display(a));

        r = openRecents(a);
        tap(r, rowOf(r, "SavedEquation"));
        assertEquals("3.00", TestApp.display(a));

        // A reloaded cash-flow series answers NPV: at 10% a period, -1000 + 600/1.1 + 600/1.21.
        r = openRecents(a);
        tap(r, rowOf(r, "SavedCashFlowSeries"));
        // At 120/yr and P/YR 12 the rate is 10% a period. NPV = -1000 + 545.45 + 495.87 = 41.32.
        keys(a, "120", R.id.buttonIYR_YTM_NOM, ORANGE, R.id.buttonPRC_SetDate_NPV);
        assertEquals("41.32", TestApp.display(a));

        // A reloaded statistical series sums its x values, and one can be edited.
        r = openRecents(a);
        tap(r, rowOf(r, "SavedStatisticalSeries"));
        // Σx is 1 + 3 = 4. After the second point's x is set to 7 it becomes 8, so the calculator
        // works on the reloaded series objects themselves.
        TestApp.press(a, R.id.buttonBlueShift, R.id.button5_SigmaX_YM);
        assertEquals("4.00", TestApp.display(a));
        fc.getStatisticalSeries().get(1).setXText("7");
        TestApp.press(a, R.id.buttonBlueShift, R.id.button5_SigmaX_YM);
        assertEquals("8.00", TestApp.display(a));

        r = openRecents(a);
        tap(r, rowOf(r, "SavedBreakeven"));
        assertEquals(300.0, fc.getRegisterBreakevenFixedCost(), 0);
        assertEquals(50.0, fc.getRegisterBreakevenUnits(), 0);

        r = openRecents(a);
        tap(r, rowOf(r, "SavedBond"));
        assertEquals(95.5, fc.getRegisterBondPrice(), 0);
        // The maturity date is turned back into the M.DY double it was saved from.
        assertEquals(1.152034, fc.doubleNumberFromDate(fc.getRegisterBondDateMaturity()), 0);
    }

    @Test
    public void deleteRemovesOnlyThatRow() throws Exception {
        DrawerRootActivity a = TestApp.start();
        saveOneOfEach(a);
        RecentsActivity r = openRecents(a);
        AlertDialog menu = longPress(r, rowOf(r, "SavedCashFlowSeries"));
        assertTrue(shadowOf(menu).getTitle().toString().startsWith("Cash Flow Series (saved on "));
        choose(menu, "Delete");
        assertEquals(5, list(r).getAdapter().getCount());
        for (SavedCalculation c : awaitRows(a, 5)) assertTrue(!c.isCashFlowSeries());
    }

    @Test
    public void deleteAllAsksFirstThenEmptiesTheList() throws Exception {
        DrawerRootActivity a = TestApp.start();
        saveOneOfEach(a);
        RecentsActivity r = openRecents(a);
        choose(longPress(r, rowOf(r, "SavedStatisticalSeries")), "Delete All");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so all six rows stay.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(6, list(r).getAdapter().getCount());
        // Turned while it asks, the screen drops the question rather than show one whose button does nothing.
        choose(longPress(r, rowOf(r, "SavedTVM")), "Delete All");
        // The last controller in opened belongs to the screen shown now.
        ActivityController<?> turned = opened.get(opened.size() - 1);
        turned.recreate();
        ShadowLooper.idleMainLooper();
        r = (RecentsActivity) turned.get();
        // After recreation no fragment tagged "Recents" exists and no rows were deleted.
        assertNull(r.getSupportFragmentManager().findFragmentByTag("Recents"));
        assertEquals(6, list(r).getAdapter().getCount());

        choose(longPress(r, rowOf(r, "SavedEquation")), "Delete All");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming clears the database. The adapter's list is then empty, while the list view
        // still shows one placeholder row at position 0.
        awaitRows(a, 0);
        assertEquals(0, shown(r).size());
        assertEquals("No Recent Calculations", cellText(list(r), 0, R.id.seriesLabel));
        // The placeholder row reloads nothing and keeps the screen open.
        tap(r, 0);
        assertTrue(!r.isFinishing());
    }

    @Test
    public void shareFromTheRecentsScreenReloadsTheRowAndStartsItsReport() throws Exception {
        DrawerRootActivity a = TestApp.start();
        saveOneOfEach(a);
        // PMT is zeroed first, so -8.88 afterwards can only come from Share reloading the row.
        FinancialCalculator.getInstance().setRegisterPMT(0.0);
        RecentsActivity r = openRecents(a);
        // Bond rows have no report to share.
        assertEquals(Arrays.asList("Delete", "Delete All"), items(longPress(r, rowOf(r, "SavedBond"))));
        AlertDialog menu = longPress(r, rowOf(r, "SavedTVM"));
        assertEquals(Arrays.asList("Delete", "Delete All", "Share"), items(menu));
        choose(menu, "Share");
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(TVMPDFActivity_.class.getName(), report.getComponent().getClassName());
        assertEquals(-8.88, FinancialCalculator.getInstance().getRegisterPMT(), 0.005);
    }

    @Test
    public void calculatorStateSurvivesARestart() throws Exception {
        TestApp.reset();
        ActivityController<DrawerRootActivity_> first = Robolectric.buildActivity(DrawerRootActivity_.class).setup();
        DrawerRootActivity a = first.get();
        ShadowLooper.idleMainLooper();
        // ORANGE DISP 4. After the restart the display shows four decimals, as in 123.0000.
        TestApp.press(a, ORANGE, R.id.buttonEquals_RAND_DISP, R.id.button4_StatsN_XR);
        // 123 goes to memory (recalled with RM), 7 goes to register 5 through STO, and 36 goes to
        // N. P/YR is set to 4 and begin/end is toggled. All of this must hold after the first
        // activity is destroyed.
        keys(a, "123", R.id.buttonStoreM_DB_CSTAT);
        keys(a, "7", ORANGE, R.id.buttonRCL_SOYD_STO, R.id.button5_SigmaX_YM);
        keys(a, "36", R.id.buttonN_AccInt_XPYR);
        keys(a, "4", ORANGE, R.id.buttonPMT_CPN_PYR);
        TestApp.press(a, ORANGE, R.id.buttonMAR_MatDate_BegEnd);
        first.pause().stop().destroy();

        a = TestApp.start();
        TestApp.press(a, R.id.buttonRM_HYP_OpenParen);
        assertEquals("123.0000", TestApp.display(a));
        TestApp.press(a, R.id.buttonRCL_SOYD_STO, R.id.button5_SigmaX_YM);
        assertEquals("7.0000", TestApp.display(a));
        TestApp.press(a, R.id.buttonRCL_SOYD_STO, R.id.buttonN_AccInt_XPYR);
        assertEquals("36.0000", TestApp.display(a));
        FinancialCalculator fc = FinancialCalculator.getInstance();
        assertEquals(4.0, fc.getNumPeriodsPerYear(), 0);
        assertEquals(1, fc.getPaymentAtBeginningOrEndOfPeriod());
    }
}
