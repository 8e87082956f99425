/*
 * Lists every notice board item in userannouncements, newest ShowFrom first, after checking access
 * with code "245". Users without permission "35" see only rows for their own location or for
 * location 0. Each row is written to the page as it is read and carries an edit link to
 * Coy_EditAnnounce with its ID, and "Add Announcement" links appear above and below the table.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(name = "Coy_ManAnnounce", urlPatterns = {"/Coy_ManAnnounce","/Coy_ManAnnounce.jsp","/Coy_ManAnnounce.php"})
public class CoyManAnnounceServlet extends BaseServlet 
{

      @Override
      @SneakyThrows
      public void render(HttpServletRequest request , HttpServletResponse response, DatabaseConnection dbc, UserSession currentSession) throws Exception
      {
        String action=""; 

    getAltPrepend(request);
    PrintWriter out = response.getWriter();
    initResponse(request,response);    
    setupSession(request, response, currentSession, dbc);
        checkPageAccess(request, response, currentSession, dbc, "245",true);        
        beginContent(request, response);
        writeLayoutIfBhtml(request,response,currentSession,dbc);
        //show page start hereby letting user know what they are in
        write(out," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span> Manage  "+currentSession.companyLabel()+" Notice Board</h1>\n");
            writeInstructions(request, response,currentSession); 
            writeLocationInfo(request, response,currentSession);    
            // ID=0 makes the edit page start a new item, since that page inserts for any ID not
            // above 0.
            action ="<p class=\"left\"><a href=\"Coy_EditAnnounce.jsp?ID=0\">Add Announcement</a></p>";     
            write(out, action);
            action="";
          // "where 1" is always true, so the optional location filter can be appended with a
          // leading "and" whether or not it applies.
          QueryResult rs  = dbc.query("select * from `userannouncements` where 1 "+ (!currentSession.hasPermission("35") ? " and (`LocationID`="+currentSession.getLocationId()+" OR `LocationID`=0)" : "")+" order by `ShowFrom` desc  ");
          action="<table class=\"oddeven\"><thead><tr>";
          action+="<th>S/N</th>";
          action+="<th>Last Updated</th>";
          action+="<th>Show From</th>";
          action+="<th>Show To</th>";
          action+="<th>Subject</th>";
          action+="<th>Content</th>";
          action+="<th>"+currentSession.locationLabel()+"</th>";
          action+="</tr>";
          action+="</thead><tbody>";
          write(out, action);
          // i gives a 1-based serial number that follows the ShowFrom order, not the record ID;
          // for example the third row written shows 3.
          int i=0;
          while(rs.next())
          {
              i++;
              action="<tr>";
              // The edit link passes the row's own ID, which the edit page uses to load and
              // prefill that record.
              action+="<td>"+i+" <a title=\"Edit Annoucement Record\" href=\"Coy_EditAnnounce.jsp?ID="+rs.getString("ID")+"\">" +"<img alt=\"Edit\" src=\"res/images/saveedit.gif\" class=\"taskicon\"></a></td>";
              action+= "<td>"+formatDateTime(rs.getString("LastUpdate"))+"</td>";
              action+= "<td>"+formatDate(rs.getString("ShowFrom"))+"</td>";
              action+= "<td>"+formatDate(rs.getString("ShowTo"))+"</td>";
              action+="<td>"+rs.getString("Subject")+"</td>";
              action+="<td>"+rs.getString("Body")+"</td>";
              //add default location
              action+= "<td>"+((rs.getInt("LocationID")>0)?rs.getString("LocationID"):"")+"</td>";
              action+="</tr>";     
              write(out, action);
          }    
          write(out, "</tbody></table>"); 
          action ="<p class=\"left\"><a href=\"Coy_EditAnnounce.jsp?ID=0\">Add Announcement</a></p>";  
        
                 write(out, action);
        writePageEnd(request, response, currentSession, dbc);
        
      }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Coy_ManAnnounce";
    }
}
