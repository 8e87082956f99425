/*
 * Renders the printable page for one supplier journal, chosen by the ID request parameter. It
 * reads the journal row, then the issuing user's staff name and signature, the issuing office and
 * the supplier's contact details. These are passed to writeCustomer for the header, and the
 * remarks, date, amount and amount-in-words block is written after it. In XML-template layout it
 * also fills an XmlTemplate and embeds it in a script. Any exception becomes a session message,
 * and the finally block closes every result set opened on the way.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_JournalPrinter", urlPatterns = { "/Supp_JournalPrinter", "/Supp_JournalPrinter.jsp", "/Supp_JournalPrinter.php" })
public class SupplierJournalPrinterServlet extends InvoicePrintPage {
  
  @Override
  public void writePage(HttpServletRequest req, HttpServletResponse resp, unnamed.DatabaseConnection dconn, unnamed.UserSession us) throws java.lang.Exception {
    getScriptName(req);
    final PrintWriter resWr = resp.getWriter();
    setCacheHeaders(req, resp);
    writeNavigation(req, resp, us, dconn);
    // The access check runs before any journal data is read.
    checkAccess(req, resp, us, dconn, "110", true);
    boolean xmlTemplates = false;
    XmlTemplate xmlTemplate = null;
    String sDateTime = "";
    String sSupplierID = "";
    String sType = "";
    String sAmount = "";
    String sRemarks = "";
    String sDate = "";
    String sIssuedby = "";
    String sLocationID = "";
    String sStaffName = "";
    String sOfficeLocation = "";
    String sAddress = "";
    String sContactName = "";
    String sCompanyName = "";
    String sSupplierName = "";
    String sMobileNumber = "";
    String OfficeAddress = "";
    String OfficePhoneNumber = "";
    int iShowSignature = 0;
    String sSignature = null;
    // Declared outside the try so that the finally block can close whichever of them were opened.
    QueryResult rs = null, rsu = null, rs2 = null, users_cust = null, Officerd = null, suppliers = null;
    try {
      final String rID = getHtmlParamRaw(req, "ID");
      // The raw ID goes into a quoted SQL literal only after escapeSqlValue, and it is later
      // passed on to writeCustomer unchanged.
      rs=dconn.executeQuery(" select * from `supp_journals`  where  `ID`='" + escapeSqlValue(rID) + "'");
      rs.next();
      // The result of next() is not tested; a journal counts as missing when isNull accepts its ID
      // column, and the thrown message reaches the user through the catch below.
      if (isNull(rs.getString("ID"))) {
        throw new Exception("Journal " + " Not Found for ID:" + rID);
      }
      sDateTime = rs.getString("DateTime") + " " + rs.getString("DateTime_");
      sSupplierID = rs.getString("SupplierID");
      final int iCurrency = rs.getInt("Currency");
      final String sCurrencyword = us.getCurrencyWord(iCurrency);
      // Type 0 prints as DEBIT and any other value as CREDIT.
      sType = rs.getInt("Type")==0 ? "DEBIT" : "CREDIT";
      sAmount = rs.getString("Amount");
      sRemarks = rs.getString("Remarks");
      sDate = rs.getString("Date");
      sIssuedby = rs.getString("Issuedby");
      sLocationID = rs.getString("LocationID");
      // The staff name and signature are optional: any failure in these three lookups is
      // swallowed, leaving an empty name, a null signature and ShowSignature 0.
      try {
        rsu = dconn.executeQuery(" select `StaffID` from `users`  where  `UID`='" + sIssuedby + "'");
        rsu.next();
        // Chained lookup: the journal's Issuedby gives a users row, whose StaffID gives the staff
        // row.
        rs2 = dconn.executeQuery(" select `Title`,`LastName`,`FirstName`,`LocationID` from `staff`  where  `ID`='" + rsu.getString("StaffID") + "'");
        rs2.next();
        sStaffName = rs2.getString("LastName") + " " + rs2.getString("FirstName");
        users_cust = dconn.executeQuery(" select `ShowSignature`,`Signature` from `users_cust`  where  `ID`='" + sIssuedby + "'");
        users_cust.next();
        iShowSignature = users_cust.getInt("ShowSignature");
        sSignature = users_cust.getString("Signature");
      }catch ( Exception localException1) {}
      // Unlike the staff lookup, the office and supplier queries sit outside the inner try, so a
      // failure here aborts the whole page into the outer catch.
      Officerd = dconn.executeQuery(" select `Name`,`Address`,`PhoneNumber` from `off_locations`  where  `ID`='" + sLocationID + "'");
      Officerd.next();
      sOfficeLocation = Officerd.getString("Name");
      OfficeAddress = Officerd.getString("Address");
      OfficePhoneNumber = Officerd.getString("PhoneNumber");
      suppliers = dconn.executeQuery(" select `ContactName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber` from `suppliers`   where  `ID`='" + sSupplierID + "'");
      suppliers.next();
      sContactName = suppliers.getString("ContactName");
      sCompanyName = suppliers.getString("CompanyName");
      // The mobile number is preferred, and the phone number is used when isValidString rejects
      // it.
      if (isValidString(suppliers.getString("MobileNumber"))) {
        sMobileNumber = suppliers.getString("MobileNumber");
      }
      else {
        sMobileNumber = suppliers.getString("PhoneNumber");
      }
      sAddress = suppliers.getString("Address") + " " + suppliers.getString("State_Region") + " " + suppliers.getString("Country");
      sSupplierName = "";
      final String sSupplierLabel = "Supplier";
      final String sContactLabel = "Contact Name";
      final String sCompanyLabel = "Company Name";
      // No separator is added, so Type 0 gives the title DEBITJOURNAL.
      final String sTitle = sType + "JOURNAL";
      int PL = us.getPrintLayout2();
      // Layout 2 from the session switches on XML-template mode and is rewritten to 0, so the HTML
      // itself uses layout 0.
      if (PL == 2) {
        xmlTemplates = true;
        PL = 0;
      }
      if (xmlTemplates) {
        xmlTemplate = new XmlTemplate();
      }
      // A PL request parameter overrides the layout number, but xmlTemplates keeps the value
      // decided from the session setting.
      if (isNotBlank(getParam(req, "PL"))) {
        PL = getIntParam(req, "PL");
      }
      writeCustomer(resWr, us, req, dconn, sTitle, sOfficeLocation, OfficePhoneNumber, OfficeAddress, sStaffName, sContactName, sSupplierName, sCompanyName, sMobileNumber, sAddress, sDateTime, sSupplierID, sSupplierLabel, sContactLabel, sCompanyLabel, 0.0, sIssuedby, sCurrencyword, rID, "Journal", PL, iCurrency, sDateTime,null,null,false, xmlTemplate);
      writeEmptyHook(resWr, sDateTime, sIssuedby);
      writeText(resWr, "   <div class=\"clear\">\n" + "    <hr class=\"clear\" width=\"100%\" />\n" + "  </div>\n" + "    <div  class=\"clear thankyou_totals \" style=\"max-height:120px;\">\n" + "    \t <table class=\"borderless\"  width=\"100%\">\n" + "          <tr>\n" + "            <td  class=\"left2 left\" style=\"width:45%\">\n" + "         \n" + "         \t <h2 class=\"Remarks\">Remarks:</h2>\n" + "    \t\t<p>  " + escapeMarkup(sRemarks) + "</p>\n" + "         </td>\n" + "          <td  class=\"right2 right\"  style=\"width:45%\">\n" + "        \n" + "              \n");
      if (isNotBlank(sDate)) {
        writeText(resWr, "               <label>Date:   <span  class=\"bold\" >  " + sDate + "</span>                   </label>\n" + "               \n" + "               <br/>\n");
      }
      // The words come from the raw Amount text, and the currency word is appended, e.g. words for
      // the amount followed by the currency word from getCurrencyWord.
      String AmountInWords = decimalToWords(sAmount + "") + " " + sCurrencyword;
      writeText(resWr, "  <label>Amount: <strong>  " + us.getCurrencyEntity(iCurrency) + "</strong>\n" + "              <span  class=\"bold bold2\" id=\"Total\">  " + formatNumberDigits(sAmount, 2) + "</span>                   </label>\n" + "            \n" + "               \n" + "               \n" + "          </td>\n" + "          </tr>\n" + "       </table>\n" + "    </div>\n" + "    <div class=\"clear right amountinwords\">  \n" + "    \tAmount In Words:<span id=\"toword\" style=\"text-transform:lowercase; font-style:italic\" class=\"bold\">  " + AmountInWords + "  </span>\n" + "      <hr class=\"clear\" width=\"100%\" />\n" + "     </div>\n");
      // Non-null only in XML-template mode; the same figures written to HTML are copied as
      // attributes of one transactioninfo element.
      if (xmlTemplate != null) {
        xmlTemplate.addAttribute(xmlTemplate.getOrCreateElement("transactioninfo"), xmlTemplate.createAttribute("Type", sType));
        xmlTemplate.addAttribute(xmlTemplate.getOrCreateElement("transactioninfo"), xmlTemplate.createAttribute("Date", sDate));
        xmlTemplate.addAttribute(xmlTemplate.getOrCreateElement("transactioninfo"), xmlTemplate.createAttribute("Amount", formatNumberDigits(sAmount, 2)));
        xmlTemplate.addAttribute(xmlTemplate.getOrCreateElement("transactioninfo"), xmlTemplate.createAttribute("Remarks", sRemarks));
        xmlTemplate.addAttribute(xmlTemplate.getOrCreateElement("transactioninfo"), xmlTemplate.createAttribute("AmountinWords", AmountInWords));
      }
      writePrintFooter(resWr, us, sStaffName, sSignature, iShowSignature, sContactName, sSupplierName, "", "", PL);
      // The XML text is placed inside a single-quoted JavaScript string, next to the XSLT path the
      // client uses to render it.
      if (us.isPrintBlocked() && xmlTemplates && xmlTemplate != null) {
        writeText(resWr, "<script type=\"text/javascript\">\n" + "customtemplate=true;" + "var xmldata='" + xmlTemplate.toXmlString() + "';" + "var xsltpath='getClientRes?ID=PrintTemplates/SupplierJournal.xsl&ctype=application/xml';" + "</script>\n");
      }
    }
    catch (Exception e) {
      // The exception message is put in the session buffer and written by writeMessages, so the
      // failure shows on the page rather than propagating.
      us.setCssBuffer(e.getMessage());
      writeMessages(req, resp, us);
    }
    finally {
      // Result sets whose query was never reached are still null when passed here.
      closeResult(rs);
      closeResult(rsu);
      closeResult(rs2);
      closeResult(users_cust);
      closeResult(Officerd);
      closeResult(suppliers);
    }
  }
  
  // Escapes a value for use inside a single-quoted SQL literal; null stays null
  private static String escapeSqlValue(String value) {
    // Backslashes are doubled first, then quotes, so a\b'c becomes a\\b''c.
    return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
  }
  
  // Encodes a plain-text value for HTML/XML output; null stays null
  private static String escapeMarkup(String value) {
    // The ampersand is replaced first so the entities added afterwards are not escaped again.
    return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
  
  @Override
  public String getServletInfo() {
    return "Servlet/Page Supp_JournalPrinter";
  }
  
}
