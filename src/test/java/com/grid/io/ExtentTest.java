/*
 * Tests Extent.load on a properties file written to a temporary folder, and the level count and
 * aligned maximum from Extent.align.
 */
package com.grid.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One key per field; the three file names are separated by spaces, which load splits on
	 * whitespace.
	 */
	private static final String SETTINGS = "minX = 1\nmaxX = 65\nminY = -2\nmaxY = 30\ndx = 1\ndy = 0.5\n"
			+ "relaxation = 0.8\nmaxSimpleLevel = 4\nfiles = samples.xyz grid.xyz trend.xy\n";

	private File write(String text) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void loadReadsEveryKey() throws IOException {
		Extent extent = new Extent();
		extent.setLogger(new Logger2());
		extent.load(write(SETTINGS));
		assertEquals(1, extent.minX, 0);
		assertEquals(65, extent.maxX, 0);
		assertEquals(-2, extent.minY, 0);
		assertEquals(30, extent.maxY, 0);
		assertEquals(1, extent.dx, 0);
		assertEquals(0.5, extent.dy, 0);
		assertEquals(0.8f, extent.relaxation, 0);
		assertEquals(4, extent.maxSimpleLevel);
		assertArrayEquals(new String[] {"samples.xyz", "grid.xyz", "trend.xy"}, extent.files);
	}

	@Test(expected = IOException.class)
	public void loadFailsOnMissingKey() throws IOException {
		// Without dy, read finds no value and throws IOException before anything is parsed.
		new Extent().load(write(SETTINGS.replace("dy = 0.5\n", "")));
	}

	@Test(expected = NumberFormatException.class)
	public void loadFailsOnUnreadableValue() throws IOException {
		// "one" reaches Double.parseDouble, which throws NumberFormatException.
		new Extent().load(write(SETTINGS.replace("dx = 1", "dx = one")));
	}

	@Test
	public void alignCoversTheSpanInHalvings() {
		Extent extent = new Extent();
		// With levels 0 they are counted: 1 * 2^6 = 64 is not below the span 64, so 6 levels and
		// alignedMax 0 + 64.
		extent.align(0, 64, 1, 0);
		assertEquals(6, extent.levels);
		assertEquals(0, extent.alignedMin, 0);
		assertEquals(64, extent.alignedMax, 0);

		// Span 100 at spacing 2: 2 * 2^5 = 64 is below 100 but 2 * 2^6 = 128 is not, so 6 levels
		// and alignedMax 10 + 128 = 138.
		extent.align(10, 110, 2, 0);
		assertEquals(6, extent.levels);
		assertEquals(10, extent.alignedMin, 0);
		assertEquals(138, extent.alignedMax, 0);

		// Span 1 is already covered by the starting level: 2 * 2 = 4, so alignedMax 10 + 4 = 14.
		extent.align(10, 11, 2, 0);
		assertEquals(1, extent.levels);
		assertEquals(14, extent.alignedMax, 0);

		// A given level count is kept even when fewer would do: 1 * 2^8 = 256.
		extent.align(0, 64, 1, 8);
		assertEquals(8, extent.levels);
		assertEquals(256, extent.alignedMax, 0);
	}
}
