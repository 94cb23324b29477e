/*
 * Holds a sign flag and four version components. It compares them field by field and formats them
 * as major:minor:revision.build, with the build padded to three digits.
 */
package unnamed;

public final class VersionNumber
{
    public boolean negative = false;
    public int major = 0;
    public int minor = 0;
    public int revision = 0;
    public int build = 0;

    public VersionNumber() { }

    public VersionNumber(boolean negative, int major, int minor, int revision,
                         int build) {
        this.negative = negative;
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.build = build;
    }

    /**
     * Equal only to another VersionNumber whose five fields all match. Any other object gives
     * false.
     */
    public final boolean equals(Object testObject) {
        if (testObject instanceof VersionNumber) {
            VersionNumber gvn = (VersionNumber) testObject;
            if (negative == gvn.negative && major == gvn.major &&
                    minor == gvn.minor && revision == gvn.revision &&
                    build == gvn.build)
                return true;
        }
        return false;
    }

    /**
     * Pads the build with zeros to three digits. Example: (false, 1, 2, 3, 7) gives "1:2:3.007",
     * build 45 gives "045", and a negative flag adds a leading "-".
     */
    public final String toString() {
        String result = (negative ? "-" : "") + major + ":" + minor + ":" +
                        revision + ".";
        if (build < 10)
            return result + "00" + build;
        else if (build < 100)
            return result + "0" + build;
        else
            return result + build;
    }

    /**
     * Returns the same text as toString.
     */
    public final String getVersionString() {
        return toString();
    }
}
