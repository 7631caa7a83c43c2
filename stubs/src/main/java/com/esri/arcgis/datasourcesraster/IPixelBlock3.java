/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

import com.esri.arcgis.geodatabase.IPixelBlock;

public interface IPixelBlock3 extends IPixelBlock {
    Object getPixelData(int band);

    void setPixelData(int band, Object data);
}
