/*
 * Checks a posted login against the client database and, on success, builds the user's session
 * state and sends the browser on. writePage reads the field names from "formdata" and validates ID
 * and password. From the third failure on, it also requires a captcha. It then matches the
 * password hash and checks the enabled flag, the concurrent-user limit, other live sessions and
 * time restrictions. After that it loads user, company, settings, currencies, staff, department
 * and preferences into the UserSession and replaces the session row. Every failure, including the
 * rule messages thrown on purpose, lands in one catch that counts the attempt and redirects to
 * /login.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.captcha.Captcha;

@WebServlet(name = "LoginExec", urlPatterns = {"/loginexec", "/loginexec.jsp", "/loginexec.php"})
public class LoginExecServlet extends BaseServlet {

    @Override
    protected void handle(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection db, int isGet) {
    }

    @Override
    @lombok.SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession user) {
        // The session is created if absent because the failure counter and the captcha object are
        // kept in it.
        HttpSession session = request.getSession(true);
        PrintWriter out = response.getWriter();
        // Set once another live session for this user is found; the catch then adds sil=1 so the
        // login form offers the "Ignore logged-in user" checkbox.
        boolean alreadyLogged = false;
        try {
            // These fallback names are used only when no "formdata" is posted.
            String userField = "ID";
            String passField = "Password";
            // The login form sends the randomised field names encoded in "formdata"
            String hdata = getRequestParam(request, "formdata");
            if (hasValue(hdata)) {
                // The decoded text is "userName;passName" as LoginServlet builds it; fields[0]
                // names the ID input and fields[1] the password input. Text without ';' makes
                // fields[1] throw, and the attempt counts as failed.
                String[] fields = base64Decode(hdata).split(";");
                userField = fields[0];
                passField = fields[1];
            }
            // A result of 0 is treated below as no usable ID.
            int userId = parseIntSafe(digitsOnly(getRequestParam(request, userField)));
            // The password is escaped because it is spliced into the SQL text further down.
            String passwordRaw = escapeSql(getRequestParam(request, passField));
            if (userId == 0 || passwordRaw.isEmpty()) {
                throw new Exception("ID: " + userId + " Unknown or Password Invalid");
            }
            // The device type comes from the hidden "bid" input of the login form.
            user.deviceType = getRequestParam(request, "bid");
            // A device name already set on the user is kept; only an empty one is filled from the
            // browser info.
            if (user.deviceName.isEmpty()) {
                user.deviceName = getBrowserInfo(request);
            }
            String bname = getBrowserInfo(request);
            String bid = getBrowserId(request, user);
            // The client database named in the context setting is selected before any query runs,
            // so every query up to the autoload lookup targets it.
            user.clientDbName = user.context.getSetting("DBName");
            db.selectDatabase(user.clientDbName);
            // The catch stores the error message in this buffer, so it is emptied at the start of
            // each attempt.
            user.clearScriptBuffer();
            // The captcha is enforced when the counter is above 2, that is from the third failed
            // attempt on. The "simpleCaptcha" object is removed on every check, whether it passes
            // or fails, and a pass also clears the counter.
            if (session.getAttribute("loginrepeated") != null && parseIntSafe(session.getAttribute("loginrepeated").toString()) > 2) {
                String security_code = getRequestParam(request, "CAPTCHA");
                if (!hasValue(security_code)) {
                    session.removeAttribute("simpleCaptcha");
                    throw new Exception("After entering User-ID and Password,please enter the codes specified by the image in the box below it");
                }
                if (!((Captcha) session.getAttribute("simpleCaptcha")).isCorrect(security_code)) {
                    session.removeAttribute("simpleCaptcha");
                    throw new Exception("Wrong security code! You may try again");
                } else {
                    session.removeAttribute("simpleCaptcha");
                    session.removeAttribute("loginrepeated");
                }
            }
            Map m = new HashMap();
            m.put("UID", userId + "");
            // The first column compares the stored hash with a fixed hash value and feeds
            // usingDefaultPassword. The rest comes from SqlBuilder.userDetailsQuery for the UID.
            // With ns1 present the stored value must equal sha1(sha1(password)); otherwise it must
            // equal sha1(password).
            String query = "SELECT (`Password`='7b2e9f54cdff413fcde01f330af6896c3cd7e6cd') as `UsingDefaultPassword` , " + SqlBuilder.userDetailsQuery(m)
                    + ((hasValue(getRequestParam(request, "ns1"))) ? " and `Password`=sha1(sha1('" + passwordRaw + "')) " : " and `Password`=sha1('" + passwordRaw + "') ");
            QueryResult rs8 = db.executeQuery(query);
            // Any error here, including the explicit no-row throw, is rethrown with the same
            // message. An unknown ID and a wrong password therefore look alike. Only the no-row
            // path logs a failed attempt, and it records the UID with location 0.
            try {
                if (!rs8.first()) {
                    user.setUid(userId);
                    user.setLocationId(0);
                    logActivity(request, user, db, "Failed Login Attempt");
                    throw new Exception("ID: " + userId + " Unknown or Password Invalid");
                }
            } catch (Exception ex) {
                throw new Exception("ID: " + userId + " Unknown or Password Invalid");
            }
            // An account whose Enabled column is 0 is refused even though the password matched.
            if (rs8.getByte("Enabled") == 0) {
                throw new Exception("Your account has been disabled contact your HOD or an Admin");
            }
            // This check runs only in web mode and only when maxallowedusers is above 0. It counts
            // other sessions updated within the timeout, leaving out this session ID and this
            // user. For example, with a limit of 5 and 5 such sessions, login is refused.
            if (isWebApp) {
                int lmt = parseIntSafe(user.context.getSetting("maxallowedusers"));
                if (lmt > 0) {
                    // SUBTIME(NOW(),'00:N:00') means N minutes ago, so only sessions touched
                    // within the session timeout count as online.
                    QueryResult qcheckdt = db.executeQuery("select count(*) as `data` from  `session`  where   `SessionID`!='" + getSessionId(request) + "' and `UID`!='" + userId + "' and `LastUpdated` > SUBTIME(NOW(),'00:" + user.getSessionTimeOut() + ":00') ");
                    if (qcheckdt.first() && qcheckdt.getInt("data") >= lmt) {
                        throw new Exception("The allowed maximum number of System Users online at the same time: " + lmt + ", has been reached. Your session could not be created!");
                    }
                }
            }
            // Finds a live session of the same user from a different session ID and browser ID.
            // Newest first, so the IP and time reported belong to the latest one.
            query = "select * from  `session`  where  `UID`='" + userId + "' and `SessionID`!='" + getSessionId(request) + "' and `BrowserID`!='" + bid + "' and `LastUpdated` > SUBTIME(NOW(),'00:" + user.getSessionTimeOut() + ":00') order by `LastUpdated` desc ";
            QueryResult rs12 = db.executeQuery(query);
            // An SQLException while reading rs12 is ignored and login continues. The Exception
            // thrown inside is not an SQLException, so it still reaches the outer catch.
            try {
                if (rs12.first()) {
                    alreadyLogged = true;
                    if (!hasValue(getRequestParam(request, "IgnoreSession"))) {
                        throw new Exception("ID: " + userId + " already logged in from system with IP: " + rs12.getString("IP") + "   <br/>and last accessed the server around: " + formatTime(rs12.getString("LastUpdated")));
                    } else {
                        // With IgnoreSession ticked, every session row of this user is deleted and
                        // login proceeds.
                        db.executeUpdate("delete from  `session`  where  `UID`='" + userId + "'  ");
                    }
                }
            } catch (SQLException ex) {
            }
            // rs8 is still positioned on the matched row from the first() call above.
            user.loadUser(rs8);
            QueryResult rsCi = db.executeQuery(" select * from  `companyinfo` limit 1");
            rsCi.first();
            user.loadCompany(rsCi);
            // Picks the preference row for the user's location, falling back to ConfigID 1.
            // Descending order with limit 1 prefers the higher ID, so location 4 with no row of
            // its own gets row 1.
            QueryResult rsCp = db.executeQuery(" select * from  `companypref` where `ConfigID`=" + user.getLocationId() + " OR `ConfigID`=1 order by `ConfigID` desc limit 1");
            rsCp.first();
            user.loadSettings(rsCp);
            // UID 1 is exempt. For everyone else, when TimeRestrictedAccess is 1, either validity
            // flag at 0 blocks the login.
            if (user.getUid() != 1 && user.getSettingInt("TimeRestrictedAccess") == 1 && (user.accessTimeValid == 0 || user.accessDayValid == 0)) {
                throw new Exception("You can only use the system around " + formatTime(user.getAccessStartTime()) + " and " + formatTime(user.getAccessEndTime()) + ". On specified days");
            }
            // When the context lists AllowedModules, that list is passed to removeAccess.
            if (hasValue(user.context.getSetting("AllowedModules"))) {
                user.removeAccess(user.context.getSetting("AllowedModules"));
            }
            if (isWebApp) {
                // Web accounts with AccountType 1 also get ViewOnlyModules passed to removeAccess.
                if (user.context.getInt("AccountType") == 1) {
                    user.removeAccess(user.context.getSetting("ViewOnlyModules"));
                }
            }
            user.loadCurrencies(db.executeQuery("SELECT * FROM `currency` order by `ID` asc "));
            QueryResult rsStaff = db.executeQuery("select `users`.`UID`,`users`.`StaffID`, `staff`.`Title`,`staff`.`FirstName`,`staff`.`LastName`   FROM `users`,`staff` where `users`.`StaffID`=`staff`.`ID` order by `users`.`UID` asc");
            user.loadStaff(rsStaff);
            QueryResult rsd = db.executeQuery("SELECT * FROM `depts` where `ID`='" + user.getDeptId() + "'");
            rsd.first();
            user.setDepartment(rsd.getString("Name"));
            QueryResult rscust = db.executeQuery("SELECT * FROM `users_cust` where `ID`='" + user.getUid() + "'");
            rscust.first();
            user.loadUserPreferences(rscust);
            // Deletes this session ID and every other row of this user, so after the insert the
            // user has exactly one session row.
            db.executeUpdate("delete from  `session`  where  `SessionID`='" + getSessionId(request) + "'  OR `UID`='" + userId + "' ");
            db.executeUpdate("INSERT INTO `session` (`SessionID` ,`UID`,`IP`,`BrowserID`,`Browser` ,`LastUpdated`) VALUES ('" + getSessionId(request) + "', '" + user.getUid() + "','" + request.getRemoteAddr() + "','" + bid + "','" + bname + "',NOW())");
            logActivity(request, user, db, "Logged In");
            // Mode selection applies only outside web mode. With DBMode set, users allowed the
            // demo database take the requested mode. Users not allowed it are refused when DBMode
            // is 0, and demo mode forces location 1.
            if (!isWebApp) {
                if (isTrue(getRequestParam(request, "DBMode"))) {
                    if (user.getSettingInt("CanUseDemoDB") == 1) {
                        user.setMode(getRequestParamInt(request, "DBMode"));
                    }
                    if (user.getSettingInt("CanUseDemoDB") == 0 && getRequestParamInt(request, "DBMode") == 0) {
                        throw new Exception("You are not allowed to use the demo database");
                    }
                    if (user.isDemo()) {
                        user.setLocationId(1);
                    }
                }
            }
            // The hidden "smallscreen" input of the login form set to 1 makes the session
            // read-only, which also forces the single-window interface below.
            if (getRequestParamInt(request, "smallscreen") == 1) {
                user.readOnly = true;
            }
            // The single-window interface ("Interface" = "0") is chosen for a default password, a
            // mobile app client, read-only mode, or UInterface 0. Only when none of these holds is
            // "1" used.
            if (user.usingDefaultPassword || user.appClientMobile || user.readOnly) {
                user.sdiInterface = true;
                session.setAttribute("Interface", "0");
            } else if (user.getSettingInt("UInterface") == 0) {
                user.sdiInterface = true;
                session.setAttribute("Interface", "0");
            } else {
                user.sdiInterface = false;
                session.setAttribute("Interface", "1");
            }
            // Cpage is HTML-escaped because it is written into script text in the branches below.
            String cPage = escapeHtml(getRawRequestParam(request, "Cpage"));
            // A non-demo user still on the default password always goes to the password-change
            // page first, whatever Cpage says.
            if (user.usingDefaultPassword && !user.isDemo()) {
                user.setCssBuffer("You are using the default password. It is highly recommended that you change your password to something strong");
                redirect(request, response, "/User_Cpass.jsp");
            } else if (isBlank(cPage)) {
                String url = "index.jsp";
                String autoloadmod = user.getAutoLoad();
                // For an autoload value such as "12:x", the part before ':' is looked up as a
                // module ID in the admin database. Any failure keeps index.jsp. The client
                // database is selected again afterwards.
                if (user.sdiInterface && !autoloadmod.isEmpty()) {
                    db.selectDatabase(user.adminDbName);
                    try {
                        String[] preArry = autoloadmod.split(":");
                        rs8 = db.executeQuery("select `URL` from `modules_sub` where `ID`=" + (preArry[0]));
                        rs8.first();
                        url = rs8.getString("URL");
                        rs8.close();
                    } catch (Exception ex) {
                    }
                    db.selectDatabase(user.clientDbName);
                }
                writeText(out, "<script type=\"text/javascript\">window.location=\"" + url + "\"; </script>");
            } else if (cPage.equalsIgnoreCase("-1")) {
                String pwarn = "";
                setCacheHeaders(request, response);
                writeText(out, "<script type=\"text/javascript\">"
                        + "  try{parent.reloginvisible=false;if(parent.intcheck.uid!=" + user.getUid() + " || parent.intcheck.isdemo!=" + user.isDemo() + ") { parent.forceunload=true;parent.top.location='index.jsp';}"
                        + "  parent.MDI.get(parent.$$('loginiframe')).unload() ;"
                        + "  }"
                        + " catch(error)"
                        + "  {"
                        + "     // alert(error);\n"
                        + " top.location='index.jsp';"
                        + "  }"
                        + user.buildPreferencesScript()
                        + " </script>");

            } else {
                // Any other Cpage is loaded by the parent page's geturl_2 into the login iframe's
                // container after the preference script runs.
                String pwarn = "";
                setCacheHeaders(request, response);
                writeText(out, " <script type=\"text/javascript\">"
                        + user.buildPreferencesScript()
                        + " try{"
                        + "                         parent.reloginvisible=false;"
                        + "  parent.geturl_2(parent.$('#loginiframe').parent().eq(0),'" + cPage + "','') ;"
                        + " }"
                        + "          catch(exception)"
                        + "  {"
                        + "         // alert(exception);\n"
                        + "  top.location='index.jsp';"
                        + "  }"
                        + " </script>");
            }
        } catch (Exception e) {
            if (user.debugMode) {
                System.out.println(e.getMessage());
                e.printStackTrace(System.out);
            }
            // Count failed attempts so the login form can require a captcha
            Object obj = session.getAttribute("loginrepeated");
            int attempts = 0;
            if (obj != null) {
                attempts = parseIntSafe(obj.toString());
            }
            if (attempts > 0) {
                attempts++;
            } else {
                attempts = 1;
            }
            session.setAttribute("loginrepeated", attempts);
            // The text of whichever exception ended the attempt is left in the script buffer.
            user.setScriptBuffer(e.getMessage());
            String qus = "";
            if (alreadyLogged) {
                qus = "sil=1";
            }
            // The redirect carries sil=1 only when another live session caused or preceded the
            // failure.
            redirect(request, response, "/login?" + qus);
        }
    }

    @Override
    public String getServletInfo() {
        return "Execute the user login process";
    }

}
