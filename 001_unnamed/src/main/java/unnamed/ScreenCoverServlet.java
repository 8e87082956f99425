/*
 * Serves a full-screen cover page: it picks one .htm file under res/screen, writes its content,
 * then adds a fixed bar with a screen selector, a close button and a logout button, plus a company
 * box with the application name, version and build number. The default screen "__default.htm" is
 * used when it exists; otherwise a random listed file is used. A "choice" parameter overrides
 * either, but only when it exactly matches a listed name. Unlike the other pages, no header or
 * access check runs here.
 */
package unnamed;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Random;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Servlet/Page screencover
 */
@WebServlet(name = "screencover",
         urlPatterns = { "/screencover", "/res/screen/screencover.jsp", "/res/screen/screencover.php" } )
public class ScreenCoverServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession session) {

        PrintWriter out=response.getWriter();
        File dir = new File(resolvePath(getServletContext(),"res/screen/"));
        ExtensionFilter exFiter=new ExtensionFilter();
        exFiter.setSuffix(".htm");
        String[] children=dir.list(exFiter);
        String choice=null;
        File defaultscreen = new File(resolvePath(getServletContext(),"res/screen/__default.htm"));
        if(defaultscreen.exists()){
            choice = defaultscreen.getName();
        }
        // A random pick happens only when there is no default; with three files, nextInt(3)
        // returns an index from 0 to 2.
        if(choice==null&& children.length>0)
                choice = children[new Random().nextInt(children.length)];
        if(isNotEmpty(getParamOrEmpty(request,"choice"))){
                String requested =getParamValue(request,"choice");
                // List.contains compares exactly and with case, so a value such as "../x.htm", or
                // a name in another case, is ignored and the earlier choice stays.
                if(requested!=null && Arrays.asList(children).contains(requested))
                        choice = requested;
        }
        if(choice!=null){
            writeFileContentEx(out,"res/screen/"+choice, true);
        }

        // Changing the select submits the form by GET to screencover.jsp, which reloads the page
        // with the new "choice".
        write(out,   "<style>\n" +
        "   form,select {display:inline; clear:none;float: left;}" +
        "\t\t.diva{ top: 1px;\n" +
        "    display: block;\n" +
        "    float: left;\n" +
        "    position: fixed;\n" +
        "    right: 20px;\n" +
        "    z-index: 1000;}\n" +
        "\t\t.press-it-btn {\n" +
        "\t\t\t\n" +
        "\t\t\t \n" +
        "\t\t\twidth: 120px; height: 30px;\n" +
        "\t\t\tfont-size:15px;\n" +
        "\t\t\ttext-decoration:none;\n" +
        "\t\t\tfloat:left;\n" +
        "\t\t\t}\n" +
        "\t\t\t\n" +
        "\t\t\ta { outline: none; } \n" +
        "\t\t</style>\n" +
        "\t\t<div class=\"diva\">\n" +
        "<form action=\"screencover.jsp\" method=\"GET\">" +
        "        <input style=\"display:none\"  id=\"firetext\" value=\""+session.getCompanyName()+"\" />"
        + "        <select name=\"choice\" onchange=\"this.form.submit()\">");
          if(children.length>0)
          for (String child:children) {

                write(out,  "                   <option "+((choice.equalsIgnoreCase(child))?"selected":"")+" value=\""+child+"\">"+child+"</option>");
            }
         // CLOSE ME removes the .screenanim elements from the top window. LOGOUT goes up two
         // levels from res/screen/, so from /res/screen/screencover.jsp it reaches /logout.jsp.
         write(out,   "         </select></form>" +
        "        \t\t<a class=\"press-it-btn\" href=\"#\" onclick=\"top.$('.screenanim').remove();\"><button class=\"press-it-btn\"> CLOSE ME</button></a>\n" +
        "\t\t<a class=\"press-it-btn\" href=\"#\" onclick=\"top.location='../../logout.jsp'\"><button class=\"press-it-btn\"> LOGOUT</button></a>\n" +
        "\t\t</div>");
         write(out,  "        <style>" +
        "        .companyinfo{position: fixed; bottom:10px; right:10px; text-align:center; color:#fff; font-weight:bolder;}" +
        "        h1{margin-bottom:2px;}" +
        "        h5{margin:2px;}" +
        "        </style>" +
        "        <div class=\"companyinfo\">" +
        "        <h1>"+session.getCompanyName()+"</h1>" +
        (!session.getCompanySlogan().isEmpty()?"        <h5><em>("+session.getCompanySlogan()+")</em></h5>":"")+"        <br/>"+
        "        " +
        "        <h3>"+appName+" "+version+ "."+
                buildNumber+ " </h3>" +
        "        </div>");
        
    }


    @Override
    public String getServletInfo() {
        return "Servlet/Page screencover";
    }


}
