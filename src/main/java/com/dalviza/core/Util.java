/*
 * Appends text to the file at path, creating the file if it is absent; a failure is printed, not
 * thrown.
 */
package com.dalviza.core;

import java.io.FileWriter;

public class Util {
	
	public static void writeToFile(String path, String text) {
		try {
			FileWriter outFile = new FileWriter(path, true);
			outFile.write(text);
			outFile.close();
		} catch(Exception e) {
			System.out.println("Util error: Could not write to file:"+path);
		}
	}
	
}
