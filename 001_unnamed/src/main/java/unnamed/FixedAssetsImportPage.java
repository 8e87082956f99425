/*
 * Sets up the shared data-import servlet for fixed asset records. dispatchAction names the target
 * table and its display label, enforces access code "222" and then hands control to the parent
 * dispatch. The three column methods describe the same column keys in three ways: an ordered list
 * of keys with titles, the labels users see, and a human-readable note on the expected value
 * format.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/Fin_FixedAssetsReg_Import",
    "/Fin_FixedAssetsReg_Import.jsp", "/Fin_FixedAssetsReg_Import.php" },
    name = "Fin_FixedAssetsReg_Import")
public class FixedAssetsImportPage extends DataImportServlet {
    @Override
    public void dispatchAction(final HttpServletRequest request, final HttpServletResponse response,
        final DatabaseConnection connection, final UserSession session) {

        // Both inherited fields are set before the parent dispatch runs, so anything that call
        // reads from them already points at the fixed-assets table.
        tableLabel = "Fixed Assets";
        // The backticks quote the table name as a MySQL identifier.
        mainTable = "`fixedassets`";

        // This is the same access code the registration form and its handler require, so importing
        // needs the same right as registering a single asset.
        checkAccess(request, response, session, connection, "222", true);

        super.dispatchAction(request, response, connection, session);
    }

    @Override
    public String[] getColumnNames(final DatabaseConnection _connection, final UserSession _session) {
        // Each addItem pairs a column key with a title, and the order of these calls sets the
        // order of the returned array.
        AddItemList<String> titles = new AddItemList<>();

        // The location and department titles come from the session instead of fixed text, so they
        // follow the labels set for the current session.
        titles.addItem("LocationID", _session.getOfficeLocationLabel());
        titles.addItem("DeptID", _session.getDeptLabel());
        titles.addItem("CatalogNo", "CatalogNo");
        titles.addItem("AssetClass", "AssetClass");
        titles.addItem("MakeModel", "MakeModel");
        titles.addItem("ManufacturerSN", "ManufacturerSN");
        titles.addItem("Vendor", "Vendor");
        titles.addItem("DatePurchased", "DatePurchased");
        titles.addItem("Amount", "Amount");
        titles.addItem("ApprDepr", "ApprDepr");
        titles.addItem("UsefullLIfeSpanYears", "UsefullLIfeSpanYears");
        titles.addItem("Method", "Method");
        titles.addItem("SalvageValue", "SalvageValue");
        titles.addItem("Remarks", "Remarks");
        titles.addItem("DateTime", "Date Registered");

        return titles.toArray(new String[] {});
    }

    @Override
    public ColumnMap getColumnLabels(final DatabaseConnection _connection, final UserSession _session) {
        final ColumnMap _labels = new ColumnMap();

        _labels.put("LocationID", _session.getOfficeLocationLabel());
        _labels.put("DeptID", _session.getDeptLabel());
        _labels.put("CatalogNo", "Catalog No");
        _labels.put("AssetClass", "Class");
        _labels.put("MakeModel", "Make/Model");
        _labels.put("ManufacturerSN", "Manufacturer Serial Number");
        _labels.put("Vendor", "Vendor");
        // The asterisked labels mark the four fields the registration handler rejects when blank:
        // purchase date, amount, life span and salvage value.
        _labels.put("DatePurchased", "*Date Purchased");
        _labels.put("Amount", "*Amount");
        _labels.put("ApprDepr", "Can Appreciate or Depreciate");
        _labels.put("UsefullLIfeSpanYears", "*Estimated Life Span in Years");
        _labels.put("SalvageValue", "*Estimated Salvage Value");
        _labels.put("Method", "Appreciation/Depreciation Method");
        _labels.put("Remarks", "Remarks");
        _labels.put("DateTime", "Date Registered");

        return _labels;
    }

    @Override
    public ColumnMap getColumnTypes(final DatabaseConnection _connection, final UserSession _session) {
        final ColumnMap _types = new ColumnMap();

        // These format notes are descriptive text only, and nothing here checks values against
        // them. The ApprDepr note matches the -1, 0 and 1 options on the registration form.
        _types.put("LocationID", "Number");
        _types.put("DeptID", "Number");
        _types.put("Amount", "Number");
        _types.put("SalvageValue", "Number");
        _types.put("CatalogNo", "Text");
        _types.put("AssetClass", "Text");
        _types.put("MakeModel", "Text");
        _types.put("ManufacturerSN", "Text");
        _types.put("ApprDepr", "Number -1 or 0 or 1");
        _types.put("DatePurchased", "Date(YYYY-MM-DD)");
        _types.put("Remarks", "Text");
        _types.put("Method", "Number 0 or 1 or 2");
        _types.put("Vendor", "Text");
        _types.put("UsefullLIfeSpanYears", "NUMBER");
        _types.put("DateTime", "Date(YYYY-MM-DD)");

        return _types;
    }
}
