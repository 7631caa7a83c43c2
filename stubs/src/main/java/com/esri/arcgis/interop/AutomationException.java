/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.interop;

import java.io.IOException;

public class AutomationException extends IOException {
    private static final long serialVersionUID = 1L;

    public AutomationException(String message) {
        super(message);
    }
}
