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
}
