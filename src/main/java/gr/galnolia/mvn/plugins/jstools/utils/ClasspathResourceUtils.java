package gr.galnolia.mvn.plugins.jstools.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Helpers for resources on the classpath.
 */
public class ClasspathResourceUtils {

	/**
	 * Returns the bytes of the resource at the given path below the classpath root, read through
	 * the thread's context class loader, or <code>null</code> when there is no such resource.
	 */
	public static byte[] getResourceBytesOrNull(String resourcePath) throws IOException {
		InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath);
		if (input == null) {
			return null;
		}
		try {
			return IOUtils.toByteArray(input);
		} finally {
			input.close();
		}
	}
}
