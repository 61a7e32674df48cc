/*
 * Robolectric tests that drive Easy Mode through the app's own UI, with no direct calls into its
 * fragments. The nested Screen starts the app with TestApp, taps the drawer row and builds the
 * Easy Mode activity from the intent that tap recorded. It then taps list rows to show planner
 * fragments and types into fields before pressing Calculate. Owned purchases are seeded in the
 * static IabHelper.ownedPurchases list before the screen opens. Billing answers arrive off the
 * main thread, so waitFor polls while idling the main looper. Calls go in order: a fresh Screen in
 * setUp, then openFromDrawer, then open or openPaid, then type, tap or calculate.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.billing.IabHelper;
import com.valbevan.billing.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Easy Mode: the list from the drawer, the shared planner rules (required fields, Calculate, Email) and the locked path. */
@RunWith(RobolectricTestRunner.class)
public class EasyModeTest {

    /** Drives Easy Mode as a user does: the drawer's Easy Modes, a row of the list, the fields, Calculate. */
    static final class Screen {
        /**
         * Starting the app in the field initializer means each new Screen starts its own app
         * instance.
         */
        final DrawerRootActivity root = TestApp.start();
        /**
         * Stays null until openFromDrawer runs. Every helper below except string and
         * openFromDrawer dereferences it.
         */
        EasyModeActivity easy;

        String string(int id) {
            return root.getString(id);
        }

        Screen openFromDrawer() {
            TestApp.tapRow((ListView) root.findViewById(R.id.leftDrawerList), string(R.string.drawer_easymodes));
            // The drawer tap only records a start intent on the root activity. Building
            // EasyModeActivity_ from that intent with setup() runs create, start and resume, so
            // the list exists.
            easy = Robolectric.buildActivity(EasyModeActivity_.class, shadowOf(root).getNextStartedActivity()).setup().get();
            // Runs work posted during setup, so rows() sees the filled adapter.
            ShadowLooper.idleMainLooper();
            return this;
        }

        List<String> rows() {
            ListAdapter adapter = ((ListView) easy.findViewById(android.R.id.list)).getAdapter();
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Disabled adapter items are section headers. The "# " prefix lets tests tell them
                // from tappable titles, e.g. "# What do you want to know?".
                rows.add((adapter.isEnabled(i) ? "" : "# ") + adapter.getItem(i));
            }
            return rows;
        }

        /** The fragment shown over the list after tapping a row. */
        Fragment shown() {
            return easy.getSupportFragmentManager().findFragmentById(R.id.easyModeContainer);
        }

        Fragment open(int titleId) {
            // The row is found by its visible title, so callers pass a string resource rather than
            // a position.
            TestApp.tapRow((ListView) easy.findViewById(android.R.id.list), string(titleId));
            return shown();
        }

        /** The store answers the SKU as paid; the locked row's Unlock opens the planner. */
        Fragment openPaid(int titleId, int skuId) {
            IabHelper.ownedPurchases.add(new Purchase(string(skuId)));
            openFromDrawer();
            // Even with the SKU owned, the row still shows the purchase fragment first, so the
            // planner is reached only through unlock().
            assertTrue(open(titleId) instanceof EasyModePurchaseFragment);
            unlock();
            return shown();
        }

        /** Waits for the store's price (the inventory) as a user would, then taps Unlock. */
        void unlock() {
            // The price label reads the price format filled with "Not Available" once the
            // inventory answer has been applied. Tapping Unlock before that would race the billing
            // setup.
            waitFor(() -> text(R.id.textViewPrice).equals(String.format(string(R.string.easymode_purchase_price), "Not Available")));
            tap(R.id.buttonUnlock);
        }

        void tap(int id) {
            TestApp.press(easy, id);
        }

        void type(int id, String text) {
            ((EditText) easy.findViewById(id)).setText(text);
        }

        String text(int id) {
            return ((TextView) easy.findViewById(id)).getText().toString();
        }

        boolean enabled(int id) {
            return easy.findViewById(id).isEnabled();
        }

        /** Fills the fields (id, text pairs), presses Calculate and reads the shown result. */
        String calculate(Object... idsAndTexts) {
            // Arguments come in pairs: an Integer view id at even indexes and its text at the
            // following odd index. An odd count throws on the missing text. With no arguments the
            // helper only presses Calculate on the current fields.
            for (int i = 0; i < idsAndTexts.length; i += 2) {
                type((Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
            }
            // Failing here names the cause (a required field is still empty) instead of failing
            // later on a hidden result view.
            assertTrue("Calculate enabled", enabled(R.id.buttonCalculate));
            tap(R.id.buttonCalculate);
            assertEquals(View.VISIBLE, easy.findViewById(R.id.resultsView).getVisibility());
            return text(R.id.resultsTextView);
        }
    }


    /** The store stand-in answers from a background thread as the real service does. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 seconds. The condition is checked before any sleep, so one that is
        // already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after each 10 ms sleep lets callbacks posted from the background thread run
            // on the main looper before the next check.
            ShadowLooper.idleMainLooper();
        }
    }

    private Screen screen;

    @Before
    public void setUp() {
        screen = new Screen();
    }

    private List<String> titles(int arrayId) {
        // Reads a string-array resource as a list, in resource order.
        return Arrays.asList(screen.root.getResources().getStringArray(arrayId));
    }

    @Test
    public void drawerEasyModesListsLockedThenIncludedPlanners() {
        screen.openFromDrawer();

        // The expected order is the locked header, the unlockable titles, the included header,
        // then the included titles.
        List<String> expected = new ArrayList<String>();
        expected.add("# Available to be Unlocked");
        expected.addAll(titles(R.array.planner_unlockable_title_array));
        expected.add("# What do you want to know?");
        expected.addAll(titles(R.array.planner_title_array));
        assertEquals(expected, screen.rows());
        // 22 rows: the two header rows plus the 20 titles of the two arrays.
        assertEquals(7 + 13 + 2, expected.size());
    }

    @Test
    public void restoredPurchaseMovesItsTitleToTheTopOfTheUsableList() {
        String sku = screen.string(R.string.sku_balloon);
        IabHelper.ownedPurchases.add(new Purchase(sku));
        // Tapping the drawer's restore row makes the app query the owned purchases seeded just
        // above.
        TestApp.tapRow((ListView) screen.root.findViewById(R.id.leftDrawerList), screen.string(R.string.drawer_restore_unlocked_purchases));
        // Opening Easy Mode before PurchaseManager records the SKU would still list balloon as
        // locked.
        waitFor(() -> PurchaseManager.getInstance().hasPurchasedContent(sku));

        List<String> rows = screen.openFromDrawer().rows();

        String balloon = screen.string(R.string.planner_balloon);
        int included = rows.indexOf("# What do you want to know?");
        // The included header sits at index 7, so after the locked header at 0 there are 6 locked
        // titles left.
        assertEquals(6, included - 1);
        assertFalse(rows.subList(0, included).contains(balloon));
        // The restored planner goes first in the included section, ahead of the introduction.
        assertEquals(Arrays.asList(balloon, screen.string(R.string.planner_introduction)), rows.subList(included + 1, included + 3));
        assertTrue(screen.open(R.string.planner_balloon) instanceof EasyModeBalloonFragment);
    }

    @Test
    public void requiredFieldsTickTheirMarksAndEnableCalculateOnlyWhenAllAreFilled() {
        screen.openFromDrawer().open(R.string.planner_whatismyloanpayment);
        assertFalse(screen.enabled(R.id.buttonCalculate));

        screen.type(R.id.fieldPV, "10000");
        screen.type(R.id.fieldIYR, "6");
        screen.type(R.id.fieldN, "10");
        assertTrue(screen.easy.findViewById(R.id.checkboxPV).isSelected());
        assertTrue(screen.easy.findViewById(R.id.checkboxFV).isSelected()); // "0" already there
        assertFalse(screen.easy.findViewById(R.id.checkboxPYR).isSelected());
        // PYR has no default, so the three typed fields plus FV's preset "0" are not enough yet.
        assertFalse("payments per year still empty", screen.enabled(R.id.buttonCalculate));
        assertFalse(screen.easy.findViewById(R.id.checkboxCalculate).isSelected());

        screen.type(R.id.fieldPYR, "12");
        assertTrue(screen.enabled(R.id.buttonCalculate));
        assertTrue(screen.easy.findViewById(R.id.checkboxCalculate).isSelected());

        // Clearing a filled field unticks it and disables Calculate again, so the rules are
        // rechecked on each change, not only on the way to complete.
        screen.type(R.id.fieldN, "");
        assertFalse(screen.easy.findViewById(R.id.checkboxN).isSelected());
        assertFalse(screen.enabled(R.id.buttonCalculate));
    }

    @Test
    public void emailResultsOpensAChooserWithTheResult() {
        screen.openFromDrawer().open(R.string.planner_whatismyloanpayment);
        // The same loan as the balloon planner test, whose payment is also $111.02.
        screen.calculate(R.id.fieldPV, "10000", R.id.fieldIYR, "6", R.id.fieldN, "10", R.id.fieldPYR, "12");

        screen.tap(R.id.buttonEmailResults);

        // The email button starts a chooser wrapping a SEND intent rather than the SEND intent
        // itself.
        Intent chooser = shadowOf(screen.easy).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        assertEquals("Calculator: What is my loan payment?", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body starts with the inputs, one per line and formatted, before the result text.
        assertTrue(body, body.startsWith("Loan amount: $10,000.00\nInterest rate: 6%\nTerm: 10 Years\nPayments per year: 12\n"));
        assertTrue(body, body.contains("Your payment is $111.02."));
        assertTrue(body, body.contains("Worked out with Calculator."));
    }

    @Test
    public void unpaidLockedPlannerOffersUnlockWhichFailsAndStaysLocked() {
        screen.openFromDrawer();
        Fragment purchase = screen.open(R.string.planner_balloon);
        assertTrue(purchase instanceof EasyModePurchaseFragment);
        assertEquals(screen.string(R.string.planner_balloon), screen.text(R.id.easyModeTitle));
        assertEquals(screen.string(R.string.balloon_purchase_description), screen.text(R.id.textViewDescription));

        // With nothing owned, pressing Unlock makes the billing flow fail and show its dialog.
        screen.unlock();

        // The failure dialog is a DialogFragment added under the tag "Billing".
        DialogFragment dialog = (DialogFragment) screen.easy.getSupportFragmentManager().findFragmentByTag("Billing");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertTrue(alert.isShowing());
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Billing Service is not available"));
        // The purchase fragment stays in the container, so the planner did not open.
        assertEquals(purchase, screen.shown());
        assertFalse(PurchaseManager.getInstance().hasPurchasedContent(screen.string(R.string.sku_balloon)));
        List<String> rows = screen.rows();
        // Balloon stays above the included header, that is, in the locked section.
        assertTrue(rows.indexOf(screen.string(R.string.planner_balloon)) < rows.indexOf("# What do you want to know?"));
    }
}
