package com.grid.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a main class or source file in a new JVM on the tests' class path, in a given working folder. */
public class ChildJvm {

	public final int exit;
	public final String output;

	private ChildJvm(int exit, String output) {
		this.exit = exit;
		this.output = output;
	}

	public static ChildJvm run(File folder, Class<?> main, String... args) throws Exception {
		return run(folder, main.getName(), args);
	}

	// main: a class name, or the path of a single source file
	public static ChildJvm run(File folder, String main, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), main));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new ChildJvm(process.waitFor(), out.toString("UTF-8"));
	}
}
