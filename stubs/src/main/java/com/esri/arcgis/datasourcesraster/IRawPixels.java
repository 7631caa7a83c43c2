/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

import com.esri.arcgis.geodatabase.IPixelBlock;
import com.esri.arcgis.geodatabase.IPnt;
import java.io.IOException;

public interface IRawPixels {
    IPixelBlock createPixelBlock(IPnt size);

    void read(IPnt topLeft, IPixelBlock block);

    void write(IPnt topLeft, IPixelBlock block) throws IOException;
}
