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
 * Runs a page's real process() for tests: a company database loaded from the install files (pos_rev_*.sql in
 * 002_unnamed/src/main/databases) on the test MariaDB (127.0.0.1:3306), the administrator (UID 1) logged in as
 * LoginExecServlet loads him, an activated licence in the context, and fake request/response/session.
 */
class PageTestSupport {

    final String dbName;
    final DatabaseConnection db;
    final UserSession user = new UserSession();
    final Map<String, Object> ctxAttrs = new HashMap<>(), sessionAttrs = new HashMap<>();
    final Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
    String contentType;

    /** A fresh company database named dbName with the administrator logged in. */
    PageTestSupport(String dbName) throws Exception {
        this.dbName = dbName;
        db = DbTest.open(dbName);
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true", "root", "");
             Statement st = c.createStatement()) {
            st.execute("drop database if exists `" + dbName + "`");
            st.execute("create database `" + dbName + "`");
            st.execute("use `" + dbName + "`");
            run(st, "pos_rev_structure2.9.sql", ";\r\n");
            run(st, "pos_rev_val.sql", ";\r\n");
            run(st, "pos_rev_functions.sql", ";;;");
        }
        db.selectDatabase(dbName);
        ColumnMap config = new ColumnMap("isactivated=true\nexpired=false\nisDemo=false\nislicensed=true\nDBHost=127.0.0.1\n"
                + "DBPort=3306\nDBName=" + dbName + "\nDBDemo=" + dbName + "\nDBAdmin=" + dbName + "\nversion=2.9\nbuild=1\n"
                + "debugmode=false\nappkeylevel=0\n");
        ctxAttrs.put("activated", true);
        ctxAttrs.put("expired", false);
        ctxAttrs.put("demo", false);
        ctxAttrs.put("licensed", true);
        ctxAttrs.put("config", config);
        ctxAttrs.put("ErrorMsg", "");
        headers.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0");
        headers.put("host", "localhost:8080");
        login(config);
    }

    /** As the install joins the file's lines with \r\n and splits on sep. */
    static void run(Statement st, String file, String sep) throws Exception {
        String text = String.join("\r\n", Files.readAllLines(Path.of("../002_unnamed/src/main/databases", file)));
        for (String sql : text.split(sep, -1)) {
            if (!sql.trim().isEmpty()) st.execute(sql.trim());
        }
    }

    /** The administrator's session as LoginExecServlet fills it, and his row in `session`. */
    void login(ColumnMap config) throws Exception {
        user.context = config;
        java.util.Map<String, String> uid = new HashMap<>();
        uid.put("UID", "1");
        QueryResult rs = db.executeQuery("SELECT 0 as `UsingDefaultPassword` , " + SqlBuilder.userDetailsQuery(uid));
        rs.first();
        user.loadUser(rs);
        rs = db.executeQuery(" select * from  `companyinfo` limit 1");
        rs.first();
        user.loadCompany(rs);
        rs = db.executeQuery(" select * from  `companypref` where `ConfigID`=" + user.getLocationId() + " OR `ConfigID`=1 order by `ConfigID` desc limit 1");
        rs.first();
        user.loadSettings(rs);
        user.loadCurrencies(db.executeQuery("SELECT * FROM `currency` order by `ID` asc "));
        user.loadStaff(db.executeQuery("select `users`.`UID`,`users`.`StaffID`, `staff`.`Title`,`staff`.`FirstName`,`staff`.`LastName`   FROM `users`,`staff` where `users`.`StaffID`=`staff`.`ID` order by `users`.`UID` asc"));
        rs = db.executeQuery("SELECT * FROM `users_cust` where `ID`='1'");
        rs.first();
        user.loadUserPreferences(rs);
        user.loggedIn = true;
        String browser = new BaseServlet().buildFingerprint(request(new HashMap<>()), user);
        db.executeUpdate("INSERT INTO `session` (`SessionID` ,`UID`,`IP`,`BrowserID`,`Browser` ,`LastUpdated`) VALUES ('sess-1', 1, '127.0.0.1', '" + browser + "', 'Firefox', NOW())");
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

    HttpServletRequest request(Map<String, Object> reqAttrs) {
        HttpSession session = fake(HttpSession.class, (m, a) -> m.equals("getId") ? "sess-1" : attr(sessionAttrs, m, a));
        return fake(HttpServletRequest.class, (m, a) -> {
            switch (m) {
                case "getSession": return session;
                case "getParameter": return params.get((String) a[0]);
                case "getHeader": return headers.get((String) a[0]);
                case "getServerName": return "localhost";
                case "getRemoteAddr": return "127.0.0.1";
                case "getMethod": return "POST";
                case "getRequestURI": case "getServletPath": return "/page";
                case "isSecure": return false;
                default: return attr(reqAttrs, m, a);
            }
        });
    }

    /** The page's reply to a request with the given parameters (name, value, name, value, ...). */
    String run(BaseServlet page, String... nameValues) throws Exception {
        params.clear();
        for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
        ServletContext context = fake(ServletContext.class, (m, a) -> attr(ctxAttrs, m, a));
        page.init(fake(ServletConfig.class, (m, a) -> m.equals("getServletContext") ? context : null));
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        HttpServletResponse resp = fake(HttpServletResponse.class, (m, a) -> {
            if (m.equals("getWriter")) return writer;
            if (m.equals("setContentType")) contentType = (String) a[0];
            return null;
        });
        sessionAttrs.put("user", user);
        page.process(request(new HashMap<>()), resp);
        writer.flush();
        return body.toString();
    }

    /** The first column of the first row of a query on the test database. */
    String value(String sql) throws Exception {
        QueryResult rs = db.executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }
}
