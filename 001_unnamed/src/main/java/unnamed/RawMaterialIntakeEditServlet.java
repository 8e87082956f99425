/*
 * Shows and saves the edit form for one raw material stock intake. It loads the intake through
 * SqlBuilder's intake query and writes a form that posts back to RawM_StockIntakeEdit.jsp. When a
 * save parameter is present, it first validates the posted fields and then, in one transaction,
 * shifts the stock row's unit count by the quantity change. The same transaction rewrites the
 * batch row's supplier, reference, date, currency and rate, and updates the intake's quantity and
 * unit cost. The stock's cost and supplier fields follow the edit only when this intake is the
 * stock's last recorded one.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

 @WebServlet(name = "RawM_StockIntakeEdit", urlPatterns = {"/RawM_StockIntakeEdit",
    		"/RawM_StockIntakeEdit.jsp",
    		"/RawM_StockIntakeEdit.php"
    		
    		
    		
    })




public class  RawMaterialIntakeEditServlet   extends BaseServlet{

    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response ,DatabaseConnection db, UserSession session) throws Exception {
        String needsPostingBack="";
        // prefix is placed before the element ids written into the form, such as the supplier
        // picker, Qty and UnitCostPrice fields, and is passed to the currency and rate writers.
        String prefix=initRequest(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        setupSession(request, response, session, db);

        if (!checkPermission(request, response, session, db, "124", true, false)) {
            denyAccess(request, response, session, db, "125", true);
        }



       if (isTrue(hasParam(request, "save"))) {
 try{

     beginSave(request, response) ;


           

              // Text values that end up inside quoted SQL are escaped, while the IDs go in
              // unquoted and are checked by isSqlNumber below.
              String BatchID=getParamString(request, "BatchID");

              String BatchRefNo=escapeSql(getParamString(request, "BatchRefNo"));

              String StockIntakeID=getParamString(request, "SUID");

              String SupplierID=getParamString(request, "SupplierID");

             

              String DatePurchased=escapeSql(getParamString(request, "DatePurchased"));

              double Qty=getParamDouble(request, "Qty");

              double UnitCostPrice=getParamDouble(request, "UnitCostPrice");

              int Currency=getParamInt(request, "Currency");
                        // Currency and ToGCRate must be present, and Qty and UnitCostPrice must be
                        // non-zero, so a 0 is treated as not provided.
                        if(isMissing(Currency)){
                              throw new Exception("Transaction Currency  not provided");
                            }

              double ToGCRate=getParamDouble(request, "ToGCRate");
                        if(isMissing(ToGCRate)){
                            fail("Conversion rate from Transaction's Currency to "+session.getBaseCurrency()+" Currency  not provided");
                            }

                       if(Qty==0||UnitCostPrice==0){
                           fail("Either Qty Purchased or Unit Cost Price not provided");
                       }

                       // Null or empty IDs pass this check, because isSqlNumber accepts them.
                       if(!isSqlNumber(BatchID)||!isSqlNumber(StockIntakeID)||!isSqlNumber(SupplierID)){
                           fail("Invalid ID provided");
                       }
             

             



                // The record is reloaded with the same filters the form uses: Editable=1 and,
                // without permission 124, the user's location. Only an intake the form could load
                // is therefore saved.
                Map filters = new HashMap();
            filters.put("ID", StockIntakeID);
            filters.put("Editable", "1");
              if (!checkPermission(request, response, session, db, "124", false, false)) {
                    filters.put("LocationID", "" + session.getLocationId());
                }

                QueryResult RawM_StockIntakes = db.executeQuery("SELECT "+SqlBuilder.stockIntakeQuery(session.getSetting("StockIntakeEditLimit"), filters));
                try {
                    
                // Any failure while reading the first row, including an empty ID, is reported as
                // the same not-found message.
                try {
            RawM_StockIntakes.next();

            if (isEmpty(RawM_StockIntakes.getString("ID"))) {
                fail("");
            }

        } catch (Exception ex) {
         fail( "RawMaterial Intake record:" + StockIntakeID + " not found");
        }

    //we need to execute these 3 updates in a transaction
            db.begin();


         //we must be sure that were are doing this for the last added stock intake..

                    int LastIntakeMatched=0;

        
            // The stock row is found by the intake's stored RawMaterialID and WareHouseID, not by
            // posted values, which is why those form fields are read-only.
            QueryResult query=db.executeQuery("select * from `stocks_rawm` where `RID`="+RawM_StockIntakes.getInt("RawMaterialID")+" and `WID`="+RawM_StockIntakes.getInt("WareHouseID")+" " );
            try {
            query.next();
            
            if (isEmpty(query.getString("ID"))) {
                fail("The Associated Stock Record Not Found");
            } else {
                 int StockID=query.getInt("ID");
                // LastIntakeMatched is 1 when the stock's LastSID is this intake. Only then do the
                // stock's cost, currency, rate, date and supplier follow the edit.
                if (sameValue(StockIntakeID, query.getString("LastSID"))) {
                    LastIntakeMatched = 1;
                }

             double oldQty=RawM_StockIntakes.getDoubleValue("Qty");
             double UnitsInStock=query.getDoubleValue("UnitsInStock");

                    double newUnitsInStock=0;
                    double adjustment=0;
                   double newQty=Qty;
                    int UpdateType;

                            if(newQty>oldQty){//Qty is greater than oldQty Purchased.
                                       UpdateType=2;
					}else if(newQty<oldQty){
                                        UpdateType=3;
                                        }else{

                                        UpdateType=1;

                                    }

                                // Example with oldQty 10: newQty 14 gives type 2 and adjustment
                                // +4. newQty 7 gives type 3 and a reduction of 3. With 5 in stock,
                                // newUnitsInStock is 2 and adjustment is -3. With 2 in stock it
                                // would be -1, and the edit is refused because those units are
                                // already gone.
                                switch (UpdateType) {
                                    case 1:
                                        newUnitsInStock=UnitsInStock;
                                        adjustment=0;
                                         break;

                                     case 2:
                                        newUnitsInStock=UnitsInStock+(newQty-oldQty);
                                        adjustment=newQty-oldQty;
                                         break;


                                     case 3:
                                        double reduction=oldQty-newQty;
                                        newUnitsInStock=UnitsInStock-reduction;
                                        adjustment=-reduction;
                                    if(newUnitsInStock<0){
                                         throw new Exception( "\nREASON\n "+ formatAmount(newUnitsInStock)+" unit(s) of the product registerd by this Raw Material Stock intake has been sold and thus Raw Material Stockintake can not be Updated");
                                		}
                                         break;

                                     default:
                                         break;

                                }

                            // The count is shifted relative to the stored value; newUnitsInStock
                            // serves only the negative-stock check and its message.
                            String query2="UPDATE `stocks_rawm` SET `UnitsInStock` =`UnitsInStock`+("+adjustment+"),";



                            // LastSID is left unchanged, since this intake stays the stock's last
                            // one. When the intake is not matched, query2 ends in a comma that
                            // trimTrailing removes.
                            if(LastIntakeMatched!=0){
                                query2+="`UnitCostPrice` = "+UnitCostPrice+",";
                                query2+="`Currency` = '"+Currency+"',";
                                query2+="`ToGCRate` = "+ToGCRate+",";
                                query2+="`LastStockDate` = '"+DatePurchased+"',";
                                query2+="`SupplierID` = "+SupplierID+" ";


                            }

                query2=trimTrailing(query2, ',');


            db.executeUpdate(query2+" WHERE `ID` ="+StockID+" ");

  }
            } finally { query.closeQuery(); }

                    // The batch row holds supplier, reference, date, currency and rate, so every
                    // intake sharing this BatchID sees the new values when read through the batch
                    // join.
                    db.executeUpdate("UPDATE `stockintakes_rawm_b` SET `SupplierID` = "+SupplierID+",`BatchRefNo` = '"+BatchRefNo+"',`DatePurchased` = '"+DatePurchased+"',`Currency` = '"+Currency+"',`ToGCRate` = "+ToGCRate+"" +
                         " WHERE `ID_` ="+BatchID+" ");



                                        // Only Qty and UnitCostPrice are written to the intake row
                                        // itself; the other posted fields went to the batch row
                                        // above.
                                        db.executeUpdate("UPDATE `stockintakes_rawm` SET `Qty` = "+Qty+","+
                                          "`UnitCostPrice` = "+UnitCostPrice+""+
                                        " WHERE `ID` ="+StockIntakeID+" ");



    
                          
   // If the commit fails, the thrown exception carries the message to the catch below, and the
   // success message is never set.
   if (!db.commitOrRollback()) {
                logError(db.getLastError());
                throw new Exception("RawMaterial Intake with ID: '" + StockIntakeID + "' could not be updated");
            }
                    
            logAction(request, session, db, "Updated RawMaterial Intake with ID:" + StockIntakeID + "");
            session.setMessage("RawMaterial Intake with ID: '" + StockIntakeID + "'  Successfully Updated");

                } finally { RawM_StockIntakes.closeQuery(); }
	}
catch (Exception ex) {
            // Errors become the session error that writeResult reports; they are not logged here.
            session.setError(ex.getMessage());
       }

writeResult(out, session, db, null);


     }
         // ID is preferred, and SUID, the read-only field this form posts, is the fallback. With
         // neither, no ID filter is added and the first row the query returns is shown.
         String id=getParam(request, "ID");

       if(isEmpty(id)){
           id=getParamString(request, "SUID");
              }  

        Map filters = new HashMap();
        if (isNotEmpty(id)) {
            filters.put("ID", id);
        }
            filters.put("Editable", "1");
              // Users without permission 124 only see intakes at their own location.
              if (!checkPermission(request, response, session, db, "124", false, false)) {
                    filters.put("LocationID", "" + session.getLocationId());
                }
        QueryResult RawM_StockIntake = db.executeQuery("SELECT "+SqlBuilder.stockIntakeQuery(session.getSetting("StockIntakeEditLimit"), filters));
       

        // An empty result gives an empty ID, which sets an error and redirects home; the query is
        // closed before stop() is called.
        RawM_StockIntake.next();

    if (isEmpty(RawM_StockIntake.getString("ID"))) {
        session.setError("Record:"+id + " not found ");
        redirectHome(request, response, session);
        RawM_StockIntake.closeQuery();
        stop();
    }

        

         writeHeaderPage(request, response, session, db);
         writeHtml(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Edit Specified RawMaterial Intake </h1>\n");

         writeMenu(request, response, session);
        writeScripts(request, response, session);


// The form posts back to this page, whose save branch reads the fields named below.
writeHtml(out, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"1\" id=\""+prefix+"rawmstockintakeform\" action=\""+ "RawM_StockIntakeEdit.jsp"+"\" >\n");
     writeFormStart(request, response);
   
    // The intake ID is shown read-only as SUID and BatchID is hidden, so both come back unchanged
    // on save.
    writeHtml(out, " <label>   RawMaterial Intake ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" "
            + "value=\""+RawM_StockIntake.getString("ID")+"\"  />             </label>"
            + "<label>Date Purchased:    \n");
    writeDateField(request, response, "DatePurchased", RawM_StockIntake.getString("DatePurchased"), "");
     writeHtml(out, "</label>");   
    writeHtml(out, "<input type=\"hidden\" name=\"BatchID\" value=\""+RawM_StockIntake.getString("BatchID")+"\"/>"
            + "  <label>Batch/Ref-No: <input name=\"BatchRefNo\" type=\"text\" value=\""+escapeHtml(RawM_StockIntake.getString("BatchRefNo"))+"\"    /> </label>\n"
            + "  <label style=\"\"><br/>NOTE that the Supplier CREDIT/DEBIT jounal entries and/or Expense registered when this Raw Material Stock intake was registered will not be updated. If you need to make such changes as well, you will have to manually do them. To correct the expense, view/search expenditures and edit it. To Balance the Supplier Account you might write a DEBIT or CREDIT journal for the supplier</label><br/>\n"
            + "  <label style=\"\">*SupplierID:\n" 
            + "               <input name=\"SupplierID\" value=\""+RawM_StockIntake.getString("SupplierID")+"\" type=\"text\"  class=\"valid PopupControl\" setaltdata=\"1\" altdata=\"#"+prefix+"supplierinfo\"  popupclass=\"supplierpicker\"  errmsg=\"Select The Supplier\\'s ID by clicking on the select button\" id=\""+prefix+"SupplierID\"  readonly=\"readonly\" /><input name=\"\" type=\"button\" value=\"Select\" class=\"Button hide\" title=\"Click to select a Registered   Supplier\" onclick=\"showpopup(this,'supplierpop'); \" /><br/>\n"
            + "               \n" 
            + "               <span id=\""+prefix+"supplierinfo\"></span>\n" 
            + "              \n" 
            + "               </label>\n" 
            + "\n" 
            + "              \n" 
            + "               <hr class=\"clear\" width=\"100%\" />\n"
            + "  <label>NOTE That RawMaterial cannot be changed. If you registered the Raw Material Stock to a wrong product, then you may have to delete the RawMaterial Intake it self</label>\n"
            + "  <label>RawMaterialID:\n"
            + "               <input name=\"RawMaterialID\" type=\"text\" value=\""+RawM_StockIntake.getString("RawMaterialID")+"\"   readonly=\"readonly\" />\n" 
            + "               \n" 
            + "               <br/><span id=\""+prefix+"productinfo\">"+escapeHtml(RawM_StockIntake.getString("RawMaterial"))+"</span>\n" 
            + "              \n" 
            + "               </label>\n" 
            + "\n" 
            + "              \n" 
            + "               <hr class=\"clear\" width=\"100%\" />\n"
            + "  <label>NOTE That "+session.getWarehouseLabel()+" cannot be changed. If you registered the Raw Material Stock to a wrong"+session.getWarehouseLabel()+", then you may have to delete the RawMaterial Intake it self</label>\n"
            + "  <label>WareHouseID:\n"
            + "               <input name=\"WareHouseID\" value=\""+RawM_StockIntake.getString("WareHouseID")+"\" type=\"text\"    readonly=\"readonly\" /><br/>\n" 
            + "               \n" 
            + "               <span id=\""+prefix+"warehouseinfo\">"+escapeHtml(RawM_StockIntake.getString("WareHouse"))+" ::: "+escapeHtml(RawM_StockIntake.getString("OfficeLocation"))+"</span>\n" 
            + "              \n" 
            + "               </label>\n" 
            + "\n" 
            + "              \n" 
            + "               <hr class=\"clear\" width=\"100%\" />\n"
                          );
      // The stored currency and rate are passed as the pickers' starting values.
      writeCurrencyPicker(out, session, prefix, RawM_StockIntake.getInt("Currency"));
        writeGcRate(out, session, prefix, RawM_StockIntake.getString("ToGCRate"));
      // Unit cost is shown rounded to 2 decimals, so saving without touching it writes the rounded
      // value back to the intake.
      writeHtml(out, ""

      +"              <label>Qty Purchased: \n"
      +"              <input name=\"Qty\" value=\""+RawM_StockIntake.getString("Qty")+"\" id=\""+prefix+"Qty\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The Qty \"   />\n"
      +"                </label>\n"
      +"              <label>Unit Cost Price: <span   id=\""+prefix+"CustomerCurrency\" >"+session.formatCurrency(RawM_StockIntake.getInt("Currency"))+"</span>\n"
      +"              <input name=\"UnitCostPrice\" value=\""+formatNumber(RawM_StockIntake.getString("UnitCostPrice"), 2)+"\" id=\""+prefix+"UnitCostPrice\"  type=\"text\" class=\"valid numeric\" errmsg=\"Enter The UnitCostPrice\"  />\n"
      +"                </label>\n"
      +"               \n"
      +"               \n"
      +"              \n"
      +"                <div class=\"center\"  >\n"
      +"                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
      +"                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
      +"                </div>\n"
      +"            </form>\n"
      );


// The intake query is closed only after the last field has been read into the page.
RawM_StockIntake.closeQuery();
    writeFooterPage(request, response, session, db);
    	}

    // values placed unquoted into SQL may only be numbers; null and empty are left as they are
    private static boolean isSqlNumber(String value) {
        // Example: "7" and "-3" pass, while "3.5" and "12a" fail; the trimmed value is the one
        // tested.
        return value == null || value.trim().matches("-?\\d*");
    }

    // escapes a value that is placed inside a quoted SQL string
    protected String escapeSql(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before each
        // quote is not doubled again; for example, it's becomes it\'s.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // encodes plain text for use in HTML content and attribute values
    protected String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities produced by the later replacements are
        // not encoded a second time; for example, a<b becomes a&lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

          @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockIntakeEdit";
    }


}
