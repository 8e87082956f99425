package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Needs the test MariaDB on 127.0.0.1:3306 (skip-grant-tables) and Debian's mariadb client tools.
class DatabaseClientTest {

    private final DatabaseClient db = new DatabaseClient();

    @BeforeEach
    void createDatabase() {
        db.port = "3306";
        db.execute("drop database `dbclient_test`");
        db.execute("create database `dbclient_test`");
        db.selectDatabase("dbclient_test");
        db.execute("create table `t` (`ID` int primary key, `Name` varchar(20))");
    }

    @Test
    void runScriptRunsEachStatementAndReturnsTheFailedOnes() {
        String errors = db.runScript("insert into `t` values (1,'a;b');\r\ninsert into `t` values (1,'dup');\r\n"
                + "insert into `t` values (2,'c');\r\n");
        assertTrue(errors.contains("values (1,'dup')"), errors);
        assertEquals(2, db.countRows(db.query("select * from `t`")));
    }

    @Test
    void dumpAndImportKeepTheRows(@TempDir Path wd) throws Exception {
        // Server/mysql/bin of an install folder, its tools handing on to Debian's, and its socket.
        Path bin = Files.createDirectories(wd.resolve("Server/mysql/bin"));
        Files.createSymbolicLink(bin.resolve("mysql"), Paths.get("/usr/bin/mariadb"));
        Files.createSymbolicLink(bin.resolve("mysqldump"), Paths.get("/usr/bin/mariadb-dump"));
        ResultSet socket = db.query("select @@socket");
        socket.next();
        Files.createSymbolicLink(wd.resolve("Server/mysql/mysql.sock"), Paths.get(socket.getString(1)));
        String binDir = bin + File.separator;
        String dump = wd.resolve("t.bku").toString();

        db.runScript("insert into `t` values (1,'a'),(2,'b');insert into `t` values (3,'c')", ";");
        db.dumpDatabase(OperatingSystem.Linux, null, false, wd.toString(), binDir, dump);
        db.execute("truncate table `t`");
        db.importDump(OperatingSystem.Linux, null, false, wd.toString(), binDir, dump);

        ResultSet rs = db.query("select `Name` from `t` order by `ID`");
        assertEquals(3, db.rowCount(rs));
        rs.last();
        assertEquals("c", rs.getString(1));
    }

    @Test
    void anImportInAnInstallFolderNamedWithAnApostropheAndAnAmpersandLoadsTheRows(@TempDir Path home) throws Exception {
        Path wd = home.resolve("Ade's Shop & Co");
        Path bin = Files.createDirectories(wd.resolve("Server/mysql/bin"));
        Files.createSymbolicLink(bin.resolve("mysql"), Paths.get("/usr/bin/mariadb"));
        ResultSet socket = db.query("select @@socket");
        socket.next();
        Files.createSymbolicLink(wd.resolve("Server/mysql/mysql.sock"), Paths.get(socket.getString(1)));
        Path file = Files.writeString(wd.resolve("t.bku"), "insert into `t` values (1,'a'),(2,'b');\n");

        db.importDump(OperatingSystem.Linux, null, false, wd.toString(), bin + File.separator, file.toString());
        assertEquals(2, db.rowCount(db.query("select * from `t`")));
    }
}
