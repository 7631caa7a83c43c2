/*
 * Checks that RasterTileWriter.exportTile writes a LevelSetGrid as a text raster of six header
 * lines, a no-data line, then one line of space-separated values per grid row. The first test
 * checks the header and one unset node. The second checks a grid whose row holds more than 65536
 * values and must finish within the timeout.
 */
package com.esri.asmutils;

import static org.junit.Assert.assertEquals;

import com.grid.io.LevelSetGrid;
import com.grid.io.Logger2;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RasterTileWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exportTileWritesTheGridAsARaster() throws Exception {
		// 3 rows along x (from 100, dx 2) by 4 columns along y (from 50, dy 0.5), one node unset
		LevelSetGrid grid = new LevelSetGrid();
		grid.setContext(new Logger2(), null);
		// Four columns, three rows, x from 100 to 104 in steps of 2, y from 50 to 51.5 in steps of
		// 0.5, unset marker 1e30f; the header expected below puts the lower-left corner half a
		// step before the first node: 100 - 2 / 2 = 99.0 and 50 - 0.5 / 2 = 49.75.
		grid.initFromArray(new float[] {1, 2, 3, 4, 5, 1e30f, 7, 8, 9, 10, 11, 12}, 4, 3, 100, 104, 2, 50, 51.5, 0.5,
				1e30f);
		RasterTileWriter.logger = new Logger2();
		File raster = new File(folder.getRoot(), "tile");
		RasterTileWriter.exportTile(raster.getPath(), grid);

		List<String> lines = Files.readAllLines(raster.toPath());
		String noData = lines.get(6).split(" ")[1];
		assertEquals(Arrays.asList("ncols 4", "nrows 3", "xllcorner 99.0", "yllcorner 49.75", "dx 2.0", "dy 0.5"),
				lines.subList(0, 6));
		assertEquals(Arrays.asList("1.0 2.0 3.0 4.0", "5.0 " + noData + " 7.0 8.0", "9.0 10.0 11.0 12.0"),
				lines.subList(7, 10));
	}

	@Test(timeout = 20000)
	public void exportTileWritesAGridWiderThanABlock() throws Exception {
		// 2 rows by 70000 columns: a block of 65536 pixels holds less than one row
		int columns = 70000;
		float[] values = new float[2 * columns];
		for (int i = 0; i < values.length; i++) {
			values[i] = i;
		}
		LevelSetGrid grid = new LevelSetGrid();
		grid.setContext(new Logger2(), null);
		// Value i sits at row i / 70000, column i % 70000, so each row must start at row * 70000
		// and end at row * 70000 + 69999.
		grid.initFromArray(values, columns, 2, 0, 1, 1, 0, columns - 1, 1, 1e30f);
		RasterTileWriter.logger = new Logger2();
		File raster = new File(folder.getRoot(), "wide");
		RasterTileWriter.exportTile(raster.getPath(), grid);

		List<String> lines = Files.readAllLines(raster.toPath());
		// Seven header lines plus the two rows, so no row may be broken over several lines.
		assertEquals(9, lines.size());
		for (int row = 0; row < 2; row++) {
			String[] pixels = lines.get(7 + row).split(" ");
			assertEquals(columns, pixels.length);
			assertEquals(row * columns, Float.parseFloat(pixels[0]), 0);
			assertEquals(row * columns + columns - 1, Float.parseFloat(pixels[columns - 1]), 0);
		}
	}
}
