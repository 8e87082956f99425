package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Page tests: the install files (002_unnamed/src/main/databases) loaded into the test MariaDB on 127.0.0.1:3306,
 * the default administrator logged in as LoginExecServlet loads him, and a fake request/response/session that run
 * a page's real process(). The servlet context holds what LicenseListener sets for an activated manager.
 */
class PageTestSupport {

    final String rev, admin;
    final Map<String, Object> ctxAttrs = new HashMap<>(), sessionAttrs = new HashMap<>(), reqAttrs = new HashMap<>();
    final Map<String, String> params = new HashMap<>();
    String contentType;
    DatabaseConnection db;
    UserSession user;

    /** Loads the install files into `name`_rev and `name`_admin (each test class its own name). */
    PageTestSupport(String name) throws Exception {
        rev = name + "_rev";
        admin = name + "_admin";
        DbTest.open(rev).disconnect(); // skips the test when no MariaDB runs
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true", "root", "");
             Statement st = c.createStatement()) {
            for (String d : new String[]{admin, rev}) {
                st.execute("drop database if exists `" + d + "`");
                st.execute("create database `" + d + "`");
            }
            st.execute("use `" + admin + "`");
            run(st, "pos_admin.sql", ";\r\n");
            st.execute("use `" + rev + "`");
            run(st, "pos_rev_structure2.9.sql", ";\r\n");
            run(st, "pos_rev_val.sql", ";\r\n");
            run(st, "pos_rev_functions.sql", ";;;");
        }
        ColumnMap config = new ColumnMap("DBHost=127.0.0.1\nDBPort=3306\nDBName=" + rev + "\nDBDemo=" + rev + "\nDBAdmin=" + admin
                + "\nversion=2.9\nbuild=1\ndebugmode=false\nappkeylevel=0\n");
        ctxAttrs.put("activated", true);
        ctxAttrs.put("expired", false);
        ctxAttrs.put("demo", false);
        ctxAttrs.put("licensed", true);
        ctxAttrs.put("config", config);
        ctxAttrs.put("ErrorMsg", "");
        db = new DatabaseConnection("127.0.0.1", "3306", rev, null);
        db.executeUpdate("UPDATE `users` SET `Password`=sha1('changed') WHERE `UID`=1"); // past the forced password change
        user = login(1);
        user.context = config;
    }

    /** As the install splits a file (readFileText joins lines with \r\n). */
    static void run(Statement st, String file, String sep) throws Exception {
        String text = String.join("\r\n", Files.readAllLines(Path.of("../002_unnamed/src/main/databases", file)));
        for (String sql : text.split(sep, -1)) {
            if (!sql.trim().isEmpty()) st.execute(sql.trim());
        }
    }

    /** The user as LoginExecServlet loads him after his password was accepted. */
    UserSession login(int uid) throws Exception {
        UserSession u = new UserSession();
        Map<String, String> m = new HashMap<>();
        m.put("UID", uid + "");
        QueryResult rs = db.executeQuery("SELECT (`Password`='7b2e9f54cdff413fcde01f330af6896c3cd7e6cd') as `UsingDefaultPassword` , " + SqlBuilder.userDetailsQuery(m));
        rs.first();
        u.loadUser(rs);
        QueryResult ci = db.executeQuery(" select * from  `companyinfo` limit 1");
        ci.first();
        u.loadCompany(ci);
        QueryResult cp = db.executeQuery(" select * from  `companypref` where `ConfigID`=" + u.getLocationId() + " OR `ConfigID`=1 order by `ConfigID` desc limit 1");
        cp.first();
        u.loadSettings(cp);
        u.loadCurrencies(db.executeQuery("SELECT * FROM `currency` order by `ID` asc "));
        u.loadStaff(db.executeQuery("select `users`.`UID`,`users`.`StaffID`, `staff`.`Title`,`staff`.`FirstName`,`staff`.`LastName`   FROM `users`,`staff` where `users`.`StaffID`=`staff`.`ID` order by `users`.`UID` asc"));
        QueryResult uc = db.executeQuery("SELECT * FROM `users_cust` where `ID`='" + uid + "'");
        uc.first();
        u.loadUserPreferences(uc);
        u.loggedIn = true;
        db.executeUpdate("delete from `session` where `SessionID`='sess-1'");
        db.executeUpdate("INSERT INTO `session` (`SessionID` ,`UID`,`IP`,`BrowserID`,`Browser` ,`LastUpdated`) VALUES ('sess-1', '" + uid + "','127.0.0.1','"
                + new BaseServlet().buildFingerprint(request(), u) + "','Firefox',NOW())");
        return u;
    }

    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> answer.apply(m.getName(), a));
    }

    static Object attr(Map<String, Object> attrs, String method, Object[] a) {
        switch (method) {
            case "getAttribute": return attrs.get((String) a[0]);
            case "setAttribute": attrs.put((String) a[0], a[1]); return null;
            case "removeAttribute": attrs.remove((String) a[0]); return null;
            default: return null;
        }
    }

    HttpServletRequest request() {
        HttpSession session = fake(HttpSession.class, (m, a) -> m.equals("getId") ? "sess-1" : attr(sessionAttrs, m, a));
        return fake(HttpServletRequest.class, (m, a) -> {
            switch (m) {
                case "getSession": return session;
                case "getParameter": return params.get((String) a[0]);
                case "getHeader": return "User-Agent".equalsIgnoreCase((String) a[0]) ? "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0" : "host".equalsIgnoreCase((String) a[0]) ? "localhost:8080" : null;
                case "getServerName": return "localhost";
                case "getRemoteAddr": return "127.0.0.1";
                case "getMethod": return "POST";
                case "getRequestURI": case "getServletPath": return "/page";
                case "getContentType": return "application/x-www-form-urlencoded";
                case "isSecure": return false;
                default: return attr(reqAttrs, m, a);
            }
        });
    }

    /** Runs the page as the container does (process) and answers its reply; the parameters are cleared after. */
    String open(BaseServlet page, String... nameValues) throws Exception {
        for (int i = 0; i + 1 < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
        ServletContext ctx = fake(ServletContext.class, (m, a) -> attr(ctxAttrs, m, a));
        page.init(fake(ServletConfig.class, (m, a) -> m.equals("getServletContext") ? ctx : null));
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        HttpServletResponse resp = fake(HttpServletResponse.class, (m, a) -> {
            if (m.equals("getWriter")) return writer;
            if (m.equals("setContentType")) contentType = (String) a[0];
            return null;
        });
        sessionAttrs.put("user", user);
        reqAttrs.clear();
        page.process(request(), resp);
        writer.flush();
        params.clear();
        return body.toString();
    }

    /** One value of the company database (first column of the first row), or null. */
    String value(String sql) throws Exception {
        QueryResult rs = db.executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }
}
