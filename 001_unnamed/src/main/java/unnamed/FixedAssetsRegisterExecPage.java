/*
 * Handles the multipart post from the register form and stores one fixed asset. Fields are read
 * through a FileUploadServlet helper, location and department fall back to the session's values,
 * and required fields are checked before one row is inserted with Status 1 and the current time.
 * When no catalog number was entered, one is built from the company name, location, department,
 * asset class and the new row ID, then written back with a second update. The outcome goes to the
 * session's HTML or CSS buffer, and the helper is cleaned up in a finally block.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/Fin_FixedAssetsRegexec", "/Fin_FixedAssetsRegexec.jsp",
    "/Fin_FixedAssetsRegexec.php" },
    name = "Fin_FixedAssetsRegexec")
public class FixedAssetsRegisterExecPage extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response,
        final DatabaseConnection connection, final UserSession session) {
        getScriptName(request);
        final PrintWriter writer = response.getWriter();

        setCacheHeaders(request, response);
        writeNavigation(request, response, session, connection);
        checkAccess(request, response, session, connection, "222", true);

        // The form posts multipart/form-data, so every field is read through this helper, and init
        // must run before any getStringParam or savePhoto call.
        FileUploadServlet upload = new FileUploadServlet();
        upload.init(request, this);

        try {
            beginOutput(request, response);

            String locationId = null;
            // Only users who pass access code 35 may pick a location. Everyone else is pinned to
            // the session location, and a blank choice also falls back to it.
            if (checkAccess(request, response, session, connection, "35", false)) {
                locationId = upload.getStringParam(request, "LocationID");
            } else {
                locationId = session.getLocationId() + "";
            }

            if (isBlank(locationId)) {
                locationId = session.getLocationId() + "";
            }

            // A blank department falls back to the session's department ID in the same way.
            String deptId = upload.getStringParam(request, "DeptID");
            if (isBlank(deptId)) {
                deptId = session.getDeptId() + "";
            }

            final String catalogNo = upload.getStringParam(request, "CatalogNo");
            final String cost = upload.getStringParam(request, "Amount");
            final String salvageValue = upload.getStringParam(request, "SalvageValue");
            final String assetClass = upload.getStringParam(request, "AssetClass");
            final String makeModel = upload.getStringParam(request, "MakeModel");
            final String manufacturerSN = upload.getStringParam(request, "ManufacturerSN");
            final String lifeSpanYears = upload.getStringParam(request, "UsefullLIfeSpanYears");
            final String vendor = upload.getStringParam(request, "Vendor");
            final String remarks = upload.getStringParam(request, "Remarks");
            String methodid = upload.getStringParam(request, "Method");
            // The returned name is used only when it is not blank, and then it adds the Photo
            // column to the insert.
            final String photoName = upload.savePhoto(request, session, false);

            final String datePurchased = upload.getStringParam(request, "DatePurchased");
            if (!isNotBlank(datePurchased)) {
                throw new Exception("Date Purchased not provided");
            }
            // The quotes are added here because the date is appended bare as the last assignment
            // of the insert.
            final String datePurchasedSql = "'" + datePurchased + "'";

            // A missing ApprDepr counts as 0, and 0 forces the method to -1. For example, posting
            // ApprDepr 0 with Method 2 stores Method -1.
            String isappreciates = upload.getStringParam(request, "ApprDepr");
            if (isBlank(isappreciates)) {
                isappreciates = "0";
            }

            if (equalsIgnoreCaseSafe(isappreciates, "0")) {
                methodid = "-1";
            }

            // Each failed check throws and skips the insert. The catch below then puts the message
            // into the session's CSS buffer.
            if (isBlank(cost)) {
                throw new Exception("Cost not provided");
            }

            if (isBlank(lifeSpanYears)) {
                throw new Exception("Estimated Life Span not provided");
            }

            if (isBlank(salvageValue)) {
                throw new Exception("Estimated Salvage Value not provided");
            }

            // ID is set to NULL so the database assigns it. The value is read back with
            // getLastInsertId once the insert has run.
            String qr = "INSERT INTO `fixedassets`  set"
                + " `ID`=NULL,";

            qr += " `LocationID`='" + locationId + "',";
            qr += " `DeptID`= '" + deptId + "',";
            qr += "`CatalogNo`= '" + catalogNo + "',";
            qr += " `Vendor`='" + vendor + "',";
            qr += "`Amount`= '" + cost + "',";
            qr += " `SalvageValue`='" + salvageValue + "',";
            qr += " `AssetClass`='" + assetClass + "',";
            qr += " `MakeModel`='" + makeModel + "',";
            qr += " `ManufacturerSN`='" + manufacturerSN + "',";
            qr += "`UsefullLIfeSpanYears`= '" + lifeSpanYears + "',";
            qr += "`Status`=1 , ";
            qr += "`ApprDepr`='" + isappreciates + "' , ";
            qr += "`Remarks`='" + remarks + "', ";
            qr += "`Method`='" + methodid + "' , ";

            qr += "`DateTime`=NOW(),";
            qr += "`UserID`='" + session.getUid() + "',";
            qr += "`DatePurchased`=" + datePurchasedSql + "";

            // The date assignment above ends without a comma, which is why the optional Photo
            // clause starts with one.
            if (isNotBlank(photoName)) {
                qr += " ,`Photo`='" + photoName + "' ";
            }

            connection.executeUpdate(qr);

            // The new ID feeds the generated catalog number, the activity log and the success
            // message.
            int regid = connection.getLastInsertId();

            // An empty catalog number means one is generated here. The ID only exists after the
            // insert, so the number has to be written with a second update.
            if (catalogNo.isEmpty()) {
                // catalog not set. lets set now
                String dname = "";
                // get department name

                String dn = "";

                // Only the first five characters of the department name are kept, and shorter
                // names are used whole.
                QueryResult rsx = connection.executeQuery(
                    "select `Name` from `depts` where `ID`=" + deptId);
                rsx.next();
                dname = rsx.getString("Name");
                if (dname.length() > 5) {
                    dname = dname.substring(0, 5);
                }
                rsx.closeQuietly();

                // get first 5 characters of the asset class
                if (!assetClass.isEmpty()) {
                    // The asset class gets the same five-character cut, and an empty class leaves
                    // this segment empty.
                    if (assetClass.length() >= 5) {
                        dn = assetClass.substring(0, 5);
                    } else {
                        dn = assetClass;
                    }
                }

                // For example, company name ABCDEFG Ltd, location 3, department Finance, class
                // Computers and ID 42 give ABCDE/3/Finan/Compu/42.
                String ncat = session.getDisplayCompanyName().substring(0, 5) + "/" + locationId + "/" + dname + "/"
                    + dn + "/" + regid;
                // update this into the database now
                qr = "update `fixedassets`  set `CatalogNo`='" + ncat + "' where `ID`=" + regid;
                connection.executeUpdate(qr);
            }
            // else it was set manually
            logActivity(request, session, connection, "Registered Fixed Asset with ID:" + regid);
            // Success text goes to the HTML buffer, while the catch below puts any error message
            // into the CSS buffer.
            session.setHtmlBuffer("Fixed Asset with ID: '" + regid + "'  Successfully Registered");
        } catch (Exception e) {
            session.setCssBuffer(e.getMessage());
        } finally {
            // This runs whether registration succeeded or threw, once the helper's fields and
            // photo have been used.
            upload.cleanup();
        }

        // The filter is written after the try block, so it appears whether or not registration
        // succeeded.
        writeAccountFilter(writer, session, connection, null);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_FixedAssetsRegexec";
    }
}
