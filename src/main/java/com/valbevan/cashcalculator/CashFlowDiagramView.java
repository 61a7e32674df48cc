/*
 * Draws a cash-flow diagram as an Android view: a horizontal time axis at half height, with arrows
 * going up for positive amounts (blue) and down for negative ones (red), plus text labels. onDraw
 * picks one of two modes. The uneven cash-flow mode is used when the shared FinancialCalculator's
 * last TVM calculation was uneven and a series was captured at construction. Otherwise the
 * amortization mode reads the PV, PMT, FV and I/YR registers from that calculator. Both modes
 * scale amounts through normalizeArray into fractions of maxDrawableHeight, which is only set in
 * onSizeChanged, so arrows have their real lengths only after the view has been sized. The update
 * methods store a value, drop the series for the TVM inputs, and invalidate the view.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Arrow lengths are maxDrawableHeight times a normalized magnitude in [-1, 1]. Horizontal spacing
 * is derived from the view width, and no mark is ever placed closer than
 * minPaddingBetweenPayments.
 */
public class CashFlowDiagramView extends View {
    
    private final static String TAG = "CashFlowDiagramView";
    /**
     * These three indexes must match the order in which normalizedAmortizationValues adds PV, PMT
     * and FV.
     */
    private final static int INDEX_PV_MAGNITUDE = 0;
    private final static int INDEX_PMT_MAGNITUDE = 1;
    private final static int INDEX_FV_MAGNITUDE = 2;
    /**
     * Pixels per dp, which turns the dp-based paddings below into pixels.
     */
    private final float density;
    /**
     * Base spacing unit of 5 dp in pixels; with density 2 it is 10 px. Axis insets, arrow heads
     * and label gaps are multiples of it.
     */
    private final float minPadding;
    /**
     * Smallest allowed gap between adjacent period marks (15 dp, so 30 px at density 2); the
     * period-fitting code drops periods rather than go below it.
     */
    private final float minPaddingBetweenPayments;
    private Paint negativeValuePaint;
    private Paint positiveValuePaint;
    private Paint zeroValuePaint;
    /**
     * Height of the digit "0", set as a side effect of calculateMaxDrawableHeight and zero until
     * the first size change; it is used to push labels below the axis down by one line.
     */
    private float textHeight;
    /**
     * Longest arrow in pixels, which is a normalized magnitude of 1.0.
     */
    private float maxDrawableHeight;
    /**
     * The n, iyr, pv, pmt and fv fields are only stored here for the getters and
     * largestValueIsPositive; the amortization drawing reads the calculator registers instead. npv
     * and irryr, by contrast, feed the legend of the series mode.
     */
    private Double n;
    private Double iyr;
    private Double pv;
    private Double pmt;
    private Double fv;
    private Double npv;
    private Double irryr;
    /**
     * When true, onDraw outlines the whole view with a 2 px border.
     */
    private boolean shouldDrawEdgeStroke;
    private FinancialCalculator calculator;
    private Formatter formatter;
    /**
     * Non-null only when setDefaultValues took it from the calculator; any TVM update method sets
     * it to null, which permanently switches onDraw to amortization mode.
     */
    private CashFlowSeries cashFlowSeries;
    /**
     * Selects the short "x%" interest label instead of "x% Interest Per Year".
     */
    private boolean useSmallIYRFormat = false;

    /**
     * Each constructor repeats the density-derived setup because those fields are final and can
     * only be assigned in a constructor. setDefaultValues runs last, once the paddings exist.
     */
    public CashFlowDiagramView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        minPadding = 5 * density;  
        minPaddingBetweenPayments = minPadding * 3;
        setDefaultValues(context);
    }

    public CashFlowDiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        minPadding = 5 * density;  
        minPaddingBetweenPayments = minPadding * 3;
        setDefaultValues(context);
    }
    
    public CashFlowDiagramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        minPadding = 5 * density;  
        minPaddingBetweenPayments = minPadding * 3;
        setDefaultValues(context);
    }
    
    /**
     * Captures the calculator's uneven series, PV and I/YR only when a series exists and the last
     * calculation used it. It then builds the three paints, taking the text size from the theme's
     * small text appearance.
     */
    private void setDefaultValues(Context context) {
        calculator = FinancialCalculator.getInstance();        
        if (calculator.getCashFlowSeries() != null && calculator.lastTVMCalculationWasUnevenCashflow()) {
            cashFlowSeries = calculator.getCashFlowSeries(); 
            pv = calculator.getRegisterPV();
            iyr = calculator.getRegisterIYR();
        }
        formatter = Formatter.getInstance();     
        

        TypedValue typedValue = new TypedValue();
        Theme theme = context.getTheme();
        // Resolving with resolveRefs true leaves the style resource id in typedValue.data, which
        // obtainStyledAttributes then reads textSize from.
        theme.resolveAttribute(android.R.attr.textAppearanceSmall, typedValue, true);
        int[] textSizeAttr = new int[]{android.R.attr.textSize};
        int indexOfAttrTextSize = 0;
        TypedArray a = context.obtainStyledAttributes(typedValue.data, textSizeAttr);
        // Falls back to -1 when the style defines no textSize.
        int textSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        Log.d("CFDV","textSize: "  + textSize);
        // A TypedArray must be recycled after use so the framework can reuse it.
        a.recycle();
        Typeface font = Typeface.create("Helvetica", Typeface.NORMAL);
        
        // Only this paint gets a text size, so it serves all text, the axis, tick marks and box
        // borders, while the other two paints are used only for arrows.
        zeroValuePaint = new Paint();
        zeroValuePaint.setColor(Color.BLACK);
        zeroValuePaint.setStyle(Paint.Style.FILL);
        zeroValuePaint.setTypeface(font);
        zeroValuePaint.setTextSize(textSize);
        zeroValuePaint.setAntiAlias(true);
        // The first axis line drawn in onDraw uses this width; onDraw later changes it in place.
        zeroValuePaint.setStrokeWidth(density);
        
        negativeValuePaint = new Paint();
        negativeValuePaint.setColor(Color.RED);
        negativeValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        negativeValuePaint.setAntiAlias(true); 
        negativeValuePaint.setStrokeWidth(density);
        
        positiveValuePaint = new Paint();
        positiveValuePaint.setColor(Color.BLUE);
        positiveValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        positiveValuePaint.setAntiAlias(true); 
        positiveValuePaint.setStrokeWidth(density);        
    }
    
    /**
     * Stores the size as both the minimum and the measured dimension, so the view asks for at
     * least this much space on later layouts.
     */
    public void resize(int width, int height) {
        this.setMinimumWidth(width);
        this.setMinimumHeight(height);        
        setMeasuredDimension(width, height);
        
    }
    
    /**
     * maxDrawableHeight depends on getHeight, so it is recalculated here whenever the height can
     * change.
     */
    @Override 
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("CF", "new size: w: " + w + " h: " + h);
        maxDrawableHeight = calculateMaxDrawableHeight();
    }
    
    @Override 
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float width = getWidth();   
        // Flooring keeps the axis on a whole pixel row; a height of 301 gives y 150.
        float timeAxisY = (float) Math.floor(height/2);
        canvas.drawLine(minPadding * 2, timeAxisY, width - minPadding * 2, timeAxisY, zeroValuePaint);
        // Labels and tick marks drawn after this use width 1, while the axis above used whatever
        // width the paint held from construction or from the previous draw's border.
        zeroValuePaint.setStrokeWidth(1);
        if (calculator.lastTVMCalculationWasUnevenCashflow() && cashFlowSeries != null) {                  
            drawCashFlowSeries(canvas, timeAxisY);              
        } else {
            drawAmortization(canvas, timeAxisY);
        }
        if (shouldDrawEdgeStroke) {
            zeroValuePaint.setStrokeWidth(2);
            canvas.drawLine(0, 0, width - 0, 0, zeroValuePaint);
            canvas.drawLine(0, 0, 0, height - 0, zeroValuePaint);
            canvas.drawLine(width - 0, 0, width - 0, height - 0, zeroValuePaint);
            canvas.drawLine(0, height - 0, width - 0, height - 0, zeroValuePaint);
        }
    }
    
    /**
     * Draws the three TVM values and the interest box in a fixed order on one shared magnitude
     * list, so PV, PMT and FV arrows are scaled against each other.
     */
    public void drawAmortization(Canvas canvas, float timeAxisY) {
        List<Double> tvmValueMagnitudes = normalizedAmortizationValues();
        drawPresentValue(canvas, timeAxisY, tvmValueMagnitudes);
        drawPayments(canvas, timeAxisY, tvmValueMagnitudes);
        drawFutureValue(canvas, timeAxisY, tvmValueMagnitudes);        
        drawInterestRate(canvas, tvmValueMagnitudes);        
    }
    
    /**
     * The PV arrow sits at the left end of the axis (x = 2 * minPadding). A value within 1e-8 of
     * zero gets no arrow, and its label sits half a padding from the axis.
     */
    private void drawPresentValue(Canvas canvas, float timeAxisY, List<Double> tvmValueMagnitudes) {
        Double pv = calculator.getRegisterPV();
        if (pv != null) {
            float xOfArrowLine = minPadding * 2;
            float heightOfArrowLine = 0;
            if (Math.abs(pv) < .00000001) {
                // no arrow because value is zero
            } else {
                Double pvMagnitude = tvmValueMagnitudes.get(INDEX_PV_MAGNITUDE);
                heightOfArrowLine = (float) (maxDrawableHeight * pvMagnitude);
                drawArrow(canvas, new PointF(xOfArrowLine, timeAxisY), heightOfArrowLine);            
            }
            String pvString= "PV = " + formatter.getFloatStringFromNumber(pv);

            Double pmt = calculator.getRegisterPMT();            
            // PMT is passed so the label can move to the other side of the axis when same-signed
            // payments are larger than PV.
            float yLocationOfLabel = calculateYLocationOfLabel(timeAxisY, heightOfArrowLine, pv, pmt);
            canvas.drawText(pvString, (xOfArrowLine - minPadding * .5f), yLocationOfLabel , zeroValuePaint);
        }      
    }

    /**
     * Draws evenly spaced payment arrows, or tick marks when PMT is absent or zero, between the PV
     * and FV ends. It then adds a centred summary label such as "12 payments of x". It does
     * nothing only when both N and PMT are null; a null N counts as one period.
     */
    private void drawPayments(Canvas canvas, float timeAxisY, List<Double> tvmValueMagnitudes) {
        Double n = calculator.getRegisterN();
        Double pmt = calculator.getRegisterPMT();
        if (n == null && pmt == null) {
            return;
        }
        // These bounds reserve one minimum gap inside each end of the axis. With width 400 and
        // density 2, the drawable width is 400 - 40 - 60 = 300 px.
        float paymentLinesBeginAt = minPadding * 2 + minPaddingBetweenPayments;
        float paymentLinesEndAt = getWidth() - minPadding * 2 - minPaddingBetweenPayments;        
        if (n == null) {
            n = 1d;
        }       
        float drawableWidth = paymentLinesEndAt - paymentLinesBeginAt;
        
        // With 300 px and n = 12, the spacing of 25 px is below 30, so only 10 periods are drawn
        // at 30 px. With n = 5, the spacing is 60 px.
        CashFlowDiagramRegionMetrics regionMetrics = this.getRegionMetrics(n.floatValue(), drawableWidth);
        float paddingBetweenPayments = regionMetrics.getSpacingBetweenPeriods();
        float numPeriodsToDraw = regionMetrics.getNumPeriodsToDraw();       
        
        // The start is recomputed with the real spacing, so the last mark lands one spacing before
        // the FV end. With n = 5 and the numbers above, the arrows sit at x = 80, 140, 200, 260
        // and 320.
        paymentLinesBeginAt = minPadding * 2 + paddingBetweenPayments;
        float currentX = paymentLinesBeginAt;
        float heightOfArrowLine = 0;
        if (pmt != null && Math.abs(pmt) > 0) {
            Double pmtMagnitude = tvmValueMagnitudes.get(INDEX_PMT_MAGNITUDE);
            heightOfArrowLine = (float) (maxDrawableHeight * pmtMagnitude);               
            // numPeriodsToDraw is a float, so a fractional n such as 2.5 draws 3 marks.
            for (int i = 0; i < numPeriodsToDraw; ++i) {
                drawArrow(canvas, new PointF(currentX, timeAxisY), heightOfArrowLine);
                currentX += paddingBetweenPayments;
            }
            float f = pmtMagnitude < 0 ? -1 : 1;  
            // The label is placed at least 30 px from the axis in the arrow's direction, so it
            // clears short arrows; drawArrow stretches any arrow to at least 20 px.
            heightOfArrowLine = f * Math.max(30, Math.abs(heightOfArrowLine));                      
        } else {
            for (int i = 0; i < numPeriodsToDraw; ++i) {
                drawTickMark(canvas, new PointF(currentX, timeAxisY)); 
                currentX += paddingBetweenPayments;
            }
        }
        // intValue truncates, so n = 12.7 is labelled as 12 payments.
        String formattedN = formatter.getIntegerStringFromNumber(n.intValue());
        String formattedPMT = pmt == null ?  "" : formatter.getFloatStringFromNumber(pmt);
        String paymentsString = n.intValue() == 1 ? "payment" : "payments";
        String receivedString = pmt != null && pmt > 0 ? " received" : "";
        StringBuilder labelBuilder = new StringBuilder();
        labelBuilder.append(formattedN).append(" ").append(paymentsString).append(" of ").append(formattedPMT).append(receivedString);

        String labelString = labelBuilder.toString();
        double pmtValue = pmt == null ? 0 : pmt;
        // Passing half the payment as the comparison value makes the ratio checked in
        // calculateYLocationOfLabel 0.5 or less. The label therefore always sits just beyond the
        // arrow tip rather than beside the axis.
        float yLocationOfLabel = calculateYLocationOfLabel(timeAxisY, heightOfArrowLine, pmtValue, pmtValue * .5);
        Rect textSize = new Rect();
        zeroValuePaint.getTextBounds(labelString, 0, labelString.length(), textSize);        
        // Centres the text horizontally using the right edge of its bounds as its width.
        canvas.drawText(labelString, (getWidth()/2f) - (textSize.right/2f), yLocationOfLabel , zeroValuePaint);        
    }
    
    /**
     * Draws the interest rate in a white framed box on the side of the axis away from the payment
     * arrows. The box is below the axis when PMT is positive or null, and above it when PMT is
     * negative. It returns without drawing when I/YR is null.
     */
    public void drawInterestRate(Canvas canvas, List<Double> tvmValueMagnitudes) {
        Double iyr = calculator.getRegisterIYR();
        Double pmt = calculator.getRegisterPMT();
        if (iyr == null) {
            return;
        }
        Double pv = calculator.getRegisterPV();
        Double fv = calculator.getRegisterFV();
        float sign = 1;
        if (pmt != null) {
            sign = pmt < 0 ? -1 : 1;
        }
        String iYRString= formatter.getFloatStringFromNumber(iyr);
        String labelFormat = "%s%% Interest Per Year";
        if (useSmallIYRFormat) {
            labelFormat = "%s%%";
        }
        String iYRLabel = String.format(labelFormat, iYRString);
        Rect textSize = new Rect();
        zeroValuePaint.getTextBounds(iYRLabel, 0, iYRLabel.length(), textSize);

        float fullHeight = getHeight();
        // With height 400, minPadding 10 and text height 20, a positive sign gives 165 + 20 - 15 =
        // 170, which puts the box top at 200 + 170 - 35 = 335. A negative sign gives -165 + 20 =
        // -145, which puts the top at 20.
        float offsetFromAxis = sign * ((fullHeight * .5f) - minPadding * 3.5f);
        float textHeight = textSize.bottom - textSize.top;
        if (sign < 0) {
            offsetFromAxis += textHeight;                
        } else {
            offsetFromAxis += textHeight - minPadding * 1.5f;
        }    

        
        float timeAxisY = fullHeight/2f;
        float width = ((float)textSize.right) + minPadding * 2;
        float height = textHeight + minPadding * 2 + 0;
        float left = (getWidth()/2f) - (textSize.right/2f) - minPadding * .5f; 
        // A zero-valued end has no arrow, so the box moves into that free space. A near-zero FV
        // puts it at the right edge, and a near-zero PV puts it at the left edge; otherwise it
        // stays centred.
        if (pv != null && fv != null) {
            if (Math.abs(fv) < .1 && Math.abs(pv) > .1) {
                // put it to the right
                left = getWidth() - minPadding - width;
            } else if (Math.abs(pv) < .1 && Math.abs(fv) > .1) {
                // put it to the left
                left = minPadding;
            }
        }
        float top = ( timeAxisY + offsetFromAxis) - ( minPadding * 1.5f + textHeight);
        RectF box = new RectF(left, top, left + width, top + height);
        drawBox(canvas, box, iYRLabel, zeroValuePaint);
    }

    /**
     * The FV arrow sits at the right end of the axis, and its label is right-aligned to end at the
     * arrow's x. It returns without drawing when FV is null.
     */
    private void drawFutureValue(Canvas canvas, float timeAxisY, List<Double> tvmValueMagnitudes) {
        Double fv = calculator.getRegisterFV();
        if (fv == null)
            return;
        
        double fvMagnitude = tvmValueMagnitudes.get(INDEX_FV_MAGNITUDE);  
                        
        float endOfTimeX = getWidth() - minPadding * 2;
        String fvString = "FV = " + formatter.getFloatStringFromNumber(fv);
        Rect textSize = new Rect();
        zeroValuePaint.getTextBounds(fvString, 0, fvString.length(), textSize);
        float xLocationOfLabel = endOfTimeX - textSize.right;
        
        Double pmt = calculator.getRegisterPMT();        
        float heightOfArrowLine = 0;
        if (Math.abs(fv) < .00000001) {
            // no arrow because value is zero
        } else {
            heightOfArrowLine = (float) (maxDrawableHeight * fvMagnitude);
            drawArrow(canvas, new PointF(endOfTimeX, timeAxisY), heightOfArrowLine);
        }
        float yLocationOfLabel = calculateYLocationOfLabel(timeAxisY, heightOfArrowLine, fv, pmt);
        canvas.drawText(fvString, xLocationOfLabel, yLocationOfLabel , zeroValuePaint);         
    }

    /**
     * The order PV, PMT, FV is what the INDEX constants rely on. Logarithmic scaling keeps a small
     * payment visible next to a large PV or FV.
     */
    private List<Double> normalizedAmortizationValues() {
        List<Double> values = new LinkedList<Double>();
        values.add(calculator.getRegisterPV());
        values.add(calculator.getRegisterPMT());
        values.add(calculator.getRegisterFV());
        return this.normalizeArray(values, false);
    }
    
    /**
     * Returns one value in [-1, 1] per input, keeping each input's sign, with the largest
     * comparable value mapped to 1. For log scaling with inputs 100, -1000 and null, the smallest
     * non-zero value is 100. The comparable values are 1, ln(10) + 1 = 3.30 and 1e-8, which
     * normalize to 0.30, -1 and about 3e-9.
     */
    private List<Double> normalizeArray(List<Double> values, boolean useLinearScaling) {
        List<Double> normalizedValues = new ArrayList<Double>(values.size());
        List<Double> signArray = new ArrayList<Double>(values.size());
        double max = 0;
        // Start value larger than any expected amount; the check after the loop detects that no
        // non-zero value was seen.
        double lowestNonZero = 1000000000000000000d;
        for (Double number : values) {
            if (number != null) {
                double mag = Math.abs(number);
                if (mag > 0 && mag < lowestNonZero) {
                    lowestNonZero = mag;
                }
            }
        }
        // With no non-zero input, a divisor of 1 is used, so zeros and nulls stay near 0 instead
        // of dividing by the sentinel.
        if (lowestNonZero > 100000000000000000d) {
            lowestNonZero = 1;
        }
        for (int i = 0; i < values.size(); i ++) {
            Double number = values.get(i);
            if (number != null) {
                double comparableValue;
                if (useLinearScaling) {
                    comparableValue = this.linearValueForComparison(number, lowestNonZero);
                } else {                    
                    comparableValue = this.logarithmicValueForComparison(number, lowestNonZero);
                }
                if (comparableValue > max) {
                    max = comparableValue;
                }
                normalizedValues.add(comparableValue);
                if (number < 0) {
                    signArray.add(-1d);
                } else {
                    signArray.add(1d);
                }
            } else {
                // A null becomes a tiny positive value, which keeps list positions aligned with
                // the inputs.
                normalizedValues.add(.00000001);                
                signArray.add(1d);
                
            }
        }
        for (int i = 0; i < normalizedValues.size(); i ++) {
            double normalizedDouble = normalizedValues.get(i);
            // When every value is zero, max stays 0 and the values are left undivided, which
            // avoids a division by zero.
            normalizedDouble = max > 0 ? normalizedDouble / max : normalizedDouble;
            double signNumber = signArray.get(i);
            normalizedValues.set(i, normalizedDouble * signNumber);           
        }
        return normalizedValues;
    }
    
    /**
     * Because scalingFactor is the smallest non-zero magnitude, any non-zero input gives a ratio
     * of at least e, so the result is at least 1. A zero input maps to ln 1 = 0, keeping "no
     * amount" distinct from "smallest amount".
     */
    private double logarithmicValueForComparison(Double number, double scalingFactor) {
        double comparableValue = .00000001;
        if (number != null) {
            double mag = Math.abs(number * Math.E / scalingFactor);
            if (mag < .00000001) {
                mag = 1;
            }
            comparableValue = Math.log(mag);
        }
        return comparableValue;
    }

    /**
     * Plain ratio to the smallest non-zero magnitude; counts 10 and 2 become 5 and 1, and then 1
     * and 0.2 after normalizing.
     */
    private double linearValueForComparison(Double number, double scalingFactor) {
        double comparableValue = .00000001;
        if (number != null) {
            comparableValue = Math.abs(number/scalingFactor);
        }
        return comparableValue;
    }
    
    /**
     * Half the height minus three paddings and one digit's height leaves room for a label beyond
     * the longest arrow. With height 400, padding 10 and a text height of 20, the result is 150.
     */
    private float calculateMaxDrawableHeight() {
        Rect textBounds = new Rect();
        zeroValuePaint.getTextBounds("0", 0, 1, textBounds);
        textHeight = textBounds.height();
        return getHeight()/2f - minPadding * 3 - textHeight;
    }
    
    /**
     * Marks a period that has no amount with a short vertical line of minPadding on each side of
     * the axis.
     */
    public void drawTickMark(Canvas canvas, PointF point) {
        canvas.drawLine(point.x, point.y -  minPadding, point.x, point.y +  minPadding, zeroValuePaint);
    }
    
    
    /**
     * A positive height points up, because the canvas y grows downward. Lengths under 20 px are
     * stretched to 20 with a half-size head, so a zero height becomes a short upward blue arrow;
     * callers draw a tick mark or nothing for zero amounts.
     */
    public void drawArrow(Canvas canvas, PointF point, float height) {
        float sizeOfArrowHead = minPadding;
        float minHeight = 20;
        if (height < 0) {
            if (Math.abs(height) < minHeight) {
                height = 0 - minHeight;
                sizeOfArrowHead = minPadding/2;
            }
            // Flipping the head offset puts the head's base above a downward tip. For a point
            // (100, 200) and height -50, the tip is (100, 250) and the base corners are (110, 240)
            // and (90, 240).
            sizeOfArrowHead *= -1;
        } else {
            if (height < minHeight) {
                height = minHeight;
                sizeOfArrowHead = minPadding/2;
            }
        }
        PointF arrowTipPointF = new PointF(point.x, point.y - height);
        PointF arrowHeadLeftPointF = new PointF(point.x - sizeOfArrowHead, point.y - height + sizeOfArrowHead);
        PointF arrowHeadRightPointF = new PointF(point.x + sizeOfArrowHead, point.y - height + sizeOfArrowHead);
                
        Paint paint;
        if (height < 0) {
            paint = negativeValuePaint;
        } else if (height > 0) {
            paint = positiveValuePaint;
        } else {
            paint = zeroValuePaint;
        }
        
        // draw line
        canvas.drawLine(point.x, point.y, arrowTipPointF.x, arrowTipPointF.y, paint);
        
        // draw arrow head
        Path path = new Path();
        // The path is a closed triangle from the tip to the two base corners; with a
        // FILL_AND_STROKE paint it draws a solid head.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(arrowTipPointF.x, arrowTipPointF.y);
        path.lineTo(arrowHeadLeftPointF.x,arrowHeadLeftPointF.y);
        path.lineTo(arrowHeadRightPointF.x, arrowHeadRightPointF.y);
        path.lineTo(arrowTipPointF.x, arrowTipPointF.y);
        //Fill it
        canvas.drawPath(path, paint);       

    }
        
    /**
     * Places a label half a padding beyond the arrow tip on the value's side. Labels below the
     * axis drop by textHeight because text is drawn upward from its baseline.
     */
    private float calculateYLocationOfLabel(float timeAxisY, float heightOfArrowLine, double value, Double pmt) {
        float distanceFromAxis = Math.abs(heightOfArrowLine) + minPadding * .5f;
        float sign = value < 0 ? -1 : 1;
        float yLocationOfLabel = timeAxisY - distanceFromAxis * sign;
        if (sign < 0) {
            yLocationOfLabel += textHeight;
        }
        if (pmt != null) {
            double denominator = value;
            if (Math.abs(denominator) < .00000001) {
                denominator = .00000001;
            }

            // A same-signed payment larger than the value would draw its arrows over that label,
            // so the label moves next to the axis on the opposite side. For PV 100 and PMT 500,
            // the ratio is 5 and the label goes just under the axis; for PV -100 and PMT -500, it
            // goes just above. Opposite signs give a negative ratio and keep the default spot.
            if (pmt / denominator > 1) {
                yLocationOfLabel = timeAxisY + minPadding * sign;
                if (pmt > 0) {
                    yLocationOfLabel += textHeight;
                }            
            }
        }
        return yLocationOfLabel;
    }   
    
    
    
    /**
     * Copies only flows whose repetition count is valid, and substitutes "0" for an invalid
     * amount, so the later parsing works on usable strings. It reads cashFlowSeries, which the
     * caller must have checked is non-null.
     */
    private void populateCleanCashFlowSeries(CashFlowSeries cleanSeries) {
        for (CashFlow cashFlow : cashFlowSeries) {
            if (cashFlow.isValidNumRepetitions()) {
                CashFlow cleanCashFlow = new CashFlow();
                cleanSeries.add(cleanCashFlow);
                cleanCashFlow.setNumRepetitionsText(cashFlow.getNumRepetitionsString());
                if (cashFlow.isValidAmount()) {
                   cleanCashFlow.setAmountText(cashFlow.getAmountString());
                } else {
                    cleanCashFlow.setAmountText("0");
                }                                  
            }                     
        }
    }
    
    
    /**
     * Uses the natural spacing numPixels / numPeriods when that is at least the minimum gap.
     * Otherwise it fits floor(numPixels / minimum) periods, spread evenly over the same width.
     */
    private CashFlowDiagramRegionMetrics getRegionMetrics(float numPeriods, float numPixels) {
        float realisticPadding = numPixels / numPeriods;
        float paddingBetweenPayments = realisticPadding;
        float numPeriodsToDraw = numPeriods;
        if (realisticPadding < minPaddingBetweenPayments) {
            double numOfPossiblePeriodsToShow = Math.floor(numPixels / minPaddingBetweenPayments);
            paddingBetweenPayments = (float) (numPixels / numOfPossiblePeriodsToShow);
            numPeriodsToDraw = (float) numOfPossiblePeriodsToShow;                        
        } 
        CashFlowDiagramRegionMetrics regionMetrics = new CashFlowDiagramRegionMetrics();
        regionMetrics.setNumPeriodsToDraw(numPeriodsToDraw);
        regionMetrics.setSpacingBetweenPeriods(paddingBetweenPayments);
        return regionMetrics;
    }
    
    /**
     * Draws an uneven cash-flow series. It cleans the series, scales amounts logarithmically,
     * decides how many arrows each flow gets, and looks for a gap for the NPV/IRR legend. It then
     * draws labels and arrows from left to right and draws the legend last, so its white fill
     * covers anything beneath it.
     */
    public void drawCashFlowSeries(Canvas canvas, float timeAxisY) {
        CashFlowSeries cleanSeries = new CashFlowSeries();
        cleanSeries.setFormatter(formatter);
        populateCleanCashFlowSeries(cleanSeries);
        
        Log.d("CashFlowDiagramView", "origSeries=" + cashFlowSeries);
        Log.d("CashFlowDiagramView", "cleanSeries=" + cleanSeries);
        
        List<Double> amountMagnitudes = normalizedAmountsInCashFlowSeries(cleanSeries);
        List<Integer> numArrowsToDrawPerCashFlow = numArrowsToDrawPerCashFlowInSeries(cleanSeries);
        // Unlike amortization mode, the arrows start right at the left axis end. With width 400
        // and density 2, 13 arrows spaced 30 px sit at x = 20 through 380.
        float paymentLinesBeginAt = minPadding * 2;
        float paymentLinesEndAt = getWidth() - minPadding * 2;        
        float drawableWidth = paymentLinesEndAt - paymentLinesBeginAt;
        int numPeriods = 0;
        for (int i : numArrowsToDrawPerCashFlow) {
            numPeriods += i;
        }
        
        CashFlowDiagramRegionMetrics regionMetrics = this.getRegionMetricsForNPeriods(numPeriods, drawableWidth);
        float paddingBetweenPayments = regionMetrics.getSpacingBetweenPeriods();
        float currentX = paymentLinesBeginAt;
        
        // The legend joins whichever of NPV and IRR/YR are set, separated by " - "; with neither
        // set, no legend is searched for or drawn.
        StringBuilder legendString = new StringBuilder();
        if (npv != null) {
            Log.d("CashFlowDiagramView", "npv=" + npv);
            String npvAmountString= formatter.getFloatStringFromNumber(npv);
            legendString.append(String.format("NPV = %s", npvAmountString));            
        }        

        if (irryr != null) {
            Log.d("CashFlowDiagramView", "iyr=" + irryr);
            String irryrString= formatter.getFloatStringFromNumber(irryr);
            if (legendString.length() > 0) {
                legendString.append(" - ");
            }
            legendString.append(String.format("IRR/YR = %s%%", irryrString));
        } 
        boolean legendLocationFound = false;
        
        
        
        // large legend box
        RectF legendBox = new RectF(0,0,0,0);
        // Both box sizes start at the origin, with right as width and bottom as height, and are
        // moved into place once a location is chosen. The large box gets two paddings around the
        // text, and the small one gets a single padding.
        Rect boundingBox = new Rect();
        zeroValuePaint.getTextBounds(legendString.toString(), 0, legendString.length(), boundingBox);
        legendBox.right = boundingBox.right + minPadding * 2;
        legendBox.bottom = Math.abs(boundingBox.top) + minPadding * 2;
        boolean legendSmallLocationFound = false;
        
        // small legend box
        RectF legendSmallBox = new RectF(0,0,0,0);
        legendSmallBox.right = zeroValuePaint.measureText(legendString.toString()) ;
        legendSmallBox.right += minPadding;
        legendSmallBox.bottom += Math.abs(boundingBox.top) + minPadding ;        
       // A local copy, so the arrows can be shortened for a fallback legend without changing the
       // field.
       double maxDrawableHeight = this.maxDrawableHeight;
       
       // Number of arrows in a run of consecutive earlier flows that precede a short or downward
       // arrow, which is the free width the legend could use.
       int numArrowsWithSpaceForLegend = 0;
        if (legendString.length() > 0) {
            for (int i = 0; i < cleanSeries.numCashFlows(); i++) {
                int numArrows = numArrowsToDrawPerCashFlow.get(i);
                double amountMagnitude = amountMagnitudes.get(i);
                float maxAllowedWidth = numArrows * regionMetrics.getSpacingBetweenPeriods();
                if (i > 0) {
                    int previousNumArrows = numArrowsToDrawPerCashFlow.get(i-1);
                    // A magnitude below 0.8, including any negative one, adds the previous flow's
                    // arrows to the free run; a tall upward arrow resets it.
                    if (amountMagnitude < .8) {
                        numArrowsWithSpaceForLegend  += previousNumArrows;
                        maxAllowedWidth = numArrowsWithSpaceForLegend * regionMetrics.getSpacingBetweenPeriods();
                    } else {
                        numArrowsWithSpaceForLegend  = 0;
                    }
                    if (previousNumArrows > 1) {
                        if (!legendLocationFound && maxAllowedWidth > legendBox.width()  ) {
                            legendLocationFound = true ; 
                            legendBox.left = currentX;
                            legendBox.right += legendBox.left;
                            // An upward arrow puts the box at the bottom of the view, and a zero
                            // or downward one puts it at the top, away from the current arrow.
                            if (amountMagnitude > 0) {
                                legendBox.top = getHeight() - legendBox.bottom - minPadding;
                            } else {
                                legendBox.top = minPadding;
                            }
                            legendBox.bottom += legendBox.top;
                            // A box that runs past the right edge is shifted left until it ends
                            // one padding inside the view.
                            if (legendBox.right > getWidth()) {
                                float offset = legendBox.right - getWidth() + minPadding;
                                legendBox.left -= offset;
                                legendBox.right -= offset;
                            }
                            // The search stops once the large box fits. Finding the small box does
                            // not stop it, so a later gap can still take the large box.
                            break;
                        } else if (!legendSmallLocationFound && maxAllowedWidth > legendSmallBox.width()) {
                            legendSmallLocationFound = true ; 
                            legendSmallBox.left = currentX;
                            legendSmallBox.right += legendSmallBox.left;
                            if (amountMagnitude > 0) {
                                legendSmallBox.top = getHeight() - legendSmallBox.bottom - minPadding;
                            } else {
                                legendSmallBox.top = minPadding;
                            }
                            legendSmallBox.bottom += legendSmallBox.top;
                            if (legendSmallBox.right > getWidth()) {
                                float offset = legendSmallBox.right - getWidth() + minPadding;
                                legendSmallBox.left -= offset;
                                legendSmallBox.right -= offset;
                            }
                        }
                    }
                }
                
                currentX +=  ((double)paddingBetweenPayments) * numArrows;
            }
        }
     
        // When no gap fits either box, the small box is pinned to the top-left corner and all
        // arrows are shortened by its height so they stay clear of it.
        if (legendString.length() > 0 && !legendSmallLocationFound && !legendLocationFound) {
            maxDrawableHeight -= legendSmallBox.height();
            legendSmallBox.left = 2;
            legendSmallBox.top = 2;
            legendSmallBox.right += legendSmallBox.left;
            legendSmallBox.bottom += legendSmallBox.top;
        }
        currentX = paymentLinesBeginAt;
        for (int i = 0; i < cleanSeries.numCashFlows(); i++) {
            CashFlow cashFlow = cleanSeries.getCashFlow(i);
            int numArrows = numArrowsToDrawPerCashFlow.get(i);
            double amountMagnitude = amountMagnitudes.get(i);
            float heightOfArrowLine = (float) (maxDrawableHeight * amountMagnitude);                                  
            float maxAllowedWidth = numArrows * regionMetrics.getSpacingBetweenPeriods();
            String labelString = labelForCashFlow(cashFlow, maxAllowedWidth);

            if (labelString != null) {             
                float labelPadding;
                // Labels go above an upward arrow's tip, or one text height below a downward tip.
                if (heightOfArrowLine > 0) {
                    labelPadding = -minPadding;
                } else {
                    Rect fullSize = new Rect();
                    zeroValuePaint.getTextBounds(labelString, 0, labelString.length(), fullSize);        
                    labelPadding = Math.abs(fullSize.height());
                } 
                String amountString = formatter.getFloatStringFromString(cashFlow.getAmountString());
                if (labelString.equals(amountString)) {
                    zeroValuePaint.measureText(amountString);
                }
                float f = timeAxisY - heightOfArrowLine + labelPadding;
                PointF labelLocation = new PointF(currentX - minPadding, f);
                float textWidth = zeroValuePaint.measureText(labelString);
                float rightBoundary = labelLocation.x + textWidth;
                // A label that would run past the right edge moves left by its overflow plus one
                // padding; a label 80 px wide at x 350 in a 400 px view moves to x 310.
                if (rightBoundary > getWidth()) {
                    labelLocation.x -= rightBoundary - getWidth() + minPadding;
                }
                canvas.drawText(labelString, labelLocation.x, labelLocation.y , zeroValuePaint);
            }            
            
            for (int ii = 0; ii < numArrows; ii++) {                               
                
                // A zero magnitude gets tick marks, keeping its periods visible on the axis.
                if (Math.abs(amountMagnitude) > 0) {
                    drawArrow(canvas, new PointF(currentX, timeAxisY), heightOfArrowLine);
                } else {
                    drawTickMark(canvas, new PointF(currentX, timeAxisY));
                }
                currentX += paddingBetweenPayments;
            }            
        }
        
        // draw legend box
        if (legendString.length() > 0) {
            if (legendLocationFound) {
                Log.d("CashFlowDiagramView", "legendBox=" + legendBox + " width of self=" + getWidth());   
                drawBox(canvas, legendBox, legendString.toString(), zeroValuePaint);                
            } else {
                drawBox(canvas, legendSmallBox, legendString.toString(), zeroValuePaint);
            }
        }
    }
  
    /**
     * Strips the package prefix from the full class name so the log tag is the simple class name,
     * for example CashFlowDiagramView.
     */
    protected void log(String mesg) {
        String fullClassName = getClass().getName();
        String packageName = getClass().getPackage().toString().replace("package ", "");
        String className = fullClassName.replace(packageName + ".", "");
        Log.d(className, mesg);
    }
    
    /**
     * Same fitting rule as getRegionMetrics, applied here to the total arrow count of a cash-flow
     * series.
     */
    private CashFlowDiagramRegionMetrics getRegionMetricsForNPeriods(float numPeriods, float numPixels) {
        float realisticPadding = numPixels / numPeriods;
        float paddingBetweenPayments = realisticPadding;
        float numPeriodsToDraw = numPeriods;
        if (realisticPadding < minPaddingBetweenPayments) {
            double numOfPossiblePeriodsToShow = Math.floor(numPixels / minPaddingBetweenPayments);
            paddingBetweenPayments = (float) (numPixels / numOfPossiblePeriodsToShow);
            numPeriodsToDraw = (float) numOfPossiblePeriodsToShow;                        
        } 
        CashFlowDiagramRegionMetrics regionMetrics = new CashFlowDiagramRegionMetrics();
        regionMetrics.setNumPeriodsToDraw(numPeriodsToDraw);
        regionMetrics.setSpacingBetweenPeriods(paddingBetweenPayments);
        return regionMetrics;
    }
    
    
    /**
     * Fills the box white first, then draws the border and the text on top. The text baseline sits
     * one padding inside the box's bottom-left corner.
     */
    public void drawBox(Canvas canvas, RectF legendBox, String legendString, Paint paint) {
        // fill bg with white rect
        Paint whiteFill =  new Paint();
        whiteFill.setColor(Color.WHITE);
        whiteFill.setStyle(Style.FILL);
        canvas.drawRect(legendBox, whiteFill);
        
        // border
        Paint strokePaint = new Paint();
        strokePaint.setColor(paint.getColor());
        strokePaint.setStyle(Style.STROKE);
        canvas.drawRect(legendBox, strokePaint);

        //text      
        PointF labelLocation = new PointF(legendBox.left + minPadding * 1.0f, legendBox.bottom - minPadding * 1.0f);
        canvas.drawText(legendString, labelLocation.x, labelLocation.y , paint); 
    }
    
    /**
     * A flow occurring once is labelled with its amount alone. The bare amount is the last
     * fallback and is returned even when it is wider than maxAllowedWidth.
     */
    private String labelForCashFlow(CashFlow cashFlow, float maxAllowedWidth) {
        String formattedNumRepetitionsString = formatter.getIntegerStringFromString(cashFlow.getNumRepetitionsString());     
        int numRepetitions = Integer.parseInt(formattedNumRepetitionsString);            
        String formattedAmountString = formatter.getFloatStringFromString(cashFlow.getAmountString());
        String labelString = null;            
        if (numRepetitions > 1) {
            // "4 pmts of 100", shortened to "4 @ 100" or just the amount when it doesn't fit
            labelString = String.format("%s pmts of %s", formattedNumRepetitionsString, formattedAmountString);
            float textWidth = zeroValuePaint.measureText(labelString);
            if (textWidth > maxAllowedWidth) {
                labelString = String.format("%s @ %s",formattedNumRepetitionsString, formattedAmountString);
                if (zeroValuePaint.measureText(labelString) > maxAllowedWidth) {
                    labelString = formattedAmountString;
                }
            }
        } else {
            labelString = formattedAmountString;    
        }        
        return labelString;
    }

    /**
     * Returns one arrow count per flow. When the whole series fits, each flow gets its own
     * repetition count. Otherwise the available arrows are shared out by each flow's proportion of
     * the repetitions.
     */
    private List<Integer> numArrowsToDrawPerCashFlowInSeries(CashFlowSeries cleanSeries) {
        cleanSeries.numCashFlows();
        List<Integer> numArrowsToDrawPerCashFlow = new LinkedList<Integer>();
        int numTotalPeriods = cleanSeries.numTotalPeriods();
        
        int numArrowsAbleToBeRendered = this.numArrowsAbleToBeRenderedWithMaximum(numTotalPeriods);
        // its a small number so show all periods;
        if (numArrowsAbleToBeRendered >= numTotalPeriods) {                
            for (CashFlow cashFlow : cleanSeries) {     
                int numRepetitions = formatter.getIntegerNumberFromString(cashFlow.getNumRepetitionsString());                  
                numArrowsToDrawPerCashFlow.add(numRepetitions);                   
            }
        } else {
            // Each rendered arrow stands for this share of the axis; with 10 arrows, each takes
            // 0.1. For proportions 0.75 and 0.25, the cursor positions 0 to 0.7 fall in the first
            // flow, giving 8 and 2 arrows.
            float percentagePerPeriod = 1.0f/numArrowsAbleToBeRendered;
            List<Double> numRepetitionProportions = this.normalizedCashFlowNumRepetitionsInSeries(cleanSeries,percentagePerPeriod);
            double percentageArrowLocation = 0;
            double percentageUsed = 0;
            int numArrowsForCurrentCashFlow = 0;
            int currentCashFlowIndex = 0;      
            double currentProportion = numRepetitionProportions.get(currentCashFlowIndex);
            // The cursor advances by one arrow's share per step. When it passes the end of the
            // current flow's share, that count is stored and the next flow starts. Several
            // boundaries may be crossed in one step, so a flow passed over gets no arrow, while
            // the flow switched to last receives at least one. The counts sum to
            // numArrowsAbleToBeRendered.
            for (int i = 0; i < numArrowsAbleToBeRendered; i++, percentageArrowLocation += percentagePerPeriod) {
                while (currentCashFlowIndex < numRepetitionProportions.size() - 1 && percentageArrowLocation >= percentageUsed + currentProportion) {
                    numArrowsToDrawPerCashFlow.add(numArrowsForCurrentCashFlow);
                    numArrowsForCurrentCashFlow = 0;
                    percentageUsed += currentProportion;                    
                    currentCashFlowIndex += 1;
                    currentProportion = numRepetitionProportions.get(currentCashFlowIndex);
                }
                ++numArrowsForCurrentCashFlow;
            }
            // Stores the count for the last flow reached, because the loop only stores on a
            // boundary crossing. Flows never reached get no arrow.
            numArrowsToDrawPerCashFlow.add(numArrowsForCurrentCashFlow);
            while (numArrowsToDrawPerCashFlow.size() < numRepetitionProportions.size()) {
                numArrowsToDrawPerCashFlow.add(0);
            }
        }
        return numArrowsToDrawPerCashFlow;
    }
    
    /**
     * Returns the desired count when it fits at the minimum gap. Otherwise it returns floor(width
     * / gap) + 1, where the extra arrow lands on the right axis end. With a drawable width of 360
     * and a gap of 30, a request for 50 returns 13.
     */
    public int numArrowsAbleToBeRenderedWithMaximum(int numArrowsDesired) {
        float naturalSpacing = spacingBetweenArrowsWithQuantity(numArrowsDesired);
        if (naturalSpacing < minPaddingBetweenPayments) {
            float drawableWidth = maxDrawableWidth();
            double numAbleToBeRendered = Math.floor(drawableWidth / minPaddingBetweenPayments);
            numArrowsDesired = (int) numAbleToBeRendered + 1;
        }
        return numArrowsDesired;
    }
    
    public float spacingBetweenArrowsWithQuantity(int numArrowsToRender) { 
        float drawableWidth = maxDrawableWidth();
        // A count of zero returns the whole width, which avoids a division by zero.
        if (numArrowsToRender != 0) {
            drawableWidth = drawableWidth / numArrowsToRender;
        } 
        return drawableWidth;
    }
    
    /**
     * Same width as the span from 2 * minPadding to width - 2 * minPadding used by
     * drawCashFlowSeries.
     */
    public float maxDrawableWidth() {
        return this.getWidth() - minPadding * 4;
    }
    
    /**
     * Keeps the sign of each amount, so positive flows point up and negative ones down in the
     * series drawing.
     */
    public List<Double> normalizedAmountsInCashFlowSeries(CashFlowSeries cleanSeries) {
        List<Double> amounts = new LinkedList<Double>();
        for (CashFlow cashFlow : cleanSeries) {
            Double amount = formatter.getFloatNumberFromString(cashFlow.getAmountString());
            amounts.add(amount);
        }
        return this.normalizeArray(amounts, false);
    }
    
    /**
     * Turns repetition counts into shares of the axis that sum to 1. It raises any share under
     * minPercentPerPeriod to that minimum, so every flow can get an arrow. With shares 0.95 and
     * 0.05 and a minimum of 0.1, the second becomes 0.1 and the first loses the 0.05 added,
     * becoming 0.9.
     */
    public List<Double> normalizedCashFlowNumRepetitionsInSeries(CashFlowSeries cleanSeries, double minPercentPerPeriod) {
        List<Double> repetitions = new LinkedList<Double>();
        for (CashFlow cashFlow : cleanSeries) {
            double numRepetitions = formatter.getFloatNumberFromString(cashFlow.getNumRepetitionsString());
            repetitions.add(numRepetitions);
        }
        List<Double> normalizedNumRepetitions = this.normalizeArray(repetitions, true);
        double sumOfNormalizedNumRepetitions = 0;
        for (Double number : normalizedNumRepetitions) {
            sumOfNormalizedNumRepetitions += number;
        }
        // Also catches an all-zero or NaN sum, so the division below does not divide by zero.
        if (!(sumOfNormalizedNumRepetitions > 0)) {
            sumOfNormalizedNumRepetitions = 1.0d;
        }
        List<Double> proportionalNumRepetitions = new LinkedList<Double>();
        for (Double number : normalizedNumRepetitions) {
            double proportion = number / sumOfNormalizedNumRepetitions;
            proportionalNumRepetitions.add(proportion);
        }
        
        // raise each proportion that is less than minPercentPerPeriod up to it
        List<Integer> indiciesOfCashFlowsNotChanged = new LinkedList<Integer>();
        double totalChangedDueToMinRestriction = 0;
        double sumOfProportionsNotChanged = 0;
        for (int i = 0; i < proportionalNumRepetitions.size(); i++ ) {
            Double number = proportionalNumRepetitions.get(i);
            if (number < minPercentPerPeriod) {
                totalChangedDueToMinRestriction += (minPercentPerPeriod - number);
                proportionalNumRepetitions.set(i, minPercentPerPeriod);                
            } else {
                sumOfProportionsNotChanged += number;
                indiciesOfCashFlowsNotChanged.add(i);
            }
        }
 
        if (totalChangedDueToMinRestriction > 0) {
            // adjust those that weren't affected by minPercentPerPeriod restriction
            for (int index : indiciesOfCashFlowsNotChanged) {
                Double proportion = proportionalNumRepetitions.get(index);
                // subtract the amount changed proportional to its proportion
                double proportionChanged = totalChangedDueToMinRestriction * (proportion / sumOfProportionsNotChanged);
                proportion -= proportionChanged;
                proportionalNumRepetitions.set(index, proportion);
            }
        }
        
        return proportionalNumRepetitions;
    }
    
    /**
     * invalidate only schedules a redraw; onDraw runs later on the UI thread.
     */
    public void updateDisplay() {
        invalidate();
    }

    /**
     * Clearing the series makes the next draw use amortization mode.
     */
    public void updateN(Double value) {
        n = value;    
        cashFlowSeries = null;
        updateDisplay(); 
    }

    public void updateIYR(Double value) {
        iyr = value;
        cashFlowSeries = null;
        updateDisplay();        
    }

    public void updatePV(Double value) {
        pv = value;
        cashFlowSeries = null;
        updateDisplay();        
    }

    public void updatePMT(Double value) {
        pmt = value;
        cashFlowSeries = null;
        updateDisplay();        
    }

    public void updateFV(Double value) {
        fv = value;
        cashFlowSeries = null;
        updateDisplay();        
    }
    
    /**
     * NPV and IRR/YR only feed the series legend, so the series is kept.
     */
    public void updateNPV(Double value) {
        npv = value;
        updateDisplay();        
    }

    public void updateIRRYR(Double value) {
        irryr = value;
        updateDisplay();        
    }
    
    /**
     * Compares the stored fields by magnitude, and an earlier value wins a tie. With all fields
     * null, the result is true; with PV -500 and FV 300, it is false.
     */
    public boolean largestValueIsPositive() {
        double largestValue = 0;
        if (pv != null) {
            double value = pv;
            if (Math.abs(value) > Math.abs(largestValue)) {
                largestValue = value;
            }
        }
        if (pmt != null) {
            double value = pmt;
            if (Math.abs(value) > Math.abs(largestValue)) {
                largestValue = value;
            }
        }
        if (fv != null) {
            double value = fv;
            if (Math.abs(value) > Math.abs(largestValue)) {
                largestValue = value;
            }
        }
        
        return !(largestValue < 0);
    }

    public Double getN() {
        return n;
    }

    /**
     * Unlike the update methods, these setters neither clear the series nor redraw.
     */
    public void setN(Double n) {
        this.n = n;
    }

    public Double getIYR() {
        return iyr;
    }

    public void setIYR(Double iyr) {
        this.iyr = iyr;
    }

    public Double getPV() {
        return pv;
    }

    public void setPV(Double pv) {
        this.pv = pv;
    }

    public Double getPMT() {
        return pmt;
    }

    public void setPMT(Double pmt) {
        this.pmt = pmt;
    }

    public Double getFV() {
        return fv;
    }

    public void setFV(Double fv) {
        this.fv = fv;
    }

    public boolean shouldDrawEdgeStroke() {
        return shouldDrawEdgeStroke;
    }

    /**
     * Takes effect at the next draw.
     */
    public void setShouldDrawEdgeStroke(boolean shouldDrawEdgeStroke) {
        this.shouldDrawEdgeStroke = shouldDrawEdgeStroke;
    }

    public Double getNPV() {
        return npv;
    }

    public void setNPV(Double npv) {
        this.npv = npv;
    }

    public Double getIRR() {
        return irryr;
    }

    public void setIRR(Double irryr) {
        this.irryr = irryr;
    }

    public boolean isUsingSmallIYRFormat() {
        return useSmallIYRFormat;
    }

    /**
     * Takes effect at the next draw of the interest box.
     */
    public void setUsingSmallIYRFormat(boolean useSmallIYRFormat) {
        this.useSmallIYRFormat = useSmallIYRFormat;
    }
}
