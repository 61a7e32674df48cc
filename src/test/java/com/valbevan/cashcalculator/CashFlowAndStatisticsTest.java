package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NPV / IRR of an uneven series (CalculatorFragment.touchedNPV / calculateIRRYR) and the statistics
 * keys (x̄ȳ, SxSy, σxσy, x̂r, ŷm, x̄w b) over a series built as createNewStatisticalSeries and
 * StatisticalActivity build it.
 */
@RunWith(RobolectricTestRunner.class)
public class CashFlowAndStatisticsTest {

    private static CashFlow flow(String amount, String times) {
        CashFlow cashFlow = new CashFlow();
        cashFlow.setAmountText(amount);
        cashFlow.setNumRepetitionsText(times);
        return cashFlow;
    }

    @Test
    public void npvAndIrrOfUnevenSeries() {
        FinancialCalculator calc = new FinancialCalculator();
        calc.setNumPeriodsPerYear(12);
        CashFlowSeries series = new CashFlowSeries();
        series.setNumPeriodsPerYear(calc.getNumPeriodsPerYear());
        series.setFormatter(Formatter.getInstance());
        calc.setCashFlowSeries(series);
        // CF0 -1000, then 100 four times, then 1100: a par bond paying 10% a period.
        series.add(flow("-1000", "1"));
        series.add(flow("100", "4"));
        series.add(flow("1100", "1"));

        // NPV at 96%/yr, P/YR 12 -> 8% a period:
        // -1000 + 100·(1 - 1.08^-4)/0.08 + 1100·1.08^-5 = -1000 + 331.2127 + 748.6415 = 79.8542.
        calc.setRegisterIYR(96.0);
        double periodicRate = calc.getRegisterIYR() / calc.getNumPeriodsPerYear();
        assertEquals(79.8542, calc.cashFlowSeries.calculateNPVWithPeriodicRate(periodicRate), 1e-4);

        // IRR: NPV(10%) = -1000 + 100·(1 - 1.1^-4)/0.1 + 1100·1.1^-5 = 0, so 10% a period, IRR/YR 120%.
        IRRResult irr = calc.cashFlowSeries.calculatePeriodicIRRWithGuess(calc.getRegisterIYR());
        assertEquals(IRRResult.Status.SUCCESS, irr.getStatus());
        assertEquals(120.0, irr.getPeriodicIRR() * calc.getNumPeriodsPerYear(), 1e-5);
    }

    @Test
    public void meanDeviationsAndLinearRegression() {
        StatisticalSeries series = new StatisticalSeries();
        series.setFormatterDelegate(Formatter.getInstance());
        double[][] xy = {{1, 2}, {2, 4}, {3, 5}, {4, 4}, {5, 5}};
        for (double[] p : xy) {
            StatisticalPoint point = new StatisticalPoint();
            series.add(point);
            point.setXText(String.valueOf((int) p[0]));
            point.setYText(String.valueOf((int) p[1]));
        }
        // x̄ = 15/5 = 3, ȳ = 20/5 = 4. Deviations x: -2,-1,0,1,2 (Sxx 10); y: -2,0,1,0,1 (Syy 6);
        // Sxy = 4+0+0+0+2 = 6.
        assertEquals(3.0, series.calculateMeanX(), 1e-9);
        assertEquals(4.0, series.calculateMeanY(), 1e-9);
        // Sx = √(10/4) = 1.581139, Sy = √(6/4) = 1.224745; σx = √(10/5) = 1.414214, σy = √(6/5) = 1.095445.
        assertEquals(1.5811388, series.calculateSampleStandardDeviationX(), 1e-6);
        assertEquals(1.2247449, series.calculateSampleStandardDeviationY(), 1e-6);
        assertEquals(1.4142136, series.calculatePopulationStandardDeviationX(), 1e-6);
        assertEquals(1.0954451, series.calculatePopulationStandardDeviationY(), 1e-6);
        // Linear: m = Sxy/Sxx = 0.6, b = 4 - 0.6·3 = 2.2, r = 6/√(10·6) = 0.774597.
        FinancialCalculator.StatRegressionModel linear = FinancialCalculator.StatRegressionModel.Linear;
        assertEquals(0.6, series.calculateSlopeForRegressionModel(linear), 1e-9);
        assertEquals(2.2, series.calculateYInterceptForRegressionModel(linear), 1e-9);
        assertEquals(0.7745967, series.calculateCorrelationCoefficientForRegressionModel(linear), 1e-6);
        // ŷ(6) = 0.6·6 + 2.2 = 5.8; x̂(5) = (5 - 2.2)/0.6 = 4.666667.
        assertEquals(5.8, series.calculateYEstimateForXWithRegressionModel(6, linear), 1e-9);
        assertEquals(4.6666667, series.calculateXEstimateForYWithRegressionModel(5, linear), 1e-6);
        // x̄w = Σxy/Σy = (2+8+15+16+25)/20 = 3.3.
        assertEquals(3.3, series.calculateMeanXWeightedByY(), 1e-9);
    }
}
