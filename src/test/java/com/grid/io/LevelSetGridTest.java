/*
 * Tests LevelSetGrid cropping, spilling to disk and loading back, editing after a spill, contour
 * marking and printing. The grid helper builds a 6 x 4 grid, marks a contour and optionally spills
 * it; loaded reloads a spilled grid before reading its values, so each crop check runs on both the
 * in-memory and the spilled form.
 */
package com.grid.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import org.junit.Test;

public class LevelSetGridTest {

	// 6 rows along x (0..5, dx 1) by 4 columns along y (10..16, dy 2); value 10 * row + column; a contour at x = 2.5
	static LevelSetGrid grid(boolean spilled) throws IOException {
		// Values are stored row by row, four per row: row 2, column 3 lands at index 6 and holds
		// 23.
		float[] values = new float[24];
		for (int row = 1; row <= 6; row++) {
			for (int column = 1; column <= 4; column++) {
				values[(row - 1) * 4 + column - 1] = 10 * row + column;
			}
		}
		LevelSetGrid grid = new LevelSetGrid();
		grid.setContext(new Logger2(), null);
		// Four columns, six rows, x 0 to 5 in steps of 1, y 10 to 16 in steps of 2, unset marker
		// 1e30f.
		grid.initFromArray(values, 4, 6, 0, 5, 1, 10, 16, 2, 1e30f);
		Trend line = new Trend();
		// The line runs along y past both ends (9 and 17) at x 2.5, between the rows at x 2 and x
		// 3.
		line.setPoints(new double[][] {{2.5, 9}, {2.5, 17}});
		grid.markContour(line);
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
		for (int run = 0; run < 4; run++) {
			LevelSetGrid grid = grid(run % 2 == 1);
			if (run >= 2) {
				// Runs 2 and 3 repeat with a null context, so cropToGrid must work without a
				// logger.
				grid.setContext(null, null);
			}
			// The extent starts at x 1 and ends at y 14, so the row at x 0 and the column at y 16
			// are dropped, leaving 5 rows and 3 columns.
			LevelSetGrid cropped = grid.cropToGrid(3, 5, extent);
			assertEquals(5, cropped.rows);
			assertEquals(3, cropped.columns);
			assertEquals(1, cropped.xMin, 0);
			assertEquals(5, cropped.yMax, 0);
			assertEquals(14, cropped.xMax, 0);
			assertArrayEquals(new float[] {21, 22, 23, 31, 32, 33, 41, 42, 43, 51, 52, 53, 61, 62, 63},
					loaded(cropped), 0);
		}
	}

	@Test
	public void aGridWrittenByColumnsIsSpilledAgainAfterAChange() throws IOException {
		LevelSetGrid grid = new LevelSetGrid();
		grid.setContext(new Logger2(), null);
		// Two values per line, three lines, x 0 to 2, y 0 to 1; each appendColumn call below adds
		// one line of two values.
		grid.initSpill(2, 3, 0, 2, 1, 0, 1, 1, 1e30f);
		for (int row = 1; row <= 3; row++) {
			grid.appendColumn(new float[] {row, 10 * row});
		}
		grid.loadFromDisk();
		// index takes the column first, then the row: index(2, 2) is the second value of the
		// second line, 20.
		assertEquals(20, grid.values[grid.index(2, 2)], 0);
		// The change is made in the loaded copy, so spillToDisk must write it back for the reload
		// to return 99.
		grid.setValue(2, 2, 99);
		grid.spillToDisk();
		assertArrayEquals(new float[] {1, 10, 2, 99, 3, 30}, loaded(grid), 0);
	}

	@Test
	public void markContourBlocksEachEdgeFromBothEnds() {
		LevelSetGrid grid = new LevelSetGrid();
		// No context is set, so marking must work without a logger.
		grid.initFromArray(new float[64], 8, 8, 0, 7, 1, 0, 7, 1, 1e30f);
		// shallow negative slope through the node at x 2, y 2
		Trend line = new Trend();
		// Slope -1/2 from (0, 3) to (4, 1), passing exactly through the node at (2, 2).
		line.setPoints(new double[][] {{0, 3}, {4, 1}});
		grid.markContour(line);
		// dc and dr give the neighbour in direction k as MeshCell numbers them (1 next column, 3
		// next row, 5 previous column, 7 previous row); (k + 4) % 8 is the opposite direction, so
		// every blocked edge must be set at both of its nodes.
		int[] dc = {1, 1, 1, 0, -1, -1, -1, 0};
		int[] dr = {-1, 0, 1, 1, 1, 0, -1, -1};
		for (int c = 1; c <= 8; c++) {
			for (int r = 1; r <= 8; r++) {
				for (int k = 0; k < 8; k++) {
					int c2 = c + dc[k], r2 = r + dr[k];
					if (c2 >= 1 && c2 <= 8 && r2 >= 1 && r2 <= 8) {
						assertEquals(grid.cells[grid.index(c, r)].hasEdge(k),
								grid.cells[grid.index(c2, r2)].hasEdge((k + 4) % 8));
					}
				}
			}
		}
	}

	@Test
	public void printGridArrayPrintsElevenRows() {
		LevelSetGrid grid = new LevelSetGrid();
		grid.setContext(new Logger2(), null);
		// Passes as long as printing 5 columns by 11 rows throws nothing.
		grid.printGridArray(new float[5 * 11], 5, 11);
	}
}
