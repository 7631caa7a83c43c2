/*
 * Tests GridFileIo's readers and writers on files in a temporary folder, LevelSetGrid.saveTo by
 * reading its file back, and the main methods of GridFileIo and SurfaceBuilder run in a child JVM
 * whose working folder is that temporary folder. The test's own main is the child entry for
 * createEmptyFile. missingFile learns which file a main expects by running it once in the empty
 * folder and taking the name from the FileNotFoundException in its output, so no file name is
 * fixed in the tests.
 */
package com.grid.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormetor.grid.SurfaceBuilder;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GridFileIoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GridFileIo io = new GridFileIo(new Logger2());

	// Run in a child JVM from the test's folder: createEmptyFile
	public static void main(String[] args) {
		// Runs in the working folder given to ChildJvm.run, so the file is created there.
		new GridFileIo(new Logger2()).createEmptyFile(args);
	}

	private String write(String text) throws IOException {
		// Each call makes a new, uniquely named file, so tests never share input.
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	private List<String> lines(File file) throws IOException {
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void loadTriplesWithStatsReadsEveryPoint() throws IOException {
		// One row per line in file order, with all three numbers kept.
		double[][] points = io.loadTriplesWithStats(write("1 2 3\n4 -5 6.5\n"));
		assertArrayEquals(new double[] {1, 2, 3}, points[0], 0);
		assertArrayEquals(new double[] {4, -5, 6.5}, points[1], 0);
	}

	@Test
	public void loadGridReadsThreeAndTwoColumnFiles() throws IOException {
		// In the three-column form each line is one node.
		double[][] nodes = io.loadGrid(write("1 2 3\n4 5 -6\n"));
		assertEquals(2, nodes.length);
		assertArrayEquals(new double[] {4, 5, -6}, nodes[1], 0);

		// In the two-column form the test expects a line "count z" to give z to the count pairs
		// after it: "2 7.5" gives 7.5 to (1, 2) and (3, 4), then "1 -1" gives -1 to (5, 6).
		nodes = io.loadGrid(write("2 7.5\n1 2\n3 4\n1 -1\n5 6\n"));
		assertEquals(3, nodes.length);
		assertArrayEquals(new double[] {1, 2, 7.5}, nodes[0], 0);
		assertArrayEquals(new double[] {3, 4, 7.5}, nodes[1], 0);
		assertArrayEquals(new double[] {5, 6, -1}, nodes[2], 0);
	}

	@Test
	public void loadPairsReadsTheLine() throws IOException {
		// Two numbers per line, one row each.
		double[][] line = io.loadPairs(write("0 1\n2.5 -3\n"));
		assertEquals(2, line.length);
		assertArrayEquals(new double[] {2.5, -3}, line[1], 0);
	}

	@Test
	public void saveToWritesANodeALineUnsetAsMinusOne() throws IOException {
		// 2 rows along x (10, 12) by 3 columns along y (0, 0.5, 1)
		LevelSetGrid grid = new LevelSetGrid();
		grid.setContext(new Logger2(), null);
		// Three columns, two rows, x 10 to 12 in steps of 2, y 0 to 1 in steps of 0.5; the third
		// value is unset and must come back as -1.
		grid.initFromArray(new float[] {1, 2, 1e30f, 4, 5, 6}, 3, 2, 10, 12, 2, 0, 1, 0.5, 1e30f);
		File file = new File(folder.getRoot(), "grid.xyz");
		grid.saveTo(file.getPath());
		double[][] nodes = io.loadGrid(file.getPath());
		// Nodes are expected in x order, and within one x in y order.
		double[][] expected = {{10, 0, 1}, {10, 0.5, 2}, {10, 1, -1}, {12, 0, 4}, {12, 0.5, 5}, {12, 1, 6}};
		assertEquals(expected.length, nodes.length);
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], nodes[i], 1e-6);
		}
	}

	@Test
	public void writersWriteLinesThatReadBack() throws IOException {
		File file = new File(folder.getRoot(), "out.xyz");
		// openWriter and closeWriter report success as true; the write calls between them go to
		// the one open file.
		assertTrue(io.openWriter(file.getPath()));
		// x stays at 3 and y starts at 1 in steps of 0.5; the value 9, equal to the fifth
		// argument, is expected back as -1.
		io.writeSeries(3, 1, 0.5, new float[] {7, 9, 8}, 9, true);
		// x 5, y from 6 in steps of 0.25, giving (5, 6, 1) and (5, 6.25, 2).
		io.writeGrid(new float[] {1, 2}, 2, 1, 5, 0, 1, 6, 0, 0.25);
		// values of three digits and more keep every digit, with no grouping
		io.writeGrid(new float[] {123456.5f}, 1, 1, 250, 0, 1, 1000, 0, 1);
		// Points are written as given, including values of four and five digits and negatives.
		io.writePoints(new double[][] {{1.5, 2.5, -3.5}, {2048.25, 100, -12345}});
		assertTrue(io.closeWriter());
		double[][] nodes = io.loadGrid(file.getPath());
		double[][] expected = {{3, 1, 7}, {3, 1.5, -1}, {3, 2, 8}, {5, 6, 1}, {5, 6.25, 2}, {250, 1000, 123456.5},
				{1.5, 2.5, -3.5}, {2048.25, 100, -12345}};
		assertEquals(expected.length, nodes.length);
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], nodes[i], 1e-6);
		}
	}

	@Test
	public void createEmptyFileWritesItsTitleLine() throws Exception {
		// No arguments; the child must exit 0 and leave exactly one file holding one non-empty
		// line.
		assertEquals(0, ChildJvm.run(folder.getRoot(), GridFileIoTest.class).exit);
		File[] files = folder.getRoot().listFiles();
		assertEquals(1, files.length);
		List<String> lines = lines(files[0]);
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).length() > 0);
	}

	// The file a main did not find in its working folder, as its error names it
	private File missingFile(ChildJvm child) {
		// The child must exit 0 even when its file is missing, so the exception only shows in its
		// output; the regex keeps the first token after "FileNotFoundException: ".
		assertEquals(0, child.exit);
		String name = child.output.replaceAll("(?s).*FileNotFoundException: (\\S+).*", "$1");
		return new File(folder.getRoot(), name);
	}

	@Test
	public void mainSummarisesThePointsFile() throws Exception {
		// The first run only names the file; the second reads three points and must print, in
		// order, the x range 1.0 to 4.0, the y range -5.0 to 7.0 and the z range -1.0 to 6.5.
		File points = missingFile(ChildJvm.run(folder.getRoot(), GridFileIo.class));
		Files.write(points.toPath(), "1 2 3\n4 -5 6.5\n2.5 7 -1\n".getBytes("UTF-8"));
		ChildJvm child = ChildJvm.run(folder.getRoot(), GridFileIo.class);
		assertEquals(0, child.exit);
		assertTrue(child.output.matches("(?s).*1\\.0\\D+4\\.0.*-5\\.0\\D+7\\.0.*-1\\.0\\D+6\\.5.*"));
	}

	@Test
	public void surfaceBuilderMainLoadsTheSettings() throws Exception {
		// Same approach for SurfaceBuilder's settings file.
		File file = missingFile(ChildJvm.run(folder.getRoot(), SurfaceBuilder.class));
		String settings = "minX=0\nmaxX=64\nminY=0\nmaxY=32\ndx=0.25\ndy=0.125\nrelaxation=1\nmaxSimpleLevel=7\n"
				+ "files=in.xyz out.xyz\n";
		Files.write(file.toPath(), settings.getBytes("UTF-8"));
		ChildJvm loaded = ChildJvm.run(folder.getRoot(), SurfaceBuilder.class);
		assertEquals(0, loaded.exit);
		// The output must show dy's value and the output file name, and no exception.
		assertTrue(loaded.output.contains("0.125") && loaded.output.contains("out.xyz"));
		assertTrue(!loaded.output.contains("Exception"));

		// Only dx holds "0.25" (dy is 0.125), so dx becomes unreadable; the child still exits 0
		// but names NumberFormatException.
		Files.write(file.toPath(), settings.replace("0.25", "abc").getBytes("UTF-8"));
		ChildJvm unreadable = ChildJvm.run(folder.getRoot(), SurfaceBuilder.class);
		assertEquals(0, unreadable.exit);
		assertTrue(unreadable.output.contains(NumberFormatException.class.getName()));
	}
}
