/*
 * Drives the amortization schedule screen through the app's own keys and screens. WorksheetsKeys
 * keys a three-month loan into the calculator and PMT is solved. The schedule activity is then
 * reached by the shifted FV key or by the drawer, and WorksheetsKeys.follow launches the intent
 * the calculator started. The tests check row values and totals, that touching a value sends it to
 * both the display and the clipboard, that Update reorders and clamps the From/To range, and that
 * an empty N keeps the screen from opening.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valbevan.view.TextLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The amortization schedule screen, opened by the AMORT key or the drawer, drawn with the host's native graphics as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorksheetsAmortizationTest {
    /** 3 monthly payments on 1,000 at 12 %/yr: PMT -340.02 (the schedule rounds it to cents), 1 % a month. */
    private static DrawerRootActivity loan() {
        DrawerRootActivity a = WorksheetsKeys.startWithLoan();
        // With N 3, I/YR 12, PV 1000 and FV 0 already stored, this press solves PMT: 1000·0.01/(1
        // − 1.01^-3) = 340.022, shown with the opposite sign to PV.
        TestApp.press(a, R.id.buttonPMT_CPN_PYR);
        // Checking the solved payment here makes a keying fault fail in the fixture, not in the
        // schedule assertions.
        assertEquals("-340.02", TestApp.display(a));
        return a;
    }

    private static String text(AmortizationScheduleActivity s, int id) {
        // Reads a label on the screen itself, such as a total, and not on a row of the table.
        return ((TextLabel) s.findViewById(id)).getText();
    }

    @Test
    public void amortKeyShowsScheduleAndTapsCopyValues() {
        DrawerRootActivity a = loan();
        TestApp.press(a, R.id.buttonOrangeShift, R.id.buttonFV_CALL_AMORT);
        // Fails with an AssertionError unless the press queued an intent for the schedule
        // activity.
        AmortizationScheduleActivity s = WorksheetsKeys.follow(a, AmortizationScheduleActivity_.class);

        ListView table = (ListView) s.findViewById(R.id.tableView);
        assertEquals(3, table.getCount());
        // getChildAt counts laid-out row views, so index 1 is payment 2 only while the table is
        // scrolled to its top.
        View second = table.getChildAt(1);
        // interest 669.98 x 1 % = 6.70, principal 340.02 - 6.70 = 333.32, balance 669.98 - 333.32 = 336.66
        assertEquals("2", ((TextLabel) second.findViewById(R.id.numPaymentLabel)).getText());
        assertEquals("-$333.32", ((TextLabel) second.findViewById(R.id.principalLabel)).getText());
        assertEquals("-$6.70", ((TextLabel) second.findViewById(R.id.interestLabel)).getText());
        assertEquals("$336.66", ((TextLabel) second.findViewById(R.id.balanceLabel)).getText());
        // interest 10.00 + 6.70 + 3.37; principal 330.02 + 333.32 + 336.65
        assertEquals("-$20.07", text(s, R.id.labelTotalInterestValue));
        assertEquals("-$999.99", text(s, R.id.labelTotalPrincipalValue));
        // Total paid is 3 × -340.02 = -1,020.06, the interest and principal totals added together.
        assertEquals("-$1,020.06", text(s, R.id.labelTotalPaidValue));

        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Sends a raw down and up pair, as a finger would.
        WorksheetsKeys.touch(second.findViewById(R.id.interestLabel));
        // The display gets the bare number while the clipboard gets the label text with its dollar
        // sign.
        assertEquals("-6.70", TestApp.display(a));
        assertEquals("-$6.70", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        WorksheetsKeys.touch(s.findViewById(R.id.labelTotalPaidValue));
        // The grouping comma is kept on the display; only the currency sign is dropped.
        assertEquals("-1,020.06", TestApp.display(a));
        assertEquals("-$1,020.06", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void drawerOpensScheduleAndUpdateFixesTheRange() {
        DrawerRootActivity a = loan();
        TestApp.chooseInDrawer(a, R.string.drawer_open_amortization);
        AmortizationScheduleActivity s = WorksheetsKeys.follow(a, AmortizationScheduleActivity_.class);
        EditText from = (EditText) s.findViewById(R.id.fromPeriodTextField);
        EditText to = (EditText) s.findViewById(R.id.toPeriodTextField);

        // From after To: the two are swapped
        from.setText("3");
        to.setText("2");
        s.findViewById(R.id.updateButton).performClick();
        assertEquals("2", from.getText().toString());
        assertEquals("3", to.getText().toString());
        assertEquals(2, ((ListView) s.findViewById(R.id.tableView)).getCount());
        assertEquals("-$10.07", text(s, R.id.labelTotalInterestValue));
        // Rows 2 and 3 only: interest 6.70 + 3.37 = 10.07, principal 333.32 + 336.65 = 669.97.
        assertEquals("-$669.97", text(s, R.id.labelTotalPrincipalValue));

        // an empty From starts at the first payment, a To past N ends at the last
        from.setText("");
        to.setText("9");
        s.findViewById(R.id.updateButton).performClick();
        assertEquals("1", from.getText().toString());
        assertEquals("3", to.getText().toString());
        // After From is filled in as 1 and To is clamped to 3, the totals are back to the whole
        // loan's figures.
        assertEquals("-$20.07", text(s, R.id.labelTotalInterestValue));
    }

    @Test
    public void drawerWithoutTvmValuesShowsMissingValues() {
        // A fresh start with nothing keyed, so N has no positive value.
        DrawerRootActivity a = TestApp.start();
        TestApp.chooseInDrawer(a, R.string.drawer_open_amortization);
        // No activity is queued: the calculator shows a toast and a dialog instead of opening the
        // schedule.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Error: The Amortization Schedule needs a positive value in N", ShadowToast.getTextOfLatestToast());
        assertEquals("Missing Values", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
