/*
 * Tests SSQLTable, which turns a flat definition array plus an index triple into CREATE TABLE,
 * table comment and CREATE INDEX statements, and reads the same shape back from a live connection.
 * It also checks how a table's version comment is found in a script. A proxy connection that
 * records each query shows that the product name the connection reports makes the readers query
 * that product's own catalog tables.
 */
package sql;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import sql.lock.SDSLockSettings;
import support.Support;

/** J5: table definitions. */
public class SSQLTableTest {
	static SConnection con;

	@BeforeClass
	public static void connect() throws Exception {
		con = Support.freshConnection("j5");
	}

	/**
	 * After the table name and version come groups of eight: column name, type, length, scale,
	 * nullable flag, two more fields and a default. A group named PRIMARY KEY lists the key
	 * columns instead.
	 */
	static final String[] DEFINITION = {
		"ORDERS", "V2.1.0",
		"ID", "INT", "0", "0", "FALSE", "", "", "",
		"NAME", "VARCHAR", "40", "0", "TRUE", "", "", "'none'",
		"PRIMARY KEY", "ID", "", "", "", "", "", "",
	};

	@Test
	public void j5_definitionArraysGiveTheSqlThatMakesTheTable() throws Exception {
		// The index array gives a name, a kind and a column list, which become the third
		// statement.
		SSQLTable t = new SSQLTable(DEFINITION, new String[] {"XAK_NAME", "UNIQUE", "NAME ASC"});
		String[] sql = t.getSqlCreate();
		assertArrayEquals(new String[] {
			"CREATE TABLE ORDERS (ID INT NOT NULL,NAME VARCHAR(40) DEFAULT 'none',PRIMARY KEY(ID))",
			"ALTER TABLE ORDERS COMMENT = 'V2.1.0'",
			"CREATE UNIQUE INDEX XAK_NAME ON ORDERS (NAME ASC)"}, sql);
		con.executeSql(sql[0]);
		con.executeSql(sql[1]);
		SSQLTable read = new SSQLTable(con, "ORDERS");
		assertEquals("V2.1.0", read.getRemarks());
		assertEquals("ID", read.getPrimaryKey());
		assertEquals(2, read.getColumnCount());
		// The definition read back from the server produces no NOT NULL or DEFAULT clause, unlike
		// the one built from the array.
		assertEquals("CREATE TABLE ORDERS (ID INT,NAME VARCHAR(40),PRIMARY KEY(ID))", read.getSqlCreate()[0]);
		con.executeSql(sql[2]);
		assertEquals(1, Support.count(con, "SELECT COUNT(*) FROM information_schema.STATISTICS WHERE TABLE_SCHEMA='j5' AND INDEX_NAME='XAK_NAME'"));
		// The unique index made after creation does not replace ID as the primary key.
		assertEquals("a unique index is no primary key", "ID", new SSQLTable(con, "ORDERS").getPrimaryKey());
	}

	@Test
	public void j5_badDefinitionsAreRefused() {
		try {
			// The two fields after the name and version do not make a whole column group, so the
			// definition is refused.
			new SSQLTable(new String[] {"T", "V1", "A", "INT"}, null);
			fail();
		} catch (SQLException e) {
			assertEquals("Invalid table definition string (table definition)", e.getMessage());
		}
		try {
			// An index array of two fields has no column list.
			new SSQLTable(new String[] {"T", "V1"}, new String[] {"IX", "UNIQUE"});
			fail();
		} catch (SQLException e) {
			assertEquals("Invalid table definition string (index)", e.getMessage());
		}
	}

	@Test
	public void j5_aScriptsTableVersionIsFound() throws Exception {
		String script = "CREATE TABLE A (X INT);\nALTER TABLE `USERS` COMMENT='V1.2.0';\nALTER TABLE A COMMENT='V3';\n";
		// Table names match regardless of case and backquotes, and a table that the script never
		// comments on gives an empty string.
		assertEquals("V1.2.0", SSQLUtils.getTableVersionFromSqlScript(new StringReader(script), "users"));
		assertEquals("V3", SSQLUtils.getTableVersionFromSqlScript(new StringReader(script), "A"));
		assertEquals("", SSQLUtils.getTableVersionFromSqlScript(new StringReader(script), "B"));
		// The bundled lock.sql must carry the same version as the lock settings' current version.
		assertEquals(SDSLockSettings.getCurVersion(), SSQLUtils.getTableVersionFromSqlScript(
				SDSLockSettings.class.getResource("lock.sql"), SDSLockSettings.getResourceTableName()));
	}

	@Test
	public void j5_sqlBaseIsAskedInItsOwnCatalog() throws Exception {
		SConnection sqlBase = Support.connect("j5");
		List<String> sqls = new ArrayList<>();
		sqlBase.setConnection(Support.productConnection("SQLBase", sqls,
				new Object[][] {{"U", "A", "A", "IX1"}, {"N", "C", "A", "IX2"}, {"U", "B", "D", "IX1"}}));
		SSQLTable t = new SSQLTable();
		t.setName("T");
		SSQLTable.readCommentFromConnection(t, sqlBase);
		assertEquals("U", t.getRemarks());
		SSQLTable.readPKConstraintsFromConnection(t, sqlBase);
		assertEquals("U,N,U", t.getPrimaryKey());
		SSQLTable.readIndexesFromConnection(t, sqlBase);
		// Rows with the same index name, IX1, merge into one statement, where U marks it unique
		// and A or D gives ASC or DESC. Indexes follow the create and comment statements, from
		// position 2 onward.
		assertEquals("CREATE UNIQUE INDEX IX1 ON T (A ASC,B DESC)", t.getSqlCreate()[2]);
		assertEquals("CREATE INDEX IX2 ON T (C ASC)", t.getSqlCreate()[3]);
		// Exactly these three queries, in this order, reach the connection.
		assertEquals(Arrays.asList("SELECT Remarks FROM SYSTABLES WHERE Name='T'",
				"SELECT DISTINCT Colname FROM SYSPKCONSTRAINTS WHERE Name='T' ORDER BY PKColSeqNum",
				"SELECT A.UniqueRule,B.ColName,B.Ordering,B.IXName FROM SysIndexes A,SysKeys B WHERE A.TBName='T' AND A.Name=B.IXName ORDER BY B.ColSeq"), sqls);
	}
}
