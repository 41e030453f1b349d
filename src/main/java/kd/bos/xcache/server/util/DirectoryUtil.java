/*
 * Deletes a directory tree, including the directory itself, since the walk also yields the
 * starting path. Any failure to delete a single entry stops the process with an unchecked
 * exception.
 */
package kd.bos.xcache.server.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import kd.bos.xcache.server.exception.UnExceptedException;

public class DirectoryUtil {

	private DirectoryUtil() {

	}

	public static void clearDirectory(Path dir) throws IOException {
		try (Stream<Path> paths = Files.walk(dir)) {
			// In reverse path order a child such as /a/b comes before its parent /a, so each
			// directory is already empty when its turn comes.
			paths.sorted(Comparator.reverseOrder()).forEach(path -> {
				try {
					Files.delete(path);
				} catch (IOException e) {
					// The lambda cannot throw a checked IOException, so it is wrapped with the
					// failing path in the message.
					throw new UnExceptedException(e,
							String.format("Error occurred when delete file: %s, error: %s", path, e.getMessage()));
				}
			});
		}
	}

}
