/*
 * Tests Trend's segment walk and crossing test on an L-shaped line from (0, 0) to (10, 0) to (10,
 * 10).
 */
package com.grid.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrendTest {

	private static Trend line() {
		Trend trend = new Trend();
		trend.setPoints(new double[][] {{0, 0}, {10, 0}, {10, 10}});
		return trend;
	}

	@Test
	public void nextWalksEverySegmentThenStartsOver() {
		Trend trend = line();
		// The second pass checks that the false return set the walk back to the first segment.
		for (int pass = 0; pass < 2; pass++) {
			assertTrue(trend.next());
			assertEquals(0, trend.x1, 0);
			assertEquals(10, trend.x2, 0);
			assertEquals(0, trend.y2, 0);
			assertTrue(trend.next());
			assertEquals(10, trend.x1, 0);
			assertEquals(0, trend.y1, 0);
			assertEquals(10, trend.y2, 0);
			assertFalse(trend.next());
		}
	}

	@Test
	public void containsTellsWhetherTheLineCrossesASegment() {
		Trend trend = line();
		// Crosses the first leg at (5, 0).
		assertTrue(trend.contains(5, -1, 5, 1));
		// Crosses the second leg at x 10, y 5.5.
		assertTrue(trend.contains(9, 5, 11, 6));
		// Stays inside the corner, left of x 10 and above y 0.
		assertFalse(trend.contains(1, 1, 9, 9));
		assertFalse(trend.contains(11, -1, 20, 5));
		// Stays above the first leg and ends before reaching it.
		assertFalse(trend.contains(5, 1, 5, 3));
	}
}
