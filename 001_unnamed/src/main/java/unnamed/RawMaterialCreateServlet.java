/*
 * Renders the raw material registration form, which posts to RawM_Createexec.jsp after a module
 * "120" access check. The Import Data link to RawM_Create_Import.php appears only when
 * session.getUid() is 1. Fields with class valid are Name, Price and ReOderLevel, each with an
 * errmsg. The exec servlet rejects only a blank Name or Price. The Name textarea allows 150
 * characters and Measure allows 5.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_Create", urlPatterns = {"/RawM_Create", "/RawM_Create.jsp", "/RawM_Create.php"})
public class RawMaterialCreateServlet extends BaseServlet {
  
    /** 
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    @SneakyThrows
    public void writePage(
            HttpServletRequest request,
            HttpServletResponse response,
            DatabaseConnection db,
            UserSession session) {
        // Page-specific prefix for element ids
        String scriptName = "",/// useful for controls & references that must be unique in this script but other scripts can use the same name for similar items with no conflicts.
                scriptName2 = getScriptName(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        loadSessionData(request, response, session, db);
        
       
        checkModuleAccess(request, response, session, db, "120", true);
        setCacheHeaders(request, response);
        writeHeader(request, response, session, db);

        
        //////////////////  PAGE Content ///////////////
        
        print(out, "<h1  class=\"redcolor underline\">Raw Material:::Register RawMaterial</h1>\n");
        writeNavigation(request, response, session);
        writeSidebar(request, response, session);
        // Local form
        print(out, "                       <div >\n"
                + "                        \n"
                + (session.getUid()==1?("            <p class=\"left\">"
                + "  <a    href=\"RawM_Create_Import.php\""
                + " title=\" Import Data from an Excel or CSV document\">"
                + "<img   src=\"res/images/ico_import.gif\" alt=\"\"/>       "
                + "Import Data </a>        </p>              \n"):"")
                + "                  <form method=\"post\"  responseMode=\"2\" style=\"text-align:right\" action=\"RawM_Createexec.jsp\"  >\n");
           // writeFormHeader writes inside the form before the fields. The Price label shows the
           // session's currency entity, and Price and ReOderLevel also carry the numeric class.
           writeFormHeader(request,response);print(out,"<label>RawMaterial Name:<textarea maxlength=\"150\" name=\"Name\" class=\"valid\" errmsg=\"Enter the name\" rows=\"2\" style=\"width:80%;\" ></textarea> </label>\n"
                +"<label>Unit of measure(eg CTN, PCS, PKT,DZN etc):<input name=\"Measure\"  errmsg=\"Enter the name of the RawMaterial  \" type=\"text\" maxlength=\"5\"  /> </label>\n"
                + "                \n"
                + "                \n"
                + "             \n"
                + "              \n"
                + "              <label>Cost Price: "+session.getCurrencyHtmlEntity()+" <input class=\"valid numeric\" errmsg=\"Enter cost price\" name=\"Price\"  value=\"\" ></label>\n"
                + "        \t<label>ReOderLevel: <input name=\"ReOderLevel\" class=\"valid numeric\" errmsg=\"Enter ReOderLevel\" type=\"text\"   /> </label>\n"
                + "              \n"     
                + "                                \n"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"                
                + "            </form>\n"
                + "                        </div>\n");
        // The footer is written after the form is closed.
        writeFooterIfBhtml(request, response, session, db);
    }

   
    @Override
    public String getServletInfo() {
        // Returns a fixed description that names the page route.
        return "Servlet/Page RawM_Create";
    }
    
}
