/*
 * Serves an office-location search in two steps, chosen by the outputMode request attribute. Mode
 * 0 writes a collapsible search form prefilled from any matching parameters; the form names
 * Admin_OffLocView.xsl and targets the prefixed datatarget div for its XML response. Mode 1, when
 * save is present, builds a filtered SELECT from the same five fields. It then writes record
 * navigation from the shared query builder, one Result element per row and a Totals element. Any
 * other mode writes nothing after the access check with right code "26".
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_OffLocView", urlPatterns = { "/Admin_OffLocView", "/Admin_OffLocView.jsp",
		"/Admin_OffLocView.php" })
public class OffLocationViewServlet extends BaseServlet {
    
    @Override @lombok.SneakyThrows public void service(final HttpServletRequest request, final HttpServletResponse response,
		final DatabaseConnection db, final UserSession session) {
	           final  String pagename = "";
	        
        final String prefix = this.getIdPrefix(request);
         final PrintWriter out=response.getWriter();
        this.writeHeader(request, response);
        this.writeMenu(request, response, session, db);
        this.checkAccess(request, response, session, db, "26", true);

        // outputMode is read from a request attribute rather than a parameter, so it must be set
        // before this runs; a null attribute would throw on toString.
        final int outputMode = this.parseOutputMode(request.getAttribute("outputMode").toString());
        switch (outputMode) {// start of outPutMode Switch
        case 0: { // Data entry Form
		    this.writeStartPage(request, response);

                    this.writeHeaderSection(request, response, session, db);
		    this.writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span> View " + session.getOfficeLocationLabel() + "(s)</h1>");
			this.writeMenuBar(request, response, session);
			this.writeSidebar(request, response, session);

            // Clicking the SEARCH paragraph calls toggle with the prefixed ids of the search div
            // and the minus icon; the div starts out displayed.
            this.writeText(out, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH </span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
					+ "                        <div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">\n"
					+ "            \n"
					+ "             \n"
					+ "            <form  method=\"post\" class=\"right\" responseMode=\"0\" dataType=\"xml\" xslt=\"Admin_OffLocView.xsl\" target=\"" + prefix + "datatarget\">\n"
					+ "             \n"
					+ "              <label>" + session.getOfficeLocationLabel() + " ID: <input name=\"ID\" type=\"text\"  value=\"");
			// Each input echoes its parameter through getParamText only when the raw value is
			// present, so a first visit shows empty inputs.
			if (this.hasValue(this.getRawParam(request, "ID"))) {
			    this.writeText(out, this.getParamText(request, "ID"));
			}
			this.writeText(out, "\" />  </label>\n"
			      + "              \n"
			      + "              <label>Name: <input name=\"Name\" type=\"text\"  value=\"");

			if (this.hasValue(this.getRawParam(request, "Name"))) {
			    this.writeText(out, this.getParamText(request, "Name"));
			}
			this.writeText(out, "\" />  </label>\n"
			      + "              \n"
			      + "              <label>Head: <input name=\"Head\" type=\"text\" class=\"PopupControl\" popupclass=\"userpicker2\"  value=\"");

			if (this.hasValue(this.getRawParam(request, "Head"))) {
			    this.writeText(out, this.getParamText(request, "Head"));
			}
			this.writeText(out, "\" />  </label>\n"
			      + "              \n"
			      + "             \n"
			      + "              \n               <label>Address:<input name=\"Address\" type=\"text\"  value=\"");

			if (this.hasValue(this.getRawParam(request, "Address"))) {
			    this.writeText(out, this.getParamText(request, "Address"));
			}
                        
			this.writeText(out, "\" /> </label>\n"
			      + "            \n"
			      + "              \n                <label>Phone Number: <input name=\"PhoneNumber\" type=\"text\"  value=\"");

			if (this.hasValue(this.getRawParam(request, "PhoneNumber"))) {
			    this.writeText(out, this.getParamText(request, "PhoneNumber"));
			}
			this.writeText(out, "\" />  </label>\n"
			      + "              \n"

			      + "              \n"
			      + "                  \n"
			      + "            \n"
			      + "            \n"
			      + "             \n"
			      + "            \n"
			      + "             \n"
			      + "            \n"
			      + "               \n"
			      + "                <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
			      + "              \n"
					+ "            </form>\n"
					+ "            </div>                         \n\n<div id=\"" + prefix + "datatarget\" class=\"datatarget\">\n"
					+ "  </div> \n");
			// The form is closed here, and only the mode 0 branch closes it; mode 1 writes a bare
			// XML fragment.
			this.writeFormEnd(request, response, session, db);

			break;

		}
		

		case 1: { // Display Search Result

		    // Search results are produced only when save is present; without it, mode 1 writes
		    // nothing.
		    if (this.isNotBlank(this.getRawParam(request, "save"))) {
			 // Each filter starts as an empty string and is replaced only when its parameter has a
			 // value, so a missing field leaves its condition out.
			 String ID = "";

			if (this.hasValue(this.getRawParam(request, "ID"))) {
			    ID = this.getParamText(request, "ID");
			}
                               String Name = "";

			if (this.hasValue(this.getRawParam(request, "Name"))) {
			    Name = this.getParamText(request, "Name");
			}
                        String Head = "";

			if (this.hasValue(this.getRawParam(request, "Head"))) {
			    Head = this.getParamText(request, "Head");
			}
                        String Address = "";

			if (this.hasValue(this.getRawParam(request, "Address"))) {
			    Address = this.getParamText(request, "Address");
			}
                        String PhoneNumber = "";

			if (this.hasValue(this.getRawParam(request, "PhoneNumber"))) {
			    PhoneNumber = this.getParamText(request, "PhoneNumber");
			}
                        
			// The query builder supplies both the select prefix used in the SQL and the limit used
			// in the navigation heading, so one object drives both.
			final QueryBuilder queryBuilder = this.buildQuery(request, session);

		String aQuery = "SELECT " + queryBuilder.getSelectPrefix() + "* FROM `off_locations`"
                            + " where `ID`>0";
			// ID and Head match exactly, while Name, Address and PhoneNumber match as substrings
			// with LIKE '%...%'. For example, Name "north" and Head 7 give where `ID`>0 and `Name`
			// LIKE '%north%' and `Head` = '7' order by `ID` DESC.
			if (this.isNotBlank(ID)) {
			    aQuery += " and   `ID` = '" + escapeSql(ID) + "' ";
			}
                        if (this.isNotBlank(Name)) {
			    aQuery += " and   `Name` LIKE '%" + escapeSql(Name) + "%' ";
			}
                         if (this.isNotBlank(Head)) {
			    aQuery += " and   `Head` = '" + escapeSql(Head) + "' ";
			}
                              if (this.isNotBlank(Address)) {
			    aQuery += " and   `Address` LIKE '%" + escapeSql(Address) + "%' ";
			}
                          if (this.isNotBlank(PhoneNumber)) {
			    aQuery += " and   `PhoneNumber` LIKE '%" + escapeSql(PhoneNumber) + "%' ";
			}
                                
                                
			 aQuery += " order by `ID` DESC";
			 // pagename is empty, so pageHead is a single space followed by the builder's limit.
			 final  String pageHead = pagename + " " + queryBuilder.limit;
                
            final QueryResult result = db.executeQuery(aQuery);
			int sn = 0;
this.writeText(out, " <data>"
        + this.buildRecordNavigation(session, db, queryBuilder, pageHead));
            final String curr = session.getCurrencyName();
                    final boolean alowRowLim = session.getSettingInt("MaxLoadRecords")== 1;
                    while (result.next()) {
			    sn++;
// Each row becomes a self-closing Result element. Head holds the raw ID, then " : ", then the
// staff name from the session, e.g. Head="7 : name". Name, Address and PhoneNumber go through
// escapeStoredText, while ID and the raw Head are written as stored.
this.writeText(out, "<Result SN=\"" + sn + "\"\n"
   + "\t\tID=\"" + result.getString("ID") + "\"\n "
                    + "\t\tHead=\"" + result.getString("Head")
				    + " : "
				    + escapeStoredText(session.getStaffName(result.getInt("Head"))) + "\" \n"
					+ "\t\tName=\"" + escapeStoredText(result.getString("Name")) + "\" \n "
					+ "\t\tAddress=\"" + escapeStoredText(result.getString("Address")) + "\" \n "
                    + "\t\tPhoneNumber=\"" + escapeStoredText(result.getString("PhoneNumber")) + "\" \n "
                    + "\t/>\t");
			}
// TotalLocations is sn, the number of Result elements written in this response, passed through
// formatCount.
this.writeText(out, "<Totals TotalLocations=\"" + this.formatCount(sn) + "\""
      + "/>"
      + "</data>");   
result.close();

		    } // end of if perform save

		    /*  end  of search results part */
		     
		    break;

		}
		

        // Modes other than 0 and 1 produce only the header, menu and access-check output.
        default:
            break;
        } // end of switch outputMode
    }


    // Backslashes are doubled first, then single quotes, and null passes through; % and _ are left
    // unescaped, so inside the LIKE filters they still act as wildcards.
    protected String escapeSql(final String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_OffLocView";
    }
}
