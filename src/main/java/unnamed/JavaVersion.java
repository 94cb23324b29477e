package unnamed;

public final class JavaVersion {

	public static String VERSION = System.getProperty("java.version");

	/**
	 * Cached parse result. null means not yet parsed or unparseable, so parsing is retried on the
	 * next call.
	 */
	public static int[] versionParts = null;

	public static String getVersion()
	{
		return VERSION;
	}

	//Returns the elements of the version number, using (._) as
	//separators.
	//Elements are COERCED to integers.

	private static int[] parseVersion()
	{
		if (versionParts == null) {
			// For example, "1.4.2_05" gives {1,4,2,5}. If "1.6.0-ea" fails at index 2, it keeps
			// {1,6}. A failure before index 2 leaves null.
			String[] split = TextUtils.split(VERSION,0,"._");
			versionParts = new int[split.length];
			int j = 0;
			try {
				for (j = 0; j < versionParts.length; j++) {
					versionParts[j] = Integer.parseInt(split[j]);
				}
			} catch (NumberFormatException exc) {
				//Set the version parts to the valid entries and return that.
				if (j < 2) {
					versionParts = null;
				} else {
					int[] valid = new int[j];
					for (int k = 0; k < j; k++) {
						valid[k] = versionParts[k];
					}
					versionParts = valid;
				}
			}
		}
		return versionParts;
	}

	//Returns true if the current version is greater than or equal to
	//That which is described.
	//Comparison is primarily on the major version number.
	public static boolean isVersionAtLeast(int major, int minor)
	{
		int[] v = parseVersion();
		if (v == null || v.length < 1)
			return false;

		// With only a major part, an equal major passes only when minor is 0. For example, "17"
		// passes for (17,0) but not (17,1).
		if (v.length == 1) {
			//Only a major version is known.
			if (v[0] > major || (v[0] == major && minor == 0))
				return true;
		} else {
			if (v[0] > major || (v[0] == major && v[1] >= minor))
				return true;
		}
		return false;
	}

}
