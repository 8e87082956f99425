/*
 * Reads a service ID, an optional location, a date range and an optional grouping from the
 * request, sums the service's quantities and returns them as a `Reports` XML document with one
 * `Report` (Date, Qty) per point for a chart. With no `Grouping` parameter, one query returns a
 * row per `DateTime` value. With `Grouping`, `DateUtil` splits the range into labelled periods and
 * each period gets its own sum query. Both branches skip zero quantities and write the XML in a
 * single call at the end.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gets the demand curve (quantity over time) of a service as xml for charting.
 */

@WebServlet(name="Admin_ServDemandCurvegeter", urlPatterns={"/Admin_ServDemandCurvegeter","/Admin_ServDemandCurvegeter.jsp","/Admin_ServDemandCurvegeter.php"})
public class DemandCurveServlet2 extends BaseServlet
{

@Override
public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession user) throws Exception
{
String xml = "";
String scriptname=getScriptName(request);
PrintWriter pw =response.getWriter();
setCacheHeaders(request,response);
{
	writeHeader(request,response,user, con);
	checkAnyAccessCode(request,response,user, con, "65",true);
	
}

// `t` selects the output mode; when it is absent, type stays 0.
int type=0;
if(isValidString(getRawParam(request,"t")))
type=getIntParam(request,"t");
else if (isOutOfRange(type)) type=0;

switch(type)
	{
	
	
	
// Case 0 writes a javascript content-type line and then falls into case 1, so it sends both header
// lines followed by the same XML.
case 0:// write script etc for linked resource
	{
	writeHeaderLine(response,"content-type: application/x-javascript");
	String extraqry="?t=1&"+request.getQueryString();
	}
	// no break: continues with the xml output
	
	
	
case 1:// write the information /products- using xml, for chart to use.
	{
	writeHeaderLine(response,"Content-type: text/xml");	
	// get the report data
	
	String querystring="";
		
	String serviceid= getRawParam(request,"ServiceID");
	
	String locationid=getLocationId(request,response,user, con);
	
	// Defaults come from `getStartDate`/`getStopDate`, explicit `startDate`/`stopDate` parameters
	// override them, and a blank result becomes the literal text "CURDATE()".
	String startdate=getStartDate(request);
	String stopdate=getStopDate(request);
	
	int currencyid=0;
	
	if(isValidString(getRawParam(request,"startDate")))
	startdate=getParamText(request,"startDate");
	if (isBlank(startdate)) startdate="CURDATE()";
	if(isValidString(getRawParam(request,"stopDate")))
	stopdate=getParamText(request,"stopDate");
	if(isBlank(stopdate)) stopdate="CURDATE()";
	
	if(isValidString(getRawParam(request,"Currency")))
	currencyid=getIntParam(request,"Currency");
	if (isBlank(getRawParam(request,"Grouping")))
	{
	

	QueryResult rs=null;
	
	
	// The "CURDATE()" placeholder is swapped for `currentDate()` here, so the ungrouped query
	// receives a concrete date.
	String fromdate = (isSameString(startdate, "CURDATE()")? currentDate(): startdate);
	String todate = (isSameString(stopdate,"CURDATE()")? currentDate(): stopdate);
	

			// These keys feed `SqlBuilder.serviceItemQuery`, which supplies the rest of the
			// select; `LocationID` is added only when a location is set, otherwise no location key
			// is passed.
			Map itemcodes= new HashMap();
			if (hasValue(locationid)) itemcodes.put("LocationID", locationid);
			itemcodes.put("ServiceID", serviceid);
			
			itemcodes.put("startDate", fromdate);
			itemcodes.put("stopDate", todate);
			itemcodes.put("DateObject", "DateTime");
		// Rows are grouped on the full `DateTime` but labelled with `Date(DateTime)`, so two
		// timestamps on the same day give two rows with the same Date.
		rs=con.query("select  Date( `DateTime` ) AS `Date` ,  ifnull(sum( `Qty` ),0) AS `Qty` , "+SqlBuilder.serviceItemQuery(false,false,itemcodes)+ " and 1 >0"+" GROUP BY `DateTime`"+" ORDER BY `DateTime` ASC\t ");
		

	
	
	xml+="<Reports>";
	String currencyhtml=user.getCurrencyHtmlEntity();
	
	xml+="<Currency>"+currencyhtml+"</Currency>";
	// The caller's `scriptname` parameter is echoed back, XML-escaped, in the response.
	xml+="<Scriptname>"+escapeXml(getRawParam(request,"scriptname"))+"</Scriptname>";
	
	
	while(rs.next())
		{
	// A period or row whose summed quantity is 0 produces no `Report` element.
	if (rs.getInt("Qty")==0) continue;
	xml+="<Report>";
	xml+="<Date>";
	xml+=(rs.getString("Date"));
	xml+="</Date>";
	xml+="<Qty>";
	xml+=rs.getString("Qty");
	xml+="</Qty>";
	xml+="</Report>";
		}
		xml+="</Reports>";
		// output the report
		writeText(pw,xml);
		rs.close();
		}
	else// grouped into the periods between start and stop date
	{
		// Unlike the ungrouped branch, the dates go to `DateUtil` unchanged and may still be the
		// literal "CURDATE()".
		String preparedstartdate=startdate,preparedstopdate=stopdate,groupingname=getRawParam(request,"Grouping");
		// `DateUtil` yields three parallel arrays, so the label, start and end of one period share
		// an index.
		DateUtil dates=new DateUtil(preparedstartdate,preparedstopdate,groupingname,con);
		String[] labels=dates.getLabels();
		String[] periodstarts=dates.getStarts();
		String[] periodends=dates.getEnds();
		dates.clear();
		dates=null;
		QueryResult rs=null;
		
	
		String maxdate=null;
		
		String currencyhtml=user.getCurrencyHtmlEntity();
		xml+="<Reports>";
		xml+="<Currency>"+currencyhtml+"</Currency>";
		xml+="<Scriptname>"+escapeXml(getRawParam(request,"scriptname"))+"</Scriptname>";
		
	
		// The loop length comes from `labels`, and `periodstarts`/`periodends` are read at the
		// same index.
		for (int yi=0,ylen=lengthOf(labels);yi<ylen;yi++)
		{
		
		
				Map itemcodes= new HashMap();
			if (hasValue(locationid)) itemcodes.put("LocationID", locationid);
			itemcodes.put("ServiceID", serviceid);
			
			itemcodes.put("startDate", periodstarts[yi]);
			itemcodes.put("stopDate", periodends[yi]);
			itemcodes.put("DateObject", "DateTime");
		// This runs one aggregate query per period, e.g. five labels cause five queries.
		rs=con.query(" select ifnull(sum( `Qty` ),0) AS `Qty` , " +SqlBuilder.serviceItemQuery(false,false,itemcodes));
		rs.next();
		// The result is closed before `continue`, so skipped periods do not leave a result open.
		if (rs.getInt("Qty")==0) { rs.close(); rs=null; continue; }
		xml+="<Report>";
		xml+="<Date>";
		xml+=labels[yi];
		xml+="</Date>";
		xml+="<Qty>";
		xml+=(rs.getInt("Qty")*1);
		xml+="</Qty>";
		xml+="</Report>";
		rs.close();
		rs=null;
		}
		// output the report
		xml+="</Reports>";
		writeText(pw,xml);
	
	
	}
	}
	break;
	}
}
	
 /** Get servlet information
  * @return servlet information
  */
 @Override
 public String getServletInfo()
{
return "Servlet/Page Admin_ServDemandCurvegeter";
}


}
