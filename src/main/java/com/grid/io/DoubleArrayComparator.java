/*
 * Orders double arrays ascending by their first element only; equal first elements compare as
 * equal.
 */
package com.grid.io;

import java.util.Comparator;

public class DoubleArrayComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		double[] a1 = (double[])o1;
		double[] a2 = (double[])o2;
		double v1 = a1[0];
		double v2 = a2[0];
		if(v1 < v2) return -1;
		else if(v1 > v2) return 1;
		else return 0;
	}
	
}
