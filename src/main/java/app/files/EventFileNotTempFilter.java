package app.files;

import java.io.File;
import java.io.FilenameFilter;

/**
 * event로 시작하는 파일만 반환하되, _로 끝나는 파일은 무시하도록 한다.
 */
public final /* static */ class EventFileNotTempFilter implements FilenameFilter {
	public final boolean accept(File dir, String filename) {
		// Names ending in _ are excluded even when they start with event.
		return filename.startsWith("event") && !filename.endsWith("_");
	}
}
