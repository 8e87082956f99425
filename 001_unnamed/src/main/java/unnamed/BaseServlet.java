/*
 * Serves each GET and POST through process(): it binds a UserSession to the HTTP session, loads
 * the account configuration, opens or reuses a DatabaseConnection that validateLicense points at
 * the client database, and stores the reply format as outputMode (0 HTML, 1 XML, 2 script). It
 * then runs the login hook, the writePage chain and postProcess, answers exceptions in that
 * format, and finally writes any deferred footer and closes writer and connection. The page frame
 * is a step counter kept per servlet path, so one alias called repeatedly does successive steps.
 * Widget, menu, custom-field, access and notification helpers follow, then one-line aliases.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import context.LicenseListener;
import lombok.SneakyThrows;

/**
 * Extends UtilityServlet. The unqualified helpers used throughout, such as writeText, getParam and
 * stopExecution, are not declared here. Neither are the fields version, buildNumber, release,
 * revision, appName, appTitle and isWebApp. All of them therefore come from the supertypes.
 */
public class BaseServlet extends UtilityServlet {

    /**
     * process fills this with a new ten-slot array on each request. The index is a transaction
     * type number: slots 0 and 7 hold empty labels, and slots 1 and 4 take the user's own invoice
     * and expense labels. The field stays null for any code that runs before process assigns it.
     */
    protected String[] transactionTypes = null;
    /**
     * Query string appended to the resource URLs the layout writes, so a new version changes every
     * URL. With version 5, build 12 and release 3 the initial value is ?__v=5.12.3. process
     * rebuilds it on each request to add the revision, and in debug mode a random part, so this
     * initial value only applies until the first request.
     */
    protected String versionSuffix = "?__v=" + version + "." + buildNumber + "." + release;

    /**
     * Passes the value through the session user's cleanHtml together with the caller's IP and
     * device details. The renderHtml and cleanHtmlBlock aliases near the end come here.
     */
    public String cleanHtmlValue(String value, UserSession user, String ipValue, String deviceName, String ipAddress) {
        return user.cleanHtml(value, ipValue, deviceName, ipAddress);
    }

    /**
     * Returns the HTTP session id that process stores under the SessionID request attribute before
     * any page code runs. On a request that has not passed through process the attribute is
     * absent, and toString fails with a NullPointerException.
     */
    public String getSessionId(HttpServletRequest request) {
        return request.getAttribute("SessionID").toString();
    }

    /**
     * Returns the element id prefix that validateLicense stores as _<hash>_. Pages prefix their
     * HTML ids with it, and the many prefix aliases near the end return this same value. Like
     * getSessionId it needs the attribute to be set, so it fails before validateLicense has run.
     */
    public String getScriptName(HttpServletRequest request) {
        return request.getAttribute("scriptname").toString();
    }

    /**
     * Replaces the prefix for the rest of this request, so every later id writer and prefix alias
     * reads the new name.
     */
    public void setScriptName(HttpServletRequest request, String name) {
        request.setAttribute("scriptname", name);
    }

    /*
     * Page dispatch. process() calls writePage; pages hold their page under writePage or one of the
     * hook names below. Each default passes the request on to the next name, so the name a page
     * overrides is the one that runs; the last one writes the empty default page.
     */
    public void writePage(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { sendTransactions(q, s, c, u); }
    /**
     * Each of these names only calls the next one, so the chain has a fixed priority. The first
     * name in this list that a page overrides is the one that runs. Page code under any later name
     * is skipped unless that override calls on. Every link may throw; process catches the
     * exception and reports it according to the output mode.
     */
    protected void sendTransactions(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { processRequest(q, s, c, u); }
    protected void processRequest(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { handleRequest(q, s, c, u); }
    protected void handleRequest(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { handle(q, s, c, u); }
    protected void handle(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderPage(q, s, c, u); }
    protected void renderPage(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { render(q, s, c, u); }
    protected void render(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { process(q, s, c, u); }
    /**
     * This four-argument process is a page hook inside the chain. It is unrelated to the
     * two-argument process further down, which handles the servlet request and starts the chain
     * through writePage.
     */
    protected void process(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { service(q, s, c, u); }
    /**
     * Named like the servlet service method but with four parameters, so it overloads rather than
     * overrides it, and the container never calls it.
     */
    protected void service(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderReport(q, s, c, u); }
    protected void renderReport(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { processPage(q, s, c, u); }
    protected void processPage(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderContent(q, s, c, u); }
    protected void renderContent(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { generate(q, s, c, u); }
    protected void generate(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderEditPage(q, s, c, u); }
    protected void renderEditPage(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderStockView(q, s, c, u); }
    protected void renderStockView(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { showCustomerDetails(q, s, c, u); }
    protected void showCustomerDetails(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { printInvoice(q, s, c, u); }
    protected void printInvoice(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderInvoiceScript(q, s, c, u); }
    protected void renderInvoiceScript(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { writePriceRateScript(q, s, c, u); }
    protected void writePriceRateScript(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { writeInvoiceScript(q, s, c, u); }
    protected void writeInvoiceScript(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderFinancialDetails(q, s, c, u); }
    protected void renderFinancialDetails(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderView(q, s, c, u); }
    protected void renderView(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { printStockIntake(q, s, c, u); }
    protected void printStockIntake(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderDiscountRates(q, s, c, u); }
    protected void renderDiscountRates(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { generateReports(q, s, c, u); }
    protected void generateReports(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { printReceipt(q, s, c, u); }
    protected void printReceipt(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { printWayBill(q, s, c, u); }
    protected void printWayBill(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { writeReceiptPage(q, s, c, u); }
    protected void writeReceiptPage(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { renderReceiptWrite(q, s, c, u); }
    /**
     * The last link. A page that overrides none of the names above gets writeDefaultPage, which
     * checks the session and writes an empty HTML document.
     */
    protected void renderReceiptWrite(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { writeDefaultPage(q, s, c, u); }
    /** Runs after the page; the pages that need it override it. */
    protected void postProcess(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) throws Exception { }
    /** TalkToManager/ShutdownNotification hook for posted requests (they answer in process). */
    protected void handlePost(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) { }
    /** Optional steps some pages override (all overrides are empty). */
    protected void prepare(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) { }
    /**
     * Three-argument overload with no body. It differs from the two-argument prepare near the end,
     * which calls setCacheHeaders, so the argument list a page uses decides which one runs.
     */
    protected void prepare(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c) { }
    protected void handleAfter(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) { }
    protected void finishRequest(HttpServletRequest q, HttpServletResponse s, DatabaseConnection c, UserSession u) { }
    /**
     * These int/boolean variants take the UserSession before the DatabaseConnection. None has a
     * body here, so a page gets behaviour only by overriding the exact signature.
     */
    protected void onPrepare(HttpServletRequest q, HttpServletResponse s, UserSession u, DatabaseConnection c, int type, boolean flag) { }
    protected void prepareRequest(HttpServletRequest q, HttpServletResponse s, UserSession u, DatabaseConnection c, int type, boolean flag) { }
    protected void handleRows(HttpServletRequest q, HttpServletResponse s, UserSession u, DatabaseConnection c, int type, boolean flag) { }
    /**
     * Same name as the chain link processRequest, but with session and connection swapped and two
     * extra arguments. A call in this argument order reaches this empty overload and never enters
     * the page chain.
     */
    protected void processRequest(HttpServletRequest q, HttpServletResponse s, UserSession u, DatabaseConnection c, int type, boolean flag) throws Exception { }
    /** Login/LoginExec/Logout/Relogin hook: called before the page with isGet 1 for GET, 0 otherwise. */
    protected void handle(HttpServletRequest q, HttpServletResponse s, UserSession u, DatabaseConnection c, int isGet) { }

    /**
     * Lombok's SneakyThrows lets the IOException from getWriter escape without a throws clause;
     * process then catches it in its IOException handler.
     */
    @SneakyThrows
    protected void writeDefaultPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user) {
        // Recomputes the content type from the request parameters. process has already done this
        // with the same parameters, so the result only differs if a page changed the headers in
        // between.
        setOutputHeaders(request, response);
        PrintWriter pw = response.getWriter();
        // The session check runs before any markup, so when it fails handleRedirect's reply is
        // written first. The check also moves the page step from 0 to 1.
        verifySession(request, response, user, conn);
        // Opens the head with the title from appTitle, the meta tags and the icon. writeHeadEnd
        // then closes the head and opens the body.
        writeHead(pw);
        writeHeadEnd(pw);
        //-----body code ---//
        writeAudioAlert(pw, user);
    }

    /**
     * Ends the request unless the request attribute outputcloseable holds Boolean false. In that
     * case it closes the writer, disconnects and closes the connection, removes the session's conn
     * attribute and asks the JVM to collect garbage. Setting outputcloseable to false keeps all of
     * these open, including the session's conn, which process reuses on a request marked
     * transferedexecution.
     */
    protected void finishRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn) {
        boolean output = true;
        PrintWriter pw = null;
        // A failure to get the writer is ignored and leaves pw null, which only skips the close
        // below.
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        // The attribute is cast to Boolean, so it must be set as a Boolean. Any other type throws
        // ClassCastException here, outside this method's try blocks.
        if (isNotNull(request.getAttribute("outputcloseable"))) {
            output = (Boolean) request.getAttribute("outputcloseable");
        }
        if (output) {
            if (pw != null) {
                pw.close();
            }
            pw = null;
            //disconnect from database
            try {
                // disconnect runs before close2. If either throws, or conn is null because the
                // request failed before a connection was made, the exception is printed and the
                // session cleanup still runs.
                conn.disconnect();
                conn.close2();
                conn = null;
            } catch (Exception ex) {
                printException(ex, null);
            }
            try {
                // Removing conn means a later forwarded request cannot pick up the connection just
                // closed; process opens a fresh one instead.
                HttpSession session = request.getSession(true);
                if (session != null) {
                    session.removeAttribute("conn");
                }
                // Nulling these locals affects only this method; the container still holds the
                // request and the response.
                pw = null;
                response = null;
                request = null;
            } catch (Exception ex) {
            }
            
            try {
                // Only a request to the JVM to collect garbage; any error it raises is ignored.
                System.gc();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Chooses the reply format from the request parameters, tested in this order. A valid save,
     * submit, getdata or xml gives 1 (text/xml); otherwise script or json gives 2
     * (text/javascript); otherwise 0 (text/html). So ?getdata=1&json=1 gives 1. The code is stored
     * as the Integer request attribute outputMode, which handleRedirect, the message writers and
     * toHtmlPageStep read back.
     */
    protected void setOutputHeaders(HttpServletRequest request, HttpServletResponse response) {
        int outputFormat = 0;
        if (isValidString(getParam(request, "save")) || isValidString(getParam(request, "submit")) || isValidString(getParam(request, "getdata")) || isValidString(getParam(request, "xml"))) {
            //XML DATA Already Formatted
            outputFormat = 1;
        } else if (isValidString(getParam(request, "script")) || isValidString(getParam(request, "json"))) {
            //JavaScripts
            outputFormat = 2;
        } else {
            //HTML Content
        }
        if (outputFormat == 0) {
            response.setContentType("text/html; charset=UTF-8");
        } else if (outputFormat == 1) {
            response.setContentType("text/xml; charset=UTF-8");
        } else if (outputFormat == 2) {
            response.setContentType("text/javascript; charset=UTF-8");
        }
        response.setCharacterEncoding("");
        // Set on every call, so calling this again after a page changed the mode with
        // setOutputMode puts the mode back to what the parameters say.
        request.setAttribute("outputMode", outputFormat);
        //Ensures that the browser does not cache the script
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Expires", "Thu, 19 Nov 1981 08:52:00 GMT");
    }

    /**
     * Changes the mode that the writers read without touching the content type. setRequestMode
     * near the end is an alias.
     */
    protected void setOutputMode(HttpServletRequest request, int outputFormat) {
        request.setAttribute("outputMode", outputFormat);
    }

    /**
     * Changes only the content type. outputMode keeps its earlier value, so the error and success
     * writers still choose HTML or XML from the parameters.
     */
    protected void setXmlContentType(HttpServletRequest request, HttpServletResponse response) {
        response.setContentType("text/xml; charset=UTF-8");
    }

    //default cache for a week
    protected void setCacheHeaders(HttpServletRequest request, HttpServletResponse response) {
        // Passes isSecure true, and the six-argument form returns at once for that value. This
        // call therefore sets no header, and the one-week figure of 7 days, 24 hours and 60
        // minutes is never applied. Every alias near the end that calls setCacheHeaders with only
        // the request and response likewise leaves the headers untouched.
        setCacheHeaders(true, request, response, 7, 24, 60);
    }

    /**
     * With isSecure false the cache lifetime in seconds is 60 × minute × hour × day; for example,
     * 7, 24 and 60 give 604800. Expires is set that many seconds from now. The product is an int,
     * so day counts above about 24855 overflow.
     */
    protected void setCacheHeaders(boolean isSecure, HttpServletRequest request, HttpServletResponse response, int day, int hour, int minute) {
        //does not set Header for security mode
        if (isSecure) {
            return;
        }
        //seconds
        int duration = 60 * minute * hour * day;
        Calendar cal = Calendar.getInstance();
        // The Calendar's zone is GMT and the formatter is given that calendar, so the Expires text
        // comes out in GMT as HTTP dates require.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        cal.add(Calendar.SECOND, duration);
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
        formatter.setCalendar(cal);
        response.setHeader("Pragma", "protected");
        response.setHeader("Cache-Control", "max-age=" + duration);
        response.setHeader("Expires", formatter.format(cal.getTime()));
    }

    /**
     * Leaves the head open so callers can add styles and scripts; writeHeadEnd closes it. The
     * title uses appTitle as it stands, which writeLayout sets per request before calling this.
     */
    protected void writeHead(PrintWriter pw) {
        writeText(pw, "<!DOCTYPE html><html  lang='en'><head><title>" + appTitle + " </title>");
        writeMetaTags(pw);
        writeText(pw, "<link rel='SHORTCUT ICON' href='res/images/icon.png" + versionSuffix + "' />");
    }

    /**
     * The viewport tag fixes the page width to the device's width and disables user zoom.
     */
    protected void writeMetaTags(PrintWriter pw) {
        writeText(pw, "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">\n"
                + "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n"
                + "<meta name=\"HandheldFriendly\" content=\"true\">");
    }

    protected void writeHeadEnd(PrintWriter pw) {
        writeText(pw, "</head><body>");
    }

    /**
     * Writes the alert sound element and then closes body and html, so it must be the last thing a
     * page writes; writeDefaultPage and writeFooter both end with it. The app client gets an MP3
     * source and browsers an OGG one, each numbered by the NotificationTone setting; tone 2 gives
     * res/audio/alert2.ogg. writeAudioPlayScript plays the element by its id.
     */
    protected void writeAudioAlert(PrintWriter pw, UserSession user) {
        if (user.usingAppClient) {
            writeText(pw, "<audio id=\"audioalert\">\n"
                    + "  <source src=\"res/audio/alert" + user.getSettingInt("NotificationTone") + ".mp3\" type=\"audio/mpeg\">\n"
                    + "</audio> ");
        } else {
            writeText(pw, "<audio id=\"audioalert\">\n"
                    + "  <source src=\"res/audio/alert" + user.getSettingInt("NotificationTone") + ".ogg\" type=\"audio/ogg\">\n"
                    + "</audio> ");
        }
        writeText(pw, "</body></html>");
    }

    /**
     * Closes body and html without the alert element.
     */
    protected void writeBodyEnd(PrintWriter pw) {
        writeText(pw, "</body></html>");
    }

    //layout  --------------------------------start
    /*
     * The page frame: a page checks the session, opens the layout and closes it with the footer, under many
     * names, and one name stands in either place in different pages (writeHeader is the session check of
     * Admin_LevelEdit and the layout of others; printFooter opens Fin_RequisitionEdit and closes
     * Admin_StaffDetails). The request keeps the frame's step: 1 the session is checked, 2 the layout is written
     * by a (request, response) name, 3 the layout, 4 the footer is due, 5 the page is written, 6 the footer;
     * writePageFrame takes the step that comes next. The footer closes the page, however early the page calls
     * it (Sales_PInvoiceView right after its layout, StockAdjView after its heading): it is written once the page
     * has been (endPageFrame).
     * Layout and footer go to the HTML output only, never into an XML/getdata or script reply, nor into the reply
     * to a page's script (a form it posts, a page it loads: X-Requested-With) or of a page that another includes:
     * those land inside a page. A page that another forwards or includes to has a frame of its own, so it checks
     * the session itself.
     */
    protected String pageStepKey(HttpServletRequest request) {
        // While a page runs inside RequestDispatcher.include, the container sets this attribute to
        // the included servlet's path. An included page therefore keys its own step, such as
        // pageStep/Part.jsp, separate from the including page's pageStep/Main.jsp.
        Object included = request.getAttribute(RequestDispatcher.INCLUDE_SERVLET_PATH);
        return "pageStep" + (included != null ? included : request.getServletPath());
    }

    protected int pageStep(HttpServletRequest request) {
        // An unset step reads as 0, the state before the session check.
        Object step = request.getAttribute(pageStepKey(request));
        return step == null ? 0 : (Integer) step;
    }

    protected void setPageStep(HttpServletRequest request, int step) {
        // Stored as an Integer object, which pageStep casts back, so no other code may store
        // another type under this key.
        request.setAttribute(pageStepKey(request), step);
    }

    /** Moves the request to the step; true where the reply is the HTML page (not a data, script or included page's reply). */
    protected boolean toHtmlPageStep(HttpServletRequest request, int step) {
        // Records the new step first, whatever the answer. It then reports whether the reply is
        // the HTML page itself: outputMode 0, no XMLHttpRequest header and not an include. Callers
        // use a false result to write nothing while still advancing the step.
        setPageStep(request, step);
        boolean scriptReply = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
        return parseIntSafe(String.valueOf(request.getAttribute("outputMode"))) == 0 && !scriptReply
                && request.getAttribute(RequestDispatcher.INCLUDE_SERVLET_PATH) == null;
    }

    /** The page has been written: the footer it called for closes it. */
    protected void endPageFrame(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        // Called from process's finally block. Only a footer requested while the page was still
        // writing (step 4) is written here, after moving to step 5, the only step at which
        // writeFooter writes. For example, a page that calls its footer name right after its
        // layout sets step 4; once writePage returns, this writes the footer and writeFooter moves
        // on to 6.
        if (pageStep(request) == 4) {
            setPageStep(request, 5);
            writeFooter(request, response, user, conn);
        }
    }

    /**
     * One alias name can do three jobs in turn. The first call, at step 0, checks the session and
     * sets step 1. A second call writes the layout and sets step 3. A third call at step 3
     * requests the footer, which in the SDI interface moves the step to 4. From step 4 on it does
     * nothing.
     */
    protected void writePageFrame(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        int step = pageStep(request);
        if (step == 0) {
            verifySession(request, response, user, conn);
        } else if (step < 3) {
            writeLayoutIfBhtml(request, response, user, conn);
        } else if (step == 3) {
            writeFooterIfBhtml(request, response, user, conn);
        }
    }

    /** The (request, response) names where some pages open their layout: the layout once the session is checked. */
    protected void writePageFrame(HttpServletRequest request, HttpServletResponse response) {
        // Writes only at step 1: it opens the layout and then sets the step to 2, not 3. The next
        // four-argument frame call therefore only advances to 3 without writing the layout again.
        // At any other step it calls setCacheHeaders, which sets nothing.
        if (pageStep(request) == 1) {
            // writeLayoutIfBhtml writes a layout only for SDI pages, which skips writeTopHeader's
            // menu queries, and it passes no dashboard, so the null connection is never queried.
            writeLayoutIfBhtml(request, response, getUser(request.getSession()), null); //the basic layout reads no data
            setPageStep(request, 2);
        } else {
            setCacheHeaders(request, response);
        }
    }

    protected void writeLayoutIfBhtml(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        // Moves the step to at least 3 in every case, so even a skipped layout counts as written.
        // It returns without output for data, script or included replies, and when the layout was
        // already handled (step 2 or more). Otherwise only the SDI interface gets the layout;
        // windowed-interface pages get none here.
        int step = pageStep(request);
        if (!toHtmlPageStep(request, Math.max(step, 3)) || step >= 2) {
            return;
        }
        if (user.sdiInterface) {
            writeLayoutDefault(request, response, user, conn);
        }
    }

    /**
     * Reads styles.css and printpdf.css from the res folder on disk and returns their text inlined
     * in one style element.
     */
    protected String getInlineStyles() {
        String appPath = getRealPath(getServletContext(), "res/");
        String styles = "<style>";
        styles += readFileText(appPath + "/css/styles.css");
        styles += readFileText(appPath + "/css/printpdf.css");
        styles += "</style>";
        return styles;
    }
    /**
     * The layout without dashboard gadgets, the form that writeLayoutIfBhtml uses.
     */
    protected void writeLayoutDefault(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        writeLayout(request, response, user, conn, false);
    }

    /**
     * Writes the whole top of the page: the head with styles and scripts, a script of client
     * globals, the side drawer, the header and the open body containers. It leaves Container,
     * Wrapper, the Block Panel, mainbody, mainbody2 and, for SDI, mainbody3 open. writeFooter
     * closes exactly these, so any div added here needs its closing tag there. Debug mode and the
     * app client load each file separately, while browsers get the bundled corecss.jsp and
     * corejs.jsp.
     */
    @SneakyThrows
    protected void writeLayout(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, boolean writeDashBoard) {
        setPageStep(request, Math.max(pageStep(request), 3)); //the layout is being written: its header writes the links (writeOtherLinks)
        request.setAttribute(pageStepKey(request) + "layout", true); //and the footer closes it
        PrintWriter pw = response.getWriter();
        //Title of the page
        if (user.usingAppClient) {
            // The app client shows only the company name. Browsers get a title built from the
            // display name, appName, version and build, such as "Company  ::: App 5.12".
            appTitle = user.getDisplayCompanyName();
        } else {
            appTitle = user.getDisplayCompanyName() + "  ::: " + appName + " " + version + "." + buildNumber;
        }
        writeHead(pw);

        //insert styles
        if (user.debugMode || user.usingAppClient) {
            //Patches----
            writeText(pw, "<link href=\"res/css/patch.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\" />");

            //Core Styles ----
            writeText(pw, "<link href=\"res/css/styles.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\" />");
            writeText(pw, "<link href=\"res/css/css.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\" />");
            writeText(pw, "<link href=\"res/css/mobilize.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\" />");
            writeText(pw, "<link rel='stylesheet' type='text/css' href='res/css/tableFilter.css" + versionSuffix + "' />\n");
            writeText(pw, "<link href=\"res/css/keyboard.css" + versionSuffix + "\" rel=\"stylesheet\"  />\n");
            writeText(pw, "<link href=\"res/css/toastr.css" + versionSuffix + "\" rel=\"stylesheet\"  />\n");

        } else { //core css
            // Browsers get one bundled stylesheet from corecss.jsp. __ui=0 asks for the SDI
            // variant and 1 for the windowed one, and appid carries the revision, so the URL
            // differs per interface and per revision.
            writeText(pw, "<link href=\"res/css/corecss.jsp" + versionSuffix + (user.sdiInterface ? "&__ui=0" : "&__ui=1") + "&appid=" + revision + "\" type=\"text/css\" rel=\"stylesheet\" />");
        }
        
        //jquery ui   theme ---start
        writeText(pw, " <link rel='stylesheet' type='text/css' href='res/js/jquery_ui_" + moduleVersion + "/"
                + user.getUiTheme() + "/jquery-ui.min.css" + versionSuffix + "' />\n");
        
        // The theme patch and the client's own all.css, read from the ClientResPath folder, are
        // inlined rather than linked. Read-only users outside the mobile app also get a shorter
        // header on screens up to 860px wide.
        writeText(pw, "<style type=\"text/css\">");
        writeFileContentEx(pw, "res/js/jquery_ui_" + moduleVersion + "/theme_patch.css", true);
        writeText(pw, readFileText(user.context.getString("ClientResPath") + "/ClientRes/all.css"));
        if (user.readOnly && !user.appClientMobile) {
            writeText(pw, "\n@media screen and (max-width: 860px) {#headerhtml,#topheader{ height: 34px;}}\n");
        }
        writeText(pw, "</style>");
        
        // Applies only when printing and comes after the screen styles, so its rules take
        // precedence on paper.
        writeText(pw, "<link  href=\"res/css/print.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\"  media=\"print\"/>");
        //end of style addition -------------------
        writeStyleSheet(pw, user);
        //insert script
        if (user.debugMode || user.usingAppClient) {
            // Debug and app-client pages load jQuery, the cookie plugin and utils_c.js one by one.
            // lab.js is added only in debug mode, and the SDI interface uses utils_bhtml.js in
            // place of utils.js.
            writeText(pw, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-" + componentVersion + ".min.js" + versionSuffix + "\"></script>"
                    + "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery.cookie.js" + versionSuffix + "\"></script>");
            writeText(pw, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/utils_c.js" + versionSuffix + "\"></script>");
            if (user.debugMode) {
                writeText(pw, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/lab.js" + versionSuffix + "\"></script>");
            }
            if (user.sdiInterface) {
                writeText(pw, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/utils_bhtml.js" + versionSuffix + "\"></script>");
            } else {
                writeText(pw, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/utils.js" + versionSuffix + "\"></script>");
            }
            //jquery Forms
            writeText(pw, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery.form.js" + versionSuffix + "\"></script>");
             //jquery UI +time picker ---start

             writeText(pw, " <script type='text/javascript' src='res/js/jquery_ui_" + moduleVersion + "/jquery-ui.min.js" + versionSuffix + "'></script>\n"
                    + "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-ui-timepicker-addon.js"+versionSuffix+"\"></script>"
                    + "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/moment.min.js"+versionSuffix+"\"></script>"
                    + "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/tablefilter.js"+versionSuffix+"\"></script>"
                    + "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery.keyboard.js"+versionSuffix+"\"></script>"
                    + "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/toastr.js"+versionSuffix+"\"></script>"
                    + "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery_overides.js"+versionSuffix+"\"></script>");
        } else {
            // Browsers get one bundled script from corejs.jsp, with the same __ui and appid
            // parameters as the bundled stylesheet.
            writeText(pw, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/corejs.jsp" + versionSuffix + (user.sdiInterface ? "&__ui=0" : "&__ui=1") + "&appid=" + revision + "\"></script>");
        }
        // This script block defines the globals that the client scripts read. Values are inlined
        // as JavaScript literals, so the Java booleans print as true or false.
        writeText(pw, "<script type=\"text/javascript\" language=\"JavaScript\">");
        //vars
        writeText(pw, "$isweb=" + isWebApp + ";\n");
        //envvars--start
        writeText(pw, "isbhtml=" + user.sdiInterface + ";\n");//web mode
        writeText(pw, "usingAppClient=" + user.usingAppClient + ";\n");//app mode
        // Numeric twin of usingAppClient: 1 for the app client, 0 otherwise.
        writeText(pw, "usingdesktopclient=" + ((user.usingAppClient) ? 1 : 0) + ";\n");
        writeText(pw, "AppClientMobile=" + user.appClientMobile + ";\n");
        writeText(pw, "AppClientDesktop=" + user.appClientDesktop + ";\n");
        writeText(pw, "cankeyboardnav=false;\n");
        // true only when the NotificationAllowed setting is 1 and the user holds access code 145.
        // writeFooter applies the same test for its notification tray.
        writeText(pw, "NotificationAllowed=" + (user.getSettingInt("NotificationAllowed") == 1 && user.hasAccess("145")) + ";\n");
        //envvars--end
        writeText(pw, "intcheck={uid:" + user.getUid() + ",isdemo:" + user.isDemo() + ",uname:'" + user.escapeQuotes(user.getFullName()) + "',udept:'" + user.escapeQuotes(user.getDepartment() + "  " + user.getDeptLabel()) + "'}\n");
        //user settings
         writeText(pw, "//other users settings\n");
       // Writes the user's settings as script. The color2 line below reads
       // UserPreferences['Color'], so that object has to exist by this point or the script stops
       // there.
       writeText(pw, user.buildPreferencesScript());
        writeText(pw, "var staticurlsuffixe='" +versionSuffix+"';");
        writeText(pw, "var dontsubmitunupdatedform=true;");
        writeText(pw, "var hidemdisave=true; ");
        writeText(pw, "var hidemdidown=false; ");
        writeText(pw, "var showtoolbar=false; ");
        writeText(pw, "var loadlinechart=false;");
        writeText(pw, "var  loadcolumnchart=false;");
        writeText(pw,  "var color2=UserPreferences['Color'];");
        writeText(pw, "var rgb2=null;");
        writeText(pw, "var debugmode="+user.debugMode+";");
        writeText(pw, "var loaddashboard=false;\n");
        // The virtual keyboard is on only when the _usevkey cookie is exactly "1".
        writeText(pw, "var usevirtualkeybaord="+(getCookie(request, "_usevkey").equals("1") ?"true":"false")+";\n"); //virtual keyboard
        // These two lines let the browser test whether today's date, as the server formats it with
        // nowDate(), parses. The first test uses Date.parse. The second uses moment with
        // dateFormatPattern in upper case, so yyyy-MM-dd becomes YYYY-MM-DD.
        writeText(pw, "dateformartpassable="+("Date.parse('"+nowDate()+"')>0;\n"));
        writeText(pw,"dateformartpassable2="+("moment('"+nowDate()+"','"+dateFormatPattern.toUpperCase()+"')>0;\n"));
        //Generate Xml Labels
        writeText(pw,"var  UserPreferenceXML =null;$(document).ready(function(){\n"
                +" UserPreferenceXML = $.parseXML('"+user.buildLabelXml()+"');"
                + "});\n");
        
        writeText(pw, "</script>");
        writeHeadEnd(pw);
        //-----body code ---//
        if (!user.usingAppClient) {
            // The side drawer for browsers repeats the user id and name and writes the header
            // links. writeOtherLinks writes them here because writeLayout has already moved the
            // step to 3.
            writeText(pw, "<div id=\"snapdrawercontent\" class=\"bachgcustom \">"
                    + "<h1 class='userdesc'>" + user.getUid() + " ::" + escapeXml(user.getFullName()) + "</h1>");
            writeOtherLinks(request, response, user, conn);
            writeText(pw, "</div>"
                    + "<div id='snapdrawercontent-blocker' onclick='toggleSideMobileMenu(event)' ontouchend='toggleSideMobileMenu(event)'></div>");
        }
        //loading back -- start
        writeText(pw, "<div id=\"loadingBack\" >");
        writeText(pw, "<div id=\"loading\"  >          </div>");
        writeText(pw, "</div>");
        //loading back---end
        writeText(pw, "<div id=\"Container\"  >");
        // Container and Wrapper stay open until writeFooter closes them after the page's content.
        writeText(pw, "<div id=\"Wrapper\">");
        //head     
        
        if (user.sdiInterface) {//bhtml
            // SDI pages get an empty header that loadcachedmenu fills half a second after the
            // document is ready. Its key joins session id, organisation id and user id, for
            // example ABC_4_7.
            writeText(pw, "<div id=\"headerhtml\"></div>");
            writeText(pw, " <script type=\"text/javascript\">$(document).ready(function(){\n"
                    + " setTimeout( function () { loadcachedmenu('" + getSessionId(request) + "_" + user.getOrgId() + "_" + user.getUid() + "');}, 500 );"
                    + "});\n"
                    + "</script>");
        } else  {
             // The windowed interface writes the full top header, with company details and the
             // menu script; building the menu needs the database connection.
             writeTopHeader(request, response, user, conn);
        }
        //body---------start
        writeText(pw, "  <div class=\"Block Panel \">");
        // mainbody and mainbody2 hold the page content; writeFooter closes them.
        writeText(pw, "                    <div id=\"mainbody\"    class=\" BlockContent\">");
        writeText(pw, "                   <div id=\"mainbody2\">");
        writeText(pw, "<div id=\"userdescdiv\" class=\"toptoolbar  hideonprint\">");
        writeText(pw, "<div class=\"" + (user.usingAppClient ? " showonprint" : "") + "\">"
                + "<span style=\"float:left\">Welcome: <span class=\"username\">" + user.getUid() + " ::" + escapeXml(user.getFullName()) + "::" + user.getDepartment() + "  " + user.getDeptLabel() + "</span></span>");
        // The menu search form returns false on submit, so searching runs in the browser through
        // searchmenu() and nothing is posted.
        writeText(pw, "<span style=\" float:right\"><form style=\"margin:0; padding:0\" class=\"nosubmition\" onsubmit=\"searchmenu(); return false\"><input name=\"\"  id=\"menusercherQ\" type=\"text\" /> <input type=\"submit\"  class=\"ui-state-default ui-corner-left ui-corner-right Button\" value=\"Search Menu\" /></form></span></div> ");
        writeText(pw, " <div class=\"clear\"></div>");
        writeText(pw, "</div>"); //toolbar0
        writeText(pw, "<div id=\"printContainer\" style=\"width:100%\"></div>");
        // Dashboard gadgets are written inside this holder only when writeDashBoard is true; the
        // holder itself is written either way.
        writeText(pw, " <div class=\"hideonprint\" id=\"dashboardholder\">");
        //dashboard
        if (writeDashBoard) {
            writeDashboard(pw, user, conn);
        }
        writeText(pw, "</div>"); //dashboard holder
        //workarea
        if (user.sdiInterface) {
            // Only SDI pages get mainbody3, and writeFooter writes the matching closing div only
            // for SDI, so the two conditions must stay the same.
            writeText(pw, " <div class=\"hideonprint\" id=\"mainbody3\">");
        }
    }

    /**
     * Writes the windowed interface's top header: logo, company name, registration number and
     * header links, then a mobile header, a print-only header and a Printed by line. It then
     * writes a script that fills the client menu arrays, and finally the menu list. The connection
     * switches to the admin database for the module query and back to the client database
     * afterwards, also on failure.
     */
    @SneakyThrows
    protected void writeTopHeader(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        PrintWriter pw = response.getWriter();
        writeText(pw, "              <div class=\"Block Panel " + (user.usingAppClient ? " showonprint" : "") + "\">");
        writeText(pw, "               <div id=\"topheader\" class=\"toptoolbar  ButtonLight\" >");
        writeText(pw, "<div style=\"width:100%; \">");
        writeText(pw, "    <table class=\"hideonprint borderless headerfull\" width=\"100%\">");
        writeText(pw, "  <tr>");
        writeText(pw, "    <td style=\"width:60%\"  class=\"redcolor\">");
        writeText(pw, "            <table class=\"borderless\" width=\"100%\">");
        writeText(pw, "              <tr>");
        writeText(pw, "                <td   >");
        // The logo is loaded through getClientRes, with the session id and the user's logo path as
        // parameters.
        writeText(pw, "                        <img id=\"companylogo1\" style=\"margin:0; padding:0\" src=\"getClientRes?ch=1&_dt=" + getSessionId(request) + "&ID=" + user.getLogoPath() + "\"  class=\"comppic \" alt=\" \"  />");
        writeText(pw, "                        </td>");
        writeText(pw, "                        <td width=\"*\" >");
        writeText(pw, "                      <h1 style=\"margin:0; padding:0\"  >" + user.getDisplayCompanyName() + "  </h1>");
        writeText(pw, "                      <h2 style=\"margin:0; padding:0\">" + user.getLegalRegNo() + " </h2>");
        writeText(pw, "                      </td>");
        writeText(pw, "                       </tr>");
        writeText(pw, "            </table>");
        writeText(pw, "    </td>");
        writeText(pw, "     <td  class=\"right hideonprint \" style=\"width:40%;\">");
        writeOtherLinks(request, response, user, conn);
        writeText(pw, "     </td>");
        writeText(pw, "  </tr>");
        writeText(pw, "</table>");
        writeText(pw, "    <div class=\"hideonprint bachgcustom headermobile\" >");
        writeText(pw, "<a id=\"open-left\" href=\"\" onclick='toggleSideMobileMenu();return false;'></a>");
        writeText(pw, "                      <h1  >" + user.getDisplayCompanyName() + "  </h1>");
        writeText(pw, "</div>");
        // This table and the Printed by line below carry showonprint, so they appear only on
        // paper, while the screen header above is marked hideonprint.
        writeText(pw, "  <table class=\"showonprint borderless printheader \" style=\"text-align:center\"  width=\"100%\">"
                + "             <tr>       "
                + "  <td  class=\"left printheaderlogo\">"
                + "\t\t <img id=\"companylogo2\" style=\"margin:0; padding:0; max-width:100px; max-height:40px\" src=\"getClientRes?ch=1&_dt=" + getSessionId(request) + "&ID=" + user.getLogoPath() + "\"  class=\"comppic\" alt=\"\"  />"
                + " </td>  <td  class=\"printheadercname\"   >"
                + " <h1  style=\"margin:0; padding:0;text-align:center;\" >" + user.getDisplayCompanyName());
        writeText(pw, "  </h1>   ");
        writeText(pw, "  </td></tr></table>");
        writeText(pw, "<div class=\"showonprint \" style=\"text-align: right;\" >"
                + "Printed by " + user.getUserLabel() + "-ID: " + user.getUid() + "  Date:<span class=\"clockdate\" style=\"margin-right:10px;margin-left:10px;\"></span><span class=\"clocktime\"></span>"
                + "</div>");
        writeText(pw, "    </div>");
        writeText(pw, " <div class=\"clear\"></div>");
        writeText(pw, "</div>"); //toolbar0
        //allowed menu
        try {
            // The allowed modules live in the admin database, and the IN list comes from the
            // user's access codes. A web-app account with AccountType 1 also keeps only
            // PrivilegeType 0 modules, the same set loadOrganisation stores as ViewOnlyModules.
            // The sort (modulemenu ID descending, then group, URL and label) fixes the menu order.
            conn.selectDatabase(user.adminDbName);
            QueryResult rs2 = conn.executeQuery("SELECT " + SqlBuilder.subModulesQuery() + ""
                    + " and  `modules`.`ID` in (" + user.getAccessCodes() + ")"
                    + ((isWebApp && (user.context.getInt("AccountType") == 1)) ? " and `PrivilegeType`=0 " : "")
                    + " order by `modulemenu`.`ID` DESC ,`GroupLabel` asc,  `URL` asc,`Label` asc ");
            //help
            writeText(pw, "<script >");
            writeText(pw, " MenuLabel.push('Basic How-To');\n");
            writeText(pw, "MenuURL.push('res/ERPREV_HOWTO_BASIC.pdf');\n");
            writeText(pw, "MenuID.push('');\n");
            writeText(pw, "MenuTitle.push('');\n");
            writeText(pw, "MenuTarget.push('_blank');\n");
            writeText(pw, "MenuIcon.push('');\n");
            writeText(pw, "MenuAllowMultiple.push('0');\n");
            writeText(pw, "MenuGroupMenuLabel.push('Help/About');\n");
            writeText(pw, "MenuGroupLabel.push('');\n");
            writeText(pw, " MenuLabel.push('Full How-To');\n");
            writeText(pw, "MenuURL.push('res/ERPREV_HOWTO_FULL.pdf');\n");
            writeText(pw, "MenuID.push('');\n");
            writeText(pw, "MenuTitle.push('');\n");
            writeText(pw, "MenuTarget.push('_blank');\n");
            writeText(pw, "MenuIcon.push('');\n");
            writeText(pw, "MenuAllowMultiple.push('0');\n");
            writeText(pw, "MenuGroupMenuLabel.push('Help/About');\n");
            writeText(pw, "MenuGroupLabel.push('');\n");
            writeText(pw, " MenuLabel.push('Online Support');\n");
            // The support entry opens the contact page on siteHost, passing the app name, company,
            // email and mobile as query values.
            writeText(pw, "MenuURL.push(\"http://" + siteHost + "/contact/?subject=" + appName + " SUPPORT&org=" + user.getDisplayCompanyName() + "&email=" + user.getEmail() + "&mobile=" + user.getMobile() + "\");\n");
            writeText(pw, "MenuID.push('');\n");
            writeText(pw, "MenuTitle.push('');\n");
            writeText(pw, "MenuTarget.push('_blank');\n");
            writeText(pw, "MenuIcon.push('');\n");
            writeText(pw, "MenuAllowMultiple.push('0');\n");
            writeText(pw, "MenuGroupMenuLabel.push('Help/About');\n");
            writeText(pw, "MenuGroupLabel.push('');\n");
            writeText(pw, " MenuLabel.push('About " + appName + "');\n");
            writeText(pw, "MenuURL.push('about.jsp');\n");
            writeText(pw, "MenuID.push('');\n");
            writeText(pw, "MenuTitle.push('');\n");
            writeText(pw, "MenuTarget.push('_blank');\n");
            writeText(pw, "MenuIcon.push('');\n");
            writeText(pw, "MenuAllowMultiple.push('0');\n");
            writeText(pw, "MenuGroupMenuLabel.push('Help/About');\n");
            writeText(pw, "MenuGroupLabel.push('');\n");
            // lastM holds the previous row's URL, and a row whose URL equals it, ignoring case, is
            // skipped. A module reached through several adjacent rows therefore appears once;
            // equal URLs that the sort does not place next to each other still repeat.
            String lastM = "";
            HttpSession session = request.getSession(true);
            // Every menu URL carries the session's interface choice, so opening an item keeps it:
            // process reads __ui and stores it again. With no Interface attribute the text is
            // __ui=null, which process treats as not 0, meaning the windowed interface.
            String sst = "__ui=" + session.getAttribute("Interface");
            //menu
            while (rs2.next()) {
                //avoid repeater
                if (equalsIgnoreCaseSafe(lastM, rs2.getString("URL"))) {
                    continue;
                }
                lastM = rs2.getString("URL");
                String xurl = rs2.getString("URL");
                // Adds the interface parameter with the right separator. For example, Sales.jsp
                // becomes Sales.jsp?__ui=0 and Sales.jsp?m=1 becomes Sales.jsp?m=1&__ui=0.
                if (xurl.contains("?")) { //add  more Param
                    xurl += "&" + sst;
                } else {
                    xurl += "?" + sst;
                }
                writeText(pw, "MenuLabel.push('" + rs2.getString("Label") + "');\n");
                writeText(pw, "MenuURL.push('" + xurl + "');\n");
                writeText(pw, "MenuID.push('" + rs2.getString("SMID") + "');\n");
                writeText(pw, "MenuTitle.push('" + nullToEmptyValue(rs2.getString("Title")) + "');\n");
                writeText(pw, "MenuTarget.push('" + nullToEmptyValue(rs2.getString("Target")) + "');\n");
                writeText(pw, "MenuIcon.push('" + rs2.getString("Icon") + "');\n");
                writeText(pw, "MenuAllowMultiple.push('" + rs2.getString("AllowMultiple") + "');\n");
                writeText(pw, "MenuGroupMenuLabel.push('" + rs2.getString("GroupMenuLabel") + "');\n");
                writeText(pw, "MenuGroupLabel.push('" + rs2.getString("GroupLabel") + "');\n");
            }//end  writing menu
            rs2.release();
            // The custom queries and shared databases below are client data, so the connection
            // switches back to the client database here.
            conn.selectDatabase(user.clientDbName);
            //---custom queries
            QueryResult rs = conn.executeQuery("SELECT  "
                    + "'My Desk' as `GroupMenuLabel`,"
                    + " 'Custom Queries/Reports' as `GroupLabel`,"
                    + " 0 as `AllowMultiple`,"
                    + " '' as `Icon`,"
                    + " '' as `Target`,"
                    + " `Description` as `Title`,"
                    + " concat('CQ_',`Type`,'_',`ID`) as `SMID`,"
                    + " LEFT(`Description`,30) as `Label`,"
                    + " 0 as `Mode`,"
                    + "`DS`      ,`ID`,`Type`,`ModulePath` "
                    + "FROM `customquery` WHERE   `UID`=" + user.getUid() + "   "
                    + " union SELECT "
                    + " 'My Desk' as `GroupMenuLabel`"
                    + ", 'Custom Queries/Reports' as `GroupLabel`"
                    + ", 0 as `AllowMultiple`"
                    + ", '' as `Icon`"
                    + ", '' as `Target`"
                    + ", `Description` as `Title`"
                    + ", concat('CQ_',`Type`,'_',`ID`) as `SMID`"
                    + ", LEFT(`Description`,30) as `Label`"
                    + ", 1 as `Mode`,-1 as `DS`,`ID`,`Type`,'DataQueryBaseM' as `ModulePath` "
                    + "FROM `customquery_m` WHERE   `UID`=" + user.getUid() + " ");
            while (rs.next()) {
                // DS 0 joins the parameters with & and any other DS with ?, and Mode picks the
                // parameter name. For example, a customquery_m row with ID 9 gives
                // DataQueryBaseM?runnow=1&qid1=9&__ui=0.
                String xurl = rs.getString("ModulePath") + ((rs.getInt("DS") == 0) ? "&" : "?") + "runnow=1&qid" + rs.getString("Mode") + "=" + rs.getString("ID") + "&" + sst;
                writeText(pw, "MenuLabel.push('" + rs.getString("Label") + "');\n");
                writeText(pw, "MenuURL.push('" + xurl + "');\n");
                writeText(pw, "MenuID.push('" + rs.getString("SMID") + "');\n");
                writeText(pw, "MenuTitle.push('" + user.escapeQuotes(nullToEmptyValue(rs.getString("Title"))) + "');\n");
                writeText(pw, "MenuTarget.push('" + nullToEmptyValue(rs.getString("Target")) + "');\n");
                writeText(pw, "MenuIcon.push('" + rs.getString("Icon") + "');\n");
                writeText(pw, "MenuAllowMultiple.push('" + rs.getString("AllowMultiple") + "');\n");
                writeText(pw, "MenuGroupMenuLabel.push('" + rs.getString("GroupMenuLabel") + "');\n");
                writeText(pw, "MenuGroupLabel.push('" + rs.getString("GroupLabel") + "');\n");
            }//end  writing menu
            rs.closeQuery();
            //shared database
            if (user.hasAccess("44")) {
                String sql = "SELECT `ID`, 'My Desk' as `GroupMenuLabel`, 'Shared Database' as `GroupLabel`, 0 as `AllowMultiple`, '' as `Icon`, '' as `Target`, `Description` as `Title`, concat('SD_',`ID`) as `SMID`, LEFT(`Description`,30) as `Label` FROM `shareddatabase` where  1 >0";
                if (!user.hasAccess("35")) {
                    sql += " and (`LocationID`=" + user.getLocationId() + " OR `LocationID`=0)";
                }
                if (!user.hasAccess("43")) {
                    sql += " and (`UserIDS` is null or concat(',',`UserIDS`,',') like '%," + user.getUid() + ",%' )";
                }
                rs = conn.executeQuery(sql);
                while (rs.next()) {
                    String xurl = "SharedDatabase_ViewTable.jsp?TableID=" + rs.getString("ID") + "&" + sst;
                    writeText(pw, "MenuLabel.push('" + rs.getString("Label") + "');\n");
                    writeText(pw, "MenuURL.push('" + xurl + "');\n");
                    writeText(pw, "MenuID.push('" + rs.getString("SMID") + "');\n");
                    writeText(pw, "MenuTitle.push('" + user.escapeQuotes(nullToEmptyValue(rs.getString("Title"))) + "');\n");
                    writeText(pw, "MenuTarget.push('" + nullToEmptyValue(rs.getString("Target")) + "');\n");
                    writeText(pw, "MenuIcon.push('" + rs.getString("Icon") + "');\n");
                    writeText(pw, "MenuAllowMultiple.push('" + rs.getString("AllowMultiple") + "');\n");
                    writeText(pw, "MenuGroupMenuLabel.push('" + rs.getString("GroupMenuLabel") + "');\n");
                    writeText(pw, "MenuGroupLabel.push('" + rs.getString("GroupLabel") + "');\n");
                }//end  writing menu
                rs.release();
            }//end shared
            //software license details
            if (isWebApp && user.getUid() == 1) {
                writeText(pw, " MenuLabel.push('License Details');\n");
                writeText(pw, "MenuURL.push('OnlineLicenseDetails')\n");
                writeText(pw, "MenuID.push('');\n");
                writeText(pw, "MenuTitle.push('');\n");
                writeText(pw, "MenuTarget.push('');\n");
                writeText(pw, "MenuIcon.push('');\n");
                writeText(pw, "MenuAllowMultiple.push('0');\n");
                writeText(pw, "MenuGroupMenuLabel.push('Administration');\n");
                writeText(pw, "MenuGroupLabel.push('Software License');\n");
                writeText(pw, " MenuLabel.push('Download Database');\n");
                writeText(pw, "MenuURL.push('OnlineDatabaseDownload')\n");
                writeText(pw, "MenuID.push('');\n");
                writeText(pw, "MenuTitle.push('Download entire database for offline use/backup');\n");
                writeText(pw, "MenuTarget.push('_blank');\n");
                writeText(pw, "MenuIcon.push('');\n");
                writeText(pw, "MenuAllowMultiple.push('0');\n");
                writeText(pw, "MenuGroupMenuLabel.push('Administration');\n");
                writeText(pw, "MenuGroupLabel.push('Software License');\n");
            }
            // createMenu builds the visible menu from the arrays half a second after the document
            // is ready.
            writeText(pw, "$(document).ready(function(){ setTimeout( createMenu, 500 );});\n");
            writeText(pw, "</script>");
        } catch (Exception e) {
            printDebug(user, e.getMessage() + " SQL:" + conn.getLastSql());
            conn.selectDatabase(user.clientDbName);
        }  //end result set allowed menu
        // The nav list holds only the Show All Menu item here; the rest is built in the browser
        // from the arrays.
        writeText(pw, "              <div  id=\"Menu\" class=\"hideonprint\"  >");
        writeText(pw, "  <ul id=\"nav\" class=\"hideonprint\" >");
        writeText(pw, "<li class=\"HasSubMenu hideonprint removewhenshowallmenu \" style=\" margin-left:10px; \"><a title=\"Display all the menu item \" href=\"#\" onclick=\"showallmenu()\" >Show All Menu</a></li>");
        writeText(pw, "              </ul>");
        writeText(pw, "</div>");
        writeText(pw, "<div class=\"clear\"></div>");
        writeText(pw, "              </div>");
    }

    /**
     * Writes a script that creates dashboard gadgets on document ready. It makes one gadget per
     * Type 1 saved query of the user, then one per gadget listed in the DashBoardGadgets setting
     * from the admin table dashboard_gadg, and finally calls DBM.reset. Each gadget's printable
     * flag comes from isPrintBlocked.
     */
    protected void writeDashboard(PrintWriter pw, UserSession user, DatabaseConnection conn) {
        String print = booleanString(user.isPrintBlocked());
        writeText(pw, "           <div id=\"dashboardholder2\" >  <script> $(document).ready(function(){");
        // The same two-table union as the menu's custom queries, limited to Type 1.
        QueryResult rs = conn.executeQuery("SELECT 0 as `Mode`,`DS`      ,`ID`,`Type`,`ModulePath`,`Description` FROM `customquery` WHERE  `Type`=1 and `UID`=" + user.getUid() + "   "
                + " union SELECT 1 as `Mode`,-1 as `DS`,`ID`,`Type`,'DataQueryBaseM' as `ModulePath`,`Description` FROM `customquery_m` WHERE  `Type`=1 and `UID`=" + user.getUid() + " ");
        while (rs.next()) {
            // The gadget id is the MD5 of ModulePath followed by the query id; DataQueryBaseM and
            // 9 hash the text DataQueryBaseM9. The same query therefore always gets the same
            // element id.
            String xid = md5Hex(rs.getString("ModulePath") + rs.getString("ID"));
            writeText(pw, "DBM.createDash({\n"
                    + "dashbodyid:'dash_" + xid + "',\n"
                    + "title:'" + rs.getString("Description") + "',\n"
                    + "preload:true,\n"
                    + "printable:" + print + ",\n"
                    + "Contentloader:function(){\n"
                    + "           getData('" + rs.getString("ModulePath") + ((rs.getInt("DS") == 0) ? "&" : "?") + "action=4&qid" + rs.getString("Mode") + "=" + rs.getString("ID") + "','dash_" + xid + "','');    \n"
                    + "                          }\n"
                    + " });\n");
        }//end while
        rs.closeQuery();
        // A blank gadget list skips the admin query and the database switch. Otherwise the
        // connection goes to the admin database and back to the client database after the loop.
        if (!trimString(user.getDashBoardGadgets()).isEmpty()) {
            conn.selectDatabase(user.adminDbName);
            rs = conn.executeQuery("SELECT * FROM `dashboard_gadg` WHERE  `ID` in (" + user.getDashBoardGadgets() + ") order by `ID` ASC  ");
            while (rs.next()) {
                // The Contentloader body is script text stored in the table and is written into
                // the function as it is.
                writeText(pw, "DBM.createDash({\n"
                        + "dashbodyid:'" + rs.getString("Dashbodyid") + "',\n"
                        + "title:'" + rs.getString("Title") + "',\n"
                        + "preload:" + intToBoolString(rs.getInt("Preload")) + ",\n"
                        + "printable:" + print + ",\n"
                        + "Contentloader:function(){\n"
                        + "               " + rs.getString("Contentloader") + "\n"
                        + "                          }\n"
                        + " });\n");
            }//end while
            rs.closeQuery();
            conn.selectDatabase(user.clientDbName);
        }
        writeText(pw, "  $('#dashboardholder2').append('<div class=\"clear\">&nbsp;</div>');\n"
                + "           DBM.reset();\n"
                + "          });//end of dicument .ready\n"
                + "          </script>\n");
        writeText(pw, "           </div>");
    }

    @SneakyThrows
    protected void writeOtherLinks(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        if (pageStep(request) < 3) { //a page calls it where its session check or its layout belongs (Fin_PayRollAddScheduleItem): that step
            writePageFrame(request, response, user, conn);
            return;
        }
        PrintWriter pw = response.getWriter();
        // SDI pages link Settings and Home as full page loads. The windowed interface opens
        // Settings in a child window (except in the app client) and calls gohome() for Home. The
        // Custom-Report link needs isExportBlocked() to be true, and Print and Save-As need
        // isPrintBlocked() to be true.
        if (user.sdiInterface) {//bhtml
            writeText(pw, "<ul id=\"otherlinksinheader\" class=\"hideonprint \">");
            writeText(pw, "<li ><a title=\"Show Screen saver\"  href=\"#\" onclick=\"screensaver(); return false;\"  >Screen-Cover</a></li>");
            if (user.isExportBlocked()) {
                writeText(pw, "<li ><a title=\"Convert to custom report\" href=\"#\" onclick=\"linkcustomreport()\"  >Custom-Report</a></li>");
            }
            if (user.isPrintBlocked()) {
                writeText(pw, "                            <li ><a title=\"Print Page\"  href=\"#\" onclick=\"linkprint()\"  >Print</a></li>");
                writeText(pw, "                            <li ><a title=\"Save Page As\" href=\"#\" onclick=\"linksaveas()\"  >Save-As</a></li>");
            }
            writeText(pw, "<li ><a title=\"Edit User Settings\"  href=\"User_Settings_Edit.jsp\"  >Settings</a></li>");
            writeText(pw, "<li ><a href=\"index.jsp\" title=\" Home Page/DashBoard\">Home</a></li>");
            writeText(pw, "<li   ><a class=\"logout\" href=\"logout.jsp\" title=\"Logout of the system\">Logout</a></li>");
            writeText(pw, "      </ul>");
        } else {
            writeText(pw, "<ul id=\"otherlinksinheader\" class=\"hideonprint \">");
            writeText(pw, "<li ><a title=\"Show Screen saver\"  href=\"#\" onclick=\"screensaver(); return false;\"  >Screen-Cover</a></li>");
            writeText(pw, " <li ><a title=\"Edit User Settings\"  href=\"User_Settings_Edit.jsp\" " + (user.usingAppClient ? "" : "onclick=\"loadChild(this); return false\"") + " >Settings</a></li>");
            writeText(pw, "<li ><a href=\"#\" onclick=\"gohome();return false\" title=\" Show DashBoard\">Home</a></li>");
            writeText(pw, "  <li   ><a class=\"logout\" href=\"logout.jsp\" title=\"Logout of the system\">Logout</a></li>");
            writeText(pw, "      </ul>");
        }
        // Empty clock spans that the client script fills; the print-only header uses the same
        // class names.
        writeText(pw, "<div class=\"hideonprint systemclock \"><span class=\"clockdate\"></span><span class=\"clocktime\"></span></div>");
    }

    /**
     * At step 0 nothing is open, so the call only checks the session. At step 1 the page wrote no
     * layout, and the step jumps to 3 so the footer still follows. Only the SDI interface then
     * requests the footer, which writeFooter defers to the end of the page.
     */
    protected void writeFooterIfBhtml(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        if (pageStep(request) == 0) { //nothing open to close: the session check, where the pickers' data pages (Prod_Popgetter) call it
            verifySession(request, response, user, conn);
            return;
        }
        if (pageStep(request) == 1) { //the page wrote no layout: the footer all the same
            setPageStep(request, 3);
        }
        if (user.sdiInterface) {
            writeFooter(request, response, user, conn);
        }
    }

    /**
     * Writes the footer at most once, and only after the page. At step 1 without messages it
     * writes the layout instead. Below step 5 it only marks the footer due (step 4) and returns,
     * and endPageFrame calls it again at step 5. At step 5 it moves to 6 and writes if the reply
     * is the HTML page; above 5 it does nothing. A page that calls it three times still gets one
     * footer, at the end.
     */
    @SneakyThrows
    protected void writeFooter(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        int step = pageStep(request);
        if (step == 1 && request.getAttribute("pageMessages") == null) { //right after the session check: where the layout belongs (Sales_PrintersAuthenticate)
            writeLayoutIfBhtml(request, response, user, conn);
            return;
        }
        if (step < 5) { //due till the page has been written (endPageFrame), then written once (StockAdjDel calls it three times)
            setPageStep(request, Math.max(step, 4));
            return;
        }
        if (step > 5 || !toHtmlPageStep(request, 6)) {
            return;
        }
        if (!user.sdiInterface && request.getAttribute(pageStepKey(request) + "layout") == null) { //a page in a window of the windowed interface: the main page (index.jsp) has the footer
            return;
        }
        PrintWriter pw = response.getWriter();
        // The extra closing div ends mainbody3, which writeLayout opens only for SDI pages.
        if (user.sdiInterface) {
            writeText(pw, "                   </div>");
        }
        writeText(pw, "                   </div>"); //mainbody2
        writeText(pw, "                    </div>"); //mainbody
        writeText(pw, "         </div>"); //end body company
        //footer
        writeText(pw, "              <div class=\"Block Panel clear\">");
        writeText(pw, "               <div id=\"footertoolbar\"   >");
        writeText(pw, "                <div id=\"pdfprinter\" class=\"hideonprint\"  style=\"display:none; position:absolute;  border:2px solid #F4F4F4; background-color:#CCCCCC; width:200px; z-index:1000\">");
        writeText(pw, "<form target=\"_blank\"  onsubmit=\"return printpdf()\"     action=\"printpdf.jsp\" method=\"post\" class=\"hideonprint right\" id=\"pdfform\" name=\"pdfform\">");
        writeText(pw, "<input name=\"html\" id=\"html\" type=\"hidden\" value=\"\">");
        writeText(pw, "<input  id=\"resethtml\" type=\"hidden\" value=\"1\">");
        writeText(pw, "<input name=\"title\" id=\"downloadtitle\" type=\"hidden\" value=\"\">");
        writeText(pw, "<p >");
        writeText(pw, "Save As :");
        writeText(pw, "<select name=\"Type\"  id=\"Printpdftype\"style=\"width:100px\">");
        writeText(pw, "  <option value=\"\">Select</option>");
        writeText(pw, "    <option value=\"4\">Plain Text</option>");
        writeText(pw, "    <option value=\"3\">CSV (MS-Excel )</option>");
        writeText(pw, "  <option value=\"1\">MS-Excel</option>");
        writeText(pw, "  <option value=\"0\">PDF </option>");
        writeText(pw, "</select>");
        writeText(pw, "</p>");
        writeText(pw, "<p><input type=\"submit\" class=\"Button\" src=\"res/images/pdf.gif\" value=\"Download\" />");
        writeText(pw, "</p>");
        writeText(pw, "</form>");
        writeText(pw, "</div>");
        writeText(pw, "                  </div>");
        writeText(pw, "              </div>");
        //load company footer
        writeCompanyHeader(pw, user, "");
        //embedded menus
        writeText(pw, "<div id=\"allmenuitem\" class=\"hideonprint bordercustom\" ></div>");
        writeText(pw, "</div>"); //wrapper
        writeText(pw, "</div>"); //container
        // Empty hook that a page can override to add markup after the containers close.
        writeFooterExtras(pw);
        writeText(pw, user.buildPrintProtection(true));
        //minimized windows
        if (!user.usingAppClient) {
             writeText(pw, "<div id=\"footer_fixed_base\"  class=\"hideonprint\">\n       \n"
                    + ((!user.sdiInterface)?""
                    + "            \n"
                    + "        <span title=\"View/Manage Opened Child Windows/Applicatins\" id=\"openedwindowsspan\"  class=\"footer_trayicon footer_openwindow\" >Opened Windows</span>\n"
                    + "        <div              id=\"openedwindowsdiv0\" style=\" display: none\"            class=\"footer_tabpopup \">\n"
                    + "\n"
                    + "             <ul   class=\"openedwindowsdiv clear\"   id=\"openedwindowsdiv\">\n"
                    + "                </ul>\n"
                    + "            <ul   class=\"openedwindowsdiv \" style=\" border-top:  #B5B5B5 solid 5px;\"   >\n"
                    + "                    <li><a onclick=\"MDI.Tile()\" >Tile</a></li>\n"
                    + "                    <li><a onclick=\"MDI.titleHorizontally()\" >Tile Horizontally</a></li>\n"
                    + "                    <li>&nbsp;</li>\n"
                    + "                    <li><a onclick=\"MDI.showAll()\" >Show All</a></li>\n"
                    + "                    <li><a onclick=\"MDI.minimizeAll()\" >Minimize All</a></li>\n"
                    + "                    <li><a onclick=\"MDI.closeAll()\" >Close All</a></li>\n"
                    + "             </ul>\n"
                    + "            <ul   class=\"openedwindowsdiv \" style=\" border-top:  #B5B5B5 solid 5px;\"   >\n"
                    + "               <li   ><a href=\"logout.jsp\" title=\"Logout of the system\">Logout</a></li>"
                    + "               <li ><a href=\"#\" onclick=\"gohome();return false\" title=\" Show DashBoard\">Home</a></li>"
                    + "               <li ><a title=\"Edit User Settings\"  href=\"User_Settings_Edit.jsp\" onclick=\"loadChild(this); return false\" >Settings</a></li>"
                    + "             </ul>\n"
                    + "            \n"
                    + "        </div>\n":"")
                    +"        \n"
                    + ((user.getSettingInt("NotificationAllowed")==1&&user.hasAccess("145"))?""
                    + "        <span title=\"View Notifications\" id=\"notificationspan\"  class=\"footer_trayicon footer_openwindow\" >Notifications</span>\n"
                    + "        <div              id=\"notificationwindows\" style=\" display: none\"            class=\"footer_tabpopup \">\n"
                    + "        </div>\n":"")
                    + "\n"
                    + "    </div>\n");
        }
        // Closes body and html, so nothing may be written after the footer.
        writeAudioAlert(pw, user);
    }

    protected void writeFooterExtras(PrintWriter pw) {
    }
    //layout --------------------------------end

    protected boolean checkAccessCode(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, String id, boolean show) {
        // Checks one numeric access code and logs its use. Integer.parseInt throws
        // NumberFormatException for a list such as 5,6 or for a blank id, so code lists must go
        // through checkAnyAccessCode.
        return checkAccessId(request, response, user, conn, Integer.parseInt(id), true, show);
    }

    protected boolean checkAccessCode(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, String id, boolean dolog, boolean show) {
        // Same check, with the logging choice left to the caller.
        return checkAccessId(request, response, user, conn, Integer.parseInt(id), dolog, show);
    }

    protected boolean checkAccessId(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, int id, boolean show) {
        // Logs by default; show decides whether a denial writes a message and calls stopExecution.
        return checkAccessId(request, response, user, conn, id, true, show);
    }

    /**
     * With show true, a denied user gets the privilege message in the css buffer.
     * writeStatusMessages writes it in the current output format, and then stopExecution is
     * called. false is returned when show is false, or if stopExecution returns. Only a granted
     * check is logged, and only when dolog is true.
     */
    protected boolean checkAccessId(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, int id, boolean dolog, boolean show) {
        if (!user.hasAccessId(id)) {
            if (show) {
                user.setCssBuffer("You dont have the privilege to access the specified URL/MODULE.");
                writeStatusMessages(request, response, user);
                stopExecution();
            }
            return false;
        }
        if (dolog) {
            logModuleUsage(user, conn, id); //logging for analysis
        }
        return true;
    }

    protected boolean checkAccessCode(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, String id) {
        // Shares its name with the single-code checks, but accepts a comma list and neither logs
        // nor writes a denial message. It only answers whether the user holds any of the listed
        // codes.
        return checkAnyAccessCode(request, response, user, conn, id,false,false);
    }

    protected boolean checkAnyAccessCode(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, String id, boolean show) {
        // Logs by default and accepts a comma list such as 12,15.
        return checkAnyAccessCode(request, response, user, conn, id, true, show);
    }

    protected boolean checkAnyAccessCode(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, String id, boolean dolog, boolean show) {
        // lastAccessibleIndex decides which listed code counts. Any index from 0 up grants access,
        // and the code at that index in the same split list is the one logged.
        int i = user.lastAccessibleIndex(id.split(","));
        if (i> -1) {
            if (dolog) {
                logModuleUsage(user, conn, Integer.parseInt(id.split(",")[i])); //logging for analysis
            }
            return true;
        }
        //not one of them
        if (show) {
            // The denial is reported the same way as in checkAccessId.
            user.setCssBuffer("You dont have the privilege to access the specified URL/MODULE.");
            writeStatusMessages(request, response, user);
            stopExecution();
        }
        return false;
    }

//db
    protected void logActivity(HttpServletRequest request, UserSession user, DatabaseConnection conn, String event) {
        // Reads LastUpdate, the epoch-seconds value that writeActivityField put in the form when
        // it was rendered. StartTime thus records when the form was shown, and FinishTime the time
        // of this call.
        String last = getHtmlParamRaw(request, "LastUpdate");
        String lastSeconds = null;
        if (isNotBlank(last)) {
            try {
                // BigDecimal parsing lets only numeric text through, and toPlainString removes
                // exponents, so 1.7E9 becomes 1700000000. A value that is not a number is dropped,
                // and StartTime falls back to NOW().
                lastSeconds = new java.math.BigDecimal(last.trim()).toPlainString();
            } catch (NumberFormatException e) {
                lastSeconds = null;
            }
        }
        if (lastSeconds != null) {
            last = "FROM_UNIXTIME(" + lastSeconds + ")";
        } else {
            last = "NOW()";
        }
        // Writes one act_log row per call. IP and device text pass through escapeSqlLiteral, but
        // event is placed between quotes as the caller gives it, so it must already fit inside a
        // quoted SQL string.
        conn.executeUpdate("INSERT INTO `act_log` set"
                + " `LocationID`=" + user.getLocationId() + ""
                + ",`DateTime`=NOW()"
                + ",`FinishTime`=NOW()"
                + " ,`StartTime`=" + last + ""
                + ",`UserID`=" + user.getUid() + ""
                + ",`IP`='" + escapeSqlLiteral(request.getRemoteAddr()) + "'"
                + ",`SystemName`='" + escapeSqlLiteral(user.deviceType + "/" + user.deviceName) + "'"
                + ",`Event`='" + event + "'");
    }

    protected void logModuleUsage(UserSession user, DatabaseConnection conn, int moduleId) {
        // Module use is recorded only in the web app and only when the context's AppType is 6. The
        // row goes to the admin database's modules_usage table by qualified name, so the current
        // database selection does not matter. Any failure is ignored, so logging cannot fail an
        // access check.
        if (isWebApp && ((user.context.getInt("AppType") == 6))) {
            try {
                conn.executeUpdate("INSERT INTO `" + user.adminDbName + "`.`modules_usage` "
                        + "(`DateTime` ,`MID` ,`ClientID`,`UID`,`LID`,`IP`,`Device`)"
                        + "VALUES (NOW( ) , '" + moduleId + "', '" + user.getOrgId() + "','" + user.getUid() + "','" + user.getLocationId() + "','" + escapeSqlLiteral(user.ipAddress) + "','" + escapeSqlLiteral(user.deviceType + "/" + user.deviceName) + "');");
            } catch (Exception e) {
            }
        }
    }

    //xml related
    protected void writeActivityField(HttpServletRequest request, HttpServletResponse response) {
        // Writes a hidden LastUpdate field holding epochSeconds(), with an id built from the page
        // prefix; logActivity reads it back when the form is posted.
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        String name = getScriptName(request);
        writeText(pw, "<input id=\"" + name + "LastUpdate\" class=\"activitylastupdate\" name=\"LastUpdate\" type=\"hidden\" value=\"" + epochSeconds() + "\" />");
    }

    protected void writeActivityFieldDefault(HttpServletRequest request, HttpServletResponse response) {
        // Writes the activity field. The empty variant below writes nothing, for pages without
        // activity logging.
        writeActivityField(request, response);
    }

    protected void writeActivityFieldEmpty(HttpServletRequest request, HttpServletResponse response) {
    }

    /**
     * Writes an XML reply, then calls stopExecution. If the css or script buffer holds text, the
     * reply has Status 0, with the script text then the css text URL-encoded in both Msg and
     * Error, and both buffers are cleared. Otherwise a waiting success text gives Status 1 and
     * clears the html buffer. A valid field is appended as raw XML before root closes.
     */
    protected void writeAccountFilter(PrintWriter pw, UserSession user, DatabaseConnection conn, String field) {
        writeText(pw, "<root>");
        if (user.hasCssBuffer() || user.hasScriptBuffer()) {
            writeText(pw, "  <reply Status=\"0\" Msg=\"");
            if (user.hasScriptBuffer()) {
                writeText(pw, encodeUrlChars(user.getScriptBuffer()));
            }
            if (user.hasCssBuffer()) {
                writeText(pw, encodeUrlChars(user.getCssBuffer()));
            }
            writeText(pw, "\"");
            writeText(pw, " Error=\"");
            if (user.hasScriptBuffer()) {
                writeText(pw, encodeUrlChars(user.getScriptBuffer()));
            }
            if (user.hasCssBuffer()) {
                writeText(pw, encodeUrlChars(user.getCssBuffer()));
            }
            writeText(pw, "\" />");
            // servertime gives the client the server's epoch seconds, the same clock that
            // writeActivityField uses.
            writeText(pw, "<lastupdate servertime=\"" + epochSeconds() + "\" />");
            user.clearCssBuffer();
            user.clearScriptBuffer();
        } else if (user.hasHtmlBuffer()) {
            // Reached only when there are no errors, so a success text stays in the session while
            // an error reply is written.
            writeText(pw, "<reply Status=\"1\" Msg=\"" + encodeUrlChars(user.getHtmlBuffer()) + "\" />");
            writeText(pw, "<lastupdate servertime=\"" + epochSeconds() + "\" />");
            user.clearHtmlBuffer();
        }
        if (isValidString(field)) {
            writeText(pw, field);
        }
        writeText(pw, "</root>");
        stopExecution();
    }

    //layout
    protected void writeStatus(HttpServletRequest request, HttpServletResponse response, UserSession user) {
        writeStatusMessages(request, response, user);
    }

    /**
     * Writes errors, then successes, in the format outputMode asks for; each writer clears its own
     * buffer.
     */
    protected void writeStatusMessages(HttpServletRequest request, HttpServletResponse response, UserSession user) {
        request.setAttribute("pageMessages", true); //the page has come to its messages: no layout after them (writeFooter)
        writeErrorMessage(request, response, user);
        writeSuccessMessage(request, response, user);
    }

    //required session and user
    protected void verifySession(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        // Action 0 redirects to the login page when the session fails, and a passing check
        // refreshes the session's LastUpdated time.
        validateSession(request, response, user, conn, 0, true);
    }

    //use default
    protected void validateSessionAt(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, int action) {
        // Lets the caller choose the failure reply: 0 redirects to login, 1 and 2 write the error
        // message, other non-negative values only call stopExecution, and negative values give the
        // XML expired reply.
        validateSession(request, response, user, conn, action, true);
    }

    /**
     * Checks that the session user is logged in and may still work. It needs a user id above 0, no
     * default password, and a session row for this user, session id and browser updated within the
     * timeout. Restricted users must also be inside their time window and on an allowed weekday. A
     * failure goes to handleRedirect; a pass clears the script buffer and, with updatelog,
     * refreshes the session row so the timeout slides.
     */
    protected void validateSession(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, int action, boolean updatelog) {
        // Marks the session as checked (step 1) for the page frame, whatever the outcome.
        if (pageStep(request) == 0) {
            setPageStep(request, 1);
        }
        // For demo users the check runs against the main database named DBName and switches back
        // afterwards. user.clientDbName itself keeps the DBName value after this method.
        String previousClientDbName = user.clientDbName;
        user.clientDbName = user.context.getString("DBName");
        
        if (user.isDemo())
            conn.selectDatabase(user.clientDbName);
        boolean valid = false;
        boolean exists = false;
        if (user.getUid() > 0) {
            valid = true;
        }
        if (valid) {
            valid = permitAccess(user);
        }
        if (valid) {
            valid = false; //reset
            String browser = getBrowserInfoSafe(request, user);
            // LastUpdated must be later than now minus the timeout; a timeout of 30 builds
            // SUBTIME(NOW(),'00:30:00'). Restricted users also get two columns. AccessTimeValid
            // checks that the current time lies between start and end. AccessDayValid checks that
            // MySQL's WEEKDAY (0 for Monday) is in the comma list, so 0,1,2,3,4 allows Monday to
            // Friday.
            QueryResult rs = conn.executeQuery("select *,`LastUpdated` > SUBTIME(NOW(),'00:" + user.getSessionTimeOut() + ":00') as `Valid` "
                    + ((user.getUid() != 1 && user.getSettingInt("TimeRestrictedAccess") == 1) ? " ,"
                    + "(CURRENT_TIME>='" + user.getStartTime() + "' and CURRENT_TIME <='" + user.getEndTime() + "') as `AccessTimeValid`"
                    + ",concat(',"+user.getAccessDays()+",') like concat('%,',WEEKDAY(CURDATE()),',%') as `AccessDayValid`" : "")
                    + " from  `session`  where  `UID`='" + user.getUid() + "' and `SessionID`='" + getSessionId(request) + "' and `BrowserID`='" + browser + "'   order by `LastUpdated` desc ");
            try {
                // A row means the session existed, which later turns a failure into the Login
                // Session Expired message. With no row, the reads below throw and the catch leaves
                // valid false.
                if (rs.first()) { //test for existence
                    exists = true;
                }
                if (rs.getInt("Valid") == 1) {
                    valid = true;//passed both standard test
                }
                //Check for time / day related access
                if (user.getUid() != 1 && user.getSettingInt("TimeRestrictedAccess") == 1) {
                    if ((rs.getInt("AccessTimeValid") == 0) || (rs.getInt("AccessDayValid") == 0)) {
                        valid = false;
                    }
                    // The elapsed-time text is set whenever the restriction applies; on a pass it
                    // is cleared again below.
                    user.setScriptBuffer("Your system usage/access time has elapsed");
                }
            } catch (Exception e) {
            }
            //desktop client test
            if (valid && !user.usingAppClient && !user.hasAccess("49")) {
                valid = false;
                user.setScriptBuffer("You can only use the desktop client to access this server");
            }
        }

        if (!valid) {
            handleRedirect(request, response, user, conn, action, exists);
        } else {//valid account
            user.clearScriptBuffer();
            //remove buffers
            if (updatelog) {
                // Touches only the session row with this session id.
                conn.executeUpdate("update  `session` set  `LastUpdated`=Now() where  `SessionID`='" + getSessionId(request) + "' limit 1");
            }
        }
        //revert base session path
        if (user.isDemo()) {
            // Demo users get their previous database selected again.
            conn.selectDatabase(previousClientDbName);
        }

    }

    /**
     * Reports a failed session check and then calls stopExecution. It reads outputMode, so
     * setOutputHeaders must have run first. An existing session with no other message gets Login
     * Session Expired. A debugmode parameter is carried over to the login URL, and chathtmlmode
     * forces HTML.
     */
    protected void handleRedirect(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, int action, boolean exists) {
        int outputMode = parseIntSafe(request.getAttribute("outputMode").toString());
        try {
            PrintWriter pw = response.getWriter();
            if (exists && !user.hasScriptBuffer()) {
                user.setScriptBuffer("Login Session Expired");
            }
            String args = "";
            if (isValidString(getParam(request, "debugmode"))) {
                args = "&debugmode=true";
            }
            if (isValidString(getParam(request, "chathtmlmode"))) {
                outputMode = 0;
            }
            // XML requests (mode 1) and negative actions get an XML reply with Status -1; all
            // other requests are handled by action.
            if ((outputMode != 1) && (action >= 0)) { // 1- for .save from xml save
                String scriptName = request.getServletPath();
                switch (action) {
                    case 0:
                        // Action 0 sends the browser to login.jsp. The index page goes there
                        // directly. Any other page asks the top window to run relogin(), or to
                        // load the login page when that call fails, so a page shown inside a frame
                        // or window moves the whole application.
                        setOutputHeaders(request, response);
                        response.setHeader("Location", "login.jsp?" + args);
                        if (scriptName.startsWith("/index")) {
                            writeText(pw, "<script type=\"text/javascript\">window.location=\"login.jsp?" + args + "\";</script>");
                        } else { //any other file
                            writeText(pw, "<script type=\"text/javascript\">"
                                    + "\t\t\t\t\t try{  parent.top.relogin();}catch(exception){ parent.top.location=\"login.jsp?" + args + "\";"
                                    + "  }"
                                    + " </script>");
                        }
                        break;
                    case 1:
                        // Actions 1 and 2 only write the error text held in the css buffer.
                        writeErrorMessage(request, response, user);
                        break;
                    case 2:
                        writeErrorMessage(request, response, user);
                        break;
                    default:
                        break;
                }//end switch
            } else {//XML HTTP - provide try redirect command with error message
                writeText(pw, "<reply Status=\"-1\" Msg=\"Login Session Expired\" />");
            }//end mode
        } catch (Exception e) {
        }//end output format
        // Runs for every outcome, including after a failed write.
        stopExecution();
    }

    /** Session check: a user still on the default password may only open the pages that allow it (change password). */
    protected boolean permitAccess(UserSession user) { return passwordNotDefault(user); }

    /**
     * false for a user still on the default password, which fails validateSession on every page
     * that does not override permitAccess.
     */
    protected boolean passwordNotDefault(UserSession user) {
        if (user.usingDefaultPassword) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prepares the request's environment. On the desktop it first requires a valid key, an
     * activated application and an unexpired license, and otherwise throws AppException with the
     * context's ErrorMsg. It then sets the scriptname prefix and points the connection at the
     * configured host, port and database. Finally it loads the application names, version and
     * build, picks the client database by mode and the date format, and selects the client
     * database.
     */
    protected void validateLicense(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user) {
        try {                
            if (!isWebApp && !LicenseListener.isValidKey(new String(hexToBytes(KeyProvider.getKey())))) {
                throw new AppException("Invalid Software Component Detected");
            }
            if (!isWebApp && !parseBooleanSafe(getServletContext().getAttribute("activated").toString())) {
                throw new AppException("Application Not properly initialized: " + getServletContext().getAttribute("ErrorMsg"));
            }
            if (!isWebApp && parseBooleanSafe(getServletContext().getAttribute("expired").toString())) {
                throw new AppException("Application License Expired: " + getServletContext().getAttribute("ErrorMsg"));
            }
            // The prefix is the absolute hash of the URI followed by the query string; /Sales.jsp
            // with no query hashes the text /Sales.jspnull. Math.abs leaves Integer.MIN_VALUE
            // negative, so that single hash value gives a prefix with a minus sign.
            request.setAttribute("scriptname", "_" + Math.abs((request.getRequestURI() + request.getQueryString()).hashCode()) + "_");
            if (!isWebApp) {
                user.setActive(parseBooleanSafe(getServletContext().getAttribute("demo").toString()));
            }
            if (!isWebApp) {
                user.setSuperUser(parseBooleanSafe(getServletContext().getAttribute("licensed").toString()));
            }
            if (!isWebApp) {
                // On the desktop every user shares the one config object held in the servlet
                // context.
                user.context = (ColumnMap) getServletContext().getAttribute("config");
            }
            conn.host = user.context.getString("DBHost");
            conn.port = user.context.getString("DBPort");
            conn.database = user.context.getString("DBName");
            if (user.context.containsKey("ApplicationName")) {
                appName = user.context.getString("ApplicationName");
            }
            if (user.context.containsKey("ApplicationURL")) {
                siteHost = user.context.getString("ApplicationURL");
            }
            if (user.context.containsKey("ApplicationURLPath")) {
                siteUrl = user.context.getString("ApplicationURLPath");
            }
            // Uses the version value from before the reload on the next line.
            appTitle = appName + " " + version;
            version = user.context.getString("version");
            buildNumber = user.context.getString("build");
            user.debugMode = Boolean.parseBoolean(user.context.getString("debugmode"));
            // Mode 1 works on DBName; any other mode works on the DBDemo database.
            if (user.getMode() == 1) {
                user.clientDbName = user.context.getString("DBName");
            } else {
                user.clientDbName = user.context.getString("DBDemo");
            }
            dateFormatPattern = user.getSetting("DateFormart");
            user.adminDbName = user.context.getString("DBAdmin");
            conn.selectDatabase(user.clientDbName);
        } catch (Throwable ex) {
            // rethrowUnchecked throws the caught throwable unchanged, so process still catches an
            // AppException as an AppException.
            throw rethrowUnchecked(ex);
        }
    }
    //response writer -------------------------------<<<

    protected void writeErrorBlock(PrintWriter pw, UserSession user) {
        // Writes the script buffer as an error box but does not clear it.
        if (user.hasScriptBuffer()) {
            writeText(pw, "<div class=\"error\"><h4>Oops</h4><div class=\"notice\">  "
                    + user.getScriptBuffer()
                    + "</div>"
                    + " </div>");
        }
    }

    /**
     * The css buffer holds the error text. Mode 1 gets a Status 0 XML reply; anything else, or any
     * request with chathtmlmode, gets an HTML box. The buffer is cleared even when nothing was
     * written.
     */
    protected void writeErrorMessage(HttpServletRequest request, HttpServletResponse response, UserSession user) {
        if (user.hasCssBuffer()) {
            PrintWriter pw = null;
            try {
                pw = response.getWriter();
            } catch (Exception e) {
            }
            int outputMode = parseIntSafe(request.getAttribute("outputMode").toString());
            if (isValidString(getParam(request, "chathtmlmode"))) {
                outputMode = 0;
            }
            if (outputMode == 1) {
                writeText(pw, "<reply Status=\"0\" Msg=\"" + encodeUrlChars(user.getCssBuffer()) + "\" />");
            } else {
                writeText(pw, "<div class=\"error\"><h4>Oops</h4><div class=\"notice\">  "
                        + user.getCssBuffer()
                        + "</div>"
                        + " </div>");
            }

        }
        user.clearCssBuffer();
    }

    /**
     * Same as writeErrorMessage for the html buffer, with Status 1 and a success box.
     */
    protected void writeSuccessMessage(HttpServletRequest request, HttpServletResponse response, UserSession user) {
        if (user.hasHtmlBuffer()) {
            PrintWriter pw = null;
            try {
                pw = response.getWriter();
            } catch (Exception e) {
            }
            int outputMode = parseIntSafe(request.getAttribute("outputMode").toString());
            if (isValidString(getParam(request, "chathtmlmode"))) {
                outputMode = 0;
            }
            if (outputMode == 1) {
                writeText(pw, "<reply Status=\"1\" Msg=\"" + encodeUrlChars(user.getHtmlBuffer()) + "\" />");
            } else {
                writeText(pw, "<div class=\"msgdata\"><h4>Process Completed Successfully</h4><div class=\"msgdata2\">  "
                        + user.getHtmlBuffer()
                        + "</div>"
                        + " </div>");
            }

        }
        user.clearHtmlBuffer();
    }

    protected void writeStyleSheet(PrintWriter pw, UserSession user) {
        writeText(pw, user.buildStyleSheet());
    }

    public void writeDeptSelect(PrintWriter pw, UserSession user, String scriptName) {
        writeDeptSelectWithLabel(pw, user, scriptName, "");
    }

    public void writeDeptSelectWithId(PrintWriter pw, UserSession user, String scriptName, String sufix) {
        writeDeptSelectBody(pw, user, scriptName, "", sufix);
    }

    public void writeDeptSelectWithLabel(PrintWriter pw, UserSession user, String scriptName, String deptId) {
        writeDeptSelectBody(pw, user, scriptName, deptId, "");
    }

    /**
     * Writes an empty label and a script that loads Dept.jsp into it with geturl2, then runs
     * init_form_url on it. With prefix _12_ and suffix B, the label id is _12_DeptLabelB and the
     * target parameter is B_12_.
     */
    public void writeDeptSelectBody(PrintWriter pw, UserSession user, String scriptName, String deptId, String sufix) {
        writeText(pw, " <label id='" + scriptName + "DeptLabel" + sufix + "'>\n"
                + " \n"
                + " </label>\n"
                + " <script>\n"
                + " \n"
                + "  geturl2('Dept.jsp?target=" + sufix + scriptName + ""
                + "&scriptname=" + scriptName);
        // DeptID preselects a department only when one is given.
        if (isNotBlank(deptId)) {
            writeText(pw, "&DeptID=" + deptId);
        }
        writeText(pw, "',\n"
                + "  '" + scriptName + "DeptLabel" + sufix + "',"
                + "function(){init_form_url('#" + scriptName + "DeptLabel');});\n"
                + "  </script>\n");
    }

    public void writeLevelSelect(PrintWriter pw, UserSession user, String scriptName) {
        writeLevelSelectWithId(pw, user, scriptName, "");
    }

    public void writeLevelSelectWithId(PrintWriter pw, UserSession user, String scriptName, String levelId) {
        writeLevelSelectBody(pw, user, scriptName, levelId, "", "");
    }

    public void writeLevelSelectBodyFirst(PrintWriter pw, UserSession user, String scriptName, String sufix) {
        writeLevelSelectBody(pw, user, scriptName, "", sufix, "");
    }

    /**
     * Same pattern for Level.jsp. The onchange script travels base64-encoded as Level_onchange,
     * and Level preselects a value.
     */
    public void writeLevelSelectBody(PrintWriter pw, UserSession user, String scriptName, String levelId, String sufix, String onchange) {
        writeText(pw, " <label id='" + scriptName + "LevelLabel" + sufix + "'>\n"
                + " \n"
                + " </label>\n"
                + " <script>\n"
                + " \n"
                + "  geturl2('Level.jsp?target=" + sufix + scriptName + ""
                + "&scriptname=" + scriptName);
        if (isNotBlank(onchange)) {
            writeText(pw, "&Level_onchange=" + base64EncodeSafe(onchange));
        }
        if (isNotBlank(levelId)) {
            writeText(pw, "&Level=" + levelId);
        }
        writeText(pw, "',\n"
                + "  '" + scriptName + "LevelLabel" + sufix + "',"
                + "function(){init_form_url('#" + scriptName + "LevelLabel');});\n"
                + "  </script>\n");
    }

    public void writeLocationSelect(PrintWriter pw, UserSession user, String scriptName) {
        writeLocationSelectFull(pw, user, scriptName, "", "");
    }

    public void writeLocationSelectWithId(PrintWriter pw, UserSession user, String scriptName, String globals) {
        writeLocationSelectFull(pw, user, scriptName, "", globals);
    }

    public void writeLocationSelectFull(PrintWriter pw, UserSession user, String scriptName, String id, String globals) {
        writeLocationSelectBody(pw, user, scriptName, id, globals, "");
    }

    public void writeLocationSelectBody(PrintWriter pw, UserSession user, String scriptName, String id, String globals, String onchange) {
        // Only accounts with several office locations get the Location.jsp picker. Otherwise a
        // hidden LocationID carries id, which is blank when the caller gives none.
        if (user.getMultiOfficeLocation() == 1) {
            writeText(pw, " <label id='" + scriptName + "LocationLabel'>\n"
                    + " \n"
                    + " </label>\n"
                    + " <script>\n"
                    + " \n"
                    + "  geturl2('Location.jsp?scriptname=" + scriptName);
            if (isNotBlank(onchange)) {
                writeText(pw, "&LocationID_onchange=" + base64EncodeSafe(onchange));
            }
            if (isNotBlank(globals)) {
                writeText(pw, "&globalviews=" + globals);
            }
            if (isNotBlank(id)) {
                writeText(pw, "&LocationID=" + id);
            }
            writeText(pw, "',\n"
                    + "  '" + scriptName + "LocationLabel',function(){init_form_url('#" + scriptName + "LocationLabel');});\n"
                    + "  </script>\n");
        } else {
             writeText(pw, "<input id=\""+scriptName+"LocationID\" name=\"LocationID\" type=\"hidden\" value=\""+id+"\" />");
        }

    }

    public void writeLocation2Select(PrintWriter pw, UserSession user, String scriptName) {
        writeLocation2SelectWithId(pw, user, scriptName, "");
    }

    public void writeLocation2SelectWithId(PrintWriter pw, UserSession user, String scriptName, String suffix) {
        writeLocation2SelectBody(pw, user, scriptName, "",suffix);
    }

    public void writeLocation2SelectBody(PrintWriter pw, UserSession user, String scriptName, String locationid,String suffix) {
        // Accounts with several locations get the Location2.jsp picker; a single-location account
        // gets a hidden LocationID that defaults to the user's location.
        if (user.getMultiOfficeLocation() == 1) {
            writeText(pw, " <label id='" + scriptName + "LocationLabel2"+suffix+"'>\n"
                    + " \n"
                    + " </label>\n"
                    + " <script>\n"
                    + " \n"
                    + "  geturl2('Location2.jsp?target="+suffix+scriptName+"&scriptname=" + scriptName);
            if (isNotBlank(locationid)) {
                writeText(pw, "&LocationID=" + locationid);
            }
            writeText(pw, "',\n"
                    + "  '" + scriptName + "LocationLabel2"+suffix+"',function(){init_form_url('#" + scriptName + "LocationLabel2');});\n"
                    + "  </script>\n");
        } else {
            if(isBlank(locationid)){locationid=user.getLocationId()+"";}
            writeText(pw, "<input id=\""+scriptName+"LocationID\" name=\"LocationID\" type=\"hidden\" value=\""+locationid+"\" />");
        }
    }

    public String resolveLocationId(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        // Uses the default access list when the caller gives none.
        return resolveLocationIdFor(request, response, user, conn, "");
    }
    protected String loadLocationFilter(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { return resolveLocationId(a, b, c, d); }

    public String resolveLocationIdFor(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, String ids) {
        String locationId = "";
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        // A blank list means code 35.
        if (isBlank(ids)) {
            ids = "35";
        }
        // Users holding any listed code may choose. A LocationID parameter is returned as given,
        // such as 3, and without one the result is null. Everyone else gets their own location as
        // text, whatever they sent.
        if (checkAnyAccessCode(request, response, user, conn, ids, false, false)) {
           if(isValidString(getParamRaw(request, "LocationID"))){
                   locationId = getHtmlParamRaw(request, "LocationID");
              }else {
                // locationId is still empty here, so this branch always returns null.
                if(isBlank(locationId)) {
                    locationId=null;
                }
            }
        } else {
                locationId = user.getLocationId() + "";
        }
        return locationId;
    }

    /**
     * The shown value prefers the request parameter, then dateRs, then today. "-1" from either
     * source yields an empty field, which is how callers ask for a blank picker. A non-blank
     * errmsg adds the valid class and an errmsg attribute to the readonly input.
     */
    public void writeDatePicker(HttpServletRequest request, HttpServletResponse response, String scriptName, String dateRs, String errmsg) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        String prefix = getScriptName(request);
        String date = "";
        if (isBlank(scriptName)) {
            scriptName = "Date";
        }
        if (isNotBlank(getParamRaw(request, scriptName))) {//request favoured
            date = getHtmlParamRaw(request, scriptName);
        } else if (isNotBlank(dateRs)) { //then recordset favoured
            date = dateRs;
        } else { //default today
            date = formatToday("Y-m-d");
        }
        if (equalsIgnoreCaseSafe(date, "-1")) {
            date = "";
        }
        String classv = "DateControl";
        if (isNotBlank(errmsg)) {
            classv += " valid";
        }
        writeText(pw, " <input size=\"10\" readonly class=\"" + classv + "\"    ");
        if (isNotBlank(errmsg)) {
            writeText(pw, " errmsg=\"" + errmsg + "\"");
        }
        writeText(pw, " name=\"" + scriptName + "\" value=\"" + date + "\" id=\"" + prefix + scriptName + "\" />\n"
                + " \n");
    }

    public void writeDatePickerNamed(HttpServletRequest request, HttpServletResponse response, String scriptName) {
        writeDatePicker(request, response, scriptName, "", "");
    }

    public void writeDatePickerDefault(HttpServletRequest request, HttpServletResponse response, String scriptName, String errmsg) {
        writeDatePicker(request, response, scriptName, "", errmsg);
    }

    public void writeDatePickerEmpty(HttpServletRequest request, HttpServletResponse response) {
        writeDatePicker(request, response, "", "", "");
    }

    public void writeTimePickerNamed(HttpServletRequest request, HttpServletResponse response, String scriptName) {
        writeTimePicker(request, response, scriptName, "", "");
    }

    /**
     * Same rules as writeDatePicker, with Time as the default name and the current time as the
     * default value.
     */
    public void writeTimePicker(HttpServletRequest request, HttpServletResponse response, String scriptName, String dateRs, String errmsg) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        String prefix = getScriptName(request);
        String date = "";
        if (isBlank(scriptName)) {
            scriptName = "Time";
        }
        if (isNotBlank(getParamRaw(request, scriptName))) {//request favoured
            date = getHtmlParamRaw(request, scriptName);
        } else if (isNotBlank(dateRs)) { //then recordset favoured
            date = dateRs;
        } else { //default now
            date = formatToday("hh:mm aaa");
        }
        if (equalsIgnoreCaseSafe(date, "-1")) {
            date = "";
        }
        String classv = "TimeControl";
        if (isNotBlank(errmsg)) {
            classv += " valid";
        }
        writeText(pw, " <input size=\"6\" readonly class=\"" + classv + "\"    ");
        if (isNotBlank(errmsg)) {
            writeText(pw, " errmsg=\"" + errmsg + "\"");
        }
        writeText(pw, " name=\"" + scriptName + "\" value=\"" + date + "\" id=\"" + prefix + scriptName + "\" />\n"
                + " \n");
    }

    public void writeDateTimePickerEmpty(HttpServletRequest request, HttpServletResponse response) {
        writeDateTimePicker(request, response, "", "", "");
    }

    /**
     * Same rules, but the input id adds randomValue() to the prefix, so each call gets a new id
     * while the name stays as given.
     */
    public void writeDateTimePicker(HttpServletRequest request, HttpServletResponse response, String scriptPname, String dateRs, String errmsg) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        String prefix = getScriptName(request);
        String date = "";
        if (isBlank(scriptPname)) {
            scriptPname = "Date";
        }
        if (isNotBlank(getParamRaw(request, scriptPname))) {//request favoured
            date = getHtmlParamRaw(request, scriptPname);
        } else if (isNotBlank(dateRs)) { //then recordset favoured
            date = dateRs;
        } else { //default today
            date = formatToday("yyyy-MM-dd hh:mm aaa");
        }
        if (equalsIgnoreCaseSafe(date, "-1")) {
            date = "";
        }
        String classv = "DateTimeControl";
        if (isNotBlank(errmsg)) {
            classv += " valid";
        }
        writeText(pw, " <span>\n"
                + " \n"
                + "  <input size=\"18\" readonly class=\"" + classv + "\"  ");
        if (isNotBlank(errmsg)) {
            writeText(pw, " errmsg=\"" + errmsg + "\"");
        }
        writeText(pw, " name=\"" + scriptPname + "\" value=\"" + date + "\" id=\"" + prefix + randomValue() + "f_date_e\" />\n"
                + " </span>\n");
    }

    /**
     * Like writeDateTimePicker, with three differences. A stored value goes through
     * formatDateTimeInput, and textbefore is written before the input as its label. The id is
     * prefix, name and __f_date_e, so it stays the same between calls.
     */
    public void writeDateTimeField2(HttpServletRequest request, HttpServletResponse response, String scriptPname, String dateRs, String errmsg, String textbefore) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        String prefix = getScriptName(request);
        String date = "";
        if (isBlank(scriptPname)) {
            scriptPname = "Date";
        }
        if (isNotBlank(getParamRaw(request, scriptPname))) {//request favoured
            date = getHtmlParamRaw(request, scriptPname);
        } else if (isNotBlank(dateRs)) { //then recordset favoured
            date = formatDateTimeInput(dateRs);
        } else { //default today
            date = formatToday("yyyy-MM-dd hh:mm aaa");
        }
        if (equalsIgnoreCaseSafe(date, "-1")) {
            date = "";
        }
        if (isNotBlank(textbefore)) {
            writeText(pw, textbefore);
        }
        String classv = "DateTimeControl2";
        if (isNotBlank(errmsg)) {
            classv += " valid";
        }
        writeText(pw, "  <input size=\"20\" readonly class=\"" + classv + "\"  name=\"" + scriptPname + "\" ");
        if (isNotBlank(errmsg)) {
            writeText(pw, "  errmsg=\"" + errmsg + "\"");
        }
        writeText(pw, "  value=\"" + date + "\" id=\"" + prefix + scriptPname + "__f_date_e\" />\n");
    }

    public void writeDateRangeEmpty(HttpServletRequest request, HttpServletResponse response) {
        writeDateRangeLayout(request, response, "", "", "", "", "", "", 0, "");
    }

    public void writeDateRange(HttpServletRequest request, HttpServletResponse response, String startdiv, String stopdiv) {
        writeDateRangeLayout(request, response, startdiv, "", "", stopdiv, "", "", 0, "");
    }

    public void writeDateRangeChecked(HttpServletRequest request, HttpServletResponse response, String startdiv, String startrs, String starterrmsg, String stopdiv, String stoprs, String stoperrmsg) {
        writeDateRangeLayout(request, response, startdiv, startrs, starterrmsg, stopdiv, stoprs, stoperrmsg, 0, "");
    }

    /**
     * Writes a From and a To date input. Each value prefers the request (converted by
     * getMySqlDate), then the stored value, then today, and "-1" empties it. Type 1 puts each
     * input in its own label; any other type wraps both in one paragraph. sufix is text written
     * before From.
     */
    public void writeDateRangeLayout(HttpServletRequest request, HttpServletResponse response, String startdiv, String startrs, String starterrmsg, String stopdiv, String stoprs, String stoperrmsg, int type, String sufix) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        String prefix = getScriptName(request);
        String startDate = "";
        String stopDate = "";
        if (isBlank(startdiv)) {
            startdiv = "startDate";
        }
        if (isNotBlank(getParamRaw(request, startdiv))) {//request favoured
            startDate = getMySqlDate(getParamRaw(request, startdiv));
        } else if (isNotBlank(startrs)) { //then recordset favoured
            startDate = startrs;
        } else { //default today
            startDate = formatToday("Y-m-d");
        }
        if (equalsIgnoreCaseSafe(startDate, "-1")) {
            startDate = "";
        }

        if (isBlank(stopdiv)) {
            stopdiv = "stopDate";
        }
        if (isNotBlank(getParamRaw(request, stopdiv))) {//request favoured
            stopDate = getMySqlDate(getParamRaw(request, stopdiv));
        } else if (isNotBlank(stoprs)) { //then recordset favoured
            stopDate = stoprs;
        } else { //default today
            stopDate = formatToday("Y-m-d");
        }
        if (equalsIgnoreCaseSafe(stopDate, "-1")) {
            stopDate = "";
        }
        if (type == 1) {
            writeText(pw, "<label>");
        } else {
            writeText(pw, "<p>");
        }
        if (isNotBlank(sufix)) {
            writeText(pw, sufix);
        }
        String classv = "DateControl";
        if (isNotBlank(starterrmsg)) {
            classv += " valid";
        }
        writeText(pw, " From: "
                + " <input class=\"" + classv + "\"  size=\"10\" readonly");
        if (isNotBlank(starterrmsg)) {
            writeText(pw, " errmsg=\"" + starterrmsg + "\" ");
        }
        writeText(pw, " name=\"" + startdiv + "\" value=\"" + startDate + "\" id=\"" + prefix + startdiv + "\" />\n"
                + " \n");
        if (type == 1) {
            writeText(pw, "</label><label>");
        }
        classv = "DateControl";
        if (isNotBlank(stoperrmsg)) {
            classv += " valid";
        }
        writeText(pw, "\n To:\n  \n"
                + " \n"
                + " <input class=\"" + classv + "\"  size=\"10\" readonly ");
        if (isNotBlank(stoperrmsg)) {
            writeText(pw, "  errmsg=\"" + stoperrmsg + "\" ");
        }
        writeText(pw, " name=\"" + stopdiv + "\" value=\"" + stopDate + "\" id=\"" + prefix + stopdiv + "\" />\n");
        if (type == 1) {
            writeText(pw, "</label>");
        } else {
            writeText(pw, "</p>");
        }
    }

    /**
     * After the empty range it defines <prefix>setTime(), which sets both default-named pickers to
     * the current time through the datetimepicker plugin.
     */
    @SneakyThrows
    public void writeDateTimeRangeEmpty(HttpServletRequest request, HttpServletResponse response) {
        writeDateTimeRangeLayout(request, response, "", "", "", "", "", "", 0, "");
        String prefix = getScriptName(request); // the page's form reset and Cancel set the fields to now again
        writeText(response.getWriter(), "<script>function " + prefix + "setTime() { $('#" + prefix + "startDate, #" + prefix + "stopDate').datetimepicker('setDate', new Date()); }</script>\n");
    }

    public void writeDateTimeRange(HttpServletRequest request, HttpServletResponse response, String startrs, String stoprs) {
        writeDateTimeRangeLayout(request, response, "", startrs, "", "", stoprs, "", 0, "");
    }

    /**
     * Date-time version of writeDateRangeLayout: stored values pass through
     * formatDateTimeAmPmShort, and the defaults are the current date and time.
     */
    public void writeDateTimeRangeLayout(HttpServletRequest request, HttpServletResponse response, String startdiv, String startrs, String starterrmsg, String stopdiv, String stoprs, String stoperrmsg, int type, String sufix) {

        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        String prefix = getScriptName(request);
        String startDate = "";
        String stopDate = "";
        if (!isNotBlank(startdiv)) {
            startdiv = "startDate";
        }
        if (isNotBlank(getParamRaw(request, startdiv))) {//request favoured
            startDate = getMySqlDate(getParamRaw(request, startdiv));
        } else if (isNotBlank(startrs)) { //then recordset favoured
            startDate = formatDateTimeAmPmShort(startrs);
        } else {
            //default today
            startDate = formatToday("yyyy-MM-dd hh:mm aaa");
        }
        if (equalsIgnoreCaseSafe(startDate, "-1")) {
            startDate = "";
        }
        if (type == 1) {
            writeText(pw, "<label>");
        } else {
            writeText(pw, "<p>");
        }
        if (isNotBlank(sufix)) {
            writeText(pw, sufix);
        }
        String classv = "DateTimeControl";
        if (isNotBlank(starterrmsg)) {
            classv += " valid";
        }
        writeText(pw, " \n"
                + " From: "
                + "<input size=\"16\" class=\"" + classv + "\" readonly ");
        if (isNotBlank(starterrmsg)) {
            writeText(pw, "  errmsg=\"" + starterrmsg + "\"");
        }
        writeText(pw, " name=\"" + startdiv + "\" value=\"" + startDate + "\" id=\"" + prefix + startdiv + "\" />\n"
                + " \n"
                + " \n");
        if (!isNotBlank(stopdiv)) {
            stopdiv = "stopDate";
        }
        if (isNotBlank(getParamRaw(request, stopdiv))) {//request favoured
            stopDate = getMySqlDate(getParamRaw(request, stopdiv));
        } else if (isNotBlank(stoprs)) { //then recordset favoured
            stopDate = formatDateTimeAmPmShort(stoprs);
        } else {
            //default now
            stopDate = formatToday("yyyy-MM-dd hh:mm aaa");
        }
        if (equalsIgnoreCaseSafe(stopDate, "-1")) {
            stopDate = "";
        }
        if (type == 1) {
            writeText(pw, "</label><label>");
        }
        classv = "DateTimeControl";
        if (isNotBlank(stoperrmsg)) {
            classv += " valid";
        }
        writeText(pw, " \n To: <input size=\"16\"  class=\"" + classv + "\" readonly ");
        if (isNotBlank(stoperrmsg)) {
            writeText(pw, "  errmsg=\"" + stoperrmsg + "\"");
        }
        writeText(pw, " name=\"" + stopdiv + "\" value=\"" + stopDate + "\" id=\"" + prefix + stopdiv + "\" />\n"
                + " \n");
        if (type == 1) {
            writeText(pw, "</label>");
        } else {
            writeText(pw, "</p>");
        }

    }

    public String getStartDate(HttpServletRequest request) {
        return getDateValue(request, "startDate");
    }

    public String getStopDate(HttpServletRequest request) {
        return getDateValue(request, "stopDate");
    }

    /**
     * Returns the parameter converted by getMySqlDate when present, and today's date otherwise.
     * The else test always holds because date is still empty at that point.
     */
    public String getDateValue(HttpServletRequest request, String field) {
        String date = "";
        if (isNotBlank(getParamRaw(request, field))) {
            date = getMySqlDate(getParamRaw(request, field));
        } else if (!isNotBlank(date)) {
            date = formatToday("Y-m-d");
        }
        return date;
    }

    /**
     * Builds the account's allowed module list once. It runs only when appkeylevel is above 0 and
     * AllowedModules is not yet set. It stores 0 followed by every module id whose AppKeyLevel is
     * at least that level; level 2 with modules 3 and 5 gives 0,3,5. The leading 0 keeps the list
     * from ever being empty, and the stored value makes later calls skip the query.
     */
    protected void loadAllowedModules(DatabaseConnection conn, UserSession user) {
        if ((user.context.getInt("appkeylevel") > 0) && isBlank(user.context.getString("AllowedModules"))) { //no modules set
            boolean ownConnection = false;
            // Without a connection from the caller it opens one to the admin database from the
            // context settings.
            if (conn == null) {
                ownConnection = true;
                conn = new DatabaseConnection(user.context.getString("DBHost"), user.context.getString("DBPort"), user.context.getString("DBAdmin"), "");
                if (isWebApp) {
                    conn.setSchema(user.context.getString("DBPass"));
                    conn.setUser(user.context.getString("DBUser"));
                }
            }
            StringBuilder sb = new StringBuilder("0");
            QueryResult rs = conn.executeQuery("select `ID` from `modules` where `AppKeyLevel`>=" + user.context.getInt("appkeylevel"));
            while (rs.next()) {
                sb.append(",").append(rs.getString("ID"));
            }
            rs.closeQuery();
            user.context.setString("AllowedModules", sb.toString());
            if (ownConnection) {//discard temp object
                conn = null;
            }
        }
    }

    /**
     * Web-app setup for a new session. It reads online.config into a fresh context, finds the
     * organisation, and checks its license and enabled flag. It then copies the organisation's
     * settings into the context and loads its module lists. Failures throw, and the admin
     * connection is closed in finally if it is still open.
     */
    protected void loadOrganisation(HttpServletRequest request, HttpServletResponse response, UserSession user) {
        DatabaseConnection sysdb = null;
        try {
            user.context = new ColumnMap(new File(getRealPath(getServletContext(), "online.config")));
            user.context.setString("_OID", "");
            sysdb = new DatabaseConnection(user.context.getString("DBHost"), user.context.getString("DBPort"), user.context.getString("DBAdmin"), "");
            sysdb.setSchema(user.context.getString("DBPass"));
            sysdb.setUser(user.context.getString("DBUser"));
            // An _OID parameter above 0 names the organisation directly. Otherwise the server name
            // is looked up in accessurl for this app's revision.
            int orgid = 0;
            //check if provided in get
            if (isValidString(getParam(request, "_OID")) && (getAbsIntParam(request, "_OID") > 0)) {
                orgid = getAbsIntParam(request, "_OID");
            } else { //use URL for resolution
                String url = request.getServerName();
                // the host name comes from the request, so it is escaped before use in the query
                url = url.replace("\\", "\\\\").replace("'", "\\'");
                QueryResult rs = sysdb.executeQuery("select `ClientID` from `erprev_posrev`.`accessurl` where `URL`='" + url + "' and `AppID`=" + revision);
                if (sysdb.rowCount(rs) > 0) {
                    rs.next();
                    orgid = rs.getInt("ClientID");
                }
            }
            if (orgid > 0) {
                QueryResult rs = sysdb.executeQuery("select *"
                        + ",UNIX_TIMESTAMP(`DateReg`)*1000 as `DateRegLong`"
                        + ",(`LicenseExpires` > NOW() ) as `LicenseValid`"
                        + ",(`SynchLicenseExpires` > NOW() ) as `LicenseValid2`"
                        + " from `erprev_posrev`.`clients2` where `ID`=" + orgid);
                if (sysdb.rowCount(rs) > 0) {
                    rs.next();
                    // TypeOnline 1 accounts are checked against SynchLicenseExpires, all others
                    // against LicenseExpires. An expired license or Enabled 0 throws AppException.
                    if (rs.getInt("TypeOnline") == 1) {
                        if (rs.getInt("LicenseValid2") == 0) {
                            throw new AppException("Application License Expired Please Contact US");
                        }
                    } else if (rs.getInt("LicenseValid") == 0) {
                        throw new AppException("Application License Expired Please Contact US");
                    }
                    if (rs.getInt("Enabled") == 0) {
                        throw new AppException("Account Disabled Please Contact US");
                    }

                    // _OID and ClientID both hold the organisation id.
                    user.context.setString("_OID", rs.getString("ID"));
                    user.context.setString("ClientID", rs.getString("ID"));
                    user.context.setString("OrgName", rs.getString("CompanyName"));
                    user.setOrgId(rs.getInt("ID"));
                    user.setCompanyName(rs.getString("CompanyName"));
                    user.context.setString("AccountType", rs.getString("TypeOnline"));
                    user.context.setString("AppType", rs.getString("Type"));
                    user.context.setString("expired", booleanString((rs.getInt("TypeOnline") == 0) ? (rs.getInt("LicenseValid") > 0) : (rs.getInt("LicenseValid2") > 0)));
                    user.context.setString("DBName", rs.getString("DB_NAME"));
                    user.context.setString("ClientResPath", rs.getString("ClientResPath"));
                    user.context.setString("maxallowedusers", rs.getString("Users"));
                    user.context.setString("appkeylevel", rs.getString("AppKeyLevel"));
                    user.context.setString("Keytimestamp", rs.getString("DateRegLong"));
                    rs.closeQuery();
                    //fill in modules allowed for account
                    loadAllowedModules(sysdb, user);
                    // AccountType 1 accounts also get ViewOnlyModules: 0 plus every PrivilegeType
                    // 0 module id, the same set as the menu filter in writeTopHeader.
                    if (user.context.getInt("AccountType") == 1) {
                        StringBuilder sb = new StringBuilder("0");
                        QueryResult rs2 = sysdb.executeQuery("select `ID` from `modules` where `PrivilegeType`=0");
                        while (rs2.next()) {
                            sb.append(",").append(rs2.getString("ID"));
                        }
                        rs2.closeQuery();
                        user.context.setString("ViewOnlyModules", sb.toString());
                    }
                }
                sysdb.disconnect();
                sysdb.close2();
                // Nulled after a normal close, so the finally block does not close it a second
                // time.
                sysdb = null;
            } else { //no org
                // No organisation means an exception, which process's general Exception handler
                // reports.
                System.out.println("No ORG ID PROVIDED");
                throw new Exception("Internal Error: No organization specified Please check the access url.");
            }
        } catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        } finally {
            if (sysdb != null) {
                try {
                    sysdb.disconnect();
                    sysdb.close2();
                } catch (Exception e) {
                }
            }
        }
    }

    //handler  --------------------->>
    @SneakyThrows
    @Override
    protected void process(HttpServletRequest request, HttpServletResponse response) {
        // Runs for both GET and POST, and the order of steps matters. The session user and its
        // configuration come first, then the connection, then validateLicense, on which the id
        // prefix and the client database depend. Next come the output headers that fix outputMode,
        // and only then the login hook, the page chain and postProcess.
        PrintWriter pw = response.getWriter();
        DatabaseConnection conn = null;
        UserSession user = null;
        int outputMode = 0; //default for html
        try {
            HttpSession session = request.getSession(true);
            String sessionId = session.getId();
            request.setAttribute("SessionID", sessionId);
            initWebMode();
            user = getUser(session);
            // Device name and IP are taken once per session user, on its first request.
            if (user.deviceName.isEmpty()) { //once enough
                user.deviceName = getBrowserInfo(request);
                user.ipAddress = request.getRemoteAddr();
            }
            if (isWebApp) {
                // The organisation is loaded once per session, while the user has no context yet.
                if (user.context == null) {
                    loadOrganisation(request, response, user);
                }
            } else { //secure for normal desktop
                user.context = (ColumnMap) getServletContext().getAttribute("config");
                if(!request.getServerName().equals("localhost") && !request.getServerName().equals("127.0.0.1") && !request.getServerName().equals("::1")){
                    if (!request.isSecure() && user.context.getBool("forcessl")) {
                        throw new ProtocolException("You can only access this server via the secured URL");
                    }
                }
                // With no connection passed in, loadAllowedModules opens its own when it needs
                // one.
                loadAllowedModules(null, user);
            }
            user.putSetting("ClientResPath", user.context.getString("ClientResPath")); //the pages read the files folder from the settings
            //set session if param
            if (isNotBlank(getParam(request, "_erdsqldata"))) {
                user.putSetting("echorawsqlviews", "1");
            }
            // __ui=0 selects the SDI interface and any other value the windowed one. The choice is
            // kept in the session so getUser applies it on later requests.
            if (isNotBlank(getParam(request, "__ui"))) { //if set and valid switch interface
                String inter = getParam(request, "__ui");
                session.setAttribute("Interface", inter);
                if (inter.equalsIgnoreCase("0")) {
                    user.sdiInterface = true;
                } else {
                    user.sdiInterface = false;
                }
            }//end Setting interface
            Boolean forwarded = false;
            // A forwarding page marks the request with transferedexecution true, and the target
            // then reuses the connection the session holds under conn.
            if (isNotNull(request.getAttribute("transferedexecution"))) {
                forwarded = (Boolean) request.getAttribute("transferedexecution");
            }
            if (forwarded) { //forwarded to this servlet - get a connection instance from the session
                conn = (DatabaseConnection) session.getAttribute("conn");
                // If none is there, a new connection is opened as for a normal request.
                if (conn == null) { //critical error
                    System.out.println("Failed Attempt  to retriev connection object from session. Creating fresh connection");
                    conn = new DatabaseConnection(user.context.getString("DBHost"), user.context.getString("DBPort"), user.context.getString("DBName"), sessionId);
                    if (isWebApp) {
                        conn.setSchema(user.context.getString("DBPass"));
                        conn.setUser(user.context.getString("DBUser"));
                    }
                }
            } else {
                // conn is always null at this point, so a normal request always opens its own
                // connection, with the session id as the last constructor argument.
                if (conn == null) {
                    conn = new DatabaseConnection(user.context.getString("DBHost"), user.context.getString("DBPort"), user.context.getString("DBName"), sessionId);
                    if (isWebApp) {
                        conn.setSchema(user.context.getString("DBPass"));
                        conn.setUser(user.context.getString("DBUser"));
                    }
                }
            }
            validateLicense(request, response, conn, user);
            //User Types
            this.transactionTypes = new String[10];
            transactionTypes[0] = "";
            transactionTypes[1] = user.getInvoiceLabel();
            transactionTypes[2] = "Payment Receipt";
            transactionTypes[3] = "Journal";
            transactionTypes[4] = user.getExpenseLabel();
            transactionTypes[5] = "Bank Lodgment";
            transactionTypes[6] = "Bank Withdrawal";
            transactionTypes[7] = "";
            transactionTypes[8] = "Bank Transfer In";
            transactionTypes[9] = "Bank Transfer Out";
            // Only user id 1 may switch debug mode by parameter. The value is also written into
            // the context, which on the desktop is the one config object every user shares.
            if (isValidString(getParam(request, "debugmode")) && user.getUid() == 1) { //the administrator only
                user.debugMode = parseBooleanSafe(getParam(request, "debugmode"));
                user.context.setString("debugmode", user.debugMode + ""); //live debug
            }
            // Desktop debug mode calls redirectOutput before the page runs.
            if (user.debugMode && !isWebApp) { //file logging
                redirectOutput();
            }
            //start setting up header for response
            setOutputHeaders(request, response);
            // The local copy serves the exception handlers below. chathtmlmode sets it to 0 here
            // only; the request attribute keeps the computed mode, and the message writers apply
            // the same override themselves.
            outputMode = parseIntSafe(request.getAttribute("outputMode").toString());
            if (isValidString(getParam(request, "chathtmlmode")))//for chat communication
            { 
                outputMode = 0;
            }
            // Rebuilt on each request, for example ?__v=5.12.3_77. In debug mode a random part and
            // debugmode=1 make every page load fetch fresh files.
            versionSuffix = "?__v=" + version + "." + buildNumber + "." + release+"_"+revision;
            if(user.debugMode)versionSuffix=versionSuffix+"_"+randomValue()+"&debugmode=1";
            // The login hook gets 1 for GET and 0 for any other method, before the page runs.
            handle(request, response, user, conn, "GET".equals(request.getMethod()) ? 1 : 0);
            writePage(request, response, conn, user);
            postProcess(request, response, conn, user);
        } catch (NullPointerException e) {
            // Each handler passes a message and the output mode to writeDebugScript; the SQL
            // handler also includes the last statement.
            e.printStackTrace(System.out);
            printDebug(user, "Null Pointer Exception");
            writeDebugScript(pw, user, outputMode, "\"Null Pointer Exception\"");
        } catch (SQLException e) {
            e.printStackTrace(System.out);
            printDebug(user, "SQL EXCEPTION:\n" + e.getMessage() + "\n SQL:" + conn.getLastSql());
            writeDebugScript(pw, user, outputMode, "SQL EXCEPTION:\n" + e.getMessage() + "\n SQL:" + conn.getLastSql());
        } catch (ServletStopException e) {
            //immediately terminate execution ---do nothing
        } catch (ServletException e) {
            printException(e, user);
            writeDebugScript(pw, user, outputMode, "ServletException:\\n" + e.getMessage());
        } catch (IOException e) {
            printException(e, user);
            writeDebugScript(pw, user, outputMode, "IOException:\\n" + e.getMessage());
        } catch (ProtocolException e) {
            // A ProtocolException, raised for plain HTTP where HTTPS is required, gets an XML
            // Status -1 reply. HTML requests get a 302 instead: to InsecureRequestErrorPage when
            // the _rtca_ins cookie is blank, otherwise to the HTTPS host and sslport.
            if (outputMode == 1) { //xml
                writeText(pw, "<reply Status=\"-1\" Msg=\"" + e.getMessage() + "\" />");
            } else {
                if(isBlank(getCookie(request,"_rtca_ins"))){
                     response.setStatus(302);
                     response.setHeader("Location", "InsecureRequestErrorPage");
                }else {
                     response.setStatus(302);
                     response.setHeader("Location", "https://"+request.getServerName()+":"+user.context.getString("sslport"));
                }
            }
        }  catch (AppException e) {
            printException(e, user);
            try {
                // XML replies carry the servlet context's ErrorMsg rather than the exception text.
                // HTML replies show the ApplicationError frame on the desktop and the message in
                // the web app.
                if (outputMode == 1) { //xml
                    writeText(pw, "<reply Status=\"-1\" Msg=\"" + getServletContext().getAttribute("ErrorMsg") + "\" />");
                } else {
                    if (!isWebApp) { //desktop mode show error
                         writeText(pw, "<iframe src=\"ApplicationError\" width=\"100%\"  style=\"border: 0px none ; text-align:center\" frameborder=\"0\" height=\"350\"  scrolling=\"auto\" >"
                                + " \t\t\t\t</iframe>");
                    } else { //web application
                         writeText(pw, "Application Error:\\n" + e.getMessage());
                    }
                }
            } catch (Exception ex) {
                 writeText(pw, "Application Error:\\n" + e.getMessage());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Index errors are always printed, but nothing is written to the reply.
            printExceptionAlways(e, user);
        } catch (Exception e) {
            printException(e, user);
            writeDebugScript(pw, user, outputMode, "Exception:\\n" + e.getMessage());
        } finally {
            try {
                // Writes a footer left due, even after an exception or a stopped page, before the
                // writer and connection are closed.
                endPageFrame(request, response, user, conn);
            } catch (Exception e) {
                printException(e, user);
            }
            // Closes the writer and the connection unless the page set outputcloseable to false.
            finishRequest(request, response, conn);
        }//end exception
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        // GET and POST share the same handling in process.
        process(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        process(request, response);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Base Servelet defining common utilities and page structure";
    }

    protected void showProcessError(String msg) {
        // Adds a fixed prefix to the reason and hands the text to throwError.
        throwError("Could Not Complete The Process. \n Reason: " + msg);
    }

    /**
     * Drops data rows whose every column after the first reads as 0 through parseDoubleSafe,
     * keeping row 0 as the header. The first column is skipped as the id. For example, 2,0,0 is
     * dropped and 3,0,5 is kept. Null cells become empty strings. rs must hold at least the header
     * row, and no row may be shorter than it.
     */
    protected String[][] filterZeroRows(String[][] rs) {
        int rows = arrayLength(rs);
        ArrayList r = new ArrayList();
        r.add(rs[0]);//labels always
        int cols = arrayLength(rs[0]);
        for (int i = 1; i < rows; i++) {
            boolean skip = true;
            for (int j = 1; j < cols; j++) {//known 1st is id;
                double val = parseDoubleSafe(rs[i][j]);
                if (val != 0) {
                    skip = false;
                    break;//immediately
                }
            }//end column testing       
            if (!skip) {//okay
                r.add(rs[i]);
            }
        }//end row testing
        //truncate the array;
        rows = r.size();
        String kept[][] = new String[rows][cols];
        for (int j = 0; j < rows; j++) {
            // The kept rows sit in a raw ArrayList, so each comes back as Object[] and is copied
            // cell by cell into a new array sized to the kept count.
            Object[] row = (Object[]) r.get(j);//comes as object
            for (int i = 0; i < cols; i++) {
                if (row[i] == null) {
                    row[i] = "";
                }
                kept[j][i] = row[i].toString();
            }
        }
        return kept;
    }
    /**
     * Both names return the zero-row filter; transpose does not swap rows and columns.
     */
    protected String[][] buildTable(String[][] a) { return filterZeroRows(a); }
    protected String[][] transpose(String[][] a) { return filterZeroRows(a); }

    /**
     * For the app client and read-only users the block is hidden on screen and shown only in
     * print; others see it with a minimum height. It lists slogan, registration number, address,
     * phones, an optional fax, email and website.
     */
    protected void writeCompanyHeader(PrintWriter pw, UserSession user, String id) {
        writeText(pw, " <div   class=\"center clear " + ((user.usingAppClient || user.readOnly) ? " showonprint" : "") + " \" style=\"width:100%; padding-top:0px; "+((user.usingAppClient || user.readOnly) ? " display:none;" : "min-height:100px;")+"\">\n");
        if (isValidString(user.getCompanySlogan())) {
            writeText(pw, "  <h2 style=\"margin:0; padding:0;text-align:center;\"><em>" + user.getCompanySlogan() + " </em></h2> ");
        }
        if (!user.getLegalRegNo().isEmpty()) {
            writeText(pw, " <h2 style=\"margin:0; padding:0;text-align:center;\"><em>(" + user.getLegalRegNo() + " )</em></h2>");
        }
        writeText(pw, "     \t <p style=\"margin: 0pt;\"> <strong>  " + user.getAddress() + " </strong><br/>\n"
        + "          Phone: <strong>  " + user.getOfficePhone() + " </strong>, Mobile: <strong>  " + user.getMobilePhone() + " </strong>"
        + (isNotBlank(user.getFax()) ? ", Fax: <strong>  " + user.getFax() + " </strong>" : "")
        + ",  Email: <strong>  " + user.getCompanyEmail() + " </strong>");
        if (!user.getWebsite().isEmpty()) {
            writeText(pw, "<br/><strong>" + user.getWebsite() + "</strong>");
        }
        // Browser users also get a link to switch interface: SDI users are offered
        // index.jsp?__ui=1 and windowed users __ui=0, the parameter that process reads.
        writeText(pw, "  </div>\n"
                + ((user.usingAppClient || user.readOnly) ? "<br/>" :"<div class=\"hideonprint center\" style=\"margin-bottom:30px;\"><br/>"
                + ((user.sdiInterface)?"<a href=\"index.jsp?__ui=1\">Switch to MDI</a> ":"<a href=\"index.jsp?__ui=0\">Switch to SDI</a>")
                +" </div>\n" ));
    }

    /**
     * Same details without the registration number, the print-only handling and the interface
     * link.
     */
    protected void writeCompanyHeaderSimple(PrintWriter pw, UserSession user, String id) {
        writeText(pw, " <div   class=\"center clear\" style=\"width:100%; padding-top:0px;\">\n");
        if (isValidString(user.getCompanySlogan())) {
            writeText(pw, "  <h2 style=\"margin:0; padding:0;text-align:center;\"><em>" + user.getCompanySlogan() + " </em></h2> ");
        }
        writeText(pw, "     \t <p style=\"margin: 0pt;\"> <strong>  " + user.getAddress() + " </strong><br/>\n"
        + "          Phone: <strong>  " + user.getOfficePhone() + " </strong>, Mobile: <strong>  " + user.getMobilePhone() + " </strong>"
        + (isNotBlank(user.getFax()) ? ", Fax: <strong>  " + user.getFax() + " </strong>" : "")
        + ",  Email: <strong>  " + user.getCompanyEmail() + " </strong>");
        if (!user.getWebsite().isEmpty()) {
            writeText(pw, "<br/><strong>" + user.getWebsite() + "</strong>");
        }
        writeText(pw, "  </div>\n");
    }

    protected void writeCompanyHeaderEmpty(PrintWriter pw, UserSession user, String id) {
    }

    /**
     * Writes a refresh icon that reloads one select list through getXML with an XSL transform.
     * 110, 11 and 1 reload expense categories into CategoryID0, CategoryID2 and CategoryID, and 2
     * reloads expense subcategories. -1, -11 and -110 use the PCF category lists, and -2 the PCF
     * subcategories. Any other number writes nothing. The _tt time parameter makes each URL
     * unique, so the browser fetches again.
     */
    protected void writeRefreshIcon(PrintWriter pw, String id, int categoryid) {
        switch (categoryid) {
            case 110:
                writeText(pw, " <img  class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the Category List\"  "
                        + "onclick=\"getXML('#" + id + "CategoryID0','Fin_ExpensesCategorygetter.jsp?_t=" + id + "CategoryID0"
                        + "&scriptname=" + id + "&_tt='+(new Date()).getTime(),'Fin_ExpensesCategoryCombo.xsl')\"/>\n");
                break;
            case 11:
                writeText(pw, " <img  class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the Category List\"  "
                        + "onclick=\"getXML('#" + id + "CategoryID2','Fin_ExpensesCategorygetter.jsp?_t=" + id + "CategoryID2"
                        + "&scriptname=" + id + "&_tt='+(new Date()).getTime(),'Fin_ExpensesCategoryCombo.xsl')\"/>\n");
                break;
            case 1:
                writeText(pw, "<img  class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the Category List\"  "
                        + "onclick=\"getXML('#" + id + "CategoryID','Fin_ExpensesCategorygetter.jsp?_t=" + id + "CategoryID"
                        + "&scriptname=" + id + "&_tt='+(new Date()).getTime(),'Fin_ExpensesCategoryCombo.xsl')\"/>\n");
                break;
            // The subcategory refresh sends the current CategoryID, read with $$$, and then
            // triggers combochange on the refreshed list.
            case 2:
                writeText(pw, " <img class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the SubCategory List\"  "
                        + "onclick=\"getXML('#" + id + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?_t=" + id + "SubCategoryID"
                        + "&scriptname=" + id + "&CategoryID='+$$$('" + id + "CategoryID')+'&_tt='+(new Date()).getTime(),'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + id + "SubCategoryID').combochange();});\"/>\n");
                break;
            case -1:
                writeText(pw, " <img  class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the Category List\"  "
                        + "onclick=\"getXML('#" + id + "CategoryID','User_PCFCategorygetter.jsp?_t=" + id + "CategoryID"
                        + "&scriptname=" + id + "&_tt='+(new Date()).getTime(),'User_PCFCategoryCombo.xsl')\"/>\n");
                break;
            case -11:
                writeText(pw, "   <img  class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the Category List\"  "
                        + "onclick=\"getXML('#" + id + "CategoryID2','User_PCFCategorygetter.jsp?_t=" + id + "CategoryID"
                        + "&scriptname=" + id + "&_tt='+(new Date()).getTime(),'User_PCFCategoryCombo.xsl')\"/>\n");
                break;
            case -110:
                writeText(pw, "  <img  class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the Category List\"  "
                        + "onclick=\"getXML('#" + id + "CategoryID0','User_PCFCategorygetter.jsp?_t=" + id + "CategoryID"
                        + "&scriptname=" + id + "&_tt='+(new Date()).getTime(),'User_PCFCategoryCombo.xsl')\"/>\n");
                break;
            case -2:
                writeText(pw, "  <img class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the SubCategory List\"  "
                        + "onclick=\"getXML('#" + id + "SubCategoryID','User_PCFSubCategorygetter.jsp?_t=" + id + "SubCategoryID"
                        + "&scriptname=" + id + "&CategoryID='+$$$('" + id + "CategoryID')+'&_tt='+(new Date()).getTime(),'User_PCFSubCategoryCombo.xsl',function(){$('#" + id + "SubCategoryID').combochange();});\"/>\n");
                break;
            default:
                break;
        }
    }

    /**
     * Writes an empty category select that a script fills on load from Prod_Categorygetter.jsp,
     * plus a refresh icon that repeats the same request.
     */
    protected void writeCategorySelect(PrintWriter pw, String id, UserSession user) {
        writeText(pw, "  <label>" + user.getCategoryLabel() + ": <select name=\"CategoryID\" id=\"" + id + "CategoryID\"  >\n"
        + "                   \n"
        + "                   \n"
        + "                   </select>\n"
        + "<img  class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the Category List\"  "
        + "onclick=\"getXML('#" + id + "CategoryID','Prod_Categorygetter.jsp?_t=" + id + "CategoryID"
        + "&scriptname=" + id + "&_tt='+(new Date()).getTime(),'Fin_ExpensesCategoryCombo.xsl')\""
        + "/>\n"
        + " <script>\n"
        + "  getXML('#" + id + "CategoryID','Prod_Categorygetter.jsp?scriptname=" + id + "','Fin_ExpensesCategoryCombo.xsl')\n"
        + "   </script>\n"
        + "                    </label>\n");
    }

    /**
     * Same for product classes from Prod_Classgetter.jsp, using the same XSL as the categories.
     */
    protected void writeClassSelect(PrintWriter pw, String id, UserSession user) {
        writeText(pw, "  <label>" + user.getClassLabel() + ": <select name=\"ClassID\" id=\"" + id + "ClassID\"  >\n"
        + "                   \n"
        + "                   \n"
        + "                   </select>\n"
        + "<img  class=\"hideonprint\" style=\"width:16px; height:16px; margin:0;\" src=\"res/images/refresh.gif\" alt=\" \"  title=\"Refresh the Class List\"  "
        + "onclick=\"getXML('#" + id + "ClassID','Prod_Classgetter.jsp?_t=" + id + "ClassID"
        + "&scriptname=" + id + "&_tt='+(new Date()).getTime(),'Fin_ExpensesCategoryCombo.xsl')\""
        + "/>\n"
        + " <script>\n"
        + "  getXML('#" + id + "ClassID','Prod_Classgetter.jsp?scriptname=" + id + "','Fin_ExpensesCategoryCombo.xsl')\n"
        + "   </script>\n"
        + "                    </label>\n");
    }

    protected int getCurrencyOption(HttpServletRequest request) {
        // 0 unless a CurrencyOption parameter is present; then the result is the value
        // getAbsIntParam reads.
        int option = 0;
        if (isValidString(getParamRaw(request, "CurrencyOption"))) {
            option = getAbsIntParam(request, "CurrencyOption");
        }
        return option;
    }

    /**
     * Returns a SQL multiplier suffix. Option 1 gives *`ToGCRate`, so SUM(`Amount`) built with it
     * becomes SUM(`Amount`*`ToGCRate`), in the global currency. 0 and any other value give an
     * empty string, which leaves amounts in their own currency.
     */
    protected String currencyRateExpression(int option) {
        String currrate = "";
        switch (option) {
            case 0:
                currrate = "";
                break;
            case 1:
                currrate = "*`ToGCRate`";
                break;
        }
        return currrate;
    }
    protected String currencyClause(int a) { return currencyRateExpression(a); }
    /**
     * getVatSql returns the same currency multiplier and builds no VAT term.
     */
    protected String getVatSql(int a) { return currencyRateExpression(a); }

    /**
     * Single-currency accounts always send 1 in a hidden field. Multi-currency accounts get a
     * select that defaults to 0, all transacted currencies.
     */
    protected void writeCurrencyOptionSelect(PrintWriter pw, UserSession user, String id) {
        if (user.getMultiCurrency() == 0)//disabled
        {
            writeText(pw, "<input type='hidden' name='CurrencyOption' value='1' />");          
        } else {
             writeText(pw, "<label>Currency Option:<select name=\"CurrencyOption\">"
                    + "<option value=\"0\" selected>All Transacted Currencies</option>"
                    + "<option value=\"1\" >Global Currency</option>"
                    + "</select></label>");
        }
    }

    protected void writeCurrencyOptionHidden(PrintWriter pw, UserSession user, String id) {
        // Both branches write the same hidden value 1.
        if (user.getMultiCurrency() == 0)//disabled
        {
           writeText(pw, "<input type='hidden' name='CurrencyOption' value='1' />");          
        } else {
            writeText(pw, "<input type='hidden' name='CurrencyOption' value='1' />");
        }
    }

    protected void writeCurrencyFields(PrintWriter pw, UserSession user, String id) {
        // Writes the currency inputs followed by the location picker, with no preset location.
        writeCurrencyBlock(pw, user, id);
        writeLocationSelectBody(pw, user, id, "", "", "");
    }

    protected void writeCurrencyBlock(PrintWriter pw, UserSession user, String id) {
        writeCurrencyHiddenInputs(pw, user, id);
        writeCurrencyOptionHidden(pw, user, id);
    }

    /**
     * Hidden inputs for the user's default currency with a rate of 1, plus the page prefix as
     * scriptname and chathtmlmode=1. chathtmlmode makes process and the message writers answer a
     * post from this form in HTML, even when it also sends save or getdata.
     */
    protected void writeCurrencyHiddenInputs(PrintWriter pw, UserSession user, String id) {
        writeText(pw, "<span id=\"" + id + "CurrencyLabel\">"
                + "<input type=\"hidden\" id=\"" + id + "CurrencyID\" name=\"Currency\" togcrate='1' "
                + "valuesymbol=\"" + user.getCurrencyHtmlEntity() + "\" valuename=\"" + user.getCurrencyName() + "\" valueword=\"" + user.getCurrencyWord() + "\" "
                + " value=\"" + user.getCurrencyId() + "\" /> </span>"
                + "");

        writeText(pw, "<input type=\"hidden\"  name=\"scriptname\"  value=\"" + id + "\" />");

        writeText(pw, "<input type=\"hidden\"  name=\"chathtmlmode\"  value=\"1\" />");
    }

    protected void writeGcRateDefault(PrintWriter pw, UserSession user, String id) {
        writeGcRate(pw, user, id, "1");
    }

    protected void writeGcRate(PrintWriter pw, UserSession user, String id, String rate) {
        // Hidden rate input with id prefix+ToGCRate; writeGcRateDefault passes 1.
        writeText(pw, "<input id=\"" + id + "ToGCRate\" class=\"numeric\" type='hidden'  name=\"ToGCRate\" value=\"" + rate + "\"  />");
    }

    protected void writeCurrencyTransaction(PrintWriter pw, UserSession user, String id) {
        writeCurrencySelector(pw, user, id, user.getCurrencyId(), user.getCurrencyName(), user.getCurrencyHtmlEntity());
    }

    protected void writeCurrencyPicker(PrintWriter pw, UserSession user, String id, int currencyid) {
        writeCurrencySelector(pw, user, id, currencyid, user.getCurrencyName(currencyid), user.getCurrencyEntity(currencyid));
    }

    /**
     * Multi-currency accounts get a Currency.jsp picker. Its base64-encoded change handler calls
     * TransactionCurrencyChanged with the chosen option's name, symbol and rate, and its load
     * callback applies the given currency with its stored rate. Single-currency accounts get a
     * hidden label with a readonly input and a ready handler that calls TransactionCurrencyChanged
     * with rate 1, ignoring errors.
     */
    protected void writeCurrencySelector(PrintWriter pw, UserSession user, String id, int currencyid, String currencyname, String currencysymbol) {
        if (user.isMultiCurrency())
        {
            writeText(pw, " <br/>  <label>"
                    + "<span class=\"red bold\"></span>"
                    + "<span class=\'hideonsmallscreen\'>Transaction</span> Currency: "
                    + "<span id=\"" + id + "CurrencyLabel\" ></span>"
                    + "<script>geturl2('Currency.jsp?ACurrencyID=" + id + "CurrencyID"
                    + "&ACurrency_onchange=" + base64EncodeSafe("TransactionCurrencyChanged('" + id + "',this.value,this.options[this.selectedIndex].attributes['valuename'].nodeValue,this.options[this.selectedIndex].attributes['valuesymbol'].nodeValue,this.options[this.selectedIndex].attributes['togcrate'].nodeValue,1)")
                    + "&ACurrency=" + currencyid + "&ACurrency_Errmsg=Select the currency for this Transaction\'"
                    + ",'" + id + "CurrencyLabel'"
                    + ",function(){TransactionCurrencyChanged('" + id + "','" + currencyid + "','" + currencyname + "','" + currencysymbol + "','" + user.getCurrencyRate(currencyid) + "',0);}"//update with currency info
                    + ");</script>\n"
                    + " </label>\n");
        } else {
            writeText(pw, "          <label style=\"display:none;\"><span class=\"red bold\"></span>Transaction Currency: "
                    + "<span id=\"" + id + "CurrencyLabel\" ></span>"
                    + "<input togcrate=\"1\" valuesymbol=\"" + currencysymbol + "\"  valuename=\"" + currencyname + "\" valueword=\"" + user.getCurrencyWord(currencyid) + "\" readonly=\"readonly\" value=\"" + currencyid + "\" name=\"Currency\" id=\"" + id + "CurrencyID\"/>\n"
                    + " </label>\n"
                    + "<script>   $(document).ready(function(){ try{TransactionCurrencyChanged('" + id + "','" + currencyid + "','" + currencyname + "','" + currencysymbol + "','1',0);}catch(exception){}});//end of document .ready</script>");
        }
    }

    public void writeCustomerPickerSimple(PrintWriter pw, UserSession user, DatabaseConnection conn, String id, boolean write, boolean clear, boolean autoadd) {
        writeCustomerPicker(pw, user, conn, id, write, clear, autoadd, "", true, false, "");
    }

    public void writeCustomerPickerStandard(PrintWriter pw, UserSession user, DatabaseConnection conn, String id, boolean write, boolean clear, boolean autoadd, String onchange, boolean line, boolean hide) {
        writeCustomerPicker(pw, user, conn, id, write, clear, autoadd, onchange, line, hide, "");
    }

    /**
     * Writes the customer ID picker and, when clear ends up true, one customer's details. That
     * customer is the forced one when forcecustomerid is given, otherwise the first active one
     * with ID above 0. clear is honoured only when UseDefaultRegisteredCustomer is 1, and a forced
     * id always sets clear and shows the label. Without access code 80 the search keeps to the
     * user's own customers, and with CustomerAttachedToLocation to the user's location.
     */
    public void writeCustomerPicker(PrintWriter pw, UserSession user, DatabaseConnection conn, String id, boolean write, boolean clear, boolean autoadd, String onchange, boolean line, boolean hide, String forcecustomerid) {
        String name = "";
        String compname = "";
        String mobile = "";
        String address = "";
        String balance = "";
        String currency = user.getCurrencyHtmlEntity();
        String balcolor = "green";
        String sd = "";
        String ia = "";
        String pointValue = "0";//inclusive pointvalue -fetch on fly
        String customerid = forcecustomerid;
        boolean defaultuser = (user.getSettingInt("UseDefaultRegisteredCustomer") == 1) ? true : false;
        if (clear && !defaultuser) {
            clear = false;
        }
        //load favoured customer if supplied
        if (isNotBlank(forcecustomerid)) {
            clear = true;
            hide = false; //don't hide if requested
        }
        //loading default if blank/asked
        if (clear) {
            try {
                int pointdivispr = 1; //dividing value -1 for safety
                int pointmultiplier = 0;
                // PointToDiscountRate has the form a=b, and the point value is PointBal / a × b;
                // 100=5 with 2500 points gives 125. Without the point system, the divisor 1 and
                // multiplier 0 give 0. A setting without = fails here and, like any query failure,
                // is swallowed, leaving the empty defaults.
                if (user.getSettingInt("PointAccuSystem") == 1) {
                    //get point to discount rate
                    String spoints = user.getSetting("PointToDiscountRate");
                    String[] pointar = spoints.split("=");
                    pointdivispr = parseIntSafe(pointar[0]);
                    pointmultiplier = parseIntSafe(pointar[1]);
                }
                String SQL = "";
                if (isNotBlank(forcecustomerid)) {
                    SQL = "SELECT * "
                            + ",(`PointBal`/" + pointdivispr + ")*" + pointmultiplier + " as `PointValue`"
                            + " FROM `customers` where `Status`=1 AND `ID`=" + forcecustomerid;
                } else {
                    SQL = "SELECT * "
                            + ",(`PointBal`/" + pointdivispr + ")*" + pointmultiplier + " as `PointValue`"
                            + " FROM `customers` where `Status`=1 AND `ID`>0 ";
                }
                if (!user.hasAccess("80")) {
                    SQL += " and `UserID`=" + user.getUid();
                }
                if (user.getSettingInt("CustomerAttachedToLocation") == 1) {
                    SQL += " and `LocationID`=" + user.getLocationId();
                }
                SQL += " limit 1";
                QueryResult rs = conn.executeQuery(SQL);
                if (rs.next()) {
                    customerid = rs.getString("ID");
                    name = rs.getString("Title") + " " + rs.getString("FirstName") + " " + rs.getString("MiddleName") + " " + rs.getString("LastName");
                    compname = rs.getString("CompanyName");
                    mobile = rs.getString("MobileNumber");
                    address = rs.getString("Address") + " " + rs.getString("State_Region") + " " + rs.getString("Country");
                    balance = formatMoney(rs.getDouble("CurrentBal"));
                    sd = rs.getString("SDiscount");
                    ia = rs.getString("IADiscount");
                    currency = user.getCurrencyHtmlEntity();
                    //load pointvalue
                    if (user.getSettingInt("PointAccuSystem") == 1) {
                        pointValue = rs.getDoubleValue("PointValue") + "";
                    }
                    if (rs.getDoubleValue("CurrentBal") < 0) {
                        balcolor = "red";
                    }
                }
                rs.closeQuery();
            } catch (Exception e) {
            }
            // When nothing was loaded, the picker falls back to customer 1.
            if (customerid.isEmpty()) {
                customerid = "1";
            }
        }
        String ignore = "";
        // write lets the picker create customers; autoadd adds the valid class to the input.
        if (write) {
            ignore = "cancreatecustomers=\"1\"";
        }
        String classvalid = "";
        String starcol = "";
        if (autoadd) {
            classvalid = " valid ";
            starcol = "";
        }
        if (isNotBlank(onchange)) {
            onchange = " onchangecallback=\"" + onchange + "\" ";
        }
        writeText(pw, "  <label style=\"" + ((hide) ? "display:none" : "") + "\" id=\"" + id + "customerinfolabel\">" + starcol + user.getCustomerLabel() + " ID:\n"
                + "               <input name=\"CustomerID\" value=\"" + customerid + "\" " + ignore + " class=\"" + classvalid + " PopupControl\" setaltdata=\"1\" altdata=\"#" + id + "customerinfo\"  popupclass=\"customerpicker\" errmsg=\"Select The   " + user.getCustomerLabel() + "'s ID by clicking on the select button\" type=\"text\" id=\"" + id + "CustomerID\"  readonly=\"readonly\" " + onchange + " />\n"
                + "               <br/>\n"
                + " <span id=\"" + id + "customerinfo\">");
        // The balance line needs access code 5; a negative balance shows in red.
        boolean hascus = user.hasAccess("5");
        if (clear) {
            writeText(pw, "<span class='keyname'>" + name + " ::: " + compname + "</span> :::" + mobile + "  <br/>"
                    + "                          " + address + "  <br/>"
                    + (hascus ? ("                         Current Balance: <span class=\"" + balcolor + "\">" + currency + " " + balance + "</span>") : ""));
            // Hidden spans carry the customer's SDiscount and IADiscount values in val attributes.
            writeText(pw, "<span class='hide SDiscount' val='" + sd + "'></span>");
            writeText(pw, "<span class='hide IADiscount' val='" + ia + "'></span>");
            //point loading
            if (user.getSettingInt("PointAccuSystem") == 1) {
                writeText(pw, "<br/><span class=' PointValue' val='" + pointValue + "'>Point Value(for discount): " + user.getCurrencyHtmlEntity() + pointValue + "</span>");
            }

        }
        writeText(pw, "</span>"
                + "              \n"
                + "               </label>\n"
                + "\n"
                + "              \n"
                + ((line) ? "               <hr class=\"clear\" width=\"100%\" />\n" : "")
        );
    }

    /**
     * Shows the first active supplier with its balance and credit limit, limited to the user's
     * location when SupplierAttachedToLocation is 1. Any failure keeps id 1 and empty details.
     */
    public void writeSupplierPicker(PrintWriter pw, UserSession user, DatabaseConnection conn, String id) {
        String name = "";
        String compname = "";
        String mobile = "";
        String address = "";
        String balance = "";
        String credit = "";
        String currency = user.getCurrencyHtmlEntity();
        String balcolor = "green";
        String supplierid = "1";
        try {
            QueryResult rs = conn.executeQuery("SELECT * FROM `suppliers` where `Status`=1 "
                    + ((user.getSettingInt("SupplierAttachedToLocation") == 1) ? " and `LocationID`=" + user.getLocationId() : "")
                    + " limit 1");

            rs.next();
            supplierid = rs.getString("ID");
            name = rs.getString("ContactName");
            compname = rs.getString("CompanyName");
            mobile = rs.getString("MobileNumber");
            address = rs.getString("Address") + " " + rs.getString("State_Region") + " " + rs.getString("Country");
            balance = formatMoney(rs.getDouble("CurrentBal"));
            credit = formatMoney(rs.getDouble("CreditLimit"));
            currency = user.getCurrencyHtmlEntity();
            if (rs.getDoubleValue("CurrentBal") < 0) {
                balcolor = "red";
            }
            rs.closeQuery();
        } catch (Exception e) {
        }
        writeText(pw, "  <label>" + user.getSupplierLabel() + " ID:\n"
                + "               <input name=\"SupplierID\" value=\"" + supplierid + "\"  "
                + " class=\"valid PopupControl\" setaltdata=\"1\" altdata=\"#" + id + "supplierinfo\"  popupclass=\"supplierpicker\" errmsg=\"Select The " + user.getSupplierLabel() + "'s ID by clicking on the select button\" type=\"text\" id=\"" + id + "SupplierID\"  readonly=\"readonly\" />\n"
                + "               <br/>\n"
                + " <span id=\"" + id + "supplierinfo\">"
                + "                          " + name + " ::: " + compname + " :::" + mobile + "  <br/>"
                + "                          " + address + "  <br/>"
                + "                         Current Balance: <span class=\"" + balcolor + "\">" + currency + " " + balance + "</span>"
                + "                         <br/>Credit Limit: <span >" + currency + " " + credit + "</span>"
                + "</span>"
                + "              \n"
                + "               </label>\n"
                + "\n"
                + "              \n");
    }

    public void writeWarehousePickerDefault(PrintWriter pw, UserSession user, DatabaseConnection conn, String id) {
        writeWarehousePicker(pw, user, conn, "", id);
    }

    /**
     * Presets the first enabled warehouse at the user's location, by ascending ID, using the query
     * SqlBuilder builds. Any failure leaves the fields empty.
     */
    public void writeWarehousePicker(PrintWriter pw, UserSession user, DatabaseConnection conn, String onchange, String id) {
        String warehouseId = "";
        String warehouseName = "";
        String location = "";
        try {
            HashMap m = new HashMap();
            m.put("LocationID", user.getLocationId() + "");
            m.put("WareHouseEnabled", "1");
            String SQL = "SELECT " + SqlBuilder.buildWarehouseQuery(m);
            SQL += " order by `ID` asc";
            SQL += " limit 1";
            QueryResult rs = conn.executeQuery(SQL);
            rs.next();
            warehouseId = rs.getString("ID");
            warehouseName = rs.getString("Name");
            location = rs.getString("OfficeLocation");
            rs.closeQuery();
        } catch (Exception e) {
        }
        if (isNotBlank(onchange)) {
            onchange = " onchangecallback=\"" + onchange + "\" ";
        }
        writeText(pw, "  <label> " + user.getWarehouseLabel() + " ID:\n"
                + "               <input name=\"WareHouseID\" value=\"" + warehouseId + "\" "
                + " class=\"valid PopupControl\" setaltdata=\"1\" altdata=\"#" + id + "warehouseinfo\"  "
                + "popupclass=\"warehousepicker2\" errmsg=\"Select The " + user.getWarehouseLabel() + "'s ID by clicking on the select button\" type=\"text\" id=\"" + id + "WareHouseID\""
                + "  readonly=\"readonly\" " + onchange + " />\n"
                + "               <br/>\n"
                + " <span id=\"" + id + "warehouseinfo\">"
                + "                          " + warehouseName + " ::: " + location + ""
                + "</span>"
                + "              \n"
                + "               </label>\n"
                + "\n"
                + "              \n");
    }

//Generic functions for custom fields
    public void writeCustomerFields(int qid, QueryResult rs2, HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        // Uses the customers table's custom field list.
        writeCustomerFieldEditors("customers", qid, rs2, request, response, user, conn);
    }

    /**
     * Writes the custom fields described in <tablename>_cust_fields, choosing each input by
     * DataType. qid 0 writes an editor filled from the row rs2, and 1 an empty editor; 11 is an
     * empty editor with only ShowQuickForm fields. qid 2 writes a search form of ShowSearch
     * fields, and 3 table rows for a viewer. Any other qid writes nothing. Fields come in
     * DisplayOrder.
     */
    public void writeCustomerFieldEditors(String tablename, int qid, QueryResult rs2, HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        switch (qid) {
            case 0: //editor with record values
                String SQL = "SELECT * FROM `" + tablename + "_cust_fields`  order by `DisplayOrder` asc";
                int c = 0;
                QueryResult rs = conn.executeQuery(SQL);
                while (rs.next()) {
                    String dt = rs.getString("DataType");
                    c++;
                    if (dt.equalsIgnoreCase("DATE")) {
                        writeText(pw, "<label class=\"editor edit_" + c + "\">" + rs.getString("FieldLabel") + ":");
                        String dtby = rs2.getString(rs.getString("FieldName"));
                        // A blank stored date is passed as -1, so the picker shows empty unless
                        // the request carries a value.
                        if (isBlank(dtby)) {
                            dtby = "-1";
                        }
                        writeDatePicker(request, response, rs.getString("FieldName"), dtby, "");
                        writeText(pw, "</label>");
                    }
                    else if (dt.equalsIgnoreCase("DATETIME")) {
                        writeText(pw, "<label class=\"editor edit_" + c + "\">");
                        String dtby = rs2.getString(rs.getString("FieldName"));
                        if (isBlank(dtby)) {
                            dtby = "-1";
                        }
                        writeDateTimeField2(request, response, rs.getString("FieldName"), dtby, "", (rs.getString("FieldLabel") + ':'));
                        writeText(pw, "</label>");
                    }
                    else if (dt.equalsIgnoreCase("BOOL")) {
                        writeText(pw, "<p class=\"editor\" >" + rs.getString("FieldLabel") + ":"
                                + " <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\"  value=\"1\" " + ((rs2.getInt(rs.getString("FieldName")) == 1) ? "checked" : "") + "/>Yes "
                                + "&nbsp&nbsp&nbsp&nbsp <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\"  value=\"0\" " + ((rs2.getInt(rs.getString("FieldName")) == 0) ? "checked" : "") + "/>No "
                                + "</p>");
                    } // end of boolean
                    else if (dt.equalsIgnoreCase("THREESTATES")) {
                        writeText(pw, "<p class=\"editor\" >" + rs.getString("FieldLabel") + ":"
                                + " <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\" value=\"-1\" " + ((rs2.getInt(rs.getString("FieldName")) == -1) ? "checked" : "") + "/>NOT-YET"
                                + " &nbsp&nbsp&nbsp&nbsp <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\"  value=\"0\" " + ((rs2.getInt(rs.getString("FieldName")) == 0) ? "checked" : "") + "/>IN-PROGRESS"
                                + " &nbsp&nbsp&nbsp&nbsp <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\"  value=\"1\" " + ((rs2.getInt(rs.getString("FieldName")) == 1) ? "checked" : "") + "/>COMPLETED "
                                + "</p>");
                    }
                    else if (dt.equalsIgnoreCase("LIST")) {
                        String list = rs.getString("ListValues");
                        String stlist[] = list.split(",");
                        writeText(pw, "<label class=\"editor\" >" + rs.getString("FieldLabel") + ": "
                                + "<select   name=\"" + rs.getString("FieldName") + "\" >");
                        for (String list2 : stlist) {
                            // Options come from splitting ListValues on commas without trimming,
                            // so "A, B" gives " B". The stored value is selected by a
                            // case-insensitive match.
                            writeText(pw, "<option value='" + list2 + "' " + ((list2.equalsIgnoreCase(rs2.getString(rs.getString("FieldName")))) ? "selected" : "") + ">" + list2 + "</option>");
                        }
                        writeText(pw, "</select></label>");
                    } // end of List
                    else if (dt.equalsIgnoreCase("TEXT")) {
                        String lst = nullToEmptyValue(rs2.getString(rs.getString("FieldName")));
                        writeText(pw, "<label class=\"editor\" >" + rs.getString("FieldLabel") + ": "
                                + "<textarea cols=\"30\" name=\"" + rs.getString("FieldName") + "\" >" + lst + "</textarea></label>");
                    }
                    else if (dt.equalsIgnoreCase("INT") || dt.equalsIgnoreCase("REAL") || dt.equalsIgnoreCase("DECIMAL")) {
                        String lst = nullToEmptyValue(rs2.getString(rs.getString("FieldName")));
                        writeText(pw, "<label class=\"editor\" >" + rs.getString("FieldLabel") + ": "
                                + "<input class=\"numeric2\"  name=\"" + rs.getString("FieldName") + "\" type=\"text\" size=\"15\" value=\"" + lst + "\"/></label>");
                    } //endint
                    else {
                        String lst = nullToEmptyValue(rs2.getString(rs.getString("FieldName")));
                        writeText(pw, "<label  class=\"editor\" >" + rs.getString("FieldLabel") + ": "
                                + "<input  name=\"" + rs.getString("FieldName") + "\" type=\"text\" size=\"35\" value=\"" + lst + "\"/></label>");
                    }
                }
                break;
            case 1:
            case 11: //empty editor, 11 for quick form
                SQL = "SELECT * FROM `" + tablename + "_cust_fields` ";
                if (qid == 11) {
                    SQL += " where `ShowQuickForm`=1 ";
                }
                SQL += " order by `DisplayOrder` asc";
                c = 0;
                rs = conn.executeQuery(SQL);
                while (rs.next()) {
                    String dt = rs.getString("DataType");
                    c++;
                    if (dt.equalsIgnoreCase("DATE")) {
                        writeText(pw, "<label class=\"editor edit_" + c + "\">" + rs.getString("FieldLabel") + ":");
                        // -1 leaves new date fields blank instead of showing today.
                        writeDatePicker(request, response, rs.getString("FieldName"), "-1", "");
                        writeText(pw, "</label>");
                    }
                    else if (dt.equalsIgnoreCase("DATETIME")) {
                        writeText(pw, "<label class=\"editor edit_" + c + "\">");
                        writeDateTimeField2(request, response, rs.getString("FieldName"), "-1", "", (rs.getString("FieldLabel") + ':'));
                        writeText(pw, "</label>");
                    }
                    else if (dt.equalsIgnoreCase("BOOL")) {
                        writeText(pw, "<p class=\"editor\" >" + rs.getString("FieldLabel") + ": <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\" value=\"1\"/>Yes "
                                + "&nbsp&nbsp&nbsp&nbsp <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\" checked value=\"0\"/>No </p>");
                    } // end of boolean
                    else if (dt.equalsIgnoreCase("THREESTATES")) {
                        writeText(pw, "<p class=\"editor\" >" + rs.getString("FieldLabel") + ": <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\" checked value=\"-1\"/>NOT-YET"
                                + " &nbsp&nbsp&nbsp&nbsp <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\"  value=\"0\"/>IN-PROGRESS"
                                + " &nbsp&nbsp&nbsp&nbsp <input  name=\"" + rs.getString("FieldName") + "\" type=\"radio\"  value=\"1\"/>COMPLETED "
                                + "</p>");
                    }
                    else if (dt.equalsIgnoreCase("LIST")) {
                        String list = rs.getString("ListValues");
                        String stlist[] = list.split(",");
                        writeText(pw, "<label class=\"editor\" >" + rs.getString("FieldLabel") + ": "
                                + "<select   name=\"" + rs.getString("FieldName") + "\" >");
                        for (String list2 : stlist) {
                            writeText(pw, "<option value='" + list2 + "'>" + list2 + "</option>");
                        }
                        writeText(pw, "</select></label>");
                    } // end of List
                    else if (dt.equalsIgnoreCase("TEXT")) {
                        writeText(pw, "<label class=\"editor\" >" + rs.getString("FieldLabel") + ": "
                                + "<textarea  cols=\"30\" name=\"" + rs.getString("FieldName") + "\" ></textarea></label>");
                    }
                    else if (dt.equalsIgnoreCase("INT") || dt.equalsIgnoreCase("REAL") || dt.equalsIgnoreCase("DECIMAL")) {
                        writeText(pw, "<label class=\"editor\" >" + rs.getString("FieldLabel") + ": "
                                + "<input class=\"numeric2\"  name=\"" + rs.getString("FieldName") + "\" type=\"text\" /></label>");
                    } //endint
                    else {
                        writeText(pw, "<label  class=\"editor\" >" + rs.getString("FieldLabel") + ": "
                                + "<input  name=\"" + rs.getString("FieldName") + "\" type=\"text\" /></label>");
                    }
                }
                break;
            case 2: //search form
                SQL = "SELECT * FROM `" + tablename + "_cust_fields`  where `ShowSearch`=1 order by `DisplayOrder` asc";
                c = 0;
                rs = conn.executeQuery(SQL);
                while (rs.next()) {
                    String dt = rs.getString("DataType");
                    c++;
                    if (dt.equalsIgnoreCase("DATE")) {
                        // Search dates use <FieldName>_startDate and <FieldName>_stopDate, the
                        // names that buildCustomerFieldSearch case 4 reads, and -1 leaves them
                        // empty.
                        writeDateRangeLayout(request, response, rs.getString("FieldName") + "_startDate", "-1", "", rs.getString("FieldName") + "_stopDate", "-1", "", 0, (rs.getString("FieldLabel") + ": "));
                    }
                    else if (dt.equalsIgnoreCase("DATETIME")) {
                        writeDateTimeRangeLayout(request, response, rs.getString("FieldName") + "_startDate", "-1", "", rs.getString("FieldName") + "_stopDate", "-1", "", 0, (rs.getString("FieldLabel") + ": "));
                    }
                    else if (dt.equalsIgnoreCase("BOOL")) {
                        writeText(pw, "  <label>" + rs.getString("FieldLabel") + " : <select name=\"" + rs.getString("FieldName") + "\">"
                                + " <option value=\"\">Any</option>" //all
                                + "<option value=\"1\"");
                        // Yes or No is preselected only from a request value, so a fresh form
                        // shows Any.
                        if (isValidString(getParamRaw(request, rs.getString("FieldName")))) {
                            if (getAbsIntParam(request, rs.getString("FieldName")) == 1) {
                                writeText(pw, "selected=\"selected\"");
                            }
                        }
                        writeText(pw, "  >Yes</option>"
                                + "<option value=\"0\"");
                        if (isValidString(getParamRaw(request, rs.getString("FieldName")))) {
                            if (getAbsIntParam(request, rs.getString("FieldName")) == 0) {
                                writeText(pw, "selected=\"selected\"");
                            }
                        }
                        writeText(pw, "   >No</option></select>"
                                + " </label>");
                    } // end of boolean
                    else if (dt.equalsIgnoreCase("THREESTATES")) {
                        // The three-state search has no preselection and labels its select with
                        // the field name.
                        writeText(pw, "<label >" + rs.getString("FieldName") + ": "
                                + "<select   name=\"" + rs.getString("FieldName") + "\" >"
                                + "<option value=''>Any</option>"
                                + "<option value='-1'>NOT-YET</option>"
                                + "<option value='0'>IN-PROGRESS</option>"
                                + "<option value='1'>COMPLETED</option>"
                                + "</select>"
                                + "</label>");
                    }
                    else if (dt.equalsIgnoreCase("LIST")) {
                        String list = rs.getString("ListValues");
                        String stlist[] = list.split(",");
                        writeText(pw, "<label >" + rs.getString("FieldLabel") + ": "
                                + "<select   name=\"" + rs.getString("FieldName") + "\" >"
                                + "<option value=''>Any</option>");
                        for (String list2 : stlist) {
                            writeText(pw, "<option value='" + list2 + "'>" + list2 + "</option>");
                        }
                        writeText(pw, "</select></label>");
                    } // end of List
                    else {
                        writeText(pw, "<label  class=\"editor\" >" + rs.getString("FieldLabel") + " : "
                                + "<input  name=\"" + rs.getString("FieldName") + "\"  type=\"text\" value=\"");
                        // Text search fields keep the value sent in the request.
                        if (isValidString(getParamRaw(request, rs.getString("FieldName")))) {
                            writeText(pw, getHtmlParamRaw(request, rs.getString("FieldName")));
                        }
                        writeText(pw, "\"/></label>");
                    }
                }
                break;
            case 3: //viewer
                SQL = "SELECT * FROM `" + tablename + "_cust_fields` order by `DisplayOrder` asc";
                c = 0;
                // rowParity flips before each row, so the rows alternate even, odd, even, starting
                // with the first row.
                int rowParity = 0;
                String rowClasses[] = {"odd", "even"};
                rs = conn.executeQuery(SQL);
                while (rs.next()) {
                    String dt = rs.getString("DataType");
                    if (rowParity == 1) {
                        rowParity = 0;
                    } else {
                        rowParity = 1;
                    }
                    writeText(pw, " <tr class=\"" + rowClasses[rowParity] + "\">"
                            + "<td>   " + rs.getString("FieldLabel") + " : </td>"
                            + "<td>  <span class=\"username\">");
                    String list = nullToEmptyValue(rs2.getString(rs.getString("FieldName")));
                    if (dt.equalsIgnoreCase("DATETIME")) {
                        // DATETIME values are formatted for display, BOOL and THREESTATES show
                        // icons, and any other type prints the stored text.
                        writeText(pw, formatDateTimeAmPmDefault(list));
                    } else if (dt.equalsIgnoreCase("BOOL")) {
                        if (rs2.getInt(rs.getString("FieldName")) == 1) {
                            writeText(pw, "<img  title=\"Yes\" src=\"res/images/yes.gif\" alt=\"Yes\" />");
                        } else {
                            writeText(pw, "<img title=\"No\" src=\"res/images/no2.png\" alt=\"No\" />");
                        }
                    }
                    else if (dt.equalsIgnoreCase("THREESTATES")) {
                        if (rs2.getInt(rs.getString("FieldName")) == 1) {
                            writeText(pw, "<img  title=\"Completed\" src=\"res/images/yes.gif\" alt=\"Completed\" />");
                        } else if (rs2.getInt(rs.getString("FieldName")) == -1) {
                            writeText(pw, "<img title=\"Not Yet\" src=\"res/images/pending.png\" alt=\"Not Yet\" />");
                        } else {
                            writeText(pw, "<img title=\"In Progress\" src=\"res/images/admin.gif\" alt=\"In Progress\" />");
                        }
                    }
                    else {
                        writeText(pw, list);
                    }
                    writeText(pw, "     </span>"
                            + "     </td>"
                            + "</tr>");

                }
                break;
        }
    }

    public String buildCustomerFieldSearch(int qid, QueryResult rs, HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, FileUploadServlet uploader) {
        return buildCustomerFieldSearch("customers", qid, rs, request, response, user, conn, uploader);
    }

    /**
     * Builds SQL from the custom fields. Case 4 returns search conditions, each starting with "
     * and", to append to a WHERE clause. Case -2 returns the SET list for an update. Any other qid
     * returns an empty string.
     */
    public String buildCustomerFieldSearch(String tablename, int qid, QueryResult rs2, HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, FileUploadServlet uploader) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        String xSQL = "";
        switch (qid) {

            case 4: //search conditions
                String SQL = "SELECT * FROM `" + tablename + "_cust_fields`  where `ShowSearch`=1 order by `DisplayOrder` asc";
                int c = 0;
                QueryResult rs = conn.executeQuery(SQL);
                while (rs.next()) {
                    String dt = rs.getString("DataType");
                    c++;
                    // Dates compare as quoted text, datetimes through
                    // TimeStamp(toMySqlDateTime(...)), BOOL and THREESTATES by equality, and
                    // everything else with LIKE; Colour=red adds "and `Colour` LIKE '%red%'". An
                    // absent or blank parameter adds no condition.
                    if (dt.equalsIgnoreCase("DATE")) {
                        String startDate = rs.getString("FieldName") + "_startDate";
                        String stopDate = rs.getString("FieldName") + "_stopDate";
                        if (isValidString(getParamRaw(request, startDate))) {
                            if (isNotBlank(getParamRaw(request, startDate))) {
                                xSQL += " and  `" + rs.getString("FieldName") + "` >= '" + getHtmlParamRaw(request, startDate) + "'";
                            }
                        }
                        if (isValidString(getParamRaw(request, stopDate))) {
                            if (isNotBlank(getParamRaw(request, stopDate))) {
                                xSQL += " and  `" + rs.getString("FieldName") + "` <= '" + getHtmlParamRaw(request, stopDate) + "'";
                            }
                        }
                    } // end of date
                    else if (dt.equalsIgnoreCase("DATETIME")) {
                        String startDate = rs.getString("FieldName") + "_startDate";
                        String stopDate = rs.getString("FieldName") + "_stopDate";
                        if (isValidString(getParamRaw(request, startDate))) {
                            if (isNotBlank(getParamRaw(request, startDate))) {
                                xSQL += " and  `" + rs.getString("FieldName") + "` >= TimeStamp(" + toMySqlDateTime(getHtmlParamRaw(request, startDate)) + ")";
                            }
                        }
                        if (isValidString(getParamRaw(request, stopDate))) {
                            if (isNotBlank(getParamRaw(request, stopDate))) {
                                xSQL += " and  `" + rs.getString("FieldName") + "` <= TimeStamp(" + toMySqlDateTime(getHtmlParamRaw(request, stopDate)) + ")";
                            }
                        }

                    } // end of date time
                    else if (dt.equalsIgnoreCase("THREESTATES") || dt.equalsIgnoreCase("BOOL")) { //start bool

                        if (isValidString(getParamRaw(request, rs.getString("FieldName")))) {
                            if (isNotBlank(getParamRaw(request, rs.getString("FieldName")))) {
                                xSQL += " and   `" + rs.getString("FieldName") + "` = '" + getHtmlParamRaw(request, rs.getString("FieldName")) + "' ";
                            }
                        }
                    } // end of boolean
                    else {
                        if (isValidString(getParamRaw(request, rs.getString("FieldName")))) {
                            if (isNotBlank(getParamRaw(request, rs.getString("FieldName")))) {
                                xSQL += " and   `" + rs.getString("FieldName") + "` LIKE '%" + getHtmlParamRaw(request, rs.getString("FieldName")) + "%' ";
                            }
                        }
                    }
                }
                break;
            case -2: //update assignments
                SQL = "SELECT * FROM `" + tablename + "_cust_fields`";
                c = 0;
                String val = "";
                String data = "";
                xSQL = "";
                rs = conn.executeQuery(SQL);
                while (rs.next()) {
                    String dt = rs.getString("DataType");
                    c++;
                    data = "";
                    val = "";
                    // Multipart forms are read through the uploader; otherwise getFormField reads
                    // the plain parameter.
                    if (uploader != null) {
                        val = uploader.getFormField(request, rs.getString("FieldName"));
                    } else {
                        val = getFormField(request, rs.getString("FieldName"));
                    }
                    // Blank values set the column to NULL, and the rest are escaped and quoted.
                    // Once the trailing comma is removed, the result reads like
                    // `Size`='XL',`Note`=NULL.
                    if (dt.equalsIgnoreCase("DATETIME")) {
                        if (isNotBlank(val)) {
                            xSQL += "`" + rs.getString("FieldName") + "`=TimeStamp(" + toMySqlDateTime(val) + ") ,"; //standard
                        } else {
                            xSQL += "`" + rs.getString("FieldName") + "`=NULL,";
                        }
                    } // end of date 
                    else {
                        if (isNotBlank(val)) {
                            xSQL += "`" + rs.getString("FieldName") + "`='" + escapeSqlLiteral(val) + "',";
                        } else {
                            xSQL += "`" + rs.getString("FieldName") + "`=NULL,";
                        }
                    }
                }//while
                xSQL = removeTrailingChar(xSQL, ',');
                break;
        }
        return xSQL;
    }

    public boolean hasCustomerFields(int qid, QueryResult rs2, HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        return hasCustomerFields("customers", qid, rs2, request, response, user, conn);
    }

    /**
     * Counts the fields flagged for one use: 22 for search, 33 for printout and 55 for view. It
     * returns true when at least one exists, and false for any other qid.
     */
    public boolean hasCustomerFields(String table, int qid, QueryResult rs2, HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        boolean fine = false;
        switch (qid) {
            case 22:
                String SQL = "SELECT count(*) as `Rows` FROM `" + table + "_cust_fields`  where `ShowSearch`=1";
                QueryResult rs = conn.executeQuery(SQL);
                rs.next();
                if (rs.getInt("Rows") > 0) {
                    fine = true;
                }
                break;
            case 33:
                SQL = "SELECT count(*) as `Rows` FROM `" + table + "_cust_fields`  where `ShowOnPrintOut`=1";
                rs = conn.executeQuery(SQL);
                rs.next();
                if (rs.getInt("Rows") > 0) {
                    fine = true;
                }
                break;
            case 55:
                SQL = "SELECT count(*) as `Rows` FROM `" + table + "_cust_fields`  where `ShowView`=1";
                rs = conn.executeQuery(SQL);
                rs.next();
                if (rs.getInt("Rows") > 0) {
                    fine = true;
                }
                break;
            default:
                break;

        }
        return fine;
    }

    public String[][] getCustomerFieldTable(int qid, QueryResult rs, HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        return getCustomerFieldTable("customers", qid, rs, request, response, user, conn);
    }

    /**
     * Writes an <AFH> header element per field and returns two arrays, field names and type codes,
     * both in DisplayOrder. qid 31 covers printout fields with the raw DataType; 51 covers view
     * fields with numeric codes. Any other qid returns null.
     */
    public String[][] getCustomerFieldTable(String table, int qid, QueryResult rs2, HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (Exception e) {
        }
        String fieldTable[][] = null;
        switch (qid) {
            case 31: //printout headers
                String SQL = "SELECT `FieldLabel`,`FieldName`,`DataType`,`Length` FROM `" + table + "_cust_fields`  where `ShowOnPrintOut`=1 order by `DisplayOrder` asc";
                int c = -1;
                QueryResult rs = conn.executeQuery(SQL);
                // The arrays are sized from the row count, and c starts at -1 so the first row
                // fills index 0.
                int rows = rs.getRowCount();
                String fieldNames[] = new String[rows];
                String fieldTypes[] = new String[rows];
                while (rs.next()) {
                    String dt = rs.getString("DataType");
                    c++;
                    writeText(pw, "<AFH>" + rs.getString("FieldLabel") + "</AFH>");
                    fieldNames[c] = rs.getString("FieldName");
                    fieldTypes[c] = dt;

                }
                fieldTable = new String[][]{fieldNames, fieldTypes};
                break;
            case 51: //tables headers
                SQL = "SELECT `FieldLabel`,`FieldName`,`DataType`,`Length` FROM `" + table + "_cust_fields`  where `ShowView`=1 order by `DisplayOrder` asc";
                c = -1;
                rs = conn.executeQuery(SQL);
                rows = rs.getRowCount();
                fieldNames = new String[rows];
                fieldTypes = new String[rows];
                while (rs.next()) {
                    String dt = rs.getString("DataType");
                    c++;
                    String st = "0";//standard type;
                    fieldTypes[c] = "0"; //text
                    // The switch on String is case-sensitive. DATETIME maps to 4 and DATE to 3.
                    // INT, INTEGER, INTEGER UNSIGNED, REAL and DECIMAL map to 1, TINYINT and BOOL
                    // to 2, and THREESTATES to 5. Anything else, lower-case spellings included,
                    // maps to 0. st, written on the header, is 4, 3 or 1 for the first three
                    // groups and 0 otherwise.
                    switch (dt) { //DATETIME DATE  INT INTEGER INTEGER UNSIGNED REAL DECIMAL TINYINT BOOL THREESTATES
                        case "DATETIME":
                            st = "4";
                            fieldTypes[c] = "4";
                            break;
                        case "DATE":
                            st = "3";
                            fieldTypes[c] = "3";
                            break;
                        case "INT":
                            st = "1";
                            fieldTypes[c] = "1";
                            break;
                        case "INTEGER":
                            st = "1";
                            fieldTypes[c] = "1";
                            break;
                        case "INTEGER UNSIGNED":
                            st = "1";
                            fieldTypes[c] = "1";
                            break;
                        case "REAL":
                            st = "1";
                            fieldTypes[c] = "1";
                            break;
                        case "DECIMAL":
                            st = "1";
                            fieldTypes[c] = "1";
                            break;
                        case "TINYINT":
                            st = "0";
                            fieldTypes[c] = "2";
                            break;
                        case "BOOL":
                            st = "0";
                            fieldTypes[c] = "2";
                            break;
                        case "THREESTATES":
                            st = "0";
                            fieldTypes[c] = "5";
                            break;
                    }
                    writeText(pw, "<AFH st=\"" + st + "\">" + rs.getString("FieldLabel") + "</AFH>");
                    fieldNames[c] = rs.getString("FieldName");
                }
                fieldTable = new String[][]{fieldNames, fieldTypes};
                break;
        }
        return fieldTable;
    }

    //closes and releases resources taken by a resultset
    protected void closeResultSet(QueryResult rs) {
        if (rs == null) {
            return;
        }
        try {
            if (rs.isClosed()) {
                return;
            }
            if (rs.getStatement() != null && !rs.getStatement().isClosed()) {
                rs.getStatement().close();
            }
            rs.close();
            rs = null;
        } catch (Exception e) {
            printException(e, null);
        }
    }
    protected void closeResult(QueryResult rs) { closeResultSet(rs); }

    /** Mails a PDF copy of a printout page (page with its query): emailCustomerTransaction (the company's "instantly send transaction printouts" setting). */
    protected void sendDocumentEmail(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user, String to, String subject, String page, String query) { emailCustomerTransaction(request, response, conn, user, to, subject, page, query); }

    /*
 record navigation builder
     */
    protected QueryBuilder buildPageNavigation(HttpServletRequest request, UserSession user) {
        // Reads paging from the request and keeps RowLimit within 1..maxRows: below 1 it becomes
        // maxRows, and the app client uses clientMaxRows as its maximum. When TotalRecords exceeds
        // the row limit the clause is " limit start,rows", otherwise " limit 0,rows". startRow 40,
        // RowLimit 20 and TotalRecords 95 give " limit 40,20". A first request without
        // TotalRecords reads 0 and so gets " limit 0,rows".
        QueryBuilder query = new QueryBuilder();
        if (isValidString(getParamRaw(request, "startRow"))) {
            query.startRow = getAbsIntParam(request, "startRow");
        }
        if (isValidString(getParamRaw(request, "RowLimit"))) {
            query.rowLimit = parseIntSafe(getHtmlParamRaw(request, "RowLimit"));
        }
        if (isValidString(getParamRaw(request, "TotalRecords"))) {
            query.totalRecords = getAbsIntParam(request, "TotalRecords");
        }
        if (user.usingAppClient) {
            query.maxRows = query.clientMaxRows;
        }
        //adjust rowlimit
        if (query.rowLimit < 1) {
            query.rowLimit = query.maxRows;
        }
        if (query.rowLimit > query.maxRows) {
            query.rowLimit = query.maxRows;
        }

        if ((query.totalRecords > query.rowLimit)) {
            //add the limit parameters
            if (query.startRow > 0) {
                query.limit = " limit " + query.startRow;
            }
            if ((query.startRow > 0) && (query.rowLimit > 0)) {
                query.limit += "," + query.rowLimit;
            } else if ((query.startRow == 0) && (query.rowLimit > 0)) {
                query.limit = " limit 0," + query.rowLimit;
            }
        } else {
            query.limit = " limit 0," + query.rowLimit;
        }

        return query; //returns the query builder with the command limit
    }

    /**
     * When TotalRecords is still 0, it asks MySQL's FOUND_ROWS(), which reflects the previous
     * SELECT on the same connection. With more records than one page, it writes RecordNavigation
     * with a 1-based startRow, an endRow capped at the total and one startRowOptions per page. For
     * example, 95 records, 20 per page, starting at 40 give startRow 41, endRow 60 and five pages,
     * page 3 current.
     */
    protected String buildRecordNavigation(UserSession user, DatabaseConnection conn, QueryBuilder query, String SQL) {
        String xml = "";//assume none 
        if (query.totalRecords == 0) {
            try {
                QueryResult rs = conn.executeQuery("SELECT FOUND_ROWS() as  `TotalRecords`");
                rs.next();
                query.totalRecords =  rs.getInt("TotalRecords");
                rs.closeQuery();
            } catch (Exception e) {
            }
        }
        if (query.totalRecords > query.rowLimit) {
            query.endRow = query.startRow + query.rowLimit;
            if (query.endRow > query.totalRecords) {
                query.endRow = query.totalRecords;
            }
            xml = "<TotalRecords>" + query.totalRecords + "</TotalRecords>"
                    + "<RecordNavigation limitpara=\"" + query.limit + "\"  TotalRecords=\"" + formatDoubleValue(query.totalRecords) + "\" startRow=\"" + (query.startRow + 1) + "\" "
                    + "endRow=\"" + query.endRow + "\"  RowLimit=\"" + query.rowLimit + "\" >";
            int page = 0;
            for (int i = 0; i < query.totalRecords; i += query.rowLimit) { //<total,limit>
                page++;
                String current = "0";
                if (query.startRow == i) {
                    current = "1";
                } //current
                xml += "<startRowOptions value=\"" + i + "\" startRow=\"" + i + "\" TotalRecords=\"" + query.totalRecords + "\" RowLimit=\"" + query.rowLimit + "\" Page=\"" + page + "\" current=\"" + current + "\" />";
            }
            xml += "</RecordNavigation>";
        }
        // With echorawsqlviews on, the raw SQL is appended for viewing.
        if (user.getSettingInt("echorawsqlviews") == 1) {
            xml += "<RSdata>" + SQL + "</RSdata>";
        }
        return xml;
    }

    /**
     * Creates and stores a UserSession on the first request of a session. On every request it sets
     * sdiInterface from the session's Interface attribute, true only for "0"; a missing or
     * non-String attribute counts as not 0.
     */
    protected UserSession getUser(HttpSession session) {
        UserSession user = (UserSession) session.getAttribute("user");
        if (user == null) { //new object
            user = new UserSession();
            session.setAttribute("user", user);
        }
        String inter = "";
        try {
            inter = (String) session.getAttribute("Interface");
        } catch (Exception e) {
        }
        if (inter == null) {
            inter = "";
        }
        if (inter.equalsIgnoreCase("0")) {
            user.sdiInterface = true;
        } else {
            user.sdiInterface = false;
        }
        return (user);
    }

    //customer creation

    protected String insertCustomer(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, String customer, String address, String phone) {
        // Adds a row to customers1 at the user's location and returns the generated id as text.
        // The values go between quotes as given, so callers must pass them escaped.
        conn.executeUpdate("INSERT INTO `customers1` set"
                + "`ID`=NULL"
                + ",`LocationID`=" + user.getLocationId() + ""
                + " ,`Name`='" + customer + "'"
                + " ,`Address`='" + address + "'"
                + " ,`Mobile`='" + phone + "'"
                + " ,`DateTime`=NOW()"
        );
        return conn.getLastInsertId() + ""; //new customer id
    }

    protected boolean updateCustomer(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection conn, String id, String name, String address, String mobile) {
        // true when the update reports at least one affected row.
        return conn.executeUpdate("update  `customers1` set "
                + " `Name`='" + name + "'"
                + " ,`Address`='" + address + "'"
                + " ,`Mobile`='" + mobile + "'"
                + " where `ID`='" + id + "'") > 0;
    }

    public boolean notifyUsers(UserSession user, DatabaseConnection conn, int event, String message) {
        // Notifies the subscribers at the user's location, with the sender's name included.
        return sendNotifications(user, conn, event, user.getLocationId(), null, message, "", true);
    }

    public boolean notifyUsersWithText(UserSession user, DatabaseConnection conn, int event, String message, String link) {
        return sendNotifications(user, conn, event, user.getLocationId(), null, message, link, true);
    }

    /**
     * Queues in-app notifications and then SMS messages for the subscribers of event, excluding
     * the sender. A locationId above 0 skips recipients at other locations unless their Access
     * holds :35:. When subscribers is not null, it limits recipients to that id list. A query
     * failure returns false and skips the SMS part; otherwise the result is true even if nothing
     * was sent.
     */
    public boolean sendNotifications(UserSession user, DatabaseConnection conn, int event, int locationId, String subscribers, String message, String link, boolean includeName) {
        message = message.replace("&#x20A6;", "N");
        if (user.debugMode) {
            System.out.println(event + " - " + subscribers + " - " + message + " - " + link);
        }
        if (user.getEvetBroadCastAllowed() == 1) { //is system allowed
            String addon = ((includeName) ? (user.getUserLabel() + ":" + user.getUid() + " " + user.getFullName() + " ACTION: ") : "");
            try {
                //prepare sql
                String SQL = "select `UserID`,`LocationID`,`users`.`Access` like '%:35:%' as `CanGlobal` from `notifiableevents_subscription`,`users`,`staff`"
                        + " where  `notifiableevents_subscription`.`UserID`=`users`.`UID` "
                        + " and `users`.`StaffID`=`staff`.`ID` "
                        + " and `users`.`Access` like '%:145:%'"
                        + " and `UserID`!=" + user.getUid() + ""
                        + " and `EventID`=" + event + ""
                        + ((subscribers != null) ? (" and `UserID` in (" + subscribers + ")") : "");
                if (user.debugMode) {
                    System.out.println(SQL);
                }
                // In-app recipients need access code 145 in their colon-delimited Access text. All
                // accepted rows go into one multi-row insert, such as (4,'…',''),(9,'…',''), and
                // no insert runs when none qualify.
                QueryResult rs = conn.executeQuery(SQL);
                String opening = "insert into `notificationqueue`(`UserID`,`Message`,`DetailsLink`) VALUES ";
                String sql = "";
                while (rs.next()) {
                    if ((locationId > 0) && (rs.getInt("LocationID") != locationId) && (rs.getInt("CanGlobal") == 0)) {
                        continue;
                    } //not allowed
                    // The message with the sender prefix is HTML-escaped; link is inserted as
                    // given.
                    sql += "(" + rs.getString("UserID") + ",'" + escapeHtml(addon + message) + "','" + link + "'),";
                }
                rs.closeQuery();
                sql = removeTrailingChar(sql, ',');
                if (isNotBlank(sql)) {
                    if (user.debugMode) {
                        System.out.println(opening + sql);
                    }
                    conn.executeUpdate(opening + sql);
                }
            } catch (Exception e) { //SQL ERROR
                if (user.debugMode) {
                    e.printStackTrace(System.out);
                }
                return false;
            }
        }
        //--------- sms handler
        if (user.getSettingInt("SMSNotiBroadCastAllowed") == 1 && user.getSmsEnabled() == 1) { //is system allowed
            // SMS needs the SMSNotiBroadCastAllowed setting and SMS enabled. Its prefix omits
            // ACTION, and message keeps the prefixed text for the rest of the method.
            String addon = ((includeName) ? (user.getUserLabel() + ":" + user.getUid() + " " + user.getFullName() + " ") : "");
            message = addon + message;
            try {
                //prepare sql                            
                String SQL = "select `UserID`,`MobileNumber`,`LocationID`,`users`.`Access` like '%:35:%' as `CanGlobal` from `notifiableevents_sms`,`users`,`staff`"
                        + " where  `notifiableevents_sms`.`UserID`=`users`.`UID` "
                        + " and `users`.`StaffID`=`staff`.`ID` "
                        + " and `users`.`Access` like '%:88:%'"
                        + " and `UserID`!=" + user.getUid() + ""
                        + " and `EventID`=" + event + ""
                        + ((subscribers != null) ? (" and `UserID` in (" + subscribers + ")") : "");
                if (user.debugMode) {
                    System.out.println(SQL);
                }
                QueryResult rs = conn.executeQuery(SQL);
                while (rs.next()) {
                    if ((locationId > 0) && (rs.getInt("LocationID") != locationId) && (rs.getInt("CanGlobal") == 0)) {
                        continue;
                    } //not allowed
                    // Each recipient with a mobile number gets its own background job, so sending
                    // does not hold up the page.
                    String mobile = rs.getString("MobileNumber");
                    if (hasValue(mobile)) { //valid mobile
                        //threaded mode
                        submitBackground(new SmsBackgroundJob(this,user, mobile, message));
                    }
                }
                rs.closeQuery();
            } catch (Exception e) { //SQL ERROR
                if (user.debugMode) {
                    e.printStackTrace(System.out);
                }
                return false;
            }
        } else if (user.debugMode) {
            System.out.println("SMS Notification not enabled");
        }
        return true;
    }

    /**
     * Period options 0 to 6, with 6, the period given above, preselected.
     */
    public static final String periodOptions() {
        return "  <option value=\"0\">None</option>\n"
                + "  <option value=\"1\">Weekly</option>\n"
                + "  <option value=\"2\">Monthly</option>\n"
                + "  <option value=\"3\">Quarterly</option>\n"
                + "  <option value=\"4\">Bi-Annually</option>\n"
                + "  <option value=\"5\"  >Annually</option>\n"
                + "  <option value=\"6\" selected=\" selected\" >Period Specified Above</option>\n";

    }
    
    public void writeAudioPlayScript(java.io.PrintWriter pw) {
        // Plays the alert element that writeAudioAlert writes, so it only works in a page that
        // already contains it.
        writeText(pw, "<script>document.getElementById('audioalert').play();</script>");
    }

    // escapes a value for use inside a quoted SQL string literal
    private static String escapeSqlLiteral(String value) {
        // null becomes an empty string. Backslashes are doubled before quotes are escaped, because
        // the other order would double the backslash just added; it's must become it\'s, not
        // it\\'s.
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws E {
        // The cast to E is erased at run time, so the same throwable is thrown unchanged while
        // callers need no throws clause. The RuntimeException return type only lets callers write
        // throw rethrowUnchecked(ex); no value is ever returned.
        throw (E) thrown;
    }

    // ---- Upload accessors: FileUploadServlet overrides these for multipart forms; a plain form has no files ----
    public File getUploadedFile(HttpServletRequest request, String uploadName) { return null; }
    /**
     * Without multipart handling there are no files, so these return null, -1 or an empty name,
     * and form fields are plain parameters.
     */
    public String[] getUploadedFiles(HttpServletRequest request, String paramName) { return null; }
    public String getFileLocation(HttpServletRequest request, String paramName) { return null; }
    public long getFileSize(HttpServletRequest request, String uploadname) { return -1L; }
    public String getFileName(HttpServletRequest request, String paramName) { return ""; }
    public String getFormField(HttpServletRequest request, String fieldName) { return getParameter(request, fieldName); }
    /**
     * A plain form leaves nothing to clean up.
     */
    public void cleanup() { }
    /**
     * Ends the request through finishRequest, which closes the writer and connection unless
     * outputcloseable is false.
     */
    protected void processAndCleanup(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db) { finishRequest(request, response, db); }

    // ---- Names the pages call for the methods above: one-line delegates, sorted by the method they stand for ----
    protected String cleanHtmlBlock(String a, UserSession b, String c, String d, String e) { return cleanHtmlValue(a, b, c, d, e); }
    protected String renderHtml(String a, UserSession b, String c, String d, String e) { return cleanHtmlValue(a, b, c, d, e); }
    /**
     * All of these return the same per-request prefix from getScriptName; names such as
     * createRandomId or newElementId do not make a new value per call.
     */
    protected String GetIdPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String createIdPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String createRandomId(HttpServletRequest a) { return getScriptName(a); }
    protected String createTabPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String elementPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String formPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String framePrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String generateId(HttpServletRequest a) { return getScriptName(a); }
    protected String getAltPrepend(HttpServletRequest a) { return getScriptName(a); }
    protected String getChainPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String getCodePrefix(HttpServletRequest a) { return getScriptName(a); }
    protected int getCurrencyOptionId(HttpServletRequest a) { return getCurrencyOption(a); }
    protected String getDivId(HttpServletRequest a) { return getScriptName(a); }
    protected String getDocPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String getElementPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String getElementsPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String getFieldPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String getFormId(HttpServletRequest a) { return getScriptName(a); }
    protected String getFormPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String getHtmlId(HttpServletRequest a) { return getScriptName(a); }
    protected String getIdPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String getInstanceId(HttpServletRequest a) { return getScriptName(a); }
    protected String getPageId(HttpServletRequest a) { return getScriptName(a); }
    protected String getPagePrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String getPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String getRowId(HttpServletRequest a) { return getScriptName(a); }
    protected String getUniqueTag(HttpServletRequest a) { return getScriptName(a); }
    protected String idPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String initRequest(HttpServletRequest a) { return getScriptName(a); }
    protected String newElementId(HttpServletRequest a) { return getScriptName(a); }
    protected String newElementPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String newFieldId(HttpServletRequest a) { return getScriptName(a); }
    protected String newPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String prefix(HttpServletRequest a) { return getScriptName(a); }
    protected String prepareRequest(HttpServletRequest a) { return getScriptName(a); }
    protected String readPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String requestPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String scriptPrefix(HttpServletRequest a) { return getScriptName(a); }
    protected String sessionId(HttpServletRequest a) { return getSessionId(a); }
    protected String uniqueId(HttpServletRequest a) { return getScriptName(a); }
    protected void setRequestMode(HttpServletRequest a, int b) { setOutputMode(a, b); }
    /**
     * Every alias here that calls setCacheHeaders with only the request and response sets no
     * header, since that form passes isSecure true, so these calls have no effect. The exceptions
     * are startPageBody, writeHtmlHead, writeMenu, writePageHeader and writePageStart, which run
     * the two-argument page frame. The names that call writeDateRangeEmpty write an empty From/To
     * range, and writeLabels writes the activity field.
     */
    protected void LoadQueryParams(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void LoadRequestParams(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void PrintAccessLevels(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void XSSFilter(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void applyControls(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void applyFormParams(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void beginBody(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void beginContent(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void beginForm(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void beginFormWindow(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void beginOutput(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void beginPage(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void beginReport(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void beginSave(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void beginViewPage(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void checkAccess(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void checkFormToken(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void checkRequest(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void checkSession(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void checkSubmission(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void checkToken(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void closeFieldset(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void disableCache(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void g_Start(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void initForm(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void initHeaders(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void initPage(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void initRequest(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void initResponse(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void initializeRequest(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void injectHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void openConnection(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void openContent(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void parseRequestParams(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void preProcess(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    /**
     * The two-argument prepare is one of these no-op aliases, unlike the empty three- and
     * four-argument hooks above.
     */
    protected void prepare(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void prepareFormPage(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void prepareHtmlOutput(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void prepareHtmlResponse(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void prepareRequest(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void prepareResponse(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void prepareRevert(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void prepareSave(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void prepareUpdate(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void prepareXmlOutput(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void printForm(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void printFormFields(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void printHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void processForm(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void readBody(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void refreshSession(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void renderDefaults(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void renderFormHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void renderFormStart(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void renderHead(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void renderHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void renderHiddenFields(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void renderStart(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void renderTabs(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void renderTop(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void requireLogin(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void reservedObjects(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void resetOutput(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setHeaders(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setNoCache(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setPageHeaders(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setRequestEncoding(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setResponseHeaders(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setSecurityHeaders(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setup(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setupPage(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setupRequest(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setupResponse(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void setupXmlResponse(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void startContent(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void startHtmlOutput(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void startOutput(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void startPage(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    /**
     * Runs the two-argument page frame, which writes the layout at step 1.
     */
    protected void startPageBody(HttpServletRequest a, HttpServletResponse b) { writePageFrame(a, b); }
    protected void startTransaction(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void validateCsrf(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void validateForm(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void validateInput(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void validatePost(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void validateRequest(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void validateSubmission(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void validateSubmit(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void verifyForm(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void verifyFormToken(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void verifyRequest(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeBanner(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeBodyStart(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeCommonHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeContentHeaders(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    /**
     * Writes a From/To date range with the default names and today's dates.
     */
    protected void writeDateFields(HttpServletRequest a, HttpServletResponse b) { writeDateRangeEmpty(a, b); }
    protected void writeDateFilter(HttpServletRequest a, HttpServletResponse b) { writeDateRangeEmpty(a, b); }
    protected void writeDateFilters(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeDateOptions(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeDateRadios(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeDateRangeFilter(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeDateSection(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeDateTimeInput(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeDocStart(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeDoctype(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeDocumentStart(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeEnd(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeExtraFilters(HttpServletRequest a, HttpServletResponse b) { writeDateRangeEmpty(a, b); }
    protected void writeFetchForm(HttpServletRequest a, HttpServletResponse b) { writeDateRangeEmpty(a, b); }
    protected void writeFilterFields(HttpServletRequest a, HttpServletResponse b) { writeDateRangeEmpty(a, b); }
    protected void writeFilters(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeFooterBar(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeFooterScripts(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeFooterSection(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeFooterStart(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeGroupingOptions(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeGroupingSelect(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeHeaderBlock(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeHeaderSection(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeHeaders(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    /**
     * Page-frame alias: writes the layout at step 1 and otherwise nothing.
     */
    protected void writeHtmlHead(HttpServletRequest a, HttpServletResponse b) { writePageFrame(a, b); }
    protected void writeHtmlHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeInlineScripts(HttpServletRequest a, HttpServletResponse b) { writeDateRangeEmpty(a, b); }
    /**
     * Writes the hidden LastUpdate field that logActivity reads.
     */
    protected void writeLabels(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeLedgerOptions(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeLoginHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeMenu(HttpServletRequest a, HttpServletResponse b) { writePageFrame(a, b); }
    protected void writeModuleLinks(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeNavigation(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeOptions(HttpServletRequest a, HttpServletResponse b) { writeDateRangeEmpty(a, b); }
    protected void writePageHeader(HttpServletRequest a, HttpServletResponse b) { writePageFrame(a, b); }
    protected void writePageScripts(HttpServletRequest a, HttpServletResponse b) { writeDateRangeEmpty(a, b); }
    protected void writePageStart(HttpServletRequest a, HttpServletResponse b) { writePageFrame(a, b); }
    protected void writePreamble(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeRecipientFields(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeRevertFields(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeScripts(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeSearchFields(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeSearchForm(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeSearchFormStart(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeSearchHeader(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeSearchScripts(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeSearchToggle(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeSetup(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeSidebar(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeStart(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeStartPage(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeStatusBar(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeStyles(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeStylesheet(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeSubmitArea(HttpServletRequest a, HttpServletResponse b) { writeDateRangeEmpty(a, b); }
    protected void writeSupportSection(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeTitleBlock(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeToolbar(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeTop(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeTopBar(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeTopMenu(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeTopNav(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeTopSection(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    protected void writeValidators(HttpServletRequest a, HttpServletResponse b) { setCacheHeaders(a, b); }
    /**
     * Passes isSecure through, so false here does set the cache headers.
     */
    protected void setCacheExpiry(boolean a, HttpServletRequest b, HttpServletResponse c, int d, int e, int f) { setCacheHeaders(a, b, c, d, e, f); }
    /**
     * Each of these runs the four-argument page frame, so what a call does depends on the step.
     * The first call on a page checks the session, the next writes the layout, and the one after
     * that requests the footer.
     */
    protected void beginContent(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void beginPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    /**
     * Footer aliases: at step 0 they check the session; otherwise they request the footer for the
     * SDI interface.
     */
    protected void endPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void renderHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void renderMenu(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void renderPageHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void startPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeContent(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeHeaderPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeHeaderSection(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeMenu(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeNavLinks(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writePageHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writePageStart(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writePageTop(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeScripts(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeSideMenu(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeSidebar(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeSubHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeTitleBar(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeToolbar(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeTopLinks(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void endBody(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void finishPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void renderFooter(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void renderPageEnd(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void writeFooterPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void writeFormEnd(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void writePageEnd(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void writePageFooter(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    /**
     * All these six-argument names run checkAnyAccessCode with logging. They return true when the
     * user holds any code in the comma list, and with f true a denial writes the message and calls
     * stopExecution. denyAccess, renderHeader, writeHeader, writeMenu and the other writer-like
     * names also only check access, and they write nothing when access is granted.
     */
    protected boolean HasPrivilege(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkActionPermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkAnyModuleAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkAnyPrivilege(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkModuleAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkModules(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkModulesAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkPageAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkPermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkPermissionOrRedirect(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkPermissions(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkPrintPermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkPrivilege(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkPrivilegeFlag(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkPrivilegeScope(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkPrivileges(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkRight(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean checkRights(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean denyAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean enforcePermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean hasAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean hasModuleAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean hasPermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean hasPrivilege(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean isAccessGranted(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    /**
     * This renderHeader overload returns an access result instead of writing a header.
     */
    protected boolean renderHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean requireAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean requireAccessAny(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean requireAnyPermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean requireModule(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean requirePermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean requirePermissions(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean requirePrivilege(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean requireRights(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean validatePage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean verifyAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean verifyModuleAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeFormHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeLayoutPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeMenu(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeMenuBar(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeModeLayoutPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeModuleHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeModuleLayout(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeNavigation(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    protected boolean writeSideMenu(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f) { return checkAnyAccessCode(a, b, c, d, e, f); }
    /**
     * The seven-argument aliases pass both flags: f decides logging, and g whether a denial is
     * shown.
     */
    protected boolean buildSelect(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkAccessLevel(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkAccessWithFlag(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkAnyAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkFlag(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkOptionalPrivilege(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkPagePrivilege(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkPermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkPermissionWithOptions(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkPermissions(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean checkPrivilege(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean hasAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean hasAnyPermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean hasPermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean hasPermissionWithOptions(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean hasPrivilege(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean hasRevertRight(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean hasRights(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean isRevertAllowed(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    protected boolean requirePermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e, boolean f, boolean g) { return checkAnyAccessCode(a, b, c, d, e, f, g); }
    /**
     * Each of these writes one act_log row with the given event text through logActivity.
     */
    protected void LogAction(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void appendTransaction(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void audit(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void auditLog(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    /**
     * Differs from the logAction(UserSession, …) overload further down, which sends notifications.
     */
    protected void logAction(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void logAudit(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void logChange(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void logTrans(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void logTransaction(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void logUsage(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void recordAudit(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    protected void writeLog(HttpServletRequest a, UserSession b, DatabaseConnection c, String d) { logActivity(a, b, c, d); }
    /**
     * These write the hidden LastUpdate field. This two-argument writeFormEnd differs from the
     * four-argument one, which requests the footer.
     */
    protected void writeFormEnd(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeFormFields(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeFormHeader(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeFormInit(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeFormOpen(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeFormScript(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeFormScripts(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeFormStart(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeFormTail(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeFormToken(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeHidden(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeHiddenFields(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeHiddenFormFields(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    protected void writeHiddenInputs(HttpServletRequest a, HttpServletResponse b) { writeActivityField(a, b); }
    /**
     * Each of these writes writeAccountFilter's XML reply and then calls stopExecution.
     */
    protected void WriteResponse(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void finish(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void finishPage(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void finishSave(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void flushMessages(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void printStatus(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void renderResult(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void writeActionResult(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void writeMessages(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void writeOutput(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void writeReply(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void writeResponse(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void writeResponseEnd(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    protected void writeResult(PrintWriter a, UserSession b, DatabaseConnection c, String d) { writeAccountFilter(a, b, c, d); }
    /**
     * Each of these writes the pending error and success messages and marks the page as having
     * reached its messages, so writeFooter at step 1 no longer writes a layout. Names such as
     * loadLayout, LoadWarehouses or writeSidebar do nothing else.
     */
    protected void LoadWarehouses(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void PrintSearchBox(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void beginPage(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void handleError(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void loadLayout(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void loadSidebar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void loadTopMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void loadUserSettings(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void printControls(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void printMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void printMessages(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void printNav(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void printNotices(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void redirectBack(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void redirectDenied(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void redirectHome(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void redirectIfDisabled(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderBreadcrumb(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderError(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderFilters(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderFooter(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderHeading(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderMessages(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderNav(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderNotice(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderScripts(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderSidebar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderStyles(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderSupplierScripts(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderTitle(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void renderToolbar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void returnEarly(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void showAlerts(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void showErrors(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void showMessagePage(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void showMessages(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void showNotFound(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void showNotices(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeAdminBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeAdvancedHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeAlerts(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeAppInfo(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeBanner(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeBody(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeBodyStart(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeBottomBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeBottomMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeBreadcrumb(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeBudgetScripts(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeComposeFields(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeComposeHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeContentHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeCustomerFilters(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeCustomerNav(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeCustomerSearch(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeCustomerTabs(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeDateFilter(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeDateFilters(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeErrorDiv(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFilterBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFilterFields(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFilterForm(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFilterSection(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFilters(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFooterInfo(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFooterMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFooterStart(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFormHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeFormStart(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeHeaderBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeHeaderLinks(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeHeaderSection(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeHeading(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeInfoDiv(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeInfoMessages(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeInstructions(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeLeftColumn(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeLeftMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeLinks(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeLocationInfo(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeMenuBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeMenuFooter(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeMessages(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeNav(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeNavigation(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeNotices(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeOrgHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeOrganisation(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writePrintMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeRateFilters(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeRateHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeReportFilters(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeReportHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeScripts(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSearchBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSearchBox(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSearchFields(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSearchForm(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSearchHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSearchPanel(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSearchToggle(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSessionBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSettings(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSide(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSideBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSideMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSideNav(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSidebar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSidebarBottom(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeStatusBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeStyles(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSubHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSubMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSummary(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeSummaryHeader(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeTabs(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeTitle(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeTitleBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeTitleBlock(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeToolbar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeTopBar(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeTopMenu(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeTopNav(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    protected void writeTopSection(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeStatusMessages(a, b, c); }
    /**
     * More four-argument page-frame aliases. PrintHtmlPageBottom, printFooter, finish and
     * closeContent also step the frame rather than closing the page directly, so when called first
     * they check the session.
     */
    protected void PrintHtmlPageBottom(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void PrintHtmlPageTop(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void ResetSessionMessage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void authenticate(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void checkAccess(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void checkLogin(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void checkPermissions(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void checkSession(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void closeContent(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    /**
     * closing and endContent take the footer path.
     */
    protected void closing(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void endContent(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writeFooterIfBhtml(a, b, c, d); }
    protected void finish(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void handleSubmit(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void initContext(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void initPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void initSession(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadContext(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadLibraries(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadPage(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadPageContext(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadPageData(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadPermissions(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadScripts(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadSession(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadSessionData(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadSettings(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadUserContext(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void loadUserSettings(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void opening(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void prepareRequest(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void prepareSession(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void prepareUser(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void printFooter(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void printHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void printPageEnd(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void printPageStart(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void setupSession(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void showPageHeader(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void verifyLogin(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeHeaderBlock(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeHeaderLinks(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeHeaderMenu(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeNavigation(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    protected void writeTopBar(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { writePageFrame(a, b, c, d); }
    /**
     * These write only the error message; unlike writeStatusMessages they do not set pageMessages.
     */
    protected void printErrors(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeErrorMessage(a, b, c); }
    protected void showError(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeErrorMessage(a, b, c); }
    protected void showErrorPage(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeErrorMessage(a, b, c); }
    protected void writeErrorMessages(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeErrorMessage(a, b, c); }
    protected void writeErrorPage(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeErrorMessage(a, b, c); }
    protected void writeErrors(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeErrorMessage(a, b, c); }
    protected void writeExceptions(HttpServletRequest a, HttpServletResponse b, UserSession c) { writeErrorMessage(a, b, c); }
    /**
     * writeDeptField and writePrefixedDeptSelect take the suffix as their fourth argument.
     */
    protected void writeDeptField(PrintWriter a, UserSession b, String c, String d) { writeDeptSelectWithId(a, b, c, d); }
    protected void writePrefixedDeptSelect(PrintWriter a, UserSession b, String c, String d) { writeDeptSelectWithId(a, b, c, d); }
    protected void writeLevelField(PrintWriter a, UserSession b, String c) { writeLevelSelect(a, b, c); }
    /**
     * Writes the location picker, despite the footer name.
     */
    protected void renderLocationFooter(PrintWriter a, UserSession b, String c) { writeLocationSelect(a, b, c); }
    protected void writeLocation(PrintWriter a, UserSession b, String c) { writeLocationSelect(a, b, c); }
    protected void writeLocationField(PrintWriter a, UserSession b, String c) { writeLocationSelect(a, b, c); }
    protected void writeLocationFilter(PrintWriter a, UserSession b, String c) { writeLocationSelect(a, b, c); }
    protected void writeLocationInputs(PrintWriter a, UserSession b, String c) { writeLocationSelect(a, b, c); }
    protected void writeLocationPicker(PrintWriter a, UserSession b, String c) { writeLocationSelect(a, b, c); }
    protected void printLocationFilter(PrintWriter a, UserSession b, String c, String d) { writeLocationSelectWithId(a, b, c, d); }
    protected void writeLocationField(PrintWriter a, UserSession b, String c, String d) { writeLocationSelectWithId(a, b, c, d); }
    protected void writeLocationOptions(PrintWriter a, UserSession b, String c, String d) { writeLocationSelectWithId(a, b, c, d); }
    protected void writeLocationPicker(PrintWriter a, UserSession b, String c, String d) { writeLocationSelectWithId(a, b, c, d); }
    protected void writeLocationSelect(PrintWriter a, UserSession b, String c, String d) { writeLocationSelectWithId(a, b, c, d); }
    protected void writeLocationCustomerField(PrintWriter a, UserSession b, String c, String d, String e) { writeLocationSelectFull(a, b, c, d, e); }
    protected void writeLocationField(PrintWriter a, UserSession b, String c, String d, String e) { writeLocationSelectFull(a, b, c, d, e); }
    protected void writeLocationPicker(PrintWriter a, UserSession b, String c, String d, String e) { writeLocationSelectFull(a, b, c, d, e); }
    protected void writeLocationSelectOnChange(PrintWriter a, UserSession b, String c, String d, String e, String f) { writeLocationSelectBody(a, b, c, d, e, f); }
    protected void writeLocationSelector(PrintWriter a, UserSession b, String c, String d, String e, String f) { writeLocationSelectBody(a, b, c, d, e, f); }
    /**
     * Location aliases that use the default code 35 list.
     */
    protected String getLocationFilter(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { return resolveLocationId(a, b, c, d); }
    protected String getLocationId(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { return resolveLocationId(a, b, c, d); }
    protected String getLocationParam(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { return resolveLocationId(a, b, c, d); }
    protected String resolveLocation(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d) { return resolveLocationId(a, b, c, d); }
    /**
     * checkPermission with a fifth String argument returns a location id, or null, rather than a
     * boolean.
     */
    protected String checkPermission(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { return resolveLocationIdFor(a, b, c, d, e); }
    protected String checkPermissionValue(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { return resolveLocationIdFor(a, b, c, d, e); }
    protected String defaultLocation(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { return resolveLocationIdFor(a, b, c, d, e); }
    protected String getLocationFilter(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { return resolveLocationIdFor(a, b, c, d, e); }
    // a form's LocationID 0 is no location (a Global budget's, BudgetEditServlet)
    protected String getLocationId(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { String l = resolveLocationIdFor(a, b, c, d, e); return "0".equals(l) ? null : l; }
    protected String getLocationIds(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { return resolveLocationIdFor(a, b, c, d, e); }
    protected String getPermittedLocation(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { return resolveLocationIdFor(a, b, c, d, e); }
    protected String getPermittedLocations(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { return resolveLocationIdFor(a, b, c, d, e); }
    protected String getSelectedLocation(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { return resolveLocationIdFor(a, b, c, d, e); }
    protected String resolveLocation(HttpServletRequest a, HttpServletResponse b, UserSession c, DatabaseConnection d, String e) { return resolveLocationIdFor(a, b, c, d, e); }
    /**
     * Date input aliases with the same value rules as writeDatePicker.
     */
    protected void renderDateInput(HttpServletRequest a, HttpServletResponse b, String c, String d, String e) { writeDatePicker(a, b, c, d, e); }
    protected void renderInput(HttpServletRequest a, HttpServletResponse b, String c, String d, String e) { writeDatePicker(a, b, c, d, e); }
    protected void writeDateField(HttpServletRequest a, HttpServletResponse b, String c, String d, String e) { writeDatePicker(a, b, c, d, e); }
    protected void writeDateInput(HttpServletRequest a, HttpServletResponse b, String c, String d, String e) { writeDatePicker(a, b, c, d, e); }
    protected void writeDateField(HttpServletRequest a, HttpServletResponse b, String c) { writeDatePickerNamed(a, b, c); }
    protected void writeDateInput(HttpServletRequest a, HttpServletResponse b, String c) { writeDatePickerNamed(a, b, c); }
    protected void writeTimeInput(HttpServletRequest a, HttpServletResponse b, String c) { writeTimePickerNamed(a, b, c); }
    protected void writeDateField(HttpServletRequest a, HttpServletResponse b, String c, String d) { writeDatePickerDefault(a, b, c, d); }
    protected void writeDateRangeInputs(HttpServletRequest a, HttpServletResponse b, String c, String d) { writeDateRange(a, b, c, d); }
    /**
     * Start and stop date aliases return the parameter as getMySqlDate converts it, or today's
     * date.
     */
    protected String defaultStartDate(HttpServletRequest a) { return getStartDate(a); }
    protected String getDateFrom(HttpServletRequest a) { return getStartDate(a); }
    protected String getDefaultStart(HttpServletRequest a) { return getStartDate(a); }
    protected String getDefaultStartDate(HttpServletRequest a) { return getStartDate(a); }
    protected String getFromDate(HttpServletRequest a) { return getStartDate(a); }
    protected String getPeriodStart(HttpServletRequest a) { return getStartDate(a); }
    protected String readStartDate(HttpServletRequest a) { return getStartDate(a); }
    protected String startDate(HttpServletRequest a) { return getStartDate(a); }
    protected String defaultStopDate(HttpServletRequest a) { return getStopDate(a); }
    protected String endDate(HttpServletRequest a) { return getStopDate(a); }
    protected String getDateTo(HttpServletRequest a) { return getStopDate(a); }
    protected String getDefaultStop(HttpServletRequest a) { return getStopDate(a); }
    protected String getDefaultStopDate(HttpServletRequest a) { return getStopDate(a); }
    protected String getEndDate(HttpServletRequest a) { return getStopDate(a); }
    protected String getPeriodEnd(HttpServletRequest a) { return getStopDate(a); }
    protected String getToDate(HttpServletRequest a) { return getStopDate(a); }
    protected String readStopDate(HttpServletRequest a) { return getStopDate(a); }
    protected String stopDate(HttpServletRequest a) { return getStopDate(a); }
    protected String getDateParam(HttpServletRequest a, String b) { return getDateValue(a, b); }
    protected String getDateParameter(HttpServletRequest a, String b) { return getDateValue(a, b); }
    /**
     * Raises the process error through showProcessError.
     */
    protected void writeError(String a) { showProcessError(a); }
    /**
     * This writeHeader overload writes the hidden ToGCRate input with rate 1.
     */
    protected void writeHeader(PrintWriter a, UserSession b, String c) { writeGcRateDefault(a, b, c); }
    /**
     * Refresh icon aliases; the int chooses the list as in writeRefreshIcon.
     */
    protected void printComboAddon(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void renderSelect(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeCategoryCombo(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeCategoryField(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeCategoryOptions(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeCategoryTools(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeComboAddon(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeComboScript(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeExpenseCombo(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeExpenseSection(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeExpenseStep(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeFundSelect(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeNumberedBlock(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeSelectOptions(PrintWriter a, String b, int c) { writeRefreshIcon(a, b, c); }
    protected void writeCategoryField(PrintWriter a, String b, UserSession c) { writeCategorySelect(a, b, c); }
    protected void writeCategoryInput(PrintWriter a, String b, UserSession c) { writeCategorySelect(a, b, c); }
    protected void writeClassField(PrintWriter a, String b, UserSession c) { writeClassSelect(a, b, c); }
    protected void writeClassInput(PrintWriter a, String b, UserSession c) { writeClassSelect(a, b, c); }
    protected int currencyOption(HttpServletRequest a) { return getCurrencyOption(a); }
    protected int getCurrencyMode(HttpServletRequest a) { return getCurrencyOption(a); }
    protected String getCurrencyExpression(int a) { return currencyRateExpression(a); }
    protected String getRateExpression(int a) { return currencyRateExpression(a); }
    protected void writeCurrencyOptions(PrintWriter a, UserSession b, String c) { writeCurrencyOptionSelect(a, b, c); }
    /**
     * writeDateFields with a PrintWriter writes currency inputs and the location picker, not date
     * fields.
     */
    protected void writeDateFields(PrintWriter a, UserSession b, String c) { writeCurrencyFields(a, b, c); }
    protected void writeHiddenInputs(PrintWriter a, UserSession b, String c) { writeCurrencyHiddenInputs(a, b, c); }
    /**
     * Customer picker alias that passes every option through.
     */
    protected void writeCustomerForm(PrintWriter a, UserSession b, DatabaseConnection c, String d, boolean e, boolean f, boolean g, String h, boolean i, boolean j, String k) { writeCustomerPicker(a, b, c, d, e, f, g, h, i, j, k); }
    protected void writeExtraFields(int a, QueryResult b, HttpServletRequest c, HttpServletResponse d, UserSession e, DatabaseConnection f) { writeCustomerFields(a, b, c, d, e, f); }
    protected boolean hasExtraFields(int a, QueryResult b, HttpServletRequest c, HttpServletResponse d, UserSession e, DatabaseConnection f) { return hasCustomerFields(a, b, c, d, e, f); }
    /**
     * Each call builds a new QueryBuilder from the request's paging parameters.
     */
    protected QueryBuilder buildFilter(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder buildOptions(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder buildQuery(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder buildQueryBuilder(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder buildQueryOptions(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder createBuilder(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder createQueryBuilder(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder getQueryBuilder(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder getQueryOptions(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder getTableOptions(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder queryBuilder(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    protected QueryBuilder queryOptions(HttpServletRequest a, UserSession b) { return buildPageNavigation(a, b); }
    /**
     * These send in-app and SMS notifications through notifyUsers. logAction and logAudit with a
     * UserSession first are not the act_log writers of the same names.
     */
    protected boolean PostNotification(UserSession a, DatabaseConnection b, int c, String d) { return notifyUsers(a, b, c, d); }
    protected boolean logAction(UserSession a, DatabaseConnection b, int c, String d) { return notifyUsers(a, b, c, d); }
    protected boolean logAudit(UserSession a, DatabaseConnection b, int c, String d) { return notifyUsers(a, b, c, d); }
    protected boolean logEvent(UserSession a, DatabaseConnection b, int c, String d) { return notifyUsers(a, b, c, d); }
    protected boolean logHistory(UserSession a, DatabaseConnection b, int c, String d) { return notifyUsers(a, b, c, d); }
    protected boolean recordActivity(UserSession a, DatabaseConnection b, int c, String d) { return notifyUsers(a, b, c, d); }
    protected boolean recordEvent(UserSession a, DatabaseConnection b, int c, String d) { return notifyUsers(a, b, c, d); }
    protected boolean writeAudit(UserSession a, DatabaseConnection b, int c, String d) { return notifyUsers(a, b, c, d); }
    /**
     * Static aliases of periodOptions.
     */
    protected static String buildGroupingOptions() { return periodOptions(); }
    protected static String getGroupingOptions() { return periodOptions(); }
    protected static String groupingOptions() { return periodOptions(); }
}
