/*
 * Opens a MySQL/MariaDB connection over JDBC, runs statements on it, and exports a database's rows
 * with the mysqldump tool. connect opens the connection once, logging in as user with the value
 * returned by getCatalog, then switches to the configured database through selectDatabase.
 * selectDatabase and executeTable prepare statements on getConnection(), while getMaxRows and
 * getTimeout read single values through executeQuery2. dump does not use JDBC: it builds a short
 * shell script with each free-form argument quoted by shellWord, then hands it to runCmdScript or
 * runBashScript. The JDBC methods rethrow every failure through sneakyThrow, so checked exceptions
 * such as SQLException reach callers without a throws clause.
 */
package unnamed;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTextArea;

public  class DatabaseConnection extends JdbcTransaction {

    /**
     * A null connection makes connect open a new one instead of returning early.
     */
    public DatabaseConnection() {         connection = null; }

    public DatabaseConnection( String host, String port, String database, String connectionUrl)
    {
      configure(host, port, database, connectionUrl);
    }

    // The value as one word of the shell that runs the script (bash: in single quotes; cmd.exe: in double quotes, a quote
    // doubled and the backslashes before it or the end doubled, as mysqldump.exe reads its arguments), so a space, & | < > $ ' " stay in it.
    protected static String shellWord(OperatingSystem os, String value) {
        // Worked examples: on Linux, it's becomes 'it'\''s', which closes the quote, adds an
        // escaped quote and reopens it. On Windows, a"b becomes "a""b", and C:\dir\ becomes
        // "C:\dir\\", because the regex doubles the run of backslashes that sits before a quote or
        // at the end of the string.
        return os == OperatingSystem.Windows ? "\"" + value.replaceAll("(\\\\*)(\"|$)", "$1$1$2").replace("\"", "\"\"") + "\""
            : "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Only Windows and Linux produce a script; any other value runs nothing. The script first
     * changes into binDir, so a relative outputfileName is resolved against binDir. The options
     * write data only: no CREATE statements, no triggers, full column lists in each INSERT, and
     * rows streamed inside one consistent transaction. -p is joined to the password with no space,
     * because mysqldump reads a separated word as a database name. The port is placed in the
     * command without quoting. force adds --force, which keeps the dump going after an error.
     */
    public void dump(OperatingSystem os, JTextArea log, boolean verbose, String workingDir, String binDir, String outputfileName, String port, String user, String password, String databasename, boolean force, boolean useSocket) {
       
        switch (os) {
            case Windows:
            {  String[] script = {
            "cd " + shellWord(os, binDir), "mysqldump.exe -u " + shellWord(os, user) + " -p" + shellWord(os, password) + " --port="
                + port + " --skip-triggers --no-create-info"
                + " -y --add-locks=false"
                + " --complete-insert=true --disable-keys=false"
                + " --skip-comments --single-transaction"
                + " --quick --lock-tables=false"
                + (force ? " --force " : " ")
                + shellWord(os, databasename)
                + " > " + shellWord(os, outputfileName),
            "exit"
        };
        // Runs the cmd.exe script built from the mysqldump.exe found in binDir.
        runCmdScript(verbose, workingDir, script, true);
                break;
            }
              case Linux:
            { 
                // With useSocket the binary is started as ./mysqldump from binDir and connects
                // through binDir + "../mysql.sock". The two are joined with no separator, so
                // binDir must end with a slash for the path to reach the parent directory.
                String[] Linuxscript = {"cd " + shellWord(os, binDir), (useSocket?"./":"")+"mysqldump -u " + shellWord(os, user) + " -p" + shellWord(os, password) + (useSocket?" --socket=" + shellWord(os, binDir + "../mysql.sock") :  "") +  " --port="
                + port + " --skip-triggers --no-create-info"
                + " -y --add-locks=false"
                + " --complete-insert=true --disable-keys=false"
                + " --skip-comments --single-transaction"
                + " --quick --lock-tables=false"
                + (force ? " --force " : " ")
                + shellWord(os, databasename)
                + " > " + shellWord(os, outputfileName)
                ,"exit"};

                 runBashScript(verbose, workingDir, Linuxscript,true);
                break;
            }
              default:
                break;
        }
      
    }

 @Override
    protected final void connect() {
        // Every failure, checked or not, is rethrown as the original throwable by sneakyThrow at
        // the end.
        try {

            // Later calls reuse the open connection.
            if (connection != null) {
                return;
            }

            try {
              
              driverClassName = "org.mariadb.jdbc.Driver";
                
                Class.forName(driverClassName);
                {
                    
                    // The URL names no database, so the login succeeds even when that database is
                    // missing. allowMultiQueries lets one statement string carry several queries,
                    // and the password argument is whatever getCatalog returns.
                    connection= DriverManager.getConnection("jdbc:mysql://" + this.host + ":" + port +"/"+ "?allowMultiQueries=true&jdbcCompliantTruncation=false",
                                user,
                                  getCatalog());
                     
                    // A failed USE is swallowed, so connect still leaves an open connection; the
                    // database field has already been set by selectDatabase.
                    try{
                    selectDatabase(this.database);
                    }catch(Exception e){
                    }
                }

            } catch (SQLException sql) {
                
                throw sql;

            } catch (Exception ex) {
                
                // A non-SQL failure, such as a missing driver class, is rethrown as an
                // SQLException with the message only.
                throw new SQLException(ex.getMessage());

            }
          
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
         
    }
    
     @Override
   public void selectDatabase(String databaseName) {
        try {
            // The field is assigned before USE runs, so it keeps the new name even when the
            // statement fails.
            this.database = (databaseName);

            // The name is wrapped in backquotes so that names with spaces or reserved words are
            // accepted.
            String query = "USE `" + databaseName + "` ";

            try (PreparedStatement selectstmt = getConnection().prepareStatement(query)) {

                selectstmt.execute();
            }

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
@Override
    public QueryResult executeTable(String query) {
        try {

            // The query is recorded before it runs, so it is available even when preparing or
            // executing it throws.
            setLastQuery(query);
            PreparedStatement statement = getConnection().prepareStatement(query);

            // The statement stays open, because the returned wrapper reads rows from its result
            // set.
            return new ResultSetWrapper(statement.executeQuery());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    @Override
 protected final String getCatalog()  {
        
          // schema must be non-null. A non-empty schema is returned as is; otherwise the value is
          // built from the bytes of a fixed hex literal. connect uses the result as the login
          // password.
          if(schema.isEmpty()){
                        return new String(hexToBytes("706479307064793070647930"));
                    }else{
                        return schema;
                    }
       
    }

    @Override public int getMaxRows() {
        try {
            // LAST_INSERT_ID() gives the last auto-increment value generated on this connection,
            // read from the single row after moving to it.
            ResultSet r = this.executeQuery2("SELECT LAST_INSERT_ID()");
            
               r.first();
                return r.getInt("LAST_INSERT_ID()");
           
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override public int getTimeout() {
        try {
            // Reads a session variable under the alias ID. If the session never set it, the value
            // is SQL NULL and getInt returns 0.
            ResultSet r = executeQuery2("select @last_sequence_insert_id as `ID`");
            
                r.first();
                return r.getInt("ID");
           
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)"; the
        // method never returns.
        throw (T) thrown;
    }
}
