/*
 * Receives the multipart POST from the fixed-asset edit form and writes the submitted values back
 * to one row of the fixedassets table. After a permission check, a FileUploadServlet helper reads
 * the body and supplies each form value, plus a photo reference when a picture was uploaded.
 * Values are checked, given defaults, escaped and joined into a single UPDATE keyed on the SUID
 * field. Success or the first error ends up in the session as a message or error, the helper is
 * cleaned up either way, and writeResponseEnd closes the response.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_FixedAssetsEditexec", urlPatterns =
        {
                "/Fin_FixedAssetsEditexec",
                "/Fin_FixedAssetsEditexec.jsp",
                "/Fin_FixedAssetsEditexec.php"
        })
public class FixedAssetEditExecServlet extends BaseServlet {

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
//-------------------- BEGIN DECLARATIONS -------------------------------

        String sqlcondition = "";

//-------------------- END DECLARATIONS -------------------------------
        createTabPrefix(request);

        PrintWriter out = response.getWriter();

        prepareResponse(request, response);
        initPage(request, response, session, db);

//------------ BEGIN PROCESS REQUEST -----------------------------------------------------------
        requirePermission(request, response, session, db, "223", true);
//========================= BEGIN EXEC PROCESSING ==========================================================================
        FileUploadServlet uploadobj = new FileUploadServlet();
        // The helper is tied to this request before readBody and before any getFormValue or
        // savePhoto call.
        uploadobj.init(request, this);
        // This do/while(false) body runs exactly once, and in the shown code it is left only by
        // finishing or by an exception.
        do {
            try {
                readBody(request, response);
                String locationid = "";
                // Users holding permission 35 may set the location from the form. Everyone else
                // gets their session location, whatever the form sends.
                if (hasPermission(request, response, session, db, "35", false, false)) {
                    locationid = uploadobj.getFormValue(request, "LocationID");
                } else {
                    locationid = session.getLocationId() + "";
                }

// Set default value for location if not passed
                if (isEmpty(locationid)) {
                    // An empty LocationID from the form also falls back to the session location.
                    locationid = session.getLocationId() + "";
                }

                String recordid = "";
                String deptid = "";
                String catalogno = "", cost = "", salvagevalue = "", assetclass = "", makemodel = "", manufacturersno = "",
                        yearsofuse = "", vendor = "", remarks = "", method = "";
                String datepurchased = "";

                String appdepr = "";
                String photourl = "";
                // SUID is the read-only ID input of the edit form and selects the row the UPDATE
                // changes.
                recordid = uploadobj.getFormValue(request, "SUID");
                deptid = uploadobj.getFormValue(request, "DeptID");

                if (isEmpty(deptid)) {
                    // A form without DeptID keeps the user's session department.
                    deptid = session.getDeptId() + "";
                }
                catalogno = uploadobj.getFormValue(request, "CatalogNo");
                cost = uploadobj.getFormValue(request, "Amount");
                salvagevalue = uploadobj.getFormValue(request, "SalvageValue");
                assetclass = uploadobj.getFormValue(request, "AssetClass");
                makemodel = uploadobj.getFormValue(request, "MakeModel");
                manufacturersno = uploadobj.getFormValue(request, "ManufacturerSN");
                yearsofuse = uploadobj.getFormValue(request, "UsefullLIfeSpanYears");
                vendor = uploadobj.getFormValue(request, "Vendor");
                remarks = uploadobj.getFormValue(request, "Remarks");

                method = uploadobj.getFormValue(request, "Method");
                datepurchased = uploadobj.getFormValue(request, "DatePurchased");
                // The purchase date is the first required field checked, so a form missing several
                // required fields reports only this one.
                if (!isNotEmpty(datepurchased)) {
                    throw new Exception("DatePurchased not provided");
                }

                // The date is quoted and escaped here, so the SET clause adds it without quotes of
                // its own.
                datepurchased = "'" + sqlEscape(datepurchased) + "'";
                appdepr = uploadobj.getFormValue(request, "ApprDepr");
                // savePhoto runs before the cost, lifespan and salvage checks, so it is called
                // even when one of those checks then throws.
                photourl = uploadobj.savePhoto(request, session, false);
                if (isEmpty(appdepr)) {
                    // A missing ApprDepr is stored as 0, the Not Applicable code of the form's
                    // select.
                    appdepr = "0";
                }
                // A value that neither appreciates nor depreciates has no method
                if (equalsValue(appdepr, "0")) {
                    method = "-1";
                }
                String status = "";
                // An unchecked checkbox sends no Status field, so its absence stores 0. When
                // checked, the form sends the value 1.
                if (hasValue(uploadobj.getFormParam(request, "Status"))) {
                    status = uploadobj.getFormValue(request, "Status");
                } else {
                    status = "0";
                }

                // Each failed check throws with a user-facing message, which the catch below
                // stores as the session error, and no update is run.
                if (isEmpty(cost)) {
                    throw new Exception("Cost not provided");
                }
                if (isEmpty(yearsofuse)) {
                    throw new Exception("Estimated Life Span not provided");
                }
                if (isEmpty(salvagevalue)) {
                    throw new Exception("Estimated Salvage Value not provided");
                }

                // Every assignment ends with a comma except DatePurchased. Photo brings its own
                // leading comma, so it is added only when a new picture was saved and otherwise
                // the stored photo stays unchanged.
                sqlcondition = "update `fixedassets`  set";

                sqlcondition += " `LocationID`='" + sqlEscape(locationid) + "',";
                sqlcondition += " `DeptID`= '" + sqlEscape(deptid) + "',";
                sqlcondition += "`CatalogNo`= '" + sqlEscape(catalogno) + "',";

                sqlcondition += " `Vendor`='" + sqlEscape(vendor) + "',";
                sqlcondition += "`Amount`= '" + sqlEscape(cost) + "',";
                sqlcondition += " `SalvageValue`='" + sqlEscape(salvagevalue) + "',";
                sqlcondition += " `AssetClass`='" + sqlEscape(assetclass) + "',";
                sqlcondition += " `MakeModel`='" + sqlEscape(makemodel) + "',";
                sqlcondition += " `ManufacturerSN`='" + sqlEscape(manufacturersno) + "',";

                sqlcondition += "`UsefullLIfeSpanYears`= '" + sqlEscape(yearsofuse) + "',";

                sqlcondition += "`Status`='" + sqlEscape(status) + "' , ";
                sqlcondition += "`ApprDepr`='" + sqlEscape(appdepr) + "' , ";
                sqlcondition += "`Remarks`='" + sqlEscape(remarks) + "', ";
                sqlcondition += "`Method`='" + sqlEscape(method) + "' , ";
                sqlcondition += "`DatePurchased`=" + datepurchased + "";
                if (isNotEmpty(photourl)) {
                    sqlcondition += " ,`Photo`='" + sqlEscape(photourl) + "' ";
                }

                // The WHERE clause is added only at execution, limiting the update to the row
                // whose ID equals the escaped SUID.
                db.executeUpdate(sqlcondition + " where `ID`='" + sqlEscape(recordid) + "'");

                // The log entry and success message are reached only if executeUpdate returns
                // without throwing.
                logAction(request, session, db, "Updated Fixed Asset with ID:" + recordid);
                session.setMessage("Fixed Asset with ID: '" + recordid + "'  Successfully Updated ");
            } catch (Exception e) {
                // Any exception, from a check, the upload helper or the database, ends up as the
                // text of the session error.
                session.setError(e.getMessage());
            } finally {
                // Cleanup of the upload helper runs after success and after failure alike.
                uploadobj.cleanup();
            }

        } while (false);

//  ------------ END EXEC PROCESSING ----------------------------------------------------------------------
        writeResponseEnd(out, session, db, null);
    }

    // Escapes a value for use inside a single-quoted MySQL string literal
    private static String sqlEscape(String value) {
        // Null passes through unchanged. Otherwise each backslash is doubled and each single quote
        // becomes two, so a\b becomes a\\b and O'Brien becomes O''Brien.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Returns a fixed description string for the servlet container.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserEditexec";
    }

}
