package com.lormetor.grid;

import static org.junit.Assert.assertEquals;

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
		line.setPoints(new double[][] {{2.5, -1}, {2.5, 7}});
		grid.markContour(line);
		grid.visited[grid.index(1, 1)] = true;
		grid.propagateMarks();
		for (int row = 1; row <= 6; row++) {
			for (int column = 1; column <= 6; column++) {
				assertEquals(row <= 3 ? 7 : 1e30f, grid.values[grid.index(column, row)], 0);
			}
		}
	}
}
