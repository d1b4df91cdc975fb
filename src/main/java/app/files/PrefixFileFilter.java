/*
 * Accepts a file name only when it starts with the prefix given at construction; the directory
 * argument is not consulted.
 */
package app.files;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 접두어로만 필터링 할 수 있는 필터
 */
public final /* static */ class PrefixFileFilter implements FilenameFilter {

	public final String prefix;

	public PrefixFileFilter(String prefix){
		super();
		this.prefix	= prefix;
	}

	public final boolean accept(File dir, String filename) {
		return filename.startsWith(prefix);
	}
}
