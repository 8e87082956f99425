/*
 * Renders the login page, whose form posts to loginexec.jsp. writePage writes the head, styles and
 * scripts, plus a few global script flags, then the form. The ID and password inputs get random
 * names, and those names travel base64-encoded in the hidden "formdata" field so LoginExecServlet
 * can find them. Extra rows depend on state: an ignore-session checkbox when sil is set, an Org ID
 * field in web mode, a captcha after more than two failures counted in "loginrepeated", and a
 * Real/Demo choice outside web mode. handle does nothing.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "Login", urlPatterns = {"/login", "/login.jsp", "/login.php"})
public class LoginServlet extends BaseServlet {

    @Override
    protected void handle(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection db, int isGet) {
    }

    @Override
    @lombok.SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession user) {
        // Cpage is escaped because it is echoed into a hidden input's value and sent back to
        // LoginExecServlet, which uses it to choose where to go after login.
        String cPage = escapeHtml(getRawRequestParam(request, "Cpage"));
        String userAgent = "";
        getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        writeHead(out);
        // The jQuery UI theme path is built from moduleVersion and the user's theme; versionSuffix
        // is appended to every resource URL on the page.
        writeText(out, " <link rel='stylesheet' type='text/css' href='res/js/jquery_ui_"+moduleVersion+"/" + user.getUiTheme() + "/jquery-ui.min.css" + versionSuffix + "' />\n");
        // The combined corejslogin/corecsslogin resources are used only when neither debug mode
        // nor the app client is active; otherwise each script and stylesheet is linked separately.
        if (!user.debugMode && !user.usingAppClient) {
            writeText(out, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/corejslogin.jsp" + versionSuffix + "&appid=" + revision + "\"></script>");
            writeText(out, "<link href=\"res/css/corecsslogin.jsp" + versionSuffix + "&appid=" + revision + "\" type=\"text/css\" rel=\"stylesheet\" />");
        } else {
            writeText(out, " <link href=\"res/css/login.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\" />\n"
                    + " <script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-" + componentVersion + ".min.js" + versionSuffix + "\"></script>\n"
                    + "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery.cookie.js" + versionSuffix + "\"></script>"
                    + " <script type=\"text/javascript\" src=\"res/js/login.js" + versionSuffix + "\" > </script>\n"
                    + " <script type='text/javascript' src='res/js/sha1.js" + versionSuffix + "'></script>\n"
                    + " <script type='text/javascript' src='res/js/jquery_ui_"+moduleVersion+"/jquery-ui.min.js" + versionSuffix + "'></script>\n"
                    + "<script src=\"res/js/jquery.keyboard.js" + versionSuffix + "\"></script>"
                    + "<link rel=\"stylesheet\" href=\"res/css/keyboard.css" + versionSuffix + "\">"
                    + "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery_overides.js" + versionSuffix + "\"></script>\n");
        }
        writeText(out, "<script type=\"text/javascript\" language=\"JavaScript\">");
        // These globals are read by the page scripts; usingdesktopclient is given the same value
        // as usingAppClient.
        writeText(out, "$isweb=" + (isWebApp ? "true" : "false") + ";\n");
        writeText(out, "usingAppClient=" + (user.usingAppClient ? 1 : 0) + ";\n");
        writeText(out, "usingdesktopclient=" + (user.usingAppClient ? 1 : 0) + ";\n");
        // The virtual keyboard starts enabled only when the "_usevkey" cookie equals "1".
        writeText(out, "var usevirtualkeybaord=" + ((getCookie(request, "_usevkey").equals("1")) ? "true" : "false") + ";\n");
        writeText(out, "</script>");
        writeHeadEnd(out);
        String userField = "ID";
        String passField = "Password";
        String otpField = "";
        // Randomised input names, passed along encoded in the hidden "formdata" field
        String fieldPrefix = "_I" + randomString(5) + "_";
        String passPrefix = "_P" + randomString(5) + "_";
        // The order matters: the ID name comes first and the password name second, matching
        // fields[0] and fields[1] in LoginExecServlet after it splits on ';'.
        String fields=base64Encode(fieldPrefix + ";" + passPrefix);
        // The form name gets a random suffix, while its id stays "form1". The hidden "bid" and
        // "smallscreen" inputs feed LoginExecServlet's device type and read-only switch.
        writeText(out, "  \n  "
                + "<div id=\"Container\"  >\n"
                + " \t<div id=\"Outer\">\n"
                + " \t\t<div id=\"Wrapper\">\n"
                + " \t\t\t\t\t\t \n"
                + " \t\t\t\t\t\t<div class=\"Content\">\n"
                + " \t\t\t\t\t<div class=\"BlockContent \">\n"
                + " \t\t\t\t\t \n"
                + "                  <div class=\" ButtonLight\">\n"
                + "                  <img src=\"res/images/poslogo3.png" + versionSuffix + "\" alt=\"\" width=\"100\" />\n"
                + " \t\t\t\t\t  <h1   class=\"redcolor\" style='font-size:15px; font-family: Georgia,\"Times New Roman\",Times,serif; margin-bottom:0;'>" + appName + " </h1>\n"
                + "                   <h3  >" + appTitle + "  </h3>\n"
                + " \t\t\t\t\t  </div>\n"
                + " \t\t\t\t\t  \n"
                + " \t\t\t\t\t  \n"
                + " \t\t\t\t  <form action=\"loginexec.jsp\" method=\"post\" name=\"form1" + randomString(5) + "\" id=\"form1\"  onsubmit=\"return valid()\" " + autoCompleteOff() + ">\n"
                + "          <input id=\"bid\"  name=\"bid\" type=\"hidden\"  value=\"\"/>"
                + "          <input  name=\"formdata\" type=\"hidden\"  value=\""+fields+"\"/>"
                + "          <input id=\"smallscreen\" name=\"smallscreen\" type=\"hidden\"  value=\"0\"/>");
        // The login header is written inside the form, after the hidden inputs.
        writeLoginHeader(request, response);
        // A true "debugmode" request parameter is carried into the post as a hidden input.
        if (isTrue(getRequestParam(request, "debugmode"))) {
            writeText(out, "<input type=\"hidden\" name=\"debugmode\" value=\"1\" />");
        }
        // The OrgName setting serves as both the visible heading and the browser title.
        writeText(out, "<h3 class=\"center\" >" + user.context.getSetting("OrgName") + "</h3>");
        writeText(out, "<script>document.title=\"" + user.context.getSetting("OrgName") + "\";</script>");
        writeErrorBlock(out, user);
        writeText(out, " <table id=\"logintable\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\n");
        // sil is set by LoginExecServlet after it found another live session. Ticking
        // IgnoreSession makes the next attempt delete that user's sessions.
        if (isTrue(getRequestParam(request, "sil"))) {
            writeText(out, "                                   <tr >\n"
                    + "                                     <td style=\"text-align:center;vertical-align:middle\"  colspan=\"2\"><span class=\"blackcolor8\">Ignore logged-in user: </span>\n"
                    + "                      <input  name=\"IgnoreSession\"  value=\"1\" type=\"checkbox\"  /></td>\n"
                    + "                                   </tr>\n");
        }
        if (isWebApp) {
            // In web mode the Org ID is typed in only when the _OID setting is empty; otherwise
            // the known value is sent as a hidden input.
            if (user.context.getSetting("_OID").isEmpty()) {
                writeText(out, "                                   <tr>\n"
                        + "                                     <td class=\"right\" style=\"vertical-align:middle\"><span class=\"blackcolor8\">Org ID: </span></td>\n"
                        + "                                     <td   valign=\"top\"><input class=\"numeric vkeybaord\" title=\"Enter Your Organization ID\" name=\"_OID\" type=\"text\" id=\"_OID\" style=\"width:90%\"  maxlength=\"20\"  value=\"" + user.context.getSetting("_OID") + "\"/></td>\n"
                        + "                                   </tr>\n");
            } else {
                writeText(out, "<input name=\"_OID\" type=\"hidden\" id=\"_OID\"  value=\"" + user.context.getSetting("_OID") + "\"/>");
            }
        }
        // Only the input names are randomised; the ids stay "ID" and "Password" for the page
        // scripts and the focus call. Cpage rides along as a hidden input.
        writeText(out, "                                   <tr>\n"
                + "                                     <td class=\"right\" style=\"vertical-align:middle\"><span class=\"blackcolor8\">User ID: </span></td>\n"
                + "                                     <td  valign=\"top\"><input class=\"numeric vkeybaord\"  title=\"Enter Your User ID\" name=\"" + fieldPrefix + "\" type=\"text\"  id=\"ID\" style=\"width:90%\"  maxlength=\"20\"  value=\"\"/></td>\n"
                + "                                   </tr>\n"
                + "                                   <tr>\n"
                + "                                     <td class=\"right\" style=\"vertical-align:middle\"><span class=\"blackcolor8\">Password: </span></td>\n"
                + "                                     <td align=\"left\" ><input class=\"vkeybaord\" title=\"Enter Your Password\" name=\"" + passPrefix + "\"  value=\"\" type=\"password\" id=\"Password\" style=\"width:90%\"  maxlength=\"20\" " + autoCompleteOff() + "/> \n"
                + "                                     <input name=\"Cpage\" type=\"hidden\" value=\"" + cPage + "\"/></td>\n"
                + "                                   </tr>\n");
        HttpSession athsession = request.getSession(true);
        // After repeated failed attempts a captcha is required
        if (athsession.getAttribute("loginrepeated") != null && parseIntSafe(athsession.getAttribute("loginrepeated").toString()) > 2) {
            writeText(out, "<tr><td class=\"center\" colspan='2' style=\"vertical-align:middle\"><img src='captcha.jsp' /></td></tr><tr><td class=\"center\" colspan='2' ><input class=\"vkeybaord\" title=\"Enter Codes Displayed by the image\" name=\"CAPTCHA\"   id=\"catpcha\" style=\"width:90%\"  maxlength=\"20\" " + autoCompleteOff() + "/></td></tr>\n");
        }
        // Real (DBMode 1) is preselected. Choosing Demo sends 0, which LoginExecServlet refuses
        // when CanUseDemoDB is 0.
        if (!isWebApp) {
            writeText(out, "                                   <tr>\n"
                    + "                                     <td class=\"right\" style=\"vertical-align:middle\"><span class=\"blackcolor8\">Mode: </span></td>\n"
                    + "                                     <td align=\"left\" >"
                    + "                      <input title=\"Real  Account\" name=\"DBMode\"  value=\"1\" type=\"radio\" checked=\"checked\" />Real\n"
                    + "                      <input title=\"Demo Account\" name=\"DBMode\"  value=\"0\" type=\"radio\" />Demo \n"
                    + "</td>\n"
                    + "                                   </tr>\n");
        }
        // The closing script puts focus in the User ID input once the document is ready.
        writeText(out, "                                    <tr>\n"
                + " \n"
                + "                                     <td   colspan=\"2\" style=\"text-align:right\"  >\n"
                + "                                     \n"
                + "                                     <a style='float:left;padding-top:8px;cursor: pointer;' class=\"keybaordimage\" title='Show/hide the virtual keyboard' onclick=\"toggleVkey(this)\" >Virtual Keyboard</a>\n"
                + "                                    <input name=\"Login\"  class=\"Button\" type=\"submit\" id=\"Login\" value=\"Login\"  />\n"
                + " \t\t\t\t\t\t\t\t\t\t</td>\n"
                + "                                   </tr>\n"
                + "                     </table>\n"
                + " \t\t\t\t      </form>\n"
                + "                 </div>\n"
                + " \t\t</div>\n"
                + " \t\t  <!-- Close wrapper -->\n"
                + " \t</div>\n"
                + " </div>\n"
                + "<script>$(document).ready(function(){$$('ID').focus();});</script>");
        // Footer extras are written only for a plain login page, not when a Cpage target is
        // present, as in the relogin iframe.
        if (isBlank(cPage)) {
            writeFooterExtras(out);
        }
        writeBodyEnd(out);
    }

    @Override
    public String getServletInfo() {
        return "login form";
    }

}
