package com.dalviza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the program as the README does, in Felix with conf/config.properties, on this test's
 * own pedestrians, and checks one run until the light is red again after its first cycle.
 */
public class PedestrianCrossingIT {
	private static final String[] TYPES = {"adult", "child", "elderly"};
	private static final int[] OFFSETS_SEC = {0, 1, 3};
	private static List<String> output = new ArrayList<String>();
	private static String record = "";

	@BeforeClass
	public static void runProgram() throws Exception {
		File data = File.createTempFile("pedestrians", ".txt");
		String lines = "";
		for (int i = 0; i < TYPES.length; i++) {
			lines += "0:00:0" + OFFSETS_SEC[i] + "\t" + TYPES[i] + "\n";
		}
		Files.writeString(data.toPath(), lines);
		File solutions = File.createTempFile("solutions", ".txt");
		solutions.delete();
		File log = File.createTempFile("felix", ".log");
		Process felix = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dfelix.config.properties=file:conf/config.properties",
				"-Dpedestrians.file=" + data, "-Dsolutions.file=" + solutions,
				"-jar", "target/felix.jar").redirectErrorStream(true).redirectOutput(log).start();
		try {
			long end = System.currentTimeMillis() + 90000;
			// The record is written at the closing amber: wait for the red after it.
			while (System.currentTimeMillis() < end && !(solutions.exists()
					&& output.lastIndexOf(venLine("CVIS", "CHANGE_RED", 3.0))
						> output.lastIndexOf(venLine("CVIS", "CHANGE_AMBER", 3.0)))) {
				Thread.sleep(500);
				output = Files.readAllLines(log.toPath());
			}
			if (solutions.exists())
				record = Files.readString(solutions.toPath());
		} finally {
			felix.destroy();
			felix.waitFor();
		}
	}

	private static String venLine(String device, String type, Object value) {
		return "org/npra/ven/" + device + "/" + type + " [" + value + "]";
	}

	@Test
	public void sendsEachPedestrianWithTheRunningIntentionCount() {
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < TYPES.length; i++) {
			expected.add(venLine("KINECT", "TYPE", TYPES[i]));
			expected.add(venLine("KINECT", "INTENTION", (double) (i + 1)));
		}
		List<String> sent = new ArrayList<String>();
		for (String line : output) {
			if (line.startsWith("org/npra/ven/KINECT/"))
				sent.add(line);
		}
		assertEquals(expected, sent);
	}

	@Test
	public void lightRunsOneTimedCycle() {
		// Runs of one colour, counted but for red: amber 3 s and green 9 steps of 1 s.
		List<String> runs = new ArrayList<String>();
		String prefix = "org/npra/ven/CVIS/CHANGE_", colour = "";
		int count = 0;
		for (String line : output) {
			if (!line.startsWith(prefix))
				continue;
			assertTrue(line, line.endsWith(" [3.0]"));
			String next = line.substring(prefix.length(), line.indexOf(' '));
			if (!next.equals(colour) && count > 0)
				runs.add(colour.equals("RED") ? colour : colour + "x" + count);
			count = next.equals(colour) ? count + 1 : 1;
			colour = next;
		}
		runs.add(colour);
		assertEquals(Arrays.asList("RED", "AMBERx3", "GREENx9", "AMBERx3", "RED"), runs);
	}

	@Test
	public void writesCountAndAverageWaitOfTheCycle() {
		Matcher matcher = Pattern.compile("Intentions: (\\S+)\r\nAvg time waited (\\S+)\r\n\r\n")
				.matcher(record);
		assertTrue(record, matcher.matches());
		assertEquals(TYPES.length, Double.parseDouble(matcher.group(1)), 0);
		// Each waits from arrival until green, 30 s red and 3 s amber after the first arrival.
		double expected = 0;
		for (int i = 0; i < OFFSETS_SEC.length; i++) {
			expected += (30 + 3 - OFFSETS_SEC[i]) / (double) OFFSETS_SEC.length;
		}
		assertEquals(expected, Double.parseDouble(matcher.group(2)), 1.5);
	}

}
