/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.system;

/** Releases nothing: the stand-in holds no native objects. */
public class Cleaner {
    public static void release(Object object) {
    }
}
