package com.grid.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of a surface: its area, the spacing of its nodes, the
 * relaxation, the last level gridded as one grid and the files it uses
 * (points, output grid, then optionally a trend line).
 */
public class Extent implements Cloneable {

	public double minX, maxX, minY, maxY, dx, dy;
	public float relaxation;
	public int maxSimpleLevel;
	public String[] files;

	// Set by align()
	public int levels;
	public double alignedMin, alignedMax;

	private Logger2 logger = null;

	public void setLogger(Logger2 log) {
		logger = log;
	}

	// Reads a properties file with one key per field, named as the field
	public void load(File file) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		minX = Double.parseDouble(read(properties, "minX"));
		maxX = Double.parseDouble(read(properties, "maxX"));
		minY = Double.parseDouble(read(properties, "minY"));
		maxY = Double.parseDouble(read(properties, "maxY"));
		dx = Double.parseDouble(read(properties, "dx"));
		dy = Double.parseDouble(read(properties, "dy"));
		relaxation = Float.parseFloat(read(properties, "relaxation"));
		maxSimpleLevel = Integer.parseInt(read(properties, "maxSimpleLevel"));
		files = read(properties, "files").split("\\s+");
	}

	private String read(Properties properties, String key) throws IOException {
		String value = properties.getProperty(key);
		if(value == null || value.trim().length() == 0) {
			throw new IOException("missing setting: " + key);
		}
		value = value.trim();
		if(logger != null) {
			logger.log(key + " = " + value);
		}
		return value;
	}

	public Extent copy() {
		try {
			return (Extent) clone();
		} catch(CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	// A grid of 2 x 2 nodes over alignedMin..alignedMax whose spacing, halved
	// at each of the levels, comes down to the given spacing and covers min..max
	public void align(double min, double max, double spacing, int givenLevels) {
		levels = givenLevels;
		if(levels <= 0) {
			levels = 1;
			while(spacing * Math.pow(2, levels) < max - min) {
				levels++;
			}
		}
		alignedMin = min;
		alignedMax = min + spacing * Math.pow(2, levels);
	}
}
