/*
 * Builds a grid of raw-material usage quantities, with one row per date period and one column per
 * requested raw material, and writes it as a table. The RawMaterialID list is cut down to digits
 * and commas. Location and dates are resolved, with today() as the fallback, and DateUtil turns
 * the range and the Grouping into label, start and end arrays that are read together by index. Two
 * queries on `rawmaterials` size the grid and fill its header row, then one summing query per
 * period and material fills each cell. The grid goes through filterZeroRows and is written only
 * for output modes 0 and 1.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Data handler for the chart comparing usage of different Raw Materials
 *
 */
@WebServlet(name = "RawM_DemandComparegeter", urlPatterns = {"/RawM_DemandComparegeter", "/RawM_DemandComparegeter.jsp", "/RawM_DemandComparegeter.php"})
public class DemandCompareDataServlet extends BaseServlet {

@Override
public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
	String scriptname = "";
	scriptname = getScriptName(request);
	PrintWriter out = response.getWriter();
	initResponse(request, response);
	writeTopBar(request, response, session, db);
	checkAccess(request, response, session, db, "123", true);
	 String RawMaterialID= getParamRaw(request,"RawMaterialID");
	 // Only a comma-separated list of digits, or NULL when none is given, may reach the IN clauses below
	 RawMaterialID = (RawMaterialID == null) ? "" : RawMaterialID.replaceAll("[^0-9,]", "").replaceAll(",+", ",").replaceAll("^,|,$", "");
	 // An empty result, for example from "abc", becomes the literal NULL, so the IN clauses read
	 // `IN (NULL)` and match no rows; " a,,3," instead becomes "3" after the strip, collapse and
	 // trim steps.
	 if (isBlank(RawMaterialID)) RawMaterialID = "NULL";
	 int ProductCat=0;
	
	
    String LocationID=resolveLocation(request, response, session,db);
    String startDate=getStartDate(request);
    String stopDate=getStopDate(request);
    
    if (isValidString(getParamRaw( request, "startDate"))) {
      startDate = getHtmlParamRaw( request, "startDate");
    }
    // A request value replaces the getStartDate default only when isValidString accepts it; if the
    // date is still blank, today() fills it, and stopDate follows the same two steps.
    if (isBlank(startDate)) {
      startDate = today();
    }
    if (isValidString(getParamRaw( request, "stopDate"))){
      stopDate = getHtmlParamRaw(request, "stopDate");
    }
    if (isBlank(stopDate)) {
      stopDate = today();
    }
    if (isValidString(getParamRaw( request, "Currency"))) {
       int CurrencyID = getAbsIntParam(request, "Currency");      
    }
    if (isValidString(getParamRaw( request, "LocationID"))){
      LocationID = getHtmlParamRaw(request, "LocationID");

    }
    String startDate1=startDate, stopDate1=stopDate;
     String grouping=getParamRaw(request,"Grouping");
    if(isBlank(grouping)){
       grouping="0";
    }
    DateUtil dps=new DateUtil(startDate1,stopDate1, grouping, db );    
    String[] labels=dps.getLabels();
    String[] starts=dps.getStarts();
    String[] stops=dps.getEnds();
    dps.clear();
    dps=null;
//1st Row and column are headers
//RawMaterials on columns and dates on cells
     String RawMaterialIDs[];
    int nrawmaterials=0;
    // The count fixes the number of grid columns, so with NULL as the list it is 0 and only the
    // Dates column remains.
    QueryResult  rs=db.query(" select count(`ID`) as `Data` from `rawmaterials` where `ID` in ("+ RawMaterialID +")"); 
    rs.next();
     nrawmaterials= rs.getInt("Data");
      int nperiods=arrayLength(labels);
      rs.close();
      
    //Array of Rows and Columns
     String data[][]=new String[nperiods+1][nrawmaterials+1];
     RawMaterialIDs =new String[nrawmaterials];
     data[0][0]="Dates";
      rs=db.query(" select `ID`, `Name` from `rawmaterials` where `ID` in ("+ RawMaterialID +")"); 
     // col starts at -1 so the first row lands in slot 0; the loop relies on this query returning
     // the same rows the count saw.
     int col=-1;
    while( rs.next()){//Load column headings
       col++;
       RawMaterialIDs[col]= rs.getString("ID");
      data[0][col+1]=rs.getString("Name");
       
      }
     rs.close();
    //Now rows as dates
   // add the Qty of each RawMaterial to each period row
      for ( int i = 0; i < nperiods; i++) {
	data[1 + i][0] = labels[i];//remember heading row
	for ( int j = 0; j < nrawmaterials; j++) {
	  String ItemID = RawMaterialIDs[j];
	  // A fresh map per cell carries this period's bounds and one material ID, and leaves
	  // LocationID out when it is blank.
	  Map<String,Object> queryParams=new HashMap<String,Object>();  
          if (isNotBlank( LocationID)) {
	     queryParams.put("LocationID",LocationID);           
          }
	    queryParams.put("RawMaterialID",ItemID);
	    queryParams.put("startDate",starts[i]);
	    queryParams.put("stopDate",stops[i]);	    		
	    queryParams.put("DateObject","DateTime");
	   // ifnull makes a period with no matching usage read as 0 rather than NULL.
	   QueryResult rsd=db.query("select ifnull(sum( `Qty` ),0) AS `Qty` , "+  SqlBuilder.rawMaterialUsageQuery("0", queryParams));
	 
	  rsd.next();
	  data[1 + i][1 + j] = (rsd.getInt("Qty") * 1)+"";
	    rsd.close();
	}
    }
      data=filterZeroRows(data);
    // Only output modes 0 and 1 write the table; any other value writes none.
    int outputmode=parseIntSafe(request.getAttribute("outputMode").toString());
      switch(outputmode){
	case 0:
	case 1:
		writeTable(out,data);   
   }

} 

@Override
public String getServletInfo() {
    return "Servlet/Page "+"RawM_DemandComparegeter";  }
  }
