/*
 * Wraps one JDBC Connection with helpers for queries and updates, and implements UserTransaction
 * with a savepoint. Every query and update helper goes through getConnection(), which calls
 * connect() first. connect() here only throws, so each of those calls fails unless connect() is
 * overridden to set connection. begin() turns auto-commit off and takes a savepoint. commit() and
 * rollback() turn auto-commit back on and clear inTransaction. lastQuery records the SQL of each
 * call, and lastError keeps the message of a failed commitOrRollback().
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import lombok.SneakyThrows;

/**
 * Provides a Skeletal Implementation of various basic functions for
 * querying databases using Jdbc, with simple transaction handling based on a
 * savepoint.
 */
public class JdbcTransaction implements UserTransaction {

	/**
	 * Set by begin(). rollback() returns the connection to this point, so begin() must run before
	 * rollback().
	 */
	private Savepoint savepoint;
	public Connection connection = null;
	public String host = "localhost";
	public String driverClassName = "sun.jdbc.odbc.JdbcOdbcDriver";
	public String port = "3306";
	public String database = "pos_rev";
	
	public String demoDatabase = "pos_demo";
	public String schema = "";
	protected String user = "posrev";
	private String lastError = null;
	protected String connectionUrl = null;
	private String lastQuery = null;
        /**
         * True from a successful begin() until commit() or rollback() succeeds. rollbackIfActive()
         * reads it.
         */
        private boolean inTransaction =false;

	public void setUser(String u) {
		user = u;
	}

	public void setSchema(String s) {
		schema = s;
	}

	/**
	 * Clears connection and stores the new target. The URL is stored exactly as passed and is not
	 * built from host, port and database.
	 */
	protected final void configure(String host, String port, String database, String cnnURL) {
		connection = null;
		this.host = host;
		this.port = port;
		this.database = database;
		connectionUrl =  cnnURL;
	}

	@SneakyThrows
	protected void connect() {
		throw new SQLException("How to connect not implemented");
	}

	@Override
	@SneakyThrows
	protected void finalize() {
		close2();
		super.finalize();
	}

	/**
	 * Exceptions from close() are swallowed. When close() throws, the assignment to null is
	 * skipped and connection keeps its old reference.
	 */
	public void close2() {
		try {
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (Exception ex) {
		}
	}

	public void disconnect() {
		close2();
	}

	/**
	 * Calls connect() on every call, not only when connection is null.
	 */
	public Connection getConnection() {

		connect();
		return connection;
	}

	@SneakyThrows
	public void selectDatabase(String databaseName) {
		throw new SQLException("How to select a database or schema or catalogue not implemented");
	}

	public void useDatabase(String databaseName) { selectDatabase(databaseName); }

	/**
	 * Records the SQL first, so getLastQuery() shows it even if preparing or running it throws.
	 * The ResultSet is wrapped in a QueryResult.
	 */
	@SneakyThrows
	public QueryResult executeQuery2(String sql) {
		lastQuery = sql;
		return new QueryResult(getConnection().prepareStatement(sql).executeQuery());
	}

	public QueryResult openReadOnly(String sql) { return executeQuery2(sql); }
       
	/**
	 * Records the SQL and then always throws. The three aliases below therefore always throw too.
	 */
	@SneakyThrows
	public QueryResult executeTable(String sql) {
		lastQuery = sql;
                throw new SQLException("Not Implemented");
	}

	public QueryResult executeQuery(String sql) { return executeTable(sql); }
	public QueryResult query(String sql) { return executeTable(sql); }
	public QueryResult openEditable(String sql) { return executeTable(sql); }
        
	@SneakyThrows
	public int executeUpdate2(String sql) {
		lastQuery = sql;
		try (PreparedStatement stmt = getConnection().prepareStatement(sql)) {
			return stmt.executeUpdate();
		}
	}

	public int executeUpdate(String sql) { return executeUpdate2(sql); }
	public int execute(String sql) { return executeUpdate2(sql); }
	public int update(String sql) { return executeUpdate2(sql); }

	/**
	 * Any exception is printed and 0 is returned. A caller cannot tell a failed update from one
	 * that changed no rows.
	 */
	public int executeUpdateQuietly(String sql) {
		lastQuery = sql;
		int res =0;
		try {
			res = getConnection().prepareStatement(sql).executeUpdate();
		} catch (Exception ex) {
				System.out.println("SQL EXcptions\n" + ex.getMessage());
			}
		 return res;
	}
	
	protected String getCatalog() {
		return "";
	}

	/**
	 * Uses the connection field directly, not getConnection(), so connection must already be set.
	 * An SQLException is rethrown as NotSupportedException carrying its text.
	 */
	public void begin() throws NotSupportedException {
		try {
                        
			connection.setAutoCommit(false);
			savepoint = connection.setSavepoint();
			inTransaction = true;
		} catch (SQLException ex) {
			throw new NotSupportedException(ex.toString());
		}
	}

	/**
	 * When the commit throws, its message is kept in lastError and a rollback to the savepoint is
	 * tried. A failure of that rollback is ignored, and false is returned.
	 */
	public boolean commitOrRollback(){
            try{
            commit();
            return true;
            }catch(Exception ex){
                lastError=ex.getMessage();
                try{rollback();}catch(Exception e){}
                return false;
            }
        }

	public boolean isOk() { return commitOrRollback(); }
        
	/**
	 * If connection.commit() throws, auto-commit stays off and inTransaction stays true. The
	 * failure surfaces as a RollbackException.
	 */
	public void commit() throws RollbackException {
		try {
			connection.commit();
			connection.setAutoCommit(true);
                        inTransaction=false;
		} catch (SQLException ex) {
			throw new RollbackException(ex.toString());
		}
	}

	/**
	 * Undoes only the work done after the savepoint taken in begin(). An SQLException becomes a
	 * SystemException.
	 */
	public void rollback() throws SystemException {
		try {
			connection.rollback(savepoint);
			connection.setAutoCommit(true);
                        inTransaction=false;
		} catch (SQLException ex) {
			throw new SystemException(ex.toString());
		}
	}

	/**
	 * No-op. The timeout is not stored or applied.
	 */
	public void setTransactionTimeout(int i) {
	}

	/**
	 * Returns 0 whatever the transaction state.
	 */
	public int getStatus() {
		return 0;
	}

	public void setRollbackOnly() {
	}
        
        public String getLastError(){
            return lastError;
        }

	public String getError() { return getLastError(); }

	public int getMaxRows() {
		return 0;
	}

	/**
	 * Both names return getMaxRows(), which is always 0.
	 */
	public int getLastInsertId() { return getMaxRows(); }
	public int lastInsertId() { return getMaxRows(); }

	public int getTimeout() {
		return 0;
	}

	/**
	 * Returns getTimeout(), which is always 0.
	 */
	public int getLastSequenceValue() { return getTimeout(); }

	/**
	 * Rolls back only when begin() succeeded and no commit or rollback has succeeded since.
	 */
	public void rollbackIfActive() throws SystemException {
		if (inTransaction) {
			System.out.println("In transaction mode rolling back un-finished transactions");
			rollback();
		}
	}
	
	protected final void setLastQuery(String query) {
		lastQuery = query;
	}
	/**
	 * Returns "" rather than null before any SQL has been recorded.
	 */
	public String getLastQuery() {
		return lastQuery == null ? "" : lastQuery;

	}

	public String getLastSql() { return getLastQuery(); }

	/**
	 * Returns null for strings shorter than two characters. Odd lengths drop the last character.
	 * For example, "0aff" gives {10, -1}, because 0xff cast to byte is -1. A non-hex pair throws
	 * NumberFormatException.
	 */
	protected static byte[] hexToBytes(String hex) {
		if (hex.length() < 2) {
			return null;
		}
		byte[] bts = new byte[hex.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bts;
	}

	/**
	 * Starts cmd.exe in workingDir, with stderr merged into stdout. cmds needs at least three
	 * entries, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	protected static void runCmdScript(boolean verbose, String workingDir, String[] cmds, boolean waitFor) {

		try {
			String cmd;

			ProcessBuilder b = new ProcessBuilder("cmd.exe");
			b.directory(new File(workingDir));
			b.redirectErrorStream(true);
			Process process = b.start();
			// get the output writer
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
			// only the first three commands are written to the shell
			for (int i = 0; i < 3; i++) {
				cmd = cmds[i];
				try {
					writer.write(cmd);
					writer.newLine();
					writer.flush();
				} catch (IOException ex) {
					if (verbose) {
						System.out.println(ex);
					}
				}
			}

			if (waitFor) {
				try {
					process.waitFor();
				} catch (InterruptedException ex) {
					// Restores the interrupt flag so callers can still see the interruption.
					Thread.currentThread().interrupt();
				}
			}
			process.getErrorStream().close();
		} catch (IOException e) {
			System.out.println("Error Occured at call to runExternal:\n" + e.getMessage());
		}

	}

	/**
	 * Same as runCmdScript but uses /bin/bash, echoes each command when verbose, and closes the
	 * writer. Closing it ends the shell's input, so bash exits after the third command.
	 */
	protected static void runBashScript(boolean verbose, String workingDir, String[] cmds, boolean waitFor) {

		try {
			String cmd;

			ProcessBuilder b = new ProcessBuilder("/bin/bash");
			b.directory(new File(workingDir));
			b.redirectErrorStream(true);
			Process process = b.start();
			// get the output writer
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
			
			// only the first three commands are written to the shell
			for (int i = 0; i < 3; i++) {
				cmd = cmds[i];
				try {
					if (verbose) {
						System.out.println(cmd);
					}
					writer.write(cmd);
					writer.newLine();
					writer.flush();
				} catch (IOException ex) {
					if (verbose) {
						System.out.println(ex);
					}
				}
			}
			writer.close();

			if (waitFor) {
				try {
					process.waitFor();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
			process.getErrorStream().close();
		} catch (IOException e) {
			System.out.println("Error Occured at call to runExternal:\n" + e.getMessage());
		}

	}
        
	/**
	 * Delegates to QueryResult.getRowCount(). The two aliases below do the same.
	 */
	public int countRows(QueryResult rr) {
		return rr.getRowCount();
	}

	public int rowCount(QueryResult rr) { return countRows(rr); }
	public int getRowCount(QueryResult rr) { return countRows(rr); }

}
