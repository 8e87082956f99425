/*
 * Shows a search page for the `class` table and answers its searches as XML, for users holding
 * access code 207 or 208. Output mode 0 writes the HTML page: a collapsible search form with
 * ClassID and Name fields, whose XML reply is transformed by Prod_ClaView.xsl and placed in an
 * empty datatarget div. Mode 1 runs the search only when save is present, then writes one Result
 * element per row and a Totals element. The id returned by prepareRequest prefixes the element
 * IDs, so the toggle, the form target and the div refer to each other.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
    name = "Prod_ClaView",
    urlPatterns = {"/Prod_ClaView", "/Prod_ClaView.jsp",  "/Prod_ClaView.php"}
)
public class ProductClassViewServlet extends BaseServlet {
    
    @Override 
    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection dbh, UserSession session)
            throws ServletException, java.io.IOException {
        String action = "";
        String id = prepareRequest(request);
        
        PrintWriter out = response.getWriter();
        
        writeHeader(request, response);
        loadSession(request, response, session, dbh);
        requireAccessAny(request, response, session, dbh, "207,208", true);
                

        // 0: HTML page with the search form, 1: XML search results
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
            case 0:

                prepareHtmlOutput(request, response);
                
                beginPage(request, response, session, dbh);
                
                write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Product " + session.getClassLabel() + "</h1>");
                
                renderMenu(request, response, session);
                
                renderTitle(request, response, session);
                
                //Search 
                write(out, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+ id +"searchid','"+ id +"minusa')\"><span >SEARCH </span><img  id=\""+ id +"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>" +
                        "  <div id=\""+ id +"searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">" +  
                        "<form  method=\"post\" responseMode=\"0\" dataType=\"xml\" xslt=\"Prod_ClaView.xsl\" target=\"" + id + "datatarget\" class=\"right\">" +
                        "  <label>" + session.getClassLabel() + " ID: <input name=\"ClassID\" type=\"text\"  value=\"" );
                // Values already sent for ClassID and Name are written back into the inputs, so
                // the form keeps the last search; an absent value leaves the attribute empty.
                if(hasValue(rawParam(request, "ClassID"))) {
                    write(out,safeParam(request, "ClassID"));
                }

                write(out,"\" />  </label>  <label>Name: <input name=\"Name\" type=\"text\"  value=\"");
                if(hasValue(rawParam(request, "Name"))) {
                    write(out,safeParam(request, "Name"));
                }

                write(out,"\" />  </label>" +
                        " <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" /> </form> </div>");
                
                //End Search
                
                //append data
                
                write(out, "<div id=\""+ id +"datatarget\" class=\"datatarget\">" +
                        "  </div>"
                        );
                
                renderFooter(request, response,session,dbh);
                break;
            case 1:
                // When save is empty, the XML branch writes nothing at all.
                if(isNotEmpty(rawParam(request, "save"))) {

                    String xClassID;
                    if(hasValue(rawParam(request, "ClassID"))) {
                        xClassID = safeParam(request, "ClassID");
                        
                    }else{xClassID = "";}    

                    String xName;
                    if(hasValue(rawParam(request, "Name"))) {
                        xName = safeParam(request, "Name");
                        
                    }else{xName = "";}                                       


                    QueryBuilder xX = buildQuery(request, session);
                    
                    // The always-true 1>0 lets each filter below be appended with "and" whether or
                    // not another filter came first; getColumns is placed directly before the
                    // asterisk.
                    String sql = "SELECT " + xX.getColumns() + "* FROM `class` where   1>0";

                    if (isNotEmpty(xClassID)) {
                         sql += " and   `ClassID` = '"+ xClassID +"' "; 
                    }

                    // With ClassID 5 and Name ab, the query ends "where 1>0 and `ClassID` = '5'
                    // and `Name` LIKE '%ab%'" before the limit is added.
                    if (isNotEmpty(xName)) {
                         sql += " and   `Name` LIKE '%"+ xName +"%' "; 
                    }

                    // condition keeps the query without the limit and is passed to
                    // buildRecordNavigation, while only the executed query carries xX.limit.
                    String condition = sql;
                    sql += " " + xX.limit;

                    QueryResult data = dbh.executeQuery(sql);
                    
                    // SN numbers the rows from 1 and ends as the number of rows on this page,
                    // which is the value the Totals element reports.
                    int SN =0;
                    write(out,  " <data>" + buildRecordNavigation(session, dbh, xX, condition)); 
                    while (data.next()) {    //getdata
                        
                        SN++;
                        write(out,
                            "<Result SN=\""+ SN +"\"\n" +
                            "	ClassID=\""+ data.getString("ClassID") +"\"\n" +
                            "	Name=\""+ escapeStoredText(data.getString("Name")) +"\"\n" +
                            "/>	\n" 
                        );

                    }   // end loop
                    write(out, "<Totals TotalClass=\""+ formatCount(SN) +"\"/>" +
                        "</data>" );
                    data.close();
                }
                
                break;
        }
                
        
    }
    
    
    @Override
    public String getServletInfo()  {
        return "Servlet/Page Prod_ClaView";
    }
    
    
}
