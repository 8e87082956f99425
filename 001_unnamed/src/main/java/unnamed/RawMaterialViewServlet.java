/*
 * Serves a raw-material listing in two forms chosen by the request attribute outputMode. Each
 * request first sets up the response, initialises the session and checks permissions. Mode 0
 * writes an HTML page whose search form is prefilled from the request and posts into an empty
 * result div on that page. Mode 1, only when a save parameter is present, builds a filtered SQL
 * query over the rawmaterials table and writes matching rows as XML, with prices included only for
 * users holding one extra permission. The form's xslt attribute names RawM_View.xsl.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns map to this one servlet, so the same handler serves each of these paths.
 */
@WebServlet(name = "RawM_View", urlPatterns = {"/RawM_View", "/RawM_View.jsp", "/RawM_View.php"})
public class RawMaterialViewServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {

        String c = "";
        // The prefix is put in front of every element ID written below, so the toggle call and the
        // form's target refer to this page's own elements.
        String cacheName = getIdPrefix(request);

        PrintWriter out = response.getWriter();
        setupResponse(request, response);

        initSession(request, response, session, db);

        // This check runs before the switch, so both the HTML and the XML branch come after it.
        checkPermissions(request, response, session, db, "120,121", true);

        // The outputMode attribute must already be set on the request, because toString is called
        // on it directly. Its value is converted with toInt, and any value other than 0 or 1
        // reaches default and writes nothing.
        switch (toInt(request.getAttribute("outputMode").toString())) {
            case 0: {//normal html

                beginPage(request, response);

                writePageHeader(request, response, session, db);

                write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Raw Material:::</span> View RawMaterials</h1>\n");

                writeMenu(request, response, session);
                writeNavigation(request, response, session);

                // The form posts into the frame named prefix plus "datatarget", which matches the
                // id of the div written at the end of this branch.
                write(out, "<p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + cacheName + "searchid','" + cacheName + "minusa')\"><span >SEARCH </span>"
                        + "<img  id=\"" + cacheName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "\t\t\t<div id=\"" + cacheName + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">\n"
                        + "\n"
                        + " \n"
                        + "<form  method=\"post\" class=\"right\"  xslt=\"RawM_View.xsl\" target=\"" + cacheName + "datatarget\">\n"
                        + " \n"
                        + "  <label>RawMaterial ID: <input name=\"ID\" type=\"text\"  value=\"");

                // Each field is prefilled only when the raw parameter has text, and in that case
                // the cleaned value is written.
                if (hasText(getParam(request, "ID"))) {
                    write(out, getCleanParam(request, "ID"));
                }
                write(out, "\" />  </label>\n"
                        + "  \n"
                        + "  <label>RawMaterial Name: <input name=\"Name\" type=\"text\"  value=\"");

                if (hasText(getParam(request, "Name"))) {
                    write(out, getCleanParam(request, "Name"));
                }
                write(out, "\" />  </label>\n"
                        + "  \n"
                        + "  \n"
                        + "  \n"
                        + "\n"
                        + "  \n"
                        + "  <label>Common Price: <input name=\"Price\" type=\"text\"  value=\"");

                if (hasText(getParam(request, "Price"))) {
                    write(out, getCleanParam(request, "Price"));
                }
                write(out, "\" />  </label>\n"
                        + "  \n"
                        + "  \n"
                        + "  \n"
                        + "\n"
                        + "  <label>Status: <input name=\"Status\" type=\"text\"  value=\"");

                if (hasText(getParam(request, "Status"))) {
                    write(out, getCleanParam(request, "Status"));
                }
                write(out, "\" />  </label>\n"
                        + "\n"
                        + " \n"
                        + "\n"
                        + " \n"
                        + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n"
                        + "</form>\n"
                        + "</div>\n"
                        + " <div id=\"" + cacheName + "datatarget\" class=\"datatarget\"> </div>  \n");
                writePageFooter(request, response, session, db);

                break;
            }
            case 1: {//xml data

                // Without a save parameter, mode 1 writes no output at all.
                if (isSet(getParam(request, "save"))) {
                    // Missing or blank filters become empty strings, so the isSet checks below
                    // leave them out of the query.
                    String id = (hasText(getParam(request, "ID"))) ? getCleanParam(request, "ID") : "";
                    String fname = (hasText(getParam(request, "Name"))) ? getCleanParam(request, "Name") : "";
                    String fcp = (hasText(getParam(request, "Price"))) ? getCleanParam(request, "Price") : "";
                    String fst = (hasText(getParam(request, "Status"))) ? getCleanParam(request, "Status") : "";

                    QueryBuilder qo = getQueryOptions(request, session);

                    // The always-true condition 1>0 lets each filter be added with a plain " and "
                    // prefix, whichever filters are present.
                    String sql = "SELECT " + qo.selectPrefix() + "* FROM `rawmaterials` where   1>0";
                    if (isSet(id)) {
                        // ID and Status must match exactly, while Name and Price match as
                        // substrings. For example, Name "oil" adds `Name` LIKE '%oil%'.
                        sql += " and   `ID` = '" + escapeSqlLiteral(id) + "' ";
                    }
                    if (isSet(fname)) {
                        sql += " and   `Name` LIKE '%" + escapeSqlLiteral(fname) + "%' ";
                    }
                    if (isSet(fcp)) {
                        sql += " and   `Price` LIKE '%" + escapeSqlLiteral(fcp) + "%' ";
                    }
                    if (isSet(fst)) {
                        sql += " and   `Status` = '" + escapeSqlLiteral(fst) + "' ";
                    }
                    // The limit clause from the query options is appended last, after every
                    // filter.
                    sql += " " + qo.limit;

                    QueryResult qr = db.executeQuery(sql);

                    int sn = 0;
                    int fs = 0;
                    // Permission 243 sets fs to 1. The CanPrice element tells the client whether
                    // Price attributes will appear.
                    boolean canSeePrice = hasPermission(request, response, session, db, "243", false);
                    if (canSeePrice) {
                        fs = 1;
                    }
                    // The navigation block is built from the same filtered SQL that is used for
                    // the rows.
                    write(out, "<data>\n" + buildRecordNavigation(session, db, qo, sql) + "<CanPrice>" + fs + "</CanPrice>");
                    while (qr.next()) {
                        // Serial numbers start at 1 for the first row written in this response.
                        sn++;

                        write(out, "<Result SN=\"" + sn + "\" \n"
                                + "ID=\"" + qr.getString("ID") + "\" \n"
                                + "Status=\"" + qr.getString("Status") + "\" \n"
                                + "Name=\"" + escapeStoredText(qr.getString("Name")) + "\" \n"
                                + "Measure=\"" + escapeStoredText(qr.getString("Measure")) + "\" \n"
                                + " \t\t\t\t\tCurrency=\" " + session.getCurrency() + "  \" \n"
                                + ((fs == 1) ? ("\t\tPrice=\"" + formatPrice(qr.getString("Price")) + "\" \n") : "")
                                + "ReOderLevel=\"" + qr.getString("ReOderLevel") + "\" \n"
                                + "\n"
                                + "/>\t");
                    }

                    // The total counts only the rows written in this response, so the limit clause
                    // caps it.
                    write(out, " <Totals TotalRawMaterials=\"" + formatNumber((double) sn) + "\"/>\n"
                            + "        </data>\n");

                    qr.close();

                }

                break;
            }
            default:
                break;
        }

    }

    // Backslashes are doubled and single quotes are doubled, so a'b\c becomes a''b\\c inside the
    // quoted literal.
    private static String escapeSqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns a short description of the servlet.
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_View";
    }
}
