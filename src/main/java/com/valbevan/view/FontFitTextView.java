/*
 * Shrinks a TextView's font until its text fits the view, then draws that text itself as a single
 * line. Each constructor takes the text size in effect at creation as the largest size, and half
 * of it, floored, as the smallest. Measuring, a width change and each text change call refitText.
 * refitText steps a copy of the paint down one unit at a time from the maximum, asks doesNotFitYet
 * about each size, and puts the result on the view's own paint. onDraw then centres the text
 * horizontally and places it vertically by gravity.
 */
package com.valbevan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Sets the text size of a TextView to fit within the bounds of the View.
 */
public class FontFitTextView extends TextView {
	private static final String TAG = "FontFitTextView";
	/**
	 * Copy of the view's paint whose size changes during the search, so the view's own paint is
	 * left alone until a size is chosen.
	 */
	private Paint testPaint;
	private float minTextSize; // Minimum text size the text can be.
	private float maxTextSize; // This is the maximum text size that will be used.	
	/**
	 * Reused by onDraw to receive the text's bounding box on each draw.
	 */
	private Rect bounds;
	/**
	 * Size chosen by the latest refitText, or -1 until one has run with a positive width and
	 * height.
	 */
	private float lastTrySize;

	public float getLastTrySize() {
		return lastTrySize;
	}

	// Configure some values needed by refitText()
	public FontFitTextView(Context context) {
		super(context);
		initialize();
	}	

	public FontFitTextView(Context context, AttributeSet attribs) {
		super(context, attribs);
		initialize();
	}

	public FontFitTextView(Context context, AttributeSet attribs, int defStyle) {
		super(context, attribs, defStyle);
		initialize();
	}

	protected void initialize() {
		bounds = new Rect(); // Rectangle storing the text bounds for a TextView.
		testPaint = new Paint();
		testPaint.set(this.getPaint()); // Test paint set to current TextView settings.
		this.maxTextSize = this.getTextSize(); // in pixels
		// Example: a starting size of 45 px gives a range of 22 to 45.
		this.minTextSize = (float) Math.floor(this.maxTextSize/2); //default minimum size (half of maximum)
		lastTrySize = -1;
	}

	// Decrement the textSize until it fits.
	protected void refitText(String text, int textViewWidth, int textViewHeight)
	{	
		// Before layout the width or height is 0, so returning here keeps the current size.
		if (textViewWidth <= 0 || textViewHeight <= 0) return;
		// Each side's padding is taken off twice here, so 10 px left and 10 px right remove 40 px
		// from the width.
		int availableWidth = textViewWidth - this.getPaddingLeft() * 2
				- this.getPaddingRight() * 2;
		int availableHeight = textViewHeight - this.getPaddingTop() * 2
				- this.getPaddingBottom() * 2;
		float trySize = this.maxTextSize;
		testPaint = new Paint(this.getPaint());
		testPaint.setTextSize(trySize);
		Rect textRect = new Rect();
		testPaint.getTextBounds(text, 0, text.length(), textRect);
		final float scale = getResources().getDisplayMetrics().density;
		// Example: max 30, min 15, text that first fits at 27 tries 30, 29, 28 and 27, then keeps
		// 27.
		while (doesNotFitYet(text, trySize, testPaint, scale, availableWidth, availableHeight)){
			// Reaching or passing the minimum clamps to it and ends the loop, so the search stops
			// even when no size fits.
			if ((trySize-=1.0) <= minTextSize) {trySize = minTextSize;break;}
			testPaint.setTextSize(trySize);
		}
		lastTrySize = trySize;
		// Both the TextView size and the paint used by onDraw take the result.
		this.setTextSize(trySize);
		this.getPaint().setTextSize(trySize);
	}

	// Use log to help debug
	protected void log(String msg) {
		if (this.getText().length() > 0) {// Only print logs if we need to.
			String fcName = this.getClass().getName();
			// Strips the package prefix so the log tag is the bare class name.
			String packageName = this.getClass().getPackage().toString().replace("package ", "");
			fcName = fcName.replace(packageName+".", "");
			Log.d(fcName, msg);
		}
	}

	/**
	 * True while the text is wider than the space, taller than the space, or taller than the
	 * view's line height. A size at or below minTextSize always reports true, and refitText's
	 * clamp ends the search in that case.
	 */
	private boolean doesNotFitYet(String text, float trySize, Paint testPaint, final float scale, int availableWidth, int availableHeight) {
		boolean doesNotFitYet = true;
		if(trySize>minTextSize){
			float textSize = testPaint.measureText(text);
			float txtWidth = textSize;
			if (txtWidth > availableWidth) return doesNotFitYet;
			Rect bounds = new Rect();
			testPaint.getTextBounds(text, 0, text.length(), bounds);
			float textHeight = bounds.height(); 
			float txtHeight = textHeight;
			if (txtHeight > availableHeight) return doesNotFitYet;
			if (txtHeight > getLineHeight()) return doesNotFitYet;
			doesNotFitYet = false;
		}
		return doesNotFitYet;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		String stringText = text.toString();
		refitText(stringText, this.getWidth(), this.getHeight());
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		// Only a width change triggers a refit; a change in height alone keeps the current size.
		if (w != oldw) {
			refitText(this.getText().toString(), w, h);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		refitText(this.getText().toString(), parentWidth, parentHeight);
		// The spec sizes become the final dimensions, so the view takes all the space the parent
		// offers, with the text already fitted to it.
		this.setMeasuredDimension(parentWidth, parentHeight);
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public void setMaxTextSize(int minTextSize) {
		this.maxTextSize = minTextSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = this.getText().toString();
		Paint paint = this.getPaint();
		paint.setColor(this.getCurrentTextColor());
		float usableWidth = this.getWidth() - this.getPaddingLeft() * 2
				- this.getPaddingRight() * 2;
		float usableHeight = this.getHeight() - this.getPaddingTop() * 2
				- this.getPaddingBottom() * 2;
		float textWidth = paint.measureText(text);
		// The text is always centred horizontally, whatever the horizontal gravity.
		float textX = (usableWidth - textWidth) / 2 + this.getPaddingLeft();
		paint.getTextBounds(text, 0, text.length(), bounds);
		float textHeight = bounds.height();
		float textY = 0;
		int gravity = this.getGravity();
		// Only the vertical part of gravity is read.
		int hack = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (hack == Gravity.TOP) {
			// drawText takes a baseline, so adding the bounds height lowers the text below the top
			// padding.
			textY = this.getPaddingTop() + textHeight;
		} else if (hack == Gravity.BOTTOM) {	    
			textY = this.getHeight() - textHeight;
			textY = this.getHeight()-((usableHeight - textHeight) / 2 + this.getPaddingBottom());
			canvas.drawLine(0, 0, this.getWidth(), this.getHeight(), paint);
		} else {
			// Centred: height 100, no padding and text height 20 give a baseline at 100 - (80 / 2)
			// = 60, leaving 40 px above the 20 px box and 40 px below it.
			textY = this.getHeight()-((usableHeight - textHeight) / 2 + this.getPaddingBottom());
		}
		canvas.drawText(text, textX, textY, getPaint());
	}
}
