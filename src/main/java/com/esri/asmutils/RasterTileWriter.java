package com.esri.asmutils;

import com.grid.io.LevelSetGrid;
import com.grid.io.Logger2;
import com.esri.arcgis.datasourcesraster.IPixelBlock3;
import com.esri.arcgis.datasourcesraster.IPixelBlock3Proxy;
import com.esri.arcgis.datasourcesraster.IRasterBand;
import com.esri.arcgis.datasourcesraster.IRasterBandCollection;
import com.esri.arcgis.datasourcesraster.IRasterBandCollectionProxy;
import com.esri.arcgis.datasourcesraster.IRasterProps;
import com.esri.arcgis.datasourcesraster.IRasterPropsProxy;
import com.esri.arcgis.datasourcesraster.IRawPixels;
import com.esri.arcgis.datasourcesraster.IRawPixelsProxy;
import com.esri.arcgis.datasourcesraster.RasterWorkspaceFactory;
import com.esri.arcgis.geodatabase.IPixelBlock;
import com.esri.arcgis.geodatabase.IPixelBlockProxy;
import com.esri.arcgis.geodatabase.IPnt;
import com.esri.arcgis.geodatabase.IRasterDataset;
import com.esri.arcgis.geodatabase.IRasterDataset3;
import com.esri.arcgis.geodatabase.IRasterDataset3Proxy;
import com.esri.arcgis.geodatabase.IRasterWorkspace2;
import com.esri.arcgis.geodatabase.IRasterWorkspace2Proxy;
import com.esri.arcgis.geodatabase.IWorkspace;
import com.esri.arcgis.geodatabase.IWorkspaceFactory;
import com.esri.arcgis.geodatabase.Pnt;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.UnknownCoordinateSystem;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;

import java.io.File;
import java.io.IOException;

public class RasterTileWriter {
    
    public static int debugFlag = 0;
    public static Logger2 logger = null;

    public static void exportTile(String outputImage, LevelSetGrid dem)
                throws AutomationException, IOException {
	
	logger.log("");
	
        logger.log(strings[3]);
        
        double x = dem.xMin - dem.dx / 2.0;
        double y = dem.yMin - dem.dy / 2.0;
        Point location = new Point();
	location.setX(x);
	location.setY(y);

        UnknownCoordinateSystem spatialRef = new UnknownCoordinateSystem();

        IRasterWorkspace2 rasterWorkspace = openWorkspace(outputImage);
        // One band of 32-bit float pixels (pixel type 9)
        IRasterDataset newRasterDataset = rasterWorkspace.createRasterDataset(
                getFileName(outputImage), strings[1],
                location, dem.columns, dem.rows, dem.dx, dem.dy,
                1, 9, spatialRef, true);
                
	logger.log("");
        logger.log(strings[2]);
	
        // Fill the image
        fillPixelData(newRasterDataset, dem);
        
        IRasterDataset3 rd3 = new IRasterDataset3Proxy(newRasterDataset);
        rd3.refresh();
        Cleaner.release(rd3);
        Cleaner.release(newRasterDataset);
        Cleaner.release(rasterWorkspace);
    }
    
    private static void fillPixelData(IRasterDataset newRasterDataset, LevelSetGrid dem)
                                                         throws AutomationException, IOException {

        IRasterBandCollection rasterBands = new IRasterBandCollectionProxy(newRasterDataset); // Raster dataset inherits from IRasterBandCollection interface
        IRasterBand rasterBand = rasterBands.item(0);
        
        IRawPixels rawPixels = new IRawPixelsProxy(rasterBand);
        IRasterProps rasterProps = new IRasterPropsProxy(rawPixels);

        // A pixel block spans the full width and as many rows as keep it
        //  within 65536 pixels (at least one row, at most the raster height).
        int w = rasterProps.getWidth();
        int h = Math.max(1, 65536 / w);
        if (h > rasterProps.getHeight()) {
            h = rasterProps.getHeight();
        }

        logger.log(strings[0]+h);
        
        // The top-left (0,0) and bottom-right pixel window coordinates.
        IPnt blockTL = new Pnt();
        blockTL.setCoords(0, 0);
        IPnt blockBR = new Pnt();
        blockBR.setCoords(rasterProps.getWidth(), h);

        // Create the pixel block.  This should probably be in a try-finally block.
        IPixelBlock pBlock = rawPixels.createPixelBlock(blockBR);
        
        // Read all the pixels for the entire raster.
        IPixelBlock3 pb3;
        int bottom = rasterProps.getHeight() - 1; // bottom pixel coord of row to process
        float unset = dem.unsetValue;    // ASM unset value
        float noData = (Float) rasterProps.getNoDataValue();
        for (int row = 0; row <= bottom; ) {
            // move block top-left coord to the current row
            blockTL.setY(row);

            // read values from image to pixel block, using default pixel dimens.
            rawPixels.read(blockTL, pBlock);

            pb3 = new IPixelBlock3Proxy(pBlock);
            
            // Pixel array of band 0
            float[][] srcArray = (float[][]) pb3.getPixelData(0);
            
            // Copy grid columns into the array, replacing the grid's unset value
            // with the raster's NoData value
            for(int line = 0; line < h; ++line) {
            	if(row > bottom+2) {
            		++row;
            		continue;
            	}
            	
            	// Next column from ASM raster stream, one at a time
            	float[] column = dem.readNextColumn();
            	
            	// Fill one column at a time
            	for(int pixel = 0; pixel < w; ++pixel) {
            		if(column[pixel] == unset)
            			srcArray[pixel][line] = noData;
            		else
            			srcArray[pixel][line] = column[pixel];
            	}
            	++row;
            } // stop at "bottom" pixel value, then loop
            
            pb3.setPixelData(0, srcArray); // prep pixelblock for write to raster
            IPixelBlock newPixelBlock = new IPixelBlockProxy(pb3);
            rawPixels.write(blockTL, newPixelBlock);
        }

        // Release the COM objects associated with the proxies
        Cleaner.release(pBlock);
        Cleaner.release(rawPixels);
        Cleaner.release(rasterProps);
        Cleaner.release(rasterBand);
        Cleaner.release(rasterBands);
    }
    
    private static String getFileName(String file) {
        File f = new File(file);
        return f.getName();
    }
    private static IRasterWorkspace2 openWorkspace(String dir) throws AutomationException, IOException {
        File image = new File(dir);
        String workingDir = image.getParent();
        
        IWorkspaceFactory wsf = new RasterWorkspaceFactory();
        IWorkspace ws = wsf.openFromFile(workingDir, 0);
        Cleaner.release(wsf);
        return new IRasterWorkspace2Proxy(ws);
    }

    private static final String[] strings;
    static {
	String[] data = { "", "/xRo", "", "" };
	String[] array = new String[data.length];
	for (int index = 0; index < data.length; index++) {
		char[] chars = data[index].toCharArray();
		//  Each char is XOR-ed with a number chosen by its position modulo 5
		for (int offset = 0; offset < chars.length; offset++) {
			int seed;
			switch (offset % 5) {
				case 0: seed = 123; break;
				case 1: seed = 49; break;
				case 2: seed = 20; break;
				case 3: seed = 41; break;
				default: seed = 34; break;
			}
			chars[offset] = (char)(chars[offset] ^ seed);
		}
		array[index] = new String(chars).intern();
	}
	strings = array;
    }
}
