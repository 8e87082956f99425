package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_View", urlPatterns = {"/RawM_View", "/RawM_View.jsp", "/RawM_View.php"})
public class RawMaterialViewServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest p1, HttpServletResponse p2, DatabaseConnection oz_conn, UserSession oz_usersession) {

        String c = "";
        String cacheName = getIdPrefix(p1);

        PrintWriter out = p2.getWriter();
        setupResponse(p1, p2);

        initSession(p1, p2, oz_usersession, oz_conn);

        checkPermissions(p1, p2, oz_usersession, oz_conn, "120,121", true);

        switch (toInt(p1.getAttribute("outputMode").toString())) {
            case 0: {//normal html

                beginPage(p1, p2);

                writePageHeader(p1, p2, oz_usersession, oz_conn);

                write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Raw Material:::</span> View RawMaterials</h1>\n");

                writeMenu(p1, p2, oz_usersession);
                writeNavigation(p1, p2, oz_usersession);

                write(out, "<p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + cacheName + "searchid','" + cacheName + "minusa')\"><span >SEARCH </span>"
                        + "<img  id=\"" + cacheName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "\t\t\t<div id=\"" + cacheName + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">\n"
                        + "\n"
                        + " \n"
                        + "<form  method=\"post\" class=\"right\"  xslt=\"RawM_View.xsl\" target=\"" + cacheName + "datatarget\">\n"
                        + " \n"
                        + "  <label>RawMaterial ID: <input name=\"ID\" type=\"text\"  value=\"");

                if (hasText(getParam(p1, "ID"))) {
                    write(out, getCleanParam(p1, "ID"));
                }
                write(out, "\" />  </label>\n"
                        + "  \n"
                        + "  <label>RawMaterial Name: <input name=\"Name\" type=\"text\"  value=\"");

                if (hasText(getParam(p1, "Name"))) {
                    write(out, getCleanParam(p1, "Name"));
                }
                write(out, "\" />  </label>\n"
                        + "  \n"
                        + "  \n"
                        + "  \n"
                        + "\n"
                        + "  \n"
                        + "  <label>Common Price: <input name=\"Price\" type=\"text\"  value=\"");

                if (hasText(getParam(p1, "Price"))) {
                    write(out, getCleanParam(p1, "Price"));
                }
                write(out, "\" />  </label>\n"
                        + "  \n"
                        + "  \n"
                        + "  \n"
                        + "\n"
                        + "  <label>Status: <input name=\"Status\" type=\"text\"  value=\"");

                if (hasText(getParam(p1, "Status"))) {
                    write(out, getCleanParam(p1, "Status"));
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
                writePageFooter(p1, p2, oz_usersession, oz_conn);

                break;
            }
            case 1: {//xml data

                if (isSet(getParam(p1, "save"))) {
                    String id = (hasText(getParam(p1, "ID"))) ? getCleanParam(p1, "ID") : "";
                    String fname = (hasText(getParam(p1, "Name"))) ? getCleanParam(p1, "Name") : "";
                    String fcp = (hasText(getParam(p1, "Price"))) ? getCleanParam(p1, "Price") : "";
                    String fst = (hasText(getParam(p1, "Status"))) ? getCleanParam(p1, "Status") : "";

                    QueryBuilder qo = getQueryOptions(p1, oz_usersession);

                    String sql = "SELECT " + qo.selectPrefix() + "* FROM `rawmaterials` where   1>0";
                    if (isSet(id)) {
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
                    sql += " " + qo.limit;

                    QueryResult qr = oz_conn.executeQuery(sql);

                    int sn = 0;
                    int fs = 0;
                    boolean canSeePrice = hasPermission(p1, p2, oz_usersession, oz_conn, "243", false);
                    if (canSeePrice) {
                        fs = 1;
                    }
                    write(out, "<data>\n" + buildRecordNavigation(oz_usersession, oz_conn, qo, sql) + "<CanPrice>" + fs + "</CanPrice>");
                    while (qr.next()) {
                        sn++;

                        write(out, "<Result SN=\"" + sn + "\" \n"
                                + "ID=\"" + qr.getString("ID") + "\" \n"
                                + "Status=\"" + qr.getString("Status") + "\" \n"
                                + "Name=\"" + escapeStoredText(qr.getString("Name")) + "\" \n"
                                + "Measure=\"" + escapeStoredText(qr.getString("Measure")) + "\" \n"
                                + " \t\t\t\t\tCurrency=\" " + oz_usersession.getCurrency() + "  \" \n"
                                + ((fs == 1) ? ("\t\tPrice=\"" + formatPrice(qr.getString("Price")) + "\" \n") : "")
                                + "ReOderLevel=\"" + qr.getString("ReOderLevel") + "\" \n"
                                + "\n"
                                + "/>\t");
                    }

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
