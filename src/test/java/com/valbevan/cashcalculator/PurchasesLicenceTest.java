/*
 * Tests the purchase and licence screens in Robolectric: the Plus unlock screen, restoring
 * purchases from the drawer, and the licence dialog that is up once the app has started, with its
 * three buttons. Results arrive from other threads, so waitFor polls the main looper, and dialogs
 * are read back as ShadowAlertDialog's latest dialog. Each test begins with TestApp.start(). The
 * restore test writes into the static IabHelper.ownedPurchases collection, and PurchaseManager is
 * read as a shared instance.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.valbevan.billing.IabHelper;
import com.valbevan.billing.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PurchasesLicenceTest {

    /** Runs the main looper until work from other threads has landed (at most 10 s). */
    static void waitFor(String what, BooleanSupplier done) {
        // 200 rounds of 50 ms give the 10 s bound. The condition is checked before each sleep, so
        // a condition that already holds costs no wait.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of ending the wait early without notice.
                throw new AssertionError(e);
            }
            // Idling after each sleep runs what other threads posted to the main thread, such as
            // showing a dialog, so the condition can become true.
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a timeout fails with a message naming what was
        // awaited.
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    static AlertDialog waitForDialogTitled(final String title) {
        waitFor(title, new BooleanSupplier() {
            public boolean getAsBoolean() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // A dialog that is dismissed or has another title keeps the wait going.
                // String.valueOf turns a null title into "null", so equals never sees null.
                return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog restoreFromDrawer(DrawerRootActivity a) {
        TestApp.chooseInDrawer(a, R.string.drawer_restore_unlocked_purchases);
        return waitForDialogTitled("Unlock Purchases");
    }

    @Test
    public void unlockPlusScreenShowsTheProductAndUnpaidUnlocksNothing() {
        DrawerRootActivity a = TestApp.start();
        TestApp.chooseInDrawer(a, R.string.drawer_unlock_10biiplus);
        Intent intent = shadowOf(a).getNextStartedActivity();
        Purchase10biiPlusActivity p = Robolectric.buildActivity(Purchase10biiPlusActivity_.class, intent).setup().get();

        final TextView price = (TextView) p.findViewById(R.id.textViewPrice);
        waitFor("price", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "Price: Not Available".equals(price.getText().toString());
            }
        });
        assertEquals(p.getString(R.string.calc10biiplus_purchase_description),
                ((TextView) p.findViewById(R.id.textViewDescription)).getText().toString());

        p.findViewById(R.id.buttonUnlock).performClick();
        waitForDialogTitled("Error Unlocking Feature");
        assertFalse(PurchaseManager.getInstance().hasPurchasedContent(p.getString(R.string.sku_10biiplus)));
        assertFalse(p.isFinishing());
    }

    @Test
    public void restoreSaysWhetherPurchasesWereFound() {
        DrawerRootActivity a = TestApp.start();
        AlertDialog result = restoreFromDrawer(a);
        assertEquals("No previous purchases were found.", shadowOf(result).getMessage().toString());
        result.dismiss();
        // The first result must be dismissed before this second restore. It has the same title, so
        // while it is still showing it would satisfy the next wait at once.
        IabHelper.ownedPurchases.add(new Purchase(a.getString(R.string.sku_10biiplus)));
        assertEquals("Your unlocked purchases have been restored.", shadowOf(restoreFromDrawer(a)).getMessage().toString());
    }

    private static AlertDialog licenceDialog(DrawerRootActivity a) {
        // A missing fragment makes the next line throw a NullPointerException rather than fail an
        // assertion.
        DialogLicenseFailFragment f = (DialogLicenseFailFragment) a.getSupportFragmentManager().findFragmentByTag("LicenseFail");
        assertTrue(f.getDialog().isShowing());
        return (AlertDialog) f.getDialog();
    }

    @Test
    public void licenceRefusalRetryChecksAgainAndPurchaseOpensTheStore() {
        DrawerRootActivity a = TestApp.start();
        AlertDialog first = licenceDialog(a);
        // The positive button checks the licence again. Idling lets that check show its
        // replacement dialog.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog second = licenceDialog(a);
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        // The error code is compared exactly as the fragment stores it.
        assertEquals("569NL", ((DialogLicenseFailFragment) a.getSupportFragmentManager().findFragmentByTag("LicenseFail")).getErrorCode());

        // The neutral button starts an ACTION_VIEW on the market URI for this package and leaves
        // the activity running. Only the negative button below finishes it.
        second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.valbevan.cashcalculator", market.getDataString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void licenceRefusalCloseAppFinishes() {
        DrawerRootActivity a = TestApp.start();
        licenceDialog(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
