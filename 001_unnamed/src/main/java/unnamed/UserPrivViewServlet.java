/*
 * Serves a search page for the current user's pre-defined privilege groups, in two modes chosen by
 * the outputMode request attribute. Mode 0 writes the HTML shell: a search form naming an XSL
 * stylesheet and a target element. It echoes any ID or Description already in the request. Mode 1
 * answers a save request with a data block. The block holds navigation from buildRecordNavigation,
 * one Result element per matching prepriv row owned by the session's UID, and a Totals element.
 * Any other mode writes nothing after the header and access checks.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserPriv_View", urlPatterns = {
    "/Admin_UserPriv_View",
    "/Admin_UserPriv_View.jsp",
    "/Admin_UserPriv_View.php"
})
public class UserPrivViewServlet extends BaseServlet {
    
    @Override
    @lombok.SneakyThrows
    public void writePage(HttpServletRequest request,
                          HttpServletResponse response,
                          DatabaseConnection db,
                          UserSession session) {
        String operation = "";
        String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        writeStart(request, response);
        writeHeader(request, response, session, db);
        // The second check, with its last flag set to true, runs only when the first one returns
        // false.
        if (! checkAccess(request, response, session, db, "20", false)) {
            checkAccess(request, response, session, db, "22", true);
        }
        QueryResult result;
        String fId, fDescription;
        // The attribute has to be set, since toString is called on it directly. A parsed value
        // other than 0 or 1 takes the default branch and writes nothing more.
        switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
            case 0: //default mode
                setCacheHeaders(request, response);
                writeMenu(request, response, session, db);
                write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span> View Pre-defined Privileges</h1>\n");
                writeStatusMessages(request, response, session);
                writeTopBar(request, response, session);
                // Every id here is prefixed with scriptName. The toggle call, the minus image, the
                // search div and the form's target all refer to each other through these prefixed
                // ids.
                write(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "searchid','" + scriptName + "minusa')\"><span >SEARCH </span><img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "\n"
                        + "                            <div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">\n"
                        + "\n"
                        + "                \n"
                        + "\n"
                        + "                 \n"
                        + "\n"
                        + "                <form  method=\"post\" class=\"right\"  xslt=\"Admin_UserPriv_View.xsl\" target=\"" + scriptName + "datatarget\">\n"
                        + "\n"
                        + "                 \n"
                        + "\n"
                        + "                  <label>ID: <input name=\"ID\" type=\"text\"  value=\"");
                // The ID box is prefilled only when the request already carries a valid ID.
                // Otherwise its value is just the trailing space written next.
                if (isValidString(getParamRaw(request, "ID"))) {
                    write(out, getHtmlParamRaw(request, "ID"));
                }
                write(out, " \" />  </label>\n"
                        + "\n"
                        + "                  \n"
                        + "\n"
                        + "                  <label>Description: <input name=\"Description\" type=\"text\"  value=\" ");
                if (isValidString(getParamRaw(request, "Description"))) {
                    write(out, getHtmlParamRaw(request, "Description"));
                }
                write(out, " \" />  </label>\n"
                        + "\n"
                        + "                  \n"
                        + "\n"
                        + "                  \n"
                        + "\n"
                        + "                 \n"
                        + "\n"
                        + "                    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "\n"
                        + "                  \n"
                        + "\n"
                        + "                </form>\n"
                        + "\n"
                        + "                </div>                         \n"
                        + "\n"
                        + "                  <div id=\"" + scriptName + "datatarget\" class=\"datatarget\"></div>   \n");
                writeFooterIfBhtml(request, response, session, db);
                break;
            case 1: //data output
                // Mode 1 produces data only for requests carrying save. Without it, this branch
                // writes nothing.
                if (isValidString(getParamRaw(request, "save") )) {
                    if (isValidString(getParamRaw(request, "ID"))) {
                        // A missing filter becomes an empty string, which the isNotBlank checks
                        // below keep out of the WHERE clause.
                        fId = getHtmlParamRaw(request, "ID");
                    } else {
                        fId = "";
                    }
                    if (isValidString(getParamRaw(request, "Description"))) {
                        fDescription = getHtmlParamRaw(request, "Description");
                    } else {
                        fDescription = "";
                    }
                    // qo supplies the select prefix and the limit clause that page the result.
                    QueryBuilder qo = buildPageNavigation(request, session);
                    StringBuilder sWhere = new StringBuilder();
                    // The owner condition is always present. Example: ID 5 and Description adm
                    // produce UserID = uid and ID = '5' and Description LIKE '%adm%', followed by
                    // the limit.
                    sWhere.append("SELECT ").append(qo.getSelectPrefix()).append("* FROM `prepriv` where   `UserID` =").append(session.getUid());
                    if (isNotBlank(fId)) {
                        sWhere.append(" and   `ID` = '").append(fId).append("' ");
                    }
                    if (isNotBlank(fDescription)) {
                        sWhere.append(" and   `Description` LIKE '%").append(fDescription).append("%' ");
                    }
                    sWhere.append(" ").append(qo.limit);
                    String sQuery = sWhere.toString();
                    int nTotalCount = 0;
                    result = db.executeQuery(sQuery);

                    // Navigation is built from the same query string, so it pages over the same
                    // filtered set.
                    String sPageNav = buildRecordNavigation(session, db, qo, sQuery);
                    write(out, " <data>" + sPageNav);
                    while (result.next()) {
                        // SN counts from 1 within this page. Because the query is limited, the
                        // TotalPriv written below is the number of rows on this page, not the
                        // count across all pages.
                        nTotalCount++;
                        StringBuilder sWriteData = new StringBuilder();
                        sWriteData.append("<Result SN=\"").append(nTotalCount).append("\"\n");
                        sWriteData.append("ID=\"").append(result.getString("ID")).append("\" \n");
                        sWriteData.append("Description=\"").append(result.getString("Description")).append("\" \n");
                        // The creation time is passed through formatDateTimeAmPmDefault before it
                        // is written into the attribute.
                        sWriteData.append("DateTimeCreated=\"").append(formatDateTimeAmPmDefault(result.getString("DateTimeCreated"))).append("\" \n");
                        sWriteData.append("/>\t");
                        write(out, sWriteData.toString());
                    }
                    result.close();
                    // Written even when no row matched, in which case TotalPriv is 0.
                    write(out, " <Totals TotalPriv=\"" + nTotalCount + "\"/>\n"
                            + "\n"
                            + "            </data>\n");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserPriv_View";
    }
}
