package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns map here, including .jsp and .php forms, so links written with either
 * extension reach this servlet.
 */
@WebServlet(urlPatterns = {"/User_TodoViewVisualframe", "/User_TodoViewVisualframe.jsp",  "/User_TodoViewVisualframe.php"}, name = "User_TodoViewVisualframe")
public class TodoCalendarServlet extends BaseServlet {

  @Override
  public String getServletInfo() {
    return "Servlet/Page User_TodoViewVisualframe";
  }

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {

    String ur = "";
    // Read before any output; it prefixes the calendar element id so the id differs per script
    // name.
    String scriptName = getScriptName(request);



    PrintWriter out = response.getWriter();
    setCacheHeaders(request, response);
    // Both checks run before the first write, so no page markup precedes them.
    checkLogin(request, response, session, dbConnection);
    checkPermission(request, response, session, dbConnection,"48",true);


// The doctype and the head opening are written before the include, so the included stylesheet
// markup lands inside head.
write(out, " <!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"" +
"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
" <html>\n" +
" <head>\n");
include(request,response, dbConnection, "/fullcalender_css.jsp");
write(out, "  <script type='text/javascript'>\n" +
" \t\t\n" +
" \t$(document).ready(function() {\n" +
" \t\n" +
" \t\t\n" +
" \t\t\n" +
" \t\t$('#"+scriptName+"calendar').fullCalendar({\n" +
" \t\t\theader: {\n" +
" \t\t\t\tleft: 'prev,next today print',\n" +
" \t\t\t\tcenter: 'title',\n" +
" \t\t\t\tright: 'month,agendaWeek,agendaDay'\n" +
" \t\t\t},\n" +
" \t\t\teditable: true,\n" +
" \t\t\ttheme: true,\n" +
" \t\t\tdefaultView: 'agendaWeek',//agendaDay month\n" +
" \t\t\teventDrop: function(event, delta) {\n" +
" \t\t\t\t//alert(event.id+' '+event.title + ' was moved ' + delta + ' days\\n' +\n" +
" \t\t\t\t\t//'(should probably update your database)');\n" +
" \t\t\t\t\t\n" +
" \t\t\t\t\t//YYYY-MM-DD HH:MM:SS\n" +
" \t\t\t\t\tstart=event.start;\n" +
" \t\t\t\t\tend=event.end;\n" +
" \t\t\t\t\t\n" +
" \t\t\t\t\t//startdatedata=start.getUTCFullYear()+'-'+(start.getUTCMonth()+1)+'-'+start.getUTCDate()+' '+start.getUTCHours()+':'+start.getUTCMinutes()+':'+start.getUTCSeconds();\n" +
" \t\t\t\t\t//enddatedata=end.getUTCFullYear()+'-'+(end.getUTCMonth()+1)+'-'+end.getUTCDate()+' '+end.getUTCHours()+':'+end.getUTCMinutes()+':'+end.getUTCSeconds();\n" +
" \t\t\t\t\t\n" +
" \t\t\t\t\tstartdatedata=start.getFullYear()+'-'+(start.getMonth()+1)+'-'+start.getDate()+' '+start.getHours()+':'+start.getMinutes()+':'+start.getSeconds();\n" +
" \t\t\t\t\tenddatedata=end.getFullYear()+'-'+(end.getMonth()+1)+'-'+end.getDate()+' '+end.getHours()+':'+end.getMinutes()+':'+end.getSeconds();\n" +
" \t\t\t\t\t\n" +
" \t\t\t\t\t\n" +
" \t\t\t\t\t//alert(event.id+' ' +event.title + ' was moved ' + delta + '' +event.start+' '+event.end+' '+\t'(should probably update your database to  statDate:'+startdatedata+', stopDate:'+enddatedata+') ');\n" +
" \t\t\t\t\t$.get('User_TodoViewVisual.jsp?save=1&ID='+event.id+'&startDateTime='+startdatedata+'&stopDateTime='+enddatedata,{}\n" +
" \t\t\t\t,function(data)\n" +
" \t\t\t\t{\n" +
" \t\t\t\t\t\t\t\talert('TODO:\\n\\n'+event.title+'\\n\\n has been updated');\n" +
" \t\t\t\t}\n" +
" \t\t\t\t);\n" +
" \t\t\t},\n" +
" \t\t\teventResize: function(event,delta) {\n" +
" \t\t\tstart=event.start;\n" +
" \t\t\t\t\tend=event.end;\n" +
" \t\t\t\t//\tstartdatedata=start.getUTCFullYear()+'-'+(start.getUTCMonth()+1)+'-'+start.getUTCDate()+' '+start.getUTCHours()+':'+start.getUTCMinutes()+':'+start.getUTCSeconds();\n" +
" \t\t\t\t\t//enddatedata=end.getUTCFullYear()+'-'+(end.getUTCMonth()+1)+'-'+end.getUTCDate()+' '+end.getUTCHours()+':'+end.getUTCMinutes()+':'+end.getUTCSeconds();\n" +
" \t\t\t\t\t\tstartdatedata=start.getFullYear()+'-'+(start.getMonth()+1)+'-'+start.getDate()+' '+start.getHours()+':'+start.getMinutes()+':'+start.getSeconds();\n" +
" \t\t\t\t\tenddatedata=end.getFullYear()+'-'+(end.getMonth()+1)+'-'+end.getDate()+' '+end.getHours()+':'+end.getMinutes()+':'+end.getSeconds();\n" +
" \t\t\t\t\t\n" +
" \t\t\t\t//alert(event.id+' ' +event.title + ' was moved ' + delta + '' +event.start+' '+event.end+' '+\t'(should probably update your database to  statDate:'+startdatedata+', stopDate:'+enddatedata+')');\n" +
" \t\t\t\t$.get('User_TodoViewVisual.jsp?save=1&ID='+event.id+'&startDateTime='+startdatedata+'&stopDateTime='+enddatedata,{}\n" +
" \t\t\t\t,function(data)\n" +
" \t\t\t\t{\n" +
" \t\t\t\talert('TODO:\\n\\n'+event.title+'\\n\\n has been updated');\n" +
" \t\t\t\t}\n" +
" \t\t\t\t);\n" +
" \t\t\t},\n" +
" \t\t\tevents: \"User_TodoView.jsp?json=1\",\n" +
" \t\t\tstartParam:\"startDate\",\n" +
" \t\t\tendParam:\"stopDate\",\n" +
" \t\t\t\n" +
" \t\t});\n" +
" \t\t\n" +
" \t});\n" +
" \n" +
" </script>\n" +
" <style type='text/css'>\n" +
" \n" +
" \tbody {\n" +
" \t\tmargin: 0;\n" +
" \t\tpadding: 0;\n" +
" \t\ttext-align: center;\n" +
" \t\tfont-size: 14px;\n" +
" \t\tfont-family: \"Lucida Grande\",Helvetica,Arial,Verdana,sans-serif;\n" +
" \t\t}\n" +
" \n" +
" \t#"+scriptName+"calendar {\n" +
" \t\twidth: 100%;\n" +
" \t\theight:100%;\n" +
" \t\tmargin: 0 auto;\n" +
" \t\t}\n" +
" \n" +
" </style>\n" +
" \n" +
" </head>\n" +
" <body>\n" +
" \n" +
" \t\t\t\t\t\n" +
"                      \n" +
"                      \n" +
"                    \n" +
" \n" +
" <div id='"+scriptName+"calendar'></div>\n" +
" \n" +
"                      \n" +
" \n" +
" </body>\n" +
" </html>\n" +
"");

  }
}
