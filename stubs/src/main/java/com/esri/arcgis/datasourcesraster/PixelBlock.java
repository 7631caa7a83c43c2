/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

/** A block of float pixels of one band, indexed [x][y]. */
class PixelBlock implements IPixelBlock3 {
    float[][] pixels;

    PixelBlock(int width, int height) {
        pixels = new float[width][height];
    }

    public Object getPixelData(int band) {
        return pixels;
    }

    public void setPixelData(int band, Object data) {
        pixels = (float[][]) data;
    }
}
