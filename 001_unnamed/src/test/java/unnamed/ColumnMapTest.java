package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** ColumnMap reads the manager's key=value reply as ManagerStatus does. */
class ColumnMapTest {

    @Test
    void readsTheManagersReplyFlags() {
        ColumnMap config = new ColumnMap("isDemo=true\nislicensed=false\nisactivated=TRUE\nDBPort=3307\nurl=a=b\n\n");
        ManagerStatus status = new ManagerStatus();
        assertTrue(status.parseFlag(config.getString("isDemo")));
        assertFalse(status.parseFlag(config.getString("islicensed")));
        assertTrue(status.parseFlag(config.getString("isactivated")));
        assertEquals(3307, config.getInt("DBPort"));
        assertEquals("", config.getString("url"), "a line with two '=' is dropped");
        assertEquals("", config.getString("expired"), "a missing key reads as empty");
        assertFalse(status.parseFlag(config.getString("expired")));
    }

    @Test
    void emptyReplyGivesEmptyConfig() {
        assertTrue(new ColumnMap("").isEmpty());
        assertTrue(new ColumnMap((String) null).isEmpty());
    }
}
