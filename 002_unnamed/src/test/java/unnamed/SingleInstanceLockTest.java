package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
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
}
