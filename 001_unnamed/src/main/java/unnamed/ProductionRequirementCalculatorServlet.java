/*
 * Calculates the raw material quantities needed to produce a target quantity of one product. When
 * the request carries "save", it reads the product's requirement row: a base quantity plus two
 * parallel comma-separated lists of raw material ids and per-base quantities. Each quantity is
 * scaled by Qty/BaseQty and printed as an HTML table between resetOutput and finishOutput.
 * Exceptions in that block are caught, and only their message is printed. The page part then
 * writes the product picker and quantity form, which sends its data to the datatarget div. Access
 * requires either module 241 or 242.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "ProdReq_Use", urlPatterns = {"/ProdReq_Use", "/ProdReq_Use.jsp", "/ProdReq_Use.php"})
public class ProductionRequirementCalculatorServlet extends BaseServlet {
  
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
        
       
        // Access is granted when the user has any one of modules 241 or 242.
        checkAnyModuleAccess(request, response, session, db, "241,242", true);
        // Calculates the raw materials needed for the requested product quantity
        if(hasValue(getParam(request,"save"))){
            String st="";
            try{
            // The calculation output is framed by resetOutput here and by finishOutput at the end
            // of the branch.
            resetOutput(request, response);
            int ProductID=getIntParam(request,"ProductID"); 
            double Qty=getDoubleParam(request,"Qty");
            // fail is called with a message for a zero product id or a zero quantity. The catch
            // below prints only the exception message.
            if(ProductID==0)fail(" Product not Selected");
            if(Qty==0)fail("Quantity not Provided");
            // Stays 1 unless a requirement row is found; when it is found, the line below
            // overwrites it.
            double  multmainQty=1;
            // Only the first matching requirements row is read.
            QueryResult prRS=db.query("select * from `prodrequirements` where `ProductID`= '"+ProductID+"' ");
            // Without a requirements row, only this message is printed and no tables are written.
            if(!prRS.next())print(out,"No Production Requirement Entry For The Specified Product");
            else{
            // Example: BaseQty 50 and Qty 125 give a factor of 2.5. The division is done in
            // double, so a BaseQty of 0 gives Infinity or NaN instead of throwing.
            multmainQty=Qty/prRS.getInt("BaseQty");
            String RIDs=prRS.getString("RIDs");String RQtys=prRS.getString("RQtys");
            // RIDs and RQtys are parallel lists: entry i of RQtys is the amount of raw material
            // RIDs[i] needed per base quantity.
            String[] ridArray=splitValues(",",RIDs); String[] qtyArray=splitValues(",",RQtys);
            int sn=0;
            // The loop indexes qtyArray with the same i as ridArray, so both lists must have at
            // least size entries. If an id appears twice, the later quantity replaces the earlier
            // one in the map.
            int size=countItems(ridArray);
            Map<String,String> ord=new HashMap();
            for(int i=0;i<size;i++){ord.put(ridArray[i], qtyArray[i]);}
            // The result of next() is not checked before Name and Measure are read.
            QueryResult product=db.query("select `Name`,`Measure` from `products` where `ID`="+ProductID);product.next();String productName=product.getString("Name");String Measure=product.getString("Measure");
            // The summary table shows BaseQty through formatNumber and the target Qty with 2
            // decimals, both followed by the product's measure.
            print(out,"<h2>Production Requirements</h2>"
                    + "       <table width=\"100%\" class=\"oddeven\"   >\n "
                    + "<tr > <td>Product Name:</td> <td> "+productName+"</td>"
                    + " </tr>\t\n"
                    + " <tr >"
                    + " <td>Base Production Quantity:</td>"
                    + " <td> "+formatNumber(prRS.getInt("BaseQty"))+" "+Measure+"</td>"
                    + " </tr>\t\n"
                    + " <tr >"
                    + " <td>Target Production Quantity:</td>"
                    + " <td> "+formatDecimal(Qty, 2)+" "+Measure+"</td>"
                    + " </tr>\t\n"
                    + " </tr>\t\n"
                    + "       </table>\n"
                    + "                <div  class=\"scrolldiv\">\n"
                    + "       <table width=\"100%\" class=\"oddeven\"   >\n"
                    + "       \t<tbody>\n"
                    + "        <tr>\n"
                    + "          \n"
                    + "          <th scope=\"col\" >S/N</th>\n"
                    + "          <th scope=\"col\" >RawMaterial</th>\n"
                    + "          <th scope=\"col\" >Quantity Needed</th>\n"
                    + "          <th scope=\"col\" >Base Quantity</th>\n"
                    + "           \n"
                    + "        </tr>\n");
                // The RIDs text is used directly as the IN list. Rows come back in database order
                // rather than list order, and sn numbers them in that order.
                QueryResult rawMaterials=db.query("select * from `rawmaterials` where `ID` in ("+RIDs+")");
                while(rawMaterials.next()) {sn++;
            // Needed quantity is the factor times the per-base amount. For example, 2.5 × "4"
            // prints 10.00, and the base column prints 4.00. Lookups use the row's ID text as the
            // map key, so they match only when it equals the split entry exactly. The measure is
            // appended only when it is non-empty.
            print(out,              " <tr > <td>"+(sn)+"</td>" +
                                    " <td> "+rawMaterials.getString("Name")+"</td>" +
                                    " <td>"+formatDecimal(multmainQty*toDouble(ord.get(rawMaterials.getString("ID"))), 2)+" "+(isNotEmpty(rawMaterials.getString("Measure"))?" "+rawMaterials.getString("Measure"):"")+"</td>" +
                                    " <td>"+formatNumberWithDigits(ord.get(rawMaterials.getString("ID")), 2)+" "+(isNotEmpty(rawMaterials.getString("Measure"))?" "+rawMaterials.getString("Measure"):"")+"</td>" +
                                    " </tr>\t\n");          
            }
            print(out,"        </tbody>\n"
                    + "        </table>\n"
                    + "        </div>\n"
                    + "               \n");
            }}catch(Exception e){print(out,e.getMessage());}
            // Ends the fragment output started by resetOutput.
            finishOutput();
        }
        // From here the full page is written: header, navigation, sidebar and the form.
        setCacheHeaders(request, response);
        writeHeader(request, response, session, db);

        
        //////////////////  PAGE Content ///////////////
        
        print(out, "  <h1  class=\"redcolor underline hideonprint\"> <span class=\"hideonprint\">Stock:::</span>Use Production Requirement Calculator</h1>\n");
        writeNavigation(request, response, session);
        writeSidebar(request, response, session);
        // Local form
        print(out, "   <div  class=\"hideonprint\" >\n"
                + "                      <form class=\"right bhtml_xslt\"  target=\"" + scriptName2 + "datatarget\"  dataType=\"html\">\n");
        // writeFormHeader writes into the form right after it opens, ahead of the visible fields.
        writeFormHeader(request, response);
        // ProductID is read-only and is filled by the product picker, which also writes its
        // details into the productinfo paragraph. Qty is free text, and getDoubleParam reads it on
        // the server.
        print(out, "  <label>ProductID: <input class=\"valid PopupControl\" popupclass=\"productpicker\" setaltdata=\"1\" altdata=\"#" + scriptName2 + "productinfo\"  errmsg=\"Select The Product by clicking on the select button\" name=\"ProductID\" type=\"text\" id=\"" + scriptName2 + "ProductID\"  readonly=\"readonly\"  />  \n" 
                + "  </label>\n"
                + "  <p id=\"" + scriptName2 + "productinfo\"></p>\n"
                + "\n"  
                + " <label>Enter Target Production Quantity:<input name=\"Qty\" /></label>"
                        + "<input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
                + "                    </form>\n"
                + "  </div>\n"
                + "               <div class=\"datatarget\" id=\"" + scriptName2 + "datatarget\"></div>\n");
        writeFooterIfBhtml(request, response, session, db);
    }

   

    @Override
    public String getServletInfo() {
        // Returns a fixed description that names the page route.
        return "Servlet/Page ProdReq_Use";
    }
    
}
