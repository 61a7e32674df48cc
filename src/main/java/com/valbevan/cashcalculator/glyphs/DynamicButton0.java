/*
 * A touch button built on RelativeLayout that stacks up to four shape layers: white, orange, blue
 * and a blue side shape. Each layer is an ImageView drawn from a GlyphPath, and most have a shadow
 * ImageView under them. The path setters create or remove these views. When the measured size
 * changes, onMeasure calls updateLayoutRects to compute every layer's rect for every state, then
 * re-applies the current state. The switchTo methods move each view to its rect for one state,
 * either at once or over a short animation. On release, the touch listener runs the action stored
 * for the current state.
 */
package com.valbevan.cashcalculator.glyphs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbevan.cashcalculator.CalculatorFragment;

/**
 * Positions are kept as left and top margins in layout params of children pinned to the top-left
 * corner, so a Rect here maps straight onto a child's margins and size.
 */
public class DynamicButton0 extends RelativeLayout {
    /**
     * Shapes keep a 216:96 width-to-height ratio (2.25). updateLayoutRects derives each width from
     * a height with it, and new image views start at this size until the first layout.
     */
    private static final int ASPECT_WIDTH = 216;
    private static final int ASPECT_HEIGHT = 96;

    /**
     * Callback run by the touch listener. One instance is stored per state, plus one for the
     * press.
     */
    public static interface ClickAction {
        public void click();
    }

    /**
     * currentState holds one of these. It picks which action runs on release and which rect set
     * the switch methods use.
     */
    public static enum State {Blue, White, Orange, BlueSide};

    public static final int COLOR_WHITE = Color.argb(255, 255, 255, 255);
    /**
     * Translucent black used for every shadow drawable. It is drawn under the shapes, offset by
     * makeShadowRectForRect.
     */
    public static final int COLOR_SHADOW = Color.argb(100, 0, 0, 0);
    public static final int COLOR_WHITE_DARKER = Color.argb(255, 204, 204, 204);
    public static final int COLOR_ORANGE = Color.argb(255, 253, 148, 38);
    public static final int COLOR_ORANGE_DARKER = Color.argb(255, 217, 151, 59);
    public static final int COLOR_BLUE = Color.argb(255, 96, 201, 248);
    public static final int COLOR_BLUE_DARKER = Color.argb(255, 85, 175, 217);

    /**
     * Size seen by the last onMeasure. Rects are rebuilt only when the new measured size differs.
     * Both start at 0.
     */
    private int previousWidth;
    private int previousHeight;
    private boolean isDebug = false;
    /**
     * True from the start of an animator until one ends. While set, onMeasure still rebuilds rects
     * but does not snap views onto them, so it does not fight a running animation.
     */
    private boolean isAnimating = false;

    private GlyphPath whitePath;
    private ImageView whiteImageView;
    private ImageView whiteShadowImageView;
    /**
     * Naming rule for the rect fields: xRectBig is layer x's rect when its own state is current,
     * and xRectSmallForBigY is its rect while state Y is current. A field stays null when the
     * layout branch has no place for that layer in that state, and updateImageViewRect then leaves
     * the view alone.
     */
    private Rect whiteRectBig;
    private Rect whiteRectSmallForBigBlue;
    private Rect whiteRectSmallForBigOrange;
    private Rect whiteRectSmallForBigBlueSide;
    private boolean isShiftButton;

    private int whiteShapeColor = COLOR_WHITE;
    private int blueShapeColor = COLOR_BLUE;
    private int orangeShapeColor = COLOR_ORANGE;
    private int whiteDarkerShapeColor = COLOR_WHITE_DARKER;
    private int blueDarkerShapeColor = COLOR_BLUE_DARKER;
    private int orangeDarkerShapeColor = COLOR_ORANGE_DARKER;

    private GlyphPath orangePath;
    private ImageView orangeImageView;
    private ImageView orangeShadowImageView;
    private Rect orangeRectBig;
    private Rect orangeRectSmallForBigWhite;
    private Rect orangeRectSmallForBigBlue;
    private Rect orangeRectSmallForBigBlueSide;

    private GlyphPath bluePath;
    private ImageView blueImageView;
    private ImageView blueShadowImageView;
    private Rect blueRectBig;
    private Rect blueRectSmallForBigWhite;
    private Rect blueRectSmallForBigOrange;
    private Rect blueRectSmallForBigBlueSide;

    private GlyphPath blueSidePath;
    private ImageView blueSideImageView;
    private ImageView blueSideShadowImageView;
    private Rect blueSideRectBig;
    /**
     * The side shape has no per-state small rect. blueSideRectSmall parks it off the left edge for
     * every state except BlueSide.
     */
    private Rect blueSideRectSmall;

    private State currentState;
    private ClickAction blueAction;
    private ClickAction blueSideAction;
    private ClickAction whiteAction;
    private ClickAction orangeAction;
    private ClickAction downAction;

    private String name;

    /**
     * The paths exactly as passed to the setters. updateLayoutRects scales from these on each
     * resize and stores the results in the unsuffixed fields, so the scale always starts from the
     * given path.
     */
    private GlyphPath blueSidePathRaw;
    private GlyphPath bluePathRaw;
    private GlyphPath orangePathRaw;
    private GlyphPath whitePathRaw;

    public DynamicButton0(Context context) {
        super(context);
        setup();
    }

    public DynamicButton0(Context context, AttributeSet attLyphSet) {
        super(context, attLyphSet);
        setup();
    }

    public DynamicButton0(Context context, AttributeSet attLyphSet, int defStyle) {
        super(context, attLyphSet, defStyle);
        setup();
    }

    /**
     * Shared by all three constructors. The state starts as White, and the touch listener reads
     * currentState when the finger is released, so a switch during a press changes which action
     * fires.
     */
    private void setup() {
        this.setClickable(true);
        currentState = State.White;
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A translucent white highlight (alpha 76 of 255) shows while pressed.
                        // ACTION_UP resets it to 0, fully transparent.
                        v.setBackgroundColor(Color.argb(76, 255, 255, 255));
                        if (downAction != null) {
                            downAction.click();
                        }
                        // The click sound goes through a static fragment reference. It is skipped
                        // when that reference is null, for example before the fragment exists.
                        if (CalculatorFragment.globalCalculatorFragment != null) CalculatorFragment.globalCalculatorFragment.playClickSound(DynamicButton0.this);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundColor(0);
                        // Only one action runs per release, chosen by the state at that moment. A
                        // state whose action was never set does nothing.
                        if (currentState.equals(State.Blue)) {
                            if (blueAction != null) {
                                blueAction.click();
                            }
                        } else if (currentState.equals(State.White)) {
                            if (whiteAction != null) {
                                whiteAction.click();
                            }
                        } else if (currentState.equals(State.Orange)) {
                            if (orangeAction != null) {
                                orangeAction.click();
                            }
                        } else if (currentState.equals(State.BlueSide)) {
                            if (blueSideAction != null) {
                                blueSideAction.click();
                            }
                        }
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // (it was made clickable above) still runs after this listener.
                return false;
            }
        });
    }

    /**
     * New layers start at the default 216x96 size, pinned top-left with zero margins. -1 is
     * RelativeLayout.TRUE for these rules. The margins set later by updateImageViewRect then act
     * as x and y.
     */
    private ImageView makeImageView(Context context) {
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ASPECT_WIDTH, ASPECT_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params.topMargin = 0;
        params.leftMargin = 0;
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Moves one layer view onto rect, either through animate or by writing the params at once. A
     * null view or null rect makes this a no-op, which is how layers absent from the current
     * layout are skipped.
     */
    private void updateImageViewRect(GlyphPath glyphPath, final ImageView imageView, int shapeColor, final Rect rect, boolean shouldAnimate) {
        if (imageView != null && rect != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            if (shouldAnimate) {
                // The start values are the view's current params, so an animation begins from
                // wherever the view is now, including midway through an earlier animation.
                animate(imageView, params.leftMargin, rect.left, params.topMargin, rect.top, params.width, rect.width(), params.height, rect.height());
            } else {
                try {
                    params.width = rect.width();
                    params.height = rect.height();
                    params.topMargin = rect.top;
                    params.leftMargin = rect.left;
                    imageView.setLayoutParams(params);
                    imageView.requestLayout();
                } catch (RuntimeException e) {
                    Log.d("DB", "wtf", e);
                }
            }
        }
    }

    /**
     * Moves a view's margins and size from start to end over 100 ms. Each frame adds range times
     * progress to the start value. For example, a left margin going from 103 to 56 has a range of
     * -47, so at progress 0.5 it is 103 + (int)(-23.5) = 80. The cast truncates toward zero.
     */
    private void animate(final View v, final int leftMarStart, final int leftMarEnd, final int topMarStart, final int topMarEnd, final int wStart, final int wEnd, final int hStart, final int hEnd) {
        final int leftRange = leftMarEnd-leftMarStart;
        final int topRange = topMarEnd-topMarStart;
        final int wRange = wEnd-wStart;
        final int hRange = hEnd-hStart;
        final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(100);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator animation) {
                // ValueAnimator applies its default interpolator to the 0-to-1 value, so progress
                // is eased, not linear in time.
                final float progress = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
                params.leftMargin = leftMarStart+(int)(leftRange*progress);
                params.topMargin = topMarStart+(int)(topRange*progress);
                params.width = wStart+(int)(wRange*progress);
                params.height = hStart+(int)(hRange*progress);
                // setLayoutParams on each frame asks for a new layout, so the parent re-measures.
                // onMeasure sees isAnimating and does not snap views back.
                v.setLayoutParams(params);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // isAnimating is one flag shared by every animator a switch starts. Any of them
                // ending clears it.
                isAnimating = false;
            }
        });
        isAnimating = true;
        va.start();
    }

    /**
     * The shadow keeps its shape's size and is shifted 2 px right and 4 px down. For example,
     * (56,58,245,142) becomes (58,62,247,146). A null rect gives null, which updateImageViewRect
     * treats as nothing to do.
     */
    public Rect makeShadowRectForRect(Rect rect) {
        if (rect != null) {
            return makeRect(rect.left + 2, rect.top + 4, rect.width(), rect.height());
        }
        return null;
    }

    /**
     * Sets visibility first, then moves the shadow to its offset rect with the same animation
     * choice as the shape. A hidden shadow is still moved, so it is in place when shown again.
     */
    private void updateShadowImageView(GlyphPath glyphPath, boolean shouldShow, ImageView shadowImageView, Rect rect, boolean shouldAnimate) {
        if (shadowImageView != null) {
            if (shouldShow) {
                shadowImageView.setVisibility(VISIBLE);
            } else {
                shadowImageView.setVisibility(GONE);
            }
            updateImageViewRect(glyphPath, shadowImageView, COLOR_SHADOW, makeShadowRectForRect(rect), shouldAnimate);
        }
    }

    /**
     * Unlike the other switch methods, this has no same-state guard and no check that the white
     * view exists. onMeasure relies on that to re-apply White, and the other switches fall back to
     * it. Layers whose view or rect is null are skipped inside updateImageViewRect.
     */
    public void switchToWhite(boolean shouldAnimate) {
        updateImageViewRect(bluePath, blueImageView, blueDarkerShapeColor, blueRectSmallForBigWhite, shouldAnimate);
        updateShadowImageView(bluePath, false, blueShadowImageView, blueRectSmallForBigWhite, shouldAnimate);
        updateImageViewRect(blueSidePath, blueSideImageView, blueDarkerShapeColor, blueSideRectSmall, shouldAnimate);
        updateShadowImageView(blueSidePath, false, blueSideShadowImageView, blueSideRectSmall, shouldAnimate);
        updateImageViewRect(whitePath, whiteImageView, whiteShapeColor, whiteRectBig, shouldAnimate);
        updateShadowImageView(whitePath, true, whiteShadowImageView, whiteRectBig, shouldAnimate);
        updateImageViewRect(orangePath, orangeImageView, orangeDarkerShapeColor, orangeRectSmallForBigWhite, shouldAnimate);
        updateShadowImageView(orangePath, false, orangeShadowImageView, orangeRectSmallForBigWhite, shouldAnimate);
        currentState = State.White;
    }

    public void switchToOrange(boolean shouldAnimate) {
        // Already Orange does nothing. Without an orange view nothing moves and the state stays as
        // it was.
        if (!currentState.equals(State.Orange)) {
            if (orangeImageView != null) {
                updateImageViewRect(bluePath, blueImageView, blueDarkerShapeColor, blueRectSmallForBigOrange, shouldAnimate);
                updateShadowImageView(bluePath, false, blueShadowImageView, blueRectSmallForBigOrange, shouldAnimate);
                updateImageViewRect(blueSidePath, blueSideImageView, blueDarkerShapeColor, blueSideRectSmall, shouldAnimate);
                updateShadowImageView(blueSidePath, false, blueSideShadowImageView, blueSideRectSmall, shouldAnimate);
                updateImageViewRect(whitePath, whiteImageView, whiteDarkerShapeColor, whiteRectSmallForBigOrange, shouldAnimate);
                updateShadowImageView(whitePath, false, whiteShadowImageView, whiteRectSmallForBigOrange, shouldAnimate);
                updateImageViewRect(orangePath, orangeImageView, orangeShapeColor, orangeRectBig, shouldAnimate);
                updateShadowImageView(orangePath, true, orangeShadowImageView, orangeRectBig, shouldAnimate);

                currentState = State.Orange;
            }
        }
    }

    /**
     * Already Blue does nothing. Without a blue view this falls back to White, so the state still
     * changes.
     */
    public void switchToBlue(boolean shouldAnimate) {
        if (!currentState.equals(State.Blue)) {
            if (blueImageView != null) {
                updateImageViewRect(bluePath, blueImageView, blueShapeColor, blueRectBig, shouldAnimate);
                updateShadowImageView(bluePath, true, blueShadowImageView, blueRectBig, shouldAnimate);
                updateImageViewRect(blueSidePath, blueSideImageView, blueDarkerShapeColor, blueSideRectSmall, shouldAnimate);
                updateShadowImageView(blueSidePath, false, blueSideShadowImageView, blueSideRectSmall, shouldAnimate);
                updateImageViewRect(whitePath, whiteImageView, whiteDarkerShapeColor, whiteRectSmallForBigBlue, shouldAnimate);
                updateShadowImageView(whitePath, false, whiteShadowImageView, whiteRectSmallForBigBlue, shouldAnimate);
                updateImageViewRect(orangePath, orangeImageView, orangeDarkerShapeColor, orangeRectSmallForBigBlue, shouldAnimate);
                updateShadowImageView(orangePath, false, orangeShadowImageView, orangeRectSmallForBigBlue, shouldAnimate);

                currentState = State.Blue;
            } else {
                switchToWhite(shouldAnimate);
            }
        }
    }

    /**
     * Already BlueSide does nothing. Without a side view this falls back to White. In this state
     * the side shape grows to blueSideRectBig while the others move right to their ForBigBlueSide
     * rects.
     */
    public void switchToBlueSide(boolean shouldAnimate) {
        Log.d("DB", "switchToBlueSide");
        if (!currentState.equals(State.BlueSide)) {
            if (blueSideImageView != null) {
                updateImageViewRect(bluePath, blueImageView, blueDarkerShapeColor, blueRectSmallForBigBlueSide, shouldAnimate);
                updateShadowImageView(bluePath, false, blueShadowImageView, blueRectSmallForBigBlueSide, shouldAnimate);
                updateImageViewRect(blueSidePath, blueSideImageView, blueShapeColor, blueSideRectBig, shouldAnimate);
                updateShadowImageView(blueSidePath, false, blueSideShadowImageView, blueSideRectBig, shouldAnimate);
                updateImageViewRect(whitePath, whiteImageView, whiteDarkerShapeColor, whiteRectSmallForBigBlueSide, shouldAnimate);
                // Here the small white and orange shapes keep their shadows, while the side
                // shape's shadow is hidden.
                updateShadowImageView(whitePath, true, whiteShadowImageView, whiteRectSmallForBigBlueSide, shouldAnimate);
                updateImageViewRect(orangePath, orangeImageView, orangeDarkerShapeColor, orangeRectSmallForBigBlueSide, shouldAnimate);
                updateShadowImageView(orangePath, true, orangeShadowImageView, orangeRectSmallForBigBlueSide, shouldAnimate);

                currentState = State.BlueSide;
            } else {
                switchToWhite(shouldAnimate);
            }
        }
    }

    /**
     * Converts x, y, width and height into Rect's left, top, right and bottom form. makeRect(56,
     * 58, 189, 84) gives Rect(56, 58, 245, 142).
     */
    private Rect makeRect(int x, int y, int width, int height) {
        return new Rect(x, y, x+width, y+height);
    }

    /**
     * Computes every rect from the measured size and rebuilds scaled paths and drawables. It needs
     * a measured size and whichever paths were set beforehand, and onMeasure calls it before any
     * switch re-applies the state. Worked at 300x200 with orange and blue set: spacingHorizontal =
     * 15 and each vertical spacing = 8. Height left for shapes = 200 - 8 - 8 - 8 - 8 = 168.
     */
    public void updateLayoutRects() {
        float spacingPercentageHorizontal = 0.05f;
        float spacingPercentageVertical = 0.04f;
        float middleSpacingPercentageVertical = 0.04f;
        float bottomSpacingPercentageVertical = 0.04f;
        int spacingHorizontal = Math.round(getMeasuredWidth()*spacingPercentageHorizontal);
        int spacingVertical = Math.round(getMeasuredHeight()*spacingPercentageVertical);
        int spacingVerticalMiddle = Math.round(getMeasuredHeight()*middleSpacingPercentageVertical);
        int spacingVerticalBottom = Math.round(getMeasuredHeight()*bottomSpacingPercentageVertical);

        int heightRemainingForShapes = getMeasuredHeight()-spacingVertical-spacingVerticalBottom;
        // Each optional layer present adds one middle gap.
        if (orangePathRaw != null) heightRemainingForShapes-=spacingVerticalMiddle;
        if (bluePathRaw != null) heightRemainingForShapes-=spacingVerticalMiddle;
        //spacing between orange and white
        //spacing between blue and white

        float bigHeightPercentage = 0.5f;
        float smallHeightPercentage = 0.25f;
        // The big shape takes half of the remaining height and the small one a quarter. With 168
        // left that is 84 and 42, leaving the last quarter for the second small shape or the gaps.
        int bigHeight = Math.round(heightRemainingForShapes*bigHeightPercentage);
        int smallHeight = Math.round(heightRemainingForShapes*smallHeightPercentage);

        int widthRemaining = Math.round(getMeasuredWidth()-spacingHorizontal-spacingHorizontal);
        // Widths come from heights at the 2.25 ratio: 84 gives 189 and 42 gives round(94.5) = 95.
        int bigWidth = Math.round(bigHeight*((float)ASPECT_WIDTH/(float)ASPECT_HEIGHT));
        int smallWidth = Math.round(smallHeight*((float)ASPECT_WIDTH/(float)ASPECT_HEIGHT));

        // Shapes are centred in the width left after the side margins. With 270 left, bigX =
        // round(15 + 40.5) = 56 and smallX = round(15 + 87.5) = 103.
        int bigX = Math.round(spacingHorizontal+((widthRemaining-bigWidth)/2f));
        int smallX = Math.round(spacingHorizontal+((widthRemaining-smallWidth)/2f));

        // Three layouts: a regular button with orange or blue stacks shapes vertically; a shift
        // button shows only a widened white shape; otherwise a lone white shape sits centred.
        if (!isShiftButton && (orangePathRaw != null || bluePathRaw != null)) {
            // Orange only, at 300x200: 176 left, so big = 88 and small = 44. whiteRectBig runs
            // 38–126 with the small orange at 134–178. In the orange state the small white runs
            // 38–82 and orangeRectBig 90–178, so both states end at the same bottom.
            if (bluePathRaw == null) {
                whiteRectBig = makeRect(bigX, spacingVertical + (smallHeight / 2) + spacingVerticalMiddle, bigWidth, bigHeight);
                whiteRectSmallForBigOrange = makeRect(smallX, whiteRectBig.top, smallWidth, smallHeight);
                orangeRectSmallForBigWhite = makeRect(smallX, whiteRectBig.bottom + spacingVerticalMiddle, smallWidth, smallHeight);
                orangeRectBig = makeRect(bigX, whiteRectSmallForBigOrange.bottom + spacingVerticalMiddle, bigWidth, bigHeight);

                // Nulling the blue and side rects makes every switch skip those layers, since
                // updateImageViewRect ignores null rects.
                whiteRectSmallForBigBlueSide = null;
                orangeRectSmallForBigBlueSide = null;
                blueRectBig = null;
                blueRectSmallForBigWhite = null;
                blueRectSmallForBigOrange = null;
                blueSideRectBig = null;
                blueSideRectSmall = null;
                blueRectSmallForBigBlueSide = null;
            } else if (blueSidePathRaw == null) {
                // Blue above, white middle, orange below. The top stays 8 in both states. The
                // small blue in the white state runs 8–50, whiteRectBig 58–142 and the small
                // orange 150–192. When blue is big it runs 8–92, the small white 100–142 and the
                // small orange 150–192.
                whiteRectBig = makeRect(bigX, spacingVertical + smallHeight + spacingVerticalMiddle, bigWidth, bigHeight);
                whiteRectSmallForBigOrange = makeRect(smallX, whiteRectBig.top, smallWidth, smallHeight);
                whiteRectSmallForBigBlue = makeRect(smallX, spacingVertical + bigHeight + spacingVerticalMiddle, smallWidth, smallHeight);
                whiteRectSmallForBigBlueSide = null;
                orangeRectSmallForBigWhite = makeRect(smallX, whiteRectBig.bottom + spacingVerticalMiddle, smallWidth, smallHeight);
                orangeRectSmallForBigBlue = makeRect(smallX, spacingVertical + bigHeight + spacingVerticalMiddle + smallHeight + spacingVerticalMiddle, smallWidth, smallHeight);
                orangeRectSmallForBigBlueSide = null;
                orangeRectBig = makeRect(bigX, spacingVertical + smallHeight + spacingVerticalMiddle + smallHeight + spacingVerticalMiddle, bigWidth, bigHeight);
                blueRectSmallForBigWhite = makeRect(smallX, spacingVertical, smallWidth, smallHeight);
                blueRectSmallForBigOrange = makeRect(smallX, spacingVertical, smallWidth, smallHeight);
                blueRectSmallForBigBlueSide = null;
                blueRectBig = makeRect(bigX, spacingVertical, bigWidth, bigHeight);
                blueSideRectBig = null;
                blueSideRectSmall = null;
            } else {
                // The side shape starts 4 spacings shorter than the view and keeps its path's own
                // ratio. If that makes it wider than smallWidth, the width is capped and the
                // height recomputed. For example, at 300x200 a path reporting a 1:1 ratio gives
                // 168 wide, which is capped to 95x95.
                int blueSideH = getMeasuredHeight()-spacingVertical*4;
                float blueSideAspectRatio = (float)blueSidePathRaw.getAspectWidth()/(float)blueSidePathRaw.getAspectHeight();
                int blueSideW = (int)(blueSideH*blueSideAspectRatio);
                if (blueSideW > smallWidth) {
                    blueSideW = smallWidth;
                    blueSideH = (int)(blueSideW/blueSideAspectRatio);
                }
                // In the BlueSide state the small shapes move right by the side width plus the
                // usual small-shape margin. For 95 wide: 95 + (300 - 95 - 30)/2 = 95 + 87 = 182,
                // using integer division.
                int blueSideXOffset = blueSideW+((getMeasuredWidth()-smallWidth-spacingHorizontal*2)/2);

                whiteRectBig = makeRect(bigX, spacingVertical + smallHeight + spacingVerticalMiddle, bigWidth, bigHeight);
                whiteRectSmallForBigOrange = makeRect(smallX, whiteRectBig.top, smallWidth, smallHeight);
                whiteRectSmallForBigBlue = makeRect(smallX, spacingVertical + bigHeight + spacingVerticalMiddle, smallWidth, smallHeight);
                whiteRectSmallForBigBlueSide = makeRect(blueSideXOffset, whiteRectSmallForBigBlue.top, smallWidth, whiteRectSmallForBigBlue.height());

                orangeRectSmallForBigWhite = makeRect(smallX, whiteRectBig.bottom + spacingVerticalMiddle, smallWidth, smallHeight);
                orangeRectSmallForBigBlue = makeRect(smallX, spacingVertical + bigHeight + spacingVerticalMiddle + smallHeight + spacingVerticalMiddle, smallWidth, smallHeight);
                orangeRectSmallForBigBlueSide = makeRect(blueSideXOffset, orangeRectSmallForBigBlue.top, smallWidth, orangeRectSmallForBigBlue.height());
                orangeRectBig = makeRect(bigX, spacingVertical + smallHeight + spacingVerticalMiddle + smallHeight + spacingVerticalMiddle, bigWidth, bigHeight);
                blueRectSmallForBigWhite = makeRect(smallX, spacingVertical, smallWidth, smallHeight);
                blueRectSmallForBigOrange = makeRect(smallX, spacingVertical, smallWidth, smallHeight);
                blueRectBig = makeRect(bigX, spacingVertical, bigWidth, bigHeight);
                blueRectSmallForBigBlueSide = makeRect(blueSideXOffset, blueRectBig.top, smallWidth, smallHeight);

                // Side shape is at twice the horizontal spacing from the left and centred
                // vertically. For 95x95 in a 200-high view that is x = 30, y = 52.
                blueSideRectBig = makeRect(spacingHorizontal*2, (getMeasuredHeight()-blueSideH)/2, blueSideW, blueSideH);
                // When hidden, the side shape sits just past the left edge
                blueSideRectSmall = makeRect((blueSideRectBig.left + blueSideRectBig.width())*-1, blueSideRectBig.top, blueSideRectBig.width(), blueSideRectBig.height());
                // The scale maps the raw path's aspect width onto the laid-out width. The
                // GlyphPath is built from the raw path with the scaled size, and a uniform scale
                // matrix is applied so the outline keeps its proportions.
                float pathScale = (float)blueSideW/(float)blueSidePathRaw.getAspectWidth();
                blueSidePath = new GlyphPath(blueSidePathRaw, (int)(blueSidePathRaw.getAspectWidth()*pathScale), (int)(blueSidePathRaw.getAspectHeight()*pathScale));
                Matrix transformMatrix = new Matrix();
                transformMatrix.setScale(pathScale, pathScale);
                blueSidePath.transform(transformMatrix);
                blueSideImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(blueSidePath, blueShapeColor));
                blueSideShadowImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(blueSidePath, COLOR_SHADOW));
            }
        } else if (isShiftButton) {
            // Shift button: the white shape is widened by four horizontal spacings, capped at the
            // usable width. With no other layers at 300x200: big height 92, width 207, widened to
            // min(267, 270) = 267, so x = (270 - 267)/2 + 15 = 16.
            int shiftBigWidth = Math.min(spacingHorizontal*4+bigWidth, widthRemaining);
            whiteRectBig = makeRect(((widthRemaining-shiftBigWidth)/2)+spacingHorizontal, spacingVertical, shiftBigWidth, bigHeight);
            // All white rects point to the same Rect, so the white shape does not move when the
            // state changes in this layout.
            whiteRectSmallForBigOrange = whiteRectBig;
            whiteRectSmallForBigBlue = whiteRectBig;
        } else {
            whiteRectBig = makeRect(bigX, spacingVertical + (smallHeight / 2) + spacingVerticalMiddle, bigWidth, bigHeight);
            whiteRectSmallForBigOrange = whiteRectBig;
            whiteRectSmallForBigBlue = whiteRectBig;
        }

        if (whitePathRaw != null) {
            // Same scaling as the side shape, but against whiteRectBig. For example, a 189 px wide
            // rect over a path of aspect width 216 gives a scale of 0.875.
            float pathScale = (float)whiteRectBig.width()/(float)whitePathRaw.getAspectWidth();
            whitePath = new GlyphPath(whitePathRaw, (int)(whitePathRaw.getAspectWidth()*pathScale), (int)(whitePathRaw.getAspectHeight()*pathScale));
            Matrix transformMatrix = new Matrix();
            transformMatrix.setScale(pathScale, pathScale);
            whitePath.transform(transformMatrix);
            whiteImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(whitePath, whiteShapeColor));
            // A shift button has no white shadow view, hence the null check.
            if (whiteShadowImageView != null) whiteShadowImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(whitePath, COLOR_SHADOW));
        }

        if (bluePathRaw != null) {
            // blueRectBig and orangeRectBig are only set in the regular branches above. These
            // blocks run whenever the raw path is set.
            float pathScale = (float)blueRectBig.width()/(float)bluePathRaw.getAspectWidth();
            bluePath = new GlyphPath(bluePathRaw, (int)(bluePathRaw.getAspectWidth()*pathScale), (int)(bluePathRaw.getAspectHeight()*pathScale));
            Matrix transformMatrix = new Matrix();
            transformMatrix.setScale(pathScale, pathScale);
            bluePath.transform(transformMatrix);
            blueImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(bluePathRaw, blueShapeColor));
            blueShadowImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(bluePathRaw, COLOR_SHADOW));
        }

        if (orangePathRaw != null) {
            float pathScale = (float)orangeRectBig.width()/(float)orangePathRaw.getAspectWidth();
            orangePath = new GlyphPath(orangePathRaw, (int)(orangePathRaw.getAspectWidth()*pathScale), (int)(orangePathRaw.getAspectHeight()*pathScale));
            Matrix transformMatrix = new Matrix();
            transformMatrix.setScale(pathScale, pathScale);
            orangePath.transform(transformMatrix);
            orangeImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(orangePathRaw, orangeShapeColor));
            orangeShadowImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(orangePathRaw, COLOR_SHADOW));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getMeasuredWidth() and getMeasuredHeight() hold the size from this measure, so the
        // rects follow the size about to be laid out. previousWidth and previousHeight start at
        // 0, so a view measured at 0x0 skips the rebuild.
        if (previousWidth != getMeasuredWidth() || previousHeight != getMeasuredHeight()) {
            updateLayoutRects();
            if (!isAnimating) {
                // Re-applying the current state without animation snaps every view onto the new
                // rects. Only switchToWhite lacks a same-state guard, so for Orange, Blue and
                // BlueSide the state is set to White around the call and then restored.
                if (currentState.equals(State.White)) {
                    switchToWhite(false);
                } else if (currentState.equals(State.Orange)) {
                    currentState = State.White;
                    switchToOrange(false);
                    currentState = State.Orange;
                } else if (currentState.equals(State.Blue)) {
                    currentState = State.White;
                    switchToBlue(false);
                    currentState = State.Blue;
                } else if (currentState.equals(State.BlueSide)) {
                    currentState = State.White;
                    switchToBlueSide(false);
                    currentState = State.BlueSide;
                }
                // Measures again so the children's measured sizes reflect the params the switch
                // call just wrote.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Recorded on every pass, even when nothing changed, so only a real size change triggers
        // the next rebuild.
        previousWidth = getMeasuredWidth();
        previousHeight = getMeasuredHeight();

    }

    public ImageView getWhiteImageView() {
        return whiteImageView;
    }

    /**
     * Before the first layout this is the path given to setWhitePath. After it, it is the scaled
     * copy.
     */
    public GlyphPath getWhitePath() {
        return whitePath;
    }

    public void setWhiteBackgroundColor(int color) {
        // Requires a white view, which exists only after setWhitePath with a non-null path. The
        // same holds for the orange and blue setters below with their own paths.
        whiteImageView.setBackgroundColor(color);
    }

    public void setOrangeBackgroundColor(int color) {
        orangeImageView.setBackgroundColor(color);
    }

    public void setBlueBackgroundColor(int color) {
        blueImageView.setBackgroundColor(color);
    }

    public void setWhiteBackgroundShapeXML(int resourceId) {
        whiteImageView.setImageResource(resourceId);
    }

    /**
     * A null path removes both white views. A non-null path creates any missing view. The shadow
     * is added before the shape, and bringToFront puts the shape above the other children. Call
     * setShiftButton first, because a shift button gets no white shadow view. The drawables built
     * here use the unscaled path until the next updateLayoutRects.
     */
    public void setWhitePath(GlyphPath whitePath) {
        if (whitePath == null) {
            if (whiteShadowImageView != null) {
                removeView(whiteShadowImageView);
                whiteShadowImageView = null;
            }
            if (whiteImageView != null) {
                removeView(whiteImageView);
                whiteImageView = null;
            }
        }
        this.whitePathRaw = whitePath;
        this.whitePath = whitePath;

        if (this.whitePath != null) {
            if (whiteShadowImageView == null && !isShiftButton) {
                whiteShadowImageView = makeImageView(getContext());
                addView(whiteShadowImageView);
            }
            if (whiteImageView == null) {
                whiteImageView = makeImageView(getContext());
                addView(whiteImageView);
                whiteImageView.bringToFront();
            }
            whiteImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(whitePath, whiteShapeColor));
            if (whiteShadowImageView != null) whiteShadowImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(whitePath, COLOR_SHADOW));
        }
    }

    public GlyphPath getBluePath() {
        return bluePath;
    }

    /**
     * Same pattern as setWhitePath, but the shadow view is always created. bluePath and
     * bluePathRaw point to the same path until layout replaces bluePath with a scaled one.
     */
    public void setBluePath(GlyphPath bluePath) {
        if (bluePath == null) {
            if (blueShadowImageView != null) {
                removeView(blueShadowImageView);
                blueShadowImageView = null;
            }
            if (blueImageView != null) {
                removeView(blueImageView);
                blueImageView = null;
            }
        }
        this.bluePath = bluePath;
        bluePathRaw = bluePath;

        if (this.bluePath != null) {
            if (blueShadowImageView == null) {
                blueShadowImageView = makeImageView(getContext());
                addView(blueShadowImageView);
            }
            if (blueImageView == null) {
                blueImageView = makeImageView(getContext());
                addView(blueImageView);
                blueImageView.bringToFront();
            }
            blueImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(bluePath, blueShapeColor));
            blueShadowImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(bluePath, COLOR_SHADOW));
        }
    }

    public GlyphPath getBlueSidePath() {
        return blueSidePath;
    }

    /**
     * Same pattern for the side shape. Its rects exist only when blue is also set on a regular
     * button, so a side path alone does not get a layout.
     */
    public void setBlueSidePath(GlyphPath blueSidePath) {
        if (blueSidePath == null) {
            if (blueSideShadowImageView != null) {
                removeView(blueSideShadowImageView);
                blueSideShadowImageView = null;
            }
            if (blueSideImageView != null) {
                removeView(blueSideImageView);
                blueSideImageView = null;
            }
        }
        this.blueSidePathRaw = blueSidePath;
        this.blueSidePath = blueSidePath;

        if (this.blueSidePath != null) {
            if (blueSideShadowImageView == null) {
                blueSideShadowImageView = makeImageView(getContext());
                addView(blueSideShadowImageView);
            }
            if (blueSideImageView == null) {
                blueSideImageView = makeImageView(getContext());
                addView(blueSideImageView);
                blueSideImageView.bringToFront();
            }
            blueSideImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(blueSidePath, blueShapeColor));
            blueSideShadowImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(blueSidePath, COLOR_SHADOW));
        }
    }

    public GlyphPath getOrangePath() {
        return orangePath;
    }

    /**
     * Same pattern for the orange layer. Setting or clearing it changes which branch
     * updateLayoutRects takes and the height it reserves for gaps.
     */
    public void setOrangePath(GlyphPath orangePath) {
        if (orangePath == null) {
            if (orangeShadowImageView != null) {
                removeView(orangeShadowImageView);
                orangeShadowImageView = null;
            }
            if (orangeImageView != null) {
                removeView(orangeImageView);
                orangeImageView = null;
            }
        }
        this.orangePath = orangePath;
        orangePathRaw = orangePath;

        if (this.orangePath != null) {
            if (orangeShadowImageView == null) {
                orangeShadowImageView = makeImageView(getContext());
                addView(orangeShadowImageView);
            }
            if (orangeImageView == null) {
                orangeImageView = makeImageView(getContext());
                addView(orangeImageView);
                orangeImageView.bringToFront();
            }
            orangeImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(orangePath, orangeShapeColor));
            orangeShadowImageView.setBackgroundDrawable(ButtonShapeView.makeShapeDrawable(orangePath, COLOR_SHADOW));
        }
    }

    public State getCurrentState() {
        return currentState;
    }

    /**
     * Only stores the colors. Drawables pick up the new main color the next time setWhitePath or
     * updateLayoutRects builds them. Drawables that already exist are not rebuilt here.
     */
    public void setWhiteShapeColor(int whiteShapeColor, int whiteDarkerShapeColor) {
        this.whiteShapeColor = whiteShapeColor;
        this.whiteDarkerShapeColor = whiteDarkerShapeColor;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Read by updateLayoutRects to choose the shift layout and by setWhitePath to skip the shadow.
     * It needs a later layout and white path setup to take effect.
     */
    public void setShiftButton(boolean isShiftButton) {
        this.isShiftButton = isShiftButton;
    }

    /**
     * The action runs on release while the state is Blue. The other per-state setters work the
     * same way. setDownAction instead runs on every press, before the click sound.
     */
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

    public void setDownAction(ClickAction downAction) {
        this.downAction = downAction;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
