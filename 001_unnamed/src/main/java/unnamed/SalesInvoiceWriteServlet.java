/*
 * Writes one sales invoice and replies in XML. It runs the session, privilege and balance checks,
 * then settles the transaction date, the supply and approval flags and the customer, creating a
 * new one if asked. It then parses the item lines, prices them again from the database and
 * recomputes the totals and VAT. Between dc.begin() and commitOrRollback it writes the invoice,
 * its service and product lines, the stock reductions, the custom fields, the receipts and the
 * loyalty points; the invoice insert comes first because every later row needs its ID. After the
 * commit it logs, notifies the customer, and returns the new invoice plus the stock and customer
 * rows changed since the client's LastUpdate; an exception inside the try becomes a Status 0
 * reply.
 */
package unnamed;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns, including .jsp and .php forms, all map to this one servlet.
 */
@WebServlet(name = "Sales_InvoiceWriteexec", urlPatterns = {"/Sales_InvoiceWriteexec", "/Sales_InvoiceWriteexec.jsp", "/Sales_InvoiceWriteexec.php"})
public class SalesInvoiceWriteServlet extends InvoiceWritePage {

    // Reads every input from request parameters and builds one XML reply in xml2Write. Exceptions
    // thrown inside the try are caught at the bottom and become an error reply, so a failed step
    // before dc.begin() leaves no invoice rows behind.
    @Override
    public void processRequest(HttpServletRequest jrequest, HttpServletResponse jresponse, DatabaseConnection dc, UserSession sessionA) throws Exception {


        // Stays null until the first line is written, then holds that line's note, and becomes
        // empty from the second line on; it fills the receipts' note and the SMS [DESCRIPTION].
        String onlyItemNote = null;//note of the only item, empty once there are several
        // Read before any other processing and passed unchanged to every saveReceipt call below.
        String parentTransPrivilegeCode = readPrefix(jrequest);

        // The writer is used only once, by writeResponse at the end, for either the success or the
        // error reply.
        PrintWriter out = jresponse.getWriter();
        // Request preparation, the session check and privilege "12" all run before the content
        // type is set and before any database work.
        prepareRequest(jrequest, jresponse);
        validateSessionAt(jrequest, jresponse, sessionA, dc, 1);
        checkPrivilege(jrequest, jresponse, sessionA, dc, "12", true);
        setHeader(jresponse, "Content-type: text/xml");

        // Collects the whole reply so that nothing reaches the client until the outcome is known.
        StringBuilder xml2Write = new StringBuilder();

        try {

//Refuse to write the invoice when the balance check fails
            if (BalanceClosureCheck.checkPreviousBalances(jrequest, jresponse, dc, sessionA) == false) {
                // The return leaves the method at once, so the invoice is not written and the XML
                // reply below is never built.
                fail(sessionA.getSetting("SpecialException"));
                return;
            }


            //2
            String timeStampStart = "NOW()";
            // Both defaults are SQL expressions that are inlined into later statements, so an
            // unchanged request dates everything at the server's current time.
            String transDateG = "NOW()";
            int isBackDated = 0;//1 when the transaction is back-dated
            // TransDate counts only when it is present and non-blank; otherwise both timestamps
            // stay NOW().
            if (isPresent(getRawParam(jrequest, "TransDate")) && hasText(getRawParam(jrequest, "TransDate"))) {
                // Wraps the quoted date in TimeStamp(...) so it can be inlined wherever NOW()
                // would be.
                String requestedTimeStamp = " TimeStamp(" + quoteDateTime(readParam(jrequest, "TransDate")) + ") ";
                // One query returns both the day difference from today and the date part of the
                // requested timestamp.
                QueryResult daysBetween = dc.query("select DATEDIFF(CURDATE()," + requestedTimeStamp + ") as `Diff` , Date(" + requestedTimeStamp + ") as `TransDate`");
                if (dc.rowCount(daysBetween) < 1) {
                    fail("Date Difference  record not found");
                }
                daysBetween.next();
                // Back-dating needs a past date and optional privilege "151". A date 3 days ago
                // gives Diff 3 and is back-dated; today gives Diff 0 and a future date gives a
                // negative Diff, so both keep NOW().
                if ((daysBetween.getInt("Diff") > 0) && (checkOptionalPrivilege(jrequest, jresponse, sessionA, dc, "151", false, true) == true)) {
                    isBackDated = 1;
                    // From here the requested timestamp replaces NOW() in the invoice DateTime
                    // columns and in the customer's LastTransDate.
                    timeStampStart = requestedTimeStamp;
                    transDateG = daysBetween.getString("TransDate");
                }
                closeResultSet(daysBetween);
            }

            //2
            //3

            int haveStock = 1;//stock is checked and reduced only when the products are supplied

            // With auto-supply on, every invoice counts as supplied; otherwise the client's
            // Supplied value decides, and only the value 1 keeps haveStock at 1.
            int supplied = 1;
            if (sessionA.getInvoicedItemsAutoSupplied() == 0) {
                supplied = (getIntParam(jrequest, "Supplied"));
                haveStock = (supplied == 1) ? 1 : 0;
            }

            //4
            int approved = 1;//WHApproved flag of the product lines

            // The resulting flag goes into WHApproved on every productsitems row this invoice
            // writes, including the free-item rows.
            if (sessionA.getInvoicedItemsNeedWHMApproval() == 1) {//products need approval by the store keeper
                approved = 0;
            }

            //5
            String customerMobile = "";
            String smsContactNameA = "";

            // customertype 0 marks a new customer. Its invoice then carries CustomerID "0", and
            // the new record's ID goes into CustomerIDA.
            String customerID = readParam(jrequest, "CustomerID");
            boolean customerIsNew = readInt(jrequest, "customertype") == 0 ? true : false;
            String customerIDA = "0";

            if (customerIsNew) {
                customerID = "0";
                String NewCustName = readParam(jrequest, "NewCustomerName");
                String NewCustAddress = readParam(jrequest, "NewCustomerAddress");
                String NewCustMobile = readParam(jrequest, "NewCustomerMobile");
                // A blank name stops the new-customer path; the address and mobile may stay empty.
                if (isBlank(NewCustName)) {
                    fail("At least the name of the new " + sessionA.getCustomerLabel() + " should be provided");
                }
                // This runs before dc.begin() below. The returned ID is written as CustomerIDA on
                // the invoice and on the receipts.
                customerIDA = insertCustomer(jrequest, jresponse, sessionA, dc, NewCustName, NewCustAddress, NewCustMobile);
                // The form's mobile and name are kept for the walk-in SMS, because the customer
                // lookup below uses ID "0" and does not replace them.
                customerMobile = NewCustMobile;
                smsContactNameA = NewCustName;
            }

            //5
            //6
            int customerID_ = toInt(customerID);

            int vatinclwe = 0;
            float vatrat = 0;

            // The VAT rate and the VAT-inclusive flag come from the session's location row, not
            // from the client.
            QueryResult qrlocation = dc.query(" select `VatRate`,`VatInclusive` from `off_locations`  where  `ID`='" + sessionA.getLocationId() + "'");
            if (dc.rowCount(qrlocation) < 1) {
                fail("No Location record found");
            }

            qrlocation.next();

            vatrat = qrlocation.getFloat("VatRate");
            vatinclwe = qrlocation.getInt("VatInclusive");
            closeResultSet(qrlocation);

            // totali sums every line, and totalw sums only the lines marked taxable. The discount
            // is read only when customers get discounts and the user holds privilege "42";
            // otherwise it stays 0.
            double totali = 0, totalw = 0, discounti_ = 0;
            if (sessionA.getCustomersGetDiscount() == 1 && sessionA.hasPrivilege("42")) {
                discounti_ = readDouble(jrequest, "Discount");
            }

            // The client's Total and Vat are replaced further down by the values computed on the
            // server.
            double total = readDouble(jrequest, "Total");

            double vat = readDouble(jrequest, "Vat");

            double paid = readDouble(jrequest, "Paid");
            double paidCASH = readDouble(jrequest, "PaidCASH");
            double paidBANK = readDouble(jrequest, "PaidBANK");

            // With payments during invoicing disabled, paid becomes 0. That writes no receipt and
            // makes the walk-in full-payment check below pass.
            if (sessionA.getFlag("CustomersMakePaymentsDuringInvoicing") == 0) {
                paid = 0;
            }
            readParam(jrequest, "Items");
            // The decoded text is expected to hold the item fields one per line.
            String itemsEncrypted = readEncodedParam(jrequest, "ItemsData");
            String items = decode(itemsEncrypted);

            int curr = 0;
            // Every price is turned into this currency, and its rate converts amounts back to the
            // base currency.
            curr = readInt(jrequest, "Currency");

            if (isEmptyValue(curr)) {
                throw new Exception("Transaction Currency  not provided");
            }

            float curRate = sessionA.getCurrencyRate(curr);//Transaction Currency to Base Currency Rate

            // A new customer has customerID "0" by now, so this check rejects only a
            // registered-customer request that left the ID blank.
            if (isBlank(customerID)) {
                throw new Exception("No " + sessionA.getCustomerLabel() + " Selected ");
            }
            // This tests the client's total before the server recomputes it.
            if (isEmptyValue(total) || total == 0.0) {
                throw new Exception("No items in the cart");
            }

            //6
            //7
            String notes = readParam(jrequest, "Notes");
            // The prefix is stored in the invoice Notes, so back-dated invoices can be told apart
            // in the data.
            if (isBackDated != 0) {
                notes = "Back-Dated " + notes;
            }
            //7
            //8
            //FOR ITEMS ALL

            Map records1 = new HashMap();


            // Each item takes six lines: the type flag (1 for stock, 0 for service), the ID, the
            // quantity, the price, the taxable flag and the note. Twelve lines give arrays of 12 /
            // 6 = 2 items, so the text must hold a multiple of six lines.
            String itemsA[] = splitText("\n", items);
            int itemsA_count = count(itemsA);
            String itemsWNCOHGetPRODUCTS[] = new String[itemsA_count / 6];
            String itemsWNCOHSetPRODUCTIDS[] = new String[itemsA_count / 6];
            double itemsWNCOHCheckSALESStoreUNITS[] = new double[itemsA_count / 6];
            String itemsWNCOHSetSELLINGprice[] = new String[itemsA_count / 6];
            String itemsTaxable[] = new String[itemsA_count / 6];
            String itemsNote[] = new String[itemsA_count / 6];
            int z = -1;
            for (int k = 0; k < itemsA_count; k += 6) {
                z++;
                itemsWNCOHGetPRODUCTS[z] = clean(itemsA[k]);
                // Parsing as a long and printing again turns " 007" into "7", so the map keys and
                // the SQL ID lists agree; a non-numeric ID throws and ends in a Status 0 reply.
                itemsWNCOHSetPRODUCTIDS[z] = String.valueOf(Long.parseLong(clean(itemsA[k + 1]).trim()));
                itemsWNCOHCheckSALESStoreUNITS[z] = toDouble(clean(itemsA[k + 2]));
                itemsWNCOHSetSELLINGprice[z] = clean(itemsA[k + 3]);
                itemsTaxable[z] = clean(itemsA[k + 4]);
                itemsNote[z] = clean(itemsA[k + 5]);

                // Zero and negative quantities are rejected before any price or stock lookup.
                if (itemsWNCOHCheckSALESStoreUNITS[z] <= 0) {
                    fail("Quantity not provided for one of the items");
                }
                HashMap temp = new HashMap();
                temp.put("UnitPrice", itemsWNCOHSetSELLINGprice[z]);//SellingPrice
                temp.put("Qty", itemsWNCOHCheckSALESStoreUNITS[z]);
                // The key joins the type and the ID, as in "1_25" for stock 25 and "0_25" for
                // service 25, so equal IDs of different types do not clash. A repeated line
                // replaces the earlier map entry, while both lines stay in the arrays.
                records1.put(itemsWNCOHGetPRODUCTS[z] + "_" + itemsWNCOHSetPRODUCTIDS[z], temp);
            }
            //8
            //9
            int tpitemsWNCOHSetPRODUCTIDS = count(itemsWNCOHSetPRODUCTIDS);//count
            // The lists start with "0" so the SQL IN list is never empty, and "0" alone means
            // there are no items of that kind; stock IDs 4 and 9 give "0,4,9".
            String stockIds = "0";
            String serviceIds = "0";
            for (int k = 0; k < tpitemsWNCOHSetPRODUCTIDS; k++) {
                if (equalsValue(itemsWNCOHGetPRODUCTS[k], "1")) {
                    stockIds += "," + itemsWNCOHSetPRODUCTIDS[k];
                } else {
                    serviceIds += "," + itemsWNCOHSetPRODUCTIDS[k];
                }
            }

            if (!stockIds.equalsIgnoreCase("0")) {
                Map inputs = new HashMap();
                inputs.put("StockIDs", stockIds);
                // When users are tied to warehouses, only stock the current user may sell is
                // returned.
                if (sessionA.getFlag("UsersAttachedToWareHouse") == 1) {
                    inputs.put("AllowedUserID", sessionA.getUserId() + "");
                }
                //**1
                QueryResult service = dc.query("select `SellingPrice`*`ToGCRate` as `SellingPriceGlobal` , " + SqlBuilder.stockListQuery(inputs));
                while (service.next()) {
                    // Every returned stock row must belong to the session's location.
                    if (service.getInt("LocationID") != sessionA.getLocationId()) {
                        fail("The specified stock record is not in your location");
                    }

                    // Stock IDs come back as ints and match the normalized IDs used in the keys.
                    HashMap inter_ = (HashMap) records1.get("1" + "_" + service.getInt("ID"));
                    if (haveStock != 0) {//1==Checking SaleStore Units to be Sold
                        // This pre-check runs only for supplied invoices. With 5 units in stock
                        // and 7 ordered, 5 - 7 = -2 fails; the line loop below checks again and
                        // includes free units.
                        if (service.getDouble("UnitsInStock") - toDouble(inter_.get("Qty").toString()) < 0) {
                            fail("The Specified Stock ID: " + service.getInt("ID") + " Product: " + service.getString("Product") + " in " + sessionA.getWarehouseLabel() + ": " + service.getString("WareHouse") + " does not have up to the specified" + " Quantity:" + inter_.get("Qty").toString() + " It has: " + formatNumberWithDigits(service.getString("UnitsInStock"), 2) + " Units");
                        }
                    }
                    // These values feed the pricing loop: PID selects the customer rate, and
                    // SDiscount holds the quantity tiers.
                    inter_.put("PID", service.getInt("PID"));
                    inter_.put("SellingPrice", service.getDouble("SellingPriceGlobal"));
                    inter_.put("SDiscount", service.getString("SDiscount"));
                }
                closeResultSet(service);
            }

            // Without feature 112 the server prices every line below; with it, the prices sent by
            // the client are kept as they are.
            if (!sessionA.hasFeature(112)) {
                if (!serviceIds.equalsIgnoreCase("0")) {
                    // Only active services (Status 1) are read here; the price is taken as given,
                    // with no currency conversion.
                    QueryResult service = dc.query("SELECT * FROM `services` where   `Status`=1 and   `ID` in (" + serviceIds + ") ");
                    while (service.next()) {
                        HashMap inter_ = (HashMap) records1.get("0" + "_" + service.getInt("ID"));

                        inter_.put("SellingPrice", service.getDouble("Price"));
                        inter_.put("SDiscount", "");
                    }
                    closeResultSet(service);

                }

                //**1.0

                Map uaeDiscountMap = new HashMap();
                // Per-customer rates are read only for a registered customer and only when the
                // CustomersCanProdSpecDiscRate flag is set.
                if (customerID_ > 0) {
                    if (sessionA.getFlag("CustomersCanProdSpecDiscRate") == 1) {//1
                        QueryResult sqi = dc.query("SELECT `SDiscount` FROM `customers` where `ID`='" + customerID + "' ");
                        sqi.next();
                        // A value such as "p12:5,s3:-10" maps product 12 to 5 and service 3 to
                        // -10, following the keys read below; entries without ":" are skipped.
                        String disc = sqi.getString("SDiscount");//customer-specific rates as key:rate pairs
                        sqi.close();
                        if (hasText(disc)) {
                            String disca[] = disc.split(",");
                            int disca_count = count(disca);
                            for (int y = 0; y < disca_count; y++) {
                                String sdiscA[] = disca[y].split(":");
                                if (sdiscA.length > 1) {
                                    uaeDiscountMap.put(sdiscA[0], sdiscA[1]);
                                }
                            }
                        }
                    }
                }

                // Stock lines are priced by the customer rate first, then by wholesale quantity
                // tiers, and otherwise at the base price; service lines use the customer rate or
                // the base price.
                for (int k = 0; k < tpitemsWNCOHSetPRODUCTIDS; k++) {
                    String minitial = itemsWNCOHSetPRODUCTIDS[k];
                    if (equalsValue(itemsWNCOHGetPRODUCTS[k], "1")) {
                        HashMap inter_ = (HashMap) records1.get("1" + "_" + minitial);
                        double sellPriceUnitg = toDouble(inter_.get("SellingPrice").toString());
                        String PIDG = inter_.get("PID").toString();
                        String sdl = inter_.get("SDiscount").toString() + "";

                        if (customerID_ > 0 && uaeDiscountMap.containsKey("p" + PIDG)) {
                            // The rate is added to the price, so a price of 100 with rate 5 gives
                            // 105 and with rate -10 gives 90, rounded to autoPriceDPlaces.
                            double adjustedPrice = (sellPriceUnitg + sellPriceUnitg * (toDouble((String) uaeDiscountMap.get("p" + PIDG)) / 100.0));
                            adjustedPrice = roundDouble(adjustedPrice, sessionA.autoPriceDPlaces); //specialprod_discount_add
                            itemsWNCOHSetSELLINGprice[k] = adjustedPrice + "";
                        } else if (sessionA.getFlag("AllowWholeSalePriceSwitching") == 1 && !sdl.isEmpty()) {//1
                            itemsWNCOHSetSELLINGprice[k] = inter_.get("SellingPrice").toString();//set this first
                            String sda[] = sdl.split(",");
                            int sda_count = count(sda);
                            for (int y = 0; y < sda_count; y++) {
                                String sqdAchanged[] = sda[y].split(":");
                                if (itemsWNCOHCheckSALESStoreUNITS[k] >= toDouble(sqdAchanged[0])) {
                                    itemsWNCOHSetSELLINGprice[k] = roundDouble(sellPriceUnitg - sellPriceUnitg * (toDouble(sqdAchanged[1]) / 100.0), sessionA.autoPriceDPlaces) + "";
                                }
                            }
                        } else {//Default behaviour
                            itemsWNCOHSetSELLINGprice[k] = inter_.get("SellingPrice").toString();
                        }
                    } else {
                        // Services use the same customer-rate formula, keyed by "s" plus the
                        // service ID.
                        HashMap inter_ = (HashMap) records1.get("0" + "_" + minitial);
                        double sellPriceUnitg = toDouble(inter_.get("SellingPrice").toString());
                        if (customerID_ > 0 && uaeDiscountMap.containsKey("s" + minitial)) {
                            double adjustedPrice = (sellPriceUnitg + sellPriceUnitg * (toDouble((String) uaeDiscountMap.get("s" + minitial)) / 100.0));
                            adjustedPrice = roundDouble(adjustedPrice, sessionA.autoPriceDPlaces); //specialserv_discount_add
                            itemsWNCOHSetSELLINGprice[k] = adjustedPrice + "";
                        } else {
                            itemsWNCOHSetSELLINGprice[k] = inter_.get("SellingPrice").toString();
                        }
                    }
                }

                for (int k = 0; k < tpitemsWNCOHSetPRODUCTIDS; k++) {
                    // Converts each base price into the transaction currency, rounded to 2 places;
                    // 92 at a rate of 2 gives 46.0.
                    itemsWNCOHSetSELLINGprice[k] = roundDouble((toDouble(itemsWNCOHSetSELLINGprice[k]) / curRate), 2) + ""; ///map to transaction rates
                }

            }

            // Two taxable lines of 46 and one untaxed line of 10 give totali 102 and totalw 92.
            for (int k = 0; k < tpitemsWNCOHSetPRODUCTIDS; k++) {
                totali += (itemsWNCOHCheckSALESStoreUNITS[k] * toDouble(itemsWNCOHSetSELLINGprice[k]));
                if (equalsValue(itemsTaxable[k], "1")) {
                    totalw += (itemsWNCOHCheckSALESStoreUNITS[k] * toDouble(itemsWNCOHSetSELLINGprice[k]));
                }
            }

            //9
            //10
            double vat_ = 0;
            // VAT is charged on the taxable subtotal and rounded to cents; a rate of 16 on 92
            // gives 14.72.
            vat_ = (Math.round((vatrat / 100.0F) * totalw * 100.0) / 100.0);
            double totali_ = 0;
            double total_ = 0;
            //compute total here...
            if (vatinclwe == 1) {//1->yes itemssellingprice includes vat
                total_ = totali;
                totali_ = totali - vat_;
            } else {//0 -->no
                total_ = totali + vat_;
                totali_ = totali;
            }
            // The discount is taken off both the net and the gross.
            totali_ -= discounti_;//subtract the discount for the final amounts
            total_ -= discounti_;

//the totals computed here replace those sent by the client
            if (totali_ != total) {
                total = totali_;
            }
            if (vat_ != vat) {
                vat = vat_;
            }
            // A walk-in (customerID "0") must pay the gross, with both amounts cut to whole units
            // first: paid 116.5 against 116.72 compares 116 with 116 and passes, while 115.9
            // fails.
            if (customerID.equalsIgnoreCase("0") && (int) paid < (int) total_ && (sessionA.getFlag("CustomersMakePaymentsDuringInvoicing") == 1)) {
                throw new Exception("Walk In " + sessionA.getCustomerLabel() + " must pay completely the exact specified amount: " + total_ + "   not: " + paid);
            }
            // The lookup also runs for walk-ins with ID '0', so a customers row with that ID must
            // exist, or the request fails.
            QueryResult qr = dc.query(" select `ID`,`CurrentBal`,`PointBal`,`CreditLimit`,`LTID`,`LTType`,`Email`,`CanReceiveEmail`,`CanReceiveSMS`,`MobileNumber`,IF(LENGTH(`CompanyName`)>0,`CompanyName`,concat(`Title`,' ',`FirstName`)) as `ContactName` from `customers`  where  `ID`='" + customerID + "'");
            if (dc.rowCount(qr) < 1) {
                fail("" + sessionA.getCustomerLabel() + " Account Not Found for ID:" + customerID);
            }
            qr.next();
            if (isNull(qr.getString("ID"))) {
                throw new Exception("" + sessionA.getCustomerLabel() + " Account Not Found for ID:" + customerID);
            }
            double currentBal_ = 0;
            String custEmail = qr.getString("Email");
            int custCanReceiveSMS = qr.getInt("CanReceiveSMS");
            String smscontname = smsContactNameA;
            // Registered customers take their SMS mobile and name from their record; walk-ins keep
            // the form values, which are empty unless the customer was created in this request.
            if (!customerID.equalsIgnoreCase("0")) {
                customerMobile = qr.getString("MobileNumber");
                smscontname = qr.getString("ContactName");
            }
            int custCanReceiveEmail = qr.getInt("CanReceiveEmail");
            int LTID = qr.getInt("LTID");
            int LTTYPE = qr.getInt("LTType");
            double pointbal = qr.getDouble("PointBal");
            currentBal_ = qr.getDouble("CurrentBal");
            double creditLim = qr.getDouble("CreditLimit");
            closeResultSet(qr);
            if (isNull(currentBal_)) {
                currentBal_ = 0;
            }
            double currentBal = currentBal_;
            // The balance is kept in the base currency and lowered by the invoice's gross.
            // Starting at 0, with a net of 102, VAT of 14.72 and a rate of 1, it becomes -116.72.
            currentBal -= (total + vat) * curRate;//balance after charging the whole invoice amount
//**CREDITLIMIT--Not for walk in customers
            if (sessionA.getFlag("EnforceCreditLimitation") == 1) {//1
                if (!customerID.equalsIgnoreCase("0")) {
                    double paidall_less_vat = paid;
                    paidall_less_vat -= (totali_);
                    double currentBal_temp = currentBal_ + paidall_less_vat;
                    if (currentBal_temp < creditLim) {//1
                        throw new Exception("This transaction will exceed the " + sessionA.getCustomerLabel() + " credit limit of:" + sessionA.getCurrencySymbol() + formatAmount(creditLim, 2) + " so cannot be proccessed");
                    }
                }
            }
            // Every write from here up to commitOrRollback forms one unit; the customer created
            // earlier is written before this point.
            dc.begin();

            // The invoice stores the server-computed totals, the balance before any payment and
            // the inlined date expressions; the same timestamp goes into both DateTime columns.
            dc.execute("INSERT INTO `invoice` (`ID` ,`DateTime` ,`DateTime_` ,`Supplied`,`CustomerID` ,`CustomerIDA` ,`Currency`,`Total`,`Vat` ,`Discount`,`Paid`,`CurrentBal` ,`UserID`,`LocationID`,`ToGCRate`,`Notes`,`LTID`,`LTType`,`DateTimeWritten`,`DateTimeWritten_`,`DateLastEdited`)VALUES (seq_next_val('invoice') , " + timeStampStart + " ," + timeStampStart + " ,'" + supplied + "', '" + customerID + "','" + customerIDA + "', '" + curr + "','" + total + "', '" + vat + "','" + discounti_ + "','" + paid + "','" + currentBal + "', '" + sessionA.getUserId() + "', '" + sessionA.getLocationId() + "'," + curRate + ",'" + notes + "'," + LTID + "," + LTTYPE + ",NOW(),NOW(),NOW())");

            // The new ID is the foreign key for the item lines, the custom fields, the receipts
            // and the points written below.
            int invoiceID = dc.getLastSequenceValue();

            int ltid = 1;
            // Marks this invoice as the customer's last transaction with type 1. LastTransDate
            // takes the date part of timeStampStart, so back-dating applies here too.
            dc.execute("update `customers` set `CurrentBal`='" + currentBal + "',`LastTransDate`=Date(" + timeStampStart + ") , `LTID`='" + invoiceID + "',`LTType`='" + ltid + "'   where  `ID`='" + customerID + "'");

            // Reads back the stored date and time so that the receipts and the reply use the exact
            // values the database saved.
            QueryResult this_ = dc.query(" select `DateTime`,`DateTime_` from `invoice`  where  `ID`='" + invoiceID + "'");
            if (dc.rowCount(this_) < 1) {
                fail("Created Invoice Record Not Found");
            }

            this_.next();

            String DateTimeI = this_.getString("DateTime") + " " + this_.getString("DateTime_");
            // Set once any service line is written; this decides the SRPartReg update after the
            // loop.
            int hserv = 0;

            int itemsWASNUMS_count = count(itemsWNCOHSetPRODUCTIDS);
            for (int k = 0; k < itemsWASNUMS_count; k++) {

                // This second lookup has no Status filter. UnitPrice stores the line's price, and
                // Price stores the service's catalog price.
                if (equalsValue(itemsWNCOHGetPRODUCTS[k], "0")) {//is service

                    QueryResult service = dc.query("select `ID`,`Price` from `services` where `ID`=" + itemsWNCOHSetPRODUCTIDS[k]);
                    if (dc.rowCount(service) < 1) {
                        fail("The Specified Service  Record ID:" + itemsWNCOHSetPRODUCTIDS[k] + " Not Found");
                    }
                    service.next();
                    if (isBlank(service.getString("ID"))) {
                        fail("The Specified Service Record Not Found");
                    }


                    dc.execute("INSERT INTO `servicesitems` (`ID`,`InvoiceID` ,`ServiceID` ,`Note` ,`Qty` ,`UnitPrice`,`Price` )VALUES (seq_next_val('servicesitems'),'" + invoiceID + "', '" + itemsWNCOHSetPRODUCTIDS[k] + "', '" + itemsNote[k] + "', '" + itemsWNCOHCheckSALESStoreUNITS[k] + "','" + itemsWNCOHSetSELLINGprice[k] + "','" + service.getString("Price") + "')");

                    // Gives the first line's note, then an empty string once a second line of
                    // either kind follows.
                    if (onlyItemNote == null) {
                        onlyItemNote = itemsNote[k];
                    } else {
                        onlyItemNote = "";//a lot
                    }
                    closeResultSet(service);
                    hserv = 1;
                } else if (equalsValue(itemsWNCOHGetPRODUCTS[k], "1")) {
                    // The stock row is read again, limited to the session's location and, when the
                    // flag is set, to the user's warehouses.
                    Map inter_ = new HashMap();
                    if (sessionA.getFlag("UsersAttachedToWareHouse") == 1) {//1
                        inter_.put("AllowedUserID", sessionA.getUserId() + "");
                    }
                    inter_.put("StockID", itemsWNCOHSetPRODUCTIDS[k]);
                    inter_.put("LocationID", sessionA.getLocationId() + "");
                    QueryResult service = dc.query("SELECT " + SqlBuilder.stockListQuery(inter_));

                    if (dc.rowCount(service) < 1) {
                        fail("The Specified Stock Record ID " + itemsWNCOHSetPRODUCTIDS[k] + " Not Found");
                    }
                    service.next();
                    if (isBlank(service.getString("ID"))) {
                        fail("The Specified Stock Record Not Found");
                    }
                    int freeQty = 0;
                    // buy N get M free, stored as N:M
                    if (sessionA.getFlag("BuyNXqtyGetNFree") == 1 && !service.getString("NXgetNFree").isEmpty() && !service.getString("NXgetNFree").endsWith(":") && !service.getString("NXgetNFree").startsWith(":")) {//1
                        if (service.getString("NXgetNFree").contains(":")) {
                            String ngd[] = service.getString("NXgetNFree").split(":");
                            int first = toInt(ngd[0]);
                            int toFree = toInt(ngd[1]);
                            first = (first == 0) ? 1 : first;
                            freeQty = ((int) itemsWNCOHCheckSALESStoreUNITS[k]) / first;
                            freeQty = (freeQty * toFree);
                        }
                    }
                    if (haveStock != 0) {//only reduce the stock when supplied
                        // The free units count against stock too: 10 in stock, 7 sold and 2 free
                        // leaves 1, which passes.
                        if ((service.getDouble("UnitsInStock") - roundDouble(itemsWNCOHCheckSALESStoreUNITS[k], 4)) - freeQty < 0) {
                            fail("The Specified Stock ID: " + service.getInt("ID") + " Product: " + service.getString("Product") + " in " + sessionA.getWarehouseLabel() + ": " + service.getString("WareHouse") + " does not have up to the specified" + " Quantity:" + (itemsWNCOHCheckSALESStoreUNITS[k] + freeQty) + ". It has: " + service.getString("UnitsInStock") + " Units");
                        }
                        // Paid and free units leave stock together, and LastSoldDate is set; none
                        // of this runs for unsupplied invoices.
                        dc.execute("UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`-" + (itemsWNCOHCheckSALESStoreUNITS[k] + freeQty) + " " + ",`LastSoldDate`=CURDATE()" + " WHERE `ID` =" + itemsWNCOHSetPRODUCTIDS[k] + " ");
                    }

                    //8.A+.
                    double unitCostInGivenTransactionCurrency = ((service.getDouble("UnitCostPrice") * service.getDouble("ToGCRate")) / curRate);
                    dc.execute("INSERT INTO `productsitems` (`ID`,`WHApproved` ,`InvoiceID` ,`StockID` ,`Note` ,`Qty` ,`UnitPrice`,`Price`,`UnitCostPrice` )VALUES (seq_next_val('productsitems'),'" + approved + "','" + invoiceID + "','" + itemsWNCOHSetPRODUCTIDS[k] + "', '" + itemsNote[k] + "', '" + itemsWNCOHCheckSALESStoreUNITS[k] + "' , '" + itemsWNCOHSetSELLINGprice[k] + "','" + service.getString("SellingPrice") + "','" + unitCostInGivenTransactionCurrency + "')");

                    closeResultSet(service);
                    // Free units get their own row at price 0 but carry the same unit cost.
                    if (freeQty > 0) {
                        dc.execute("INSERT INTO `productsitems` (`ID`,`WHApproved` ,`InvoiceID` ,`StockID` ,`Note` ,`Qty` ,`UnitPrice`,`Price`,`UnitCostPrice` )VALUES (seq_next_val('productsitems'),'" + approved + "','" + invoiceID + "', '" + itemsWNCOHSetPRODUCTIDS[k] + "', '" + itemsNote[k] + "', '" + freeQty + "', '0','0' ,'" + unitCostInGivenTransactionCurrency + "')");
                        //free items are recorded at price 0
                    }

                    if (onlyItemNote == null) {
                        onlyItemNote = itemsNote[k];
                    } else {
                        onlyItemNote = "";//a lot
                    }
                }
            }

            // Runs only when at least one service line was written.
            if (hserv == 1) {
                if (sessionA.getFlag("TrackServiceParticipants") == 1) {//1
                    dc.execute("update `invoice` set `SRPartReg`=0 where `ID`=" + invoiceID);
                }
            }
            // The custom-fields row is always created for the invoice. The update is run only when
            // buildCustomerFieldSearch returns a SET fragment, since the statement would be
            // incomplete without one.
            dc.execute("INSERT INTO `invoice_cust` (`__ID`) values ('" + invoiceID + "' )");
            String custfields2;
            String finalquerycust = "update `invoice_cust`  set ";
            custfields2 = buildCustomerFieldSearch("invoice", -2, null, jrequest, jresponse, sessionA, dc, null);
            finalquerycust += custfields2;
            //MUST HAVE A WHERE
            finalquerycust += " where `__ID`=" + invoiceID;
            if (hasText(custfields2)) {//only when there are custom fields to set
                dc.execute(finalquerycust);
            }

            // The payment raises the local balance in the base currency, and the SMS later reports
            // this figure. The invoice and customer rows were already written with the figure from
            // before the payment.
            if (paid > 0) {
                currentBal += (paid * curRate);
                // Poption 2 splits the payment into cash and bank, which must add up exactly to
                // paid. BigDecimal.valueOf compares the decimal forms, so 30.1 + 20.2 equals 50.3,
                // where double addition would give 50.300000000000004.
                int poption = readInt(jrequest, "Poption");//2 splits the payment into cash and bank
                if (poption == 2) {
                    if (BigDecimal.valueOf(paidCASH).add(BigDecimal.valueOf(paidBANK)).compareTo(BigDecimal.valueOf(paid)) != 0) {
                        throw new Exception("Amount paid to BANK/POS and CASH exceeds the total amount entered as paid");
                    }
                }
                // Each receipt is stamped one second after the invoice's stored time and tagged to
                // invoiceID. In the split branch the cash call is nested as an argument, so Java
                // runs it before the bank call and passes its return value to the bank receipt as
                // a tag.
                if (poption != 2) {//1
                    saveReceipt(jrequest, jresponse, sessionA, dc, parentTransPrivilegeCode, 0, poption, "", invoiceID, customerID, customerIDA, curr, paid, invoiceID, ltid, "ADDTIME(TIMESTAMP('" + DateTimeI + "'),'00:00:01')", null, transDateG, curRate, sessionA.getUserId() + "", onlyItemNote);//this is a child transaction of(refered to as transTagID) invoiceID
                } else {
                    // the cash receipt is written first, the bank receipt is tagged to it
                    saveReceipt(jrequest, jresponse, sessionA, dc, parentTransPrivilegeCode, 0, 1, "2", invoiceID, customerID, customerIDA, curr, paidBANK, saveReceipt(jrequest, jresponse, sessionA, dc, parentTransPrivilegeCode, 0, 0, "", invoiceID, customerID, customerIDA, curr, paidCASH, invoiceID, ltid, "ADDTIME(TIMESTAMP('" + DateTimeI + "'),'00:00:01')", null, transDateG, curRate, sessionA.getUserId() + "", onlyItemNote), 2, "ADDTIME(TIMESTAMP('" + DateTimeI + "'),'00:00:01')", null, transDateG, curRate, sessionA.getUserId() + "", onlyItemNote);
                }
            }

            //13
            //14
            if (sessionA.getFlag("PointAccuSystem") == 1 && discounti_ > 0) {//1 LO SD
                // A discount redeems points (direction -1) worth the discount in the base
                // currency, and the updated point balance is passed on to the earning call below.
                if (customerID_ > 0) {
                    double discountValue = (discounti_ * curRate);
                    pointbal = applyLoyaltyPoints(jrequest, jresponse, dc, sessionA, -1, invoiceID, customerID_, discountValue, pointbal);
                }
            }
            //add sales redeem points
            if (sessionA.getFlag("PointAccuSystem") == 1) {//1
                if (customerID_ > 0) {
                    // Points are earned (direction +1) on the gross in the base currency, (total +
                    // vat) * curRate.
                    applyLoyaltyPoints(jrequest, jresponse, dc, sessionA, +1, invoiceID, customerID_, (total + vat) * curRate, pointbal);
                }
            }
            //15

            if (!dc.commitOrRollback()) {
                // A failed commit raises the database's last error, which ends as a Status 0
                // reply.
                throwError(dc.getLastError());
            }

            // The log text is built only after a successful commit and names the back-dated date
            // when one was used.
            String sysinv = "Wrote ";
            if (isBackDated != 0) {
                sysinv += " Backdated (" + transDateG + ") ";
            }
            sysinv += sessionA.getInvoiceLabel() + " with ID:" + invoiceID + " to " + sessionA.getCustomerLabel() + ": " + customerID + " Amount:" + sessionA.getCurrencyName(curr) + (total + vat);

            // Event 1 is recorded for every invoice, event 2 when the goods are not yet supplied,
            // and event 3 when the invoice is back-dated.
            logActivity(jrequest, sessionA, dc, sysinv);
            recordEvent(sessionA, dc, 1, sysinv);

            if (haveStock == 0) {
                recordEvent(sessionA, dc, 2, sysinv + " PENDING SUPPLIED STATUS!");
            }
            if (isBackDated != 0) {
                recordEvent(sessionA, dc, 3, sysinv);
            }

            // Only registered customers who accept email receive the printable invoice link.
            if (toInt(customerID) > 0 && custCanReceiveEmail == 1) {
                sendDocumentEmail(jrequest, jresponse, dc, sessionA, custEmail, "Your " + sessionA.getInvoiceLabel() + " Transaction with ID " + invoiceID, "Sales_InvoicePrinter.jsp", "ID=" + (invoiceID) + "&type=i");
            }

            if (toInt(customerID) > 0) {//regis

                if (custCanReceiveSMS == 1) {//1
                    // The template placeholders are filled in, and the literal sentence "Payment
                    // of <symbol> was made." is removed if it appears. Amounts use the transaction
                    // currency's symbol, while the balance uses the default symbol and shows a
                    // plain "0" when it is zero.
                    sendSms(sessionA, customerMobile, sessionA.getCompanyName(), sessionA.getSetting("SMSInvoice").replace("[CONTACTNAME]", smscontname).replace("[TRANSACTIONTYPE]", sessionA.getInvoiceLabel()).replace("[TRANSACTIONID]", invoiceID + "").replace("[AMOUNT]", sessionA.getCurrencySymbol(curr) + formatAmount(total_, 2)).replace("[CUSTOMERID]", customerID).replace("[DESCRIPTION]", onlyItemNote).replace("[AMOUNTPAID]", sessionA.getCurrencySymbol(curr) + formatAmount(paid, 2)).replace("Payment of " + sessionA.getCurrencySymbol(curr) + " was made.", "").replace("[CURRENTBALANCE]", (currentBal != 0 ? sessionA.getCurrencySymbol() + formatAmount(currentBal, 2) : "0")));
                }
            } else {
                // A walk-in receives an SMS only when a mobile number is known, which needs the
                // customer to have been created in this request; the balance is always shown as 0.
                if (!customerMobile.isEmpty()) { //walk-in
                    sendSms(sessionA, customerMobile, sessionA.getCompanyName(), sessionA.getSetting("SMSInvoiceW").replace("[CONTACTNAME]", smscontname).replace("[TRANSACTIONTYPE]", sessionA.getInvoiceLabel()).replace("[TRANSACTIONID]", invoiceID + "").replace("[AMOUNT]", sessionA.getCurrencySymbol(curr) + formatAmount(total_, 2)).replace("[CUSTOMERID]", customerID).replace("[DESCRIPTION]", onlyItemNote).replace("[AMOUNTPAID]", sessionA.getCurrencySymbol(curr) + formatAmount(paid, 2)).replace("Payment of " + sessionA.getCurrencySymbol(curr) + " was made.", "").replace("[CURRENTBALANCE]", "0"));
                }
            }
            // The success reply names the invoice, its stored date and time, and the user who
            // wrote it.
            xml2Write.append("<reply ");
            xml2Write.append("Status=\"" + 1 + "\" ");
            xml2Write.append("InvoiceID=\"" + invoiceID + "\" ");
            xml2Write.append("LastUpdate=\"" + currentTimestamp() + "\" ");
            xml2Write.append("DateTime=\"" + DateTimeI + "\" ");
            xml2Write.append("UserID=\"" + sessionA.getUserId() + "\" ");
            xml2Write.append("StaffName=\"" + escapeXml(sessionA.getDisplayName()) + "\" ");
            xml2Write.append(">");

            this_.close();
            String lastupdate = getRawParam(jrequest, "LastUpdate");
            if (hasText(lastupdate)) {
                // Turns a numeric LastUpdate such as "1.7E9" into "1700000000"; a non-numeric
                // value throws NumberFormatException here, after the commit.
                lastupdate = new BigDecimal(lastupdate.trim()).toPlainString();
            }

            // The stock query is limited to the session's location and, when the flag is set, to
            // the user's warehouses, with the client's LastUpdate passed along.
            Map inter_ = new HashMap();
            inter_.put("LastUpdate", lastupdate);
            inter_.put("LocationID", sessionA.getLocationId() + "");
            if (sessionA.getFlag("UsersAttachedToWareHouse") == 1) {//1
                inter_.put("AllowedUserID", sessionA.getUserId() + "");
            }
            QueryResult stocks = dc.query("SELECT " + SqlBuilder.stockListQuery(inter_));

            while (stocks.next()) {
                // Each stock row becomes a US element carrying its ID and its units to 2 digits,
                // so the client can refresh its stock counts.
                xml2Write.append("<US " + "I=\"" + stocks.getString("ID") + "\" " + "Q=\"" + formatNumberWithDigits(stocks.getString("UnitsInStock"), 2) + "\" " + "/>");
            }
            stocks.close();

            // With points off, the defaults 1 and 0 give a PointValue of 0 and keep the divisor
            // away from zero.
            int odpr = 1;
            int odpra = 0;

            if (sessionA.getFlag("PointAccuSystem") == 1) {//1  PAS
                // The setting reads "N=M", so each N points are worth M; with "100=5" a balance of
                // 250 gives 12.5.
                String rateParts[] = sessionA.getSetting("PointToDiscountRate").split("=");
                odpr = toInt(rateParts[0]);
                odpra = toInt(rateParts[1]);
            }
            // LastUpdate is read as Unix seconds; when it is empty, only customers updated at the
            // current timestamp are returned.
            stocks = dc.query("SELECT `ID`,(`PointBal`/" + (odpr) + ")*" + odpra + " as `PointValue` ,`LastTransDate`,`CurrentBal`,`CreditLimit` FROM `customers` where  `LastUpdate`>=" + (lastupdate.isEmpty() ? "CURRENT_TIMESTAMP" : "FROM_UNIXTIME(" + lastupdate + ")"));

            while (stocks.next()) {
                // IDC is "red" for a negative balance and "green" otherwise; PB carries the value
                // of the points, not the raw point count.
                xml2Write.append("<UC " + "I=\"" + stocks.getString("ID") + "\" " + "LD=\"" + stocks.getString("LastTransDate") + "\" " + "CB=\"" + sessionA.getCurrencySymbol() + " " + formatNumberWithDigits(stocks.getString("CurrentBal"), 2) + "\" " + "CL=\"" + sessionA.getCurrencySymbol() + " " + formatNumberWithDigits(stocks.getString("CreditLimit"), 2) + "\" " + "IDC=\"" + (stocks.getDouble("CurrentBal") < 0 ? "red" : "green") + "\" " + "PB=\"" + stocks.getDouble("PointValue") + "\" " + "/>");
            }
            stocks.close();

            xml2Write.append("</reply>");

        } catch (Exception ex) {

            // Every caught exception, including those thrown after the commit, gives the same
            // message in both Error and Msg with Status 0.
            xml2Write.append("<reply ");
            xml2Write.append("Status=\"0\" ");
            xml2Write.append("Error=\"" + escapeStoredText(ex.getMessage()) + "\" ");
            xml2Write.append("Msg=\"" + escapeStoredText(ex.getMessage()) + "\" ");
            xml2Write.append(" />");

        }
        // Writes whichever reply was built, success or error, and then calls finish.
        writeResponse(out, xml2Write);
        finish();

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoiceWriteexec";
    }
}
