/*
 * Loads lines of the form H:M:S, tab, type, and turns each time offset into an absolute
 * millisecond timestamp after startTime, returning timestamp and type pairs in file order. On any
 * read or parse error it prints a message and returns the pairs parsed so far.
 */
package com.dalviza.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class ReadPedestrianData {

	public static final ArrayList<String[]> readPedestrianData(String path, long startTime) {
		ArrayList<String[]> pedestriansAtTimestamp = new ArrayList<String[]>();
		try(FileReader fstream = new FileReader(path);
				BufferedReader br = new BufferedReader(fstream)) {
			String strLine;
			String[] splittedLine;
			String typeOfPedestrian = "";
			while((strLine = br.readLine()) != null) {
				// A line with no tab throws on index 1, which ends reading for the rest of the
				// file.
				splittedLine = strLine.split("\t");
				typeOfPedestrian = splittedLine[1];
				pedestriansAtTimestamp.add(new String[] {getTimeToSendPedestrian(splittedLine[0], startTime) +"", typeOfPedestrian});
			}
		} catch(Exception e) {
			System.out.println("Could not read pedestrian data from file!");
		}
		return pedestriansAtTimestamp;
	}
	
	private static long getTimeToSendPedestrian(String time, long startTime) {
		int hours, minutes, seconds;
		String[] splittedString = time.split(":");
		hours = Integer.parseInt(splittedString[0]);
		minutes = Integer.parseInt(splittedString[1]);
		seconds = Integer.parseInt(splittedString[2]);
		// For "00:01:30" this gives 90 * 1000 = 90000 ms after startTime.
		long numberOfMilliseconds = (hours*3600 + minutes*60 + seconds)*1000;
		return startTime + numberOfMilliseconds;
	}
	
}
