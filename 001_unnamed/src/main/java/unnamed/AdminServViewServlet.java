/*
 * Serves the admin service list in two modes chosen by the request's outputMode attribute. Mode 0
 * writes an HTML page whose search form refills each field from the request and sends results to a
 * datatarget div. Mode 1 writes an XML <data> fragment of matching services, but only when a save
 * parameter is present. Mode 1 gathers the non-blank fields into a column-keyed map,
 * SqlBuilder.buildServicesQuery turns that map into the query body, and QueryBuilder adds the
 * select prefix and the page limit. The header, session check and navigation calls run for every
 * mode, before the switch.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
        name = "Admin_ServView",
        urlPatterns = {"/Admin_ServView",
                "/Admin_ServView.jsp", "/Admin_ServView.php"})
public class AdminServViewServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession s)  throws java.io.IOException {
        String sql = "";
        final String scriptname = getScriptName(request);
        final PrintWriter out = response.getWriter();

        setHeaders(request, response);
        verifySession(request, response, s, db);
        writeNavigation(request, response, s, db, "2", true);

        // outputMode 0 renders the page, 1 returns the XML data
        switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
            // HTML mode writes the heading, status messages, search box, the search form and then
            // its empty result container, in that order.
            case 0:
                // Cache headers and the nav links are written only for the HTML view, never for
                // the XML fragment.
                setCacheHeaders(request, response);
                writeNavLinks(request, response, s, db);
                // display the HTML

                // custom header
                writeText(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span> View " + s.getServiceLabel() + "s</h1>\n");

                writeStatusMessages(request, response, s);

                // write the search box if any
                writeSearchBox(request, response, s);
                // Element ids are prefixed with scriptname, so the toggle call, the form's target
                // and the result div all point at this page's own elements; a scriptname of X
                // gives Xsearchid, Xminusa and Xdatatarget.
                writeText(out, "<p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptname + "searchid','" + scriptname + "minusa')\"><span >SEARCH </span><img  id=\"" + scriptname + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" +
                        "\t\t\t<div id=\"" + scriptname + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">\n" +
                        "\n" +
                        " \n" +
                        "<form  method=\"post\" class=\"right\"  xslt=\"Admin_ServView.xsl\" target=\"" + scriptname + "datatarget\">\n" +
                        " \n" +
                        "  <label>" + s.getServiceLabel() + " ID: <input name=\"ServiceID\" type=\"text\"  value=\"");
                // Each input's value attribute is left open by the literal before it and filled
                // only when the parameter is valid, so a resubmitted form keeps what was typed;
                // otherwise the value stays empty.
                if (isValidString(getParamRaw(request, "ServiceID"))) {
                    writeText(out, getHtmlParamRaw(request, "ServiceID"));
                }

                writeText(out, "\" />  </label>\n" +
                        "  \n" +
                        "  <label>" + s.getServiceLabel() + " Name: <input name=\"Name\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "Name"))) {
                    writeText(out, getHtmlParamRaw(request, "Name"));
                }

                writeText(out, "\" />  </label>\n" +
                        "  \n" +
                        "  <label>Description: <input name=\"Description\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "Description"))) {
                    writeText(out, getHtmlParamRaw(request, "Description"));
                }

                writeText(out, "\" />  </label>\n" +
                        "  \n" +
                        " \n" +
                        "  \n" +
                        "  \n" +
                        "\n" +
                        "  \n" +
                        "  <label>Price: <input name=\"Price\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "Price"))) {
                    writeText(out, getHtmlParamRaw(request, "Price"));
                }

                writeText(out, "\" />  </label>\n" +
                        "  \n" +
                        "  \n" +
                        "  \n" +
                        "\n" +
                        "  <label>Status: <input name=\"Status\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "Status"))) {
                    writeText(out, getHtmlParamRaw(request, "Status"));
                }

                writeText(out, "\" />  </label>\n" +
                        "  <label>Supplier: <input name=\"Supplier\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "Supplier"))) {
                    writeText(out, getHtmlParamRaw(request, "Supplier"));
                }

                writeText(out, "\" />  </label>\n" +
                        "  <label>Supplier ID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "SupplierID"))) {
                    writeText(out, getHtmlParamRaw(request, "SupplierID"));
                }

                writeText(out, "\" />  </label>\n" +
                        "\n" +
                        " \n" +
                        "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n" +
                        "  \n" +
                        "</form>\n" +
                        "</div>\n" +
                        " <div id=\"" + scriptname + "datatarget\" class=\"datatarget\"> </div>  \n");

                // writeFooterIfBhtml decides whether a footer is written, and the break keeps mode
                // 0 from running into the XML branch.
                writeFooterIfBhtml(request, response, s, db);
                break; //end of view output

            // XML mode writes nothing at all unless the save parameter is non-blank.
            case 1:
                // Every field starts empty, so a field with an invalid parameter adds no filter.
                String ServiceIDList = "", Name = "", Description = "", Price = "", Status = "", Supplier = "", SupplierID = "", saveparam = "";

                saveparam = getParamRaw(request, "save");

                if (isNotBlank(saveparam)) {
                    // The ServiceID field fills the ID key of the filter map, while every other
                    // field uses its own name as key.
                    if (isValidString(getParamRaw(request, "ServiceID"))) {
                        ServiceIDList = getHtmlParamRaw(request, "ServiceID");
                    } else {
                        ServiceIDList = "";
                    }
                    if (isValidString(getParamRaw(request, "Name"))) {
                        Name = getHtmlParamRaw(request, "Name");
                    } else {
                        Name = "";
                    }
                    if (isValidString(getParamRaw(request, "Description"))) {
                        Description = getHtmlParamRaw(request, "Description");
                    } else {
                        Description = "";
                    }
                    if (isValidString(getParamRaw(request, "Price"))) {
                        Price = getHtmlParamRaw(request, "Price");
                    } else {
                        Price = "";
                    }
                    if (isValidString(getParamRaw(request, "Status"))) {
                        Status = getHtmlParamRaw(request, "Status");
                    } else {
                        Status = "";
                    }
                    if (isValidString(getParamRaw(request, "Supplier"))) {
                        Supplier = getHtmlParamRaw(request, "Supplier");
                    } else {
                        Supplier = "";
                    }
                    if (isValidString(getParamRaw(request, "SupplierID"))) {
                        SupplierID = getHtmlParamRaw(request, "SupplierID");
                    } else {
                        SupplierID = "";
                    }

                    // begin filtering form parameters
                    // pass the below filtered variables into the query
                    Map<String, String> filterMap = new HashMap<String, String>();
                    // Only non-blank values become map entries, so an empty form gives an empty
                    // map. Unlike in the popup getter, Status is an optional filter here and not a
                    // fixed condition.
                    if (isNotBlank(ServiceIDList)) {
                        filterMap.put("ID", ServiceIDList);
                    }
                    if (isNotBlank(Name)) {
                        filterMap.put("Name", Name);
                    }
                    if (isNotBlank(Description)) {
                        filterMap.put("Description", Description);
                    }
                    if (isNotBlank(Price)) {
                        filterMap.put("Price", Price);
                    }
                    if (isNotBlank(Status)) {
                        filterMap.put("Status", Status);
                    }
                    if (isNotBlank(Supplier)) {
                        filterMap.put("Supplier", Supplier);
                    }
                    if (isNotBlank(SupplierID)) {
                        filterMap.put("SupplierID", SupplierID);
                    }

                    // One QueryBuilder supplies both the prefix placed right after SELECT and the
                    // limit appended after the query body.
                    final QueryBuilder qp = buildPageNavigation(request, s);
                    // The string from buildServicesQuery is joined straight after the prefix, so
                    // it must start with what follows SELECT.
                    sql = "SELECT " + qp.getSelectPrefix() + SqlBuilder.buildServicesQuery(filterMap);
                    sql += " " + qp.limit;

                    // finished setting up query //begin executing//

                    final QueryResult rs = db.executeQuery(sql);

                    // write the start of the xml data
                    writeText(out, "<data>\n" + buildRecordNavigation(s, db, qp, sql) +
                            "<Tax>" + s.getSettingInt("TaxEnabled") + "</Tax>" +
                            "<PA>" + s.getSettingInt("UseProductsAttributes") + "</PA>");

                    // Counts the rows on this page; it numbers each SN from 1 and is later written
                    // as TotalServices.
                    int counter = 0;

                    while (rs.next()) {
                        // Name, Description, Supplier and SupplierName pass through
                        // escapeStoredText, while ID, Status, Taxable and SupplierID are written
                        // as returned. Price and CPrice go through formatNumberDigits with 2
                        // digits, and ThumbImage goes through nullToEmptyValue.
                        writeText(out, "<Result SN=\"" + (++counter) + "\" \n" +
                                "ID=\"" + rs.getString("ID") + "\" \n" +
                                "Status=\"" + rs.getString("Status") + "\" \n" +
                                "Taxable=\"" + rs.getString("Taxable") + "\" \n" +
                                "Name=\"" + escapeStoredText(rs.getString("Name")) + "\" \n" +
                                " \t\t\t\t\tCurrency=\" " + s.getCurrencyHtmlEntity() + "  \" \n" +
                                "Price=\"" + formatNumberDigits(rs.getString("Price"), 2) + "\" \n" +
                                "CPrice=\"" + formatNumberDigits(rs.getString("CPrice"), 2) + "\" \n" +
                                "Description=\"" + escapeStoredText(rs.getString("Description")) + "\" \n" +
                                "Supplier=\"" + escapeStoredText(rs.getString("Supplier")) + "\" \n" +
                                "SupplierName=\"" + escapeStoredText(rs.getString("SupplierName")) + "\" \n" +
                                "SupplierID=\"" + rs.getString("SupplierID") + "\" \n" +
                                "ThumbImage=\"" + nullToEmptyValue(rs.getString("ThumbImage")) + "\" \n" +
                                "\n" +
                                "/>\t");

                    }

                    // end the look for the results

                    writeText(out, " <Totals TotalServices=\"" + formatLong(counter) + "\"/>\n" +
                            "        </data>\n");

                    // Closed inside the save branch, the only place the result set is opened.
                    rs.close();
                }  //end of if saveparam <>""

                break;
            // Any other outputMode value writes nothing beyond the navigation output.
            default:
                break;
        }// end switch outputmode
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_ServView";
    }
}
