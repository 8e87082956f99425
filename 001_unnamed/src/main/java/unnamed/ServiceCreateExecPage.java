/*
 * Takes the multipart post from the service registration form, inserts one row into `services` and
 * reports the result on the same page. After the header and the access check, an upload helper
 * reads every field. A blank Name or Price, or any other failure, is caught and its message kept
 * with setCssBuffer, while success keeps the new ID with setHtmlBuffer. The helper is cleaned up
 * in every case before the account filter is written.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_ServCreateexec", urlPatterns = { "/Admin_ServCreateexec", "/Admin_ServCreateexec.jsp", "/Admin_ServCreateexec.php"})
public class ServiceCreateExecPage extends BaseReportServlet {

    @Override
    public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession user) throws java.io.IOException
    {
        String extra="";
        final String pageScriptName=getScriptName(request);
        PrintWriter out = response.getWriter();
        
        // 1 write common header first
        writeCommonHeader(request, response);
        writeNavigation(request, response, user, db);
        String Priviledges="1";
        boolean Refresh=true;
        checkAnyAccessCode(request, response, user, db, Priviledges,Refresh);

        FileUploadServlet f=new FileUploadServlet();
        f.init(request,this);
        try
		{
            validateRequest(request, response);
            String Name=f.getFormValue(request,"Name");
            String Description=f.getFormValue(request,"Description");
            String Price=f.getFormValue(request,"Price");
            String CPrice=f.getFormValue(request,"CPrice");
            int SupplierID=f.getFormInt(request,"SupplierID");
            // The registration checkbox sends 1 only when it is ticked, so when the field is
            // absent or not a valid string the column gets 0.
            String Taxable=(isValidString(f.getFormValue(request,"Taxable")))?f.getFormValue(request,"Taxable"):"0";
            // Taxable is written into the query unquoted, so only whole numbers are accepted
            if (Taxable != null && !Taxable.matches("-?\\d+")) { Taxable = "0"; }
            // collect optional parts first

            // if attribs are enabled, check for image presence
            String ThumbImage="";

            // The thumbnail is saved only when the UseProductsAttributes setting is 1; otherwise
            // ThumbImage stays empty and the column is left out of the insert below.
            if(user.getSettingInt("UseProductsAttributes")==1)
            {
                ThumbImage=f.saveImage(request,user,"ThumbImage",false);
            }


            if(isBlank(Name) || isBlank(Price) )
            {
                throw new Exception("Either "+user.getServiceLabel()+" Name, OR Price   not provided");
            }

            // generate insert query
            String query="INSERT INTO `services` set `ID`=NULL " +
                    ",`Name`= '"+quoteSqlText(Name)+"'" +
                    ",`Description`='"+quoteSqlText(Description)+"' " +
                    ",`CPrice`= '"+quoteSqlText(CPrice)+"'" +
                    ",`Price`= '"+quoteSqlText(Price)+"'" +
                    ",`Status`=1" +
                    ",`Taxable`= "+Taxable+"" +
                    ",`SupplierID`='"+SupplierID+"'";

            if(isNotBlank(ThumbImage))
            {
                query+=extra+",`ThumbImage`='"+ThumbImage+"'";
            }
           
			db.executeUpdate(query);
            // Taken right after the insert on the same db object; the ID goes into both the
            // activity log and the success message.
            int ServiceID=db.getLastInsertId();
            logActivity(request,user,db ,"Registered "+user.getServiceLabel()+" with ID:"+ServiceID);
            user.setHtmlBuffer(""+user.getServiceLabel()+" with ID: '"+ServiceID+"'  Successfully Registered");
        }
        catch (Exception e)
		{
            // Errors do not propagate: the message goes to the CSS buffer and writePage continues
            // through cleanup to the account filter.
            user.setCssBuffer(e.getMessage());
        }
        finally
        {
            try
            {
                // Runs whether or not the insert succeeded; a failure here is also reported
                // through the CSS buffer.
                f.cleanup();
            }
            catch (Exception e)
            {
                user.setCssBuffer(e.getMessage());
            }
        }

        writeAccountFilter(out,user,db,null);
    }

    // Doubles backslashes and single quotes for use inside a quoted SQL literal, e.g. O'Brien
    // becomes O''Brien and a\b becomes a\\b; null is returned as null, which the string
    // concatenation in writePage turns into the text null.
    private static String quoteSqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_ServCreateexec";
    }
}
