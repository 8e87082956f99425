/*
 * Sends each customer one SMS summing up today's invoices, payment receipts and credit and debit
 * journals, adding their current balance when it is not zero. processRequest first loads company
 * settings. It refuses to run unless SMS and the daily-transactions flag are on and the SMS API
 * URL answers. It then loads the account with UID 1 and registers a session row for it. A single
 * union query ordered by customer is walked row by row: each row is appended through
 * describeTransaction, and the collected text is sent when the customer changes or the last row is
 * reached. The HTTP session is invalidated at the end on both the success and error paths.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(
  name = "DailyTransactionsSMSSender",
  urlPatterns = { "/DailyTransactionsSMSSender", "/DailyTransactionsSMSSender.jsp", "/DailyTransactionsSMSSender.php" }
)
public class DailyTransactionsSmsServlet extends MailerServletBase {
  
  @Override
  public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession user) throws IOException {
    String message = "";
    PrintWriter out = response.getWriter();
    try {
      // The company and preference rows must be loaded first, because the enable checks, date
      // pattern and SMS settings below read from them.
      QueryResult rs = db.executeQuery(" select * from  `companyinfo` limit 1");
      rs.first();
      user.loadCompany(rs);
      
      rs = db.executeQuery("SELECT * FROM `companypref`  limit 1");
      rs.first();
      user.loadSettings(rs);
      
      dateFormatPattern = user.getPref("DateFormart");
      
      // Any of these checks throws before anything is queried or sent; the outer catch shows the
      // message and the HTTP session is still torn down below.
      if (user.smsEnabled() == 0) throw new Exception("SMS sending not enabled");
      if (user.getFlag("DailyTransactionsSMSEnabled") == 0) throw new Exception("Daily " + user.getCustomerTerm() + " Transactions  SMS sending not enabled");
      if (!checkUrlReachable(user.getPref("SMSAPIURL"), 1000, false)) {
        throw new Exception("SMS API Server not reachable. Check Your Internet Connection");
      }
      
      user.loadCurrencies(db.executeQuery("SELECT * FROM `currency` order by `ID` asc "));
      
      user.loadStaff(db.executeQuery("select `users`.`UID`,`users`.`StaffID`, `staff`.`Title`,`staff`.`FirstName`,`staff`.`LastName`   FROM `users`,`staff` where `users`.`StaffID`=`staff`.`ID` order by `users`.`UID` asc"));
      
      // The run acts as the user with UID 1, whose department and personal preference rows are
      // loaded next.
      Map<String, String> whereValues = new HashMap();
      
      whereValues.put("UID", "1");
      
      rs = db.executeQuery("SELECT 0 as `UsingDefaultPassword` , " + SqlBuilder.userDetailsQuery(whereValues));
      
      rs.first();
      user.loadUser(rs);
      
      rs = db.executeQuery("SELECT * FROM `depts` where `ID`='" + user.getDeptId() + "'");
      rs.first();
      user.setDepartment(rs.getString("Name"));
      
      rs = db.executeQuery("SELECT * FROM `users_cust` where `ID`='" + user.getUserId() + "'");
      rs.first();
      user.loadUserPreferences(rs);
      
      // Any existing row for this session ID is removed before the insert below, so the insert
      // does not meet an earlier row with the same SessionID.
      db.executeUpdate("delete from  `session`  where  `SessionID`='" + getSessionId(request) + "'  ");
      
      String browser = getBrowser(request);
      String browserid = getBrowserId(request, user);
      
      db.executeUpdate("INSERT INTO `session` (`SessionID` ,`UID`,`IP`,`BrowserID`,`Browser` ,`LastUpdated`) VALUES ('" + getSessionId(request) + "', '" + user
        .getUserId() + "','" + request.getRemoteAddr() + "','" + browserid + "','" + browser + "',NOW())");
      
      // The user stored in the HTTP session and the simplexmlclean setting hold only for this run;
      // both are undone after the try block.
      request.getSession(true).setAttribute("user", user);
      
      user.settings.setProperty("simplexmlclean", "true");
      
      // Each branch tags its rows with a Description and keeps only today's rows with a positive
      // CustomerID. Sorting by CustomerID then DateTime groups each customer's rows together in
      // time order, which the loop relies on to detect a change of customer.
      rs = db.executeQuery(" select * from (select '" + user.getInvoiceLabel() + "' as `Description`,`ID`,`CustomerID`,`DateTimeWritten` as `DateTime`,`Currency`,(`Total`+`Vat`) as `Amount`,`CurrentBal` from `invoice` " + "  where `CustomerID`>0 and Date(`DateTimeWritten`)=CURDATE()" + " union " + "select 'Payment Receipt' as `Description`,`ID`,`CustomerID`,`DateTimeWritten` as `DateTime`,`Currency`,`Amount`,`CurrentBal` from `receipts` " + "  where `CustomerID`>0 and Date(`DateTimeWritten`)=CURDATE()" + " union " + "select  'CREDIT Journal' as `Description`,`ID`,`CustomerID`,`DateTime`,`Currency`,`Amount`,`CurrentBal` from `journals` " + "  where `CustomerID`>0 and `Type`=1  and Date(`DateTime`)=CURDATE()" + " union " + "select  'DEBIT Journal' as `Description`,`ID`,`CustomerID`,`DateTime`,`Currency`,`Amount`,`CurrentBal` from `journals` " + "  where `CustomerID`>0 and `Type`=0  and Date(`DateTime`)=CURDATE()" + ") as `datatable` order by `CustomerID` asc, `DateTime` asc");
      
      
      String messageHeader = "Your transaction(s) with us for " + todayLabel() + ".";
      String body = "";
      int previousCustomerID = 0;
      
      boolean canReceiveSms = true;
      String customerMobileNumber = "";
      String custName = "";
      String theirBalance = "";
      int counter = 0;
      // rsize lets the loop recognise the final row, since the last customer's message is sent on
      // that row rather than on a change of customer.
      int rsize = rs.count();
      // rows are ordered by customer; one SMS is sent per customer once all of its rows are collected
      while (rs.next()) {
        counter++;
        // Same customer as the previous row: append to the body, or report a skip if the customer
        // was found unable to receive SMS.
        if ((previousCustomerID == rs.getInt("CustomerID")) && (previousCustomerID > 0)) {
          if (!canReceiveSms) {
            writeHtml(out, "<br> Invalid MobileNumber Skipping Record");
          } else {
            body = describeTransaction(request, response, db, user, rs, body);
          }
        } else {
          // A new customer starts here, so the text collected for the previous one is sent first.
          // Example: rows for customers 5, 5, 7 send customer 5's two-transaction message on the
          // third row, before customer 7 is looked up.
          if ((previousCustomerID > 0) && (canReceiveSms)) {
            message = "Dear " + custName + ", with " + user.getCustomerTerm() + "ID: " + previousCustomerID + "." + messageHeader + body + (theirBalance.isEmpty() ? "" : new StringBuilder().append("Your balance is ").append(theirBalance).append(".").toString()) + " " + user.getSetting("SMSFooter");
            writeHtml(out, "<br> Sending SMS to:" + customerMobileNumber + " <br>BODY:" + message);
            try {
              sendSms(user, customerMobileNumber, user.getPref("SMSSender"), message);
            } catch (Exception es) {
              // A failed send is reported in the page and does not stop the loop.
              if (user.debugMode) {
                es.printStackTrace(out);
              } else
                writeHtml(out, "<br> Error:" + es.getMessage());
            }
          }
          previousCustomerID = rs.getInt("CustomerID");
          body = "";
          
          QueryResult rs2 = db.executeQuery("select `CanReceiveSMS`,`MobileNumber`,IF(LENGTH(`CompanyName`)>0,`CompanyName`,concat(`Title`,' ',`FirstName`)) as `ContactName`,`CurrentBal` from `customers` where `ID`=" + previousCustomerID);
          rs2.first();
          
          // When CanReceiveSMS is 0, the mobile number, name and balance kept from the previous
          // customer are not overwritten; canReceiveSms being false keeps them from being used.
          if (rs2.getInt("CanReceiveSMS") == 0) {
            canReceiveSms = false;
          } else {
            customerMobileNumber = rs2.getString("MobileNumber");
            custName = rs2.getString("ContactName");
            theirBalance = "";
            // The balance sentence appears only for a non-zero balance. For example, CurrentBal
            // -12.5 gives the currency symbol followed by formatAmount("-12.5", 2), while 0 leaves
            // theirBalance empty and drops the sentence.
            if ((rs2.getDouble("CurrentBal") > 0.0D) || (rs2.getDouble("CurrentBal") < 0.0D)) {
              theirBalance = user.getCurrencySymbol() + formatAmount(rs2.getString("CurrentBal"), 2);
            }
            // A customer with SMS allowed but an empty mobile number is treated like one that
            // cannot receive SMS.
            canReceiveSms = hasValue(customerMobileNumber);
            if (canReceiveSms) {
              writeHtml(out, "<br><br> Preparing SMS for:" + previousCustomerID + " " + customerMobileNumber);
              // rs2 is closed here and nulled so the check below does not close it a second time.
              rs2.close();
              rs2 = null;
              body = describeTransaction(request, response, db, user, rs, body);
            }
          }
          if (rs2 != null) {
            rs2.close();
          }
        }
        // On the last row the current customer's message is sent here, because no later row exists
        // to trigger the send in the branch above. Example: with 3 rows, counter reaches 3 on the
        // third row.
        if ((counter == rsize) && (canReceiveSms)) {
          writeHtml(out, "<br/>Processing last record");
          body = "Dear " + custName + ", with " + user.getCustomerTerm() + "ID: " + previousCustomerID + "." + messageHeader + body + (theirBalance.isEmpty() ? "" : new StringBuilder().append("Your balance is ").append(theirBalance).append(".").toString()) + " " + user.getSetting("SMSFooter");
          
          writeHtml(out, "<br> Sending SMS to:" + customerMobileNumber + " <br>BODY:" + body);
          try {
            sendSms(user, customerMobileNumber, user.getPref("SMSSender"), body);
          } catch (Exception e) {
            if (user.debugMode) {
              e.printStackTrace(out);
              continue;
            }
            writeHtml(out, "<br> Error:" + e.getMessage());
          }
        }
      }
      // Besides this run's row, any session row whose LastUpdated is older than the session
      // timeout in minutes is removed; a timeout of 30 builds the interval '00:30:00'.
      db.executeUpdate("delete from  `session`  where  `SessionID`='" + getSessionId(request) + "'" + "    " + "or `LastUpdated` < SUBTIME(NOW(),'00:" + user.getSessionTimeOut() + ":00')");
      writeHtml(out, "<br/><h1>Finished Processing and Sending </h1>");
    }
    catch (Exception e) {
      user.setErrorMessage(e.getMessage());
      showError(request, response, user);
      logError(e, user);
    }
    
    // Runs after success and after the catch alike, so the setting and session state from this run
    // do not outlive the request.
    user.settings.setProperty("simplexmlclean", "");
    user.settings.removeSetting("simplexmlclean");
    HttpSession session = request.getSession(true);
    session.removeAttribute("user");
    session.removeAttribute("conn");
    session.removeAttribute("config");
    session.invalidate();
  }
  
  // Appends one sentence, for example " Payment Receipt with ID:12 of amount:" followed by the
  // symbol of the row's Currency, the Amount passed to formatAmount with 2, and a period. The
  // caller keeps the returned string as the new body.
  protected String describeTransaction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession user, QueryResult rs, String body) {
    body = body + " " + rs.getString("Description") + " with ID:" + rs.getString("ID") + " of amount:" + user.getCurrencySymbol(rs.getInt("Currency")) + formatAmount(rs.getString("Amount"), 2) + ".";
    return body;
  }
  
  @Override
  public String getServletInfo()
  {
    return "About Page for the applcation";
  }
}
