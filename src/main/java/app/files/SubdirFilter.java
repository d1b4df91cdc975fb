/*
 * Accepts only directories, skipping the one whose name exactly matches the name given at
 * construction, so a listing can leave out one subdirectory.
 */
package app.files;

import java.io.File;
import java.io.FileFilter;

public final class SubdirFilter implements FileFilter {

	public final String ignoreDirectoryName;

	public SubdirFilter(String ignoreDirectoryName){
		super();
		this.ignoreDirectoryName	= ignoreDirectoryName;
	}


	public final boolean accept(File pathname) {
		return pathname.isDirectory() && !pathname.getName().equals(ignoreDirectoryName);
	}
}
