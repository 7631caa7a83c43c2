/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.UnknownCoordinateSystem;
import com.esri.arcgis.interop.Wrapper;
import java.io.IOException;

/**
 * Passes all arguments to the wrapped object by cast; ArcObjects proxies call native COM.
 */
public class IRasterWorkspace2Proxy extends Wrapper implements IRasterWorkspace2 {
    public IRasterWorkspace2Proxy(Object object) {
        super(object);
    }

    public IRasterDataset createRasterDataset(String name, String format, Point origin, int columns, int rows,
            double cellX, double cellY, int bands, int pixelType, UnknownCoordinateSystem reference,
            boolean permanent) throws IOException {
        return ((IRasterWorkspace2) target).createRasterDataset(name, format, origin, columns, rows,
                cellX, cellY, bands, pixelType, reference, permanent);
    }
}
