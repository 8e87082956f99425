package unnamed;

import java.io.PrintWriter;

/**
 * The item picker of the invoice/quotation cart (Sales_InvoiceWrite, Sales_PInvoiceWrite, Sales_InvoiceEdit): popup
 * <prefix>stockpop lists what the business sells (spmode, the organization type: 0 services, 1 products' stock items, 2 both)
 * from InvoiceSalesItemsPopgeter in the warehouse the page's selector picks; a row hands itself and its type to the
 * cart's updatecart. The callers also pass the customer and whether it is an invoice.
 */
public class PageFooterWriter {

    public static void writeFooter(PrintWriter out, UserSession session, String prefix, int spmode, int CustomerID, boolean sales) {
        int WareHouseID = session.getIntSetting("WareHouseID");
        out.write("<script type=\"text/javascript\">\n"
                + "$(document).ready(function(){\n"
                + "var tchild=$$('" + prefix + "stockpop');\n"
                + "var child=createmodalpopups(tchild.id,tchild.title);\n"
                + "setTimeout( function () { formit('" + prefix + "InvoiceSalesItemsPop');}, 100 );\n"
                + "});\n"
                + "function " + prefix + "callback()\n"
                + "{\n"
                + "try{\n"
                + "var filetr=$('.tableFilter_header',$('#" + prefix + "stockpopcontents')).children('th').eq(0).children().eq(0);"
                + "filetr.attr('id','" + prefix + "DescriptionFilter');\n"
                + "}catch(error){}\n"
                + "}\n"
                + "function " + prefix + "stockclicked(tr,type)\n"
                + "{\n"
                + "   try{" + prefix + "updatecart($(tr),type);}catch(exception){}\n"
                + "\tMDI.get(tr).hide2();\n"
                + "}\n"
                + "</script>\n"
                + "<div title=\" Search/Select an item\" id=\"" + prefix + "stockpop\"  class=\"popups stockpop\">\n"
                + "<div class=\"scrolltable\"><div id=\"" + prefix + "stockpopcontents\" class=\"datatarget\"> </div></div>\n"
                + "  <form id=\"" + prefix + "InvoiceSalesItemsPop\" callback=\"" + prefix + "callback\" method=\"post\"  class=\"right\"  xslt=\"InvoiceSalesItemsPop.xsl\" action=\"InvoiceSalesItemsPopgeter.jsp\" target=\"" + prefix + "stockpopcontents\">\n"
                + "        <input name=\"scriptname\"  type=\"hidden\"  value=\"" + prefix + "\"   />\n"
                + "        <input name=\"Ctype\"  type=\"hidden\"  value=\"" + spmode + "\"   />\n"
                + "        <input name=\"WareHouseID\"  type=\"hidden\" id=\"" + prefix + "WareHouseID\" value=\"" + (WareHouseID > 0 ? WareHouseID + "" : "") + "\"   />\n"
                + "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                + "  </form>\n"
                + "</div>\n");
    }
}
