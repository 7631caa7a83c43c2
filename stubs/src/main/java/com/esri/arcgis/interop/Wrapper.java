/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.interop;

/** The base of the proxies: holds the wrapped object, unwrapping another proxy. */
public abstract class Wrapper {
    protected final Object target;

    protected Wrapper(Object object) {
        target = object instanceof Wrapper ? ((Wrapper) object).target : object;
    }
}
