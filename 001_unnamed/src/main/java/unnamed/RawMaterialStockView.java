/*
 * Serves a raw-material stock page in two modes, chosen by the request's outputMode attribute.
 * Mode 0 writes the HTML search form, which posts into a data-target div. Mode 1 runs the stock
 * query with the submitted filters and writes a <data> block of Result rows and Totals. Both modes
 * first write headers, verify the session and check access code 130, falling back to 131. In mode
 * 1 a filter map built from the parameters goes to SqlBuilder.stockRawMaterialQuery and paging
 * comes from buildPageNavigation; cost figures are printed and summed per currency only with
 * permission 243.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_StocksView", urlPatterns = { "/RawM_StocksView", "/RawM_StocksView.jsp", "/RawM_StocksView.php" })
public class RawMaterialStockView extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request,  HttpServletResponse response, DatabaseConnection db, UserSession us) {
		String sout="", n="\n";
		String scriptname=getScriptName(request);
		PrintWriter o=response.getWriter();writeHeaders(request, response); verifySession(request, response, us, db);
		// Code 131 is checked only when the 130 check returns false, so either code admits the
		// user.
		if(!checkAccessWithFlag(request, response, us, db, "130", true,false)){
			checkAccess(request, response, us, db, "131", true);
		}

		// outputMode must already be set as a request attribute, since toString is called on it
		// directly. parseIntSafe picks the branch: 0 writes the form, 1 writes the data, and any
		// other value writes nothing.
		switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
			case 0:
				setCacheHeaders(request, response); writeHeader(request, response, us, db);
				// The form's target, scriptname+"datatarget", must match the div written at the
				// end of this branch, because that div receives the fetched results.
				writeText(o,"  <h1  class=\"redcolor underline\">Raw Material <span class=\"hideonprint\">Stock:::</span> View Raw Materials in Stock</h1>"+n				
				);writeTitleBar(request, response, us);writeSearchBar(request, response, us);
				writeText(o, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+scriptname+"searchid','"+scriptname+"minusa')\"><span >SEARCH</span>"
				+"<img  id=\""+scriptname+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>"+n
				+"            <div id=\""+scriptname+"searchid\" class=\"searchdivs\" style=\" \">"+n+"  "+n+" "+n
				+"  <form  method=\"post\"  class=\"right\"  xslt=\"RawM_StocksView.xsl\" target=\""+scriptname+"datatarget\">"+n);
				writeCurrencyOptionSelect(o, us, scriptname);
				writeLocationPicker(o, us, scriptname,"130");
				writeText(o, "  <label>Raw Material StockID: <input name=\"SID\" type=\"text\"  value=\"");
				// Each text input is refilled with the previously submitted value only when
				// getParam reports a valid string; otherwise its value attribute stays empty.
				if(isValidString(getParam(request,"SID"))){ writeText(o, getHtmlParamRaw(request,"SID"));} 
				// StockAvailable posts '' for NO and '1' for YES. Unlike the text inputs, the
				// submitted choice is not preselected when the form is redrawn.
				writeText(o,"\" />  </label>\n  \n"
								   +"   <label >Show Only Stock Available: <select  name=\"StockAvailable\"   ><option value=''>NO</option>"
				  + "<option value='1' >YES</option></select>   </label>\n  <label>StockIntake  ID: <input name=\"StockIntakeID\" type=\"text\"  value=\"");
						if(isValidString(getParam(request,"StockIntakeID"))){ writeText(o, getHtmlParamRaw(request,"StockIntakeID"));} 
				writeText(o,"\" />  </label>\n"
						+"  \n"
						+"  <label>" + us.getWarehouseLabel() + ": <input name=\"WareHouse\" type=\"text\"  value=\"");
						if(isValidString(getParam(request,"WareHouse"))){ writeText(o, getHtmlParamRaw(request,"WareHouse"));} writeText(o,"\" />  </label>\n"
						+"  <label>RawMaterial: <input name=\"RawMaterial\" type=\"text\"  value=\"");
						if(isValidString(getParam(request,"RawMaterial"))){ writeText(o, getHtmlParamRaw(request,"RawMaterial"));} writeText(o,"\" />  </label>\n"
						+"  <label>Supplier: <input name=\"Supplier\" type=\"text\"  value=\"");
						if(isValidString(getParam(request,"Supplier"))){ writeText(o, getHtmlParamRaw(request,"Supplier"));} writeText(o,"\" />  </label>\n"
						+"  <label>SupplierID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\"");
						if(isValidString(getParam(request,"SupplierID"))){ writeText(o, getHtmlParamRaw(request,"SupplierID"));} writeText(o,"\" />  </label>\n");
						// The currency label appears only for multi-currency sessions; its script
						// passes the submitted code to Currency.jsp and fills the CurrencyLabel
						// span.
						if (us.isMultiCurrency()) {
							writeText(o," <label>Currency: <span id=\"" + scriptname + "CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
							if (isValidString(getParam(request, "Currency"))) {
								writeText(o, getHtmlParamRaw(request, "Currency"));
							}
							writeText(o," ','"+scriptname+"CurrencyLabel');</script>"+n
							+" </label>"+n
							);
						}
				writeText(o,
				  "                       \n"+
				  "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />"+n+"  "+n+"  </form>"+n+"  </div>"+n+"                     "+n+"<div id=\""+scriptname+"datatarget\" class=\"datatarget\"> </div>    "+n );
				writeFooterIfBhtml(request, response, us, db); break;
				case 1:
											sout="";
                // resolveLocation with code 130 supplies the office-location filter; a blank
                // result leaves LocationID out of the map.
                String	ltn=resolveLocation(request, response, us, db, "130");
		// currencyMode later selects between native-currency prices (any value except 1) and
		// prices converted with ToGCRate (value 1).
		int currencyMode = getCurrencyMode(request);currencyRateExpression(currencyMode);
				String SID="",StockIntakeID="",StockAvailable="",WareHouse="",RawMaterial="",Supplier="",SupplierID="",Currency="";
				sout="";
				if(isValidString(getParam(request,"SID"))){SID=getHtmlParamRaw(request,"SID");}
				if(isValidString(getParam(request,"StockIntakeID"))){StockIntakeID=getHtmlParamRaw(request,"StockIntakeID");}
				if(isValidString(getParam(request,"StockAvailable"))){StockAvailable=getHtmlParamRaw(request,"StockAvailable");}
				if(isValidString(getParam(request,"Supplier"))){Supplier=getSqlParam(request,"Supplier");}
				if(isValidString(getParam(request,"SupplierID"))){SupplierID=getHtmlParamRaw(request,"SupplierID");}
					if(isValidString(getParam(request,"RawMaterial"))){RawMaterial=getHtmlParamRaw(request,"RawMaterial");}			
				if(isValidString(getParam(request,"WareHouse"))){WareHouse=getSqlParam(request,"WareHouse");}
				if(isValidString(getParam(request,"Currency"))){Currency=getHtmlParamRaw(request,"Currency");}		
				// Only non-blank filters become keys, so an empty form yields a map holding just
				// orderby and, when resolved, LocationID.
				Map<String, Object> hm7 = new HashMap<String, Object>();
				if(isNotBlank(SID)){hm7.put("StockID",SID);}
				// Choosing YES stores UnitsInStock as "0"; how that narrows rows is decided inside
				// stockRawMaterialQuery.
				if(isNotBlank(StockAvailable)){hm7.put("UnitsInStock","0");}
				
				if(isNotBlank(Supplier)){hm7.put("Supplier", Supplier);}
				if(isNotBlank(StockIntakeID)){hm7.put("LastSID", StockIntakeID);}
				if(isNotBlank(SupplierID)){hm7.put("SupplierID", SupplierID);}if(isNotBlank(ltn)){hm7.put("LocationID",ltn);}			
				if(isNotBlank(RawMaterial)){hm7.put("RawMaterial",RawMaterial);}
				if(isNotBlank(WareHouse)){hm7.put("WareHouse",WareHouse);}
				if(isNotBlank(Currency)){hm7.put("Currency",Currency+"");}
				
				hm7.put("orderby","1");
				QueryBuilder q=buildPageNavigation(request, us);
				// The column list comes from the paging QueryBuilder and q.limit is appended after
				// the filtered body. The same full string goes to buildRecordNavigation, so the
				// navigation describes the rows printed here.
				String theQuery = "SELECT " + q.getSelectColumns() + SqlBuilder.stockRawMaterialQuery(hm7);String mexecutedquerystring =theQuery+ " "+ q.limit;
				QueryResult b7=db.executeQuery(mexecutedquerystring);
				int cno=0;
				double dtotal=0;
				int canprice=0;
				// canprice is 1 only with permission 243. It is echoed as CanPrice and gates the
				// price attributes and the per-currency sums.
				if(hasPermission(request, response, us, db, "243",false)) {canprice=1;}
				writeText(o, " <data>"+n+buildRecordNavigation(us, db, q, mexecutedquerystring)
				+"<MO>"+us.getMultiOfficeLocation()+"</MO>"+"<CanPrice>"+canprice+"</CanPrice>"
				);
				 // Every row's CanEdit is 1 only when access code 132 passes.
				 int access=0;if(checkAccess(request, response, us, db, "132",false)){access=1;}
				Map<Integer, CurrencyTotals> currencyGroupTotals = new HashMap<>();
				// Each row becomes one self-closing Result element. cno numbers the rows from 1,
				// and dtotal sums UnitsInStock over all fetched rows regardless of currency.
				while(b7.next()){
					cno+=1;
					 dtotal+=b7.getDouble("UnitsInStock");
					writeText(o,"<Result SN=\""+cno+"\""+n
						+" \t\t\t\t\tscriptname=\""+getHtmlParamRaw(request, "scriptname")+"\""+n
						+"ID=\""+b7.getString("ID")+"\" "+n
						+"ReOderLevel=\""+b7.getString("ReOderLevel")+"\" "+n
						+"LastSID=\""+b7.getString("LastSID")+"\" "+n
						+"Supplier=\""+escapeStoredText(b7.getString("Supplier"))+"\" "+n
						+"SupplierName=\""+escapeStoredText(b7.getString("SupplierName"))+"\" "+n
						+"RawMaterial=\""+escapeStoredText(b7.getString("RawMaterial"))+"\" "+n
						+"Measure=\" "+escapeStoredText(b7.getString("Measure"))+"\" "+n
						+"SupplierID=\""+b7.getString("SupplierID")+"\" "+n
						+"RawMaterialID=\""+b7.getString("RID")+"\" "+n
						+"UnitsInStock=\""+formatNumberWithDigits(b7.getString("UnitsInStock"),2)+"\" "+n
					);
					if(canprice==1) {
					// Cturno is the bucket key and cRate scales the summed value. In converted
					// mode they stay 0 and 1f before the rate is read, so all converted rows share
					// bucket 0.
					int Cturno=0;float cRate=1f;
					switch(currencyMode) {
						default:
						// Native mode: StockValue is UnitCostPrice times UnitsInStock, for example
						// 2.5 × 40 = 100.00. It is labelled with the row's own currency, whose id
						// becomes the bucket key.
						writeText(o,"UnitCostPrice=\""+formatNumberWithDigits(b7.getString("UnitCostPrice"),2)+"\" "+n
						+"StockValue=\""+formatDecimal((b7.getDouble("UnitCostPrice")*b7.getDouble("UnitsInStock")),2)+"\" "+n
						+"Currency=\""+us.getCurrencyEntity(b7.getInt("Currency"))+" \" "+n
						);
						Cturno=b7.getInt("Currency"); 
						break;
						case 1:
							// Converted mode also multiplies by ToGCRate and labels the value with
							// the session's currency, for example 2.5 × 40 × 1.2 = 120.00.
							writeText(o,"UnitCostPrice=\""+formatDecimal(b7.getDouble("UnitCostPrice")*b7.getFloat("ToGCRate"),2)+"\" "+n
										 +"StockValue=\""+formatDecimal((b7.getDouble("UnitCostPrice")*b7.getDouble("UnitsInStock")*b7.getFloat("ToGCRate")),2)+"\" "+n
										 +"Currency=\""+us.getCurrencyHtmlEntity()+" \" "+n);
							cRate=b7.getFloat("ToGCRate");
						break;
					}
				 //append the various totals
			     CurrencyTotals ctotals= currencyGroupTotals.get(Cturno);
			     if (ctotals == null) {
			    	 ctotals = new CurrencyTotals(Cturno);
			    	 currencyGroupTotals.put(Cturno, ctotals);
				 }
				 // Slot 2 of the bucket accumulates the same stock value printed above, with cRate
				 // applying the conversion in mode 1.
				 ctotals.addValue(2,  b7.getDouble("UnitCostPrice")*b7.getDouble("UnitsInStock")*cRate);
				}
					// These attributes and the closing /> are written for every row, whether or
					// not prices were shown.
					writeText(o, "WareHouse=\""+escapeStoredText(b7.getString("WareHouse"))+"\" "+n
							+"OfficeLocation=\""+escapeStoredText(b7.getString("OfficeLocation"))+"\" "+n
							+"LastStockDate=\""+formatDateDefault(b7.getString("LastStockDate"))+"\" "+n
							+"CanEdit=\""+access+"\""+n
							+"/>\t"
							);
					
				}
				// Two fixed totals follow the rows, the record count and the summed UnitsInStock,
				// each with an empty Currency attribute.
				b7.close();writeText(o, "<Totals Currency=\""+""+"\"" +" Name=\"Total Records\" Value=\""+formatWhole(cno)+"\"/>");writeText(o, "<Totals Currency=\""+""+"\"" +" Name=\"Total Raw Material Stock Items\" Value=\""+formatDecimal(dtotal,2)+"\"/>");
				if(canprice==1) {
					// One Sum total is written per currency bucket; HashMap iteration gives no
					// fixed order among currencies.
					currencyGroupTotals.forEach((currencyKey, total) ->{
						String altService="<Totals    Name=\"Sum (Raw Material Stock Value)\""+"  Currency=\""+us.getCurrencyEntity(total.getCurrencyId())+" \"" + " Value=\""+ formatAmount(total.getValue(2),2) + "\"/> " + n;
						writeText(o,altService );total.clear();
						total = null;});
					currencyGroupTotals.clear();currencyGroupTotals = null;
					}
				writeText(o,"        </data>" +n );
				break;
			default:
				break;
		}
		
	}
	

	@Override
	public String getServletInfo() {
		return "Servlet/Page RawM_StocksView";
	}

}// end main class
