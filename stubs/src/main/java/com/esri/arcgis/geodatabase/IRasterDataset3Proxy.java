/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.interop.Wrapper;
import java.io.IOException;

public class IRasterDataset3Proxy extends Wrapper implements IRasterDataset3 {
    public IRasterDataset3Proxy(Object object) {
        super(object);
    }

    public void refresh() throws IOException {
        ((IRasterDataset3) target).refresh();
    }
}
