/*
 * Accepts only directories whose names start with the manager's shared prefix.
 */
package com.grid.io;

import java.io.File;
import java.io.FileFilter;

final class TempDirFilter implements FileFilter {
	@Override
	public boolean accept(File pathname) {
		return pathname.isDirectory() &&
			pathname.getName().startsWith(TempFileManager.getPrefix());
	}
}
