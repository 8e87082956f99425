package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Stock cards, returns inward, raw-material intake/usage and the product edit through the pages' own process(). */
class StockCardReturnsRawPagesTest {

    static PageTestSupport t;
    static final String TODAY = LocalDate.now().toString(), TOMORROW = LocalDate.now().plusDays(1).toString();

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("stock2_t");
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Price`,`CPrice`,`Measure`,`CategoryID`,`ClassID`) VALUES (1,'Flour 10kg',50,40,'bag',1,1)");
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (1,'Mill Ltd')");
        t.db.executeUpdate("INSERT INTO `customers` (`ID`,`FirstName`) VALUES (1,'Ada')");
        t.db.executeUpdate("INSERT INTO `rawmaterials` (`ID`,`Name`,`Measure`) VALUES (1,'Wheat','kg')");
        t.db.executeUpdate("UPDATE `companypref` SET `StockIntakeEditLimit`=7"); // intakes stay editable a week
        t.user = t.login(1);
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (8,'Annex',1,1)");
    }

    static double units(String table, String id) throws Exception {
        return Double.parseDouble(t.value("select `UnitsInStock` from `" + table + "` where `ID`=" + id));
    }

    @Test
    void stockCardShowsOpeningAndRunningBalanceAfterAnIntakeAndATransfer() throws Exception {
        String menu = t.run(new IndexServlet(), "__ui", "1"); // a stock record's pages open from the stock lists' rows, none from the menu without its record
        assertTrue(menu.contains("MenuURL.push('StocksView?__ui=1')") && menu.contains("MenuURL.push('RawM_StocksView?__ui=1')") && menu.contains("MenuLabel.push('Custom Report')"), menu);
        assertTrue(menu.contains("MenuURL.push('Sales_InvoiceViewItems_Pro?__ui=1')") && menu.contains("MenuURL.push('Sales_PInvoiceViewItems_Pro?__ui=1')"), menu); // the product lines beside the service lines
        String intakeView = "(?s).*MenuURL.push\\('StockIntakeView\\?[^\\n]*\\n([^\\n]*\\n){5}"; // Stock Intake View under Stock, not under Quotations
        assertTrue(menu.matches(intakeView + "MenuGroupMenuLabel.push\\('Stock'\\).*") && !menu.matches(intakeView + "[^\\n]*\\nMenuGroupLabel.push\\('Quotations'\\).*"), menu);
        assertFalse(menu.matches("(?s).*MenuURL.push\\('(StockCard|StockTransfer|StockAdj|StockPriceEdit|StockPriceWSaleEdit|StockExpiryDateEdit|RawM_StockCard|StockIntakeReturnOutward|Cust_TransRevert5|Cust_EditCreditLimit|Cust_CustomPriceRate)\\?.*"), menu);
        String out = t.run(new StockIntakeRegServlet(), "save", "1", "isProduction", "1", "SupplierID", "1", "WareHouseID", "1",
                "DatePurchased", TODAY, "Currency", "0", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "SC-1", "ItemsData", "1\n40\n40\n50\n_");
        assertTrue(out.contains("Status=\"1\""), out);
        String sid = t.value("select `ID` from `stocks` where `PID`=1 and `WID`=1");
        out = t.run(new StockTransferServlet(), "save", "1", "SUID", sid, "WareHouseID", "8", "Qty", "12", "Remarks", "annex");
        assertEquals("1", t.value("select count(*) from `stocktransfer` where `SSID`=" + sid), out);

        out = t.run(new StockCardDataServlet(), "datamode", "1", "StockID", sid, "startDate", TODAY, "stopDate", TODAY);
        assertTrue(out.contains("Description=\"Stock Intake\""), out);
        assertTrue(out.contains("Qty=\"-12\""), out);
        assertTrue(out.contains("BalanceC_O=\"28"), out);
        String html = XsltViewTest.transform("StockCard.xsl", out); // the rows are Result<datamode>
        assertTrue(html.contains("<td>Stock Intake</td>") && html.contains("<td>-12</td>"), html);

        out = t.run(new StockCardDataServlet(), "datamode", "0", "StockID", sid, "startDate", TOMORROW, "stopDate", TOMORROW);
        assertTrue(out.contains("Balance Brought Forward from " + TODAY), out);
        assertTrue(out.contains("baalancebroughtforward=\"28"), out);


        out = t.run(new StockCardGeneralServlet(), "xml", "1", "SID", sid, "startDate", TODAY, "stopDate", TODAY);
        assertTrue(out.contains("TotalIns=\"40") && out.contains("TotalOuts=\"12") && out.contains("ClosingBalance=\"28"), out);
    }

    @Test
    void stockCardRowsOfOneDayComeByTheirTime() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (10,'Day',1,1)");
        t.run(new StockIntakeRegServlet(), "save", "1", "isProduction", "1", "SupplierID", "1", "WareHouseID", "10",
                "DatePurchased", TODAY, "Currency", "0", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "DAY-1", "ItemsData", "1\n5\n40\n50\n_");
        String sid = t.value("select `ID` from `stocks` where `PID`=1 and `WID`=10");
        String out = t.run(new StockTransferBinServlet(), "save", "1", "SUID", sid, "Qty", "2", "Remarks", "torn", "IsAsset", "0");
        t.db.executeUpdate("UPDATE `stockintakes_b` SET `DateRegistered_`='10:00:00' WHERE `BatchRefNo`='DAY-1'"); // the intake at 10, the bin move at 11
        t.db.executeUpdate("UPDATE `stocks_bin` SET `DateTime_`='11:00:00' WHERE `StockID`=" + sid);
        for (String mode : new String[]{"1", "0"}) { // details and card: the intake first, no balance below 0
            out = t.run(new StockCardDataServlet(), "datamode", mode, "StockID", sid, "startDate", TODAY, "stopDate", TODAY);
            assertTrue(out.matches("(?s).*Stock Intake.*Balance=\"5.*Moved to Bin.*Balance=\"3.*"), out);
        }
    }

    @Test
    void returnInwardRaisesTheStockAndItsRevertRestoresIt() throws Exception {
        t.run(new StockIntakeRegServlet(), "save", "1", "isProduction", "1", "SupplierID", "1", "WareHouseID", "1",
                "DatePurchased", TODAY, "Currency", "0", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "RI-0", "ItemsData", "1\n10\n40\n50\n_");
        String sid = t.value("select `ID` from `stocks` where `PID`=1 and `WID`=1");
        double before = units("stocks", sid);
        String out = t.run(new StockIntakeReturnInwardServlet(), "save", "1", "CustomerID", "1", "WareHouseID", "1", "DatePurchased", TODAY,
                "Currency", "1", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "RI-1", "ItemsData", "1\n3\n0\ntorn bag_");
        assertTrue(out.contains("Status=\"1\""), out);
        assertEquals(before + 3, units("stocks", sid));
        String id = t.value("select `ID` from `stockintakes`,`stockintakes_b` where `BatchID`=`ID_` and `BatchRefNo`='RI-1' and `Isreturned`=1");
        assertTrue(t.run(new ReturnInwardsViewServlet(), "xml", "1", "ID", id).contains("torn bag"));

        out = t.run(new StockIntakeReturnInwardDelete(), "ID", id);
        assertEquals(before, units("stocks", sid), out);
        assertEquals("0", t.value("select count(*) from `stockintakes_b` where `BatchRefNo`='RI-1'"));

        out = t.run(new StockIntakeReturnInwardServlet(), "save", "1", "CustomerID", "", "WareHouseID", "1", "DatePurchased", TODAY,
                "Currency", "1", "ToGCRate", "1", "ANotes", "", "ItemsData", "1\n3\n0\n_");
        assertTrue(out.contains("not Selected"), out);
    }

    @Test
    void rawMaterialIntakeAndUsageChangeTheRawStock() throws Exception {
        SuppJournalWriteExecServlet journal = new SuppJournalWriteExecServlet();
        t.includes.put("/Supp_JournalWriteexec.jsp", journal);
        t.request(journal, "POST"); // initialised as the container does before the first include
        String out = t.run(new RawMaterialIntakeServlet(), "save", "1", "SupplierID", "1", "WareHouseID", "1", "DatePurchased", TODAY,
                "Currency", "1", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "RM-1", "ItemsData", "1\n25\n2\n_");
        assertTrue(out.contains("Status=\"1\""), out);
        String rsid = t.value("select `ID` from `stocks_rawm` where `RID`=1 and `WID`=1");
        assertEquals(25.0, units("stocks_rawm", rsid));

        out = t.run(new RawMaterialUsageServlet(), "save", "1", "DateTime", TODAY + " 10:00", "ANotes", "", "BatchRefNo", "RU-1", "ItemsData", rsid + "\n7\nmixing");
        assertTrue(out.contains("Status=\"1\"") && out.matches("(?s).*LastUpdate=\"\\d+\".*"), out); // epoch seconds: its script posts it back into FROM_UNIXTIME()
        assertEquals(18.0, units("stocks_rawm", rsid));
        assertEquals("7.0000", t.value("select `Qty` from `rawmaterialsused`,`rawmaterialsused_b` where `BatchID`=`ID_` and `BatchRefNo`='RU-1'"));

        out = t.run(new RawMaterialUsageServlet(), "save", "1", "DateTime", TODAY + " 11:00", "ANotes", "", "BatchRefNo", "RU-2", "ItemsData", rsid + "\n500\nmore");
        assertTrue(out.contains("does not have up to the specified"), out);
        assertEquals(18.0, units("stocks_rawm", rsid));
    }

    @Test
    void rawStockPagesFindAndListASupplierAndAWarehouseNamedWithAnAmpersand() throws Exception {
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (6,'O''Brien & Sons')"); // stored raw, as Supp_Createexec and Whou_Create store names
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (16,'Main & Annex',1,1)");
        t.db.executeUpdate("INSERT INTO `stocks_rawm` (`ID`,`RID`,`WID`,`SupplierID`,`UnitsInStock`) VALUES (16,1,16,6,4)");
        String html = XsltViewTest.transform("RawM_StockCardGeneral.xsl", t.run(new RawMStockCardGeneralServlet(), "xml", "1", "Supplier", "O'Brien & Sons", "WareHouse", "Main & Annex"));
        assertTrue(html.contains("<td>O'Brien &amp; Sons</td>") && html.contains("<td>Main &amp; Annex</td>"), html);
        t.db.executeUpdate("INSERT INTO `stockintakes_rawm_b` (`ID_`,`BatchRefNo`,`SupplierID`,`WareHouseID`,`DatePurchased`,`DateRegistered`,`DateRegistered_`,`Currency`,`ToGCRate`,`UserID`) VALUES (16,'RM-16',6,16,CURDATE(),CURDATE(),CURTIME(),1,1,1)");
        t.db.executeUpdate("INSERT INTO `stockintakes_rawm` (`ID`,`BatchID`,`RawMaterialID`,`StockID`,`Qty`,`UnitCostPrice`) VALUES (16,16,1,16,4,2)");
        html = XsltViewTest.transform("RawM_StockIntakeView.xsl", t.run(new RawMaterialStockIntakeView(), "xml", "1", "StockID", "16"));
        assertTrue(html.contains("<td>O'Brien &amp; Sons</td>") && html.contains("<td>Main &amp; Annex</td>"), html);
    }

    @Test
    void rawMaterialUsageKeepsTheFormsDefaultDate() throws Exception {
        t.db.executeUpdate("INSERT INTO `stocks_rawm` (`ID`,`RID`,`WID`,`SupplierID`,`UnitsInStock`,`UnitCostPrice`) VALUES (40,1,8,1,10,2)");
        String out = t.run(new RawMaterialUsageServlet(), "save", "1", "DateTime", TODAY, "ANotes", "", "BatchRefNo", "RU-9", "ItemsData", "40\n3\nbaking"); // the date field as the form fills it
        assertTrue(out.contains("Status=\"1\""), out);
        assertEquals(TODAY + " 3.0000", t.value("select concat(`DateTime`,' ',`Qty`) from `rawmaterialsused`,`rawmaterialsused_b` where `BatchID`=`ID_` and `BatchRefNo`='RU-9'"));
    }

    @Test
    void rawMaterialUsageLoweredOrDeletedGivesItsOwnStockBack() throws Exception {
        t.db.executeUpdate("INSERT INTO `stocks_rawm` (`ID`,`RID`,`WID`,`SupplierID`,`UnitsInStock`,`UnitCostPrice`) VALUES (41,1,8,1,10,2)");
        t.run(new RawMaterialUsageServlet(), "save", "1", "DateTime", TODAY + " 09:00", "ANotes", "", "BatchRefNo", "RU-41", "ItemsData", "41\n4\nkneading");
        String id = t.value("select `ID` from `rawmaterialsused` where `StockID`=41"), batch = t.value("select `BatchID` from `rawmaterialsused` where `StockID`=41");
        assertEquals(6.0, units("stocks_rawm", "41"));
        String out = t.run(new RawMaterialUsageEditServlet(), "save", "1", "SUID", id, "BatchID", batch, "BatchRefNo", "RU-41", "DateTime", TODAY + " 09:00", "Qty", "3");
        assertEquals(7.0, units("stocks_rawm", "41"), out); // one unit less used goes back
        out = t.run(new StockUsageDelServlet(), "ID", id);
        assertEquals(10.0, units("stocks_rawm", "41"), out); // the usage's own stock, not an intake's
        assertEquals("0", t.value("select count(*) from `rawmaterialsused` where `ID`=" + id));
    }

    @Test
    void aUsageLoweredByAThousandUnitsGivesThemBackToTheStock() throws Exception {
        t.db.executeUpdate("INSERT INTO `stocks_rawm` (`ID`,`RID`,`WID`,`SupplierID`,`UnitsInStock`,`UnitCostPrice`) VALUES (44,1,8,1,2000,2)");
        t.run(new RawMaterialUsageServlet(), "save", "1", "DateTime", TODAY + " 09:00", "ANotes", "", "BatchRefNo", "RU-44", "ItemsData", "44\n1200\nflour");
        String id = t.value("select `ID` from `rawmaterialsused` where `StockID`=44"), batch = t.value("select `BatchID` from `rawmaterialsused` where `StockID`=44");
        String out = t.run(new RawMaterialUsageEditServlet(), "save", "1", "SUID", id, "BatchID", batch, "BatchRefNo", "RU-44", "DateTime", TODAY + " 09:00", "Qty", "100");
        assertEquals(1900.0, units("stocks_rawm", "44"), out); // 1100 units less used go back
    }

    @Test
    void aUsageNoteWithAnApostropheAndAnAmpersandIsSavedAndListed() throws Exception {
        t.db.executeUpdate("INSERT INTO `stocks_rawm` (`ID`,`RID`,`WID`,`SupplierID`,`UnitsInStock`,`UnitCostPrice`) VALUES (42,1,8,1,10,2)");
        String out = t.run(new RawMaterialUsageServlet(), "save", "1", "DateTime", TODAY + " 08:00", "ANotes", "", "BatchRefNo", "RU-42", "ItemsData", "42\n2.5\nBen's salt & pepper");
        assertTrue(out.contains("Status=\"1\""), out);
        assertEquals(7.5, units("stocks_rawm", "42"));
        out = t.run(new RawStockUsageViewServlet(), "save", "1", "StockID", "42", "startDate", TODAY, "stopDate", TODAY);
        assertTrue(XsltViewTest.transform("RawM_StockUsageView.xsl", out).contains("<td>Ben's salt &amp; pepper</td>"), out);
    }

    @Test
    void pickersGiveTheCartsTheCellsTheirUpdatecartReads() throws Exception {
        t.db.executeUpdate("INSERT INTO `warehouses` (`ID`,`Name`,`LocationID`,`Enabled`) VALUES (9,'Picks',1,1)");
        t.db.executeUpdate("INSERT INTO `stocks` (`ID`,`PID`,`WID`,`SupplierID`,`UnitsInStock`,`SellingPrice`) VALUES (19,1,9,1,3,50)");
        t.db.executeUpdate("INSERT INTO `stocks_rawm` (`ID`,`RID`,`WID`,`SupplierID`,`UnitsInStock`) VALUES (9,1,9,1,12)"); // a stock ID that is not the RID
        String sid = "19";
        String html = XsltViewTest.transform("Prod_Pop.xsl", t.run(new ProductPopgetterServlet(), "save", "1", "scriptname", "_p_", "ID", "1"));
        assertTrue(html.contains("pid=\"R_1\"") && html.contains("<td>Flour 10kg</td><td>1</td>" + t.value("select concat('<td>',`Price`,'</td><td>',`CPrice`,'</td><td>',`Measure`) from `products` where `ID`=1")), html); // Name ID Price CPrice Measure
        html = XsltViewTest.transform("StockPop.xsl", t.run(new WarehouseStockView(), "save", "1", "scriptname", "_p_", "ID", sid));
        assertTrue(html.contains("<td>Flour 10kg</td><td>" + sid + "</td>"), html); // Product, stock ID, units
        html = XsltViewTest.transform("RawM_UsageItemsPop.xsl", t.run(new RawMaterialUsageItemsGetter(), "save", "1", "scriptname", "_p_", "WareHouse", "Picks"));
        assertTrue(html.contains("class=\"R__9 RID__1\"") && html.contains("<td>Wheat</td><td>9</td><td>12</td>"), html); // Name, stock ID, units
        html = XsltViewTest.transform("RawM_Pop.xsl", t.run(new RawMaterialGetterServlet(), "save", "1", "scriptname", "_p_", "ID", "1"));
        assertTrue(html.contains("<td>Wheat</td><td>1</td>"), html);
        assertTrue(t.run(new RawMaterialIntakeServlet()).contains("updatecart($(tr))"));
        html = XsltViewTest.transform("InvoiceSalesItemsPopVisual.xsl", t.run(new InvoiceSalesItemsPopgeter(), "Ctype", "1", "scriptname", "_p_", "BarcodeStockID", sid));
        assertTrue(html.contains("ssid=\"R_1_" + sid + "\"") && html.matches(".*<input class=\"quantity[^>]* sid=\"" + sid + "\" stype=\"1\".*") && html.contains("class=\"add\""), html);
    }

    @Test
    void productEditIsSavedAndNeedsAName() throws Exception {
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Price`,`CPrice`,`Measure`,`CategoryID`,`ClassID`) VALUES (5,'Salt 1kg',3,2,'pkt',1,1)");
        assertTrue(t.run(new ProductEditPage(), "ID", "5").contains("Salt 1kg"));
        String out = t.run(new ProductEditExecPage(), "ID", "5", "Name", "Sea Salt 1kg", "Measure", "bag", "Price", "4.5", "CPrice", "2.5",
                "PMarkup", "0", "ReOderLevel", "10", "Barcode", "", "Description", "coarse", "Status", "1");
        assertTrue(out.contains("Successfully Saved"), out);
        assertEquals("Sea Salt 1kg|BAG|4.5000|10|coarse", t.value("select concat_ws('|',`Name`,`Measure`,`Price`,`ReOderLevel`,`Description`) from `products` where `ID`=5"));

        out = t.run(new ProductEditExecPage(), "ID", "5", "Name", "", "Price", "4");
        assertTrue(out.contains("Name, OR Price  not provided"), out);
        assertEquals("Sea Salt 1kg", t.value("select `Name` from `products` where `ID`=5"));
    }

    @Test
    void rawStockCardListsItsIntakeUnderAWarehouseLabelWithAnApostrophe() throws Exception {
        t.db.executeUpdate("INSERT INTO `stocks_rawm` (`ID`,`RID`,`WID`,`SupplierID`,`UnitsInStock`) VALUES (43,1,8,1,6)");
        t.db.executeUpdate("INSERT INTO `stockintakes_rawm_b` (`ID_`,`BatchRefNo`,`SupplierID`,`WareHouseID`,`DatePurchased`,`DateRegistered`,`DateRegistered_`,`Currency`,`ToGCRate`,`UserID`) VALUES (43,'RM-43',1,8,CURDATE(),CURDATE(),CURTIME(),1,1,1)");
        t.db.executeUpdate("INSERT INTO `stockintakes_rawm` (`ID`,`BatchID`,`RawMaterialID`,`StockID`,`Qty`,`UnitCostPrice`) VALUES (43,43,1,43,6,2)");
        String label = t.value("select `WareHouseLabel` from `companypref`");
        t.db.executeUpdate("UPDATE `companypref` SET `WareHouseLabel`='Shop''s Store'"); // as the location preferences store it
        try {
            t.user = t.login(1);
            String out = t.run(new RawMStockCardgeterServlet(), "StockID", "43", "startDate", TODAY, "stopDate", TODAY);
            assertTrue(out.contains("Description=\"Stock Intake\"") && out.contains("BalanceC_O=\"6"), out);
        } finally {
            t.db.executeUpdate("UPDATE `companypref` SET `WareHouseLabel`='" + label + "'");
            t.user = t.login(1);
        }
    }

    @Test
    void returnInwardReplyCarriesABatchNumberWithAnAmpersandAndQuotes() throws Exception {
        String out = t.run(new StockIntakeReturnInwardServlet(), "save", "1", "CustomerID", "1", "WareHouseID", "1", "DatePurchased", TODAY,
                "Currency", "1", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "Main & Annex \"1\"", "ItemsData", "1\n1\n0\n_", "LastUpdate", "0");
        assertTrue(out.contains("InvoiceID=\"Main &amp; Annex &quot;1&quot;\""), out); // a reply that parses: the page shows its batch number
    }
}
