/*
 * Manages an app's numerically named shared-preference XML files directly on disk: it locates the
 * preferences directory, lists the files whose base names parse as integers, and deletes,
 * duplicates, backs up or restores them by byte copy. Each operation resolves the directory again
 * through getSharedPreferencesDir. Delete, copy and backup first check the name against
 * getSharedPreferenceList, so they only act on numeric files that currently exist. Restore only
 * checks that its source file exists. All copies go through copyfile, which reports failure as
 * false rather than throwing.
 */
package com.evvefen.android.preference;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class PreferenceUtils {
	private static final String TAG = "PreferenceUtils";
	private static final String SAMSUNG_DIR = "/dbdata/databases";
	private static final String SHARED_PREFS_DIR = "shared_prefs";
	private static final String EXTENSION = ".xml";
	/**
	 * Context used to derive the package name and files directory; held for the lifetime of this
	 * helper.
	 */
	private Context mContext;

	public PreferenceUtils(Context c) {
		mContext = c;
	}

	/**
	 * Maps a widget id to its preferences name as the plain decimal string; for example, 42
	 * becomes "42", the numeric form that getSharedPreferenceList accepts.
	 */
	public static String getSharedPreferencesName(int appWidgetId) {
		return String.valueOf(appWidgetId);
	}

	/**
	 * For Samsung devices and others who choose to write into a different
	 * folder from getFilesDir().getParent()
	 * 
	 * @return the shared preferences directory, or null if none exists
	 */
	private File getSharedPreferencesDir() {
		// Checks /dbdata/databases/<package>/shared_prefs first, then the shared_prefs sibling of
		// getFilesDir(). When neither exists it returns null, and callers must handle that.
		String packageName = mContext.getPackageName();
		File samsungFile = new File(SAMSUNG_DIR
				.concat(File.separator).concat(packageName),
				SHARED_PREFS_DIR);
		File androidFile = new File(mContext.getFilesDir().getParent(),
				SHARED_PREFS_DIR);
		File dir = null;
		if (samsungFile.exists()) {
			dir = samsungFile;
			Log.d(TAG, " samsungFile " + dir.toString());
		} else if (androidFile.exists()) {
			dir = androidFile;
			Log.d(TAG, "androidFile.toString() " + dir.toString());
		} else {
			Log.d(TAG, "no preference dir!");
		}

		return dir;
	}

	public String[] getSharedPreferenceList() {
		File f = getSharedPreferencesDir();

		String[] sharedPreferences;
		if (f != null) {
			sharedPreferences = f.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					// replace removes every occurrence of ".xml", not only a suffix. "12.xml"
					// becomes "12" and is kept, while "global.xml" becomes "global", fails
					// parseInt and is filtered out. Negative names such as "-9" also parse and
					// pass.
					String temp = filename.replace(EXTENSION, "");
					boolean isNumeric;
					try {
						Integer.parseInt(temp);
						isNumeric = true;
					} catch (NumberFormatException e) {
						isNumeric = false;
					}
					return isNumeric;
				}

			});
			// Strips the extension so the returned entries are bare names like "12", the form that
			// deleteSharedPreference and preferenceExists compare against.
			for (int index = 0; index < sharedPreferences.length; index++) {
				sharedPreferences[index] = sharedPreferences[index].replace(
						EXTENSION, "");
			}
		} else {
			// A missing directory yields an empty array rather than null, so callers can always
			// iterate over it or wrap it in a list.
			sharedPreferences = new String[0];
		}

		return sharedPreferences;
	}

	public boolean deleteSharedPreference(String presetToDelete) {
		List<String> preferences = Arrays.asList(getSharedPreferenceList());
		boolean deleted;
		// The comparison is against bare names, so "12" matches but "12.xml" does not.
		if (preferences.contains(presetToDelete)) {
			File preferenceFileToDelete = new File(getSharedPreferencesDir(),
					appendExtension(presetToDelete));
			deleted = preferenceFileToDelete.delete();
		} else {
			deleted = false;
		}

		return deleted;
	}

	public boolean copySharedPreference(String preferenceToCopy, String newName) {
		boolean didCopy;
		// Only the source name is checked; an existing file under newName is replaced by copyfile.
		if (preferenceExists(preferenceToCopy)) {
			File fromFile = new File(getSharedPreferencesDir(),
					appendExtension(preferenceToCopy));
			File toFile = new File(getSharedPreferencesDir(),
					appendExtension(newName));
			didCopy = copyfile(fromFile, toFile);
		} else {
			didCopy = false;
		}
		return didCopy;
	}

	private boolean preferenceExists(String preference) {
		List<String> preferences = Arrays.asList(getSharedPreferenceList());
		return preferences.contains(preference);
	}

	private static String appendExtension(String fileName) {
		String newFileName;
		// This is a contains check, not endsWith, so a name already holding ".xml" anywhere is
		// left unchanged.
		if (!fileName.contains(EXTENSION)) {
			newFileName = fileName.concat(EXTENSION);
		} else {
			newFileName = fileName;
		}
		return newFileName;
	}

	/**
	 * @param fromName
	 *            name of the preference without extension, e.g. 102 for
	 *            102.xml
	 * @param toFile
	 *            existing target file the preference is copied into
	 * @return true if the file was copied
	 */
	public boolean backupPreferenceFile(String fromName, File toFile) {
		boolean copied = false;
		Log.d(TAG, "preferenceExists(context, fromName): "
				+ preferenceExists(fromName) + " fromName " + fromName
				+ " toFile.exists() " + toFile.exists());
		// Both the source preference and the destination file must already exist; a missing toFile
		// makes the method return false without creating it.
		if (preferenceExists(fromName) && toFile.exists()) {
			File fromFile = new File(getSharedPreferencesDir(),
					appendExtension(fromName));
			copied = copyfile(fromFile, toFile);
		}

		return copied;
	}

	public boolean restorePreferenceFile(File fromFile, String toName) {
		boolean copied = false;
		Log.d(TAG, "restoring " + fromFile.toString() + " to " + toName
				+ " fromFile.exists() " + fromFile.exists());
		// The target name is not passed through the numeric filter, so any name can be written
		// into the preferences directory.
		if (fromFile.exists()) {
			File toFile = new File(getSharedPreferencesDir(),
					appendExtension(toName));
			copied = copyfile(fromFile, toFile);

		}
		return copied;
	}

	private static boolean copyfile(File fromFile, File toFile) {
		boolean copied = false;
		try {
			// Deleting first means the target is replaced rather than appended to; if the copy
			// then fails, the old target is already gone.
			if (toFile.exists()) {
				toFile.delete();
			}
			InputStream in = new FileInputStream(fromFile);
			try {
				OutputStream out = new FileOutputStream(toFile);
				try {
					byte[] buf = new byte[4096];
					int len;
					// Copies in 4096-byte chunks until read returns -1 at end of stream. The
					// nested finally blocks close the output before the input.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// Only reached when every read and write succeeded; any IOException skips this line
			// and the method returns false.
			copied = true;
			Log.d(TAG, "copied file from : " + fromFile.toString() + " to: "
					+ toFile.toString());
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return copied;
	}
}
