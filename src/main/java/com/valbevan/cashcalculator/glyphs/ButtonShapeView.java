/*
 * Wraps a GlyphPath in a ShapeDrawable filled with the given color. The path's aspect width and
 * height become the PathShape's standard size, so the drawn shape scales to fit the drawable's
 * bounds.
 */
package com.valbevan.cashcalculator.glyphs;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

public abstract class ButtonShapeView {

    public static ShapeDrawable makeShapeDrawable(GlyphPath path, int color) {
        PathShape pathshape = new PathShape(path, path.getAspectWidth(), path.getAspectHeight());
        ShapeDrawable polygonDrawable = new ShapeDrawable(pathshape);

        Paint paint = polygonDrawable.getPaint();
        paint.setColor(color);

        return polygonDrawable;
    }
}
