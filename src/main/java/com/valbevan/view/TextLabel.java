/*
 * Draws a single line of text on a plain View, taking its text, colour, size, gravity and padding
 * from XML attributes. When the view is measured or its width changes, the text size is shrunk to
 * fit. initialize reads the attributes once, and the size read there becomes the largest size
 * refitText will try. refitText steps down one unit at a time toward minTextSize and writes the
 * result into the shared paint. onDraw works out the text position from gravity and padding while
 * needsDrawCalculations is set, then draws with that paint. switchToActiveTextColor swaps in a
 * second colour, and switchToMainTextColor restores the first.
 */
package com.valbevan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.valbevan.cashcalculator.R;

import java.util.regex.Pattern;

/**
 * A TextLabel is an alternative view of a TextView that doesn't use TextView internals.
 *
 */
public class TextLabel extends View {
	private String text;
	/**
	 * Normal colour; the paint holds whichever colour was applied last.
	 */
	private int textColor = Color.WHITE;
	private int activeTextColor = Color.LTGRAY;
	private float textSize;
	/**
	 * Smallest size refitText may choose; it stays 0 unless setMinTextSize is called.
	 */
	private int minTextSize;
	/**
	 * Starting point for refitText's search, taken from the XML text size in initialize.
	 */
	private float maxTextSize;
	private Paint paint;
	private Rect textBounds;
	private int gravity;
	private float usableWidth;
	private float usableHeight;
	private float drawTextAtX;
	private float drawTextAtY;
	/**
	 * Set by each change that can move the text; while it is true, onDraw recalculates drawTextAtX
	 * and drawTextAtY.
	 */
	private boolean needsDrawCalculations;
	private double doubleValue;

	public TextLabel(Context context) { 
		super(context); 
		this.initialize(null); 
	} 

	public TextLabel(Context context, AttributeSet attribs) { 
		super(context, attribs); 
		// Values come from the TextLabel styleable, and initialize recycles the array once it has
		// copied them.
		TypedArray ta = context.obtainStyledAttributes(attribs, R.styleable.TextLabel); 
		this.initialize(ta); 
	} 

	public TextLabel(Context context, AttributeSet attribs, int defStyle) { 
		super(context, attribs, defStyle); 
		TypedArray ta = context.obtainStyledAttributes(attribs, R.styleable.TextLabel, defStyle, 0); 
		this.initialize(ta); 
	} 

	protected void initialize(TypedArray ta) {
		needsDrawCalculations = true;
		text = "";
		gravity = Gravity.CENTER;
		paint = new Paint();
		paint.setTypeface(Typeface.SANS_SERIF);
		// This size applies when there are no attributes to read.
		paint.setTextSize(28); // fontSize is in pixels
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		textBounds = new Rect();
		if (ta != null) {
			// getString gives null when the attribute is absent; onDraw, onMeasure and
			// onSizeChanged then skip the text.
			text = ta.getString(R.styleable.TextLabel_text);
			textColor = ta.getColor(R.styleable.TextLabel_textColor, textColor);
			String gravityString = ta.getString(R.styleable.TextLabel_gravity);
			if(gravityString != null) {
				// The pipe is quoted because split takes a regex. "center_horizontal|bottom"
				// becomes CENTER_HORIZONTAL | BOTTOM, and unknown names add nothing.
				String[] gravityElements = gravityString.split(Pattern.quote("|"));
				gravity=0;
				for (int i=0; i<gravityElements.length; i++) {
					if (gravityElements[i].equals("center")) {gravity |= Gravity.CENTER;}
					else if (gravityElements[i].equals("bottom")) {gravity |= Gravity.BOTTOM;}
					else if (gravityElements[i].equals("center_horizontal")) {gravity |= Gravity.CENTER_HORIZONTAL;}
					else if (gravityElements[i].equals("center_vertical")) {gravity |= Gravity.CENTER_VERTICAL;}
					else if (gravityElements[i].equals("left")) {gravity |= Gravity.LEFT;}
					else if (gravityElements[i].equals("right")) {gravity |= Gravity.RIGHT;}
					else if (gravityElements[i].equals("top")) {gravity |= Gravity.TOP;}
				}
			}
			// getDimension converts units such as sp or dp to pixels; 20 px is used when the
			// attribute is missing.
			textSize = ta.getDimension(R.styleable.TextLabel_textSize, 20);
			this.getPaint().setTextSize(textSize);
			setPadding(ta.getDimensionPixelSize(R.styleable.TextLabel_paddingLeft, 0), ta.getDimensionPixelSize(R.styleable.TextLabel_paddingTop, 0), ta.getDimensionPixelSize(R.styleable.TextLabel_paddingRight, 0), ta.getDimensionPixelSize(R.styleable.TextLabel_paddingBottom, 0));
			ta.recycle(); /* no longer needed after copying the data from ta */
		}
		paint.setColor(textColor);
		// The size initialize ends with becomes the ceiling for all later fitting.
		maxTextSize = textSize;
	}

	// Use log to help debug
	protected void log(String mesg) {
		String fcName = this.getClass().getName();
		String packageName = this.getClass().getPackage().toString().replace("package ", "");
		fcName = fcName.replace(packageName+".", "");
		Log.d(fcName, mesg);  
	}

	protected void refitText(String text, int textViewWidth, int textViewHeight)
	{	
		// Before layout the width or height is 0, so the current size is kept.
		if (textViewWidth <= 0 || textViewHeight <= 0) return;
		int availableWidth = textViewWidth - this.getPaddingLeft()
				- this.getPaddingRight();
		int availableHeight = textViewHeight - this.getPaddingTop()
				- this.getPaddingBottom();		
		float trySize = maxTextSize;
		Paint testPaint = new Paint(this.getPaint());
		testPaint.setTextSize(trySize);
		Rect textRect = new Rect();
		testPaint.getTextBounds(text, 0, text.length(), textRect);
		final float scale = getResources().getDisplayMetrics().density;
		// Example: max 40, min 10, with text too wide until 36, tries 40, 39, 38, 37 and 36, then
		// keeps 36. At or below the minimum, the size clamps to it and the loop stops.
		while (doesNotFitYet(text, trySize, testPaint, scale, availableWidth, availableHeight)){
			if ((trySize-=1.0) <= minTextSize) {trySize = minTextSize;break;}
			testPaint.setTextSize(trySize);
		}
		// textSize drops the fraction (51.5 becomes 51), while the paint keeps the exact value.
		textSize = (int)trySize;
		this.getPaint().setTextSize(trySize);
	}

	@SuppressWarnings("unused")
	private boolean doesNotFitYet(String text, float trySize, Paint testPaint, final float scale, int availableWidth, int availableHeight) {	
		boolean doesNotFitYet = true;
		if(trySize>minTextSize){
			float textSize = testPaint.measureText(text);
			float txtWidth = textSize;
			if (txtWidth > availableWidth) return doesNotFitYet;
			Rect bounds = new Rect();
			Paint.FontMetrics fm = testPaint.getFontMetrics();
			testPaint.getTextBounds(text, 0, text.length(), bounds);
			float textHeight = bounds.height()+fm.descent+fm.bottom;
			float txtHeight = textHeight;
			if (txtHeight > availableHeight) return doesNotFitYet;
			doesNotFitYet = false;
		}
		return doesNotFitYet;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (needsDrawCalculations && this.text != null) {
			String text = this.getText().toString();
			usableWidth = this.getWidth() - this.getPaddingLeft()
					- this.getPaddingRight();
			usableHeight = this.getHeight() - this.getPaddingTop()
					- this.getPaddingBottom();
			int gravity = this.getGravity();
			// Horizontal gravity: LEFT starts at the left padding and RIGHT ends at the right
			// padding; anything else centres. Example: width 200, 10 px padding on each side and
			// text width 80 give x = (180 - 80) / 2 + 10 = 60.
			int hack = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			float textWidth = paint.measureText(text); 
			drawTextAtX = 0;
			if (hack == Gravity.LEFT) {
				drawTextAtX = this.getPaddingLeft();
			} else if (hack == Gravity.RIGHT) {
				drawTextAtX = (this.getWidth() - this.getPaddingRight()) - textWidth;
			} else {	    
				drawTextAtX = ((usableWidth - textWidth) / 2) + this.getPaddingLeft();
			}
			drawTextAtY = 0;
			paint.getTextBounds(text, 0, text.length(), textBounds);
			float textHeight = textBounds.height();
			// Vertical gravity: TOP puts the baseline one text height below the top padding,
			// BOTTOM puts it on the bottom padding, and anything else centres the bounds box in
			// the usable height.
			hack = gravity & Gravity.VERTICAL_GRAVITY_MASK;
			if (hack == Gravity.TOP) {
				drawTextAtY = this.getPaddingTop() + textHeight;
			} else if (hack == Gravity.BOTTOM) {	 
				drawTextAtY = this.getHeight() - this.getPaddingBottom();
			} else {
				drawTextAtY = this.getHeight()-((usableHeight - textHeight) / 2 + this.getPaddingBottom());
			}
		}
		if (this.text != null) {
			// Draws the field's text at the last computed position with the current paint colour
			// and size.
			canvas.drawText(this.text, drawTextAtX, drawTextAtY, paint);
		}
	}

	/*
	 * The following methods are setters and getters to implement the styleable attributes
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		needsDrawCalculations = true;
		this.invalidate();
		// Before layout the width and height are 0, so refitText returns at once and onMeasure
		// does the fitting later.
		this.refitText(text, this.getWidth(), this.getHeight());
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		// The new colour shows at once, replacing an active colour that was on screen.
		this.switchToMainTextColor();
	}
	
	public int getActiveTextColor() {
		return activeTextColor;
	}

	public void setActiveTextColor(int activeTextColor) {
		// Only stored; it shows at the next switchToActiveTextColor.
		this.activeTextColor = activeTextColor;
	}

	public void switchToActiveTextColor() {
		this.paint.setColor(activeTextColor);
		invalidate();
	}

	public void switchToMainTextColor() {
		this.paint.setColor(textColor);
		invalidate();
	}

	public int getMinTextSize() {
		return minTextSize;
	}

	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		needsDrawCalculations = true;
		this.invalidate();
		// Sets the size directly without refitting; the next onMeasure or width change searches
		// again from maxTextSize.
		paint.setTextSize(textSize);
	}

	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		needsDrawCalculations = true;
		this.gravity = gravity;
		this.invalidate();
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		if (w != oldw) {
			// Only a width change refits; a change in height alone keeps the current size.
			if (text != null) refitText(this.getText().toString(), w, h);
			needsDrawCalculations = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (text != null) refitText(this.getText().toString(), parentWidth, parentHeight);
		// The spec sizes become the final dimensions, so the label fills the space the parent
		// offers.
		this.setMeasuredDimension(parentWidth, parentHeight);
		needsDrawCalculations = true;
		this.invalidate();
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		// The new paint brings its own size and colour; textColor is not applied to it until
		// setTextColor or switchToMainTextColor runs.
		this.paint = paint;
		needsDrawCalculations = true;
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}
}
