/*
 * Serves the main application page, also mapped to the online config paths. It prepares the
 * response, initialises the session and writes the layout. It then emits an inline script that
 * warns demo users and sets the client flag loaddashboard, and writes the footer last so it closes
 * the page.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Index",
        urlPatterns = {"/index",
            "/index.jsp",
            "/index.php",
            "/online.config",
            "/online2.config",  "/online3.config",
        })
public class IndexServlet extends BaseServlet {

    public IndexServlet() {
        super();
    }

    @Override
    @lombok.SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session) {

        String i = "";
        getScriptName(request);

        PrintWriter out = response.getWriter();

        prepareResponse(request, response);

        initSession(request, response, session, conn);

        // The last argument is true only for browser sessions; app-client sessions pass false.
        writeLayout(request, response, session, conn, !session.usingAppClient);

        writeText(out, "<script type=\"text/javascript\" language=\"JavaScript\">");

        //If demo then notify the user.
        if (session.isDemo()) {
            // The doubled backslashes put \n into the JavaScript string, which the alert shows as
            // line breaks.
            writeText(out, "alert('NOTE\\nYou Are running in DEMO  " + session.getCompanyLabel() + " MODE!!!\\n"
                    + "All " + session.getCompanyLabel() + " configurations from main account is been carried"
                    + " over to this DEMO account"
                    + "');" + "\n");
        }

        // Emits true for app-client sessions and false otherwise, so the page script knows whether
        // to load the dashboard.
        writeText(out, " loaddashboard=" + (session.usingAppClient ? "true" : "false") + ";\n");

        writeText(out, "</script>");

        writeFooter(request, response, session, conn);

    }

    @Override
    public String getServletInfo() {
        return "Main Page/Application Layout structure";
    }

}
