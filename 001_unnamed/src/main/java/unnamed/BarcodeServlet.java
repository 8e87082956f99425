/*
 * Renders a form for batch-printing barcodes and, when the form comes back with genbars set, a
 * stack of bordered cells above the form. Each cell holds an img whose src points at the relative
 * bc endpoint. That src carries the symbology, the bar height and the code, which is the StockID
 * left-padded by padCode. The fixed layout values give one barcode per row and per wrapper. A
 * print stylesheet hides the form so that only the barcodes print. The submitted values are echoed
 * back into the form fields, so the next generation starts from the last settings.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers /bc1 and its .jsp and .php aliases, so a request to any of the three reaches this page.
 */
@WebServlet(name = "bc1", urlPatterns = {"/bc1", "/bc1.jsp", "/bc1.php"})
public class BarcodeServlet
        extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {
        String fldurl = "";
        String appname = getScriptName(request);

        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        String code = "";
        String barType = "";
        // The first value is overwritten at once, so the quantity field shows 1 on a first visit.
        // qtyNum only matters inside the genbars branch, where it is parsed again from the
        // request.
        String qty = "0";
        qty = "1";
        int qtyNum = Integer.parseInt(qty);

        // Both values are fixed at 1. Traced through the loop, item 1 gives (1-1)%1 == 0, which
        // opens a wrapper, and 1%1 == 0, which writes a br and closes the wrapper. Every barcode
        // therefore gets its own bordered cell followed by a line break.
        int itemsPerRow = 1;
        int rowsPerGroup = 1;
        int leftMargin = 0;
        int padding = 0;
        // margin is 0, so the padding-top, margin-right and margin-bottom values written into the
        // styles all come out as 0px.
        int margin = 0 * 2;
        // These defaults prefill the width and height fields with 100 and 60. They also give
        // desiredBarHeight = 60 - 30 = 30.
        int generatedMaxW = 100;
        int generatedMaxH = 60;
        int generatedMinW = generatedMaxW;
        int generatedMinH = generatedMaxH;
        int desiredBarHeight = generatedMinH - 30;

        String color = "#000";

        String barcodeLink = "";
        // Only a request carrying the genbars parameter produces barcodes; the submit button below
        // has that name. Any other request gets just the empty form with its defaults.
        if (getParam(request, "genbars") != null) {
            String name = getParam(request, "StockID");
            barType = getParam(request, "type");
            qty = getParam(request, "qty");
            // Example: a StockID of "7" is encoded as "0007".
            code = padCode(name);

            // padding, barwidth, barheight and qty are all parsed with Integer.parseInt. A
            // non-numeric value in any of them throws NumberFormatException before any barcode
            // markup is written.
            padding = Integer.parseInt(getParam(request, "padding"));
            // The chained assignments set the minimum and maximum values alike. The cell wrapper
            // and the barcode box therefore share one width and one height.
            generatedMinW = generatedMaxW = Integer.parseInt(getParam(request, "barwidth"));
            generatedMinH = generatedMaxH = Integer.parseInt(getParam(request, "barheight"));
            desiredBarHeight = generatedMinH - 30;
            // The image height is 30 px less than the requested box height, which leaves room
            // inside the box. Example: barheight 80 gives height=50. The type is inserted
            // HTML-escaped, and the data parameter is appended per item.
            barcodeLink = "bc?height=" + desiredBarHeight + "&type=" + escapeHtml(barType) + "&width=1&headless=false&drawText=true";
            int itemsInThisRow = 0;
            qtyNum = Integer.parseInt(qty);
            // Writes qtyNum identical barcodes. A qty of 0 or below skips the loop and prints only
            // the form.
            for (int k = 0; k < qtyNum; k++) {
                itemsInThisRow++;
                //draw wrapper divs
                String cellStyle = "border:1px solid " + color + "; margin-bottom:10px; padding-left:" + leftMargin + "px; width:" + generatedMinW + "px; height:" + generatedMinH + "px; padding-top:" + (margin*2) + "px;";
                if (rowsPerGroup != 0) {
                    // A wrapper opens on the first item of each group. The test (n-1) %
                    // rowsPerGroup == 0 is true for items 1, 1+g, 1+2g and so on. The rowsPerGroup
                    // != 0 guard prevents a division by zero.
                    if ((itemsInThisRow - 1) % rowsPerGroup == 0) {
                        writeText(out, "<div style='" + cellStyle + "' >");
                    }
                }
                String barcodeStyle = "margin:0px; border:1px solid " + color + "; text-align:center; vertical-align:middle; clear:none; "
                        + " float:left; padding:" + padding + "px; " + "margin-right:" + margin + "px;"
                        + ( "margin-bottom:" + margin) + "px; ";
                // A value of 0 leaves out the matching width/max-width or height/max-height
                // declarations. This lets the box take its natural size in that direction.
                if(generatedMaxW!=0){
                     barcodeStyle+="width:" + generatedMaxW + "px; ";
                }

                 if(generatedMaxH!=0){
                    barcodeStyle+=  "height:" + generatedMaxH + "px; ";
                 }

                  if(generatedMaxW!=0){
                    barcodeStyle+=  "max-width:" + generatedMaxW + "px; ";
                 }

                   if(generatedMaxH!=0){
                    barcodeStyle+= "max-height:" + generatedMaxH + "px; ";

                   }

                // The code is URL-encoded as UTF-8 and then escaped for the attribute. Example: "A
                // B" becomes data=A+B.
                writeText(out, "<div  style=\"" + (barcodeStyle) + "\">\n"
                        + "<img style=\"margin:0px;margin-top:5px; border:0;\" src=\""
                        + barcodeLink + "&data=" + escapeHtml(URLEncoder.encode(code, "UTF-8")) + "\" />"
                        + "</div>\n");

                if (itemsPerRow != 0) {
                    // A br is written after every itemsPerRow items. The stylesheet below turns br
                    // into a clear:both block, which ends the run of floated barcode boxes.
                    if (itemsInThisRow % itemsPerRow == 0) {
                        writeText(out, "<br/>");
                    }

                }
                if (rowsPerGroup != 0) {
                    // Closes a wrapper once a full group of rowsPerGroup items has been written.
                    if (itemsInThisRow % rowsPerGroup == 0) {
                        writeText(out, "</div>");
                    }
                }
                if (rowsPerGroup != 0) {
                    // Closes a final, partly filled group after the last item, so every div opened
                    // above gets closed. With rowsPerGroup at 1 the remainder is never non-zero,
                    // so this branch does not fire.
                    if (itemsInThisRow >= qtyNum && itemsInThisRow % rowsPerGroup != 0) {
                        writeText(out, "</div>");
                    }

                }
            }

        }

        // In print media the form, which carries the hiideonprint class, is hidden and all
        // margins, padding and borders are removed. The barcode boxes keep their inline borders,
        // because inline styles outrank this rule.
        writeText(out, "<style media=\"print\">*,body{margin:0;padding:0; border:0;} .hiideonprint{display:none;} </style>");
        writeText(out, "<style media=\"all\">br {display:block; clear:both;}</style>");
        // The form has no action, so it posts back to this same URL. An option is marked selected
        // only when it matches barType, ignoring case. Before any generation barType is empty, so
        // the browser shows the first option.
        writeText(out, ""
                + "                       <div class=\"hiideonprint\">\n"
                + " <div style=\"height:30px;\"></div>"
                + "                  <form method=\"post\"    >\n"
                + "              <label>Product's StockID:<input name=\"StockID\" value=\"" + escapeHtml(code) + "\"    /> </label>\n"
                + "             <br/> <label>Quantity of Barcodes to generate:<input name=\"qty\"    value=\"" + qty + "\" /> </label>\n"
                + "             <br/> <label>Barcode Type:"
                + "\t\t\t<select class=\"form_input \"  name=\"type\"    >  \n"
                + "\t\t\t\t<option value=\"Int2of5\" " + (barType.equalsIgnoreCase("Int2of5") ? " selected " : "") + ">Int2of5</option>\n"
                + "\t\t\t\t<option value=\"Code128\" " + (barType.equalsIgnoreCase("Code128") ? " selected " : "") + ">Code128</option>\n"
                + "\t\t\t\t<option value=\"Code128A\" " + (barType.equalsIgnoreCase("Code128A") ? " selected " : "") + ">Code128A</option>\n"
                + "\t\t\t\t<option value=\"Code128B\" " + (barType.equalsIgnoreCase("Code128B") ? " selected " : "") + ">Code128B</option>\n"
                + "\t\t\t\t<option value=\"Code128C\" " + (barType.equalsIgnoreCase("Code128C") ? " selected " : "") + ">Code128C</option>\n"
                + "\t\t\t\t<option value=\"EAN128\" " + (barType.equalsIgnoreCase("EAN128") ? " selected " : "") + ">EAN128</option>\n"
                + "\t\t\t\t<option value=\"USPS\" " + (barType.equalsIgnoreCase("USPS") ? " selected " : "") + ">USPS</option>\n"
                + "\t\t\t\t<option value=\"ShipmentIdentificationNumber\" " + (barType.equalsIgnoreCase("ShipmentIdentificationNumber") ? " selected " : "") + ">ShipmentIdentificationNumber</option>\n"
                + "\t\t\t\t<option value=\"SSCC18\" " + (barType.equalsIgnoreCase("SSCC18") ? " selected " : "") + ">SSCC18</option>\n"
                + "\t\t\t\t<option value=\"SCCC14ShippingCode\" " + (barType.equalsIgnoreCase("SCCC14ShippingCode") ? " selected " : "") + ">SCCC14ShippingCode</option>\n"
                + "\t\t\t\t<option value=\"GlobalTradeItemNumber\" " + (barType.equalsIgnoreCase("GlobalTradeItemNumber") ? " selected " : "") + ">GlobalTradeItemNumber</option>\n"
                + "\t\t\t\t<option value=\"PDF417\" " + (barType.equalsIgnoreCase("PDF417") ? " selected " : "") + ">PDF417</option>\n"
                + "\t\t\t\t<option value=\"Code39\" " + (barType.equalsIgnoreCase("Code39") ? " selected " : "") + ">Code39</option>\n"
                + "\t\t\t\t<option value=\"3of9\" " + (barType.equalsIgnoreCase("3of9") ? " selected " : "") + ">3of9</option>\n"
                + "\t\t\t\t<option value=\"USD3\" " + (barType.equalsIgnoreCase("USD3") ? " selected " : "") + ">USD3</option>\n"
                + "\t\t\t\t<option value=\"Codabar\" " + (barType.equalsIgnoreCase("Codabar") ? " selected " : "") + ">Codabar</option>\n"
                + "\t\t\t\t<option value=\"Std2of5\" " + (barType.equalsIgnoreCase("Std2of5") ? " selected " : "") + ">Std2of5</option>\n"
                + "\t\t\t\t<option value=\"USD4\" " + (barType.equalsIgnoreCase("USD4") ? " selected " : "") + ">USD4</option>\n"
                + "\t\t\t\t<option value=\"NW7\" " + (barType.equalsIgnoreCase("NW7") ? " selected " : "") + ">NW7</option>\n"
                + "\t\t\t\t<option value=\"Monarch\" " + (barType.equalsIgnoreCase("Monarch") ? " selected " : "") + ">Monarch</option>\n"
                + "\t\t\t\t<option value=\"2of7\" " + (barType.equalsIgnoreCase("2of7") ? " selected " : "") + ">2of7</option>\n"
                + "\t\t\t\t<option value=\"PostNet\" " + (barType.equalsIgnoreCase("PostNet") ? " selected " : "") + ">PostNet</option>\n"
                + "\t\t\t\t<option value=\"UPCA\" " + (barType.equalsIgnoreCase("UPCA") ? " selected " : "") + ">UPCA</option>\n"
                + "\t\t\t\t<option value=\"RandomWeightUPCA\" " + (barType.equalsIgnoreCase("RandomWeightUPCA") ? " selected " : "") + ">RandomWeightUPCA</option>\n"
                + "\t\t\t</select>\n"
                + "</label>\n"
                + "             <br/> <label>Padding (in pixels):<input name=\"padding\"    value=\"" + (padding + "") + "\" /> </label>\n"
                + "             <br/> <label>Maximum Barcode Width(in pixels):<input name=\"barwidth\"    value=\"" + (generatedMaxW + "") + "\" /> </label>\n"
                + "             <br/> <label>Maximum Barcode height(in pixels):<input name=\"barheight\"    value=\"" + (generatedMaxH + "") + "\" /> </label>\n"
                + " <div style=\"height:30px;\"></div>"
                + "                <br/> <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"genbars\" value=\"GENERATE BARCODES\"    />\n"
                + "                </div>\n"
                + "            </form>\n"
                + "                        </div>\n"
                + "");


    }

    // Left-pads the code with zeros to at least four characters and an even length.
    public String padCode(String code) {
        // Padding happens in two steps. "7" first becomes "0007"; "12345" is already four or more
        // characters but has odd length, so it becomes "012345". "123" becomes "0123", which is
        // even, so the second step adds nothing.
        int length = stringLength(code);
        if (length < 4) {
            int missing = 4 - length;
            for (int i = 0; i < missing; i++) {
                code = "0" + code;
            }
        }
        if (stringLength(code) % 2 == 1) {
            code = "0" + code;
        }
        return code;
    }

    // Escapes text written into HTML attribute values.
    protected String escapeHtml(String value) {
        // String.valueOf turns a null argument into the text "null", so a null value never throws
        // here.
        String text = String.valueOf(value);
        StringBuilder escaped = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            // Only these five characters are replaced; every other character is copied unchanged.
            // Example: a"b becomes a&quot;b.
            switch (ch) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    @Override
    public String getServletInfo() {
        // This short description is what the container reports for the servlet.
        return "Bar code caller";
    }
}
