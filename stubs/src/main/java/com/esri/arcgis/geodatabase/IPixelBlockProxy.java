/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.interop.Wrapper;

public class IPixelBlockProxy extends Wrapper implements IPixelBlock {
    public IPixelBlockProxy(Object object) {
        super(object);
    }
}
