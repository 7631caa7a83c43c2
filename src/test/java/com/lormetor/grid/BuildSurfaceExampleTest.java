/*
 * Runs examples/BuildSurface.java as a source file in a child JVM whose working folder is a
 * temporary copy of the examples folder. It then reads back the grid the example saves and checks
 * its node count, its last node and the raster beside it.
 */
package com.lormetor.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.grid.io.ChildJvm;
import com.grid.io.Extent;
import com.grid.io.GridFileIo;
import com.grid.io.Logger2;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildSurfaceExampleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exampleSavesTheGridAndTheRaster() throws Exception {
		File settings = null;
		// Copies every file; if several end in .properties, the last one found is used.
		for (File file : new File("examples").listFiles()) {
			Files.copy(file.toPath(), new File(folder.getRoot(), file.getName()).toPath());
			if (file.getName().endsWith(".properties")) {
				settings = file;
			}
		}
		File example = new File("examples", "BuildSurface.java").getAbsoluteFile();
		// The settings' file names resolve against the child's working folder, so the example
		// reads and writes only in the copy.
		assertEquals(0, ChildJvm.run(folder.getRoot(), example.getPath(), settings.getName()).exit);

		Extent extent = new Extent();
		extent.load(settings);
		File grid = new File(folder.getRoot(), extent.files[1]);
		double[][] nodes = new GridFileIo(new Logger2()).loadGrid(grid.getPath());
		// Rows run along x and columns along y, one node per step plus one, so 0 to 64 at step
		// 0.25 would give 257.
		int rows = (int) Math.round((extent.maxX - extent.minX) / extent.dx) + 1;
		int columns = (int) Math.round((extent.maxY - extent.minY) / extent.dy) + 1;
		assertEquals(rows * columns, nodes.length);
		// Nodes ascend in x, then y, so the last one must sit at both maxima.
		assertEquals(extent.maxX, nodes[nodes.length - 1][0], 1e-6);
		assertEquals(extent.maxY, nodes[nodes.length - 1][1], 1e-6);
		// The raster takes the grid file's name with its last extension replaced by .raster, as
		// the example builds it.
		assertTrue(new File(folder.getRoot(), grid.getName().replaceFirst("\\.[^.]*$", "") + ".raster").isFile());
	}
}
