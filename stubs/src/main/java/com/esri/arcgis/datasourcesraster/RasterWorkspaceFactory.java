/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

import com.esri.arcgis.geodatabase.IWorkspace;
import com.esri.arcgis.geodatabase.IWorkspaceFactory;
import com.esri.arcgis.interop.AutomationException;
import java.io.File;
import java.io.IOException;

public class RasterWorkspaceFactory implements IWorkspaceFactory {
    public IWorkspace openFromFile(String folder, int window) throws IOException {
        File dir = new File(folder);
        if (!dir.isDirectory()) {
            throw new AutomationException("not a folder: " + folder);
        }
        return new RasterWorkspace(dir);
    }
}
