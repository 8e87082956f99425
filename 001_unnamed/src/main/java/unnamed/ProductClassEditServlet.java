/*
 * Edits the Name of one row in the `class` table. Each request must pass the access check for code
 * 207. When the save field carries a value, the posted LClassID and Name are written with an
 * update, the change is logged, and the outcome goes into the session's success or error message
 * before finishSave runs. The request then reads the row named by the ClassID parameter. It
 * renders a form that posts back to this servlet's own .php pattern and carries the row's ID in
 * the hidden LClassID field.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
    name = "Prod_ClaEdit",
    urlPatterns = {"/Prod_ClaEdit", "/Prod_ClaEdit.jsp",  "/Prod_ClaEdit.php"}
)
public class ProductClassEditServlet extends BaseServlet {
    
    @Override 
    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection dbh, UserSession session)
            throws ServletException, java.io.IOException {
        String action = "";
        prepareRequest(request);
       
        PrintWriter out = response.getWriter();
        
        writeHeader(request, response);
        loadSession(request, response, session, dbh);

        requireAccess(request, response, session, dbh, "207", true);
        if (hasValue(rawParam(request, "save"))) {
            
            try {
                checkSubmission(request, response);
                
                String xClassID = requiredParam(request, "LClassID");
		java.lang.String xName =requiredParam(request, "Name");
                                
                if (isEmpty(xName) ) {
                    // An empty Name stops the save before the update runs, and the catch below
                    // turns this message into the session's error message.
                    throw new Exception("Name  not provided");
                }
                
                // Both values pass through sqlString, so the ID is compared as a quoted string
                // literal rather than a bare number.
                String sqlU = "update  `class` set " +
                        " `Name`=" + sqlString(xName) + " " +
            " where `ClassID`=" + sqlString(xClassID) ;
                
                dbh.executeUpdate(sqlU);
                
                logAction(request, session, dbh, "Updated "+ session.getClassLabel() +" with ID:" + xClassID);

                session.setSuccessMessage(session.getClassLabel() +" with ID: '"+ xClassID +"'  Successfully Updated");                
            }
            catch (Exception ex) {
                // Any exception from reading, updating or logging is stored as the error message
                // instead of propagating, so the edit form below is still rendered.
                session.setErrorMessage(ex.getMessage()); 
            }
            finishSave(out, session, dbh , null);

            
        }

        String xClassID = safeParam(request, "ClassID");
        
    


        String sql = "SELECT * FROM `class` where `ClassID`=" + sqlString(xClassID) ;
        
        QueryResult cld = dbh.executeQuery(sql);
        cld.next();
        
        //content
        
        beginPage(request, response, session, dbh);
        
        write(out,"<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Edit Product " + session.getClassLabel() + "</h1>");

        renderMenu(request, response, session);

        renderTitle(request, response, session);
        
        write(out,"<div > <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"Prod_ClaEdit.php\"  >");
                renderHeader(request, response);
                // The save branch reads the hidden LClassID, not ClassID, so the update targets
                // the ID of the row that was loaded here.
                write(out,"      <input type=\"hidden\" name=\"LClassID\" value=\"" + cld.getString("ClassID") + "\" id=\"LClassID\" /> ");
		java.lang.String nameExist = cld.getString("Name");
	
		java.lang.String nameTag = "<label> Name:" +
				"<input name=\"Name\" type=\"text\" class=\"valid\" errmsg=\"Enter the Name\" maxlength=\"50\" value=\"" + escapeStoredText(nameExist) + "\" /> </label>";
		
                write(out, nameTag + "  <div class=\"center\"  >" +
			"<input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />" +
			"  <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />" +
		" </div>" +
		"</form>" +
		"  </div>");
        
        
        cld.close();
        
        renderFooter(request, response,session,dbh);
    }
    
    
    @Override
    public String getServletInfo()  {
        return "Servlet/Page Prod_ClaEdit";
    }
    
    // Builds a quoted SQL literal: null becomes the bare word NULL; otherwise backslashes are
    // doubled first and each quote then gets a backslash, so the backslash added for a quote is
    // not doubled again; for example, O'Brien becomes 'O\'Brien'.
    private static String sqlString(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
    
    
}
