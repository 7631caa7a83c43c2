/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.geodatabase;

import java.io.IOException;

public interface IWorkspaceFactory {
    IWorkspace openFromFile(String folder, int window) throws IOException;
}
