/*
 * Custom Android view that draws up to four glyph paths and shows one of them large according to a
 * four-value state. The other glyphs appear small, stacked above or below it, or shifted aside.
 * For each state, updateLayoutRects computes fixed target rectangles from the measured size and
 * from which paths are set. A switchTo call either copies those targets into the per-glyph
 * "current" rectangles or animates towards them, and onDraw scales every path into its current
 * rectangle. Path setters and setShiftButton do not re-lay out or redraw, so they must run before
 * the next size change reaches onMeasure, or be followed by an explicit updateLayoutRects. A touch
 * release runs the action registered for the state in effect.
 */
package com.valbevan.cashcalculator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valbevan.cashcalculator.glyphs.GlyphPath;

/**
 * Holds the layout targets, the animated current rectangles, the paints and the touch dispatch
 * together, all driven from the UI thread by measure, draw, animator and touch callbacks.
 */
public class DynamicButton extends View {

	/**
	 * Selects which glyph is drawn large with a shadow, and which action runs on release.
	 */
	public enum State {
		Blue,
		White,
		Orange,
		BlueSide;
	}

	/**
	 * Callback run on touch down, or on release for the state in effect.
	 */
	public static interface ClickAction {
		public void click();
	}
	
	public static final int COLOR_WHITE = Color.argb(255, 255, 255, 255);
	public static final int COLOR_WHITE_DARKER = Color.argb(255, 204, 204, 204);
	public static final int COLOR_ORANGE = Color.argb(255, 253, 148, 38);
	public static final int COLOR_ORANGE_DARKER = Color.argb(255, 217, 151, 59);
	public static final int COLOR_BLUE = Color.argb(255, 96, 201, 248);
	public static final int COLOR_BLUE_DARKER = Color.argb(255, 85, 175, 217);
	/**
	 * Partly transparent black, used with a blur filter to draw the shadow under the primary
	 * glyph.
	 */
	public static final int COLOR_SHADOW = Color.argb(75, 0, 0, 0);
	
	/**
	 * When set, layout uses only the centered white rectangle, and no shadow is drawn.
	 */
	private boolean isShiftButton;
	/**
	 * True from animateGlyphs until its animator ends or is cancelled; while true, shadows are
	 * skipped and onMeasure does not snap rectangles to the state.
	 */
	private boolean isAnimating = false;
	/**
	 * Kept so a new animation or an unanimated switch can cancel the one in flight before it
	 * overwrites the current rectangles.
	 */
	private ValueAnimator runningAnimator;
	
	/**
	 * Last measured size, compared in onMeasure so layout is recomputed only when the size
	 * actually changes.
	 */
	private int previousWidth;
	private int previousHeight;
	
	/**
	 * A null path hides that glyph in onDraw, and for blue, orange and blue side it also changes
	 * the layout branch and blocks switching to that state.
	 */
	private GlyphPath whitePath;
	private GlyphPath bluePath;
	private GlyphPath blueSidePath;
	private GlyphPath orangePath;
	
	private ClickAction whiteAction;
	private ClickAction blueAction;
	private ClickAction blueSideAction;
	private ClickAction orangeAction;
	/**
	 * Runs on every touch down, before the click sound, regardless of state.
	 */
	private ClickAction downAction;

	private State currentState = State.White;
	
	/**
	 * Only the normal paints are used for drawing here; setWhiteShapeColor also updates the dark
	 * white one.
	 */
	Paint whitePaint;
	Paint whiteDarkPaint;
	Paint bluePaint;
	Paint blueDarkPaint;
	Paint orangePaint;
	Paint orangeDarkPaint;
	Paint shadowPaint;

	/**
	 * Scratch path reused on every draw, so no path is allocated per frame.
	 */
	private GlyphPath drawingPath;
	private Matrix transformMatrix;

	/**
	 * Reused each draw to hold the shifted shadow bounds.
	 */
	private Rect shadowRect = new Rect();
	/**
	 * The four "Current" rectangles are the only ones onDraw reads; switches and animation frames
	 * write into them.
	 */
	private Rect whiteRectCurrent = new Rect(); 
	/**
	 * Each "SmallForBigX" rectangle is where this glyph sits while glyph X is the large one; "Big"
	 * is where it sits while it is large itself.
	 */
	private Rect whiteRectBig = new Rect(); 
	private Rect whiteRectSmallForBigOrange = new Rect(); 
	private Rect whiteRectSmallForBigBlue = new Rect(); 
	private Rect whiteRectSmallForBigBlueSide = new Rect(); 
	private Rect orangeRectCurrent = new Rect(); 
	private Rect orangeRectBig = new Rect(); 
	private Rect orangeRectSmallForBigWhite = new Rect(); 
	private Rect orangeRectSmallForBigBlue = new Rect(); 
	private Rect orangeRectSmallForBigBlueSide = new Rect(); 
	private Rect blueRectCurrent = new Rect(); 
	private Rect blueRectBig = new Rect(); 
	private Rect blueRectSmallForBigWhite = new Rect(); 
	private Rect blueRectSmallForBigOrange = new Rect();
	private Rect blueRectSmallForBigBlueSide = new Rect();
	/**
	 * The blue side glyph has just two targets: Big, on screen at the left, and Small, placed
	 * fully off the left edge so the glyph slides in and out.
	 */
	private Rect blueSideRectCurrent = new Rect(); 
	private Rect blueSideRectBig = new Rect(); 
	private Rect blueSideRectSmall = new Rect(); 

	/**
	 * Draws in a fixed order (blue, white, orange, then blue side), so later glyphs paint over
	 * earlier ones where they overlap.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bluePath != null) {
			drawPathAndShadowIfNeeded(canvas, bluePath, bluePaint, blueRectCurrent, State.Blue.equals(currentState));
		}
		if (whitePath != null) {
			drawPathAndShadowIfNeeded(canvas, whitePath, whitePaint, whiteRectCurrent, State.White.equals(currentState));
		}
		if (orangePath != null) {
			drawPathAndShadowIfNeeded(canvas, orangePath, orangePaint, orangeRectCurrent, State.Orange.equals(currentState));
		}
		// The blue side glyph is drawn only in its own state. Because switches set currentState as
		// soon as an animation starts, the glyph vanishes at once when leaving that state, and
		// slides in from off-screen when entering it.
		if (blueSidePath != null && currentState.equals(State.BlueSide)) {
			drawPathAndShadowIfNeeded(canvas, blueSidePath, bluePaint, blueSideRectCurrent, State.BlueSide.equals(currentState));
		}
	}

	/**
	 * Draws a shadow copy first only for the primary glyph, not during animation, and not on a
	 * shift button.
	 */
	private void drawPathAndShadowIfNeeded(Canvas canvas, GlyphPath path, Paint paint, Rect rect, boolean shouldDrawShadow) {
		if (shouldDrawShadow && !isAnimating && !isShiftButton) {
			// shadow
			shadowRect.set(rect.left, (int)(rect.top * 1.04), rect.right, (int)(rect.bottom * 1.04));
			drawPath(canvas, path, shadowPaint, shadowRect);
		}
		// normal glyph draw
		drawPath(canvas, path, paint, rect);
	}

	/**
	 * Fits the path into rect by width alone: the uniform scale is rect.width over the path's
	 * aspect width, and the path is moved to rect's top-left corner. The rect's height is never
	 * read, so a taller or shorter rect does not change the glyph.
	 */
	private void drawPath(Canvas canvas, GlyphPath path, Paint paint, Rect rect) {
		if (rect != null) {
			float scale = (float)rect.width() / (float)path.getAspectWidth();
			transformMatrix.reset();
			transformMatrix.postScale(scale, scale);
			transformMatrix.postTranslate(rect.left, rect.top);
			// Resets the scratch path before copying, so the transform is applied to an unscaled
			// copy and not compounded across frames.
			drawingPath.rewind();
			drawingPath.set(path);
			drawingPath.transform(transformMatrix);
			canvas.drawPath(drawingPath, paint);
		}
	}

	/**
	 * Width-to-height factor for the glyph rectangles; for example, a primary height of 42 gives a
	 * width of round(94.5) = 95.
	 */
	private static final float SMALL_RATIO = 2.25f;
		
	/**
	 * Recomputes every target rectangle from the measured size. Example, 200x100 with blue and
	 * orange set: sideSpacer 10, spacers 4; shape height 100-4-4-4-4 = 84; primary height 42,
	 * secondary 21; fullWidth 180; widths 95 and 47; primaryX 53, secondaryX 77. In the white
	 * state, the three glyphs stack at y 4..25, 29..71 and 75..96, ending exactly at the bottom
	 * spacer. Current rectangles are not touched here; callers snap them afterwards with a switch.
	 */
	public void updateLayoutRects() {
		// normalish sizes
		int sideSpacer = Math.round(getMeasuredWidth() * 0.05f);
		int topSpacer = Math.round(getMeasuredHeight() * 0.04f);
		int middleSpacer = Math.round(getMeasuredHeight() * 0.04f);
		int bottomSpacer = Math.round(getMeasuredHeight() * 0.04f);
		
		// vertical bounds
		int availableHeightForShapes = getMeasuredHeight() - topSpacer - bottomSpacer;
		if (orangePath != null) {
			availableHeightForShapes -= middleSpacer;
		}
		if (bluePath != null) {
			availableHeightForShapes -= middleSpacer;
		}
		
		// primary shape takes half of the height, secondary shapes a quarter each
		float primaryShapePercentage = 0.5f;
		float secondaryShapePercentage = 0.25f;
		
		int primaryHeight = Math.round(availableHeightForShapes * primaryShapePercentage);
		int secondaryHeight = Math.round(availableHeightForShapes * secondaryShapePercentage);
		int fullWidth = Math.round(getMeasuredWidth() - sideSpacer - sideSpacer);
		int primaryWidth = Math.round(SMALL_RATIO * primaryHeight);
		int secondaryWidth = Math.round(SMALL_RATIO * secondaryHeight);
		int primaryX = Math.round(sideSpacer + (fullWidth - primaryWidth) / 2.0f);
		int secondaryX = Math.round(sideSpacer + (fullWidth - secondaryWidth) / 2.0f);
		
		// Full multi-glyph layouts apply only to normal buttons that have orange or blue; shift
		// buttons and white-only buttons use the single-rect branches below.
		if (!isShiftButton && (orangePath != null || bluePath != null)) {
			// layout, center aligned
			if (bluePath == null) {
				// White and orange only: the white glyph starts half a secondary row lower, so the
				// pair sits centered. At 200x100, rows 44/22, whiteRectBig spans y 19..63 and the
				// small orange glyph sits at 67..89.
				updateRect(whiteRectBig, primaryX, topSpacer + secondaryHeight / 2 + middleSpacer, primaryWidth, primaryHeight);
				updateRect(whiteRectSmallForBigOrange, secondaryX, whiteRectBig.top, secondaryWidth, secondaryHeight);
				updateRect(orangeRectSmallForBigWhite, secondaryX, whiteRectBig.bottom + middleSpacer, secondaryWidth, secondaryHeight);
				// Large orange sits just below the small white glyph, sharing its top at 19, so in
				// orange state the pair spans 19..89 like in white state.
				updateRect(orangeRectBig, primaryX, whiteRectSmallForBigOrange.bottom + middleSpacer, primaryWidth, primaryHeight);
				
				// Empties the blue and blue side targets so any switch or animation that reads
				// them gets an empty rect.
				whiteRectSmallForBigBlueSide.setEmpty();
				orangeRectSmallForBigBlueSide.setEmpty();
				blueRectBig.setEmpty();
				blueRectSmallForBigWhite.setEmpty();
				blueRectSmallForBigOrange.setEmpty();
				
				blueSideRectBig.setEmpty();
				blueSideRectSmall.setEmpty();
				blueRectSmallForBigBlueSide.setEmpty();
			}
			else if (blueSidePath == null) {
				// Three rows: blue on top, white in the middle, orange at the bottom. Whichever
				// glyph is large takes the 42-high slot while the other two keep secondary height.
				updateRect(whiteRectBig, primaryX, topSpacer + secondaryHeight + middleSpacer, primaryWidth, primaryHeight);
				updateRect(whiteRectSmallForBigOrange, secondaryX, whiteRectBig.top, secondaryWidth, secondaryHeight);
				updateRect(whiteRectSmallForBigBlue, secondaryX, topSpacer + primaryHeight + middleSpacer, secondaryWidth, secondaryHeight);

				whiteRectSmallForBigBlueSide.setEmpty();
				
				updateRect(orangeRectSmallForBigWhite, secondaryX, whiteRectBig.bottom + middleSpacer, secondaryWidth, secondaryHeight);
				// In blue state, orange is pushed to the third row: 4+42+4+21+4 = 75 in the
				// 200x100 example.
				updateRect(orangeRectSmallForBigBlue, secondaryX, topSpacer + primaryHeight + middleSpacer + secondaryHeight + middleSpacer, secondaryWidth, secondaryHeight);
				orangeRectSmallForBigBlueSide.setEmpty();
				
				// Large orange fills the bottom slot after two small rows: 4+21+4+21+4 = 54,
				// ending at 96.
				updateRect(orangeRectBig, primaryX, topSpacer + secondaryHeight + middleSpacer + secondaryHeight + middleSpacer, primaryWidth, primaryHeight);
				updateRect(blueRectSmallForBigWhite, secondaryX, topSpacer, secondaryWidth, secondaryHeight);
				updateRect(blueRectSmallForBigOrange, secondaryX, topSpacer, secondaryWidth, secondaryHeight);
				blueRectSmallForBigBlueSide.setEmpty();
				updateRect(blueRectBig, primaryX, topSpacer, primaryWidth, primaryHeight);

				blueSideRectBig.setEmpty();
				blueSideRectSmall.setEmpty();
			}
			else {
				// The side glyph aims for the full height minus four top spacers, then is capped
				// to secondary width with its aspect ratio kept. At height 100 with a 1:1 path, 84
				// is clamped to 47x47; with a 1:2 path, 42x84 fits as is.
				int sideHeight = getMeasuredHeight() - topSpacer * 4;
				float aspectRatio = (float) blueSidePath.getAspectWidth() / (float) blueSidePath.getAspectHeight();
				int sideWidth = (int)(sideHeight * aspectRatio);
				if (sideWidth > secondaryWidth) {
					sideWidth = secondaryWidth;
					sideHeight = (int)(sideWidth / aspectRatio);
				}
				
				// The left edge for the three small glyphs in blue side state is the side glyph's
				// width plus half the remaining width (integer division). At 200 wide, with
				// sideWidth 42: 42 + (200-47-20)/2 = 42+66 = 108, moved right from 77.
				int xForMainShapesDuringBlueSide = sideWidth + (getMeasuredWidth() - secondaryWidth - sideSpacer * 2) / 2;
				
				updateRect(whiteRectBig, primaryX, topSpacer + secondaryHeight + middleSpacer, primaryWidth, primaryHeight);
				updateRect(whiteRectSmallForBigOrange, secondaryX, whiteRectBig.top, secondaryWidth, secondaryHeight);
				updateRect(whiteRectSmallForBigBlue, secondaryX, topSpacer + primaryHeight + middleSpacer, secondaryWidth, secondaryHeight);
				// In blue side state the white and orange glyphs keep their blue-state vertical
				// slots and only move right.
				updateRect(whiteRectSmallForBigBlueSide, xForMainShapesDuringBlueSide, whiteRectSmallForBigBlue.top, secondaryWidth, whiteRectSmallForBigBlue.height());
				
				updateRect(orangeRectSmallForBigWhite, secondaryX, whiteRectBig.bottom + middleSpacer, secondaryWidth, secondaryHeight);
				updateRect(orangeRectSmallForBigBlue, secondaryX, topSpacer + primaryHeight + middleSpacer + secondaryHeight + middleSpacer, secondaryWidth, secondaryHeight);
				updateRect(orangeRectSmallForBigBlueSide, xForMainShapesDuringBlueSide, orangeRectSmallForBigBlue.top, secondaryWidth, orangeRectSmallForBigBlue.height());
				
				updateRect(orangeRectBig, primaryX, topSpacer + secondaryHeight + middleSpacer + secondaryHeight + middleSpacer, primaryWidth, primaryHeight);
				updateRect(blueRectSmallForBigWhite, secondaryX, topSpacer, secondaryWidth, secondaryHeight);
				updateRect(blueRectSmallForBigOrange, secondaryX, topSpacer, secondaryWidth, secondaryHeight);
				updateRect(blueRectBig, primaryX, topSpacer, primaryWidth, primaryHeight);
				updateRect(blueRectSmallForBigBlueSide, xForMainShapesDuringBlueSide, blueRectBig.top, secondaryWidth, secondaryHeight);

				// The side glyph's on-screen spot is two side spacers from the left, centered
				// vertically.
				updateRect(blueSideRectBig, sideSpacer * 2, (getMeasuredHeight() - sideHeight) / 2, sideWidth, sideHeight);
				// The off-screen spot has left = -(left+width) and the same size, so its right
				// edge is -left. With left 20 and width 42 it spans -62..-20, and animating
				// between the two slides the glyph in horizontally only.
				updateRect(blueSideRectSmall, (blueSideRectBig.left + blueSideRectBig.width()) * -1, blueSideRectBig.top, blueSideRectBig.width(), blueSideRectBig.height());
			}
		}
		else if (isShiftButton) {
			// The shift button uses one wide white rect: the primary width plus four side spacers,
			// capped at full width and centered.
			int shiftWidth = Math.min(sideSpacer * 4 + primaryWidth, fullWidth);
			// shift button - center positioning
			updateRect(whiteRectBig, sideSpacer + (fullWidth - shiftWidth) / 2, topSpacer, shiftWidth, primaryHeight);
			whiteRectSmallForBigOrange.set(whiteRectBig);
			whiteRectSmallForBigBlue.set(whiteRectBig);
		}
		else {
			// White only: the big rect sits where the white-and-orange layout would place it, and
			// the small white rects equal it, so switches leave white in place.
			updateRect(whiteRectBig, primaryX, topSpacer + secondaryHeight / 2 + middleSpacer, primaryWidth, primaryHeight);
			whiteRectSmallForBigOrange.set(whiteRectBig);
			whiteRectSmallForBigBlue.set(whiteRectBig);
		}
		
		// current rects should be assigned if they are not filled yet
		if (blueRectCurrent == null) {
			if (currentState.equals(State.Blue)) blueRectCurrent.set(blueRectBig);
			else if (currentState.equals(State.White)) blueRectCurrent.set(blueRectSmallForBigWhite);
			else if (currentState.equals(State.Orange)) blueRectCurrent.set(blueRectSmallForBigOrange);
			else if (currentState.equals(State.BlueSide)) blueRectCurrent.set(blueRectSmallForBigBlueSide);
		}
		if (whiteRectCurrent == null) {
			if (currentState.equals(State.Blue)) whiteRectCurrent.set(whiteRectSmallForBigBlue);
			else if (currentState.equals(State.White)) whiteRectCurrent.set(whiteRectBig);
			else if (currentState.equals(State.Orange)) whiteRectCurrent.set(whiteRectSmallForBigOrange);
			else if (currentState.equals(State.BlueSide)) whiteRectCurrent.set(whiteRectSmallForBigBlueSide);
		}
		if (orangeRectCurrent == null) {
			if (currentState.equals(State.Blue)) orangeRectCurrent.set(orangeRectSmallForBigBlue);
			else if (currentState.equals(State.White)) orangeRectCurrent.set(orangeRectSmallForBigWhite);
			else if (currentState.equals(State.Orange)) orangeRectCurrent.set(orangeRectBig);
			else if (currentState.equals(State.BlueSide)) orangeRectCurrent.set(orangeRectSmallForBigBlueSide);
		}
		if (blueSideRectCurrent == null) {
			if (currentState.equals(State.Blue)) blueSideRectCurrent.set(blueSideRectSmall);
			else if (currentState.equals(State.White)) blueSideRectCurrent.set(blueSideRectSmall);
			else if (currentState.equals(State.Orange)) blueSideRectCurrent.set(blueSideRectSmall);
			else if (currentState.equals(State.BlueSide)) blueSideRectCurrent.set(blueSideRectBig);
		}
	}

	/**
	 * Does nothing when there is no blue path. Animated switches start from the rects of the
	 * present state, and switching from Blue to Blue matches no branch and only keeps the state.
	 */
	public void switchToBlue(boolean animated) {
		if (bluePath != null) {
			if (animated) {
				if (currentState.equals(State.White)) {
					animateGlyphs(blueRectSmallForBigWhite, blueRectBig, whiteRectBig, whiteRectSmallForBigBlue, orangeRectSmallForBigWhite, orangeRectSmallForBigBlue, blueSideRectSmall, blueSideRectSmall);
				}
				else if (currentState.equals(State.Orange)) {
					animateGlyphs(blueRectSmallForBigOrange, blueRectBig, whiteRectSmallForBigOrange, whiteRectSmallForBigBlue, orangeRectBig, orangeRectSmallForBigBlue, blueSideRectSmall, blueSideRectSmall);
				}
				else if (currentState.equals(State.BlueSide)) {
					animateGlyphs(blueRectSmallForBigBlueSide, blueRectBig, whiteRectSmallForBigBlueSide, whiteRectSmallForBigBlue, orangeRectSmallForBigBlueSide, orangeRectSmallForBigBlue, blueSideRectBig, blueSideRectSmall);
				}
				// The state is set as soon as the animation starts, so drawing, touch dispatch and
				// getCurrentState see the target state at once.
				currentState = State.Blue;
			}
			else {
				// Cancels a running animation first so its later frames cannot overwrite the
				// rectangles being snapped here.
				if (runningAnimator != null) runningAnimator.cancel();
				blueRectCurrent.set(blueRectBig);
				if (whitePath != null) whiteRectCurrent.set(whiteRectSmallForBigBlue);
				if (orangePath != null) orangeRectCurrent.set(orangeRectSmallForBigBlue);
				if (blueSidePath != null) blueSideRectCurrent.set(blueSideRectSmall);
				currentState = State.Blue;
				invalidate();
			}
		}
	}

	/**
	 * Has no path guard, because white is the initial and default state; in unanimated mode, each
	 * rect is copied only if its path exists.
	 */
	public void switchToWhite(boolean animated) {
		if (animated) {
			if (currentState.equals(State.Blue)) {
				animateGlyphs(blueRectBig, blueRectSmallForBigWhite, whiteRectSmallForBigBlue, whiteRectBig, orangeRectSmallForBigBlue, orangeRectSmallForBigWhite, blueSideRectSmall, blueSideRectSmall);
			}
			else if (currentState.equals(State.Orange)) {
				animateGlyphs(blueRectSmallForBigOrange, blueRectSmallForBigWhite, whiteRectSmallForBigOrange, whiteRectBig, orangeRectBig, orangeRectSmallForBigWhite, blueSideRectSmall, blueSideRectSmall);
			}
			else if (currentState.equals(State.BlueSide)) {
				animateGlyphs(blueRectSmallForBigBlueSide, blueRectSmallForBigWhite, whiteRectSmallForBigBlueSide, whiteRectBig, orangeRectSmallForBigBlueSide, orangeRectSmallForBigWhite, blueSideRectBig, blueSideRectSmall);
			}
			currentState = State.White;
		}
		else {
			if (runningAnimator != null) runningAnimator.cancel();
			if (bluePath != null) blueRectCurrent.set(blueRectSmallForBigWhite);
			if (whitePath != null) whiteRectCurrent.set(whiteRectBig);
			if (orangePath != null) orangeRectCurrent.set(orangeRectSmallForBigWhite);
			if (blueSidePath != null) blueSideRectCurrent.set(blueSideRectSmall);
			currentState = State.White;
			invalidate();
		}
	}

	/**
	 * Requires an orange path. The unanimated branch sets the orange rect unconditionally, since
	 * the guard has already ensured it exists.
	 */
	public void switchToOrange(boolean animated) {
		if (orangePath != null) {
			if (animated) {
				if (currentState.equals(State.White)) {
					animateGlyphs(blueRectSmallForBigWhite, blueRectSmallForBigOrange, whiteRectBig, whiteRectSmallForBigOrange, orangeRectSmallForBigWhite, orangeRectBig, blueSideRectSmall, blueSideRectSmall);
				}
				else if (currentState.equals(State.Blue)) {
					animateGlyphs(blueRectBig, blueRectSmallForBigOrange, whiteRectSmallForBigBlue, whiteRectSmallForBigOrange, orangeRectSmallForBigBlue, orangeRectBig, blueSideRectSmall, blueSideRectSmall);
				}
				else if (currentState.equals(State.BlueSide)) {
					animateGlyphs(blueRectSmallForBigBlueSide, blueRectSmallForBigOrange, whiteRectSmallForBigBlueSide, whiteRectSmallForBigOrange, orangeRectSmallForBigBlueSide, orangeRectBig, blueSideRectBig, blueSideRectSmall);
				}
				currentState = State.Orange;
			}
			else {
				if (runningAnimator != null) runningAnimator.cancel();
				if (bluePath != null) blueRectCurrent.set(blueRectSmallForBigOrange);
				if (whitePath != null) whiteRectCurrent.set(whiteRectSmallForBigOrange);
				orangeRectCurrent.set(orangeRectBig);
				if (blueSidePath != null) blueSideRectCurrent.set(blueSideRectSmall);
				currentState = State.Orange;
				invalidate();
			}
		}
	}

	/**
	 * Requires a blue side path. Every animated branch moves the side glyph from its off-screen
	 * rect to its on-screen rect.
	 */
	public void switchToBlueSide(boolean animated) {
		if (blueSidePath != null) {
			if (animated) { 
				if (currentState.equals(State.White)) {
					animateGlyphs(blueRectSmallForBigWhite, blueRectSmallForBigBlueSide, whiteRectBig, whiteRectSmallForBigBlueSide, orangeRectSmallForBigWhite, orangeRectSmallForBigBlueSide, blueSideRectSmall, blueSideRectBig);
				}
				else if (currentState.equals(State.Orange)) {
					animateGlyphs(blueRectSmallForBigOrange, blueRectSmallForBigBlueSide, whiteRectSmallForBigOrange, whiteRectSmallForBigBlueSide, orangeRectBig, orangeRectSmallForBigBlueSide, blueSideRectSmall, blueSideRectBig);
				}
				else if (currentState.equals(State.Blue)) {
					// Debug log of the side glyph's start and end rects, for the blue to blue side
					// transition only.
					Log.d("DB", String.format("blue side %s -> %s", blueSideRectSmall, blueSideRectBig));
					animateGlyphs(blueRectBig, blueRectSmallForBigBlueSide, whiteRectSmallForBigBlue, whiteRectSmallForBigBlueSide, orangeRectSmallForBigBlue, orangeRectSmallForBigBlueSide, blueSideRectSmall, blueSideRectBig);
				}
				currentState = State.BlueSide;
			}
			else {
				if (runningAnimator != null) runningAnimator.cancel();
				if (bluePath != null) blueRectCurrent.set(blueRectSmallForBigBlueSide);
				if (whitePath != null) whiteRectCurrent.set(whiteRectSmallForBigBlueSide);
				if (orangePath != null) orangeRectCurrent.set(orangeRectSmallForBigBlueSide);
				blueSideRectCurrent.set(blueSideRectBig);
				currentState = State.BlueSide;
				invalidate();
			}
		}
	}

	/**
	 * Interpolates all four current rects linearly from start to end over 100 ms. The rect ranges
	 * are computed once, while the start rects are held by reference and read on every frame. A
	 * glyph whose end is null or equal to its start is not written, so its current rect stays as
	 * it was.
	 */
	private void animateGlyphs(Rect blueRectStarting, Rect blueRectEnding, Rect whiteRectStarting, Rect whiteRectEnding, Rect orangeRectStarting, Rect orangeRectEnding, Rect blueSideRectStarting, Rect blueSideRectEnding) {
		final Rect blueRectStartingFinal = blueRectStarting;
		final Rect whiteRectStartingFinal = whiteRectStarting;
		final Rect orangeRectStartingFinal = orangeRectStarting;
		final Rect blueSideRectStartingFinal = blueSideRectStarting;
		
		// Edge deltas, for example blue bottom going from 25 to 46 is a range of 21; at progress
		// 0.5 the frame sets bottom 25 + (int)10.5 = 35, and progress 1.0 lands exactly on 46.
		final int blueLeftRange = blueRectEnding == null ? 0 : blueRectEnding.left - blueRectStarting.left;
		final int blueTopRange = blueRectEnding == null ? 0 : blueRectEnding.top - blueRectStarting.top;
		final int blueRightRange = blueRectEnding == null ? 0 : blueRectEnding.right - blueRectStarting.right;
		final int blueBottomRange = blueRectEnding == null ? 0 : blueRectEnding.bottom - blueRectStarting.bottom;
		// The changed flag lets each frame skip glyphs that do not move.
		final boolean blueChanged = (blueLeftRange != 0 || blueTopRange != 0 || blueRightRange != 0 || blueBottomRange != 0);

		final int whiteLeftRange = whiteRectEnding == null ? 0 : whiteRectEnding.left - whiteRectStarting.left;
		final int whiteTopRange = whiteRectEnding == null ? 0 : whiteRectEnding.top - whiteRectStarting.top;
		final int whiteRightRange = whiteRectEnding == null ? 0 : whiteRectEnding.right - whiteRectStarting.right;
		final int whiteBottomRange = whiteRectEnding == null ? 0 : whiteRectEnding.bottom - whiteRectStarting.bottom;
		final boolean whiteChanged = (whiteLeftRange != 0 || whiteTopRange != 0 || whiteRightRange != 0 || whiteBottomRange != 0);
		
		final int orangeLeftRange = orangeRectEnding == null ? 0 : orangeRectEnding.left - orangeRectStarting.left;
		final int orangeTopRange = orangeRectEnding == null ? 0 : orangeRectEnding.top - orangeRectStarting.top;
		final int orangeRightRange = orangeRectEnding == null ? 0 : orangeRectEnding.right - orangeRectStarting.right;
		final int orangeBottomRange = orangeRectEnding == null ? 0 : orangeRectEnding.bottom - orangeRectStarting.bottom;
		final boolean orangeChanged = (orangeLeftRange != 0 || orangeTopRange != 0 || orangeRightRange != 0 || orangeBottomRange != 0);
		
		final int blueSideLeftRange = blueSideRectEnding == null ? 0 : blueSideRectEnding.left - blueSideRectStarting.left;
		final int blueSideTopRange = blueSideRectEnding == null ? 0 : blueSideRectEnding.top - blueSideRectStarting.top;
		final int blueSideRightRange = blueSideRectEnding == null ? 0 : blueSideRectEnding.right - blueSideRectStarting.right;
		final int blueSideBottomRange = blueSideRectEnding == null ? 0 : blueSideRectEnding.bottom - blueSideRectStarting.bottom;
		final boolean blueSideChanged = (blueSideLeftRange != 0 || blueSideTopRange != 0 || blueSideRightRange != 0 || blueSideBottomRange != 0);
		
		// A plain 0 to 1 animator: the ValueAnimator default interpolator shapes the progress, and
		// the code maps it to rect positions.
		ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.setDuration(100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame casts values toward zero, so intermediate edges can sit one pixel
				// short, but the final frame (progress 1.0) is exact.
				float progress = (Float)animation.getAnimatedValue();
				if (blueChanged) blueRectCurrent.set(blueRectStartingFinal.left + (int)(blueLeftRange * progress), blueRectStartingFinal.top + (int)(blueTopRange * progress), blueRectStartingFinal.right + (int)(blueRightRange * progress), blueRectStartingFinal.bottom + (int)(blueBottomRange * progress));
				if (whiteChanged) whiteRectCurrent.set(whiteRectStartingFinal.left + (int)(whiteLeftRange * progress), whiteRectStartingFinal.top + (int)(whiteTopRange * progress), whiteRectStartingFinal.right + (int)(whiteRightRange * progress), whiteRectStartingFinal.bottom + (int)(whiteBottomRange * progress));
				if (orangeChanged) orangeRectCurrent.set(orangeRectStartingFinal.left + (int)(orangeLeftRange * progress), orangeRectStartingFinal.top + (int)(orangeTopRange * progress), orangeRectStartingFinal.right + (int)(orangeRightRange * progress), orangeRectStartingFinal.bottom + (int)(orangeBottomRange * progress));
				if (blueSideChanged) blueSideRectCurrent.set(blueSideRectStartingFinal.left + (int)(blueSideLeftRange * progress), blueSideRectStartingFinal.top + (int)(blueSideTopRange * progress), blueSideRectStartingFinal.right + (int)(blueSideRightRange * progress), blueSideRectStartingFinal.bottom + (int)(blueSideBottomRange * progress));
				invalidate();
			}
		});
		// Runs on both normal end and cancellation, since ValueAnimator.cancel also triggers
		// onAnimationEnd.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimating = false;
			}
		});
		// The cancel must come before isAnimating is set to true: the old animator's end callback
		// clears the flag, and setting it afterwards keeps it true for the new run.
		if (runningAnimator != null) runningAnimator.cancel();
		runningAnimator = animator;
		isAnimating = true;
		animator.start();
	}
	
	/**
	 * On a real size change, rebuilds the layout and, unless an animation is running, re-snaps the
	 * current rects to the new targets for the present state.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (previousWidth != getMeasuredWidth() || previousHeight != getMeasuredHeight()) {
			updateLayoutRects();
			invalidate();
			if (!isAnimating) {
				if (currentState.equals(State.White)) {
					switchToWhite(false);
				}
				else if (currentState.equals(State.Orange)) {
					switchToOrange(false);
				}
				else if (currentState.equals(State.Blue)) {
					switchToBlue(false);
				}
				else if (currentState.equals(State.BlueSide)) {
					switchToBlueSide(false);
				}
			}
		}
		// Stored after every measure, so repeat passes with the same size skip the layout work.
		previousWidth = getMeasuredWidth();
		previousHeight = getMeasuredHeight();
	}
	
	public DynamicButton(Context context) {
		super(context);
		setup();
	}

	public DynamicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	public DynamicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	/**
	 * Shared setup for all constructors: allocates the scratch path, matrix and paints, makes the
	 * view clickable, and installs the touch handler. It also resets the state to White.
	 */
	public void setup() {
		drawingPath = new GlyphPath();
		
		whitePaint = makePaint(COLOR_WHITE);
		whiteDarkPaint = makePaint(COLOR_WHITE_DARKER);
		
		bluePaint = makePaint(COLOR_BLUE);
		blueDarkPaint = makePaint(COLOR_BLUE_DARKER);
		
		orangePaint = makePaint(COLOR_ORANGE);
		orangeDarkPaint = makePaint(COLOR_ORANGE_DARKER);
		
		shadowPaint = makePaint(COLOR_SHADOW);
		// OUTER blur draws only the blur outside the shadow shape.
		shadowPaint.setMaskFilter(new BlurMaskFilter(300.0f, BlurMaskFilter.Blur.OUTER));
		
		transformMatrix = new Matrix();
		
		setClickable(true);
		currentState = State.White;
		
		// Captures the button for the click-sound call inside the anonymous listener.
		final DynamicButton b = this;
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only down and up are handled; other actions, such as moves, fall through with no
				// effect.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Tints the whole view background while pressed; release restores a
					// transparent background.
					v.setBackgroundColor(Color.argb(76, 255, 255, 255));
					if (downAction != null) downAction.click();
					// The click sound plays only when the static fragment reference is set.
					if (CalculatorFragment.globalCalculatorFragment != null) {
						CalculatorFragment.globalCalculatorFragment.playClickSound(b);
					}
					break;
				// Dispatches by the state at release time; a state with no action registered does
				// nothing.
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.TRANSPARENT);
					if (currentState.equals(State.Blue)) {
						if (blueAction != null) blueAction.click();
					}
					else if (currentState.equals(State.White)) {
						if (whiteAction != null) whiteAction.click();
					}
					else if (currentState.equals(State.Orange)) {
						if (orangeAction != null) orangeAction.click();
					}
					else if (currentState.equals(State.BlueSide)) {
						if (blueSideAction != null) blueSideAction.click();
					}
					break;
				}
				// Returning false passes the event on to the view's own touch handling, which the
				// clickable flag enables.
				return false;
			}
		});
	}
	
	/**
	 * Anti-aliased solid paint shared by the glyph and shadow colors.
	 */
	private Paint makePaint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		return paint;
	}
	
	/**
	 * Converts position and size into Rect edges: right = x+w, bottom = y+h.
	 */
	private void updateRect(Rect rect, int x, int y, int w, int h) {
		rect.set(x, y, x + w, y+h);
	}
	
	/**
	 * Takes effect in layout only after the next updateLayoutRects, and on screen after the next
	 * redraw.
	 */
	public void setWhitePath(GlyphPath whitePath) {
		this.whitePath = whitePath;
	}
	
	public void setBluePath(GlyphPath bluePath) {
		this.bluePath = bluePath;
	}
	
	public void setBlueSidePath(GlyphPath blueSidePath) {
		this.blueSidePath = blueSidePath;
	}
	
	public void setOrangePath(GlyphPath orangePath) {
		this.orangePath = orangePath;
	}
	
	public State getCurrentState() {
		return currentState;
	}
	
	/**
	 * Changes take effect on the next redraw; this does not call invalidate.
	 */
	public void setWhiteShapeColor(int whiteShapeColor, int whiteDarkerShapeColor) {
		whitePaint.setColor(whiteShapeColor);
		whiteDarkPaint.setColor(whiteDarkerShapeColor);
	}

	/**
	 * Read by updateLayoutRects and the shadow check, so set it before the view is measured.
	 */
	public void setShiftButton(boolean isShiftButton) {
		this.isShiftButton = isShiftButton;
	}

	public void setBlueAction(ClickAction blueAction) {
		this.blueAction = blueAction;
	}
	
	public void setBlueSideAction(ClickAction blueSideAction) {
		this.blueSideAction = blueSideAction;
	}
	
	public void setWhiteAction(ClickAction whiteAction) {
		this.whiteAction = whiteAction;
	}
	
	public void setOrangeAction(ClickAction orangeAction) {
		this.orangeAction = orangeAction;
	}

	/**
	 * Fires on every touch down, separate from the state-based release actions.
	 */
	public void setDownAction(ClickAction downAction) {
		this.downAction = downAction;
	}

	public GlyphPath getWhitePath() {
		return whitePath;
	}

	public GlyphPath getBluePath() {
		return bluePath;
	}

	public GlyphPath getBlueSidePath() {
		return blueSidePath;
	}

	public GlyphPath getOrangePath() {
		return orangePath;
	}

}
