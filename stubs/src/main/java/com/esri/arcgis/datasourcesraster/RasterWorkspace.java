/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

import com.esri.arcgis.geodatabase.IRasterDataset;
import com.esri.arcgis.geodatabase.IRasterWorkspace2;
import com.esri.arcgis.geodatabase.IWorkspace;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.UnknownCoordinateSystem;
import java.io.File;
import java.io.IOException;

/** A folder of rasters. */
class RasterWorkspace implements IWorkspace, IRasterWorkspace2 {
    private final File folder;

    RasterWorkspace(File dir) {
        folder = dir;
    }

    /**
     * This stub ignores format, bands, pixelType, reference and permanent: always one float band
     * as text, unlike ArcObjects.
     */
    public IRasterDataset createRasterDataset(String name, String format, Point origin, int columns, int rows,
            double cellX, double cellY, int bands, int pixelType, UnknownCoordinateSystem reference,
            boolean permanent) throws IOException {
        Raster raster = new Raster(new File(folder, name), origin.getX(), origin.getY(), columns, rows, cellX, cellY);
        raster.save();
        return raster;
    }
}
