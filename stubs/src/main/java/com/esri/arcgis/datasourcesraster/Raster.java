/* Stand-in for ArcObjects (ArcGIS's Java API), which no registry serves: only what RasterTileWriter calls. */
package com.esri.arcgis.datasourcesraster;

import com.esri.arcgis.geodatabase.IPixelBlock;
import com.esri.arcgis.geodatabase.IPnt;
import com.esri.arcgis.geodatabase.IRasterDataset3;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * A one-band float raster, its own single band, kept in memory and saved as
 * plain text: a header, then the rows of pixel values, top row first.
 */
class Raster implements IRasterDataset3, IRasterBandCollection, IRasterBand, IRawPixels, IRasterProps {
    static final float NO_DATA = -Float.MAX_VALUE;

    private final File file;
    private final double left, bottom, cellX, cellY;
    private final float[][] pixels;

    Raster(File path, double x, double y, int width, int height, double sizeX, double sizeY) {
        file = path;
        left = x;
        bottom = y;
        cellX = sizeX;
        cellY = sizeY;
        pixels = new float[width][height];
        for (float[] column : pixels) {
            Arrays.fill(column, NO_DATA);
        }
    }

    /**
     * Any index gives this raster as its only band, unlike ArcObjects, which returns the band at
     * that index.
     */
    public IRasterBand item(int index) {
        return this;
    }

    public int getWidth() {
        return pixels.length;
    }

    public int getHeight() {
        return pixels[0].length;
    }

    public Object getNoDataValue() {
        return Float.valueOf(NO_DATA);
    }

    public IPixelBlock createPixelBlock(IPnt size) {
        return new PixelBlock((int) size.getX(), (int) size.getY());
    }

    public void read(IPnt topLeft, IPixelBlock block) {
        float[][] data = pixelsOf(block);
        for (int x = 0; x < data.length; x++) {
            for (int y = 0; y < data[x].length; y++) {
                int px = x + (int) topLeft.getX();
                int py = y + (int) topLeft.getY();
                data[x][y] = inside(px, py) ? pixels[px][py] : NO_DATA;
            }
        }
    }

    public void write(IPnt topLeft, IPixelBlock block) throws IOException {
        float[][] data = pixelsOf(block);
        for (int x = 0; x < data.length; x++) {
            for (int y = 0; y < data[x].length; y++) {
                int px = x + (int) topLeft.getX();
                int py = y + (int) topLeft.getY();
                if (inside(px, py)) {
                    pixels[px][py] = data[x][y];
                }
            }
        }
        save();
    }

    /**
     * Does nothing in this stub; ArcObjects refreshes the dataset here.
     */
    public void refresh() {
    }

    private boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    private static float[][] pixelsOf(IPixelBlock block) {
        return (float[][]) new IPixelBlock3Proxy(block).getPixelData(0);
    }

    void save() throws IOException {
        PrintWriter out = new PrintWriter(file, "UTF-8");
        try {
            out.println("ncols " + getWidth());
            out.println("nrows " + getHeight());
            out.println("xllcorner " + left);
            out.println("yllcorner " + bottom);
            out.println("dx " + cellX);
            out.println("dy " + cellY);
            out.println("NODATA_value " + NO_DATA);
            for (int y = 0; y < getHeight(); y++) {
                StringBuilder line = new StringBuilder();
                for (int x = 0; x < getWidth(); x++) {
                    line.append(x == 0 ? "" : " ").append(pixels[x][y]);
                }
                out.println(line);
            }
        } finally {
            out.close();
        }
    }
}
