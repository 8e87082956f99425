/*
 * Serves an admin page that edits the preference row kept per office location in the companypref
 * table and, when asked to, saves the submitted settings back to it. Each request runs in a fixed
 * order: session and access checks, resolving the location id, an optional save step, loading or
 * creating that location's row, and then writing out a tabbed HTML form filled from the row. The
 * save step builds one UPDATE on companypref keyed by ConfigID, copies the VAT settings into
 * off_locations, and reloads the session's settings. Most checkbox flags are stored as '0' when
 * absent from the post, so a control the form does not render in the current context is saved as
 * off. The row with ConfigID 1 is the template copied for a location that has no row yet.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns map to this one servlet. The form written below posts to the .jsp
 * pattern, and the location selector reloads through it too, so these patterns and those
 * hard-coded strings have to change together.
 */
@WebServlet(name = "Admin_Sett_Pref_Loc", urlPatterns = {"/Admin_Sett_Pref_Loc", "/Admin_Sett_Pref_Loc.jsp", "/Admin_Sett_Pref_Loc.php"})
public class LocationPreferencesServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String moduleTitle = "";
        // Every element id written below is prefixed with this value, and the inline JavaScript
        // handlers rebuild the same prefixed ids (tab divs, vatdiv, pointdiv and the rest). Markup
        // and script must both use it, or the toggles stop finding their targets.
        String scriptName = getScriptName(request);
        PrintWriter writer = response.getWriter();
        setCacheHeaders(request, response);
        // The session and module access checks run before the LocationID parse and before any
        // database write. New work that touches the database belongs after them so it keeps the
        // same gate.
        verifySession(request, response, session, db);
        checkModuleAccess(request, response, session, db, "179", true);
        // The location to edit comes from the LocationID parameter. When that is blank, it falls
        // back to the session's own location, so a plain visit with no query string edits the
        // user's current location.
        String locid = getHtmlParamRaw(request, "LocationID");
        if (isBlank(locid)) {
            locid = session.getLocationId() + "";
        }
        // Parsing and printing again turns the id into plain decimal digits before it is spliced
        // into the SQL strings below. For example, ' 007 ' becomes '7'. A value such as '7a'
        // throws NumberFormatException here, outside the save try block, so neither the update nor
        // the page rendering runs for it.
        locid = String.valueOf(Long.parseLong(locid.trim()));
        // The save branch runs only when the request carries a usable save parameter. Without one,
        // the request just reads the stored row and renders the form, so merely visiting or
        // switching locations never writes anything.
        if(isValidString(getParamRaw(request, "save"))) {
            try {
                prepareRequest(request, response);
                // get request variables
                String type = getHtmlParamText(request, "Type");
                // Type and ProductType get no '0' default. A blank value leaves the stored columns
                // unchanged, because the update adds them only when they are not blank.
                String ptype = getHtmlParamText(request, "ProductType");
                String pcompanylogo = getHtmlParamText(request, "PrintCompanyLogo");
                // Browsers leave unchecked checkboxes out of a post, so from here on most flags
                // are set to '0' when blank and then written as such, which turns the setting off.
                // For example, a checked PrintCompanyLogo arrives as '1' and is stored as '1'; an
                // unchecked one arrives as nothing and is stored as '0'.
                if(isBlank(pcompanylogo)) {
                    pcompanylogo = "0";
                }
                // The PrintLocationSpecific checkbox is rendered only when the session reports
                // multiple office locations (getMultiOfficeLocation() == 1). Because the flag is
                // read and written on every save, a save from a single-location session stores '0'
                // for it.
                String pploc = getHtmlParamText(request, "PrintLocationSpecific");
                if (isBlank(pploc)) {
                    pploc = "0";
                }
                // BarcodeScanner is rendered only when session.getType() is above 0. The same
                // holds for StockExpires, AllowWholeSalePriceSwitching, BuyNXqtyGetNFree,
                // InvoicedItemsAutoSupplied, InvoicedItemsNeedWHMApproval and
                // ShowOnlyStockAvailableInInvoicing. Each is still read here with a '0' default,
                // so saving from a type-0 session stores '0' for all of them.
                String pbarcodescanner = getHtmlParamText(request, "BarcodeScanner");
                if (isBlank(pbarcodescanner)) {
                    pbarcodescanner = "0";
                }
                String prwmark = getHtmlParamText(request, "PrintWaterMark");
                if (isBlank(prwmark)) {
                    prwmark = "0";
                }
                String plshowreopenedtrs = getHtmlParamText(request, "LogShowReopenedPrintouts");
                if (isBlank(plshowreopenedtrs)) {
                    plshowreopenedtrs = "0";
                }
                String prcompfutrans = getHtmlParamText(request, "RegCustomerPaysComplete");
                if (isBlank(prcompfutrans)) {
                    prcompfutrans = "0";
                }
                String pcustfutrans = getHtmlParamText(request, "CustomersMakePaymentsDuringInvoicing");
                if (isBlank(pcustfutrans)) {
                    pcustfutrans = "0";
                }
                String pcustdisctrans = getHtmlParamText(request, "CustomersCanGetDiscountDuringInvoicing");
                if (isBlank(pcustdisctrans)) {
                    pcustdisctrans = "0";
                }
                // CustomersCanProdSpecDiscRate and the invoice-amount discount flag that follows
                // are independent columns. The form only hides the invoice-amount checkbox inside
                // the discount options block; it does not clear it. So a value that is still
                // checked there is saved even when the main discount flag is off.
                String pcdptrs = getHtmlParamText(request, "CustomersCanProdSpecDiscRate");
                if (isBlank(pcdptrs)) {
                    pcdptrs = "0";
                }
                String pdiatrs = getHtmlParamText(request, "CustomersCanInvoiceAmountDiscRate");
                if (isBlank(pdiatrs)) {
                    pdiatrs = "0";
                }
                String pinvpringwarehouse = getHtmlParamText(request, "InvoicePrintWareHouse");
                if (isBlank(pinvpringwarehouse)) {
                    pinvpringwarehouse = "0";
                }
                String pevtcastallowed = getHtmlParamText(request, "EvetBroadCastAllowed");
                if (isBlank(pevtcastallowed)) {
                    pevtcastallowed = "0";
                }
                String psmsnotiallowed = getHtmlParamText(request, "SMSNotiBroadCastAllowed");
                if (isBlank(psmsnotiallowed)) {
                    psmsnotiallowed = "0";
                }
                String pexpenseappaproved = getHtmlParamText(request, "ExpenseAutoApproved");
                if (isBlank(pexpenseappaproved)) {
                    pexpenseappaproved = "0";
                }
                String pprintedtrategenuineness = getHtmlParamText(request, "PrintedTransactionAuthenticity");
                if (isBlank(pprintedtrategenuineness)) {
                    pprintedtrategenuineness = "0";
                }
                String pdefaultreg = getHtmlParamText(request, "UseDefaultRegisteredCustomer");
                if (isBlank(pdefaultreg)) {
                    pdefaultreg = "0";
                }
                String pusewalkin = getHtmlParamText(request, "UseWalkinCustomer");
                if (isBlank(pusewalkin)) {
                    pusewalkin = "0";
                }
                String pallowwholesalepriceswitching = getHtmlParamText(request, "AllowWholeSalePriceSwitching");
                if (isBlank(pallowwholesalepriceswitching)) {
                    pallowwholesalepriceswitching = "0";
                }
                String pstockexpires = getHtmlParamText(request, "StockExpires");
                if (isBlank(pstockexpires)) {
                    pstockexpires = "0";
                }
                // TrackServiceParticipants is rendered only when the session type is 0, 1 or 2.
                // For any other session type it is absent from the post and is stored as '0'.
                String ptrackserviceparticipation = getHtmlParamText(request, "TrackServiceParticipants");
                if (isBlank(ptrackserviceparticipation)) {
                    ptrackserviceparticipation = "0";
                }
                String pallowaddingnotestoitems = getHtmlParamText(request, "AllowAddNotesToInvoiceItems");
                if (isBlank(pallowaddingnotestoitems)) {
                    pallowaddingnotestoitems = "0";
                }
                String penforcecreditlimitation = getHtmlParamText(request, "EnforceCreditLimitation");
                if (isBlank(penforcecreditlimitation)) {
                    penforcecreditlimitation = "0";
                }
                String penforcesuppliercreditlimitation = getHtmlParamText(request, "EnforceSupplierCreditLimitation");
                if (isBlank(penforcesuppliercreditlimitation)) {
                    penforcesuppliercreditlimitation = "0";
                }
                String pshowfulldescinprints = getHtmlParamText(request, "ShowProductsDescInInv");
                if (isBlank(pshowfulldescinprints)) {
                    pshowfulldescinprints = "0";
                }
                String pshowproductsimageinprint = getHtmlParamText(request, "ShowProductsImageInInv");
                if (isBlank(pshowproductsimageinprint)) {
                    pshowproductsimageinprint = "0";
                }
                String puservisualinvoicing = getHtmlParamText(request, "UseVisualInvoicing");
                if (isBlank(puservisualinvoicing)) {
                    puservisualinvoicing = "0";
                }
                String pshowonlyavailableitemsininvoicing = getHtmlParamText(request, "ShowOnlyStockAvailableInInvoicing");
                if (isBlank(pshowonlyavailableitemsininvoicing)) {
                    pshowonlyavailableitemsininvoicing = "0";
                }
                String pemailcustomerenabled = getHtmlParamText(request, "EmailCustomerTransaction");
                if (isBlank(pemailcustomerenabled)) {
                    pemailcustomerenabled = "0";
                }
                // DailyTransactionsMailerEnabled, PeriodicStatementsMailerEnabled and
                // MailDailyReportEnabled are rendered only in the non-web build. They are read
                // here in every build, so a save from the web app stores '0' for each of them.
                String pdailyemailenabled = getHtmlParamText(request, "DailyTransactionsMailerEnabled");
                if (isBlank(pdailyemailenabled)) {
                    pdailyemailenabled = "0";
                }
                String pemailperiodicstatementsenabled = getHtmlParamText(request, "PeriodicStatementsMailerEnabled");
                if (isBlank(pemailperiodicstatementsenabled)) {
                    pemailperiodicstatementsenabled = "0";
                }
                // These two start at '0' and are read from the request only in the non-web build.
                // The update adds their columns under the same condition, so in the web app the
                // stored values stay as they were and the '0' placed here is never written.
                String ponlinesynch = "0";
                String pautoonlinebackup = "0";
                if (!isWebApp) {
                    ponlinesynch = getHtmlParamText(request, "DoAutoOnlineSynch");
                    if (isBlank(ponlinesynch)) {
                        ponlinesynch = "0";
                    }
                    pautoonlinebackup = getHtmlParamText(request, "DoAutoOnlineBackup");
                    if (isBlank(pautoonlinebackup)) {
                        pautoonlinebackup = "0";
                    }
                }
                String ptax = getHtmlParamText(request, "TaxEnabled");
                if (isBlank(ptax)) {
                    ptax = "0";
                }
                String vatrate = getHtmlParamText(request, "VatRate");
                // With tax disabled, the rate is forced to '0' for both companypref and
                // off_locations, whatever the hidden VatRate box still holds. For example,
                // TaxEnabled unchecked with VatRate '15' saves '0' to both tables; TaxEnabled '1'
                // with VatRate '15' saves '15'.
                if(equalsIgnoreCaseSafe(ptax, "0")) {
                    vatrate = "0";
                }
                // VatInclusive comes from a radio pair and gets no default. It is written to both
                // tables on every save, so if neither radio is checked the submitted blank is
                // stored as is.
                String vatinclusive = getHtmlParamText(request, "VatInclusive");
                String pus = getHtmlParamText(request, "SMSEnabled");
                if (isBlank(pus)) {
                    pus = "0";
                }
                String psms = getHtmlParamText(request, "SMSMultiple");
                if (isBlank(psms)) {
                    psms = "0";
                }
                String psmssender = getHtmlParamText(request, "SMSSender");
                // The SMS API URL is read through getSqlParam, not the HTML text helper used for
                // the other fields. It is appended to the update without a blank check, so
                // emptying the textarea clears the stored URL.
                String psmsapiurl = getSqlParam(request, "SMSAPIURL");
                String psmscustomertrs = getHtmlParamText(request, "SMSCustomerTransaction");
                if (isBlank(psmscustomertrs)) {
                    psmscustomertrs = "0";
                }
                // The three SMS alert templates get no default and are written on every save
                // without a blank check. Clearing a textarea therefore clears the stored template,
                // unlike the label fields, which keep their old value when left blank.
                String psmsi = getHtmlParamText(request, "SMSInvoice");
                String psmsiw = getHtmlParamText(request, "SMSInvoiceW");
                String psmsr = getHtmlParamText(request, "SMSReceipt");
                // The web app does not render this checkbox, so on a save there it arrives blank
                // and is stored as '0'.
                String psmsdaily = getHtmlParamText(request, "DailyTransactionsSMSEnabled");
                if (isBlank(psmsdaily)) {
                    psmsdaily = "0";
                }
                String pcashc = getHtmlParamText(request, "ShowCASH_CREDITonInvoice");
                if (isBlank(pcashc)) {
                    pcashc = "0";
                }
                String pshowcp = getHtmlParamText(request, "ShowCustomerInfoOnPrintout");
                if (isBlank(pshowcp)) {
                    pshowcp = "0";
                }
                String pshowb = getHtmlParamText(request, "ShowCustomerBalanceOnPrintout");
                if (isBlank(pshowb)) {
                    pshowb = "0";
                }
                String pshowbbfcd = getHtmlParamText(request, "ShowCustomerBalanceBFCDOnPrintout");
                if (isBlank(pshowbbfcd)) {
                    pshowbbfcd = "0";
                }
                String pglsup = getHtmlParamText(request, "SupplierJournalAutoExpense");
                if (isBlank(pglsup)) {
                    pglsup = "0";
                }
                // The date format and the label fields get no default. The update adds each one
                // only when it is not blank, so emptying a label box keeps the stored label rather
                // than erasing it.
                String sr_dateformat = getHtmlParamText(request, "DateFormart");
                String pprintedtrategenuinenessbcode = getHtmlParamText(request, "PrintedTransactionAuthenticityBCode");
                String sr_quoteslabel = getHtmlParamText(request, "QuotationLabel");
                String sr_staffslabel = getHtmlParamText(request, "StaffLabel");
                String sr_depslabel = getHtmlParamText(request, "DepartmentLabel");
                String sr_userheadslabel = getHtmlParamText(request, "UserLabel");
                String sr_custslabel = getHtmlParamText(request, "CustomerLabel");
                String sr_contacnamelabel = getHtmlParamText(request, "ContactNameLabel");
                String sr_companynamelabel = getHtmlParamText(request, "CompanyNameLabel");
                String sr_websitelabel = getHtmlParamText(request, "WebsiteLabel");
                String sr_specialnoteslabel = getHtmlParamText(request, "SpecialNotesLabel");
                String sr_slabel = getHtmlParamText(request, "ServiceLabel");
                String sr_categorylabel = getHtmlParamText(request, "CategoryLabel");
                String sr_classlabel = getHtmlParamText(request, "ClassLabel");
                // ThankYouMessage is the only label-style value read through getSanitizedParam. It
                // follows the same not-blank rule when it is written, so an empty textarea leaves
                // the stored message in place.
                String sr_thankmsg = getSanitizedParam(request, "ThankYouMessage");
                String sr_saleslabel = getHtmlParamText(request, "SalesLabel");
                String sr_invoicelabel = getHtmlParamText(request, "InvoiceLabel");
                String sr_waybilllabel = getHtmlParamText(request, "WayBillLabel");
                String sr_patronizationlabel = getHtmlParamText(request, "PatronizationLabel");
                String sr_defwalkincustomerlabel = getHtmlParamText(request, "DefaultWalkinCustomerName");
                String sr_companylabel = getHtmlParamText(request, "CompanyLabel");
                String sr_olabel = getHtmlParamText(request, "Office_LocationLabel");
                String sr_whlabel = getHtmlParamText(request, "WareHouseLabel");
                String sr_supplierlabel = getHtmlParamText(request, "SupplierLabel");
                String sr_printlayout = getHtmlParamText(request, "PrintLayout");
                String sr_printlayout2 = getHtmlParamText(request, "PrintLayout2");
                // The numeric settings go through the absolute-value helpers. Each one is then
                // written only when isPresent accepts it, so a value that isPresent rejects leaves
                // the stored number unchanged instead of overwriting it.
                int linefontsize = getAbsIntParam(request, "LinePrinterFontSize");
                int linewidth = getAbsIntParam(request, "LinePrinterWidth");
                double normalwidth = getAbsDoubleParam(request, "NormalPrinterWidth");
                double normalheight = getAbsDoubleParam(request, "NormalPrinterHeight");
                int reverselimit = getAbsIntParam(request, "InvoiceRevertionLimit");
                int reverselimitr = getAbsIntParam(request, "ReceiptRevertionLimit");
                int expenseeditlimit = getAbsIntParam(request, "ExpenseEditLimit");
                int stockintakeeditlimit = getAbsIntParam(request, "StockIntakeEditLimit");
                int journalreverselimit = getAbsIntParam(request, "JournalRevertionLimit");
                int banktransreverselimit = getAbsIntParam(request, "BankTransRevertionLimit");
                // Mail settings are written only when not blank. The password input is rendered
                // without its stored value, so submitting with that box empty keeps the saved
                // password, and typing a new one replaces it.
                String pmailIsp = getHtmlParamText(request, "MailProvider");
                String pemailMailUserName = getHtmlParamText(request, "MailUserName");
                String pemailMailPassword = getHtmlParamText(request, "MailPassword");
                String pemailMailHost = getHtmlParamText(request, "MailHost");
                String pemailMailPort = getHtmlParamText(request, "MailPort");
                String pemailMailUseSSL = getHtmlParamText(request, "MailUseSSL");
                if (isBlank(pemailMailUseSSL)) {
                    pemailMailUseSSL = "0";
                }
                String pemailMailEnabled = getHtmlParamText(request, "MailEnabled");
                if (isBlank(pemailMailEnabled)) {
                    pemailMailEnabled = "0";
                }
                String pemailEnableUsersAccounts = getHtmlParamText(request, "MailByUsersAcctEnabled");
                if (isBlank(pemailEnableUsersAccounts)) {
                    pemailEnableUsersAccounts = "0";
                }
                String pmaildailyreport = getHtmlParamText(request, "MailDailyReportEnabled");
                if (isBlank(pmaildailyreport)) {
                    pmaildailyreport = "0";
                }
                String pautoprint = getHtmlParamText(request, "AutoPrintAfterTransactions");
                if (isBlank(pautoprint)) {
                    pautoprint = "0";
                }
                String pprintheader = getHtmlParamText(request, "PrintHeader");
                if (isBlank(pprintheader)) {
                    pprintheader = "0";
                }
                // The offset is read as a double and written only when isPresent accepts it. The
                // form uses it when header printing is off, to leave that much blank space at the
                // top of the page.
                double noprintheaderoffset = getAbsDoubleParam(request, "NoPrintHeaderOffset");
                String pbuymfgf = getHtmlParamText(request, "BuyNXqtyGetNFree");
                if (isBlank(pbuymfgf)) {
                    pbuymfgf = "0";
                }
                String pinvoiceditemsautosuppied = getHtmlParamText(request, "InvoicedItemsAutoSupplied");
                if (isBlank(pinvoiceditemsautosuppied)) {
                    pinvoiceditemsautosuppied = "0";
                }
                String pinvoiceditemsneedwhmotp = getHtmlParamText(request, "InvoicedItemsNeedWHMApproval");
                if (isBlank(pinvoiceditemsneedwhmotp)) {
                    pinvoiceditemsneedwhmotp = "0";
                }
                String ppointaccusystem = getHtmlParamText(request, "PointAccuSystem");
                if (isBlank(ppointaccusystem)) {
                    ppointaccusystem = "0";
                }
                // Both rates reach the server as a single 'left=right' string taken from hidden
                // inputs. The page's onblur handlers build that string from the two visible boxes,
                // for example '100=1'. Each rate is written only when not blank.
                String pinvtn = getHtmlParamText(request, "InvoiceToPointRate");
                String ptninv = getHtmlParamText(request, "PointToDiscountRate");
                // AutoPriceDPlaces is a parsed int and is appended without a presence check, so it
                // is written on every save. The form offers 0 for whole numbers and 2 for
                // fractions.
                int pautocpdpl = getAbsIntParam(request, "AutoPriceDPlaces");
                //save changes to database
                String querry = "update `companypref`  set", super_querry = "";
                // Type is a select that always submits a value when it is rendered. The blank
                // check only matters for posts that leave the field out.
                if (isNotBlank(type)) {
                    super_querry = super_querry + " `Type`= '" + type + "',";
                }
                if (isNotBlank(ptype)) {
                    super_querry = super_querry + " `ProductType`= '" + ptype + "',";
                }
                // These assignments have no guard, so every save contains them. That guarantees
                // the assignment list is never empty by the time it is finished.
                super_querry = super_querry + " `PrintCompanyLogo`= '" + pcompanylogo + "',";
                super_querry = super_querry + " `PrintLocationSpecific`= '" + pploc + "',";
                super_querry = super_querry + " `PrintWaterMark`= '" + prwmark + "',";
                super_querry = super_querry + " `LogShowReopenedPrintouts`= '" + plshowreopenedtrs + "',";
                super_querry = super_querry + " `BarcodeScanner`= '" + pbarcodescanner + "',";
                super_querry = super_querry + " `TaxEnabled`= '" + ptax + "',";
                super_querry = super_querry + " `VatRate`= '" + vatrate + "',";
                super_querry = super_querry + " `VatInclusive`= '" + vatinclusive + "',";
                // Only the non-web build touches the two online-synchronisation columns. This
                // matches how they were read above.
                if (!isWebApp) {
                    super_querry = super_querry + " `DoAutoOnlineSynch`= '" + ponlinesynch + "',";
                    super_querry = super_querry + " `DoAutoOnlineBackup`= '" + pautoonlinebackup + "',";
                }
                super_querry = super_querry + " `SMSEnabled`= '" + pus + "',";
                super_querry = super_querry + " `SMSSender`= '" + psmssender + "',";
                super_querry = super_querry + " `SMSAPIURL`= '" + psmsapiurl + "',";
                super_querry = super_querry + " `SMSMultiple`= '" + psms + "',";
                super_querry = super_querry + " `SMSCustomerTransaction`= '" + psmscustomertrs + "',";
                super_querry = super_querry + " `SMSInvoice`= '" + psmsi + "',";
                super_querry = super_querry + " `SMSInvoiceW`= '" + psmsiw + "',";
                super_querry = super_querry + " `SMSReceipt`= '" + psmsr + "',";
                super_querry = super_querry + " `DailyTransactionsSMSEnabled`= '" + psmsdaily + "',";
                if (isNotBlank(sr_dateformat)) {
                    super_querry = super_querry + " `DateFormart`= '" + sr_dateformat + "',";
                }
                super_querry = super_querry + " `UseDefaultRegisteredCustomer`= '" + pdefaultreg + "',";
                super_querry = super_querry + " `UseWalkinCustomer`= '" + pusewalkin + "',";
                super_querry = super_querry + " `AllowWholeSalePriceSwitching`= '" + pallowwholesalepriceswitching + "',";
                super_querry = super_querry + " `RegCustomerPaysComplete`= '" + prcompfutrans + "',";
                super_querry = super_querry + " `CustomersMakePaymentsDuringInvoicing`= '" + pcustfutrans + "',";
                super_querry = super_querry + " `CustomersCanGetDiscountDuringInvoicing`= '" + pcustdisctrans + "',";
                super_querry = super_querry + " `CustomersCanProdSpecDiscRate`= '" + pcdptrs + "',";
                super_querry = super_querry + " `CustomersCanInvoiceAmountDiscRate`= '" + pdiatrs + "',";
                super_querry = super_querry + " `ExpenseAutoApproved`= '" + pexpenseappaproved + "',";
                super_querry = super_querry + " `PrintedTransactionAuthenticity`= '" + pprintedtrategenuineness + "',";
                // The barcode select sits inside a label that may be hidden with display:none.
                // Hidden form controls are still submitted, so this value normally carries the
                // current choice even when authenticity checking is off.
                if(isNotBlank(pprintedtrategenuinenessbcode)) {
                super_querry = super_querry + " `PrintedTransactionAuthenticityBCode`= '" + pprintedtrategenuinenessbcode + "',";
                }
                super_querry = super_querry + " `StockExpires`= '" + pstockexpires + "',";
                super_querry = super_querry + " `TrackServiceParticipants`= '" + ptrackserviceparticipation + "',";
                super_querry = super_querry + " `AllowAddNotesToInvoiceItems`= '" + pallowaddingnotestoitems + "',";
                super_querry = super_querry + " `EnforceCreditLimitation`= '" + penforcecreditlimitation + "',";
                super_querry = super_querry + " `EnforceSupplierCreditLimitation`= '" + penforcesuppliercreditlimitation + "',";
                super_querry = super_querry + " `ShowProductsDescInInv`= '" + pshowfulldescinprints + "',";
                super_querry = super_querry + " `ShowProductsImageInInv`= '" + pshowproductsimageinprint + "',";
                super_querry = super_querry + " `UseVisualInvoicing`= '" + puservisualinvoicing + "',";
                super_querry = super_querry + " `ShowOnlyStockAvailableInInvoicing`= '" + pshowonlyavailableitemsininvoicing + "',";
                super_querry = super_querry + " `EmailCustomerTransaction`= '" + pemailcustomerenabled + "',";
                super_querry = super_querry + " `DailyTransactionsMailerEnabled`= '" + pdailyemailenabled + "',";
                super_querry = super_querry + " `PeriodicStatementsMailerEnabled`= '" + pemailperiodicstatementsenabled + "',";
                super_querry = super_querry + " `ShowCASH_CREDITonInvoice`= '" + pcashc + "',";
                super_querry = super_querry + " `ShowCustomerInfoOnPrintout`= '" + pshowcp + "',";
                super_querry = super_querry + " `ShowCustomerBalanceOnPrintout`= '" + pshowb + "',";
                super_querry = super_querry + " `ShowCustomerBalanceBFCDOnPrintout`= '" + pshowbbfcd + "',";
                super_querry = super_querry + " `SupplierJournalAutoExpense`= '" + pglsup + "',";
                // The int is spliced into the string as its decimal text, for example '
                // `AutoPriceDPlaces`= '2','.
                super_querry = super_querry + " `AutoPriceDPlaces`= '" + pautocpdpl + "',";
                if (isNotBlank(sr_quoteslabel)) {
                    super_querry = super_querry + " `QuotationLabel`= '" + sr_quoteslabel + "',";
                }
                if (isNotBlank(sr_staffslabel)) {
                    super_querry = super_querry + " `StaffLabel`= '" + sr_staffslabel + "',";
                }
                if (isNotBlank(sr_depslabel)) {
                    super_querry = super_querry + " `DepartmentLabel`= '" + sr_depslabel + "',";
                }
                if (isNotBlank(sr_userheadslabel)) {
                    super_querry = super_querry + " `UserLabel`= '" + sr_userheadslabel + "',";
                }
                if (isNotBlank(sr_custslabel)) {
                    super_querry = super_querry + " `CustomerLabel`= '" + sr_custslabel + "',";
                }
                if (isNotBlank(sr_contacnamelabel)) {
                    super_querry = super_querry + " `ContactNameLabel`= '" + sr_contacnamelabel + "',";
                }
                if (isNotBlank(sr_companynamelabel)) {
                    super_querry = super_querry + " `CompanyNameLabel`= '" + sr_companynamelabel + "',";
                }
                if (isNotBlank(sr_websitelabel)) {
                    super_querry = super_querry + " `WebsiteLabel`= '" + sr_websitelabel + "',";
                }
                if (isNotBlank(sr_specialnoteslabel)) {
                    super_querry = super_querry + " `SpecialNotesLabel`= '" + sr_specialnoteslabel + "',";
                }
                if (isNotBlank(sr_slabel)) {
                    super_querry = super_querry + " `ServiceLabel`= '" + sr_slabel + "',";
                }
                if (isNotBlank(sr_categorylabel)) {
                    super_querry = super_querry + " `CategoryLabel`= '" + sr_categorylabel + "',";
                }
                if (isNotBlank(sr_classlabel)) {
                    super_querry = super_querry + " `ClassLabel`= '" + sr_classlabel + "',";
                }
                if (isNotBlank(sr_thankmsg)) {
                    super_querry = super_querry + " `ThankYouMessage`= '" + sr_thankmsg + "',";
                }
                if (isNotBlank(sr_saleslabel)) {
                    super_querry = super_querry + " `SalesLabel`= '" + sr_saleslabel + "',";
                }
                if (isNotBlank(sr_invoicelabel)) {
                    super_querry = super_querry + " `InvoiceLabel`= '" + sr_invoicelabel + "',";
                }
                if (isNotBlank(sr_waybilllabel)) {
                    super_querry = super_querry + " `WayBillLabel`= '" + sr_waybilllabel + "',";
                }
                if (isNotBlank(sr_patronizationlabel)) {
                    super_querry = super_querry + " `PatronizationLabel`= '" + sr_patronizationlabel + "',";
                }
                if (isNotBlank(sr_defwalkincustomerlabel)) {
                    super_querry = super_querry + " `DefaultWalkinCustomerName`= '" + sr_defwalkincustomerlabel + "',";
                }
                if (isNotBlank(sr_companylabel)) {
                    super_querry = super_querry + " `CompanyLabel`= '" + sr_companylabel + "',";
                }
                if (isNotBlank(sr_olabel)) {
                    super_querry = super_querry + " `Office_LocationLabel`= '" + sr_olabel + "',";
                }
                if (isNotBlank(sr_whlabel)) {
                    super_querry = super_querry + " `WareHouseLabel`= '" + sr_whlabel + "',";
                }
                if (isNotBlank(sr_supplierlabel)) {
                    super_querry = super_querry + " `SupplierLabel`= '" + sr_supplierlabel + "',";
                }
                if (isNotBlank(sr_printlayout)) {
                    super_querry = super_querry + " `PrintLayout`= '" + sr_printlayout + "',";
                }
                if (isNotBlank(sr_printlayout2)) {
                    super_querry = super_querry + " `PrintLayout2`= '" + sr_printlayout2 + "',";
                }
                // Each printer and reversal-limit setting is added only when isPresent accepts the
                // parsed number. The form's note says 0 disables a reversal limit, so any change
                // to isPresent affects whether 0 can be saved.
                if (isPresent(linefontsize)) {
                    super_querry = super_querry + " `LinePrinterFontSize`= '" + linefontsize + "',";
                }
                if (isPresent(linewidth)) {
                    super_querry = super_querry + " `LinePrinterWidth`= '" + linewidth + "',";
                }
                if (isPresent(normalwidth)) {
                    super_querry = super_querry + " `NormalPrinterWidth`= '" + normalwidth + "',";
                }
                if (isPresent(normalheight)) {
                    super_querry = super_querry + " `NormalPrinterHeight`= '" + normalheight + "',";
                }
                if (isPresent(reverselimit)) {
                    super_querry = super_querry + " `InvoiceRevertionLimit`= '" + reverselimit + "',";
                }
                if (isPresent(reverselimitr)) {
                    super_querry = super_querry + " `ReceiptRevertionLimit`= '" + reverselimitr + "',";
                }
                if (isPresent(expenseeditlimit)) {
                    super_querry = super_querry + " `ExpenseEditLimit`= '" + expenseeditlimit + "',";
                }
                if (isPresent(stockintakeeditlimit)) {
                    super_querry = super_querry + " `StockIntakeEditLimit`= '" + stockintakeeditlimit + "',";
                }
                if (isPresent(journalreverselimit)) {
                    super_querry = super_querry + " `JournalRevertionLimit`= '" + journalreverselimit + "',";
                }
                if (isPresent(banktransreverselimit)) {
                    super_querry = super_querry + " `BankTransRevertionLimit`= '" + banktransreverselimit + "',";
                }
                if (isNotBlank(pmailIsp)) {
                    super_querry = super_querry + " `MailProvider`= '" + pmailIsp + "',";
                }
                if (isNotBlank(pemailMailUserName)) {
                    super_querry = super_querry + " `MailUserName`= '" + pemailMailUserName + "',";
                }
                if (isNotBlank(pemailMailPassword)) {
                    super_querry = super_querry + " `MailPassword`= '" + pemailMailPassword + "',";
                }
                if (isNotBlank(pemailMailHost)) {
                    super_querry = super_querry + " `MailHost`= '" + pemailMailHost + "',";
                }
                if (isNotBlank(pemailMailPort)) {
                    super_querry = super_querry + " `MailPort`= '" + pemailMailPort + "',";
                }
                // Both SSL and MailEnabled were given a '0' default above. So a cleared checkbox
                // reaches this point as '0' and turns the setting off, rather than being skipped
                // like an empty text field.
                if (isNotBlank(pemailMailUseSSL)) {
                    super_querry = super_querry + " `MailUseSSL`= '" + pemailMailUseSSL + "',";
                }
                if (isNotBlank(pemailMailEnabled)) {
                    super_querry = super_querry + " `MailEnabled`= '" + pemailMailEnabled + "',";
                }
                if (isNotBlank(pemailEnableUsersAccounts)) {
                    super_querry = super_querry + " `MailByUsersAcctEnabled`= '" + pemailEnableUsersAccounts + "',";
                }
                if (isNotBlank(pmaildailyreport)) {
                    super_querry = super_querry + " `MailDailyReportEnabled`= '" + pmaildailyreport + "',";
                }
                if (isNotBlank(pautoprint)) {
                    super_querry = super_querry + " `AutoPrintAfterTransactions`= '" + pautoprint + "',";
                }
                if (isNotBlank(pprintheader)) {
                    super_querry = super_querry + " `PrintHeader`= '" + pprintheader + "',";
                }
                if (isPresent(noprintheaderoffset)) {
                    super_querry = super_querry + " `NoPrintHeaderOffset`= '" + noprintheaderoffset + "',";
                }
                if (isNotBlank(pinvoiceditemsautosuppied)) {
                    super_querry = super_querry + " `InvoicedItemsAutoSupplied`= '" + pinvoiceditemsautosuppied + "',";
                }
                if (isNotBlank(pbuymfgf)) {
                    super_querry = super_querry + " `BuyNXqtyGetNFree`= '" + pbuymfgf + "',";
                }
                if (isNotBlank(pinvoiceditemsneedwhmotp)) {
                    super_querry = super_querry + " `InvoicedItemsNeedWHMApproval`= '" + pinvoiceditemsneedwhmotp + "',";
                }
                if (isNotBlank(pinvpringwarehouse)) {
                    super_querry = super_querry + " `InvoicePrintWareHouse`= '" + pinvpringwarehouse + "',";
                }
                if (isNotBlank(pevtcastallowed)) {
                    super_querry = super_querry + " `EvetBroadCastAllowed`= '" + pevtcastallowed + "',";
                }
                if (isNotBlank(psmsnotiallowed)) {
                    super_querry = super_querry + " `SMSNotiBroadCastAllowed`= '" + psmsnotiallowed + "',";
                }
                if (isNotBlank(ppointaccusystem)) {
                    super_querry = super_querry + " `PointAccuSystem`= '" + ppointaccusystem + "',";
                }
                if (isNotBlank(pinvtn)) {
                    super_querry = super_querry + " `InvoiceToPointRate`= '" + pinvtn + "',";
                }
                if (isNotBlank(ptninv)) {
                    super_querry = super_querry + " `PointToDiscountRate`= '" + ptninv + "',";
                }
                // Because the unguarded assignments above always add entries, the list is not
                // empty here. The trailing comma left by the last assignment is removed so that
                // the WHERE clause can follow directly.
                if (isNotBlank(super_querry)) {
                    super_querry = removeTrailingChar(super_querry, ',');
                }
                if (isNotBlank(super_querry)) {
                    // limit 1 caps the update at the single row for this ConfigID. If the location
                    // has no companypref row yet, the update matches nothing; the row is only
                    // created further down, by copying the ConfigID 1 template. So such a first
                    // save changes only the off_locations VAT values.
                    db.executeUpdate(querry + " " + super_querry + " where `ConfigID`=" + locid + " limit 1");
                }
                // The VAT rate and inclusivity are also kept on the location record itself, keyed
                // by ID. This statement always runs after the companypref update, whether or not
                // that update matched a row.
                db.executeUpdate("update  `off_locations` set `VatRate`='" + vatrate + "', "
                        + "`VatInclusive`='" + vatinclusive + "'"
                        + " where `ID`='" + locid + "'");
                // update session variables
                QueryResult result = db.executeQuery(" select * from  `companypref` where `ConfigID`=" + session.getLocationId() + " OR `ConfigID`=1 order by `ConfigID` desc limit 1");
                // The result of next() is not checked. The reload relies on at least the ConfigID
                // 1 row existing, so that loadSettings receives a positioned row.
                result.next();
                session.loadSettings(result);
                result.close();
                //log activity
                logActivity(request, session, db, "Edited " + session.getOfficeLocationLabel() + " specific preference for " + session.getOfficeLocationLabel() + " " + locid);
                // The success message is set only after every step above has returned. Any
                // exception, from the update, the VAT mirror, the reload or the logging, skips it
                // and goes to the catch instead.
                session.setHtmlBuffer("" + session.getOfficeLocationLabel() + " specific preferences successfully saved <br/>");
            } catch (Exception ex) {
                // On failure, the exception message is placed on the session in place of the
                // success text. Execution continues, so the form below still renders from the
                // database.
                session.setCssBuffer(ex.getMessage());
            }
            // This runs on every save request, whether the save succeeded or failed, and before
            // the page header is written.
            writeAccountFilter(writer, session, db, null);
        }
        // The row is read again after any save, so the form shows what the database now holds, not
        // what was posted.
        QueryResult result = db.executeQuery(" select * from  `companypref` where `ConfigID`=" + locid + "");
        if(!result.next()) {
            // create new preferences for this location from the default ones
            db.executeUpdate("CREATE TEMPORARY TABLE `temp_records` select * from `companypref` where `ConfigID`=1");
            db.executeUpdate("update `temp_records` set `ConfigID`="+locid);
            db.executeUpdate("insert into `companypref` select * from `temp_records`");
            db.executeUpdate("drop TABLE `temp_records`");
            // The row is read again after the copy so that the result is positioned on it. If no
            // ConfigID 1 row exists, nothing is copied, and next() leaves no current row for the
            // reads below.
            result = db.executeQuery(" select * from  `companypref` where `ConfigID`=" + locid + "");
            result.next();
        }
        // The header is written only after the save and the row load, so the status text stored on
        // the session during the save is in place when writeStatusMessages runs below.
        writePageHeader(request, response, session, db);
        // write page content
        writeText(writer, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Edit " + session.getOfficeLocationLabel() + " Specific Preferences</h1>\n");
        writeStatusMessages(request, response, session);
        loadLayout(request, response, session);
        // The form posts back to the .jsp pattern of this servlet. The prefixed id is the handle
        // that the location selector's reload script uses to find the form.
        writeText(writer, "                  <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"Admin_Sett_Pref_Loc.jsp\"  id=\"" + scriptName + "preferenceform\" >\n");
        writeActivityField(request, response);
        // Choosing another location from the selector reloads the page with that LocationID
        // through loadcustomurl. It does not save, so unsaved edits on the current tab set are
        // discarded.
        writeLocationSelector(writer, session, scriptName, locid, "", "loadcustomurl($('#" + scriptName + "preferenceform'), 'Admin_Sett_Pref_Loc.jsp?LocationID='+this.value)");
        // Each tab link's href must match a div id written later (tab1, tab2, tab3, tab5, tab6,
        // tab7, tab8, tab9). The divs are written in a different order from the links: tab8 comes
        // right after tab3. The link order is what the user sees.
        writeText(writer,
                new StringBuilder().append("<div id=\"").append(scriptName).append("tabul\">").append("<ul  style=\"height: 30px;\">")
                                .append("<li><a href=\"#").append(scriptName).append("tab1\"><span>General</span></a></li> ")
                                .append("<li><a href=\"#").append(scriptName).append("tab2\"><span>Labels</span></a></li>")
                                .append("<li><a href=\"#").append(scriptName).append("tab3\"><span>Printing</span></a></li> ")
                                .append("<li><a href=\"#").append(scriptName).append("tab5\"><span>E-Mail</span></a></li> ")
                                .append("<li><a href=\"#").append(scriptName).append("tab9\"><span>SMS</span></a></li> ")
                                .append("<li><a href=\"#").append(scriptName).append("tab6\"><span>Reversals</span></a></li> ")
                                .append("<li><a href=\"#").append(scriptName).append("tab7\"><span>").append(session.getSalesLabel()).append("</span></a></li> ")
                                .append("<li><a href=\"#").append(scriptName).append("tab8\"><span>Others</span></a></li> ").append("</ul> ").toString());
        // The Type select's onchange hides the ProductType label for value 0 and shows it
        // otherwise. The server writes the same initial state just below by adding display:none
        // when the stored Type is 0.
        writeText(writer, new StringBuilder().append("     <div id=\"").append(scriptName).append("tab1\">\n")
                        .append("                <label>Select Organization Type  <select name=\"Type\" onchange=\"if(this.value==0) $('#").append(scriptName).append("ProductType').hide(); else $('#").append(scriptName).append("ProductType').show();\" >\n")
                        .append("                 <option value=\"0\"").toString());
        // Exactly one of the three options is marked selected when the stored Type is 0, 1 or 2.
        // Any other value marks none, and the browser then falls back to the first option, Service
        // Oriented.
        if (result.getInt("Type") == 0) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Service Oriented</option>\n"
                + "                 <option value=\"1\"");
        if (result.getInt("Type") == 1) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Product Oriented</option>\n                 <option value=\"2\"");
        if (result.getInt("Type") == 2) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Hybrid</option>\n               \n               \n               </select> </label>\n");
        writeText(writer, "<label id=\"" + scriptName + "ProductType\" style=\"");
        if (result.getInt("Type") == 0) {
            writeText(writer, "display:none");
        }
        writeText(writer, "\">\n "
                + "                       Select Product's Purchase/Production Mode  <select name=\"ProductType\" >\n"
                + "  <option value=\"0\"");
        if (result.getInt("ProductType") == 0) {
            writeText(writer, " selected ");
        }
        writeText(writer, "  >We buy and sell Products</option>\n"
                + "  <option value=\"1\"");
        if (result.getInt("ProductType") == 1) {
            writeText(writer, " selected ");
        }
        writeText(writer, "  >We produce what we sell</option>\n"
                + "  <option value=\"2\" ");
        if (result.getInt("ProductType") == 2) {
            writeText(writer, " selected ");
        }
        writeText(writer, new StringBuilder().append(" >Both</option>\n            </select>\n"
                + "                       <br/> <span class=\"username\">NOTE:" + "if you produce what you sell, then you should register your Production Unit(s) as ").append(session.getSupplierLabel()).append(" Too. <br/> Although no Credit/Debit Journal Transaction will be recorded to it during Production Stock Intakes</span>\n"
                + "                    </label>\n").toString());
        // Each checkbox follows the same pattern: a string is set to the checked attribute when
        // the stored flag is 1 and is spliced into the input tag. A stored 0 or any other value
        // renders the box unchecked.
        String tax = "";
        if (result.getInt("TaxEnabled") == 1) {
            tax = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                + "        <p><br/> Use Tax System(check to enable):<input onchange=\"toggleDiv('").append(scriptName)
                .append("vatdiv')\" name=\"TaxEnabled\" type=\"checkbox\"    value=\"1\" ")
                .append(tax)
                .append(" /> \n"
                + " </p>\n").toString());
        // The VAT block starts hidden when tax is disabled, and the TaxEnabled checkbox toggles
        // it. VatRate is limited to three characters, so a rate such as 7.5 fits but 12.5 does
        // not.
        writeText(writer, new StringBuilder().append("<div id=\"").append(scriptName).append("vatdiv\"  style=\"").append((result.getInt("TaxEnabled") == 0 ? "display:none;" : ""))
                .append("\">"
                + "  <label>Tax Rate(VAT RATE in percentage): <input name=\"VatRate\" type=\"text\"  maxlength=\"3\" size=\"3\"  value=\"").append(result.getString("VatRate")).append("\"/>%</label>\n"
                        + "                <p>").append(session.getCustomerTerm()).append(" VAT Payment Option:\n")
                .append("                  <span>\n"
                                + "                    <input title=\"During transactions, VAT is calculated but not added to the total amout to be paid\" type=\"radio\" name=\"VatInclusive\" value=\"1\"")
                .toString());
        // The two radios are checked only for stored values 1 and 0. For any other value neither
        // is checked, and unless the user picks one, the save posts no VatInclusive and writes an
        // empty value to both tables.
        if (result.getByte("VatInclusive") == 1) {
            writeText(writer, " checked=\"checked\" ");
        }
        writeText(writer, "    /> Vat Inclusive &nbsp;&nbsp;&nbsp;&nbsp;</span>\n                \n                  <span>\n                    <input title=\"During transactions, VAT is calculated and added to the total amout to be paid\" type=\"radio\" name=\"VatInclusive\" value=\"0\" ");
        if (result.getByte("VatInclusive") == 0) {
            writeText(writer, " checked=\"checked\" ");
        }
        writeText(writer, "        />Vat Exclusive</span>\n                \n                </p>\n</div>");
        // noti system
        String pevtcastallowed = "";
        if (result.getInt("EvetBroadCastAllowed") == 1) {
            pevtcastallowed = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Enable the Notification-BroadCast-Robots (check to enable):<input name=\"EvetBroadCastAllowed\" type=\"checkbox\"    value=\"1\" ")
                .append(pevtcastallowed).append(" /> \n"
                        + " </p>\n").toString());
        String psmsnotiallowed = "";
        if (result.getInt("SMSNotiBroadCastAllowed") == 1) {
            psmsnotiallowed = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Enable the Notification-Via-SMS-Robots (check to enable):<input name=\"SMSNotiBroadCastAllowed\" type=\"checkbox\"    value=\"1\" ")
                .append(psmsnotiallowed).append(" /> \n"
                        + " </p>\n").toString());
        // This closes the General tab div opened as tab1. Every tab div must be closed before the
        // next one opens, or the tab widget nests them.
        writeText(writer, "\n"
                + "</div>");
        writeText(writer, new StringBuilder().append("       <div id=\"").append(scriptName).append("tab2\">\t").append("<label>Preferred Date Format : ").toString());
        // equalsIgnoreCase is called on the stored value, so a NULL DateFormart column throws
        // NullPointerException here and the page stops rendering.
        String hpast = result.getString("DateFormart");
        // Each option's value is a date pattern, and its visible text is today's date formatted
        // with that pattern, so the user sees a preview. For example, the 'yyyy-MM-dd' option
        // shows today in that form. Only an exact case-insensitive match with the stored pattern
        // is preselected; otherwise the browser defaults to the first option.
        writeText(writer, new StringBuilder().append(" <select name=\"DateFormart\" > <option value=\"MMM dd, yyyy\" ").append((hpast.equalsIgnoreCase("MMM dd, yyyy") ? " selected " : "")).append(">").append(formatToday("MMM dd, yyyy")).append("</option>\n"
                        + "<option value=\"yyyy-MM-dd\" ").append((hpast.equalsIgnoreCase("yyyy-MM-dd") ? " selected " : "")).append(">")
                .append(formatToday("yyyy-MM-dd")).append("</option>\n"
                        + "<option value=\"yyyy/MM/dd\" ").append((hpast.equalsIgnoreCase("yyyy/MM/dd") ? " selected " : "")).append(">")
                .append(formatToday("yyyy/MM/dd")).append("</option>\n"
                        + "<option value=\"yyyy-MMM-dd\" ").append((hpast.equalsIgnoreCase("yyyy-MMM-dd") ? " selected " : "")).append(">")
                .append(formatToday("yyyy-MMM-dd")).append("</option>\n"
                        + "<option value=\"dd-MM-yyyy\" ").append((hpast.equalsIgnoreCase("dd-MM-yyyy") ? " selected " : "")).append(">")
                .append(formatToday("dd-MM-yyyy")).append("</option>\n"
                        + "<option value=\"dd/MM/yyyy\" ").append((hpast.equalsIgnoreCase("dd/MM/yyyy") ? " selected " : "")).append(">")
                .append(formatToday("dd/MM/yyyy")).append("</option>\n"
                        + "<option value=\"dd-MMM-yyyy\" ").append((hpast.equalsIgnoreCase("dd-MMM-yyyy") ? " selected " : "")).append(">")
                .append(formatToday("dd-MMM-yyyy")).append("</option>\n"
                        + "<option value=\"MM-dd-yyyy\" ").append((hpast.equalsIgnoreCase("MM-dd-yyyy") ? " selected " : "")).append(">")
                .append(formatToday("MM-dd-yyyy")).append("</option>\n"
                        + "<option value=\"MM/dd/yyyy\" ").append((hpast.equalsIgnoreCase("MM/dd/yyyy") ? " selected " : "")).append(">")
                .append(formatToday("MM/dd/yyyy")).append("</option>\n"
                        + "<option value=\"MMM-dd-yyyy\" ").append((hpast.equalsIgnoreCase("MMM-dd-yyyy") ? " selected " : "")).append(">")
                .append(formatToday("MMM-dd-yyyy")).append("</option>\n"
                        + "<option value=\"dd MMM, yyyy\" ").append((hpast.equalsIgnoreCase("dd MMM, yyyy") ? " selected " : "")).append(">")
                .append(formatToday("dd MMM, yyyy")).append("</option>\n"
                        + "<option value=\"yy-MMM-dd\" ").append((hpast.equalsIgnoreCase("yy-MMM-dd") ? " selected " : "")).append(">")
                .append(formatToday("yy-MMM-dd")).append("</option>\n"
                        + "<option value=\"yy/MMM/dd\" ").append((hpast.equalsIgnoreCase("yy/MMM/dd") ? " selected " : "")).append(">")
                .append(formatToday("yy/MMM/dd")).append("</option>\n"
                        + "<option value=\"dd-MMM-yy\" ").append((hpast.equalsIgnoreCase("dd-MMM-yy") ? " selected " : "")).append(">")
                .append(formatToday("dd-MMM-yy")).append("</option>\n"
                        + "<option value=\"dd/MMM/yy\" ").append((hpast.equalsIgnoreCase("dd/MMM/yy") ? " selected " : "")).append(">")
                .append(formatToday("dd/MMM/yy")).append("</option>\n"
                        + "<option value=\"dd MMM, yy\" ").append((hpast.equalsIgnoreCase("dd MMM, yy") ? " selected " : "")).append(">")
                .append(formatToday("dd MMM, yy")).append("</option>\n"
                        + "<option value=\"MMM-dd-yy\" ").append((hpast.equalsIgnoreCase("MMM-dd-yy") ? " selected " : "")).append(">")
                .append(formatToday("MMM-dd-yy")).append("</option>\n"
                        + "<option value=\"MMM/dd/yy\" ").append((hpast.equalsIgnoreCase("MMM/dd/yy") ? " selected " : "")).append(">")
                .append(formatToday("MMM/dd/yy")).append("</option>\n"
                        + "<option value=\"MMM dd, yy\" ").append((hpast.equalsIgnoreCase("MMM dd, yy") ? " selected " : "")).append(">")
                .append(formatToday("MMM dd, yy")).append("</option>\n"
                        + "   </select> ").append(" </label>").append("                <label>Preferred Company Label: <input name=\"CompanyLabel\" type=\"text\"  maxlength=\"20\"  value=\"")
                .append(result.getString("CompanyLabel")).append("\"/></label>\n"
                        + "                <label>Preferred Office Location Label: <input name=\"Office_LocationLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("Office_LocationLabel")).append("\"/></label>\n"
                                + "                <label>Preferred Department Label: <input name=\"DepartmentLabel\" type=\"text\"  maxlength=\"30\"  value=\"").append(result.getString("DepartmentLabel")).append("\"/></label>\n"
                                        + "                <label>Preferred User Label: <input name=\"UserLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("UserLabel")).append("\"/></label>\n"
                                                + "                <label>Preferred Staff Label: <input name=\"StaffLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("StaffLabel")).append("\"/></label>\n"
                                                        + "                <label>Preferred WareHouse Label: <input name=\"WareHouseLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("WareHouseLabel")).append("\"/></label>\n"
                                                                + "                <label>Preferred Supplier Label: <input name=\"SupplierLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("SupplierLabel")).append("\"/></label>\n"
                                                                        + "                <label>Preferred Service Label: <input name=\"ServiceLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("ServiceLabel")).append("\"/></label>\n"
                                                                                + "                <label>Preferred Item-Category Label: <input name=\"CategoryLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("CategoryLabel")).append("\"/></label>\n"
                                                                                        + "                <label>Preferred Item-Class Label: <input name=\"ClassLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("ClassLabel")).append("\"/></label>\n"
                                                                                                + "        <h2>Customer Fields/Display Label Customization</h2>\n"
                                                                                                        + "                <label>Preferred Customer Label: <input name=\"CustomerLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("CustomerLabel")).append("\"/></label>\n"
                                                                                                                + "                <label>Preferred Contact Name Label: <input name=\"ContactNameLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("ContactNameLabel")).append("\"/></label>\n"
                                                                                                                        + "                <label>Preferred Company Name Label: <input name=\"CompanyNameLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("CompanyNameLabel")).append("\"/></label>\n"
                                                                                                                                + "                <label>Preferred Website  Label: <input name=\"WebsiteLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("WebsiteLabel")).append("\"/></label>\n"
                                                                                                                                        + "                <label>Preferred Special-Notes  Label: <input name=\"SpecialNotesLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("SpecialNotesLabel")).append("\"/></label>\n"
                                                                                                                                                + "                <label>Preferred Patronization Label: <input name=\"PatronizationLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("PatronizationLabel")).append("\"/></label>\n"
                                                                                                                                                        + "                <label>Default Walkin Customer's Name: <input name=\"DefaultWalkinCustomerName\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("DefaultWalkinCustomerName")).append("\"/></label>\n"
                                                                                                                                                                + "                \n" + "                \n"
                                                                                                                                                                        + "                <br/>\n"
                                                                                                                                                                        + "                \n"
                                                                                                                                                                        + "                <br/>\n"
                                                                                                                                                                        + "                 <h2>Sales Display Label Customization</h2>\n"
                                                                                                                                                                        + "                <label>Preferred Sales Label: <input name=\"SalesLabel\" type=\"text\"  maxlength=\"20\"  value=\"").append(result.getString("SalesLabel")).append("\"/></label>\n"
                                                                                                                                                                                + "                <label>Preferred Invoice Label: <input name=\"InvoiceLabel\" type=\"text\"  maxlength=\"30\"  value=\"").append(result.getString("InvoiceLabel")).append("\"/></label>\n"
                                                                                                                                                                                        + "                <label>Preferred Quotation Label: <input name=\"QuotationLabel\" type=\"text\"  maxlength=\"30\"  value=\"").append(result.getString("QuotationLabel")).append("\"/></label>\n"
                                                                                                                                                                                                + "                <label>Preferred WayBill Label: <input name=\"WayBillLabel\" type=\"text\"  maxlength=\"30\"  value=\"").append(result.getString("WayBillLabel")).append("\"/></label>\n"
                                                                                                                                                                                                        + "               \n"
                                                                                                                                                                                                        + "       </div>")
                                                                                                                                                                                                        .append("                \n").append("                <br/>\n").append("               <div id=\"").append(scriptName).append("tab3\">   \n").append("                <label>").append(session.getCustomerTerm()).append("'s Printout Thank You Message (Use <pre style=\"display:inline\">&lt;br/&gt;</pre> to force new lines where needed):<br/> <textarea  name=\"ThankYouMessage\" >").append(result.getString("ThankYouMessage")).append(" </textarea>\n"+ "               </label>\n"+ "                <br/>\n"+ "                 \n"+ "                <label>").append(session.getInvoiceLabel()).append("/").append(session.getQuotationLabel()).append(" Print-out Type")
                                                                                                                                                                                                                .append(" <select name=\"PrintLayout\" onchange=\"if(this.value==0) {$('#").append(scriptName).append("normalprinter').show();} else if(this.value==1) {$('#").append(scriptName).append("posprinter').show(); }\" >\n"
                                                                                                                                                                                                                        + "                 <option value=\"0\"").toString());
        // The layout is compared here as a string through equalsIgnoreCaseSafe, while the POS
        // block below reads the same column with getInt. Both readings have to agree on the values
        // 0, 1 and 2.
        if (equalsIgnoreCaseSafe(result.getString("PrintLayout"), "0")) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Common Office Printer (A4 , Legal,A5 etc)</option>\n"
                + "                  <option value=\"1\" ");
        if (equalsIgnoreCaseSafe(result.getString("PrintLayout"), "1")) {
            writeText(writer, " selected");
        }
        writeText(writer, " >POS Printer/Line Printer</option>\n"
                + "                  <option value=\"2\" ");
        if (equalsIgnoreCaseSafe(result.getString("PrintLayout"), "2")) {
            writeText(writer, " selected");
        }
        // PrintLayout2 governs receipts and journals separately from invoices and quotations. Its
        // select offers the same three values and has the same onchange behaviour.
        writeText(writer, new StringBuilder().append(" >Custom Print Template</option>\n"+ "               </select> </label>\n"+ "                <label>Receipts/Journals Print-out Type <select name=\"PrintLayout2\" onchange=\"if(this.value==0) {$('#").append(scriptName).append("normalprinter').show();} else if(this.value==1) {$('#").append(scriptName).append("posprinter').show(); }\" >\n"
                + "                 <option value=\"0\"").toString());
        if (equalsIgnoreCaseSafe(result.getString("PrintLayout2"), "0")) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Common Office Printer (A4 , Legal,A5 etc)</option>\n"
                + "                  <option value=\"1\" ");
        if (equalsIgnoreCaseSafe(result.getString("PrintLayout2"), "1")) {
            writeText(writer, " selected");
        }
        writeText(writer, " >POS Printer/Line Printer</option>\n"
                + "                  <option value=\"2\" ");
        if (equalsIgnoreCaseSafe(result.getString("PrintLayout2"), "2")) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Custom Print Template</option>\n"
                + "               </select> </label>\n"
                + "               <div id=\"" + scriptName + "posprinter\" style=\"");
        // The POS/line-printer block is hidden only when both layouts are the custom template, 2.
        // For example, PrintLayout 2 with PrintLayout2 1 keeps it visible. The selects' onchange
        // handlers can show the block but never hide it again.
        if (result.getInt("PrintLayout") == 2 && result.getInt("PrintLayout2") == 2) {
            writeText(writer, "display:none");
        }
        writeText(writer, "\">"
                + "                  <label>POS Printer/Line Printer Font Size(in PX): <input name=\"LinePrinterFontSize\" type=\"text\"  maxlength=\"3\"  value=\"" + result.getString("LinePrinterFontSize") + "\"/></label>\n"
                + "                <label>POS Printer/Line Printer Page Width (in Inches): <input name=\"LinePrinterWidth\" type=\"text\"  maxlength=\"6\"  value=\"" + result.getString("LinePrinterWidth") + "\"/></label><br/>\n"
                + "              </div> ");
        // PrintHeader and the offset that follows work together: the offset is the blank top
        // margin in inches used when the header is not printed.
        String pheader = "";
        if (result.getInt("PrintHeader") == 1) {
            pheader = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> ").append(session.getCustomerTerm())
                .append("'s Printout, print Page Header(check to enable):<input name=\"PrintHeader\" type=\"checkbox\"    value=\"1\" ")
                .append(pheader)
                .append(" /> \n"
                        + " </p>\n").toString());
        // The offset box is rendered on every request, whether or not header printing is checked.
        // The value shown is the stored column text.
        writeText(writer, " <p>If Header Printing is disabled, what offset/margin should be left blank at the top? (in Inches): <input name=\"NoPrintHeaderOffset\" type=\"text\"  maxlength=\"6\"  value=\"" + result.getString("NoPrintHeaderOffset") + "\"/></p><br/>\n");
        String pcompanylogo = "";
        if (result.getInt("PrintCompanyLogo") == 1) {
            pcompanylogo = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> ").append(session.getCustomerTerm())
                .append("'s Printout, print ").append(session.getCompanyLabel())
                .append(" Logo(check to enable):<input name=\"PrintCompanyLogo\" type=\"checkbox\"    value=\"1\" ").append(pcompanylogo).append(" /> \n"+ " </p>\n").toString());
        String pploc = "";
        if (result.getInt("PrintLocationSpecific") == 1) {
            pploc = "checked=\"checked\"";
        }
        // This checkbox appears only for sessions with multiple office locations. Without it, the
        // save stores PrintLocationSpecific as '0'.
        if (session.getMultiOfficeLocation() == 1) {
            writeText(writer, new StringBuilder().append("\n"+ "        <p><br/> ").append(session.getCustomerTerm()).append("'s Printout, print ").append(session.getOfficeLocationLabel())
                    .append(" specific information(check to enable):<input name=\"PrintLocationSpecific\" type=\"checkbox\"    value=\"1\" ")
                    .append(pploc).append(" /> \n"+ " </p>\n").toString());
        }
        String prwmark = "";
        if (result.getInt("PrintWaterMark") == 1) {
            prwmark = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"+ "        <p><br/> ").append(session.getCustomerTerm())
                .append("'s Printout, print ").append(session.getCompanyLabel())
                .append(" name as background watermark(check to enable):<input name=\"PrintWaterMark\" type=\"checkbox\"    value=\"1\" ")
                .append(prwmark).append(" /> \n"+ " </p>\n").toString());
        String pautoprint = "";
        if (result.getInt("AutoPrintAfterTransactions") == 1) {
            pautoprint = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Send for print immediately after transactions(check to enable):<input name=\"AutoPrintAfterTransactions\" type=\"checkbox\"    value=\"1\" ")
                .append(pautoprint).append(" /> \n"
                        + " </p>\n").toString());
        String pinvpringwarehouse = "";
        if (result.getInt("InvoicePrintWareHouse") == 1) {
            pinvpringwarehouse = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> ").append(session.getInvoiceLabel()).append(" Printout, print the ").append(session.getWarehouseLabel())
                .append(" column (check to enable):<input name=\"InvoicePrintWareHouse\" type=\"checkbox\"    value=\"1\" ")
                .append(pinvpringwarehouse).append(" /> \n"
                        + " </p>\n").toString());
        String pshowcp = "";
        if (result.getInt("ShowCustomerInfoOnPrintout") == 1) {
            pshowcp = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Transaction Printouts, show  ").append(session.getCustomerTerm())
                .append("'s Information (check to enable):<input name=\"ShowCustomerInfoOnPrintout\" type=\"checkbox\"    value=\"1\" ")
                .append(pshowcp).append(" /> \n"
                        + " </p>\n").toString());
        String pshowb = "";
        if (result.getInt("ShowCustomerBalanceOnPrintout") == 1) {
            pshowb = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Transaction Printouts, show  ").append(session.getCustomerTerm()).append("'s Current Balance (check to enable):")
                .append("<input name=\"ShowCustomerBalanceOnPrintout\" type=\"checkbox\"    value=\"1\" ").append(pshowb)
                .append(" /> \n"
                        + " </p>\n").toString());
        String pshowbbfcd = "";
        if (result.getInt("ShowCustomerBalanceBFCDOnPrintout") == 1) {
            pshowbbfcd = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Transaction Printouts, show ").append(session.getCustomerTerm())
                .append("'s Balance Brought Forward/Carried Down (check to enable):<input name=\"ShowCustomerBalanceBFCDOnPrintout\" "
                        + "type=\"checkbox\"    value=\"1\" ")
                .append(pshowbbfcd).append(" /> \n"
                        + " </p>\n").toString());
        String pcashc = "";
        if (result.getInt("ShowCASH_CREDITonInvoice") == 1) {
            pcashc = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> ").append(session.getInvoiceLabel())
                .append(" Printouts, add  CASH or CREDIT  to ").append(session.getInvoiceLabel())
                .append(" Title(check to enable):<input name=\"ShowCASH_CREDITonInvoice\" type=\"checkbox\"    value=\"1\" ")
                .append(pcashc).append(" /> \n"
                        + " </p>\n").toString());
        String plshowreopenedtrs = "";
        if (result.getInt("LogShowReopenedPrintouts") == 1) {
            plshowreopenedtrs = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Log and Show Re-Opened Transaction Printouts (check to enable):<input name=\"LogShowReopenedPrintouts\" type=\"checkbox\"    value=\"1\" ")
                .append(plshowreopenedtrs).append(" /> \n"
                        + " </p>\n").toString());
        String pprintedtrategenuineness = "";
        if (result.getInt("PrintedTransactionAuthenticity") == 1) {
            pprintedtrategenuineness = "checked=\"checked\"";
        }
        // The authenticity checkbox toggles the barcode-type label below, which starts hidden when
        // the stored flag is 0.
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Printout Authenticity Verification System (check to enable):<input name=\"PrintedTransactionAuthenticity\" type=\"checkbox\" onchange=\"toggleDiv('").append(scriptName).append("BARCODEdiv')\"   value=\"1\" ")
                .append(pprintedtrategenuineness).append(" /> \n"
                        + " </p>\n").toString());
        // As with the date format, a NULL barcode type column makes the equalsIgnoreCase calls
        // below throw. A stored value outside the five listed types selects none, so the browser
        // submits QR Code, the first option.
        String s_barcoded = result.getString("PrintedTransactionAuthenticityBCode");
        writeText(writer, new StringBuilder().append("<label id=\"")
                .append(scriptName).append("BARCODEdiv\" style=\"").append((result.getInt("PrintedTransactionAuthenticity") == 0 ? "display:none;" : ""))
                .append("\" >"
                        + "<br/> Printout authenticity verification BARCODE type "
                        + "               <select name=\"PrintedTransactionAuthenticityBCode\" > ")
                .append("\t\t\t\t<option value=\"QR\" ").append((s_barcoded.equalsIgnoreCase("QR") ? " selected " : "")).append(">QR Code</option>\n")
                .append("\t\t\t\t<option value=\"Code128\" ").append((s_barcoded.equalsIgnoreCase("Code128") ? " selected " : "")).append(">Code128</option>\n")
                .append("\t\t\t\t<option value=\"Code128A\" ").append((s_barcoded.equalsIgnoreCase("Code128A") ? " selected " : "")).append(">Code128A</option>\n")
                .append("\t\t\t\t<option value=\"Code128B\" ").append((s_barcoded.equalsIgnoreCase("Code128B") ? " selected " : "")).append(">Code128B</option>\n")
                .append("\t\t\t\t<option value=\"PDF417\" ").append((s_barcoded.equalsIgnoreCase("PDF417") ? " selected " : "")).append(">PDF417</option>\n")
                .append("                    </select> "
                        + "</label>").toString());
        // This closes the Printing tab and opens tab8 (Others) before the e-mail tab. Here the
        // markup order departs from the link order.
        writeText(writer, "</div>"
                + "<div id=\"" + scriptName + "tab8\">   \n");
        String pexpenseappaproved = "";
        if (result.getInt("ExpenseAutoApproved") == 1) {
            pexpenseappaproved = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/>Expenses are automatically approved (check to enable):<input name=\"ExpenseAutoApproved\" type=\"checkbox\"    value=\"1\" ")
                .append(pexpenseappaproved).append(" /> \n"
                        + " </p>\n").toString());
        String penforcesuppliercreditlimitation = "";
        if (result.getInt("EnforceSupplierCreditLimitation") == 1) {
            penforcesuppliercreditlimitation = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Enforce ").append(session.getSupplierLabel())
                .append("s Credit Limitation During Transactions(check to enable):<input name=\"EnforceSupplierCreditLimitation\" type=\"checkbox\"    value=\"1\" ")
                .append(penforcesuppliercreditlimitation).append(" /> \n"+ " </p>\n").toString());
        String pglsup = "";
        if (result.getInt("SupplierJournalAutoExpense") == 1) {
            pglsup = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Always register expenditure when writing ").append(session.getSupplierLabel())
                .append("s DEBIT journal(check to enable):<input name=\"SupplierJournalAutoExpense\" type=\"checkbox\"    value=\"1\" ")
                .append(pglsup).append(" /> \n"+ " </p>\n").toString());
        // These controls are shown according to the session's type, not the Type column of the row
        // being edited. After changing Type on this page, the controls change only once the
        // session has loaded a row with the new type.
        if (session.getType() > 0) {
            String pexp = "";
            if (result.getInt("StockExpires") == 1) {
                pexp = "checked=\"checked\"";
            }
            writeText(writer, new StringBuilder().append("\n"
                            + "        <p><br/> Products/Stocks Can Expire (check to enable):<input name=\"StockExpires\" type=\"checkbox\"    value=\"1\" ")
                    .append(pexp).append(" /> \n"+ " </p>\n").toString());
            String pus = "";
            if (result.getInt("BarcodeScanner") == 1) {
                pus = "checked=\"checked\"";
            }
            writeText(writer, new StringBuilder().append("\n"
                            + "        <p><br/> Use BarCode Scanner(check to enable):<input name=\"BarcodeScanner\" type=\"checkbox\"    value=\"1\" ")
                    .append(pus).append(" /> \n"+ " </p>\n").toString());
        }
        // This closes tab8 and opens the E-Mail tab, tab5.
        writeText(writer, "\n"
                + "</div>"
                + "               <div id=\"" + scriptName + "tab5\">   \n");
        // pus is reused as a scratch holder for each following checkbox's checked attribute. It
        // must be reset to "" before each test, or a previous box's checked state would carry
        // over.
        String pus = "";
        if (result.getInt("MailEnabled") == 1) {
            pus = "checked=\"checked\"";
        }
        writeText(writer, ""
                + "\n"
                + "                  <p><br/> Allow Mail Sending (check to enable):<input name=\"MailEnabled\" type=\"checkbox\"    value=\"1\" " + pus + " /></p> \n");
        pus = "";
        if (result.getInt("MailByUsersAcctEnabled") == 1) {
            pus = "checked=\"checked\"";
        }
        writeText(writer, ""
                + "\n"
                + "                  <p><br/> Allow " + session.getUserLabel() + "s  use their personal e-mail accounts for  sending emails (check to enable):<input name=\"MailByUsersAcctEnabled\" type=\"checkbox\"    value=\"1\" " + pus + " /></p> \n");
        pus = "";
        if (result.getInt("EmailCustomerTransaction") == 1) {
            pus = "checked=\"checked\"";
        }
        writeText(writer, ""
                + "\n"
                + "                  <p><br/> Instantly send " + session.getCustomerTerm() + " Transaction Printouts in PDF via Email(check to enable):<input name=\"EmailCustomerTransaction\" type=\"checkbox\"    value=\"1\" " + pus + " /></p> \n");
        // The three bulk-mailing options appear only in the non-web build. Saving from the web app
        // stores '0' for all three, because the save reads them in every build.
        if (!isWebApp) {
            pus = "";
            if (result.getInt("DailyTransactionsMailerEnabled") == 1) {
                pus = "checked=\"checked\"";
            }
            writeText(writer, ""
                    + "\n"
                    + "                  <p><br/> Allow Sending to all registered " + session.getCustomerTerm() + "s their Daily Transactions in PDF via Email(check to enable):<input name=\"DailyTransactionsMailerEnabled\" type=\"checkbox\"    value=\"1\" " + pus + " /></p> \n");
            pus = "";
            if (result.getInt("PeriodicStatementsMailerEnabled") == 1) {
                pus = "checked=\"checked\"";
            }
            writeText(writer, ""
                    + "\n"
                    + "                  <p><br/> Allow Sending of Periodic  Statements/Ledger to registered " + session.getCustomerTerm() + "s(check to enable):<input name=\"PeriodicStatementsMailerEnabled\" type=\"checkbox\"    value=\"1\" " + pus + " /></p> \n");
            pus = "";
            if (result.getInt("MailDailyReportEnabled") == 1) {
                pus = "checked=\"checked\"";
            }
            writeText(writer, ""
                    + "\n"
                    + "                  <p><br/> Allow  Sending of Daily Reports via Mail(check to enable):<input name=\"MailDailyReportEnabled\" type=\"checkbox\"    value=\"1\" " + pus + " /></p> \n");
        }
        // Provider 0, Others, shows the host, port and SSL block; any other provider hides it. The
        // server writes the matching initial state just below. Hiding does not stop those fields
        // from being submitted, so their values are still saved when not blank.
        writeText(writer, new StringBuilder().append("\n"
                        + "                <label><br/> Mail Service Provider: "
                        + "                    <select name=\"MailProvider\" onchange=\" if(this.value=='0') $('#").append(scriptName).append("othermailproviders').show(); else $('#").append(scriptName).append("othermailproviders').hide(); \" > ")
                .append("                      <option value=\"0\" ").toString());
        if (result.getInt("MailProvider") == 0) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Others</option>"
                + "                       <option value=\"1\" ");
        if (result.getInt("MailProvider") == 1) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Google(Gmail)</option>"
                + "                        <option value=\"2\" ");
        if (result.getInt("MailProvider") == 2) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Yahoo Mail </option>"
                + "                        <option value=\"3\" ");
        if (result.getInt("MailProvider") == 3) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Hotmail(Microsoft) </option>"
                + "                        <option value=\"4\" ");
        if (result.getInt("MailProvider") == 4) {
            writeText(writer, " selected");
        }
        writeText(writer, " >AOL </option>"
                + "                    </select> "
                + "                    </label> "
                + "               <div id=\"" + scriptName + "othermailproviders\" style=\"");
        if (result.getInt("MailProvider") > 0) {
            writeText(writer, "display:none");
        }
        writeText(writer, new StringBuilder().append("\">"
                        + "                  <label>Mail Host: <input name=\"MailHost\" type=\"text\"    value=\"").append(result.getString("MailHost")).append("\"/></label>\n"
                        + "                 <label>Mail Port: <input name=\"MailPort\" type=\"text\"    value=\"")
                .append(result.getString("MailPort")).append("\"/></label>\n").toString());
        String pemailMailUseSSL = "";
        if (result.getInt("MailUseSSL") == 1) {
            pemailMailUseSSL = "checked=\"checked\"";
        }
        // The password box is written without a value attribute, so the stored password never
        // reaches the page. Leaving the box empty keeps the stored password, because the save
        // writes MailPassword only when it is not blank.
        writeText(writer, new StringBuilder().append("\n"
                        + "                  <p>Mail server requires SSL/TLS(check to enable):<input name=\"MailUseSSL\" type=\"checkbox\"    value=\"1\" ")
                .append(pemailMailUseSSL).append(" /></p> \n"
                        + "              </div> \n").append("                 <label>Mail UserName: <input name=\"MailUserName\" type=\"text\"    value=\"")
                .append(result.getString("MailUserName")).append("\"/></label>\n"
                        + "                 <label>Mail Password: <input name=\"MailPassword\" type=\"text\"   /></label>\n"
                        + "</div>").append("               <div id=\"").append(scriptName).append("tab9\">   \n").toString());
        pus = "";
        if (result.getInt("SMSEnabled") == 1) {
            pus = "checked=\"checked\"";
        }
        writeText(writer, ""
                + "\n"
                + "                  <p><br/> Allow Sending of SMS(check to enable):<input name=\"SMSEnabled\" type=\"checkbox\"    value=\"1\" " + pus + " /></p> \n");
        // The sender name is limited to 11 characters. The API URL is passed through escapeXml
        // before it goes inside the textarea, so characters such as & and < in the stored URL
        // round-trip as typed instead of being read as markup.
        writeText(writer, new StringBuilder().append("   <label>SMS Sender Name/Title: <input name=\"SMSSender\" type=\"text\"  maxlength=\"11\"  value=\"").append(result.getString("SMSSender")).append("\"/></label>\n"+ "   <p>SMS API URL: <span class=\"name redcolor\">"+"The part where the Mobile Number would be should be replaced with [MOBILE]"+ "<br/>The part where the Sender would be should be replaced with [SENDER]"+ "<br/>The part where the Message would be should be replaced with [MESSAGE] "+ "<br/> eg http://www.thesmsapiurl.com/sms?username=username&password=password&mobile=[MOBILE]&sender=[SENDER]&message=[MESSAGE]"+ "<br/>"+ "</span>"+ "<textarea name=\"SMSAPIURL\" rows=\"4\" style=\"width:90%;\">").append(escapeXml(result.getString("SMSAPIURL"))).append("</textarea></p>\n").toString());
        pus = "";
        if (result.getInt("SMSMultiple") == 1) {
            pus = "checked=\"checked\"";
        }
        writeText(writer, ""
                + "\n"
                + "                  <p><br/> SMS API accepts multiple Mobile Numbers separated by comma(check to enable):<input name=\"SMSMultiple\" type=\"checkbox\"    value=\"1\" " + pus + " /></p> \n");
        pus = "";
        if (result.getInt("SMSCustomerTransaction") == 1) {
            pus = "checked=\"checked\"";
        }
        writeText(writer, ""
                + "\n"
                + "                  <p><br/> Instantly send " + session.getCustomerTerm() + " Transaction status via SMS(check to enable):<input name=\"SMSCustomerTransaction\" type=\"checkbox\"    value=\"1\" " + pus + " /></p> \n");
        if (!isWebApp) { // the save reads DailyTransactionsSMSEnabled (the manager's Daily Transactions SMS) with the mailers' flags
            writeText(writer, "\n                  <p><br/> Allow Sending to all registered " + session.getCustomerTerm() + "s their Daily Transactions via SMS(check to enable):<input name=\"DailyTransactionsSMSEnabled\" type=\"checkbox\"    value=\"1\" " + (result.getInt("DailyTransactionsSMSEnabled") == 1 ? "checked=\"checked\"" : "") + " /></p> \n");
        }
        // The three alert templates are written raw into their textareas. The bracketed insert
        // parameters listed above them are shown as guidance to the user; they are not processed
        // here.
        writeText(writer, new StringBuilder().append("\n"
                        + "   <br/><p class='center'>You can use the following insert-parameters to contruct the message: [CONTACTNAME], [TRANSACTIONTYPE], [TRANSACTIONID], [AMOUNT], [CUSTOMERID], [DESCRIPTION], [AMOUNTPAID], [CURRENTBALANCE]</p><br/>"
                        + "   <p><br/>Registered ")
                .append(session.getCustomerTerm()).append("'s ").append(session.getInvoiceLabel())
                .append(" transaction alert message: <span class=\"name redcolor\">"+ "<textarea name=\"SMSInvoice\" rows=\"2\" style=\"width:90%;\">").append(result.getString("SMSInvoice")).append("</textarea></p>\n"+ "   <p><br/>Walkin ").append(session.getCustomerTerm()).append("'s ").append(session.getInvoiceLabel()).append(" transaction alert message: <span class=\"name redcolor\">"+ "<textarea name=\"SMSInvoiceW\" rows=\"2\" style=\"width:90%;\">").append(result.getString("SMSInvoiceW")).append("</textarea></p>\n"+ "   <p><br/>Journals/Payment Receipt transaction alert message: <span class=\"name redcolor\">"+ "<textarea name=\"SMSReceipt\" rows=\"2\" style=\"width:90%;\">").append(result.getString("SMSReceipt")).append("</textarea></p>\n").toString());
        // The test link sends the session user's own mobile number and a fixed body to
        // User_SMSexec.jsp with debug set. It uses the credentials already saved, which is why the
        // text asks for a save first. This also closes the SMS tab and lays out the reversal-limit
        // inputs of tab6.
        writeText(writer, new StringBuilder().append(" <h2>Please  after saving your settings, <a target=\"blank\" href=\"User_SMSexec.jsp?body=Test SMS&To=").append(session.getMobile()).append("&debug=1\">SEND AN SMS TO YOUR SELF</a> to see if the sms credentials you specified are valid</h2>\n").append("</div>").append("   <div id=\"").append(scriptName).append("tab6\"> ")
                .append("                 <h2>Transaction Edit/Reversal Limitations in days</h2>\n"
                        + "     <p>NOTE:You can enter 0 to completely disable Revertion/Cancellation/Editing/Deletion  where applicable</p><br/>"
                        + "                 <label>Days after which an ").append(session.getInvoiceLabel()).append("  cannot be Reverted/Canceled : ").append("<input name=\"InvoiceRevertionLimit\" type=\"text\"  maxlength=\"3\"  value=\"").append(result.getString("InvoiceRevertionLimit")).append("\" class=\"numeric\"/></label>\n"+ "                 <label>Days after which a Payment Receipt  cannot be Reverted/Canceled : <input name=\"ReceiptRevertionLimit\" type=\"text\"  maxlength=\"3\"  value=\"").append(result.getString("ReceiptRevertionLimit")).append("\" class=\"numeric\"/></label>\n"+ "                 <label>Days after which a Journal Transaction  cannot be Reverted/Canceled : <input name=\"JournalRevertionLimit\" type=\"text\"  maxlength=\"3\"  value=\"").append(result.getString("JournalRevertionLimit")).append("\" class=\"numeric\"/></label>\n"+ "                 <label>Days after which an Expense record  cannot be Edited/Deleted : <input name=\"ExpenseEditLimit\" type=\"text\"  maxlength=\"3\"  value=\"").append(result.getString("ExpenseEditLimit")).append("\" class=\"numeric\"/></label>\n"+ "                 <label>Days after which a Stock-Intake/Transfers/Adjustment Record   cannot be Edited/Deleted : <input name=\"StockIntakeEditLimit\" type=\"text\"  maxlength=\"3\"  value=\"").append(result.getString("StockIntakeEditLimit")).append("\" class=\"numeric\"/></label>\n"+ "                 <label>Days after which Bank Lodgements/Withdrawals   cannot be Edited/Deleted : <input name=\"BankTransRevertionLimit\" type=\"text\"  maxlength=\"3\"  value=\"").append(result.getString("BankTransRevertionLimit")).append("\" class=\"numeric\"/></label>\n").append("</div>").append("   <div id=\"").append(scriptName).append("tab7\"> ").toString());
        // The condition admits session types 0, 1 and 2 only. A session of any other type gets no
        // participation checkbox, and the save then stores '0' for it.
        if (session.getType() == 0 || session.getType() == 1 || session.getType() == 2) {
            String ptrackserviceparticipation = "";
            if (result.getInt("TrackServiceParticipants") == 1) {
                ptrackserviceparticipation = "checked=\"checked\"";
            }
            writeText(writer, new StringBuilder().append("\n"+ "        <p><br/> Track ").append(session.getStaffLabel()).append(" participation in rendered ").append(session.getServiceLabel()).append("(s) (check to enable):<input name=\"TrackServiceParticipants\" type=\"checkbox\"    value=\"1\" ").append(ptrackserviceparticipation).append(" /> \n"+ " </p>\n").toString());
        }
        String penforcecreditlimitation = "";
        if (result.getInt("EnforceCreditLimitation") == 1) {
            penforcecreditlimitation = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Enforce Registered ").append(session.getCustomerTerm()).append("s Credit Limitation During Transactions(check to enable):")
                .append("<input name=\"EnforceCreditLimitation\" type=\"checkbox\"    value=\"1\" ").append(penforcecreditlimitation)
                .append(" /> \n"
                        + " </p>\n").toString());
        String pdefaultreg = "";
        if (result.getInt("UseDefaultRegisteredCustomer") == 1) {
            pdefaultreg = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Show Default Registered ").append(session.getCustomerTerm()).append(" During Transactions(check to enable):")
                .append("<input name=\"UseDefaultRegisteredCustomer\" type=\"checkbox\"    value=\"1\" ").append(pdefaultreg)
                .append(" /> \n"
                        + " </p>\n").toString());
        String pusewalkin = "";
        if (result.getInt("UseWalkinCustomer") == 1) {
            pusewalkin = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Allow use of Walkin-").append(session.getCustomerTerm()).append(" During Transactions(check to enable):")
                .append("<input name=\"UseWalkinCustomer\" type=\"checkbox\"    value=\"1\" ").append(pusewalkin)
                .append(" /> \n"
                        + " </p>\n").toString());
        String pallowaddingnotestoitems = "";
        if (result.getInt("AllowAddNotesToInvoiceItems") == 1) {
            pallowaddingnotestoitems = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Allow Additional Notes in ").append(session.getInvoiceLabel())
                .append(" Items (check to enable):<input name=\"AllowAddNotesToInvoiceItems\" type=\"checkbox\"    value=\"1\" ").append(pallowaddingnotestoitems)
                .append(" /> \n"
                        + " </p>\n").toString());
        String pshowfulldescinprints = "";
        if (result.getInt("ShowProductsDescInInv") == 1) {
            pshowfulldescinprints = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/>Show Product/").append(session.getServiceLabel()).append("  Full Description In ").append(session.getInvoiceLabel()).append(" Print-outs (check to enable):<input name=\"ShowProductsDescInInv\" type=\"checkbox\"    value=\"1\" ").append(pshowfulldescinprints).append(" /> \n"+ " </p>\n").toString());
        String pshowproductsimageinprint = "";
        if (result.getInt("ShowProductsImageInInv") == 1) {
            pshowproductsimageinprint = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/>Show Product/").append(session.getServiceLabel()).append("  Image In ").append(session.getInvoiceLabel()).append(" Print-outs (check to enable):<input name=\"ShowProductsImageInInv\" type=\"checkbox\"    value=\"1\" ").append(pshowproductsimageinprint).append(" /> \n"+ " </p>\n").toString());
        String pcdptrs = "";
        if (result.getInt("CustomersCanProdSpecDiscRate") == 1) {
            pcdptrs = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/>").append(session.getCustomerTerm()).append("s  can get  Specific  Price-Rates for Products/").append(session.getServiceLabel()).append("(s) (check to enable):<input name=\"CustomersCanProdSpecDiscRate\" type=\"checkbox\"    value=\"1\" ").append(pcdptrs).append(" /> \n"+ " </p>\n").toString());
        if (session.getType() > 0) {
            String pallowwholesalepriceswitching = "";
            if (result.getInt("AllowWholeSalePriceSwitching") == 1) {
                pallowwholesalepriceswitching = "checked=\"checked\"";
            }
            writeText(writer, new StringBuilder().append("\n"
                            + "        <p><br/> Allow Whole Sale Price Switching (check to enable):<input name=\"AllowWholeSalePriceSwitching\" type=\"checkbox\"    value=\"1\" ").append(pallowwholesalepriceswitching).append(" /> \n"+ " </p>\n").toString());
        }
        // Only the values 0 and 2 are offered. A stored value such as 1 marks neither option, so
        // the browser submits the first one, 0, and the next save changes the stored mode to whole
        // numbers.
        writeText(writer, "\n"
                + "                <label>Auto Calculated Price Mode: <select name=\"AutoPriceDPlaces\"  >\n"
                + "                 <option value=\"0\"");
        if (result.getInt("AutoPriceDPlaces") == 0) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Whole number only</option>\n"
                + "                 <option value=\"2\"");
        if (result.getInt("AutoPriceDPlaces") == 2) {
            writeText(writer, " selected");
        }
        writeText(writer, " >Fraction Allowed</option>\n"
                + "               </select> </label>\n");
        // These four product and stock options need a session type above 0. Their flags are saved
        // as '0' whenever they are not rendered.
        if (session.getType() > 0) {
            String pbuymfgf = "";
            if (result.getInt("BuyNXqtyGetNFree") == 1) {
                pbuymfgf = "checked=\"checked\"";
            }
            writeText(writer, new StringBuilder().append("\n"
                            + "        <p><br/> ").append(session.getCustomerTerm()).append("'s can get FREE qty of certain products when they buy certain qty(check to enable):<input name=\"BuyNXqtyGetNFree\" type=\"checkbox\"    value=\"1\" ").append(pbuymfgf).append(" /> \n"+ " </p>\n").toString());
            String pinvoiceditemsautosuppied = "";
            if (result.getInt("InvoicedItemsAutoSupplied") == 1) {
                pinvoiceditemsautosuppied = "checked=\"checked\"";
            }
            writeText(writer, new StringBuilder().append("\n"
                            + "        <p><br/> ").append(session.getInvoiceLabel()).append(" items are supplied instantly on purchase(check to enable):<input name=\"InvoicedItemsAutoSupplied\" type=\"checkbox\"    value=\"1\" ").append(pinvoiceditemsautosuppied).append(" /> \n"+ " </p>\n").toString());
            String pinvoiceditemsneedwhmotp = "";
            if (result.getInt("InvoicedItemsNeedWHMApproval") == 1) {
                pinvoiceditemsneedwhmotp = "checked=\"checked\"";
            }
            writeText(writer, new StringBuilder().append("\n"+ "        <p><br/> Allow ").append(session.getWarehouseLabel()).append("-Manager's Approval of Collected ").append(session.getInvoiceLabel()).append(" Items (check to enable):<input name=\"InvoicedItemsNeedWHMApproval\" type=\"checkbox\"    value=\"1\" ").append(pinvoiceditemsneedwhmotp).append(" /> \n"+ " </p>\n").toString());
            String pshowonlyavailableitemsininvoicing = "";
            if (result.getInt("ShowOnlyStockAvailableInInvoicing") == 1) {
                pshowonlyavailableitemsininvoicing = "checked=\"checked\"";
            }
            writeText(writer, new StringBuilder().append("\n"+ "        <p><br/> Show only items available in stock during ").append(session.getInvoiceLabel()).append(" writing (check to enable):<input name=\"ShowOnlyStockAvailableInInvoicing\" type=\"checkbox\"    value=\"1\" ").append(pshowonlyavailableitemsininvoicing).append(" /> \n"+ " </p>\n").toString());
        }
        String puservisualinvoicing = "";
        if (result.getInt("UseVisualInvoicing") == 1) {
            puservisualinvoicing = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Allow use of Touch-Only Invoicing Interface (check to enable):<input name=\"UseVisualInvoicing\" type=\"checkbox\"    value=\"1\" ")
                .append(puservisualinvoicing).append(" /> \n"
                        + " </p>\n").toString());
        String pcustfutrans = "";
        if (result.getInt("CustomersMakePaymentsDuringInvoicing") == 1) {
            pcustfutrans = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/>").append(session.getCustomerTerm()).append("s Pay During ").append(session.getInvoiceLabel())
                .append(" Writing (check to enable):<input name=\"CustomersMakePaymentsDuringInvoicing\" type=\"checkbox\"    value=\"1\" ")
                .append(pcustfutrans).append(" /> \n"+ " </p>\n").toString());
        String prcompfutrans = "";
        if (result.getInt("RegCustomerPaysComplete") == 1) {
            prcompfutrans = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"+ "        <p><br/>Registered ").append(session.getCustomerTerm()).append("s Usually Pay Completely During ").append(session.getInvoiceLabel()).append(" Writing (check to enable):<input name=\"RegCustomerPaysComplete\" type=\"checkbox\"    value=\"1\" ").append(prcompfutrans).append(" /> \n"+ " </p>\n").toString());
        String pcustdisctrans = "";
        if (result.getInt("CustomersCanGetDiscountDuringInvoicing") == 1) {
            pcustdisctrans = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/>").append(session.getCustomerTerm()).append("s can get DISCOUNT During ").append(session.getInvoiceLabel()).append(" Writing (check to enable):<input name=\"CustomersCanGetDiscountDuringInvoicing\" type=\"checkbox\" onchange=\"toggleDiv('").append(scriptName).append("discountoptions')\"   value=\"1\" ").append(pcustdisctrans).append(" /> \n"+ " </p>\n").toString());
        // The discount options block starts hidden when invoicing discounts are off and is toggled
        // by that checkbox. The block holds the invoice-amount discount checkbox and the notice
        // about its conflict with the point system.
        writeText(writer, "<div id=\"" + scriptName + "discountoptions\"  style=\"" + (result.getInt("CustomersCanGetDiscountDuringInvoicing") == 0 ? "display:none;" : "") + "\">");
        writeText(writer, "<p class='notice' >Note that DISCOUNT Rates based on " + session.getInvoiceLabel() + "-Amount dont work together with Point-Accumulation-Discount system. So enable only one of them </p>");
        String pdiatrs = "";
        if (result.getInt("CustomersCanInvoiceAmountDiscRate") == 1) {
            pdiatrs = "checked=\"checked\"";
        } writeText(writer, new StringBuilder().append("\n" + "        <p><br/>").append(session.getCustomerTerm()).append("s can get DISCOUNT Rates based on ").append(session.getInvoiceLabel()).append("-Amount(check to enable):<input name=\"CustomersCanInvoiceAmountDiscRate\" type=\"checkbox\"    value=\"1\" ").append(pdiatrs).append(" /> \n" + " </p>\n").toString());
        String ppointaccusystem = "";
        if (result.getInt("PointAccuSystem") == 1) {
            ppointaccusystem = "checked=\"checked\"";
        }
        writeText(writer, new StringBuilder().append("\n"
                        + "        <p><br/> Enable the Point-Accumulation-Discount system(check to enable):<input name=\"PointAccuSystem\" type=\"checkbox\" onchange=\"toggleDiv('").append(scriptName).append("pointdiv')\"   value=\"1\" ").append(ppointaccusystem).append(" /> \n"+ " </p>\n").toString());
        // Each rate is stored as 'left=right'. It is split on '=' into two visible boxes, and the
        // onblur handlers join the boxes back into the hidden field that is actually submitted.
        // For example, '100=1' shows 100 and 1. A stored value with no '=' makes split(...)[1]
        // throw ArrayIndexOutOfBoundsException, and a NULL value throws NullPointerException, so
        // the page stops rendering.
        writeText(writer, new StringBuilder().append("<div id=\"").append(scriptName).append("pointdiv\"  style=\"").append((result.getInt("PointAccuSystem") == 0 ? "display:none;" : "")).append("\">"+ "  <p>"+ "<input id=\"").append(scriptName).append("InvoiceToPointRate\" name=\"InvoiceToPointRate\" type=\"hidden\" value=\"").append(result.getString("InvoiceToPointRate")).append("\"/>"+ "").append(session.getInvoiceLabel()).append("-Amount To Points Rate:").append(session.getCurrencyHtmlEntity()).append("<input id=\"").append(scriptName).append("InvoiceToPointRate0\"  type=\"text\" size=\"5\"  value=\"").append(result.getString("InvoiceToPointRate").split("=")[0]).append("\" onblur=\"$$('").append(scriptName).append("InvoiceToPointRate').value=$$$('").append(scriptName).append("InvoiceToPointRate0')+'='+$$$('").append(scriptName).append("InvoiceToPointRate1')\"/>").append("=").append("<input id=\"").append(scriptName).append("InvoiceToPointRate1\"  type=\"text\" size=\"5\"  value=\"").append(result.getString("InvoiceToPointRate").split("=")[1]).append("\" onblur=\"$$('").append(scriptName).append("InvoiceToPointRate').value=$$$('").append(scriptName).append("InvoiceToPointRate0')+'='+$$$('").append(scriptName).append("InvoiceToPointRate1')\" />Point(s)").append("</p>\n"+ "  <p>"+ "<input id=\"").append(scriptName).append("PointToDiscountRate\" name=\"PointToDiscountRate\" type=\"hidden\" value=\"").append(result.getString("PointToDiscountRate")).append("\"/>").append("Points To Discount-Amount Rate: ").append("<input id=\"").append(scriptName).append("PointToDiscountRate0\"  type=\"text\" size=\"5\"  value=\"").append(result.getString("PointToDiscountRate").split("=")[0]).append("\" onblur=\"$$('").append(scriptName).append("PointToDiscountRate').value=$$$('").append(scriptName).append("PointToDiscountRate0')+'='+$$$('").append(scriptName).append("PointToDiscountRate1')\"/> Point(s)").append(" = ").append(session.getCurrencyHtmlEntity()).append("<input id=\"").append(scriptName).append("PointToDiscountRate1\"  type=\"text\" size=\"5\"  value=\"").append(result.getString("PointToDiscountRate").split("=")[1]).append("\" onblur=\"$$('").append(scriptName).append("PointToDiscountRate').value=$$$('").append(scriptName).append("PointToDiscountRate0')+'='+$$$('").append(scriptName).append("PointToDiscountRate1')\" />Discount").append("</p>\n"+ "</div>").append("</div>").toString());
        // This closes the remaining open divs (tab7 and the tab container) and adds the submit and
        // reset buttons inside the form, so the buttons post every tab's fields together.
        writeText(writer, "</div></div> <div class=\"right\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "        </div>\n"
                + "            </form>             ");
        // The tab widget is created only after all tab markup has been written, so that the script
        // finds the list and every div it links to.
        writeText(writer, new StringBuilder().append("<script type=\"text/javascript\">\n"+ "createUITAB('#").append(scriptName).append("tabul');\n").append("</script>\n").toString());
        // The result is closed only after the last column read. Any read placed after this point
        // would fail.
        result.close();
        writeFooterIfBhtml(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        // Returns the fixed page name that matches the servlet name in the annotation.
        return "Servlet/Page Admin_Sett_Pref_Loc";
    }

}
