package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The manager's jobs on its own code: the fresh install and its trial, a backup and its restore, an update check
 * and an online key validation against the vendor stand-in (stubs/vendor). Needs a display (.ci/run runs the build
 * under xvfb-run; without one the class is skipped), the test MariaDB on 127.0.0.1:3306 (skip-grant-tables),
 * Debian's mariadb client tools and target/Databases (made in process-resources).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManagerTest {
    static final long DAY = 24L * 3600 * 1000;
    static final List<String> shown = new ArrayList<>();
    @TempDir
    static Path wd;
    static MainFrame f;
    static Process vendor;
    static Path vendorData;

    /** The manager's window as the program makes it, with its message boxes recorded instead of shown. */
    static class Frame extends MainFrame {
        @Override public void showDialogOfType(String m, String title, int type) { shown.add(m); }
        @Override public void showMessage(String m) { shown.add(m); }
        @Override public void showNotice(String m) { shown.add(m); }
        @Override public void showWeirdNotice(String m) { shown.add(m); }
        @Override public void sendLicenseKeyRequest() { shown.add("key request"); }
        @Override public void registerShutdownHook() { }
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : MainFrame.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(f, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int count(String sql) throws Exception {
        ResultSet rs = f.database.query(sql);
        rs.next();
        return rs.getInt(1);
    }

    /** The categories' rows and the company, as one text. */
    static String content() throws Exception {
        ResultSet rs = f.database.query("select concat(count(*), ':', md5(group_concat(`CategoryID`, `Name` order by `CategoryID`)),"
                + " (select `CompanyName` from `companyinfo`)) from `categories`");
        rs.next();
        return rs.getString(1);
    }

    @BeforeAll
    static void install() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // An install folder: the Databases files, Server/mysql/bin tools and the test server's socket.
        Files.createSymbolicLink(wd.resolve("Databases"), Paths.get("target/Databases").toAbsolutePath());
        Path bin = Files.createDirectories(wd.resolve("Server/mysql/bin"));
        Files.createSymbolicLink(bin.resolve("mysql"), Paths.get("/usr/bin/mariadb"));
        Files.createSymbolicLink(bin.resolve("mysqldump"), Paths.get("/usr/bin/mariadb-dump"));
        f = new Frame();
        f.initLayout();
        f.workingDir = wd.toString();
        f.osType = OperatingSystem.Linux;
        f.connSettings = new ServerResponse();
        f.connSettings.setPath(wd.resolve("config.properties").toString());
        f.database = new DatabaseClient();
        f.database.port = "3306";
        ResultSet socket = f.database.query("select @@socket");
        socket.next();
        Files.createSymbolicLink(wd.resolve("Server/mysql/mysql.sock"), Paths.get(socket.getString(1)));
        f.revDbName = "mgr_t_rev";
        f.demoDbName = "mgr_t_demo";
        f.adminDbName = "mgr_t_admin";
        f.tempDbName = "mgr_t_temp";
        f.autoBackup = true;
        f.installDatabase("2.9", true, false);
    }

    @AfterAll
    static void stopVendor() {
        if (vendor != null) vendor.destroy();
    }

    @Test
    @Order(1)
    void freshInstallBuildsTheDatabasesAndEndsWithTheFourteenDayTrial() throws Exception {
        assertEquals(4, count("select count(*) from information_schema.schemata where schema_name like 'mgr\\_t\\_%'"));
        assertTrue(count("select count(*) from `mgr_t_admin`.`modules_sub`") > 0);
        assertEquals(1, count("select count(*) from `mgr_t_rev`.`users`"));
        assertTrue((Boolean) call("loadLicenseFromDatabase"), f.customerName);
        assertTrue(f.trialMode && f.restoreFlag && f.exportFlag);
        assertFalse(f.syncFlag);
        long installed = f.startDate.getTimeInMillis();
        assertTrue(Math.abs(System.currentTimeMillis() - installed) < 600_000);
        assertEquals(14 * DAY, f.endDate.getTimeInMillis() - installed, 3_600_000);
    }

    @Test
    void aTrialPastItsEndIsRefusedAsExpired() throws Exception {
        shown.clear();
        f.backupKey = System.currentTimeMillis() - 15 * DAY; // installed 15 days ago
        f.regenerateKey();
        call("loadLicenseFromDatabase");
        assertTrue(f.syncFlag);
        assertFalse(f.exportFlag);
        assertTrue(f.customerName.contains("License Key Expired"));
        assertTrue(shown.get(0).contains("license has expired"), shown.toString());
    }

    @Test
    void aBackupRestoresIntoAnEmptyDatabaseWithTheSameRows() throws Exception {
        f.database.selectDatabase(f.revDbName);
        f.database.execute("insert into `categories` (`Name`) select md5(seq) from seq_1_to_2000");
        String rows = content();
        f.serverRunning = true;
        String dir = (String) call("performBackup", "test backup", false, false, null);
        f.serverRunning = false;
        String id = new File(dir).getName();
        assertTrue(new File(dir, id + ".bku").length() > 4096, dir);

        f.database.execute("drop database `mgr_t_rev`");
        f.database.execute("create database `mgr_t_rev`");
        f.databaseRunning = true;
        f.performRestore(id, "2.9", "test backup", false);
        f.database.selectDatabase(f.revDbName);
        assertEquals(rows, content());
    }

    /** The vendor stand-in (stubs/vendor) on a free port, the manager pointed at it as vendorurl does. */
    static void startVendor() throws Exception {
        if (vendor != null) return;
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        vendorData = Files.createDirectories(wd.resolve("vendor"));
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        vendor = new ProcessBuilder(java, "../stubs/vendor/VendorServer.java", port + "", vendorData.toString())
                .redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(vendor.getInputStream())).readLine(); // "... on http://..."
        f.lastError = "http://127.0.0.1:" + port + "/erprevonline/erprev";
        call("initPaths");
    }

    @Test
    void anUpdateCheckFindsANewerVersionInTheVendorsFolderAndNoneWhenThereIsNone() throws Exception {
        startVendor();
        f.importFlag = false;
        shown.clear();
        new UpdateCheckTask(f).run();
        assertEquals(List.of("No New Updates Available"), shown);

        Files.write(vendorData.resolve("updates/2.9_2.jar"), new byte[]{'P', 'K'});
        ServerResponse r = f.requestServer(f.dbUser + "?", "Check for update");
        assertEquals("2.9", r.get("newversion"));
        assertEquals("2", r.get("newbuild"));
    }

    @Test
    void anIncrementalOnlineBackupDownloadedFromTheVendorRestoresTheRowsOfItsFullBackupAndItsChanges() throws Exception {
        startVendor();
        f.importFlag = false;
        f.database.selectDatabase(f.revDbName);
        f.database.execute("insert into `categories` (`Name`) select md5(seq) from seq_1_to_2000");
        f.serverRunning = true;
        f.performOnlineBackup(null, true, false);
        f.database.execute("insert into `suppliers` (`CompanyName`) values ('after the full backup')");
        f.performOnlineBackup(null, true, true);
        f.serverRunning = false;
        String rows = content() + count("select count(*) from `suppliers` where `CompanyName` = 'after the full backup'");
        f.database.execute("delete from `categories` where `CategoryID` > 1");
        f.database.execute("delete from `suppliers`");

        // What "Download and Restore" of the listed "<id>_incremental" fetches from the vendor
        String base = f.lastError + "/posrevdbbackup/";
        ServerResponse list = f.requestServer(base + "?list=1", "View Backup Files");
        String name = list.get("backups").split(",")[0];
        assertTrue(name.endsWith("_incremental"), name);
        Path zip = wd.resolve("backups/" + name + ".zip");
        try (java.io.InputStream in = new java.net.URL(base + "?dload=1&sid=" + list.get("sid") + "&file=" + name).openStream()) {
            Files.copy(in, zip);
        }
        f.releaseLevel = 0; // the backup is then of a newer build: the restore's confirm dialog is not reached
        f.processDownloadedBackup(zip.toString());
        f.releaseLevel = 1;
        String id = name.replace("_incremental", "");
        f.databaseRunning = true;
        f.performRestore(id, "2.9", "", false);
        f.database.selectDatabase(f.revDbName);
        assertEquals(rows, content() + count("select count(*) from `suppliers` where `CompanyName` = 'after the full backup'"));
    }

    @Test
    void anOnlineKeyValidationIsRefusedByTheVendorAndTheManagerShowsIt() throws Exception {
        startVendor();
        f.database.selectDatabase(f.revDbName);
        f.importFlag = true; // the install reports a licensed key
        shown.clear();
        Exception e = assertThrows(Exception.class, () -> f.requestServer(f.dbUser + "?", "Check for update"));
        assertEquals("Online key validation failed", e.getMessage());
        assertTrue(shown.get(0).contains("not genuine"), shown.toString());
        assertEquals(0, count("select `Status` from `key`"));
        f.database.execute("update `key` set `Status` = 1");
    }
}
