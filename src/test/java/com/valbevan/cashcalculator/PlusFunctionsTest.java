package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plus-keypad rules as CalculatorFragment calls them: DATE / ΔDAYS, SL / SOYD / DB, the breakeven
 * keys, and bond PRICE / YTM / AccInt.
 */
@RunWith(RobolectricTestRunner.class)
public class PlusFunctionsTest {

    /** Types a number on the keypad, as the digit keys do after a completed value. */
    private static void type(FinancialCalculator calc, String number) {
        calc.populateHasCompletedValue(true);
        calc.addNumberString(number);
    }

    @Test
    public void dateArithmetic() {
        FinancialCalculator calc = new FinancialCalculator();
        // DATE: 03.152024 (M.DY) is 15 March 2024; + 100 days: 16 left in March, 30 in April, 31 in May,
        // then 23 June -> Sunday 23 June 2024 (weekday 7 counting Monday as 1).
        type(calc, "3.152024");
        calc.setRegisterDate(calc.dateFromCalculator());
        type(calc, "100");
        calc.evaluateAllTerms();
        int numDays = (int) Math.round(calc.getCurrentTerm().getNumber());
        Date date = calc.calculateDateByAddingNumDays(numDays, calc.getRegisterDate());
        assertEquals("06-23-2024 7 (Sunday)", calc.stringForCalculatorDisplayFromDate(date));

        // ΔDAYS from 31 Jan 2024 to 15 Mar 2024. Actual: 29 (to 29 Feb, leap year) + 15 = 44.
        // 30/360: day 31 counts as 30, so 360·0 + 30·(3 - 1) + (15 - 30) = 45.
        type(calc, "1.312024");
        calc.setRegisterDate(calc.dateFromCalculator());
        type(calc, "3.152024");
        assertEquals(44, calc.calculateNumDaysBetweenDateRegisterAndCurrentTerm());
        calc.toggle360vsActualMode();
        assertEquals(45, calc.calculateNumDaysBetweenDateRegisterAndCurrentTerm());
    }

    @Test
    public void depreciation() {
        // Published handbook example: cost 10,000, salvage 500, life 5 years, factor 200% (in I/YR).
        FinancialCalculator calc = new FinancialCalculator();
        calc.setRegisterN(5.0);
        calc.setRegisterIYR(200.0);
        calc.setRegisterPV(10000.0);
        calc.setRegisterFV(500.0);

        // SL year 3: (10000 - 500)/5 = 1900; remaining depreciable 9500 - 3·1900 = 3800 (into SWAP).
        type(calc, "3");
        calc.evaluateAllTermsIfNeeded();
        ResultPair sl = calc.calculateDepreciationStraightLine();
        assertEquals(1900, sl.x, 1e-6);
        assertEquals(3800, calc.getRegisterSwap(), 1e-6);

        // SOYD year 3: sum of years 15; 9500·3/15 = 1900; remaining 9500·(2 + 1)/15 = 1900.
        type(calc, "3");
        calc.evaluateAllTermsIfNeeded();
        ResultPair soyd = calc.calculateDepreciationSumOfYears();
        assertEquals(1900, soyd.x, 1e-6);
        assertEquals(1900, calc.getRegisterSwap(), 1e-6);

        // DB 200% year 3: 4000, 2400, 1440 (2/5 of book 10000, 6000, 3600); remaining 3600 - 1440 - 500 = 1660.
        type(calc, "3");
        calc.evaluateAllTermsIfNeeded();
        ResultPair db = calc.calculateDepreciationDecliningBalance();
        assertEquals(1440, db.x, 1e-6);
        assertEquals(1660, calc.getRegisterSwap(), 1e-6);
    }

    @Test
    public void breakeven() {
        // profit = (SP - VC)·units - FC with FC 1000, SP 15, VC 5, profit 500 and units 150:
        // units = (1000 + 500)/(15 - 5) = 150; SP = (150·5 + 1500)/150 = 15; VC = (15·150 - 1500)/150 = 5;
        // FC = 10·150 - 500 = 1000; profit = 10·150 - 1000 = 500.
        FinancialCalculator calc = new FinancialCalculator();
        calc.setRegisterBreakevenUnits(150.0);
        calc.setRegisterBreakevenSalesPrice(15.0);
        calc.setRegisterBreakevenVariableCost(5.0);
        calc.setRegisterBreakevenFixedCost(1000.0);
        calc.setRegisterBreakevenProfit(500.0);
        assertEquals(150, calc.calculateBreakevenUnitsForSalesPrice(calc.getRegisterBreakevenSalesPrice(),
                calc.getRegisterBreakevenVariableCost(), calc.getRegisterBreakevenFixedCost(), calc.getRegisterBreakevenProfit()), 1e-9);
        assertEquals(15, calc.calculateBreakevenSalesPriceForUnits(calc.getRegisterBreakevenUnits(),
                calc.getRegisterBreakevenVariableCost(), calc.getRegisterBreakevenFixedCost(), calc.getRegisterBreakevenProfit()), 1e-9);
        assertEquals(5, calc.calculateBreakevenVariableCostForUnits(calc.getRegisterBreakevenUnits(),
                calc.getRegisterBreakevenSalesPrice(), calc.getRegisterBreakevenFixedCost(), calc.getRegisterBreakevenProfit()), 1e-9);
        assertEquals(1000, calc.calculateBreakevenFixedCostForUnits(calc.getRegisterBreakevenUnits(),
                calc.getRegisterBreakevenSalesPrice(), calc.getRegisterBreakevenVariableCost(), calc.getRegisterBreakevenProfit()), 1e-9);
        assertEquals(500, calc.calculateBreakevenProfitForUnits(calc.getRegisterBreakevenUnits(),
                calc.getRegisterBreakevenSalesPrice(), calc.getRegisterBreakevenVariableCost(), calc.getRegisterBreakevenFixedCost()), 1e-9);
    }

    @Test
    public void bondPriceYieldAndAccruedInterest() {
        // Published spreadsheet PRICE example: settlement 15 Feb 2008, maturity 15 Nov 2017, coupon 5.75%,
        // yield 6.5%, redemption 100, semiannual, 30/360 -> 94.63436162.
        // (A = 90 days since 15 Nov 2007, E = 180, DSC = 90, N = 20 coupons; accrued 90/180·2.875 = 1.4375.)
        FinancialCalculator calc = new FinancialCalculator();
        calc.setUsingBondSemiAnnualMode(true);
        calc.setUsingBond360Mode(true);
        calc.setRegisterBondDateSettlement(calc.dateWithDouble(2.152008));
        calc.setRegisterBondDateMaturity(calc.dateWithDouble(11.152017));
        calc.setRegisterBondCPN(5.75);
        calc.setRegisterBondCall(100.0);
        calc.setRegisterBondYTM(6.5);
        assertEquals(94.63436162, calc.calculateBondPriceFromRegisters(), 1e-6);
        assertEquals(1.4375, calc.calculateBondAccruedInterestFromRegisters(), 1e-9);

        // YTM back from that price, as the YTM key solves it.
        calc.setRegisterBondPrice(94.63436162);
        double ytm = calc.calculateBondYTMForPurchasePrice(calc.getRegisterBondPrice(), calc.getRegisterBondCPN(),
                calc.getRegisterBondCall(), 2, calc.getRegisterBondDateSettlement(),
                calc.getRegisterBondDateMaturity(), !calc.isUsingBond360Mode());
        assertEquals(6.5, ytm, 1e-6);

        // Actual/actual: A = 92 days (15 Nov 2007 to 15 Feb 2008), E = 182 (to 15 May 2008), DSC = 90;
        // price = 100/1.0325^(19 + 90/182) + Σk=1..20 2.875/1.0325^(k - 1 + 90/182) - 2.875·92/182 = 94.635449.
        calc.setUsingBond360Mode(false);
        assertEquals(94.6354492, calc.calculateBondPriceFromRegisters(), 1e-6);
    }
}
