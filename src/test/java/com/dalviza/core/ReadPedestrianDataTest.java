/*
 * Tests readPedestrianData, which turns lines of a clock time, a tab and a type into pairs of a
 * millisecond time (start plus clock) and the type.
 */
package com.dalviza.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

public class ReadPedestrianDataTest {

	/**
	 * Each test writes its exact text to a fresh temp file and reads that back.
	 */
	private static ArrayList<String[]> read(String lines, long startTime) throws Exception {
		File file = File.createTempFile("pedestrians", ".txt");
		Files.writeString(file.toPath(), lines);
		return ReadPedestrianData.readPedestrianData(file.getPath(), startTime);
	}

	@Test
	public void offsetsEachLineFromStartTime() throws Exception {
		// With a start of 1000, 0:01:30 is 90 s, giving 90000 + 1000 = 91000, and 1:00:02 is 3602
		// s, giving 3603000.
		ArrayList<String[]> pedestrians = read("0:01:30\tadult\n1:00:02\tchild\n", 1000);
		assertEquals(2, pedestrians.size());
		assertArrayEquals(new String[] {"91000", "adult"}, pedestrians.get(0));
		assertArrayEquals(new String[] {"3603000", "child"}, pedestrians.get(1));
	}

	@Test
	public void malformedLineStopsReadingAndKeepsTheLinesBefore() throws Exception {
		// The second line uses a space instead of a tab, so only the first line is kept.
		ArrayList<String[]> pedestrians = read("0:00:01\tadult\n0:00:02 child\n0:00:03\telderly\n", 0);
		assertEquals(1, pedestrians.size());
		assertArrayEquals(new String[] {"1000", "adult"}, pedestrians.get(0));
	}

	@Test
	public void missingFileGivesEmptyList() {
		assertTrue(ReadPedestrianData.readPedestrianData("no/such/pedestrians.txt", 0).isEmpty());
	}

}
