/*
 * Generates the JavaScript that drives a privilege checkbox popup, with every function name and
 * element id prefixed by the cleaned `scriptname` request parameter. Both renderers in this
 * document load this script from `Admin_UserAccessPop_js.jsp?scriptname=...` and build the
 * matching markup. On load the script turns each `table.span_userpref_apply` inside the
 * `<scriptname>accesspop` div into a tab, unless the tab container already has `ui-tabs`. It then
 * checks the boxes listed in the `<scriptname>Access` element. After that, every click on an
 * `.acc` box rebuilds that list, so the element and the boxes stay in step.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the script behind the access privileges popup.
 */
@WebServlet(name = "Admin_UserAccessPop_js", urlPatterns = {"/Admin_UserAccessPop_js", "/Admin_UserAccessPop_js.jsp", "/Admin_UserAccessPop_js.php"})
public class AccessPopupScriptServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection dbConn, UserSession userObj) throws IOException {
        String scriptname = "";
        scriptname = getScriptName(req);
        PrintWriter out = res.getWriter();
        setCacheHeaders(req, res);
        // Stores the cleaned `scriptname` parameter and then reads it back, so only identifier
        // characters reach the generated code. For example, `my-page<1>` becomes `mypage1`.
        setScriptName(req, identifierChars(getHtmlParamRaw(req, "scriptname")));
        scriptname = getScriptName(req);
        // With `scriptname` equal to `emp`, this emits `empinit`, `empgrantall`, `empdenyall`,
        // `empconstructaccess` and `empshowgranted`. It reads the ids `empaccesspop`,
        // `empaccesstabul` and `empAccess`, and expects checkbox ids like `emp_priviliage_12`,
        // which is the form the renderers write. `init` takes the `Access` value, or the element's
        // `innerHTML` when the value is empty, and splits it on colons. In `3::7` the empty piece
        // is skipped, and any failure while checking a box goes to `writeDebug` while the loop
        // carries on. `constructaccess` joins the values of the checked boxes in document order,
        // for example `3:7`, and writes the result to `.value` only. `showgranted` does nothing.
        writeText(out, " //construct enabled privileges\n"
                + " \t $(\".acc\",$('#" + scriptname + "accesspop')).click(" + scriptname + "constructaccess);\n"
                + " \t$(document).ready(function(){ " + "" + scriptname + "init();\n "
                + "if(!$(\"#" + scriptname + "accesstabul\").hasClass('ui-tabs')){\n "
                + scriptname + "uldom=$('<ul  style=\"height: 30px;\"></ul>');"
                + " $(\"table.span_userpref_apply\",$('#" + scriptname + "accesspop')).each(function()\n"
                + "           {\n"
                + "               var ctable=$(this);\n"
                + " " + scriptname + "uldom.append('<li><a href=\"#'+ctable.attr('id')+'\"><span>'+$('.span_userpref_apply_title',ctable).text()+'</span></a></li>') \n"
                + "           }\n"
                + "           );\n"
                + " $(\"#" + scriptname + "accesstabul\").prepend('<div class=\"clear\"></div>');\n"
                + " $(\"#" + scriptname + "accesstabul\").prepend(" + scriptname + "uldom);\n"
                + "createUITAB('#" + scriptname + "accesstabul');\n"
                + " // alert('tab creation finished');\n"
                + "} \n"
                + "});\n"
                + " \n"
                + " \n"
                + " \n"
                + " function " + scriptname + "grantall(dclass)\n"
                + " {\n"
                + " $('.'+dclass,$('#" + scriptname + "accesspop')).each(function(){ this.checked=true; });\n"
                + " //$('.'+dclass).checked=true;\n"
                + "" + scriptname + "constructaccess();\n"
                + " }\n"
                + " \n"
                + " function " + scriptname + "denyall(dclass)\n"
                + " {\n"
                + " $('.'+dclass,$('#" + scriptname + "accesspop')).each(function(){ this.checked=false; });\n"
                + " //$('.'+dclass).checked=false;\n"
                + "" + scriptname + "constructaccess();\n"
                + " }\n"
                + " \n"
                + " function " + scriptname + "init()\n"
                + " {\n"
                + "//alert($$('" + scriptname + "Access').value);\n"
                + " if($$('" + scriptname + "Access'))\n"
                + "  {\n"
                + "  var access=\"\";\n"
                + " if($$('" + scriptname + "Access').value)  access=$$('" + scriptname + "Access').value;\n"
                + "  \telse  access=$$('" + scriptname + "Access').innerHTML;\n"
                + " \t\n"
                + " \t\tif( access!=\"\")\n"
                + " \t\t{\n"
                + " \t\t//alert(access);\n"
                + " \t\taccess=$.trim(access);\n"
                + " \t\taccess=access.replace(\" \",\"\");\n"
                + "if( access==\"\") return;\n"
                + " \t\t\tarr=access.split(\":\");\n"
                + " \t\t\tj=arr.length;\n"
                + " \t\t\tis9=false;\n"
                + " \t\t\t \t \n"
                + " \t\t\t\t for ( i = 0; i < j; i++) {\n"
                + "try{"
                + "                              if(arr[i]=='') continue;"
                + " \t\t\t\t$$(\"" + scriptname + "_priviliage_\"+arr[i]).checked=true;  \n"
                + "}catch(exception){ writeDebug(exception+' '+i+' '+arr[i]);}"
                + " \t\t\t\t }\n"
                + " \t\t\t \n"
                + " \t\t\t \t " + scriptname + "showgranted();\n"
                + " \t }\n"
                + " \t \n"
                + " \n"
                + " \t\n"
                + "  }\n"
                + " }\n"
                + " function " + scriptname + "constructaccess()\n"
                + " {\n"
                + " var access=\"\";\n"
                + " $(\".acc:checked\",$('#" + scriptname + "accesspop')).each(function(){\n"
                + "  if(access==\"\") access=\"\"+this.value; \n"
                + "  else access+=\":\"+this.value; \n"
                + "  });\n"
                + "  \n"
                + "  \n"
                + " //alert(access);\n"
                + " if($$('" + scriptname + "Access'))\n"
                + " \t\t  {\n"
                + " \t\t \n"
                + " \t\t//  if($$('" + scriptname + "Access').value) $$('" + scriptname + "Access').value = access;\n"
                + " \t\t  // \telse $$('" + scriptname + "Access').innerHTML =access;\n"
                + "$$('" + scriptname + "Access').value = access;\n"
                + " \t\t  }\n"
                + " \t\t  \n"
                + " //alert($$$('Access'));\n"
                + "" + scriptname + "showgranted();\n"
                + " \t\t   \n"
                + " }\n"
                + " \n"
                + " function " + scriptname + "showgranted()\n"
                + " { return}\n"
        );

    }

    /**
     * Keeps only the characters that may form part of a script identifier.
     */
    private static String identifierChars(String value) {
        // A missing parameter stays null rather than becoming an empty string.
        if (value == null)
            return null;
        // The input length is an upper bound, because characters are only ever dropped.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // `Character.isLetterOrDigit` also accepts non-ASCII letters and digits such as `é`,
            // as well as `_` and `$`. Every other character, including spaces, quotes and hyphens,
            // is removed.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '$')
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserAccessPop_js";
    }
}
