/*
 * Creates temporary files inside one per-process working directory under the system temporary
 * path, and on class initialization removes such directories left by earlier runs. Each working
 * directory has a sibling marker file that is deleted when the JVM exits. A directory whose marker
 * is missing or at least a day old is deleted recursively. Masked constants are unmasked by
 * prepare then decode as fields initialize, before the static block reads them.
 */
package com.grid.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A utility class to create temporary files and clean them up after usage. 
 */
public class TempFileManager {
	
	// Strings are stored masked and decoded when the class is initialized
	private static final String[] STRINGS = {
		decode(prepare("zh\177;\031\031ie#]Zuo6\011\\'~?\030\031so:\015Vuk%\004\024ac;\030J'l8\021]bxw")),
		decode(prepare("Sf|6SPh$#\020Icc%")),
		decode(prepare("\027uo1")),
		decode(prepare("\027cc%")),
		decode(prepare("zh\177;\031\031ie#]]bf2\011\\'"))
	};
	
	static Logger2 handle = null;
	
	private static String prefix = decode(prepare("Jul0\017Pc"));
	
	private static File tempDir = null;
	
	static {
		TempDirFilter filter = new TempDirFilter();
	
		// The base path comes from a system property named by a masked constant; listFiles gives
		// null when that is not a readable directory, which the loop condition covers.
		String tempPath = System.getProperty(STRINGS[1]);
		File baseDir = new File(tempPath);		
		File[] files = baseDir.listFiles(filter);
		
		for(int i=0; files != null && i<files.length; i++) {
			File referenceFile = new File(files[i].getParent(), files[i].getName()+STRINGS[2]);
			
			long currentTimeMillis = System.currentTimeMillis();
			
			if (referenceFile.exists()) {
				// Whole days after adding half a second: a marker modified 36 hours ago gives
				// 129600500 ms, which divides down to 1.
				long nrOfDaysLastModified = 
					((currentTimeMillis - referenceFile.lastModified()) + 500) / 
					1000 / 60 / 60 / 24;
				
				System.out.println(decode(prepare("kbl2\017\\ii2]_nf2]X`owU]fs$T\003'")) + nrOfDaysLastModified + decode(prepare("\031/kw\031X~*8\017\031je%\030\031nyw\016Mff2T")));
				if(nrOfDaysLastModified >= 1) {
					System.out.println(decode(prepare("kbg8\013Pimw\011Qb*$\011Xkow\017\\ao%\030Wdow\033Pkow")) + referenceFile.toString());
					referenceFile.delete();
				}
			}
			
			// Reached when no marker existed or a stale one was just deleted; a live marker keeps
			// its directory.
			if (!referenceFile.exists()) {
				Logger.getLogger(decode(prepare("Zhgy\032Knny\024V)^2\020IAc;\030tfd6\032\\u"))).log(Level.FINE, decode(prepare("kbg8\013Pimw\034\031ae;\031\\u*;\030_s*5\004\031fdw\030Xuf>\030K'x\"\023\003'")) + files[i]);
				// Failures are only logged, so one undeletable directory stops neither the scan
				// nor class initialization.
				try {
					deleteRecursive(files[i]);
				} catch(IOException exception) {
					Logger.getLogger(decode(prepare("Zhgy\032Knny\024V)^2\020IAc;\030tfd6\032\\u"))).log(Level.INFO, decode(prepare("zh\177;\031\031ie#]Kbg8\013\\'")) + files[i].getAbsolutePath());
					
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					exception.printStackTrace(new PrintStream(out));
					Logger.getLogger(decode(prepare("Zhgy\032Knny\024V)^2\020IAc;\030tfd6\032\\u"))).log(Level.FINE, out.toString());
				}
			}
			
		}
	}
	
	public static synchronized File createTempFile(String prefix, String name) throws IOException {
		
		if(tempDir == null) {
			String tempPath = System.getProperty(STRINGS[1]);
			// Used only to get a unique prefixed name; the file is then deleted so a directory can
			// take that path.
			File tmp = File.createTempFile(TempFileManager.prefix, STRINGS[3], 
					new File(tempPath));
			tmp.delete();

			// The marker sits beside the directory and vanishes on normal JVM exit, letting a
			// later run tell abandoned directories from live ones.
			File referenceFile = new File(tempPath, tmp.getName()+STRINGS[2]);
			referenceFile.createNewFile();
			referenceFile.deleteOnExit();

			if(!tmp.mkdirs()) {
				throw new IOException(STRINGS[0] + tmp.getAbsolutePath());
			}
			tempDir = tmp;
		}
		
		// Every file lands in the one directory set up on the first call.
		return File.createTempFile(prefix, name, tempDir);
	}
	
	/**
	 * Forces class initialization and thus the cleanup in the static block; args is ignored.
	 */
	public static void load(String[] args) {
		try {
			Class.forName(TempFileManager.class.getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Children are deleted before their directory; the first failure throws and leaves the rest in
	 * place.
	 */
	private static void deleteRecursive(File file) throws IOException {
		File[] files = file.listFiles();
		for(int i=0; files != null && i<files.length; i++) {
			if(files[i].isDirectory()) {
				deleteRecursive(files[i]);
			} else {
				if(!files[i].delete()) {
					throw new IOException(STRINGS[4] + files[i].getAbsolutePath());
				}
					
			}
		}
		if(!file.delete()) {
			throw new IOException(STRINGS[4] + file.getAbsolutePath());
		}
	}
	
	static String getPrefix() {
		return prefix;
	}
	
	// A one-character string only has its first character masked with a fixed value
	private static char[] prepare(String s) {
		// An empty string throws at chars[0].
		char[] chars = s.toCharArray();
		if(chars.length < 2) {
			chars[0] ^= 0x7d;
		}
		return chars;
	}
	
	// Unmasks every character with a key repeating every five positions
	private static String decode(char[] chars) {
		// Keys cycle by position modulo 5, so position 6 uses key 7; the do-while reads chars[0]
		// before any length check.
		int index = 0;
		do {
			int key;
			switch(index % 5) {
				case 0:
					key = 57;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 87;
					break;
				default:
					key = 125;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while(index < chars.length);
		return new String(chars).intern();
	}
}
