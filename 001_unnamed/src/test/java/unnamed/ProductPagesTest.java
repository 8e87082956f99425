package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Product categories and classes, products, services, price rates and the product import (module 05) through their pages' process(). */
class ProductPagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("prod2_x");
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (1,'Mill Ltd')");
        t.db.executeUpdate("UPDATE `companypref` SET `UseProductsAttributes`=1"); // products carry a category and class
        t.user = t.login(1);
    }

    @Test
    void categoriesAndClassesGoThroughCreateViewEditAndTheirPickers() throws Exception {
        String out = t.run(new CategoryCreateServlet(), "save", "1", "Name", "Grains");
        assertTrue(out.contains("Successfully Registered"), out);
        String cat = t.value("select `CategoryID` from `categories` where `Name`='Grains'");
        assertTrue(t.run(new CategoryViewServlet(), "save", "1", "Name", "Gra").contains("CategoryID=\"" + cat + "\""));
        assertTrue(t.run(new CategoryEditServlet(), "CategoryID", cat).contains("value=\"Grains\""));
        out = t.run(new CategoryEditServlet(), "save", "1", "LCategoryID", cat, "CategoryID", cat, "Name", "Cereals");
        assertTrue(out.contains("Successfully Updated"), out);
        assertTrue(t.run(new CategoryGetterServlet(), "xml", "1", "selected", cat, "scriptname", "x").contains("Name=\"Cereals\" \nStatus=\"1\" \nscriptname=\"x\"\nSelected=\"1\""));

        out = t.run(new ClassCreateServlet(), "save", "1", "Name", "Bulk");
        assertTrue(out.contains("Successfully Registered"), out);
        String cla = t.value("select `ClassID` from `class` where `Name`='Bulk'");
        assertTrue(t.run(new ProductClassViewServlet(), "save", "1", "Name", "Bul").contains("ClassID=\"" + cla + "\""));
        assertTrue(t.run(new ProductClassEditServlet(), "ClassID", cla).contains("value=\"Bulk\""));
        t.run(new ProductClassEditServlet(), "save", "1", "LClassID", cla, "ClassID", cla, "Name", "Bulk Bags");
        assertEquals("Bulk Bags", t.value("select `Name` from `class` where `ClassID`=" + cla));
        assertTrue(t.run(new ClassGetterServlet(), "xml", "1", "selected", cla).contains("Name=\"Bulk Bags\""));
    }

    @Test
    void editingACategoryThatIsNotThereSaysSoInsteadOfAHalfForm() throws Exception {
        String page = t.run(new CategoryEditServlet(), "CategoryID", "999");
        assertTrue(page.contains("Category Record Not Found") && !page.contains("<form"), page);
    }

    @Test
    void aCategoryOrClassWithoutANameIsRefused() throws Exception {
        String before = t.value("select count(*) from `categories`");
        assertTrue(t.run(new CategoryCreateServlet(), "save", "1", "Name", "").contains("Msg=\"Name  not provided\""));
        assertTrue(t.run(new ClassCreateServlet(), "save", "1", "Name", "").contains("Msg=\"Name  not provided\""));
        assertEquals(before, t.value("select count(*) from `categories`"));
    }

    @Test
    void aProductIsListedDetailedAndPickedWithItsCategoryAndClass() throws Exception {
        t.db.executeUpdate("INSERT INTO `categories` (`CategoryID`,`Name`) VALUES (50,'Oils')");
        t.db.executeUpdate("INSERT INTO `class` (`ClassID`,`Name`) VALUES (60,'Tins')");
        String out = t.run(new ProductCreateExecPage(), "Name", "Palm Oil 5L", "Description", "red", "Measure", "tin", "Price", "45", "CPrice", "30",
                "PMarkup", "0", "ReOderLevel", "2", "Barcode", "", "Taxable", "1", "CategoryID", "50", "ClassID", "60");
        assertTrue(out.contains("Successfully Registered"), out);
        String id = t.value("select `ID` from `products` where `Name`='Palm Oil 5L'");
        out = t.run(new ProductViewServlet(), "save", "1", "Name", "Palm");
        assertTrue(out.contains("ID=\"" + id + "\"") && out.contains("Category=\"Oils\"") && out.contains("Class=\"Tins\""), out);
        out = t.run(new ProductDetailsServlet(), "ID", id);
        assertTrue(out.contains("Palm Oil 5L") && out.contains("Prod_Edit.jsp?ID=" + id), out);
        out = t.run(new ProductPopgetterServlet(), "xml", "1", "Name", "Palm", "scriptname", "inv1");
        assertTrue(out.contains("ID=\"" + id + "\"") && out.contains("Price=\"45.0000\""), out);
        assertTrue(t.run(new ProductPopJsServlet(), "script", "1").contains("action=\"Prod_Popgetter.jsp\""));
        assertTrue(t.run(new ProductPopJs2Servlet(), "script", "1").contains("action=\"Prod_Popgetter.jsp\""));
    }

    @Test
    void namesWithAnAmpersandShowAsTheImportsAndThePagesStoreThem() throws Exception { // an import stores "Tins & Cans", the pages "Ben &#38; Sons"
        t.db.executeUpdate("INSERT INTO `class` (`ClassID`,`Name`) VALUES (61,'Tins & Cans')");
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Description`,`ClassID`) VALUES (93,'Ben &#38; Sons Rice','Red & white',61)");
        String out = t.run(new ProductViewServlet(), "save", "1", "ID", "93");
        assertTrue(out.contains("Name=\"Ben &#38; Sons Rice\"") && out.contains("Description=\"Red &amp; white\"") && out.contains("Class=\"Tins &amp; Cans\""), out);
        assertTrue(t.run(new ProductClassViewServlet(), "save", "1", "ClassID", "61").contains("Name=\"Tins &amp; Cans\""));
        out = t.run(new ProductEditPage(), "ID", "93");
        assertTrue(out.contains(">Ben &#38; Sons Rice</textarea>"), out);
    }

    @Test
    void aServiceGoesThroughCreateViewEditAndThePicker() throws Exception {
        String out = t.run(new ServiceCreateExecPage(), "Name", "Delivery", "Description", "to door", "Price", "15", "CPrice", "5", "SupplierID", "1", "Taxable", "1");
        assertTrue(out.contains("Successfully Registered"), out);
        String id = t.value("select `ID` from `services` where `Name`='Delivery'");
        out = t.run(new AdminServViewServlet(), "save", "1", "Name", "Deliv");
        assertTrue(out.contains("ID=\"" + id + "\"") && out.contains("SupplierName=\"Mill Ltd\""), out);
        assertTrue(t.run(new ServiceEditServlet(), "ID", id).contains(">Delivery</textarea>"));
        out = t.run(new ServiceEditExecServlet(), "ID", id, "Name", "Express Delivery", "Description", "same day", "Price", "20", "CPrice", "5", "SupplierID", "1", "Status", "1");
        assertTrue(out.contains("Successfully Saved"), out);
        assertEquals("Express Delivery|20.0000|1", t.value("select concat_ws('|',`Name`,`Price`,`Status`) from `services` where `ID`=" + id));
        out = t.run(new AdminServPopGetterServlet(), "xml", "1", "Name", "Express");
        assertTrue(out.contains("ID=\"" + id + "\"") && out.contains("Price=\"20.0000\""), out);

        out = t.run(new ServiceCreateExecPage(), "Name", "Packing", "Price", "");
        assertTrue(out.contains("Either Service Name, OR Price   not provided"), out);
        assertNull(t.value("select `ID` from `services` where `Name`='Packing'"));
    }

    @Test
    void aCustomersPriceRatesAreSavedAndShownWithTheirScripts() throws Exception {
        String out = t.run(new CustomerCreateExec(), "CustName", "Bola Ade", "MobileNumber", "08035550001", "Address", "3 Marina", "Country", "Nigeria");
        assertTrue(out.contains("Successfully Registered"), out);
        String id = t.value("select `ID` from `customers` where `MobileNumber`='08035550001'");
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Price`) VALUES (91,'Yam Flour',40)");
        t.db.executeUpdate("INSERT INTO `services` (`ID`,`Name`,`Price`,`Status`) VALUES (92,'Milling',10,1)");
        out = t.run(new CustomPriceRateServlet(), "ID", id, "save2", "1", "SDiscount", ",p91:5,s92:-3,", "IADiscount", ",r100:2");
        assertTrue(out.contains("Discount Rates Saved"), out);
        assertTrue(out.contains("<td>Yam Flour</td>") && out.contains("value=\"42\"") && out.contains("<td>Milling</td>"), out);
        assertEquals("p91:5,s92:-3|r100:2", t.value("select concat(`SDiscount`,'|',`IADiscount`) from `customers` where `ID`=" + id));
        assertTrue(out.contains("WritePriceRate.jsp"), out);
        assertTrue(t.run(new WritePriceRateServlet(), "script", "1", "scriptname", "cp1").contains("function cp1calcTotal_Vat(fromblur)"));
        assertTrue(t.run(new ProductRateServlet(), "script", "1", "scriptname", "pr1').x(").contains("function pr1xeditQtyPrice(ele)"));
    }

    @Test
    void aProductCsvImportLandsItsRows() throws Exception {
        String csv = "Name,Measure,Price,CPrice\r\nBeans,bag,30,20\r\nSalt,pack,5,3\r\n";
        String b = "----p2b", body = "--" + b + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\n1\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"rowheader\"\r\n\r\n1\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"file_csv\"; filename=\"p.csv\"\r\nContent-Type: text/csv\r\n\r\n" + csv + "\r\n--" + b + "--\r\n";
        ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        t.requestAnswers.put("getContentType", "multipart/form-data; boundary=" + b);
        t.requestAnswers.put("getContentLength", body.length());
        t.requestAnswers.put("getInputStream", new ServletInputStream() {
            public int read() { return in.read(); }
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener l) { }
        });
        String out;
        try {
            out = t.run(new ProductCreateImportPage());
        } finally {
            t.requestAnswers.clear();
        }
        assertTrue(out.contains("Total records of : 2"), out);
        out = t.run(new ProductCreateImportPage(), "action", "2", "Name", "Name", "Measure", "Measure", "Price", "Price", "CPrice", "CPrice");
        assertTrue(out.contains("Total records of 2  successfully imported"), out);
        assertEquals("30.0000|20.0000", t.value("select concat(`Price`,'|',`CPrice`) from `products` where `Name`='Beans'"));
    }
}
