package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLEncoder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sales (module 08): an invoice edited through Sales_InvoiceEdit, a pro-forma written and turned into an invoice. */
class SalesEditProformaTest {

    static PageTestSupport t;

    @BeforeAll
    static void install() throws Exception {
        t = new PageTestSupport("sales2_x");
        t.db.executeUpdate("INSERT INTO `services` (`ID`,`Name`,`Price`,`Status`) VALUES (7,'Repair',40,1)");
        t.user.putSetting("InvoiceRevertionLimit", 1);
        for (String[] page : new String[][]{{"/Cust_TransRevert3.jsp", "CustTransRevert3Servlet"}, {"/Sales_InvoiceWriteexec", "SalesInvoiceWriteServlet"}}) {
            BaseServlet p = (BaseServlet) Class.forName("unnamed." + page[1]).getDeclaredConstructor().newInstance();
            t.includes.put(page[0], p);
            t.request(p, "POST"); // initialised as the container does before the first include
        }
    }

    String customer(String name) throws Exception {
        t.db.executeUpdate("INSERT INTO `customers` (`CompanyName`,`CurrentBal`,`CreditLimit`,`Status`) VALUES ('" + name + "',0,0,1)");
        return t.value("select `ID` from `customers` where `CompanyName`='" + name + "'");
    }

    // one cart row: type (0 service), service id, qty, unit price, taxable, notes
    String items(String qty) throws Exception {
        return URLEncoder.encode("0\n7\n" + qty + "\n40\n0\n-", "UTF-8");
    }

    @Test
    void anEditedInvoiceIsSavedUnderItsIdWithTheNewTotal() throws Exception {
        String id = customer("Kano Grains");
        t.run(new SalesInvoiceWriteServlet(), "CustomerID", id, "customertype", "1", "Currency", "1", "Total", "40", "Vat", "0",
                "Paid", "0", "Poption", "0", "ItemsData", items("1"), "Notes", "first", "Supplied", "1");
        String invoiceId = t.value("select `ID` from `invoice` where `CustomerID`=" + id);
        // the page recomputes the total from the cart (3 x 40), not from the posted Total
        String out = t.run(new InvoiceEditServlet(), "ID", invoiceId, "revertinvoice", "1", "Currency", "1", "Total", "40", "Vat", "0",
                "Paid", "0", "Poption", "0", "ItemsData", items("3"), "Supplied", "1");
        assertTrue(out.contains("Status=\"1\""), out);
        assertEquals("120", t.value("select round(`Total`) from `invoice` where `ID`=" + invoiceId));
        assertEquals("3.0000", t.value("select `Qty` from `servicesitems` where `InvoiceID`=" + invoiceId));
        assertEquals(-120.0, Double.parseDouble(t.value("select `CurrentBal` from `customers` where `ID`=" + id)));
        assertTrue(t.run(new InvoiceViewQueryServlet(), "action", "1", "F[]", "0", "FF[]", "0").contains("<td>" + invoiceId + "</td>"));
        out = t.run(new InvoiceEditServlet(), "ID", invoiceId, "revertinvoice", "1", "Currency", "1", "Total", "0", "ItemsData", "");
        assertTrue(out.contains("No items in the cart"), out);
    }

    @Test
    void aProformaBecomesAnInvoiceWithTheSameLines() throws Exception {
        String id = customer("Jos Tin");
        String out = t.run(new PInvoiceWriteServlet(), "CustomerID", id, "customertype", "1", "Currency", "1", "Total", "80", "Vat", "0",
                "ItemsData", "0\n7\n2\n40\n0\n-", "Notes", "quote");
        String proforma = t.value("select `ID` from `invoicep` where `CustomerID`=" + id);
        assertNotNull(proforma, out);
        assertEquals("0.00", t.value("select round(`CurrentBal`,2) from `customers` where `ID`=" + id)); // a pro-forma charges nobody
        t.run(new InvoiceFromProformaServlet(), "ID", proforma);
        String invoiceId = t.value("select `ID` from `invoice` where `CustomerID`=" + id);
        assertNotNull(invoiceId);
        assertEquals("7 2.0000 40", t.value("select concat(`ServiceID`,' ',`Qty`,' ',round(`UnitPrice`)) from `servicesitems` where `InvoiceID`=" + invoiceId));
        assertEquals(-80.0, Double.parseDouble(t.value("select `CurrentBal` from `customers` where `ID`=" + id)));
    }

    @Test
    void aQuotationTakesAStockItem() throws Exception {
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Price`,`CPrice`,`CategoryID`,`ClassID`) VALUES (3,'Rice 50kg',120,100,1,1)");
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (3,'Agro Ltd')");
        t.db.executeUpdate("INSERT INTO `stocks` (`ID`,`PID`,`WID`,`SupplierID`,`UnitsInStock`) VALUES (30,3,1,3,10)");
        String id = customer("Oyo Mart");
        String out = t.run(new PInvoiceWriteServlet(), "CustomerID", id, "customertype", "1", "Currency", "1", "Total", "240", "Vat", "0",
                "ItemsData", "1\n30\n2\n120\n0\nrice", "Notes", "quote");
        assertTrue(out.contains("Status=\"1\""), out);
        assertEquals("30 2.0000", t.value("select concat(`StockID`,' ',`Qty`) from `productsitemsp`,`invoicep` where `PInvoiceID`=`invoicep`.`ID` and `CustomerID`=" + id));
    }

    @Test
    void theQuotationsServiceItemsAreListedWithTheirIds() throws Exception {
        String id = customer("Ede Hotel");
        t.run(new PInvoiceWriteServlet(), "CustomerID", id, "customertype", "1", "Currency", "1", "Total", "80", "Vat", "0", "ItemsData", "0\n7\n2\n40\n0\nrooms", "Notes", "");
        String item = t.value("select `servicesitemsp`.`ID` from `servicesitemsp`,`invoicep` where `PInvoiceID`=`invoicep`.`ID` and `CustomerID`=" + id);
        String list = t.run(new SalesPInvoiceViewItemsServlet(), "getdata", "1", "xml", "1", "DateObject", "-1", "CustomerID", id);
        assertTrue(list.contains("ID=\"" + item + "\" \nCustomerID=\"" + id + "\""), list);
    }

    @Test
    void theQuotationsProductLinesAreListedWithTheirIds() throws Exception {
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Price`,`CategoryID`,`ClassID`) VALUES (4,'Salt',5,1,1),(5,'Sugar',9,1,1)");
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (4,'Salt Co')");
        t.db.executeUpdate("INSERT INTO `stocks` (`ID`,`PID`,`WID`,`SupplierID`,`UnitsInStock`) VALUES (40,4,1,4,10),(50,5,1,4,10)");
        String id = customer("Aba Foods");
        t.run(new PInvoiceWriteServlet(), "CustomerID", id, "customertype", "1", "Currency", "1", "Total", "28", "Vat", "0",
                "ItemsData", "1\n40\n2\n5\n0\nsalt\n1\n50\n2\n9\n0\nsugar", "Notes", "");
        String list = t.run(new SalesInvoiceItemsPage(), "getdata", "1", "xml", "1", "DateObject", "-1", "CustomerID", id);
        assertTrue(list.contains("StockID=\"40\"") && list.contains("StockID=\"50\""), list);
        for (String stock : new String[]{"40", "50"}) {
            String item = t.value("select `productsitemsp`.`ID` from `productsitemsp`,`invoicep` where `PInvoiceID`=`invoicep`.`ID` and `StockID`=" + stock + " and `CustomerID`=" + id);
            assertTrue(list.contains("ID=\"" + item + "\" \nCustomerID=\"" + id + "\""), list);
        }
    }

    @Test
    void theSharedFilesAreListedAndDownloaded() throws Exception {
        t.user.context.setString("ClientResPath", new java.io.File("target/sales2_files").getAbsolutePath());
        java.io.File dir = new java.io.File("target/sales2_files/ClientRes/SharedFiles/letters");
        dir.mkdirs();
        java.nio.file.Files.writeString(new java.io.File(dir, "offer.html").toPath(), "<p>Dear customer</p>");
        String list = t.run(new FileBrowserServlet(), "path", "letters");
        assertTrue(list.contains("download.jsp?ID=SharedFiles%2Fletters%2Foffer.html"), list);
        assertEquals("<p>Dear customer</p>", t.run(new DownloadServlet(), "ID", "SharedFiles/letters/offer.html"));
        assertEquals("<p>Dear customer</p>", t.run(new ServerResServlet(), "FileServer", "1", "path", "letters/offer.html"));
        assertEquals("File not found", t.run(new DownloadServlet(), "ID", "../../etc/passwd"));
    }

    @Test
    void aUserWithoutTheModuleIdIsRefused() throws Exception {
        UserSession admin = t.user;
        try {
            t.user = t.login(1);
            t.user.context = admin.context;
            t.user.accessList = java.util.Arrays.stream(admin.accessList).filter(a -> !a.matches("150|79|87")).toArray(String[]::new);
            for (BaseServlet page : new BaseServlet[]{new InvoiceEditServlet(), new FileBrowserServlet(), new ServiceParticipantsRegisterServlet()}) {
                String out = t.run(page, "ID", "1", "revertinvoice", "1");
                assertTrue(out.contains("You dont have the privilege to access the specified URL/MODULE."), page + ": " + out);
            }
        } finally {
            t.user = admin;
            t.login(1);
        }
    }
}
