/*
 * Renders the form for registering one fixed asset. It writes the page chrome, an import link
 * shown only to user ID 1, and a multipart form posting to Fin_FixedAssetsRegexec.jsp, whose input
 * names match the parameters that handler reads. Select values are stored as posted, except that
 * the handler forces Method to -1 when ApprDepr is 0.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/Fin_FixedAssetsReg", "/Fin_FixedAssetsReg.jsp",
    "/Fin_FixedAssetsReg.php" },
    name = "Fin_FixedAssetsReg")
public class FixedAssetsRegisterPage extends BaseServlet {
    @Override
    @SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response,
        final DatabaseConnection connection, final UserSession session) {
        // The script name is passed to the location and department selects written further down.
        String scriptName = getScriptName(request);
        final PrintWriter writer = response.getWriter();

        setCacheHeaders(request, response);
        writeNavigation(request, response, session, connection);
        // Access code 222 is the same one required by the handler and by the import page.
        checkAccess(request, response, session, connection, "222", true);
        setCacheHeaders(request, response);
        // The sidebar, heading, title bar and menu are all written before the form body.
        writeSidebar(request, response, session, connection);

        writeText(writer,
            "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Register Fixed Asset</h1>\n");
        writeTitleBar(request, response, session);
        writeMenu(request, response, session);
        writeText(writer,
            "                        \n                        \n");
        // Only user ID 1 sees the link to the import page, and everyone else gets an empty string.
        writeText(writer, (session.getUid() == 1 ?
            "            <p class=\"left\">  <a    href=\"Fin_FixedAssetsReg_Import.php\" title=\" Import Data from an Excel or CSV document\"><img   src=\"res/images/ico_import.gif\" alt=\"\"/>       Import Data </a>        </p>              \n"
            : ""));
        // multipart/form-data is needed for the Photo file input, which the handler saves through
        // its upload helper.
        writeText(writer,
            new StringBuilder().append("                  <form method=\"post\" responseMode=\"2\"    ")
                .append("style=\"text-align:right\" action=\"Fin_FixedAssetsRegexec.jsp\" enctype=\"multipart/form-data\"  >\n")
                .append("\n")
                .append("                     \n")
                .toString());

        writeFooterScripts(request, response);

        // The handler honours the submitted LocationID only for users with access code 35, and a
        // blank department falls back to the session's.
        writeLocationSelect(writer, session, scriptName);
        writeDeptSelect(writer, session, scriptName);
        // Catalog No may be left empty, in which case the handler builds one after the insert. The
        // inline script cancels the Enter key (code 13) in the serial number field, so pressing
        // Enter there does not submit the form.
        writeText(writer,
            "                       \n                 <label>Catalog No(eg COY/LOCA/COMP/123): <input name=\"CatalogNo\"  errmsg=\"\" type=\"text\"  maxlength=\"40\" /></label>\n"
                + "                <label>Classification(eg Computers,Buildings): <input name=\"AssetClass\"  type=\"text\"  maxlength=\"40\" /></label>\n"
                + "                <label>Make/Model (e.g LG Plasma TV L23456): <input name=\"MakeModel\"  errmsg=\"\" type=\"text\"  maxlength=\"100\" /></label>\n"
                + "                <label>Manufacturer's Serial Number/Barcode: <input name=\"ManufacturerSN\" class=\"prevententerkey\" errmsg=\"\" type=\"text\"    maxlength=\"40\" /></label>\n"
                + "<script>$('input.prevententerkey').bind('keypress keydown keyup', function(e){ if(e.keyCode == 13) { e.preventDefault(); } });</script>"
                + "               <label>Vendor/Supplier: <input name=\"Vendor\"  type=\"text\" maxlength=\"40\"   /></label>\n"
                + "            \t<label>DatePurchased:\n");
        // The date field is named DatePurchased, and the handler rejects the post when it is
        // blank.
        writeDateField(request, response, "DatePurchased", "-1", "");

        // The handler requires Amount, life span and salvage value. ApprDepr offers 0, -1 and 1.
        // Method values -1, 0, 2, 3, 4 and 5 are stored as posted, and the view page later turns
        // them into names with depreciationName.
        writeText(writer, new StringBuilder()
            .append("                    </label>\n")
            .append("              \n")
            .append("\n")
            .append("               <label>Acquisition Cost(Amount): ").append(session.getCurrencyHtmlEntity())
            .append("<input name=\"Amount\" class=\"numeric valid\" errmsg=\"Enter the amount \"  type=\"text\"   maxlength=\"20\" /></label>\n")
            .append("                 <label>Value Appreciates/Depreciates:\n")
            .append("               <select name=\"ApprDepr\" >\n")
            .append("                <option value=\"0\">Not Applicable</option>\n")
            .append("                 <option value=\"-1\">Depreciates</option>\n")
            .append("                  <option value=\"1\">Appreciates</option>\n")
            .append("               \n")
            .append("               \n")
            .append("               </select> </label>\n")

            .append("               <label>Appreciation/Depreciation Method:\n")
            .append("               <select name=\"Method\" >\n")
            .append("                 <option value=\"-1\">Not Applicable</option>\n")
            .append("                 <option value=\"0\" >SLN(Straight Line Depreciation)</option>\n")
            .append("                 <option value=\"2\">DDB (Double Declining Balance)</option>\n")
            .append("                 <option value=\"3\">SYD (Sum-of-years Digits Depreciation)</option>\n")
            .append("                 <option value=\"4\" >SLA(Straight Line Appreciation)</option>\n")
            .append("                 <option value=\"5\">DIB (Double Increasing Balance)</option>\n")
            .append("               </select> </label>\n")

            .append("                <label>Estimated Life Span in years: <input name=\"UsefullLIfeSpanYears\" type=\"text\" class=\"numeric valid\"  maxlength=\"4\" /></label>\n")
            .append("               <label>Estimated Salvage Value: ").append(session.getCurrencyHtmlEntity())
            .append("<input name=\"SalvageValue\" class=\"numeric valid\"  type=\"text\"   maxlength=\"20\" /></label>\n")
            .append("               <label>Remarks :<textarea    errmsg=\"\" name=\"Remarks\" rows=\"3\"  ></textarea></label>\n")
            .append("                \n")
            .append("              <label>Picture(File size not morethan 500KB): <input name=\"Photo\" type=\"file\"      /></label>\n")
            .append("              \n")
            .append("              \n")
            .append("                                \n")
            .append("                <div class=\"right\"  >\n")
            .append("                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n")
            .append("                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n")
            .append("                </div>\n")
            .append("            </form>\n")
            .toString());
        writeFooterIfBhtml(request, response, session, connection);
    }

    @Override
    public String getServletInfo() {
        // This returns a descriptive string only; request routing comes from the @WebServlet
        // patterns above.
        return "Servlet/Page Admin_UserCreate";
    }
}
