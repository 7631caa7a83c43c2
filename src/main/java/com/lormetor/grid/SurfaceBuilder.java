package com.lormetor.grid;

import com.grid.io.GridFileIo;
import com.grid.io.LevelSetGrid;
import com.grid.io.Extent;
import com.grid.io.Logger2;
import com.grid.io.TempFileManager;
import com.grid.io.Trend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Builds a gridded surface from scattered 3D data points (x, y, z). Gridding proceeds coarse-to-fine,
 * level by level, until the grid spacing reaches the requested target spacing; at each level the grid is
 * recomputed from the data and the previous level.
 *
 * <p>Beyond the configured level, the grid is split into blocks that are refined separately and then
 * merged again.
 */
public class SurfaceBuilder {

	/**
	 * Constructor.
	 */
	public SurfaceBuilder()	{}

	/**
	 * Main method for SurfaceBuilder.
	 * 
	 * @param args - not used
	 */
	public static void main(String[] args)
	{
		boolean debug = false;
		if (!debug) System.out.println(strings[69]);
		Logger2 log = new Logger2();
		File settingsFile = new File(strings[68]);
		Extent f1 = new Extent();
		f1.setLogger(log);
		try
		{
			f1.load(settingsFile);
		}
		catch(Exception Ex)
		{
			log.log(strings[70] + Ex);
		}
		if (debug)
		{
			GridFileIo g1 = new GridFileIo(log);
			g1.loadGrid(f1.files[0]);
			g1.openWriter(f1.files[1]);
		}
	}

	/**
	 * Builds a gridded surface from 3D data points.
	 * 
	 * @param f1 - the input settings
	 * @param dat - the 2D array of data points
	 * @param trend - the 2D array of trend points, may be null
	 * @param log - the log facility
	 * @return a levelSetGrid object
	 * 
	 * @throws InterruptedException - if gridding is interrupted
	 * @throws IOException - on I/O errors
	 * @throws IllegalArgumentException - if an invalid parameter is passed to a method.
	 * @throws OutOfMemoryError - if memory runs out
	 */
	public LevelSetGrid buildSurface(Extent f1, double[][] dat, double[][] trend, Logger2 log)
			throws InterruptedException, IOException, IllegalArgumentException, OutOfMemoryError
	{
		int pz = AdaptiveGrid.loopFlag;
		TempFileManager tempFm = new TempFileManager();
		try
		{
			Class.forName(tempFm.getClass().getName());
		}
		catch(Exception Ex)
		{
			log.logError(strings[4] + Ex);
		}
		Trend trnd = null;
		int ndat = dat.length;
		float nodata = 1E30f;
		// determine the maximum number of levels of gridding necessary
		Extent f2 = new Extent();
		f2.setLogger(log);
		f2.align(f1.minX, f1.maxX, f1.dx, 0);
		double mnx = f2.alignedMin;
		double mxx = f2.alignedMax;
		int nlevdx = f2.levels;
		f2.align(f1.minY, f1.maxY, f1.dy, 0);
		double mny = f2.alignedMin;
		double mxy = f2.alignedMax;
		int nlevdy = f2.levels;
		if(nlevdy > nlevdx)
		{ // y needs more levels; realign x to the same level count
			f2.align(f1.minX, f1.maxX, f1.dx, nlevdy);
			mnx = f2.alignedMin;
			mxx = f2.alignedMax;
			nlevdx = nlevdy;
		}
		if(nlevdy < nlevdx)
		{ // x needs more levels; realign y to the same level count
			f2.align(f1.minY, f1.maxY, f1.dy, nlevdx);
			mny = f2.alignedMin;
			mxy = f2.alignedMax;
			nlevdy = nlevdx;
		}
		long time1 = System.currentTimeMillis(); // starting time of the process
		if(trend != null)
		{
			trnd = new Trend();
			trnd.setLogger(log);
			trnd.setPoints(trend);
		}
		// determine starting value and starting grid size
		float zsum = 0.0f;
		int znum = 0;
		for (int i1 = 0; i1 < dat.length; i1++)
		{ // find the average z value
			if(dat[i1][2] != nodata)
			{
				zsum = zsum + (float) dat[i1][2];
				znum++;
			}
			if(pz != 0) break;
		}
		float zav = zsum / znum;
		AdaptiveGrid g1 = new AdaptiveGrid();
		g1.setContext(log, tempFm);
		g1.setRelaxation(f1.relaxation);
		g1.initUniform(zav, 2, 2, mnx, mxx, mxx - mnx, mny, mxy, mxy - mny, nodata);
		g1.allocateArrays();
		if(trnd != null)
		{
			g1.markContour(trnd);
		}
		g1 = refineGrid(g1, dat, trnd, f1, log, tempFm);
		g1.clearBuffers();
		log.log(strings[1]);
		g1.printStatistics();
		float ftime = (System.currentTimeMillis() - time1) / 1000.0f; // seconds
		log.log(strings[2] + ftime + strings[0]);
		log.log(strings[3] + ndat);
		return g1;
	}

	public AdaptiveGrid refineGrid(AdaptiveGrid g1, double[][] dat, Trend trend, Extent f1, Logger2 log, TempFileManager o3)
			throws InterruptedException, IOException, IllegalArgumentException, OutOfMemoryError
	{
		int pz = AdaptiveGrid.loopFlag;
		AdaptiveGrid g3; // new grid object for intermediate steps
		LevelSetGrid l1; // levelSetGrid of intermediate grid
		Extent f3; // settings for the sub-grids
		long time1 = System.currentTimeMillis(); // starting time
		int pdx = 0; // current level
		int ninc = 2; // number of increments across the grid
		double x, y;
		while (g1.dx > 1.0001 * f1.dx) // loop to refine the grid
		{
			pdx++;
			ninc = 2 * ninc - 1; // number of increments for the nested grid
			if(pdx > 1 && pdx <= f1.maxSimpleLevel)
			{
				log.log(strings[34] + pdx);
				log.log(strings[26] + ninc);
			}
			if(pdx > f1.maxSimpleLevel)
			{ // use nested gridding scheme; break the grid into pieces
				log.log(strings[19]);
				pdx--;
				g1.clearBuffers();
				AdaptiveGrid g4[] = new AdaptiveGrid[1];
				g4[0] = g1;
				f3 = f1.copy();
				while (g4[0].dx > 1.001 * f1.dx)
				{
					if(++pdx > 1) log.log(strings[27] + pdx);
					// split each grid into four pieces
					AdaptiveGrid g5[] = new AdaptiveGrid[4 * g4.length];
					for (int i2 = 0; i2 < g4.length; i2++)
					{
						log.log(strings[32] + (i2 + 1) + strings[18] + g4.length + strings[23]);
						if(g4[i2].isSpilled())
						g4[i2].loadFromDisk();
						AdaptiveGrid g6[] = g4[i2].split(f1.dx);
						g4[i2].release(); // deallocate arrays
						g4[i2] = null;
						AdaptiveGrid g7[] = g6[0].split(f1.dx);
						g6[0].release(); // deallocate arrays
						g6[0] = null;
						g7[0].spillToDisk();
						g7[1].spillToDisk();
						AdaptiveGrid g8[] = g6[1].split(f1.dx);
						g6[1].release(); // deallocate arrays
						g6[1] = null;
						g8[0].spillToDisk();
						g8[1].spillToDisk();
						g5[4 * i2 + 0] = g7[0];
						g5[4 * i2 + 1] = g7[1];
						g5[4 * i2 + 2] = g8[0];
						g5[4 * i2 + 3] = g8[1];
						if(pz != 0) break;
					}
					logElapsed(time1, log);
					g4 = new AdaptiveGrid[g5.length]; // new array
					for (int i2 = 0; i2 < g5.length; i2++)
					{
						g4[i2] = g5[i2];
						if(pz != 0) break;
					}
					g5 = null;
					f3.dx = g4[0].dx / 2.0;
					// refine each piece in turn
					int maxthrd = g4.length;
					for (int i3 = 0; i3 < maxthrd; i3++)
					{
						g4[i3].loadFromDisk();
						log.log(strings[39] + (i3 + 1) + strings[22] + maxthrd);
						AdaptiveGrid g6 = refineGrid(g4[i3], dat, trend, f3, log, o3);
						g4[i3].clearBuffers();
						g4[i3].release(); // deallocate arrays
						g4[i3] = null;
						g6.clearBuffers();
						g6.printStatistics();
						if(!g6.isSpilled()) g6.spillToDisk();
						System.gc();
						g4[i3] = g6;
						log.log(strings[24] + (i3 + 1) + strings[22] + maxthrd + "\n");
						if(pz != 0) break;
					}
					logElapsed(time1, log);
					boolean finalGrid = false;
					if(g4[0].dx <= 1.001 * f1.dx) finalGrid = true; // last subdivision
					g3 = mergeBlocks(g4, pdx, log, o3, finalGrid); // merged grid; re-split if required
					logElapsed(time1, log);
					if(g3.dx > 1.001 * f1.dx)
					{
						g3.printStatistics();
						g3.release(); // deallocate arrays
						g3 = null;
						System.gc();
						log.log(strings[31] + g4.length + "\n");
						System.gc();
						logElapsed(time1, log);
						if(pz != 0) break;
					}
					else
					{
						for (int i2 = 0; i2 < g4.length; i2++)
						{
							if(g4[i2] != null)
							{
								g4[i2].release(); // deallocate arrays
								g4[i2] = null;
							}
							if(pz != 0) break;
						}
						System.gc();
						return g3;
					}
				}
			}
			log.log("\n");
			log.log(strings[21] + g1.dx);
			log.log(strings[11] + g1.dy);
			log.log(strings[8] + g1.columns);
			log.log(strings[35] + g1.rows + "\n");
			g1.clearBuffers();
			l1 = g1.refine(); // a levelSetGrid instance from adaptive grid
			g1.release(); // deallocate arrays
			g1 = null;
			log.log(strings[10] + l1.dx);
			log.log(strings[38] + l1.dy + "\n");
			g3 = new AdaptiveGrid(); // a new adaptive grid
			g3.setContext(log, o3);
			g3.setRelaxation(f1.relaxation);
			log.log(strings[13] + l1.columns + strings[28] + l1.rows);
			g3.copyFrom(l1);
			l1 = null;
			log.log(strings[36]);
			if(trend != null)
			{
				log.log(strings[37]);
				g3.markContour(trend);
				log.log(strings[9]);
			}
			// see if the grid reaches beyond the requested area
			boolean lim11 = false;
			if(g3.xMax - g3.dy >= f1.maxY) lim11 = true;
			if(g3.yMin + g3.dy <= f1.minY) lim11 = true;
			if(g3.yMax - g3.dx >= f1.maxX) lim11 = true;
			if(g3.xMin + g3.dx <= f1.minX) lim11 = true;
			if(lim11)
			{ // area of grid is limited
				log.log(strings[16]);
				g1 = g3.extractRegion(f1.minX, f1.maxX, f1.minY, f1.maxY);
				log.log(strings[25]);
				g3.release(); // deallocate arrays
				g3 = null;
			}
			else
			{
				g1 = g3;
			}
			g1.setContext(log, o3);
			log.log(strings[14]);
			g1.computeDistances();
			log.log(strings[20]);
			int ndat2 = dat.length;
			log.log(strings[6] + ndat2 + strings[17]);
			g1.allocateArrays(); // allocate memory for the necessary arrays
			int ngrided = 0;
			for (int i1 = 0; i1 < ndat2; i1++) // loop for every data value
			{
				x = dat[i1][0]; // the x location
				y = dat[i1][1]; // the y location
				if(x >= f1.minX && x <= f1.maxX && y >= f1.minY && y <= f1.maxY)
				{
					if(g1.addSample(x, y, (float) dat[i1][2])) ngrided++; // increment number of data gridded
				}
				if(pz != 0) break;
			}
			log.log(strings[33] + ngrided + strings[18] + ndat2 + strings[15]);
			g1.buildCoefficients12();
			g1.buildCoefficients8();
			log.log(strings[7]);
			g1.buildMask10();
			g1.buildMask8();
			log.log(strings[12]);
			if(g1.dx == f1.dx && pdx != 1) // final spacing reached after the first level
			g1.setIterations(5);
			g1.relax(); // perform the relaxation technique
			log.log(strings[29] + g1.dx); // print final grid size achieved
			log.log(strings[30] + g1.dy);
			if(Thread.interrupted()) throw new InterruptedException();
			Thread.sleep(50);
			float ftime = (System.currentTimeMillis() - time1) / 1000.0f; // seconds
			if(pdx > 1)
			{
				log.log(strings[5] + ftime + strings[0]);
				g1.printStatistics();
			}
			if(pz != 0) return g1;
		}
		return g1;
	}

	public AdaptiveGrid mergeBlocks(AdaptiveGrid g4[], int pdx, Logger2 log, TempFileManager o1, boolean sgridded)
			throws IllegalArgumentException, IOException
	{
		int pz = AdaptiveGrid.loopFlag;
		log.log(strings[55] + g4.length + strings[51] + pdx);
		log.log(strings[58] + g4[0].dx);
		log.log(strings[40] + g4[0].dy + "\n");
		// use temp files
		ObjectOutputStream os = null;
		ObjectInputStream is = null;
		File fos2 = null;
		final int LOGDEC = 400; // when to write summary
		float nodat = 1e30f;
		double minx2 = 1e30;
		double miny2 = 1e30;
		double maxx2 = -1e30;
		double maxy2 = -1e30;
		double tdx = g4[0].dx;
		double tdy = g4[0].dy;
		for (int i1 = 0; i1 < g4.length; i1++) // loop for every subdivided grid
		{
			if(g4[i1].xMin < minx2) minx2 = g4[i1].xMin;
			if(g4[i1].yMax > maxx2) maxx2 = g4[i1].yMax;
			if(g4[i1].yMin < miny2) miny2 = g4[i1].yMin;
			if(g4[i1].xMax > maxy2) maxy2 = g4[i1].xMax;
			if(i1 > 0)
			{
				if(g4[i1].dx != g4[i1 - 1].dx || g4[i1].dy != g4[i1 - 1].dy)
				{
					log.logError(strings[46]);
					throw new IllegalArgumentException();
				}
			}
			if(pz != 0) break;
		}
		log.log(strings[52] + maxx2 + strings[48] + maxy2);
		log.log(strings[41] + minx2 + strings[45] + miny2 + "\n");
		float crdy2[] = null;
		float sumy2[] = null;
		int ny2 = (int) ((maxy2 - miny2) / tdy + 1.01);
		int nx2 = (int) ((maxx2 - minx2) / tdx + 1.01);
		double[] imppgrid = new double[12]; // header of the temp file
		imppgrid[0] = ny2;
		imppgrid[1] = nx2;
		imppgrid[2] = minx2;
		imppgrid[3] = maxx2;
		imppgrid[4] = tdx;
		imppgrid[5] = miny2;
		imppgrid[6] = maxy2;
		imppgrid[7] = tdy;
		imppgrid[8] = 0;
		imppgrid[9] = 0;
		imppgrid[10] = 0;
		imppgrid[11] = 0;
		AdaptiveGrid g3 = new AdaptiveGrid();
		g3.setContext(log, o1);
		g3.initSpill(ny2, nx2, minx2, maxx2, tdx, miny2, maxy2, tdy, nodat);
		if(!sgridded) // not the final grid; set up a temp file
		{
			try
			{
				fos2 = TempFileManager.createTempFile(strings[44],strings[42]);
				fos2.deleteOnExit(); // delete the temp files when the program exits
				os = new ObjectOutputStream(new FileOutputStream(fos2));
			}
			catch(IOException e2)
			{
				log.logError(strings[63] + e2);
				throw e2;
			}
		}
		if(!sgridded)
		{
			try
			{
				os.writeObject(imppgrid);
			}
			catch(IOException e2)
			{
				log.logError(strings[47] + e2);
			}
		}
		for (int ix = 1; ix <= nx2 + 1; ix++) // loop for every column plus an extra
		{
			if(ix / LOGDEC * LOGDEC == ix)
			{
				if(ix < 100) log.log(strings[43] + ix + strings[54] + nx2 + strings[66]);
				else if(ix < 1000) log.log(strings[49] + ix + strings[54] + nx2 + strings[66]);
				else if(ix < 10000) log.log(strings[65] + ix + strings[54] + nx2 + strings[66]);
				else log.log(strings[62] + ix + strings[54] + nx2 + strings[66]);
			}
			if(ix > 1) // write the data of the previous column
			{
				for (int iy2 = 0; iy2 < ny2; iy2++)
				{
					if(crdy2[iy2] != 0 && sumy2[iy2] < nodat)
						sumy2[iy2] = sumy2[iy2] / crdy2[iy2];
					else
						sumy2[iy2] = nodat;
					if(pz != 0) break;
				}
				try // write out the completed column of data
				{
					g3.writeColumn(sumy2);
					if(!sgridded) os.writeObject(sumy2);
					if(!sgridded && ix / 10 * 10 == ix)
					{
						os.reset(); // purge the stream's object cache
						os.flush();
					}
				}
				catch(IOException e2)
				{
					log.logError(strings[53] + e2);
				}
			}
			sumy2 = new float[ny2]; // sum of weighted z's for a given column
			crdy2 = new float[ny2]; // sum of weights for a given column
			double fx2 = minx2 + (ix - 1) * tdx; // x of this column
			if(ix <= nx2)
			{
				for (int i1 = 0; i1 < g4.length; i1++)
				{
					// final grid: release blocks that lie entirely before this column
					if(sgridded && (g4[i1] != null) && (fx2 > g4[i1].yMax))
					{
						g4[i1].release(); // deallocate arrays
						g4[i1] = null;
					}
					if(g4[i1] != null && fx2 >= g4[i1].xMin - 1e-3 * g4[i1].dx
							&& fx2 <= g4[i1].yMax + 1e-3 * g4[i1].dx)
					{ // find location in array
						float[] crds = g4[i1].readNextColumn();
						int ixl = (int) ((fx2 - g4[i1].xMin) / g4[i1].dx + 1.0001);
						for (int iy1 = 1; iy1 <= g4[i1].columns; iy1++)
						{
							double fy = g4[i1].yMin + (iy1 - 1) * g4[i1].dy;
							int iy2 = (int) ((fy - miny2) / tdy + 1.0001); // index for merged grid
							// blending weights near the block edges
							float rx = 1.0f;
							if(ixl < g4[i1].offsetW) rx = smoothStep((float) (ixl - 1) / (g4[i1].offsetW - 1));
							else if(ixl > g4[i1].rows - g4[i1].offsetY) rx = smoothStep((float) (g4[i1].rows - ixl) / (g4[i1].offsetY - 1));
							float ry = 1.0f;
							if(iy1 < g4[i1].offsetZ) ry = smoothStep((float) (iy1 - 1) / (g4[i1].offsetZ - 1));
							else if(iy1 > g4[i1].columns - g4[i1].offsetX) ry = smoothStep((float) (g4[i1].columns - iy1) / (g4[i1].offsetX - 1));
							if(crds[iy1 - 1] != nodat)
							{
								sumy2[iy2 - 1] = sumy2[iy2 - 1] + crds[iy1 - 1] * rx * ry;
								crdy2[iy2 - 1] = crdy2[iy2 - 1] + rx * ry;
							}
							if(pz != 0) break;
						}
						crds = null;
					}
					if(pz != 0) break;
				}
			}
			if(pz != 0) break;
		}
		if(sgridded) return g3;
		try
		{
			os.reset(); // purge the stream
			os.flush();
			os.close(); // close stream; set up for reading
			os = null;
			FileInputStream in = new FileInputStream(fos2);
			is = new ObjectInputStream(in);
			is.readObject(); // header, not used
		}
		catch(Exception e1)
		{
			log.logError(strings[59] + e1);
			throw new IOException(e1);
		}
		log.log(strings[64]);
		// now read the data back into the subdivided grids
		float[] posty = null;
		log.log(strings[61]);
		for (int ix = 1; ix <= nx2; ix++) // loop for every column
		{
			if(ix / LOGDEC * LOGDEC == ix)
			{
				if(ix < 100) log.log(strings[43] + ix + strings[60] + nx2 + strings[66]);
				else if(ix < 1000) log.log(strings[49] + ix + strings[60] + nx2 + strings[66]);
				else if(ix < 10000) log.log(strings[65] + ix + strings[60] + nx2 + strings[66]);
				else log.log(strings[62] + ix + strings[60] + nx2 + strings[66]);
				System.gc();
			}
			double fx2 = minx2 + (ix - 1) * tdx; // x of this column
			posty = null;
			try
			{
				posty = (float[]) is.readObject();
			}
			catch(Exception e1)
			{
				log.logError(strings[57] + e1);
				throw new IOException(e1);
			}
			for (int i1 = 0; i1 < g4.length; i1++)
			{
				if(fx2 >= g4[i1].xMin - 1e-3 * g4[i1].dx
						&& fx2 <= g4[i1].yMax + 1e-3 * g4[i1].dx)
				{
					int ixl = (int) ((fx2 - g4[i1].xMin) / g4[i1].dx + 1.0001); // index for subdivided grid
					float[] posty2 = new float[g4[i1].columns];
					for (int iy1 = 1; iy1 <= g4[i1].columns; iy1++)
					{
						double fy = g4[i1].yMin + (iy1 - 1) * g4[i1].dy;
						int iy2 = (int) ((fy - miny2) / tdy + 1.0001); // index for merged grid
						posty2[iy1 - 1] = posty[iy2 - 1];
						if(pz != 0) break;
					}
					g4[i1].appendColumn(posty2);
					posty2 = null;
				}
			}
			posty = null; // make sure we get a new array each iteration
			if(pz != 0) break;
		}
		try
		{
			if(os != null)
			{
				os.close();
				os = null;
			}
			if(is != null)
			{
				is.close();
				is = null;
			}
		}
		catch(IOException e)
		{
			log.logError(strings[56] + e);
		}
		fos2.delete(); // delete the temp file from disk
		log.log(strings[50]);
		return g3;
	}

	/**
	 * @param x - Input value for Hermite interpolation
	 * @return value result of smooth step function
	 */
	public float smoothStep(float x)
	{
		return -2 * x * x * x + 3 * x * x;
	}

	/**
	 * Releases memory.
	 */
	public void release()
	{
		// Does nothing
	}

	/**
	 * @param startTime - start time of build
	 * @param log - the log facility
	 */
	public void logElapsed(long startTime, Logger2 log)
	{
		float ftime = (System.currentTimeMillis() - startTime) / 1000.0f; // seconds
		log.log(strings[5] + ftime + strings[0]);
	}

	/**
	 * Builds a surface from 3D data points.
	 * 
	 * @param dat - the 2D array of data points
	 * @param trend - the 2D array of trend points, may be null
	 * @param f1 - the input settings
	 * @param log - the log facility
	 * @return true if construction is successful
	 * @throws InterruptedException - if gridding is interrupted
	 * @throws IOException - on I/O errors
	 * @throws OutOfMemoryError - if memory runs out
	 */
	public boolean buildSurfaceQuiet(double[][] dat, double[][] trend, Extent f1, Logger2 log)
			throws InterruptedException, IOException, OutOfMemoryError
	{
		int pz = AdaptiveGrid.loopFlag;
		TempFileManager tempFm = new TempFileManager();
		try
		{
			Class.forName(tempFm.getClass().getName());
		}
		catch(Exception Ex)
		{
			log.logError(strings[67] + Ex);
		}
		Trend trnd = null;
		int ndat = dat.length;
		float nodata = 1E30f;
		// determine the maximum number of levels of gridding necessary
		Extent f2 = new Extent();
		f2.setLogger(log);
		f2.align(f1.minX, f1.maxX, f1.dx, 0);
		double mnx = f2.alignedMin;
		double mxx = f2.alignedMax;
		int nlevdx = f2.levels;
		f2.align(f1.minY, f1.maxY, f1.dy, 0);
		double mny = f2.alignedMin;
		double mxy = f2.alignedMax;
		int nlevdy = f2.levels;
		if(nlevdy > nlevdx)
		{ // y needs more levels; realign x to the same level count
			f2.align(f1.minX, f1.maxX, f1.dx, nlevdy);
			mnx = f2.alignedMin;
			mxx = f2.alignedMax;
			nlevdx = nlevdy;
		}
		if(nlevdy < nlevdx)
		{ // x needs more levels; realign y to the same level count
			f2.align(f1.minY, f1.maxY, f1.dy, nlevdx);
			mny = f2.alignedMin;
			mxy = f2.alignedMax;
			nlevdy = nlevdx;
		}
		long time1 = System.currentTimeMillis(); // starting time of the process
		if(trend != null)
		{
			trnd = new Trend();
			trnd.setLogger(log);
			trnd.setPoints(trend);
		}
		// determine starting value and starting grid size
		float zsum = 0.0f;
		int znum = 0;
		for (int i1 = 0; i1 < dat.length; i1++)
		{ // find the average z value
			if(dat[i1][2] != nodata)
			{
				zsum = zsum + (float) dat[i1][2];
				znum++;
			}
			if(pz != 0) break;
		}
		float zav = zsum / znum;
		AdaptiveGrid g1 = new AdaptiveGrid();
		g1.setContext(log, tempFm);
		g1.setRelaxation(f1.relaxation);
		g1.initUniform(zav, 2, 2, mnx, mxx, mxx - mnx, mny, mxy, mxy - mny, nodata);
		g1.allocateArrays();
		if(trnd != null)
		{
			g1.markContour(trnd);
		}
		
		g1 = refineGrid(g1, dat, trnd, f1, log, tempFm);
		g1.clearBuffers();
		log.log(strings[1]);
		g1.printStatistics();
		if(g1.isSpilled()) g1.loadFromDisk();
		float ftime = (System.currentTimeMillis() - time1) / 1000.0f; // seconds
		log.log(strings[2] + ftime + strings[0]);
		log.log(strings[3] + ndat);
		return true;
	}

	// XOR-descrambles a stored string with a five-value repeating key
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 23;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 73;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
	
	private static final String[] strings;
	static {
		String[] out = new String[71];
		out[0]=decode("");
		out[1]=decode("");
		out[2]=decode("");
		out[3]=decode("");
		out[4]=decode("");
		out[5]=decode("");
		out[6]=decode("");
		out[7]=decode("");
		out[8]=decode("");
		out[9]=decode("");
		out[10]=decode("");
		out[11]=decode("");
		out[12]=decode("");
		out[13]=decode("");
		out[14]=decode("");
		out[15]=decode("");
		out[16]=decode("");
		out[17]=decode("");
		out[18]=decode("");
		out[19]=decode("");
		out[20]=decode("");
		out[21]=decode("");
		out[22]=decode("");
		out[23]=decode("");
		out[24]=decode("");
		out[25]=decode("");
		out[26]=decode("");
		out[27]=decode("");
		out[28]=decode("");
		out[29]=decode("");
		out[30]=decode("");
		out[31]=decode("");
		out[32]=decode("");
		out[33]=decode("");
		out[34]=decode("");
		out[35]=decode("");
		out[36]=decode("");
		out[37]=decode("");
		out[38]=decode("");
		out[39]=decode("");
		out[40]=decode("");
		out[41]=decode("");
		out[42]=decode("");
		out[43]=decode("");
		out[44]=decode("z\026\012\021,");
		out[45]=decode("");
		out[46]=decode("");
		out[47]=decode("");
		out[48]=decode("");
		out[49]=decode("");
		out[50]=decode("");
		out[51]=decode("");
		out[52]=decode("");
		out[53]=decode("");
		out[54]=decode("");
		out[55]=decode("");
		out[56]=decode("");
		out[57]=decode("");
		out[58]=decode("");
		out[59]=decode("");
		out[60]=decode("");
		out[61]=decode("");
		out[62]=decode("");
		out[63]=decode("");
		out[64]=decode("");
		out[65]=decode("");
		out[66]=decode("");
		out[67]=decode("");
		out[68]=decode("d\006\012\020(t\026V\006;x\003\035\004=~\026\013");
		out[69]=decode("");
		out[70]=decode("");
		strings = out;
	}
}
