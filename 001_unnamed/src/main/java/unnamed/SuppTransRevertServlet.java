/*
 * Shows one supplier journal entry and, when the page is posted back, reverts it. A request
 * carrying only ID loads the entry and writes a details table plus a form that posts
 * revertjournal=1 and the same ID back to this page. That second request takes the other branch.
 * It adds the entry's signed amount back to the supplier balance and to the journal entries linked
 * before it. It unlinks the entry from the LTID chain, deletes it, then logs and notifies. Any
 * exception rolls back an open transaction and puts its message in the session's CSS buffer.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_TransRevert6", urlPatterns = {"/Supp_TransRevert6", "/Supp_TransRevert6.jsp", "/Supp_TransRevert6.php"})
public class SuppTransRevertServlet extends BaseServlet {

  public SuppTransRevertServlet() {
  }

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) throws Exception {
    String query_String = "";
    String scriptName = getScriptName(request);
    String pageName = "Supp_TransRevert6";
    PrintWriter out = response.getWriter();
    writeNavigation(request, response, session, connection);
    // The access check runs after navigation has been written and before any journal data is read.
    checkPageAccess(request, response, session, connection, "202", true);
    boolean revertpage = true;
    QueryResult rs = null;
    try {
      // The ID filter is added only when isPresent accepts the parsed value, while Editable=1 is
      // always required.
      int jtranID = getIntParam(request, "ID");
      Map<String, String> conditions = new HashMap<String, String>();
      if (isPresent(Integer.valueOf(jtranID))) {
        conditions.put("ID", jtranID+"");
      }
      conditions.put("Editable", "1");
      // LCurrentBal is the amount converted by ToGCRate and signed by Type. For example, Type 0,
      // rate 2 and Amount 50 give +100, and any other Type gives -100.
      rs = connection.query("select if(`Type`=0,+(`ToGCRate`*`Amount`) "
          + ",-(`ToGCRate`*`Amount`) ) as `LCurrentBal` , " + SqlBuilder.buildSupplierJournalQuery(session.getSettingOr0("JournalRevertionLimit"), conditions));
      // An empty result is reported through fail with the not-reversible message.
      if (connection.rowCount(rs) <= 0) {
        fail(
            "Transaction Record not found or no longer reverseable");
      }
      rs.next();
      // Entries from another location are rejected unless the user id is 1.
      if (rs.getInt("LocationID") != session.getLocationId() && session.getUid() != 1) {
        throw new Exception("The transaction did not occur in your " + session.getOfficeLocationLabel() + " and you dont have the global privilege to Revert/Cancle It");
      }
      // revertjournal is present only when the hidden form written in the else branch is
      // submitted.
      if (isNotBlank(getParamRaw(request, "revertjournal"))) {
        String suppID = rs.getString("SupplierID");
        String suppIDStr = suppID;
        double ammount = rs.getDoubleValue("LCurrentBal");
        int suppfirstid = rs.getInt("LTID");
        // The supplier's LTID is the starting point of the chain walk below.
        QueryResult supplierRs = connection.query("SELECT `LTID` from  `suppliers` where `ID`=" + suppIDStr);
        supplierRs.next();
        int suppLastid = supplierRs.getInt("LTID");
        closeResultSet(supplierRs);
        // The transaction is opened before the first update, so the catch block's rollbackIfActive
        // can act on it if a later step throws.
        connection.begin();
        // The description is built while rs still holds the row, before the delete. It is reused
        // for the log, the notification and the session buffer.
        String journal = "Supplier ID:" + suppIDStr + " Type: Supplier " + (rs.getInt("Type") == 0 ? "DEBIT" : "CREDIT") + " " + transactionTypes[3] + " ID:" + jtranID + " Date:"+ rs.getString("DateTime") +" " + session.getOfficeLocationLabel() + ":" + rs.getInt("LocationID") + " Amount:" + session.getCurrencyEntity(rs.getInt("Currency")) + " " + ammount + " " + session.getUserLabel() + ":" + rs.getString("Issuedby") + " Notes:" + rs.getString("Remarks");
        connection.update("update `suppliers` set `CurrentBal`=`CurrentBal` +(" + ammount + ") where  `ID`='" + suppID + "'");
        // If the supplier's LTID already names the reverted entry, only the supplier row needs
        // relinking. Otherwise the chain is walked.
        if (suppLastid != jtranID) {
          // walk the chain of journal links until the entry pointing at the reverted one
          for (;;) {
            String suppJournalsTable = "supp_journals";
            // Each step reads the LTID of the current entry, limited to the same supplier. A
            // missing link aborts the revert.
            QueryResult chainRs = connection.query("select  `LTID` from `" + suppJournalsTable + "` where `ID`=" + suppLastid + " and `SupplierID`=" + suppIDStr);
            if (connection.rowCount(chainRs) <= 0) {
              fail("Transaction Record(s) in chain not found");
            }
            chainRs.next();
            int suppNexttid = chainRs.getInt("LTID");
            closeResultSet(chainRs);
            // Every entry visited before the reverted one gets the same signed amount added to its
            // CurrentBal.
            connection.update("update `" + suppJournalsTable + "` set `CurrentBal`=`CurrentBal`+(" + ammount + ") where `ID`=" + suppLastid + " and `SupplierID`=" + suppIDStr);
            // Example: the supplier LTID is 9, entry 9 links to 7, 7 links to 5, and entry 5
            // (being reverted) links to 3. Entries 9 and 7 are adjusted, and 7 is relinked to 3.
            if (jtranID == suppNexttid) {
              connection.update("update `" + suppJournalsTable + "` set `LTID`='" + suppfirstid + "'  where `ID`=" + suppLastid + " and `SupplierID`=" + suppIDStr);
              break;
            }
            suppLastid = suppNexttid;
          }
        } else {
          // When the reverted entry is the supplier's head, the supplier's LTID takes over the
          // entry's own LTID.
          connection.update("update `suppliers` set `LTID`='" + suppfirstid + "'   where  `ID`='" + suppID + "'");
        }
        // The row is deleted only after every link to it has been redirected.
        connection.update("delete from `supp_journals` where `ID`=" + jtranID);
        // The connection status is checked once, after all the updates. An error is logged and
        // rethrown so the catch block rolls back.
        if (!connection.isOk()) {
          logError(connection.getError());
          throw new Exception(connection.getError());
        }
        logActivity(request, session, connection, "Reverted Trans:" + journal);
        notifyUsers(session, connection, 19, "Reverted Trans:" + journal);
        // The script in the message resubmits suppsearchform when that form exists on the page.
        session.setHtmlBuffer(
            "Reverted Transaction: " + journal + "<script>if($$('suppsearchform')) formit('suppsearchform');</script>");
      } else {
        String paystatus = "";
        String DateTimeGenerated = "";
        String DateTime = "";
        String ReceiverName = "";
        String SMSRemarks = "";
        // The display branch reads the supplier's contact details separately from the journal row.
        int senderTypeid = rs.getInt("SupplierID");
        QueryResult supplierRs = connection.query(" select `ContactName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber` from `suppliers`   where  `ID`='" + senderTypeid + "'");
        supplierRs.next();
        String soldTo = supplierRs.getString("ContactName");
        String fullname = supplierRs.getString("CompanyName");
        String Surname = "";
        String Middlename = "";
        String phoneno;
        // The mobile number is preferred, and the phone number is used only when the mobile is
        // empty.
        if (isNotEmpty(supplierRs.getString("MobileNumber"))) {
          phoneno = supplierRs.getString("MobileNumber");
        } else {
          phoneno = supplierRs.getString("PhoneNumber");
        }
        String Address = supplierRs.getString("Address") + " " + supplierRs.getString("State_Region") + " " + supplierRs.getString("Country");
        supplierRs.closeResult();
        writeHeader(request, response, session, connection);
        writeSidebar(request, response, session);
        writeMenu(request, response, session);
        // The form posts back to pageName.jsp with revertjournal=1, which selects the revert
        // branch on the next request.
        write(out, "<h2 class=\"redcolor underline\">Supplier Journal Transaction Details</h2>\n"
            + "     <table class=\"oddeven\">\n"
            + "       <tbody>\n"
            + "         <tr ><td>  Supplier ID:</td><td class=\"username\">" + rs.getInt("SupplierID") + "</td></tr>\n"
            + "  <tr ><td  >Phone Number:</td> <td class=\"username\" >" + escapeXml(phoneno) + "</td></tr>\n"
            + "  <tr ><td  >Contact Name:</td><td class=\"username\" >" + escapeXml(soldTo) + " </td></tr>\n"
            + "  <tr ><td  >Company Name:</td><td class=\"username\" >" + escapeXml(fullname) + "</td></tr>\n"
            + " <tr ><td  >Address:</td><td class=\"username\" >" + escapeXml(Address) + " </td> </tr>\n"
            + "  <tr ><td>Supplier Journal ID:</td><td class=\"username\">" + rs.getInt("ID") + "</td></tr>\n"
            + "  <tr ><td>Type:</td><td class=\"username\">" + (rs.getInt("Type") == 0 ? "DEBIT" : "CREDIT") + "</td></tr>\n"
            + "     <tr ><td> Date/Time:</td><td class=\"username\">" + formatDateTimeAmPmDefault(rs.getString("DateTime")) + "</td></tr>\n"
            + "   <tr ><td>" + session.getOfficeLocationLabel() + " ID:</td><td class=\"username\">" + rs.getString("LocationID") + "</td></tr>\n"
            + "  <tr ><td> Amount:</td><td class=\"username\">" + session.getCurrencyHtmlEntity() + " " + formatAmount(rs.getString("Amount"), 2) + "</td></tr>\n"
            + " <tr ><td>" + session.getUserLabel() + " ID:</td><td class=\"username\">" + rs.getString("Issuedby") + "</td></tr>\n"
            + "<tr ><td>Notes/Remarks:</td><td class=\"username\">" + escapeStoredText(rs.getString("Remarks")) + "</td></tr>\n"
            + "</tbody>\n"
            + "</table>\n"
            + "<form  method=\"post\" class=\""
            + (session.sdiInterface ? "noformitevent" : "")
            + "\" action=\"" + pageName + ".jsp\" dataType=\"html\" submitStatus=\"0\">\n"
            + "  <input  type=\"hidden\" name=\"revertjournal\" value=\"1\"/>\n"
            + " <input  type=\"hidden\" name=\"ID\" value=\"" + jtranID + "\"/>\n"
            + " <input class=\"Button\" type=\"submit\" value=\"Cancel/Revert\"/>\n"
            + "</form>\n");
        writeFooterIfBhtml(request, response, session, connection);
        // Clearing revertpage stops the page frame below from being written a second time.
        revertpage = false;
      }
    } catch (Exception ex) {
      // This runs for both branches and for failures from fail or the location check. It leaves
      // the message for the next render.
      connection.rollbackIfActive();
      session.setCssBuffer(ex.getMessage());
    } finally {
      // rs is closed whether the page succeeded or threw.
      if (rs != null) {
        closeResultSet(rs);
      }
    }
    // The page frame is written here for the revert and error paths, because only the display
    // branch writes its own.
    if (revertpage) {
      writeHeader(request, response, session, connection);
      writeSidebar(request, response, session);
      writeMenu(request, response, session);
      writeFooterIfBhtml(request, response, session, connection);
    }
  }

  /**
   * Returns a short description of the servlet.
   */
  @Override
  public String getServletInfo() {
    return "Servlet/Page Supp_TransRevert6";
  }

}
