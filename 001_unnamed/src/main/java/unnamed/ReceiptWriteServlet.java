/*
 * Builds the HTML page for entering a payment receipt and streams it to the response through the
 * inherited BaseServlet write helpers, in page order: page chrome, title, a generated script
 * block, the receipt form and the footer. Every element id and generated JavaScript function name
 * carries the per-request prefix from getFormPrefix, and the client code finds its elements only
 * through those prefixed ids. The form posts to Sales_ReceiptWriteexec.jsp. The browser checks the
 * form with the generated Validate function before sending, and the generated response handler
 * then resets the form and offers the new receipt for printing.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The three URL patterns all map to this one servlet, so the page is served under each of these
 * paths.
 */
@WebServlet(name = "Sales_ReceiptWrite", urlPatterns = {"/Sales_ReceiptWrite", "/Sales_ReceiptWrite.jsp", "/Sales_ReceiptWrite.php"})
public class ReceiptWriteServlet extends BaseServlet {

    /**
     * Writes the page for entering a payment receipt.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void renderReceiptWrite(HttpServletRequest request, HttpServletResponse response , DatabaseConnection dbc , UserSession user) throws IOException {
        String eMsg = "";
        // The same prefix must be used in every id, selector and function name below, because the
        // generated script builds its lookups, such as key + 'Amount' or '#' + key +
        // 'receiptform', from this value.
        String key = getFormPrefix(request);
        PrintWriter out = response.getWriter();
        // Each helper writes into the same response in turn, so the order of these calls is the
        // order in which the parts appear in the page.
        writeHeader(request, response);
        writeMenu(request, response, user, dbc);
        
        writeSideMenu(request, response, user, dbc, "16", true);
        writeStyles(request, response);
        writeNavigation(request, response, user, dbc);
        
        writeHtml(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + user.getCompanyName() + ":::</span>Write Receipt</h1>\n");
        writeScripts(request, response, user);
        writeMessages(request, response, user);
         
        // Validate rejects an amount that filter() reduces to zero or less. When the BANK/POS
        // radio is checked it also requires the bank account, depositor and reference fields, then
        // returns the user's answer to a confirm dialog showing the currency symbol, amount and
        // customer. On document ready the MDI child holding the form gets a callresponseHandler
        // that forwards to the prefixed responseHandler. When processformStatusResponse3 reports
        // success, that handler resets the form, hides the bank panel, reads the new receipt id
        // from the val attribute of ReceiptID, opens it for printing and copies LD, CB and CL from
        // each UC element into cells 4 to 6 of the matching customer table row.
        writeHtml(out, " <script type=\"text/javascript\">\n"
                + "\t \n"
                + "\t function " + key + "Validate()\n"
                + "{\n"
+"if(filter($$$('"+key+"Amount'))<=0) {alert('Amount cannot be 0'); return false;}\n"
                + " if($$('"+key+"Poption_1').checked && $$$('"+key+"BankAccID')==\"\") {alert('Select the Bank Account ID by clicking on the select button');return false;}\n"
                + " \n"
                + " if($$('"+key+"Poption_1').checked && $$$('"+key+"BankDepositor')==\"\") {alert('Enter the name of the payer or depositor of the bank related transaction');return false;}\n"
                + " if($$('"+key+"Poption_1').checked && $$$('"+key+"RefNo')==\"\") {alert('Enter the Reference/Teller/Cheque number of the bank related transaction');return false;}\n"
                + " \n"
                + "\treturn confirm('About to execute  a PAYMENT RECEIPT Transaction of Amount: '+getcomboattr($$('"+key+"CurrencyID'),'valuesymbol')+' '+$$$('" + key + "Amount')"
                + "+'\\n for Customer:\\n ID: '"
                + "        +$$$('" + key + "CustomerID')+'\\n'"
                + "        +$('#"+key+"customerinfo >.keyname').text()+'\\n SHOULD I CONTINUE ?'"
                + "); \n"
                  + "  //return true;\n"
                  + " \n"
                   +"//formit($$('receiptform'));\n"
                + "}\n"
                + "$(document).ready(function(){\n"
                + "\n"
+"\n"
+ "\tchild=MDI.get($('#"+key+"receiptform'));\n"
+"\n"+ "///extend this popup with the function to avoid conflict\n\n"
                + "\t\tjQuery.extend(child, {\n"
                + "\t\t\t\t\t\tcallresponseHandler:function(x,y,z){\n"
                + "\t\t\t\t\t\t\t\t"+key+"responseHandler(x,y,z);\n"
                + "\t\t\t\t\t\t\t\t\t}\n"
                + "\t\t\t\t\t\n"
                + "\t\t\t\t\t\t\t});\n"
                + "\n"
                 + "\t});//end of document .ready\n"
                + "\t\t\t\t\n"
                + "function "+key+"responseHandler(data,target,dataType)\n"
                + "{\n"
                + "\t//alert(data);\n"
                + "\n"
                + "\tif(processformStatusResponse3(data, target))\n"
                + "\t{\n"
               + "\t$('#"+key+"receiptform').reset();\n"
                + "        $('#"+key+"bankinfodisplay').hide();\n"
                + "\t\tvar root = data.getElementsByTagName('ReceiptID').item(0);\t\n"
                + "\t\tnid=root.getAttribute('val');\t\t\t\t\t\t\t\t\t\t\t\n"
                + "try{"+key+"callprint(nid);\n"
                + "}catch(exception){}"
                + " $$('"+key+"LastUpdate').value=root.getAttribute('LastUpdate');\n"
                + "      var uss = data.getElementsByTagName('UC');\n"
                + "if(uss.length>0){"
                + "        var i=0;\n"
                + "        for (i=0;i<uss.length;i++)\n"
                + "        {\n"
                + "            var us=uss[i];\n"
                + "            var id_=us.getAttribute('I');\n"
                + "            var ld_=us.getAttribute('LD');\n"
                + "            var cb_=us.getAttribute('CB');\n"
                + "            var cl_=us.getAttribute('CL');\n"
                + "            var cbcl_=us.getAttribute('IDC');\n"
                + "             \n"
+"           try{ var ther=$('table.customerpoptable tr.R_'+id_).children();  ther.eq(4).text(ld_);ther.eq(5).removeClass('red').removeClass('green').addClass(cbcl_).text(cb_);ther.eq(6).text(cl_);}catch(exception){}\n"

                + "        }\n"
                + "}\n"
                
                + "      if($$('"+key+"customerinfo'))    $('#"+key+"customerinfo').html(''); \n"
                + "              showSuccesMsg($('#" + key + "receiptform').parent(),\"Receipt with ID: \"+nid+\"\\n Successfully Written <a onclick='"+key+"callprint(\"+nid+\"); return false;'>Open For Print </a>\");\n"
                + "\t}\n"
                + "\n"
                + "}\n"
                + "function "+key+"callprint(InvoiceID)\n"
                + "{\n"
                + "\tloadPrintPop(\"Sales_ReceiptPrinter.jsp?_pp=1&ID=\"+InvoiceID,\"Print Receipt:\"+InvoiceID);\n"
                + "}\n"
                + "");
        String receiptid = "";
        if (hasValue(receiptid)) {

            writeHtml(out, "//window.onload=function ()\n"
                    + "//{\n"
                    + "ReceiptID=" + receiptid + "  ;\n"
                    + "loadPrintPop(\"Sales_ReceiptPrinter.jsp?ID=\"+ReceiptID,\"PrintReceipt\");\n"
                    + "//}\n"
                    + " \n");

        }
        // Closes the script element that the generated script block opened, so all generated
        // functions are defined before the form that names them.
        writeHtml(out, "</script>    ");
        // The validator attribute names the generated Validate function, and the form id is the
        // one the ready handler passes to MDI.get and the response handler resets.
        writeHtml(out, "<form method=\"post\" responseMode=\"3\"  validator=\"" + key + "Validate\"  id=\"" + key + "receiptform\" style=\"text-align:right\" action=\"Sales_ReceiptWriteexec.jsp\" >\n");
        writeHiddenFields(request, response);
        // The TransDate field is written only when permission code 151 is granted; without it the
        // form sends no transaction date. The field is prefilled with the current date and time.
        if(hasPermission(request, response, user, dbc, "151", false, false))
        writeHtml(out, "              <label>Date/Time: \n"
                + "              <input title=\"Date/Time of Transaction. Note if specified date is not earlier than today it will be ignored in favour of today's date\" class=\"DateTimeControl\"  name=\"TransDate\" value=\"" + currentDateTime() + "\" type=\"text\"   />\n"
                + "                </label>\n");
        // The permission check for code 3 is passed as an argument instead of guarding the call,
        // so the picker is always written and only the passed flag varies.
        writeCustomerPickerSimple(out, user, dbc, key, hasPermission(request, response, user, dbc, "3", false, false), true, true);
        // Validate's confirm text reads the valuesymbol attribute of the selected option in the
        // prefixed CurrencyID combo.
        writeCurrencyTransaction(out, user, key);
                writeLocationSelect(out, user, key);
        // The Amount input id is the one Validate filters and checks. Changing the category
        // reloads the SubCategory select through getXML with the chosen CategoryID, then fires
        // combochange on it.
        writeHtml(out, "              <label>Amount: <span  id=\"" + key + "CustomerCurrency\" >&nbsp;</span>\n"
                + "              <input id=\"" + key + "Amount\" class=\"valid numeric\" errmsg=\"Enter The Amount in the Currency\" name=\"Amount\" type=\"text\"   />\n"
                + "                </label>\n"
+"                                          \n"
+"                <label>Category: <select name=\"CategoryID\" id=\""+key+"CategoryID\"\n"
+"  \n"
+"onchange=\"getXML('#"+key+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+key+"&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"+key+"SubCategoryID').combochange();});\"\n"
+"  >\n"
+"                   \n"
+"                   \n"
+"                   </select>\n");
                  writeCategoryCombo(out, key, 1);
                        // Both loads start after the same 250 ms delay, and the subcategory
                        // request names category 23 directly instead of waiting for the category
                        // combo to load. The two lists therefore arrive independently and can come
                        // back in either order. The closing label tag here ends the Category label
                        // opened above.
                        writeHtml(out, "                   <script>\n" +
"                                setTimeout( function () {         getXML('#" + key + "CategoryID','Fin_ExpensesCategorygetter.jsp?selected=23&scriptname=" + key + "','Fin_ExpensesCategoryCombo.xsl') }, 250 );\n" +
"\t\t\t\tsetTimeout( function () {\t    getXML('#" + key + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + key + "&CategoryID=23&selected=39','Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + key + "SubCategoryID').combochange();}); }, 250 );\n" +
"                                         </script>\n"+
"                    </label>\n"
+"\n"
+"<label>SubCategory\n"
+"<select name=\"SubCategoryID\" id=\""+key+"SubCategoryID\" ></select>\n"
       +"\n");
        writeCategoryCombo(out, key, 2);
        // The CASH radio (value 0) is checked by default and hides the bank panel, and the
        // BANK/POS radio (value 1) shows it. Validate tests the checked state of Poption_1, so the
        // bank fields are required only while BANK/POS is selected, whether the panel is visible
        // or not.
        writeHtml(out, "</label>\n"
                + "              \n"
                + "                <label>\n"
                + "                *Purpose(Max. 100 charcters)\n"
                + "                <textarea class=\"valid\" errmsg=\"Enter The Purpose of the receipt \"  name=\"Purpose\" rows=\"3\" style=\"width:80%;\" ></textarea>\n"
                + "              </label>\n"
                + "              <label>Optionally attach this receipt to an unpaid " + user.getInvoiceTerm() + " ( " + user.getInvoiceTerm() + "-ID): \n"
                + "              <input  class=\" numeric\" name=\"InvoiceID\" type=\"text\"   />\n"
                + "                </label>\n"
                + "             \n"
                + "                \n"
                + "                <hr class=\"clear\" width=\"100%\" />\n"
                + "                <p>\n"
                + "                  <span>Method of payment: \n"
                + "                    <input type=\"radio\" name=\"Poption\" value=\"0\" id=\"" + key + "Poption_0\"  checked=\"checked\"   onchange=\"toggleHide('" + key + "bankinfodisplay','')\"/>\n"
                + "                    CASH</span>\n"
                + "                  <span>\n"
                + "                    <input type=\"radio\" name=\"Poption\" value=\"1\" id=\"" + key + "Poption_1\"  onchange=\"toggleShow('" + key + "bankinfodisplay','')\"/>\n"
                + "                    BANK/POS</span>\n"
                + "                  \n"
                + "                </p>\n"
                + "                <p id=\"" + key + "bankinfodisplay\" style=\"display:none\">\n"
                + "                \n"
                + "                 <label>Bank Account:\n"
                +"               <input name=\"BankAccID\" class=\"PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"1\" altdata=\"#"+key+"bankaccinfo\"  type=\"text\" id=\""+key+"BankAccID\" readonly=\"readonly\" /></label>\n"
                + "                <span id=\""+key+"bankaccinfo\"></span>\n"
                + "                 <label>Bank Branch:\n"
                + "              <input name=\"BankBranch\" type=\"text\"  />\n"
                + "                </label>\n"
                  + "           <label>Date of Bank Transaction:"
                  +"");writeDatePicker(request, response, "BankDate", "-1", "");
        // The date picker written just before this call lands inside the open Date of Bank
        // Transaction label, which this string closes. The BankDepositor and RefNo ids must keep
        // the key prefix, because Validate looks them up by it.
        writeHtml(out, "                    </label>                 <label>Payer/Depositor:\n"
                 + "              <input name=\"BankDepositor\" type=\"text\" id=\"" + key + "BankDepositor\" />\n"
                 + "                </label>\n"
                + "                 <label>Transaction RefNo:\n"
                 + "              <input name=\"RefNo\" type=\"text\" id=\"" + key + "RefNo\" />\n"
                + "                </label>\n"
                   + "              \n"
                
                + "              \n"
                + "               </p>\n"
                + "\n"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n"
                + "");
        // The footer goes last, after the form has been closed.
        writeFooter(request, response, user, dbc);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        // The text is fixed and does not depend on the request.
        return "Servlet/Page Sales_ReceiptWrite";
    }

}
