/*
 * Exercises SConnection against a freshly emptied database j4 through one connection shared by all
 * tests and made once before them. The tests run plain SQL, scripts read from a reader, a path and
 * a URL, and statements borrowed from and returned to a pool, including from four threads at once.
 * One test starts a child JVM through main, whose class path lacks the driver, to show that the
 * driver jar is found through a system preference key. The last test puts in a proxy JDBC
 * connection whose metadata reports another product, so SDSServer.translateSql rewrites SQL for
 * that product only.
 */
package sql;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import prefs.SPreferences;
import prefs.SPrefs;
import support.Support;

/** J4: connections. */
public class SConnectionTest {
	static SConnection con;

	@BeforeClass
	public static void connect() throws Exception {
		con = Support.freshConnection("j4");
	}

	@Test
	public void j4_connectsRunsSqlAndScriptsAndPoolsStatements() throws Exception {
		assertSame(con, SConnection.getApplicationDefault());
		// The connection ID is checked three ways: the server's own CONNECTION_ID(), SDSServer and
		// the server object's UID must all agree.
		assertEquals(Support.count(con, "SELECT CONNECTION_ID()"), SDSServer.getConnectionId(con));
		assertEquals(con.getServer().getUID(), SDSServer.getConnectionId(con));
		assertTrue(Arrays.asList(con.getDatabaseNames()).contains("j4"));
		assertTrue(Arrays.asList(SConnection.getDatabaseNames(Support.DRIVER, Support.URL, Support.USER, Support.PASSWORD)).contains("j4"));

		con.executeSql("CREATE TABLE T1 (ID INT, NAME VARCHAR(20))");
		assertTrue(con.executeSqlNoEx("INSERT INTO T1 VALUES (1,'a')"));
		// executeSqlNoEx reports the failure by returning false instead of throwing, so the bad
		// table name leaves the test running.
		assertFalse(con.executeSqlNoEx("INSERT INTO NO_SUCH_TABLE VALUES (1)"));
		// lines are joined with a line break, a trailing ';' ends a statement, the last one needs none
		con.executeSqlScript(new StringReader("INSERT INTO T1\nVALUES (2,\n'b');\nINSERT INTO T1 VALUES (3,'c')\n"));
		File script = new File(Support.tempDir("j4"), "s.sql");
		Files.write(script.toPath(), "INSERT INTO T1 VALUES (4,'d');\n".getBytes());
		con.executeSqlScript(script.getPath());
		con.executeSqlScript(script.toURI().toURL());
		// Five rows: one plain insert, two from the reader script, and row 4 twice, once through
		// the path and once through the URL.
		assertEquals(5, Support.count(con, "SELECT COUNT(*) FROM T1"));
		// Row 2's statement spanned three lines, so this shows that the joined text kept the
		// quoted value whole.
		assertEquals("b", Support.string(con, "SELECT NAME FROM T1 WHERE ID=2"));

		SStatement s1 = con.getStatement();
		SStatement s2 = con.getStatement();
		assertNotSame(s1, s2);
		// Released statements go back to the pool, and the next getStatement must hand one of them
		// out again instead of making a new one.
		con.releaseStatement(s1);
		con.releaseStatement(s2);
		SStatement again = con.getStatement();
		assertTrue(again == s1 || again == s2);
		// With one of the two pooled statements on loan, the next call gets the other one or a new
		// one, never the one already out.
		SStatement other = con.getStatement();
		assertNotSame(again, other);
		// A statement with a scrolling result set type and read-only concurrency must not come
		// from the pool of default statements.
		SStatement scroll = con.getStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
		assertNotSame(s1, scroll);
		assertNotSame(s2, scroll);
	}

	@Test
	public void j4_threadsSharingAConnectionNeverGetTheSameStatement() throws Exception {
		// Each thread adds the statement it holds, so a failed add means another thread holds the
		// same statement at the same time.
		Set<SStatement> onLoan = ConcurrentHashMap.newKeySet();
		AtomicInteger twice = new AtomicInteger();
		List<Thread> threads = new ArrayList<>();
		for (int t = 0; t < 4; t++) threads.add(new Thread(() -> {
			// Any exception adds a large number, so a thread that throws fails the final check
			// even without a double loan.
			try {
				for (int n = 0; n < 5000; n++) {
					SStatement s = con.getStatement();
					if (!onLoan.add(s)) twice.incrementAndGet();
					// Removed before the release, so the next thread to borrow this statement does
					// not find it still marked as on loan.
					onLoan.remove(s);
					con.releaseStatement(s);
				}
			} catch (Exception e) { twice.addAndGet(1000000); }
		}));
		for (Thread t : threads) t.start();
		for (Thread t : threads) t.join();
		assertEquals(0, twice.get());
	}

	/** Child process, without the driver on its class path: connects with args url, database, user, password. */
	public static void main(String[] args) throws Exception {
		// The database comes from args[1] and the URL from args[0], matching the constructor's
		// order; exit code 0 means the query answered 1.
		SConnection c = new SConnection(Support.DRIVER, args[1], args[0], args[2], args[3]);
		System.exit(Support.count(c, "SELECT 1") == 1 ? 0 : 1);
	}

	@Test
	public void j4_aDriverJarNamedInTheSystemIniIsLoaded() throws Exception {
		// The jar path is taken from the code source of the driver class as loaded in this JVM.
		String jar = new File(Class.forName(Support.DRIVER).getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The child's class path holds only the project's compiled classes and tests, so it can
		// reach the driver only through the preference.
		String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath();
		ProcessBuilder child = Support.child(cp, getClass(), Support.URL, "j4", Support.USER, Support.PASSWORD);
		SPreferences system = SPrefs.getPreferencesInstance(null, SPrefs.TRY_DEFAULT_SYS);
		// The key is the driver class name plus .jar in the jdbc.driver.jars node; deleting and
		// flushing it first shows that the child fails without it.
		system.tryDelKey(Support.DRIVER + ".jar", "jdbc.driver.jars");
		system.flush();
		assertNotEquals("without the jar the driver class is missing", 0, child.start().waitFor());
		system.put(Support.DRIVER + ".jar", jar, "jdbc.driver.jars");
		system.flush();
		assertEquals(0, child.start().waitFor());
	}

	@Test
	public void j4_translateSqlRewritesOnlyForSqlBase() throws Exception {
		String sql = "ALTER TABLE T1 COMMENT = 'V1' ; SELECT NOW()";
		// On the live server the SQL comes back unchanged.
		assertEquals(sql, SDSServer.translateSql(sql, con));
		SConnection sqlBase = Support.connect("j4");
		List<String> sqls = new ArrayList<>();
		// setConnection replaces the JDBC connection under sqlBase with a proxy whose metadata
		// names the other product and whose queries return no rows.
		sqlBase.setConnection(Support.productConnection("SQLBase", sqls, new Object[0][]));
		assertEquals("COMMENT ON TABLE  T1  IS  'V1' ; SELECT @NOW()", SDSServer.translateSql(sql, sqlBase));
		// For this product the connection ID comes back as 0.
		assertEquals(0, SDSServer.getConnectionId(sqlBase));
	}
}
