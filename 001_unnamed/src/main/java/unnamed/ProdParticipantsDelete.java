/*
 * Deletes one production participation record, identified by the ID parameter, and reports the
 * outcome through the session. After request verification and a check for right 238, the record is
 * looked up with an ID filter and Editable=1. That lookup is also limited to the user's location
 * unless the user holds right 35 or has user ID 1. Only a record found this way is deleted and
 * logged. Any failure becomes the session error, and writeReply always sends the result.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name="ProdParticipants_Del",urlPatterns={"/ProdParticipants_Del","/ProdParticipants_Del.jsp","/ProdParticipants_Del.php"})
public class ProdParticipantsDelete extends BaseServlet {
   
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response,DatabaseConnection db,UserSession su)
    {
		PrintWriter			out   	 = null;                   
		String sql="";
				
 		getIdPrefix(request);
 		out = response.getWriter();                   		 
		
		initResponse(request, response); 
	 	loadSession(request, response,su,db);
		// The request is verified before the rights check and before any database work.
		verifyRequest(request,response);				 
		requireRights(request, response,su,db, "238",true);
    	
        try
		{
		    String IssueID =  parameter(request, "ID");
			Map SearchFlters = new HashMap(); 
			// If ID is empty, no ID filter is added and Long.parseLong below throws, so the outer
			// catch records the error instead of deleting.
			if(notEmpty(IssueID))	   SearchFlters.put("ID",IssueID);
			// Editable=1, together with the StockIntakeEditLimit setting passed to the builder,
			// restricts the lookup to records still within the edit limit.
			SearchFlters.put("Editable","1"); 
		   // Users without right 35, other than user ID 1, can only reach records at their own
		   // location.
		   if(!hasRights(request, response,su,db, "35",false,false)&&!(su.getUserId() ==1))SearchFlters.put("LocationID",su.getLocationId()+"");
		   
		   QueryResult rs2=db.query("SELECT "+SqlBuilder.buildProductParticipantQuery(su.getSetting("StockIntakeEditLimit"),SearchFlters)) ;
		   try {
			String StaffID="";	  
		         try{
                            // A missing row, a blank ID or any read error all end in the catch
                            // below, which replaces them with one not-found message.
                            rs2.next();
                         	if(isBlank(rs2.getString("ID"))) 
				  		fail("");
							StaffID=rs2.getString("StaffID");
						}catch(Exception e)
                                                 {
							fail("Production participation record:"+IssueID+" not found or its no longer editable"); 
						} 
		
		   
		   // The ID is parsed to a long before it goes into the statement, so a non-numeric ID
		   // throws here and nothing is deleted.
		   db.execute("delete from `prodparticipans`   WHERE `ID` ="+Long.parseLong(IssueID.trim())+" ");
		   
		   logActivity(request,su,db,"Deleted Production Participation record with ID:"+IssueID+" for "+su.getStaffLabel()+": "+StaffID);  

		   su.setSuccess("Production Participation record with ID: '"+IssueID+"'  Successfully Deleted");

		   } finally {
                   // The lookup result is closed whether the delete succeeds or throws.
                   rs2.close();
		   }
		}
        catch (Exception e)
        {
			logError(e,su);
			su.setError(  e.getMessage()  );   	
        }
        
        // The reply is written in every case and carries either the success or the error stored in
        // the session.
        writeReply(out, su,db,null);
    }
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_JournalWrite";
	}
}
