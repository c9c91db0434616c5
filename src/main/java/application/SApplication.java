/*
 * Holds process-wide static settings: an application name, a default database connection, and
 * system and user preference stores. Each getter returns the value set through its setter, or a
 * library default when none was set, so passing null to a setter restores the default.
 */
package application;

import prefs.SPreferences;
import prefs.SPrefs;

import sql.SConnection;

public abstract class SApplication implements Runnable {
	private static String gName=null;
	public static String getName() {
		// A null name and an empty name both give the fixed fallback name.
		if (gName==null || gName.length()==0) {
			return "SApplication";
		} else {
			return gName;
		}
	}

	public static void setName(String name) {
		
		gName = name;
	}
	
	private static SConnection gDefaultConnection = null;
	private static SPreferences gSystemPrefs = null;
	private static SPreferences gUserPrefs = null;

	public static SConnection getDefaultConnection() {
		if (gDefaultConnection==null) {
			return SConnection.getApplicationDefault();
		}
		return gDefaultConnection;
	}

	public static void setDefaultConnection(SConnection defaultConnection) {
		gDefaultConnection = defaultConnection;
	}

	public static SPreferences getSystemPrefs() {
		if (gSystemPrefs!=null) {
			return gSystemPrefs;
		}
		return SPrefs.getDefaultSystemPreferences();
	}

	public static void setSystemPrefs(SPreferences systemPrefs) {
		gSystemPrefs = systemPrefs;
	}

	public static SPreferences getUserPrefs() {
		if (gUserPrefs!=null) {
			return gUserPrefs;
		}
		return SPrefs.getDefaultUserPreferences();
	}

	public static void setUserPrefs(SPreferences userPrefs) {
		gUserPrefs = userPrefs;
	}

	/**
	 * Empty by default; subclasses supply the work.
	 */
	public void run() {
	}
}
