/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

import com.esri.arcgis.interop.Wrapper;

public class IRasterBandCollectionProxy extends Wrapper implements IRasterBandCollection {
    public IRasterBandCollectionProxy(Object object) {
        super(object);
    }

    public IRasterBand item(int index) {
        return ((IRasterBandCollection) target).item(index);
    }
}
