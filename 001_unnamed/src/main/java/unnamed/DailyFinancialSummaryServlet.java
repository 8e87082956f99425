/*
 * Renders the Daily Financial Summary page. It writes the header, navigation, access check,
 * styles, scripts and title, then a date, location and user form. Submitting the form sends it to
 * Dash_DFinSummary.jsp with the response aimed at the datatarget div. That div is first filled on
 * the server by forwarding to the same page with t, ht and tsort set to 1. Two client functions
 * work from the results: one charts the first table in datatarget, the other posts the chosen
 * date, user and location to the details page and drops its HTML into a hidden holder.
 * escapeAttribute encodes the echoed UserID for use inside an attribute.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Reports_DailyFsummary", urlPatterns = {
    "/Reports_DailyFsummary",
    "/Reports_DailyFsummary.jsp",
    "/Reports_DailyFsummary.php"
})
public  class DailyFinancialSummaryServlet extends BaseServlet{

	// Order matters: header and navigation first, then access, then styles and scripts, then
	// content, and the footer last once every write and the forward are done.
	@Override
    public void writePage(HttpServletRequest req, HttpServletResponse res, 
            DatabaseConnection con, UserSession usess) throws Exception
	{
		String sr = "";
		// All ids and selectors, including the ones inside the generated JavaScript, take this
		// prefix, so the functions startDetails and loaddailychat and the elements they query must
		// share it.
		String pfx = getElementPrefix(req);
		PrintWriter pw = res.getWriter();
		
		writeHeader(req, res);//Standard decree, write header first
		writeNavigation(req, res, usess, con);//Standard decree, write navigation next
		
		checkAccess(req, res, usess, con, "51,52", true);//Standard decree, check access rights by id list
		writeStyles(req, res);//Standard decree, write page styles prior to writing start content
		writeScripts(req, res, usess, con);//Standard decree,write header scripts after writing styles
		write(pw," <h1  class=\"redcolor underline\"> \t          Reports:::Daily Financial Summary </h1>\n" );
		
		writeToolbar(req, res, usess);//Standard decree,write down startup actions
		writeFilters(req, res, usess);//Standard decree,write down filters
		// startDetails marks every .Button in pfx+form1 busy, unhides the details holder, and
		// posts obj to the details page. obj's startDate and stopDate both read the same pfx+Date
		// field, so details always cover a single day. On success it clears the busy state, writes
		// the returned HTML into the holder, calls init_form_url on it and alerts. The busy state
		// is cleared only in that success callback, so a failed post leaves the buttons busy. The
		// string then opens the form whose action and target send Fetch Data results into
		// pfx+datatarget.
		write(pw,
                "  <script type=\"text/javascript\">\n" +
                "\t\n" +
                "\tfunction "+pfx+"startDetails()\n" +
                "\t{\n" +
                "\t//$('#detailb').hide();\n"+
                "$('.Button','#"+pfx+"form1').each(function(){buttonbusyOn(this);});\n"+
                "\t$('#"+pfx+"detailsholder').removeClass('hide');\n" +
                "\n" +
                "\t\n" +
                "\t//alert(sDate+ \" \"+eDate);\n" +
                "\t\n" +
                "\t\n" +
                "\t\t\tobj={\t\t\t\n" +
                "\t\t\t\t\tstartDate:$$$('"+pfx+"Date'),\n" +
                "\t\t\t\t\tstopDate:$$$('"+pfx+"Date'),\n" +
                "                                        UserID:$$$('"+pfx+"UserID'),\n" +
                "                t:1,\n" +
                "                ht:true,\n" +
                "\t\t\t\t\tsd:true,\n" +
                "\t\t\t\t\thts:true,\n" +
                "\t\t\t\t\ttsort:true,\n" +
                "                LocationID:$$$('"+pfx+"LocationID')\n" +
                "              \n" +
                "\t\t\t};\n" +
                "\t \n" +
                "\t \n" +
                "  $.post(\"Reports_DailyFsummaryDetails.jsp\", obj,\n" +
                "\t\tfunction(data){\n" +
                "\t\t\t//alert(data);\n" +
                "\t\t\t$('.Button','#"+pfx+"form1').each(function(){buttonbusyOff(this);});\n" +
                "\t\t\t$('#"+pfx+"detailsholder').html(data);\n" +
                "\t\t\tinit_form_url(\"#"+pfx+"detailsholder\");\n" +
                "\t\t\t\n" +
                "\t\t\t alert('Finished Loading details for the date specified');\n" +
                "\t\t\t\t\t\t\n" +
                "\t\t},'html'  );\n" +
                "\t\n" +
                "\t}\n" +
                "\t\n" +
                "\n" +
                "  </script>\n" +
                " <div  >\n"+
                "                        <form  method=\"post\" target=\""+pfx+"datatarget\"  action=\"Dash_DFinSummary.jsp\" class=\"right bhtml_xslt\" dataType=\"html\"  >\n"+
                "                        \n"+
                "                            Select Date:  "

                
                );
                
               // With right 52 the user gets writeDatePickerEmpty's picker; otherwise a plain
               // input prefilled with getDefaultDate(). That fallback input carries the id
               // pfx+"Date" because startDetails reads the date by that id.
               if(usess.hasRight(52))
               {
               
               this.writeDatePickerEmpty(req, res);
               
               }
               else
               {
               
               	write(pw,"<label><input id=\""+pfx+"Date\" value=\""+getDefaultDate()+"\" /></label>");
               }
               writeLocation(pw, usess, pfx);
               // The UserID field is a popup user picker labelled with the session's user label;
               // startDetails reads it by id, and the form submits it by name.
               write(pw,
                "                      <label>"+usess.getUserLabel()+"-ID: <input id=\""+pfx+"UserID\" name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"" 

                );
                // The value is echoed only when a UserID parameter is present, and it is escaped
                // because it lands inside a double-quoted value attribute. For example, a"b is
                // written as a&quot;b, so the attribute cannot close early.
                if(isPresent(findParameter(req, "UserID"))) write(pw,escapeAttribute(String.valueOf(getParameter(req, "UserID"))));
                // The hidden ht, t and tsort fields are each sent as 1 on every Fetch Data submit,
                // mirroring the attributes set before the first forward, so a refetch asks for the
                // same flags as the initial load. Fetch Data also re-hides the chart holder; the
                // other two buttons call the prefixed chart and details functions.
                write(pw,"\" />  </label>\n"+
                "             <input  type=\"hidden\" name=\"ht\" value=\"1\"/>\n"+
                "                              <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n"+
                "                              <input  type=\"hidden\" name=\"tsort\" value=\"1\"/>\n"+
                "                            <input type=\"submit\" onclick=\" $('#"+pfx+"chartholder1').addClass('hide');\" class=\"Button\" value=\"Fetch Data\" />\n"+
                "                            <input type=\"button\" class=\"Button\" value=\"Show Chart\"  onclick=\""+pfx+"loaddailychat()\" />\n"+
                "                              <input type=\"Button\" class=\"Button\" id=\"detailb\" value=\"Get Details\"  onclick=\""+pfx+"startDetails()\"/>"+
                "                          \n"+
                "                        </form>\n"+
                "                        </div>\n"+
                "                       \n"+
                "                       \n"+
                "                       \n"+
                "                \n"+
                "                       \n"+
                "                       <div class=\"datatarget\"  id=\""+pfx+"datatarget\">\n"

                );
                
                // The attributes must be set before forwardTo so the forwarded page sees them on
                // this first load, when no form has been submitted yet.
                req.setAttribute("t", 1);
               req.setAttribute("ht", 1);
               req.setAttribute("tsort", 1);
                // The forwarded output lands inside the datatarget div opened by the previous
                // write and closed by the next one, so that open–forward–close order must be kept.
                forwardTo(req,res, con, "/Dash_DFinSummary.jsp");
               // loaddailychat unhides and empties the chart holder, then passes the first table
               // inside datatarget to drawTFSChart. The chart is sized from the holder's parent:
               // the full filtered width and 0.8 of the filtered height. The details holder starts
               // with the hide class, which startDetails removes.
               write(pw,"                       </div>\n"+
                "                      \n"+
                "                      \n"+
                "                       <div id=\""+pfx+"chartholder1\" class=\"hide datatarget\" chartwidth=\"\" chartheight=\"\"></div>\n"+
                "                      \n"+
                "                       <script type=\"text/javascript\">\n"+
                "\t\t\t\t\t\t   function "+pfx+"loaddailychat()\n"+
                "\t\t\t\t\t\t   {\n"+
                "\t\t\t\t\t\t  // alert('called');\n"+
                "\t\t\t\t\t\t   $('#"+pfx+"chartholder1').removeClass('hide').empty();\n"+
                "\t\t\t\tdrawTFSChart(\n"+
                "\t\t\t\t$('table',$('#"+pfx+"datatarget')).eq(0)\n"+
                "\t\t\t\t,'"+pfx+"chartholder1'\n"+
                "\t\t\t\t,filter($('#"+pfx+"chartholder1').parent().css('width'))\n"+
                "\t\t\t\t,filter($('#"+pfx+"chartholder1').parent().css('height'))*0.8\n"+
                "\t\t\t\t,'Daily Financial Summary '\n"+
                "\t\t\t\t);\n"+
                "\t\t\t\n"+
                "\t}\n"+
                "\t</script>\n"+
                "                       <div class=\"clear\"><br/></div>\n"+
                "                       <div id=\""+pfx+"detailsholder\" class=\"hide scrolldiv\">\n"+
                "                       </div>\n"

               
                );

		// The footer goes last, after the forwarded content and the closing chart and details
		// markup.
		writeFooter(req, res, usess, con);//Standard decree, write footer after finishing content

	}
        // Encodes & < > " and ' as entities, one character at a time. Each character is handled
        // once, so nothing is escaped twice: input &lt; becomes &amp;lt; and a"b becomes a&quot;b.
        // The output is never shorter than the input.
        protected String escapeAttribute(String s)
        {
            // The length of s is only the starting capacity; the builder grows as entities are
            // added. A null s throws NullPointerException here, and the caller above always passes
            // String.valueOf's result.
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                switch (c)
                {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;"); break;
                    // Any other character, including non-ASCII, is copied unchanged.
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }
        @Override
	public String getServletInfo()
	{
		// Returns a fixed label built from the servlet's registered name.
		return "Servlet/Page " + "Reports_DailyFsummary";
	}
}
