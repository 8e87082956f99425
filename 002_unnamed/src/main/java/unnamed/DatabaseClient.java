package unnamed;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Pattern;

import javax.swing.JTextArea;

import lombok.SneakyThrows;

/**
 * The manager's access to its MariaDB: the web app's DatabaseConnection (same account, same
 * connection) plus the statement runners and script imports of the install and upgrade, and the
 * server tools (mysqldump, mysql, mysqladmin) of Server/mysql/bin for backup, restore and
 * shutdown.
 */
public class DatabaseClient extends DatabaseConnection {

    private String lastSqlError = "";

    /**
     * Drops the open connection, so the next statement connects to the port now set. The tools
     * get the folders and the OS with each call.
     */
    public void configure(OperatingSystem os, JTextArea log, boolean verbose, String workingDir, String binDir) {
        close2();
    }

    /**
     * True when the server answers; a connection lost with a stopped server is dropped and made
     * again once.
     */
    public boolean isRunning() {
        try {
            if (getConnection().isValid(5)) {
                return true;
            }
        } catch (Exception ex) {
        }
        close2();
        try {
            return getConnection().isValid(5);
        } catch (Exception ex) {
            close2();
            return false;
        }
    }

    public QueryResult fetch(String sql) { return query(sql); }

    public QueryResult select(String sql) { return query(sql); }

    /**
     * Runs a statement that returns no rows. A failure (e.g. dropping a database that does not
     * exist yet) is printed and gives -1, so the install goes on with the next statement.
     */
    @Override
    public int execute(String sql) {
        setLastQuery(sql);
        try (Statement statement = getConnection().createStatement()) {
            statement.execute(sql);
            return Math.max(statement.getUpdateCount(), 0);
        } catch (Exception ex) {
            lastSqlError = ex.getMessage();
            System.out.println("SQL Exception: " + lastSqlError + "\n" + sql);
            return -1;
        }
    }

    /**
     * Runs the statements of the script one by one, split at each separator. A failing statement
     * does not stop the others.
     *
     * @return the failed statements, each after its error message; empty when all ran
     */
    public String runScript(String script, String separator) {
        StringBuilder errors = new StringBuilder();
        for (String sql : script.split(Pattern.quote(separator))) {
            if (!sql.trim().isEmpty() && execute(sql) < 0) {
                errors.append("-- ").append(lastSqlError).append("\n").append(sql.trim()).append(";\n");
            }
        }
        return errors.toString();
    }

    public String runScript(String script) { return runScript(script, ";\r\n"); }

    public String splitStatements(String script, String separator) { return runScript(script, separator); }

    public String runStatements(String script, String separator) { return runScript(script, separator); }

    public String executeScript(String script) { return runScript(script, ";"); }

    @SneakyThrows
    public int countRows(ResultSet rs) {
        int count = rs.last() ? rs.getRow() : 0;
        rs.beforeFirst();
        return count;
    }

    public int rowCount(ResultSet rs) { return countRows(rs); }

    /**
     * Dumps the data of the selected database into the file (DatabaseConnection.dump through the
     * server's socket).
     */
    public void dumpDatabase(OperatingSystem os, JTextArea log, boolean verbose, String workingDir, String binDir, String file) {
        dump(os, log, verbose, workingDir, binDir, file, port, user, getCatalog(), database, false, true);
    }

    /**
     * Loads a dump file into the selected database with the mysql client.
     */
    public void importDump(OperatingSystem os, JTextArea log, boolean verbose, String workingDir, String binDir, String file) {
        runTool(os, verbose, workingDir, binDir, "mysql", shellWord(os, database) + " < " + shellWord(os, file));
    }

    public void restoreData(OperatingSystem os, JTextArea log, boolean verbose, String workingDir, String binDir, String file) {
        importDump(os, log, verbose, workingDir, binDir, file);
    }

    /**
     * Stops the server with mysqladmin and drops the connection.
     */
    public void shutdown(OperatingSystem os, JTextArea log, boolean verbose, String workingDir, String binDir) {
        runTool(os, verbose, workingDir, binDir, "mysqladmin", "shutdown");
        close2();
    }

    // Runs one of the server's tools from its bin folder with this client's account, port and socket,
    // and waits for it.
    private void runTool(OperatingSystem os, boolean verbose, String workingDir, String binDir, String tool, String arguments) {
        switch (os) {
            case Windows:
                runCmdScript(verbose, workingDir, new String[]{"cd " + shellWord(os, binDir),
                    tool + ".exe -u " + shellWord(os, user) + " -p" + shellWord(os, getCatalog()) + " --port=" + port + " " + arguments, "exit"}, true);
                break;
            case Linux:
                runBashScript(verbose, workingDir, new String[]{"cd " + shellWord(os, binDir),
                    "./" + tool + " -u " + shellWord(os, user) + " -p" + shellWord(os, getCatalog()) + " --socket=" + shellWord(os, binDir + "../mysql.sock") + " --port=" + port + " " + arguments, "exit"}, true);
                break;
            default:
                break;
        }
    }
}
