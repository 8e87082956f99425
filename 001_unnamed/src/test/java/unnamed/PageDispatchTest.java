package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import context.LicenseListener;

/** A request through BaseServlet.process(): licence from the manager (port 44331), session check, page dispatch. */
class PageDispatchTest {

    static final String DB = "base_t_pages";
    final Map<String, Object> ctxAttrs = new HashMap<>(), sessionAttrs = new HashMap<>(), reqAttrs = new HashMap<>();
    final Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
    final StringWriter body = new StringWriter();
    String contentType;
    UserSession user;
    DatabaseConnection db;

    /** The manager's answer to one "$$MANAGERCOMM$$" line, as LicenseListener gets it at start-up. */
    void startWithManagerReply(String reply) throws Exception {
        ServerSocket server;
        try {
            server = new ServerSocket(44331, 1, InetAddress.getByName("127.0.0.1"));
        } catch (java.net.BindException busy) { // a manager already runs here: set the context as loadLicense does
            ColumnMap c = new ColumnMap(reply);
            ctxAttrs.put("activated", c.getBool("isactivated"));
            ctxAttrs.put("expired", c.getBool("expired"));
            ctxAttrs.put("demo", c.getBool("isDemo"));
            ctxAttrs.put("licensed", c.getBool("islicensed"));
            ctxAttrs.put("config", c);
            ctxAttrs.put("ErrorMsg", c.getBool("isactivated") ? "" : c.getString("licenseerror"));
            return;
        }
        try (server) {
            Thread t = new Thread(() -> {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream())).readLine();
                    out.write(reply.getBytes());
                } catch (Exception e) {
                }
            });
            t.start();
            LicenseListener.loadLicense(context(), null);
            t.join();
        }
    }

    ServletContext context() {
        return PageTestSupport.fake(ServletContext.class, (m, a) -> PageTestSupport.attr(ctxAttrs, m, a));
    }

    String request(BaseServlet page) throws Exception {
        page.init(PageTestSupport.fake(ServletConfig.class, (m, a) -> m.equals("getServletContext") ? context() : null));
        HttpSession session = PageTestSupport.fake(HttpSession.class, (m, a) -> m.equals("getId") ? "sess-1" : PageTestSupport.attr(sessionAttrs, m, a));
        HttpServletRequest req = PageTestSupport.fake(HttpServletRequest.class, (m, a) -> {
            switch (m) {
                case "getSession": return session;
                case "getParameter": return params.get((String) a[0]);
                case "getHeader": return headers.get((String) a[0]);
                case "getServerName": return "localhost";
                case "getRemoteAddr": return "127.0.0.1";
                case "getMethod": return "GET";
                case "getRequestURI": case "getServletPath": return "/page";
                case "isSecure": return false;
                default: return PageTestSupport.attr(reqAttrs, m, a);
            }
        });
        PrintWriter writer = new PrintWriter(body);
        HttpServletResponse resp = PageTestSupport.fake(HttpServletResponse.class, (m, a) -> {
            if (m.equals("getWriter")) return writer;
            if (m.equals("setContentType")) contentType = (String) a[0];
            return null;
        });
        sessionAttrs.put("user", user);
        page.process(req, resp);
        return body.toString();
    }

    @BeforeEach
    void loggedInUser() {
        db = DbTest.open(DB);
        db.executeUpdate("CREATE OR REPLACE TABLE `session` (`SessionID` varchar(64), `UID` int, `IP` varchar(40), `BrowserID` varchar(64), `Browser` varchar(64), `LastUpdated` datetime)");
        db.executeUpdate("CREATE OR REPLACE TABLE `customers_cust_fields` (`FieldName` varchar(40), `FieldLabel` varchar(40), `DataType` varchar(20), `ShowSearch` int, `DisplayOrder` int)");
        db.executeUpdate("CREATE OR REPLACE TABLE `customers` (`ID` int, `UserID` int)");
        headers.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0");
        headers.put("host", "localhost:8080");
        user = new UserSession();
        user.setUid(2);
        user.usingAppClient = true;
        user.access = "67";
        user.accessList = new String[]{"67"};
        String browser = new BaseServlet().buildFingerprint(PageTestSupport.fake(HttpServletRequest.class, (m, a) -> m.equals("getHeader") ? headers.get((String) a[0]) : m.equals("getRemoteAddr") ? "127.0.0.1" : null), user);
        db.executeUpdate("INSERT INTO `session` VALUES ('sess-1', 2, '127.0.0.1', '" + browser + "', 'Firefox', NOW())");
    }

    @AfterEach
    void close() {
        db.disconnect();
    }

    static final String ACTIVATED = "isactivated=true\nexpired=false\nisDemo=false\nislicensed=true\nDBHost=127.0.0.1\nDBPort=3306\n"
            + "DBName=" + DB + "\nDBDemo=" + DB + "\nDBAdmin=" + DB + "\nversion=2.9\nbuild=1\ndebugmode=false\nappkeylevel=0\n";

    @Test
    void pageHeldUnderAHookNameRunsItsOwnMethod() throws Exception {
        startWithManagerReply(ACTIVATED);
        String out = request(new CustomerPopupAlt());
        assertTrue(out.contains("id=\"customerpop2\""), out);
        assertEquals("text/html; charset=UTF-8", contentType);
    }

    @Test
    void notActivatedAnswersTheLicenceError() throws Exception {
        startWithManagerReply("isactivated=false\nlicenseerror=Licence key expired\n");
        String out = request(new CustomerPopupAlt());
        assertEquals("Licence key expired", ctxAttrs.get("ErrorMsg"));
        assertTrue(out.contains("<iframe src=\"ApplicationError\""), out);
        assertFalse(out.contains("customerpop2"));
    }

    @Test
    void pageAskedForXmlAnswersXml() throws Exception {
        startWithManagerReply(ACTIVATED);
        params.put("xml", "1");
        params.put("CustomerID", "5");
        String out = request(new CustRategeterServlet());
        assertEquals("text/xml; charset=UTF-8", contentType);
        assertTrue(out.startsWith("<root>  <reply Status=\"0\" Msg=\"You"), out);
        assertTrue(out.endsWith("</root>"), out);
    }
}
