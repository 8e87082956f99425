/*
 * Builds and streams an XML list of staff records for a staff picker popup. Request parameters
 * that are present and non-empty become search filters, SqlBuilder.staffQuery turns them into the
 * query, and the QueryBuilder adds the selected columns and a paging limit. The output is a data
 * element holding record navigation, the multi-office flag, one Result element per row and a
 * Totals element.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name="Admin_Staffpopgeter",urlPatterns={"/Admin_Staffpopgeter","/Admin_Staffpopgeter.jsp","/Admin_Staffpopgeter.php"})
public class AdminStaffPopupGetter extends BaseServlet {
   
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response,DatabaseConnection db,UserSession su)
    {
		PrintWriter out;                   
        String sql="";
        
        String id = "";
        String deptid = "";
        String LocationID = "";
        String Level = "";
        String mobileno = "";
        String fname ="";
        String lname ="";
        
	getIdPrefix(request);
         out =response.getWriter();  
         initResponse(request, response); 
         // The session is loaded from the request before any filter is read or any output is
         // written.
         loadSession(request, response,su,db);
         
         // A parameter is copied only when it is set, so an absent one stays "" and the filter
         // step below skips it.
         if(isSet(rawParameter(request, "ID")))id=parameter(request, "ID");
         if(isSet(rawParameter(request, "LocationID")))LocationID =parameter(request, "LocationID");
         if(isSet(rawParameter(request, "DeptID")))deptid=parameter(request, "DeptID");
         if(isSet(rawParameter(request, "Level")))Level =parameter(request, "Level");
         if(isSet(rawParameter(request, "MobileNumber")))mobileno =parameter(request, "MobileNumber");
         if(isSet(rawParameter(request, "FirstName")))fname=parameter(request, "FirstName");
         if(isSet(rawParameter(request, "LastName")))lname=parameter(request, "LastName");
       
   // The map holds only non-empty filters, keyed by the names SqlBuilder.staffQuery receives. For
   // example, a request with only FirstName=Ann yields a one-entry map.
   Map SearchFilters = new HashMap();   
    if(notEmpty(id))	   SearchFilters.put("ID", id);
    if(notEmpty(deptid))	  	   SearchFilters.put("DeptID", deptid);
	if(notEmpty(Level))	   SearchFilters.put("Level", Level);
    if(notEmpty(LocationID))	   SearchFilters.put("LocationID", LocationID);
    if(notEmpty(mobileno))	   SearchFilters.put("MobileNumber", mobileno);
    if(notEmpty(fname))	   SearchFilters.put("FirstName", fname);
	if(notEmpty(lname))	   SearchFilters.put("LastName", lname);
	
	QueryBuilder qb = queryBuilder(request, su);
	
         // qb.columns() supplies the select list and staffQuery supplies the rest of the statement
         // from the filters.
         sql="SELECT " +qb.columns()+SqlBuilder.staffQuery(SearchFilters);
                      
       // The ordering comes before qb.limit, so each page is a slice of rows sorted by ascending
       // ID.
       sql+=" order by `ID` asc ";
        sql+=" "+qb.limit;
                  
        QueryResult rs=db.query(sql);
        int count=0;
        
        
        // Record navigation is built from the same SQL string, so paging links match the filters
        // and limit used for the rows.
        write(out,"  <data>\n"
                                           + buildRecordNavigation(su,db, qb, sql)+"          \n"+
                                           "<MO>"+su.getMultiOfficeLocation()+"</MO>");
             
      while (rs.next())
      {                           
                            // count is incremented before it is written, so SN is 1-based: the
                            // third row gets SN="3".
                            count++;
                              
                           write(out,"<Result SN=\""+count+"\"\n"+
                                             " \t\t\t\t\t\n" +                           
                                             " \t\t\t\t\t\n" +
			  			     					" \t\t\t\t\tID=\""+rs.getString("ID")+"\" \n" +
			  			     					" \t\t\t\t\tOfficeLocation=\""+escapeStoredText(rs.getString("OfficeLocation"))+"\" \n" +		 
			  			     					" \t\t\t\t\tDepts=\""+escapeStoredText(rs.getString("Depts"))+"\" \n" +
		 		     					" \t\t\t\t\tDesignation=\""+escapeXml(rs.getString("Designation"))+"\" \n" +				     
                             		 			" \t\t\t\t\tName=\""+escapeXml(rs.getString("Title")+" "+rs.getString("LastName")+" "+ rs.getString("FirstName"))+"\"\n"+
		 		    			 " \t\t\t\t\t\n" +
	 			     			" \t\t\t\t\t\n" +
		  			    			" \t\t\t\t/>\t" 
                                             );
             
              
 }
			// TotalStaffs is the number of rows written on this page, not the number of all
			// matching staff.
			write(out," <Totals TotalStaffs=\""+formatCount(count)+"  \"/>\n"+
                  "         </data>\n");
           rs.close();
                                                                         
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_Staffpopgeter";
    }// </editor-fold>
}
