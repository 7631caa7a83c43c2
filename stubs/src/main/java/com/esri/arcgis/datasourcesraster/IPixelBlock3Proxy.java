/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

import com.esri.arcgis.interop.Wrapper;

public class IPixelBlock3Proxy extends Wrapper implements IPixelBlock3 {
    public IPixelBlock3Proxy(Object object) {
        super(object);
    }

    public Object getPixelData(int band) {
        return ((IPixelBlock3) target).getPixelData(band);
    }

    public void setPixelData(int band, Object data) {
        ((IPixelBlock3) target).setPixelData(band, data);
    }
}
