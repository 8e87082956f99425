/*
 * Serves the supplier registration page: it sets no-cache headers, writes the shared page chrome,
 * and then emits a client-side validator together with an HTML form that posts to
 * Supp_Createexec.jsp. Each step writes directly to the response, so the order of the calls is the
 * order of the markup. The validator and the form fields share element ids built from the
 * script-name prefix. The validator requires a contact or company name, plus an address and a
 * state/region. A location picker is added inside the form only when a session setting turns it
 * on.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

 /**
  * Answers the bare name and its .jsp and .php forms; the import link written below points at the
  * .php form of Supp_Create_Import.
  */
 @WebServlet(name = "Supp_Create", urlPatterns = {"/Supp_Create", "/Supp_Create.jsp", "/Supp_Create.php"})
public class SuppCreate extends BaseServlet
{


        // <editor-fold defaultstate="collapsed" desc="Write Page">
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection,
		 										UserSession userSession)throws ServletException, IOException
	{
		 // Holds the validator script and the form's opening tag, and is later reassigned to the
		 // field markup in the same call that writes it.
		 String out_htm="";
		 // This prefix starts every element id and the validator's function name. The validator
		 // finds fields with $$(prefix + "ContactName") and similar lookups, so the ids in the
		 // form must be built from the same value.
		 String scriptname= getScriptName( request);
		 PrintWriter out = response.getWriter();


        // Runs before anything is written, because response headers can no longer change once
        // output has committed the response.
        setNoCache(request, response);


        // <editor-fold defaultstate="collapsed" desc="Write Navigation menu">

                        writeNavigation(request, response, userSession, dbConnection);

                        // </editor-fold>

                        writeModuleHeader(request,response,userSession,dbConnection, "107",true);



              writePageHeader(request, response);
                writeHeaderSection(request,response,userSession,dbConnection);

                        	// The heading shows the session's supplier label twice. Its first copy
                        	// sits in a span that is hidden when printing. The import link is
                        	// written only when the session's uid is exactly 1; otherwise an empty
                        	// string is appended.
                        	writeContent(out,"<h1  class=\"redcolor underline\"><span class=\"hideonprint\">"+userSession.getSupplierLabel()+"s:::</span>Register "+userSession.getSupplierLabel()+"</h1>\n"+
                                            ((userSession.getUid()==1)? "            <p class=\"left\">  <a    href=\"Supp_Create_Import.php\" title=\" Import Data from an Excel or CSV document\"><img   src=\"res/images/ico_import.gif\" alt=\"\"/>       Import Data </a>        </p>              \n":"")
                                    );
                                  	writeSidebar(request, response, userSession);
                               		writeBreadcrumb(request, response, userSession);


                  				//  Page Content Starts Here ---------------------------
                out_htm = "  <div >\n"+
                  "  \n"+
                  "  <script>\n"+

                  "\tfunction "+scriptname+"Validate(){\n"+
                  "\tif($$(\""+scriptname+"ContactName\").value==\"\"&& $$(\""+scriptname+"CompanyName\").value==\"\")\n"+
                  "\t{alert(\"Enter The Supplier's Contact Name or Company Name or Both\");return false}\n"+

                  "\tif($$(\""+scriptname+"Address\").value==\"\"){alert(\"Enter The Supplier's  Address\");return false}\n"+
                  "\tif($$(\""+scriptname+"State_Region\").value==\"\"){alert(\"Enter The Supplier's  State/Region\");return false}\n"+

                  "\treturn true;\n"+
                  "\t}\n"+
                  "\t</script>                        \n"+

                  "                        \n"+
                  "                  <form method=\"post\" validator1=\""+scriptname+"Validate\"  responseMode=\"2\" style=\"text-align:right\" action=\"Supp_Createexec.jsp\"  >\n";

        // Writing the script and the <form> tag before writeFormStart puts whatever that call
        // writes, and the optional location select, inside the form and ahead of the fields.
        writeContent(out,out_htm);

        writeFormStart(request, response);

         // Only the exact value 1 adds the location select; any other value of the setting leaves
         // it out.
         if(userSession.getSettingInt("SupplierAttachedToLocation")==1){
                                            writeLocationSelect(out,userSession,   scriptname );}


        // Only ContactName, CompanyName, Address and State_Region carry ids that the validator
        // checks. Phone, mobile, email and website have no client check beyond maxlength (20, 20,
        // 40, 40). The Country label is not filled by this servlet: a client-side geturl2 call is
        // given Country.jsp and the span's id.
        writeContent(out,out_htm=
                 "            \n"+
                 "        \t<label>Contact Name:<input class=\"valid\" name=\"ContactName\" id=\""+scriptname+"ContactName\" type=\"text\"  maxlength=\"50\" value=\"\" errmsg=\"Enter The Contact Name\" /> </label>\n"+
                  "                \n"+
                  "                \n"+
                  "                <label>Company Name: <input class=\"valid\" name=\"CompanyName\" type=\"text\"  id=\""+scriptname+"CompanyName\" maxlength=\"50\" value=\"\" errmsg=\"Enter The Company Name\"/></label>\n"+

                  "               \n"+
                  "              <label>Address(Max. 150 Characters) :<textarea class=\"valid\" maxlength=\"150\" id=\""+scriptname+"Address\" name=\"Address\" rows=\"2\" errmsg=\"Enter The Address\" ></textarea></label>\n"+
                  "                \n"+
                  "                \n"+
                  "               <label>State/Region: <input class=\"valid\" name=\"State_Region\" id=\""+scriptname+"State_Region\" type=\"text\"  maxlength=\"20\"  value=\"\" errmsg=\"Enter The State/Region\"/></label>\n"+
                  "               \n"+
                  "         \n"+

                  "               <label> Country: \n"+
                  "\t\t\t\t   <span id=\""+scriptname+"countryLabel\" ></span>\n"+
                  " <script>\n"+
                  " geturl2('Country.jsp?ACountry=',\n"+
                  " '"+scriptname+"countryLabel');\n"+
                  " </script>\n"+
                  "\t\t\t\t  </label>\n"+

                  "               \n"+
                  "              \n"+
                  "               <label>Phone Number: <input name=\"PhoneNumber\" type=\"text\"   maxlength=\"20\" value=\"\"/></label>\n"+
                  "              \n"+
                  "              \n"+
                  "               <label>Mobile Number: <input name=\"MobileNumber\" type=\"text\"   maxlength=\"20\" value=\"\"/></label>\n"+
                  "              \n"+
                  "              \n"+
                  "              <label>Email: <input name=\"Email\" type=\"text\"  maxlength=\"40\" value=\"\" /></label>\n"+
                  "              \n"+
                  "              \n"+
                  "               <label>Website: <input name=\"Website\" type=\"text\"  maxlength=\"40\" value=\"\"/></label>\n"+
                  "              \n"+
                  "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n"
                + "                       </div>\n"+

                  "" );


                     //  Page Content ends Here ---------------------------
                   writeFooterIfBhtml(request, response, userSession, dbConnection);

	}

// </editor-fold>
	@Override
	public String getServletInfo()
	{
		// Identifies this page by its servlet name.
		return "Servlet/Page Supp_Create";
	}
}
