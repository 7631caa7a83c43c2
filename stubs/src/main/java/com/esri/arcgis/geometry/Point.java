/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.geometry;

public class Point {
    private double x, y;

    public void setX(double value) {
        x = value;
    }

    public void setY(double value) {
        y = value;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
