package unnamed;

/**
 * Wraps a byte array so that it can be used as a hash key by content.
 */
public final class ByteArrayKey {
	public byte[] bytes;

	/**
	 * The array is kept, not copied; changing it after use as a key changes its hash.
	 */
	public ByteArrayKey(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Sum of index times signed byte, so index 0 adds nothing. Example: {5, 2, -1} gives 0 + 2 - 2
	 * = 0. Equal contents always hash equally.
	 */
	public final int hashCode() {
		int code = 0;
		for (int i = 0; i < bytes.length; i++) {
			code += i * bytes[i];
		}
		return code;
	}

	public final boolean equals(Object other) {
		if (!(other instanceof ByteArrayKey)) {
			return false;
		}
		byte[] otherBytes = ((ByteArrayKey) other).bytes;
		if (bytes.length != otherBytes.length) {
			return false;
		}
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] != otherBytes[i]) {
				return false;
			}
		}
		return true;
	}
}
