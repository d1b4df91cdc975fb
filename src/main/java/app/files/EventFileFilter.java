package app.files;

import java.io.File;
import java.io.FilenameFilter;

/**
 * event로 시작하는 파일만 반환하는 필터
 */
public final /* static */ class EventFileFilter implements FilenameFilter {
	public final boolean accept(File dir, String filename) {
		// Case-sensitive prefix match on the name only, so directories can pass too.
		return filename.startsWith("event");
	}
}
