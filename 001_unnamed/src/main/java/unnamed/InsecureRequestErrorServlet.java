/*
 * Renders a page asking the user to install a certificate and move to HTTPS. It builds a plain
 * HTTP link to /root.der on the current host and port, and an HTTPS base URL on the port read from
 * the "config" map. An embedded script pings the HTTPS side and, once that works, sets a cookie
 * and redirects there. Like the application error page, it prefixes the shared title field once
 * under a lock.
 */
package unnamed;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Asks the user to install the security certificate and switch to the secured connection.
 */
@WebServlet(name = "InsecureRequestErrorPage",
        urlPatterns = {"/InsecureRequestErrorPage", "/InsecureRequestErrorPage.jsp", "/InsecureRequestErrorPage.php"}
)
public class InsecureRequestErrorServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    protected void process(HttpServletRequest request, HttpServletResponse response) {
        //set the page title
        PrintWriter out = response.getWriter();

        // Guarded so the prefix is added only once to the title shared by all requests on this
        // instance.
        synchronized (this) {
            if (appTitle == null || !appTitle.startsWith("Insecure Request Exception ")) {
                appTitle = "Insecure Request Exception " + appTitle;
            }
        }
        // The "config" context attribute must be present and must hold a ColumnMap, or sslport
        // cannot be read.
        ColumnMap fm = (ColumnMap) this.getServletContext().getAttribute("config");
        String sslport = fm.getString("sslport");
        writeHead(out);
        writeText(out, "        <link href=\"res/css/styles.css\" type=\"text/css\" rel=\"stylesheet\" />");
        writeHeadEnd(out);

        writeText(out, " <div id=\"Container\"  >");
        writeText(out, "<div id=\"Outer\">");
        writeText(out, "  <div id=\"Wrapper\" >");
        writeText(out, "    <div style=\"margin: 5px 10%; text-align: center; width: 80%;\" >");

        // The host is encoded before it is placed in the URLs and HTML attributes below.
        String host = encodeHost(request.getServerName());
        String url = "http://" + host + ":" + request.getServerPort() + "/root.der";
        String sslurl = "https://" + host + ":" + sslport;

        // A 1x1 iframe makes the browser fetch the certificate URL as soon as the page loads,
        // without a click.
        writeText(out, "<iframe src=\"" + url + "\" width=\"1\" frameborder=\"0\" height=\"1\" ></iframe>");
        writeText(out, "<h3>You are required to access this application via a secured connection. <br/>To do so, you have to downlaod and install the Security-Certificate.</h3><br/>");
        writeText(out, "<h3><a href='" + url + "' target='blank'>Click here to Download/Install the Security-Certificate</a></h3><br/><br/>");
        writeText(out, "<h3>After installing the Security-Certificate, <a href='#' onclick='checksslandredirect(true)'>click here to continue</a></h3><br/><br/>");
        writeText(out, "<h3>Could not install Security-Certificate, <a href='" + sslurl + "' >Continue anyway, I will accept the unverified certificate</a></h3><br/>");

        // checksslandredirect runs once at load and once more after 10 seconds, both silently;
        // only the link passes true to alert on failure. pingssltest makes a synchronous request
        // to ping.jsp with a random query so no cached answer is reused, succeeds only when the
        // body is exactly '1', and returns false on any exception. On success it sets the cookie
        // _rtca_ins=1 for 365 days and navigates to the HTTPS URL.
        writeText(out, "<script>"
                + "function checksslandredirect(al){if(pingssltest()){setCookie('_rtca_ins', '1',365);document.location='" + sslurl + "';}"
                + "else{if(al) alert('The Security Certificate is not yet installed. Please download and install it');}"
                + "}"
                + "function pingssltest(){"
                + "try{"
                + "var xhttp = new XMLHttpRequest();"
                + "xhttp.open('GET', '" + sslurl + "/ping.jsp?t=' + Math.random(), false);"
                + "xhttp.send();"
                + " return xhttp.responseText == '1';"
                + "}catch(exception){}"
                + "return false;"
                + "}"
                + "function setCookie(c_name,value,exdays) {"
                + "  var exdate=new Date();"
                + "  exdate.setDate(exdate.getDate() + exdays);"
                + "  var c_value=escape(value) + ((exdays==null) ? '' : '; expires='+exdate.toUTCString());"
                + "  document.cookie=c_name + '=' + c_value;"
                + "  }"
                + "checksslandredirect(false);"
                + "window.setTimeout('checksslandredirect(false);', 10000);"
                + "</" + "script" + ">");

        writeText(out, "</div>");

        writeText(out, "<div >");
        writeText(out, "</div>");
        writeText(out, "</div>");

        writeBodyEnd(out);
    }

    // Percent-encodes every UTF-8 byte outside letters, digits and . - : [ ] _, e.g. "my host"
    // becomes "my%20host"; an empty host yields an empty string.
    private static String encodeHost(String host) {
        StringBuilder sb = new StringBuilder();
        for (byte b : host.getBytes(StandardCharsets.UTF_8)) {
            // Masking turns signed bytes into 0–255, so a non-ASCII byte such as 0xC3 is written
            // as %C3 and not as a negative number.
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == ':' || c == '[' || c == ']' || c == '_') {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }

}
