/*
 * Each test opens one planner on a fresh Easy Mode screen and drives it with the shared Screen
 * helper from EasyModeTest, through open, type, tap, calculate, text and enabled. It then compares
 * the result text or the result labels with hand-worked figures. assertContains checks for parts
 * of a long result, and textsOf flattens a view tree into lines for the introduction, which has no
 * Calculate button. Some tests also check how fields react to radio choices, such as the balloon
 * field being enabled or the down payment becoming a percent.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The planners that come with the app, each opened from the Easy Mode list, filled in and calculated. Expected
 * values are worked from the TVM formulas (i = yearly rate / 12 unless said otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class EasyModePlannersTest {

    /**
     * Replaced before every test by setUp, so no planner input carries over from one test to the
     * next.
     */
    private EasyModeTest.Screen screen;

    @Before
    public void setUp() {
        screen = new EasyModeTest.Screen().openFromDrawer();
    }

    /**
     * The whole text is the failure message, so a missing part shows what was actually produced.
     */
    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text, text.contains(part));
        }
    }

    @Test
    public void introduction() {
        // The introduction is a different fragment type that holds only text, so it is checked by
        // its title line and two phrases.
        assertTrue(screen.open(R.string.planner_introduction) instanceof EasyModeIntroductionFragment);
        assertNull(screen.easy.findViewById(R.id.buttonCalculate));
        assertContains(textsOf(R.id.scrollContentView), screen.string(R.string.easymode_introduction_title) + "\n",
                "Fill in the fields", "tap Calculate");
    }

    /**
     * Gives an empty string when the id is not found, because collect appends nothing for a null
     * view.
     */
    private String textsOf(int id) {
        StringBuilder texts = new StringBuilder();
        collect(screen.easy.findViewById(id), texts);
        return texts.toString();
    }

    /**
     * Depth-first in child order. Any TextView, buttons and edit fields included, adds its text
     * and a newline. Its own children are never visited, because a TextView is not a ViewGroup.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void loanPayment() {
        screen.open(R.string.planner_whatismyloanpayment);
        // 10000 * i / (1 - 1.005^-120)
        assertEquals("Your payment is $111.02.",
                screen.calculate(R.id.fieldPV, "10000", R.id.fieldIYR, "6", R.id.fieldN, "10", R.id.fieldPYR, "12"));

        // Not fully repaid: (10000 * 1.005^120 - 5000) * i / (1.005^120 - 1)
        screen.tap(R.id.radioBalloonNo);
        // Answering No for full repayment enables the field for the amount still owed at the end.
        assertTrue(screen.enabled(R.id.fieldFV));
        assertEquals("Your payment is $80.51.", screen.calculate(R.id.fieldFV, "5000"));
    }

    @Test
    public void interestOnlyLoanPayment() {
        screen.open(R.string.planner_interestonlyloanpayment);
        // 10000 × 6% / 12 = 50 a payment, and the principal stays unpaid.
        assertEquals("Your interest-only payment is $50.00. After the last payment you still owe the full $10,000.00.",
                screen.calculate(R.id.fieldPV, "10000", R.id.fieldIYR, "6", R.id.fieldN, "10", R.id.fieldPYR, "12"));
        // quarterly: 10000 * 6% / 4
        assertContains(screen.calculate(R.id.fieldPYR, "4"), "is $150.00.");
    }

    @Test
    public void timeToRepay() {
        // Years are months / 12 rounded to two places: 58 / 12 = 4.83, and 45 / 12 = 3.75 below.
        // The savings line is 11536.03 − 11185.05 = 350.98.
        screen.open(R.string.planner_howlongtorepay);
        // n = -ln(1 - 10000 * 0.005 / 200) / ln(1.005) = 57.68 -> 58 months; paid 200 * 57.68
        assertEquals("It takes 58 months (4.83 years) to repay the loan.\nYou pay $11,536.03 in all, $1,536.03 of it interest.",
                screen.calculate(R.id.fieldPV, "10000", R.id.fieldIYR, "6", R.id.fieldPMT, "200"));

        // 250 a month: n = -ln(0.8) / ln(1.005) = 44.74 -> 45 months; 13 sooner
        assertContains(screen.calculate(R.id.fieldExtraPMT, "50"),
                "With $50.00 more each month it takes 45 months (3.75 years).",
                "You pay $11,185.05 in all, $1,185.05 of it interest.",
                "You save $350.98 and are done 13 months (1.08 years) sooner.");
    }

    @Test
    public void whatCanIAfford() {
        screen.open(R.string.planner_whatcaniaffordtobuy);
        // loan = 200 * (1 - 1.005^-120) / 0.005
        assertEquals("You can afford to buy something costing $23,014.69: a down payment of $5,000.00 and a loan of $18,014.69.",
                screen.calculate(R.id.fieldPMT, "200", R.id.fieldIYR, "6", R.id.fieldN, "10", R.id.fieldDownPayment, "5000"));

        // 20% of the price down: price = loan / 0.8
        screen.tap(R.id.radioDownPaymentPercent);
        assertEquals("50", screen.text(R.id.fieldDownPayment)); // digits dropped until under 100
        // 18014.69 / 0.8 = 22518.36, and 20% of that is 4503.67. The loan itself does not change.
        assertEquals("You can afford to buy something costing $22,518.36: a down payment of $4,503.67 and a loan of $18,014.69.",
                screen.calculate(R.id.fieldDownPayment, "20"));
        screen.tap(R.id.buttonEmailResults);
        // The started intent carries the send intent inside its EXTRA_INTENT extra, the way a
        // chooser does, so the email text is read from there.
        Intent send = shadowOf(screen.easy).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertContains(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString(), "Down payment: 20%");

        // A harmless mistake: an amount over 100 typed while Percent is chosen counts as an amount.
        assertContains(screen.calculate(R.id.fieldDownPayment, "25000"), "costing $43,014.69: a down payment of $25,000.00");
        // The amount over 100 switches the choice back to Cash: 18014.69 + 25000 = 43014.69.
        assertTrue(((RadioButton) screen.easy.findViewById(R.id.radioDownPaymentCash)).isChecked());
    }

    @Test
    public void whatWillMySavingsBeWorth() {
        // Paid in is 10000 + 120 × 200 = 34000, and the earnings are the final value less that
        // sum.
        screen.open(R.string.planner_whatwillmysavingsbeworth);
        // 10000 * 1.005^120 + 200 * (1.005^120 - 1) / 0.005; put in 10000 + 120 * 200
        assertEquals("Your savings will be worth $50,969.84.\nYou put in $34,000.00 and earn $16,969.84.",
                screen.calculate(R.id.fieldPV, "10000", R.id.fieldPMT, "200", R.id.fieldIYR, "6", R.id.fieldN, "10"));
    }

    @Test
    public void howLongToSaveUp() {
        // 118 / 12 = 9.83 years, shown rounded to one place.
        screen.open(R.string.planner_howlongtosaveup);
        // 1.005^n * (10000 + 40000) = 50000 + 40000 -> n = ln 1.8 / ln 1.005 = 117.85
        assertEquals("It takes 118 months (about 9.8 years) to save up $50,000.00.",
                screen.calculate(R.id.fieldPV, "10000", R.id.fieldPMT, "200", R.id.fieldIYR, "6", R.id.fieldFV, "50000"));
    }

    @Test
    public void whatWillMy401kBeWorth() {
        screen.open(R.string.planner_whatwillmy401kbeworth);
        // Monthly is chosen before any typing, so the yearly contribution is paid as twelve equal
        // payments.
        screen.tap(R.id.radioPaymentFrequencyMonthly);
        // 1% a month; year 1: 1000 * 1.01^12 + 150 * s12 = 3029.20 (s12 = (1.01^12 - 1) / 0.01);
        // year 2 (pay up 10%): 3029.20 * 1.01^12 + 165 * s12 = 5505.99; own 1000 + 1200 + 1320, employer 600 + 660
        assertEquals("Your 401k will be worth $5,505.99.\nYou put in $3,520.00, your employer puts in $1,260.00 and the account earns $725.99.",
                screen.calculate(R.id.fieldPV, "1000", R.id.fieldYearlyIncome, "12000", R.id.fieldPersonalContributionPercent, "10",
                        R.id.fieldEmployerContributionPercent, "5", R.id.fieldAnnualIncreasePercent, "10", R.id.fieldIYR, "12",
                        R.id.fieldN, "2"));
    }

    @Test
    public void howMuchToRetire() {
        // The first plan must build 600000 − 10000 × 1.005^120 = 581806.03 by saving. The second
        // must build 270220.36 − 18193.97 = 252026.39.
        screen.open(R.string.planner_howmuchtoretire);
        // Interest only: 12 * 3000 / 6% = 600000; saving = (600000 - 10000 * 1.005^120) * i / (1.005^120 - 1).
        // Spending down: 3000 * (1 - 1.005^-120) / i = 270220.36; saving = (270220.36 - 18193.97) * i / (1.005^120 - 1).
        assertContains(screen.calculate(R.id.fieldPV, "10000", R.id.fieldN, "10", R.id.fieldIYR, "6", R.id.fieldPMT, "3000",
                        R.id.fieldNAfterRetirement, "10"),
                "Save $3,550.21 a month for 10 years. At 6.000% you then have $600,000.00",
                "Save $1,537.88 a month to have $270,220.36 at retirement.");

        // 1,000,000 today grows to 1000000 * 1.005^120, more than either plan needs
        String rich = screen.calculate(R.id.fieldPV, "1000000");
        assertContains(rich, "You need $600,000.00 to live on $3,000.00 a month", "You need $270,220.36 to draw $3,000.00 a month");
        // split with limit -1 keeps trailing empty pieces, so the piece count less one is the
        // number of times the sentence appears, once for each plan. The amount is 1000000 ×
        // 1.005^120 = 1819396.73.
        assertEquals(2, rich.split("grows at 6.000% to \\$1,819,396.73, so you need to save nothing more", -1).length - 1);
    }

    @Test
    public void howMuchIsMyNoteWorth() {
        screen.open(R.string.planner_howmuchismynoteworth);
        // 200 * (1 - 1.005^-120) / 0.005
        assertEquals("The note is worth $18,014.69 today.",
                screen.calculate(R.id.fieldPMT, "200", R.id.fieldN, "10", R.id.fieldIYR, "6"));

        // with a 5000 balloon: + 5000 / 1.005^120
        screen.tap(R.id.radioBalloonYes);
        // The balloon field starts empty, which keeps Calculate disabled until an amount is typed.
        assertFalse("balloon now empty", screen.enabled(R.id.buttonCalculate));
        // 5000 / 1.005^120 = 5000 / 1.81940 = 2748.16, and 18014.69 + 2748.16 = 20762.85.
        assertEquals("The note is worth $20,762.85 today.", screen.calculate(R.id.fieldFV, "5000"));
    }

    @Test
    public void whatIsMyROI() {
        // 1% a month is shown as 1% × 12 = 12.000% a year.
        screen.open(R.string.planner_whatismyroi);
        // pay 10000, receive 100 a month for 120 months and 10000 back: exactly 1% a month
        assertEquals("Your return is 12.000% a year.",
                screen.calculate(R.id.fieldPV, "10000", R.id.fieldN, "120", R.id.fieldPMT, "100", R.id.fieldFV, "10000"));

        // yearly: 1000 doubles in 10 years -> 2^(1/10) - 1
        screen.tap(R.id.radioPaymentFrequencyYearly);
        assertEquals("Your return is 7.177% a year.",
                screen.calculate(R.id.fieldPV, "1000", R.id.fieldN, "10", R.id.fieldPMT, "0", R.id.fieldFV, "2000"));

        // After these two taps every amount counts as paid, and the planner reports instead of
        // trying to find a rate.
        screen.tap(R.id.radioPMTPay);
        screen.tap(R.id.radioFVPay);
        assertEquals("No return can be worked out: every amount is paid. At least one amount must be received.", screen.calculate());
    }

    @Test
    public void refinanceHelper() {
        screen.open(R.string.planner_refinancehelper);
        // Fields are typed one at a time without Calculate, because the payment labels update as
        // the fields change.
        screen.type(R.id.fieldPV, "100000");
        screen.type(R.id.fieldIYR, "6");
        screen.type(R.id.fieldN, "30");
        screen.type(R.id.fieldFV, "90000");
        screen.type(R.id.fieldNewPV, "90000");
        screen.type(R.id.fieldNewN, "30");
        screen.type(R.id.fieldNewIYR, ".");                 // a rate begun with the point key
        screen.type(R.id.fieldNewIYR, "4");
        // 100000 at 6% over 360 months; 90000 at 4% over 360 months
        assertEquals("$599.55", screen.text(R.id.labelCurrentPMT));
        assertEquals("$429.67", screen.text(R.id.labelNewPMT));

        // saving 169.88 a month wins back 3000 in 17.66 months; the old balance takes
        // n = -ln(1 - 90000 * 0.005 / 599.55) / ln 1.005 = 278.40 more payments
        String result = screen.calculate(R.id.fieldNewRefiCosts, "3000");
        // The savings are differences of totals: 166916.60 − 154682.56 = 12234.04, and 166916.60 −
        // 125015.82 = 41900.78.
        assertContains(result,
                "Your new payment is $169.88 less than your current payment.",
                "win back the refinance costs in 17.66 months (1.47 years).",
                "Paying off the current loan costs $166,916.60 in all; the new loan costs $154,682.56. You save $12,234.04.",
                // 599.55 a month on the new loan: n = -ln(1 - 90000 * (0.04 / 12) / 599.55) / ln(1 + 0.04 / 12) = 208.52
                "Paying $599.55 a month on the new loan repays it in 209 months (17.38 years).",
                "new loan: $125,015.82. You save $41,900.78.");
    }

    @Test
    public void noiLtvHelper() {
        screen.open(R.string.planner_noiltvhelper);
        // Every input is typed first, and the result labels are read without pressing Calculate.
        screen.type(R.id.fieldPurchasePrice, "1250000");
        screen.type(R.id.fieldPotentialAnnualGrossIncome, "120000");
        screen.type(R.id.fieldRentableSquareFootage, "10000");
        screen.type(R.id.fieldVacancyRate, "5");
        screen.type(R.id.fieldExpensesTaxes, "30000");
        screen.type(R.id.fieldExpensesInsurance, "10000");
        screen.type(R.id.fieldCapRate, "7.4");
        screen.type(R.id.fieldPV, "800000");
        screen.type(R.id.fieldIYR, "6");
        screen.type(R.id.fieldN, "30");

        // Vacancy is 120000 × 5% = 6000, so EGI is 120000 − 6000 = 114000.
        assertEquals("$6,000.00", screen.text(R.id.labelVacancyExpenseResult));
        assertEquals("$125.00", screen.text(R.id.labelPricePerSqFtResult));
        // 120000 / 10000 square feet / 12 months = 1.00.
        assertEquals("$1.00", screen.text(R.id.labelRentPerSqFtPerMonthResult));
        assertEquals("$114,000.00", screen.text(R.id.labelEGIResult));
        assertEquals("$40,000.00", screen.text(R.id.labelTotalExpensesResult));
        // NOI is 114000 − (30000 + 10000) = 74000, and the estimated market value is 74000 / 7.4%
        // = 1000000.
        assertEquals("$74,000.00", screen.text(R.id.labelNOIResult));
        assertEquals("$1,000,000.00", screen.text(R.id.labelEstimatedMarketValueResult));
        assertEquals("$80.00", screen.text(R.id.labelLoanPerSqFtResult));
        // LTV divides the loan by the estimated market value, 800000 / 1000000, not by the 1250000
        // price, which would give 64%.
        assertEquals("80.00%", screen.text(R.id.labelLTVResult));
        // 12 * 800000 * i / (1 - 1.005^-360) = 57556.85; 74000 / 57556.85 = 1.29
        assertEquals("$57,556.85", screen.text(R.id.labelAnnualLoanPaymentsResult));
        assertEquals("1.29", screen.text(R.id.labelDSCRResult));
        // With every input filled in, the results can be emailed.
        assertTrue(screen.enabled(R.id.buttonEmailResults));
    }
}
