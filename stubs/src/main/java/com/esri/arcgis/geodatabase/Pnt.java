/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.geodatabase;

public class Pnt implements IPnt {
    private double x, y;

    public void setCoords(double xValue, double yValue) {
        x = xValue;
        y = yValue;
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
