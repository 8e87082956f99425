/*
 * Emails each customer who accepts email a statement of account for a chosen date range, as an
 * HTML body and a PDF attachment. processRequest always prints the date range form and stops there
 * until a startDate is posted. Once one is posted, it loads company settings, checks that email
 * and the periodic statements flag are on, sets up and tests a MailSender, then acts as the user
 * with UID 1 and registers a session row. For each customer it forwards to a ledger page into a
 * ResponseWrapper, transforms the captured XML with an XSL sheet, places it between a shared
 * header and footer, and sends it. A failure for one customer is reported and the loop moves on;
 * escapeHtml encodes the dates shown in each statement.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(
  name = "PeriodicStatementsMailer",
  urlPatterns = { "/PeriodicStatementsMailer", "/PeriodicStatementsMailer.jsp", "/PeriodicStatementsMailer.php" }
)
public class PeriodicStatementsMailerServlet extends BaseServlet {
  
  @Override
  public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession user) throws IOException {
    PrintWriter out = response.getWriter();
    
    // Both dates come straight from the request; only startDate is checked, and stopDate is used
    // as given.
    String startDate = getParam(request, "startDate");
    String stopDate = getParam(request, "stopDate");
    
    write(out, "<h1>Periodic Financial Statements Mailer</h1>");
    
    // Loads jQuery and jQuery UI with the user's theme, then attaches yy-mm-dd date pickers to any
    // element with the DateControl, DateControl2, DateTimeControl or DateTimeControl2 class.
    write(out, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-" + componentVersion + ".min.js" + versionSuffix + "\"></script>" + " <link rel='stylesheet' type='text/css' href='res/js/jquery_ui_" + moduleVersion + "/" + user.getTheme() + "/jquery-ui.min.css" + versionSuffix + "' />\n" + " <script type='text/javascript' src='res/js/jquery_ui_" + moduleVersion + "/jquery-ui.min.js" + versionSuffix + "'></script>\n" + " <link rel='stylesheet' type='text/css' href='res/js/jquery_ui_" + moduleVersion + "/theme_patch.css" + versionSuffix + "' />\n" + "<script language=\"JavaScript\" type=\"text/javascript\" >" + "    $(document).ready(function(){" + "    $('.DateControl,.DateControl2').datepicker({" + "                    dateFormat: 'yy-mm-dd'," + "                showOn: 'both'," + "                buttonImage: 'res/images/calendar.gif'," + "                buttonImageOnly: true," + "            changeYear:true," + "            changeMonth: true" + "            });" + "            $('.DateTimeControl,.DateTimeControl2').datepicker({" + "                    dateFormat: 'yy-mm-dd'," + "                showOn: 'both'," + "                buttonImage: 'res/images/calendar.gif'," + "                buttonImageOnly: true," + "                duration: ''," + "                showTime: true," + "                constrainInput: false," + "                changeYear:true," + "                changeMonth: true" + "            });" + "          });" + "</script>");
    
    write(out, "<h3>Select Date Range:</h3> <form  method=\"post\" >");
    
    writeDateRangeEmpty(request, response);
    write(out, "  <input type=\"submit\"    value=\"PROCESS\" />\n                          \n                        </form>\n");
    
    // A blank startDate, as on a first visit, shows only the form; nothing is loaded, sent or
    // cleaned up.
    if (isBlank(startDate)) {
      return;
    }
    
    QueryResult rs = db.executeQuery(" select * from  `companyinfo` limit 1");
    rs.first();
    user.loadCompany(rs);
    
    rs = db.executeQuery("SELECT * FROM `companypref`  limit 1");
    rs.first();
    user.loadSettings(rs);
    
    dateFormatPattern = user.getPref("DateFormart");
    
    // session stays null unless setup reaches the point where the user is stored, and that decides
    // whether the HTTP session is torn down at the end.
    HttpSession session = null;
    
    try
    {
      // These checks throw into the outer catch, which shows and logs the message; no mail is
      // sent.
      if (user.emailEnabled() == 0) throw new Exception("Email sending not enabled");
      if (user.getFlag("PeriodicStatementsMailerEnabled") == 0) throw new Exception("Periodic Statements  sending not enabled");
      MailSender mailer = new MailSender();
      
      if (user.debugMode) {
      }
      // A positive mail profile ID selects a stored server via loadServer. Otherwise host, port,
      // SSL (when MailSecure is 1) and an authenticated login come from the company settings.
      if (user.getMailProfileId() > 0) {
        mailer.loadServer(user.getMailProfileId());
      } else {
        mailer.setHost(user.getMailHost());
        mailer.setPort(user.getMailPort());
        mailer.setSsl(user.getMailSecure() == 1);
        mailer.setUsername(user.getSmtpUser()); mailer.setPassword(user.getMailPassword()); mailer.setAuth(true);
      }
      mailer.setFrom(user.senderAddress());
      mailer.setFromName(user.getFromName());
      mailer.setFromDisplay(user.getCompanyName() + "<" + user.senderAddress() + ">");
      mailer.addHeader("X-Mailer", this.appName + " " + this.version + "." + this.buildNumber);
      // The connection is tested once before any customer is processed, so a bad server or login
      // aborts the whole run instead of failing once per customer.
      if (!mailer.testConnection()) {
        throw new Exception("No Internet Connection or Mail Server not reachable or Mail Login Credentials invalid<br/>" + mailer.lastError);
      }
      
      user.loadCurrencies(db.executeQuery("SELECT * FROM `currency` order by `ID` asc "));
      
      user.loadStaff(db.executeQuery("select `users`.`UID`,`users`.`StaffID`, `staff`.`Title`,`staff`.`FirstName`,`staff`.`LastName`   FROM `users`,`staff` where `users`.`StaffID`=`staff`.`ID` order by `users`.`UID` asc"));
      
      Map<String, String> whereValues = new HashMap();
      
      whereValues.put("UID", "1");
      
      // The run acts as the user with UID 1, whose department and preference rows are loaded next.
      rs = db.executeQuery("SELECT 0 as `UsingDefaultPassword` , " + SqlBuilder.userDetailsQuery(whereValues));
      
      rs.first();
      user.loadUser(rs);
      
      rs = db.executeQuery("SELECT * FROM `depts` where `ID`='" + user.getDeptId() + "'");
      rs.first();
      user.setDepartment(rs.getString("Name"));
      
      rs = db.executeQuery("SELECT * FROM `users_cust` where `ID`='" + user.getUserId() + "'");
      rs.first();
      user.loadUserPreferences(rs);
      
      // The old row for this session ID is deleted before the new one is inserted.
      db.executeUpdate("delete from  `session`  where  `SessionID`='" + getSessionId(request) + "'  ");
      
      String browser = getBrowser(request);
      String browserid = getBrowserId(request, user);
      
      db.executeUpdate("INSERT INTO `session` (`SessionID` ,`UID`,`IP`,`BrowserID`,`Browser` ,`LastUpdated`) VALUES ('" + getSessionId(request) + "', '" + user
        .getUserId() + "','" + request.getRemoteAddr() + "','" + browserid + "','" + browser + "',NOW())");
      
      session = request.getSession(true);
      session.setAttribute("user", user);
      
      user.settings.setProperty("simplexmlclean", "true");
      
      // Only customers flagged CanReceiveEmail with a non-empty Email are selected. CustName joins
      // first, middle and last names with single spaces, and concat_ws skips NULL parts.
      rs = db.executeQuery("select *, concat_ws(' ', `FirstName`, `MiddleName`, `LastName`) as `CustName` from `customers` where `CanReceiveEmail`=1 and  `Email`!='' ");
      
      String phead = "";
      
      // phead is built once from the inline styles, the company name, the trading name and slogan
      // when present, and the statement title; it is placed at the top of every mail.
      String header = getInlineStyles();
      
      header = header + "<div ><h1 style=\"margin:0; padding:0;text-align: center;\"  >" + user.getCompanyName();
      if (isNotEmpty(user.getTradingName()))
        header = header + "  <em  style=\"color:black; font-size:60%\">(" + user.getTradingName() + " )</em>";
      header = header + "</h1>";
      if (isNotEmpty(user.getCompanySlogan())) {
        header = header + "  <h2 style=\"margin:0; padding:0;text-align:center;\"><em>" + user.getCompanySlogan() + " </em></h2> ";
      }
      phead = header + "<div style=\" height:4px; margin-top:10px; clear:both; \">&nbsp;</div><hr width=\"100%\">" + "<h1 class=\"redcolor underline\">Periodic Financial Statement</h1>";
      
      // the statement footer is rendered once through a temporary file and shared by every mail
      String tmpFile = resolvePath(getServletContext(), "tmp/") + "/_" + Math.round(Math.random() * 1000000) + ".xhtml";
      
      // Example name: a Math.random() of 0.4213 gives 421300, so the file is the tmp path followed
      // by "/_421300.xhtml". The file is deleted as soon as its content has been read back.
      FileOutputStream fos = new FileOutputStream(tmpFile);
      
      PrintWriter pwd = new PrintWriter(fos);
      
      write(pwd, "<div style=\" height:4px; margin-top:10px; clear:both;\">&nbsp;</div><div style=\" clear:both; display:block;text-align: center;\" class=\" \">");
      
      writeCompanyHeader(pwd, user, "");
      
      write(pwd, "</div></div>");
      pwd.close();
      
      String statement_html = readFileAsString(tmpFile);
      new File(tmpFile).delete();
      
      mailer.setSubject("Your Periodic Financial Statement from " + startDate + " to " + stopDate);
      
      // The XSL sheet path and the response wrapper are created once and reused for every
      // customer.
      String xslFile = resolvePath(getServletContext(), "res/xslt/Cust_Ledger.xsl");
      
      final ResponseWrapper wr = new ResponseWrapper(response);
      
      // These request attributes are set once for the whole loop; only CustomerID changes per
      // customer.
      request.setAttribute("xml", Integer.valueOf(1));
      request.setAttribute("getdata", Integer.valueOf(1));
      request.setAttribute("RowLimit", Integer.valueOf(-1));
      
      while (rs.next()) {
        try {
          // The same MailSender is reused, so the previous customer's recipients are cleared
          // before this one is added.
          mailer.clearRecipients();
          int CustomerID = rs.getInt("ID");
          String to = rs.getString("Email");
          
          // Addresses that fail MailSender.isValidEmail are skipped without anything being written
          // to the page.
          if (!MailSender.isValidEmail(to)) {
            continue;
          }
          mailer.addRecipient(to);
          
          writeHtml(out, "<br> Preparing Mail for:" + CustomerID + " " + to);
          
          request.setAttribute("CustomerID", Integer.valueOf(CustomerID));
          // The buffer is cleared before forwarding so the captured output holds only this
          // customer's ledger.
          wr.clearBuffer();
          
          forward(request, wr, null, "/Cust_Ledgergeter.jsp");
          
          StringBuilder bh = new StringBuilder();
          String custname = rs.getString("CustName");
          String custcompany = rs.getString("CompanyName");
          
          String custtitle = nullToEmpty(rs.getString("Title"));
          // The mobile number is shown when it is not blank, otherwise the phone number.
          String custphonenumber = isNotBlank(rs.getString("MobileNumber")) ? rs.getString("MobileNumber") : rs.getString("PhoneNumber");
          String custaddress = rs.getString("Address") + " " + rs.getString("State_Region") + " " + rs.getString("Country");
          String Customer = user.getCustomerTerm();
          String thecontact = user.getContactLabel();
          String thecompany = user.getCompanyNameLabel();
          bh.append("    <div class=\"clear customer_id_info\" style=\"width:100%;  \">\n        <table  cellpadding=\"0\"  cellspacing=\"0\">\n         \n          <tr>\n            <td  class=\"right3\" >" + Customer + " ID:</td>\n" + "            <td class=\"left3 b\" >" + CustomerID + "</td>\n" + "          </tr>\n" + "           <tr>\n" + "            <td class=\"right3\" >" + thecontact + ":</td>\n" + "            <td class=\"left3 b\" >" + custtitle + " " + custname + " </td>\n" + "          </tr>\n" + "          <tr>\n" + "            <td class=\"right3\" >Phone Number:</td>\n" + "            <td class=\"left3 b\" >" + custphonenumber + "</td>\n" + "          </tr>\n" + "           <tr>\n" + "            <td class=\"right3\" >" + thecompany + ":</td>\n" + "            <td class=\"left3 b\" >" + custcompany + "</td>\n" + "          </tr>\n" + "          <tr>\n" + "            <td class=\"right3\" >Address:</td>\n" + "            <td class=\"left3 b\" >" + custaddress + " </td>\n" + "          </tr>\n" + "          <tr>\n" + "            <td class=\"right3\" >Credit Limit:</td>\n" + "            <td class=\"left3 b\" >" + user.getCurrencyCode() + " " + formatNumberString(rs.getString("CreditLimit")) + " </td>\n" + "          </tr>\n" + "          <tr>\n" + "            <td class=\"right3\" >Current Balance:</td>\n" + "            <td class=\"left3 b\" >" + user.getCurrencyCode() + " " + formatNumberString(rs.getString("CurrentBal")) + " </td>\n" + "          </tr>\n" + "        </table></div>\n");
          
          
          // The dates are escaped because they are copied from request parameters into the mail
          // body.
          bh.append("<hr width=\"100%\"><p> Start Date: " + " <span class=\"hasDatepicker\">" + escapeHtml(startDate) + "</span>" + "   Stop Date:" + "<span class=\"hasDatepicker\">" + escapeHtml(stopDate) + "</span></p>");
          
          // The ledger output captured in the wrapper gets an XML declaration in front and is
          // passed through the Cust_Ledger.xsl sheet; the result becomes the statement table.
          bh.append(transformXslt("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + wr
            .getContent(), xslFile));
          
          // cleanHtmlValue receives the assembled customer section with ".taskicon", "a" and "img"
          // as its further arguments.
          String bh2 = cleanHtmlValue(bh.toString(), user, ".taskicon", "a", "img");
          
          writeHtml(out, "<br> Sending Email to:" + to);
          
          // The same HTML, made of the header, the customer section and the shared footer, is used
          // for the mail body and for the PDF made by createPdf.
          mailer.setBody(phead + bh2 + statement_html);
          
          String attchfile = createPdf(phead + bh2 + statement_html, "Periodic_Financial_Statement", user);
          
          // A null or empty path from createPdf means the mail goes out without an attachment.
          if ((attchfile != null) && (!attchfile.isEmpty())) {
            mailer.addAttachment(attchfile);
          }
          try {
            // A send that returns false is reported with lastError, and an exception is reported
            // too; neither stops the loop.
            if (!mailer.send()) {
              writeHtml(out, "<br> Error:" + mailer.lastError);
            }
          }
          catch (Exception ex) {
            if (user.debugMode) {
              ex.printStackTrace(out);
            } else {
              writeHtml(out, "<br> Error:" + ex.getMessage());
            }
          }
          wr.clearBuffer();
          
          // The PDF file is deleted after the send attempt, and an error while deleting is
          // ignored.
          if ((attchfile != null) && (!attchfile.isEmpty())) {
            try {
              new File(attchfile).delete();
            } catch (Exception ex) {}
          }
        }
        catch (Exception e)
        {
          // An exception anywhere for one customer is reported and the loop continues with the
          // next customer.
          if (user.debugMode) {
            e.printStackTrace(out);
            continue;
          }
          writeHtml(out, "<br> Error:" + e.getMessage());
        }
      }
      
      // Removes this run's session row and any row whose LastUpdated is older than the session
      // timeout in minutes.
      db.executeUpdate("delete from  `session`  where  `SessionID`='" + getSessionId(request) + "'" + "    " + "or `LastUpdated` < SUBTIME(NOW(),'00:" + user.getSessionTimeOut() + ":00')");
      writeHtml(out, "<br/><h1>Finished Processing and Sending </h1>");
    }
    catch (Exception e) {
      user.setErrorMessage(e.getMessage());
      showError(request, response, user);
      logError(e, user);
    }
    
    // The simplexmlclean setting is cleared after both the success and error paths, but the HTTP
    // session is torn down only if it was obtained above.
    user.settings.setProperty("simplexmlclean", "");
    user.settings.removeSetting("simplexmlclean");
    if (session != null) {
      session.removeAttribute("user");
      session.removeAttribute("conn");
      session.removeAttribute("config");
      session.invalidate();
    }
  }
  
  // Returns null for null. Otherwise it replaces &, <, >, double quotes and single quotes with
  // entities; for example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
  protected String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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
    return "About Page for the applcation";
  }
}
