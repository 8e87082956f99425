/*
 * Serves the supplier search in two modes chosen by the outputMode request attribute. Mode 0
 * writes the HTML search form, whose target and xslt attributes send results into the datatarget
 * div through Supp_View.xsl. Mode 1 reads the same form fields and turns them into a filtered
 * suppliers query. It then writes an XML data block with navigation, permission flags, one Result
 * per row and a total. Any other mode writes nothing after the navigation and access check.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.GregorianCalendar;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_View", urlPatterns = {"/Supp_View", "/Supp_View.jsp", "/Supp_View.php"})
public class SuppViewServlet extends BaseServlet {

  public SuppViewServlet() {
  }

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) throws Exception {
    String query_String = "";
    String scriptName = getScriptName(request);
    String pageName = "Supp_View";
    PrintWriter out = response.getWriter();
    setCacheHeaders(request, response);
    writeNavigation(request, response, session, connection);
    checkModuleAccess(request, response, session, connection, "108", true);
    // outputMode must already be set as a request attribute, because toString on a missing
    // attribute throws NullPointerException.
    switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
      case 1:
        //outputmode=1, we are writing the results of search in xml format
        String locAccessCondition = "";
        // The location condition is resolved only when suppliers are attached to locations, and
        // the same setting is checked again when it is appended.
        if (session.getSettingInt("SupplierAttachedToLocation") == 1) {
          locAccessCondition = resolveLocation(request, response, session, connection);
        }
        String ID = "";
        String Status = "";
        String LocationID = "";
        String ContactName = "";
        String CompanyName = "";
        String MobileNumber = "";
        String LastTransDate = "";
        String CurrentBal = "";
        int CurrentBall = 0;
        String readonly = null;
        // DateObject names the date column to filter on, and it is empty when the user chose None.
        String dateParameter = isNotEmpty(getParamRaw(request, "DateObject")) ? getParamEscaped(request, "DateObject") : "";
        String LowerDate = getDateFrom(request);
        String UpperDate = getDateTo(request);
        // The sign selects the balance filter. The form sends 1 for Creditors (CurrentBal > 0), -1
        // for Debtors (CurrentBal < 0) and 0 for Any (no filter).
        int curbal = isNotEmpty(getParamRaw(request, "CurrentBal")) ? parseIntParam(request, "CurrentBal") : 0;
        // ID is read with getParamEscaped, while the free-text fields below go through
        // getSqlParam.
        String IDD = isNotEmpty(getParamRaw(request, "ID")) ? getParamEscaped(request, "ID") : "";
        String ContactNamee = isNotEmpty(getParamRaw(request, "ContactName")) ? getSqlParam(request, "ContactName") : "";
        String CompanyNamee = isNotEmpty(getParamRaw(request, "CompanyName")) ? getSqlParam(request, "CompanyName") : "";
        String Addresss = isNotEmpty(getParamRaw(request, "Address")) ? getSqlParam(request, "Address") : "";
        String State_Regionn = isNotEmpty(getParamRaw(request, "State_Region")) ? getSqlParam(request, "State_Region") : "";
        String Countryy = isNotEmpty(getParamRaw(request, "Country")) ? getSqlParam(request, "Country") : "";
        String Emaill = isNotEmpty(getParamRaw(request, "Email")) ? getSqlParam(request, "Email") : "";
        String Websitee = isNotEmpty(getParamRaw(request, "Website")) ? getSqlParam(request, "Website") : "";
        // The QueryBuilder supplies the column prefix for the SELECT and the limit clause appended
        // at the end.
        QueryBuilder qb = buildPageNavigation(request, session);
        // "1>0" is always true, so every filter below can start with " and".
        String jobsQuery = "SELECT " + qb.getColumns() + "* FROM `suppliers` where   1>0";
        if (curbal > 0) {
          jobsQuery += " and   `CurrentBal` > 0 ";
        }
        if (curbal < 0) {
          jobsQuery += " and   `CurrentBal` < 0 ";
        }
        // ID is matched exactly. Each text field is matched as a substring through LIKE '%value%'.
        if (isNotBlank(IDD)) {
          jobsQuery += " and   `ID` = '" + IDD + "' ";
        }
        if (isNotBlank(ContactNamee)) {
          jobsQuery += " and   `ContactName` LIKE '%" + ContactNamee + "%' ";
        }
        if (isNotBlank(CompanyNamee)) {
          jobsQuery += " and   `CompanyName` LIKE '%" + CompanyNamee + "%' ";
        }
        if (isNotBlank(Addresss)) {
          jobsQuery += " and   `Address` LIKE '%" + Addresss + "%' ";
        }
        if (isNotBlank(State_Regionn)) {
          jobsQuery += " and   `State_Region` LIKE '%" + State_Regionn + "%' ";
        }
        if (isNotBlank(Countryy)) {
          jobsQuery += " and   `Country` LIKE '%" + Countryy + "%' ";
        }
        if (isNotBlank(Emaill)) {
          jobsQuery += " and   `Email` LIKE '%" + Emaill + "%' ";
        }
        if (isNotBlank(Websitee)) {
          jobsQuery += " and   `Website` LIKE '%" + Websitee + "%' ";
        }
        // The date range is added only when DateObject names one of the two date columns. That
        // value is then spliced in as the column name.
        if (equalsValue(dateParameter, "DateReg") || equalsValue(dateParameter, "LastTransDate")) {
          jobsQuery += " and   `" + dateParameter + "` BETWEEN '" + LowerDate + "' and '" + UpperDate + "'";
        }
        if (session.getSettingInt("SupplierAttachedToLocation") == 1 && isNotBlank(locAccessCondition)) {
          jobsQuery += " and `LocationID`=" + locAccessCondition;
        }
        // The limit must come last, after every where condition.
        jobsQuery = jobsQuery + " " + qb.limit;
        QueryResult rs = connection.query(jobsQuery);
        int n = 0, oddeven = 0;
        // Both flags come from non-failing access checks: 247 controls CanSetLimit and 246
        // controls whether financial attributes are emitted.
        boolean auth = checkAccess(request, response, session, connection, "247", false, false);
        boolean viewfinance = checkAccess(request, response, session, connection, "246", false, false);
        // The data header carries record navigation built from the final query, the two permission
        // flags as 1 or 0, and the SupplierAttachedToLocation setting as SAL.
        write(out, " <data>\n" + buildRecordNavigation(session, connection, qb, jobsQuery) + "<CanSetLimit>" + (auth ? "1" : "0") + "</CanSetLimit>" + "<CanViewFinInfo>" + (viewfinance ? "1" : "0") + "</CanViewFinInfo>" + "<SAL>" + session.getSettingInt("SupplierAttachedToLocation") + "</SAL>");
        String[] colors = {"odd", "even"};
        while (rs.next()) {
          if (oddeven == 1) {
            oddeven = 0;
          } else {
            oddeven = 1;
          }
          // n numbers the rows from 1 and becomes the total written after the loop.
          n = n + 1;
          // Only a negative balance is red, so zero and positive balances are green.
          String color = (rs.getDoubleValue("CurrentBal") < 0) ? "red" : "green";
          // LastTransDate, CurrentBal and CreditLimit are written only when viewfinance is true.
          // Text fields are XML-escaped.
          write(out, "<Result SN=\"" + n + "\"\n" + "ID=\"" + rs.getString("ID") + "\" \n" + "Status=\"" + rs.getString("Status") + "\" \n" + "LocationID=\"" + rs.getString("LocationID") + "\" \n" + "ContactName=\"" + escapeXml(rs.getString("ContactName")) + "\" \n" + "CompanyName=\"" + escapeXml(rs.getString("CompanyName")) + "\" \n" + "MobileNumber=\"" + escapeXml(rs.getString("MobileNumber")) + "\" \n" + "Email=\"" + escapeXml(rs.getString("Email")) + "\" \n" + (viewfinance ? "LastTransDate=\"" + formatDateDefault(rs.getString("LastTransDate")) + "\" \n" + "CurrentBal=\"" + formatDecimal(rs.getString("CurrentBal"), 2) + "\" \n" + "CreditLimit=\"" + formatNumberString(rs.getString("CreditLimit")) + "\" \n" : "") + "DateReg=\"" + formatDateTimeAmPmDefault(rs.getString("DateReg")) + "\" \n" + " \t\t\t\t\tCurrency=\" " + session.getCurrencyHtmlEntity() + "  \" \n" + "class=\"" + color + "\"\n" + "/>\t");
        }
        rs.closeResult();
        // TotalSuppliers counts only the rows returned, which are limited by qb.limit.
        write(out, "  <Totals TotalSuppliers=\"" + formatCount(n) + "\"/>\n" + "        </data>\n");
        break;
      case 0:
        // Mode 0 writes the full HTML page and search form.
        prepareHtmlResponse(request, response);
        writeHeader(request, response, session, connection);
        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getSupplierLabel() + "s:::</span> View " + session.getSupplierLabel() + "</h1>\n");
        writeSidebar(request, response, session);
        writeMenu(request, response, session);
        // Element ids are prefixed with scriptName so that several copies of the page can coexist.
        // The toggle ids must match the div and image written here.
        write(out, " <p  class=\"link right  hideonprint\"  " + "title=\"Toggle  Search\" " + "onclick=\"toggle('" + scriptName + "searchid','" + scriptName + "minusa')\">" + "<span >SEARCH   SUPPLIERS</span>" + "<img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" + "\t\t\t<div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\" \">\n" + "\n" + "\n" + "<form id=\"" + scriptName + "suppView\"  action=\"" + pageName + ".jsp\" method=\"post\" " + "target=\"" + scriptName + "datatarget\" " + "xslt=\"" + pageName + ".xsl\" class=\"right\">\n" + " \n");
        // The location picker appears under the same setting that enables the location filter in
        // mode 1.
        if (session.getSettingInt("SupplierAttachedToLocation") == 1) {
          writeLocationPicker(out, session, scriptName);
        }
        // Each text field is refilled, escaped, from the request when a value was submitted.
        write(out, "  \n  <label>Supplier ID: <input name=\"ID\" type=\"text\"  value=\"");
        if (isNotEmpty(getParamRaw(request, "ID"))) {
          write(out, getParamEscaped(request, "ID"));
        }
        write(out, "\" />  </label>\n  \n  <label >Current Balance: <select  name=\"CurrentBal\"   ><option value='0'>Any</option><option value='-1' >Debtors</option><option value='1' >Creditors</option></select>   </label>\n  <label>Contact Name: <input name=\"ContactName\" type=\"text\"  value=\"");
        if (isNotEmpty(getParamRaw(request, "ContactName"))) {
          write(out, getParamEscaped(request, "ContactName"));
        }
        write(out, "\" />  </label>\n  \n  <label>Company Name: <input name=\"CompanyName\" type=\"text\"  value=\"");
        if (isNotEmpty(getParamRaw(request, "CompanyName"))) {
          write(out, getParamEscaped(request, "CompanyName"));
        }
        write(out, "\" />  </label>\n  \n  <label>Address: <input name=\"Address\" type=\"text\"  value=\"");
        if (isNotEmpty(getParamRaw(request, "Address"))) {
          write(out, getParamEscaped(request, "Address"));
        }
        write(out, "\" />  </label>\n  \n  \n  <label>State/Region: <input name=\"State_Region\" type=\"text\"  value=\"");
        if (isNotEmpty(getParamRaw(request, "State_Region"))) {
          write(out, getParamEscaped(request, "State_Region"));
        }
        write(out, "\" />  </label>\n  \n   <label>Email: <input name=\"Email\" type=\"text\"  value=\"");
        if (isNotEmpty(getParamRaw(request, "Email"))) {
          write(out, getParamEscaped(request, "Email"));
        }
        write(out, "\" />  </label>\n\n\n  <label>Website: <input name=\"Website\" type=\"text\"  value=\"");
        if (isNotEmpty(getParamRaw(request, "Website"))) {
          write(out, getParamEscaped(request, "Website"));
        }
        write(out, "\" />  </label>\n");
        GregorianCalendar date1 = null;
        String datee = isNotEmpty(getParamRaw(request, "DateObject")) ? getParamEscaped(request, "DateObject") : "";
        // An empty-valued radio means None and hides the date div. The div starts visible only
        // when DateObject was submitted non-blank.
        write(out, "    <p><span>Date Parameter To Use:</span>            \n       \n" + " <input type=\"radio\" name=\"DateObject\" " + "value=\"\" onclick=\"$('#" + scriptName + "dateparameter').hide('slow')\" " + (equalsValue(datee, "") ? "checked" : "") + "     />\n" + "None &nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" " + "value=\"DateReg\" onclick=\"$('#" + scriptName + "dateparameter').show('slow')\" " + (equalsValue(datee, "DateReg") ? "checked" : "") + "     />\n" + "Date Registered &nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" " + "value=\"LastTransDate\" onclick=\"$('#" + scriptName + "dateparameter').show('slow')\" " + (equalsValue(datee, "LastTransDate") ? "checked" : "") + "   />\n" + "Last Transaction Date \n" + "\t\t\n      </p>\n      <div id=\"" + scriptName + "dateparameter\" style=\"" + (isBlank(datee) ? "display:none" : "") + "\">   \n");
        // The date inputs are written inside the div that the radio buttons show and hide.
        writeSearchFields(request, response);
        write(out, " </div>\n  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n  \n</form>\n</div>       \n\n<div id=\"" + scriptName + "datatarget\" class=\"datatarget\"> </div> \n");
        writeFooterIfBhtml(request, response, session, connection);
        break;
      // Unknown modes fall through without writing any output.
      default:
        break;
    }

  }

  /**
   * Returns a short description of the servlet.
   */
  @Override
  public String getServletInfo() {
    return "Servlet/Page Supp_View";
  }

}
