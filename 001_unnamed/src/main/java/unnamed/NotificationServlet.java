package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/NotificationDaemon", "/NotificationDaemon.jsp",  "/NotificationDaemon.php"}, name = "NotificationDaemon")
public class NotificationServlet extends BaseServlet {

  @Override
  public String getServletInfo() {
    return "Servlet/Page NotificationDaemon";
  }

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {

    String ur = "";
    String scriptName = getScriptName(request);



    PrintWriter out = response.getWriter();
    setCacheHeaders(request, response);
    validateSessionAt(request, response, session, dbConnection,3);


// Without access "145" the page ends here with an empty body, and no queue rows are deleted.
if(!session.hasAccess("145")){return;} 
	
	boolean setHeader=false;
	
	int notificationTimePeriod=3;

	String notificationSqlList= "SELECT * FROM `notificationqueue` where  `UserID`="+session.getUid()+" ";

	// Newest first, so the first row read becomes lastShownTime, the cut-off used by the delete at
	// the end.
	notificationSqlList+=" and   `CreatedTime` >=Date_SUB(NOW(),interval 12 HOUR) order by  `CreatedTime` desc ";
	
	QueryResult rsNotifications=dbConnection.query(notificationSqlList);

	
	int rc2=0;
	String lastShownTime=null;
	
	int a=0;
	String ds="0";
	String[] color={"odd","even"};
	if(rsNotifications.rowCount()>0){
		setHeader=true;
		write(out, " <table    >\n" +
"        <tbody>\n" +
"          \n");
	
		while(rsNotifications.next()){
			// a flips before each row and is shared by all three tables, so the striping carries
			// on across them; starting from 0, the first row gets color[1], "even", and the second
			// gets "odd".
			if(a==1){a=0;}else{a=1;}
			rc2++;
			// Set only from the first row, and stays null when no notification was listed.
			if(lastShownTime==null){lastShownTime=rsNotifications.getString("CreatedTime");}
			String message=escapeHtml(rsNotifications.getString("Message"));
			
			// A DetailsLink turns the message into a link. App clients get an onclick that calls
			// parseurltag, with the link escaped for a JavaScript string first and for HTML
			// second, because it sits inside an attribute; other clients get a plain href.
			if(hasValue(rsNotifications.getString("DetailsLink"))){
				if(session.usingAppClient){
				message="<a href=\"#\" onclick=\"parseurltag('Notification Info','"+escapeHtml(escapeJs(rsNotifications.getString("DetailsLink")))+"')\">"+message+"</a>";
								}else{
				message="<a href=\""+escapeHtml(rsNotifications.getString("DetailsLink"))+"\">"+message+"</a>";
				}
			}
			
			
			
			write(out, " <tr class=\""+color[a]+"\">"+
"  <td style=\"padding:5px;\">"+message+"</td>"+
"        </tr>");
		
		}
		
		rsNotifications.release();
		
		write(out, " </tbody>\n" +
"      </table>\n");
		
	}


                    String sqlTodoList="SELECT  `Todo` FROM `todo` where  `UserID`='"+session.getUid()+"' and `DateDone` is null ";
            sqlTodoList+= "and   `Date` >= Date_SUB(NOW(),interval "+notificationTimePeriod+" minute)"+
            " and `Date` <= Date_ADD(NOW(),interval "+notificationTimePeriod+" minute) ";
			QueryResult rsTodolist=dbConnection.query(sqlTodoList+=" order by   `Date` DESC");
			if(rsTodolist.rowCount()>0){
		setHeader=true;
		write(out, " <table    >\n" +
"        <tbody>\n" +
"          \n");
	
		while(rsTodolist.next()){
			if(a==1){a=0;}else{a=1;}
			rc2++;
			
			
			
			write(out, " <tr class=\""+color[a]+"\">"+
"  <td style=\"padding:5px;\">TODO: "+escapeHtml(rsTodolist.getString("todo"))+"</td>"+
"        </tr>");
		
		}
		
		rsTodolist.release();
		
		write(out, " </tbody>\n" +
"      </table>\n");
		
	}


            				// Announcements show when ShowFrom falls within the last 3 minutes up
            				// to now, with the newest LastUpdate first.
            				String sqlUserAnnouncements="SELECT `Subject`, `Body` FROM `userannouncements` where  `ShowFrom`>= Date_SUB(NOW(),interval "+notificationTimePeriod+" minute) ";
            sqlUserAnnouncements+=" and `ShowFrom`<= NOW() ";
            				QueryResult rsUserAnnouncements=dbConnection.query(sqlUserAnnouncements+=" order by   `LastUpdate` DESC");
			if(rsUserAnnouncements.rowCount()>0){
		setHeader=true;
		write(out, " <table    >\n" +
"        <tbody>\n" +
"          \n");
	
		while(rsUserAnnouncements.next()){
			if(a==1){a=0;}else{a=1;}
			rc2++;
			
			
			
			write(out, " <tr class=\""+color[a]+"\">"+
"  <td style=\"padding:5px;\">ANNOUNCEMENT: "+escapeHtml(rsUserAnnouncements.getString("Subject"))+"<br/>"+rsUserAnnouncements.getString("Body")+"</td>"+
"        </tr>");
		
		}
		
		rsUserAnnouncements.release();
		
		write(out, " </tbody>\n" +
"      </table>\n");
		
	}


	if(setHeader&&!session.usingAppClient){
		writeAudioAlert(out, session);
	}
	
		// the user's rows up to the newest shown one (none when nothing was shown: NULL matches no row)
		try (java.sql.PreparedStatement delete = dbConnection.getConnection().prepareStatement("delete FROM `notificationqueue` where `CreatedTime` <=Date_SUB(NOW(),interval 24 HOUR) OR (`UserID`=? AND `CreatedTime` <=?)")) {
			delete.setInt(1, session.getUid()); delete.setString(2, lastShownTime); delete.executeUpdate();
		}

    }

  // Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b";
  // String.valueOf turns null into the text "null".
  protected String escapeHtml(String s) {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for (int i = 0; i < v.length(); i++) {
      char ch = v.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  // Escapes backslash, both quote marks, CR and LF for a JavaScript string literal, and writes '<'
  // as \x3C so the output holds no literal '<'; null becomes "null".
  private static String escapeJs(String s) {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for (int i = 0; i < v.length(); i++) {
      char ch = v.charAt(i);
      switch (ch) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '<': sb.append("\\x3C"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }
}
