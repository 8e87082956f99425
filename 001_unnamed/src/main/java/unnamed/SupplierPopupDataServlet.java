/*
 * Answers the supplier search form with an XML-like `<data>` document listing suppliers with
 * Status 1 that match the posted filters. Each optional parameter adds one condition: ID must
 * match exactly, while the other fields match as substrings through LIKE. When the
 * SupplierAttachedToLocation setting is 1, a location condition is also added. Access to module
 * "246" decides whether the balance, credit limit and last transaction fields appear in each row,
 * and a CanFinInfo element reports that choice to the client. A Totals element with the row count
 * closes the document.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_Popgeter", urlPatterns = {"/Supp_Popgeter", "/Supp_Popgeter.jsp", "/Supp_Popgeter.php"})

public class SupplierPopupDataServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {
        QueryResult rs = null;
        String sqlstring = "";

        getScriptName(request);
        PrintWriter out = response.getWriter();
        writeHeaders(request, response);
        writeNavigation(request, response, session, db);

        checkParam(request, "ID");
        checkParam(request, "ContactName");
        checkParam(request, "CompanyName");
        checkParam(request, "Address");
        checkParam(request, "State_Region");
        checkParam(request, "Country");
        checkParam(request, "Email");
        checkParam(request, "Website");
        String locationfilter = "";
        // The location filter is fetched only when this setting is 1, and the same check is
        // repeated before it is added to the query. A blank filter adds no condition.
        if (session.getSettingInt("SupplierAttachedToLocation") == 1) {
            locationfilter = getLocationFilter(request, response, session, db);

        }

        // A parameter becomes a filter only when isValidString accepts its raw value. The form
        // from getSqlParam is then what gets embedded; otherwise the empty string leaves that
        // condition out.
        String filter_ID = (isValidString(getParamRaw(request, "ID")) ? getSqlParam(request, "ID") : "");
        String filter_ContactName = (isValidString(getParamRaw(request, "ContactName")) ? getSqlParam(request, "ContactName") : "");
        String filter_CompanyName = (isValidString(getParamRaw(request, "CompanyName")) ? getSqlParam(request, "CompanyName") : "");
        String filter_Address = (isValidString(getParamRaw(request, "Address")) ? getSqlParam(request, "Address") : "");
        String filter_State_Region = (isValidString(getParamRaw(request, "State_Region")) ? getSqlParam(request, "State_Region") : "");
        String filter_Country = (isValidString(getParamRaw(request, "Country")) ? getSqlParam(request, "Country") : "");
        String filter_Email = (isValidString(getParamRaw(request, "Email")) ? getSqlParam(request, "Email") : "");
        String filter_Website = (isValidString(getParamRaw(request, "Website")) ? getSqlParam(request, "Website") : "");

        // Every query keeps Status=1. Each filter is appended with "and", so several filters
        // narrow the result together.
        sqlstring = "SELECT * FROM `suppliers` where  "
                + " `Status`=1";

        if (isNotBlank(filter_ID)) {
            // ID is compared with = inside quotes, so it needs an exact value rather than a
            // fragment.
            sqlstring += " and   `ID` = '" + filter_ID + "' ";
        }
        if (isNotBlank(filter_ContactName)) {
            // The % on both sides makes this a substring match: a value of "an" matches any
            // contact name containing "an" anywhere.
            sqlstring += " and   `ContactName` LIKE '%" + filter_ContactName + "%' ";
        }
        if (isNotBlank(filter_CompanyName)) {
            sqlstring += " and   `CompanyName` LIKE '%" + filter_CompanyName + "%' ";
        }
        if (isNotBlank(filter_Address)) {
            sqlstring += " and   `Address` LIKE '%" + filter_Address + "%' ";
        }
        if (isNotBlank(filter_State_Region)) {
            sqlstring += " and   `State_Region` LIKE '%" + filter_State_Region + "%' ";
        }
        if (isNotBlank(filter_Country)) {
            sqlstring += " and   `Country` LIKE '%" + filter_Country + "%' ";
        }
        if (isNotBlank(filter_Email)) {
            sqlstring += " and   `Email` LIKE '%" + filter_Email + "%' ";
        }
        if (isNotBlank(filter_Website)) {
            sqlstring += " and   `Website` LIKE '%" + filter_Website + "%' ";
        }
        if (session.getSettingInt("SupplierAttachedToLocation") == 1) {
            if (isNotBlank(locationfilter)) {
                // The location value is appended without quotes, unlike the text filters above.
                sqlstring += " and `LocationID`=" + locationfilter;
            }
        }

        rs = db.executeTable(sqlstring);
        int sn = 0;

        // The same access result controls both the CanFinInfo flag and which attributes each row
        // carries.
        boolean canfininfo = hasModuleAccess(request, response, session, db, "246", false);

        // CanFinInfo is empty when access is granted and holds "hide" when it is not.
        writeText(out, "  <data>\n"
                + "                      <ContactNameLabel>Contact Name</ContactNameLabel>\n"
                + "           <CompanyNameLabel>Company Name</CompanyNameLabel>\n"
                + "<CanFinInfo>" + (canfininfo ? "" : "hide") + "</CanFinInfo>");
        while (rs.next()) {

            sn++;
            int indebt = 0;

            // Indept is 1 only for a negative CurrentBal; zero and positive balances give 0.
            if (rs.getDoubleValue("CurrentBal") < 0) {
                indebt = 1;

            }

            // Name, mobile, address, region and country values pass through escapeXml, while ID
            // and the financial values are written as returned. When canfininfo is false, the four
            // financial attributes are left out entirely rather than blanked.
            writeText(out, "<Result SN=\"" + sn + "\" Indept=\"" + indebt + "\"\n"
                    + " \t\t\t\t\tID=\"" + rs.getString("ID") + "\" \n"
                    + " \t\t\t\t\tContactName=\"" + escapeXml(rs.getString("ContactName")) + "\" \n"
                    + " \t\t\t\t\tCompanyName=\"" + escapeXml(rs.getString("CompanyName")) + "\" \n"
                    + " \t\t\t\t\tMobileNumber=\"" + escapeXml(rs.getString("MobileNumber")) + "\" \n"
                    + (canfininfo ? " \t\t\t\t\tLastTransDate=\"" + rs.getString("LastTransDate") + "\"\n"
                            + " \t\t\t\t\tCurrency=\" " + session.getCurrencyHtmlEntity() + "  \" \n"
                            + " \t\t\t\t\tCurrentBal=\"" + formatNumberDigits(rs.getString("CurrentBal"), 2) + "\" \n"
                            + " \t\t\t\t\tCreditLimit=\"" + formatNumberString(rs.getString("CreditLimit")) + "\" \n" : "")
                    + " \t\t\t\t\tAddress=\"" + escapeXml(rs.getString("Address")) + "\"\n"
                    + " \t\t\t\t\tState_Region=\"" + escapeXml(rs.getString("State_Region")) + "\" \n"
                    + " \t\t\t\t\tCountry=\"" + escapeXml(rs.getString("Country")) + "\" \n"
                    + " \t\t\t\t/>\t");
        }
        rs.dispose();
        // TotalSuppliers equals the number of `<Result>` rows written above, because sn is raised
        // once per row.
        writeText(out, "  <Totals TotalSuppliers=\"" + formatLong(sn) + "\"/>\n"
                + "         </data>\n");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_Pop" + "geter";
    }
}
