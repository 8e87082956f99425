/*
 * Renders a printable page for one journal entry, picked by the ID request parameter. It loads the
 * journal row, then looks up the issuer's staff name and signature setting, the office location
 * and the customer, and passes these to writeCustomer for the header block. It then prints
 * remarks, date, amount, optional balance brought forward and carried down, and the amount in
 * words. When a custom print template is active, the same values also go into an XmlTemplate that
 * is emitted as a script. The footer receives an auth code built from the journal and customer
 * IDs, issuer, timestamp and amount, and any exception in the main try becomes a session message
 * shown through showMessages.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_JournalPrinter", urlPatterns = {
    "/Sales_JournalPrinter",
    "/Sales_JournalPrinter.jsp",
    "/Sales_JournalPrinter.php"
})
public class SalesJournalPrinter extends InvoicePrintPage {
  @Override
  @lombok.SneakyThrows
  public void writePage(HttpServletRequest rq, HttpServletResponse rp, DatabaseConnection connection, UserSession us) {

    String logs = "";
    getScriptName(rq);
    PrintWriter writer = rp.getWriter();
    prepareResponse(rq, rp);
    loadUserSettings(rq, rp, us, connection);
    // The response and settings are prepared before any query runs, and the permission check with
    // code "84" comes before the journal is read.
    checkPermission(rq, rp, us, connection, "84", true);
    int custom = 0;
    XmlTemplate xt = null;
    String oldviews = "";
    String docId = ""; 
    String oldaction = "";
    String more = "";
    String locId = "";
    String issuedBy = "";
    String remarks = "";
    String amount = "";
    String auth = "";
    double amountToUse = 0;
    String currencyName = "";
    
    long timestamp = 0;
    List<ColumnDef> fields = null;
    
    int hasSignature = 0;
    
    String signature = null;   
        
    try {

      String id = getParam(rq, "ID");
      String rcSign = "";
      
      QueryResult idqry = connection.query(" select * from `journals`  where  `ID`='" + escapeSql(id) + "'");
      // Only the first matching row is read, and a row whose ID reads empty is treated as not
      // found, so the thrown exception ends up as the page message.
      idqry.next();
      if (isEmpty((Object) idqry.getString("ID"))) {
        throw new Exception("Journal  Not Found for ID:" + id);
      }
      String thisdat = idqry.getString("DateTime") + " " + idqry.getString("DateTime_");
      // The date and time columns are joined with a space before conversion, and the resulting
      // timestamp feeds only the auth code in the footer.
      timestamp = toTimestamp(idqry.getString("DateTime") + " " + idqry.getString("DateTime_"));       
      String customerId = idqry.getString("CustomerID");
      int gcurrency = idqry.getInt("Currency");
      String currency = us.getCurrencyName(gcurrency);
      int invoType = idqry.getInt("Type");
      
      // Only Type 0 reads DEBIT and every other value reads CREDIT, so the print title later
      // becomes "DEBITJOURNAL" or "CREDITJOURNAL" with no space.
      String invoTypeWord=idqry.getInt("Type")==0?"DEBIT":"CREDIT";
      String amt = idqry.getString("Amount");
      double amount2 = idqry.getDouble("Amount");
      double currentBal2 = idqry.getDouble("CurrentBal");
      double toGCRate = idqry.getDouble("ToGCRate");
      remarks = idqry.getString("Remarks");
      
      String invoDate = idqry.getString("Date");
      String issuedby = idqry.getString("Issuedby");
      String location = idqry.getString("LocationID");

      // The issuer lookups have their own try with an empty catch, so a failure part way leaves
      // the remaining values at their defaults: empty name, hasSignature 0, signature null.
      // Printing still goes on.
      try {
        // Issuedby holds a user UID, which is mapped to a StaffID first and then to the staff row
        // that supplies title and first name.
        QueryResult q3 = connection.query(" select `StaffID` from `users`  where  `UID`='" + issuedby + "'");
        q3.next();
        QueryResult q4 = connection.query(" select `Title`,`LastName`,`FirstName`,`LocationID` from `staff`  where  `ID`='" + q3.getString("StaffID") + "'");
        q4.next();
        issuedBy = formatName(q4.getString("Title") + " " + q4.getString("FirstName"));
        
        QueryResult q5 = connection.query(" select `ShowSignature`,`Signature` from `users_cust`  where  `ID`='" + issuedby + "'");
        q5.next();
        hasSignature = q5.getInt("ShowSignature");
        signature = q5.getString("Signature");

      } catch (Exception fg) {
      }

      QueryResult q2 = connection.query(" select `Name`,`Address`,`PhoneNumber` from `off_locations`  where  `ID`='" + location + "'");
      q2.next();
      String officename = q2.getString("Name");
      String officeAddress = q2.getString("Address");
      String officePhone = q2.getString("PhoneNumber");

      // Joining customers_cust on __ID puts the custom field columns on the same row, so the loop
      // below can read each one by its FieldName.
      QueryResult q = connection.query(" select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber`,`CurrentBal` , `customers_cust`.* from `customers`,`customers_cust`   where  `ID`='" + customerId + "' and `customers`.`ID` = `customers_cust`.`__ID`");
      q.next();

      double currentBal = q.getDouble("CurrentBal");
      String custName = q.getString("CustName");
      String coName = q.getString("CompanyName");
      String head = formatName(q.getString("Title"));
      String tcont = "";
      // The mobile number is preferred, and the phone number is used only when the mobile is
      // empty.
      if (hasValue(q.getString("MobileNumber"))) {
        tcont = q.getString("MobileNumber");
      } else {
        tcont = q.getString("PhoneNumber");
      }
      String add = q.getString("Address") +" "+ q.getString("State_Region")+" "+ q.getString("Country");   

      // Custom fields are gathered only for a real customer, not ID "0". fields stays null if no
      // field is flagged ShowOnPrintOut, and the list may stay empty if every flagged value is
      // blank.
      if (!customerId.equals("0")) {
        QueryResult qry_custom_fields = connection.query("SELECT * FROM `customers_cust_fields` where `ShowOnPrintOut`=1");
        if (qry_custom_fields.getRowCount() > 0) {
          fields = new ArrayList<>();
          while (qry_custom_fields.next()) {

            String label = qry_custom_fields.getString("FieldLabel");
            String value = (q.getString(qry_custom_fields.getString("FieldName")) + "").trim();
            // Blank values are skipped, so only filled fields reach the printout.
            if (!value.isEmpty()) {

              // DATETIME values are reformatted, and BOOL "0" shows No while anything else shows
              // Yes. THREESTATES "1" shows Completed, "-1" shows Not Yet and anything else shows
              // In Progress; other types print as stored.
              switch (qry_custom_fields.getString("DataType")) {
                case "DATETIME":
                  value = formatDateTime(value);
                  break;
                case "BOOL":
                  value = value.equals("0") ? "No" : "Yes";
                  break;
                case "THREESTATES":
                  switch (value) {
                    case "1":
                      value = "Completed";
                      break;
                    case "-1":
                      value = "Not Yet";
                      break;
                    default:
                      value = "In Progress";
                  }
                  break;
                default: 
                  //do nothing
              }
              fields.add(new ColumnDef(label, value));
            }
          }
          
        }
        qry_custom_fields.close();

      }    
    String customerwording = us.getCustomerWord();
    String personSwording = us.getPersonWord();
    String coSwording = us.getCompanyWord();
    String custom_title = invoTypeWord+"JOURNAL";
    int printtype = us.getPrintType();

    // Print type 2 forces the custom template and then renders with layout type 0.
    if (printtype == 2) {

      custom = 1;//Always Custom Print Template

      printtype = 0; //And Use It's Type

    }
    if (custom != 0) {
      xt = new XmlTemplate();

    }
    // A non-empty PL query parameter overrides the print type even after the custom switch, while
    // custom stays set.
    if (notEmpty(getQueryParam(rq, "PL"))) {

      printtype = getIntParam(rq, "PL");

    }

    writeCustomer(writer, us, rq, connection, custom_title, officename, officePhone, officeAddress, issuedBy, custName, head, coName, tcont, add, thisdat, customerId, customerwording, personSwording, coSwording, currentBal, issuedby, currency, id, "Journal", printtype, gcurrency, thisdat, fields, null, false, xt);

    writePrintInfo(writer, thisdat, issuedby);        
        print(writer,
              "   <div class=\"clear\">\n" +
"    <hr class=\"clear\" width=\"100%\" />\n" +
"  </div>\n"+
"    <div  class=\"clear thankyou_totals\" style=\" max-height:120px;\">\n" +
"    \t <table class=\"borderless\"  width=\"100%\">\n" +
"          <tr>\n" +
"            <td  class=\"left2 left\" style=\"width:45%\">\n" +
"         \n" +
"         \t <h2 class=\"Remarks\">Remarks:</h2>\n" +
"    \t\t<p>  "+escapeStoredText(remarks)+"</p>\n" +
                                                 "         </td>\n" +
"          <td  class=\"right2 right\"  style=\"width:45%\">\n" +
"        \n"+
""+
"              \n");

        if(notEmpty(invoDate)){
        print(writer,"               <label>Date:   <span  class=\"bold\" >  "+invoDate+"</span>                   </label>\n" +
"               \n" +                
                                      "               <br/>\n");
        } 
        
       // The words are built from the stored amount text, with the currency name appended.
       String  inwords=amountToWords(amt+"")+" "+currency;

        print(writer,
                "  <label>Amount: <strong>  "+us.getCurrencySymbol(gcurrency)+"</strong>\n" +
"              <span  class=\"bold bold2\" id=\"Total\">  "+formatAmountText(amt, 2)+"</span>                   </label>\n");
                     // For a real customer, the balance before this journal is rebuilt from the
                     // stored CurrentBal. Credit (Type 1) subtracts Amount×ToGCRate and any other
                     // type adds it. For example, 500 with amount 100 at rate 1.5 gives 350 for
                     // Type 1 and 650 otherwise. For customer "0" both balances stay 0.
                     double balancebeforeDeleting = 0.0;
                     double currBal = 0.0;
		     if(!customerId.equalsIgnoreCase("0")){
                         
                      if(invoType == 1){
                         
                         balancebeforeDeleting= currentBal2- amount2 * toGCRate;
                      }else{
                           balancebeforeDeleting= currentBal2+ amount2 * toGCRate;
                      }
                      
                      currBal = currentBal2;
                      
		   // The balance lines appear only when this setting is 1, and each one is skipped when
		   // its value is exactly zero.
		   if(us.getIntSetting("ShowCustomerBalanceBFCDOnPrintout")==1){//Balance BF
			if(balancebeforeDeleting!=0){		
					print(writer," <label class=\"printpaid2\"style=\"border-top:#000 1px dotted\" > <br/><br/> Balance B/F: <strong>  "+us.getBaseCurrencySymbol()+" </strong> <span  class=\"bold  \">  "+formatAmount(balancebeforeDeleting,2)+" </span></label>\n");
			}
			if(currBal!=0){
				print(writer,
				" <label class=\"printpaid2\" id=\"printpaid2\"> <br/> Balance C/D: <strong>  "+us.getBaseCurrencySymbol()+" </strong> <span  class=\"bold  \">  "+formatAmount(currBal,2)+" </span>            </label>\n");
			}
		   }
		}
        print(writer,
                 "          </td>\n" +
"          </tr>\n" +
"       </table>\n" +
"    </div>\n" +
"    <div class=\"clear right amountinwords\">  \n" +
"    \tAmount In Words:<span id=\"toword\" style=\"text-transform:lowercase; font-style:italic\" class=\"bold\">  "+inwords+"  </span>\n" +
"      <hr class=\"clear\" width=\"100%\" />\n" +
"     </div>\n");
        
        // xt exists only when print type 2 switched on the custom template, so these elements
        // mirror what was just printed.
        if (xt!=null) {
            
     xt.append(xt.getNode("transactioninfo"),xt.createElement("Type",invoType+""));
     xt.append(xt.getNode("transactioninfo"),xt.createElement("Amount",formatAmountText(amt, 2)));  
     xt.append(xt.getNode("transactioninfo"),xt.createElement("BalanceBF",formatAmount(balancebeforeDeleting,2)));  
     xt.append(xt.getNode("transactioninfo"),xt.createElement("BalanceCD",formatAmount(currBal,2)));  
     xt.append(xt.getNode("transactioninfo"),xt.createElement("Remarks",remarks));  
     xt.append(xt.getNode("transactioninfo"),xt.createElement("AmountinWords",inwords));   

        }


        writePrintFooter(writer, us, issuedBy, signature, hasSignature, custName, head, buildAuthCode(0, 3, id, customerId, issuedby, timestamp, amt, custName, us), "", printtype);
    q.close();
    

    // The XML is injected into a single-quoted script variable, along with the path of the
    // CustomerJournal.xsl template; both the session flag and the forced custom mode must be set.
    if (us.isCustomTemplate()) {
      if (custom != 0) {

        if (xt != null) {
          print(writer, "<script type=\"text/javascript\">\n"
                  + "customtemplate=true;var xmldata='" + xt.toXmlString() + "';" + "var xsltpath='getClientRes?ID=PrintTemplates/CustomerJournal.xsl&ctype=application/xml';" + "</script>\n");
        }

      }

    }

  } catch (Exception e) {

      // The error text is stored on the session and shown on the page in place of the partly
      // written printout.
      us.setMessage(e.getMessage());      
      showMessages(rq,rp,us);
  }
  
  }

  @Override
  public String getServletInfo() {
    return "Servlet/Page Sales_JournalPrinter";
  }

}
