/*
 * Drives the statistics editor that the Σ+ key and the shifted Σ− key open. Points are typed on
 * the editor keypad and checked while editing in FinancialCalculator.getInstance()'s statistical
 * series. The graph activity is followed and its view drawn on a Robolectric canvas, so the
 * squares it painted can be counted and placed. Leaving the editor saves the series, which is read
 * back through DBAdapter. That saved copy is compared with the in-memory one, which can still hold
 * an empty point.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.view.XYGraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The statistics editor (Σ+ / Σ− keys) and its graph. */
@RunWith(RobolectricTestRunner.class)
public class WorksheetsStatisticsTest {
    private static LinearLayout rows(StatisticalActivity s) {
        // Each point takes two child views, so point k sits at child 2k: point 3's fields are at
        // child 4.
        return (LinearLayout) s.findViewById(R.id.scrollViewContents);
    }

    /** The points as typed, "x,y" each. */
    private static String describe(StatisticalSeries series) {
        StringBuilder b = new StringBuilder();
        for (StatisticalPoint p : series) {
            // StringBuilder.append prints a missing x or y as "null", which shows an empty point
            // in the expected strings.
            b.append(b.length() == 0 ? "" : "|").append(p.getXString()).append(',').append(p.getYString());
        }
        return b.toString();
    }

    private static StatisticalSeries savedSeries(StatisticalActivity s) {
        DBAdapter db = new DBAdapter(s).openReadonly();
        // Robolectric gives each test a fresh database, so the first saved calculation is the
        // series just left.
        SavedStatisticalSeries saved = (SavedStatisticalSeries) db.fetchSavedCalculations().get(0);
        db.close();
        return saved.getSeries();
    }

    @Test
    public void sigmaPlusEditsPointsGraphsThemAndSavesOnLeaving() {
        DrawerRootActivity a = TestApp.start();
        TestApp.press(a, R.id.buttonSigmaPlus_FC_SigmaMinus);
        StatisticalActivity s = WorksheetsKeys.follow(a, StatisticalActivity.class);
        shadowOf(s).clickMenuItem(R.id.add);
        shadowOf(s).clickMenuItem(R.id.add);
        // Keypad input goes to the focused field, so the first point's x field must take focus
        // first.
        rows(s).getChildAt(0).findViewById(R.id.xEditText).requestFocus();
        // '>' is Next: x then y of each row in turn
        WorksheetsKeys.keypad(s, "1>2>2>4>3>5");
        // The series is read from the calculator singleton, so typed values reach it before any
        // save.
        assertEquals("1,2|2,4|3,5", describe(FinancialCalculator.getInstance().getStatisticalSeries()));

        shadowOf(s).clickMenuItem(R.id.graph);
        StatisticalGraphActivity g = WorksheetsKeys.follow(s, StatisticalGraphActivity.class);
        View graph = ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(XYGraphView.class, graph.getClass());
        Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // one square a point, left to right as x grows, higher up as y grows
        assertEquals(3, drawn.getRectPaintHistoryCount());
        RectF first = drawn.getDrawnRect(0).rect;
        RectF last = drawn.getDrawnRect(2).rect;
        // Screen y grows downward, so the point (3,5) has a smaller top than (1,2) and lies
        // higher.
        assertTrue(first.left < last.left && first.top > last.top);
        // Both squares must also lie inside the graph view's bounds.
        assertTrue(last.right <= graph.getWidth() && first.bottom <= graph.getHeight());

        rows(s).getChildAt(4).findViewById(R.id.yEditText).requestFocus();
        // The 0 goes after the existing 5, making y 50, which shows that the save takes the field
        // as it stands after the graph.
        WorksheetsKeys.keypad(s, "0");                       // edited after the graph was drawn
        s.onBackPressed();
        assertEquals("1,2|2,4|3,50", describe(savedSeries(s)));
    }

    @Test
    public void sigmaMinusDeletesAndReordersAndDropsAnEmptyPointOnSaving() {
        DrawerRootActivity a = TestApp.start();
        // The shifted Σ+ key opens the same editor as Σ+ alone.
        TestApp.press(a, R.id.buttonOrangeShift, R.id.buttonSigmaPlus_FC_SigmaMinus);
        StatisticalActivity s = WorksheetsKeys.follow(a, StatisticalActivity.class);
        shadowOf(s).clickMenuItem(R.id.add);
        shadowOf(s).clickMenuItem(R.id.add);
        rows(s).getChildAt(0).findViewById(R.id.xEditText).requestFocus();
        // Only two points are typed, so the third, added by the menu, stays empty.
        WorksheetsKeys.keypad(s, "1>2>3>5");

        shadowOf(s).clickMenuItem(R.id.deleteReorder);
        // The empty third point is described as "(none)" for both x and y.
        assertEquals("(none) :X\n(none) :Y", ((TextView) rows(s).getChildAt(4).findViewById(R.id.descriptionLabel)).getText().toString());
        // Moves the 3,5 point above 1,2, to child 0.
        rows(s).getChildAt(2).findViewById(R.id.upButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("3 :X\n5 :Y", ((TextView) rows(s).getChildAt(0).findViewById(R.id.descriptionLabel)).getText().toString());
        rows(s).getChildAt(0).findViewById(R.id.deleteButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Deleting the moved point leaves 1,2 and the empty point, which the in-memory series
        // still holds.
        assertEquals("1,2|null,null", describe(FinancialCalculator.getInstance().getStatisticalSeries()));
        assertEquals(4, rows(s).getChildCount());

        s.onBackPressed();
        // The saved copy has no empty point, though the in-memory series still held it.
        assertEquals("1,2", describe(savedSeries(s)));
    }
}
