/*
 * Tests VersionTest's exit code by running it in a child JVM that reports a chosen Java version.
 * The child's main rewrites every system property equal to the running version to its first
 * argument and passes the remaining arguments to VersionTest.main. versionTest starts that main
 * through ChildJvm.
 */
package com.esri.asmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.grid.io.ChildJvm;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class VersionTestTest {

	// Run in a child JVM: makes the running Java report args[0] as its version, then runs VersionTest
	public static void main(String[] args) {
		// Joins the numbers of Runtime.version() with dots, so a list 17, 0, 2 gives "17.0.2".
		StringBuilder running = new StringBuilder();
		List<Integer> numbers = Runtime.version().version();
		for (int i = 0; i < numbers.size(); i++) {
			running.append(i == 0 ? "" : ".").append(numbers.get(i));
		}
		// Every property whose value equals that exact string is overwritten with args[0].
		for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
			if (running.toString().equals(property.getValue())) {
				property.setValue(args[0]);
			}
		}
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		VersionTest.main(rest);
	}

	private static ChildJvm versionTest(String... args) throws Exception {
		return ChildJvm.run(null, VersionTestTest.class, args);
	}

	@Test
	public void exitsZeroWhenTheRunningVersionIsEnoughAndOneWhenItFallsShort() throws Exception {
		// The first argument is the faked running version and the second the required one: exit 0
		// when the running version is at least the required one, 1 when below, down to the update
		// number (392 against 400).
		assertEquals(0, versionTest("1.8.0_392", "1.6.0_10").exit);
		assertEquals(0, versionTest("1.8.0_392", "1.8.0_392").exit);
		assertEquals(1, versionTest("1.8.0_392", "1.9.0").exit);
		assertEquals(1, versionTest("1.8.0_392", "1.8.0_400").exit);
	}

	@Test
	public void failsOnAMissingArgument() throws Exception {
		// With only the faked version, VersionTest gets an empty argument array and must exit 1,
		// naming IllegalArgumentException in its combined output.
		ChildJvm child = versionTest("1.8.0_392");
		assertEquals(1, child.exit);
		assertTrue(child.output.contains(IllegalArgumentException.class.getName()));
	}
}
