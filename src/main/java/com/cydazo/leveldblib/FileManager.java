/*
 * Turns EditMapAsync.deleteDir's boolean result into an IOException, so a failed deletion reaches
 * callers as an exception.
 */
package com.cydazo.leveldblib;

import java.io.File;
import java.io.IOException;

public class FileManager {

	/**
	 * Deletes a file or a whole folder, throwing when anything is left behind.
	 */
	public static void delete(File file) throws IOException {
		if (!EditMapAsync.deleteDir(file)) {
			throw new IOException("Could not delete " + file.getPath());
		}
	}

}
