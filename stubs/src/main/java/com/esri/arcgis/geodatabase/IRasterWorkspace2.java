/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.UnknownCoordinateSystem;
import java.io.IOException;

public interface IRasterWorkspace2 {
    IRasterDataset createRasterDataset(String name, String format, Point origin, int columns, int rows,
            double cellX, double cellY, int bands, int pixelType, UnknownCoordinateSystem reference,
            boolean permanent) throws IOException;
}
