/*
 * Static, publicly writable version numbers joined into dotted strings: three parts, four parts
 * with build, or four parts with a literal 0 in place of build. With build never assigned it stays
 * 0, so both four-part forms give 4.3.120.0.
 */
package app.version;

public class AppVersion {
	public static int major = 4;
	public static int minor = 3;
	public static int patch = 120;
	public static int build;

	/**
	 * Возвращает версию, как "major.minor.patch"
	 */
	public static String getVersion() {
		return String.format("%s.%s.%s",
				major, minor, patch);
	}

	public static String getFullVersion() {
		return String.format("%s.%s.%s.%s",
				major, minor, patch, build);
	}

	public static String getPaddedVersion() {
		return String.format("%s.%s.%s.%s",
				major, minor, patch, 0);
	}
}
