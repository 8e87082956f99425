package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Warehouses, stock intake, stock levels, transfers and adjustments through the pages' own process(). */
class StockPagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("pages12_t_stock");
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Price`,`CPrice`,`CategoryID`,`ClassID`) VALUES (1,'Rice 50kg',120,100,1,1)");
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (1,'Agro Ltd')");
    }

    /** Registers a production stock intake of qty units of product 1 into the warehouse; returns the stock record ID. */
    static String intake(String warehouse, String batch, int qty) throws Exception {
        String out = t.run(new StockIntakeRegServlet(), "save", "1", "isProduction", "1", "SupplierID", "1", "WareHouseID", warehouse,
                "DatePurchased", "2024-01-10", "Currency", "0", "ToGCRate", "1", "ANotes", "", "BatchRefNo", batch,
                "ItemsData", "1\n" + qty + "\n100\n120\nfresh_");
        assertTrue(out.contains("Status=\"1\""), out);
        return t.value("select `ID` from `stocks` where `PID`=1 and `WID`=" + warehouse);
    }

    @Test
    void warehouseIsRegisteredListedAndNeedsAName() throws Exception {
        t.run(new WarehouseCreate(), "save", "1", "Name", "Cold Room");
        assertEquals("1", t.value("select count(*) from `warehouses` where `Name`='Cold Room'"));
        String out = t.run(new WarehouseView(), "xml", "1", "Name", "Cold Room");
        assertTrue(out.contains("Name=\"Cold Room\""), out);

        out = t.run(new WarehouseCreate(), "save", "1", "Name", "");
        assertTrue(out.contains("Name not provided"), out);
    }

    @Test
    void stockIntakeRaisesTheStockAndIsListed() throws Exception {
        String sid = intake("1", "B-100", 40);
        assertEquals("40.0000", t.value("select `UnitsInStock` from `stocks` where `ID`=" + sid));
        assertEquals("1", t.value("select count(*) from `stockintakes_b` where `BatchRefNo`='B-100'"));
        assertEquals("fresh", t.value("select `Notes` from `stockintakes` where `StockID`=" + sid));

        String out = t.run(new StockIntakeRegServlet(), "save", "1", "isProduction", "1", "SupplierID", "1", "WareHouseID", "1",
                "DatePurchased", "2024-01-10", "Currency", "0", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "B-100", "ItemsData", "1\n5\n100\n120\n_");
        assertTrue(out.contains("has been used before"), out);

        out = t.run(new StocksViewServlet(), "xml", "1", "SID", sid);
        assertTrue(out.contains("Rice 50kg"), out);
        out = t.run(new StockIntakeViewServlet(), "xml", "1", "BatchRefNo", "B-100");
        assertTrue(out.contains("B-100"), out);
    }

    @Test
    void stockIntakePrintoutIsFoundByItsBatchReference() throws Exception {
        intake("1", "B-400", 7);
        String out = t.run(new StockIntakePrinterServlet2(), "ID", "B-400"); // the intake list's row opens its batch by reference
        assertTrue(out.contains("B-400") && out.contains("Rice 50kg"), out);
    }

    @Test
    void aSupplierJustRegisteredIsInTheIntakeReply() throws Exception {
        String since = "" + (System.currentTimeMillis() / 1000 - 5); // the intake page was opened before the supplier was registered
        t.run(new CreateSupplierServlet(), "CompanyName", "Jos Tins", "ContactName", "Ade", "Address", "1 Rd", "State_Region", "Plateau");
        String id = t.value("select `ID` from `suppliers` where `CompanyName`='Jos Tins'");
        String out = t.run(new StockIntakeRegServlet(), "save", "1", "isProduction", "1", "SupplierID", "1", "WareHouseID", "1", "DatePurchased", "2024-01-10",
                "Currency", "0", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "B-600", "ItemsData", "1\n5\n100\n120\n_", "LastUpdate", since);
        assertTrue(out.contains("<USU I=\"" + id + "\"") && !out.contains("Status=\"0\""), out);
    }

    @Test
    void wholesaleRatesAreSavedAndShownAgain() throws Exception {
        String sid = intake("1", "B-700", 10);
        t.db.executeUpdate("update `companypref` set `AllowWholeSalePriceSwitching`=1");
        try {
            t.user = t.login(1);
            t.run(new StockPriceWSaleEditServlet(), "ID", sid, "PID", "1", "save2", "1", "SDiscount", "10:5,20:10");
            assertEquals("10:5,20:10", t.value("select `SDiscount` from `stocks` where `ID`=" + sid));
            String out = t.run(new StockPriceWSaleEditServlet(), "ID", sid);
            assertTrue(out.contains("value=\"10:5,20:10\""), out);
        } finally {
            t.db.executeUpdate("update `companypref` set `AllowWholeSalePriceSwitching`=0");
            t.user = t.login(1);
        }
    }

    @Test
    void transferMovesUnitsBetweenWarehouses() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (7,'Shop Floor',1,1)");
        String source = intake("1", "B-200", 30);
        double before = Double.parseDouble(t.value("select `UnitsInStock` from `stocks` where `ID`=" + source));
        String out = t.run(new StockTransferServlet(), "save", "1", "SUID", source, "WareHouseID", "7", "Qty", "12", "Remarks", "restock");
        String dest = t.value("select `ID` from `stocks` where `PID`=1 and `WID`=7");
        assertNotNull(dest, out);
        assertEquals(12.0, Double.parseDouble(t.value("select `UnitsInStock` from `stocks` where `ID`=" + dest)));
        assertEquals(before - 12, Double.parseDouble(t.value("select `UnitsInStock` from `stocks` where `ID`=" + source)));
        assertEquals("1", t.value("select count(*) from `stocktransfer` where `SSID`=" + source + " and `DSID`=" + dest));

        out = t.run(new StockTransferServlet(), "save", "1", "SUID", source, "WareHouseID", "7", "Qty", "5", "Remarks", "");
        assertTrue(out.contains("Remarks not provided"), out);
    }

    @Test
    void adjustmentDeductsAndIsRefusedBeyondTheStock() throws Exception {
        String sid = intake("1", "B-300", 10);
        double before = Double.parseDouble(t.value("select `UnitsInStock` from `stocks` where `ID`=" + sid));
        t.run(new StockAdjustServlet(), "save", "1", "SUID", sid, "Type", "1", "Qty", "3", "Remarks", "damaged");
        assertEquals(before - 3, Double.parseDouble(t.value("select `UnitsInStock` from `stocks` where `ID`=" + sid)));
        assertEquals("1", t.value("select count(*) from `stocks_adj` where `StockID`=" + sid + " and `Remarks`='damaged'"));

        String out = t.run(new StockAdjustServlet(), "save", "1", "SUID", sid, "Type", "1", "Qty", "100000", "Remarks", "lost");
        assertTrue(out.contains("does not have up to the specified Quantity"), out);
    }

    @Test
    void aStockIntakeIsDeletedFromItsStock() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (9,'Cold Room 2',1,1)");
        String sid = intake("9", "B-400", 15);
        String id = t.value("select `ID` from `stockintakes` where `StockID`=" + sid);
        String out = t.run(new StockIntakeDeleteServlet(), "ID", id);
        assertTrue(out.contains("Successfully Deleted"), out);
        assertNull(t.value("select `ID` from `stockintakes` where `ID`=" + id));
        assertEquals("0.0000", t.value("select `UnitsInStock` from `stocks` where `ID`=" + sid));
    }

    @Test
    void productionIntakeReplyLinksToItsParticipantsPage() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (10,'Line 2',1,1)");
        String out = t.run(new StockIntakeRegServlet(), "save", "1", "isProduction", "1", "SupplierID", "1", "WareHouseID", "10",
                "DatePurchased", "2024-01-10", "Currency", "0", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "P-500", "ItemsData", "1\n2\n100\n120\n_");
        assertTrue(out.contains("Msg=\"&lt;br/&gt;&lt;a ") && out.contains("href=&#39;ProdParticipants_Reg.jsp?SIIDS="), out); // the reply's HTML, escaped once for the attribute
    }

    @Test
    void productionParticipantsAreRegisteredWholeOrNotAtAllAndListed() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (11,'Bake & Pack',1,1)");
        String si = t.value("select `ID` from `stockintakes` where `StockID`=" + intake("11", "P-600", 3));
        String out = t.run(new ProdParticipantsRegister(), "save", "1", "SIIDS", si, "StaffIDS", "1,1a"); // a typo in the second staff ID
        assertEquals("0", t.value("select count(*) from `prodparticipans` where `StockIntakeID`=" + si), out);
        t.run(new ProdParticipantsRegister(), "save", "1", "SIIDS", si, "StaffIDS", "1");
        String html = XsltViewTest.transform("ProdParticipants_View.xsl", t.run(new ProdParticipantsView(), "xml", "1", "StockIntakeID", si, "startDate", "2024-01-10", "stopDate", "2024-01-10"));
        assertTrue(html.contains("<td>Bake &amp; Pack</td>"), html);
    }

    @Test
    void bulkTransferCartScriptTakesItsPagesPrefix() throws Exception {
        String script = t.run(new WriteStockTransfer(), "scriptname", "_1826035901_");
        assertTrue(script.contains("function _1826035901_Validate()") && script.contains("var _1826035901_submiturl=\"StockTransferBulk.jsp\";"), script);
    }

    @Test
    void pagesRefuseAUserWithoutTheirModule() throws Exception {
        String[] access = t.user.accessList;
        t.user.accessList = new String[]{"1"};
        try {
            String out = t.run(new WarehouseCreate(), "save", "1", "Name", "Back Store");
            assertEquals("0", t.value("select count(*) from `warehouses` where `Name`='Back Store'"), out);
        } finally {
            t.user.accessList = access;
        }
    }

    @Test
    void aDeletedIntakeIsLoggedWithItsOwnQuantity() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (12,'Dry Store',1,1)");
        intake("12", "B-800", 6);
        String sid = intake("12", "B-801", 9);
        String id = t.value("select max(`ID`) from `stockintakes` where `StockID`=" + sid);
        t.run(new StockIntakeDeleteServlet(), "ID", id);
        assertEquals("1", t.value("select count(*) from `act_log` where `Event` like 'Deleted Stock Intake with ID:" + id + " StockID:" + sid + " Qty:9.0 %'"));
    }

    @Test
    void anIntakeEditChangesOnlyItsOwnBatch() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (13,'Back Room',1,1)");
        intake("13", "B-810", 4);
        String other = t.value("select `ID_` from `stockintakes_b` where `BatchRefNo`='B-810'");
        String sid = intake("13", "B-811", 5);
        String id = t.value("select max(`ID`) from `stockintakes` where `StockID`=" + sid);
        t.run(new StockIntakeEditServlet(), "save", "1", "SUID", id, "BatchID", other, "BatchRefNo", "B-812", "SupplierID", "1",
                "DatePurchased", "2024-01-10", "Qty", "5", "UnitCostPrice", "100", "SellingPrice", "120", "Currency", "0", "ToGCRate", "1");
        assertEquals("B-810", t.value("select `BatchRefNo` from `stockintakes_b` where `ID_`=" + other));
    }

    @Test
    void aBinRowIsValuedAtItsFractionalQuantity() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (14,'Damages',1,1)");
        String sid = intake("14", "B-820", 5);
        t.db.executeUpdate("INSERT INTO `stocks_bin` (`ID`,`StockID`,`Qty`,`UnitCostPrice`,`Currency`,`ToGCRate`,`IsAsset`,`DateTime`,`DateTime_`) VALUES (820," + sid + ",2.5,100,0,1,1,'2024-01-10','10:00:00')");
        String out = t.run(new StocksBinView(), "xml", "1", "ID", "820", "DateObject", "-1");
        assertTrue(out.contains("StockValue=\"250\""), out);
    }

    @Test
    void stockAndServicePickerListsProductsNamedWithAnAmpersand() throws Exception {
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Price`,`CPrice`,`CategoryID`,`ClassID`,`Status`) VALUES (41,'Palm Oil & Co',30,20,1,1,1),(42,'Salt &#38; Pepper',5,4,1,1,1)"); // imported as typed; typed into the product form
        String html = XsltViewTest.transform("Prod_ServPop.xsl", t.run(new StockPopgetterServlet(), "Ctype", "1", "scriptname", "_p_"));
        assertTrue(html.contains("<td>Palm Oil &amp; Co</td>") && html.contains("<td>Salt &amp; Pepper</td>"), html);
    }

    @Test
    void salesControlReportGivesTheIntakeAsTheDifferenceWhenNothingWasSold() throws Exception {
        intake("1", "B-920", 4);
        String out = t.run(new StockSalesControlReportServlet(), "save", "1", "ProductID", "1", "startDate", "2024-01-10", "stopDate", "2024-01-10");
        assertTrue(out.matches("(?s).*<th>Names </th>.*Total Qty Stock Intaked </th> <th [^>]*>([\\d.,]+) </th>.*Difference </th> <th [^>]*>\\1 </th>.*"), out);
    }

    @Test
    void stockViewQueryListsTheStock() throws Exception {
        intake("1", "B-930", 2);
        String out = t.run(new StocksViewQuery(), "action", "1", "F[]", "12", "FF[]", "0"); // Run with the Product field checked
        assertTrue(out.contains("<td>Rice 50kg</td>"), out);
    }

    @Test
    void expiryDateAndWholesalePagesShowASupplierNamedWithQuotes() throws Exception {
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (5,'Ade \"Best\" Foods')"); // stored as typed
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (15,'Back Room',1,1)");
        t.db.executeUpdate("INSERT INTO `stocks` (`ID`,`PID`,`WID`,`SupplierID`,`UnitsInStock`) VALUES (45,1,15,5,2)");
        String out = t.run(new StockExpiryDateEditServlet(), "ID", "45") + t.run(new StockPriceWSaleEditServlet(), "ID", "45");
        assertEquals(2, out.split("value=\"Ade &quot;Best&quot; Foods\"").length - 1, out);
    }

    @Test
    void aTransferRevertWithAMistypedIdRevertsNothing() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (21,'Back Room',1,1)");
        String out = t.run(new StockTransferServlet(), "save", "1", "SUID", intake("1", "B-900", 20), "WareHouseID", "21", "Qty", "4", "Remarks", "shelf");
        String count = t.value("select count(*) from `stocktransfer`");
        out = t.run(new StockTransferDelServlet(), "revert", "1", "ID", "4a"); // a typo in the transfer's ID
        assertEquals(count, t.value("select count(*) from `stocktransfer`"), out);
    }

    @Test
    void transferFormShowsStoredNamesWhole() throws Exception {
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Price`,`CPrice`,`CategoryID`,`ClassID`) VALUES (2,'Nuts &#38; Bolts',10,8,1,1)"); // as the product page stores it
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (22,'Store \"B\" & Annex',1,1)"); // as the warehouse page stores it
        t.db.executeUpdate("INSERT INTO `stocks` (`PID`,`WID`,`UnitsInStock`,`SupplierID`) VALUES (2,22,5,1)");
        String out = t.run(new StockTransferServlet(), "ID", t.value("select `ID` from `stocks` where `PID`=2"));
        assertTrue(out.contains("value=\"Nuts &#38; Bolts\"") && out.contains("value=\"Store &quot;B&quot; &amp; Annex\""), out);
    }
}
