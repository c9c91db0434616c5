/*
 * Describes one lock target as a database, table and key, together with a lock type, a program
 * string and the connection to use. Every constructor ends in the six-argument one, which fills
 * the gaps. A null connection becomes the application default, a missing database becomes that
 * connection's database, a missing table becomes "<GLOBAL>", and a missing type becomes the static
 * default shared by the class. Equality, ordering and hashing look only at database, table and
 * key, so parameters that differ only in type, program or connection count as equal.
 */
package sql.lock;

import application.SApplication;

import sql.SConnection;

public class SDSLockParameter implements Comparable<SDSLockParameter>
{
/**
 * intToLockType and lockTypeToInt convert by ordinal, so reordering these constants changes the
 * stored numbers (LONG_TIME is 0, SHORT_TIME is 1).
 */
enum Type
	{
	LONG_TIME 	,
	SHORT_TIME 
	};

/**
 * Not final, because setConnection may replace it after construction, including with null, which
 * getConnection then maps back to the application default.
 */
private SConnection iConnection;

private final String	iDatabase	;
private final String	iTable		;
private final String	iKey			;

private final String	iProgram			;
private final Type	iType			;

/**
 * Read once, when a constructor without a Type runs, so changing it later leaves existing
 * parameters unchanged.
 */
private static Type gDefaultType = Type.LONG_TIME;
/**
 * A null or empty value makes getDefaultDatabase fall back to the connection's database.
 */
private static String gDefaultDatabase=null; 

/**
 * Throws RuntimeException only when both the given connection and the application default are
 * null.
 */
public SDSLockParameter (SConnection connection,Type type,String database , String table,String key,String program)
	{
	iType = type;
	if (connection != null)
		iConnection = connection;
	else
		iConnection = SApplication.getDefaultConnection();
	iDatabase = database;
	iTable = table;
	iKey = key;
	iProgram = program;
	
	if (iConnection == null)
		throw new RuntimeException("Connection should not be null");
	}
/**
 * Static so that delegating constructors can resolve the connection inside their this(...)
 * argument list, where instance methods are not allowed.
 */
private static SConnection getConnection(SConnection con)
	{
	if (con != null)
		return con;
	else
		return SApplication.getDefaultConnection();
	}

public SDSLockParameter (SConnection connection,Type type,String database , String table,String key)
	{
	this(getConnection(connection),type,database,table,key,"");
	}

public SDSLockParameter (SConnection connection,Type type,String table,String key)
	{
	// getDatabase is called before the core constructor checks for null, so a null connection with
	// no application default fails here with a NullPointerException.
	this(getConnection(connection),type,getConnection(connection).getDatabase(),table,key,"");
	}

public SDSLockParameter (SConnection connection,Type type,String key)
	{
	// The key is placed under the fixed table name "<GLOBAL>".
	this(getConnection(connection),type,getConnection(connection).getDatabase(),"<GLOBAL>",key,"");
	}

public SDSLockParameter (SConnection connection, String database , String table,String key)
	{
	this(getConnection(connection),getDefaultType(),database,table,key,"");
	}

public SDSLockParameter (SConnection connection,String table,String key)
	{
	this(getConnection(connection),getDefaultType(),getConnection(connection).getDatabase(),table,key,"");
	}

public SDSLockParameter (SConnection connection,String key)
	{
	this(connection,getDefaultType(),getConnection(connection).getDatabase(),"<GLOBAL>",key,"");
	}


/**
 * Keeps the connection that parm.getConnection returns, which is the application default if parm's
 * own connection is null.
 */
public SDSLockParameter (SDSLockParameter parm,String key)
	{
	this(parm,parm.getConnection(),key);
	}

/**
 * Copies type, database, table and program from parm; only the key and the connection are
 * replaced.
 */
public SDSLockParameter (SDSLockParameter parm,SConnection con,String key)
	{
	this(con,parm.getType(),parm.getDatabase(),parm.getTable(),key,parm.getProgram());
	}



public SConnection getConnection ()
	{
	if (iConnection == null)
		return SApplication.getDefaultConnection();
	return iConnection;
	}


public void setConnection(SConnection connection)
	{
	iConnection = connection;
	}

public String getDatabase()
	{
	return iDatabase;
	}


public String getTable()
	{
	return iTable;
	}


public String getKey()
	{
	return iKey;
	}


public String getProgram()
	{
	return iProgram;
	}


public Type getType()
	{
	return iType;
	}


/**
 * @return the gDefaultType
 */
public static Type getDefaultType() {
	return gDefaultType;
}


/**
 * @param defaultType the gDefaultType to set
 */
public static void setDefaultType(Type defaultType) {
	gDefaultType = defaultType;
}


/**
 * For example, with gDefaultDatabase set to "" this returns the database of this parameter's
 * connection.
 */
public String getDefaultDatabase()
 	{
	if (gDefaultDatabase == null || gDefaultDatabase.length() == 0)
		return getConnection().getDatabase();
	return gDefaultDatabase;
	}


/**
 * @param defaultDatabase the gDefaultDatabase to set
 */
public static void setDefaultDatabase(String defaultDatabase) {
	gDefaultDatabase = defaultDatabase;
}
/**
 * Any value other than 0 or 1 returns null.
 */
public static SDSLockParameter.Type intToLockType(int i)
	{
	if (i == Type.LONG_TIME.ordinal())
		return Type.LONG_TIME;
	else if (i == Type.SHORT_TIME.ordinal())
		return Type.SHORT_TIME;
	else
		return null;
	}

public static int lockTypeToInt(Type type)
	{
	return type.ordinal();
	}
/**
 * The argument's fields are compared against this one's, so a sort with this order puts "b" before
 * "a". Database decides first, then table, then key.
 */
@Override
public int compareTo(SDSLockParameter o)
	{
	if (o == null)
		return -1;
	if (o instanceof SDSLockParameter)
		{
		SDSLockParameter op = (SDSLockParameter) o;
		int c = op.getDatabase().compareTo(getDatabase());
		if (c == 0)
			c = op.getTable().compareTo(getTable());
		if (c == 0)
			c = op.getKey().compareTo(getKey());
		return c;
		}
	else
		return -1;
	}
/**
 * Any non-null object that is not an SDSLockParameter yields false through the identity check in
 * Object.equals.
 */
@Override
public boolean equals(Object obj)
	{
	if (obj != null && obj instanceof SDSLockParameter)
		{
		SDSLockParameter p = (SDSLockParameter) obj;
		if (p.getDatabase().equals(getDatabase()) &&
			p.getTable().equals(getTable()) &&
			p.getKey().equals(getKey()))
			return true;
		else
			return false;
		}
	else
		return super.equals(obj);
	}
@Override
public int hashCode()
	{
	// Built from the same three fields as equals, so equal parameters hash alike.
	return java.util.Objects.hash(getDatabase(), getTable(), getKey());
	}
}
