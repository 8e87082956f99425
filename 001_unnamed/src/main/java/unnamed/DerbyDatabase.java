/*
 * Opens and holds an embedded Derby connection and switches the session schema. connect() returns
 * at once when a connection exists. Otherwise it builds JDBC properties from the boot password and
 * credentials, loads the embedded driver, connects to "jdbc:derby:" plus the database name, and
 * then sets the schema. selectDatabase changes only the schema, and getMaxRows always throws.
 */
package unnamed;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import lombok.SneakyThrows;

public class DerbyDatabase extends JdbcTransaction{
 private int attempts=0;
private String schema2 = "pos";
private String user2 = "dbuser";
private String password = "<DB_PASSWORD>";
private String bootPassword="<BOOT_PASSWORD>";
private boolean create=false;
        public DerbyDatabase() {
            super.connection= null;
        }


       @Override
       @SneakyThrows
        protected final void connect()  {
        // keep an existing connection
        if (connection != null) return;
        try {
            
Properties props;
            props = new Properties();
                props.put("bootPassword",bootPassword);                props.put("user", user2);                props.put("password", password);
                // create starts false and has no setter here, so by default Derby only opens an
                // existing database and does not create one.
                if(create)props.put("create","true");
 driverClassName="org.apache.derby.jdbc.EmbeddedDriver";
                Class.forName(driverClassName);
connection = DriverManager.getConnection("jdbc:derby:" + database, props);
// A failure in setSchema is swallowed, so the open connection is kept on Derby's default schema.
try {
 setSchema(schema2);              
} catch (Exception e) {
}
}catch (SQLException e) {
throw e;
} catch (Exception e) {
// Non-SQL failures, such as a missing driver class, are rethrown as SQLException with only the
// message.
throw new SQLException(e.getMessage());
}
  }

  
@Override
public void selectDatabase(String database) {
 setSchema(database);
}  

  @SneakyThrows
  public void setSchema(String schema) {
        // The field is updated before the statement runs, so schema2 changes even if SET SCHEMA
        // then fails.
        this.schema2 = schema;
  String query = "set schema " + schema+ " ";
try (PreparedStatement ps = getConnection().prepareStatement(query)) {
ps.execute();
}
  }
  
  @Override
  public QueryResult executeTable(String query) {
      return super.executeTable(query);
  }

    @Override
    @SneakyThrows
    public int getMaxRows() {
      // @SneakyThrows lets this checked SQLException escape without a throws clause on every call.
      throw new SQLException( "Table name must be provided");
    }
  
}
