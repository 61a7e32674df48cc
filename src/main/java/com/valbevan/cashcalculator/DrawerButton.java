/*
 * Draws a three-bar menu icon on top of the normal button drawing, and darkens the icon while the
 * button is held down. Every constructor runs setup, which starts the icon in black and installs a
 * touch listener. ACTION_DOWN switches the color to dark grey, and ACTION_UP or ACTION_CANCEL
 * switches it back to black. Each change calls invalidate, so onDraw repaints using the Paint that
 * setColor just rebuilt.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class DrawerButton extends Button {
    /**
     * Kept in step with foregroundPaint by setColor, but not by setForegroundPaint.
     */
    private int color;
    /**
     * The Paint that onDraw fills the bars with; each setColor call replaces it.
     */
    private Paint foregroundPaint;

    public DrawerButton(Context context) {
        super(context);
        setup();
    }

    public DrawerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DrawerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {

        setColor(Color.BLACK);

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setColor(Color.argb(255,90,90,90));
                    DrawerButton.this.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setColor(Color.BLACK);
                    DrawerButton.this.invalidate();
                }
                // Returning false leaves the event unconsumed, so the Button's own press and click
                // handling still runs.
                return false;
            }
        });
    }

    // Draws three rounded bars (a "hamburger" icon)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every size is a fraction of the view. For a 100x100 view: bar width 80, bar height 8,
        // left margin 10, gap 18, corner radius about 3.8% of the width floored to 3. The bars
        // then span y 18–26, 44–52 and 70–78.
        int width = (int) (this.getWidth() * .8f);
        int height = (int) (this.getHeight() * .08f);
        int margin = (int) (this.getWidth() * .1f);
        int spacing = (int) (this.getHeight() * .18f);
        int cornerRadius = (int) Math.floor(this.getWidth() * .03846153846153846153846153846154);

        // Covers a paint cleared to null through setForegroundPaint.
        if (foregroundPaint == null) {
            setColor(Color.BLACK);
        }

        canvas.drawRoundRect(new RectF(margin, spacing * 1.f, margin + width, spacing * 1.f + height), cornerRadius, cornerRadius, foregroundPaint);
        canvas.drawRoundRect(new RectF(margin, spacing * 2.f + height, margin + width, spacing * 2.f + height + height), cornerRadius, cornerRadius, foregroundPaint);
        canvas.drawRoundRect(new RectF(margin, spacing * 3.f + height*2.f, margin + width, spacing * 3.f + height*2.f + height), cornerRadius, cornerRadius, foregroundPaint);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // A new Paint is made on each call, so a Paint taken earlier from getForegroundPaint keeps
        // its old color.
        foregroundPaint = new Paint();
        foregroundPaint.setColor(this.color);
        foregroundPaint.setStyle(Paint.Style.FILL);
    }

    public Paint getForegroundPaint() {
        return foregroundPaint;
    }

    /**
     * Does not change color, so getColor can disagree with the paint in use until the next
     * setColor.
     */
    public void setForegroundPaint(Paint foregroundPaint) {
        this.foregroundPaint = foregroundPaint;
    }
}
