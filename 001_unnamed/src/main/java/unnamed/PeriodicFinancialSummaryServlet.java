/*
 * Renders the periodic financial summary report page and its client-side helpers. After session
 * loading and the module "52" access check, it writes the header, navigation and sidebar, then a
 * form. The form's date, location and user inputs post to Dash_PFinSummary.jsp, and the result
 * goes into the datatarget div. Between that div's opening and closing markup the request goes to
 * forwardTo for /Dash_DFinSummary.jsp, with t, ht and tsort set to 1. Two inline script functions
 * share the same inputs: startDetails posts them to Reports_PeriodicFsummaryDetails.jsp and fills
 * the details holder, and loadperiodicchat charts the first table found in the datatarget div.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The .jsp and .php patterns map to this same servlet, so links written with either extension
 * reach it.
 */
@WebServlet(name = "Reports_PeriodicFsummary", urlPatterns = {"/Reports_PeriodicFsummary", "/Reports_PeriodicFsummary.jsp", "/Reports_PeriodicFsummary.php"})
public class PeriodicFinancialSummaryServlet extends BaseServlet {
  
    /** 
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    public void writePage(
            HttpServletRequest request,
            HttpServletResponse response,
            DatabaseConnection db,
            UserSession session) throws Exception {
        // Page-specific prefix for element ids
        String scriptName = "",/// useful for controls & references that must be unique in this script but other scripts can use the same name for similar items with no conflicts.
                scriptName2 = getScriptName(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        // checkModuleAccess takes the session, so session data is loaded before the check runs.
        loadSessionData(request, response, session, db);
        
       
        // The access check for module "52" runs before any page markup is printed.
        checkModuleAccess(request, response, session, db, "52", true);
        // Cache headers are set before writeHeader starts the body, because servlet headers added
        // after the response is committed have no effect.
        setCacheHeaders(request, response);
        writeHeader(request, response, session, db);

        
        //////////////////  PAGE Content ///////////////
        
        print(out, "  <h1  class=\"redcolor underline\"> \t          "
                + "Reports:::Periodic Financial Summary </h1>\n");
        writeNavigation(request, response, session);
        writeSidebar(request, response, session);
        // Local form
        print(out, "  <script type=\"text/javascript\">\n"
                + "\t\n"
                + "\tfunction " + scriptName2 + "startDetails()\n"
                + "\t{\n"
                + "\t//$('#detailb').hide();\n"
                + "$('.Button','#"+scriptName2+"form1').each(function(){buttonbusyOn(this);});\n"
                + "\t$('#" + scriptName2 + "detailsholder').removeClass('hide');\n"
                + "\n"
                + "\t\n"
                + "\t//alert(sDate+ \" \"+eDate);\n"
                + "\t\n"
                + "\t\n"
                + "\t\t\tobj={\t\t\t\n"
                + "\t\t\t\t\tstartDate:$$$('"+scriptName2+"startDate'),\n"
                + "\t\t\t\t\tstopDate:$$$('"+scriptName2+"stopDate'),\n"
                + "                                        UserID:$$$('"+scriptName2+"UserID'),\n"                  
                + "                t:1,\n"
                + "                ht:true,\n"
                + "\t\t\t\t\tsd:true,\n"
                + "\t\t\t\t\thts:true,\n"
                + "\t\t\t\t\ttsort:true,\n"
                + "                LocationID:$$$('"+scriptName2+"LocationID')\n"
                + "              \n"
                + "\t\t\t};\n"
                + "\t \n"
                + "\t \n"
                + "  $.post(\"Reports_PeriodicFsummaryDetails.jsp\", obj,\n"
                + "\t\tfunction(data){\n"
                + "\t\t\t//alert(data);\n"
                + "\t\t\t$('.Button','#"+scriptName2+"form1').each(function(){buttonbusyOff(this);});\n"
                + "\t\t\t$('#" + scriptName2 + "detailsholder').html(data);\n"
                + "\t\t\tinit_form_url(\"#" + scriptName2 + "detailsholder\");\n"
                + "\t\t\t\n"
                + "\t\t\t alert('Finished Loading details for the periodic financial report');\n"
                + "\t\t\t\t\t\t\n"
                + "\t\t},'html'  );\n"
                + "\t\n"
                + "\t}\n"
                + "\t\n"
                + "\n"
                + "  </script>\n"
                + "                       \n"
                + "                      <div  >\n"
                + "                        <form  method=\"post\" class=\"right bhtml_xslt\" dataType=\"html\"  id=\"" + scriptName2 + "form1\" target=\"" + scriptName2 + "datatarget\"  action=\"Dash_PFinSummary.jsp\">\n"
                + "                    \n");
        // startDetails looks up ids formed from scriptName2 plus "startDate", "stopDate" and
        // "LocationID"; these field helpers write inside the form, which stays open until the
        // print below closes it.
        writeDateRangeEmpty(request, response);
        writeLocationSelect(out, session, scriptName2);
           // The UserID value is refilled from the request through escapeXml, so quotes in it
           // cannot end the value attribute early. The hidden t, ht and tsort fields carry the
           // same 1 flags that startDetails posts and that are set as request attributes before
           // the forward. The submit button hides the chart and details holders so they are not
           // shown next to freshly fetched data.
           print(out,"  <label>"+session.getUserLabel()+"-ID: <input id=\"" + scriptName2 + "UserID\" name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\" "
                + " value=\"");if(hasValue(getParam(request,"UserID"))){print(out,escapeXml(getParamText(request,"UserID")));}print(out,"\" /> "                       
                + " </label>\n"
                + "  <input  type=\"hidden\" name=\"ht\" value=\"1\"/>\n"
                + "                              <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n"
                + "                              \n"
        + "                              <input  type=\"hidden\" name=\"tsort\" value=\"1\"/>\n"
                + "                            <input type=\"submit\" onclick=\"$('#" + scriptName2 + "periodicchartholder1').addClass('hide');$('#" + scriptName2 + "detailsholder').addClass('hide');\" class=\"Button\" value=\"Fetch Data\" />\n"
                + "                         \n"
                + "                             <input type=\"button\" class=\"Button\" value=\"Show Chart\" onclick=\"" + scriptName2 + "loadperiodicchat()\" /> <input type=\"Button\" class=\"Button\" id=\"detailb\" value=\"Get Details\"  onclick=\"" + scriptName2 + "startDetails()\"/>\n"
                + "                          \n"
                + "                        </form>\n"
                + "                        </div>\n"
                + "                                                  \n"
                + "           \n"
            + "                       <div class=\"datatarget\" id=\""+scriptName2+"datatarget\">\n");
        

                  // These attributes are set as Integer 1 on the request object itself, matching
                  // the "1" values the form posts as hidden fields.
                  request.setAttribute("t",1);
                request.setAttribute("ht",1);
                request.setAttribute("tsort",1);
                
                // The call comes after the datatarget div is opened and before it is closed, so
                // any output it adds to the response lands inside that div.
                this.forwardTo(request, response,db, "/Dash_DFinSummary.jsp");
                              // Closes the datatarget div, then adds a hidden chart holder and the
                              // loadperiodicchat script. The script unhides and empties the
                              // holder, then draws from the first table inside datatarget. Width
                              // is filter() of the parent's CSS width, and height is 0.8 times
                              // filter() of its height. The details holder starts hidden until
                              // startDetails removes the hide class.
                              print(out,"                       </div>\n"
                + "                      \n"
                + "                      \n"
                + "                      \n"
                + "                       <div id=\""+scriptName2+"periodicchartholder1\" class=\"hide datatarget\" chartwidth=\"\" chartheight=\"\"></div>\n"
                + "                       \n"
                + "                       <script type=\"text/javascript\">\n"
                + " function "+scriptName2+"loadperiodicchat()\n"
                + "\t\t\t\t\t\t   {\n"
                + "\t\t\t\t\t\t   $('#"+scriptName2+"periodicchartholder1').removeClass('hide').empty();\n"
                + "\t\t\t\t\t\t   \n"
                + "\t\t\t\t\t\t   drawTFSChart(\n"
                + "\t\t\t\t$('table',$('#"+scriptName2+"datatarget')).eq(0)\n"
                + "\t\t\t\t,'"+scriptName2+"periodicchartholder1'\n"
                + "\t\t\t\t,filter($('#"+scriptName2+"periodicchartholder1').parent().css('width'))\n"
                + "\t\t\t\t,filter($('#"+scriptName2+"periodicchartholder1').parent().css('height'))*0.8\n"
                + "\t\t\t\t,'Periodic Financial Summary '\n"
                + "\t\t\t\t);\n"
                + "\n"
                + "}\n"
                + "\t</script>\n"
                + "                      \n"
                + "                       \n"
                + "                       <div class=\"clear\"><br/></div>\n"
                + "                       <div id=\"" + scriptName2 + "detailsholder\" class=\"hide scrolldiv\">\n"
                + "                       </div>\n");
                      // The footer is written last, after every element that the inline scripts
                      // refer to.
                      writeFooterIfBhtml(request, response, session, db);
    }
   

    @Override
    public String getServletInfo() {
        // Returns a fixed description that names the page route.
        return "Servlet/Page Reports_PeriodicFsummary";
    }
    
}
