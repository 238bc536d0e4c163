package Eywa;

import java.io.File;

/**
 * Deletes the file or empty directory at a path, returning false when nothing was deleted.
 */
public class FileUtils {

	public static boolean delete(String path) {
		return new File(path).delete();
	}
}
