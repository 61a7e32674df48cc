/*
 * Robolectric tests that drive the calculator's drawer Share items, and the schedule screen's
 * Send, into the PDF preview screens, then read the written file back. Each test fills the
 * FinancialCalculator singleton's registers or series, starts the preview with the intent the app
 * recorded, touches Send and waits for the chooser. It then parses the PDF's inflated content
 * streams into text runs, or image streams into RGB samples, to check the printed figures. Tests
 * with unusable input check that no screen starts and that a toast or alert names the problem.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/** The four PDF reports: reached from the drawer's Share items, previewed, and sent as a PDF file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReportsTest {

    @Test
    public void shareTVMWritesRegistersToPdf() throws Exception {
        DrawerRootActivity a = TestApp.start();
        // 360 monthly payments at 6 % a year on 100,000; setLoan sets FV to 0, so -599.55 is the
        // payment that pays the loan off.
        setLoan(360, 6, 100000, -599.55);
        PDFPreviewActivity p = openFromDrawer(a, R.string.drawer_share_tvm, TVMPDFActivity_.class);
        // The flipper's current view is the first preview page, so the preview was built during
        // setup.
        assertTrue(p.flipper.getCurrentView() instanceof TVMPrintPreviewFirstPage);

        // "12" is the periods per year that setLoan stores.
        List<String> text = pdfText(send(p));
        assertTrue(text.toString(), text.containsAll(Arrays.asList(
                "360.00", "6.000%", "$100,000.00", "-$599.55", "$0.00", "12", "End of Period")));
    }

    @Test
    public void shareAmortizationWritesPaymentsToPdf() throws Exception {
        DrawerRootActivity a = TestApp.start();
        // With 12 periods a year, 12 % a year is the 1 % a month used in the worked rows below.
        setLoan(30, 12, 1000, -38.75);
        PDFPreviewActivity p = openFromDrawer(a, R.string.drawer_share_amortization, AmortizationPDFActivity_.class);
        assertTrue(p.flipper.getCurrentView() instanceof AmortizationSchedulePrintPreviewFirstPage);
        // The flipper also holds a later-page view, because the 30 rows overflow the first page.
        assertTrue(p.flipper.getChildAt(1) instanceof AmortizationSchedulePrintPreviewOtherPage);

        // 1 % a month: 10.00 interest, 28.75 principal, 971.25 left; then 9.71 / 29.04 / 942.21
        List<String> text = pdfText(send(p));
        assertTrue(text.toString(), text.containsAll(Arrays.asList("$1,000.00", "$38.75",
                "$10.00", "$28.75", "$971.25", "$9.71", "$29.04", "$942.21", "12.000%", "Page 2")));
        // 24 rows on the first page, the rest on page 2: 30 due dates, the loan date and the first payment date
        int dates = 0;
        // String.matches must match the whole run, so only runs that are exactly a date like "Jan
        // 15, 2021" are counted, not titles that contain one.
        for (String run : text) {
            dates += run.matches("[A-Z][a-z]{2} \\d\\d, \\d{4}") ? 1 : 0;
        }
        assertEquals(32, dates);
    }

    @Test
    public void changedLoanDateDatesThePayments() throws Exception {
        DrawerRootActivity a = TestApp.start();
        // Three payments of 340.02 pay off 1,000 at 1 % a month.
        setLoan(3, 12, 1000, -340.02);
        PDFPreviewActivity p = openFromDrawer(a, R.string.drawer_share_amortization, AmortizationPDFActivity_.class);

        shadowOf(p).clickMenuItem(R.id.changeDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so this is January 15, 2021.
        dialog.updateDate(2021, 0, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Polls for at most 100 × 20 ms, about two seconds, idling the main looper each time,
        // until the flipper shows a PrintPreviewView again after the date change.
        for (int i = 0; i < 100 && !(p.flipper.getCurrentView() instanceof PrintPreviewView); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Loan Origination Date: Jan 15, 2021", p.getSupportActionBar().getTitle().toString());

        List<String> text = pdfText(send(p));
        // The loan date and the three monthly due dates follow it, and the year's totals row is
        // labelled with that year.
        assertTrue(text.toString(), text.containsAll(Arrays.asList(
                "Jan 15, 2021", "Feb 15, 2021", "Mar 15, 2021", "Apr 15, 2021", "2021 Totals")));
    }

    @Test
    public void scheduleShareSendsOnlyTheChosenRange() throws Exception {
        DrawerRootActivity a = TestApp.start();
        setLoan(3, 12, 1000, -340.02);
        // Opening the schedule starts its activity; that recorded intent is used to build the
        // screen for real.
        a.switchToFragmentWithName(a.getString(R.string.drawer_open_amortization));
        AmortizationScheduleActivity s = Robolectric.buildActivity(AmortizationScheduleActivity_.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) s.findViewById(R.id.fromPeriodTextField)).setText("2");
        ((EditText) s.findViewById(R.id.toPeriodTextField)).setText("3");
        // Update applies the period range 2 to 3 before Send is touched.
        s.findViewById(R.id.updateButton).performClick();
        shadowOf(s).clickMenuItem(R.id.send);
        PDFPreviewActivity p = open(shadowOf(s).getNextStartedActivity(), AmortizationPDFActivity_.class);

        // payments 2 and 3 (6.70 + 3.37 interest), not payment 1 (10.00 interest, 669.98 left)
        List<String> text = pdfText(send(p));
        // Payment 1 leaves 669.98. Payment 2 is 6.70 interest and 333.32 principal, leaving
        // 336.66. Payment 3 is 3.37 interest, and 6.70 + 3.37 = 10.07 is the range's interest
        // total.
        assertTrue(text.toString(), text.containsAll(Arrays.asList("$6.70", "$336.66", "$3.37", "$10.07")));
        assertFalse(text.contains("$669.98"));
        assertFalse(text.contains("$10.00"));
    }

    @Test
    public void shareAmortizationWithoutPositiveNOpensNoReport() {
        DrawerRootActivity a = TestApp.start();
        // An N of 0 is not positive, so the amortization report is refused.
        setLoan(0, 12, 1000, -340.02);
        a.switchToFragmentWithName(a.getString(R.string.drawer_share_amortization));
        ShadowLooper.idleMainLooper();

        // The refusal shows a toast instead of starting a report screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Error: The Amortization Schedule needs a positive value in N", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithNothingEnteredShowsWhatIsMissing() {
        DrawerRootActivity a = TestApp.start();
        // The two arrays run in step: entry i pairs a drawer item with the title of the alert it
        // must raise on a fresh app.
        int[] items = {R.string.drawer_share_tvm, R.string.drawer_share_cf, R.string.drawer_share_stats};
        String[] missing = {"Missing Values", "Missing Cashflows", "Missing Stats"};
        for (int i = 0; i < items.length; i++) {
            a.switchToFragmentWithName(a.getString(items[i]));
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(missing[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }

    @Test
    public void unwritableStorageShowsToastInsteadOfChooser() throws Exception {
        DrawerRootActivity a = TestApp.start();
        setLoan(360, 6, 100000, -599.55);
        PDFPreviewActivity p = openFromDrawer(a, R.string.drawer_share_tvm, TVMPDFActivity_.class);
        File storage = Environment.getExternalStorageDirectory();
        // Empties the storage directory first, because File.delete removes a directory only when
        // it is empty.
        for (File f : storage.listFiles()) {
            f.delete();
        }
        // Replaces the directory with a plain file of the same name, so saving the PDF there must
        // fail.
        assertTrue(storage.delete() && storage.createNewFile());

        shadowOf(p).clickMenuItem(R.id.send);
        // Waits up to 500 × 20 ms, about ten seconds, for the failure toast.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Unable to save PDF for sending.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void shareCashflowsWritesFlowsToPdf() throws Exception {
        DrawerRootActivity a = TestApp.start();
        FinancialCalculator c = FinancialCalculator.getInstance();
        // One period a year makes the solved rate a yearly one.
        c.setNumPeriodsPerYear(1);
        TestApp.press(a, R.id.buttonCFj_VC_Nj);
        // Drains the editor's start intent so that the next recorded intent is the report's.
        shadowOf(a).getNextStartedActivity();
        // CFj made the series with its first two flows: fill them in as the editor does
        CashFlowSeries series = c.getCashFlowSeries();
        series.getCashFlow(0).setAmountText("-1000");
        series.getCashFlow(1).setAmountText("600");
        // Two repetitions make the 600 flow occur twice, in years 1 and 2.
        series.getCashFlow(1).setNumRepetitionsText("2");
        PDFPreviewActivity p = openFromDrawer(a, R.string.drawer_share_cf, CashflowPDFActivity_.class);
        assertTrue(p.flipper.getCurrentView() instanceof CashflowPrintPreviewFirstPage);

        // -1000 + 600/(1+r) + 600/(1+r)^2 = 0 gives r = 13.066 %
        List<String> text = pdfText(send(p));
        assertTrue(text.toString(), text.containsAll(Arrays.asList(
                "-$1,000.00", "$600.00", "2", "13.066%")));
    }

    @Test
    public void shareStatsWritesPointsToPdf() throws Exception {
        DrawerRootActivity a = TestApp.start();
        TestApp.press(a, R.id.buttonSigmaPlus_FC_SigmaMinus);
        // Drains the editor's start intent so that the next recorded intent is the report's.
        shadowOf(a).getNextStartedActivity();
        // Σ+ made the series with one empty point: fill it and add two more, as the editor does
        StatisticalSeries series = FinancialCalculator.getInstance().getStatisticalSeries();
        series.get(0).setXText("1");
        series.get(0).setYText("2");
        for (String[] xy : new String[][] {{"2", "3"}, {"3", "7"}}) {
            StatisticalPoint point = new StatisticalPoint();
            series.add(point);
            point.setXText(xy[0]);
            point.setYText(xy[1]);
        }
        PDFPreviewActivity p = openFromDrawer(a, R.string.drawer_share_stats, StatisticalPDFActivity_.class);
        assertTrue(p.flipper.getCurrentView() instanceof StatisticalPrintPreviewFirstPage);

        // sums 6 / 12, squares 14 / 62, products 29, means 2 / 4, weighted mean 29/12,
        // sample sd 1 / sqrt(7), population sd sqrt(2/3) / sqrt(14/3)
        File pdf = send(p);
        List<String> text = pdfText(pdf);
        // Rounded to two places: 29/12 = 2.4167 gives 2.42, √7 = 2.6458 gives 2.65, √(2/3) =
        // 0.8165 gives 0.82 and √(14/3) = 2.1602 gives 2.16.
        assertTrue(text.toString(), text.containsAll(Arrays.asList("6.00", "12.00", "14.00", "62.00",
                "29.00", "2.00", "4.00", "2.42", "1.00", "2.65", "0.82", "2.16", "7.00")));
        // the graph's image shows the points in the first series colour
        assertTrue(pdfImageHasPixel(pdf, 204, 0, 0));
    }

    // ---- helpers

    private static void setLoan(double n, double iyr, double pv, double pmt) {
        FinancialCalculator c = FinancialCalculator.getInstance();
        // Monthly periods, with FV 0 so the payment clears the whole loan.
        c.setNumPeriodsPerYear(12);
        c.setRegisterN(n);
        c.setRegisterIYR(iyr);
        c.setRegisterPV(pv);
        c.setRegisterPMT(pmt);
        c.setRegisterFV(0.0);
    }

    /** Chooses the drawer item and starts the report screen with the intent the app built. */
    private static PDFPreviewActivity openFromDrawer(DrawerRootActivity a, int item, Class<? extends PDFPreviewActivity> screen) {
        // Choosing a Share item makes the activity start an intent, which the shadow records
        // instead of launching.
        a.switchToFragmentWithName(a.getString(item));
        return open(shadowOf(a).getNextStartedActivity(), screen);
    }

    /** Starts the report screen with the intent the app built; its first layout builds the preview. */
    private static PDFPreviewActivity open(Intent start, Class<? extends PDFPreviewActivity> screen) {
        // The recorded intent must target the expected report subclass; the generated underscore
        // class is the one started.
        assertEquals(screen.getName(), start.getComponent().getClassName());
        // setup runs create, start, resume and makes the screen visible; idling then runs the work
        // posted to the main looper.
        PDFPreviewActivity p = Robolectric.buildActivity(screen, start).setup().get();
        ShadowLooper.idleMainLooper();
        return p;
    }

    /** Touches Send, waits for the PDF thread, and checks the chooser carries the written file. */
    private static File send(PDFPreviewActivity p) throws Exception {
        shadowOf(p).clickMenuItem(R.id.send);
        Intent chooser = null;
        // Polls for about ten seconds; getNextStartedActivity stays null until the PDF is written
        // and the chooser started.
        for (int i = 0; i < 500 && chooser == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(p).getNextStartedActivity();
        }
        assertNotNull("no chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(uri.getPath());
        // The attached file must lie directly in the external storage root, the directory the
        // storage test breaks.
        assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
        return file;
    }

    /** Checks the %PDF header and returns each text run shown on the pages (pdfjet deflates the page content). */
    private static List<String> pdfText(File file) throws Exception {
        List<String> runs = new ArrayList<String>();
        for (byte[] content : streams(file, false)) {
            // Finds each TJ text array; the numbers between strings in an array are spacing and
            // are ignored.
            Matcher array = Pattern.compile("\\[([^\\]]*)\\]\\s*TJ").matcher(new String(content, "ISO-8859-1"));
            while (array.find()) {
                StringBuilder run = new StringBuilder();
                Matcher hex = Pattern.compile("<([0-9A-Fa-f]*)>").matcher(array.group(1));
                while (hex.find()) {
                    // Decodes each hex string two digits at a time into one character. A trailing
                    // odd digit is dropped by the i + 1 bound, and an array with no hex strings
                    // adds an empty run.
                    for (int i = 0; i + 1 < hex.group(1).length(); i += 2) {
                        run.append((char) Integer.parseInt(hex.group(1).substring(i, i + 2), 16));
                    }
                }
                runs.add(run.toString());
            }
        }
        return runs;
    }

    /** Whether an image in the PDF (RGB samples) has a pixel of exactly this colour. */
    private static boolean pdfImageHasPixel(File file, int r, int g, int b) throws Exception {
        for (byte[] image : streams(file, true)) {
            // Steps three bytes a pixel and ignores a trailing partial triple. The mask turns
            // Java's signed bytes into 0 to 255 before comparing.
            for (int i = 0; i + 2 < image.length; i += 3) {
                if ((image[i] & 0xFF) == r && (image[i + 1] & 0xFF) == g && (image[i + 2] & 0xFF) == b) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The inflated streams of the PDF: its images, or everything else. */
    private static List<byte[]> streams(File file, boolean images) throws Exception {
        byte[] pdf = Files.readAllBytes(file.toPath());
        // ISO-8859-1 maps each byte to one char, so indexes in raw equal byte offsets into pdf,
        // which setInput relies on.
        String raw = new String(pdf, "ISO-8859-1");
        assertTrue(raw.startsWith("%PDF-"));
        List<byte[]> streams = new ArrayList<byte[]>();
        // 7 is the length of "stream\n", so at + 7 is where the stream's data begins, and each
        // later search starts past this keyword.
        for (int at = raw.indexOf("stream\n"); at >= 0; at = raw.indexOf("stream\n", at + 7)) {
            // The text from the last " obj" before the keyword holds this stream's dictionary;
            // only streams whose image subtype matches the requested kind are kept.
            if (raw.substring(raw.lastIndexOf(" obj", at), at).contains("/Subtype /Image") != images) {
                continue;
            }
            Inflater inflater = new Inflater();
            // The inflater is given the rest of the file; it stops at the end of the zlib data, so
            // the bytes that follow do no harm.
            inflater.setInput(pdf, at + 7, pdf.length - at - 7);
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                while (!inflater.finished() && !inflater.needsInput()) {
                    inflated.write(buffer, 0, inflater.inflate(buffer));
                }
            } catch (java.util.zip.DataFormatException notDeflated) {
                continue;
            }
            streams.add(inflated.toByteArray());
        }
        return streams;
    }
}
