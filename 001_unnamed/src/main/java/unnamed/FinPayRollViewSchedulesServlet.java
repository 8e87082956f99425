/*
 * Serves the payroll schedules page in two modes, chosen by the outputMode request attribute. Mode
 * 0 writes a search form with date range, staff and registering-user inputs, which posts into a
 * target div and names an XSL file. Mode 1 turns those filters into a map for SqlBuilder and
 * writes each schedule as an XML Result element with gross pay, deductions, net pay and bank
 * details. It ends with Totals for the count and the three sums, and escapeAttribute encodes
 * values placed in attributes.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_PayRollViewSchedules", urlPatterns = {"/Fin_PayRollViewSchedules", "/Fin_PayRollViewSchedules.jsp", "/Fin_PayRollViewSchedules.php"})
public class FinPayRollViewSchedulesServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection JDAC, UserSession session){
        String scriptLine = "";

        String prefix = getPrefix(request);
        PrintWriter out = response.getWriter();
        // reuseable variables
        String locationId = null, startDate = null, stopDate = null, queryString = null;
        QueryResult rs = null;

        initRequest(request, response);
        loadSettings(request, response, session, JDAC);
        // The access check runs after settings load and before any output, for both modes, with
        // the same code as the scheduled-items pages.
        checkAccess(request, response, session, JDAC, "506", true);

        // 0 = search form page, 1 = xml data
        switch (parseOutputMode(request.getAttribute("outputMode").toString()))
        {
            case 0:
                {
                    
                    //Tittle of Page Here
                    beginPage(request, response);
                    renderMenu(request, response, session, JDAC);
                    // Mode 0 writes the header, the menu, this title, the toolbar and the filters,
                    // then the form, and then the footer through endPage.
                    write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Payroll Schedules </h1>\n");
                    renderToolbar(request, response, session);
                    renderFilters(request, response, session);
                    
                    // write search form
                    write(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH/SPECIFY DURATION</span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n\t\t\t<div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\"\">\n\n \n<form  method=\"post\" class=\"right " + (isNotEmpty(getParameter(request, "autosubmit")) ? "autosubmit" : "") + " \" target=\"" + prefix + "datatarget\" xslt=\"Fin_PayRollViewSchedules.xsl\" >\n");
                    // The currency hidden inputs and the date range fields go inside the form, so
                    // they post with the staff and user filters.
                    writeCurrencyHiddenInputs(out, session, prefix);
                    writeDateRangeEmpty(request, response);
                    // Submitted StaffID and UserID values are escaped before being written back
                    // into the value attributes, so the form shows the last search.
                    write(out, "  \n"                                
                            + "   <label>" + session.getStaffLabel() + "-ID:<input class=\" PopupControl\"  name=\"StaffID\"  popupclass=\"staffpicker\"   type=\"text\" value=\"" + (isNotNull(getParameter(request, "StaffID")) ? escapeAttribute(getParameterValue(request, "StaffID")) : "") + "\" />  </label>\n"                           
                            + "  <label>Registered By(" + session.getUserLabel() + "ID): <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"" + (isNotNull(getParameter(request, "UserID")) ? escapeAttribute(getParameterValue(request, "UserID")) : "") + "\" />"                           
                            + "  </label>\n"
                            + "  <input type=\"submit\" name=\"button\" id=\"button\" class=\"Button\" value=\"Fetch Data\" />\n  \n</form>\n</div>\n"
                            + "     <div id=\"" + prefix + "datatarget\" class=\"datatarget\"> </div>  \n");
                    
                    // Write footer
                    endPage(request, response, session, JDAC);
                    break;

                }
            case 1:
                {
                    // Get search dates
                    startDate = getStartDate(request);
                    stopDate = getStopDate(request);
                    // Each filter falls back to an empty string, and only non-empty values are put
                    // in the map, so blank fields add no entry.
                    locationId = resolveLocation(request, response, session, JDAC);
                    String vUserID = "", staffid = "";
                    vUserID = isNotNull(getParameter(request, "UserID")) ? getParameterValue(request, "UserID") : "";
                    staffid = isNotNull(getParameter(request, "StaffID")) ? getParameterValue(request, "StaffID") : "";
                    Map<String, String> mapParameters = new HashMap<String, String>();

                    //set parameters to be parsed 
                    if (isNotEmpty(locationId))
                    {
                        mapParameters.put("LocationID", locationId);
                    }
                    if (isNotEmpty(vUserID))
                    {
                        mapParameters.put("UserID", vUserID);
                    }
                    if (isNotEmpty(staffid))
                    {
                        mapParameters.put("StaffID", staffid);
                    }
                    if (isNotEmpty(startDate)) {mapParameters.put("startDate", startDate);}
                    if (isNotEmpty(stopDate)) {mapParameters.put("stopDate", stopDate);}
                    
                    // orderby is the only entry added regardless of input.
                    mapParameters.put("orderby", "1");

                    // build query
                    QueryBuilder qb = buildQueryOptions(request, session);
                    String selectColumns = qb.selectColumns();
                    // The schedules use buildPayrollSchedulesQuery rather than the scheduled-items
                    // builder; its text follows SELECT and the select columns.
                    String whereClause = SqlBuilder.buildPayrollSchedulesQuery(mapParameters);
                    String querySelect = "SELECT " + selectColumns + whereClause;
                    // qb.limit is appended after a space, and the same queryString is passed to
                    // buildRecordNavigation, whose output follows the opening data tag.
                    queryString = querySelect + " " + qb.limit;

                    // execute query
                    rs = JDAC.executeQuery(queryString);
                    // cnt numbers the rows from 1 and becomes Total Records; cd flips between 1
                    // and 0 on each row.
                    int cnt = 0, cd = 0;
                    //print xml data
                    write(out, "<data>" + buildRecordNavigation(session, JDAC, qb, queryString));
                    // The three sums cover only the rows returned by queryString, which includes
                    // qb.limit.
                    double grosspay = 0, totaldeductions = 0, netpay=0;
                    while (rs.next())
                    {
                        if (cd == 1)
                        {
                            cd = 0;
                        } else
                        {
                            cd = 1;
                        }
                        cnt++;
                        grosspay += rs.getDouble("GrossPay");
                        totaldeductions += rs.getDouble("TotalDeductions");
                        // Net pay is gross pay minus total deductions for each row; for example
                        // GrossPay 5000 and TotalDeductions 1200 add 3800, so netpay equals
                        // grosspay minus totaldeductions apart from floating-point rounding.
                        netpay += (rs.getDouble("GrossPay")-rs.getDouble("TotalDeductions"));
                        // Each row is one self-closing Result element. DateTime joins the DateTime
                        // and DateTime_ columns with a space before formatDateTime, money values
                        // carry the session currency with two decimals, and text columns pass
                        // through escapeAttribute.
                        write(out, "<Result SN=" + '"' + cnt + '"' + "\n"
                                + "ID=" + '"' + escapeAttribute(rs.getString("ID")) + '"' + " \n"
                                + "DateTime=" + '"' + formatDateTime(rs.getString("DateTime") + " " + rs.getString("DateTime_")) + '"' + " \n"
                                + "GrossPay=" + '"' + session.getCurrency() + " " + formatNumber(rs.getDouble("GrossPay"), 2) + '"' + " \n"
                                + "TotalDeductions=" + '"' + session.getCurrency() + " " + formatNumber(rs.getDouble("TotalDeductions"), 2) + '"' + " \n"
                                + "NetPay=" + '"' + session.getCurrency() + " " + formatNumber((rs.getDouble("GrossPay")-rs.getDouble("TotalDeductions")), 2) + '"' + " \n"
                                + "StaffID=" + '"' + escapeAttribute(rs.getString("StaffID")) + '"' + " \n" 
                                + "FullName=" + '"' + escapeAttribute(rs.getString("FullName")) + '"' + " \n" 
                                + "UserID=" + '"' + escapeAttribute(rs.getString("UserID")) + '"' + " \n" 
                                + "BankName=" + '"' + escapeAttribute(rs.getString("BankName")) + '"' + " \n" 
                                + "BankAccount=" + '"' + escapeAttribute(rs.getString("BankAccount")) + '"' + " \n" 
                                + "SortCode=" + '"' + escapeAttribute(rs.getString("SortCode")) + '"' + " \n"
                                + "\n"
                                + "/>\t");
                    }
                    // The result set is closed before the footers, which use only the sums and the
                    // count.
                    rs.close();
                    // write data footer values
                    write(out, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount(cnt) + "\"/>");
                    // Every money Totals carries the session currency, while the record count
                    // above has an empty Currency.
                    write(out, "<Totals Currency=\"" + session.getCurrency() + "\" Name=\"Sum Gross Pay\" Value=\"" + formatNumber(grosspay, 2) + "\"/>");
                    write(out, "<Totals Currency=\"" + session.getCurrency() + "\" Name=\"Sum Deductions\" Value=\"" + formatNumber(totaldeductions, 2) + "\"/>");
                    write(out, "<Totals Currency=\"" + session.getCurrency() + "\" Name=\"Sum NetPay\" Value=\"" + formatNumber(netpay, 2) + "\"/>");
                    // Closes the data element opened before the navigation output.
                    write(out, " </data>");//end xml data
                    break;
                }
            default:
                // Any other mode value leaves this method without output.
                break;
        }
    }

    // Uses the same encoding as the scheduled-items servlet: &, <, >, double quote and single
    // quote become entities, and null becomes an empty string; for example it's becomes it&#39;s.
    protected String escapeAttribute(String value)
    {
        if (value == null) {
            return "";
        }
        // Sized to the input length; the builder grows when entities lengthen the output.
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page Fin_PayRollViewSchedules";
    }
}
