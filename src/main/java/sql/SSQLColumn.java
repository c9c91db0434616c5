package sql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/** A class to hold column information */
public class SSQLColumn
{
	String iName = null;
	SSQLTable iTable = null; 
	String iCreator = null;
	int iOrdinal = 0;
	String iType = null;
	int iLength = 0;
	int iScale = 0;
	String iNulls = null;
	String iRemarks = null;
	String iLabel = null;
	String iDefault = null;
	
	/** Fill the fields of column with the data from the result set */
	private static final void fillFromResultSet(SSQLColumn column, ResultSet rs) {
		try { column.setOrdinal(rs.getInt(17)); } catch (SQLException e) {}
		try { column.setType(rs.getString(6)); } catch (SQLException e) {}
		try { column.setLength(rs.getInt(7)); } catch (SQLException e) {}
		try { column.setScale(rs.getInt(9)); } catch (SQLException e) {}
		try { column.setNulls(rs.getString(18)); } catch (SQLException e) {}
		try { column.setRemarks(rs.getString(12)); } catch (SQLException e) {}
		column.setLabel("");
	}
	
	/**
	 * Reads the metadata for col, whose name and table must already be set.
	 */
	public static final void readFromConnection(SSQLColumn col, SConnection con) throws SQLException {
		String sql;
		ResultSet rs;
		DatabaseMetaData dbmd = con.getMetaData();
		// Names go in as patterns, so '_' or '%' can match other columns. Only the first row whose
		// name equals the column name, ignoring case, is used.
		rs = dbmd.getColumns(null,null,col.getTable().getName(),col.getName());
		while (rs.next()) {
			if (rs.getString(4).equalsIgnoreCase(col.getName())) {
				fillFromResultSet(col,rs);
				break;
			}
		}
		rs.close();
		
		// Get the comment/label/remark field, this information is stored differently per system
		sql = "";
		// On MySQL and SQLBase the remark from this query replaces the one from the metadata.
		// Other vendors keep the metadata remark.
		String dbVendor = dbmd.getDatabaseProductName();
		if (dbVendor.equalsIgnoreCase("MYSQL")) {
			// MySQL literals also get their backslashes doubled. The SQLBase query below only
			// doubles quotes.
			sql = "SELECT Column_Comment FROM `information_schema`.`COLUMNS` WHERE Table_Schema='" + escapeLiteral(con.getDatabase(), true) + "' AND Table_Name='" + escapeLiteral(col.getTable().getName(), true) + "' AND Column_Name='" + escapeLiteral(col.getName(), true) + "'";
		} else if (dbVendor.equalsIgnoreCase("SQLBASE")) {
			sql = "SELECT Remarks FROM SYSCOLUMNS WHERE Name='" + escapeLiteral(col.getName(), false) + "' AND TBName='" + escapeLiteral(col.getTable().getName(), false) + "'";
		}
		
		if (sql.length()>0) {
			SStatement stmt = con.getStatement();
			// A failing remark query is ignored and leaves the earlier remark in place. The
			// statement is released afterwards in either case.
			try {
				rs = stmt.executeQuery(sql);
				if (rs.next()) {
					col.setRemarks(rs.getString(1));
				}
			} catch (Exception e) {}
			con.releaseStatement(stmt);
		}
	}
	
	public final void readFromConnection(SConnection con) throws SQLException {
		SSQLColumn.readFromConnection(this,con);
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
	public SSQLColumn() {		
	}
	
	/** Default constructor, reads a column definition from database */
	public SSQLColumn(SConnection con, SSQLTable table, String name) throws SQLException {
		super();
		// Name and table must be set before the read, because the lookup uses both.
		this.setName(name);
		this.setTable(table);
		this.readFromConnection(con);
	}

	/** Get the column name */
	public final String getName() { return iName; }
	
	/** Set the column name */
	public final void setName(String name) { iName = name; }
	
	/** Get the table to whom this column belongs */
	public final SSQLTable getTable() { return iTable; }
	
	/** Set the table to whom this column belongs */
	public final void setTable(SSQLTable table) { iTable = table; }
	
	/** Get the column creator (user) */
	public final String getCreator() { return iCreator; }

	/** Set the column creator (user) */
	public final void setCreator(String creator) { iCreator = creator; }

	/** Get the column ordinal position */
	public final int getOrdinal() { return iOrdinal; }
	
	/** Set the column ordinal position */
	public final void setOrdinal(int ordinal) { iOrdinal = ordinal; }
	
	/** Get the column type */
	public final String getType() { return iType; }
	
	/** Set the column type */
	public final void setType(String type) { iType = type; }
	
	/** Get the column length */
	public final int getLength() { return iLength; }

	/** Set the column length */
	public final void setLength(int length) { iLength = length; }
	
	/** Get the column scale */
	public final int getScale() { return iScale; }

	/** Set the column scale */
	public final void setScale(int scale) { iScale = scale; }
	
	/** Get the column nullability */
	public final String getNulls() { return iNulls; }

	/** Set the column nullability */
	public final void setNulls(String nulls) { iNulls = nulls; }

	/** Get the remarks for this column */
	public final String getRemarks() { return iRemarks; }
	
	/** Set the remarks for this column */
	public final void setRemarks(String remarks) { iRemarks = remarks; }

	/** Get the column label */
	public final String getLabel() { return iLabel; }
	
	/** Set the column label */
	public final void setLabel(String label) { iLabel = label; }
	
	/** Get the default value */
	public String getDefault() { return iDefault;	}
	
	/** Set the default value */
	public void setDefault(String defaultValue) { iDefault = defaultValue; }
	
}
