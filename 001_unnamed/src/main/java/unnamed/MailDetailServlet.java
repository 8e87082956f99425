/*
 * Shows the session user's received memos as HTML blocks in one of two modes chosen by the
 * outputMode request attribute. Mode 0 draws a search form (sender, subject, date range,
 * ignore-date checkbox) that targets the prefixed datatarget div and names IMail_view2.xsl. Mode 1
 * runs the search and writes one small table per matching message. Every query is restricted to
 * ReceiverID equal to the session's user id. Each optional filter is added only when it has a
 * value, and, unlike the XML list page, no paging limit is applied.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "IMail_view2", urlPatterns = {"/IMail_view2", "/IMail_view2.jsp", "/IMail_view2.php"})
public class MailDetailServlet extends BaseServlet
    {
    @Override
    public String getServletInfo()
        {
        return "Servlet/Page IMail_view";
        }

    // Doubles backslashes and single quotes, so O'Neil becomes O''Neil inside the quoted SQL
    // literal; a null value throws NullPointerException.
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
write(out, "  <form  method=\"post\" class=\"right\" xslt=\"IMail_view2.xsl\" target=\"");
write(out, _p);
write(out, "datatarget\">\n");
write(out, " <label>  SenderID\n");
write(out, " <input name=\"SenderID\" type=\"text\"  size=\"10\" value=\"");
// Echoing the submitted SenderID and Subject keeps the user's last search in the fields when the
// form is redrawn.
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

//================PrintResult: Print Result inform of HTML===================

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
// The user id is concatenated without quotes, so it is compared as a number.
String sqlquery = "SELECT * FROM `message` where `ReceiverID`="+session.getUserId()+"";
if( isNotBlank( sender )){
sqlquery+= " and  `SenderID` = '"+quoteSql(sender)+"'";
}

if( isNotBlank( subject )){
// Wildcards on both sides make this a substring match: pay matches Re: payment. quoteSql leaves %
// and _ untouched, so typed ones still act as wildcards.
sqlquery+= " and   `Subject` LIKE '%"+quoteSql(subject)+"%' ";
}

// The date range from startDate and endDate is applied unless the nodate checkbox, which posts 1,
// is checked. With it checked, messages of any date match.
if( ! isChecked(  getParam(request, "nodate")  )  ){
sqlquery+= " and   `DateTime` BETWEEN '"+quoteSql(stdatetime)+"' and '"+quoteSql(endatetime)+"'";
}

QueryResult messages = db.query(sqlquery) ;
int numrows=0 ;
int bgcolor = 0 ;
while(messages.next()){
if( bgcolor == 1){
bgcolor = 0 ; 
}else{
bgcolor=1;
}
numrows++;
// SenderID, Name and Subject are XML-escaped; DateTime and DateTime_ are joined with a space. The
// last row holds encodeUrl of ClientResPath + /ClientRes/ + Path, so ClientResPath files and Path
// a/b.txt give encodeUrl("files/ClientRes/a/b.txt").
write(out, "  <br/> \n \t\t\t\t\t <div  class=\"scrolldiv\">  \n \t\t\t\t\t        <table class=\"advtablesorter\"  width=\"100%\" align=\"left\" > \n \t\t\t\t\t       <tr > <td >SenderID</td><td>"+escapeXml(messages.getString("SenderID"))+"</td></tr > \n \t\t\t\t\t      <tr >   <td  >Name</td><td>"+escapeXml(messages.getString("Name"))+"</td></tr > \n \t\t\t\t\t      <tr >   <td  >Subject</td><td>"+escapeXml(messages.getString("Subject"))+"</td></tr > \n \t\t\t\t\t       <tr >  <td  >Date/Time</td><td>"+messages.getString("DateTime")+" "+messages.getString("DateTime_")+"</td></tr > \n \t\t\t\t\t       <tr >  <td  colspan=\"2\">"+encodeUrl(""+session.settings.get("ClientResPath")+"/ClientRes/"+messages.getString("Path")+"")+"</td></tr > \n \t\t\t\t\t    </table>\n \t\t\t\t\t   </div>        \n \t\t\t\t\t<div class=\"clear\"></div>  \n \t\t\t\t\t" ); 
}

        // The result is released only after the loop has consumed every row.
        messages.release();
break;

}

}//==============End:PageCodeContent=================   

        }
    }
