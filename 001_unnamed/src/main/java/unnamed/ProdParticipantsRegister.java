/*
 * Shows a form for registering production participants and, when it is posted with save, stores
 * them. The post carries two comma-separated ID lists, one of stock intakes and one of staff.
 * Every ID in both lists is checked as numeric before any row is inserted. One row is then
 * inserted per stock-intake and staff pair. After writeReply, execution continues and the header,
 * form and footer are written as well. The form includes a token that verifyForm checks on the
 * next submit.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name="ProdParticipants_Reg",urlPatterns={"/ProdParticipants_Reg","/ProdParticipants_Reg.jsp","/ProdParticipants_Reg.php"})
public class ProdParticipantsRegister extends BaseServlet{
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response,DatabaseConnection db,UserSession su) {
 		String sql="";                	 
		String idprefix =getIdPrefix(request);	   
		PrintWriter out = response.getWriter(); 
		int j=0;                                
		initResponse(request, response); 
		loadSession(request, response,su,db);
	 		
		// Right 238 is required before either the save or the form is handled.
		requireRights(request, response,su,db, "238",true);
		startPage(request, response);  
					
                        if(isSet(rawParameter(request,"save"))) 
						{
                           try
						   {
						         // The form token is verified before any posted value is read.
						         verifyForm(request, response);
                                                 
                                 String SIIDS =  postParameter(request, "SIIDS");
                                 String StaffIDS =  postParameter(request, "StaffIDS");
                                  
                                // Both lists must be non-empty, otherwise the message below
                                // becomes the session error and nothing is inserted.
                                if(StaffIDS.isEmpty()||SIIDS.isEmpty()) throw new Exception("Form not filled completely");
                                  
                                  // Each list is split on commas into separate ID strings.
                                  String SIDsData[]=split(",", stripChar(SIIDS,',')) ;
                                  String staffIDData[]=split(",", stripChar(StaffIDS,','))  ;
                                 // A list made only of commas can still yield no IDs, which is
                                 // rejected here.
                                 if(staffIDData.length==0||SIDsData.length==0) throw new Exception("No record provided");
								  j=0;
								  // Every ID is parsed before the inserts start, so a list like
								  // "5,x" throws with no row written.
								  for(String SID:SIDsData) Long.parseLong(SID.trim());
								  for(String staffid:staffIDData) Long.parseLong(staffid.trim());
								  // one participation row per stock-intake and staff pair
								  for(String SID:SIDsData)
								  {
									  // The pairs form a cross product: stock intakes 4,5 and
									  // staff 7,8,9 give six inserted rows, and j ends at 6.
									  for(String staffid:staffIDData)
									  {
										  // IDs are inserted as parsed longs, and RegisterdBy is
										  // the current user's ID.
										  sql= "INSERT INTO `prodparticipans` set  `StockIntakeID`="+Long.parseLong(SID.trim())+",`StaffID`="+Long.parseLong(staffid.trim())+",`RegisterdBy`="+su.getUserId();
										  db.execute(sql);j++;
									  }
								  
								  }
									 logActivity(request,su,db,"Registered  Production Participants for Stock-Intakes:"+SIIDS);
									su.setSuccess("Specified Production Participants for Stock-Intakes:"+SIIDS+" Registered");
                              }catch (Exception e) 
							  {
									// The exception message becomes the session error.
									su.setError(  e.getMessage()  );
							  }
                        
                            // The save outcome is written only when save was posted.
                            writeReply(out, su,db,null);
                        }
                        writeHeader(request, response,su,db);
		write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Register Production Participants</h1>\n");
		     writeMessages(request, response,su);   
									 writeNotices(request, response,su);
									 
	        write(out, "                        \n                        \n" +
		      "                  <form method=\"post\" responseMode=\"2\"    style=\"text-align:right\" action=\""+"ProdParticipants_Reg"+".jsp\"  >\n"+
             "\n"+
             "                     "+"\n");                      
		
		   // The token written inside the form is the one verifyForm checks when the form is
		   // submitted.
		   writeFormToken(request, response);
		 
             // SIIDS is refilled from the request, but the staff field starts empty each time.
             write(out, "                       \n               \n        "+
              	"\t<label>Production Stock-Intake ID(s):<input name=\"SIIDS\" class=\"valid\" errmsg=\"Enter The ID(s)\" type=\"text\" id=\""+idprefix+"SIIDS\" value=\""+
			   (isSet(rawParameter(request, "SIIDS"))?parameter(request, "SIIDS"):"")+"\" size=\"50\"   /> </label>\n "+
			      "\t\t<p>Participated Staff-ID(s):\n "+
			        "                 <input name=\"StaffIDS\" class=\"valid PopupControl multiselect\" popupclass=\"staffpicker2\" errmsg=\"Please select/Enter the "+su.getStaffLabel()+"-ID(s)\" type=\"text\" id=\""+idprefix+"StaffIDS\" size=\"50\"   />\n"+
    	 	      "                 </p>                 \n"+
		       "                <div class=\"center\"  >\n"+
          	   "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"+
               "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" +
		 	   "                </div>\n"+
               "            </form>\n"
                  );
                        writeFooter(request, response,su,db);  	  		   
    }
    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    @Override
    public String getServletInfo() {
        return "Servlet/Page ProdParticipants_Reg";
    }// </editor-fold>

    
}
