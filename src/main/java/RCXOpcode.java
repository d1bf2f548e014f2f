public class RCXOpcode {

	/**
	 * Turns hex text into bytes: white space separates groups, two digits make a byte, and a group
	 * with an odd number of digits reads as if it had a leading 0, e.g. "14 1 0102" gives 14 01 01
	 * 02.
	 */
	public static byte[] parseString(String str) {
		StringBuffer hex = new StringBuffer();
		String[] groups = str.trim().split("\\s+");
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].length() % 2 == 1)
				hex.append('0');
			hex.append(groups[i]);
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}
