/*
 * Shows one stock row and lets the user edit its wholesale discount tiers, held in the SDiscount
 * column as comma-separated "minimumQty:ratePercent" pairs. When the session allows wholesale
 * price switching and save2 is posted, the cleaned SDiscount string is written to this stock row.
 * With save2=2 and permission 90, it is written to every stock row of the product instead. The
 * page then re-reads the stock row, prints read-only details and renders each tier as an editable
 * table row. An inline script rebuilds the hidden SDiscount field from the table on every blur.
 * Every client-side id is prefixed with preID so several instances can coexist on one page.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Page  Allows editing product stock 
 */
@WebServlet(name = "StockPriceWSaleEdit", urlPatterns = {"/StockPriceWSaleEdit", "/StockPriceWSaleEdit.jsp", "/StockPriceWSaleEdit.php"})
public class StockPriceWSaleEditServlet extends BaseServlet {

    @Override
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String actioninput = "";
        String Message = "";
        String stockId = "";
        String productId = "";
        String sql = "";//save sql string
        String sql2 = "";//save sql string #2
        String update = "";//use wen edit
        String preID = getInstanceId(request); //this is common id String to secure and make this instance js ids unique to prvent ID conflicts(for ajax referencess)

        PrintWriter out = response.getWriter();
        initResponse(request, response);
        loadUserContext(request, response, session, db);

        //verify system if access is granted
        actioninput = "113";
        verifyAccess(request, response, session, db, actioninput,true);

        // The edit form posts the stock id back as hidden field ID, while SUID is the name of the
        // read-only stock ID input, so either one identifies the row.
        stockId = getCleanParameter(request, "ID");
        if (isEmpty(stockId)) {
            stockId = getCleanParameter(request, "SUID");
        }

        //\\===================================================================================START POST
        if (session.getAllowWholeSalePriceSwitching() == 1
                ? isSet(getParameterValue(request, "save2"))
                : false) {
            // Reached only when switching is enabled (value 1) and save2 is present. Any exception
            // inside, including the location check below, becomes a session error and the page
            // still renders.
            try {
                productId = getCleanParameter(request, "PID");
                update = getRawParameter(request, "SDiscount");
                // The client script builds this value as ",qty:rate" repeated, so it starts with a
                // comma, for example ",5:2,10:4". The trimChar calls on ':' and ',' act on that
                // string before it is stored.
                update = trimChar(trimChar(sanitize(decodeInput(update)), ':'), ',');
                // The hidden save2 field defaults to 1. The second submit button, shown only with
                // permission 90, sets it to 2.
                switch (getIntParameter(request, "save2")) {
                    case 2: //apply to all stock of this product
                        // Case 2 has no break of its own outside this if. Without permission 90,
                        // control falls into the default branch and only this stock row is
                        // updated, after the location check.
                        if (session.hasPermission("90")) {
                            sql = "UPDATE `stocks` SET "
                                    + " `SDiscount` ='" + update + "'"
                                    + " WHERE `PID` ='" + productId + "' ";
                            break;
                        }
                    case 1: // apply to this stock only

                    default:
                        // Users without permission 90 may only edit a stock in their own location.
                        // The lookup filters on both StockID and LocationID, and if no row comes
                        // back the exception skips the update.
                        if (!session.hasPermission("90")) {
                            Map where0 = new HashMap();
                            where0.put("StockID", stockId);
                            where0.put("LocationID", session.getLocationId() + "");
                            QueryResult chk = db.executeQuery("SELECT " + SqlBuilder.stockQuery(where0));
                            boolean found = chk.next();
                            // The result is released before the possible throw, so the lookup does
                            // not stay open on failure.
                            chk.release();
                            if (!found) {
                                throw new Exception("Stock not found in your location");
                            }
                        }
                        // Single-row update keyed by stock ID, used for save2=1, any other value,
                        // and case 2 without permission.
                        sql = "UPDATE `stocks` SET "
                                + " `SDiscount` ='" + update + "'"
                                + " WHERE `ID` ='" + stockId + "' LIMIT 1 ";
                        break;
                }
                System.out.println(sql);
                db.executeUpdate(sql);

                // The log text names stockId even when case 2 updated every stock of the product.
                logActivity(request, session, db, "Edited Whole Sale Price Switching Rates for Stock with ID:" + stockId);
                Message = "Whole sale price switching rates Saved";
                session.addMessage(Message);

            } catch (Exception e) {
                session.addError(e.getMessage());
            }
        }

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~END POST
        Map where1 = new HashMap();
        // With no stock id, the select has no StockID filter. The first row returned (within the
        // user's location unless they hold permission 90) is then the one displayed.
        if (isNotEmpty(stockId)) {
            where1.put("StockID", stockId);
        }
        if (!session.hasPermission("90")) {
            where1.put("LocationID", session.getLocationId() + "");
        }
        sql2 = "SELECT "
                + SqlBuilder.stockQuery(where1);
        QueryResult rctRset = db.executeQuery(sql2);
        // The boolean from next() is not checked; every getter below reads from this current row.
        rctRset.next();

        //====================================================================================START page view section
        writePageHeader(request, response, session, db);
        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> Stock Specific Whole-Sale Price Rates</h1>\n");
        
        writeMessages(request, response, session);
        writeErrors(request, response, session);

        write(out, "         <div  style=\"text-align:right\" class=\"cform\" >\n");
        // The stock ID input is named SUID, which the lookup above accepts as a fallback to ID.
        write(out, " <label>   Stock ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\""
                + rctRset.getString("ID") + "\"  />             </label>\n");
        write(out, " <label>  Supplier:<input type=\"text\" readonly=\"readonly\"  value=\""
                + escapeStoredText(rctRset.getString("Supplier")) + "\"  />             </label>\n");

        write(out, " <label> ProductID:<input type=\"text\" name=\"ProductID\" readonly=\"readonly\"  value=\""
                + rctRset.getString("PID") + "\"  />             </label>\n");
        write(out, " <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\""
                + escapeStoredText(rctRset.getString("Product")) + "\"  />             </label>\n");

        write(out, " <label>  UnitsInStock:<input type=\"text\" readonly=\"readonly\"  value=\""
                + formatQuantity(rctRset.getString("UnitsInStock")) + "\"  />             </label>\n");

        // Both prices use the currency symbol of the row's own Currency value and are formatted to
        // two decimals.
        write(out, " <label>  UnitCostPrice:<input type=\"text\" readonly=\"readonly\"  value=\""
                + session.getCurrencySymbol(rctRset.getInt("Currency")) + " " + formatNumber(rctRset.getString("UnitCostPrice"), 2) + "\"  />             </label>\n");
        write(out, " <label>  SellingPrice:<input type=\"text\" readonly=\"readonly\"  value=\""
                + session.getCurrencySymbol(rctRset.getInt("Currency")) + " " + formatNumber(rctRset.getString("SellingPrice"), 2) + "\"  />             </label>\n");

        write(out, " <label>   " + session.getWarehouseLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\""
                + escapeStoredText(rctRset.getString("WareHouse")) + "\"  />             </label>\n");
        write(out, " <label>  " + session.getOfficeLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\""
                + escapeStoredText(rctRset.getString("OfficeLocation")) + "\"  />             </label>\n");

        write(out, "</div>               \n");

        
        // The tier editor is gated by the same switching flag as the save block, so tiers are
        // neither shown nor saved when it is off.
        if (session.getAllowWholeSalePriceSwitching() == 1) {
            String SDiscount=rctRset.getString("SDiscount");
            
            write(out, "  <hr class=\"clear\" width=\"100%\" />\n"
            + "  <h2 class=\"redcolor underline\">Add/Remove  Whole Sale Price Switching Rates</h2>\n"
            + "<p class='notice center'>Please ensure that the minimum quantities are entered in ascending order</p>               \n"
            + "                <div  class=\"scrolldiv\" >\n"
            + "       <table  class=\"oddeven\"  id=\"" + preID + "SalesItems\" width=\"100%\"   >\n"
            + "       \t<tbody>\n"
            + "        <tr>\n"
            + "          \n"
            + "          <th scope=\"col\" >S/N</th>\n"
            + "          <th scope=\"col\" >Minimum Quantity</th>               \n"
            + "          <th scope=\"col\" >Discount Rate</th>\n"
            + "          <th scope=\"col\" >Selling Price</th>\n"
            + "          <th scope=\"col\"  ></th>\n"
            + "           \n"
            + "        </tr>\n"
            );
                // Each comma-separated entry becomes one row. Entries without ':' are skipped but
                // still advance j, so "5:2,x,10:4" yields rows item_1 and item_3, numbered 1 and
                // 3. The script later renumbers the visible S/N column.
                if (isNotEmpty(SDiscount)) {
                    String QRates[] = SDiscount.split(",");
                    int RatesLens = countOf(QRates);
                    int j = 0;
                    for (int i = 0; i < RatesLens; i++) {
                        j += 1;
                        String DRate[] = QRates[i].split(":");
                        if (DRate.length!=1 ) {
                                                // Price column is SellingPrice minus
                                                // SellingPrice×rate/100, rounded to
                                                // autoPriceDPlaces. For example, price 200 at rate 5
                                                // gives 190. The hidden last cell keeps j, which
                                                // addcartrow reads to give new rows unique ids.
                                                // Blurring the rate cell calls editQtyPrice
                                                // (rate→price) and blurring the price cell calls
                                                // editQtyPrice2 (price→rate).
                                                write(out, "        <tr class=\"item\" id=\"" + preID + "item_" + j + "\">\n"
                                                + "          <td>" + j + "</td>\n"
                                                + "          <td><input class=\"inlineeditor2 \" value=\""+formatQuantity(DRate[0])+"\" onblur=\"" + preID + "calcTotal_Vat(true)\" errmsg=\"Enter the Minimum Qty\" /></td>\n"
                                                + "          <td><input class=\"inlineeditor2 \" value=\""+DRate[1]+"\" onblur=\"" + preID + "editQtyPrice(this)\" errmsg=\"Enter the Discount Rate\" />%</td>\n"
                                                + "          <td> <input class=\"inlineeditor2  \" value=\""+formatDecimal((rctRset.getAmount("SellingPrice") - (rctRset.getAmount("SellingPrice") * toDouble(DRate[1]))/100), session.autoPriceDPlaces)+"\" onblur=\"" + preID + "editQtyPrice2(this)\" /></td>\n"
                                                + "          <td><a title=\"Click to remove this item\" onclick=\"" + preID + "deletecartitem(" + j + ")\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>\n"
                                                + "          <td class=\"hide\">" + j + "</td>"
                                                + "           \n"
                                                + "        </tr>\n"
                                                );
                    }
                    }
                }


            // Closes the tier table before the form, so the table inputs have no name and are
            // never posted themselves. Only the hidden SDiscount built from them is sent.
            write(out, "        </tbody>\n"
            + "        </table>\n"
            + "        </div>\n");
            // The form posts ID, PID, the hidden SDiscount (initially the stored string) and
            // save2. Each submit button's onclick sets save2 through the preID-prefixed id before
            // submission.
            write(out, "  <hr class=\"clear\" width=\"100%\" />\n"
                    + " <form method=\"post\" class=\"" + (session.sdiInterface ? "noformitevent" : "") + "\" dataType=\"html\" submitStatus=\"0\"   action=\"\" style=\"text-align:right;\"  >\n"
                    + "      <input type=\"hidden\" name=\"ID\" value=\"" + stockId + "\" />"
                + "      <input type=\"hidden\" name=\"PID\" value=\"" + rctRset.getString("PID") + "\" />"
                + "      <input id=\"" + preID + "SDiscount\" name=\"SDiscount\" type=\"hidden\" value=\""+SDiscount+"\" />\n"
                    + "      <p> <input class=\"Button\" onclick=\"$$('" + preID + "saveoption').value='1'\" name=\"\" type=\"submit\" value=\"Save  rates for only this Stock-Item\" /></p>\n"
                    + ((session.hasPermission("90"))? "       <p> <input class=\"Button\" onclick=\"$$('" + preID + "saveoption').value='2'\" name=\"\" type=\"submit\" value=\"Save  rates for ALL Stock-Items of this product\" /></p>\n":"")
                    + "      <input name=\"save2\" id=\"" + preID + "saveoption\" type=\"hidden\" value=\"1\" />\n"
                    + "  </form>\n");
            // DefaultPrice is the stock's selling price; both converters do nothing when it is not
            // positive or when the row's minimum quantity is zero. editQtyPrice2 caps the price at
            // DefaultPrice, so price 150 on 200 gives rate 25. calcTotal_Vat walks rows after the
            // header, appends ",qty:rate" for each non-zero quantity into hidden SDiscount, then
            // calls addcartrow. That adds a blank row only if the last row's quantity is non-zero,
            // keeping one empty entry row, and sortcartitem renumbers the S/N cells. The final
            // call at load syncs the field and adds that blank row.
            write(out, "\n"
                    + "                 <script type=\"text/javascript\"> var " + preID + "DefaultPrice=" + rctRset.getString("SellingPrice") + ";\n"
                    + "function " + preID + "editQtyPrice(ele)\n"
                    + "{\n"
                    + "if(" + preID + "DefaultPrice<=0) return;\n"
                    + " var actrowc=$(ele).parent().parent().children('td');\n"
                    + " var tqty1=1*filter($(actrowc[1]).children().eq(0).val());\n"
                    + " if(tqty1==0) return;" //ensure that previous field has value
                    + " var tqty=filter($(actrowc[2]).children().eq(0).val());\n"
                    + " var newprice= " + preID + "DefaultPrice - (tqty/100)*" + preID + "DefaultPrice;\n"
                    + " newprice=todecimal(newprice, "+session.autoPriceDPlaces+");\n"
                    + "  $(actrowc[3]).children().eq(0).val(newprice);\n"
                    + "\t" + preID + "calcTotal_Vat(true);\n"
                    + "}\n"
                    + "function " + preID + "editQtyPrice2(ele)\n"
                    + "{\n"
                    + "if(" + preID + "DefaultPrice<=0) return;\n"
                    + " var actrowc=$(ele).parent().parent().children('td');\n"
                    + " var tqty1=1*filter($(actrowc[1]).children().eq(0).val());\n"
                    + " if(tqty1==0) return;" //ensure that previous field has value
                    + " var tprice=filter($(actrowc[3]).children().eq(0).val());\n"
                    + " if(tprice>" + preID + "DefaultPrice) tprice=" + preID + "DefaultPrice;\n"
                    + " var newrate= ((" + preID + "DefaultPrice-tprice)/" + preID + "DefaultPrice)*100;\n"
                    + " newrate=todecimal(newrate, 2);\n"
                    + "  $(actrowc[2]).children().eq(0).val(newrate);\n"
                    + "\t" + preID + "calcTotal_Vat(true);\n"
                    + "}\n"
                    + "function " + preID + "addcartrow(fromblur)\n"
                    + "{\n"
                    + "\tvar len= $(\"#" + preID + "SalesItems\").children().eq(0).children(\"tr\").length;\n"
                    + "var textval='1';\n"
                    + "if(len>1) try{textval= 1*$(\"#" + preID + "SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(1).children().eq(0).val();}catch(exception){}\n"
                    + "if( textval!=0){"
                    + "\t\n"
                    + " var rowlen=0;"
                    + " try{rowlen=1*$(\"#" + preID + "SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(5).text();}catch(exception){}\n"
                    + "  rowlen+=1;"
                    + "\n"
                    + "\t\n"
                    + "\t//construct object\n"
                    + " var cartitemid='" + preID + "item_'+rowlen;"
                    + " var cartitem='<tr class=\"item\" id=\"'+cartitemid+'\">';\n"
                    + " \n"
                    + " cartitem +='<td>'+len+'</td>';//S/N\n"
                    + " cartitem +='<td><input class=\"inlineeditor2 \" value=\"\" onblur=\"" + preID + "calcTotal_Vat(true)\" errmsg=\"Enter the Minimum Qty\" /></td>';//Minimum Qty\n"
                    + " cartitem +='<td class=\" \" title=\"Enter the Discount Rate\" ><input class=\"inlineeditor2 \" value=\"0\"  onblur=\"" + preID + "editQtyPrice(this)\" errmsg=\"Enter the discount rate\"/>%</td>';//Rate\n"
                    + " cartitem +='<td title=\"Enter the New Price\"><input class=\"inlineeditor2 \"   onblur=\"" + preID + "editQtyPrice2(this)\" errmsg=\"Enter the New Price\"/></td>';//New Price\n"
                    + " cartitem +='<td><a title=\"Click to remove this item\" onclick=\"" + preID + "deletecartitem('+rowlen+')\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>';\n"
                    + " cartitem +='<td class=\"hide\">'+rowlen+'</td>';//i for porper row numbering\n"
                    + " \n"
                    + " cartitem +='</tr>';\t\n"
                    + " \n"
                    + "\t//inject into table object\n"
                    + "\t$(\"#" + preID + "SalesItems\").append(cartitem);\n"
                    + "cartitem=null;  \n"
                    + " }\n"
                    + "\t" + preID + "sortcartitem();\n"
                    + "}\n"
                    + "function " + preID + "calcTotal_Vat(fromblur)\n"
                    + "{\n"
                    + "\tvar obj= $(\"#" + preID + "SalesItems\").children().eq(0).children(\"tr\")\n"
                    + "\tvar len=obj.length;\n"
                    + "\tvar i=1;"
                    + "     var Amount='';\n"
                    + "\tobj= $(\"#" + preID + "SalesItems\").children().eq(0).children(\"tr\")\n"
                    + "\tlen=obj.length;\n"
                    + "\ti=1;"
                    + "\tfor(i=1;i<len;i++)//i=1 because of the tble header it self\n"
                    + "\t{\n"
                    + "          var chil=$(obj[i]).children();\n"
                    + "            var valo=$(chil[1]).children().eq(0).val();\n"
                    + "            var valo2=$(chil[2]).children().eq(0).val();\n"
                    + "              valo=filter(valo);\n "
                    + "              valo2=filter(valo2);\n "
                    + "\t\tif(valo!=0) Amount+=','+valo+':'+valo2;\n"
                    + "\t}\n"
                    + "        $$('" + preID + "SDiscount').value=Amount;" + preID + "addcartrow(fromblur);\n"
                    + "}\n"
                    + "\n"
                    + "function " + preID + "deletecartitem(ind)\n"
                    + "{\n"
                    + "\t//delete item from table \n"
                    + "\t$(\"#" + preID + "item_\"+ind).remove();\n"
                    + "\t\n"
                    + "\t" + preID + "calcTotal_Vat();\n"
                    + "\treturn false;\n"
                    + "\t\n"
                    + "}\n"
                    + "function " + preID + "sortcartitem()\n"
                    + "{\n"
                    + "\tvar obj= $(\"#" + preID + "SalesItems\").children().eq(0).children(\"tr\")\n"
                    + "\tvar len=obj.length;\n"
                    + "\tvar i=1;\n"
                    + "\tfor(i=1;i<len;i++)//i=1 because of the tble header it self\n"
                    + "\t{\n"
                    + "\t\t$(obj[i]).children()[0].innerHTML=(i);\n"
                    + "\t}\n"
                    + "}\n"
                    + "\n"
                    + preID + "calcTotal_Vat();\n"
                    + "\t\t\t\t  </script> \n");
        }

        write(out, "            </div>\n");
        // Released only after the form and script, since both still read PID and SellingPrice from
        // this row.
        rctRset.release();
        //======================================================================================end page view section
        writePageFooter(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        // Returns a fixed description string for the servlet container.
        return "Servlet/Page Prod_View";
    }
}
