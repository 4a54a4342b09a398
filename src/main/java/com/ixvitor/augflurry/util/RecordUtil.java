/*
 * Keeps small key-value records in two stores at once: the app's private shared preferences and a
 * properties file on external storage named after the same record name. Public writes, removes and
 * clears act on the preferences first and then on the file. Reads try the file first and fall back
 * to the preferences when the file gives nothing usable. All file access goes through
 * getRecordFile, which builds the path, creates the folder and an empty file on demand, and
 * returns null when external storage is not mounted; the file half of an operation is then
 * skipped, or its exception is printed and swallowed.
 */
package com.ixvitor.augflurry.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * All members are static, and the record name passed in is both the shared preferences name and
 * the base of the file name, so the two stores stay paired by name.
 */
public class RecordUtil {

	/**
	 * Appended to the record name in getRecordFile, so record "user" lives in the file "user.rd".
	 */
	public static final String RECORD_SUFFIX = ".rd";

	/**
	 * The preferences are written first, so the value is kept there even when the file write is
	 * skipped because storage is not mounted. With a null value the file is left unchanged,
	 * because Properties, being a Hashtable, rejects null and the exception is caught.
	 */
	public static void writeRecord(Context context, String recordFileName, String recordKey, String recordValue) {

		// 1. shared preferences
		writeSharedPreferences(context, recordFileName, recordKey, recordValue);

		// 2. record file on external storage
		writeProperties(context, recordFileName, recordKey, recordValue);

	}

	/**
	 * The file stores the boolean as the text "true" or "false", which readBoolean maps back.
	 */
	public static void writeRecord(Context context, String recordFileName, String recordKey, boolean recordValue) {
		writeSharedPreferences(context, recordFileName, recordKey, recordValue);
		writeProperties(context, recordFileName, recordKey, recordValue);
	}

	/**
	 * The file stores the long as decimal text, which readLong parses back.
	 */
	public static void writeRecord(Context context, String recordFileName, String recordKey, long recordValue) {
		writeSharedPreferences(context, recordFileName, recordKey, recordValue);
		writeProperties(context, recordFileName, recordKey, recordValue);
	}

	/**
	 * The file is reloaded and rewritten without the key only when getRecordFile returns a file.
	 */
	public static void removeRecord(Context context, String recordFileName, String recordKey) {
		removeSharedPreferences(context, recordFileName, recordKey);
		removeProperties(context, recordFileName, recordKey);
	}

	/**
	 * getRecordFile creates the file if it is absent before clearProperties deletes it, so no
	 * record file remains afterwards.
	 */
	public static void clearRecord(Context context, String recordFileName) {
		clearSharedPreferences(context, recordFileName);
		clearProperties(context, recordFileName);
	}

	public static String readRecord(Context context, String recordFileName, String recordKey) {

		// 1. from the record file
		String value = readProperties(context, recordFileName, recordKey);

		// 2. from shared preferences
		if (value == null || value.equals("")) {
			// Reached when the file has no such key, no file is available, or the stored text is
			// empty; the preferences then return null if they lack the key as well.
			value = readSharedPreferences(context, recordFileName, recordKey);
		}

		return value;

	}

	/**
	 * -1 is the not-found marker in both stores: a missing key makes readPropertiesLong return -1,
	 * and the preferences default to -1. A stored value of -1 therefore also triggers the
	 * fallback, and -1 comes back when neither store has the key.
	 */
	public static long readLong(Context context, String recordFileName, String recordKey) {
		long value = readPropertiesLong(context, recordFileName, recordKey);

		if (value == -1) {
			value = readSharedPreferencesLong(context, recordFileName, recordKey);
		}

		return value;
	}

	public static boolean readBoolean(Context context, String recordFileName, String recordKey) {
		boolean value = false;

		// ret is 1 only for the exact text "true", 0 for any other stored text, and -1 when the
		// key or the file is missing, in which case the preferences decide, defaulting to false.
		int ret = readPropertiesBoolean(context, recordFileName, recordKey);

		if (ret == -1) {
			value = readSharedPreferencesBoolean(context, recordFileName, recordKey);
		} else if (ret == 1) {
			value = true;
		} else {
			value = false;
		}

		return value;
	}

	public static HashMap<String, String> readAllRecord(Context context, String recordFileName) {
		HashMap<String, String> records = null;

		records = readAllProperties(context, recordFileName);

		// An empty or unreadable file counts as holding no records, and the whole preferences map
		// is returned instead; entries from the two stores are never merged.
		if (records == null || records.size() <= 0) {
			records = readAllSharedPreferences(context, recordFileName);
		}

		return records;
	}

	/**
	 * Read all records from the shared preferences
	 */
	private static HashMap<String, String> readAllSharedPreferences(Context context, String spName) {
		HashMap<String, String> all = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
			all = (HashMap<String, String>) sp.getAll();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return all;
	}

	/**
	 * Read all records from the record file, null if it holds none
	 */
	private static HashMap<String, String> readAllProperties(Context context, String fileName) {
		try {
			File file = getRecordFile(context, fileName);
			Properties properties = getPropertiesFromFile(file);

			// properties is null when the file is missing or unreadable; the NullPointerException
			// from entrySet is caught below, so null is returned.
			Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();

			Iterator<Map.Entry<Object, Object>> iterator = entrySet.iterator();

			// No entries gives null rather than an empty map, which readAllRecord treats as its
			// cue to use the preferences.
			boolean isExist = iterator.hasNext();
			if (isExist) {
				HashMap<String, String> map = new HashMap<String, String>();

				while (iterator.hasNext()) {
					Map.Entry<Object, Object> entry = iterator.next();
					// Properties.load only produces String keys and values, so these casts hold
					// for entries read from the file.
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();

					map.put(key, value);
				}

				return map;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Remove all records from the shared preferences
	 */
	private static void clearSharedPreferences(Context context, String spName) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.clear();
		// commit writes synchronously on the calling thread, as do the other preferences writers
		// here.
		editor.commit();
	}

	/**
	 * Remove all records by deleting the record file
	 */
	private static void clearProperties(Context context, String fileName) {
		try {
			File record = getRecordFile(context, fileName);
			// With no storage mounted, record is null, and the resulting exception is caught so
			// only the preferences are cleared.
			record.delete(); // delete file
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Read a single String record from the shared preferences
	 */
	private static String readSharedPreferences(Context context, String spName, String spKey) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// A missing key gives null, which readRecord passes back to its caller.
		return sp.getString(spKey, null);
	}

	/**
	 * Read a single long record from the shared preferences, -1 if absent
	 */
	private static long readSharedPreferencesLong(Context context, String spName, String spKey) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// The -1 default must match the marker readLong checks for.
		return sp.getLong(spKey, -1l);
	}

	/**
	 * Read a single boolean record from the shared preferences, false if absent
	 */
	private static boolean readSharedPreferencesBoolean(Context context, String spName, String spKey) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// The false default is also what readBoolean returns when neither store has the key.
		return sp.getBoolean(spKey, false);
	}

	/**
	 * Remove a single record from the shared preferences
	 */
	private static void removeSharedPreferences(Context context, String spName, String spKey) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(spKey);
		editor.commit();
	}

	/**
	 * Write a String record to the shared preferences
	 */
	private static void writeSharedPreferences(Context context, String spName, String spKey, String spValue) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(spKey, spValue);
		editor.commit();
	}

	/**
	 * Write a long record to the shared preferences
	 */
	private static void writeSharedPreferences(Context context, String spName, String spKey, long spValue) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(spKey, spValue);
		editor.commit();
	}

	/**
	 * Write a boolean record to the shared preferences
	 */
	private static void writeSharedPreferences(Context context, String spName, String spKey, boolean spValue) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(spKey, spValue);
		editor.commit();
	}
	

	/**
	 * Save a String value to the record file
	 */
	private static void writeProperties(Context context, String fileName, String key, String value) {
		try {
			File recordFile = getRecordFile(context, fileName);

			// getRecordFile has normally just created the file, so this check mainly fails when it
			// returned null.
			if (null != recordFile && recordFile.exists()) {
				Properties properties = getPropertiesFromFile(recordFile);
				
				// The whole file is loaded, changed in memory and rewritten, so every other key in
				// it is kept.
				properties.setProperty(key, value);
				
				savePropertiesToFile(properties, recordFile);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Save a long value to the record file
	 */
	private static void writeProperties(Context context, String fileName, String key, long value) {
		try {
			File recordFile = getRecordFile(context, fileName);

			if (null != recordFile && recordFile.exists()) {
				Properties properties = getPropertiesFromFile(recordFile);
				
				properties.setProperty(key, String.valueOf(value));
				
				savePropertiesToFile(properties, recordFile);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Save a boolean value to the record file
	 */
	private static void writeProperties(Context context, String fileName, String key, boolean value) {
		try {
			File f = getRecordFile(context, fileName);

			if (null != f && f.exists()) {
				Properties properties = getPropertiesFromFile(f);
				
				properties.setProperty(key, value == true ? "true" : "false");
				
				savePropertiesToFile(properties, f);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Get properties from the record file
	 */
	private static Properties getPropertiesFromFile(File recordFile) {
		try {
			// Returns null rather than an empty Properties; callers that use the result unchecked
			// depend on their own catch blocks.
			if (recordFile != null && recordFile.exists()) {
				FileInputStream in = new FileInputStream(recordFile);
				Properties properties = new Properties();
				properties.load(in);
				in.close();
				
				return properties;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Save properties to the record file
	 */
	private static void savePropertiesToFile(Properties properties, File recordFile) {
		try {
			// Opening the stream truncates the file, so properties must already hold every entry
			// that should remain.
			FileOutputStream fos = new FileOutputStream(recordFile);
			// With a null comment, Properties.store writes only its timestamp comment line before
			// the entries.
			properties.store(fos, null);

			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Read a String value from the record file
	 */
	private static String readProperties(Context context, String fileName, String key) {
		try {
			File recordFile = getRecordFile(context, fileName);
			if (null != recordFile && recordFile.exists()) {
				Properties properties = getPropertiesFromFile(recordFile);
				// getProperty returns null for a missing key, which readRecord treats as not
				// found.
				return properties.getProperty(key);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Read a long value from the record file, -1 if missing or unreadable
	 */
	private static long readPropertiesLong(Context context, String fileName, String key) {
		try {
			File recordFile = getRecordFile(context, fileName);

			if (null != recordFile && recordFile.exists()) {
				Properties properties = getPropertiesFromFile(recordFile);
				
				String strValue = properties.getProperty(key);

				// A missing key gives null, and Long.valueOf(null) throws NumberFormatException,
				// as does non-numeric text; both are caught below and become -1.
				return Long.valueOf(strValue);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return -1;
	}

	/**
	 * Read a boolean value from the record file: 1 for true, 0 for false,
	 * -1 if missing or unreadable
	 */
	private static int readPropertiesBoolean(Context context, String fileName, String key) {
		try {
			File f = getRecordFile(context, fileName);

			if (null != f && f.exists()) {
				Properties properties = getPropertiesFromFile(f);

				// A missing key makes getProperty return null and equals throw, which is caught so
				// -1 is returned; any text other than exactly "true" yields 0.
				return properties.getProperty(key).equals("true") ? 1 : 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return -1; // invalid, read sharedPreference
	}

	/**
	 * Remove a value from the record file
	 */
	private static void removeProperties(Context context, String fileName, String key) {
		try {
			File recordFile = getRecordFile(context, fileName);

			if (null != recordFile && recordFile.exists()) {
				Properties properties = getPropertiesFromFile(recordFile);

				properties.remove(key);

				// The file is rewritten even when the key was not present.
				savePropertiesToFile(properties, recordFile);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static File getRecordFile(Context context, String fileName) {

		try {
			if (hasSdCard()) {
				// For record name "user" this gives <external storage root>/.flurry/<package
				// name>/records/user.rd.
				String recordDirPath = Environment.getExternalStorageDirectory() + "/.flurry/" + context.getPackageName() + "/records";
				String recordPath = recordDirPath + "/" + fileName + RECORD_SUFFIX;

				File path = new File(recordDirPath);

				// create directory
				if (!path.exists()) {
					path.mkdirs();
				}

				File file = new File(recordPath);

				// create file
				if (!file.exists()) {
					// Because the folder and an empty file are created here, every caller, reads
					// included, leaves an empty record file behind, and the write methods pass
					// their exists check on the first write.
					file.createNewFile();
				}

				return file;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// null when storage is not mounted or creating the path threw; callers either test for
		// null or let the resulting exception reach their catch block.
		return null;
	}

	public static final boolean hasSdCard() {
		String status = Environment.getExternalStorageState();
		// Only the fully mounted state counts; a read-only mount reports a different state and
		// gives false.
		return Environment.MEDIA_MOUNTED.equals(status);
	}

	/**
	 * Get the version code, -1 on failure
	 */
	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();

		// -1 is kept when the package lookup throws.
		int versionCode = -1;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}
}
