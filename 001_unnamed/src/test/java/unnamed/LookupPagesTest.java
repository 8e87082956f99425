package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The select helpers the forms load into their labels (Dept, Level, Location, Location2, Currency), through process(). */
class LookupPagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void install() throws Exception {
        t = new PageTestSupport("front14_lookup");
    }

    @Test
    void selectsListTheRowsWithTheAskedOneSelected() throws Exception {
        String dept = t.run(new DeptServlet(), "scriptname", "_s_", "DeptID", "1");
        assertTrue(dept.contains("id=\"_s_DeptID\"") && dept.contains("<option value=\"1\"  selected>Administration</option>"), dept);

        String level = t.run(new LevelServlet(), "scriptname", "_s_", "Level", "1");
        assertTrue(level.contains("id=\"_s_Level\"") && level.contains("value=\"1\"  selected>Management</option>"), level);

        String loc = t.run(new Location2Servlet(), "scriptname", "_s_", "LocationID", "1");
        assertTrue(loc.contains("<option value=\"1\" selected>Head Office</option>"), loc);

        String cur = t.run(new CurrencyDropdownServlet(), "ACurrencyID", "_s_CurrencyID", "ACurrency", t.user.currencyId() + "");
        assertTrue(cur.contains("id=\"_s_CurrencyID\"") && cur.contains("value=\"" + t.user.currencyId() + "\" selected "), cur);
    }

    @Test
    void locationIsFixedWithoutTheGlobalViewsPrivilege() throws Exception {
        assertTrue(t.run(new LocationServlet(), "scriptname", "_s_").contains("<select name=\"LocationID\""));
        String access = t.value("select `Access` from `users` where `UID`=1");
        t.db.executeUpdate("UPDATE `users` SET `Access`='1:2:3' WHERE `UID`=1"); // no 35
        try {
            t.user = t.login(1);
            String out = t.run(new LocationServlet(), "scriptname", "_s_");
            assertFalse(out.contains("<select"), out);
            assertTrue(out.contains("name=\"LocationID\" type=\"hidden\" value=\"" + t.user.getLocationId() + "\""), out);
        } finally {
            t.db.executeUpdate("UPDATE `users` SET `Access`='" + access + "' WHERE `UID`=1");
            t.user = t.login(1);
        }
    }
}
