/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

import com.esri.arcgis.interop.Wrapper;

public class IRasterPropsProxy extends Wrapper implements IRasterProps {
    public IRasterPropsProxy(Object object) {
        super(object);
    }

    public int getWidth() {
        return ((IRasterProps) target).getWidth();
    }

    public int getHeight() {
        return ((IRasterProps) target).getHeight();
    }

    public Object getNoDataValue() {
        return ((IRasterProps) target).getNoDataValue();
    }
}
