/*
 * Shows the edit form for one service: it loads the `services` row named by the `ID` parameter and
 * writes a multipart form that posts to Admin_ServEditexec.jsp. The form's field names (ID,
 * Status, Taxable, Name, Description, Price, CPrice, SupplierID, ThumbImage) are the ones
 * `ServiceEditExecServlet` reads. When no row matches, it writes a "not found" heading and the
 * footer and returns early. The image upload block and the taxable field depend on user settings.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Form for editing a service.
 */
@WebServlet(name="Admin_ServEdit", urlPatterns={"/Admin_ServEdit","/Admin_ServEdit.jsp","/Admin_ServEdit.php"})
public class ServiceEditServlet extends BaseReportServlet
{

@Override
public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession user) throws java.io.IOException
{
    String out = "";
    String scriptname=getScriptName(request);
    PrintWriter pw =response.getWriter();
    setCacheHeaders(request,response);
    {
    	writeHeader(request,response,user, con);
    	checkAnyAccessCode(request,response,user, con, "1",true);
    	
    }
    String selid=getParamText(request,"ID");
    // The ID is escaped before being placed in the quoted WHERE value.
    QueryResult rs=con.query("SELECT * FROM `services` where `ID`='"+escapeSqlText(selid)+"'");
    
    // The not-found path closes the result and writes its own navigation and footer, because it
    // returns before the shared footer call.
    if(!rs.next())
    {
        rs.close();
        writeNavigation(request,response,user, con);
        writeText(pw," <h1  class=\"redcolor underline\">"+user.getServiceLabel()+" not found</h1>\n");
        writeFooter(request,response,user, con);
        return;
    }
    {
     writeNavigation(request,response,user, con);
    writeText(pw," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Edit "+user.getServiceLabel()+"</h1>\n");
    writeBanner(request,response,user);
    writeSidebar(request,response,user);
    // The multipart encoding is needed because the form can carry the thumbnail file that the save
    // servlet stores.
    writeText(pw,"  <div >\n                        \n                        \n                  <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"Admin_ServEditexec.jsp\"  enctype=\"multipart/form-data\">\n");
    writePreamble(request,response);
    // The hidden ID carries the row key back to the save servlet, which uses it in its WHERE
    // clause.
    writeText(pw,"  <input type=\"hidden\" name=\"ID\" value=\""+rs.getString("ID")+"\"  />             \n"+"             \n"+
    "             <label>Status(enable/disable):<input name=\"Status\" type=\"checkbox\" value=\"1\" ");
    // The box is ticked only when the stored byte is exactly 1; if it is left unticked, the save
    // servlet stores "0".
    if(rs.getByte("Status")==1) writeText(pw," checked ");
    // The prices are written into the value attributes as stored, while Name and Description are
    // passed through `escapeXml` inside their textareas.
    writeText(pw,"     /> </label>\n                \n            \n              \n        \t<label>Cost Price: "+user.getCurrencyHtmlEntity()+" <input name=\"CPrice\" class=\" numeric\" errmsg=\"Enter proposed cost price\" type=\"text\"  value=\""+rs.getString("CPrice")+"\" /> </label>\n"+
    
    "        \t<label>Price: "+user.getCurrencyHtmlEntity()+" <input name=\"Price\" class=\"valid numeric\" errmsg=\"Enter proposed price\" type=\"text\"  value=\""+rs.getString("Price")+"\" /> </label>\n"+

   
    "                \n"+
    
    "                \n"+
    "                <label>"+user.getServiceLabel()+" Name(Max 150 Char.): <textarea maxlength=\"150\" name=\"Name\" class=\"valid\" errmsg=\"Enter the name of the  "+user.getServiceLabel()+"  \" rows=\"2\" style=\"width:80%;\" >"+escapeXml(rs.getString("Name"))+"</textarea></label>\n"+
  
    "              \n"+
    "              \n"+
       
    
    "              <label>Description: <textarea  name=\"Description\" rows=\"3\" style=\"width:80%;\" >"+escapeXml(rs.getString("Description"))+"</textarea></label>\n"+
    
    "             <label class=\""+(user.getSettingInt("TaxEnabled")==0?"hide":"")+"\">Taxable:<input name=\"Taxable\" type=\"checkbox\" value=\"1\" ");
    // The Taxable label only gets the `hide` class when `TaxEnabled` is 0, so the checkbox is
    // still inside the form and still submitted.
    if(rs.getByte("Taxable")==1) writeText(pw," checked ");
    // SupplierID is read-only and filled through the supplier picker popup; every ID is prefixed
    // with `scriptname` so that the `altdata` reference points at this form's `supplierinfo` span.
    writeText(pw,"     /> </label>\n               \n"+
    
    "  <label>"+user.getSupplierLabel()+" ID:\n"+
    "               <input name=\"SupplierID\" value=\""+rs.getString("SupplierID")+"\" type=\"text\"  class=\"valid PopupControl\" setaltdata=\"1\" altdata=\"#"+scriptname+"supplierinfo\"  popupclass=\"supplierpicker\" errmsg=\"Select The Supplier\\'s ID by clicking on the select button\" id=\""+scriptname+"SupplierID\"  readonly=\"readonly\" /><br/>\n"+
    "               \n"+
    "               <span id=\""+scriptname+"supplierinfo\"></span>\n"+
    "              \n"+
    "               </label>\n"+
    
    
    "<div id=\""+scriptname+"productproperties\" style='"+(user.getSettingInt("UseProductsAttributes")==1? "":"display:none")+"'>");
    // The upload control is written only when `UseProductsAttributes` is 1, which is the same
    // condition the save servlet uses to store an image; otherwise the wrapper div is left empty
    // and hidden.
    if(user.getSettingInt("UseProductsAttributes")==1)
    {
    writeImageUpload(pw,user,con,scriptname,rs.getString("ThumbImage"), "ThumbImage", "Thumbnail Image ");
    }
    writeText(pw,"</div>               \n"+
   
    
    "                  <div class=\"center\"  >\n"+
    "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n"+
    "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"+
    "                </div>\n"+
        "            </form>\n"+
        "                        </div>\n");
    // The result is closed only after its last read, `ThumbImage` above.
    rs.close();
    rs=null;
    }
    writeFooter(request,response,user, con);
return;
}

// Same escaping as in `ServiceEditExecServlet`, for example a backslash becomes two backslashes
// and a quote gains a leading backslash; null returns null.
private static String escapeSqlText(String value)
{
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length() + 8);
    for (int i = 0; i < value.length(); i++)
    {
        char c = value.charAt(i);
        switch (c)
        {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '\0': sb.append("\\0"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\u001a': sb.append("\\Z"); break;
            default: sb.append(c);
        }
    }
    return sb.toString();
}

 /** Get servlet information
  * @return servlet information
  */
 @Override
 public String getServletInfo()
{
return "Servlet/Page Admin_ServEdit";
}
}
