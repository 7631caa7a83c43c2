package com.grid.io;

/**
 * A trend (break) line given as points, walked segment by segment.
 */
public class Trend {

	public double x1, y1, x2, y2;

	private double[][] points = new double[0][];
	private int segment = 0;
	private Logger2 logger = null;

	public void setLogger(Logger2 log) {
		logger = log;
	}

	// The line's points, x y each, as GridFileIo.loadPairs reads them
	public void setPoints(double[][] xy) {
		points = xy;
		segment = 0;
		if(logger != null) {
			logger.log("trend line points: " + xy.length);
		}
	}

	public void reset() {
		segment = 0;
	}

	// Steps to the next segment; after the last one returns false and starts over
	public boolean next() {
		if(segment + 1 >= points.length) {
			segment = 0;
			return false;
		}
		x1 = points[segment][0];
		y1 = points[segment][1];
		x2 = points[segment + 1][0];
		y2 = points[segment + 1][1];
		segment++;
		return true;
	}

	// Whether the line crosses the segment from (xa, ya) to (xb, yb)
	public boolean contains(double xa, double ya, double xb, double yb) {
		for(int i = 0; i + 1 < points.length; i++) {
			double[] p = points[i];
			double[] q = points[i + 1];
			double d1 = side(p[0], p[1], q[0], q[1], xa, ya);
			double d2 = side(p[0], p[1], q[0], q[1], xb, yb);
			double d3 = side(xa, ya, xb, yb, p[0], p[1]);
			double d4 = side(xa, ya, xb, yb, q[0], q[1]);
			if(d1 * d2 <= 0 && d3 * d4 <= 0 && !(d1 == 0 && d2 == 0)) {
				return true;
			}
		}
		return false;
	}

	// Which side of the line through (ax, ay) and (bx, by) the point (px, py) is on
	private static double side(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}
}
