package com.valbevan.cashcalculator.glyphs;

import android.graphics.Path;

/*

Base class for paths handling button shapes. It enables the drawing process in the PathShape handling
button drawing to be scaled. All graphics were made to be drawn in a 216x96 session and then scaled up down
accordingly based on device dimensions.

 */
public class GlyphPath extends Path {
    /**
     * Default box that glyph coordinates are drawn in; a 432x192 drawable scales the path by 2 on
     * both axes.
     */
    private int aspectWidth = 216;
    private int aspectHeight = 96;

    public GlyphPath() {

    }

    public GlyphPath(int aspectWidth, int aspectHeight) {
        super();
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
    }

    /**
     * Keeps the default 216x96 box, so src must be drawn in those coordinates.
     */
    public GlyphPath(Path src) {
        super(src);
    }

    /**
     * Copies src and uses the given box in place of the default.
     */
    public GlyphPath(Path src, int aspectWidth, int aspectHeight) {
        super();
        set(src);
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
    }

    public int getAspectWidth() {
        return aspectWidth;
    }

    public void setAspectWidth(int aspectWidth) {
        this.aspectWidth = aspectWidth;
    }

    public int getAspectHeight() {
        return aspectHeight;
    }

    public void setAspectHeight(int aspectHeight) {
        this.aspectHeight = aspectHeight;
    }
}
