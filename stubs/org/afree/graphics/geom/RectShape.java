// Stand-in for the AFreeChart charting library (org.afree, not served by any registry):
// the rectangle a chart is drawn into. Own code, only what com.valbevan.view.XYGraphView uses.
package org.afree.graphics.geom;

public class RectShape {
    private double x;
    private double y;
    private double width;
    private double height;

    public RectShape(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
