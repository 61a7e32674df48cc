/*
 * Builds an amortization schedule from a payment count, an annual percentage rate, a present
 * value, a payment, a future value, a number of payments per year and a begin-or-end flag, then
 * renders it as PDF row data, as JSON or as debug text. The constructor stores those inputs and
 * rounds the payment to the cent. generate must run before anything reads payments, because
 * getPayment, toStringFull and both exports index the list it fills. Each export dates payments
 * through getDateForPaymentIndex, counting from an origination date, and adds totals rows at
 * calendar-year changes and at the end. The formatter is shared by the exports and the generated
 * payments, and is recreated on demand after deserialization. Static helpers rebuild schedules
 * from sample inputs, compare rows with tables of expected strings and print the outcome.
 */
package com.valbevan.cashcalculator;

import android.text.format.DateFormat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialization goes through the private writeObject and readObject below instead of default field
 * handling. A field added here is therefore not persisted unless both methods write and read it at
 * the same position.
 */
public class AmortizationSchedule implements Serializable {
    private static final String TAG = "AmortizationSchedule";
    /**
     * Payments per year must exceed this value for the PDF and JSON exports to insert a totals row
     * at each calendar-year change. Integer schedules of 4 or more per year get yearly rows, while
     * 1 and 2 per year get only the closing totals row.
     */
    private static final double PYR_THRESHOLD_FOR_SUMMARY_ROWS = 3.9;
    private static final String VALUE_TITLE_CUMULATIVE = "Cumulative Totals";
    private static final String KEY_TITLE = "title";
    private static final String KEY_PAID = "paid";
    private static final String KEY_INTEREST = "int";
    private static final String KEY_PRINCIPAL = "pri";
    private static final String KEY_IYR = "iyr";
    private static final String KEY_N = "n";
    private static final String KEY_PV = "pv";
    private static final String KEY_PMT = "pmt";
    private static final String KEY_FV = "fv";
    private static final String KEY_PV_RAW = "pvRaw";
    private static final String KEY_PMT_RAW = "pmtRaw";
    private static final String KEY_FV_RAW = "fvRaw";
    private static final String KEY_PYR = "pyr";
    private static final String KEY_BEGIN_END = "beginEnd";
    private static final String KEY_FIRST_PAYMENT_DATE = "firstPaymentDate";
    private static final String KEY_LOAN_ORIGINATION_DATE = "loanOriginationDate";
    private static final String KEY_PMTS = "pmts";
    private static final String KEY_PAYMENT_DATE = "pmtDate";

    /**
     * When set, generate prints its intermediate values for the single payment whose number equals
     * DEBUGGING_TEST_PAYMENT. Payment numbers start at 1, so the value 0 matches no payment.
     */
    private static boolean DEBUGGING_TEST = false;
    private static int DEBUGGING_TEST_PAYMENT = 0;

    /**
     * Holds one row per generated payment, in payment order. It is empty until generate runs, and
     * every reader below (getPayment, toStringFull and the exports) indexes it from zero.
     */
    private List<AmortizedPayment> amortizedPayments;

    /** Number of scheduled periodic payments. */
    private int n;

    /** The interest rate per year for the FinancialTransaction. */
    private double iyr;

    /** The present amount (either PV or PMT) */
    private double pv;

    /** The periodic payment amount. */
    private double pmt;

    /** Amount to be paid at end of loan */
    private double fv;

    /** The number of payments per year. */
    private double numPeriodsPerYear;

    /** Are payments at (1) beginning or (0) end of each period. */
    private int paymentAtBeginningOrEndOfPeriod;

    /**
     * Filled lazily by getFormatterDelegate and not written by writeObject, so after
     * deserialization it is null until that getter runs again.
     */
    private FormatterDelegate formatterDelegate;

    /**
     * Fixed so that deserialization does not fail on a computed version mismatch when the class
     * changes; the custom write and read order still has to stay in step.
     */
    private static final long serialVersionUID = 4928242024573633465L;

    // -------------------------------------------------------------------------
    // SERIALIZATION
    // -------------------------------------------------------------------------

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // The seven inputs go out in a fixed order that readObject must mirror exactly, because
        // primitive values carry no names in the stream.
        out.writeInt(n);
        out.writeDouble(iyr);
        out.writeDouble(pv);
        out.writeDouble(pmt);
        out.writeDouble(fv);
        out.writeDouble(numPeriodsPerYear);
        out.writeInt(paymentAtBeginningOrEndOfPeriod);
        // The whole list is written as one object, so each AmortizedPayment in it must itself be
        // serializable or the write fails with NotSerializableException.
        out.writeObject(amortizedPayments);
    }

    /**
     * Restores the fields in the same order writeObject wrote them. formatterDelegate is left
     * unset and comes back lazily through getFormatterDelegate.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        n = in.readInt();
        iyr = in.readDouble();
        pv = in.readDouble();
        pmt = in.readDouble();
        fv = in.readDouble();
        numPeriodsPerYear = in.readDouble();
        paymentAtBeginningOrEndOfPeriod = in.readInt();
        // The generic cast is unchecked at runtime, so elements are checked as AmortizedPayment
        // only when a row is later read.
        amortizedPayments = (List<AmortizedPayment>) in.readObject();
    }

    // -------------------------------------------------------------------------
    // TEST PROCS
    // -------------------------------------------------------------------------

    public static void testRounding() {
        // Prints -488.455 rounded to two places under three BigDecimal tie rules. HALF_UP and
        // HALF_EVEN give -488.46 and HALF_DOWN gives -488.45, which shows the difference behind
        // the rule roundToNearestCent uses.
        double amount = -488.455;
        String amountString = Double.toString(amount);
        System.out.println("Amount String: " + amountString);
        BigDecimal origBD = new BigDecimal(amountString);
        System.out.println("ROUND_HALF_UP: " + origBD.setScale(2, BigDecimal.ROUND_HALF_UP));
        System.out.println("ROUND_HALF_DOWN: " + origBD.setScale(2, BigDecimal.ROUND_HALF_DOWN));
        System.out.println("ROUND_HALF_EVEN: " + origBD.setScale(2, BigDecimal.ROUND_HALF_EVEN));
    }

    /**
     * Solves the payment through calc for a case with 360 payments, a 6 percent rate and a present
     * value of 100000, then generates a monthly end-mode schedule from it; nothing is printed or
     * compared here.
     */
    public static void testDisplayFullAmort(FinancialCalculator calc) {
        int n = 360;
        double pv = 100000d;
        double fv = 0d;
        double iyr = 6d;
        double pmt = calc.calculatePayment(n, iyr, pv, fv);
        AmortizationSchedule schedule = new AmortizationSchedule(n, iyr, pv, pmt, fv, 12, 0);
        schedule.generate();
    }

    public static void testFinalBalances(FinancialCalculator calc) {
        int n = 360;
        double pv = 100000d;
        double fv = 0d;
        // Expected final-balance strings indexed by whole annual rate. Entry i is compared for iyr
        // = i percent, so the 21 entries cover 0 through 20 percent and must stay aligned with the
        // loop bound below.
        String finalBalances[] = {
                "-0.80",
                "-0.21",
                "-0.28",
                "2.37",
                "-3.23",
                "1.32",
                "0.45",
                "2.98",
                "6.87",
                "4.72",
                "3.40",
                "10.81",
                "8.17",
                "-0.63",
                "9.18",
                "28.31",
                "-24.34",
                "-51.94",
                "-67.36",
                "44.87",
                "-28.67",
        };
        // Each rate is checked on its own: a mismatch throws from checkFinalBalance, is printed to
        // stderr here, and the loop moves on to the next rate.
        for (int i = 0; i <= 20; i++) {
            double iyr = i;
            double pmt = calc.calculatePayment(n, iyr, pv, fv);
            String finalBalanceString = finalBalances[i];
            try {
                checkFinalBalance(n, iyr, pv, pmt, fv, finalBalanceString);
            }
            catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Exactly one of pv, pmt and fv is meant to be null, and calc solves it from the others. The
     * tests run in the order pv, pmt, fv, so only the first null found is filled; with none null,
     * all three are used as given.
     */
    public static void testAnswers(FinancialCalculator calc, int answerIXToUse, int n, double iyr, Double pv, Double pmt, Double fv) {
        if (pv == null) {
            pv = calc.calculatePresentValue(n, iyr, pmt, fv);
        }
        else if (pmt == null) {
            pmt = calc.calculatePayment(n, iyr, pv, fv);
        }
        else if (fv == null) {
            fv = calc.calculateFutureValue(n, iyr, pv, pmt);
        }
        // An unknown answer index yields an empty table, for which checkResults compares nothing
        // and still prints PASS (0).
        String[][] answers = getTestAnswers(answerIXToUse);
        try {
            checkResults(n, iyr, pv, pmt, fv, answers);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Builds a monthly end-mode schedule and compares only the balance of its last row (index n -
     * 1), formatted with %.2f, to the expected string. On a mismatch it prints the schedule
     * summary and its final five rows before throwing.
     */
    public static void checkFinalBalance(int n, double iyr, double pv, double pmt, double fv, String finalBalanceString)
        throws Exception {
        AmortizationSchedule schedule = new AmortizationSchedule(n, iyr, pv, pmt, fv, 12, 0);
        schedule.generate();
        AmortizedPayment payment = schedule.getPayment(n - 1);
        String dispPayStr = String.format("%.2f", payment.getBalanceAfterPayment());
        if (!dispPayStr.equals(finalBalanceString)) {
            System.err.println(schedule.toString());
            System.err.println(schedule.toStringFull(n - 5, n));
            throw new Exception(
                String.format("%d %.2f %.2f %.2f %.2f | Last Payment failed\n\tPlastic Results (%s)\n\t    App Results (%.2f)",
                              n, iyr, pv, pmt, fv, finalBalanceString, payment.getBalanceAfterPayment()));
        }
    }

    /**
     * Checks each expected row in turn against a monthly end-mode schedule. values[0] is the
     * 1-based payment number, and values[1] to values[3] are the expected principal, interest and
     * balance strings, compared in that order so that the first mismatch throws.
     */
    public static void checkResults(int n, double iyr, double pv, double pmt, double fv, String[][] answers)
        throws Exception {
        AmortizationSchedule schedule = new AmortizationSchedule(n, iyr, pv, pmt, fv, 12, 0);
        schedule.generate();
        for (String[] values : answers) {
            int pmtNum = Integer.parseInt(values[0]);
            int pmtIX = pmtNum - 1;
            AmortizedPayment payment = schedule.getPayment(pmtIX);
            // On failure, five rows around the payment are printed, starting three before it.
            // Payment 10 (index 9) prints indexes 6 to 10, payment 1 prints 0 to 4, and payment
            // 360 of 360 has its end clamped to n and prints 356 to 359.
            int firstIX = pmtIX - 3;
            if (firstIX < 0) {
                firstIX = 0;
            }
            int lastIX = firstIX + 5;
            if (lastIX >= n) {
                lastIX = n;
            }
            // String.format uses the default locale, so the comparison assumes a decimal separator
            // that matches the dot in the answer tables. Java also keeps the sign of tiny
            // negatives, so -0.001 formats as -0.00 and does not match 0.00.
            String dispPayStr = String.format("%.2f", payment.getPrincipalPortionOfPayment());
            if (!dispPayStr.equals(values[1])) {
                System.err.println("\n\n");
                System.err.println(schedule.toString());
                System.err.println(schedule.toStringFull(firstIX, lastIX));
                throw new Exception(
                    String.format("%d %.2f %.2f %.2f %.2f | Payment %d failed\n\tPlastic Results (%s %s %s)\n\t    App Results (%.2f %.2f %.2f)",
                                  n, iyr, pv, pmt, fv, pmtNum, values[1], values[2], values[3],
                                  payment.getPrincipalPortionOfPayment(),
                                  payment.getInterestPortionOfPayment(),
                                  payment.getBalanceAfterPayment()));
            }
            dispPayStr = String.format("%.2f", payment.getInterestPortionOfPayment());
            if (!dispPayStr.equals(values[2])) {
                System.err.println("\n\n");
                System.err.println(schedule.toString());
                System.err.println(schedule.toStringFull(firstIX, lastIX));
                throw new Exception(
                    String.format("%d %.2f %.2f %.2f %.2f | Payment %d failed\n\tPlastic Results (%s %s %s)\n\t    App Results (%.2f %.2f %.2f)",
                                  n, iyr, pv, pmt, fv, pmtNum, values[1], values[2], values[3],
                                  payment.getPrincipalPortionOfPayment(),
                                  payment.getInterestPortionOfPayment(),
                                  payment.getBalanceAfterPayment()));
            }
            dispPayStr = String.format("%.2f", payment.getBalanceAfterPayment());
            if (!dispPayStr.equals(values[3])) {
                System.err.println("\n\n");
                System.err.println(schedule.toString());
                System.err.println(schedule.toStringFull(firstIX, lastIX));
                throw new Exception(
                    String.format("%d %.2f %.2f %.2f %.2f | Payment %d failed\n\tPlastic Results (%s %s %s)\n\t    App Results (%.2f %.2f %.2f)",
                                  n, iyr, pv, pmt, fv, pmtNum, values[1], values[2], values[3],
                                  payment.getPrincipalPortionOfPayment(),
                                  payment.getInterestPortionOfPayment(),
                                  payment.getBalanceAfterPayment()));
            }
        }
        // Reached only when every listed row matched; the count is the number of rows checked, not
        // n.
        System.out.println(String.format("PASS (%d): %s", answers.length, schedule));
    }

    /**
     * Prints rows from startIX inclusive to lastIX exclusive, both zero-based indexes, for a
     * schedule with any pyr and begin/end mode. The missing one of pv, pmt and fv is solved
     * exactly as in testAnswers.
     */
    public static void showRangeOfSchedule(FinancialCalculator calc, int startIX, int lastIX,
                                           int n, double iyr, Double pv, Double pmt, Double fv,
                                           double numPeriodsPerYear, int paymentBeginOrEnd) {
        if (pv == null) {
            pv = calc.calculatePresentValue(n, iyr, pmt, fv);
        }
        else if (pmt == null) {
            pmt = calc.calculatePayment(n, iyr, pv, fv);
        }
        else if (fv == null) {
            fv = calc.calculateFutureValue(n, iyr, pv, pmt);
        }
        AmortizationSchedule schedule = new AmortizationSchedule(n, iyr, pv, pmt, fv, numPeriodsPerYear, paymentBeginOrEnd);
        schedule.generate();
        System.out.println(String.format("%3s   %7s   %7s   %7s   %10s", "#", "PMT", "Prin", "Int", "Bal"));
        for (int i = startIX; i < lastIX; i++) {
            AmortizedPayment payment = schedule.getPayment(i);
            // The PMT column shows the schedule's stored payment, which the constructor rounded to
            // the cent, so it can differ from the solved value passed in.
            System.out.println(String.format("%3d   %7.2f   %7.2f   %7.2f   %10.2f",
                                             payment.getPaymentNumber(),
                                             schedule.pmt,
                                             payment.getPrincipalPortionOfPayment(),
                                             payment.getInterestPortionOfPayment(),
                                             payment.getBalanceAfterPayment()));
        }
        System.out.println();
    }

    /**
     * Each table row is {payment number, principal, interest, balance after payment} as strings in
     * the %.2f form that checkResults compares against. The tables list sample payments only, not
     * every row.
     */
    private static String[][] getTestAnswers(int testNumber) {
        String[][] result;
        switch (testNumber) {
            case 0:
                result = new String[][] {
                    new String[] {"1", "-610.21", "-500.00", "99389.79"},
                    new String[] {"2", "-613.26", "-496.95", "98776.53"},
                    new String[] {"3", "-616.33", "-493.88", "98160.20"},
                    new String[] {"4", "-619.41", "-490.80", "97540.79"},
                    new String[] {"5", "-622.51", "-487.70", "96918.28"},
                    new String[] {"10", "-638.23", "-471.98", "93758.74"},
                    new String[] {"15", "-654.34", "-455.87", "90519.42"},
                    new String[] {"20", "-670.86", "-439.35", "87198.31"},
                    new String[] {"25", "-687.80", "-422.41", "83793.34"},
                    new String[] {"30", "-705.17", "-405.04", "80302.40"},
                    new String[] {"35", "-722.98", "-387.23", "76723.30"},
                    new String[] {"40", "-741.23", "-368.98", "73053.82"},
                    new String[] {"45", "-759.95", "-350.26", "69291.68"},
                    new String[] {"50", "-779.14", "-331.07", "65434.54"},
                    new String[] {"55", "-798.82", "-311.39", "61480.00"},
                    new String[] {"60", "-818.99", "-291.22", "57425.61"},
                    new String[] {"65", "-839.67", "-270.54", "53268.84"},
                    new String[] {"70", "-860.87", "-249.34", "49007.09"},
                    new String[] {"75", "-882.61", "-227.60", "44637.74"},
                    new String[] {"80", "-904.90", "-205.31", "40158.06"},
                    new String[] {"85", "-927.74", "-182.47", "35565.26"},
                    new String[] {"90", "-951.17", "-159.04", "30856.49"},
                    new String[] {"95", "-975.19", "-135.02", "26028.81"},
                    new String[] {"100", "-999.81", "-110.40", "21079.23"},
                    new String[] {"105", "-1025.06", "-85.15", "16004.67"},
                    new String[] {"110", "-1050.95", "-59.26", "10801.96"},
                    new String[] {"115", "-1077.48", "-32.73", "5467.89"},
                    new String[] {"120", "-1104.69", "-5.52", "-0.87"}
                };
                break;
            case 1:
                result = new String[][] {
                    new String[] {"1", "-1100.00", "0.00", "-1100.00"},
                    new String[] {"2", "-1105.50", "5.50", "-2205.50"},
                    new String[] {"3", "-1111.03", "11.03", "-3316.53"},
                    new String[] {"4", "-1116.58", "16.58", "-4433.11"},
                    new String[] {"5", "-1122.17", "22.17", "-5555.28"},
                    new String[] {"10", "-1150.50", "50.50", "-11250.84"},
                    new String[] {"15", "-1179.55", "79.55", "-17090.21"},
                    new String[] {"20", "-1209.34", "109.34", "-23077.04"},
                    new String[] {"25", "-1239.88", "139.88", "-29215.05"},
                    new String[] {"30", "-1271.18", "171.18", "-35508.05"},
                    new String[] {"35", "-1303.28", "203.28", "-41959.95"},
                    new String[] {"40", "-1336.19", "236.19", "-48574.77"},
                    new String[] {"45", "-1369.93", "269.93", "-55356.62"},
                    new String[] {"50", "-1404.53", "304.53", "-62309.73"},
                    new String[] {"55", "-1439.99", "339.99", "-69438.41"},
                    new String[] {"60", "-1476.35", "376.35", "-76747.09"},
                    new String[] {"65", "-1513.63", "413.63", "-84240.32"},
                    new String[] {"70", "-1551.85", "451.85", "-91922.76"},
                    new String[] {"75", "-1591.04", "491.04", "-99799.20"},
                    new String[] {"80", "-1631.22", "531.22", "-107874.54"},
                    new String[] {"85", "-1672.41", "572.41", "-116153.79"},
                    new String[] {"90", "-1714.64", "614.64", "-124642.10"},
                    new String[] {"95", "-1757.93", "657.93", "-133344.75"},
                    new String[] {"100", "-1802.32", "702.32", "-142267.15"},
                    new String[] {"105", "-1847.84", "747.84", "-151414.85"},
                    new String[] {"110", "-1894.50", "794.50", "-160793.54"},
                    new String[] {"115", "-1942.33", "842.33", "-170409.06"},
                    new String[] {"120", "-1991.38", "891.38", "-180267.38"}
                };
                break;
            case 2:
                result = new String[][] {
                    new String[] {"1", "-1200.00", "100.00", "-21200.00"},
                    new String[] {"2", "-1206.00", "106.00", "-22406.00"},
                    new String[] {"3", "-1212.03", "112.03", "-23618.03"},
                    new String[] {"4", "-1218.09", "118.09", "-24836.12"},
                    new String[] {"5", "-1224.18", "124.18", "-26060.30"},
                    new String[] {"10", "-1255.09", "155.09", "-32273.63"},
                    new String[] {"15", "-1286.79", "186.79", "-38643.86"},
                    new String[] {"20", "-1319.28", "219.28", "-45174.94"},
                    new String[] {"25", "-1352.59", "252.59", "-51870.93"},
                    new String[] {"30", "-1386.75", "286.75", "-58736.01"},
                    new String[] {"35", "-1421.76", "321.76", "-65774.44"},
                    new String[] {"40", "-1457.66", "357.66", "-72990.60"},
                    new String[] {"45", "-1494.47", "394.47", "-80388.98"},
                    new String[] {"50", "-1532.21", "432.21", "-87974.17"},
                    new String[] {"55", "-1570.90", "470.90", "-95750.90"},
                    new String[] {"60", "-1610.57", "510.57", "-103724.00"},
                    new String[] {"65", "-1651.24", "551.24", "-111898.44"},
                    new String[] {"70", "-1692.93", "592.93", "-120279.29"},
                    new String[] {"75", "-1735.68", "635.68", "-128871.77"},
                    new String[] {"80", "-1779.51", "679.51", "-137681.23"},
                    new String[] {"85", "-1824.44", "724.44", "-146713.13"},
                    new String[] {"90", "-1870.51", "770.51", "-155973.10"},
                    new String[] {"95", "-1917.75", "817.75", "-165466.89"},
                    new String[] {"100", "-1966.17", "866.17", "-175200.41"},
                    new String[] {"105", "-2015.82", "915.82", "-185179.71"},
                    new String[] {"110", "-2066.72", "966.72", "-195411.01"},
                    new String[] {"115", "-2118.91", "1018.91", "-205900.67"},
                    new String[] {"120", "-2172.41", "1072.41", "-216655.19"}
                };
                break;
            case 3:
                result = new String[][] {
                    new String[] {"1", "1000.00", "0.00", "1000.00"},
                    new String[] {"2", "1005.00", "-5.00", "2005.00"},
                    new String[] {"3", "1010.03", "-10.03", "3015.03"},
                    new String[] {"4", "1015.08", "-15.08", "4030.11"},
                    new String[] {"5", "1020.15", "-20.15", "5050.26"},
                    new String[] {"10", "1045.91", "-45.91", "10228.04"},
                    new String[] {"15", "1072.32", "-72.32", "15536.57"},
                    new String[] {"20", "1099.40", "-99.40", "20979.14"},
                    new String[] {"25", "1127.16", "-127.16", "26559.14"},
                    new String[] {"30", "1155.62", "-155.62", "32280.04"},
                    new String[] {"35", "1184.80", "-184.80", "38145.40"},
                    new String[] {"40", "1214.72", "-214.72", "44158.87"},
                    new String[] {"45", "1245.39", "-245.39", "50324.18"},
                    new String[] {"50", "1276.84", "-276.84", "56645.18"},
                    new String[] {"55", "1309.08", "-309.08", "63125.79"},
                    new String[] {"60", "1342.14", "-342.14", "69770.05"},
                    new String[] {"65", "1376.03", "-376.03", "76582.07"},
                    new String[] {"70", "1410.78", "-410.78", "83566.11"},
                    new String[] {"75", "1446.40", "-446.40", "90726.50"},
                    new String[] {"80", "1482.92", "-482.92", "98067.71"},
                    new String[] {"85", "1520.37", "-520.37", "105594.30"},
                    new String[] {"90", "1558.76", "-558.76", "113310.94"},
                    new String[] {"95", "1598.12", "-598.12", "121222.43"},
                    new String[] {"100", "1638.48", "-638.48", "129333.69"},
                    new String[] {"105", "1679.85", "-679.85", "137649.78"},
                    new String[] {"110", "1722.27", "-722.27", "146175.86"},
                    new String[] {"115", "1765.76", "-765.76", "154917.23"},
                    new String[] {"120", "1810.35", "-810.35", "163879.35"}
                };
                break;
            case 4:
                result = new String[][] {
                    new String[] {"1", "-99.55", "-500.00", "99900.45"},
                    new String[] {"2", "-100.05", "-499.50", "99800.40"},
                    new String[] {"3", "-100.55", "-499.00", "99699.85"},
                    new String[] {"4", "-101.05", "-498.50", "99598.80"},
                    new String[] {"5", "-101.56", "-497.99", "99497.24"},
                    new String[] {"6", "-102.06", "-497.49", "99395.18"},
                    new String[] {"7", "-102.57", "-496.98", "99292.61"},
                    new String[] {"8", "-103.09", "-496.46", "99189.52"},
                    new String[] {"9", "-103.60", "-495.95", "99085.92"},
                    new String[] {"10", "-104.12", "-495.43", "98981.80"},
                    new String[] {"11", "-104.64", "-494.91", "98877.16"},
                    new String[] {"12", "-105.16", "-494.39", "98772.00"},
                    new String[] {"13", "-105.69", "-493.86", "98666.31"},
                    new String[] {"14", "-106.22", "-493.33", "98560.09"},
                    new String[] {"15", "-106.75", "-492.80", "98453.34"},
                    new String[] {"16", "-107.28", "-492.27", "98346.06"},
                    new String[] {"17", "-107.82", "-491.73", "98238.24"},
                    new String[] {"18", "-108.36", "-491.19", "98129.88"},
                    new String[] {"19", "-108.90", "-490.65", "98020.98"},
                    new String[] {"20", "-109.45", "-490.10", "97911.53"},
                    new String[] {"21", "-109.99", "-489.56", "97801.54"},
                    new String[] {"22", "-110.54", "-489.01", "97691.00"},
                    new String[] {"23", "-111.09", "-488.46", "97579.91"},
                    new String[] {"24", "-111.65", "-487.90", "97468.26"},
                    new String[] {"25", "-112.21", "-487.34", "97356.05"},
                    new String[] {"26", "-112.77", "-486.78", "97243.28"},
                    new String[] {"27", "-113.33", "-486.22", "97129.95"},
                    new String[] {"28", "-113.90", "-485.65", "97016.05"},
                    new String[] {"29", "-114.47", "-485.08", "96901.58"},
                    new String[] {"30", "-115.04", "-484.51", "96786.54"},
                    new String[] {"60", "-133.61", "-465.94", "93054.37"},
                    new String[] {"90", "-155.17", "-444.38", "88719.89"},
                    new String[] {"120", "-180.22", "-419.33", "83685.79"},
                    new String[] {"150", "-209.31", "-390.24", "77839.20"},
                    new String[] {"180", "-243.09", "-356.46", "71048.97"},
                    new String[] {"210", "-282.32", "-317.23", "63162.81"},
                    new String[] {"240", "-327.89", "-271.66", "54003.79"},
                    new String[] {"270", "-380.81", "-218.74", "43366.51"},
                    new String[] {"300", "-442.28", "-157.27", "31012.37"},
                    new String[] {"330", "-513.66", "-85.89", "16664.31"},
                    new String[] {"360", "-596.56", "-2.99", "0.45"}
                };
                break;
            case 5:
                result = new String[][] {
                    new String[] {"90", "-173.96", "-362.86", "86912.15"},
                    new String[] {"120", "-197.07", "-339.75", "81342.28"},
                    new String[] {"150", "-223.25", "-313.57", "75032.42"},
                    new String[] {"170", "-242.61", "-294.21", "70366.73"},
                    new String[] {"175", "-247.71", "-289.11", "69138.41"},
                    new String[] {"177", "-249.78", "-287.04", "68639.89"},
                    new String[] {"178", "-250.82", "-286.00", "68389.07"},
                    new String[] {"179", "-251.87", "-284.95", "68137.20"},
                    new String[] {"180", "-252.91", "-283.91", "67884.29"},
                    new String[] {"311", "-436.05", "-100.77", "23749.26"},
                    new String[] {"312", "-437.86", "-98.96", "23311.40"},
                    new String[] {"313", "-439.69", "-97.13", "22871.71"},
                    new String[] {"314", "-441.52", "-95.30", "22430.19"},
                    new String[] {"315", "-443.36", "-93.46", "21986.83"},
                    new String[] {"316", "-445.21", "-91.61", "21541.62"},
                    new String[] {"317", "-447.06", "-89.76", "21094.56"},
                    new String[] {"318", "-448.93", "-87.89", "20645.63"},
                    new String[] {"319", "-450.80", "-86.02", "20194.83"},
                    new String[] {"320", "-452.67", "-84.15", "19742.16"},
                    new String[] {"321", "-454.56", "-82.26", "19287.60"},
                    new String[] {"322", "-456.45", "-80.37", "18831.15"},
                    new String[] {"323", "-458.36", "-78.46", "18372.79"},
                    new String[] {"324", "-460.27", "-76.55", "17912.52"},
                    new String[] {"325", "-462.18", "-74.64", "17450.34"},
                    new String[] {"326", "-464.11", "-72.71", "16986.23"},
                    new String[] {"327", "-466.04", "-70.78", "16520.19"},
                    new String[] {"328", "-467.99", "-68.83", "16052.20"},
                    new String[] {"329", "-469.94", "-66.88", "15582.26"},
                    new String[] {"330", "-471.89", "-64.93", "15110.37"}
                };
                break;
            case 6:
                result = new String[][] {
                    new String[] {"25", "-156.07", "-321.35", "96249.99"},
                    new String[] {"26", "-156.59", "-320.83", "96093.40"},
                    new String[] {"27", "-157.11", "-320.31", "95936.29"},
                    new String[] {"28", "-157.63", "-319.79", "95778.66"},
                    new String[] {"29", "-158.16", "-319.26", "95620.50"},
                    new String[] {"30", "-158.69", "-318.73", "95461.81"},
                    new String[] {"31", "-159.21", "-318.21", "95302.60"},
                    new String[] {"32", "-159.74", "-317.68", "95142.86"},
                    new String[] {"33", "-160.28", "-317.14", "94982.58"},
                    new String[] {"34", "-160.81", "-316.61", "94821.77"},
                    new String[] {"35", "-161.35", "-316.07", "94660.42"}
                };
                break;
            case 7:
                result = new String[][] {
                    new String[] {"10", "-47.67", "-829.90", "99540.66"},
                    new String[] {"11", "-48.06", "-829.51", "99492.60"},
                    new String[] {"12", "-48.47", "-829.10", "99444.13"},
                    new String[] {"13", "-48.87", "-828.70", "99395.26"},
                    new String[] {"14", "-49.28", "-828.29", "99345.98"},
                    new String[] {"15", "-49.69", "-827.88", "99296.29"},
                    new String[] {"360", "-870.29", "-7.28", "3.40"}
                };
                break;
            // Any other test number returns an empty table instead of failing.
            default:
                result = new String[][] {};
                break;
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // UTILITY PROCS
    // -------------------------------------------------------------------------

    public String toStringFull() {
        // Shows the first five rows, so at least five payments must have been generated or
        // getPayment throws.
        return toStringFull(0, 5);
    }

    /**
     * Builds one text line per row from firstIX inclusive to lastIX exclusive. The last column is
     * the unrounded interest to six decimals, printed beside the rounded interest so each cent
     * rounding can be seen.
     */
    public String toStringFull(int firstIX, int lastIX) {
        StringBuilder sb = new StringBuilder();
        for (int i = firstIX; i < lastIX; i++) {
            AmortizedPayment payment = getPayment(i);
            String row = String.format("%3d   %7.2f   %7.2f   %7.2f   %10.2f   %12.6f\n",
                                             payment.getPaymentNumber(),
                                             pmt,
                                             payment.getPrincipalPortionOfPayment(),
                                             payment.getInterestPortionOfPayment(),
                                             payment.getBalanceAfterPayment(),
                                             payment.getUnroundedInterestPortionOfPayment());
            sb.append(row);
        }
        return sb.toString();
    }

    // -------------------------------------------------------------------------
    // CONSTRUCTOR(S)
    // -------------------------------------------------------------------------

    /**
     *
     * @param n Number of scheduled periodic payments.
     * @param iyr The interest rate per year for the FinancialTransaction.
     * @param pv  The present amount (either PV or PMT)
     * @param pmt  The periodic payment amount, rounded to the nearest cent.
     * @param fv  Amount to be paid at end of loan
     * @param pyr The number of payments per year.
     * @param beginOrEnd Are payments at (1) beginning or (0) end of each period.
     */
    public AmortizationSchedule(int n, double iyr, double pv, double pmt, double fv,
                                double pyr, int beginOrEnd) {
        this.n = n;
        this.iyr = iyr;
        this.pv = pv;
        // Only the constructor rounds the payment; setPMT stores its argument unchanged. generate
        // subtracts interest from this cent amount each period, so for example -1110.2047 is held
        // as -1110.20.
        this.pmt = roundToNearestCent(pmt);
        this.fv = fv;
        numPeriodsPerYear = pyr;
        paymentAtBeginningOrEndOfPeriod = beginOrEnd;
        // The list starts empty with room for n rows, and generate must be called before any
        // method that reads payments. A negative n makes the ArrayList constructor throw
        // IllegalArgumentException.
        amortizedPayments = new ArrayList<AmortizedPayment>(n);
    }

    public List<AmortizationPDFRowData> generatePDFRowData(Date originationDate) {
        // Covers every payment, 1 through n.
        return generatePDFRowData(originationDate, 1, n);
    }

    /**
     * Payment numbers are 1-based and inclusive at both ends: from 3 to 5 emits payments 3, 4 and
     * 5, using list indexes 2 to 4. The range must hold at least one payment, because the closing
     * totals row reads the last payment date, which stays null for an empty range.
     */
    public List<AmortizationPDFRowData> generatePDFRowData(Date originationDate, int fromPaymentNumber, int toPaymentNumber) {
        List<AmortizationPDFRowData> result = new LinkedList<AmortizationPDFRowData>();
        FormatterDelegate formatter = getFormatterDelegate();
        String dateFormatString = "MMM dd, yyyy";
        Calendar originationCal = new GregorianCalendar();
        originationCal.setTime(originationDate);
        double cumulativePaid = 0d;
        double cumulativeInterestPortion = 0d;
        double cumulativePrincipalPortion = 0d;
        double yearlyPaid = 0d;
        double yearlyInterestPortion = 0d;
        double yearlyPrincipalPortion = 0d;
        boolean showTotals = false;
        boolean lastRowWasTotalsRow = false;
        Date pmtDate = null;
        for (int currentPayment = fromPaymentNumber - 1; currentPayment < toPaymentNumber; currentPayment++) {
            lastRowWasTotalsRow = false;
            AmortizedPayment payment = getPayment(currentPayment);
            pmtDate = getDateForPaymentIndex(currentPayment, originationDate);
            AmortizationPDFRowData pdfRowData = new AmortizationPDFRowData();
            result.add(pdfRowData);
            // The row number is the 1-based payment number as text, while currentPayment itself is
            // the list index.
            pdfRowData.setPaymentNum(currentPayment+1+"");
            pdfRowData.setDateString(DateFormat.format(dateFormatString, pmtDate).toString());
            // PDF amounts are shown as magnitudes: pmt, interest, principal and balance all pass
            // through Math.abs. The running totals below sum those magnitudes, so every total is
            // non-negative whatever the sign convention.
            pdfRowData.setPmt(formatter.getCurrencyStringFromNumber(Math.abs(pmt)));
            pdfRowData.setInterest(formatter.getCurrencyStringFromNumber(Math.abs(payment.getInterestPortionOfPayment())));
            pdfRowData.setPrincipal(formatter.getCurrencyStringFromNumber(Math.abs(payment.getPrincipalPortionOfPayment())));
            pdfRowData.setBalance(formatter.getCurrencyStringFromNumber(Math.abs(payment.getBalanceAfterPayment())));
            // increment the cumulative totals
            cumulativePaid += Math.abs(pmt);
            yearlyPaid += Math.abs(pmt);
            cumulativeInterestPortion += Math.abs(payment.getInterestPortionOfPayment());
            yearlyInterestPortion += Math.abs(payment.getInterestPortionOfPayment());
            cumulativePrincipalPortion += Math.abs(payment.getPrincipalPortionOfPayment());
            yearlyPrincipalPortion += Math.abs(payment.getPrincipalPortionOfPayment());
            // if this payment crossed a year-boundary, add a summary row
            Date nextPmtDate = getDateForPaymentIndex(currentPayment + 1, originationDate);
            // A payment row gets a totals row when its date and the next payment's date fall in
            // different calendar years. The next date is computed even for the last payment in the
            // range, so a range ending on the last payment of a year closes with a boundary row.
            if (numPeriodsPerYear > PYR_THRESHOLD_FOR_SUMMARY_ROWS) {
                Calendar pmtDateCal = new GregorianCalendar();
                pmtDateCal.setTime(pmtDate);
                Calendar nextPmtDateCal = new GregorianCalendar();
                nextPmtDateCal.setTime(nextPmtDate);
                if (pmtDateCal.get(Calendar.YEAR) != nextPmtDateCal.get(Calendar.YEAR)) {
                    lastRowWasTotalsRow = true;
                    AmortizationPDFRowData totalsPDFRowData = new AmortizationPDFRowData();
                    result.add(totalsPDFRowData);
                    // The yearly row is labeled with the year of the payment that closed it. Its
                    // amounts cover the payments since the previous boundary or the start of the
                    // range, and it has no balance.
                    totalsPDFRowData.setDateString(String.format("%d Totals", pmtDateCal.get(Calendar.YEAR)));
                    totalsPDFRowData.setPmt(formatter.getCurrencyStringFromNumber(yearlyPaid));
                    totalsPDFRowData.setInterest(formatter.getCurrencyStringFromNumber(yearlyInterestPortion));
                    totalsPDFRowData.setPrincipal(formatter.getCurrencyStringFromNumber(yearlyPrincipalPortion));
                    totalsPDFRowData.setSummaryRow(true);
                    // The first year change emits only the yearly row and arms showTotals; every
                    // later change adds a cumulative row after the yearly one. With 12 per year,
                    // the first year-end shows only that year's totals, and the second shows that
                    // year's totals plus the running sum since the range began.
                    if (showTotals) {
                        AmortizationPDFRowData cumulativeRow = new AmortizationPDFRowData();
                        result.add(cumulativeRow);
                        cumulativeRow.setDateString("Cumulative Totals");
                        cumulativeRow.setPmt(formatter.getCurrencyStringFromNumber(cumulativePaid));
                        cumulativeRow.setInterest(formatter.getCurrencyStringFromNumber(cumulativeInterestPortion));
                        cumulativeRow.setPrincipal(formatter.getCurrencyStringFromNumber(cumulativePrincipalPortion));
                        cumulativeRow.setSummaryRow(true);
                        cumulativeRow.setCumulativeSummaryRow(true);
                    }
                    else {
                        showTotals = true;
                    }
                    // Yearly sums restart after each boundary row, while the cumulative sums keep
                    // running across the whole range.
                    yearlyPaid = 0d;
                    yearlyInterestPortion = 0d;
                    yearlyPrincipalPortion = 0d;
                }
            }
        }
        // If the range did not end on a year change, one closing yearly row labeled with the last
        // payment's year is added, plus a cumulative row if any boundary occurred. With 1 or 2
        // payments per year no boundary rows are made, so this single row totals the whole range
        // and no cumulative row appears.
        if (!lastRowWasTotalsRow) {
            Calendar pmtDateCal = new GregorianCalendar();
            pmtDateCal.setTime(pmtDate);
            AmortizationPDFRowData totalsPDFRowData = new AmortizationPDFRowData();
            result.add(totalsPDFRowData);
            totalsPDFRowData.setDateString(String.format("%d Totals", pmtDateCal.get(Calendar.YEAR)));
            totalsPDFRowData.setPmt(formatter.getCurrencyStringFromNumber(yearlyPaid));
            totalsPDFRowData.setInterest(formatter.getCurrencyStringFromNumber(yearlyInterestPortion));
            totalsPDFRowData.setPrincipal(formatter.getCurrencyStringFromNumber(yearlyPrincipalPortion));
            totalsPDFRowData.setSummaryRow(true);
            if (showTotals) {
                AmortizationPDFRowData cumulativeRow = new AmortizationPDFRowData();
                result.add(cumulativeRow);
                cumulativeRow.setDateString("Cumulative Totals");
                cumulativeRow.setPmt(formatter.getCurrencyStringFromNumber(cumulativePaid));
                cumulativeRow.setInterest(formatter.getCurrencyStringFromNumber(cumulativeInterestPortion));
                cumulativeRow.setPrincipal(formatter.getCurrencyStringFromNumber(cumulativePrincipalPortion));
                cumulativeRow.setSummaryRow(true);
                cumulativeRow.setCumulativeSummaryRow(true);
            }
        }
        return result;
    }

    /**
     * Builds one object holding the schedule inputs, the origination and first payment dates, and
     * a pmts array. That array interleaves every payment from AmortizedPayment.toJSON, with its
     * date added, with the same yearly and cumulative totals rows that generatePDFRowData creates.
     * It needs n generated rows, and it changes the shared formatter's fractional digits while it
     * runs.
     */
    public JSONObject toJSON(Date originationDate) throws JSONException {
        JSONObject result = new JSONObject();
        FormatterDelegate formatter = getFormatterDelegate();
        int maxFractionalDigits = formatter.getMaxNumFractionalDigits();
        // The rate gets at least three fractional digits, so 6.125 keeps its last digit with a
        // two-digit formatter. The value read before is then passed back, so the currency and raw
        // amounts below use the formatter's normal precision.
        if (maxFractionalDigits < 3) {
            formatter.setNumFractionalDigits(3);
        }
        result.put(KEY_IYR, formatter.getFloatStringFromNumber(iyr));
        formatter.setNumFractionalDigits(maxFractionalDigits);
        result.put(KEY_N, formatter.getIntegerStringFromNumber(n));
        // Builds a printf pattern from the digit count; 2 gives %.2f. The raw fields therefore
        // keep their sign, so -1110.21 stays -1110.21 while the display field holds the magnitude,
        // and the pattern follows the default locale's decimal separator.
        String format = String.format("%%.%df", formatter.getMaxNumFractionalDigits());
        result.put(KEY_PV_RAW, String.format(format, pv));
        result.put(KEY_PV, formatter.getCurrencyStringFromNumber(Math.abs(pv)));
        result.put(KEY_PMT_RAW, String.format(format, pmt));
        result.put(KEY_PMT, formatter.getCurrencyStringFromNumber(Math.abs(pmt)));
        result.put(KEY_FV_RAW, String.format(format, fv));
        result.put(KEY_FV, formatter.getCurrencyStringFromNumber(Math.abs(fv)));
        // Payments per year is truncated to a whole number, the same flooring
        // getDateForPaymentIndex applies, so 12.5 is written as 12.
        result.put(KEY_PYR, formatter.getIntegerStringFromNumber((int)Math.floor(numPeriodsPerYear)));
        result.put(KEY_BEGIN_END, formatter.getIntegerStringFromNumber(paymentAtBeginningOrEndOfPeriod));
        String dateFormatString = "MMM dd, yyyy";
        result.put(KEY_LOAN_ORIGINATION_DATE, DateFormat.format(dateFormatString, originationDate));
        // The first payment date is the date of the first payment row, which depends on pyr and
        // begin/end mode.
        result.put(KEY_FIRST_PAYMENT_DATE, DateFormat.format(dateFormatString, getDateForPaymentIndex(0, originationDate)));
        JSONArray pmtsArray = new JSONArray();
        result.put(KEY_PMTS, pmtsArray);
        double cumulativePaid = 0d;
        double cumulativeInterestPortion = 0d;
        double cumulativePrincipalPortion = 0d;
        double yearlyPaid = 0d;
        double yearlyInterestPortion = 0d;
        double yearlyPrincipalPortion = 0d;
        boolean showTotals = false;
        boolean lastRowWasTotalsRow = false;
        Date pmtDate = null;
        // Unlike generatePDFRowData, this always walks all n payments, so the list must hold at
        // least n rows. Setting n higher after generate makes getPayment throw.
        for (int currentPayment = 0; currentPayment < n; currentPayment++) {
            lastRowWasTotalsRow = false;
            AmortizedPayment payment = getPayment(currentPayment);
            pmtDate = getDateForPaymentIndex(currentPayment, originationDate);
            JSONObject json = payment.toJSON();
            // Each payment object from AmortizedPayment.toJSON gets its formatted date under
            // pmtDate before it is added to the array.
            json.put(KEY_PAYMENT_DATE, DateFormat.format(dateFormatString, pmtDate));
            pmtsArray.put(json);
            // increment the cumulative totals
            cumulativePaid += Math.abs(pmt);
            yearlyPaid += Math.abs(pmt);
            // Interest and principal are summed with their signs here, while paid sums the
            // magnitude of pmt. For a loan whose interest and principal are negative, the totals
            // rows therefore show a positive paid amount but negative interest and principal.
            cumulativeInterestPortion += payment.getInterestPortionOfPayment();
            yearlyInterestPortion += payment.getInterestPortionOfPayment();
            cumulativePrincipalPortion += payment.getPrincipalPortionOfPayment();
            yearlyPrincipalPortion += payment.getPrincipalPortionOfPayment();
            // if this payment crossed a year-boundary, add a summary row
            Date nextPmtDate = getDateForPaymentIndex(currentPayment + 1, originationDate);
            if (numPeriodsPerYear > PYR_THRESHOLD_FOR_SUMMARY_ROWS) {
                Calendar pmtDateCal = new GregorianCalendar();
                pmtDateCal.setTime(pmtDate);
                Calendar nextPmtDateCal = new GregorianCalendar();
                nextPmtDateCal.setTime(nextPmtDate);
                if (pmtDateCal.get(Calendar.YEAR) != nextPmtDateCal.get(Calendar.YEAR)) {
                    lastRowWasTotalsRow = true;
                    // Totals rows carry title, paid, int and pri keys instead of a payment's
                    // fields. The title is the year as text for a yearly row and Cumulative Totals
                    // for the running row.
                    pmtsArray.put(makeTotalsRow(pmtDateCal.get(Calendar.YEAR) + "", yearlyPaid, yearlyInterestPortion, yearlyPrincipalPortion));
                    if (showTotals) {
                        pmtsArray.put(makeTotalsRow(VALUE_TITLE_CUMULATIVE, cumulativePaid, cumulativeInterestPortion, cumulativePrincipalPortion));
                    }
                    else {
                        showTotals = true;
                    }
                    yearlyPaid = 0d;
                    yearlyInterestPortion = 0d;
                    yearlyPrincipalPortion = 0d;
                }
            }
        }
        // Same closing rule as the PDF rows: a final yearly row for the last payment's year, plus
        // a cumulative row when an earlier year change was seen.
        if (!lastRowWasTotalsRow) {
            Calendar pmtDateCal = new GregorianCalendar();
            pmtDateCal.setTime(pmtDate);
            pmtsArray.put(makeTotalsRow(pmtDateCal.get(Calendar.YEAR) + "", yearlyPaid, yearlyInterestPortion, yearlyPrincipalPortion));
            if (showTotals) {
                pmtsArray.put(makeTotalsRow(VALUE_TITLE_CUMULATIVE, cumulativePaid, cumulativeInterestPortion, cumulativePrincipalPortion));
            }
        }
        return result;
    }

    /**
     * Formats all three amounts with the currency formatter as given, signs included. It reads the
     * field directly rather than through getFormatterDelegate, so it depends on the caller having
     * filled the field first, as toJSON does at its start.
     */
    private JSONObject makeTotalsRow(String title, double paid, double interest, double principal) throws JSONException {
        JSONObject row = new JSONObject();
        row.put(KEY_TITLE, title);
        row.put(KEY_PAID, formatterDelegate.getCurrencyStringFromNumber(paid));
        row.put(KEY_INTEREST, formatterDelegate.getCurrencyStringFromNumber(interest));
        row.put(KEY_PRINCIPAL, formatterDelegate.getCurrencyStringFromNumber(principal));
        return row;
    }

    /**
     * Computes each date directly from the origination date rather than from the previous payment,
     * so Calendar's day clamping does not carry forward. A loan starting on the 31st dates a
     * payment in a 30-day month on the 30th, yet the next month's payment on the 31st again.
     */
    public Date getDateForPaymentIndex(int pmtNumber, Date originationDate) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(originationDate);
        // In begin mode (1) the index is shifted down by one, so payment index 0 falls on the
        // origination date itself; in any other mode, index 0 falls one period after it. For a
        // monthly schedule, index 0 is the origination day in begin mode and the same day one
        // month later in end mode.
        pmtNumber = paymentAtBeginningOrEndOfPeriod == 1 ? pmtNumber -1 : pmtNumber;
        int numPayments = pmtNumber + 1;
        // Only the whole part of the frequency selects a branch, so 12.5 is treated as monthly.
        int pyr = (int)Math.floor(numPeriodsPerYear);
        if (pyr == 12) {
            cal.add(GregorianCalendar.MONTH, numPayments);
        }
        else if (pyr == 1) {
            cal.add(GregorianCalendar.YEAR, numPayments);
        }
        else if (pyr == 6) {
            cal.add(GregorianCalendar.MONTH, numPayments * 2);
        }
        else if (pyr == 4) {
            cal.add(GregorianCalendar.MONTH, numPayments * 3);
        }
        else if (pyr == 2) {
            cal.add(GregorianCalendar.MONTH, numPayments * 6);
        }
        else if (pyr == 26) {
            // 26 per year is treated as every two weeks, so numPayments 3 lands six weeks after
            // origination.
            cal.add(GregorianCalendar.WEEK_OF_YEAR, numPayments * 2);
        }
        else if (pyr == 24) { // semi-monthly
            // Even counts are whole months after origination: numPayments 2 lands on the same day
            // one month later. Odd counts land on a fixed point in the month; from day 3,
            // numPayments 1 gives day 14 of the same month and numPayments 3 gives day 14 a month
            // later.
            if (numPayments % 2 == 0) {
                int numMonthsToAdd = numPayments / 2;
                cal.add(GregorianCalendar.MONTH, numMonthsToAdd);
            } else {
                // does originationDate fall within first or last half of month
                if (cal.get(GregorianCalendar.DAY_OF_MONTH) < 15) {
                    cal.set(GregorianCalendar.DAY_OF_MONTH, 14);
                    int numMonthsToAdd = (numPayments - 1) / 2;
                    cal.add(GregorianCalendar.MONTH, numMonthsToAdd);
                }
                else /* in second half of month */ {
                    // From the second half of the month, odd counts step back 14 days and then
                    // forward (numPayments + 1) / 2 months. From day 20, numPayments 1 gives day 6
                    // of the next month and numPayments 3 gives day 6 two months on.
                    int numMonthsToAdd = (numPayments + 1) / 2;
                    cal.add(GregorianCalendar.DAY_OF_MONTH, -14);
                    cal.add(GregorianCalendar.MONTH, numMonthsToAdd);
                }
            }
        }
        else {
            // Other frequencies split into whole years plus floor(365 / pyr) days for each
            // leftover payment. With 52 per year that is 7 days, so numPayments 55 gives 3
            // leftover payments: 1 year is added, then 21 days. The frequency must be at least 1
            // here, since the modulo below divides by its integer part.
            int numDaysPerPeriod = (int)Math.floor(365d / numPeriodsPerYear);
            int remainingPmts = numPayments % (int)numPeriodsPerYear;
            int numYearsToAdd = (int)Math.floor((numPayments - remainingPmts) / numPeriodsPerYear);
            cal.add(GregorianCalendar.YEAR, numYearsToAdd);
            cal.add(GregorianCalendar.DAY_OF_YEAR, numDaysPerPeriod * remainingPmts);
        }
        return cal.getTime();
    }

    @Override
    public String toString() {
        // A one-line summary of the seven inputs, printed by the test helpers when a check fails
        // and in each PASS line.
        return String.format("AmortizationSchedule(n=%d, iyr=%f, pv=%f, pmt=%f, fv=%f, pyr=%f, begEnd=%d)",
                             n, iyr, pv, pmt, fv, numPeriodsPerYear, paymentAtBeginningOrEndOfPeriod);
    }

    public double roundToNearestCent(double amount) {
        double result;
        String origStr = String.format("%.6f", amount);
        // Double.toString gives the shortest decimal that maps back to the same double, so
        // BigDecimal rounds that decimal rather than the full binary expansion of the value.
        origStr = Double.toString(amount);
        // HALF_UP sends ties away from zero: -488.455 becomes -488.46 and 2.005 becomes 2.01.
        result = new BigDecimal(origStr).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return result;
    }

    /**
     * Fills the payment list from the stored inputs, carrying a running balance that starts at pv
     * and moves by each period's principal. Each period's interest is computed from the balance
     * and rounded to the cent, and the principal is what remains of the fixed payment. The final
     * balance is left as computed and is not adjusted to reach fv.
     */
    public void generate() {
        double balance = pv;
        double pyr = numPeriodsPerYear;
        // iyr is a percentage: 6 with 12 payments per year gives 6 / 100 / 12 = 0.005 per period.
        double periodicRate = iyr / 100d / pyr;
        int startingPeriod = 1;
        int endingPeriod = n;
        for (int currentPeriod = startingPeriod;
             currentPeriod <= endingPeriod; currentPeriod++) {
            AmortizedPayment amortizedPayment = new AmortizedPayment();
            amortizedPayment.setFormatterDelegate(getFormatterDelegate());
            amortizedPayment.setPaymentNumber(currentPeriod);
            double realInterestPortionOfPayment = 0d;
            // If this is the 1st payment, it is considered period zero and no interest
            // will be added to the balance...
            if (currentPeriod != 1 || paymentAtBeginningOrEndOfPeriod != 1) {
                // Interest takes the opposite sign of the balance, so a positive loan balance
                // yields negative interest, in line with a negative payment.
                realInterestPortionOfPayment = balance * periodicRate * -1d;
            }
            double roundedInterestPortionOfPayment = roundToNearestCent(realInterestPortionOfPayment);
            // Any rounded interest within 0.00001 of zero is stored as exactly 0.0, so the
            // principal then equals the full payment.
            if (Math.abs(roundedInterestPortionOfPayment) < 0.00001) {
                roundedInterestPortionOfPayment = 0d;
            }
            // Principal is the part of the payment the rounded interest does not take. With pmt
            // -1110.21 and interest -500.00 that is -610.21, and adding it to a balance of 100000
            // leaves 99389.79.
            double principalPortionOfPayment = pmt - roundedInterestPortionOfPayment;
            if (DEBUGGING_TEST && amortizedPayment.getPaymentNumber() == DEBUGGING_TEST_PAYMENT) {
                System.err.println(String.format("---------- %d ---------", amortizedPayment.getPaymentNumber()));
                System.err.println(String.format("           pmt: %12.6f", pmt));
                System.err.println(String.format("balance before: %12.6f", balance));
                System.err.println(String.format(" real interest: %12.6f", realInterestPortionOfPayment));
                System.err.println(String.format("round interest: %12.6f", roundedInterestPortionOfPayment));
                System.err.println(String.format("     principal: %12.6f", principalPortionOfPayment));
            }
            balance += principalPortionOfPayment;
            if (DEBUGGING_TEST && amortizedPayment.getPaymentNumber() == DEBUGGING_TEST_PAYMENT) {
                System.err.println(String.format(" balance after: %12.6f", balance));
            }
            // Both the raw and the rounded interest are kept; toStringFull prints the raw one to
            // six decimals.
            amortizedPayment.setUnroundedInterestPortionOfPayment(realInterestPortionOfPayment);
            amortizedPayment.setInterestPortionOfPayment(roundedInterestPortionOfPayment);
            amortizedPayment.setPrincipalPortionOfPayment(principalPortionOfPayment);
            amortizedPayment.setBalanceAfterPayment(balance);
            // Rows are appended, so payment k sits at index k - 1 only when generate runs once on
            // an empty list.
            amortizedPayments.add(amortizedPayment);
        }
    }

    /**
     * True only for a positive pv repaid by negative payments with fv within 0.000001 of zero, as
     * with pv 100000, pmt -1110.21 and fv 0. A balloon fv or a schedule with positive payments
     * returns false.
     */
    public boolean isTrueAmortization() {
        return pv > 0d && pmt < 0d && Math.abs(fv) < 0.000001;
    }

    /**
     * An alternative generation path that works on magnitudes: interest is the absolute rounded
     * balance times the rate, principal is |pmt| minus that, and the balance moves by the
     * principal carrying pmt's sign. It appends to the same list as generate, leaves the unrounded
     * interest unset, and prints a marker line to stderr.
     */
    public void generateOld() {
        System.err.println("generating old");
        double balance = pv;
        double pyr = numPeriodsPerYear;
        double periodicRate = iyr / 100d / pyr;
        double absolutePayment = Math.abs(pmt);
        // -1 for any negative payment and +1 otherwise, including zero.
        double sign = pmt < 0 ? -1d : 1d;
        int startingPeriod = 1;
        int endingPeriod = n;
        // In begin mode, periods run from 0 to n-1, period 0 carries no interest, and rows are
        // numbered period + 1. In end mode, periods run from 1 to n and keep their own numbers, so
        // both modes produce payments numbered 1 to n.
        if (paymentAtBeginningOrEndOfPeriod == 1) {
            startingPeriod = 0;
            endingPeriod = n - 1;
        }
        for (int currentPeriod = startingPeriod;
             currentPeriod <= endingPeriod; currentPeriod++) {
            AmortizedPayment amortizedPayment = new AmortizedPayment();
            amortizedPayment.setFormatterDelegate(getFormatterDelegate());
            // Period zero accrues no interest
            double interestPortionOfPayment;
            if (currentPeriod == 0) {
                interestPortionOfPayment = 0;
            }
            else {
                // Interest is stored here as a non-negative cent amount, unlike generate, where it
                // carries the sign opposite the balance.
                interestPortionOfPayment = Math.abs(roundToNearestCent(balance * periodicRate));
            }
            double principalPortionOfPayment = absolutePayment - interestPortionOfPayment;
            // The sign applies to the whole principal: pmt -1110.21 with interest 500.00 gives
            // principal 610.21, which is subtracted from the balance.
            balance += principalPortionOfPayment * sign;
            if (paymentAtBeginningOrEndOfPeriod == 1) {
                amortizedPayment.setPaymentNumber(currentPeriod + 1);
            }
            else {
                amortizedPayment.setPaymentNumber(currentPeriod);
            }
            amortizedPayment.setInterestPortionOfPayment(interestPortionOfPayment);
            amortizedPayment.setPrincipalPortionOfPayment(principalPortionOfPayment);
            amortizedPayment.setBalanceAfterPayment(balance);
            amortizedPayments.add(amortizedPayment);
        }
    }

    // -------------------------------------------------------------------------
    // ACCESSORS
    // -------------------------------------------------------------------------

    public int getN() {
        return n;
    }

    /**
     * Setters only store values; rows already generated are not recomputed. toJSON and the
     * full-range exports loop to n, so n must not exceed the number of rows in the list.
     */
    public void setN(int n) {
        this.n = n;
    }

    public double getIYR() {
        return iyr;
    }

    public void setIYR(double iyr) {
        this.iyr = iyr;
    }

    public double getPV() {
        return pv;
    }

    public void setPV(double pv) {
        this.pv = pv;
    }

    public double getPMT() {
        return pmt;
    }

    /**
     * Stored as given, without the cent rounding the constructor applies.
     */
    public void setPMT(double pmt) {
        this.pmt = pmt;
    }

    public double getFV() {
        return fv;
    }

    public void setFV(double fv) {
        this.fv = fv;
    }

    public double getNumPeriodsPerYear() {
        return numPeriodsPerYear;
    }

    /**
     * Payment dates and totals rows are derived from this value on every export, so a change shows
     * up there at once, while generated interest stays as computed with the old value.
     */
    public void setNumPeriodsPerYear(double pyr) {
        this.numPeriodsPerYear = pyr;
    }

    public int getPaymentAtBeginningOrEndOfPeriod() {
        return paymentAtBeginningOrEndOfPeriod;
    }

    /**
     * Only the value 1 means begin mode to generate and getDateForPaymentIndex; every other value
     * is handled as end mode.
     */
    public void setPaymentAtBeginningOrEndOfPeriod(int paymentAtBeginningOrEndOfPeriod) {
        this.paymentAtBeginningOrEndOfPeriod = paymentAtBeginningOrEndOfPeriod;
    }

    /**
     * Zero-based: after a single generate, payment number k is at index k - 1, and an index
     * outside the list throws IndexOutOfBoundsException.
     */
    public AmortizedPayment getPayment(int index) {
        return amortizedPayments.get(index);
    }

    public void setFormatterDelegate(FormatterDelegate formatterDelegate) {
        this.formatterDelegate = formatterDelegate;
    }

    /**
     * Falls back to the instance returned by Formatter.getInstance and keeps it in the field,
     * which also restores a formatter after deserialization. generate hands this same delegate to
     * every AmortizedPayment it creates.
     */
    public FormatterDelegate getFormatterDelegate() {
        if (formatterDelegate == null) {
            formatterDelegate = Formatter.getInstance();
        }
        return formatterDelegate;
    }

}
