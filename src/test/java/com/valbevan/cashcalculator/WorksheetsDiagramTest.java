package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cash-flow diagram, of the TVM registers (drawer) and of an uneven series (cash-flow editor). */
@RunWith(RobolectricTestRunner.class)
public class WorksheetsDiagramTest {
    /** Draws the diagram screen's view and lists what it drew: "up"/"down" for each blue/red arrow, then the texts. */
    private static List<String> drawn(CashFlowDiagramActivity d) {
        View diagram = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(diagram.getWidth(), diagram.getHeight(), Bitmap.Config.ARGB_8888));
        diagram.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = shadow.getDrawnLine(i);
            int color = line.paint.getColor();
            if (color == Color.BLUE && line.stopY < line.startY) {
                result.add("up");
            } else if (color == Color.RED && line.stopY > line.startY) {
                result.add("down");
            }
        }
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            result.add(shadow.getDrawnTextEvent(i).text);
        }
        return result;
    }

    @Test
    public void drawerDiagramShowsTheTvmRegisters() {
        DrawerRootActivity a = WorksheetsKeys.startWithLoan();
        TestApp.press(a, R.id.buttonPMT_CPN_PYR);
        TestApp.chooseInDrawer(a, R.string.drawer_open_cf_diagram);
        CashFlowDiagramActivity d = WorksheetsKeys.follow(a, CashFlowDiagramActivity.class);
        // PV received (up), three payments made (down), no FV arrow
        assertEquals(Arrays.asList("up", "down", "down", "down",
                "PV = 1,000.00", "3 payments of -340.02", "FV = 0.00", "12.00% Interest Per Year"), drawn(d));
    }

    /** Keys the flows into the cash-flow editor and draws its diagram. */
    private static List<String> editorDiagram(String keys) {
        DrawerRootActivity a = TestApp.start();
        TestApp.press(a, R.id.buttonCFj_VC_Nj);
        CashFlowActivity c = WorksheetsKeys.follow(a, CashFlowActivity.class);
        shadowOf(c).clickMenuItem(R.id.add);
        ((ViewGroup) c.findViewById(R.id.scrollViewContents)).getChildAt(0).findViewById(R.id.amountEditText).requestFocus();
        WorksheetsKeys.keypad(c, keys);
        shadowOf(c).clickMenuItem(R.id.graph);
        return drawn(WorksheetsKeys.follow(c, CashFlowDiagramActivity.class));
    }

    @Test
    public void editorDiagramShowsTheUnevenSeries() {
        // one arrow a period: CF0 paid out, then 300 twice and 500 received
        assertEquals(Arrays.asList("down", "up", "up", "up", "-1,000.00", "2 pmts of 300.00", "500.00"),
                editorDiagram("1000->300>2>500>1"));

        List<String> drawn = editorDiagram("1000->100>58>500>3");
        // 62 periods share the 20 arrows that fit; the 500s get none of their own but keep their label
        assertEquals(Arrays.asList("-1,000.00", "58 pmts of 100.00", "500.00"), drawn.subList(drawn.size() - 3, drawn.size()));
    }
}
