/*
 * Lists company budgets in two stages, chosen by the request's outputMode attribute. Mode 0
 * renders a page whose search form posts back to Fin_BudgetView.jsp, naming the datatarget div as
 * its target and Fin_BudgetView.xsl as its xslt. Mode 1 answers that post with a data XML document
 * of Result elements built from a filtered, limited budget query. Any other mode value matches no
 * case, so nothing is written after the access checks.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BudgetView", urlPatterns = {"/Fin_BudgetView", "/Fin_BudgetView.jsp", "/Fin_BudgetView.php"})
public class BudgetViewServlet extends BaseServlet {

    @Override
    public void processPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception { 

        String sod = "";
        QueryResult rs = null;
        //common prerequisites
        final String pref = scriptPrefix(request);
        PrintWriter out = response.getWriter();
	prepareResponse(request, response);

        //verify login
        verifyLogin(request, response, session, db);
        // Viewing needs any of the codes "60,61,62,63"; the narrower "60,61" check later only
        // decides the CanEdit flag.
        checkAnyAccessCode(request, response, session, db, "60,61,62,63", true);

        //setup
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {

            case 0:
                // full page with search form
                //controls apply
                applyControls(request, response);

                //set secondarys
                writeLayoutIfBhtml(request, response, session, db);

                write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View  " + session.getCompanyName() + " Budgets</h1>\n");

                //print controls
		printControls(request, response, session);
		printNotices(request, response, session);

                write(out, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + pref + "searchid','" + pref + "minusa')\"><span >SEARCH </span><img  id=\"" + pref + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>"
                        + " <div id=\"" + pref + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">"
                        + "<form  method=\"post\" class=\"right \" action=\"Fin_BudgetView.jsp\" target=\"" + pref + "datatarget\" xslt=\"Fin_BudgetView.xsl\">\n");

                // The location filter is offered for codes "60,63", the same codes mode 1 passes
                // to getLocationId.
                printLocationFilter(out, session, pref, "60,63");

                writeDateRangeChecked(request, response, "startDate", formatDateParts(-1,0,0), "", "stopDate", formatDateParts(1,0,0), "");

                write(out, " <label >Search Description: <input name=\"Description\" type=\"text\" size=\"50\"  value=\"");

                // The Description field is refilled with a previously submitted value when one is
                // present.
                if (hasValue(param(request, "Description"))) {
                    write(out, fetchParam(request, "Description"));
                }

                write(out, "\" />  </label>\n"
                        + "  \n"
                        + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n"
                        + "</form>\n"
                        + "</div>\n"
                        + "                     \n"
                        + "<div id=\"" + pref + "datatarget\" class=\"datatarget\"> </div>    \n");

		// Only mode 0 calls finishPage; mode 1 ends after the closing data tag.
		finishPage(request, response, session, db);
                break;

            case 1:
                // XML data for the search results
                //controls apply
		String startDate = getStartDate(request);
		String stopDate = getStopDate(request);
                
                //vars
                String Description = "";

                //accept inputs
                if (hasValue(param(request, "Description"))) {
                    Description = fetchParam(request, "Description");
                }
                
                //check roles
                String LocationID = getLocationId(request, response, session, db, "60,63");
                
                //do proc
                QueryBuilder Qo = queryOptions(request, session);
                StringBuilder query = new StringBuilder();
                query.append("SELECT ").append(Qo.getSelectPrefix()).append(SqlBuilder.buildBudgetQuery());

                // A budget matches only when it lies wholly inside the range: StartDate on or
                // after startDate and StopDate on or before stopDate. A budget that starts before
                // the range is left out even if it overlaps it.
                query.append(" and  ( `StartDate` >='").append(startDate).append("'").append(" and `StopDate` <='").append(stopDate).append("' )");

                if (isNotEmpty(Description)) {
                    // The wildcards on both sides make Description match as a substring.
                    query.append(" and  `Description` LIKE '%").append(Description).append("%'");
                }

                // No location condition is added when getLocationId returns an empty value.
                if (isNotEmpty(LocationID)) {
                    query.append(" and  `LocationID` = '").append(LocationID).append("'");
                }

                query.append(" order by `StartDate` DESC");
                // Qo.limit goes last, after the ordering. The full query text, limit included, is
                // also handed to buildRecordNavigation.
                query.append(" ").append(Qo.limit);

                rs = db.query(query.toString());

                //draw stuff
                int SN = 0;
                int TotalIncome = 0;
                b_data:
                write(out, " <data>" + buildRecordNavigation(session, db, Qo, query.toString()) + "<MO>"+session.getMultiOfficeLocation()+"</MO>");
                int f = 0;
                // Edit rights are checked once, so every Result in this response carries the same
                // CanEdit value, 1 or 0.
                boolean canEdit = checkAnyAccessCode(request, response, session, db, "60,61", false);
                while (rs.next()) {
                    SN++;

                    // Difference is computed per row; for example, income 1200 and expense 450
                    // give 750.00.
                    double Difference = (rs.getDouble("TargetIncome") - rs.getDouble("TargetExpense"));

                    write(out, "<Result SN=\"" + SN + "\"\n"
                            + "    \t\t\tID=\"" + rs.getString("ID") + "\" \n"
                            + "Description=\"" + rs.getString("Description") + "\" \n"
                            + "StartDate=\"" + formatDate(rs.getString("StartDate")) + "\" \n"
                            + "StopDate=\"" + formatDate(rs.getString("StopDate")) + "\" \n"
                            + "TargetIncome=\"" + formatNumber(rs.getString("TargetIncome"), 2) + "\" \n"
                            + "TargetExpense=\"" + formatNumber(rs.getString("TargetExpense"), 2) + "\" \n"
                            + "Difference=\"" + formatDecimal(Difference, 2) + "\" \n"
                            + "Currency=\"" + session.getCurrencySymbol(rs.getInt("Currency")) + "\"\n"
                            + "LocationID=\"" + rs.getString("LocationID") + "\"\n"
                            + "Location=\"" + rs.getString("Location") + "\"\n"
                            + "Type=\"" + rs.getString("Type") + "\"\n"
                            + "CanEdit=\"" + (canEdit ? 1 :0) + "\" \n"
                            + "/>\t");
                }

                //totals
                if (SN > 0) {
                    // SN counts only the rows returned by this limited query, and the Totals
                    // element is omitted when there are none.
                    write(out, "<Totals    Name=\"Total Budgets\" Value=\"" + formatCount(SN) + "\"/>");
                }

                write(out, " </data>");

                //close conn
                rs.close();
                
                break;
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BudgetView";
    }
}
