/*
 * Stand-in for the connection class of the JDK's old JDBC-ODBC bridge, removed in Java 8 and
 * brought by no served package. SDSServer.getConnectionId only tests connections against this
 * type; no connection of a current driver is one, so nothing here is ever called.
 */
package sun.jdbc.odbc;

import java.sql.Connection;

public abstract class JdbcOdbcConnection implements Connection {
}
