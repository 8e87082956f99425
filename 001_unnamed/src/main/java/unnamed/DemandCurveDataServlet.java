/*
 * Returns raw-material usage as XML. Each Report element holds a Date and a Qty, and the root
 * element also echoes the session currency entity and the scriptname parameter. When Grouping is
 * blank, one grouped query lists quantities per DateTime value in ascending order. Otherwise
 * DateUtil splits the range into labelled periods, and one summing query per period fills the
 * reports. Both paths skip zero quantities, build their queries with
 * SqlBuilder.rawMaterialUsageQuery from a map of location, material IDs and date bounds, and
 * produce output only for t values 0 and 1.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Data handler for the Area Chart showing usage of a RawMaterial
 *
 */
@WebServlet(name = "RawM_DemandCurvegeter", urlPatterns = {"/RawM_DemandCurvegeter", "/RawM_DemandCurvegeter.jsp", "/RawM_DemandCurvegeter.php"})
public class DemandCurveDataServlet extends BaseServlet {

@Override
public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
	String scriptname = "";
	scriptname = getScriptName(request);
	PrintWriter out = response.getWriter();
	initResponse(request, response);
	writeTopBar(request, response, session, db);
	checkAccess(request, response, session, db, "122", true);
	     // t defaults to 0, so a request without it takes the case 0 path.
	     int t=0;   
    if(isValidString(getParamRaw( request, "t"))){
      t=getAbsIntParam(request, "t");
    }
  else if(isNullOrEmpty(t)) t=0;
    String urlparams;
    // Case 0 has no break: it sets a JavaScript content type and builds urlparams, then falls into
    // case 1, which sets text/xml and writes the same XML, while any other t writes nothing.
    switch(t){
      case 0:
       setHeaderLine(response,"content-type: application/x-javascript");
            urlparams="?t=1&"+request.getQueryString();   
      case 1:
       setHeaderLine(response,"Content-type: text/xml");
	String xml="";
	
	 String RawMaterialID= getParamRaw(request,"RawMaterialID");
	 // Only digits and commas may reach the usage queries below
	 if (RawMaterialID != null) RawMaterialID = RawMaterialID.replaceAll("[^0-9,]", "");
	 int ProductCat=0;
	
    String LocationID=resolveLocation(request, response, session,db);
    String startDate=getStartDate(request);
    String stopDate=getStopDate(request);
    if (isValidString(getParamRaw( request, "startDate"))) {
      startDate = getHtmlParamRaw( request, "startDate");
    }
    // CURDATE() is kept as a marker string; the daily branch swaps it for today() before querying,
    // while the grouped branch hands it to DateUtil unchanged.
    if (isBlank(startDate)) {
      startDate = "CURDATE()";
    }
    if (isValidString(getParamRaw( request, "stopDate"))){
      stopDate = getHtmlParamRaw(request, "stopDate");
    }
    if (isBlank(stopDate)) {
      stopDate = "CURDATE()";
    }
   int CurrencyID=0;
    if (isValidString(getParamRaw( request, "Currency"))) {
       CurrencyID = getAbsIntParam(request, "Currency");      
    }
    
    
   if(isBlank(getParamRaw(request,"Grouping"))){
    String startDate1=startDate, stopDate1=stopDate;
    if (equalsIgnoreCaseSafe(startDate,"CURDATE()")) {
      startDate1 = today();
    }
    if (equalsIgnoreCaseSafe(stopDate, "CURDATE()")) {
      stopDate1 = today();
    }
    Map<String,Object> queryParams=new HashMap<String,Object>();    
    if (isNotBlank( LocationID)) {
       queryParams.put("LocationID",LocationID);           
    }
    // The whole filtered list goes in at once, where the comparison data servlet queries one ID at
    // a time.
    queryParams.put("RawMaterialID",RawMaterialID);
    queryParams.put("startDate",startDate1);
    queryParams.put("stopDate",stopDate1);
    queryParams.put("DateObject","DateTime");
    
    // Rows are grouped and ordered by the full DateTime, while each report shows only its Date
    // part.
    QueryResult rs=db.query("\t\t\t select  Date( `DateTime` ) AS `Date` ,  ifnull(sum( `Qty` ),0) AS `Qty` , "+ SqlBuilder.rawMaterialUsageQuery("0", queryParams)+
     " and 1 >0 " 
     + " GROUP BY `DateTime`"
     + " ORDER BY `DateTime` ASC\t ");  
   
     xml="<Reports>"//format the result set as XML
          +"<Currency>" + session.getCurrencyHtmlEntity() + "</Currency>";
         xml+="<Scriptname>"+getHtmlParamRaw(request,"scriptname")+"</Scriptname>";
     while(rs.next()){
       // Rows whose Qty reads as 0 are left out of the XML.
       if(rs.getInt("Qty")==0) continue;
       xml+="<Report>";
       xml+="<Date>"+rs.getString("Date")+"</Date>";
       xml+="<Qty>"+rs.getString("Qty")+"</Qty>";
       xml+="</Report>";
     }
     xml+="</Reports>";
    writeText(out,xml);
     rs.close();
  }
  else{
    String startDate1=startDate, stopDate1=stopDate;
    String grouping=getParamRaw(request,"Grouping");
    DateUtil dps=new DateUtil(startDate1,stopDate1, grouping, db ); 
    String[] labels=dps.getLabels();
    String[] starts=dps.getStarts();
    String[] stops=dps.getEnds();
    dps.clear();
    dps=null;
     xml="<Reports>"//format the result set as XML
          +"<Currency>" + session.getCurrencyHtmlEntity() + "</Currency>";
         xml+="<Scriptname>"+getHtmlParamRaw(request,"scriptname")+"</Scriptname>";
      int ntimes=arrayLength(labels);
       for( int i=0;i<ntimes;i++){
      Map<String,Object> queryParams=new HashMap<String,Object>();   
      if (isNotBlank( LocationID)) {
	queryParams.put("LocationID",LocationID);           
      }
      queryParams.put("RawMaterialID",RawMaterialID);
      queryParams.put("startDate",starts[i]);
      queryParams.put("stopDate",stops[i]);
      queryParams.put("DateObject","DateTime");
      QueryResult  rs=db.query("select ifnull(sum( `Qty` ),0) AS `Qty` , "+ SqlBuilder.rawMaterialUsageQuery("0", queryParams)); 
    
      rs.next();
      // The result is closed before continue, so an empty period does not leave it open.
      if(rs.getInt("Qty")==0){
        rs.close();
        continue;
      }
      xml+="<Report>";
      xml+="<Date>"+labels[i]+"</Date>";
      xml+="<Qty>"+((rs.getInt("Qty")   * 1) )+"</Qty>";
       xml+="</Report>";
      rs.close();
    }
      xml+="</Reports>";
    writeText(out,xml);
  }
	// The break ends case 1 after either branch has written its XML.
	break;
}
} 

@Override
public String getServletInfo() {
    return "Servlet/Page "+"RawM_DemandCurvegeter";  }
  }
