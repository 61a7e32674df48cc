package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * TVM solves and the amortization schedule, called with the registers the way CalculatorFragment's
 * N, I/YR, PV, PMT, FV keys and prepareAmortizationSchedule call them.
 */
@RunWith(RobolectricTestRunner.class)
public class TvmAndAmortizationTest {

    private FinancialCalculator calculator(double pyr, int begEnd, double n, double iyr, double pv, double pmt, double fv) {
        FinancialCalculator calc = new FinancialCalculator();
        calc.setNumPeriodsPerYear(pyr);
        calc.setPaymentAtBeginningOrEndOfPeriod(begEnd);
        calc.setRegisterN(n);
        calc.setRegisterIYR(iyr);
        calc.setRegisterPV(pv);
        calc.setRegisterPMT(pmt);
        calc.setRegisterFV(fv);
        return calc;
    }

    /**
     * Each register solved from the other four, as the fragment's second press of a TVM key does.
     */
    private void assertSolvesEach(FinancialCalculator c, double n, double iyr, double pv, double pmt, double fv) {
        assertEquals(n, c.calculateNumPeriods(c.getRegisterIYR(), c.getRegisterPV(), c.getRegisterPMT(), c.getRegisterFV()), 1e-6);
        assertEquals(iyr, c.calculatePercentageYearlyRate(c.getRegisterN(), c.getRegisterPV(), c.getRegisterPMT(), c.getRegisterFV()), 1e-5);
        assertEquals(pv, c.calculatePresentValue(c.getRegisterN(), c.getRegisterIYR(), c.getRegisterPMT(), c.getRegisterFV()), 1e-4);
        assertEquals(pmt, c.calculatePayment(c.getRegisterN(), c.getRegisterIYR(), c.getRegisterPV(), c.getRegisterFV()), 1e-6);
        assertEquals(fv, c.calculateFutureValue(c.getRegisterN(), c.getRegisterIYR(), c.getRegisterPV(), c.getRegisterPMT()), 1e-4);
    }

    @Test
    public void tvmEndModeMortgage() {
        // Textbook 30-year mortgage: 100,000 at 6%/yr, 12 payments a year, END.
        // i = 0.06/12 = 0.005; PMT = -PV·i / (1 - 1.005^-360) = -599.550525 (the familiar 599.55).
        double pmt = -599.5505251527569;
        assertSolvesEach(calculator(12, FinancialCalculator.PAYMENT_END_OF_PERIOD, 360, 6, 100000, pmt, 0),
                360, 6, 100000, pmt, 0);
    }

    @Test
    public void tvmBeginModeSavings() {
        // Savings, 1 payment a year, BEG: deposit 1000 now and 100 at the start of each of 10 years at 5%.
        // FV = 1000·1.05^10 + 100·1.05·(1.05^10 - 1)/0.05 = 1628.894627 + 1320.678716 = 2949.573343.
        double fv = 2949.57334301007;
        assertSolvesEach(calculator(1, FinancialCalculator.PAYMENT_BEGINNING_OF_PERIOD, 10, 5, -1000, -100, fv),
                10, 5, -1000, -100, fv);
    }

    /** Sums rows first..last as AmortizationScheduleActivity.updateTotalsLabels does: {interest, principal}. */
    private double[] totals(AmortizationSchedule schedule, int first, int last) {
        double interest = 0, principal = 0;
        for (int i = first - 1; i < last; i++) {
            interest += schedule.getPayment(i).getInterestPortionOfPayment();
            principal += schedule.getPayment(i).getPrincipalPortionOfPayment();
        }
        return new double[]{interest, principal};
    }

    private AmortizationSchedule schedule(int begEnd) {
        // 1000 at 12%/yr, 12 monthly payments; PMT solved as the PMT key does, N rounded up as the fragment does.
        FinancialCalculator c = calculator(12, begEnd, 12, 12, 1000, 0, 0);
        c.setRegisterPMT(c.calculatePayment(c.getRegisterN(), c.getRegisterIYR(), c.getRegisterPV(), c.getRegisterFV()));
        AmortizationSchedule s = new AmortizationSchedule((int) Math.ceil(c.getRegisterN()), c.getRegisterIYR(),
                c.getRegisterPV(), c.getRegisterPMT(), c.getRegisterFV(), c.getNumPeriodsPerYear(),
                c.getPaymentAtBeginningOrEndOfPeriod());
        s.generate();
        return s;
    }

    @Test
    public void amortizationTotals() {
        // END: PMT = -1000·0.01/(1 - 1.01^-12) = -88.8488 -> -88.85 a row. Interest each row is 1% of the
        // balance rounded to the cent: -10.00, -9.21, -8.42, -7.61, -6.80, -5.98, -5.15, -4.31, -3.47, -2.61,
        // -1.75, -0.88 = -66.19; paid 12·-88.85 = -1066.20, so principal -1000.01, final balance -0.01.
        AmortizationSchedule end = schedule(FinancialCalculator.PAYMENT_END_OF_PERIOD);
        double[] all = totals(end, 1, 12);
        assertEquals(-66.19, all[0], 0.001);
        assertEquals(-1000.01, all[1], 0.001);
        assertEquals(-0.01, end.getPayment(11).getBalanceAfterPayment(), 0.001);
        // Rows 1-3 alone: interest -27.63, principal 3·-88.85 + 27.63 = -238.92 (balance 761.08).
        double[] firstQuarter = totals(end, 1, 3);
        assertEquals(-27.63, firstQuarter[0], 0.001);
        assertEquals(-238.92, firstQuarter[1], 0.001);
        assertEquals(761.08, end.getPayment(2).getBalanceAfterPayment(), 0.001);

        // BEG: PMT = -88.8488/1.01 = -87.9691 -> -87.97; the first payment carries no interest
        // (balance 912.03), then 1% a month: -9.12, -8.33, ..., -0.87 = -55.63; final balance -0.01.
        AmortizationSchedule beg = schedule(FinancialCalculator.PAYMENT_BEGINNING_OF_PERIOD);
        assertEquals(0, beg.getPayment(0).getInterestPortionOfPayment(), 0.001);
        assertEquals(912.03, beg.getPayment(0).getBalanceAfterPayment(), 0.001);
        assertEquals(-55.63, totals(beg, 1, 12)[0], 0.001);
        assertEquals(-0.01, beg.getPayment(11).getBalanceAfterPayment(), 0.001);
    }

    @Test
    public void semiMonthlyDatesFollowASecondHalfOrigination() {
        AmortizationSchedule s = new AmortizationSchedule(4, 6, 1000, -251.57, 0, 24, FinancialCalculator.PAYMENT_END_OF_PERIOD);
        Date origination = new GregorianCalendar(2025, Calendar.JANUARY, 20).getTime();
        SimpleDateFormat format = new SimpleDateFormat("MMM d", Locale.US);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            dates.add(format.format(s.getDateForPaymentIndex(i, origination)));
        }
        assertEquals(Arrays.asList("Feb 6", "Feb 20", "Mar 6", "Mar 20"), dates);
    }
}
