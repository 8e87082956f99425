/*
 * Shows one requisition's details and lets approvers approve, cancel or annotate it. writePage
 * first requires any of access codes 64, 56, 57 or 58, then branches on the request's outputMode
 * attribute: mode 0 acts on a posted save2 (approve/cancel) or save3 (further comment) form before
 * it draws the HTML detail table, so the table is read after the change; mode 1 writes the
 * matching rows as Result elements inside a data element. Both modes narrow the lookup by writer
 * and by location unless the caller's access codes allow a wider view, and SqlBuilder builds the
 * shared requisition query from a map of field values.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Requisition Details
 * @moduleId 64,56,57,58
 */
@WebServlet(name="Fin_RequisitionViewDetails",
        urlPatterns={"/Fin_RequisitionViewDetails",
                     "/Fin_RequisitionViewDetails.jsp",
                     "/Fin_RequisitionViewDetails.php"
                     })
public class RequisitionViewDetailsServlet extends BaseServlet {

	@Override
   	public void writePage(HttpServletRequest request,
			HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {
         String script = "";
         getScriptName(request);
         PrintWriter out = response.getWriter();
         setCacheHeaders(request, response);
	   	 writeMenu(request, response, session, db);
	   	 //Confirming the user's access to this module
	   	if(!checkAnyAccessCode(request, response, session,db,"64,56,57,58", false)){ 
	   	 		// A caller who holds none of the four codes gets the denial text written as a
	   	 		// status message, and then stopExecution is called.
	   	 		session.setCssBuffer("You dont have the privilege to access the specified URL/MODULE.<br/> Contact your HOD to grant you that privilege if you really need it");
	   	 		writeStatusMessages(request, response, session);
	   	 		stopExecution();
	   	 	}
	
	   	 // outputMode must already be set as a request attribute, because toString() is called on
	   	 // it directly. Mode 0 draws the HTML page, mode 1 writes data rows, and any other value
	   	 // writes nothing more.
	   	 switch(parseIntSafe(request.getAttribute("outputMode").toString())){
	   	 case 0:
	   	 		//approve or cancel a pending requisition
	   	 		if(isValidString(getParamRaw(request, "save2"))){
	   	 			try{
	   	 			parseRequestParams(request, response);
	   	 			String  ID =  getHtmlParamText(request, "ID");
	   	 			String  Comment =  getHtmlParamText(request, "Comment");
	   	 			String  Type =  getHtmlParamText(request, "Type");
	   	 			Map<String,String>fieldValues = new HashMap<String, String>();
	   	 			fieldValues.put("ID", ID);
                    // Callers without code 57 or 64 are limited to their own location, so they can
                    // only act on requisitions from that location.
                    if(!checkModuleAccess(request, response, session, db, "57,64", false)){
                    	fieldValues.put("LocationID", session.getLocationId()+"");
                    }
                    QueryResult reqs = db.query("SELECT "+SqlBuilder.buildRequisitionQuery(fieldValues));
                 	// Only the first matching row is read. Its ID, not the raw posted one, is used
                 	// in the UPDATE, so the change lands on the row that passed the filters.
                 	reqs.next();
                    // Approval needs code 57 or 58 and a pending status of 0. An approved (1) or
                    // cancelled (-1) requisition is left untouched and no notice is sent.
                    if(checkModuleAccess(request, response, session, db, "57,58", false) && reqs.getInt("Status") ==0){
	   	 			// Type comes from the form's select, 1 to approve and -1 to cancel, and is
	   	 			// stored as the new Status. DateApproved and ApprovedBy are set for either
	   	 			// outcome.
	   	 			db.executeUpdate("UPDATE `requisition` SET `Status` = '"+ Type  +"' ,"+
	                         "`DateApproved` = NOW( ) ,"+
	   	 			         "`ApprovedBy` = '"+ session.getUid() +"',"+
	                         "`Comment` = '"+ Comment +"' "+
	   	 			         " where `requisition`.`ID` ='"+ reqs.getString("ID") +"' LIMIT 1 ");
	   	 			  String Stat ="";
                      // Any Type other than "1" is labelled as cancelled. The notice goes to the
                      // requisition's writer (its UserID), and the log and success message use the
                      // same label.
                      if(equalsIgnoreCaseSafe(Type,"1")){Stat = "Approved";}
                      else{Stat = "Cancled";}
                      //send notification message to the recipient
					  db.executeUpdate("insert into `notificationqueue`(`UserID`,`Message`) " +
                                " VALUES ('"+reqs.getString("UserID")+"','Requisition with ID:"+ID+" has been "+Stat+". Comment:"+Comment+"')"); 
                      logActivity(request,session,db,Stat+" Requisition with ID:"+ID);
                      session.setHtmlBuffer("Requisition with id:"+ID+ " "+Stat);
                    }
                    reqs.close();
	   	 		}catch(Exception e){session.setCssBuffer(e.getMessage());}
	   	 	}
	   	 		//add a further comment to a requisition
	   	 		if(isValidString(getParamRaw(request, "save3"))){
	   	 			try{
	   	 			parseRequestParams(request, response);
	   	 			String  ID =  getHtmlParamText(request, "ID");
	   	 			String  Comment =  getHtmlParamText(request, "Comment");
	   	 			Map<String,String>fieldValues = new HashMap<String, String>();
	   	 			fieldValues.put("ID", ID);
                    if(!checkModuleAccess(request, response, session, db, "57,64", false)){
                    	fieldValues.put("LocationID", session.getLocationId()+"");
                    }
                    QueryResult reqs = db.query("SELECT "+SqlBuilder.buildRequisitionQuery(fieldValues));
                 	reqs.next();
                    // Further comments need code 57 or 58 but, unlike approval, they are accepted
                    // at any status, so settled requisitions can still be annotated.
                    if(checkModuleAccess(request, response, session, db, "57,58", false)){
	   	 			// The new note is appended with the timestamp, the user label and the uid. The
	   	 			// NULL check is needed because MySQL CONCAT returns NULL when any argument is
	   	 			// NULL, which would keep the first note from ever being stored.
	   	 			db.executeUpdate("UPDATE `requisition` SET  `CommentFurther` =concat(if(`CommentFurther` is Null ,'',`CommentFurther`),'<br/> On "+ getDateTimeAmPm()   +" "+session.getUserLabel()+"ID: "+ session.getUid() +" Added: "+ Comment +"')"+
	                          
	   	 			         " where `requisition`.`ID` ='"+ reqs.getString("ID") +"' LIMIT 1 ");
	                      //send notification message to the recipient
						  db.executeUpdate("insert into `notificationqueue`(`UserID`,`Message`) " +
	                                " VALUES ('"+reqs.getString("UserID")+"','Further coments added to requisition with ID"+ID+". Comment:"+Comment+"')"); 
	                      logActivity(request,session,db,"Added further coments added to requisition with ID:"+ID);
	                      session.setHtmlBuffer("Further coments added to requisition with id:"+ID);
	   	 			}
                    reqs.close();
	   	 		}catch(Exception e){session.setCssBuffer(e.getMessage());}
	   	 	}
	   	 		// The header and menus are written only after the posted actions have run, so the
	   	 		// details below show any update just made.
	   	 		writeHeader(request, response, session, db); 
   	 		writeText(out,"<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Requisitions Details</h1>\n");  
   	writeTopMenu(request, response, session);
	writeBottomMenu(request, response, session);
	   
   	 	// The detail lookup uses the raw ID parameter. Without 64, 57 or 58, only the caller's own
   	 	// requisitions match; without 64 or 57, only those at the caller's location. For example,
   	 	// a holder of only code 58 sees any writer's requisition at their own location.
   	 	String searchcrit = getHtmlParamRaw(request,"ID");
   	QueryResult rs; Map<String,String>fieldValues = new HashMap<String, String>();
	fieldValues.put("ID", searchcrit);
	if(!checkModuleAccess(request, response, session, db, "64,57,58", false)){
	fieldValues.put("UserID", session.getUid()+"");}
    if(!checkModuleAccess(request, response, session, db, "64,57", false)){
	fieldValues.put("LocationID", session.getLocationId()+""); }
	rs = 	db.query("SELECT "+SqlBuilder.buildRequisitionQuery(fieldValues));
 	rs.next();
// The table is drawn only when the row's ID reads as a valid string; otherwise the page shows just
// the heading and menus.
if(isValidString(rs.getString("ID"))){	
		// The Edit link appears only while the requisition is pending and the viewer is the one
		// who wrote it.
		writeText(out,"  <table class=\"oddeven\">\n" +
              "              <tr >\n" +
              "                <td>Requisition ID:</td>\n" +
              "                <td>  "+ rs.getString("ID") +(rs.getInt("Status")==0 && rs.getInt("UserID")==session.getUserId() ? " <a href=\"Fin_RequisitionEdit.jsp?ID="+ rs.getString("ID") +"\">Edit</a>" : "")+" </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>Status</td>\n" +
              "                <td>  \n");
              // Status 1 shows the approved icon, -1 the cancelled icon, and any other value, such
              // as 0, the pending icon.
              if(rs.getInt("Status")== 1){
                    writeText(out,"<img  title=\"Approved\" src=\"res/images/yes.gif\" alt=\"Approved\" />");
              }else if(rs.getInt("Status")== -1){
            	  writeText(out,"<img title=\"Cancled\" src=\"res/images/no.gif\" alt=\"Cancled\" />");
              }else {            	  
            	  writeText(out," <img title=\"Pending\" src=\"res/images/pending.png\" alt=\"Pending\" />");}
	writeText(out,	"\t </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>Priority</td>\n" +
              "                <td>  ");
              // Priority 1 prints Low, 2 Medium and any other value High, which matches the 1/2/3
              // options of the requisition writing form.
              if(rs.getInt("Priority")==1){writeText(out,"Low");
              }else if(rs.getInt("Priority")==2){writeText(out,"Medium");
              }else {writeText(out,"High");}
	writeText(out,	" </td>\n" +
              "              </tr>\n" +
              "              <tr >\n" +
              "                <td>Requester:</td>\n" +
              "                <td>  "+ rs.getString("Requester") +" </td>\n" +
              "              </tr>\n" +
              "              <tr >\n" +
              "                <td>"+session.getDeptLabel()+":</td>\n" +
              "                <td>  "+ rs.getString("Depts") +" </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>Written By</td>\n" +
              "                <td>\n" );
      
	// The writer is shown as its user ID followed by the staff title looked up through the
	// session.
	writeText(out,rs.getString("UserID")+"::"+session.getStaffTitle(rs.getInt("UserID")));
      
	// Amount is not read from the table but computed as UnitPrice times Qty, rounded to two
	// digits. For example, 12.5 by 3 prints 37.50 after the currency entity.
	writeText(out," </td>\n" +
              "              </tr>\n" +
              "              \n" +
              "               <tr  >\n" +
              "                <td>DateTime Registered</td>\n" +
              "                <td>   "+ rs.getString("DateTime") +" "+ rs.getString("DateTime_") +"  </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>DeadLine</td>\n" +
              "                <td>  "+ rs.getString("DeadLine") +" </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>Description</td>\n" +
              "                <td>   "+ rs.getString("Description") +" </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>Qty</td>\n" +
              "                <td>  "+ rs.getString("Qty") +" </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>UnitPrice</td>\n" +
              "                <td>  "+session.getCurrencyEntity(rs.getInt("Currency"))+ rs.getString("UnitPrice") +" </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>Amount</td>\n" +
              "                <td>   "+session.getCurrencyEntity(rs.getInt("Currency"))+ formatDoubleDigits(rs.getDouble("UnitPrice") * rs.getInt("Qty"),2)+" "+
              "\t\t\t\t </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>\n" );
              // For a pending requisition the date label stays empty, while the DateApproved value
              // is still printed beside it.
              if(rs.getInt("Status") == -1){
            	  writeText(out,"Date Canceled:");
            	 }else if(rs.getInt("Status") == 1){
            		 writeText(out,"Date Approved:");
            	 }
              writeText(out,"                    \n" +
              "                </td>\n" +
              "                <td>   "+rs.getString("DateApproved")+" </td>\n" +
              "              </tr>\n" +
              "               <tr  >\n" +
              "                <td>\n");
              if(rs.getInt("Status") == -1){
            	  writeText(out,"Canceled By:");
            	 }else if(rs.getInt("Status") == 1){
            		 writeText(out,"Approved By:");
            	 }             
              writeText(out," </td>\n" +
                      "               <td>\n");
              // ApprovedBy is shown only when it is set, in the same id::title form as the writer.
              if(isNotBlank(rs.getString("ApprovedBy"))){ writeText(out,rs.getString("ApprovedBy")+"::"+session.getStaffTitle(rs.getInt("ApprovedBy")));}
              writeText(out,"</td>\n" +
                      "              </tr>\n" +
                      "               <tr  >\n" +
                      "                <td>Comment</td>\n" +
                      "                <td>  \n" );
   // Holders of code 57 or 58 get the approve/cancel form instead of the stored comment, but only
   // while the requisition is pending. Its hidden save2 and ID fields post back to this page,
   // where the start of mode 0 acts on them.
   if(checkAnyAccessCode(request, response, session, db, "57,58", false, false) && rs.getInt("Status") == 0){
              writeText(out,"\t<form action=\"\" class=\""+ (session.sdiInterface ? "noformitevent" : "")  +"\"  method=\"post\" dataType=\"html\" submitStatus=\"0\">\n" +
              "                            \t<input name=\"ID\" type=\"hidden\" value=\""+ rs.getString("ID") +"\" />\n" +
              "                                <input name=\"save2\" type=\"hidden\" value=\"1\" />\n" +
              "                              \n" +
              "                                <label>Approve/Cancel\n" +
              "                                <select name=\"Type\">\n" +
              "                                <option value=\"1\">Approve</option>\n" +
              "                                <option value=\"-1\">Cancel</option>\n" +
              "                                </select></label>\n" +
              "                                \n" +
              "                            <label>Write your Comment(Max. 150 Chars.)</label>\n" +
              "                            <label>\n" +
              "                            <textarea  maxlength=\"150\" name=\"Comment\" cols=\"30\" rows=\"3\"></textarea> </label>\n" +
              "                           <label> <input name=\"\" class=\"Button\" type=\"submit\" value=\"Submit\" /></label>\n" +
              "                            \n" +
              "                            </form>\n" +
              "                            \n"+
              "\t\t   \n");
	  }else{
	  // Otherwise the approver's stored comment is printed as it is.
	  writeText(out,rs.getString("Comment"));
	  }
	writeText(out,"  </td>\n" +
                      "              </tr>\n" +
                      "               <tr  >\n" +
                      "                <td>Further Comments</td>\n" +
                      "                <td>  \n");
	// The accumulated further comments are always printed. Holders of 57 or 58 also get a form
	// that posts save3 back here to append another one.
	writeText(out,rs.getString("CommentFurther"));
	if(checkAnyAccessCode(request, response, session, db, "57,58", false, false)){
	// When the session's sdiInterface is set, the form gets the noformitevent class.
	writeText(out,"\t<hr/><form action=\"\" class=\""+ (session.sdiInterface ? "noformitevent" : "")  +"\"  method=\"post\" dataType=\"html\" submitStatus=\"0\">\n" +
  "                            \t<input name=\"ID\" type=\"hidden\" value=\""+ rs.getString("ID") +"\" />\n" +
  "                                <input name=\"save3\" type=\"hidden\" value=\"1\" />\n" +
  "                                \n" +
  "                            <label>Write your Comment(Max. 150 Chars.)</label>\n" +
  "                            <label>\n" +
  "                            <textarea  maxlength=\"150\" name=\"Comment\" cols=\"30\" rows=\"3\"></textarea> </label>\n" +
  "                           <label> <input name=\"\" class=\"Button\" type=\"submit\" value=\"Submit\" /></label>\n" +
  "                            \n" +
  "                            </form>\n" +
  "                            \n"+
  "\t\t   \n");
	}
	writeText(out,"  </td>\n" +
                      "              </tr>\n" +
                      "            </table>\n");
    }
                
	rs.close();
	writeFooterIfBhtml(request, response, session, db);
	   	 break;
	   	case 1:
	   		// Mode 1 builds its own query from the ID passed through parseIntSafe. It adds the
	   		// same writer and location restrictions as mode 0, written directly as SQL clauses.
	   		searchcrit = getHtmlParamRaw(request,"ID");
	   		String qry = "SELECT * FROM `requisition` where  ID='"+ parseIntSafe(searchcrit)   +"'";
	   		if(!checkModuleAccess(request, response, session, db, "64,57,58", false)){
	   		qry = qry +" and   `UserID` = '"+ session.getUid()   +"' ";}
            if(!checkModuleAccess(request, response, session, db, "64,57", false)){
               qry = qry +" and   `LocationID` = '"+  session.getLocationId() +"' ";}
            rs = db.query(qry);
	   		// All rows are wrapped in a single data element, with one self-closing Result element
	   		// per row.
	   		writeText(out," <data>");
	   		String[] cs = new String[]{"odd","even"};	 
			int i=0, sn =0, t =0;
			boolean approvable = false;
			while(rs.next()){
				// sn numbers the rows from 1 in query order.
				if(i ==1){i=0;}else{i=1;}sn++; 
              	  // CanAprove is set afresh for each row: it is 1 only when the row is pending and
              	  // the caller holds code 57 or 58.
              	  if(checkModuleAccess(request, response, session, db, "57,58", false) && rs.getInt("Status")== 0 ){
            		  approvable = true;
            	  }else{
            		  approvable = false;
            	  }
				// Amount is again computed as UnitPrice times Qty to two digits, while UnitPrice
				// itself is formatted from its string value.
				writeText(out,"<Result SN=\""+ sn		+"\"\n"+
							  		"ID=\""+ rs.getString("ID")	+"\" \n"+
							  		"Status=\""+ rs.getString("Status")	+"\" \n"+
							  		"Priority=\""+ rs.getString("Priority") +"\" \n"+
							  		"UserID=\""+ rs.getString("UserID")	+"\" \n"+
							  		"DateTime=\""+ rs.getString("DateTime")	+"\" \n"+
							  		
							  		"DeadLine=\""+ rs.getString("DeadLine")	+"\" \n"+
							  		"Description=\""+ rs.getString("Description")	+"\" \n"+
							  		"Currency=\""+  session.getCurrencyEntity(rs.getInt("Currency"))	+"\" \n"+
							  		"Qty=\""+ rs.getString("Qty")	+"\" \n"+
							  		"UnitPrice=\""+formatNumberDigits(rs.getString("UnitPrice"),2)	+"\" \n"+
							  		"Amount=\""+ formatDoubleDigits( rs.getDouble("UnitPrice") * rs.getInt("Qty"),2)	+"\" \n"+
							  		"LocationID=\""+ rs.getString("LocationID")	+"\" \n"+
							  		"CanAprove=\""+ (approvable ? 1 : 0)	+"\" \n"+
							  		"\n"+
							  		"DateApproved=\""+ rs.getString("DateApproved")	+"\" \n"+ 
									"ApprovedBy=\""+ rs.getString("ApprovedBy")	+"\" \n"+
									"Comment=\""+rs.getString("Comment")+"\" \n"+	
									"/>\t"); 
				}
	   		rs.close();
	   		writeText(out,"  </data>");
	   	break;
	   	default:
	   	break;
	   	 		}
	}

	@Override
	public String getServletInfo() {return "Servlet/Page Fin_RequisitionViewDetails";}

}
