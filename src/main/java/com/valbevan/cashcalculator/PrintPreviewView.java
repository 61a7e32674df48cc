/*
 * An abstract View that previews a fixed-size page on screen with pinch-zoom and drag-pan, and
 * offers drawing helpers that render the same layout either onto an Android Canvas or onto a
 * PDFjet page. onMeasure fits the page to the view and sets the zoom range. onDraw applies scale,
 * then translation, then calls onTranslatedScaledDraw, which paints the white page and stores the
 * canvas for the helpers. generatePDFPage reuses that same drawing entry point with generatingPDF
 * set, so each helper chooses its output target from that flag.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pdfjet.Box;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextBox;

import java.util.List;

public abstract class PrintPreviewView extends View {
	
    /**
     * Zoom multiplier applied to the canvas before translation; onMeasure resets it to the
     * fit-to-view scale and onScale changes it within the minimum and maximum bounds.
     */
    private float mScaleFactor = 1.f;
    /**
     * onMeasure overwrites both bounds on each measure pass: the minimum becomes the fit scale and
     * the maximum becomes three times that.
     */
    private float mScaleFactorMinimum = 1.f;
    private float mScaleFactorMaximum = 3.f;
	
    public float getScaleFactorMinimum() {
    	return mScaleFactorMinimum;
    }
    public void setScaleFactorMinimum(float newValue) {
    	mScaleFactorMinimum = newValue;
    }
    public float getScaleFactorMaximum() {
    	return mScaleFactorMaximum;
    }
    public void setScaleFactorMaximum(float newValue) {
    	mScaleFactorMaximum = newValue;    	
    }
    public float getScaleFactor() {
    	return mScaleFactor;
    }
    public void setScaleFactor(float factor) {
    	mScaleFactor = factor;
    }
    
    /**
     * Pan offsets are applied after the canvas is scaled, so they are in page units rather than
     * screen pixels; fixXY clamps and rounds them after every change.
     */
    private float mPosY;
    public float getPosY() {
    	return mPosY;
    }
    public void setPosY(float posY) {
    	mPosY = posY;
    }
    private float mPosX;
    public float getPosX() {
    	return mPosX;
    }
    public void setPosX(float posX) {
    	mPosX = posX;
    }
    
    /**
     * Only fed events while two or more pointers are down, so a single finger always pans.
     */
    private ScaleGestureDetector mScaleDetector;
	
	/**
	 * These Paint objects are shared, and drawTextBox and drawBox change their alignment and
	 * stroke width in place, so those settings carry over to later draws with the same colour.
	 */
	protected Paint blackPaint;
	private Paint blackSmallPaint;
	protected Paint whitePaint;
	protected Paint greyDarkPaint;
	protected Paint greyLightPaint;
	protected Paint bluePaint;
	private Paint redPaint;
	
	/**
	 * Row height and page margin in page units; drawFooter uses both to place the footer strip.
	 */
	protected float standardHeight;
	protected float edgeMargin;
	
	//We use portrait mode, so w is actually smaller
	protected float pageWidth;
	/**
	 * Together with pageWidth, these define the page coordinate space: PDF calls receive these
	 * coordinates unmapped, and onMeasure fits this rectangle to the view.
	 */
	protected float pageHeight;
	
	//Our logo imae
	protected float imageWidth;
	protected float imageHeight;
	
	//The region that holds all of our drawing calls
	protected RectF drawableRegion;
	
	protected Formatter formatter;
	
	//Used for pdf generation
	protected boolean generatingPDF;
	/**
	 * Set by generatePDFPage; page is the target of every PDF-mode helper call.
	 */
	protected PDF pdf;
	protected Page page;
	private Font pdfFontNormal;
	private Font pdfFontSmall;
	/**
	 * Holds whichever canvas onTranslatedScaledDraw last received: the screen canvas, or the
	 * scratch canvas created by generatePDFPage.
	 */
	protected Canvas canvas;
	protected float startingY;
	
	public PrintPreviewView(Context context)
	{
		super(context);
		init(context);
	}
	public PrintPreviewView(Context context, AttributeSet attrs) 
	{
	    super(context, attrs);
	    init(context);
	}
	public PrintPreviewView(Context context, AttributeSet attrs, int defStyle) 
	{
	    super(context, attrs, defStyle);
	    init(context);
	}
	/**
	 * Every constructor funnels here, so paints, page size and the gesture detector exist before
	 * the first measure or draw.
	 */
	private void init(Context context)
	{	
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        
		final float bigFontSize = 14.f;
		final float smallFontSize = 11.f;
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setTextAlign(Align.LEFT);
		blackPaint.setTextSize(bigFontSize);
		
		blackSmallPaint = new Paint();
		blackSmallPaint.setColor(Color.BLACK);
		blackSmallPaint.setTextAlign(Align.LEFT);
		blackSmallPaint.setTextSize(smallFontSize);
		
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setTextAlign(Align.LEFT);
		whitePaint.setTextSize(bigFontSize);
		
		greyDarkPaint = new Paint();
		greyDarkPaint.setARGB(255,  47, 79, 79);
		greyDarkPaint.setTextAlign(Align.LEFT);
		greyDarkPaint.setTextSize(bigFontSize);
		
		greyLightPaint = new Paint();
		greyLightPaint.setARGB(255,  235, 235, 235);
		greyLightPaint.setTextAlign(Align.LEFT);
		greyLightPaint.setTextSize(bigFontSize);
		
		bluePaint = new Paint();
		bluePaint.setARGB(255, 41, 90, 209);
		bluePaint.setTextAlign(Align.CENTER);
		bluePaint.setTextSize(smallFontSize);
		
		redPaint = new Paint();
		redPaint.setColor(0xFF0000);
		redPaint.setStyle(Style.FILL_AND_STROKE);
		
		standardHeight = 18;
		edgeMargin = 14;
		
		pageWidth = 612;
		pageHeight = 792;
		
		imageWidth = 287;
		imageHeight = 180;
		
		formatter = Formatter.getInstance();
	}
	
	protected void log(String mesg)
	{
	    String fullClassName = getClass().getName();		
		// Package.toString() yields "package " followed by the name, so that prefix is stripped to
		// get the bare package name used to trim the class name into a log tag.
		String packageName = getClass().getPackage().toString().replace("package ", "");
		
		String className = fullClassName.replace(packageName + ".", "");
		
		Log.d(className, mesg);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// save/restore brackets the scale and translate so they do not leak into whatever draws on
		// this canvas after the view.
		canvas.save();
		
		final float finalPosX = mPosX;
		final float finalPosY = mPosY;
        // Scaling first means the later translate is itself multiplied by the scale, which is why
        // pan offsets are kept in page units.
        canvas.scale(mScaleFactor, mScaleFactor);
        canvas.translate(finalPosX, finalPosY);
        
        onTranslatedScaledDraw(canvas);
        
        canvas.restore();
	}
	
	/**
	 * Subclasses override this to draw their content; it runs for both screen and PDF output, so
	 * it must draw through the helpers rather than straight to the canvas when output differs.
	 */
	public void onTranslatedScaledDraw(Canvas canvas)
	{
		this.canvas = canvas;
		
		// Rebuilt on every draw as the full page rectangle, which makes the calculateCanvas
		// mappings an identity unless the region is changed afterwards.
		drawableRegion = new RectF(0, 0, pageWidth, pageHeight);
		canvas.drawRect(drawableRegion, whitePaint);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		float newScale, newPosX, newPosY;
				
		// Example: a 1080x1920 view gives scaleWidth 1080/612 ≈ 1.765 and scaledHeight ≈ 1397.6,
		// which fits within 1920, so the else branch fits by width.
		final float scaleWidth = getMeasuredWidth() / pageWidth;
				    
	    final float scaledWidth = getMeasuredWidth();	    
	    final float scaledHeight = pageHeight * scaleWidth;
	    
	    // When fitting by width would overflow vertically, the page is fitted by height instead
	    // and centred horizontally.
	    if(scaledHeight > getMeasuredHeight())
	    {
	    	newScale = getMeasuredHeight()/ pageHeight;
	    	final float width = pageWidth * newScale;
	    	
	    	newPosY = 0;
	    	newPosX = (getMeasuredWidth() - width) / 2.f;
	    }
	    else
	    {
	    	newScale = scaleWidth;
	    	final float height = pageHeight * newScale;
	    	
	    	newPosX = 0;
	    	newPosY = (getMeasuredHeight() - height) / 2.f;
	    }
	    
	    // Each measure pass resets the zoom to the fit scale, so any earlier pinch zoom is
	    // discarded.
	    mScaleFactor = newScale;
		mScaleFactorMinimum = newScale;    		
		mScaleFactorMaximum = newScale * 3;
		
		mPosX = newPosX;
		mPosY = newPosY;
		
		// fixXY recomputes the offsets in page units, replacing the pixel-based centring above; in
		// the 1080x1920 example, (1920-1397.6)/1.765 ≈ 296, and half of that gives mPosY = 148.
		fixXY();
	}
	
	/**
	 * Converts finger movement since the last event into page units by dividing by the scale. It
	 * must run before mLastTouchX/Y are updated, because it reads them as the previous position.
	 */
	private void shiftXYPosition(final float newX, final float newY)
	{
		final float dx = newX - mLastTouchX;
		final float dy = newY - mLastTouchY;
		
		mPosX += dx / mScaleFactor;
		mPosY += dy / mScaleFactor;
		
		fixXY();
	}
	
	/**
	 * Keeps the page on screen. On an axis where the scaled page is smaller than the view, the
	 * page is centred. Otherwise the offset is clamped between the negative overflow and 0, and
	 * rounded to a whole unit.
	 */
	private void fixXY()
	{
		final float differenceX = (getMeasuredWidth() - getScaledWidth()) / mScaleFactor;

		if(differenceX >= 0)
		{
			mPosX = Math.round(differenceX / 2);
		}
		else
		{
			// Example: view width 1080 at scale 3.53 gives a scaled width of about 2160 and
			// differenceX ≈ -306, so mPosX is held within -306..0.
			mPosX = Math.round(Math.max (differenceX, Math.min(mPosX, 0)));
		}
		
		final float differenceY = (getMeasuredHeight() - getScaledHeight()) / mScaleFactor;
		
		if(differenceY >= 0)
		{
			mPosY = (int) Math.round(differenceY / 2);
		}
		else
		{
			mPosY = (int) Math.round(Math.max (differenceY, Math.min(mPosY, 0)));
		}
	}
	
	private static final int INVALID_POINTER_ID = -1;
	// The ‘active pointer’ is the one currently moving our object.
    private int mActivePointerId = INVALID_POINTER_ID;
    
    // The ‘last touch’ variables store the last X and Y touch values  from the primary pointer (so the one being used to pan). 
    private float mLastTouchX;
    private float mLastTouchY;
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
    	// The scale detector sees events only while several pointers are down. A single-finger
    	// gesture never starts a scale, so onScale stays quiet during a pan.
    	if(ev.getPointerCount() > 1)
    	{
    		mScaleDetector.onTouchEvent(ev);
    	}
    	
    	final int action = ev.getAction();

        // Masking strips the pointer index bits, so pointer up/down events for second fingers
        // match the ACTION_POINTER_* cases.
        switch (action & MotionEvent.ACTION_MASK)
        {
	        case MotionEvent.ACTION_DOWN: 
	        {
	            final float x = ev.getX();
	            final float y = ev.getY();	            
	            
	            // Records the starting point and the pointer that owns the pan, so that later MOVE
	            // events are measured from here.
	            mLastTouchX = x;
	            mLastTouchY = y;
	            mActivePointerId = ev.getPointerId(0);                
	            break;
	        }

            case MotionEvent.ACTION_MOVE: 
            {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!mScaleDetector.isInProgress())
                {
                	// Panning is skipped while a pinch is in progress, so the two gestures do not
                	// both move the page in the same frame.
                	shiftXYPosition(x, y);
                	invalidate();
                }

                // Updated even when a pinch blocked the pan, so the first pan after the pinch
                // measures from the current finger position instead of jumping.
                mLastTouchX = x;
                mLastTouchY = y;         

                break;
            }

            case MotionEvent.ACTION_UP: 
            {
                // Clearing the id marks that no pointer is panning until the next ACTION_DOWN.
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: 
            {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: 
            {
                // Extracts which pointer index went up from the packed action value.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                
                if (pointerId == mActivePointerId) 
                {
                    //This was our active pointer going up. Choose a new active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // With two pointers, the remaining one becomes the pan owner, and its current
                    // position becomes the baseline so the page does not jump.
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                
                break;
            }
        }  
        
    	// Returning true consumes every event, which keeps MOVE and UP events coming to this view.
    	return true;
    }
    
    /**
     * Space left beside and below the aspect-fitted page rectangle, based on the laid-out size
     * from getWidth/getHeight.
     */
    public float getExtraWidth()
	{
		final RectF aspectDrawbleDimensions = getAspectDrawbleDimensions();
		final float extraWidth = getWidth()  - aspectDrawbleDimensions.width();
		return extraWidth;
	}
	public float getExtraHeight()
	{
		final RectF aspectDrawbleDimensions = getAspectDrawbleDimensions();
		final float extraHeight = getHeight()  - aspectDrawbleDimensions.height();
		return extraHeight;
	}
	public float getScaledWidth() {
		return pageWidth * mScaleFactor;
	}
	public float getScaledHeight() {
		return pageHeight * mScaleFactor;
	}
	/**
	 * Largest rectangle of the page's aspect ratio that fits the view. Example: 1080x1920 with
	 * ratio 612/792 ≈ 0.773 gives a width-fit height of ≈ 1397.6, which fits, so the result is
	 * 1080x1397.6.
	 */
	public RectF getAspectDrawbleDimensions()
	{
		final float ourAspectRatio = pageWidth / pageHeight;
		
		final float parentWidth = getWidth();
		final float parentHeight = getHeight();
		
		float newWidth = parentWidth;
		float newHeight = parentHeight;
		
		//Try fitting by width, decide if it will fit in the control
		float newHeightCandidate = parentWidth / ourAspectRatio;
		if(newHeightCandidate <= parentHeight)
		{
			//This fits in the control, use it.
			newWidth = parentWidth;
			newHeight = newHeightCandidate;			
		}
		else
		{
			//It did not fit in the control, fit by height instead.
			newHeight = parentHeight;
			newWidth = parentHeight * ourAspectRatio;			
		}
		
		final RectF aspectDrawbleDimensions = new RectF(0.f, 0.f, newWidth, newHeight);
		
		return aspectDrawbleDimensions;
	}
	/**
	 * Zooms around the centre of the view by shifting the pan offset by half the change in
	 * overflow.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
        	if(detector.isInProgress())
        	{
	        	float newScale, newPosX, newPosY;
        	
	        	//Store off the dimensions BEFORE we scale
		        final float myWidth = getMeasuredWidth();
		        final float myHeight = getMeasuredHeight();
		        
		        // Overflow of the scaled page beyond the view in page units, captured before the
		        // scale changes so the change can be measured.
		        final float differenceWidthBefore= (getScaledWidth() - myWidth) / mScaleFactor;
		        final float differenceHeightBefore = (getScaledHeight() - myHeight) / mScaleFactor;
		        
		        newScale = mScaleFactor * detector.getScaleFactor();
		    	// The detector reports a ratio relative to the previous event, so it is multiplied
		    	// into the current scale and then clamped to the min/max range.
		    	newScale = Math.max (mScaleFactorMinimum, Math.min(newScale, mScaleFactorMaximum) );
		    	
		    	mScaleFactor = newScale;
		    	
		    	//Now find the value of the dimensions AFTER we have scaled
		    	
		    	final float differenceWidth = (getScaledWidth() - myWidth) / mScaleFactor;
		        final float differenceHeight = (getScaledHeight() - myHeight) / mScaleFactor;
		        
		        final float scaledWidthChange = differenceWidth - differenceWidthBefore;
		        final float scaledHeightChange = differenceHeight - differenceHeightBefore;
		        
		        // Subtracting half the overflow change on each axis moves the page so the point at
		        // the view's centre stays roughly in place; fixXY then clamps the result.
		        newPosX = mPosX - (scaledWidthChange / 2);
		        newPosY = mPosY - (scaledHeightChange / 2);
		    	
		    	mPosX = newPosX;
				mPosY = newPosY;
				
				fixXY();
		    	
		    	invalidate();
				return true;
        	}
        	else
        	{
        		// Returning false makes the detector keep accumulating the scale ratio rather than
        		// resetting it.
        		return false;
        	}
        }
    }


	
	/****************************************************************************************
	 *
	 * Below here are the methods use to paint things either to a Canvas OR to a PDF.
	 *
	 */
	
	public enum PaintColor
	{
		BLACK,
		BLACKSMALL,
		GRAYDARK,
		GRAYLIGHT,
		BLUE
	}
	
	public enum FontType
	{
		NORMAL,
		SMALL
	}
	
	public enum TextAlign
	{
		LEFT,
		CENTER,
		RIGHT
	}
	
	//All of these positions are in our PageSize coordinates.  Note that Android
	//places the origin up in the top left corner... so low Y values are placed
	//higher in the document.
	
	protected float calculateCanvasX(final float xOffset)
	{
		// Maps a page-unit offset proportionally into drawableRegion. Example: x = 306 is 50% of
		// 612, giving half the region's width plus its left edge.
		final float percentageOffset = xOffset / pageWidth;
		
		final float returnValue = (drawableRegion.width() * percentageOffset) + drawableRegion.left; 
		
		return returnValue;
	}
	
	protected float calculateCanvasY(final float yOffset)
	{
		final float percentageOffset = yOffset / pageHeight;
		
		final float returnValue = (drawableRegion.height() * percentageOffset) + drawableRegion.top; 
		
		return returnValue;
	}
	
	protected float calculateCanvasWidth(final float width)
	{
		// The width and height versions scale a length proportionally but add no origin offset,
		// unlike the X/Y versions.
		final float percentageOffset = width / pageWidth;
		
		final float returnValue = percentageOffset * drawableRegion.width();
		
		return returnValue;
	}
	
	protected float calculateCanvasHeight(final float height)
	{
		final float percentageOffset = height / pageHeight;
		
		final float returnValue = percentageOffset * drawableRegion.height();
		
		return returnValue;
	}
	
	/**
	 * Any colour not matched, including BLACK, falls back to blackPaint.
	 */
	protected Paint canvasPaintForColor(final PaintColor paintColor)
	{
		return paintColor.equals(PaintColor.GRAYDARK) 
				? greyDarkPaint : paintColor.equals(PaintColor.GRAYLIGHT) 
				? greyLightPaint : paintColor.equals(PaintColor.BLUE) 
				? bluePaint : paintColor.equals(PaintColor.BLACKSMALL) 
				? blackSmallPaint : blackPaint;
	}
	
	/**
	 * Returns a plain RGB int for PDFjet; BLACKSMALL and the fallback both give black, because
	 * text size in PDF comes from the font type instead.
	 */
	protected int pdfPaintForColor(PaintColor paintColor)
	{
		return paintColor.equals(PaintColor.GRAYDARK) 
				? 0x2F4F4F : paintColor.equals(PaintColor.GRAYLIGHT) 
				? 0xF5F5F5 : paintColor.equals(PaintColor.BLUE) 
				? 0x4169E1 : paintColor.equals(PaintColor.BLACKSMALL) 
				? 0x000000 : 0x000000;
	}
	
	/**
	 * RIGHT and any other value share the last alignment constant.
	 */
	protected int pdfTextAlign(final TextAlign textAlign)
	{
		return textAlign.equals(TextAlign.LEFT) ? 0x000000 : 
			textAlign.equals(TextAlign.CENTER) ? 0x100000 : 0x200000;
	}
	
	/**
	 * Each call creates a new portrait page on the given PDF; generatePDFPage calls it once per
	 * page.
	 */
	protected Page makeNewPage(final PDF pdf) throws Exception
	{
		return new Page(pdf, Letter.PORTRAIT);
	}
	
	/**
	 * PDF mode passes coordinates through unchanged, while canvas mode maps them through the
	 * calculateCanvas methods first.
	 */
	protected void drawLine(final float startPointX, 
			final float startPointY, 
			final float endPointX, 
			final float endPointY,
			final float linePaintStrokeWidth,
			final PaintColor linePaintColor) throws Exception
	{		
		if(generatingPDF)
		{
			final Line line = new Line();
			line.setStartPoint(startPointX, startPointY);
			line.setEndPoint(endPointX, endPointY);
			line.setWidth(linePaintStrokeWidth);
			line.setColor(pdfPaintForColor(linePaintColor));
			line.drawOn(page);			
		}
		else
		{
			final float startX = calculateCanvasX(startPointX);
			final float startY = calculateCanvasY(startPointY);
			
			final float endX = calculateCanvasX(endPointX);
			final float endY = calculateCanvasY(endPointY);
			
			canvas.drawLine(startX, startY, endX, endY, canvasPaintForColor(linePaintColor));
		}
	}
	
	protected void drawBox(final float startingPointX, 
			final float startingPointY, 
			final float width, 
			final float height,
			final PaintColor backgroundColor,
			final PaintColor linePaintColor,
			final float topLineWidth,
			final float rightLineWidth,
			final float bottomLineWidth,
			final float leftLineWidth) throws Exception
	{
		if(generatingPDF)
		{
			// The background is filled first so the edge lines drawn afterwards sit on top of it.
			final Box box = new Box(startingPointX, startingPointY, width, height);
			final int pdfPaintColor = pdfPaintForColor(backgroundColor);
			box.setColor(pdfPaintColor);
			box.setFillShape(true);
			box.drawOn(page);
			
			// Each edge is drawn only when its width is above zero, so passing 0 for a side leaves
			// that side without a border.
			if(topLineWidth > 0f)
			{
				drawLine(startingPointX, startingPointY, 
						startingPointX + width, startingPointY, 
						topLineWidth, linePaintColor);
			}
			
			if(rightLineWidth > 0f)
			{
				drawLine(startingPointX + width, startingPointY, 
						startingPointX + width, startingPointY + height, 
						rightLineWidth, linePaintColor);
			}
			
			if(bottomLineWidth > 0f)
			{
				drawLine(startingPointX, startingPointY + height, 
						startingPointX + width, startingPointY + height, 
						bottomLineWidth, linePaintColor);
			}
			
			if(leftLineWidth > 0f)
			{
				drawLine(startingPointX, startingPointY, 
						startingPointX, startingPointY + height, 
						leftLineWidth, linePaintColor);
			}				
		}
		else
		{
			// In canvas mode the coordinates go to the canvas as given; because drawableRegion
			// equals the page rectangle, this matches the mapped coordinates.
			final Paint boxBackgroundPaint = canvasPaintForColor(backgroundColor);
			final Paint linePaint = canvasPaintForColor(linePaintColor);
			
			final float endX = startingPointX + width;
			final float endY = startingPointY + height;
			
			canvas.drawRect(startingPointX, startingPointY, endX, endY, boxBackgroundPaint);
			
			if(topLineWidth > 0f)
			{
				// The stroke width is set on the shared Paint and stays set for later users of
				// that colour.
				linePaint.setStrokeWidth(topLineWidth);
				canvas.drawLine(startingPointX, startingPointY, endX, startingPointY, linePaint);
			}
			
			if(rightLineWidth > 0f)
			{
				linePaint.setStrokeWidth(rightLineWidth);
				canvas.drawLine(endX, startingPointY, endX, endY, linePaint);
			}
			
			if(bottomLineWidth > 0f)
			{
				linePaint.setStrokeWidth(bottomLineWidth);
				canvas.drawLine(startingPointX, endY, endX, endY, linePaint);
			}
			
			if(leftLineWidth > 0f)
			{
				linePaint.setStrokeWidth(leftLineWidth);
				canvas.drawLine(startingPointX, startingPointY, startingPointX, endY, linePaint);
			}
		}
	}
	
	/**
	 * Convenience overloads default to black text and the normal font.
	 */
	protected void drawTextBox(final String text, 
			final float startingPointX, 
			final float startingPointY, 
			final float boxWidth, 
			final float boxHeight, 
			final TextAlign textAlign) throws Exception
	{
		drawTextBox(PaintColor.BLACK, text, startingPointX, startingPointY, boxWidth, boxHeight, textAlign);
	}
	
	protected void drawTextBox(final PaintColor paintColor, 
			final String text, 
			final float startingPointX, 
			final float startingPointY, 
			final float boxWidth, 
			final float boxHeight, 
			final TextAlign textAlign) throws Exception
	{
		drawTextBox(paintColor, FontType.NORMAL, text, startingPointX, startingPointY, boxWidth, boxHeight, textAlign);
	}
	
	/**
	 * Both fonts exist only after generatePDFPage has created them.
	 */
	protected Font pdfFontForType(final FontType fontType)
	{
		return fontType.equals(FontType.SMALL) ? pdfFontSmall : pdfFontNormal;
	}
	
	/**
	 * On the canvas, fontType has no effect; text size comes only from the paint chosen by
	 * paintColor, so smaller text there needs BLACKSMALL or BLUE.
	 */
	protected void drawTextBox(final PaintColor paintColor, 
			final FontType fontType,
			final String text, 
			final float startingPointX, 
			final float startingPointY, 
			final float boxWidth, 
			final float boxHeight, 
			final TextAlign textAlign) throws Exception
	{
		if(generatingPDF)
		{
			// A failing text box is logged and skipped, so the rest of the page still draws.
			try 
			{
				final Font pdfFont = pdfFontForType(fontType);
				
				final TextBox textBox = new TextBox(pdfFont);
				textBox.setFgColor(pdfPaintForColor(paintColor));
				textBox.setWidth(boxWidth);
				textBox.setText(text);
				textBox.setPosition(startingPointX, startingPointY);
				textBox.setHeight(boxHeight);
				textBox.setTextAlignment(pdfTextAlign(textAlign));
				textBox.setNoBorders();
				textBox.drawOn(page);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			final Paint paint = canvasPaintForColor(paintColor);
			// Moves the text baseline to half the box height plus 6 below the top. Example: a box
			// of height 18 puts the baseline 15 below startingPointY.
			final float verticalAdjustment = 0f + (boxHeight / 2) + 6f;
						
			final float newX;
			
			if(textAlign.equals(TextAlign.LEFT))
			{
				newX = startingPointX;
				// Sets alignment on the shared Paint, which stays in effect for later text drawn
				// with this colour, including the footer's blue text.
				paint.setTextAlign(Align.LEFT);
			}
			else if(textAlign.equals(TextAlign.CENTER))
			{
				newX = startingPointX + (boxWidth / 2);
				paint.setTextAlign(Align.CENTER);
			}
			else
			{
				newX = startingPointX + boxWidth;
				paint.setTextAlign(Align.RIGHT);
			}
			
			final float newY = startingPointY + verticalAdjustment;			
			
			canvas.drawText(text, newX, newY, canvasPaintForColor(paintColor));
		}
	}
	
	/**
	 * Maps a whole page-unit rectangle into drawableRegion using the same proportional X/Y and
	 * width/height mappings.
	 */
	protected RectF calculateScaledDrawableRegionRect(final RectF rect)
	{
		final float scaledX = calculateCanvasX(rect.left);
		final float scaledY = calculateCanvasY(rect.top);
		
		final RectF output = new RectF(scaledX, scaledY, scaledX + calculateCanvasWidth(rect.width()), scaledY + calculateCanvasHeight(rect.height()));
		
		return output;
	}
	
	/**
	 * Fixed row capacity per page, independent of the measured view size.
	 */
	public int getNumRowsPerPage() 
	{
		return 38;
	}
	
	/**
	 * Renders one page into the given PDF. It creates the page and fonts, then runs the normal
	 * drawing routine with generatingPDF set, so the helpers write to the PDF page.
	 */
	public void generatePDFPage(final PDF pdf) throws Exception
	{
		this.pdf = pdf;
		this.page = makeNewPage(pdf);
		this.pdfFontNormal = new Font(this.pdf, CoreFont.HELVETICA);
		// The small font uses the same Helvetica face as the normal font, differing only in its
		// size.
		this.pdfFontSmall = new Font(pdf, CoreFont.HELVETICA);
		this.pdfFontSmall.setSize(10.0f);
		
		generatingPDF = true;
		
		//We draw to this "virtual" canvas.  The methods for drawing will determine
		//whether to draw to this canvas or the pdf page that is also being generated.
		//When we generate a PDF we do not actually display anything on the screen,
		//so we just make this canvas up rather than creating one that is actually
		//used to display something on the screen.
		final Canvas canvas = new Canvas();
		
		// The scratch canvas has no bitmap behind it, so anything drawn directly on it is not
		// shown anywhere.
		try {
			onTranslatedScaledDraw(canvas);
		} finally {
			// The flag is reset even if drawing throws, so later screen draws go to the canvas
			// again.
			generatingPDF = false;
		}
	}
	
	/**
	 * Row data for subclasses to lay out; getNumRowsPerPage gives how many fit on one page.
	 */
	protected List<AmortizationPDFRowData> rows;

	public boolean isGeneratingPDF() {
		return generatingPDF;
	}
	/**
	 * Every helper reads this flag on each call, so changing it outside generatePDFPage switches
	 * where the helpers send their output.
	 */
	public void setGeneratingPDF(boolean generatingPDF) {
		this.generatingPDF = generatingPDF;
	}
	
	/**
	 * The footer strip spans the page width minus both margins and sits one row height above the
	 * bottom margin: y = 792 - 14 - 18 = 760, width = 584.
	 */
	protected void drawFooter() throws Exception
	{
		final String codesixtyString = "Generated by 10bii Financial Calculator - http://www.app-publisher.example";
		
		if(generatingPDF)
		{
			final String url = "http://www.app-publisher.example/app/android/10bii-Financial-Calculator";
			drawTextBox(PaintColor.BLUE, FontType.SMALL, "Generated by 10bii Financial Calculator - " + url, edgeMargin, pageHeight - edgeMargin - standardHeight, pageWidth - (edgeMargin * 2), standardHeight, TextAlign.CENTER);
			
			// Lays a link action box over the same rectangle as the text box, so that area of the
			// footer strip carries the link.
			final Box box = new Box(edgeMargin, pageHeight - edgeMargin - standardHeight, pageWidth - (edgeMargin * 2), standardHeight);
			box.setURIAction(url);
			box.setColor(16777215);//white
			box.drawOn(page);
		}
		else
		{
			// Centred text depends on bluePaint's alignment, which drawTextBox may have changed;
			// the baseline is 792 - 17.5 = 774.5.
			final float x = pageWidth / 2;
			final float y = pageHeight - (edgeMargin * 1.25f);
			canvas.drawText(codesixtyString, x, y, bluePaint);
		}
	}
}
