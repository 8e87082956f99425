package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sales (module 08) and the system pages through their pages' process(): invoice, receipt and its revert, the desktop browser check. */
class SalesPagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void install() throws Exception {
        t = new PageTestSupport("pages13_sales");
        t.db.executeUpdate("INSERT INTO `services` (`ID`,`Name`,`Price`,`Status`) VALUES (7,'Repair',40,1)");
        t.user.putSetting("ReceiptRevertionLimit", 1); // the install's 0 days ends the revert window in the second it was written
    }

    String customer(String name) throws Exception {
        t.db.executeUpdate("INSERT INTO `customers` (`CompanyName`,`CurrentBal`,`CreditLimit`,`Status`) VALUES ('" + name + "',0,0,1)");
        return t.value("select `ID` from `customers` where `CompanyName`='" + name + "'");
    }

    String invoice(String customerId, String qty, String total) throws Exception {
        // one cart row: type (0 service), service id, qty, unit price, taxable, notes
        String items = URLEncoder.encode("0\n7\n" + qty + "\n40\n0\n-", "UTF-8");
        return t.run(new SalesInvoiceWriteServlet(), "CustomerID", customerId, "customertype", "1", "Currency", "1", "Total", total, "Vat", "0",
                "Paid", "0", "Poption", "0", "ItemsData", items, "Notes", "test", "Supplied", "1", "LastUpdate", "" + System.currentTimeMillis() / 1000,
                "TransDate", new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm a", java.util.Locale.ENGLISH).format(new java.util.Date())); // as the page's date/time control sends it
    }

    @Test
    void anInvoiceIsWrittenAndChargedToTheCustomer() throws Exception {
        String id = customer("Ikeja Motors");
        String out = invoice(id, "2", "80");
        assertFalse(out.contains("Error=\""), out);
        String invoiceId = t.value("select `ID` from `invoice` where `CustomerID`=" + id);
        assertNotNull(invoiceId, out);
        assertEquals("2.0000", t.value("select `Qty` from `servicesitems` where `InvoiceID`=" + invoiceId));
        assertEquals(-80.0, Double.parseDouble(t.value("select `CurrentBal` from `customers` where `ID`=" + id)));
        String list = t.run(new SalesInvoiceView(), "save", "1", "CustomerID", id, "DateObject", "-1");
        assertTrue(list.contains("<Result") && list.contains("\"" + invoiceId + "\"") && list.contains("Ikeja Motors"), list);
        list = t.run(new InvoiceViewItemsServlet(), "save", "1", "InvoiceID", invoiceId, "DateObject", "-1");
        assertTrue(list.contains("<Result") && list.contains("Name=\"Sum (Amount)\"  Currency=\"Naira \" Value=\"80\""), list);
    }

    @Test
    void theInvoiceListKeepsACustomerNameWithAnAmpersand() throws Exception {
        String id = customer("Ade & Sons"); // stored as typed, as the customer page stores it
        invoice(id, "1", "40");
        String list = t.run(new SalesInvoiceView(), "save", "1", "CustomerID", id, "DateObject", "-1");
        assertTrue(list.contains("CustomerName=\"Ade &amp; Sons\""), list);
    }

    @Test
    void aUserNamedSeanBudOBrienAndSonsIsNamedAsTypedInTheInvoiceReplies() throws Exception {
        String staff = t.value("select `StaffID` from `users` where `UID`=1");
        String was = t.value("select concat('`Title`=',quote(`Title`),',`FirstName`=',quote(`FirstName`)) from `staff` where `ID`=" + staff);
        t.db.executeUpdate("UPDATE `staff` SET `Title`='',`FirstName`='Sean \"Bud\" O''Brien & Sons' WHERE `ID`=" + staff); // stored as typed, as the staff form stores it
        t.user = t.login(1);
        try {
            String id = customer("Jalingo Stores");
            String out = invoice(id, "1", "40").trim();
            javax.xml.parsers.DocumentBuilder xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder(); // the pages take the replies as XML
            assertEquals("Sean \"Bud\" O'Brien & Sons", xml.parse(new org.xml.sax.InputSource(new java.io.StringReader(out))).getDocumentElement().getAttribute("StaffName"), out);
            String list = t.run(new SalesInvoiceView(), "save", "1", "CustomerID", id, "DateObject", "-1");
            org.w3c.dom.Element row = (org.w3c.dom.Element) xml.parse(new org.xml.sax.InputSource(new java.io.StringReader(list))).getElementsByTagName("Result").item(0);
            assertEquals("1 : Sean \"Bud\" O'Brien & Sons", row.getAttribute("UserID"), list);
        } finally {
            t.db.executeUpdate("UPDATE `staff` SET " + was + " WHERE `ID`=" + staff);
            t.user = t.login(1);
        }
    }

    @Test
    void aSplitPaymentIsTakenWhenItsCashAndBankPartsMakeTheAmountPaid() throws Exception {
        String id = customer("Aba Weavers");
        t.db.executeUpdate("INSERT INTO `bankacc` (`ID`,`AccName`,`Currency`) VALUES (5,'Till',1)");
        int takesPayments = t.user.getSettingInt("CustomersMakePaymentsDuringInvoicing");
        t.user.putSetting("CustomersMakePaymentsDuringInvoicing", 1);
        try {
            String out = t.run(new SalesInvoiceWriteServlet(), "CustomerID", id, "customertype", "1", "Currency", "1", "Total", "40", "Vat", "0", "Paid", "30.3",
                    "PaidCASH", "10.1", "PaidBANK", "20.2", "Poption", "2", "BankAccID", "5", "RefNo", "T1", "ItemsData", URLEncoder.encode("0\n7\n1\n40\n0\n-", "UTF-8"),
                    "Notes", "", "Supplied", "1", "LastUpdate", "" + System.currentTimeMillis() / 1000);
            assertEquals("10.1000,20.2000", t.value("select group_concat(`Amount` order by `PaymentMode`) from `receipts` where `CustomerID`=" + id), out);
        } finally {
            t.user.putSetting("CustomersMakePaymentsDuringInvoicing", takesPayments);
        }
    }

    @Test
    void aBuyTwoGetOneFreeSaleNeedsStockForTheFreeUnitToo() throws Exception {
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (15,'Malt Co')");
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Measure`,`Status`,`CategoryID`,`ClassID`,`NXgetNFree`) VALUES (15,'Malt','can',1,1,1,'2:1')");
        t.db.executeUpdate("INSERT INTO `stocks` (`ID`,`PID`,`WID`,`SupplierID`,`SellingPrice`,`UnitsInStock`,`ToGCRate`) VALUES (15,15,1,15,2,2,1)");
        t.user.putSetting("BuyNXqtyGetNFree", 1);
        try {
            String out = t.run(new SalesInvoiceWriteServlet(), "CustomerID", customer("Malt Buyers"), "customertype", "1", "Currency", "1", "Total", "4", "Vat", "0",
                    "Paid", "0", "Poption", "0", "ItemsData", URLEncoder.encode("1\n15\n2\n2\n0\n-", "UTF-8"), "Notes", "", "Supplied", "1", "LastUpdate", "" + System.currentTimeMillis() / 1000);
            assertTrue(out.contains("Quantity:3.0"), out); // 2 bought and 1 free, 2 in stock
            assertEquals("2.0000", t.value("select `UnitsInStock` from `stocks` where `ID`=15"));
        } finally {
            t.user.putSetting("BuyNXqtyGetNFree", 0);
        }
    }

    @Test
    void anUnsuppliedInvoiceIsSuppliedFromItsOwnStock() throws Exception {
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (14,'Oja Ltd')");
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Measure`,`Status`,`CategoryID`,`ClassID`) VALUES (14,'Yam','tuber',1,1,1)");
        t.db.executeUpdate("INSERT INTO `stocks` (`ID`,`PID`,`WID`,`SupplierID`,`SellingPrice`,`UnitsInStock`,`ToGCRate`) VALUES (13,14,1,14,5,1,1),(44,14,1,14,5,25,1)");
        t.user.invoicedItemsAutoSupplied = 0; // the invoice page's Items Supplied: NO
        try {
            t.run(new SalesInvoiceWriteServlet(), "CustomerID", customer("Yam Sellers"), "customertype", "1", "Currency", "1", "Total", "100", "Vat", "0", "Paid", "0",
                    "Poption", "0", "ItemsData", URLEncoder.encode("1\n44\n20\n5\n0\n-", "UTF-8"), "Notes", "", "Supplied", "0", "LastUpdate", "" + System.currentTimeMillis() / 1000);
        } finally {
            t.user.invoicedItemsAutoSupplied = 1;
        }
        String invoiceId = t.value("select `InvoiceID` from `productsitems` where `StockID`=44");
        t.run(new InvoiceSupplyServlet(), "ID", invoiceId); // the printout's Mark Supplied
        assertEquals("1", t.value("select `Supplied` from `invoice` where `ID`=" + invoiceId));
        assertEquals("5.0000", t.value("select `UnitsInStock` from `stocks` where `ID`=44"));
    }

    @Test
    void aWalkInSaleIsWrittenWithoutAnAccount() throws Exception {
        String items = URLEncoder.encode("0\n7\n1\n40\n0\n-", "UTF-8");
        String out = t.run(new SalesInvoiceWriteServlet(), "customertype", "0", "NewCustomerName", "Passer-by", "Currency", "1", "Total", "40", "Vat", "0",
                "Paid", "40", "Poption", "0", "ItemsData", items, "Notes", "walk-in", "Supplied", "1", "LastUpdate", "" + System.currentTimeMillis() / 1000);
        assertEquals("1", t.value("select count(*) from `invoice` where `CustomerID`=0 and `Notes`='walk-in'"), out); // the walk-in customer (ID 0) of the starting rows
    }

    @Test
    void onASundayTheCashiersBalanceCheckLooksAtLastWeek() throws Exception {
        t.db.executeUpdate("INSERT INTO `level` (`ID`,`Description`) VALUES (8,'Cashier')"); // level 8's users must have banked last week's cash
        t.db.executeUpdate("INSERT INTO `staff` (`ID`,`FirstName`,`LastName`,`Level`) VALUES (8,'Kemi','Ade',8)");
        t.db.executeUpdate("INSERT INTO `users` (`UID`,`Password`,`StaffID`,`Access`,`Enabled`) VALUES (2,sha1('x'),8,'0:1:',1)");
        t.db.executeUpdate("INSERT INTO `users_cust` (`ID`) VALUES (2)");
        t.db.executeUpdate("INSERT INTO `receipts` (`ID`,`Amount`,`PaymentMode`,`UserID`,`DateTime`) VALUES (801,500,0,2,'2024-03-09')"); // cash taken this Saturday
        UserSession cashier = t.login(2);
        t.db.executeUpdate("SET timestamp=UNIX_TIMESTAMP('2024-03-10 12:00:00')"); // Sunday: last week ended on 3 March
        try {
            assertTrue(BalanceClosureCheck.checkPreviousBalances(null, null, t.db, cashier));
        } finally {
            t.db.executeUpdate("SET timestamp=DEFAULT");
            t.user = t.login(1);
        }
    }

    @Test
    void aCustomerJustRegisteredIsInTheInvoiceReply() throws Exception {
        String since = "" + (System.currentTimeMillis() / 1000 - 5); // the invoice page was opened before the customer was registered
        t.run(new CustomerCreateExec(), "CustName", "Kemi Ola", "MobileNumber", "08036660000");
        String id = t.value("select `ID` from `customers` where `FirstName`='Kemi'");
        String out = t.run(new SalesInvoiceWriteServlet(), "CustomerID", customer("Jos Tins"), "customertype", "1", "Currency", "1", "Total", "40", "Vat", "0",
                "Paid", "0", "Poption", "0", "ItemsData", URLEncoder.encode("0\n7\n1\n40\n0\n-", "UTF-8"), "Notes", "", "Supplied", "1", "LastUpdate", since, "TransDate", "");
        assertTrue(out.contains("<UC I=\"" + id + "\"") && !out.contains("Error=\""), out);
    }

    @Test
    void aReceiptPaysTheBalanceAndItsRevertRestoresIt() throws Exception {
        String id = customer("Aba Textiles");
        invoice(id, "1", "40");
        String out = t.run(new ReceiptWriteServlet2(), "CustomerID", id, "Amount", "40", "Currency", "1", "Poption", "0", "Purpose", "cash", "LastUpdate", "",
                "CategoryID", "23", "SubCategoryID", "39");
        assertTrue(out.contains("<ReceiptID val=\""), out);
        String receipt = t.value("select `ID` from `receipts` where `CustomerID`=" + id);
        out = t.run(new ReceiptWriteServlet2(), "CustomerID", customer("Kano Grains"), "Amount", "5", "Currency", "1", "Poption", "0", "Purpose", "cash", "LastUpdate", "",
                "CategoryID", "23", "SubCategoryID", "39", "TransDate", "2026-01-05 10:00 AM"); // backdated, as the page's date/time control sends it
        assertEquals("2026-01-05", t.value("select Date(`DateTime`) from `receipts` where `Purpose`='cash' order by `ID` desc limit 1"), out);
        assertEquals(0.0, Double.parseDouble(t.value("select `CurrentBal` from `customers` where `ID`=" + id)));
        String list = t.run(new SalesReceiptView(), "save", "1", "CustomerID", id, "DateObject", "-1");
        assertTrue(list.contains("<Result") && list.contains("Aba Textiles"), list);

        out = t.run(new CustomerReceiptRevertServlet(), "ID", receipt, "revertreceipt", "1", "Reason", "wrong customer");
        assertNull(t.value("select `ID` from `receipts` where `ID`=" + receipt), out);
        assertEquals(-40.0, Double.parseDouble(t.value("select `CurrentBal` from `customers` where `ID`=" + id)));
    }

    @Test
    void aReceiptRevertedByTheAdministratorLeavesTheCashOfItsOwnLocation() throws Exception {
        String id = customer("Ilorin Foods"), bcd = "select group_concat(`LocationID`,':',`BCD`) from `daily_bbf` where `Currency`=1 and `BCD`<>0";
        t.db.executeUpdate("INSERT INTO `off_locations` (`ID`,`Name`) VALUES (2,'Kano')");
        t.user.putSetting("AllowBBFBCD", 1); // the daily cash balance is kept per location
        try {
            t.user.setLocationId(2); // a cash receipt written at location 2, dated yesterday
            t.run(new ReceiptWriteServlet2(), "CustomerID", id, "Amount", "30", "Currency", "1", "Poption", "0", "Purpose", "cash", "LastUpdate", "",
                    "CategoryID", "23", "SubCategoryID", "39", "TransDate", java.time.LocalDate.now().minusDays(1) + " 10:00 AM");
            assertEquals("2:30.0000", t.value(bcd));
            t.user.setLocationId(1); // reverted by the administrator at location 1
            String out = t.run(new CustomerReceiptRevertServlet(), "ID", t.value("select `ID` from `receipts` where `CustomerID`=" + id), "revertreceipt", "1", "Reason", "duplicate");
            assertNull(t.value(bcd), out);
        } finally {
            t.user.setLocationId(1);
            t.user.putSetting("AllowBBFBCD", 0);
        }
    }

    @Test
    void aReceiptAndAJournalOfBenAndSonsAreListedAsWritten() throws Exception {
        String id = customer("Ben & Sons");
        t.run(new ReceiptWriteServlet2(), "CustomerID", id, "Amount", "5", "Currency", "1", "Poption", "0", "Purpose", "Ben & Sons", "LastUpdate", "",
                "CategoryID", "23", "SubCategoryID", "39");
        t.run(new JournalWriteExecServlet(), "CustomerID", id, "Amount", "5", "Type", "1", "Currency", "1", "Remarks", "Ben & Sons", "Date", "", "LastUpdate", "");
        String[][] lists = {{t.run(new SalesReceiptView(), "save", "1", "CustomerID", id, "DateObject", "-1"), "Purpose"},
                {t.run(new SalesJournalView(), "save", "1", "CustomerID", id, "DateObject", "-1"), "Remarks"}};
        for (String[] list : lists) { // the page's script takes the reply as XML
            org.w3c.dom.Element row = (org.w3c.dom.Element) javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(list[0]))).getElementsByTagName("Result").item(0);
            assertEquals("Ben & Sons / Ben & Sons", row.getAttribute("CustomerName") + " / " + row.getAttribute(list[1]), list[0]);
        }
    }

    @Test
    void theJournalFormPostsTheLastUpdateItsSaveReads() throws Exception {
        String form = t.run(new JournalWriteServlet());
        assertTrue(form.contains("name=\"LastUpdate\""), form); // Sales_JournalWriteexec reads it for the customers' update
    }

    @Test
    void anInvoiceNeedsItemsAndACustomer() throws Exception {
        String out = invoice(customer("Empty Cart Ltd"), "1", "0");
        assertTrue(out.contains("No items in the cart"), out);
        out = t.run(new SalesInvoiceWriteServlet(), "customertype", "1", "Currency", "1", "Total", "40", "ItemsData", "");
        assertTrue(out.contains("Selected"), out);
    }

    @Test
    void theDesktopBrowsersServerCheckGetsItsHash() throws Exception {
        t.params.clear();
        t.params.put("dt", "5");
        t.params.put("sn", "1");
        t.params.put("at", "-42");
        StringWriter body = new StringWriter();
        PrintWriter w = new PrintWriter(body);
        new ErpRevBrowserServlet().service(t.request("POST", new HashMap<>()), PageTestSupport.fake(HttpServletResponse.class, (m, a) -> m.equals("getWriter") ? w : null));
        w.flush();
        t.params.clear();
        // client.BrowserWindow.verifyServer accepts the reply equal to (at + sn + its constant).hashCode()
        assertEquals(String.valueOf(("-42" + "1" + "f2ed39aa2007eae5eb6ae7511ed41300").hashCode()), body.toString());
        // and marks the session as the desktop client's: the pages write usingAppClient=true for it
        assertTrue(t.user().usingAppClient && t.user().appClientDesktop);
        t.user().usingAppClient = t.user().appClientDesktop = false;
    }

    @Test
    void theCartFindsAStockItemByBarcode() throws Exception {
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Barcode`,`Measure`,`Status`,`Taxable`) VALUES (5,'Bolt','4006381333931','pcs',1,0)");
        t.db.executeUpdate("INSERT INTO `stocks` (`ID`,`PID`,`WID`,`SellingPrice`,`UnitsInStock`) VALUES (9,5,1,3,10)");
        String out = t.run(new InvoiceSalesItemsPopgeter(), "Ctype", "2", "SOSWUnits", "1", "BarcodeStockID", "4006381333931");
        assertTrue(out.contains("<Result ID=\"9\" Type=\"1\" Name=\"Bolt\"") && out.contains("WareHouse=\"Main Store\""), out);
        assertFalse(out.contains("Repair"), out); // a barcode lookup gives stock items only
        t.db.executeUpdate("INSERT INTO `productsitems` (`ID`,`InvoiceID`,`StockID`,`Qty`,`WHApproved`) VALUES (61,1,9,1,0)");
        assertTrue(t.run(new InvoiceItemCollectionServlet(), "ID", "61", "val", "1", "desc", "Bolt").contains("Approved"));
        assertEquals("1", t.value("select `WHApproved` from `productsitems` where `ID`=61"));
        assertTrue(t.run(new InvoiceSalesItemsPopgeter(), "Ctype", "0").contains("Name=\"Repair\""));
    }

    @Test
    void theInvoicePagesItemPickerListsWhatTheCartSells() throws Exception {
        // a hybrid business (organization type 2) that buys its products (product type 1) sells both
        t.user().type = 2;
        t.user().productType = 1;
        try {
            String page = t.run(new InvoiceWriteServlet());
            // the cart's updatecart(tr,type) reads the rows of InvoiceSalesItemsPopgeter (Ctype: 0 services, 1 products, 2 both)
            assertTrue(page.contains("InvoiceSalesItemsPop\" callback=") && page.contains("action=\"InvoiceSalesItemsPopgeter.jsp\"")
                    && page.contains("name=\"Ctype\"  type=\"hidden\"  value=\"2\""), page);
            assertTrue(page.contains("updatecart($(tr),type)"), page);
            assertTrue(t.run(new WriteInvoiceServlet(), "scriptname", "w").contains("InvoiceSalesItemsPopgeter.jsp?Ctype=2&"));
            assertTrue(t.run(new WriteInvoiceVisualServlet(), "scriptname", "v").contains("&Ctype=2&"));
        } finally {
            t.user().type = t.user().productType = 1;
        }
    }

    @Test
    void aProformaIsHandedToTheInvoiceWriter() throws Exception {
        assertTrue(t.run(new InvoiceFromProformaServlet(), "ID", "404").contains("404 not found"));
        t.db.executeUpdate("INSERT INTO `invoicep` (`ID`,`CustomerID`,`Currency`,`Total`,`Vat`,`Discount`,`ToGCRate`) VALUES (31,1,1,40,0,0,1)");
        t.db.executeUpdate("INSERT INTO `servicesitemsp` (`PInvoiceID`,`ServiceID`,`Qty`,`UnitPrice`) VALUES (31,7,1,40)");
        t.run(new InvoiceFromProformaServlet(), "ID", "31");
        assertEquals("/Sales_InvoiceWriteexec", t.forwardedTo);
    }

    @Test
    void anUnpaidInvoiceIsPaidFromItsReceiptPage() throws Exception {
        String id = customer("Onitsha Traders");
        invoice(id, "2", "80");
        String invoiceId = t.value("select `ID` from `invoice` where `CustomerID`=" + id);
        t.run(new SalesReceiptWriteInvoiceServlet(), "ID", invoiceId, "payinvoice", "1", "Poption", "0");
        assertEquals(80.0, Double.parseDouble(t.value("select `Amount` from `receipts` where `CustomerID`=" + id)));
        assertEquals(0.0, Double.parseDouble(t.value("select `CurrentBal` from `customers` where `ID`=" + id)));
        assertTrue(t.run(new SalesReceiptWriteInvoiceServlet(), "ID", invoiceId, "payinvoice", "1").contains("already has a RECEIPT"));
    }

    @Test
    void anUnpaidInvoiceIsPaidPartlyInCashAndPartlyToTheBank() throws Exception {
        String id = customer("Warri Paints");
        invoice(id, "2", "80");
        String invoiceId = t.value("select `ID` from `invoice` where `CustomerID`=" + id);
        t.db.executeUpdate("UPDATE `invoice` SET `Total`=100.3 WHERE `ID`=" + invoiceId);
        t.db.executeUpdate("INSERT INTO `bankacc` (`ID`,`BankName`,`Currency`,`CurrentBal`) VALUES (9,'Zenith',1,0)");
        String out = t.run(new SalesReceiptWriteInvoiceServlet(), "ID", invoiceId, "payinvoice", "1", "Poption", "2", "PaidCASH", "60.1", "PaidBANK", "40.2",
                "BankAccID", "9", "RefNo", "TR-1");
        assertEquals("2 100.3000", t.value("select concat(count(*),' ',sum(`Amount`)) from `receipts` where `CustomerID`=" + id), out);
    }

    @Test
    void anInvoiceItemsReturnPageShowsTheItemInItsInvoicesCurrency() throws Exception {
        invoice(customer("Ilorin Foods"), "2", "80");
        String item = t.value("select max(`ID`) from `servicesitems`");
        String page = t.run(new TransRevertServlet(), "t", "0", "ID", item);
        assertTrue(page.contains(" Unit Price:</td><td class=\"username\">&#8358; 40") && page.contains("name=\"revert\""), page);
    }

    @Test
    void anItemReturnPageShowsItsInvoicesAmountInTheCurrencySymbol() throws Exception {
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (8,'Agro Ltd')");
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Measure`,`Status`,`CategoryID`,`ClassID`) VALUES (8,'Rice 50kg','bag',1,1,1)");
        t.db.executeUpdate("INSERT INTO `stocks` (`ID`,`PID`,`WID`,`SupplierID`,`SellingPrice`,`UnitsInStock`,`ToGCRate`) VALUES (18,8,1,8,45,10,1)");
        t.run(new SalesInvoiceWriteServlet(), "customertype", "0", "NewCustomerName", "Passer-by", "NewCustomerMobile", "", "Currency", "1", "Total", "180", "Vat", "0",
                "Paid", "180", "Poption", "0", "ItemsData", URLEncoder.encode("1\n18\n4\n45\n0\n-", "UTF-8"), "Notes", "rice", "Supplied", "1", "LastUpdate", "" + System.currentTimeMillis() / 1000);
        String item = t.value("select `ID` from `productsitems` where `StockID`=18");
        t.user.putSetting("InvoiceRevertionLimit", 1); // the install's 0 days, as for receipts
        String page = t.run(new TransRevertServlet(), "t", "1", "ID", item); // the invoice's amount in its currency's symbol
        assertTrue(page.contains("odd\"><td> Amount:</td><td class=\"username\">&#8358; 180"), page);
        assertTrue(page.contains("Passer-by") && !page.contains("username\" >null</td>"), page); // a walk-in customer has no company
    }

    @Test
    void anItemReturnedWithinTheRevertLimitIsRestockedAndCreditedAndRefusedPastIt() throws Exception {
        JournalWriteExecServlet journal = new JournalWriteExecServlet();
        t.includes.put("/Sales_JournalWriteexec.jsp", journal);
        t.request(journal, "POST"); // initialised as the container does before the first include
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (19,'Beans Ltd')");
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Measure`,`Status`,`CategoryID`,`ClassID`) VALUES (19,'Beans 25kg','bag',1,1,1)");
        t.db.executeUpdate("INSERT INTO `stocks` (`ID`,`PID`,`WID`,`SupplierID`,`SellingPrice`,`UnitsInStock`,`ToGCRate`) VALUES (19,19,1,19,45,10,1)");
        String id = customer("Kano Grains");
        t.run(new SalesInvoiceWriteServlet(), "CustomerID", id, "customertype", "1", "Currency", "1", "Total", "135", "Vat", "0", "Paid", "0", "Poption", "0",
                "ItemsData", URLEncoder.encode("1\n19\n3\n45\n0\n-", "UTF-8"), "Notes", "", "Supplied", "1", "LastUpdate", "" + System.currentTimeMillis() / 1000);
        String item = t.value("select `ID` from `productsitems` where `StockID`=19");
        t.user.putSetting("InvoiceRevertionLimit", 1);
        t.db.executeUpdate("UPDATE `invoice` SET `DateTimeWritten`=NOW()-INTERVAL 2 DAY WHERE `ID`=(select `InvoiceID` from `productsitems` where `ID`=" + item + ")");
        String out = t.run(new TransRevertServlet(), "revert", "1", "t", "1", "ID", item, "NewQty", "2"); // the form left open past the limit
        assertTrue(out.contains("no longer editable"), out);
        assertEquals("7.0000 -135.0000", t.value("select concat(`UnitsInStock`,' ',(select `CurrentBal` from `customers` where `ID`=" + id + ")) from `stocks` where `ID`=19"), out);
        t.db.executeUpdate("UPDATE `invoice` SET `DateTimeWritten`=NOW() WHERE `ID`=(select `InvoiceID` from `productsitems` where `ID`=" + item + ")");
        out = t.run(new TransRevertServlet(), "revert", "1", "t", "1", "ID", item, "NewQty", "2");
        assertEquals("9.0000 -45.0000", t.value("select concat(`UnitsInStock`,' ',(select `CurrentBal` from `customers` where `ID`=" + id + ")) from `stocks` where `ID`=19"), out);
        assertEquals("2.0000", t.value("select `Qty` from `stockintakes`,`stockintakes_b` where `BatchID`=`ID_` and `Isreturned`=1 and `StockID`=19"), out); // a Return Inward of its batch, as the stock card joins it
    }

    @Test
    void anInvoiceRevertTakesItOffTheCustomer() throws Exception {
        String id = customer("Warri Fisheries");
        invoice(id, "1", "40");
        String invoiceId = t.value("select `ID` from `invoice` where `CustomerID`=" + id);
        String page = t.run(new CustTransRevert3Servlet(), "ID", invoiceId); // the printout's Delete: the invoice's date (a date column alone)
        assertTrue(page.contains("Date/Time:</td><td class=\"username\">" + java.time.LocalDate.now()), page);
        assertTrue(t.run(new CustTransRevert3Servlet(), "ID", invoiceId, "revertinvoice", "1").contains("reason"));
        String out = t.run(new CustTransRevert3Servlet(), "ID", invoiceId, "revertinvoice", "1", "Reason", "double entry");
        assertNull(t.value("select `ID` from `invoice` where `ID`=" + invoiceId), out);
        assertEquals(0.0, Double.parseDouble(t.value("select `CurrentBal` from `customers` where `ID`=" + id)));
    }

    @Test
    void anInvoiceRevertWithoutAnIdChangesNoBalance() throws Exception {
        t.user.putSetting("InvoiceRevertionLimit", 1);
        invoice(customer("Yola Farms"), "1", "40");
        String balances = t.value("select sum(`CurrentBal`) from `customers`");
        String out = t.run(new CustTransRevert3Servlet(), "revertinvoice", "1", "Reason", "double entry"); // a post that lost the invoice's ID
        assertTrue(out.contains("Transaction Record not found"), out); // no other editable invoice is taken in its place
        assertEquals(balances, t.value("select sum(`CurrentBal`) from `customers`"), out);
    }
}
