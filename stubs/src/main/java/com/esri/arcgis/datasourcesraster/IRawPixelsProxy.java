/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

import com.esri.arcgis.geodatabase.IPixelBlock;
import com.esri.arcgis.geodatabase.IPnt;
import com.esri.arcgis.interop.Wrapper;
import java.io.IOException;

/**
 * Calls the wrapped object by cast, where ArcObjects proxies call native COM.
 */
public class IRawPixelsProxy extends Wrapper implements IRawPixels {
    public IRawPixelsProxy(Object object) {
        super(object);
    }

    public IPixelBlock createPixelBlock(IPnt size) {
        return ((IRawPixels) target).createPixelBlock(size);
    }

    public void read(IPnt topLeft, IPixelBlock block) {
        ((IRawPixels) target).read(topLeft, block);
    }

    public void write(IPnt topLeft, IPixelBlock block) throws IOException {
        ((IRawPixels) target).write(topLeft, block);
    }
}
