/*
 * Shows one of the current user's mail templates. Without a getbody parameter, it prints a page
 * with the template's date, ID and name, Edit and Use links, and an iframe whose source is this
 * same path with getbody=1 added. With getbody, it repeats the row lookup and writes the template
 * file's contents straight to the response, with no header or footer. In both branches the lookup
 * matches only rows whose SenderID is the session user.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//<editor-fold defaultstate="collapsed" desc="Java Docs">

/**
 *
 * Servlet/Page IMail_sentdetails
 */// </editor-fold>
@WebServlet(name = "User_MailTemplate_Details", urlPatterns = {"/User_MailTemplate_Details", "/User_MailTemplate_Details.jsp", "/User_MailTemplate_Details.php"})
public class UserMailTemplateDetailsServlet extends BaseServlet {

    @Override
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {

        String ID = "";

        String myURL = getPageId(request);
        PrintWriter out = response.getWriter();

        prepareResponse(request, response);
        verifyLogin(request, response, session, dbConnection);
        // Privilege 82 is required, the same id checked when templates are created.
        checkPrivilege(request, response, session, dbConnection, "82", true);
        // An empty getbody selects the full page. Any non-empty value selects the raw body output
        // that the page's iframe requests.
        if (isEmpty(getRawParameter(request, "getbody"))) {
            writePageHeader(request, response, session, dbConnection);
            print(out, "  <h1  class=\"redcolor underline\">Email Center ::: Template Details</h1>\n");
            writeInfoMessages(request, response, session);
            writeErrorMessages(request, response, session);
            String ID2 = getSafeParameter(request, "ID");
            // The ID parameter and the session user id both narrow the row, so a template
            // belonging to another sender returns no row.
            QueryResult Q2 = dbConnection.query("SELECT * FROM `mailtemplate` where `SenderID`=" + session.getUserId() + "  and `ID`='" + ID2 + "'");
            Q2.next();
            // The Use link passes TID and Subject to User_Mail.jsp, which selects the matching
            // template and refills the subject. The iframe's source is this page with getbody=1
            // followed by the current query string, so it carries the same ID.
            print(out, " <table width=\"100%\"   class=\"borderless\">\n"
                    + "           \n"
                    + "           <tr class=\"even\">\n"
                    + "             <td>Date/Time Created:</td>\n"
                    + "             <td> <span class=\"username\">   " + Q2.getString("DateTime") + "  </span>   "
                    + "<a href=\"User_MailTemplate_Edit.jsp?ID=" + Q2.getString("ID") + "  \" title=\"Edit this template\">Edit</a> "
                    + "<a href=\"User_Mail.jsp?TID=" + Q2.getString("ID") + "&Subject=" + Q2.getString("Name") + "  \" title=\"Use this template\">Use</a> "
                    + "            </td>\n"
                    + "           </tr>\n"
                    + "           <tr class=\"odd\">\n"
                    + "             <td>ID:</td>\n"
                    + "             <td> <span class=\"username\" >   " + Q2.getString("ID") + "  </span>\n"
                    + "                  </td>\n"
                    + "           </tr>\n"
                    + "         \n"
                    + "        \n"
                    + "           <tr class=\"od\">\n"
                    + "             <td>Name:</td>\n"
                    + "             <td>\n"
                    + "                  <span  class=\"username\">   " + Q2.getString("Name") + "  </span>\n"
                    + "                 </td>\n"
                    + "           </tr>\n"
                    + "           <tr class=\"even\">\n"
                    + "           <td>Body:</td>\n"
                    + "           <td>\n"
                    + "            <div  class=\"messageview\">\n"
                    + "             <iframe src=\"" + getFileName(getRequestPath(request)) + "?getbody=1&"
                    + buildQueryString(request) + "\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"300\"  scrolling=\"auto\" >\n"
                    + " </iframe>\n"
                    + "                 </div>\n"
                    + "           </td>\n"
                    + "           </tr>\n"
                    + "         </table>\n");
            Q2.closeCursor();
            writePageFooter(request, response, session, dbConnection);
        } else {
            //if Q2 is not found an error may occur   
            String ID2 = getSafeParameter(request, "ID");
            QueryResult Q2 = dbConnection.query("SELECT * FROM `mailtemplate` where `SenderID`=" + session.getUserId() + "  and `ID`='" + ID2 + "'");
            Q2.next();
            // The path is built from the same ClientResPath/ClientRes/ folder the create page
            // writes to, joined with the file name stored in Path.
            String templateFile = session.context.getValue("ClientResPath") + "/ClientRes/" + Q2.getString("Path");
            // The file's contents are written straight to the response writer.
            writeFileContents(out, templateFile);
            Q2.closeCursor();
        }
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page IMail_sentdetails";
    }
}
