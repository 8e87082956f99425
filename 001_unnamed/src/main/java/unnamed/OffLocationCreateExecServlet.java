/*
 * Handles the office-location registration form post. It reads the name, head user, address and
 * phone number, inserts one off_locations row, then moves the head's staff record to the new
 * location. Validation errors and failures are caught and shown through the session's CSS buffer.
 * Success leaves a message in the HTML buffer, and the account filter is written either way.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_OffLocCreateexec", urlPatterns = { "/Admin_OffLocCreateexec",
		"/Admin_OffLocCreateexec.jsp", "/Admin_OffLocCreateexec.php" })
public class OffLocationCreateExecServlet extends BaseServlet {

	@Override
	@lombok.SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession session)
	{
		// vatRate and inclVat are never read from the request, so each new location gets VatRate 0
		// and VatInclusive 1.
		String  userId = "",
				name = "", 
				address = "", 
				phoneNumber = "",
				vatRate="0", 
				inclVat="1";
		
		getScriptName(request);
		final PrintWriter out=response.getWriter();
		
		writeDocStart(request,response);
		writeHeader(request,response,session,db);
				
		checkModuleAccess(request,response,session,db,"25",true);//check that this user can access this module
		 
		try{
			
			validatePost(request,response);
			
			name =getHtmlParamText(request,"Name");
			userId=getHtmlParamText(request,"UserID");
			address =getHtmlParamText(request,"Address");
			phoneNumber =getHtmlParamText(request,"PhoneNumber");
			
			 
			// The user with ID 1 is refused as head before any write, so this page never moves
			// that user's staff record.
			if(userId.equalsIgnoreCase("1")){
				throw new Exception(""+session.getUserLabel()+" with ID 1 cannot be assigned to any other "+session.getOfficeLocationLabel()+"");
			}
			
			if(isBlank(name)||isBlank(userId)||isBlank(address))			
				throw new Exception( "Either Name, OR Address not provided");	
						
			db.executeUpdate("INSERT INTO `off_locations` (`ID` ,`Name` ,`Head` ,`Address` ,`PhoneNumber` ,`VatRate` ,`VatInclusive`) VALUES ( NULL , '"+name+"', '"+userId+"', '"+address+"', '"+phoneNumber+"', '"+vatRate+"','"+inclVat+"')");
	
			final int newLocationId =db.getLastInsertId();
			
			// This lookup must follow the insert, since the staff update needs the new location's
			// ID; the head's users row supplies the staff ID to update.
			QueryResult resT = db.executeQuery("select `StaffID` from  `users`   where `UID`="+Long.parseLong(userId.trim()));
			resT.next();
			int staffId=resT.getInt("StaffID");
			
			db.executeUpdate("update `staff`  set `LocationID`='"+newLocationId+"' where `ID`="+staffId);
			
			logActivity(request,session,db,"Registered "+session.getOfficeLocationLabel()+" with ID:"+newLocationId);
			
			session.setHtmlBuffer(""+session.getOfficeLocationLabel()+" with ID: '"+newLocationId+"'  Successfully Registered");
			
		}catch(Exception e){			
			session.setCssBuffer( e.getMessage());
						
		}
		writeAccountFilter(out,session,db,null);
	}

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Admin_OffLocCreateexec";
	}

}
