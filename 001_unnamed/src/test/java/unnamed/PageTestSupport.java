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

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Test support for the pages: the install files loaded into the test MariaDB (127.0.0.1:3306), a desktop (non-web)
 * licensed context, and one browser session whose requests run the page's real process().
 * Either install() + new PageTestSupport() + loginAdmin() (the login goes through LoginExecServlet), or
 * new PageTestSupport(name): fresh databases name_rev and name_admin with the administrator (UID 1) logged in as
 * LoginExecServlet loads him, past the forced password change.
 */
class PageTestSupport {

    static final String REV = "pages_t_rev", DEMO = "pages_t_demo", ADMIN = "pages_t_admin";
    static boolean installed;

    final Map<String, Object> ctxAttrs = new HashMap<>(), sessionAttrs = new HashMap<>();
    final Map<String, String> params = new HashMap<>();
    /** Request methods answered as given (e.g. getContentType/getInputStream of a multipart post). */
    final Map<String, Object> requestAnswers = new HashMap<>();
    /** Pages that a forward/include to their URL runs (others are not run). */
    final Map<String, BaseServlet> includes = new HashMap<>();
    /** Request headers answered besides the browser's User-Agent (e.g. X-Requested-With of a script's post). */
    final Map<String, String> headers = new HashMap<>();
    String forwardedTo, contentType, rev, admin, servletPath = "/page";
    DatabaseConnection db;
    UserSession user;
    /** Where getRealPath finds the web root's files. */
    java.util.function.UnaryOperator<String> realPath = p -> "src/main/webapp/" + p;

    /** Loads the install files once, as the manager's installDatabase does (statements split on their separators). */
    static void install() throws Exception {
        DbTest.open(REV).disconnect(); // skips the test when MariaDB is not up
        if (installed) return;
        load(ADMIN, REV);
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", ""); Statement st = c.createStatement()) {
            create(st, DEMO);
            run(st, "pos_rev_structure2.9.sql", ";\r\n");
            run(st, "pos_rev_val.sql", ";\r\n");
        }
        installed = true;
    }

    static void load(String admin, String rev) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", ""); Statement st = c.createStatement()) {
            create(st, admin);
            run(st, "pos_admin.sql", ";\r\n");
            create(st, rev);
            run(st, "pos_rev_structure2.9.sql", ";\r\n");
            run(st, "pos_rev_val.sql", ";\r\n");
            run(st, "pos_rev_functions.sql", ";;;");
        }
    }

    static void create(Statement st, String db) throws Exception {
        st.execute("drop database if exists `" + db + "`");
        st.execute("create database `" + db + "`");
        st.execute("use `" + db + "`");
    }

    /** As the install joins the file's lines with \r\n (readFileText) and splits on sep. */
    static void run(Statement st, String file, String sep) throws Exception {
        String text = String.join("\r\n", Files.readAllLines(Path.of("../002_unnamed/src/main/databases", file)));
        for (String sql : text.split(sep, -1)) {
            if (!sql.trim().isEmpty()) st.execute(sql.trim());
        }
    }

    PageTestSupport() {
        this(REV, DEMO, ADMIN);
    }

    private PageTestSupport(String rev, String demo, String admin) {
        this.rev = rev;
        this.admin = admin;
        ColumnMap config = new ColumnMap("DBHost=127.0.0.1\nDBPort=3306\nDBName=" + rev + "\nDBDemo=" + demo + "\nDBAdmin=" + admin
                + "\nversion=2.9\nbuild=1\ndebugmode=false\nappkeylevel=0\n");
        ctxAttrs.put("config", config);
        ctxAttrs.put("activated", true);
        ctxAttrs.put("expired", false);
        ctxAttrs.put("demo", false);
        ctxAttrs.put("licensed", true);
        ctxAttrs.put("ErrorMsg", "");
    }

    /** Fresh databases name_rev and name_admin (each test class its own name), the administrator logged in. */
    PageTestSupport(String name) throws Exception {
        this(name + "_rev", name + "_rev", name + "_admin");
        DbTest.open(rev).disconnect(); // skips the test when no MariaDB runs
        load(admin, rev);
        db = new DatabaseConnection("127.0.0.1", "3306", rev, null);
        db.executeUpdate("UPDATE `users` SET `Password`=sha1('changed') WHERE `UID`=1"); // past the forced password change
        user = login(1);
        sessionAttrs.put("user", user);
    }

    /** The user as LoginExecServlet loads him after his password was accepted, with his `session` row. */
    UserSession login(int uid) throws Exception {
        UserSession u = new UserSession();
        u.context = (ColumnMap) ctxAttrs.get("config");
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
        u.usingAppClient = true;
        db.executeUpdate("delete from `session` where `SessionID`='pages-sess'");
        db.executeUpdate("INSERT INTO `session` (`SessionID` ,`UID`,`IP`,`BrowserID`,`Browser` ,`LastUpdated`) VALUES ('pages-sess', '" + uid + "','127.0.0.1','"
                + new BaseServlet().buildFingerprint(request("POST", new HashMap<>()), u) + "','Firefox',NOW())");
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

    UserSession user() {
        return (UserSession) sessionAttrs.get("user");
    }

    HttpServletRequest request(String method, Map<String, Object> reqAttrs) {
        HttpSession session = fake(HttpSession.class, (m, a) -> m.equals("getId") ? "pages-sess" : attr(sessionAttrs, m, a));
        return fake(HttpServletRequest.class, (m, a) -> {
            if (requestAnswers.containsKey(m)) return requestAnswers.get(m);
            switch (m) {
                case "getSession": return session;
                case "getParameter": return params.get((String) a[0]);
                case "getParameterValues": return params.containsKey((String) a[0]) ? new String[]{params.get((String) a[0])} : null;
                case "getHeader": if (headers.containsKey((String) a[0])) return headers.get((String) a[0]);
                    return "User-Agent".equalsIgnoreCase((String) a[0]) ? "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0" : "host".equalsIgnoreCase((String) a[0]) ? "localhost:8080" : null;
                case "getServerName": return "localhost";
                case "getRemoteAddr": return "127.0.0.1";
                case "getMethod": return method;
                case "getRequestURI": return "/page";
                case "getServletPath": return servletPath;
                case "getContentType": return "application/x-www-form-urlencoded";
                case "getRequestDispatcher": forwardedTo = (String) a[0]; BaseServlet target = includes.get(forwardedTo);
                    String path = forwardedTo, outer = servletPath;
                    return fake(RequestDispatcher.class, (m2, a2) -> {
                        HttpServletRequest req = (HttpServletRequest) a2[0];
                        try { // as the container dispatches: an include marks the request, a forward gives it the page's path
                            if (m2.equals("include")) req.setAttribute(RequestDispatcher.INCLUDE_SERVLET_PATH, path); else servletPath = path;
                            if (target != null) target.process(req, (HttpServletResponse) a2[1]);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            req.removeAttribute(RequestDispatcher.INCLUDE_SERVLET_PATH);
                            servletPath = outer;
                        }
                        return null;
                    });
                case "isSecure": return false;
                default: return attr(reqAttrs, m, a);
            }
        });
    }

    /** One POST (or GET) with the current params through page.process(); returns the reply body. */
    String request(BaseServlet page, String method) throws Exception {
        ServletContext ctx = fake(ServletContext.class, (m, a) -> m.equals("getRealPath") ? realPath.apply((String) a[0]) : attr(ctxAttrs, m, a));
        page.init(fake(ServletConfig.class, (m, a) -> m.equals("getServletContext") ? ctx : null));
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        HttpServletResponse resp = fake(HttpServletResponse.class, (m, a) -> {
            if (m.equals("getWriter")) return writer;
            if (m.equals("setContentType")) contentType = (String) a[0];
            return null;
        });
        forwardedTo = null;
        page.process(request(method, new HashMap<>()), resp);
        writer.flush();
        return body.toString();
    }

    /** The page's reply to a POST with the given parameters (name, value, name, value, ...); they are cleared after. */
    String run(BaseServlet page, String... nameValues) throws Exception {
        params.clear();
        for (int i = 0; i + 1 < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
        sessionAttrs.put("user", user);
        String out = request(page, "POST");
        params.clear();
        return out;
    }

    /** Logs the default administrator in through LoginExecServlet (the form sends the password's SHA-1, as login.js does). */
    void loginAdmin() throws Exception {
        params.clear();
        params.put("ID", "1");
        params.put("Password", sha1Hex("admin"));
        request(new LoginExecServlet(), "POST");
        params.clear();
    }

    static String sha1Hex(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** One value of the company database (first column of the first row), or null. */
    String value(String sql) throws Exception {
        QueryResult rs = db.executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }
}
