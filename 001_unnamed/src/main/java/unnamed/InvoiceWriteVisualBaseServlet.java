/*
 * Writes the markup for a visual invoice or sale screen: a searchable gallery of available items,
 * a cart, totals, payment options, customer selection, Reset and Submit buttons, and finally a
 * script loader. Page-specific element IDs and handler names are prefixed with zidx, and the
 * isInvoice flag is exported to JavaScript first. Session settings and permissions decide which
 * parts appear: the barcode form, the VAT and discount fields, the payment fields and the walk-in
 * or registered customer choice. The script loaded at the end receives the prefix and the user ID.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Visual invoice writing page: item gallery + cart + finalize form.
 */

public class InvoiceWriteVisualBaseServlet extends InvoiceWritePage {

    /**
     * Writes only the body section; callers write the page header, sidebar and footer around it.
     * isInvoice switches the exported flag, the payment fields and the label on the final total.
     */
    @SneakyThrows
    public void renderVisualInvoice(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session, String zidx, boolean isInvoice){
        PrintWriter out = response.getWriter();
        // Declares a global JavaScript variable named by the prefix plus isinvoice, holding true
        // or false.
        writeHtml(out,"<script>var "+zidx+"isinvoice="+isInvoice+";</script>");

        // Opens the visual container, the gallery with its search box and scroll buttons, and the
        // cart. The search calls the prefixed searchitemsavaillable on each key-up, and on blur it
        // clears the box and calls it with an empty string.
        writeHtml(out, 
            "<link rel=\"stylesheet\" href=\"res/css/invoicevisual.css"+versionSuffix+"\">"
            + "<div id=\"visualinvoice\">\n"
            + "\n"
            + "<div id=\"gallery-container\" class=\" \">\n"
            + "\t<h4 class=\" backheader\">Items Avialable</h4>\n"
            + "\t<div id=\"gallery-div\"  tabindex=\"0\">\n"
            + "\t"
            + "\n"
            + "\t<ul id=\"gallery\" class=\"bxslider gallery ui-helper-reset ui-helper-clearfix\"></ul>\n"
            + "\t</div>\n"
            + "\n"
            + "\t<div class=\"pagenavigator\">\n"
            + "               <span class='itemsearch'>Search: <input class=\"search \" id=\""+zidx+"SearchByName\" onkeyup=\""+zidx+"searchitemsavaillable(this.value)\" onblur=\"this.value='';"+zidx+"searchitemsavaillable('')\" type=\"text\"/></span>"
            + "\t\t<button onclick=\"scrollToTop('gallery-div')\">Top</button>\t\n"
            + "\t\t<button onclick=\"scrollPageDown('gallery-div')\">PDw</button>\n"
            + "\t\t<button onclick=\"scrollPageUp('gallery-div')\">PUp</button>\n"
            + "\t\t<button onclick=\"scrollToBottom('gallery-div')\">Btm</button>\n"
            + "\t</div>\n"
            + "</div>\n"
            + "<div id=\"cart-container\" >\n"
            + "\t<h4 class=\"backheader\">Items In Cart</h4>\n"
            + "\t<div id=\"cart\" class=\" \">\n"
            + "\t\t"
            + "\n"
            + "\t\t<ul id=\"cart_gallery\" class=\"bxslider gallery ui-helper-reset ui-helper-clearfix\"></ul>\n"
            + "\t\t"
            + "\n"
            + "\t</div>\n"
            + "\t"
            + "\n"
            + "\t<div class=\"pagenavigator\">\n"
        );
        
        // The barcode form appears only when the BarcodeScanner setting is 1 and permission 53 is
        // held. Submitting passes both inputs to the prefixed selectsearchstockid and returns
        // false, so the browser does not post it. The camera scan image is added only when
        // sdiInterface is false.
        if(session.getSettingInt("BarcodeScanner")==1 && session.hasPermission("53")){
            writeHtml(out,"<form title='Enter Barcode or Stock-ID' class=\"noformitevent barcodeform\"  onsubmit=\""+zidx+"selectsearchstockid($$('"+zidx+"SearchStockID'),$$('"+zidx+"SearchStockID2')); return false;\">"
            + "BCD:<input class=\"barcodeinput novkeybaord\" id=\""+zidx+"SearchStockID\" type=\"text\" class=\"submitonenter\"/>"
                + (!session.sdiInterface?"<img src=\"res/images/scan.png\" style=\"height: 25px; vertical-align: middle;\" onclick=\"scanmobilebarcode('"+zidx+"SearchStockID')\"/>":"")
            + "  SID:<input class=\"barcodeinput novkeybaord\" id=\""+zidx+"SearchStockID2\" type=\"text\"/>"
            + "<input type='submit' class='hide2' value='Go' />"
            + "</form>");
        }
        // Closes the cart navigator and opens the cart details and totals blocks that the currency
        // fields and labels below fill.
        writeHtml(out,
            "\t<button  onclick=\"scrollToTop('cart')\">Top</button>"
            + "\t\n"
            + "\t<button  onclick=\"scrollPageDown('cart')\">PDw</button>\n"
            + "\t<button  onclick=\"scrollPageUp('cart')\">PUp</button>\n"
            + "\t<button  onclick=\"scrollToBottom('cart')\">Btm</button>\n"
            + "\t</div>\n"
            + "\t"
            + "\n"
            + "    <div id=\"cart_details\" >\n"
            + "\t\t"
            + "\n"
            + "\t\t<div class=\"cart_totals\">\n"
        );

        // Currency and rate fields are written inside the totals block, ahead of the total labels.
        writeCurrencyTransaction(out, session, zidx);
        writeGcRateDefault(out, session, zidx);
        
        String paymentStyle = "";
        // Payment fields are hidden for non-invoice use or when CustomersMakePayments is 0; with
        // isInvoice true and that setting 1, the style stays empty.
        if(!isInvoice||session.getCustomersMakePayments()==0){
            paymentStyle = "display:none";
        }
        // All totals start at 0. VAT is hidden when TaxEnabled is 0, and the discount inputs are
        // hidden when CustomersGetDiscount is 0 or permission 42 is missing; leaving either
        // discount input calls calcTotal_Vat. The CSH and BNK/POS radios toggle the bank account
        // field, whose ID defaults to 1.
        writeHtml(out,
	 "<label class='right'>Total Qty: <span id=\""+zidx+"carttqty\" class=\"bold2\">0</span> </label>"
	+"<label class='right'>Gross Total: <span class=\""+zidx+"CustomerCurrency\">&nbsp;</span> <span id=\""+zidx+"GTotal\" class=\"bold2\">0</span></label>"
	+"<label class='right' style=\""+(session.getSettingInt("TaxEnabled")==0?"display:none;":"")+"\">VAT: <span class=\""+zidx+"CustomerCurrency\">&nbsp;</span> <span id=\""+zidx+"VAT\" class=\"bold2\">0</span></label>"
	+"<label class='right' style=\""+((session.getCustomersGetDiscount()==0||!session.hasPermission("42"))?"display:none;":"")+"\">Discount: "
	+" <input  name=\"Discount\"   class=\"discount numeric1\"  id=\""+zidx+"Discount\"  value=\"\" onblur=\""+zidx+"calcTotal_Vat()\"  title=\"Enter the amount to discount\" />"
	+"<input  id=\""+zidx+"DiscountPercent\" class=\"numeric\" onblur=\""+zidx+"calcTotal_Vat()\"  maxlength=\"4\" style=\"max-width:20px;margin-right:0;margin-left:2px;\" title=\"Enter the percentage to discount\"/>%</label>"
	+"<label class='right' >"+(isInvoice?"To Pay":"Total")+": <span class=\""+zidx+"CustomerCurrency\">&nbsp;</span> <span id=\""+zidx+"topay\" class=\"bold2\">0</span></label>"
	+"<label class='right' style='"+paymentStyle+"'>Amount Paid: <span class=\""+zidx+"CustomerCurrency\">&nbsp;</span><input class='amountpaid numeric'  id=\""+zidx+"Paid\" value='0'/>  </label>"
	+"\t\t\t\n"
	+"              <div class=\"paymentinfo\" style='"+paymentStyle+"'>"
        +"                <p class=\"formitem\" >\n"
        +"                  <span style=\"padding-left:2px;\">  "
        +"                     <input style=\"margin:0;\" type=\"radio\" name=\"Poption_"+zidx+"\" value=\"0\" id=\""+zidx+"Poption_0\"  checked=\"checked\" onchange=\"$('#"+zidx+"BankInfo').toggle();\"   />\n"
        +"                    CSH</span>\n"
        +"                  <span style=\"padding-left:10px;\">\n"
        +"                    <input style=\"margin:0;\" type=\"radio\" name=\"Poption_"+zidx+"\" value=\"1\" id=\""+zidx+"Poption_1\" onchange=\"$('#"+zidx+"BankInfo').toggle();\"  />\n"
        +"                    BNK/POS</span>\n"
        +"              <span style=\" display:none;\" id='"+zidx+"BankInfo'>BID:<input style=\"width:30px;\" name=\"BankAccID\" class=\"PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"0\"  type=\"text\" id=\""+zidx+"BankAccID\" readonly=\"readonly\" value=\"1\" /></span>"
        +"                </p>\n"
        +"               </div>\n"
        +"\t\t</div>\n"
        +"  <div class=\"customerinfo_container\">"
        +"\t<div class=\"customerinfo\">");

        // Permission 3 is read once and used both for canshowcust and as an argument to
        // writeCustomerForm.
        boolean crcust = session.hasPermission("3");

        // With walk-in customers on, a Walk-In/Reg. radio pair is written. When
        // UseDefaultRegisteredCustomer is 0, Walk-In comes first and is checked; otherwise Reg.
        // comes first and carries the checked attribute. Each radio resets the customer form and
        // switches between the new-customer fields and the customer info label.
        if(session.getSettingInt("UseWalkinCustomer") == 1){
            if(session.getSettingInt("UseDefaultRegisteredCustomer") == 0){
                writeHtml(out, "<p>"
                        +"Type:"
                        +"<span><input type=\"radio\" id=\""+ zidx +"customertype0\" checked name=\"customertype_"+ zidx +"\" value=\"0\" onchange=\""+ zidx +"resetform_customerchange();$('#"+ zidx +"customerinfolabel').hide();$('#"+ zidx +"NewCustomer').show();\"/>Walk-In</span>"
                                        + " &nbsp;&nbsp;&nbsp;&nbsp; "    
                        + "<span><input type=\"radio\" id=\""+ zidx +"customertype1\" name=\"customertype_"+ zidx +"\"  value=\"1\" onchange=\""+ zidx +"resetform_customerchange(); $('#"+ zidx +"NewCustomer').hide();$('#"+ zidx +"customerinfolabel').show();\"/>Reg.</span>"
                        + " </p>"
                );
            }else{
                writeHtml(out,"<p>Type:"
                    + "<span><input type=\"radio\" id=\""+zidx+"customertype1\" name=\"customertype_"+zidx+"\" checked value=\"1\" onchange=\""+zidx+"resetform_customerchange();  $('#"+zidx+"NewCustomer').hide();$('#"+zidx+"customerinfolabel').show();\"/>Reg.</span>"
                    + " &nbsp;&nbsp;&nbsp;&nbsp; "
                    + "<span><input type=\"radio\" id=\""+zidx+"customertype0\" checked1 name=\"customertype_"+zidx+"\" value=\"0\" onchange=\""+zidx+"resetform_customerchange();$('#"+zidx+"customerinfolabel').hide();$('#"+zidx+"NewCustomer').show();\"/>Walk-In</span> "
                    + " </p>"

                );
            }
        }else{
            // Without walk-in customers, hidden inputs fix the type to registered (1) and send an
            // empty NewCustomerName, so the form carries both fields in every configuration.
            writeHtml(out,"<input id=\""+zidx+"customertype1\"  type=\"hidden\" checked  name=\"customertype_"+zidx+"\" value=\"1\"/>"
            + "<input type=\"hidden\" id=\""+zidx+"NewCustomerName\" name=\"NewCustomerName\" value=\"\" />"
            );
        }

        // The new-customer fields start hidden when the registered customer is the default,
        // matching the radio checked above. The name is prefilled from DefaultWalkinCustomerName.
        if(session.getSettingInt("UseWalkinCustomer")==1){
            writeHtml(out,
                "<div class=\"right\" id=\""+ zidx +"NewCustomer\" style=\"text-align:right;"+(session.getSettingInt("UseDefaultRegisteredCustomer") == 1?"display:none;":"")+"\" >"
                +"<label class=\"formitem \">Name:<input style='width:100px' class=\"valid \" id=\""+ zidx +"NewCustomerName\" name=\"NewCustomerName\" value=\""+ session.getSettingText("DefaultWalkinCustomerName") +"\"/></label>"
                +"<label class=\"formitem \">Address:<input class=\"\" style='width:100px' id=\""+ zidx +"NewCustomerAddress\" name=\"NewCustomerAddress\"  /></label>"
                +"<label class=\"formitem \">Mobile No.:<input class=\"\" style='width:100px' id=\""+ zidx +"NewCustomerMobile\" name=\"NewCustomerMobile\" /></label>"
                +"</div>"
            );
        }

        // canshowcust ends true only when UseDefaultRegisteredCustomer is 0, permission 3 is held
        // and UseWalkinCustomer is 1. For example, walk-in 1, default 0 and the permission held
        // gives true, while walk-in 0 gives false whatever else holds.
        boolean canshowcust = false;
        if(session.getSettingInt("UseDefaultRegisteredCustomer") == 0 && crcust){
            canshowcust = true;
        }
        if(!crcust || session.getSettingInt("UseWalkinCustomer") == 0){
            canshowcust = false;
        }
        // The prefixed resetform_customerchange call is passed as a JavaScript string, so customer
        // changes in that form trigger the same reset as the radios.
        this.writeCustomerForm(out, session, db, zidx, crcust, true, true, zidx+"resetform_customerchange();",false, canshowcust, "");
        writeHtml(out, "</div>\n"
            + "\t\t"
            + "\n"
            + "\t<div class=\"finalize\">\n");

        // Reset calls the prefixed resetform with 0, and SUBMIT calls the prefixed Validate. The
        // markup then closes the finalize block and the enclosing containers.
        writeHtml(out, "\t\t\t<button class='Button' onclick='"+zidx+"resetform(0)'>Reset</button>\t\n"
            +"\t\t\t<button class='submit Button' onclick=\""+zidx+"Validate()\">SUBMIT</button>\n"
            +"\t</div>\n"
            + "</div>\n"
            + "</div>");

        writeHtml(out,
            "</div>\n"
            + "</div>");

            // Loads WriteInvoiceVisual.jsp under the prefix plus invoiceform, passing the user ID
            // and, as scriptname, the same prefix used in the element IDs and handlers above.
            writeHtml(out,"                 <script type=\"text/javascript\">\n"
            + "\tloadJavascript(\""+zidx+"invoiceform\",\"WriteInvoiceVisual.jsp"+versionSuffix+"&scriptname="+zidx+"&uid="+session.getUserId()+"\");\n"
            + "\t\t\t\t  </script> \n");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoiceWriteVisualBase";
    }
}
