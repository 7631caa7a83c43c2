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
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))
	};
	
	static Logger2 handle = null;
	
	private static String prefix = decode(prepare(""));
	
	private static File tempDir = null;
	
	static {
		TempDirFilter filter = new TempDirFilter();
	
		String tempPath = System.getProperty(STRINGS[1]);
		File baseDir = new File(tempPath);		
		File[] files = baseDir.listFiles(filter);
		
		for(int i=0; i<files.length; i++) {
			File referenceFile = new File(files[i].getParent(), files[i].getName()+STRINGS[2]);
			
			long currentTimeMillis = System.currentTimeMillis();
			
			if (referenceFile.exists()) {
				long nrOfDaysLastModified = 
					((currentTimeMillis - referenceFile.lastModified()) + 500) / 
					1000 / 60 / 60 / 24;
				
				System.out.println(decode(prepare("")) + nrOfDaysLastModified + decode(prepare("")));
				if(nrOfDaysLastModified >= 1) {
					System.out.println(decode(prepare("")) + referenceFile.toString());
					referenceFile.delete();
				}
			}
			
			if (!referenceFile.exists()) {
				Logger.getLogger(decode(prepare(""))).log(Level.FINE, decode(prepare("")) + files[i]);
				try {
					deleteRecursive(files[i]);
				} catch(IOException exception) {
					Logger.getLogger(decode(prepare(""))).log(Level.INFO, decode(prepare("")) + files[i].getAbsolutePath());
					
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					exception.printStackTrace(new PrintStream(out));
					Logger.getLogger(decode(prepare(""))).log(Level.FINE, out.toString());
				}
			}
			
		}
	}
	
	public static File createTempFile(String prefix, String name) throws IOException {
		
		if(tempDir == null) {
			String tempPath = System.getProperty(STRINGS[1]);
			File tmp = File.createTempFile(TempFileManager.prefix, STRINGS[3], 
					new File(tempPath));
			tmp.delete();

			File referenceFile = new File(tempPath, tmp.getName()+STRINGS[2]);
			referenceFile.createNewFile();
			referenceFile.deleteOnExit();

			if(!tmp.mkdirs()) {
				throw new IOException(STRINGS[0] + tmp.getAbsolutePath());
			}
			tempDir = tmp;
		}
		
		return File.createTempFile(prefix, name, tempDir);
	}
	
	public static void load(String[] args) {
		try {
			Class.forName(TempFileManager.class.getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private static void deleteRecursive(File file) throws IOException {
		File[] files = file.listFiles();
		for(int i=0; i<files.length; i++) {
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
		char[] chars = s.toCharArray();
		if(chars.length < 2) {
			chars[0] ^= 0x7d;
		}
		return chars;
	}
	
	// Unmasks every character with a key repeating every five positions
	private static String decode(char[] chars) {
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
