/*
 * Lists the memos the current user has sent. The request attribute outputMode picks the output.
 * Mode 0 writes a filter form (receiver IDs, subject, date range, Ignore Date) whose results go to
 * a data div and are styled by IMail_sent.xsl. Mode 1 queries messagesent for SenderID = current
 * user with those filters and returns XML: navigation, one Result per row and a Totals element.
 * Any other mode writes nothing.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web servlet IMail_sent
 */
@WebServlet(name = "IMail_sent", urlPatterns   = {"/IMail_sent", "/IMail_sent.jsp", "/IMail_sent.php"})
public class IMailSent extends BaseServlet {

	@Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbCon, UserSession us) throws Exception {

		//Necessary variables
		String pageName = "";

		//Page Initialization
		pageName = getPageId(request);PrintWriter out = response.getWriter();prepareResponse(request, response);loadSession(request, response,us,dbCon);checkAccess(request, response,us,dbCon,"46",true);
		// outputMode must already be set as a request attribute; if it is absent, getAttribute
		// returns null and toString throws.
		switch (toInt(request.getAttribute("outputMode").toString()))
		{
		case 0: //display Screen
		{
			startHtmlOutput(request, response);
			//Page Initialization
			writePageStart(request, response,us,dbCon);
			//End of Page Initialization

			write(out," <h1  class=\"redcolor underline\">Memo ::: Sent Memos</h1>\n");writeMenu(request, response,us);
			writeMessages(request, response,us);
			//End of Page Initialization

			//Page Proper
			write(out," \n"
					+"                      <form  method=\"post\" class=\"right\" xslt=\"IMail_sent.xsl\" target=\""+pageName+"datatarget\">\n"
					+" <label>  ReceiverIDS \n"
					+" <input name=\"ReceiverIDS\" type=\"text\"  size=\"10\" value=\"");
			// The filter fields are refilled from the request, so a reload keeps the last search.
			if(isNotEmpty(rawParameter(request, "ReceiverIDS")))
			{
				write(out,readParameter(request, "ReceiverIDS"));
			}
			write(out,"\" />\n"
					+" </label>\n"
					+" <label>Subject\n"
					+" <input name=\"Subject\" type=\"text\"  size=\"40\" value=\"");
			if(isNotEmpty(rawParameter(request, "Subject")))
			{
				write(out,readParameter(request, "Subject"));
			}
			write(out,"\" />\n"
					+" </label>\n"
					+"  \n"
					+"  \n");writeDateFilter(request, response);
			// The nodate checkbox has value 1. Mode 1 drops the date condition whenever the nodate
			// parameter is present.
			write(out," \n"
					+" \n"
					+"  <p>\n"
					+" <input name=\"nodate\" type=\"checkbox\" value=\"1\" />Ignore Date\n"
					+" <input type=\"submit\" name=\"button\"  class=\"Button\" value=\"Get Memos\" />\n"
					+" </p>\n"
					+" </form>\n"
					+"                       \n"
					+"               <div id=\""+pageName+"datatarget\" class=\"datatarget\"> </div>        \n");
			//End of Page Proper
			//Page Ending
			writePageEnd(request, response,us,dbCon);
			//End of Page Ending

		}break;
		case 1: //XML Returned
		{
			//Necessary variables
			String  datefrom = getDateFrom(request), dateto =getDateTo(request);
			String ReceiverIDS = "",lastdate = null,Subject="";
			if(isNotEmpty(rawParameter(request, "ReceiverIDS")))
			{
				ReceiverIDS = readParameter(request, "ReceiverIDS");
			}
			if(isNotEmpty(rawParameter(request, "Subject")))
			{
				Subject = readParameter(request, "Subject");
			}

			// The query builder supplies the select prefix and the limit clause that the record
			// navigation relies on.
			QueryBuilder qb = createQueryBuilder(request, us);
			//Necessary variables
			String sqlquery = "SELECT "+qb.getSelectPrefix()+"* FROM `messagesent` where `SenderID`="+us.getUserId()+"";

			// Both filters are substring matches because of the % on each side, e.g. "12" matches
			// a ReceiverIDS of "112,45".
			if(hasContent(ReceiverIDS)){sqlquery +=  " and  `ReceiverIDS` LIKE '%"+escapeQuotes(ReceiverIDS)+"%'";}
			if(hasContent(Subject)){ sqlquery +=  " and   `Subject` LIKE '%"+escapeQuotes(Subject)+"%' ";}
			// BETWEEN includes both ends of the range given by getDateFrom and getDateTo.
			if(isEmpty(rawParameter(request, "nodate"))){sqlquery +=  " and   `DateTime` BETWEEN '"+datefrom+"' and '"+dateto+"'";}

			// The limit is appended after all conditions; buildRecordNavigation then receives this
			// complete query.
			sqlquery += " "+qb.limit;
			//Necessary variables
			QueryResult rs = dbCon.query(sqlquery);
			int i=  0;

			boolean alt = false;

			write(out,"<data>"+buildRecordNavigation(us, dbCon, qb, sqlquery));
			while(rs.next())
			{
				// i is incremented before the Result is written, so SN starts at 1. Its final
				// value is the number of rows on this page, which the Totals element reports.
				if(alt)alt=false;else{alt= true;}i++;

				// ReceiverIDS is cut to characters 0–50 and Subject to 0–70 before XML escaping.
				// DateTime joins the two date columns with a space before formatting.
				write(out,"<Result SN=\""+i+"\"\n"+
						" \t\t\t\t\tID=\""+rs.getString("ID")+"\" \n"+
						" \t\t\t\t\tReceiverIDS=\""+escapeXml(substringRange(rs.getString("ReceiverIDS"),0,50))+"\" \n"+
						" \t\t\t\t\tDateTime=\""+formatDateTime(rs.getString("DateTime")+" "+rs.getString("DateTime_"))+"\" \n"+
						" \t\t\t\t\tSubject=\""+escapeXml(substringRange(rs.getString("Subject"),0,70))+"\" \n"+
						" \t\t\t\t\t\n"+
						" \t\t\t\t/>\t");

			} write(out,"<Totals TotalMemos=\""+ formatNumber((long)i)+"  \"/>"
						+" </data>");

			// The result is closed only after all rows and the Totals element are written.
			rs.close();

		}break;
		}

	} //end of processRequest

	// Returns a fixed description string naming this page.
	@Override
	public String getServletInfo() {
		return "Servlet/Page IMail_sent";
	}
}
