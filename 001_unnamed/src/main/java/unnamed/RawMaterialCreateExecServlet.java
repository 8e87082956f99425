/*
 * Handles the raw material registration post after a module "120" access check. It reads the
 * trimmed Name, Measure, ReOderLevel and Price, requires Name and Price, and inserts a
 * rawmaterials row with Status '1'. It then logs the new id and stores a success message with
 * setHtmlBuffer. Any failure puts the exception message in setCssBuffer instead. In every case it
 * finishes with writeAccountFilter.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_Createexec", urlPatterns = {"/RawM_Createexec", "/RawM_Createexec.jsp", "/RawM_Createexec.php"})
public class RawMaterialCreateExecServlet extends BaseServlet {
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
    try{
            resetOutput(request, response);
            String Name=getTrimmedParam(request,"Name"); 
            String Measure=getTrimmedParam(request,"Measure"); 
            String ReOderLevel=getTrimmedParam(request,"ReOderLevel"); 
            String Price=getTrimmedParam(request,"Price"); 
            // Only Name and Price are required here; Measure and ReOderLevel may be blank.
            if(isBlank(Name)||isBlank(Price)){
                throw new Exception("Either RawMaterial's Name, OR Price  not provided");
            }
                (db).execute("INSERT INTO `rawmaterials` (`ID` ,"
                + "`Name`, `Measure` ,"
                        + "`Price` ,`ReOderLevel`," 
                        +"`Status` ) VALUES ( NULL , '"+sqlText(Name)+"', '"+sqlText(Measure)+"' ,"+" '"+sqlText(Price)+"','"+sqlText(ReOderLevel)+"', '1')"); 
        
                // The id is read right after the insert on the same connection, so it refers to
                // the row just added.
                int rid=db.getLastInsertId();
                logActivity(request,session,db,"Registered RawMaterial with ID:"+rid);
                session.setHtmlBuffer("RawMaterial with ID: '"+rid+"'  Successfully Registered");
            
        }catch(Exception e){session.setCssBuffer(e.getMessage());}
        // Runs after both success and failure, so the session message set above is in place before
        // it is called.
        writeAccountFilter(out,session,db,null);        
    }

    // Escapes text for the quoted SQL literals: backslashes are doubled, then single quotes are
    // doubled. For example, O'Neil\ becomes O''Neil\\. A null input returns null, and string
    // concatenation then writes it as the text null inside the quotes.
    private static String sqlText(String value){
        if(value==null)return null;
        return value.replace("\\","\\\\").replace("'","''");
    }

   
    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_Createexec";
    }
    
}
