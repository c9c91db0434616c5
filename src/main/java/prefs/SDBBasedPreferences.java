package prefs;

import application.SApplication;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import sql.SConnection;
import sql.SSQLTable;
import sql.SStatement;

/**
 * Implementation of the SAbstractPrefernces class for storage of Preference data in a database table.
 * 
 * @see			SAbstractPreferences
 */
public class SDBBasedPreferences extends SAbstractPreferences implements SPreferencesListener, Comparable<SPreferencesListener>{

	private SConnection iConnection = null;
	private String iTableName = DEFAULTTABLENAME;
	/**
	 * Set by setUser; every query and insert is scoped to this value.
	 */
	private String iNodeName = "";
	private static final String DEFAULTTABLENAME = "PREFERENCES";
	/**
	 * The version of the table structure definition.
	 */
	private static final String TABLEVERSION = "V1.0.0";

	/**
	 * Doubles single quotes so the text can be placed in an SQL string literal.
	 */
	private static String sqlQuote(String text) {
		// Example: it's becomes it''s. A null stays null, and StringBuilder then appends it as the
		// text null.
		return text == null ? null : text.replace("'", "''");
	}

	private final String getWhere(String key, String section) {
		String nodeName = getNodeName();
		// Every statement is scoped to this node. Section and key narrow it only when they are
		// non-empty, so an empty key in doDelKey removes the whole section, and an empty section
		// matches every section of the node. Example: node "PC1", section "ui", key "w" gives "
		// WHERE Node='PC1' AND Section='ui'  AND Entry='w' ".
		String rc = new StringBuilder(" WHERE Node='").append(sqlQuote(nodeName)).append("'").toString();
		if ((section != null) && (section.length() > 0)) { rc += " AND Section='" + sqlQuote(section) + "' ";}
		if ((key != null) && (key.length() > 0)) { rc += " AND Entry='" + sqlQuote(key) + "' ";}
		return rc;
	}
	/**
	 * Convenience method to get the prefereces out of a UserPreferences table.
	 * 
	 * @param	name	the name to use
	 * @return	the SPreferences object as an SDBBasedPrefernces object, null if the SDBBasedPrefernces could not be found.
	 */
	public static SPreferences tryToGetPreferences(String name) {
		return tryToGetPreferences(name, true);
	}
	/**
	 * Convenience method to get the prefereces out of a UserPreferences table.
	 * 
	 * @param	name	the name to use
	 * @param	userpref 	set this to true, if the preferences are for this user.
	 * @return	the SPreferences object as an SDBBasedPrefernces object, null if the SDBBasedPrefernces could not be found.
	 */
	public static SPreferences tryToGetPreferences(String name, boolean userpref) {
		return tryToGetPreferences(null, name, userpref);
	}
	/**
	 * Convenience method to get the prefereces out of a UserPreferences table.
	 * 
	 * @param	con		the connection to use
	 * @return	the SPreferences object as an SDBBasedPrefernces object, null if the SDBBasedPrefernces could not be found.
	 */
	public static SPreferences tryToGetPreferences(SConnection con) {
		return tryToGetPreferences(con, true);
	}
	/**
	 * Convenience method to get the prefereces out of a UserPreferences table.
	 * 
	 * @param	con		the connection to use
	 * @param	userpref 	set this to true, if the preferences are for this user.
	 * @return	the SPreferences object as an SDBBasedPrefernces object, null if the SDBBasedPrefernces could not be found.
	 */
	public static SPreferences tryToGetPreferences(SConnection con, boolean userpref) {
		return tryToGetPreferences(con, DEFAULTTABLENAME, userpref);
	}
	/**
	 * Convenience method to get the prefereces out of a UserPreferences table.
	 * 
	 * @param	con		the connection to use
	 * @param	name 	the name to use
	 * @param	userpref 	set this to true, if the preferences are for this user.
	 * @return	the SPreferences object as an SDBBasedPrefernces object, null if the SDBBasedPrefernces could not be found.
	 */
	public static SPreferences tryToGetPreferences(SConnection con, String name, boolean userpref) {
		// Without an explicit or a default connection there is nothing to store into, so null is
		// returned.
		if ((con == null) && (SApplication.getDefaultConnection()==null)) return null;
		SDBBasedPreferences p = new SDBBasedPreferences();
		try {
			// The instance listens to itself so that setName fires nameAboutToChange, which
			// creates the table. The connection must therefore be set before setName, and also
			// before setUser, which may fall back to the connection's user name.
			p.addListener(p);
			if (con==null) {
				p.setConnection(SApplication.getDefaultConnection());
			} else {
				p.setConnection(con);
			}	
			p.setUser(userpref);
			p.setName(name);
		} catch (SPreferencesException e) {
			p = null;
		}		
		return p;
	}
	/**
	 * On the nameAboutToChange event, we will try to create the table.
	 * 
	 * @param evt An SPreferencesEvent.
	 * @see SPreferencesEvent
	 */
	void nameAboutToChange(SPreferencesEvent evt) throws SPreferencesException {
		flush();
		String tableName = evt.getNewValue();
		String[] tableDefinition = {
				tableName,TABLEVERSION,
				"Node","CHAR","250","0","FALSE","","","",
				"Section","CHAR","250","0","FALSE","","","",
				"Entry","CHAR","250","0","FALSE","","","",
				"Value","CHAR","250","0","TRUE","","",""
		};

		// The unique index spans Node, Section and Entry. doPut relies on a duplicate insert failing so
		// that it can switch to UPDATE.
		String[] indexDefinition = {"XAK_PREFERENCES","UNIQUE","Node ASC,Section ASC,Entry ASC"};
		String[] sqlCreate = null;
		String comment = "";
		try {
			// A missing table or an unreadable comment leaves the comment empty, which fails the
			// version check and triggers creation.
			comment = SSQLTable.readCommentFromConnection(tableName,getConnection());
		}
		catch (SQLException ignored) {}
		// The table comment carries the structure version. Only a comment starting with
		// TABLEVERSION skips the create statements.
		if (!comment.startsWith(TABLEVERSION)) {
			SSQLTable table = null;
			try {
				table = new SSQLTable(tableDefinition,indexDefinition);
				sqlCreate = table.getSqlCreate();
				for (String aSqlCreate : sqlCreate) {
					getConnection().executeSqlNoEx(aSqlCreate);
				}
				// iTableName switches only once the table is known to exist or has been created.
				// On SQLException the old name stays and the exception is rethrown.
				iTableName = tableName;
				return;
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SPreferencesException(e);
			}
		} 
		iTableName = tableName;
	}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void sectionAboutToChange(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void keyAboutToRequest(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void keyAboutToChange(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void keyAboutToDelete(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void sectionAboutToDelete(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void nameChanged(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void sectionChanged(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void keyRequested(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void keyChanged(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void keyDeleted(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void sectionDeleted(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void keyListAboutToRequest(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void keyListRequested(SPreferencesEvent evt) throws SPreferencesException {
	}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void sectionListAboutToRequest(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * Implementation of the Listener interface.
	 * 
	 * @param evt
	 */
	void sectionListRequested(SPreferencesEvent evt) throws SPreferencesException {}
	/**
	 * As a listener, the SDBBasedPreferences simply dispatches the events.
	 * Mode ABOUT_TO means "about to change", mode DONE means "changed".
	 * 
	 * @see SPreferencesEvent
	 * @see SPreferencesListener#dispatchEvent(SPreferencesEvent)
	 */
	@Override
	public void dispatchEvent(SPreferencesEvent evt) throws SPreferencesException {

		// Modes other than ABOUT_TO and DONE, and unknown actions, are ignored.
		if (evt.getMode() == SPreferencesEvent.ABOUT_TO) {
			switch (evt.getAction()) {
			case SPreferencesEvent.NAME_CHANGE:nameAboutToChange(evt);break;
			case SPreferencesEvent.SECTION_CHANGE:sectionAboutToChange(evt);break;
			case SPreferencesEvent.KEY_REQUEST:keyAboutToRequest(evt);break;
			case SPreferencesEvent.KEY_CHANGE:keyAboutToChange(evt);break;
			case SPreferencesEvent.SECTIONLIST_REQUEST:sectionListAboutToRequest(evt);break;
			case SPreferencesEvent.KEYLIST_REQUEST:keyListAboutToRequest(evt);break;
			case SPreferencesEvent.KEY_DELETE:keyAboutToDelete(evt);break;
			case SPreferencesEvent.SECTION_DELETE:sectionAboutToDelete(evt);break;
			}
		} else if (evt.getMode() == SPreferencesEvent.DONE) {
			switch (evt.getAction()) {
			case SPreferencesEvent.NAME_CHANGE:nameChanged(evt);break;
			case SPreferencesEvent.SECTION_CHANGE:sectionChanged(evt);break;
			case SPreferencesEvent.KEY_REQUEST:keyRequested(evt);break;
			case SPreferencesEvent.KEY_CHANGE:keyChanged(evt);break;
			case SPreferencesEvent.SECTIONLIST_REQUEST:sectionListRequested(evt);break;
			case SPreferencesEvent.KEYLIST_REQUEST:keyListRequested(evt);break;
			case SPreferencesEvent.KEY_DELETE:keyDeleted(evt);break;
			case SPreferencesEvent.SECTION_DELETE:sectionDeleted(evt);break;
			}
		}
	}
	/**
	 * Executes the given delete statement on the database.
	 * @param sql the delete statement
	 */
	private void doDel(String sql) throws SPreferencesException {
		SStatement stmt = null;
		try {
			stmt = getConnection().getStatement();
			stmt.execute(sql);
		} catch (SQLException e) {
			throw new SPreferencesException(e);
		} finally {
			// The statement is released even when execute fails.
			if (stmt != null) {getConnection().releaseStatement(stmt);}
		}
	}
	/**
	 * Removes this entire key from the database.
	 * 
	 * @param key
	 * @param section 
	 */
	@Override
	public void doDelKey(String key,String section) throws SPreferencesException {
		String sql = new StringBuilder("DELETE FROM ").append(iTableName).append(getWhere(key, section)).toString();
		doDel(sql);
	}
	/**
	 * Removes this entire section from the database.
	 * @param section 
	 */
	@Override
	public void doDelSection(String section) throws SPreferencesException {
		String sql = new StringBuilder("DELETE FROM ").append(iTableName).append(getWhere(null, section)).toString();
		doDel(sql);
	}
	/**
	 * Gets the value for a key from the database.
	 * 
	 * @param key
	 * @param section 
	 * @return the stored value
	 */
	@Override
	public String doGet(String key,String section) throws SPreferencesException {
		String rc = null;
		String sql = new StringBuilder("SELECT Value FROM ").append(iTableName).append(getWhere(key, section)).toString();
		SStatement stmt = null;
		try {
			stmt = getConnection().getStatement();
			ResultSet rs = stmt.executeQuery(sql);
			// Only the first matching row is read.
			if (rs.next())
				rc = rs.getString(1);
		} catch (SQLException e) {
			throw new SPreferencesException(e);
		} finally {
			if (stmt != null) {getConnection().releaseStatement(stmt);}
		}
		// This runs after the statement is released, and not after a database error, which is
		// thrown as it is. A missing row and a stored NULL both end as "Key does not exist".
		if (rc == null) {throw new SPreferencesException("Key does not exist");}
		return rc;
	}
	/**
	 * Get all the keys from a section.
	 * @param section the section to get the keys for
	 * @return A list with all the key names.
	 */
	@Override
	public List<String> doKeyList(String section) {
		String sql = new StringBuilder("SELECT Entry FROM ").append(iTableName).append(getWhere(null, section)).toString();
		List<String> lst = new ArrayList<String>();
		SStatement stmt = null;
		try {
			stmt = getConnection().getStatement();
			// SQL errors are swallowed, so callers get an empty or partial list instead of an
			// exception.
			ResultSet rs = stmt.executeQuery(sql);
			while(rs.next())
				lst.add(rs.getString(1));
		} catch (SQLException e) {
		} finally {
			if (stmt != null) {getConnection().releaseStatement(stmt);}
		}
		return lst;
	}
	/**
	 * Code to actually do the insert or update.
	 * @param key
	 * @param value
	 * @param section 
	 */
	@Override
	public void doPut(String key,String value,String section) throws SPreferencesException {
		// The insert is tried first. When it fails, for instance because the unique index already
		// holds this section and entry, the existing row's Value is updated instead. A failed
		// update leaves the stored value as it was and throws.
		String sql = new StringBuilder("INSERT INTO ").append(iTableName).append(" VALUES ('").append(sqlQuote(getNodeName())).append("','").
		append(sqlQuote(section)).append("','").append(sqlQuote(key)).append("','").
		append(sqlQuote(value)).append("')").toString();

		SStatement stmt = null;
		try {
			stmt = getConnection().getStatement();
			stmt.execute(sql);
		} catch (SQLException e) {
			try {
				sql = new StringBuilder("UPDATE ").append(iTableName).append(" SET Value='").append(sqlQuote(value)).append("'").
				append(getWhere(key, section)).toString();
				stmt.execute(sql);
			} catch (SQLException e1) {
				throw new SPreferencesException(e1);
			}
		} finally {
			if (stmt != null) {getConnection().releaseStatement(stmt);}
		}

	}
	/**
	 * @return the distinct sections stored for this node.
	 */
	@Override
	public List<String> doSectionList() {
		// DISTINCT is needed because each section appears once per entry.
		String sql = new StringBuilder("SELECT DISTINCT Section FROM ").append(iTableName).append(getWhere(null, null)).toString();
		List<String> lst = new ArrayList<String>();
		SStatement stmt = null;
		try {
			stmt = getConnection().getStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while(rs.next())
				lst.add(rs.getString(1));
		} catch (SQLException e) {
		} finally {
			if (stmt != null) {getConnection().releaseStatement(stmt);}
		}
		return lst;
	}
	/**
	 * Flush the system preference.
	 */
	@Override
	public void flush() throws SPreferencesException {}
	/**
	 * Returns the connection
	 * @return the database connection to use.
	 */
	public SConnection getConnection() {
		return iConnection;
	}
	/**
	 * Sets the connection
	 * @param connection The connection to use.
	 */
	public void setConnection(SConnection connection) {
		iConnection = connection;
	}

	/**
	 * @return the NodeName to use in the SDBBasedPreferences table.
	 */
	public String getNodeName() {
		return iNodeName;
	}
	/**
	 * Sets the node name to use. 
	 * @param nodeName The nodename to use.
	 */
	public void setNodeName(String nodeName) {
		iNodeName = nodeName;
	}

	/**
	 * @see SAbstractPreferences#setUser(boolean)
	 */
	@Override
	public void setUser(boolean user) {
		super.setUser(user);
		String nodeName = "";
		// User nodes are named after the USERNAME environment variable, or else after the
		// connection's user name if a connection is already set. System nodes are named after the
		// computer name plus the DNS domain, or the plain domain when no DNS domain exists.
		// Example: COMPUTERNAME=PC1 and USERDNSDOMAIN=corp.local give "PC1.corp.local"; with none
		// of these set the node is "".
		if (user) {
			String userName = System.getenv("USERNAME");
			if (userName != null) {
				nodeName += userName;
			} else {
				if (getConnection() != null)
					nodeName = getConnection().getUsername();
			}
		} else {
			String domain = System.getenv("USERDOMAIN");
			String dnsdomain = System.getenv("USERDNSDOMAIN");
			String computerName = System.getenv("COMPUTERNAME");
			if (computerName != null) {nodeName = computerName; }
			if (dnsdomain != null) { nodeName += "." + dnsdomain; }
			else  {
				if(domain != null) { nodeName += "." + domain; }
			}
		}
		setNodeName(nodeName);
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 * @see SPreferencesListener
	 */
	@Override
	public int compareTo(SPreferencesListener o) {
		// Only the same instance compares as 0; every other listener compares as greater.
		if (this == o) return 0;
		return 1;
	}
}
