/*
 * Saves the service edit form: after access check "1", it reads the multipart fields through a
 * `FileUploadServlet` helper, optionally stores a thumbnail, updates the `services` row with the
 * matching ID and logs the change. A success message goes to the user's HTML buffer, and any
 * exception message goes to the CSS buffer instead. The upload helper is cleaned up in `finally`
 * whether or not the save worked, and the account filter is written last.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Saves a service submitted by the service edit form.
 */

@WebServlet(name="Admin_ServEditexec", urlPatterns={"/Admin_ServEditexec","/Admin_ServEditexec.jsp","/Admin_ServEditexec.php"})
public class ServiceEditExecServlet extends BaseReportServlet
{

@Override
public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession user) throws java.io.IOException
{
    String out = "";
    String scriptname=getScriptName(request);
    PrintWriter pw =response.getWriter();
    setCacheHeaders(request,response);
    
    writeNavigation(request,response,user, con);
    
    
    
    checkAnyAccessCode(request,response,user, con, "1",true);
    	
    // The helper must be initialised with the request before any parameter is read, and it is
    // released in the `finally` block below.
    FileUploadServlet reqpar = new FileUploadServlet();
    reqpar.init(request,this);
   
    	String serviceid="";
    	try
    	{
	prepareRequest(request,response);
	serviceid=reqpar.getParameter(request,"ID");
	 String name=reqpar.getParameter(request,"Name");
	 String description=reqpar.getParameter(request,"Description");
	 String price=reqpar.getParameter(request,"Price"); 
	 String cost=reqpar.getParameter(request,"CPrice");                                        
	 int supplierid=reqpar.getIntParam(request,"SupplierID");
	// An unticked checkbox submits nothing, so `Status` and `Taxable` fall back to "0".
	String status=isValidString(reqpar.getRawParameter(request,"Status"))?reqpar.getParameter(request,"Status") : "0";                                        
	String taxable=isValidString(reqpar.getRawParameter(request,"Taxable"))?reqpar.getParameter(request,"Taxable") : "0"; 
	// An image is saved only while the `UseProductsAttributes` setting is 1; otherwise `imgname`
	// is empty.
	String imgname=(user.getSettingInt("UseProductsAttributes")==1 ? reqpar.saveImage(request,user,"ThumbImage",false) : "");
                          
	// A missing name or price throws before any update, and the catch turns the message into the
	// CSS-buffer text.
	if (isBlank(name)|| isBlank(price)) throw new Exception("Either "+user.getServiceLabel()+" Name, OR Price  "+" not provided");
	// Each text value is escaped and single-quoted; `supplierid` is already an int and is inserted
	// as digits.
	String qry="update  `services` set "+ 
        		" `Status`='"+escapeSqlText(status)+"'"+
        		",`Taxable`='"+escapeSqlText(taxable)+"' "+
        		",`Name`='"+escapeSqlText(name)+"' "+
        		",`Description`='"+escapeSqlText(description)+"' "+
        		",`Price`='"+escapeSqlText(price)+"' "+
        		",`CPrice`='"+escapeSqlText(cost)+"' "+
        		",`SupplierID`='"+supplierid+"' ";
	// `ThumbImage` is changed only when a new image name came back, so without an upload the
	// stored image stays.
	if(user.getSettingInt("UseProductsAttributes")==1 && hasValue(imgname))
        qry+=",`ThumbImage`='"+escapeSqlText(imgname)+"'";
                     
	con.execute(qry+" WHERE `ID`='"+escapeSqlText(serviceid)+"'");
	logActivity(request, user, con, "Updated "+user.getServiceLabel()+" with ID:"+serviceid);
	user.setHtmlBuffer("Edited  "+user.getServiceLabel()+" with ID: '"+serviceid+"'  Successfully Saved");
    	}
    	catch(Exception e)
    	{
        // Any failure from parsing, saving, validation or the update ends here as a user-visible
        // message.
        user.setCssBuffer(e.getMessage());	
    	}	

    	finally
    	{
        // Cleanup failures are caught too, so they are reported rather than thrown out of
        // `writePage`.
        try
        {
            reqpar.cleanup();
        }
        catch(Exception ce)
        {
            user.setCssBuffer(ce.getMessage());
        }
    	}

	writeAccountFilter(pw,user,con,null);
    	return;

    
}

// Backslash-escapes the characters that are special inside a MySQL quoted string, e.g. O'Brien
// becomes O\'Brien and a newline becomes \n; null returns null.
private static String escapeSqlText(String value)
{
    if (value == null) return null;
    // The 8 extra characters of capacity leave room for a few escapes before the builder has to
    // grow.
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
return "Servlet/Page Admin_ServEditexec";
}

}
