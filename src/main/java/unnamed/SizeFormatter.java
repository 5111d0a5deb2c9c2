package unnamed;

/**
 * Formats a byte count for reading, in steps of 1024 (KiB, MiB, ...) or, with si, of 1000 (kB,
 * MB, ...).
 */
public final class SizeFormatter {
	public static String format(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}

		double value = bytes;
		int exp = 0;
		while (value >= unit) {
			value /= unit;
			exp++;
		}
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", value, prefix);
	}
}
