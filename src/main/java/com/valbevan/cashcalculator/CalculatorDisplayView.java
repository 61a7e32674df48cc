/*
 * Draws a calculator expression held as a list of tokens, lifting the operand after each "^" into
 * a smaller superscript, and shrinks the text size until the expression fits the view.
 * updateDisplayStrings copies the tokens and sets their concatenation as the view text, which
 * makes TextView call onTextChanged and so refitText; onSizeChanged and onMeasure refit as well.
 * refitText writes the chosen size into the view's own paint, which onDraw then reads through
 * getPaint and scales by 0.7 for superscripts.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CalculatorDisplayView extends TextView
{
	/**
	 * Tokens in display order; getText and onDraw both walk this list rather than the TextView's
	 * stored text.
	 */
	private List <String> displayStrings;
	private Paint testPaint;
    private float minTextSize, maxTextSize;


	public CalculatorDisplayView (Context context)
	{
		super(context);
		initialize();
	}
	
	public CalculatorDisplayView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}
	
	public CalculatorDisplayView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	/**
	 * Concatenates the tokens, so "2", "^", "3" gives "2^3"; returns an empty string when there
	 * are no tokens.
	 */
	public String getText ()
	{
		StringBuffer b = new StringBuffer ();
		
		for (String s: displayStrings)
		{
			b.append (s);
		}
		
		return b.toString();
	}
	
	@Override 
	protected void onDraw(Canvas canvas)
	{	
		int totalTextHeight;
		int textHeight;
		Rect boundsRect;
		Paint currentPaint;
		Paint regularPaint;
		Paint superscriptPaint;
		boolean processingSuperscript;
		int onscreenTextWidth;

		String s = getText();
		
		regularPaint = getPaint();
		
		superscriptPaint = new Paint (regularPaint);
		superscriptPaint.setTextSize (((float) regularPaint.getTextSize()) * 0.7f);
		
		currentPaint = regularPaint;
		
		boundsRect = new Rect ();
		
		// Bounds of the whole expression at regular size; if the view is 100 px tall and the text
		// 40 px high, paddingHeight is 30 and the regular baseline lands at 70.
		regularPaint.getTextBounds (s, 0, s.length(), boundsRect);
		totalTextHeight = boundsRect.height();
        
		// initial vertical position of the text - the baseline of the regular text
		int paddingHeight = (getHeight () - boundsRect.height ()) / 2;
        totalTextHeight += paddingHeight;
        textHeight = totalTextHeight;
		
		// superscript baseline: its top lines up with the top of the regular text
        superscriptPaint.getTextBounds (s, 0, s.length(), boundsRect);
		// With the smaller paint the bounds shrink, say to 28 px, giving a superscript baseline of
		// 58, so superscript glyphs sit higher than regular ones.
		totalTextHeight = paddingHeight + boundsRect.height ();
		
		int currentHorizontalPos = 0;
		int currentVerticalPos = textHeight;
		
		onscreenTextWidth = 0;
		processingSuperscript = false;
		int superscriptParenLevel = 0;
		
		for (String currentStringToWrite : displayStrings)
		{
			// Adds one pixel before flooring, so a token measured at 23.4 px advances the pen by
			// 24.
			onscreenTextWidth = (int) Math.floor (currentPaint.measureText (currentStringToWrite) + 1);

			// The caret itself is drawn at regular size; only what follows it switches paint and
			// baseline.
			if ("^".equals (currentStringToWrite))
			{
				processingSuperscript = true;
				
				canvas.drawText (currentStringToWrite, currentHorizontalPos, currentVerticalPos, currentPaint);
				currentHorizontalPos += onscreenTextWidth;
				
				currentPaint = superscriptPaint;
				currentVerticalPos = totalTextHeight;
				continue;
			}
			else if (processingSuperscript)
			{
				// A parenthesis opens a group that stays superscript until its matching close,
				// while a first token other than "(" leaves the level at zero and ends the
				// superscript after that one token. In 2 ^ ( 3 + 1 ) + 5, the tokens from "("
				// through ")" are raised and "+ 5" returns to regular size.
				if ("(".equals (currentStringToWrite))
				{
					superscriptParenLevel++;
				}
				else if (")".equals (currentStringToWrite))
				{
					superscriptParenLevel--;
				}
				
				canvas.drawText (currentStringToWrite, currentHorizontalPos, currentVerticalPos, currentPaint);
				currentHorizontalPos += onscreenTextWidth;
				
				if (superscriptParenLevel <= 0)
				{
					processingSuperscript = false;
					currentPaint = regularPaint;
					currentVerticalPos = textHeight;
				}
				
				continue;
			}
			
			canvas.drawText (currentStringToWrite, currentHorizontalPos, currentVerticalPos, currentPaint);
			currentHorizontalPos += onscreenTextWidth;
		}
	}

	
	public void updateDisplayStrings (List<String> displayStrings)
	{
		this.displayStrings = new ArrayList <String> ();
		this.displayStrings.addAll (displayStrings);
		
    	StringBuilder sb = new StringBuilder();
		
		for (String s: displayStrings)
		{
			sb.append (s);
		}
		
		String notFormattedEquation = sb.toString();
		
		setText (notFormattedEquation);
	}
	
	
	public List <String> getDisplayStrings ()
	{
		return this.displayStrings;
	}
	
	/**
	 * Sets default sizes: the fit search starts at 120 and never goes below 10.
	 */
	protected void initialize ()
	{
		displayStrings = new ArrayList <String> ();
		
		testPaint = new Paint();
		testPaint.set (this.getPaint ());
		
        // start from the initial text size, then use a fixed maximum instead
        maxTextSize = getTextSize();
        maxTextSize = 120;
        
        if (maxTextSize < 11)
        	maxTextSize = 20f;
        
        minTextSize = 10;
	}

	/**
	 * Steps the size down by one from maxTextSize until the text fits both the width and the
	 * height left after padding, stopping at minTextSize; with the defaults that is at most 110
	 * tries.
	 */
	protected void refitText (String text, int textViewWidth, int textViewHeight)
	{
        if ((textViewWidth <= 0) || (textViewHeight <= 0))
        	return;
        
        // only use 90% of the available width
        textViewWidth = (int) (0.9 * textViewWidth);

        int targetWidth = textViewWidth - this.getPaddingLeft () - this.getPaddingRight ();
        int targetHeight = textViewHeight - this.getPaddingTop () - this.getPaddingBottom ();
        
        float trySize = maxTextSize;
        
        Paint workingPaint = new Paint (this.getPaint ());
        workingPaint.setTextSize (trySize);
        
        Rect bounds = new Rect();
		
        workingPaint.getTextBounds (text, 0, text.length(), bounds);

        float dpi = getResources ().getDisplayMetrics ().density;
        
        while (doesNotFitYet (text, trySize, workingPaint, dpi, targetWidth, targetHeight))
        {
        	trySize--;
        	
        	if (trySize <= minTextSize)
        	{
        		trySize = minTextSize;
                break;
            }
            
        	workingPaint.setTextSize (trySize);
        }

        this.getPaint ().setTextSize (trySize);
	}
	
	/**
	 * Reports true while the text is wider than targetWidth, or taller than targetHeight once the
	 * bounds height is increased by the font's descent and bottom. At or below minTextSize it
	 * reports false, so the loop ends.
	 */
	private boolean doesNotFitYet (String s, float trySize, Paint workingPaint, float dpi, 
			int targetWidth, int targetHeight)
	{
        if (trySize > minTextSize)
        {
            float scaledTextSize = workingPaint.measureText (s);

            if (scaledTextSize > targetWidth)
            {
                return true;
            }
            
            Rect bounds = new Rect();
            Paint.FontMetrics fm = workingPaint.getFontMetrics ();
            
            workingPaint.getTextBounds (s, 0, s.length(), bounds);
            
            scaledTextSize = bounds.height() + fm.descent + fm.bottom;
            
            if (scaledTextSize > targetHeight)
            {
                return true;
            }
        }
        
        return false;
	}

	@Override
    protected void onTextChanged (final CharSequence text, final int start, final int before, final int after)
	{
		refitText (text.toString (), this.getWidth (), this.getHeight ());
	}

	@Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        if (w != oldw && getText () != null)
        {
        	refitText (getText (), w, h);
        }
    }


	/**
	 * Refits against the parent's offered size before layout, then claims that full size whatever
	 * the measure mode.
	 */
	@Override
	protected void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec)
	{
    	super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        
	    final int width = MeasureSpec.getSize (widthMeasureSpec);
	    final int height = MeasureSpec.getSize (heightMeasureSpec);

	    if (getText () != null)
	    {
	    	refitText (getText (), width, height);
	    }

	    // take the full size offered by the parent
	    setMeasuredDimension (width, height);
	    
	    invalidate();
	}
	
	
	public float getMinTextSize ()
	{
		return minTextSize;
	}
	
	public void setMinTextSize (int minTextSizeIn)
	{
		this.minTextSize = minTextSizeIn;
	}
	
	public float getMaxTextSize ()
	{
		return maxTextSize;
	}
	
	public void setMaxTextSize (int minTextSizeIn)
	{
		this.maxTextSize = minTextSizeIn;
	}
}
