/*
 * Tests TempFileManager.createTempFile: files made in one JVM share a folder inside the system
 * temporary folder, and a later run removes the folder an earlier run left. The test's main is the
 * child entry that makes one file and prints its path.
 */
package com.grid.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

public class TempFileManagerTest {

	// Run in a child JVM: creates a temporary file and prints it
	public static void main(String[] args) throws Exception {
		System.out.println(TempFileManager.createTempFile("run", "").getAbsolutePath());
	}

	private static File runChild() throws Exception {
		ChildJvm child = ChildJvm.run(null, TempFileManagerTest.class);
		assertEquals(0, child.exit);
		// The path is taken from the last output line, so lines logged before it are skipped.
		String[] lines = child.output.trim().split("\\R");
		return new File(lines[lines.length - 1]);
	}

	@Test
	public void createsFilesInOneFolderPerRun() throws Exception {
		File first = TempFileManager.createTempFile("abc", ".x");
		File second = TempFileManager.createTempFile("abc", ".x");
		assertTrue(first.isFile());
		assertTrue(first.getName().startsWith("abc"));
		assertEquals(first.getParentFile(), second.getParentFile());
		File systemTemp = File.createTempFile("abc", null).getParentFile();
		// File.createTempFile shows the system temporary folder; canonical files make the
		// comparison hold through links.
		assertEquals(systemTemp.getCanonicalFile(), first.getParentFile().getParentFile().getCanonicalFile());
	}

	@Test
	public void loadRemovesTheFolderOfAnEarlierRun() throws Exception {
		File left = runChild().getParentFile();
		assertTrue(left.isDirectory());
		// The first child's folder survives its exit and must be gone once a second child has run.
		File next = runChild().getParentFile();
		assertFalse(left.exists());
		assertTrue(next.isDirectory());
	}
}
