package com.grid.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.Test;

public class TempFileManagerTest {

	// Run in a child JVM: creates a temporary file and prints it
	public static void main(String[] args) throws Exception {
		System.out.println(TempFileManager.createTempFile("run", "").getAbsolutePath());
	}

	private static File runChild() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				TempFileManagerTest.class.getName()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line, last = null;
		while ((line = out.readLine()) != null) {
			last = line;
		}
		assertEquals(0, process.waitFor());
		return new File(last);
	}

	@Test
	public void createsFilesInOneFolderPerRun() throws Exception {
		File first = TempFileManager.createTempFile("abc", ".x");
		File second = TempFileManager.createTempFile("abc", ".x");
		assertTrue(first.isFile());
		assertTrue(first.getName().startsWith("abc"));
		assertEquals(first.getParentFile(), second.getParentFile());
		File systemTemp = File.createTempFile("abc", null).getParentFile();
		assertEquals(systemTemp.getCanonicalFile(), first.getParentFile().getParentFile().getCanonicalFile());
	}

	@Test
	public void loadRemovesTheFolderOfAnEarlierRun() throws Exception {
		File left = runChild().getParentFile();
		assertTrue(left.isDirectory());
		File next = runChild().getParentFile();
		assertFalse(left.exists());
		assertTrue(next.isDirectory());
	}
}
