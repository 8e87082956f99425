/*
 * Shows the form for writing a new requisition and saves it when it is posted. writePage requires
 * code 56. When the save parameter is present, it inserts a requisition row for the current user
 * and location, sends a notice with a link, logs the action and sets a status message, and only
 * then writes the header and an empty form. The form posts back to this same page, and its
 * Priority, Description, Qty, UnitPrice and Requester fields are the ones the save branch reads.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Register a Requisition Made
 * @moduleId 56
  */
@WebServlet(name = "Fin_RequisitionWrite",
        urlPatterns = {"/Fin_RequisitionWrite",
                     "/Fin_RequisitionWrite.jsp",
                     "/Fin_RequisitionWrite.php"
                     })
public class RequisitionWriteServlet extends BaseServlet {

	@Override
   	public void writePage(HttpServletRequest request,
			HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {
         String script = "";
         String scriptName =getScriptName(request);
         PrintWriter out = response.getWriter();
         setCacheHeaders(request, response);
	   	 writeMenu(request, response, session, db);
	   	 //Confirming the user's access to this module
		 checkAnyAccessCode(request, response, session, db, "56", true);
	   	 prepareRequest(request, response);
	   	 if(isValidString(getParamRaw(request, "save"))){
			try{
	   			parseRequestParams(request, response);
	   			String  Requester = getHtmlParamText(request, "Requester");
	   			// A blank Requester falls back to the session's full name, and a blank DeptID to
	   			// the session's department id.
	   			if(isBlank(Requester)){Requester = session.getFullName();}
	   			String  DeptID = getHtmlParamText(request, "DeptID");
	   			if(isBlank(DeptID)){DeptID =  session.getDeptId()+"";}
	   			String  DeadLine = getHtmlParamText(request, "DeadLine");
	   			String  Priority = getHtmlParamText(request,"Priority");
	   			
	   			String  Qty = getHtmlParamText(request, "Qty");
	   			String  Description = getHtmlParamText(request, "Description");
	   			// Currency is read as an absolute integer. Its rate is looked up at this point and
	   			// stored as ToGCRate, which records the rate at the time of writing.
	   			int Currency = getAbsIntParamText(request,"Currency");
	   			String  UnitPrice = getHtmlParamText(request, "UnitPrice");
	   			float ToGCRate=session.getCurrencyRate(Currency);
	   			// The ID is inserted as NULL so that MySQL's auto-increment assigns it. DateTime
	   			// and DateTime_ both take NOW(), UserID and LocationID come from the session
	   			// rather than the form, and Status is not set here.
	   			db.executeUpdate("INSERT INTO `requisition` " +
	   					"(`ID` ," +
	   					"`UserID` ," +
	   					"`DateTime` ," +
	   					"`DateTime_` ," +
	   					"`DeadLine` ," +
	   					"`Priority` ," +
	   					"`Description` ," +
	   					"`Currency` ," +
	   					"`Qty` ," +
	   					"`UnitPrice` ," +
	   					"`LocationID`," +
	   					"`ToGCRate`," +
	   					"`Requester`," +
	   					"`DeptID`" +
	   					") VALUES (NULL , '"+ session.getUid() +"', NOW( ) ,NOW( ) , '"+ DeadLine +"', '"+ Priority +"', '"+ Description +"', '"+ Currency +"', '"+ Qty +"', '"+ UnitPrice +"', '"+   session.getLocationId()    +"',"+ToGCRate+",'"+Requester+"','"+DeptID+"')"); 
	   			// lastInsertId is read straight after the insert to get the generated ID used in
	   			// the link, the notice, the log and the message.
	   			int requisitionId = db.lastInsertId();
	   			String path ="Fin_RequisitionViewDetails.jsp?ID="+requisitionId+"";
                // notifyUsersWithText is called with 21, the description text and a link to the
                // new requisition's details page.
                notifyUsersWithText(session, db, 21,
                        "Registered Requisition with ID:"+requisitionId+" Description:"+Description, path);
                logActivity(request,session,db,"Registered Requisition with ID:"+requisitionId);
	   			session.setHtmlBuffer("A Requisition with ID:"+requisitionId+ " Registered");
		 	}catch(Exception e){session.setCssBuffer(e.getMessage());}
			// writeAccountFilter runs whenever save was posted, even when the insert failed.
			writeAccountFilter(out, session, db, null);
    		}
	   	 	writeHeader(request, response, session, db);
			writeText(out," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Make A Requisition</h1>\n");
			writeTopMenu(request, response, session);
			writeBottomMenu(request, response, session);
			// The form posts back to this page with responseMode 2.
			writeText(out," <form method=\"post\" responseMode=\"2\" style=\"text-align:right\" action=\"Fin_RequisitionWrite.jsp\" >\n");
			writeFormStart(request, response);
			writeText(out,	"\t<label>Request DeadLine:\n");
    		writeDateField(request, response, "DeadLine", "-1", "Enter the Deadline");
    		// Priority defaults to Medium (2). The values 1, 2 and 3 are the ones the details page
    		// prints as Low, Medium and High.
    		writeText(out,"                </label>\n" +
                  
           					"                \n" +
           					"                    \n" +
           					"                 <label>Priority: <select name=\"Priority\">\n" +
           					"                             <option value=\"2\" selected=\" selected\">Medium</option>\n" +
           					"                             <option value=\"1\" >Low</option>\n" +
           					"                             <option value=\"3\" >High</option>\n" +
           					"                             \n" +
           					"                           </select>\n" +
           					"                </label>\n" +
                  
           					"                 <label>\n" +
           					"                Description(Max. 200 characters)\n" +
           					"                <textarea maxlength=\"200\" name=\"Description\" rows=\"3\" style=\"width:80%;\"  class=\"valid\" errmsg=\"Enter a description of this requisition\" ></textarea>\n"
           					+ "              </label>\n" +
           					"                \n" +
           					"                 \n");
            // The currency selector and the default rate come from shared helpers that are given
            // scriptName.
            writeCurrencyTransaction(out, session, scriptName);
			writeGcRateDefault(out, session, scriptName);
			// Element ids are prefixed with scriptName, and the blur handlers look fields up by
			// those prefixed ids. On blur, Qty and UnitPrice each fill the read-only Amount with
			// their product, so Qty 3 and UnitPrice 12.5 show 37.5. Amount is never read by the
			// save branch; the details page recomputes it.
			writeText(out,		"              \n" +
              "               <label>Qty:\n" +
              "              <input name=\"Qty\" type=\"text\" id=\""+scriptName+"Qty\" class=\"numeric\" value=\"1\"  onblur=\"$$('"+scriptName+"Amount').value=$$$('"+scriptName+"UnitPrice')*this.value\" />\n" +
              "                </label>\n" +
              "  \n" +
              " <label>Unit Price(Unit Cost):\n" +
              "              <input name=\"UnitPrice\" onblur=\"$$('"+scriptName+"Amount').value=$$$('"+scriptName+"Qty')*this.value\"  id=\""+scriptName+"UnitPrice\" type=\"text\"  value=\"\"  class=\"valid numeric\" errmsg=\"Enter the unit price/unit cost of the request\"/>\n" +
              "                </label>\n" +
              "  \n" +
              "  \t\t\t\n" +
              "              <label>Amount: <span id=\""+scriptName+"BankCurrency1\"></span> \n" +
              "              <input name=\"Amount\" id=\""+scriptName+"Amount\" type=\"text\"    readonly=\"readonly\"/>\n" +
              "                                     </label>\n" +
              "          <label>Requester:<input value=\""+escapeXml(session.getDisplayName())+"\" name=\"Requester\" type=\"text\"  maxlength=\"40\" class=\"valid1\" errmsg=\"Enter the Name of the beneficiary\" /></label>\n");
			// The department field is prefilled with the session's department id, the same value
			// used when DeptID is posted blank.
			writeDeptField(out, session, scriptName, session.getDeptId()+"");
			writeText(out,"                <div class=\"center\"  >\n" +
              "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n" +
              "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" +
              "                </div>\n" +
              "            </form>\n" );
			writeFooterIfBhtml(request, response, session, db);

	}
	@Override
	public String getServletInfo() {return "Servlet/Page Fin_RequisitionWrite";}
}
