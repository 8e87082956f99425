/*
 * Renders a read-only HTML page for one product chosen by the ID request parameter. writePage
 * writes the shared page scaffolding and checks access. It then loads the product row with a
 * single query and writes its fields as labels. The cost figures, free-quantity offer and
 * attribute block are each switched on by a permission or a session setting. The query result is
 * opened before the header is written and is closed both on the not-found return and at the normal
 * end.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Prod_ViewDetails", urlPatterns = { "/Prod_ViewDetails", "/Prod_ViewDetails.jsp", "/Prod_ViewDetails.php" })
public class ProductDetailsServlet extends BaseReportServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {
        String stmt = "", PageName = getScriptName(request);
		PrintWriter out = response.getWriter();
		setPageHeaders(request, response);
        writeNavigation(request, response, session, db);
		// Access is checked with permission codes "94,95" before the product is read.
		checkPermissions(request, response, session, db, "94,95", true);

        // For example "12" or "-3.5" is kept as given. "12a", an empty value or a missing
        // parameter becomes "0", which leads to the not-found message unless a product row has ID
        // 0.
        String id = getHtmlParamRaw(request, "ID");
        // the ID is placed unquoted into the query, so only numeric values are let through
        if (id == null || !id.matches("-?\\d+(\\.\\d+)?")) id = "0";
        QueryResult rs = db.executeQuery("SELECT * FROM `products` where `ID`=" + id);
        // found records whether a first row exists. The cursor stays on that row, and every later
        // rs.getString reads from it.
        boolean found = rs.next();//get the first record in the page
        int priviledge = 0;
        // priviledge becomes 1 only with permission "243". It decides below whether the cost price
        // and markup labels are written at all.
        if (hasPermission(request, response, session, db, "243", false)) priviledge = 1;

        writeHeader(request, response, session, db);
        writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> Product Details</h1>\n");
		writeTitleBlock(request, response, session);	
		writeToolbar(request,response,session);
		// With no row, the page ends early after the not-found text, closing the result and
		// writing the footer, so none of the column reads below run on an empty result.
		if (!found) {
			writeText(out, "<p>Product not found.</p>\n");
			rs.close();
			writeFooterIfBhtml(request, response, session, db);
			return;
		}
		
		// When TaxEnabled is 0 the Taxable label is still written but gets the hide class. Without
		// permission, the cost and markup labels are left out of the markup entirely.
		writeText(out, "         <div  style=\"text-align:right\" class=\"cform\" >\n"
                + "                <label>Product ID: <span class=\"username\" > " + rs.getString("ID") + "</span> &nbsp;&nbsp;&nbsp;&nbsp;<a href=\"Prod_Edit.jsp?ID="+rs.getString("ID")+"\">Edit</a>" + "</label>\n"
                + "                <label>Product Name: <span class=\"username\" > " + rs.getString("Name") + "</span></label>\n"
                + "                <label>Unit Of Measure: <span class=\"username\" > " + rs.getString("Measure") + "</span></label>\n"
                + "              <label>Manufacturer's Barcode:<span class=\"username\" > " + nullToEmptyValue(rs.getString("Barcode")) + "</span></label>\n"
                + "              <label>Description:<span class=\"username\" > " + nullToEmptyValue(rs.getString("Description")) + "</span></label>\n"
                + "        \t<label>ReOder Level: <span class=\"username\" > " + rs.getString("ReOderLevel") + "</span> </label>\n"
                + "             <label>Status:<span class=\"username\" > " + (rs.getByte("Status") == 1 ? " Enabled " : "Disabled") + "</span></label>\n"
                + "             <label class=\""+(session.getSettingInt("TaxEnabled")==0 ? "hide":"")+"\">Taxable:<span class=\"username\" >  " + (rs.getByte("Taxable") == 1 ? "YES " : "NO") + "</span> </label>\n"
                + "                \n"
                + "            \n"
                + "              \n"
                + "        \t<label>Default Selling Price:" + session.getCurrencyHtmlEntity() + " <span class=\"username\" > " + rs.getString("Price") + "</span></label>\n"
                + (priviledge==1 ? ("<label>Default Cost Price:" + session.getCurrencyHtmlEntity() + " <span class=\"username\" > " + rs.getString("CPrice") + "</span> </label>\n"
                + "<label>Percent Markup : <span class=\"username\" > " + rs.getString("PMarkup") + "%</span> </label>\n") : ""));

       // NXgetNFree holds two numbers joined by a colon. With "10:2" and Measure "Box" the label
       // reads "Buy 10 Box get 2 Box FREE", and an empty value shows NONE.
       if (session.getSettingInt("BuyNXqtyGetNFree") == 1) {
            writeText(out, " <label>Free Quantity On Sales: <span class=\"username\" > " + ((rs.getString("NXgetNFree").isEmpty()) ? "NONE" : "Buy " + rs.getString("NXgetNFree").split(":")[0] + " " + rs.getString("Measure") + " get " + rs.getString("NXgetNFree").split(":")[1] + " " + rs.getString("Measure") + " FREE") + "</span></label>\n");
        }
        // The attribute heading and container are always written but styled display:none unless
        // UseProductsAttributes is 1. Their content is written below only under that same
        // condition.
        writeText(out,  "              \n"
                + "<h5 style='"+(session.getSettingInt("UseProductsAttributes") == 1? "" : "display:none")+"'>Other Product Attributes</h5>"
                + "<div id=\"" + PageName + "productproperties\" style='"+(session.getSettingInt("UseProductsAttributes") == 1? "" : "display:none")+"'>");

        if (session.getSettingInt("UseProductsAttributes") == 1) {

            writeCategorySelectWithValue(out,session,db,PageName,rs.getString("CategoryID"));
            writeClassSelectWithValue(out,session,db,PageName,rs.getString("ClassID"));
            writeImageDisplay(out,  rs.getString("ThumbImage"), "Thumbnail Image ");
        }
        // The two closing tags end the attribute container and then the cform div opened with the
        // product labels.
        writeText(out,  "</div>               \n");

        writeText(out, "            </div>\n");
        // Closed here, after the last column read in the attribute block.
        rs.close();

            writeFooterIfBhtml(request, response, session, db);
    }
    @Override
    public String getServletInfo() {
        return "Servlet/Page " + "Prod_View";
    }

}
