/*
 * Renders the form for registering one service. It posts as multipart to Admin_ServCreateexec.jsp,
 * where ServiceCreateExecPage reads the same field names through its upload helper and inserts the
 * row. Which parts show depends on the user: TaxEnabled decides whether the Taxable label is
 * hidden, UseProductsAttributes decides whether the thumbnail upload appears, and user ID 1 also
 * gets a link to the import page.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_ServCreate", urlPatterns = { "/Admin_ServCreate", "/Admin_ServCreate.jsp", "/Admin_ServCreate.php"})
public class ServiceRegisterPage extends BaseReportServlet {

    @Override
    public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession user) throws java.io.IOException
    {
        String extra = "";
        final String pageScriptName=getScriptName(request);
        PrintWriter out = response.getWriter();

        // 1 write common header first
        writeCommonHeader(request, response);
        writeNavigation(request, response, user, db);
        String Priviledges = "1";
        boolean Refresh = true;
        checkAnyAccessCode(request, response, user, db, Priviledges, Refresh);

        setCacheHeaders(request, response);
        writeTopLinks(request, response, user, db);

        writeText(out,"<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Register " + user.getServiceLabel() + "</h1>\n");

        writeSideMenu(request, response, user);
        writeSideBar(request, response, user);

        // The import link is written only when getUid() is 1; it points to
        // Admin_ServCreate_Import.php, served by ServiceImportPage.
        writeText(out,	"                       <div >\n                        \n"

                +               ((user.getUid()==1)?"            <p class=\"left\">  <a    href=\"Admin_ServCreate_Import.php\" title=\" Import Data from an Excel or CSV document\"><img   src=\"res/images/ico_import.gif\" alt=\"\"/>       Import Data </a>        </p>              \n"
                :"")			+

                "                  <form method=\"post\"  responseMode=\"2\" style=\"text-align:right\" action=\"Admin_ServCreateexec.jsp\" enctype=\"multipart/form-data\" >\n");
        writeModuleLinks(request,response);
        // The field names Name, Description, CPrice, Price and Taxable must match what
        // ServiceCreateExecPage reads, and that page rejects a blank Name or Price. CPrice starts
        // at 0 and is the only price input without the valid class. The Taxable checkbox is
        // rendered checked with value 1 even when TaxEnabled is 0 and its label gets the hide
        // class, so it is still part of the form.
        writeText(out, "<label>"+user.getServiceLabel()+" Name(Max 150 Char.):"
                        +"<textarea maxlength=\"150\" name=\"Name\" class=\"valid\" errmsg=\"Enter the name of the  "+user.getServiceLabel()+"  \" rows=\"2\" style=\"width:80%;\" ></textarea>"
                        +"</label>\n"
                        +"                \n"
                        +"                \n"
                        +"                <label>Description: <textarea  name=\"Description\" rows=\"3\" style=\"width:80%;\" ></textarea></label>\n"
                        +"              \n"
                        +"             \n"
                        +"              \n"
                        +"              <label>Cost Price: "+user.getCurrencyHtmlEntity()
                        +" <input class=\" numeric\" errmsg=\"Enter  cost price\" name=\"CPrice\" value=\"0\"  ></label>\n"
                        +"              <label>Price: "+user.getCurrencyHtmlEntity()
                        +" <input class=\"valid numeric\" errmsg=\"Enter proposed selling price\" name=\"Price\"  ></label>\n"
                        +"             <label class=\""+((user.getSettingInt("TaxEnabled")==0)?"hide":"")+"\">Taxable:<input name=\"Taxable\" type=\"checkbox\" value=\"1\" checked   /> </label>\n"
        );
        writeSupplierPicker(out,user,db,pageScriptName);
        // The properties div is hidden with display:none, and left empty, when
        // UseProductsAttributes is not 1. The create page saves ThumbImage under the same test, so
        // the upload field and its handling switch on and off together.
        writeText(out,"<div id=\""+pageScriptName+"productproperties\" style='"+((user.getSettingInt("UseProductsAttributes")==1)?"":"display:none")+"'>");

        if(user.getSettingInt("UseProductsAttributes")==1)
        {
            // if attribs are enabled, set up image upload frame
            writeImageUpload(out,user,db,pageScriptName,"","ThumbImage","Thumbnail Image ");
        }
        writeText(out,"</div>                                \n"

                +"                <div class=\"center\"  >\n"
                +"                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                +               "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                +"                </div>\n"
                +"            </form>\n"
                +"                        </div>\n");
        writeFooterIfBhtml(request, response, user, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_ServCreate";
    }
}
