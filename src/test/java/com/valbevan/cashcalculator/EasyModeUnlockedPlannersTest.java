/*
 * Tests each planner sold by SKU: openPaid seeds the purchase and unlocks the planner, then each
 * test checks the fragment class and compares the text calculate() returns. Where a test calls
 * calculate a second time, only the named fields are retyped and the others keep their earlier
 * values, because the same fragment stays shown. assertContains checks several sentences of a
 * longer result one at a time.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The planners sold by SKU: the store stand-in answers paid, Unlock on the locked row opens the planner, which is
 * filled in and calculated. Expected values are worked from the TVM formulas (i = yearly rate / 12 unless said
 * otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class EasyModeUnlockedPlannersTest {

    /**
     * The Easy Mode test's Screen is reused, so these tests drive the UI the same way as those.
     */
    private EasyModeTest.Screen screen;

    @Before
    public void setUp() {
        screen = new EasyModeTest.Screen();
    }

    /**
     * Checks each part separately and reports the whole text on failure, so the order of parts
     * does not matter.
     */
    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text, text.contains(part));
        }
    }

    @Test
    public void realCost() {
        assertTrue(screen.openPaid(R.string.planner_realcost, R.string.sku_realcost) instanceof EasyModeRealCostFragment);
        // 1% a month from 11000 back to 10000 paying 300: 1.01^n = 20000 / 19000, n = 5.15; paid 300 * n
        assertContains(screen.calculate(R.id.fieldPV, "10000", R.id.fieldIYR, "12", R.id.fieldPMT, "300", R.id.fieldPurchaseAmount, "1000"),
                "Paying off the $1,000.00 purchase takes 5.15 payments (0.43 years) until your balance is back to $10,000.00.",
                "You pay $1,546.48 in all for it, $546.48 of it interest: it really costs 54.6% more than its price.");

        // 400 a month: 1.01^n = 30000 / 29000, n = 3.41; paid 400 * n
        assertContains(screen.calculate(R.id.fieldExtraPMT, "100"),
                "With $100.00 more each month it takes 3.41 payments (0.28 years)",
                "You pay $1,362.83 in all for the $1,000.00 purchase, $362.83 of it interest: 36.3% more than its price. You save $183.65 in interest.");
    }

    @Test
    public void futureInflation() {
        // FutureInflation results show the rate with three decimals, e.g. 3 typed becomes 3.000%.
        assertTrue(screen.openPaid(R.string.planner_futureinflation, R.string.sku_futureinflation) instanceof EasyModeFutureInflationFragment);
        // 1000 * 1.03^10
        assertEquals("$1,000.00 today will cost $1,343.92 in 10 years at 3.000% inflation a year.",
                screen.calculate(R.id.fieldPV, "1000", R.id.fieldIYR, "3", R.id.fieldN, "10"));
        // 1000 / 1.03^10
        screen.tap(R.id.radioInflationDirectionThenToNow);
        // The radio flips the direction. calculate() with no pairs reuses the typed 1000, 3 and
        // 10, so 1000 / 1.03^10 = 744.09.
        assertEquals("At 3.000% inflation a year, $1,000.00 in 10 years is worth $744.09 today.", screen.calculate());
    }

    @Test
    public void pastUsaInflation() {
        assertTrue(screen.openPaid(R.string.planner_pastusainflation, R.string.sku_pastusainflation) instanceof EasyModePastUSAInflationFragment);
        // The label states the year range of the CPI table. The out-of-range message below repeats
        // the same bounds.
        assertEquals("US CPI-U annual averages, 1913 to 2024.", screen.text(R.id.labelYearRange));
        // CPI-U 2000: 172.2, 2020: 258.811 -> 100 * 258.811 / 172.2
        assertEquals("$100.00 in 2000 buys as much as $150.30 in 2020. Prices changed by 50.3%.",
                screen.calculate(R.id.fieldPV, "100", R.id.fieldYearFrom, "2000", R.id.fieldYearTo, "2020"));
        // a year the table does not hold
        assertEquals("Enter years from 1913 to 2024.", screen.calculate(R.id.fieldYearFrom, "1900"));
    }

    @Test
    public void savingWithGrowingDeposits() {
        // fieldDownPayment holds the yearly increase, turning 100 into 110 for the second year.
        // Put in: 1000 + 12 * 100 + 12 * 110 = 3520. trim() drops whitespace around the result so
        // only its lines are compared.
        assertTrue(screen.openPaid(R.string.planner_savingwithgrowingdeposits, R.string.sku_savingwithgrowingdeposits)
                instanceof EasyModeSavingWithGrowingDepositsFragment);
        // 1% a month, s12 = (1.01^12 - 1) / 0.01: 1000 * 1.01^24 + 100 * s12 * 1.01^12 + 110 * s12
        assertEquals("Your savings will be worth $4,093.91.\nYou put in $3,520.00 and earn $573.91.\n\n"
                        + "12 deposits of $100.00\n12 deposits of $110.00",
                screen.calculate(R.id.fieldPV, "1000", R.id.fieldPMT, "100", R.id.fieldIYR, "12", R.id.fieldN, "2",
                        R.id.fieldNIncrease, "1", R.id.fieldDownPayment, "10").trim());
        // half a year between increases is 6 deposits
        assertEquals("Your savings will be worth $2,456.60.\nYou put in $2,260.00 and earn $196.60.\n\n"
                        + "6 deposits of $100.00\n6 deposits of $110.00",
                screen.calculate(R.id.fieldN, "1", R.id.fieldNIncrease, "0.5").trim());
    }

    @Test
    public void valueOfGrowingPayments() {
        assertTrue(screen.openPaid(R.string.planner_valueofgrowingpayments, R.string.sku_valueofgrowingpayments)
                instanceof EasyModeValueOfGrowingPaymentsFragment);
        // Choosing the percent radio first makes the 10 typed into fieldDownPayment a 10%
        // increase, so payments go from 100 to 110.
        screen.tap(R.id.radioDownPaymentPercent);
        // 1% a month, a12 = (1 - 1.01^-12) / 0.01: 100 * a12 + 110 * a12 / 1.01^12
        assertEquals("The payments are worth $2,224.22 today at 12.000% a year.\n\n12 payments of $100.00\n12 payments of $110.00",
                screen.calculate(R.id.fieldPMT, "100", R.id.fieldIYR, "12", R.id.fieldN, "2", R.id.fieldNIncrease, "1",
                        R.id.fieldDownPayment, "10").trim());
        // Only N and NIncrease are retyped: 1 year with an increase every 0.5 years gives 6
        // payments of 100 then 6 of 110, with the payment, rate and increase kept from the first
        // run.
        assertEquals("The payments are worth $1,180.10 today at 12.000% a year.\n\n6 payments of $100.00\n6 payments of $110.00",
                screen.calculate(R.id.fieldN, "1", R.id.fieldNIncrease, "0.5").trim());
    }

    @Test
    public void canadianMortgage() {
        // CYR sets compoundings per year apart from PYR payments per year. Here 2 against 12 gives
        // the semiannual-to-monthly rate in the comment above.
        assertTrue(screen.openPaid(R.string.planner_canadianmortgage, R.string.sku_canadianmortgage) instanceof EasyModeCanadianMortgageFragment);
        // 6% compounded twice a year: monthly rate 1.03^(1/6) - 1; 100000 over 300 months
        assertEquals("Your payment is $639.81.", screen.calculate(R.id.fieldPV, "100000", R.id.fieldIYR, "6", R.id.fieldN, "25",
                R.id.fieldPYR, "12", R.id.fieldCYR, "2", R.id.fieldFV, "0"));
    }

    @Test
    public void balloon() {
        // The 10-year payment matches the loan payment test in EasyModeTest, and the balloon is
        // the balance left after NBalloon years.
        assertTrue(screen.openPaid(R.string.planner_balloon, R.string.sku_balloon) instanceof EasyModeBalloonFragment);
        // payment 111.02 (10000, 0.5%, 120); balance after 60: 10000 * 1.005^60 - 111.02 * (1.005^60 - 1) / 0.005
        assertEquals("For a 10-Year loan your payment is $111.02.\nAfter 5 Years the balloon payment is $5,742.60.",
                screen.calculate(R.id.fieldPV, "10000", R.id.fieldIYR, "6", R.id.fieldN, "10", R.id.fieldPYR, "12",
                        R.id.fieldNBalloon, "5"));
    }
}
