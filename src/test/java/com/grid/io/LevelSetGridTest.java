package com.grid.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import org.junit.Test;

public class LevelSetGridTest {

	// 6 rows along x (0..5, dx 1) by 4 columns along y (10..16, dy 2); value 10 * row + column
	static LevelSetGrid grid(boolean spilled) throws IOException {
		float[] values = new float[24];
		for (int row = 1; row <= 6; row++) {
			for (int column = 1; column <= 4; column++) {
				values[(row - 1) * 4 + column - 1] = 10 * row + column;
			}
		}
		LevelSetGrid grid = new LevelSetGrid();
		grid.setContext(new Logger2(), null);
		grid.initFromArray(values, 4, 6, 0, 5, 1, 10, 16, 2, 1e30f);
		if (spilled) {
			grid.spillToDisk();
			assertTrue(grid.isSpilled());
		}
		return grid;
	}

	static float[] loaded(LevelSetGrid grid) throws IOException {
		if (grid.isSpilled()) {
			grid.loadFromDisk();
		}
		return grid.getValues();
	}

	@Test
	public void cropToBoundsKeepsTheNodesCoveringTheBounds() throws IOException {
		for (boolean spilled : new boolean[] {false, true}) {
			// x 1.5..3 and y 12..13 take rows 2..4 and columns 2..3
			LevelSetGrid cropped = grid(spilled).cropToBounds(1.5, 3, 12, 13);
			assertEquals(3, cropped.rows);
			assertEquals(2, cropped.columns);
			assertEquals(1, cropped.xMin, 0);
			assertEquals(3, cropped.yMax, 0);
			assertEquals(12, cropped.yMin, 0);
			assertEquals(14, cropped.xMax, 0);
			assertArrayEquals(new float[] {22, 23, 32, 33, 42, 43}, loaded(cropped), 0);
		}
	}

	@Test
	public void cropToGridDropsTheEdgesOutsideTheExtent() throws IOException {
		Extent extent = new Extent();
		extent.minX = 1;
		extent.maxX = 5;
		extent.minY = 10;
		extent.maxY = 14;
		extent.dx = 1;
		extent.dy = 2;
		for (boolean spilled : new boolean[] {false, true}) {
			LevelSetGrid cropped = grid(spilled).cropToGrid(3, 5, extent);
			assertEquals(5, cropped.rows);
			assertEquals(3, cropped.columns);
			assertEquals(1, cropped.xMin, 0);
			assertEquals(5, cropped.yMax, 0);
			assertEquals(14, cropped.xMax, 0);
			assertArrayEquals(new float[] {21, 22, 23, 31, 32, 33, 41, 42, 43, 51, 52, 53, 61, 62, 63},
					loaded(cropped), 0);
		}
	}
}
