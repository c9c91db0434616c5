/*
 * Stand-in for the Windows registry, which this machine lacks. It reads a registry export in the
 * text form regedit writes ("[HKEY_CURRENT_USER\Software\..." key headers, "Name"="value" lines,
 * UTF-16 with a byte order mark or plain text) from the file named by the system property
 * reg.file. Only the two hives the callers open are known; a key that is not in the file fails as
 * the real call does.
 */
package reg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SWinRegistry {

	public static final int HKEY_CURRENT_USER = -2147483647;
	public static final int HKEY_LOCAL_MACHINE = -2147483646;

	private final Map<Integer, List<String>> iOpenKeys = new HashMap<>();
	private int iNextHandle = 1;

	/**
	 * @return a handle for listValueNames and closeKey
	 * @throws IOException when the key is not in the export, or no export is named
	 */
	public int openKey(int hive, String path) throws IOException {
		String root = (hive == HKEY_CURRENT_USER) ? "HKEY_CURRENT_USER" : (hive == HKEY_LOCAL_MACHINE) ? "HKEY_LOCAL_MACHINE" : null;
		String file = System.getProperty("reg.file");
		String header = "[" + root + "\\" + path + "]";
		List<String> names = null;
		if (root != null && file != null) {
			byte[] b = Files.readAllBytes(Paths.get(file));
			boolean utf16 = b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE;
			for (String line : new String(b, utf16 ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8).split("\r?\n")) {
				line = line.trim();
				if (line.startsWith("[")) {
					if (names != null) break; // the key's values end at the next key
					if (line.equalsIgnoreCase(header)) names = new ArrayList<>();
				} else if (names != null && line.startsWith("\"") && line.indexOf("\"=") > 0) {
					names.add(line.substring(1, line.indexOf("\"=")).replace("\\\"", "\"").replace("\\\\", "\\"));
				}
			}
		}
		if (names == null) throw new IOException("Registry key not found: " + header);
		iOpenKeys.put(iNextHandle, names);
		return iNextHandle++;
	}

	public List<String> listValueNames(int key) throws IOException {
		List<String> names = iOpenKeys.get(key);
		if (names == null) throw new IOException("Registry key not open: " + key);
		return names;
	}

	public void closeKey(int key) {
		iOpenKeys.remove(key);
	}
}
