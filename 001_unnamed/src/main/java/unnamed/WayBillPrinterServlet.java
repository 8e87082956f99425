/*
 * Renders a printable waybill page for the invoice named by the ID request parameter. It loads the
 * invoice header and its custom fields, the cashier's name and signature settings, the selling
 * location, and either a registered customer or an alternate record when CustomerID is "0". These
 * values go to the inherited renderPage, after which the method streams an item table, bottom
 * fields, a notes box, optional XML data for a custom template and the page footer. Any exception
 * inside the try block is stored on the session and an error page is rendered instead.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * The same handler answers on three URL forms, so links ending in .jsp or .php reach this servlet
 * too.
 */
@WebServlet(name = "Sales_InvoicePrinterWayBill", urlPatterns = {"/Sales_InvoicePrinterWayBill","/Sales_InvoicePrinterWayBill.jsp","/Sales_InvoicePrinterWayBill.php"})
public class WayBillPrinterServlet extends InvoicePrintPage  {
   

  
    @Override
    @lombok.SneakyThrows
    public void printWayBill(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {

        String ex="";
        initRequest(request);
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        loadSettings(request, response, session, db);
        checkAccess(request, response, session, db, "78", true);

        // Acts as a flag: it becomes 1 only when the session print mode is 2, and only then is
        // xmtp created, so later code can test either one.
        int ExportToXML=0;
        XmlTemplate xmtp=null;
        String staffname=ex,username=ex,age=ex,relationtype=ex,otherinfo=ex;
        String bloodgroup=ex,genotype=ex,religion=ex,datejoined=ex;
        String achievements=ex,disciplinarycases=ex,grievances =ex,connobloc=ex,promotionhistory=ex,leavehistory=ex,paydeductions=ex;

        // Both lists stay null when no field definitions are found; later code checks Invoice_ for
        // null before writing the bottom field block.
        List<ColumnDef> Cust_=null;
        List<ColumnDef> Invoice_=null;
        int LineLimit=0;
        // Declared outside the try so the catch block can close it if an exception occurs
        // mid-listing.
        QueryResult rs_items=null;

        try
        {

            String TrResID=getRequestParam(request,"ID");
           
            QueryResult rs=null;
            
            String AutoShowPrint="";
      
            String notepadtext="Vehicle No.:\nDriver's Name:";
            String confirm_message=ex;
            String trExtraHeader=session.getSetting("WayBillLabel").toUpperCase();

            // The escaped ID is placed inside single quotes and must match both the invoice row
            // and its custom row, joining exactly one invoice to its extension.
            rs=db.query(" select `invoice`.*,`invoice_cust`.* from `invoice`,`invoice_cust`  where `invoice`.`ID`=`invoice_cust`.`__ID` and `ID`='"+ sqlEscape(TrResID)+"' and `__ID`='"+sqlEscape(TrResID)+"'");
            // The return value of next() is not checked; a missing invoice is detected by testing
            // the ID column with isNullValue, and the thrown message is shown through the catch
            // block.
            rs.next();
            if(isNullValue(rs.getString("ID")))
                    throw new Exception("Invoice  Not Found for ID:" + TrResID);
            
           
            // Combines the two stored date and time columns into one display string separated by a
            // space.
            String DoP=rs.getString("DateTime")+" "+rs.getString("DateTime_");
            String CustomerID=rs.getString("CustomerID");
            String CustomerIDA=rs.getString("CustomerIDA");
            String Currency=session.getCurrencyCode(rs.getInt("Currency"));
            double total = rs.getDouble("Total");
            double vat = rs.getDouble("Vat");
            String UserID=rs.getString("UserID");
            String LocationID=rs.getString("LocationID");

            // Each definition's FieldName names a column of the joined invoice row, so rs must
            // remain open until this loop ends, which is why it is closed afterwards.
            QueryResult rs3=db.query("SELECT * FROM `invoice_cust_fields` order by `DataType` asc");
            if(rs3.rowCount()>0){
                Invoice_=new ArrayList<ColumnDef>();
                while(rs3.next()){
                    // A null column becomes an empty string before trimming, and DATETIME fields
                    // are reformatted with formatDateTime.
                    String value=(rs.getString(rs3.getString("FieldName"))==null?"":rs.getString(rs3.getString("FieldName"))).trim();
                    if(isType(rs3.getString("DataType"),"DATETIME")) value=formatDateTime(value);
                    Invoice_.add(new ColumnDef(rs3.getString("FieldName"),value,rs3.getString("DataType"),rs3.getString("EditOnPrintPage"),rs3.getString("PrintableOnPrintPage"),rs3.getString("DisplayPosition"),rs3.getString("FieldLabel"),rs3.getString("ListValues")));

                }
            }
            rs3.close();
           
           
            rs.close();
             //get the current cashier
            rs3=db.query(" select `StaffID` from `users`  where  `UID`='"+ UserID+"'");
            rs3.next();
            // Resolves the cashier in two steps, user UID to StaffID and then StaffID to the staff
            // row; SalesPIC keeps only title and first name.
            QueryResult rs31=db.query(" select `Title`,`LastName`,`FirstName`,`LocationID` from `staff`  where  `ID`='"+ rs3.getString("StaffID")+"'");
            rs31.next();
            String SalesPIC=formatName(rs31.getString("Title") + " " + rs31.getString("FirstName"));
            rs31.close();
            rs3.close();

            //signature
            rs3=db.query(" select `ShowSignature`,`Signature` from `users_cust`  where  `ID`='"+ UserID+"'");
            rs3.next();
            int ShowSignature=rs3.getInt("ShowSignature");
            String signature=rs3.getString("Signature");

            //location
            rs3.close();
            rs3=db.query(" select `Name`,`Address`,`PhoneNumber`, `VatInclusive` from `off_locations`  where  `ID`='"+ LocationID+"'");
            rs3.next();
            String LocationName=rs3.getString("Name");
            String LocationAddress=rs3.getString("Address");
            String LocationPhone=rs3.getString("PhoneNumber");
            int LocationVatInclusive=rs3.getInt("VatInclusive");
            double VatInc=0;
            if (LocationVatInclusive==1)
                    VatInc=total+vat;
            else
                    VatInc=total+vat;

            rs3.close();
            // CustName joins first, middle and last names and trims the result; the customers_cust
            // columns are read below by field name.
            rs3=db.query(" select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber`,`CurrentBal` , `customers_cust`.* from `customers`,`customers_cust`   where  `ID`='"+CustomerID+"' and `customers`.`ID` = `customers_cust`.`__ID`");
            rs3.next();
            String CustomerName=rs3.getString("CustName");
            String CompanyName = rs3.getString("CompanyName");
            String CustomerTitle =formatName(rs3.getString("Title")), Msg = "", custmobile = "";
           
            // The mobile number is preferred and the phone number is used only when the mobile has
            // no text.
            if(hasText(rs3.getString("MobileNumber")))
                custmobile = rs3.getString("MobileNumber");
            else
                custmobile= rs3.getString("PhoneNumber");

            String address =rs3.getString("Address")+" "+rs3.getString("State_Region")+" "+rs3.getString("Country");
            // Custom customer fields are collected only for a registered customer, only where
            // ShowOnPrintOut is 1, and entries whose trimmed value is empty are skipped.
            if(!CustomerID.equals("0"))
            {
                QueryResult rs0 = db.query("SELECT * FROM `customers_cust_fields` where `ShowOnPrintOut`=1");
                if (rs0.rowCount() > 0) {
                    Cust_ = new ArrayList();
                    while (rs0.next()) {
                        String Key = rs0.getString("FieldLabel");
                        String Value = rs3.getString(rs0.getString("FieldName")) == null ? "" : rs3.getString(rs0.getString("FieldName"));
                        Value=Value.trim();
                        if(!Value.isEmpty())
                        {
                            // Converts stored codes to labels: DATETIME uses formatDate, BOOL
                            // gives "No" for "0" and "Yes" otherwise, and THREESTATES maps "1" to
                            // Completed, "-1" to Not Yet and anything else, such as "0", to In
                            // Progress.
                            switch (rs0.getString("DataType")) {
                                case "DATETIME":
                                    Value=formatDate(Value);
                                    break;   
                                case"BOOL":
                                    Value = (Value.equals("0"))?"No":"Yes";
                                    break;
                                case"THREESTATES":
                                    switch(Value){
                                        case "1":
                                            Value="Completed";
                                            break;
                                        case "-1" :
                                            Value="Not Yet";
                                            break;
                                        default :
                                            Value="In Progress";
                                            break;
                                        }
                                    break;
                                default:
                                    break;
                            }
                            Cust_.add(new ColumnDef(Key, Value));
                        }
                    }
                }
                rs0.close();
                
            }
            
            // For CustomerID "0" the customer is looked up by CustomerIDA in customers1; if a row
            // exists it replaces name, mobile and address and clears company name and title,
            // otherwise the values read above remain.
            if(isType(CustomerID,"0"))
            {
                QueryResult rs_0=db.query("select * from `customers1`   where  `ID`='"+ CustomerIDA+"'");
                if(rs_0.next()){
                    CustomerName = rs_0.getString("Name");
                    custmobile = rs_0.getString("Mobile");
                    address = rs_0.getString("Address");
                    CompanyName = null;
                    CustomerTitle = "";
                }
                rs_0.close();
            }
            // Closed only here because both the custom field loop and the default values above
            // read from this result.
            rs3.close();

           
            
            String CompanyName_ = session.getCompanyName();
            String Address = session.getCompanyAddress();
            String PhoneNumber = session.getCompanyPhone();
            String SaleType = "WAYBILL";
            
            // Mode 2 means XML export with layout 0; a PL parameter then overrides only the
            // layout, so mode 2 with PL=1 gives XML export with layout 1.
            int PrintLayOut = session.getPrintMode();
            if (PrintLayOut == 2) {
                ExportToXML = 1;
                PrintLayOut = 0;
            }
            if (ExportToXML != 0) {
                xmtp = new XmlTemplate();
            }
            
            if(isPresent(getParamValue(request, "PL"))){
                PrintLayOut = getIntParam(request, "PL");
            }
            
           
            double CurrentBal=0;
            
            // Writes the page head and customer block to the same writer, so it must run before
            // the item table that follows.
            this.renderPage(out, session, request, db, trExtraHeader, LocationName, LocationPhone, LocationAddress, SalesPIC, CustomerName, CustomerTitle, CompanyName, custmobile, address, DoP, CustomerID, CompanyName_, Address, PhoneNumber, CurrentBal, UserID, Currency, TrResID, SaleType, PrintLayOut, LineLimit, confirm_message, Cust_, Invoice_, true, xmtp);

                this.writeEmptyHook(out, DoP, UserID);
            this.writeHtml(out, "    <hr class=\"clear\" width=\"100%\" />\n"
                    + "    <table   id=\"SalesItems\" width=\"100%\"   >\n"
                    + "       \t<thead>\n"
                    + "        <tr>\n"
                    + "          \n"
                    + "          <th scope=\"col\" class=\"left\" >S/N</th>\n"
                    + "          <th scope=\"col\" >Description</th>\n"
                    + "          <th scope=\"col\" class=\"right\">Qty</th>\n"
                    + "        </tr>\n"
                    + "         \n"
                    + "       \t</thead>\n"
                    + "       \t<tbody>\n");

            int iCounter_=0;
            
            
                    // The toggle runs before each row, so the first row gets index 1 ("even"), the
                    // second "odd", and so on.
                    int _iRowColor = 0;
                    String __Color[] = { "odd", "even" };
                    HashMap<String, Object> co ;
            co = new HashMap();
            co.put("InvoiceID", TrResID);
            // The item query is built from a map holding the invoice ID, and rows are listed in ID
            // order so serial numbers follow insertion order.
            rs_items = db.query("SELECT " + SqlBuilder.productItemsQuery(false,  co) + "  order by   `ID` ASC");
                                    
                    
                    
                    while (rs_items.next()) {
                        if (_iRowColor == 1) {
                            _iRowColor = 0;
                        } else {
                            _iRowColor = 1;
                        }
                        iCounter_++;

                        // The Note column is shown as the description, and the unit text is
                        // appended straight after the formatted quantity with no separator; both
                        // are HTML-encoded.
                        writeHtml(out, new StringBuilder().append(" <tr class=\"").append(__Color[_iRowColor]).append("\">\n")
                                    .append("         \n").append("          <td class=\"left\">").append(iCounter_).append("</td>\n")
                                   
                                    .append("\t\t\t  <td>").append(htmlEncode(rs_items.getString("Note"))).append("</td>\n")

                                    .append("\t\t\t  <td class=\"right\">").append(htmlEncode(formatNumberText(rs_items.getString("Qty"), 2))).append(htmlEncode(rs_items.getString("Measure"))).append( "</td>\n")

                                    .append("\t\t\t  </tr>")
                          
                                    .toString());
                        // Each item is mirrored into the transactionitems section of the XML
                        // document, with Name taken from Note and Description from the Description
                        // column.
                        if (xmtp != null) {
                            Element e = xmtp.createElement("Item");
                            xmtp.setValue(e, "Type", "1");
                            xmtp.setValue(e, "Name", rs_items.getString("Note"));
                            xmtp.setValue(e, "Description", rs_items.getString("Description"));
                            xmtp.setValue(e, "Qty", formatAmount(rs_items.getString("Qty"), 2));
                            xmtp.setValue(e, "UM", rs_items.getString("Measure"));
                            xmtp.appendChild(xmtp.getSection("transactionitems"), e);
                        }

                    }
            this.writeHtml(out, "  </tbody>\n"
                    + "        </table>\n");

                // The bottom block appears only when invoice field definitions were loaded; the
                // permission result is passed on to renderReportFields.
                if (Invoice_ != null) {
                    writeHtml( out,"       <div id=\"transactioninfobottom\" >\n");
                    this.renderReportFields(out, Invoice_, ex, TrResID, "1", session.isAllowed("12"));
                    this.writeHtml( out,"        </div>\n");
                }
            // The textarea is prefilled with vehicle and driver prompts so the user can type them
            // before printing.
            this.writeHtml(out, new StringBuilder().append("    <div class=\"thankyou_totals\"  style=\"width:100%; height:80px;\">\n ").append("   \t\n")
                    .append("         <table class=\"borderless\" width=\"100%\">\n")
                    .append("          <tr>\n").append("          <td  class=\"left2 left\" style=\"width:100%\">\n")
                    .append("    \t\n         <textarea id=\"Message\" rows=\"3\" style=\"width:100%; height:100%;margin: 5px 0pt 0pt;padding:0px;\" >").append(notepadtext).append("</textarea>\n")
                    .append("        </td>\n").append("      </tr>\n").append("      </table>\n")
                    .append("    </div>\n").append("    \n").append("\n").toString());
           
            // Setting it to null after closing stops the catch block from closing it again.
            rs_items.close();
            rs_items=null;

            // The XML is embedded in a single-quoted JavaScript string together with the waybill
            // XSL path, and this happens only for a custom template with XML export on.
            if ((session.isCustomTemplate() && (ExportToXML != 0 && xmtp != null))) {
                this.writeHtml(out, new StringBuilder().append("<script type=\"text/javascript\">\n").append("customtemplate=true;")
                        .append("var xmldata='").append(xmtp.toXmlString()).append("';")
                        .append("var xsltpath='getClientRes?ID=PrintTemplates/WayBill.xsl&ctype=application/xml';").append("</script>\n").toString());
            }
            this.renderPageEndSimple(out, session, SalesPIC, signature, ShowSignature, CustomerName, CustomerTitle, Msg, AutoShowPrint, PrintLayOut);

        } catch (Exception e) {
            // The exception message is saved on the session before renderError is called to build
            // the error page.
            session.setError(e.getMessage());
            this.renderError(request, response, session);
            if (rs_items != null) rs_items.close();
        }


    }

    // encodes a plain-text value for output inside HTML element content
    private static String htmlEncode(String value) {
        // A null input is returned as null, so callers receive null rather than an empty string.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Replaces the five characters that are special in HTML, so "A<B & 'C'" becomes
            // "A&lt;B &amp; &#39;C&#39;".
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    // escapes a value for use inside a single-quoted SQL literal
    private static String sqlEscape(String value) {
        // A null input is returned as null unchanged.
        if (value == null) {
            return null;
        }
        // Doubles each backslash and each single quote, so O'Neil\x becomes O''Neil\\x and fits
        // inside a single-quoted literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
   

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoicePrinter";
    }

}
