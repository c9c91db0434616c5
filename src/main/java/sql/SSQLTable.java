package sql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** A class to hold table information */
public class SSQLTable
{
	private String iName = null;
	private int iColumnCount = 0;
	private String iRemarks = null;
	private SSQLColumn[] iColumns = new SSQLColumn[0];
	private String iPrimaryKey = null;
	private String[] iIndexes = new String[0];
	
	/** Fill the fields of table with the data from the result set */
	private static final void fillFromResultSet(SSQLTable table, ResultSet rs) {
		// The count is reset to 0 so that reading the columns counts up from zero.
		table.setColumnCount(0);
		try { table.setName(rs.getString(3)); } catch (SQLException e) {}
		try { table.setRemarks(rs.getString(5)); } catch (SQLException e) {}
	}
	

	/** Return the CREATE table sql statement from a SSQLTable object. 
	An array of: CREATE TABLE sql, ALTER TABLE sql, CREATE index sql* is returned */
	public static final String[] getSqlCreate(SSQLTable table) {
		// Returns 2 + index count statements: [0] CREATE TABLE, [1] ALTER TABLE ... COMMENT, then
		// one CREATE per index. Every column needs a non-null type and nulls value. For example,
		// id INT with nulls "N" plus name VARCHAR(20) with key id gives "CREATE TABLE t (id INT
		// NOT NULL,name VARCHAR(20),PRIMARY KEY(id))".
		String[] rc = new String[2+table.iIndexes.length];
		String sql = "CREATE TABLE "+table.getName()+" (";
		int i;
		for (i=0;i < table.getColumnCount();i++) {
			SSQLColumn column = table.iColumns[i];
			sql += column.getName() + " ";
			String type = column.getType();
			sql += type;
			// Only CHAR and VARCHAR carry a length. Scale is never written.
			if (type.equalsIgnoreCase("CHAR") || type.equalsIgnoreCase("VARCHAR")) {
				sql += "(" + column.getLength() + ")";
			}
			if (column.getNulls().equalsIgnoreCase("N")) {
				sql += " NOT NULL";
			}
			if (column.getDefault() != null && column.getDefault().length()>0) {
				// The default is appended as given, so a string default must bring its own quotes.
				sql += " DEFAULT "+column.getDefault();
			}
			// The comma goes only between columns. The primary key clause adds its own leading
			// comma.
			if (i < table.getColumnCount()-1) {
				sql += ",";
			}
		}
		if (table.getPrimaryKey() != null && table.getPrimaryKey().length()>0) {
			sql += ",PRIMARY KEY("+table.getPrimaryKey()+")";
		}
		sql += ")";
		rc[0] = sql;
		sql = "ALTER TABLE "+table.getName()+" COMMENT = '"+escapeLiteral(table.getRemarks(), true)+"'";
		rc[1] = sql;
		for (i = 0; i < table.iIndexes.length;i++) {
			sql = "CREATE "+table.iIndexes[i];
			rc[i+2] = sql;
		}
		return rc;
	}

	public final String[] getSqlCreate() {
		return SSQLTable.getSqlCreate(this);
	}
	
	/** Build an SSQLTable object from dedicated table definition arrays.
	The definition array must have the following structure:
	name, remarks, (colname, type, length, scale, nullable, label, remarks, default)*
	The indexDefinitions array must have the following structure:
	(index name, unique/index, column list)*
	*/
	public static final void buildFromStringArray(SSQLTable table, String[] definition, String[] indexes) throws SQLException {
		int coldl = 8; // column definition length
		String cname, ctype, length, scale, nullable, label, remark, def;
		int i, o;
		
		if (definition == null || definition.length < 2 || (definition.length-2) % coldl > 0) {
			throw new SQLException("Invalid table definition string (table definition)");
		}
		table.setName(definition[0]);
		table.setRemarks(definition[1]);
		table.setColumnCount((definition.length-2) / coldl);
		o = 1;
		for (i=2;i<definition.length;i+=coldl) {
			cname = definition[i+0];
			ctype = definition[i+1];
			length = definition[i+2];
			scale = definition[i+3];
			nullable = definition[i+4];
			label = definition[i+5];
			remark = definition[i+6];
			def = definition[i+7];
			// A row named "PRIMARY KEY" carries the key column list in its type slot. It ends the
			// loop, so later rows are ignored. The count drops by one because that row was counted
			// as a column.
			if (cname.equalsIgnoreCase("PRIMARY KEY")) {
				// Got the PRIMARY KEY entry
				table.setPrimaryKey(ctype);
				table.setColumnCount(table.getColumnCount()-1);
				break; // Stop further processing
			} else {
				SSQLColumn c = new SSQLColumn();
				// The array grows by one per column. o is the 1-based number of the column being
				// added.
				table.iColumns = Arrays.copyOf(table.iColumns, o);
				table.iColumns[o-1] = c;
				c.setName(cname);
				c.setType(ctype);
				c.setLength(Integer.decode(length));
				c.setScale(Integer.decode(scale));
				if (nullable.equalsIgnoreCase("TRUE")) {
					c.setNulls("Y");
				} else {
					c.setNulls("N");
				}
				c.setLabel(label);
				c.setRemarks(remark);
				c.setDefault(def);
				o++;			
			}
		}
		// Index triples replace any earlier indexes. {"IX1","UNIQUE","A,B"} on table T gives
		// "UNIQUE INDEX IX1 ON T (A,B)", and getSqlCreate prefixes "CREATE ". A null or empty
		// array leaves the indexes unchanged.
		if (indexes != null && indexes.length > 0){
			if (indexes.length %3 >0) {
				throw new SQLException("Invalid table definition string (index)");
			} else {
				table.iIndexes = new String[indexes.length/3];
				String idx;
				for (i = 0;i < indexes.length;i+=3) {
					idx = indexes[i+1]+" INDEX "+indexes[i+0]+" ON "+table.getName()+" ("+indexes[i+2]+")";
					table.iIndexes[i/3]=idx;
				}
			}
		}
	}

	/** Fill the table with the content from the definitions presented in
	the arrays. See buildFromStringArray for info of definition arrays */
	public final void buildFromStringArray(String[] definition, String[] indexes) throws SQLException {
		SSQLTable.buildFromStringArray(this,definition, indexes);
	}
	
	/** Fills table iColumns array with the found table columns */
	public static final void readColumnDefinitionsFromConnection(SSQLTable table, SConnection con) throws SQLException {
		// Appends to the existing count and array. Each column runs its own lookup through the
		// SSQLColumn constructor.
		ResultSet rs;
		DatabaseMetaData dbmd = con.getMetaData();
		rs = dbmd.getColumns(null,null,table.getName(),null);
		while (rs.next()) {
			table.setColumnCount(table.getColumnCount()+1);
			SSQLColumn c = new SSQLColumn(con,table,rs.getString(4));
			table.iColumns = Arrays.copyOf(table.iColumns, table.getColumnCount());
			table.iColumns[table.getColumnCount()-1] = c;
			// Re-read the resultset, otherwise it will stop after reading one column
			rs.close();
			rs = dbmd.getColumns(null,null,table.getName(),null);
			// Calling next() count times puts the cursor on the last column already read, so the
			// loop's next() moves to the following one.
			for (int i=0;i<table.getColumnCount();i++) {
				rs.next();
			}
		}
		rs.close();

		// Sort the columns array on column ordinal position as it is used in other routines as reference
		SSQLColumn tmp;
		// The sort is by ordinal, with smaller positions first.
		if (table.iColumns != null) {
			for (int i =0;i<table.iColumns.length-1;i++) {
				for (int j=i+1;j<table.iColumns.length;j++) {
					if (table.iColumns[i].getOrdinal() > table.iColumns[j].getOrdinal()) {
						// Swap array elements
						tmp = table.iColumns[i];
						table.iColumns[i] = table.iColumns[j];
						table.iColumns[j] = tmp;
						i=0;
						j=1;
					}
				}
			}
		}
	}

	
	/**
	 * Returns "" for an unknown vendor, when no row comes back, or when the query fails. MySQL
	 * reads the Comment column of SHOW TABLE STATUS. The finally block releases the statement on
	 * every path.
	 */
	public static final String readCommentFromConnection(String tableName, SConnection con) throws SQLException {
		// Get the table label/remark field, this information is stored differently per system
		String sql = "";
		DatabaseMetaData dbmd = con.getMetaData();
		String dbVendor = dbmd.getDatabaseProductName();
		if (dbVendor.equalsIgnoreCase("MYSQL")) {
			sql = "SHOW TABLE STATUS FROM "+con.getDatabase()+" LIKE '"+escapeLiteral(tableName, true)+"'";
		} else if (dbVendor.equalsIgnoreCase("SQLBASE")) {
			sql = "SELECT Remarks FROM SYSTABLES WHERE Name='"+escapeLiteral(tableName, false)+"'";
		}
		
		if (sql.length()>0) {
			SStatement stmt = con.getStatement();
			try {
				ResultSet rs = stmt.executeQuery(sql);
				if (rs.next()) {
					if (dbVendor.equalsIgnoreCase("MYSQL")) {
						return rs.getString("Comment");
					} else {
						return rs.getString(1);
					}
				}
			} catch (SQLException sqle) {
			} finally {
				con.releaseStatement(stmt);
			}
		}
		return "";
	}
	
	/** Fills the passed table object with the table comment/label/remarks field */
	public static final void readCommentFromConnection(SSQLTable table, SConnection con) throws SQLException {
		// Remarks always become the queried value, and "" replaces the metadata remark when
		// nothing is found.
		try {
			table.setRemarks(SSQLTable.readCommentFromConnection(table.getName(), con));
		} catch (SQLException e) {}
	}

	
	/** Sets the primary key of this table from the found primary key constraints */
	public static final void readPKConstraintsFromConnection(SSQLTable table, SConnection con) throws SQLException {
		// Key columns are joined with commas in key order. For example, ID and CODE give
		// "ID,CODE". Columns of other keys, such as a unique index, are not part of it. With no
		// rows or a failed query the primary key is left unchanged.
		String sql = "";
		DatabaseMetaData dbmd = con.getMetaData();
		String dbVendor = dbmd.getDatabaseProductName();
		if (dbVendor.equalsIgnoreCase("MYSQL")) {
			sql = "SELECT DISTINCT Column_Name FROM information_schema.Key_Column_Usage WHERE Table_Name='"+escapeLiteral(table.getName(), true)+"' AND Table_Schema='"+escapeLiteral(con.getDatabase(), true)+"' AND Constraint_Name='PRIMARY'"+" ORDER BY Ordinal_Position";
		} else if (dbVendor.equalsIgnoreCase("SQLBASE")) {
			sql = "SELECT DISTINCT Colname FROM SYSPKCONSTRAINTS WHERE Name='"+escapeLiteral(table.getName(), false)+"' ORDER BY PKColSeqNum";
		}
		
		if (sql.length()>0) {
			SStatement stmt = con.getStatement();
			try {
				ResultSet rs;
				String idx = "";
				// Get the primary key constraints, this information is stored differently per system
				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					idx += rs.getString(1) + ",";
				}
				if (idx.length() > 0) {
					// Drops the trailing comma.
					idx = idx.substring(0,idx.length()-1);
					table.setPrimaryKey(idx);
				}
			} catch (Exception e) {
			} 
			con.releaseStatement(stmt);
		}
	}
	
	/** Fills the indexes array of this table with the found index constraints */
	public static final void readIndexesFromConnection(SSQLTable table, SConnection con) throws SQLException {
		// MySQL runs no query and leaves the indexes unchanged. On SQLBase the rows of each index
		// name go into one entry, ruled by its first row, and each entry is appended to the array.
		// Rows (U,A,A,IX1),(U,B,D,IX1) give "UNIQUE INDEX IX1 ON T (A ASC,B DESC)".
		String sql = "";
		DatabaseMetaData dbmd = con.getMetaData();
		String dbVendor = dbmd.getDatabaseProductName();
		if (dbVendor.equalsIgnoreCase("MYSQL")) {
			sql = "";
		} else if (dbVendor.equalsIgnoreCase("SQLBASE")) {
			sql = "SELECT A.UniqueRule,B.ColName,B.Ordering,B.IXName FROM SysIndexes A,SysKeys B WHERE A.TBName='"+escapeLiteral(table.getName(), false)+"' AND A.Name=B.IXName ORDER BY B.ColSeq";
		}
		
		if (sql.length()>0) {
			SStatement stmt = con.getStatement();
			try {
				// Get the index constraints, this information is stored differently per system
				String uniqueRule, colName, ordering, ixname;
				ResultSet rs = stmt.executeQuery(sql);
				// The rows come ordered by column position, so the indexes' rows interleave.
				Map<String,String> idxs = new LinkedHashMap<String,String>();
				while (rs.next()) {
					uniqueRule = rs.getString(1);
					colName = rs.getString(2);
					ordering = rs.getString(3);
					ixname = rs.getString(4);
					String idx = idxs.getOrDefault(ixname, "");
					if (idx.length()==0) {
						if (uniqueRule.equalsIgnoreCase("U")) {
							idx += "UNIQUE INDEX "+ixname+" ON "+table.getName()+" (";
						} else {
							idx += "INDEX "+ixname+" ON "+table.getName()+" (";
						}
					}
					idx += colName;
					if (ordering.equalsIgnoreCase("A")) {
						idx += " ASC,";
					} else {
						idx += " DESC,";
					}
					idxs.put(ixname, idx);
				}
				for (String idx : idxs.values()) {
					// Swaps the trailing comma for the closing parenthesis.
					idx = idx.substring(0,idx.length()-1)+")";
					table.iIndexes = Arrays.copyOf(table.iIndexes, table.iIndexes.length+1);
					table.iIndexes[table.iIndexes.length-1] = idx;
				}
			} catch (Exception e) {
				sql = "";
			}
			con.releaseStatement(stmt);
		}
	}
	
	public static final void readFromConnection(SSQLTable table, SConnection con) throws SQLException {
		ResultSet rs;
		DatabaseMetaData dbmd = con.getMetaData();
		// The name goes in as a pattern, so only an exact, case-insensitive match fills the table.
		rs = dbmd.getTables(null,null,table.getName(),null);
		while (rs.next()) {
			if (rs.getString(3).equalsIgnoreCase(table.getName())) {
				fillFromResultSet(table,rs);
				break;
			}
		}
		
		// The columns use the table name set above. The comment read that follows replaces the
		// remark taken from getTables.
		SSQLTable.readColumnDefinitionsFromConnection(table,con);

		SSQLTable.readCommentFromConnection(table,con);
		
		SSQLTable.readPKConstraintsFromConnection(table,con);
		
		SSQLTable.readIndexesFromConnection(table,con);
	}
	
		
	public final void readFromConnection(SConnection con) throws SQLException {
		SSQLTable.readFromConnection(this,con);
	}
	
	/** Escape a value for use inside a single quoted SQL string literal */
	private static String escapeLiteral(String value, boolean backslashEscapes) {
		String s = String.valueOf(value);
		if (backslashEscapes) {
			s = s.replace("\\", "\\\\");
		}
		return s.replace("'", "''");
	}

	
	/** Empty constructor */
	public SSQLTable() {		
	}

	public SSQLTable(String[] tableDefinition, String[] indexDefinition) throws SQLException {
		super();
		SSQLTable.buildFromStringArray(this,tableDefinition,indexDefinition);
	}
	
	public SSQLTable(SConnection con, String tableName) throws SQLException {

		super();
		// The name must be set before the read, because every lookup uses it.
		this.setName(tableName);
		this.readFromConnection(con);
	}

	/** Get the table name */
	public final String getName() { return iName; }

	/** Set the table name */
	public final void setName(String name) { iName = name; }
	
	/** Get the number of columns in this table */
	public final int getColumnCount() { return iColumnCount; }
	
	/** Specify the number of columns in this table */
	public final void setColumnCount(int columnCount) { iColumnCount = columnCount; }
	
	/** Get the remarks for this table */
	public final String getRemarks() { return iRemarks; }
	
	/** Set the remarks for this table */
	public final void setRemarks(String remarks) { iRemarks = remarks; }

	/** Get the primary key constraint for this table */
	public final String getPrimaryKey() { return iPrimaryKey; }

	/** Set the primary key constraint for this table */
	public final void setPrimaryKey(String primaryKey) { iPrimaryKey = primaryKey; }
	
}
