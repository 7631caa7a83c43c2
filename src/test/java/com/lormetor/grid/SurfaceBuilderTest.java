/*
 * Tests SurfaceBuilder.buildSurface on 3000 seeded random points over 64 x 64. It covers a plane
 * gridded as one grid, the same plane gridded in blocks with a spilled result, and a step kept
 * sharp by a trend line. buildSurfaceQuiet is also run once with a trend line and must return
 * true.
 */
package com.lormetor.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.grid.io.Extent;
import com.grid.io.LevelSetGrid;
import com.grid.io.Logger2;
import java.util.Random;
import org.junit.Test;

public class SurfaceBuilderTest {

	// 64 x 64 at spacing 1 needs 6 levels
	static Extent extent(int maxSimpleLevel) {
		// minX and minY stay at their default 0.
		Extent extent = new Extent();
		extent.maxX = 64;
		extent.maxY = 64;
		extent.dx = 1;
		extent.dy = 1;
		extent.relaxation = 1;
		extent.maxSimpleLevel = maxSimpleLevel;
		return extent;
	}

	// Random points; z is the plane 100 + 2x + y/2, or, with a step, 100 below x = 32.5 and 200 above
	static double[][] points(boolean step) {
		// Seed 1 makes the points, and so the grids, the same on every run.
		Random random = new Random(1);
		double[][] points = new double[3000][3];
		for (double[] p : points) {
			p[0] = random.nextDouble() * 64;
			p[1] = random.nextDouble() * 64;
			p[2] = step ? (p[0] < 32.5 ? 100 : 200) : 100 + 2 * p[0] + p[1] / 2;
		}
		return points;
	}

	static float value(LevelSetGrid grid, double x, double y) {
		// index takes the column from y and the row from x, both counted from 1: x 32, y 8 gives
		// column 9, row 33.
		return grid.values[grid.index((int) Math.round((y - grid.yMin) / grid.dy) + 1,
				(int) Math.round((x - grid.xMin) / grid.dx) + 1)];
	}

	private static void assertPlane(LevelSetGrid grid, double base) {
		// x runs along the rows, y along the columns; yMax holds the x maximum, xMax the y maximum
		assertEquals(65, grid.rows);
		assertEquals(65, grid.columns);
		assertEquals(0, grid.xMin, 0);
		assertEquals(64, grid.yMax, 0);
		assertEquals(0, grid.yMin, 0);
		assertEquals(64, grid.xMax, 0);
		assertEquals(1, grid.dx, 0);
		assertEquals(1, grid.dy, 0);
		for (int x = 0; x <= 64; x++) {
			for (int y = 0; y <= 64; y++) {
				// Tolerance 3 allows for gridding error; dividing by 2.0 keeps y / 2 from being
				// truncated.
				assertEquals(base + 100 + 2 * x + y / 2.0, value(grid, x, y), 3);
			}
		}
	}

	@Test
	public void gridsAPlaneAsOneGrid() throws Exception {
		// maxSimpleLevel 6 reaches the 6 levels the area needs, so the grid stays in memory.
		LevelSetGrid grid = new SurfaceBuilder().buildSurface(extent(6), points(false), null, new Logger2());
		assertFalse(grid.isSpilled());
		assertPlane(grid, 0);
	}

	@Test
	public void gridsAPlaneInBlocks() throws Exception {
		// high values: the merged blocks' weighted sums pass 100000
		double[][] points = points(false);
		for (double[] p : points) {
			p[2] += 100000;
		}
		// maxSimpleLevel 4 is below the 6 levels needed, so blocks are used and the result comes
		// back spilled and must be loaded.
		LevelSetGrid grid = new SurfaceBuilder().buildSurface(extent(4), points, null, new Logger2());
		assertTrue(grid.isSpilled());
		grid.loadFromDisk();
		assertPlane(grid, 100000);
	}

	@Test
	public void trendLineKeepsTheStep() throws Exception {
		double[][] line = {{32.5, -10}, {32.5, 80}};
		SurfaceBuilder builder = new SurfaceBuilder();
		// One builder is reused for both builds, so no state from the first may change the second.
		LevelSetGrid stepped = builder.buildSurface(extent(6), points(true), line, new Logger2());
		LevelSetGrid smoothed = builder.buildSurface(extent(6), points(true), null, new Logger2());
		for (int y = 0; y <= 64; y += 8) {
			assertEquals(100, value(stepped, 32, y), 1);
			assertEquals(200, value(stepped, 33, y), 1);
			// Without the line, the step of 100 must be smoothed to less than 90 between x 32 and
			// x 33.
			assertTrue(value(smoothed, 33, y) - value(smoothed, 32, y) < 90);
		}
		// buildSurfaceQuiet takes the points, line, extent and logger in that order; here it grids
		// in blocks with the trend line.
		assertTrue(builder.buildSurfaceQuiet(points(true), line, extent(4), new Logger2()));
	}
}
