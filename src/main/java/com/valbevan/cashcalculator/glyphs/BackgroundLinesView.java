/*
 * Draws a grid backdrop for a view. Any of the three constructors calls setup, which builds two
 * paints once: a dark fill and a grey stroke one density-independent pixel wide. On each redraw,
 * onDraw fills the whole canvas with the fill paint. It then spaces vertical and horizontal lines
 * evenly across the canvas with the stroke paint.
 */
package com.valbevan.cashcalculator.glyphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valbevan.cashcalculator.R;

public class BackgroundLinesView extends View {

    /**
     * These are divisors of the width and height. They are floats so the spacing division keeps
     * its fraction.
     */
    private float numLinesVertical = 5;
    private float numLinesHorizontal = 8;

    private Paint backgroundPaint;
    private Paint linePaint;

    public BackgroundLinesView(Context context) {
        super(context);
        setup();
    }

    public BackgroundLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BackgroundLinesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.darkgrey));
        backgroundPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setColor(Color.argb(255, 102, 102, 102));
        // Converts 1dp to pixels for this screen's density, so the lines keep the same physical
        // thickness; at density 2 this gives 2 pixels.
        float valueInDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 1, getResources().getDisplayMetrics());

        linePaint.setStrokeWidth(valueInDp);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // fill background
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        // draw lines
        // vertical
        float separation = (float)canvas.getWidth() / numLinesVertical;
        // Starts one gap in, so no line sits on the left edge; a width of 500 gives lines at 100,
        // 200, 300 and 400.
        for(float x = separation; x < canvas.getWidth(); x += separation) {
            canvas.drawLine(x, 0, x, getHeight(), linePaint);
        }
        // horizontal
        separation = (float)getHeight()/numLinesHorizontal;
        // Starts at 0, so the top edge also gets a line; a height of 800 gives lines at 0, 100,
        // and so on up to 700.
        for (float y = 0; y < getHeight(); y += separation) {
            canvas.drawLine(0, y, getWidth(), y, linePaint);
        }
    }
}
