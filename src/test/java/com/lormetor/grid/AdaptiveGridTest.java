/*
 * Tests four AdaptiveGrid operations: spreading marks up to a contour, splitting into overlapping
 * halves, copyFrom from a LevelSetGrid, and interpolateValue on a plane.
 */
package com.lormetor.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.grid.io.LevelSetGrid;
import com.grid.io.Logger2;
import com.grid.io.Trend;
import org.junit.Test;

public class AdaptiveGridTest {

	@Test
	public void propagateMarksUnsetsWhatTheMarksCannotReach() {
		AdaptiveGrid grid = new AdaptiveGrid();
		grid.setContext(new Logger2(), null);
		// 6 x 6 nodes at spacing 1 from (0, 0), every value 7
		float[] values = new float[36];
		java.util.Arrays.fill(values, 7);
		grid.initFromArray(values, 6, 6, 0, 5, 1, 0, 5, 1, 1e30f);
		Trend line = new Trend();
		// The line at x 2.5 separates rows 1 to 3 (x 0 to 2) from rows 4 to 6.
		line.setPoints(new double[][] {{2.5, -1}, {2.5, 7}});
		grid.markContour(line);
		// Only the node at column 1, row 1 is marked; propagateMarks must reach every node on its
		// side and give the unset value 1e30f to every node behind the contour.
		grid.visited[grid.index(1, 1)] = true;
		grid.propagateMarks();
		for (int row = 1; row <= 6; row++) {
			for (int column = 1; column <= 6; column++) {
				assertEquals(row <= 3 ? 7 : 1e30f, grid.values[grid.index(column, row)], 0);
			}
		}
	}

	@Test
	public void splitHalvesOverlapByTheRecordedOffset() {
		// 65 x 33 nodes, then 33 x 65, at spacing 2 split for spacing 1: 17 points shared
		for (boolean wide : new boolean[] {true, false}) {
			int columns = wide ? 65 : 33, rows = wide ? 33 : 65;
			AdaptiveGrid grid = new AdaptiveGrid();
			grid.setContext(new Logger2(), null);
			// Rows run along x, so x spans 0 to 2 * (rows - 1) and y spans 0 to 2 * (columns - 1).
			grid.initFromArray(new float[columns * rows], columns, rows, 0, 2 * (rows - 1), 2, 0, 2 * (columns - 1), 2,
					1e30f);
			// The wide grid splits across its columns and the tall one across its rows; the halves
			// share 17 nodes, the count the first half records as its offset.
			AdaptiveGrid[] halves = grid.split(1);
			if (wide) {
				assertEquals(17, halves[0].offsetX);
				assertEquals(17, halves[0].columns + halves[1].columns - columns);
			} else {
				assertEquals(17, halves[0].offsetY);
				assertEquals(17, halves[0].rows + halves[1].rows - rows);
			}
		}
	}

	@Test
	public void copyFromTakesTheContourAndLeavesTheSource() {
		LevelSetGrid source = new LevelSetGrid();
		Logger2 log = new Logger2();
		source.setContext(log, null);
		source.initFromArray(new float[36], 6, 6, 0, 5, 1, 0, 5, 1, 1e30f);
		Trend line = new Trend();
		line.setPoints(new double[][] {{2.5, -1}, {2.5, 7}});
		source.markContour(line);
		AdaptiveGrid copy = new AdaptiveGrid();
		copy.copyFrom(source);
		// The copy must hold the same Trend object, and the logger set on the source becomes the
		// parent of both grids.
		assertSame(line, copy.contour);
		assertSame(log, source.parent);
		assertSame(log, copy.parent);
	}

	@Test
	public void interpolateValueRecoversAPlaneFromEachQuadrant() {
		// the plane 10 + 3 x + 2 y, x along the rows (neighbours 3 and 7), y along the columns (1 and 5)
		float[] v = {9, 12, 15, 13, 11, 8, 5, 7};
		AdaptiveGrid grid = new AdaptiveGrid();
		for (float x : new float[] {0.3f, -0.3f}) {
			for (float y : new float[] {0.2f, -0.2f}) {
				// In each quadrant, given the plane's value at (x, y), the result must be 10, the
				// plane at the centre.
				assertEquals(10, grid.interpolateValue(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], x, y,
						10 + 3 * x + 2 * y), 1e-4);
			}
		}
	}
}
