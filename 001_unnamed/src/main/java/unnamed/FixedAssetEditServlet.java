/*
 * Builds the edit form for one fixed-asset record, filled in from the database, which posts to
 * Fin_FixedAssetsEditexec.jsp. The record is looked up by ID, or by SUID when ID is empty. Users
 * without access 35 get an extra LocationID condition, so only their own location's records match.
 * When nothing matches, a session error is set and the user is redirected back before the header
 * is written. The form is split into two tabs, asset information and picture, whose element ids
 * start with the prefix from createTabPrefix and which the createUITAB script at the end turns
 * into tabs.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_FixedAssetsEdit", urlPatterns =
        {
                "/Fin_FixedAssetsEdit",
                "/Fin_FixedAssetsEdit.jsp",
                "/Fin_FixedAssetsEdit.php"
        })
public class FixedAssetEditServlet extends BaseServlet {

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {

//-------------------- BEGIN DECLARATIONS -------------------------------

        String pagetitle = "";

//-------------------- END DECLARATIONS -------------------------------
        String prefix = createTabPrefix(request);

        // A single writer is taken once and used for every write call below.
        PrintWriter out = response.getWriter();

        prepareResponse(request, response);
        initPage(request, response, session, db);

//------------ BEGIN PROCESS REQUEST -----------------------------------------------------------
        requirePermission(request, response, session, db, "223", true);
        // ID comes from the request. SUID is the field name the form itself uses for the record
        // id, so either name can reach this page.
        String idkey = getParameter(request, "ID");
        if (isEmpty(idkey)) {
            idkey = getParameterOrDefault(request, "SUID");
        }

        Map<String, String> conditions = new HashMap<String, String>();
        // With neither ID nor SUID given, no ID condition is added and the first row the query
        // returns is the one shown for editing.
        if (isNotEmpty(idkey)) {
            conditions.put("ID", idkey);
        }
        // Without access 35 only records of the user's own location can be edited
        if (!session.hasAccess("35")) {
            conditions.put("LocationID", "" + session.getLocationId());
        }

        // SqlBuilder's text follows the SELECT keyword, so it must begin with the column list. The
        // map can hold ID, LocationID, both or neither.
        String sql = "SELECT " + SqlBuilder.buildFixedAssetsQuery(conditions);
        QueryResult rs = db.executeQuery(sql);
        // Only the first row is read.
        rs.next();
        // An empty ID is treated as no match, whether the record is unknown or filtered out by
        // location. The result set is released on this path as well as after the page content.
        if (isEmpty(rs.getString("ID"))) {
            session.setError("Fixed Asset Record Not Found, Or you cannot edit this Fixed Assets Record");
            redirectBack(request, response, session);
            rs.release();
            stopProcessing();
        }
//------------ END PROCESS REQUEST -----------------------------------------------------------
        writeHeader(request, response, session, db);

        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Edit  Fixed Asset</h1>\n");
        writeMenu(request, response, session);

        writeTopBar(request, response, session);

        // The form uses multipart encoding because it carries the photo file input. The exec page
        // reads every field through its upload helper for the same reason.
        write(out, "                        \n"
                + "                        \n"
                + "                  <form method=\"post\" responseMode=\"1\"   style=\"text-align:right\" action=\"Fin_FixedAssetsEditexec.jsp\" enctype=\"multipart/form-data\"  >\n\n"
                + "                     \n");

        writeFooterSection(request, response);

//------------ EDIT FORM ---------------------------------------------------------

        write(out, "<div id=\"" + prefix + "tabul\">"
                + "<ul  style=\"height: 30px;\">"
                + "<li><a href=\"#" + prefix + "tab1\"><span>Asset Information</span></a></li> "
                + "<li><a href=\"#" + prefix + "tab2\"><span>Picture</span></a></li> "
                + "</ul> ");
        // The first tab holds every text and select field, and the second holds the picture.
        write(out, "     <div id=\"" + prefix + "tab1\">\n");

        write(out, ""
                + "\n"
                + "                                \n"
                + "    <label>  Fixed Asset ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + rs.getString("ID") + "\" id=\"SUID\" />             </label>\n"
                + "    <p>Status(enable/disable):<input name=\"Status\" type=\"checkbox\" value=\"1\"");

        // The checkbox's value is 1 and it is pre-checked when the stored status is 1. Unchecking
        // it makes the exec page store 0.
        if (rs.getByte("Status") == 1) {
            write(out, " checked ");
        }

        write(out, "     /> </p>\n "
                + "\n");
        // The location and department selects are written by helpers that receive the stored
        // LocationID and DeptID.
        writeLocationSelect(out, session, prefix, rs.getString("LocationID"));

        writeDeptSelectWithLabel(out, session, prefix, rs.getString("DeptID"));
        // The inline script cancels Enter keystrokes in the serial-number field, so pressing Enter
        // there does not submit the form.
        write(out, ""
                + "                       \n"
                + "                <label>Catalog No(eg COY/LOCA/COMP/123): <input name=\"CatalogNo\"  errmsg=\"\" type=\"text\" value=\"" + escapeStoredText(rs.getString("CatalogNo")) + "\"  maxlength=\"40\" /></label>\n"
                + "\t\t <label>Classification(eg Computers,Buildings): <input name=\"AssetClass\"  type=\"text\"  maxlength=\"40\" value=\"" + escapeStoredText(rs.getString("AssetClass")) + "\" /></label>\n"
                + "                <label>Make Model(e.g LG Plasma TV L23456): <input name=\"MakeModel\"  errmsg=\"\"  type=\"text\"   maxlength=\"100\" value=\"" + escapeStoredText(rs.getString("MakeModel")) + "\" /></label>\n"
                + "                <label>Manufacturer's Serial Number/Barcode: <input name=\"ManufacturerSN\" class=\"prevententerkey\" errmsg=\"\" type=\"text\"    value=\"" + escapeStoredText(rs.getString("ManufacturerSN")) + "\" maxlength=\"40\" /></label>\n"
                + "<script>$('input.prevententerkey').bind('keypress keydown keyup', function(e){ if(e.keyCode == 13) { e.preventDefault(); } });</script>"
                + "               <label>Vendor/Supplier: <input name=\"Vendor\"  type=\"text\"   value=\"" + escapeStoredText(rs.getString("Vendor")) + "\" maxlength=\"40\" /></label>\n"
                + "            \t<label>Date Purchased:\n");
        // An empty purchase date is passed to writeDateField as "-1" instead of an empty string.
        String datevalue = rs.getString("DatePurchased");
        if (isEmpty(datevalue)) {
            datevalue = "-1";
        }
        // The field is named DatePurchased, which the exec page requires and rejects when empty.
        writeDateField(request, response, "DatePurchased", datevalue, "");
        write(out, "                    </label>\n"
                + "               <label>Acquisition Cost(Amount): " + session.getCurrencySymbol() + "<input name=\"Amount\" value=\"" + rs.getString("Amount") + "\" type=\"text\" class=\"numeric valid\"   maxlength=\"20\" /></label>\n"
                + "              <label>Value Appreciates/Depreciates:\n"
                + "               <select name=\"ApprDepr\" >\n"
                + "                <option value=\"0\""
        );

        // This is the same ApprDepr code list as the detail page, but here the select is named and
        // enabled, so the chosen code is posted.
        if (equalsValue(rs.getString("ApprDepr"), "0")) {
            write(out, " selected");
        }

        write(out, " >Not Applicable</option>\n"
                + "                 <option value=\"-1\"");

        if (equalsValue(rs.getString("ApprDepr"), "-1")) {
            write(out, " selected");
        }

        write(out, " >Depreciates</option>\n"
                + "                  <option value=\"1\" ");

        if (equalsValue(rs.getString("ApprDepr"), "1")) {
            write(out, " selected");
        }

        write(out, " >Appreciates</option>\n"
                + "               </select> </label>\n"
                + "               <label>Appreciation/Depreciation Method:\n"
                + "               <select name=\"Method\" >\n"
                + "                 <option value=\"-1\"");

        // Method codes -1, 0, 2, 3, 4 and 5 match the detail page. The exec page replaces the
        // chosen method with -1 whenever ApprDepr is 0.
        if (equalsValue(rs.getString("Method"), "-1")) {
            write(out, " selected");
        }

        write(out, " >Not Applicable</option>\n"
                + "                 <option value=\"0\"");

        if (equalsValue(rs.getString("Method"), "0")) {
            write(out, " selected");
        }

        write(out, " >SLN(Straight Line Depreciation)</option>\n"
                + "                 <option value=\"2\" ");

        if (equalsValue(rs.getString("Method"), "2")) {
            write(out, " selected");
        }

        write(out, ">DDB (Double Declining Balance)</option>\n"
                + "                 <option value=\"3\" ");

        if (equalsValue(rs.getString("Method"), "3")) {
            write(out, " selected");
        }

        write(out, ">SYD (Sum-of-years Digits Depreciation)</option>\n"
                + "                 <option value=\"4\" ");

        if (equalsValue(rs.getString("Method"), "4")) {
            write(out, " selected");
        }

        write(out, ">SLA (Straight Line Appreciation)</option>\n"
                + "                 <option value=\"5\" ");

        if (equalsValue(rs.getString("Method"), "5")) {
            write(out, " selected");
        }

        // Lifespan is in whole years with at most four characters. Cost and salvage value are
        // plain text inputs with the numeric class, each shown after the session currency symbol.
        write(out, ">DIB (Double Increasing Balance)</option>\n"
                + "               </select> </label>\n"
                + "                <label>Estimated Life Span in years: <input name=\"UsefullLIfeSpanYears\" type=\"text\" value=\"" + rs.getString("UsefullLIfeSpanYears") + "\" class=\"numeric valid\"  maxlength=\"4\" /></label>\n"
                + "               <label>Estimated Salvage Value: " + session.getCurrencySymbol() + "<input name=\"SalvageValue\" value=\"" + rs.getString("SalvageValue") + "\" type=\"text\" class=\"numeric valid\"  maxlength=\"20\" /></label>\n"
                + "               <label>Remarks:<textarea maxlength=\"150\" name=\"Remarks\"  errmsg=\"\" row2s=\"2\"  >" + escapeStoredText(rs.getString("Remarks")) + "</textarea></label>\n"
                + "              \n"
                + "</div>"
                + "<div id=\"" + prefix + "tab2\">");
        // The current photo is shown only when one is stored. Leaving the file input empty keeps
        // it, because the exec page sets Photo only when a new picture was saved.
        if (isNotEmpty(rs.getString("Photo"))) {
            write(out, "          <img  class=\"productimage dynamicimage\" src=\"getClientRes?ID=" + rs.getString("Photo") + "\"  alt=\"\"  />  ");
        }
        write(out, "              <label>Picture(File size not morethan 500KB): <input name=\"Photo\" type=\"file\"    /></label>\n"
                + "                        \n</div></div>                <div class=\"right\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");

        // createUITAB receives the prefixed tab list id and runs after all tab markup has been
        // written.
        write(out, "<script type=\"text/javascript\">\n"
                + "createUITAB('#" + prefix + "tabul');\n"
                + "\n"
                + " \n"
                + "\t\t\t\t\n"
                + "</script>\n");
//------------------------ END PAGE CONTENT DISPLAY -----------------------------------------------------

        rs.release();

//==============================FOOTER PART AND DISPOSE=============================================================
        writeFooter(request, response, session, db);

    }

    // Returns a fixed description string for the servlet container.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserEdit";
    }

}
