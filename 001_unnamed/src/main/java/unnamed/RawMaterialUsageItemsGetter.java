/*
 * Answers the stock-picker popup's search. It reads the optional ID, Name and WareHouse parameters
 * and builds a filter map limited to the session's location. An exact ID condition is appended
 * when an ID is given. Matching rows are written in raw-material name order as Result elements
 * inside a <data> block, which closes with a Total Items count. The method verifies only the
 * session, checks no access code and applies no paging.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_UsageItemsPopgeter", urlPatterns = { "/RawM_UsageItemsPopgeter", "/RawM_UsageItemsPopgeter.jsp", "/RawM_UsageItemsPopgeter.php" })

public class RawMaterialUsageItemsGetter extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request,  HttpServletResponse response, DatabaseConnection db, UserSession us) {
		String sout="", n="\n";
		getScriptName(request);
		PrintWriter
				o=response.getWriter();writeHeaders(request, response); verifySession(request, response, us, db);
		
		// The location comes from the session, not the request. Concatenating with "" always
		// yields a non-blank string, so LocationID is always added to the map.
		String ltn=us.getLocationId()+"";
		String ID="", WareHouse="",RawMaterial="";
		if(isValidString(getParam(request,"ID"))){ID=getHtmlParamRaw(request,"ID");}
		// The form field is called Name but feeds the RawMaterial filter key.
		if(isValidString(getParam(request,"Name"))){RawMaterial=getHtmlParamRaw(request,"Name");}
		if(isValidString(getParam(request,"WareHouse"))){WareHouse=getSqlParam(request,"WareHouse");}
	
		{writeText(o, " <data>"+n+"<Scriptname>"+getHtmlParamRaw(request, "scriptname")+"</Scriptname>"+n);}
		QueryResult b7=null;
		String theQuery = "";
		int cno=0;
		Map<String, Object> hm7 = new HashMap<String, Object>();
		if(isNotBlank(ltn)){hm7.put("LocationID", ltn);}
		if(isNotBlank(RawMaterial)){hm7.put("RawMaterial",RawMaterial);}
		if(isNotBlank(WareHouse)){hm7.put("WareHouse",WareHouse);}
		String theQuery5 = "SELECT "+ SqlBuilder.stockRawMaterialQuery(hm7);
		// escape backslashes and quotes so the ID stays inside the string literal
		if(isNotBlank(ID)){theQuery5+=" and   `ID` = '"+ID.replace("\\", "\\\\").replace("'", "''")+"' ";}
	// The ORDER BY clause is appended after any ID condition, so that condition comes before the
	// ordering, as SQL requires.
	theQuery = theQuery5+ " order by `RawMaterial` asc ";
	b7=db.executeQuery(theQuery);
		while(b7.next()){
			cno+=1;
				
			writeText(o,"<Result SN=\""+cno+"\""+n				
				+"ID=\""+escapeStoredText(b7.getString("ID"))+"\" "+n+"RID=\""+escapeStoredText(b7.getString("RID"))+"\" "+n
				+"Name=\""+escapeStoredText(b7.getString("RawMaterial"))+"\" "+n+"Measure=\""+escapeStoredText(b7.getString("Measure"))+"\" "+n+
				"UnitsInStock=\""+formatNumberWithDigits(b7.getString("UnitsInStock"),2)+"\" "+n
				+"WareHouse=\""+escapeStoredText(b7.getString("WareHouse"))+"\" "+n
				+"OfficeLocation=\""+escapeStoredText(b7.getString("OfficeLocation"))+"\" "+n
				+"/>\t"
				);}
			// The count is written after the loop, so with no matches the block still closes with
			// Total Items 0.
			writeText(o, "<Totals Currency=\""+""+"\"" +" Name=\"Total Items\" Value=\""+formatWhole(cno)+"\"/>");writeText(o, "        </data>"+n);
	b7.close();
	}
	

	@Override
	public String getServletInfo() {
		return "Servlet/Page RawM_UsageItemsPopgeter";
	}

}// end main class
