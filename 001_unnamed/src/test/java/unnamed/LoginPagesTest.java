package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Login, change of the default password, logout, the captcha after repeated failures, and user administration. */
class LoginPagesTest {

    PageTestSupport s;
    DatabaseConnection db;

    @BeforeEach
    void freshInstall() throws Exception {
        PageTestSupport.install();
        s = new PageTestSupport();
        db = DbTest.open(PageTestSupport.REV);
        db.executeUpdate("UPDATE `users` SET `Password`=sha1(sha1('admin')) WHERE `UID`=1");
        db.executeUpdate("DELETE FROM `session`");
    }

    int count(String sql) {
        QueryResult r = db.executeQuery(sql);
        r.next();
        return r.getInt(1);
    }

    @Test
    void defaultAdministratorLogsInChangesPasswordAndLogsOut() throws Exception {
        s.loginAdmin();
        assertEquals("/User_Cpass.jsp", s.forwardedTo);
        assertEquals(1, s.user().getUid());
        assertTrue(s.user().usingDefaultPassword);
        assertEquals(1, count("select count(*) from `session` where `UID`=1 and `SessionID`='pages-sess'"));

        assertTrue(s.request(new ChangePasswordPageServlet(), "GET").contains("You are using the default password"));
        s.params.put("OPassword", "admin");
        s.params.put("NPassword", "n3wSecret");
        String reply = s.request(new ChangePasswordExecServlet(), "POST");
        assertTrue(reply.contains("Status=\"1\""), reply);
        assertFalse(s.user().usingDefaultPassword);
        assertEquals(1, count("select count(*) from `users` where `UID`=1 and `Password`=sha1(sha1('n3wSecret'))"));

        s.request(new IndexServlet(), "GET");
        s.request(new LogoutServlet(), "GET");
        assertEquals(0, count("select count(*) from `session` where `UID`=1"));
    }

    @Test
    void captchaIsRequiredAfterThreeFailedLogins() throws Exception {
        for (int i = 0; i < 3; i++) {
            s.params.put("ID", "1");
            s.params.put("Password", PageTestSupport.sha1Hex("wrong"));
            s.request(new LoginExecServlet(), "POST");
            assertTrue(s.forwardedTo.startsWith("/login?"), s.forwardedTo);
            assertEquals("ID: 1 Unknown or Password Invalid", s.user().getScriptBuffer());
        }
        assertEquals(3, s.sessionAttrs.get("loginrepeated"));
        s.params.clear();
        String form = s.request(new LoginServlet(), "GET");
        assertTrue(form.contains("<img src='captcha.jsp' />"), form);
        assertTrue(form.contains("ID: 1 Unknown or Password Invalid"), form);

        s.loginAdmin(); // right password, no code typed
        assertEquals("After entering User-ID and Password,please enter the codes specified by the image in the box below it", s.user().getScriptBuffer());
        assertEquals(0, count("select count(*) from `session` where `UID`=1"));
    }

    @Test
    void administratorRegistersAUserAndResetsItsPassword() throws Exception {
        db.executeUpdate("UPDATE `users` SET `Password`=sha1(sha1('n3wSecret')) WHERE `UID`=1");
        s.params.put("ID", "1");
        s.params.put("Password", PageTestSupport.sha1Hex("n3wSecret"));
        s.request(new LoginExecServlet(), "POST");
        assertFalse(s.user().usingDefaultPassword);

        s.params.clear();
        s.params.put("StaffID", "1");
        s.params.put("Access", "1:2:3:999");
        s.params.put("PreDefinedPriv", "0");
        String reply = s.request(new UserCreateExecPage(), "POST");
        assertTrue(reply.contains("Successfully Registered"), reply);
        QueryResult u = db.executeQuery("select `UID`,`Access` from `users` where `UID`>1 order by `UID` desc limit 1");
        assertTrue(u.next());
        int uid = u.getInt("UID");
        assertEquals("0:1:2:3:", u.getString("Access")); // only the codes the administrator holds
        assertEquals(1, count("select count(*) from `users_cust` where `ID`=" + uid));

        s.params.clear();
        s.params.put("Access", "");
        s.params.put("StaffID", "1");
        reply = s.request(new UserCreateExecPage(), "POST");
        assertTrue(reply.contains("Privileges not specified"), reply);

        s.params.clear();
        s.params.put("save", "1");
        s.params.put("ID", uid + "");
        s.params.put("Pword", "pw4user");
        reply = s.request(new AdminUserResetPassServlet(), "POST");
        assertTrue(reply.contains("Changed"), reply);
        assertEquals(1, count("select count(*) from `users` where `UID`=" + uid + " and `Password`=sha1(sha1('pw4user'))"));

        s.params.clear();
        s.params.put("SUID", uid + "");
        s.params.put("StaffID", "1");
        s.params.put("Access", "2:3");
        s.params.put("Enabled", "0");
        reply = s.request(new AdminUserEditExecServlet(), "POST"); // the edit form disables the account
        assertTrue(reply.contains("Successfully Updated"), reply);
        assertEquals(1, count("select count(*) from `users` where `UID`=" + uid + " and `Enabled`=0 and `Access`='0:2:3:'"));

        s.params.clear();
        s.params.put("ID", uid + "");
        reply = s.request(new AdminUserPopupGetter(), "POST"); // the user pickers' search
        assertTrue(reply.contains("<Result SN=\"1\" ID=\"" + uid + "\""), reply);
        assertTrue(reply.contains("TotalUsers=\"1\""), reply);
    }

    @Test
    void aDemoModeLoginWorksInTheDemoDatabase() throws Exception {
        db.executeUpdate("UPDATE `users` SET `Password`=sha1(sha1('n3wSecret')) WHERE `UID`=1");
        s.params.put("ID", "1");
        s.params.put("Password", PageTestSupport.sha1Hex("n3wSecret"));
        s.params.put("DBMode", "0"); // the login page's Demo radio
        s.request(new LoginExecServlet(), "POST");
        assertTrue(s.user().isDemo());
        s.params.clear();
        s.params.put("save", "1");
        s.params.put("Name", "Demo Shelf");
        s.request(new WarehouseCreate(), "POST");
        assertEquals(1, count("select count(*) from `" + PageTestSupport.DEMO + "`.`warehouses` where `Name`='Demo Shelf'"));
        assertEquals(0, count("select count(*) from `warehouses` where `Name`='Demo Shelf'"));
    }

    @Test
    void reloginReplyReloadsThePageWithTheUsersPreferences() throws Exception {
        db.executeUpdate("UPDATE `users` SET `Password`=sha1(sha1('n3wSecret')) WHERE `UID`=1");
        s.params.put("ID", "1");
        s.params.put("Password", PageTestSupport.sha1Hex("n3wSecret"));
        s.params.put("Cpage", "Home.jsp");
        String reply = s.request(new LoginExecServlet(), "POST");
        assertTrue(reply.matches("(?s).*<script type=\"text/javascript\">var UserPreferences=\\{\\};.*'Home.jsp'.*"), reply);
    }

    @Test
    void directAccessLinkLogsInThroughLoginExec() throws Exception {
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        String login = "ID=1&Password=" + PageTestSupport.sha1Hex("admin") + "&DBMode=1";
        s.params.put("dt", b64.encodeToString(("x:" + b64.encodeToString(login.getBytes())).getBytes()));
        s.request(new DaccServlet(), "GET");
        assertEquals("/loginexec?ns1=1&" + login, s.forwardedTo);
    }
}
