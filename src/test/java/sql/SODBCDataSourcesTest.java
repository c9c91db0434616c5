/*
 * Checks that SODBCDataSources reads data source names from a registry export file named by the
 * reg.file system property. User names come from the ODBC Data Sources key under the current user
 * hive and system names from the same key under the local machine hive, in file order.
 */
package sql;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import support.Support;

/** J6: ODBC data source names, read from a registry export through the registry stand-in. */
public class SODBCDataSourcesTest {

	@Test
	public void j6_userAndSystemNamesComeFromTheirKeys() throws Exception {
		File reg = new File(Support.tempDir("j6"), "odbc.reg");
		String text = "\uFEFFWindows Registry Editor Version 5.00\r\n\r\n"
				+ "[HKEY_CURRENT_USER\\Software\\ODBC\\ODBC.INI\\ODBC Data Sources]\r\n"
				+ "\"Sales\"=\"MySQL ODBC 5.1 Driver\"\r\n\"dBASE Files\"=\"Microsoft dBase Driver (*.dbf)\"\r\n\r\n"
				+ "[HKEY_CURRENT_USER\\Software\\ODBC\\ODBC.INI\\Sales]\r\n\"Server\"=\"db1\"\r\n\r\n"
				+ "[HKEY_LOCAL_MACHINE\\Software\\ODBC\\ODBC.INI\\ODBC Data Sources]\r\n\"Warehouse\"=\"SQL Server\"\r\n";
		// Written as UTF-16LE with a leading byte order mark, as registry exports are; the Sales
		// subkey must not add a name.
		Files.write(reg.toPath(), text.getBytes(StandardCharsets.UTF_16LE));
		System.setProperty("reg.file", reg.getPath());
		assertEquals(Arrays.asList("Sales", "dBASE Files"), SODBCDataSources.getUserDataSources());
		assertEquals(Arrays.asList("Warehouse"), SODBCDataSources.getSystemDataSources());

		// Rewritten in the platform default encoding with no data sources key, so the user lookup
		// gives null, not an empty list.
		Files.write(reg.toPath(), "[HKEY_CURRENT_USER\\Software\\Other]\n\"A\"=\"B\"\n".getBytes());
		assertNull("a missing key gives null", SODBCDataSources.getUserDataSources());
	}
}
