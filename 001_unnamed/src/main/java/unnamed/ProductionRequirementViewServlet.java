/*
 * Lists production requirement records, with a search by product id and name. The request
 * attribute "outputMode" selects the branch. Mode 0 writes the page with a collapsible search form
 * whose results are shown through ProdReq_View.xsl in the datatarget div. Mode 1, when "save" is
 * present, returns an XML data element with one Result per row, navigation markup and a Totals
 * element. Paging comes from buildPageNavigation, whose column list and limit surround the FROM
 * clause that SqlBuilder builds from the filled filters. Any other mode writes nothing.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "ProdReq_View", urlPatterns = {"/ProdReq_View", "/ProdReq_View.jsp", "/ProdReq_View.php"})
public class ProductionRequirementViewServlet extends BaseServlet {
  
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
        
       
        checkAnyModuleAccess(request, response, session, db, "241,242", true);
       
// Mode 0 renders the search page, mode 1 returns the matching records as XML
switch(parseOutputMode(request.getAttribute("outputMode").toString())){
    // The outputMode attribute must be set before this runs, because calling toString on a missing
    // attribute throws NullPointerException.
    case 0:
            

        setCacheHeaders(request, response);
        writeHeader(request, response, session, db);

        
        //////////////////  PAGE Content ///////////////
        
        print(out, "<h1  class=\"redcolor underline\">Stock::: View Production Requirements</h1>\n");
        writeNavigation(request, response, session);
        writeSidebar(request, response, session);
       // The SEARCH link calls toggle with the search div id and the minus image id, both prefixed
       // with scriptName2.
       print(out,"<p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+scriptName2+"searchid','"+scriptName2+"minusa')\"><span >SEARCH </span><img  id=\""+scriptName2+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
             + "\t\t\t<div id=\""+scriptName2+"searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">\n"
             + "\n"
             + " \n");
        // The form names ProdReq_View.xsl and targets the datatarget div. The inputs are refilled
        // from the request through getParamText.
        print(out,"<form  method=\"post\" class=\"right\"  xslt=\"ProdReq_View.xsl\" target=\""+scriptName2+"datatarget\">\n"  
                + " \n"                
                + "  <label> ProductID: <input name=\"ProductID\" type=\"text\"  value=\"");  if(hasValue(getParam(request,"ProductID"))){print(out,getParamText(request,"ProductID"));}print(out,"\" />  </label>\n"  
                + "  \n"                
                + "  <label> Name: <input name=\"Name\" type=\"text\"  value=\"");  if(hasValue(getParam(request,"Name"))){print(out,getParamText(request,"Name"));}print(out,"\" />  </label>\n"  
                + "  \n"  
                + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"  
           + "  \n"
           + "</form>\n"
           + "</div>\n"
           + " <div id=\""+scriptName2+"datatarget\" class=\"datatarget\"> </div>  \n");
    

        writeFooterIfBhtml(request, response, session, db);
        break;
        
    case 1:
        // Mode 1 produces output only when "save" is non-empty; otherwise the response body stays
        // empty.
        if(isNotEmpty(getParam(request,"save"))){
QueryBuilder qu ; 
            // ProductID is read with getParamText, and Name is read with getHtmlParamRaw.
            String no=(hasValue(getParam(request,"ProductID"))?getParamText(request,"ProductID"):"");
            String name=(hasValue(getParam(request,"Name"))?getHtmlParamRaw(request,"Name"):"");
            Map<String,String> map = new HashMap<>();
            // only filled search fields become filters
            if(isNotEmpty(no))map.put("ProductID",no);
            if(isNotEmpty(name))map.put("Name",name);
             // qu provides the selected columns and the limit clause for the current page.
             qu=buildPageNavigation(request,session);
             String dd=qu.getColumns();
             String from=SqlBuilder.buildProductRequirementsQuery(map);
             // The same query string is also passed to buildRecordNavigation below, so the
             // navigation is built from exactly the query that was run.
             String query="SELECT "+dd+from+" "+qu.limit; 
             QueryResult rs=db.query(query);
        // snumb counts only the rows printed on this page, so TotalRecords reports that number
        // rather than every match.
        int snumb=0;
        print(out,"<data>\n"                
                + buildRecordNavigation(session,db,qu,query));
        while(rs.next()){
           snumb++;
                    
            // Name and Measure go through escapeStoredText and DateTime through formatDate; the
            // other attributes are printed as the database returns them.
            print(out,   "<Result SN=\""+snumb+"\" \n"
                    + "ProductID=\""+rs.getString("ProductID")+"\" \n"
                    + "Name=\""+escapeStoredText(rs.getString("Name"))+"\" \n"
                    + "Measure=\""+escapeStoredText(rs.getString("Measure"))+"\" \n"
                    + "DateTime=\""+formatDate(rs.getString("DateTime"))+"\" \n"
                    +"BaseQty=\""+rs.getString("BaseQty")+"\" \n"
                    +"UserID=\""+rs.getString("UserID")+"\" \n"
                    + "\n"
                    + "/>\t");
            
        }
	    print(out,  " <Totals TotalRecords=\""+formatNumber(snumb)+"\"/>\n"
                    + "        </data>\n");
            // The result set is closed only on the save path, which is the only path that opens
            // it.
            rs.close();}
        break;
    default: break; }
    }

   
    @Override
    public String getServletInfo() {
        return "Servlet/Page ProdReq_View";
    }
    
}
