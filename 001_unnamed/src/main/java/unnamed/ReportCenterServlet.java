/*
 * Renders the custom report centre page: a heading in SDI mode, client-side scripts, an optional
 * email form, and the ReportCenter container between two "Add editable text" links. The email form
 * appears only when permission "82" passes and the user's access level is 1. It posts multipart
 * data to User_Mailexec.jsp. Before submitting, its validator fills a hidden body field with the
 * URL-encoded printable HTML of the topmost MDI window. Each link adds an editor frame served by
 * reportcenteriframe.php. The renderHeader override also writes the layout and footer.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Servlet/Page reportcenter
 */
@WebServlet(name = "reportcenter",
         urlPatterns = { "/reportcenter", "/reportcenter.jsp", "/reportcenter.php" } )
public class ReportCenterServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession session) throws Exception {
        String onLoad="";
        String formID=getFormId(request);

        PrintWriter out=response.getWriter();
        writeHeader(request,response);
        checkAccess(request, response, session, dbConn);
        renderHeader(request,response,session,dbConn,"39",true);
        if(session.sdiInterface){

        write(out,"<h1  class=\"redcolor underline hideonprint\"> Custom Report Center</h1>\n");
        }
        // The formID prefix gives the validator and the hidden textarea matching names; formID
        // "F12" yields F12Validate and id "F12body". Submission is refused if preparePrint throws
        // or the encoded content is empty.
        write(out,("<script type=\"text/javascript\" class=\"hideonprint\"> function "+formID+"Validate()\n"+
            " {\n"+
            " \ttry{\n"+
            " \t$$('"+formID+"body').value=encodeURIComponent(MDI.topmost.preparePrint({}).html());\n"+
            " \t}catch (exception){\n"+
            " \treturn false;\n"+
            " \t}\n"+
            "  if ($$('"+formID+"body').value==\"\") {alert('No Content Provided');return false;}\n"+
            " \t//$$('mailcomposer').submit();\n"+
            " \treturn true;\n"+
            " }\n"+
            "function addeditableare(posi)"+"{"+
            "    adddatatoReportCenter('    <iframe class=\"reportcenteriframe\" printable=\"1\" name=\"reportcenteriframe'+MDI._nextZ()+'\"  src=\"reportcenteriframe.php\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"100\"  scrolling=\"auto\" >        </iframe>',posi);"+
           "}"+
            "</script>        "));
        // Both the permission check and an access level of exactly 1 are required; otherwise only
        // the links and the container are written.
        if(checkPermission(request,response,session,dbConn,"82",false,false)){
         if(session.getAccessLevel()==1){
         write(out,"             <form method=\"post\" responseMode=\"2\"  validator=\""+formID+"Validate\"   enctype=\"multipart/form-data\" action=\"User_Mailexec.jsp\" class=\"hideonprint\" >\n");
        writeHiddenFields(request,response);

         // When this setting is 1, the user can choose the sending account, with the personal
         // account preselected.
         if(session.getIntSetting("MailByUsersAcctEnabled")==1)
        {
               write(out," \n        <p>         Send Using <input name=\"SendUsing\" type=\"radio\" value=\"0\"/>Default E-Mail Account  &nbsp;&nbsp;&nbsp;&nbsp;<input name=\"SendUsing\" type=\"radio\" value=\"1\" checked />Personal E-Mail Account </p>");
        }
        write(out," \n"+
            " <input type=\"hidden\" name=\"CSSfiles\" value=\"1\"/>"+
            " \t\t\t      <p>To(separated by comma):\n"+
            "                 <textarea  name=\"To\" class=\"valid\" rows=\"1\" style=\"width:90%;\" errormsg=\"Enter Email Address\" ></textarea>\n"+
            "                 </p>                 \n"+
            "              \n"+
            "             \n"+
            " \n"+
            "               \n"+
            "               <p>Subject:\n"+
            "                  <input name=\"Subject\"  class=\"valid\" errmsg=\"Please Enter the Subject\" type=\"text\"  style=\"width:90%;\"  value=\"");
            // A Subject from the request pre-fills the field and is XML-escaped because it sits
            // inside the value attribute.
            if(isNotEmpty(getParam(request,"Subject"))){
                write(out,escapeXml(getRawParam(request,"Subject")));
            }
                write(out,"\"/>\n"+
            "                  \n"+
            "                 </p>\n"+
            "                 <div>\n"+
            " \n"+
            "                 <p>Attach Files:  <span class=\"link underline redcolor\" onclick=\"$('#filaAttdiv').append('<p><input name=\\'attach[]\\' type=\\'file\\' /><span class=\\'link underline redcolor\\' onclick=\\'$(this).parent().remove()\\'>Remove</span></p>')\">Attach File</span></p>\n"+
            "                 <div id=\"filaAttdiv\" style=\" width:100%; max-height:200px; overflow:auto\"></div>\n"+
            "                </div>\n"+
            "     \n"+
            "                 <textarea id=\""+formID+"body\" name=\"body\"  style=\"display:none\"></textarea>\n"+
            "                 \n"+
            "                 <div class=\"right\"  >\n"+
            "                 <input type=\"submit\" class=\"Button\"  value=\"Send Email\"   />\n"+
            "                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"+
            "              \n"+
            "                 </div>\n"+
            "             </form>\n");
         }
        }

      write(out,"<h3 class=\"hideonprint redcolor underline\"> <a href=\"#\" onclick=\"addeditableare(1)\">Add editable text</a></h3>"
              + "<div id=\"ReportCenter\"></div>"
              + "<h3 class=\"hideonprint redcolor underline\"><a href=\"#\" onclick=\"addeditableare(0)\">Add editable text</a></h3>");
    }


    /** The basic interface opens the centre as a page of its own: after the module check, its layout and (at its end) footer. */
    @Override
    protected boolean renderHeader(HttpServletRequest request, HttpServletResponse response, UserSession session, DatabaseConnection dbConn, String code, boolean show) {
        // The base result is returned unchanged, and the layout and footer calls run whichever way
        // it came out.
        boolean allowed = super.renderHeader(request, response, session, dbConn, code, show);
        writeLayoutIfBhtml(request, response, session, dbConn);
        writeFooterIfBhtml(request, response, session, dbConn);
        return allowed;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page reportcenter";
    }


}
