package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import sql.SConnection;

/** Shared test plumbing: the MariaDB the build started, the event thread, waiting for a condition. */
public final class Support {
	public static final String DRIVER = "com.mysql.jdbc.Driver";
	public static final String URL = System.getProperty("db.url");
	public static final String USER = System.getProperty("db.user");
	public static final String PASSWORD = System.getProperty("db.password");

	private Support() {}

	/** Drops and creates the database, so each test class starts from an empty one. */
	public static void freshDatabase(String name) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + name);
			s.execute("CREATE DATABASE " + name);
		}
	}

	/** A connection to a database made empty for it. */
	public static SConnection freshConnection(String database) throws Exception {
		freshDatabase(database);
		return connect(database);
	}

	/** A connection as a program makes it: driver class, database, URL, user, password. */
	public static SConnection connect(String database) throws Exception {
		return new SConnection(DRIVER, database, URL, USER, PASSWORD);
	}

	public static int count(SConnection con, String sql) throws Exception {
		try (Statement s = con.getConnection().createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	public static String string(SConnection con, String sql) throws Exception {
		try (Statement s = con.getConnection().createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Polls the condition every 50 ms on the event thread until it holds, failing after ms. */
	public static void waitFor(String what, BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!onEdt(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Waits until the count query answers 1, as a poller in another thread writes that row. */
	public static void waitForRow(String what, SConnection con, String countSql, long ms) throws Exception {
		waitFor(what, () -> {
			try { return count(con, countSql) == 1; } catch (Exception e) { return false; }
		}, ms);
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> ex = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { r.set(c.call()); } catch (Exception e) { ex.set(e); }
		});
		if (ex.get() != null) throw ex.get();
		return r.get();
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The showing window of the class, or null. */
	public static <T extends Window> T showing(Class<T> cls) {
		for (Window w : Window.getWindows()) {
			if (cls.isInstance(w) && w.isShowing()) return cls.cast(w);
		}
		return null;
	}

	/** Waits until a window of the class shows, and returns it. */
	public static <T extends Window> T waitForShowing(String what, Class<T> cls, long ms) throws Exception {
		waitFor(what, () -> showing(cls) != null, ms);
		return showing(cls);
	}

	/**
	 * A JDBC connection whose metadata names the product; every query is recorded in sqls and
	 * answers the rows given. Stands for a server that is not here (SQLBase).
	 */
	public static Connection productConnection(String product, List<String> sqls, Object[][] rows) {
		DatabaseMetaData meta = (DatabaseMetaData)Proxy.newProxyInstance(Support.class.getClassLoader(), new Class<?>[] {DatabaseMetaData.class},
				(o, m, a) -> m.getName().equals("getDatabaseProductName") ? product : null);
		return (Connection)Proxy.newProxyInstance(Support.class.getClassLoader(), new Class<?>[] {Connection.class}, (c, m, a) -> {
			if (m.getName().equals("getMetaData")) return meta;
			if (!m.getName().equals("createStatement")) return null;
			return Proxy.newProxyInstance(Support.class.getClassLoader(), new Class<?>[] {java.sql.Statement.class}, (st, sm, sa) -> {
				if (!sm.getName().startsWith("execute")) return null;
				sqls.add((String)sa[0]);
				int[] row = {-1};
				return Proxy.newProxyInstance(Support.class.getClassLoader(), new Class<?>[] {ResultSet.class}, (r, rm, ra) ->
					rm.getName().equals("next") ? ++row[0] < rows.length : rows[row[0]][(Integer)ra[0] - 1]);
			});
		});
	}

	/** The button with the text inside the container, or null. */
	public static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())) return (AbstractButton)k;
			AbstractButton b = (k instanceof Container) ? button((Container)k, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	/** A child JVM on the class path that runs the main method of the class with the arguments. */
	public static ProcessBuilder child(String classPath, Class<?> main, String... args) {
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath, main.getName()));
		cmd.addAll(java.util.Arrays.asList(args));
		return new ProcessBuilder(cmd).inheritIO();
	}

	/** Calls a method of the object that a program reaches only through the window, such as a private getter. */
	@SuppressWarnings("unchecked")
	public static <T> T call(Object o, String method) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == 0) {
					m.setAccessible(true);
					return (T)m.invoke(o);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Deletes a file or a folder with all it holds. */
	public static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) for (File c : files) delete(c);
		f.delete();
	}

	public static File tempDir(String name) {
		File d = new File("target/tmp/" + name).getAbsoluteFile();
		delete(d);
		d.mkdirs();
		return d;
	}
}
