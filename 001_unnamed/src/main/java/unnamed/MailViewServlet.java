/*
 * Lists the session user's received memos for an XSLT-driven view, with two modes chosen by the
 * outputMode request attribute. Mode 0 draws the search form that targets the prefixed datatarget
 * div and names IMail_view.xsl. Mode 1 builds the filtered query with paging from buildQuery and
 * writes a data element. That element holds the record navigation, one Result element per row and
 * a Totals element. The QueryBuilder's select prefix goes right after SELECT and its limit goes
 * last, so paging wraps the same filters the navigation receives.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "IMail_view", urlPatterns = {"/IMail_view", "/IMail_view.jsp", "/IMail_view.php"})
public class MailViewServlet extends BaseServlet
    {
    @Override
    public String getServletInfo()
        {
        return "Servlet/Page IMail_view";
        }

    // Doubles backslashes and single quotes, so a\b'c becomes a\\b''c; a null value throws
    // NullPointerException.
    private static String quoteSql(final String value)
        {
        return value.replace("\\", "\\\\").replace("'", "''");
        }

    @Override
    public void process(
                    final HttpServletRequest request,
                    final HttpServletResponse response,
                    final DatabaseConnection db,
                    final UserSession session) throws Exception
        {
         String message = ""; 
         final String _p = framePrefix(request);
         final PrintWriter out = response.getWriter();
        beginPage(request,response); //html serv begin
loadContext(request,response,session,db);
//=============Start:ParamChecks=======================
checkAccess(request,response,session,db,"46",true);
//=============End:ParamChecks=======================

//==============Start:PageCodeContent================
switch (parseOutputMode(request.getAttribute("outputMode").toString()))
{
case 0: { 
writeHeader(request,response);
writeMenu(request,response,session,db);
write(out, " <h1  class=\"redcolor underline\">Memo ::: Received Memos</h1>\n");
writeSidebar(request,response,session);
writeToolbar(request,response,session);
// The xslt attribute names the stylesheet for the XML that mode 1 returns into the datatarget div.
write(out, "  <form  method=\"post\" class=\"right\" xslt=\"IMail_view.xsl\" target=\"");
write(out, _p);
write(out, "datatarget\">\n");
write(out, " <label>  SenderID\n");
write(out, " <input name=\"SenderID\" type=\"text\"  size=\"10\" value=\"");
if( hasValue( getParam(request, "SenderID") ) ){
write(out, getParamText(request, "SenderID") );
}
write(out, "\" />\n");
write(out, " </label>\n");
write(out, " <label>Subject\n");
write(out, " <input name=\"Subject\" type=\"text\"  size=\"40\" value=\"");
if( hasValue( getParam(request, "Subject") ) ){
write(out, getParamText(request, "Subject") );
}
write(out, "\" />\n");
write(out, " </label>\n");
write(out, " \n");
write(out, " \n");
writeDateRangeEmpty(request,response);
write(out, "\n");
write(out, " \n");
write(out, "  <p>\n");
write(out, " <input name=\"nodate\" type=\"checkbox\" value=\"1\" />Ignore Date\n");
write(out, " <input type=\"submit\" name=\"button\"  class=\"Button\" value=\"Get Memos\" />\n");
write(out, " </p>\n");
write(out, " </form>\n");
write(out, "                     \n");
write(out, "                      \n");
write(out, "  <div id=\"");
write(out, _p);
write(out, "datatarget\" class=\"datatarget\"> </div> \n");
writeFooter(request,response,session,db);
break; }

//================PrintResult: Print Result inform of XML===================

case 1:{   
String stdatetime = startDate(request); 
String endatetime = endDate(request); 
final QueryResult result=null;
final QueryResult result2=null;
String sender = "" ;
if( hasValue( getParam(request, "SenderID") ) ){
sender = getParamText(request, "SenderID");
}

String subject = ""; 
if( hasValue( getParam(request, "Subject") ) ){
subject = getParamText(request, "Subject");
}
// _q carries two pieces taken from the request and session: a select prefix placed directly before
// * and a limit clause.
QueryBuilder _q = buildQuery(request,session);
String sqlquery = "SELECT "+_q.getSelectPrefix()+"* FROM `message` where `ReceiverID`="+session.getUserId()+"";
if( isNotBlank( sender )){
sqlquery+= " and  `SenderID` = '"+quoteSql(sender)+"'";
}

if( isNotBlank( subject )){
sqlquery+= " and   `Subject` LIKE '%"+quoteSql(subject)+"%' ";
}

// Unless nodate is checked, only messages with DateTime between the startDate and endDate values
// are kept.
if( ! isChecked(  getParam(request, "nodate")  )  ){
sqlquery+= " and   `DateTime` BETWEEN '"+quoteSql(stdatetime)+"' and '"+quoteSql(endatetime)+"'";
}

// The limit is appended after every filter, because SQL accepts LIMIT only after the WHERE
// conditions.
sqlquery+=" "+_q.limit;
QueryResult messages = db.query(sqlquery) ;
int numrows=0 ;
int bgcolor = 0 ;
// Navigation is written before the rows, so it leads the data element. It receives the final query
// text, limit included, together with _q.
write(out, "<data>"+buildRecordNavigation(session,db,_q,sqlquery) ); 
while(messages.next()){
if( bgcolor == 1){
bgcolor = 0 ; 
}else{
bgcolor=1;
}
numrows++;
// SN is the 1-based position within this page of results. Name and Subject are cut with
// substringRange(…,0,15) and (…,0,70) before escaping, and date and time are joined with a space
// before formatDateTime.
write(out, "<Result SN=\""+numrows+"\"\n \t\t\t\t\tID=\""+escapeXml(messages.getString("ID"))+"\" \n \t\t\t\t\tStatus=\""+escapeXml(messages.getString("Status"))+"\" \n \t\t\t\t\tSenderID=\""+escapeXml(messages.getString("SenderID"))+"\" \n \t\t\t\t\tName=\""+escapeXml(substringRange(messages.getString("Name"),0,15))+"\" \n \t\t\t\t\tDateTime=\""+escapeXml(formatDateTime(messages.getString("DateTime")+" "+messages.getString("DateTime_")))+"\" \n \t\t\t\t\tSubject=\""+escapeXml(substringRange(messages.getString("Subject"),0,70))+"\" \n \t\t\t\t\t\n \t\t\t\t/>\t" ); 
}
// numrows counts only the rows this limited query returned, so TotalMemos is the count on the
// current page, not all matches.
write(out, "  <Totals TotalMemos=\""+formatCount(numrows)+"\"/>\n         </data>\n");

        messages.release();
break;

}

}//==============End:PageCodeContent=================   

        }
    }
