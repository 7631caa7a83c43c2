/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.geodatabase;

public interface IPnt {
    void setCoords(double x, double y);

    void setY(double y);

    double getX();

    double getY();
}
