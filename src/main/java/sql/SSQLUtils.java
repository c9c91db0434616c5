/*
 * Reads a table's version from an SQL script: the reader overload scans for an ALTER TABLE line
 * for that table carrying COMMENT= and returns the comment text, while the URL overload opens the
 * stream and delegates. Both give "V0.0.1" when reading fails.
 */
package sql;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class SSQLUtils
{
	public static final String getTableVersionFromSqlScript(Reader reader, String table) {
		String version = "";
		
		// Names are compared upper-cased, with or without backquotes.
		table = table.toUpperCase();
		String table2 = "`"+table+"`";
		String tn;
		String line;
		BufferedReader breader;
		
		
		try {
			breader = new BufferedReader(reader);
			while ((line = breader.readLine()) != null) {
				if (line.length()>0) {
					if ((line.startsWith("ALTER TABLE"))&&(line.lastIndexOf("COMMENT=")>12)) {
						// The name sits between "ALTER TABLE " and the single character before
						// COMMENT=.
						tn = line.substring(12,line.lastIndexOf("COMMENT=")-1).toUpperCase();
						if (tn.equals(table) || tn.equals(table2)) {
							// For "ALTER TABLE `t` COMMENT='V1.2';" this takes "'V1.2';", trimmed
							// below to "V1.2".
							version = line.substring(line.lastIndexOf("COMMENT=")+8);
							breader.close();
							// Remove quotes and semicolons from string
							if (version.startsWith("'")) {
								version = version.substring(1);
							}
							if (version.endsWith(";")) {
								version = version.substring(0,version.length()-1);
							}
							if (version.endsWith("'")) {
								version = version.substring(0,version.length()-1);
							}
							return version;
						}
					}
				}
			}
		} catch (IOException e) {
			// Script could not be read, return dummy table version
			version = "V0.0.1";
		}
		// Empty when no line matches the table.
		return version;
	}
	
	public static final String getTableVersionFromSqlScript(URL url, String table) {
		try (InputStreamReader reader = new InputStreamReader(url.openStream())) {
			return SSQLUtils.getTableVersionFromSqlScript(reader,table);
		} catch (IOException e) {
			return "V0.0.1";
		}
	}

}
