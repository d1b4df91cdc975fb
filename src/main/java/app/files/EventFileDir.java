/*
 * Wraps the app's internal files folder and prunes half-written event files from it.
 */
package app.files;

import android.content.Context;

import java.io.File;

/**
 * The app's event files, kept in its files folder.
 */
public final class EventFileDir {
	public final File dir;

	public EventFileDir(Context context) {
		this.dir = context.getFilesDir();
	}

	/**
	 * Deletes the event files left half written (names ending in _), keeping the finished ones.
	 */
	public final void deleteTempFiles() {
		// listFiles returns null when the folder can't be listed, so the method returns early.
		File[] files = dir.listFiles(new EventFileFilter());
		if (files == null) {
			return;
		}
		EventFileNotTempFilter finished = new EventFileNotTempFilter();
		for (File file : files) {
			// Files that pass the event filter but fail the not-temp filter are leftovers. If a
			// delete fails, that file stays until a later call.
			if (!finished.accept(dir, file.getName())) {
				file.delete();
			}
		}
	}
}
