package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SingleInstanceLockTest {
    static File install;

    @BeforeAll
    static void lock() throws Exception {
        install = Files.createTempDirectory("install").toFile();
        assertTrue(SingleInstanceLock.tryLock(install));
    }

    @Test
    void secondManagerOfTheSameInstallIsRefused() {
        assertFalse(SingleInstanceLock.tryLock(install));
    }

    @Test
    void statusServerAnswersManagerClientWithTheLastStatus() {
        ServerResponse first = new ServerResponse();
        first.put("isDemo", "false");
        SingleInstanceLock.instance.update(first);

        ServerResponse status = new ServerResponse();
        status.put("isDemo", "true");
        status.put("islicensed", "false");
        status.put("isactivated", "true");
        status.put("expired", "true");
        status.put("licenseerror", "Key expired");
        status.put("httpport", 8000);
        status.put("DBHost", "");
        SingleInstanceLock.instance.update(status);

        String answer = ManagerClient.queryManager();
        assertNotNull(answer);
        assertTrue(answer.contains("httpport=8000\n"));
        assertFalse(answer.contains("DBHost"), "empty values are left out");

        ManagerStatus ms = new ManagerStatus();
        ms.run();
        assertTrue(ms.isDemo());
        assertFalse(ms.isLicensed());
        assertTrue(ms.isActivated());
        assertTrue(ms.isExpired());
        assertEquals("Key expired", ms.getLicenseError());
    }

    @Test
    void aBackupOfBackupsClientGetsTheBackupsItAsksForZippedWithItsKey() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the manager's window needs a display (xvfb-run)");
        MainFrame manager = new MainFrame() { @Override public void logInfo(String m) { } };
        manager.workingDir = install.getPath();
        manager.connSettings = new ServerResponse();
        manager.connSettings.setValue("backupofbackupclient", "shop key");
        Path backup = Files.createDirectories(install.toPath().resolve("backups/1797000000000"));
        Files.write(backup.resolve("1797000000000.bku"), "the rows".getBytes());
        Files.createDirectories(install.toPath().resolve("backups/1796000000000"));
        SingleInstanceLock.owner = manager;
        File zip = new File(install, "received.zip");
        try (Socket s = new Socket("127.0.0.1", SingleInstanceLock.PORT)) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            out.write(("shop key".hashCode() + "\n").getBytes());
            assertEquals("1797000000000,1796000000000", SingleInstanceLock.readLine(in));
            out.write("1,1797000000000\n".getBytes());
            int length = Integer.parseInt(SingleInstanceLock.readLine(in));
            Files.write(zip.toPath(), in.readNBytes(length));
        } finally {
            SingleInstanceLock.owner = null;
        }
        assertTrue(manager.unzipFiles(zip.getPath(), install.getPath() + "/received", "shop key"));
        try (var found = Files.walk(install.toPath().resolve("received"))) {
            Path bku = found.filter(p -> p.endsWith("1797000000000.bku")).findFirst().orElseThrow();
            assertEquals("the rows", Files.readString(bku));
        }
    }

    @Test
    void aBackupOfBackupsClientWhoseArchiveFailsLeavesNoCopyOfTheBackups() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the manager's window needs a display (xvfb-run)");
        MainFrame manager = new MainFrame() {
            @Override public void logInfo(String m) { }
            @Override protected boolean zipFiles(String in, String out, String password) { return false; }
        };
        Path dir = Files.createTempDirectory("install");
        manager.workingDir = dir.toString();
        manager.connSettings = new ServerResponse();
        manager.connSettings.setValue("backupofbackupclient", "shop key");
        Files.write(Files.createDirectories(dir.resolve("backups/1797000000000")).resolve("1797000000000.bku"), "the rows".getBytes());
        SingleInstanceLock.owner = manager;
        try (Socket s = new Socket("127.0.0.1", SingleInstanceLock.PORT)) {
            InputStream in = s.getInputStream();
            s.getOutputStream().write(("shop key".hashCode() + "\n").getBytes());
            assertEquals("1797000000000", SingleInstanceLock.readLine(in));
            s.getOutputStream().write("1,1797000000000\n".getBytes());
            assertEquals(-1, in.read()); // the manager gives up and closes the connection
        } finally {
            SingleInstanceLock.owner = null;
        }
        try (var names = Files.list(dir.resolve("backups"))) {
            assertEquals(List.of("1797000000000"), names.map(p -> p.getFileName().toString()).toList());
        }
    }
}
