/*
 * Creates or updates one row of userannouncements and shows the edit form for it, with access
 * checked against code "245". On a "save" request render resolves the location, reads the ID,
 * dates, subject and body, and runs an UPDATE when the ID is positive or an INSERT otherwise, then
 * logs and records a message. It then loads the record named by the ID parameter, if positive,
 * into rs, and every form field is prefilled from that one result, which is closed at the end.
 * Users without permission "35" are limited in both the update and the select to rows of their own
 * location or of location 0.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/*
table.>>>>userannouncements
columns>
ID LocationID ShowFrom ShowTo Subject Body LastUpdate 
*/
@WebServlet(name = "Coy_EditAnnounce", urlPatterns = {"/Coy_EditAnnounce","/Coy_EditAnnounce.jsp","/Coy_EditAnnounce.php"})
public class CoyEditAnnounceServlet extends BaseServlet 
{

      @Override
      @SneakyThrows
      public void render(HttpServletRequest request , HttpServletResponse response, DatabaseConnection dbc, UserSession currentSession) throws Exception
      {
        String action=""; 

    String altprepend = getAltPrepend(request);
    PrintWriter out = response.getWriter();
    initResponse(request,response);    
    setupSession(request, response, currentSession, dbc);
        checkPageAccess(request, response, currentSession, dbc, "245",true);        
     if (isSet(getParam(request,"save")))
      {    
          try
          {   
                
        validateSubmit(request,response);
        String locationId    =resolveLocationId(request,response,currentSession,dbc);
        // A null or empty location becomes "0"; restricted users' filters below also match
        // LocationID 0, so such a row is reachable from every location.
        if ((locationId==null)||(locationId.isEmpty())) locationId="0";
        // A positive ID selects the update branch; 0 or a negative value inserts a new row.
        int ID    =getIntParam(request,"ID");
        String ShowFrom    =getTextParam(request,"ShowFrom");
        String ShowTo    =getTextParam(request,"ShowTo");
        String Subject    =getTextParam(request,"Subject");
        String Body    =getTextParam(request,"Body");

        if (ID>0)
        {
            // Without permission "35" the WHERE also requires the user's location or location 0,
            // so editing another location's item changes no row. Both dates go through toSqlDate
            // and are wrapped in Timestamp().
            action="update `userannouncements`  set"+ "`LocationID`="+locationId+","+ "`ShowFrom`=Timestamp("+toSqlDate(ShowFrom)+"),"+ "`ShowTo`=Timestamp("+toSqlDate(ShowTo)+"),"+ "`Subject`='"+Subject+"' ,"+ "`Body`='"+Body+"' "+ " where `ID`="+ID+" " + ((!currentSession.hasPermission("35")) ? " and (`LocationID`="+currentSession.getLocationId()+" OR `LocationID`=0)" : "");
        }
        else
        {
            // This is MySQL's INSERT ... SET form; ID is not set here, and its new value is
            // fetched afterwards through lastInsertId.
            action="insert into `userannouncements`  set"+ "`LocationID`="+locationId+","+ "`ShowFrom`=Timestamp("+toSqlDate(ShowFrom)+"),"+ "`ShowTo`=Timestamp("+toSqlDate(ShowTo)+"),"+ "`Subject`='"+Subject+"' ,"+ "`Body`='"+Body+"' ";
        }
        dbc.execute(action);
        // Only an ID of exactly 0 is replaced by lastInsertId; a negative ID also took the insert
        // branch but keeps its negative value in the log and message.
        if (ID==0)
        {
            ID=dbc.lastInsertId();
        }
        //info log
        auditLog(request,currentSession,dbc,"Updated "+currentSession.companyLabel()+" Announcement with ID:"+ID);

                    currentSession.addMessage("Specified  "+currentSession.companyLabel()+" Announcement with ID:"+ID+" Updated");
     
            } catch (Exception ex) {
                     // Errors from any step of the save become a session error, and the page still
                     // goes on to draw the form.
                     currentSession.addError(ex.getMessage());
           }
            writeResult(out,currentSession,dbc, null);
      }    
        // The ID is read again from the request rather than from the save: after an insert posted
        // with ID 0, recordid is 0 and the form opens empty, since the new ID lived only in the
        // local ID variable.
        int recordid = getIntParam(request,"ID");
        QueryResult rs =null;
        if (recordid>0)
        {
            action = "SELECT * FROM `userannouncements` where  `ID`=" + recordid + ((!currentSession.hasPermission("35")) ? " and (`LocationID`="+currentSession.getLocationId()+" OR `LocationID`=0)" : "");
            rs  = dbc.query(action);
            // The result of next() is not tested; a missing record is detected through isBlank on
            // the ID column instead.
            rs.next();
            if (isBlank(rs.getString("ID")))
            {
                        // The not-found path writes its messages at once and closes rs before
                        // calling endPage.
                        currentSession.addError("Announcement item not found");
                    writeMessages(request,response,currentSession);
                    rs.close();
                    endPage();    
            } 
         }
        writeLayoutIfBhtml(request, response,currentSession,dbc);
       
          //show page start hereby letting user know what they are in
          write(out," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Edit  "+currentSession.companyLabel()+" Notice Board Item</h1>\n");
        writeInstructions(request, response,currentSession); 
                    
             
            writeLocationInfo(request, response,currentSession);  
          
           // From here the buffered action text is flushed with write before every helper that
           // writes on its own, so the pieces reach the page in order.
           action=" <form method=\"post\" responseMode=\"1\" style=\"text-align:right\" action=\"Coy_EditAnnounce.jsp\" >\n";
            write(out, action); 
            action="";
            writeFormFields(request, response);
            //add default location select
            writeLocationSelectFull(out, currentSession,altprepend,(rs!=null)?rs.getString("LocationID"):"","");
            action="";
            
            action += " <label class=\"hide\">Announcement ID:  \n"   ;
        // The ID field sits in a label with class hide, so it is carried back on the next post and
        // sends that post to the update branch; it is empty for a new item.
        action += "              <input name=\"ID\"  type=\"text\"  value=\""+((rs!=null)?rs.getString("ID"):"")+"\"   readonly=\"readonly\"/>\n"   ;
        action += "                                     </label>\n"   ;
        action += "        \t<label>*Show From:\n" ;
        write(out, action);
                    action = "";    

        // writeDateInput writes straight to the response, which is why the label opening was
        // flushed just above; otherwise "Show From" would appear after its input.
        writeDateInput(request, response,"ShowFrom",(rs!=null)?rs.getString("ShowFrom"):"","");     
        action += "                    </label>\n" ;
        action += "        \t<label>*Show To:\n" ;
        write(out, action);
                    action = "";    

        writeDateInput(request, response,"ShowTo",(rs!=null)?rs.getString("ShowTo"):"","");
        action = "";
        action +=  "                    </label>\n"; 
        action +="              <label>Subject:  \n"   ;
        action += "                  <input name=\"Subject\"  type=\"text\"  value=\""+((rs!=null)?rs.getString("Subject"):"")+"\"  maxlength=\"100\"/>\n"   ;
        action += "              </label>\n"   ; 
        action +=  "              <label>\n"   ;
        action +=  "                *Content\n"; 
        action +=  "                <textarea name=\"Body\" rows=\"3\" style=\"width:80%;\"  >  "+((rs!=null)?rs.getString("Body"):"")+" </textarea>\n"   ;
        action +=  "              </label>\n"   ;
        action +=  "                <div class=\"center\"  >\n"   ;
        action += "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"   ;
        action +=  "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"   ;
        action +=  "                </div>\n"   ;
        action += "            </form>\n"   ;
        write(out, action);
        // rs is null when no record was loaded, so it is closed only when one was.
        if (rs!=null) rs.close();
        //lastly display page end section 
        writePageEnd(request, response, currentSession, dbc);
        
      }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Coy_EditAnnounce";
    }
}
