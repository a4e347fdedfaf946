package gr.galnolia.mvn.plugins.jstools.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Helpers for directories on the file system.
 */
public class FileSystemDirectoryUtils {

	/**
	 * Deletes the directory with all it holds.
	 */
	public static void deleteDirectory(File directory) throws IOException {
		FileUtils.deleteDirectory(directory);
	}
}
