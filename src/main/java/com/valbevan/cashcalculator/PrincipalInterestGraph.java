/*
 * Draws an amortization schedule as a chart on an Android view: faint green bars show each
 * payment's remaining balance against the larger of present and future value, while red and blue
 * segments show the interest and principal share of each payment as a fraction of the payment
 * amount. The constructors call init, which builds the paints once. onDraw rebuilds the chart
 * rectangle from the current size on every pass, then draws the bars, the gridlines with axis
 * labels, the curves, a dashed marker where principal first reaches interest, a legend and the
 * axes. onDraw reads the schedule without checking it, so setSchedule must run before the view is
 * first drawn.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PrincipalInterestGraph extends View {

    private AmortizationSchedule schedule;
    /**
     * Reused on every draw and refilled from the current view size, so no rectangle is allocated
     * per frame.
     */
    private RectF chartRegion;
    private Paint green;
    private Paint blue;
    private Paint red;
    private Paint black;
    private Paint lightGray;

    public PrincipalInterestGraph(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PrincipalInterestGraph(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public PrincipalInterestGraph(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.chartRegion = new RectF();
        this.lightGray = new Paint();
        lightGray.setARGB(255, 245, 245, 245);

        float fontSize = 20;

        this.black = new Paint();
        black.setTextAlign(Paint.Align.RIGHT);
        black.setTextSize(fontSize);

        this.red = new Paint();
        red.setColor(Color.RED);
        red.setTextAlign(Paint.Align.RIGHT);
        red.setTextSize(fontSize);

        this.blue = new Paint();
        blue.setColor(Color.BLUE);
        blue.setTextSize(fontSize);

        this.green = new Paint();
        // Alpha 32 of 255 keeps the balance bars faint; the same paint fills the balance legend
        // box.
        green.setARGB(32, 44, 194, 72);
        green.setTextSize(fontSize);

    }

    /**
     * Builds the simple name of the runtime class by cutting the package prefix from the full
     * name, so com.valbevan.cashcalculator.PrincipalInterestGraph logs under the tag
     * PrincipalInterestGraph.
     */
    protected void log(String mesg) {
        String fullClassName = getClass().getName();
        String packageName = getClass().getPackage().toString().replace("package ", "");
        String className = fullClassName.replace(packageName+".","");
        Log.d(className, mesg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // These paddings are fractions of the view size. bottomPadding is the y coordinate of the
        // x-axis, not a margin: for a height of 500, top is 60, bottom is 470 and the chart is 410
        // tall.
        float topPadding = getHeight()*0.12f;
        float rightPadding = getWidth()*0.06f;
        float bottomPadding = getHeight()-getHeight()*0.06f; // topPadding + chart height
        float leftPadding = getWidth()*0.1f;

        float indicatorLength = getWidth() * 0.03f;

        chartRegion.left = leftPadding;
        chartRegion.top = topPadding;
        chartRegion.right = getWidth() - rightPadding;
        chartRegion.bottom = bottomPadding;

        // This gives 20 horizontal gridlines at height/20 spacing, and 12 vertical ones at
        // width/12.
        float heightBetweenHashes = (chartRegion.height()/10f)/2;
        float widthBetweenHashes = (chartRegion.width()/6f)/2;
        // Each payment gets an equal slot. For 360 payments across a 900 pixel chart, each slot is
        // 2.5 pixels wide.
        float widthForBar = chartRegion.width()/((float)schedule.getN());

        // Balances are scaled against whichever of PV and FV is larger in size, so the largest
        // balance fills the chart height.
        float maxBalance = (float) Math.max(Math.abs(schedule.getPV()), Math.abs(schedule.getFV()));
        float balancePercentStart, balancePercentEnd;
        float interestPercentStart, interestPercentEnd;
        float principalPercentStart, principalPercentEnd;
        AmortizedPayment startPayment, endPayment;

        // Bars are drawn for payments 0 to N-2 here; the final payment's bar is drawn after the
        // loop.
        for(int i=0; i<schedule.getN()-1; i++) {
            // find x coords to start/end line segments
            float center = leftPadding + (i * widthForBar);
            // Bar i spans half a slot either side of leftPadding + i*widthForBar.
            float x_start = center - widthForBar/2f;
            float x_end =  center + widthForBar/2f;

            // get payment info
            startPayment = schedule.getPayment(i);
            endPayment = schedule.getPayment(i+1);

            interestPercentStart = (float) Math.abs(startPayment.getInterestPortionOfPayment() / schedule.getPMT());
            interestPercentEnd = (float) Math.abs(endPayment.getInterestPortionOfPayment() / schedule.getPMT());

            // A fraction of 1 puts the bar top at topPadding and 0 puts it at the axis. The bar
            // bottom stops one pixel above the axis line.
            balancePercentStart = (float) Math.abs(startPayment.getBalanceAfterPayment() / maxBalance);

            // draw balance remaining
            canvas.drawRect(
                    x_start,
                    topPadding + ((1f - balancePercentStart) * chartRegion.height()),
                    x_end,
                    bottomPadding-1f,
                    green);
        }
        // draw last balance remaining bar
        endPayment = schedule.getPayment(schedule.getN()-1);
        balancePercentEnd = (float) Math.abs(endPayment.getBalanceAfterPayment() / maxBalance);
        float center = leftPadding + ((schedule.getN()-1) * widthForBar);
        canvas.drawRect(
                center - widthForBar/2f,
                topPadding + ((1f - balancePercentEnd) * chartRegion.height()),
                center + widthForBar/2f,
                bottomPadding-1f,
                green);


        //Draw the vertical hashes on the y-axis
        black.setTextAlign(Paint.Align.RIGHT);
        // Only even rows get a label, which runs from 100 at the top down to 10 in steps of 5; odd
        // rows get a half-length tick.
        for(int i=0; i<20; i++) {
            float y = topPadding + (i*heightBetweenHashes);
            float tickLength = indicatorLength;
            if((i%2)==0) {
                // Shifting the baseline down by half the text size roughly centres the label on
                // its gridline.
                canvas.drawText(""+ ((20 - i) * 5), leftPadding - indicatorLength, y + (black.getTextSize()/2f), black);
            } else {
                tickLength = tickLength/2f;
            }
            canvas.drawLine(leftPadding + 1f, y, getWidth() - 1f, y, lightGray);
            // The tick straddles the y-axis, reaching slightly further to the left than to the
            // right.
            canvas.drawLine(leftPadding - tickLength / 2f - 2f, y, leftPadding + (tickLength/2f), y, black);
        }

        //Draw the horizontal tickmarks on the x-axis
        black.setTextAlign(Paint.Align.CENTER);
        float x;
        // Runs from 1 to 12, so the last line falls on the chart's right edge. Even lines are
        // labelled with the payment count N*i/12, truncated: for N=360, i=2 gives 60 and i=12
        // gives 360.
        for (int i=1; i<=12; i++) {
            x = leftPadding + (i * widthBetweenHashes);
            float tickHeight = indicatorLength;
            canvas.drawLine(x, topPadding, x, bottomPadding-2f, lightGray);
            if((i%2)==0) {
                if(i>0) {
                    float percent = ((float) i/12f);
                    int payNum = (int)(schedule.getN()*percent);
                    canvas.drawText("" + payNum, x, bottomPadding - tickHeight, black);
                }
            } else {
                tickHeight = tickHeight/2f;
            }
            canvas.drawLine(x, bottomPadding+tickHeight/2f, x, bottomPadding - tickHeight/2f, black);
        }

        // draw the interest and principal
        Paint dashedGray;
        red.setStrokeWidth(4);
        blue.setStrokeWidth(4);
        // The crossover marker can only appear if the first payment's principal is below its
        // interest. After the flag is cleared, no further crossings are marked.
        boolean principalWasPrevLessThanInterest = false;
        startPayment = schedule.getPayment(0);
        if(startPayment.getPrincipalPortionOfPayment()<startPayment.getInterestPortionOfPayment()) {
            principalWasPrevLessThanInterest = true;
        }
        for(int i=0; i<schedule.getN()-1; i++) {

            // find x coords to start/end line segments
            center = leftPadding + (i * widthForBar);
            float x_start = center - widthForBar/2f;
            float x_end =  center + widthForBar/2f;

            // get payment info
            startPayment = schedule.getPayment(i);
            endPayment = schedule.getPayment(i+1);

            // generate percentages toward payment amount
            interestPercentStart = (float) Math.abs(startPayment.getInterestPortionOfPayment() / schedule.getPMT());
            interestPercentEnd = (float) Math.abs(endPayment.getInterestPortionOfPayment() / schedule.getPMT());
            principalPercentStart = (float) Math.abs(startPayment.getPrincipalPortionOfPayment() / schedule.getPMT());
            principalPercentEnd = (float) Math.abs(endPayment.getPrincipalPortionOfPayment() / schedule.getPMT());

            // draw interest amount
            if(interestPercentStart<1f && interestPercentEnd<1f) {
                canvas.drawLine(
                        x_start,
                        topPadding + ((1f - interestPercentStart) * chartRegion.height()),
                        x_end,
                        topPadding + ((1f - interestPercentEnd) * chartRegion.height()),
                        red);
            }

            // draw principal amount
            if(principalPercentStart<1f && principalPercentEnd<1f) {
                canvas.drawLine(
                        x_start,
                        topPadding + ((1f - principalPercentStart) * chartRegion.height()),
                        x_end,
                        topPadding + ((1f - principalPercentEnd) * chartRegion.height()),
                        blue);
            }

            // draw the crossover line where principal portion reaches interest portion
            if(principalWasPrevLessThanInterest) {
                // The first payment whose principal is at least its interest gets the marker,
                // drawn at that payment's left slot edge.
                if(startPayment.getPrincipalPortionOfPayment()>=startPayment.getInterestPortionOfPayment()) {
                    principalWasPrevLessThanInterest=false;

                    // This paint is created only when a crossing is found, so at most once per
                    // draw.
                    dashedGray = new Paint();
                    dashedGray.setColor(Color.DKGRAY);
                    dashedGray.setStyle(Paint.Style.STROKE);
                    dashedGray.setPathEffect(new DashPathEffect(new float[]{10,10}, 0));

                    // The dashed line starts 10 pixels below the interest curve's point and runs
                    // down to the x-axis.
                    canvas.drawLine(
                        x_start,
                        topPadding + 10f + ((1f - interestPercentStart) * chartRegion.height()),
                        x_start,
                        bottomPadding,
                        dashedGray);


                    black.setTextAlign(Paint.Align.LEFT);
                    float yOfCrossOverPoint = (topPadding + ((1f - interestPercentStart) * chartRegion.height()));
                    float heightOfLabel = (bottomPadding-yOfCrossOverPoint);
                    // The payment number is placed halfway between the crossover point and the
                    // axis, just right of the dashed line.
                    canvas.drawText("" + startPayment.getPaymentNumber(), x_start + 10f, bottomPadding-heightOfLabel/2f, black);
                }
            }
        }

        // The legend sits centred in the top padding band, with boxes half the band tall. Boxes
        // start at fixed pixel offsets of 15, 180 and 360 from the y-axis.
        float legendYStart = topPadding/2f;
        float legendBoxWidth = 30;
        float legendBoxTextPadding = 15;
        float legendX;

        legendX = leftPadding + legendBoxWidth/2;
        black.setTextAlign(Paint.Align.LEFT);
        canvas.drawRect(legendX, legendYStart - (topPadding/4f), legendX + legendBoxWidth, legendYStart + (topPadding/4f), green);
        canvas.drawText("Balance %", legendX + legendBoxWidth + legendBoxTextPadding, legendYStart + (topPadding/6), black);

        legendX = leftPadding + (legendBoxWidth*6);
        canvas.drawRect(legendX, legendYStart - (topPadding/4f), legendX + legendBoxWidth, legendYStart + (topPadding/4f), blue);
        canvas.drawText("Principal %", legendX + legendBoxWidth + legendBoxTextPadding, legendYStart + (topPadding/6), black);

        legendX = leftPadding + (legendBoxWidth*12);
        canvas.drawRect(legendX, legendYStart - (topPadding/4f), legendX + legendBoxWidth, legendYStart + (topPadding/4f), red);
        canvas.drawText("Interest %", legendX + legendBoxWidth + legendBoxTextPadding, legendYStart + (topPadding/6), black);

        //Draw the x and y axis
        canvas.drawLine(0, bottomPadding, getWidth(), bottomPadding, black);
        canvas.drawLine(leftPadding, 0, leftPadding, getHeight(), black);
    }

    public AmortizationSchedule getSchedule() {
        return schedule;
    }

    /**
     * This only stores the reference and does not request a redraw; the chart reflects the new
     * schedule on the view's next draw pass.
     */
    public void setSchedule(AmortizationSchedule schedule) {
        this.schedule = schedule;
    }
}
