/*
 * Tests the settings dialog and the region screen. Changes to the dialog's fields show up in
 * FinancialCalculator and CalculatorFragment right away. A region picked in
 * RegionConfigurationActivity changes how the display formats numbers, and that format is kept for
 * the next TestApp.start. openSettings finds the dialog's fragment under the tag "Dialog" and
 * returns its root view.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsRegionTest {

    static View openSettings(DrawerRootActivity activity) {
        TestApp.chooseInDrawer(activity, R.string.drawer_settings);
        return ((SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog")).getView();
    }

    @Test
    public void settingsDialogChangesTheCalculator() {
        DrawerRootActivity a = TestApp.start();
        CalculatorFragment cf = TestApp.calculator(a);
        FinancialCalculator calc = FinancialCalculator.getInstance();
        // The starting states are recorded, so the toggle checks hold whatever the defaults are.
        boolean sounds = cf.clickSoundsAreOn(), haptic = cf.isHapticFeedbackOn();
        View settings = openSettings(a);

        EditText pyr = (EditText) settings.findViewById(R.id.fieldPYR);
        assertEquals("12", pyr.getText().toString());
        pyr.setText("");                 // an emptied field (0) leaves P/YR alone
        assertEquals(12, calc.getNumPeriodsPerYear(), 0);
        // No confirm button is pressed. The calculator changes as soon as the text does.
        pyr.setText("4");
        assertEquals(4, calc.getNumPeriodsPerYear(), 0);

        Switch end = (Switch) settings.findViewById(R.id.beginEndSwitch);
        // The switch starts checked, which goes with end-of-period mode. One click makes
        // getPaymentAtBeginningOrEndOfPeriod return 1.
        assertTrue(end.isChecked());
        end.performClick();
        assertEquals(1, calc.getPaymentAtBeginningOrEndOfPeriod());

        // unpaid: no Plus keypad switch
        assertEquals(View.GONE, settings.findViewById(R.id.row10biiplus).getVisibility());

        settings.findViewById(R.id.clickSoundsSwitch).performClick();
        settings.findViewById(R.id.hapticFeedbackSwitch).performClick();
        assertEquals(!sounds, cf.clickSoundsAreOn());
        assertEquals(!haptic, cf.isHapticFeedbackOn());

        // The region button starts RegionConfigurationActivity_. Only the intent is checked here.
        settings.findViewById(R.id.buttonOpenRegionConfiguration).performClick();
        assertEquals(RegionConfigurationActivity_.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenRegionFormatsTheCalculatorAndIsKept() {
        DrawerRootActivity a = TestApp.start();
        openSettings(a).findViewById(R.id.buttonOpenRegionConfiguration).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        RegionConfigurationActivity region = Robolectric.buildActivity(RegionConfigurationActivity_.class, intent).setup().get();

        ListView list = (ListView) region.findViewById(android.R.id.list);
        // Both indexes stay -1 until their row is found, which fails the check below.
        int us = -1, germany = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String row = (String) list.getItemAtPosition(i);
            // The chosen region carries the leading check mark. Each row ends with a sample number
            // in that region's format.
            if (row.startsWith(" \u2714 United States (English)")) {
                assertTrue(row, row.endsWith("| 123,456.78"));
                us = i;
            } else if (row.startsWith("Germany (German)")) {
                assertTrue(row, row.endsWith("| 123.456,78"));
                germany = i;
            }
        }
        assertTrue(us >= 0 && germany >= 0);
        // Picking a row applies the region and finishes the screen.
        list.performItemClick(null, germany, germany);
        assertTrue(region.isFinishing());

        // 1 + 2 = now shows "3,00", with a comma as the decimal mark.
        TestApp.press(a, R.id.button1_REGR_EToTheX, R.id.buttonPlus_DegRad_XSquared, R.id.button2_dftP_LN, R.id.buttonEquals_RAND_DISP);
        assertEquals("3,00", TestApp.display(a));

        // A second start formats the same way, so the choice was stored rather than held only in
        // the first activity.
        DrawerRootActivity again = TestApp.start();
        TestApp.press(again, R.id.button1_REGR_EToTheX, R.id.buttonPlus_DegRad_XSquared, R.id.button2_dftP_LN, R.id.buttonEquals_RAND_DISP);
        assertEquals("3,00", TestApp.display(again));
    }
}
