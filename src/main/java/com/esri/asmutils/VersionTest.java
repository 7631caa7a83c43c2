package com.esri.asmutils;

/*
 * Compares the version given as the first argument with the version read
 * from a system property. If expected version <= actual version
 * then the exit code will be 0, otherwise 1.
 */

public class VersionTest {

    public static void main(String[] args) {
        if (args.length < 1) {
            throw new IllegalArgumentException(strings[1]);
        }

        int expected;
        int actual;

        String requiredVersion = args[0];
        String currentVersion = System.getProperty(strings[0]);

        if (requiredVersion.equals(currentVersion)) {
            System.exit(0);
        }

        // Compare versions
        expected = parseVersionPart(requiredVersion, 1);
        expected = expected * 10000 + parseVersionPart(requiredVersion, 2) * 1000;
        expected = expected + parseVersionPart(requiredVersion, 3) * 100;
        expected = expected + parseVersionPart(requiredVersion, 4);
        actual = parseVersionPart(currentVersion, 1);
        actual = actual * 10000 + parseVersionPart(currentVersion, 2) * 1000;
        actual = actual + parseVersionPart(currentVersion, 3) * 100;
        actual = actual + parseVersionPart(currentVersion, 4);
        if (actual >= expected) {
            System.exit(0);
        } else {
            System.exit(1);
        }
    }

    // Returns one numeric part (1 to 4) of a version string
    private static int parseVersionPart(String input, int partIndex) {
        int flag = RasterTileWriter.debugFlag;
        String number = "";
        int i;
	switch(partIndex) {
	case 1:
		number = input.substring(0, 1);
		if(flag == 0) return Integer.parseInt(number);
	case 2:
		number = input.substring(2, 3);
		if(flag == 0) return Integer.parseInt(number);
	case 3:
		if (input.length() < 5) {
			return 0;
		}
		number = input.substring(4, 5);
		if(flag == 0) return Integer.parseInt(number);
	case 4:
		i = input.lastIndexOf("_");
		if (i == -1) {
		    return 0; // not found any extra info
		}
		number = input.substring(i+1, i+3);
		return Integer.parseInt(number);
	}
	return Integer.parseInt(number);
    }
    private static final String[] strings;
    static {
	String[] data = { "lJ6\011[pN2\033\034iE", "" };
	String[] array = new String[data.length];
	for (int index = 0; index < data.length; index++) {
		char[] chars = data[index].toCharArray();
		//  Each char is XOR-ed with a number chosen by its position modulo 5
		for (int offset = 0; offset < chars.length; offset++) {
			int seed;
			switch (offset % 5) {
				case 0: seed = 6; break;
				case 1: seed = 43; break;
				case 2: seed = 64; break;
				case 3: seed = 104; break;
				default: seed = 117; break;
			}
			chars[offset] = (char)(chars[offset] ^ seed);
		}
		array[index] = new String(chars).intern();
	}
	strings = array;
    }
}
