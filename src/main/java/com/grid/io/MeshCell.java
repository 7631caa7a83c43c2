package com.grid.io;

import java.io.Serializable;

/**
 * The eight blocked directions of one grid node: 1 the next column, 3 the
 * next row, 5 the previous column, 7 the previous row, and the even numbers
 * the diagonals between them.
 */
public class MeshCell implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean[] edges = new boolean[8];

	public void setEdge(int k) {
		edges[k] = true;
	}

	public boolean hasEdge(int k) {
		return edges[k];
	}

	// Sets the edges from..to-1
	public void setEdges(int from, int to) {
		for(int k = from; k < to; k++) {
			edges[k] = true;
		}
	}

	// Clears the edges from..to-1
	public void clearEdges(int from, int to) {
		for(int k = from; k < to; k++) {
			edges[k] = false;
		}
	}
}
