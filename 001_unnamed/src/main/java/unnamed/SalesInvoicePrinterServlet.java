/*
 * Renders the printable page for one sales invoice or quotation as HTML. It checks login and
 * permissions, then loads the transaction header joined with its custom-field row, the writing
 * user's staff name and signature, the issuing location and the customer, and passes these to
 * writeCustomer. It then streams the item table, with service lines first and product lines
 * second, followed by totals, balances, custom fields and verification codes. When the session's
 * print layout is 2, an XmlTemplate is filled alongside the HTML and emitted as a script variable
 * for client-side XSL rendering. Any exception raised while building the page becomes the session
 * message, and the error page is shown instead.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * The same servlet answers all three paths, so links ending in .jsp or .php are handled by this
 * Java code.
 */
@WebServlet(name = "Sales_InvoicePrinter", urlPatterns = {
    "/Sales_InvoicePrinter",
    "/Sales_InvoicePrinter.jsp",
    "/Sales_InvoicePrinter.php"
})
public class SalesInvoicePrinterServlet extends InvoicePrintPage {

    // Builds the whole page in one pass. The type parameter selects an invoice ("i", the default)
    // or a quotation, del selects the deleted-record tables, ID names the transaction, Message
    // replaces the default message, PL overrides the layout and hookid names the client window
    // used by the action links.
    @Override
    public void printInvoice(HttpServletRequest req, HttpServletResponse resp, DatabaseConnection db, UserSession ses) throws IOException {
        // Request setup, the response setup and the login check all run before any parameter is
        // read or any page content is written.
        initRequest(req);
        PrintWriter out = resp.getWriter();

        setupResponse(req, resp);

        checkLogin(req, resp, ses, db);
        // A missing type parameter leaves the default "i". Any other value, as compared by
        // sameText, makes the page treat the ID as a quotation.
        String type = "i";
        if (hasValue(getRawParameter(req, "type"))) {
            type = getRequestParameter(req, "type");
        }
        boolean isI = false;
        if (sameText(type, "i")) {
            isI = true;
        }
        boolean isInvoice = isI;
        // Invoices and quotations each need their own permission code before anything is loaded.
        if (isI) {
            requirePermission(req, resp, ses, db, "78", true);
        } else {
            requirePermission(req, resp, ses, db, "81", true);
        }
        boolean isDeletedInvoice = false;
        // A non-blank del parameter needs one more permission and switches every header and item
        // query to the tables with the _d suffix.
        if (isNotBlank(getParameterValue(req, "del"))) {
            requirePermission(req, resp, ses, db, "220", true);
            isDeletedInvoice = true;
        }
        boolean isDeleted = isDeletedInvoice;
        int mpl = 0;
        int useXml = 0; // set when the print layout setting selects the XML template
        XmlTemplate t = null;
        List<ColumnDef> cdd = null;
        List<ColumnDef> cddi = null;

        // Stays 1 for quotations, because only invoices read the Supplied column into it.
        int supplied = 1;
        String notesF = "";
        String custName = "";
        String custPhone = "";
        String custTitle = "";
        String comp = "";
        String custAddress = "";
        String dateTime = "";
        String custID = "";
        long caldateTime = 0;
        String sNote = "";
        String header1 = "";
        String header2 = "";
        String header3 = "";
        String bcodet = "";
        // cbal and pd are filled only for invoices, so for quotations they stay 0 and bf is
        // assigned only on the balance step.
        double cbal = 0, bf = 0, pd = 0;
        String uid = "";
        String title = "";
        // Kept as text because it is parsed with Double.parseDouble only at the balance step. Any
        // path that reaches that step has already overwritten it from the header row.
        String ToGCRate = "-1";
        boolean contHasProducts = false;
        boolean contHasServices = false;
        // sigtype and sig stay at 0 and null when the signature lookup below fails.
        int sigtype = 0;
        String sig = null;
        // These three strings collect item data while the rows are written. They feed the QR
        // authenticity code and the three short verification codes at the end of the page.
        String itemIDs = "";
        String itemqtys = "";
        String serviceIDs = "";
        try {
            String id = getRequestParameter(req, "ID");
            String messages;
            // A supplied Message is escaped with escapeXml before use; otherwise the session's
            // default message is printed under the items.
            if (hasValue(getRawParameter(req, "Message"))) {
                messages = escapeXml(getRequestParameter(req, "Message"));
            } else {
                messages = ses.getDefaultMessage();
            }
            String tel = "";
            String sQuery = "";
            // Joins the header table with its custom-field table on ID = __ID. For a deleted
            // invoice both the select list and the where clause use the invoice_d table, while the
            // custom table keeps its own name.
            if (isInvoice) {
                sQuery = " select `invoice" + (isDeleted ? "_d" : "") + "`.*,`invoice_cust`.* from `invoice" + (isDeleted ? "_d" : "") + "`,`invoice_cust`  where `invoice" + (isDeleted ? "_d" : "") + "`.`ID`=`invoice_cust`.`__ID` and `ID`='" + escapeQuotes(id) + "' and `__ID`='" + escapeQuotes(id) + "'";
            } else {
                sQuery = " select `invoicep" + (isDeleted ? "_d" : "") + "`.*,`invoicep_cust`.*  from `invoicep" + (isDeleted ? "_d" : "") + "`,`invoicep_cust`  where  `invoicep" + (isDeleted ? "_d" : "") + "`.`ID`=`invoicep_cust`.`__ID` and `ID`='" + escapeQuotes(id) + "' and `__ID`='" + escapeQuotes(id) + "'";
            }
            if (!ses.hasRole("244")) { // without this role only the user's own transactions are shown
                // Appended after the where clause, so it narrows the joined rows to those written
                // by the current user.
                sQuery += " and `UserID`=" + ses.getUserId();
            }
            QueryResult rs = db.query(sQuery);
            double CurrentBal = 0;
            String cur = "";
            // Two not-found cases lead to the same exception: no row at all, or a row whose ID is
            // empty. Both release the result first, and the message reaches the user through the
            // catch at the end.
            if (!rs.next()) {
                rs.release();
                throw new Exception(ses.getInvoiceLabel() + " or " + ses.getQuotationLabel() + "  not found for ID:" + id);
            }
            if (isEmpty((Object) rs.getString("ID"))) {
                rs.release();
                throw new Exception(ses.getInvoiceLabel() + " or " + ses.getQuotationLabel() + "  not found for ID:" + id);
            }
            // Date and time are stored in two columns, DateTime and DateTime_, and are joined with
            // a space. caldateTime is the numeric form of the same value, which is passed to the
            // authenticity-code builders.
            dateTime = rs.getString("DateTime") + " " + rs.getString("DateTime_");

            caldateTime = toTimestamp(rs.getString("DateTime") + " " + rs.getString("DateTime_"));
            custID = rs.getString("CustomerID");
            // CustomerIDA keys the walk-in customer record, which is used only when CustomerID is
            // "0".
            String walkInCustomerId = rs.getString("CustomerIDA");
            int currency = rs.getInt("Currency");
            cur = ses.getCurrencyName(currency);
            if (isInvoice) {
                cbal = rs.getAmount("CurrentBal");
            }
            ToGCRate = rs.getAmount("ToGCRate") + "";
            double total = rs.getAmount("Total");
            double discount = rs.getAmount("Discount");
            double vat = rs.getAmount("Vat");
            if (isInvoice) {
                pd = rs.getAmount("Paid");
            }
            if (isInvoice) {
                // Any Supplied value other than 1 counts as not supplied.
                supplied = rs.getInt("Supplied") == 1 ? 1 : 0;
            }
            uid = rs.getString("UserID");
            String merchantLocID = rs.getString("LocationID");
            notesF = rs.getString("Notes");
            String dateTimeWritten = "";
            // Quotations have no separate written timestamp, so their own DateTime is shown
            // instead.
            if (isInvoice) {
                dateTimeWritten = rs.getString("DateTimeWritten") + " " + rs.getString("DateTimeWritten_");
            } else {
                dateTimeWritten = rs.getString("DateTime") + " " + rs.getString("DateTime_");
            }
            dateTimeWritten = formatDateTime(dateTimeWritten);
            String ctext = "";
            // When the setting is 1, the title gets a payment prefix: "CASH " for customer "0",
            // and "CREDIT " for any other customer. For an invoice label of "Invoice" this gives
            // "CASH INVOICE", or " DELETED CASH INVOICE" for a deleted record.
            if (ses.getIntSetting("ShowCASH_CREDITonInvoice") == 1) {
                ctext = "CREDIT ";
                if (custID.equalsIgnoreCase("0")) {
                    ctext = "CASH ";
                }

            }
            if (isInvoice) {
                bcodet = (isDeleted ? " DELETED " : "") + ctext + ses.getInvoiceLabel().toUpperCase();
            } else {
                bcodet = (isDeleted ? " DELETED " : "") + ses.getQuotationLabel().toUpperCase();
            }
            boolean canSupply = false;
            boolean canSupplyLocation = false;
            boolean releaseCarton = false;
            int inVat = 0;
            int supplyInvoice = 0;
            int deletecust = 0;
            int editcust = 0;
            int fulldel = 0;
            // The supply, edit and delete flags are worked out only for invoices, so quotations
            // never get those action links.
            if (isInvoice) {
                canSupply = checkPermission(req, resp, ses, db, "192", false, false);
                canSupplyLocation = checkPermission(req, resp, ses, db, "192,193", false, false);
                releaseCarton = (canSupply || canSupplyLocation);
                fulldel = (ses.getSettingInt("FullDelete") == 1) ? 1 : 0;

                // Marking an invoice as supplied is offered in two cases when Supplied is still 0:
                // the user has the general permission, or the user has the location-limited
                // permission and the invoice's LocationID equals the session location.
                if (canSupply && rs.getInt("Supplied") == 0) {
                    supplyInvoice = 1;
                } else if (canSupplyLocation && rs.getInt("LocationID") == ses.getLocationId() && rs.getInt("Supplied") == 0) {
                    supplyInvoice = 1;
                } else {
                    supplyInvoice = 0;
                }

                boolean deleteinvoice = checkPermission(req, resp, ses, db, "149", false, false);
                boolean editinvoice = checkPermission(req, resp, ses, db, "150", false, false);
                // Delete needs its permission plus either the same location or session user ID 1.
                // Edit needs its permission and the same location, with no user exception.
                if (deleteinvoice && (rs.getInt("LocationID") == ses.getLocationId() || ses.getUserId() == 1)) {
                    deletecust = 1;
                } else {
                    deletecust = 0;
                }
                if (editinvoice && rs.getInt("LocationID") == ses.getLocationId()) {
                    editcust = 1;
                } else {
                    editcust = 0;
                }
            }
            // Loads the custom-field definitions for invoices, or for quotations when the "p"
            // table is used. Each field's value is read from the still-open header row by
            // FieldName, which is why rs is released only after this loop.
            QueryResult rs2 = db.query("SELECT * FROM `invoice" + (isInvoice ? "" : "p") + "_cust_fields` order by `DataType` asc");
            // With no definitions, cdd stays null and the custom-field block at the bottom of the
            // page is skipped.
            if (rs2.size() > 0) {
                cdd = new ArrayList<>();
                while (rs2.next()) {
                    String rData = (rs.getString(rs2.getString("FieldName")) + "").trim();
                    String uniqID = "";
                    // DATETIME field values are shown through formatDate; all other types are used
                    // as read.
                    if (sameText(rs2.getString("DataType"), "DATETIME")) {
                        uniqID = formatDate(rData);
                    } else {
                        uniqID = rData;
                    }
                    ColumnDef cd = new ColumnDef(rs2.getString("FieldName"), uniqID, rs2.getString("DataType"), rs2.getString("EditOnPrintPage"), rs2.getString("PrintableOnPrintPage"), rs2.getString("DisplayPosition"), rs2.getString("FieldLabel"), rs2.getString("ListValues"));
                    cdd.add(cd);
                }
            }

            rs2.release();
            rs.release();
            // staff name and signature of the user who wrote the transaction; missing data is ignored
            try {
                // Follows users to staff by StaffID, then users_cust by the same UID. The empty
                // catch means that a failure part way through keeps whatever was assigned before
                // it, for example sNote set but sigtype still 0.
                rs2 = db.query(" select `StaffID` from `users`  where  `UID`='" + uid + "'");
                rs2.next();
                rs = db.query(" select `Title`,`LastName`,`FirstName`,`LocationID` from `staff`  where  `ID`='" + rs2.getString("StaffID") + "'");
                rs.next();
                sNote = capitalizeWords(rs.getString("Title") + " " + rs.getString("FirstName"));
                rs.release();
                rs2.release();
                rs2 = db.query(" select `ShowSignature`,`Signature` from `users_cust`  where  `ID`='" + uid + "'");
                rs2.next();
                sigtype = rs2.getInt("ShowSignature");
                sig = rs2.getString("Signature");
                rs2.release();
            } catch (Exception e) {
            }
            // The transaction's location gives the company name, address and phone printed at the
            // top, and the VatInclusive flag used in the totals.
            rs = db.query(" select `Name`,`Address`,`PhoneNumber`, `VatInclusive` from `off_locations`  where  `ID`='" + merchantLocID + "'");
            rs.next();
            comp = rs.getString("Name");
            String address = rs.getString("Address");
            tel = rs.getString("PhoneNumber");
            inVat = rs.getInt("VatInclusive");
            rs.release();
            // Example with total 100, discount 10 and vat 5. If VAT is exclusive, nt = 110 and gt
            // = 115. If VAT is inclusive, nt = 115 and gt = 115. In both cases the printed Total,
            // gt - discount, is 105; only the Gross Total line differs.
            double gt = 0;
            double nt = total + discount;
            if (inVat == 1) {
                nt += vat;
                gt = nt;
            } else {
                gt = nt + vat;
            }
            // CustName is first, middle and last name joined by spaces and trimmed. The extra
            // columns from customers_cust are read later by field name from this same row.
            rs = db.query(" select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber`,`CurrentBal` , `customers_cust`.* from `customers`,`customers_cust`   where  `ID`='" + custID + "' and `customers`.`ID` = `customers_cust`.`__ID`");
            rs.next();
            CurrentBal = rs.getAmount("CurrentBal");
            custName = rs.getString("CustName");
            custTitle = rs.getString("CompanyName");
            title = emptyIfNull(rs.getString("Title"));
            // The mobile number is preferred, and the phone number is used when the mobile value
            // is empty.
            if (hasValue(rs.getString("MobileNumber"))) {
                custPhone = rs.getString("MobileNumber");
            } else {
                custPhone = rs.getString("PhoneNumber");
            }
            custAddress = rs.getString("Address") + " " + rs.getString("State_Region") + " " + rs.getString("Country");
            // Extra printable customer fields are added only for registered customers. Their
            // values come from the still-open customer row, so rs is released after this block.
            if (!custID.equals("0")) {
                QueryResult rs3 = db.query("SELECT * FROM `customers_cust_fields` where `ShowOnPrintOut`=1");

                if (rs3.size() > 0) {
                    cddi = new ArrayList<>();
                    while (rs3.next()) {
                        String rDat = rs3.getString("FieldLabel");
                        String rDat2 = (rs.getString(rs3.getString("FieldName")) + "").trim();
                        // Empty values are skipped. DATETIME values are formatted, BOOL "0"
                        // becomes No and anything else Yes, and THREESTATES maps 1 to Completed,
                        // -1 to Not Yet and any other value to In Progress. Other types print
                        // unchanged.
                        if (!rDat2.isEmpty()) {
                            switch (rs3.getString("DataType")) {
                                case "DATETIME":
                                    rDat2 = formatDateTime(rDat2);
                                    break;
                                case "BOOL":
                                    rDat2 = rDat2.equals("0") ? "No" : "Yes";
                                    break;
                                case "THREESTATES":
                                    switch (rDat2) {
                                        case "1":
                                            rDat2 = "Completed";
                                            break;
                                        case "-1":
                                            rDat2 = "Not Yet";
                                            break;
                                        default:
                                            rDat2 = "In Progress";
                                            break;
                                    }
                                    break;
                            }
                            cddi.add(new ColumnDef(rDat, rDat2));
                        }
                    }
                }
                rs3.release();
            }
            rs.release();
            // walk-in customers are stored separately
            if (sameText(custID, "0")) {
                // A walk-in customer shows no balance. If no customers1 row matches CustomerIDA,
                // the name, phone and address from the customer-0 query above are kept.
                CurrentBal = 0;
                rs = db.query("select * from `customers1`   where  `ID`='" + walkInCustomerId + "'");
                if (rs.next()) {
                    custName = rs.getString("Name");
                    custPhone = rs.getString("Mobile");
                    custAddress = rs.getString("Address");
                    custTitle = null;
                    title = "";
                }
                rs.release();
            }
            header1 = ses.getHeader1();
            header2 = ses.getHeader2();
            header3 = ses.getHeader3();
            // deldata is the short type label handed to writeCustomer, prefixed with " DELETED "
            // for deleted records.
            String deldata = "";
            if (isInvoice) {
                deldata = "" + (isDeleted ? " DELETED " : "") + " Invoice";
            } else {
                deldata = "" + (isDeleted ? " DELETED " : "") + "Quotation";
            }
            // Layout 2 means the HTML uses layout 0 and an XmlTemplate is built in parallel.
            // Because useXml is decided before PL is read, the PL parameter changes only the HTML
            // layout and never turns the template on or off.
            mpl = ses.getPrintLayout();
            if (mpl == 2) {
                mpl = 0;
                useXml = 1;
            }
            if (useXml != 0) {
                t = new XmlTemplate();
            }
            if (isNotBlank(getParameterValue(req, "PL"))) {
                mpl = getIntParameter(req, "PL");
            }
            // t is null unless the XML layout was chosen. cddi and cdd may also be null when no
            // printable fields exist.
            writeCustomer(out, ses, req, db, bcodet, comp, tel, address, sNote, custName, title, custTitle, custPhone, custAddress, dateTime, custID, header1, header2, header3, CurrentBal, uid, cur, id, deldata, mpl, currency, dateTimeWritten, cddi, cdd, isInvoice, t);

            writeEmptyHook(out, dateTime, uid);
            writeHtml(out, "<div id=\"subcontentdiv\">");

            // Both filter keys get the same ID, so the SqlBuilder query can apply whichever one
            // fits the invoice or quotation item table. Invoice products are ordered by ID and
            // quotation products by ProductID.
            Map<String, String> productFilters = new HashMap<String, String>();
            productFilters.put("InvoiceID", id);
            productFilters.put("PInvoiceID", id);
            if (isInvoice) {
                sQuery = "SELECT " + SqlBuilder.productItemsQuery(isDeleted, productFilters) + "  order by   "
                        + "`ID` ASC";
            } else {
                sQuery = "SELECT " + SqlBuilder.productStockItemsQuery(isDeleted, productFilters) + "  order by   "
                        + "`ProductID` ASC";
            }
            rs2 = db.query(sQuery);

            Map<String, String> serviceFilters = new HashMap<String, String>();
            serviceFilters.put("InvoiceID", id);
            serviceFilters.put("PInvoiceID", id);
            if (isInvoice) {
                sQuery = "SELECT " + SqlBuilder.serviceItemsQuery(isDeleted, serviceFilters) + "  order by   "
                        + "`ID` ASC";
            } else {
                sQuery = "SELECT " + SqlBuilder.servicePItemsQuery(isDeleted, serviceFilters) + "  order by   "
                        + "`ServiceID` ASC";
            }
            QueryResult rs1 = db.query(sQuery);
            // The service and product row counts decide, before any row is written, whether the
            // warehouse column exists and which status header wording is used.
            if (db.countRows(rs1) > 0) {
                contHasServices = true;
            }
            // Action links appear only for a non-deleted invoice that has product lines. The
            // waybill link shows whenever that holds, while edit, delete and supply also need a
            // writable session or the SDI interface plus their own flag.
            if (isInvoice) {
                if (db.countRows(rs2) > 0) {
                    contHasProducts = true;
                    if (!isDeleted) {
                        writeHtml(out, "<p class=\"hideonprint right\" style='margin:0;'> ");
                        if (!ses.readOnly || ses.sdiInterface) {
                            if (editcust == 1) {
                                // Outside the SDI interface, the onclick loads the target through
                                // top.loadChild and unloads the client window whose element ID is
                                // the escaped hookid parameter, then cancels the normal
                                // navigation.
                                writeHtml(out, "<a class=\"hideonprint\" " + (ses.sdiInterface ? "target=\"parent\"" : "") + " " + (!ses.sdiInterface ? "onclick=\"javascript:top.loadChild(this); top.MDI.get(top.$('#" + escapeJsString(getRequestParameter(req, "hookid")) + "')).unload(); return false;\"" : "") + " href=\"Sales_InvoiceEdit.jsp?t=1&ID=" + id + "\" title=\"Edit " + ses.getInvoiceLabel() + "\">Edit</a>&nbsp;");
                            }
                            if (deletecust == 1) {
                                writeHtml(out, "<a class=\"hideonprint\" " + (ses.sdiInterface ? "target=\"parent\"" : "") + " " + (!ses.sdiInterface ? "onclick=\"javascript:top.loadChild(this); top.MDI.get(top.$('#" + escapeJsString(getRequestParameter(req, "hookid")) + "')).unload(); return false;\"" : "") + " href=\"Cust_TransRevert3.jsp?t=1&ID=" + id + "\" title=\"Delete " + ses.getInvoiceLabel() + "\">Delete</a>&nbsp;");
                            }
                            if (supplyInvoice == 1) {
                                writeHtml(out, "<a class=\"hideonprint\" onclick=\"javascript:if(!confirm('Are you sure you want to mark it as supplied?')) return false; top.loadChild(this); top.MDI.get(top.$('#" + escapeJsString(getRequestParameter(req, "hookid")) + "')).unload(); return false;\" href=\"Sales_InvoiceWritesupp.jsp?t=1&ID=" + id + "\" title=\"Mark this " + ses.getInvoiceLabel() + " as Suppplied\">Mark Suppplied</a>&nbsp;");
                            }
                        }
                        writeHtml(out, "<a class=\"hideonprint\" " + (ses.sdiInterface ? "target=\"parent\"" : "") + " href=\"Sales_InvoicePrinterWayBill.jsp?ID=" + id + "\">Print " + ses.getSetting("WayBillLabel") + "</a>"
                                + "</p>");
                    }
                }
                // The participants link needs service lines, the tracking setting, a role check
                // and a writable session or the SDI interface.
                if (contHasServices && ses.getIntSetting("TrackServiceParticipants") == 1 && ses.hasRole("87") && (!ses.readOnly || ses.sdiInterface)) {
                    writeHtml(out, "<p class=\"hideonprint right\" style='margin:0;'>  <a class=\"hideonprint\" " + (ses.sdiInterface ? "target=\"parent\"" : "") + "  href=\"Sales_ServiceParticipantsRegister.jsp?edit=1&ID=" + id + "\">Register Service Participants</a>"
                            + "</p>");
                }
            }

            // With the collect permission, a script sends the item ID, 0 or 1 and the description
            // to Sales_InvoiceItemCollection.jsp. It shows a spinner in place of the status image
            // before the checkbox, then the returned HTML, or an error image when the reply is -1
            // or the request fails.
            boolean collectPerm = checkPermission(req, resp, ses, db, "240", false, false);
            if (collectPerm) {
                writeHtml(out, "<script class=\"hideonprint\">function saveinvoiceitemcollectedstatus(obj,id,desc){    var val=0;    if(obj.checked) val=1;$(obj).prev().replaceWith('<img class=\"itemstatus\" title=\"Processing\" src=\"res/images/running.gif\" alt=\"\" />');$.ajax({    type: 'GET',    cache:false,   dataType :'html',     url: 'Sales_InvoiceItemCollection.jsp?ID='+id+'&val='+val+'&desc='+desc,     success: function(data, textStatus){             try{ if(data=='-1') $(obj).prev().replaceWith('<img class=\"itemstatus\" title=\"Server Error\" src=\"res/images/no.gif\" alt=\"\" />'); else $(obj).prev().replaceWith(data);              }catch(exception){}     },     error:  function (XMLHttpRequest, textStatus) {                  try{          $(obj).prev().replaceWith('<img class=\"itemstatus\" title=\"Error Occured\" src=\"res/images/no.gif\" alt=\"\" />');                  alert('Network Error:'+textStatus);                  }catch(exception){}                            }   });}</script>");
            }
            // The conditional header cells here (warehouse, participants, collected) must use the
            // same conditions as the row cells below, or the columns would no longer line up.
            writeHtml(out, "    <hr class=\"clear\" width=\"100%\" />\n"
                    + "    <table   id=\"SalesItems\" width=\"100%\" class=\"bold3 " + (isDeleted ? "hideonprint" : "") + "\"  "
                    + ">\n"
                    + "       \t<thead>\n"
                    + "        <tr>\n"
                    + "          \n"
                    + "          <th scope=\"col\" class=\"left3\" >S/N</th>\n"
                    + "          <th scope=\"col\" >Description</th>\n");
            if (contHasProducts) {
                writeHtml(out, "          <th scope=\"col\" class=\"" + (ses.getShowWarehouse() == 0 ? "hideonprint" : "") + " warehousedist\" >" + ses.getWarehouseLabel() + "</th>\n");
            }

            writeHtml(out, "          <th scope=\"col\" class=\"right3\">Qty</th>\n"
                    + "          <th scope=\"col\" class=\"right3\">Price</th>               \n"
                    + "          <th scope=\"col\"  class=\"right3\">Amount</th>\n"
                    + (isInvoice && contHasServices && ses.getIntSetting("TrackServiceParticipants") == 1 ? "<th scope=\"col\"  class=\"right3 hideonprint\">Participants</th>\n" : "")
                    + (ses.getSettingInt("TrackItemCollection") == 1 && isInvoice ? "<th scope=\"col\"  class=\"right3 hideonprint\">Collected</th>\n" : "")
                    + "        </tr>\n"
                    + "         \n"
                    + "       \t</thead>\n"
                    + "       \t<tbody>\n");
            // service ID -> comma separated participant nick names
            Map<String, String> serparts = null;
            // Joins the nick names per service line in row order. For example, rows (5, Ann) and
            // (5, Ben) give "Ann, Ben" for key 5.
            if (isInvoice && contHasServices && ses.getIntSetting("TrackServiceParticipants") == 1) {
                serparts = new HashMap<String, String>();
                Map<String, String> participantFilters = new HashMap<String, String>();
                participantFilters.put("InvoiceID", id);
                QueryResult rsserparts = db.query("SELECT  " + SqlBuilder.invoiceServiceItemQuery("0", false, participantFilters));
                while (rsserparts.next()) {
                    String serID = rsserparts.getString("ID");
                    String staffDesc1 = rsserparts.getString("NickName");
                    if (serparts.containsKey(serID)) {
                        staffDesc1 = serparts.get(serID) + ", " + staffDesc1;
                    }
                    serparts.put(serID, staffDesc1);
                }
                rsserparts.release();
            }
            // Services are written first, then products. u keeps counting across both loops, and
            // rp1 flips before each row, so the first row gets rows[1] ("even") and the second
            // gets "odd".
            rs = rs1;
            int u = 0;
            int rp1 = 0;
            String[] rows = {"odd", "even"};
            int showProdDesc = ses.getIntSetting("ShowProductsDescInInv");
            int showProdImage = ses.getIntSetting("ShowProductsImageInInv");
            while (rs.next()) {

                if (rp1 == 1) {
                    rp1 = 0;
                } else {
                    rp1 = 1;
                }
                ++u;
                // Quantities and IDs are appended with no separator, because these strings are
                // used only as hash input for the verification codes.
                itemqtys = itemqtys + plainNumber(rs.getString("Qty")) + "";
                serviceIDs = serviceIDs + rs.getString("ServiceID");
                writeHtml(out, " <tr class=\"" + rows[rp1] + "\">\n"
                        + "         \n"
                        + "          <td class=\"left3\">" + u + "</td>\n"
                        + "\t\t\t  <td>"
                        + rs.getString("Note")
                        + (showProdDesc == 1 ? isNotBlank(rs.getString("Description")) ? "<span class='prod_desc'>" + rs.getString("Description") + "</span>" : "" : "")
                        + (showProdImage == 1 ? isNotBlank(rs.getString("ThumbImage"))
                                ? "<img class='prod_desc' alt='' src='getClientProduct?ID=" + rs.getString("ThumbImage") + "'></img>"
                                : "" : "")
                        + "</td>\n"
                );
                if (contHasProducts) {
                    // Service lines have no warehouse, so the cell holds "/" followed by the
                    // ServiceID, matching the warehouse/stock form used for product lines.
                    writeHtml(out, "\t\t\t  <td class=\"" + (ses.getShowWarehouse() == 0 ? "hideonprint" : "") + " warehousedist\">/"
                            + rs.getString("ServiceID")
                            + "</td>\n");
                }
                // The line amount is recomputed as Qty × UnitPrice; for example, 3 × 2.50 prints
                // 7.50.
                writeHtml(out, "\t\t\t  <td class=\"right3\">" + formatNumberText(rs.getString("Qty"), 2) + "</td>\n"
                        + "\t\t\t  <td class=\"right3\">" + formatNumberText(rs.getString("UnitPrice"), 2) + "</td>\n"
                        + "\n"
                        + "\t\t\t   <td class=\"right3\">" + formatAmount(rs.getAmount("Qty") * rs.getAmount("UnitPrice"), 2) + "</td>\n"
                        + "\n"
                        + (isInvoice && contHasServices && ses.getIntSetting("TrackServiceParticipants") == 1
                        ? ("<td class=\"right3 hideonprint\">" + emptyIfNull(serparts.get(rs.getString("ID"))) + "</td>\n") : "")
                        + (ses.getSettingInt("TrackItemCollection") == 1 && isInvoice ? "<td class=\"right3 hideonprint\"></td>\n" : "")
                        + "\t\t\t  </tr>"
                );

                // Template items use Type "0" for services and "1" for products. Services leave UM
                // and WH empty.
                if (t != null) {
                    Element item = t.createElement("Item");
                    t.addField(item, "Type", "0");
                    t.addField(item, "Name", rs.getString("Note"));
                    t.addField(item, "Description", rs.getString("Description"));
                    t.addField(item, "ThumbImage", rs.getString("ThumbImage"));
                    t.addField(item, "Qty", formatNumberText(rs.getString("Qty"), 2));
                    t.addField(item, "UM", "");
                    t.addField(item, "Price", formatNumberText(rs.getString("UnitPrice"), 2));
                    t.addField(item, "Amount", formatAmount(rs.getAmount("Qty") * rs.getAmount("UnitPrice"), 2));
                    t.addField(item, "WH", "");

                    t.appendChild(t.getSection("transactionitems"), item);
                }
            }
            rs.release();
            rs = rs2;
            while (rs.next()) {
                if (rp1 == 1) {
                    rp1 = 0;
                } else {
                    rp1 = 1;
                }
                ++u;
                // itemIDs becomes a comma-separated list of StockID:qty:price entries, for example
                // "12:2:5.5,14:1:3". It is filled only by product lines, so an order with services
                // only leaves it empty.
                if (!itemIDs.isEmpty()) {
                    itemIDs += ",";
                }
                itemIDs += rs.getString("StockID") + ":" + plainNumber(rs.getString("Qty")) + ":" + plainNumber(rs.getString("UnitPrice"));
                itemqtys = itemqtys + plainNumber(rs.getString("Qty")) + "";
                serviceIDs = serviceIDs + rs.getString("StockID");
                writeHtml(out, " <tr class=\"" + rows[rp1] + "\">\n"
                        + "         \n"
                        + "          <td class=\"left3\">" + u + "</td>\n"
                        + "\t\t\t  <td>"
                        + rs.getString("Note")
                        + (showProdDesc == 1 ? isNotBlank(rs.getString("Description")) ? "<span class='prod_desc'>" + rs.getString("Description") + "</span>" : "" : "")
                        + (showProdImage == 1 ? isNotBlank(rs.getString("ThumbImage"))
                                ? "<img class='prod_desc' alt='' src='getClientProduct?ID=" + rs.getString("ThumbImage") + "'></img>"
                                : "" : "")
                        + "</td>\n"
                );
                if (contHasProducts) {
                    writeHtml(out, "\t\t\t  <td class=\"" + (ses.getShowWarehouse() == 0 ? "hideonprint" : "") + " warehousedist\">"
                            + rs.getString("WareHouse") + "/" + rs.getString("StockID")
                            + "</td>\n");
                }
                // A non-blank Measure is shown after the quantity. The Collected cell shows the
                // approved or pending image only when the invoice is supplied, plus a checkbox for
                // users with the collect permission, checked when WHApproved is 1.
                writeHtml(out, "\t\t\t  <td class=\"right3\">"
                        + formatNumberText(rs.getString("Qty"), 2) + (isNotBlank(rs.getString("Measure")) ? " " + rs.getString("Measure") : "")
                        + "</td>\n"
                        + "\t\t\t  <td class=\"right3\">" + formatNumberText(rs.getString("UnitPrice"), 2) + "</td>\n"
                        + "\n"
                        + "\t\t\t   <td class=\"right3\">" + formatAmount(rs.getAmount("Qty") * rs.getAmount("UnitPrice"), 2) + "</td>\n"
                        + (isInvoice && contHasServices && ses.getIntSetting("TrackServiceParticipants") == 1
                        ? ("<td class=\"right3 hideonprint\"></td>\n") : "")
                        + (ses.getSettingInt("TrackItemCollection") == 1 && isInvoice ? "<td class=\"right3 hideonprint\">"
                                + (supplied != 0 ? (rs.getInt("WHApproved") == 1 ? "<img class=\"itemstatus\" title=\"Approved\" src=\"res/images/yes.gif\" alt=\"Approved\" />" : "<img class=\"itemstatus\" title=\"Pending\" src=\"res/images/pending.png\" alt=\"Pending\" />") + (collectPerm ? "<input type=\"checkbox\" onchange=\"saveinvoiceitemcollectedstatus(this," + rs.getInt("ID") + ",'" + rs.getString("Note") + "')\" " + (rs.getInt("WHApproved") == 1 ? "checked" : "") + " value=\"1\" />" : "") : "") + "</td>\n" : "")
                        + "\n"
                        + "\t\t\t  </tr>"
                );
                if (t != null) {
                    Element item = t.createElement("Item");
                    t.addField(item, "Type", "1");
                    t.addField(item, "Name", rs.getString("Note"));
                    t.addField(item, "Description", rs.getString("Description"));
                    t.addField(item, "ThumbImage", rs.getString("ThumbImage"));
                    t.addField(item, "Qty", formatNumberText(rs.getString("Qty"), 2));
                    t.addField(item, "UM", rs.getString("Measure"));
                    t.addField(item, "Price", formatNumberText(rs.getString("UnitPrice"), 2));
                    t.addField(item, "Amount", formatAmount(rs.getAmount("Qty") * rs.getAmount("UnitPrice"), 2));
                    t.addField(item, "WH", rs.getString("WareHouse"));

                    t.appendChild(t.getSection("transactionitems"), item);
                }
            }

            rs.release();

            // Builds the status line for invoices. For example, both kinds of item, supplied and
            // with pd at least gt - discount gives "GOODS/SERVICES PAID and  SUPPLIED/RENDERED".
            // With no items the base words are empty, and only the PAID or NOT YET parts remain.
            String hdd = "";
            String suf = "";
            if (isInvoice) {
                if (contHasProducts && contHasServices) {
                    hdd = "GOODS/SERVICES";
                    suf = " SUPPLIED/RENDERED";
                } else if (contHasProducts) {
                    hdd = "GOODS";
                    suf = " SUPPLIED ";
                } else if (contHasServices) {
                    hdd = "SERVICES";
                    suf = " RENDERED ";
                }
                if (supplied != 0) {
                    if (pd >= (gt - discount)) {
                        hdd += " PAID and " + suf;
                    } else {
                        hdd += suf;
                    }
                } else {
                    if (pd >= (gt - discount)) {
                        hdd += " PAID and NOT YET " + suf;
                    } else {
                        hdd += " NOT YET " + suf;
                    }
                }
                hdd += "\n";
            }
            if (t != null) {
                String fullmsg = messages;
                // Quotations leave hdd empty, so the template message is just the message text
                // with no leading line break.
                if (!hdd.trim().isEmpty()) {
                    fullmsg = hdd + "<br/>" + messages;
                }
                t.appendChild(t.getSection("transactioninfo"), t.createField("Message", fullmsg));
            }
            // In layout 0, the message and totals sit side by side in a borderless table. In
            // layout 1, the message moves below the amount in words in the closing block.
            writeHtml(out,
                    "  </tbody>\n"
                    + "        </table>\n"
                    + (mpl == 0 ? ("    <div class=\"thankyou_totals " + (isDeleted ? "hideonprint" : "") + "\" >\n"
                    + "    \t\n"
                    + "         <table class=\"borderless\" width=\"100%\">\n"
                    + "          <tr>\n"
                    + "          <td  class=\"left2 left\" style=\"width:60%\">\n"
                    + "    \t\n"
                    + "         <div id=\"Message\"  style=\"width:100%; height:100%;margin: 5px 0pt 0pt;padding:0px;\" >"
                    + hdd + ""
                    + "<br/>" + messages + ""
                    + "</div>\n"
                    + "        </td>\n"
                    + "         <td id=\"invoice_toltals\" class=\"right2 right\"  style=\"width:35%\">\n") : "")
                    + "    <hr width=\"100%\" style=\"margin:0;\"/>\n"
                    + "              <label>Gross Total: <strong>  " + ses.getCurrencySymbol(currency) + " </strong> <span  class=\"bold\">  "
                    + formatAmount(nt, 2) + " </span>            </label>\n"
                    + "                \n"
                    + "              \n"
            );
            // Vat and Discount lines print only when nonzero. The Total line always shows gt -
            // discount.
            if (vat != 0) {
                writeHtml(out, "               <br class='removable'/> <label>Vat: <strong>  " + ses.getCurrencySymbol(currency) + " </strong> <span  class=\"bold\">  "
                        + formatAmount(vat, 2) + " </span>            </label>\n"
                        + "               \n"
                );
            }
            if (discount != 0) {
                writeHtml(out, "               <br class='removable'/> <label>Discount: <strong>  " + ses.getCurrencySymbol(currency) + " </strong> <span  class=\"bold\">  "
                        + formatAmount(discount, 2) + " </span>            </label>\n"
                        + "               \n"
                );
            }
            writeHtml(out, "               <br  />  <label>Total: <strong>  " + ses.getCurrencySymbol(currency) + "</strong>\n"
                    + "              <span  class=\"bold bold2 \" id=\"Total\">  " + formatAmount(gt - discount, 2) + " </span>    </label>\n"
            );

            // The template receives all four totals even when they are zero, unlike the HTML.
            if (t != null) {
                t.appendChild(t.getSection("transactioninfo"), t.createField("GrossTotal", formatAmount(nt, 2)));
                t.appendChild(t.getSection("transactioninfo"), t.createField("Vat", formatAmount(vat, 2)));
                t.appendChild(t.getSection("transactioninfo"), t.createField("Discount", formatAmount(discount, 2)));
                t.appendChild(t.getSection("transactioninfo"), t.createField("Total", formatAmount(gt - discount, 2)));
            }
            // The total is rounded before being turned into words, and the currency name is
            // appended.
            String toword = amountToWords(roundAmount(gt - discount) + "") + " " + cur;
            if (t != null) {
                t.appendChild(t.getSection("transactioninfo"), t.createField("TotalinWords", toword));
            }
            // lt is the amount left after payment. Example: gt 115, discount 10 and paid 100 give
            // lt = 5, printed as "Debited Balance: 5.00". A negative lt prints its absolute value
            // as "Balance", and zero prints no balance line.
            if (pd != 0) {
                double lt = gt - pd - discount;
                String verb = "";
                if (lt > 0) {
                    verb = "Debited Balance";
                }
                if (lt < 0) {
                    verb = "Balance";
                }
                writeHtml(out, "              <label id=\"printpaid\"> <br/> Paid: <strong>  " + ses.getCurrencySymbol(currency) + " </strong> <span  class=\"bold  \">  "
                        + formatAmount(pd, 2) + " </span>            </label>\n"
                        + "               \n"
                );
                if (lt != 0) {
                    writeHtml(out, "              <label class=\"printpaid2\"> <br class='removable' /> " + verb + ": <strong>  " + ses.getCurrencySymbol(currency) + " </strong> <span  class=\"bold  \">  "
                            + formatAmount(Math.abs(lt), 2) + " </span>            </label>\n"
                            + "               \n"
                    );
                }
                if (t != null) {
                    t.appendChild(t.getSection("transactioninfo"), t.createField("Paid", formatAmount(pd, 2)));
                }
            }
            double cd = 0;
            if (isInvoice && !custID.equalsIgnoreCase("0")) {
                // Converts to the base currency through ToGCRate, which is why the base currency
                // symbol is printed. Example: cbal 200, total 105, paid 100 and rate 1 give bf =
                // 305 and cd = 300. For quotations or walk-in customers both stay 0.
                bf = cbal + (gt - discount) * Double.parseDouble(ToGCRate);
                cd = cbal + pd * Double.parseDouble(ToGCRate);
                if (ses.getIntSetting("ShowCustomerBalanceBFCDOnPrintout") == 1) {

                    if (bf != 0) {
                        writeHtml(out, " <label class=\"printpaid2\" style=\"border-top:#000 1px dotted\" > <br/><br/> Balance B/F: <strong>  " + ses.getBaseCurrencySymbol() + " </strong> <span  class=\"bold  \">  "
                                + formatAmount(bf, 2) + " </span></label>\n"
                        );
                    }

                    if (cd != 0) {
                        writeHtml(out, " <label class=\"printpaid2\" > <br/> Balance C/D: <strong>  " + ses.getBaseCurrencySymbol() + " </strong> <span  class=\"bold  \">  "
                                + formatAmount(cd, 2) + " </span>            </label>\n"
                        );
                    }
                }
            }
            // The template always gets BalanceBF and BalanceCD, as 0.00 when they were not
            // computed.
            if (t != null) {
                t.appendChild(t.getSection("transactioninfo"), t.createField("BalanceBF", formatAmount(bf, 2)));
                t.appendChild(t.getSection("transactioninfo"), t.createField("BalanceCD", formatAmount(cd, 2)));
            }
            // The checkbox only toggles #printpaid and .printpaid2 on the client, so the paid and
            // balance lines can be left off the printout.
            if (pd != 0 || cd != 0) {
                writeHtml(out, "             <label class=\"hideonprint\"><br/> <input onchange=\"$('#printpaid').toggle(); $('.printpaid2').toggle()\" type=\"checkbox\"  value=\"1\"/>Dont Print Amount Paid/Balances</label>\n"
                );
            }
            writeHtml(out, ""
                    + (mpl == 0 ? "      </td>\n"
                    + "      </tr>\n"
                    + "      </table>\n"
                    + "      \n"
                    + "      \n"
                    + "    </div>\n"
                    + "    \n" : "")
                    + "    <div class=\"clear right amountinwords " + (isDeleted ? "hideonprint" : "") + "\">  \n"
                    + "    \tAmount In Words:<span id=\"toword\" style=\"text-transform:lowercase; font-style:italic\" class=\"bold\">  "
                    + toword
                    + "  </span>\n"
                    + "      <hr class=\"clear\" width=\"100%\" />\n"
                    + "     </div>\n"
                    + (mpl == 1 ? "         <div id=\"Message\"  style=\"width:100%; height:100%;margin: 5px 0pt 0pt;padding:0px;\" >"
                    + hdd + "<br/>" + messages + "</div>\n" : ""));

            if (cdd != null) {

                writeHtml(out, "       <div id=\"transactioninfobottom\" >\n");
                // Renders the header custom fields with the table suffix "" or "p". Editing them
                // depends on a role that differs for invoices and quotations.
                renderReportFields(out, cdd, isInvoice ? "" : "p", id, "1", (isInvoice ? ses.hasRole("195") : ses.hasRole("196")));
                writeHtml(out, "        </div>\n");
            }

            writeHtml(out, " <div class=\"hideonprint\" style=\"background-color:#fff;clear:both;\">" + "Date/Time Written: " + dateTimeWritten + "<br/>" + "NOTES: " + notesF + "\n"
                    + "      <hr class=\"clear\" width=\"100%\" />\n"
                    + " </div>\n"
                    + "\n"
            );
            String check = "", ucheck = "";
            // A QR code with the item list is built only for an invoice with product lines when
            // the setting is "QR"; otherwise the plain code is built. Only one of check and ucheck
            // is filled, and the other stays empty for writeFooter.
            if (isInvoice && ses.getSetting("PrintedTransactionAuthenticityBCode").equalsIgnoreCase("QR") && !itemIDs.isEmpty()) {
                ucheck = buildAuthCodeWithSuffix(1, (isInvoice ? 1 : 4), id, custID, uid, caldateTime, gt - discount + "", custName, itemIDs, ses);
            } else {
                check = buildAuthCode(0, (isInvoice ? 1 : 4), id, custID, uid, caldateTime, gt - discount + "", custName, ses);
            }
            // verification codes derived from business name, ID, date, quantities, total and item IDs
            String bname = ses.getCompanyName();
            String ord = "";
            // ord is the written time in the fixed pattern hh:mm:aaa:dd:MM:yyyy, so the hash input
            // does not depend on how the date is stored.
            ord = reformatDateTime("hh:mm:aaa:dd:MM:yyyy", dateTime);
            String bd = "";
            bd = plainNumber(gt - discount + "");
            // The three hashes use the same colon-separated key: the first leaves the quantity and
            // ID slots empty, the second adds itemqtys, and the third adds serviceIDs too. The
            // first four characters of each are joined as "/xxxx/yyyy/zzzz".
            String stamp = encodeDigest(hashText(bname + ":" + id + ":" + ord + ":" + "" + ":" + bd + ":" + ""));
            String otherverifycodes = "";
            String dd = "";
            dd = ":";
            int v = 0;
            otherverifycodes += "/" + (safeSubstring(stamp, v, 4));
            stamp = encodeDigest(hashText(bname + ":" + id + ":" + ord + ":" + itemqtys + ":" + bd + ":" + ""));
            otherverifycodes += "/" + (safeSubstring(stamp, v, 4));
            stamp = encodeDigest(hashText(bname + dd + id + dd + ord + dd + itemqtys + dd + bd + dd + serviceIDs));
            otherverifycodes += "/" + (safeSubstring(stamp, v, 4));
            writeHtml(out, "<script type=\"text/javascript\">\notherverifycodesdata='" + otherverifycodes + "';\n"
                    + "</script>\n"
            );
            writeHtml(out, "</div>");
            writeHtml(out, "<div id=\"sidecontentifneeded\"></div>");

            // The XML data is embedded in a single-quoted script string together with the path of
            // the Invoice.xsl template, but only when the session enables custom templates and the
            // XML layout was chosen.
            if (ses.isCustomTemplateEnabled() && useXml != 0 && t != null) {
                writeHtml(out, "<script type=\"text/javascript\">\ncustomtemplate=true;var xmldata='" + t.toXmlString() + "';"
                        + "var xsltpath='getClientRes?ID=PrintTemplates/Invoice.xsl&ctype=application/xml';"
                        + "</script>\n");
            }
            // The footer receives the writer's name, signature, customer name and title, the
            // authenticity codes and the layout.
            writeFooter(out, ses, sNote, sig, sigtype, custName, title, check, ucheck, "", mpl);

        } catch (Exception ex) {
            // Every failure in the try block, including the not-found cases, ends here with its
            // message stored in the session.
            ses.setMessage(ex.getMessage());
            showErrorPage(req, resp, ses);
        }
    }

    // Returns a fixed description naming this page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoicePrinter";
    }

}
