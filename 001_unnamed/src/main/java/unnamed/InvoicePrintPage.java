/*
 * Renders a transaction printout as an HTML page written to a PrintWriter. renderPage copies the
 * printout's values into an optional XmlTemplate, then writes the head, print styles, scripts and
 * company header, and calls renderCustomerSection for the customer and transaction tables. It
 * leaves the maincontentdiv, Wrapper and Container divs open, so renderPageEnd must follow to
 * close them, add signatures, authenticity codes, the footer and any client script, and end the
 * document. The buildAuthCode methods produce the strings that renderBarcodeAuth and
 * renderQrAuthCode encode, and renderReportFields turns ColumnDef lists into rows whose values can
 * be edited in place.
 */
package unnamed;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

/**
 * Extends BaseServlet and relies on its helpers: write, getParameter, hasText, readFileText,
 * formatDecimal, formatDateTime, versionSuffix and others. The camel-case wrappers near the end
 * map other method names onto the render methods in this class.
 */
public class InvoicePrintPage extends BaseServlet {

    /**
     * Work runs in a fixed order: XML template, reprint logging, head and styles selected by PL,
     * client stylesheets, watermark, scripts, body header, then the customer section. The method
     * returns with maincontentdiv still open. The parameters are plain strings and already
     * formatted, apart from balance, PL and CurrencyID, and they are written into the HTML as
     * given.
     */
    protected void renderPage(java.io.PrintWriter cout, UserSession session, javax.servlet.http.HttpServletRequest request, DatabaseConnection dbc,
            String title, String logedinstaffloc, String logedinstaffloc_phone,
            String logedinstaffloc_addr, String logedinstaffname,
            String LastName, String FirstName,
            String CompanyName, String PhoneNumber,
            String address, String DateTime, String UniverCustID,
            String custIdLabel, String custNameLabel, String custCompanyLabel,
            double balance, String InternalVerifyCode, String CurrencyWord, String TranID, String TranAutoID, int PL, int CurrencyID, String DateTimeWritten, List<ColumnDef> customfieldsdefs, List<ColumnDef> TransCustomFieldsdefs, boolean edit, XmlTemplate xmlt) {
        // Any exception thrown while the template is filled is printed to standard output and then
        // swallowed. HTML rendering therefore goes on, and the template may be left only partly
        // filled.
        try {
            if (xmlt != null) {
                // The transaction values go into the "transactioninfo" section in the order
                // written here. The section is looked up again for each element.
                xmlt.appendChild(xmlt.getSection("transactioninfo"), xmlt.createElement("Title", title));
                xmlt.appendChild(xmlt.getSection("transactioninfo"), xmlt.createElement("ID", TranID));
                // The date is passed through formatDateTime, the same as the HTML Date row, so the
                // XML and the page show the same text.
                xmlt.appendChild(xmlt.getSection("transactioninfo"), xmlt.createElement("DateTime", formatDateTime(DateTime)));
                xmlt.appendChild(xmlt.getSection("transactioninfo"), xmlt.createElement("DateTimeWritten",  DateTimeWritten));
                // The currency id becomes text by concatenation, so CurrencyID 3 gives the element
                // value "3".
                xmlt.appendChild(xmlt.getSection("transactioninfo"), xmlt.createElement("Currency", CurrencyID + ""));
                xmlt.appendChild(xmlt.getSection("transactioninfo"), xmlt.createElement("CurrencyWord", CurrencyWord));
                if (TransCustomFieldsdefs != null) {

                    // Each transaction custom field becomes an element named after ColumnDef.name
                    // and holding its value. A null list adds nothing.
                    ListIterator itra2 = TransCustomFieldsdefs.listIterator();
                    while (itra2.hasNext()) {
                        ColumnDef colval = (ColumnDef) itra2.next();
                        xmlt.appendChild(xmlt.getSection("transactioninfo"), xmlt.createElement(colval.name, colval.value));

                    }
                }

                xmlt.appendChild(xmlt.getSection("customerinfo"), xmlt.createElement("ID", UniverCustID));
                // First and last names are joined with a single space, so two empty names still
                // produce " ".
                xmlt.appendChild(xmlt.getSection("customerinfo"), xmlt.createElement("ContactName", FirstName + " " + LastName));
                xmlt.appendChild(xmlt.getSection("customerinfo"), xmlt.createElement("CompanyName", CompanyName));
                xmlt.appendChild(xmlt.getSection("customerinfo"), xmlt.createElement("PhoneNumber", PhoneNumber));
                xmlt.appendChild(xmlt.getSection("customerinfo"), xmlt.createElement("Address", address));

                // The balance is not formatted here, unlike the HTML row. With symbol "$" and
                // balance 12.5, the element reads "$ 12.5".
                xmlt.appendChild(xmlt.getSection("customerinfo"), xmlt.createElement("CurrentBalance", session.getCurrencySymbol() + " " + balance + ""));

                if (customfieldsdefs != null) {

                    ListIterator itra2 = customfieldsdefs.listIterator();
                    while (itra2.hasNext()) {
                        ColumnDef colval = (ColumnDef) itra2.next();
                        xmlt.appendChild(xmlt.getSection("customerinfo"), xmlt.createElement(colval.name, colval.value));

                    }
                }

                // UserID carries InternalVerifyCode, the same value the HTML shows in the staff ID
                // row.
                xmlt.appendChild(xmlt.getSection("staffinfo"), xmlt.createElement("UserID", InternalVerifyCode));
                xmlt.appendChild(xmlt.getSection("staffinfo"), xmlt.createElement("Name", logedinstaffname));
                xmlt.appendChild(xmlt.getSection("staffinfo"), xmlt.createElement("Location", logedinstaffloc));
                xmlt.appendChild(xmlt.getSection("staffinfo"), xmlt.createElement("LocationPhoneNumber", logedinstaffloc_phone));
                xmlt.appendChild(xmlt.getSection("staffinfo"), xmlt.createElement("LocationAddress", logedinstaffloc_addr));
            }

        } catch (Exception e) {
            e.printStackTrace(System.out);
        }


        // An activity entry is logged only when the rto parameter has text and
        // LogShowReopenedPrintouts is 1. For title "Invoice" and TranID "42", the subject is
        // "RE-Opened Invoice with ID:42 For View/Print".
        if (hasText(getParameter(request, "rto")) && session.getIntSetting("LogShowReopenedPrintouts") == 1) {
            String ticketsubject = "RE-Opened " + title + " with ID:" + TranID + " For View/Print";
            logActivity(request, session, dbc, ticketsubject);
        }
        // versionSuffix is appended to every local resource URL written from here on.
        write(cout,
                " <!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"
                + "<html xml:lang=\"en\" lang=\"en\" xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n"
                + "\t<title>  " + session.getCompanyName() + " ::: " + title + "</title>\n"
                + "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=yes\">\n"
                + "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n"
                + "<meta name=\"HandheldFriendly\" content=\"true\">"
                + "<link href=\"res/css/invoice.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\"  media=\"all\"/>\n");


        // PL 1 selects the line-printer stylesheet, and any other value takes the default branch
        // with the normal printer stylesheet.
        switch (PL) {
            case 1:

                write(cout, "<link href=\"res/css/print_line_pos.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\"  media=\"print\"/>\n");
                // Font size and width come from the session. Size 10 with width 3 gives "*
                // {font-size:10px;max-width:3in !important;}", and the advert footer is shrunk to
                // 70%.
                write(cout, "<style media=\"print\">* {font-size:" + session.getPosFontSize() + "px;" + "max-width:" + session.getLinePrinterWidth() + "in !important;" + "}"
                        + ".applicationadvert{ font-size:70% !important;"
                        + "}"
                        + "</style>");
                break;
            default:
                 write(cout, "<link href=\"res/css/printinvoice.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\"  media=\"print\"/>\n");
                 // The normal printer's page size is read in inches and used only for the
                 // print-media override below.
                 float PageWidth=session.getNormalPrinterWidth();
                 float PageHeight=session.getNormalPrinterHeight();
                 
                 // The override is written only when the width is above 0, and the height goes
                 // into the same block. Width 8.5 with height 11 gives a #Container width and a
                 // #Wrapper min-height built with formatDecimal to 2 places, each followed by
                 // "in".
                 if(PageWidth>0)write(cout, "<style media=\"print\"> #Container{margin:0 auto; text-align:center; float:none;width:"+formatDecimal(PageWidth,2) + "in !important;"+"}"
                         + "#Wrapper{"
                         + " min-height:"+formatDecimal(PageHeight,2) + "in !important;"
                         + "}"
                         + "</style>");
        }

        // all.css and print.css are read from ClientResPath/ClientRes on every request and
        // inlined. They come after the bundled stylesheets, so on equal specificity their rules
        // override those.
        write(cout, "<style media=\"all\"> " + readFileText(session.context.getValue("ClientResPath") + "/ClientRes/" + "all.css") + "</style>");
        write(cout, "<style media=\"print\"> " + readFileText(session.context.getValue("ClientResPath") + "/ClientRes/" + "print.css") + "</style>");

        // Holds the inline style for the Wrapper div. It stays empty unless watermark printing is
        // set to 1.
        String dynecss1="";
        if (session.getPrintWaterMark() == 1) {
            String wWaterMark="watermark.png";
            // Demo sessions use a separate file name, so the demo image and the normal image never
            // overwrite each other.
            if(session.isDemo())wWaterMark="watermark2.png";
            File wWatermark = new File(session.context.getValue("ClientResPath") + "/ClientRes/"+wWaterMark);
            // create the watermark image when the resource folder exists but the image does not
            if (!wWatermark.exists() && wWatermark.getParentFile().exists()) {
                // The image is generated only on first use. Once the file exists, later requests
                // reuse it. When the ClientRes folder itself is missing, nothing is created, but
                // the CSS below still points at the image.
                createWatermark(session, wWatermark);
            }
            wWatermark = null;

            // The n query value is the company name's hashCode, so the URL differs between company
            // names in most cases.
            dynecss1="background-image:url(getClientRes?ID="+wWaterMark+"&n="+session.getCompanyName().hashCode()+");";
        }
        
        // Each flag is set when its parameter is present at all, even with an empty value.
        boolean PrintPreview = false, PrintPreview2 = false;

        if ((getParameter(request, "_pp") != null)) {
            PrintPreview = true;
        }
        if ((getParameter(request, "_pp2")!= null)) {
            PrintPreview2 = true;
        }

        // The jQuery UI theme stylesheet path is built from moduleVersion and the session's UI
        // theme.
        write(cout, "\n"
                + "<link rel=\"SHORTCUT ICON\" href=\"favicon.ico\" />\n"
               +" <link rel='stylesheet' type='text/css' href='res/js/jquery_ui_"+moduleVersion+"/"+session.getUiTheme()+"/jquery-ui.min.css"+versionSuffix+"' />\n"
                
                + "<link href=\"res/css/keyboard.css" + versionSuffix + "\" rel=\"stylesheet\"  />\n");
                // Debug mode and the app client load each script file on its own; other sessions
                // load a single combined script instead.
                if(session.debugMode || session.usingAppClient){
                            write(cout,"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-"+componentVersion+".min.js"+versionSuffix+"\"></script>\n"
                              +"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery.cookie.js"+versionSuffix+"\"></script>"
                            +" <script type='text/javascript' src='res/js/jquery_ui_"+moduleVersion+"/jquery-ui.min.js"+versionSuffix+"'></script>\n"

                            +"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-ui-timepicker-addon.js"+versionSuffix+"\"></script>"
                            +"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/moment.min.js"+versionSuffix+"\"></script>"
                            +"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery.keyboard.js"+versionSuffix+"\"></script>"
                            +"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/utils_c.js"+versionSuffix+"\"></script>\n"
                            +"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery_overides.js"+versionSuffix+"\"></script>\n");

                }else{
                                // The combined script URL carries versionSuffix and then appid set
                                // to revision.
                                write(cout,"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/corejsprinter.jsp"+versionSuffix+"&appid="+revision+"\"></script>");
                }
                
                
                // usevirtualkeybaord is true only when _usevkey is exactly "1". For PL 1 the ready
                // handler moves the transaction table above the customer table, and it transposes
                // the SalesItems table when one exists.
                write(cout,                   
                "\n<script type=\"text/javascript\">\nvar usevirtualkeybaord="+(("1".equals(getParameterOrEmpty(request, "_usevkey"))) ? "true" : "false")+";\n"
               +"var otherverifycodesdata='';\n"

                + "$(document).ready(function(){\n"
                
              + "if(otherverifycodesdata!='')$('#otherverifycodes').text(otherverifycodesdata);\n"  
              +( (PL == 1)?("$('#transactioninfot').insertBefore('#customerinfot');\n"
               +"   if(document.getElementById('SalesItems')) transposetableSalesitems('SalesItems');\n"):"")
                +"\n"

                +"\n");

                // print preview opens the print dialog on its own after a short delay
                if (PrintPreview && session.getAutoPrint() == 1 && !PrintPreview2 && !session.usingAppClient) {
                    // The print dialog opens after 2000 ms only when _pp is present, AutoPrint is
                    // 1, _pp2 is absent and the session is not the app client.
                    write(cout, "\nsetTimeout( function () { printFrame();\n},2000 );");
                }

                // printFrame either prints an XSLT transform of xmldata, computed once and cached
                // in customprintdata, in a new window, or prints this window. The lines that
                // remove print links and close afterwards are emitted only when rto is empty and
                // LogShowReopenedPrintouts is 1. The close waits 5000 ms in the app client and
                // 3000 ms otherwise. The top print link is shown unless the session is writable,
                // has the printer switch enabled and is not the app client. changeprinter strips
                // PL=1 or PL=0 from the URL and appends &PL=t.
                write(cout,
                "\ninitdate_datetimecontrols($('#maincontentdiv'));\n"
                + "});\n"
                + "\n"
                
                +"function getContent()\n"
                        + "{\n"
                        + "return ''"
                        + "       + $$('maincontentdiv').innerHTML;"
                        + "  }\n"
                +"var staticurlsuffixe='';"
                +"var customtemplate=false;"
                + "var customtemplatedone=false;"
                + "var customprintdata='';"
                + "function printFrame()\n"
                        + "{\n"
                        + " if(customtemplate){"
                        + "if(!customtemplatedone){ customprintdata=transformXMLStrings(xsltpath, xmldata);customtemplatedone=true;}"
                        + "              var printPreview = window.open('about:blank', 'print_preview');\n"
                        + " printPreview.document.open();"
                        + "printPreview.document.write(customprintdata);"
                        + "printPreview.document.close();"
                        + "              printPreview.print();\n"
                        + "              printPreview.close();\n"
                        + "}else{"
                        + ((hasText(getParameter(request, "rto")) || (session.getIntSetting("LogShowReopenedPrintouts") != 1)) ? "" : "$('.printlink').remove();\n")
                        + "    window.focus();\n"
                        + "    window.print();\n"
                        + ((hasText(getParameter(request, "rto")) || (session.getIntSetting("LogShowReopenedPrintouts") != 1)) ? "" : "setTimeout( function () {" + ((session.readOnly || session.usingAppClient) ? " window.close();" : " top.MDI.get(top.$('#" + escapeJsString(getParameter(request, "hookid")) + "')).unload();") + "}, " + ((session.usingAppClient?"5000":"3000") )+ " );")
                        + "}"
                        + "return false;\n"
                        + "}\n"
                        + "</script>\n"
                        + "\n"
                + " \n"
                + "\n"
                + "</head>\n"
                + "<body >\n"
                + "<div id=\"Container\"  >\n"


                +((!session.readOnly && session.isPrinterSwitchEnabled() && !session.usingAppClient) ? "" : "\t <div class=\"right  hideonprint printlink\" style=\"margin-top: 10px; margin-bottom: 10px;\"><a href=\"#\" onclick=\"printFrame()\"><img src=\"res/images/print.gif\" alt=\" \" /> Print</a></div>\n")+
                        ( (!session.isPrinterSwitchEnabled()) ? "" :
                                 "\t <div class=\"right  hideonprint printlink\"><script>function changeprinter(t){var str=document.location+' ';str=str.replace('PL=1','');str=str.replace('PL=0','');str=str+'&PL='+t;document.location=str;return false;}</script>"+
                                            (( (xmlt != null) )?"":(PL==0 ? "<a href=\"#\" onclick=\"changeprinter(1); return false;\">Switch to POS-Printer</a>" : "<a href=\"#\" onclick=\" changeprinter(0);return false;\">Switch to Common-Printer</a>")+ "</div>\n")
                        )
                +"   <div id=\"Wrapper\" style=\""+dynecss1+"\">\n"
                
                         + ((session.isDemo())?"  <div id=\"demowatermark\">THIS IS FOR DEMO PURPOSE ONLY <br/>DO NOT ACCEPT IT!!!</div>\n":"")
                        + ((hasText(getParameter(request, "rto")) && (session.getIntSetting("LogShowReopenedPrintouts") == 1)) ? "  <div id=\"reprintwatermark\">RE-PRINTED</div>\n" : "")
                        + ((session.getShowCompanyHeader() == 1) ? ("  <div class=\"companyheader\">\n    \t"
                        + "<table class=\"borderless\" width=\"100%\">\n          <tr>\n") : "   <div class=\"companyheader companyheader2\" style=\" height:" + session.getNoPrintHeaderOffset() + "in;\">\n" + "  </div>\n"));
                // The company header table is written only when ShowCompanyHeader is 1. Otherwise
                // the blank spacer div written just above reserves NoPrintHeaderOffset inches
                // instead.
                if (session.getShowCompanyHeader() == 1) {
                    // The name cell takes the full width, or 89% when a logo cell sits beside it.
                    String lpsty = "100%", lpsty2 = "text-align:center;";

                    if (session.getShowLogo() == 1) {
                        lpsty = "89%";
                        lpsty2 = "text-align:center;";
                    }

                    write(cout, "            <td  class=\"left2 printheadercname\" style=\"width:" + lpsty + ";" + lpsty2 + "\">\n");
                    write(cout, "    \t\n");
                    write(cout, "        <h1 class=\"boldheader\">  " + session.getCompanyName() + " </h1>\n");
                    // The location header replaces the slogan and address. Its phone part is added
                    // only when the phone has text, so a location "Main" with phone "555" reads
                    // "Main (Tel:555)".
                    if (session.getShowLocationHeader() == 1) {
                        write(cout, "         <h2 class=\"locationname\" style=\"font-style:italic;margin: 0pt;\">" + logedinstaffloc + ((hasText(logedinstaffloc_phone) ? (" (Tel:" + logedinstaffloc_phone + ")") : "")) + " </h2>\n");
                        write(cout, "         <h3 class=\"locationaddress\" style=\"font-style:italic;margin: 0pt;\">" + logedinstaffloc_addr + " </h3>\n");
                    } else {
                        if (hasText(session.getSlogan())) {
                            write(cout, "  <h3 class=\"coyslogan\">( " + session.getSlogan() + " )</h3> ");
                        }

                        // In PL 0 the address sits inside the name cell. PL 1 puts it on its own
                        // row below, and any other PL value prints no address.
                        if (PL == 0) {
                            renderCompanyAddress(cout, session);
                        }


                    }
                    write(cout, "        </td>\n");
                    if (session.getShowLogo() == 1) {
                        write(cout, "          <td  class=\"right2 printheaderlogo\" style=\"width:" + (((session.getShowLogo() == 1)) ? "10%" : "0") + "\">\n    \t\n    \t<img style=\"margin:0; padding:0\" src=\"getClientRes?ID=" + session.getLogoFile() + "\"  class=\"comppic \" alt=\" \"  /> ");
                        write(cout, "            </td>\n");
                    }
                    write(cout, "        </tr>\n");


                    // This full-width row spans both the name cell and the logo cell.
                    if (PL == 1 && session.getShowLocationHeader()==0) {
                        write(cout, "<tr><td colspan='2' style='text-align:center;'>");
                        renderCompanyAddress(cout, session);
                        write(cout, "</td></tr>");
                    }

                    write(cout, "      </table>\n  </div>\n");
                }

                // Opened here and closed by the first write in renderPageEnd. The customer and
                // transaction tables written next sit inside it.
                write(cout, "<div id=\"maincontentdiv\">");
                // The location fields and the template are not passed on. The customer section
                // uses only the values it prints.
                renderCustomerSection(cout, session, request, dbc, title, logedinstaffname, LastName, FirstName, CompanyName, PhoneNumber, address, DateTime, UniverCustID, custIdLabel, custNameLabel, custCompanyLabel, balance, InternalVerifyCode, CurrencyWord, TranID, TranAutoID, PL, CurrencyID, DateTimeWritten, customfieldsdefs, TransCustomFieldsdefs, edit);
    }

    /**
     * With PL 0 the customer table (63%) and the transaction table (35%) sit side by side in one
     * outer table. Other PL values write the two tables one after the other, without the wrapper.
     */
    protected void renderCustomerSection(java.io.PrintWriter cout, UserSession session, javax.servlet.http.HttpServletRequest request, DatabaseConnection dbc,
            String title, String logedinstaffname,
            String LastName, String FirstName,
            String CompanyName, String PhoneNumber,
            String address, String DateTime, String UniverCustID,
            String custIdLabel, String custNameLabel, String custCompanyLabel,
            double balance, String InternalVerifyCode, String CurrencyWord, String TranID, String TranAutoID, int PL, int CurrencyID, String DateTimeWritten, List<ColumnDef> customfieldsdefs, List<ColumnDef> TransCustomFieldsdefs, boolean edit) {
        write(cout, " "
                + (PL == 0 ? "    <div class=\"clear customer_id_info\" style=\"width:100%;  \">\n    \n    <table  width=\"100%\">\n          <tr>\n            <td  class=\"left2 left3\""
                        + "style=\"width:63%;border: 0 none;\">\n      \n" : ""));

        // When ShowCustomerInfoOnPrintout is 0, the customer table stays visible on screen but
        // gets the hideonprint class.
        write(cout, "        <table id=\"customerinfot\" class=\"" + ((session.getIntSetting("ShowCustomerInfoOnPrintout") == 0) ? "hideonprint" : "") + "\" cellpadding=\"0\"  cellspacing=\"0\">\n"
                + "         \n");
        // The customer ID row is skipped when UniverCustID is "0". Because equals is called on it,
        // UniverCustID must not be null.
        if (!UniverCustID.equals("0")) {
            write(cout, "          <tr>\n            <td  class=\"right3\"   >" + custIdLabel + " ID:</td>\n");
            write(cout, "            <td class=\"left3 b\" >" + UniverCustID + "</td>\n");
            write(cout, "          </tr>\n");
        }
        write(cout, "           <tr>\n            <td class=\"right3\" >" + custNameLabel + ":</td>\n");
        write(cout, "            <td class=\"left3 b\" >" + FirstName + " " + LastName + " </td>\n");
        write(cout, "          </tr>\n");

        // The phone row appears only when PhoneNumber has text. Unlike the company and address
        // rows, it is shown for every PL.
        if (hasText(PhoneNumber)) {
            write(cout, "          <tr>\n            <td class=\"right3\" >" + "Phone Number" + ":</td>\n");
            write(cout, "            <td class=\"left3 b\" >" + PhoneNumber + "</td>\n");
            write(cout, "          </tr>\n");
        }
        if (PL != 1) {
            // The company row is omitted when it repeats the last name ignoring case. CompanyName
            // "SMITH" with LastName "Smith" prints no company row. Company and address are both
            // left out for PL 1.
            if (hasText(CompanyName) && !CompanyName.equalsIgnoreCase(LastName)) {
                write(cout, "           <tr>\n            <td class=\"right3\" >" + custCompanyLabel + ":</td>\n");
                write(cout, "            <td class=\"left3 b\" >" + CompanyName + "</td>\n");
                write(cout, "          </tr>\n");
            }

            if (hasText(address)) {
                write(cout, "          <tr>\n            <td class=\"right3\" >" + "Address" + ":</td>\n");
                write(cout, "            <td class=\"left3 b\" >" + address + " </td>\n");
                write(cout, "          </tr>\n");
            }
        }

                // Customer custom fields use ColumnDef.name as the row label. renderReportFields
                // uses the label field instead.
                if (customfieldsdefs != null) {

                    ListIterator itra2 = customfieldsdefs.listIterator();
                    while (itra2.hasNext()) {

                        ColumnDef colval = (ColumnDef) itra2.next();
                        write(cout, "          <tr>\n            <td class=\"right3\" >" + colval.name + ":</td>\n");
                        write(cout, "            <td class=\"left3 b\" >" + colval.value + "</td>\n");
                        write(cout, "          </tr>\n");

                    }
                }

        // The balance row needs ShowCustomerBalanceOnPrintout set to 1 and a non-zero balance.
        // Balance 12.5 with symbol "$" prints "$ " followed by formatDecimal(12.5, 2).
        if ((session.getIntSetting("ShowCustomerBalanceOnPrintout") == 1)) {

            if (balance != 0.0 && balance != 0.0) {
                write(cout, "          <tr>\n            <td class=\"right3\" >Current Balance:</td>\n");
                write(cout, "            <td class=\"left3 b\" >" + session.getCurrencySymbol() + " " + formatDecimal(balance, 2) + "</td>\n");
                write(cout, "          </tr>\n");

            }
        }
        write(cout, "        </table>\n");
        // For PL 0 this closes the customer cell and opens the 35% cell that holds the transaction
        // table.
        write(cout, (PL == 0 ? "           </td>\n     <td class=\"left2 printoutinfo\" style=\"width:35%;border:0 none; \">           \n" : ""));

        write(cout, "       <table id=\"transactioninfot\" cellspacing=\"0\" cellpadding=\"0\">\n"
                + "         <tr>\n"
                + "           \n");
        write(cout, "            <td colspan=\"2\" class=\"left3 bold bold2\" >" + title + "</td>\n");
        write(cout, "          </tr>\n"
                + "          <tr>\n");
        write(cout, "            <td  class=\"right3\" >ID:</td>\n");
        write(cout, "            <td class=\"left3 bold\" >  " + TranID + "</td>\n");
        write(cout, "          </tr>\n"
                + "          <tr>\n");
        write(cout, "            <td class=\"right3\" >Date:</td>\n");
        write(cout, "            <td class=\"left3 b\" >" + formatDateTime(DateTime) + "</td>\n");
        write(cout, "          </tr>\n");
        write(cout, "          <tr>\n"
                + "            <td class=\"right3\" >" + session.getStaffLabel() + " ID:</td>\n");
        // The empty otherverifycodes span is filled by the page's ready handler when
        // otherverifycodesdata is set.
        write(cout, "            <td class=\"left3 b\" >" + InternalVerifyCode + " <span id='otherverifycodes'></span></td>\n");
        write(cout, "          </tr>\n");


        // Only fields with position "0" become rows in this table. Edit mode uses an empty prefix
        // and permission "195"; otherwise the prefix is "p" and the permission is "196". The
        // result decides whether fields get input controls.
        renderReportFields(cout, TransCustomFieldsdefs, ((edit) ? "" : "p"), TranID, "0", ((edit) ? session.hasPermission( "195") : session.hasPermission( "196")));


        write(cout, "        </table>\n");
        
        
        // Closes the PL 0 outer table and its div, mirroring the opening written at the start of
        // this method.
        write(cout,PL == 0 ? "     </td>\n \n          </tr>\n        </table>\n        \n    </div>\n" : "");
    }

    /**
     * Writes nothing; writePrintInfo maps onto it.
     */
    protected void writeEmptyHook(java.io.PrintWriter cout, String ticketid, String SalesOrdersid) {
    }

    protected static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        // The builder starts at the input length, and each escape adds five characters beyond the
        // one it replaces.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    protected String buildAuthCode(int barcodetype, int TransType, String ID, String ClientID, String staffid, long timemil, String ticketcode, String CustomerInfo, UserSession session) {
        // Same as the suffixed form with an empty suffix, so type 1 codes end in a trailing "_".
        return buildAuthCodeWithSuffix(barcodetype, TransType, ID, ClientID, staffid, timemil, ticketcode, CustomerInfo, "", session);
    }

    /**
     * Builds a string that begins with the getPrintAuthKey value, then puts out the same fields
     * with that key replaced by the first five characters of a hash of the whole string. The key
     * enters the result only through that hash prefix, and the other fields stay readable,
     * separated by underscores.
     */
    protected String buildAuthCodeWithSuffix(int barcodetype, int TransType, String ID, String ClientID, String staffid, long timemil, String ticketcode, String CustomerInfo, String suffix, UserSession session) {

        String BarcodeData_ENCODED = "";
        String BarcodeData = "";

        switch (barcodetype) {

            case 1:
                // full form: every field plus a short digest of the customer info
                String md5_hashed = safeSubstring((md5Hex(CustomerInfo.replace("&#38;", " ").replace("&#34;", ""))), 0, 10);
                // timemil comes from the caller, while tirm is read at the time of the call. Both
                // go into the code.
                long tirm = currentTimestamp();

                BarcodeData = getPrintAuthKey(session) + "_" + TransType + "_" + ID + "_" + ClientID + "_" + staffid + "_"
                        + timemil + "_" + ticketcode + "_" + tirm + "_"
                        + md5_hashed + "_" + suffix;
                // With the key swapped for its 5-character hash prefix, the type 1 result has ten
                // underscore-separated fields, the last being the suffix.
                BarcodeData_ENCODED = safeSubstring(hashText(BarcodeData), 0, 5)
                        + "_" + TransType + "_" + ID + "_" + ClientID + "_" + staffid + "_"
 
                        + timemil + "_" + ticketcode + "_" + tirm + "_"
                        + md5_hashed + "_" + suffix;
                break;

            // Types 0 and 2 and every unknown type share the short form, which has no customer
            // digest, times or suffix.
            case 0:
            case 2:
            default:

                BarcodeData = getPrintAuthKey(session) + "_" + TransType + "_" + ID + "_" + staffid;

                // The short form hashes twice: md5Hex over the hashText result.
                md5_hashed = md5Hex(hashText(BarcodeData));

                // For TransType 2, ID "15" and staffid "7", the result is the 5-character prefix
                // followed by "_2_15_7".
                BarcodeData_ENCODED = safeSubstring(md5_hashed, 0, 5)
                        + "_" + TransType + "_" + ID + "_" + staffid;
                break;
        }


        return BarcodeData_ENCODED;
    }

    /**
     * qrzoom.txt holds two percentages separated by a colon. Without the file both stay 0 and the
     * QR code keeps its base size.
     */
    protected void renderQrAuthCode(java.io.PrintWriter cout, UserSession session, String BarcodeData_ENCODED) {
        // optional zoom percentages "x:y" read from the client resources
        float QRZoomx = 0, QRZoomy = 0;
        if ((new File(session.context.getValue("ClientResPath") + "/ClientRes/" + "qrzoom.txt")).exists()) {
            String spl[] = readFileText(session.context.getValue("ClientResPath") + "/ClientRes/" + "qrzoom.txt").split(":");
            QRZoomx = parseFloatSafe(spl[0]);
            QRZoomy = parseFloatSafe(spl[1]);

        }

        // The base pixel size comes from StocksViewExportQRCodeServlet.qrSize, based on the length
        // of the encoded string.
        int Sz = StocksViewExportQRCodeServlet.qrSize(BarcodeData_ENCODED.length());
        // With Sz 100 and "20:10" in the file, Szx is 20 and Szy is 10. The div and image are then
        // 120px on each side, and the qr endpoint is asked for 110x110.
        int Szx = (int) ((QRZoomx / 100) * (Sz));

        int Szy = (int) ((QRZoomy / 100) * (Sz));

        write(cout,
                "<div id=\"PrintAuth\" class=\"PrintAuthQR\" style=\"background-color:#fff;width:" + ((Sz) + Szx) + "px;height:"
                + ((Sz) + Szx) + "px; overflow:hidden;\">"
                + "<img style=\"width:" + ((Sz) + Szx) + "px;height:" + (Sz + Szx) + "px;\" src=\"qr?cht=qr&chs="
                + ((Sz) + Szy) + "x" + ((Sz) + Szy)
                + "&chld=L&choe=UTF-8&chl=" + BarcodeData_ENCODED + "\" />"
                + "</div>");

    }

    /**
     * Writes a 15px strip with the print time on the left and a barcode image on the right. The
     * barcode type comes from the PrintedTransactionAuthenticityBCode setting, at height 40 and
     * width 1.
     */
    protected void renderBarcodeAuth(java.io.PrintWriter cout, UserSession session, String BarcodeData_ENCODED) {
               write(cout,
                "<div id=\"PrintAuth\" class=\"PrintAuth\" style=\"background-color:#fff;width:100%;clear:both;height:15px; overflow:hidden;\"><span style=\"float:left;\">Time Printed: "+nowDateTimeAmPm()+"</span>"
                + "<img style=\"float:right;padding-right:10px;\" src=\"bc?height=40&type="
                + session.getSetting("PrintedTransactionAuthenticityBCode") + "&width="+"1"+"&headless=false&data=" + BarcodeData_ENCODED + "\" />"
                + "</div>");
    }

    protected void renderPageEndSimple(java.io.PrintWriter cout, UserSession session, String TranceID, String preparedbyticketcode, int preparedbycontrol, String LastName, String FirstName, String ResultStringtill, String userbcodeTYpe,int hidesign) {
        // Passes an empty label, so renderSignatures receives an empty code and draws no QR code.
        // The barcode strip still uses ResultStringtill.
        renderPageEnd(cout, session, TranceID, preparedbyticketcode, preparedbycontrol, LastName, FirstName, ResultStringtill, "",userbcodeTYpe,hidesign);
    }
    
    /**
     * ResultStringtill feeds the barcode strip, and ResultStringLabel is what renderSignatures
     * gets as its code for the QR image. ResultStringtill must not be null, because isEmpty is
     * called on it directly.
     */
    protected void renderPageEnd(java.io.PrintWriter cout, UserSession session, String TranceID, String preparedbyticketcode, int preparedbycontrol, String LastName, String FirstName, String ResultStringtill, String ResultStringLabel, String userbcodeTYpe,int hidesign) {       
       // Closes maincontentdiv, which renderPage opened.
       write(cout, ("</div>"));
       renderSignatures(cout,session,TranceID,preparedbyticketcode, preparedbycontrol,LastName, FirstName, ResultStringLabel,hidesign);
       if(session.isAuthenticityEnabled() && (!(ResultStringtill.isEmpty())))
       {
            renderBarcodeAuth(cout,session,ResultStringtill);
        }
        // Here renderLocationFooter delegates to renderDefaultFooter, so both branches write the
        // thank-you message.
        if (session.getShowLocationHeader() == 1) {
            renderLocationFooter(cout, session, userbcodeTYpe);
        } else {
            renderDefaultFooter(cout, session, userbcodeTYpe);
        }
        if (!(session.isPrintBlocked())) {
            write(cout, " <style media=\"print\" type=\"text/css\">     #Container { display: none !important; visibility:hidden !important; } </style>");
        }

        // The string from buildPrintProtection(false) is written into the page as it is.
        write(cout, (session.buildPrintProtection(false)));

        // Closes Wrapper, then repeats the top print link under the same condition, then closes
        // Container.
        write(cout,  "   </div>\n"
                + (((!session.readOnly && session.isPrinterSwitchEnabled() && !session.usingAppClient)) ? "" :
                 "     <div class=\"right  hideonprint printlink "+ "\" style=\"margin-top: 10px; margin-bottom: 10px;\"><a href=\"#\" onclick=\"printFrame()\"><img src=\"res/images/print.gif\" alt=\" \" /> Print</a></div>\n")+
                 " </div>\n"
                + " \n"
                + "\n");

        // print.js and print.js.txt are each inlined when present, in that order. They come after
        // the page markup, so they run once the elements above exist.
        if ((new File(session.context.getValue("ClientResPath") + "/ClientRes/" + "print.js")).exists()) {
            write(cout, "<script> " + readFileText(session.context.getValue("ClientResPath") + "/ClientRes/" + "print.js") + "</script>");
        }
        if ((new File(session.context.getValue("ClientResPath") + "/ClientRes/" + "print.js.txt")).exists()) {
            write(cout, "<script> " + readFileText(session.context.getValue("ClientResPath") + "/ClientRes/" + "print.js.txt") + "</script>");
        }
        write(cout, "</body>\n</html> \n");
    }

    /**
     * Signature columns are 49% each. When a QR code is added they narrow to 33%, and with the 28%
     * QR column the row totals 94%.
     */
    protected void renderSignatures(java.io.PrintWriter cout, UserSession session, String TranceID, String preparedbyticketcode, int preparedbycontrol, String LastName, String FirstName, String ResultStringtill,int hidesign) {
            // narrower signature columns leave room for the QR code between them
            String PrintSignLeftSW="49";
            if((session.isAuthenticityEnabled() && ResultStringtill != null && (!(ResultStringtill.isEmpty()))))
             {
            PrintSignLeftSW="33";
             }

             String PrintSignHeightSW="";
            // With a signature path present and preparedbycontrol at 1, the top cells get 55px so
            // the drawn signature has room.
            if((preparedbycontrol==1 && (preparedbyticketcode!= null && (!(preparedbyticketcode.isEmpty())))))
             {
            PrintSignHeightSW="height:55px;";
             }
           // When hidesign is 1, both signature blocks are skipped and only the QR code, if any,
           // is written.
           if(hidesign!=1)
           {
              write(cout,   " <div  class=\"clear printfootersign\" width=\"100%\" >\n"
        + "<div id=\"PrintSignLeft\" style=\"width:"+PrintSignLeftSW+"%; float:left; text-align:center;\">"
                + "    \t  <table class=\"borderless\" width=\"100%\" >\n"
                + "          <tr>\n"
                + "            <td  class=\"footerpreparedby\" style=\""+PrintSignHeightSW+"width:100%;\" >\n");
                
              // the signature is drawn from SVG path data
              if(preparedbycontrol==1 && (preparedbyticketcode!= null && (!(preparedbyticketcode.isEmpty()))))
             {
              // preparedbyticketcode is used as the path data of a single black stroke with no
              // fill.
              write(cout,"<svg class=\"svgsign\">\n" +
"<g transform1=\"translate(50.5 47.5)\">\n" +
"<path d=\""+preparedbyticketcode+"\"\n" +
"style=\"stroke: #000; stroke-width: 1; stroke-dasharray: ; stroke-linecap: round; stroke-linejoin: round; stroke-miterlimit: 10; fill: none; opacity: 1;\" \n" +
"stroke-linecap=\"round\" />\n" +
"</g>\n" +
"</svg>\n");

              }
              
              write(cout,             "         </td>\n"
                + "        </tr>\n"
                + "        <tr>\n"
                + "            <td  class=\"footerpreparedby\" style=\"width:100%;\" >\n"
                + "         \n");
            // The left block labels TranceID as the preparer. The right block below labels the
            // customer's first and last name.
            write(cout,             "        \t \t<p class=\"center\" ><span style=\"text-decoration:overline\">Prepared By:</span><br/>(  "
                    +TranceID+") </p>\n");
                
                
                write(cout,    "         </td>\n"
                + "        </tr>\n"
                + "        </table>\n"
                + "</div>");

                     // The QR column is placed between the two signature blocks, which explains
                     // the 33% width chosen above.
                     if((session.isAuthenticityEnabled() && ResultStringtill != null && (!(ResultStringtill.isEmpty()))))
            {
                                   write(cout,"<div id=\"PrintAuthDiv\" style=\"width:28%; float:left;text-align:center;\">");
                                   renderQrAuthCode(cout,session,ResultStringtill);
                                    write(cout,"        </div>\n");
            }
                    
                write(cout,     "<div id=\"PrintSignRight\" style=\"width:"+PrintSignLeftSW+"%;float:left;text-align:center;\">"
                + "    \t  <table class=\"borderless\" width=\"100%\" >\n"
                + "          <tr>\n"
                + "           <td  class=\"footerpreparedfor\"  style=\""+PrintSignHeightSW+"width:100%;\" >           \n"
                + "         \n"
                + "        </td>\n"
                + "        </tr>\n"
                + "        <tr>\n"
                + "           <td  class=\"footerpreparedfor\" style=\"width:100%;\"  >           \n"
                + "         \n"
               + "      \t"
               + "            \t\t<p class=\"center\" ><span style=\"text-decoration:overline\">Prepared For:</span><br/>(  "
                + ""
                + FirstName
                + " " + LastName
                + " ) </p>\n"
                + "        </td>\n"
                + "        </tr>\n"
                + "        </table>\n"
                + "  </div>\n"
                + "  </div>\n");}
                
                 else
                
                { if((session.isAuthenticityEnabled() && ResultStringtill != null && (!(ResultStringtill.isEmpty()))))
                   renderQrAuthCode(cout,session,ResultStringtill);
                           }
    }
    
        
        
    /**
     * Writes only the fields whose position equals the given one. Position "0" becomes table rows
     * and "1" becomes paragraphs. Each field gets a print span with display text and a screen span
     * with a control or the same text. After the fields, a saveinvoiceadddfeild script is written.
     * On change or blur it compares the value with the oldvalue attribute and stores the new
     * value, puts the value (or an option's text) into the print span, and sends prefix, tid,
     * name, value, text and type to Sales_InvoiceAddFieldUpdate.jsp, ignoring the reply.
     */
    public void renderReportFields(java.io.PrintWriter cout, List<ColumnDef> dlist, String prefix, String tid, String position, boolean editable) {

         // A null list writes nothing, not even the script. An empty list, or one with no matching
         // position, still writes the script.
         if (dlist != null) {

                    // alternates the row class of the paragraph layout
                    int rodd = 0;
                    ListIterator itra2 = dlist.listIterator();
                    while (itra2.hasNext()) {

                        ColumnDef colval = (ColumnDef) itra2.next();
                        
                        // colval.position must not be null, because equals is called on it.
                        if (!colval.position.equals(position)) {
                            continue;
                        }
                        
                        String coltype = colval.dataType;
                        String tdvalue = colval.value;
                        
                        String ctrl = "";
                        

                            // A control is built only when the caller allows editing and the
                            // field's editable flag is exactly "1". Each control keeps the raw
                            // value in oldvalue so the script can detect a change.
                            if ((editable&&colval.editable.equals("1"))) {
                                        if (coltype.equalsIgnoreCase("DATE")) {
                                                ctrl = ("<input onchange=\"saveinvoiceadddfeild(this,'" + coltype + "')\" class=\"DateControl\" size=\"8\" name=\"" + colval.name + "\" type=\"text\" value=\"" + tdvalue + "\"  oldvalue=\"" + tdvalue + "\"/>");
                                        } else if (coltype.equalsIgnoreCase("DATETIME")) {
                                                ctrl = ("<input onblur=\"saveinvoiceadddfeild(this,'" + coltype + "')\" class=\"DateTimeControl2\" size=\"17\" name=\"" + colval.name + "\" type=\"text\" value=\"" + tdvalue + "\"  oldvalue=\"" + tdvalue + "\"/>");
                                        } else if (coltype.equalsIgnoreCase("BOOL")) {
                                                ctrl = ("<select onchange=\"saveinvoiceadddfeild(this,'" + coltype + "')\"  name=\"" + colval.name + "\"  oldvalue=\"" + tdvalue + "\">"
                                                              + "<option value='0' " + ((tdvalue.equals("0")) ? "selected" : "")+">No</option>"
                                                              + "<option value='1' " + ((tdvalue.equals("1")) ? "selected" : "")+">Yes</option>"
                                                              +"</select>");
                                        } else if (coltype.equalsIgnoreCase("THREESTATES")) {
                                                ctrl = ("<select onchange=\"saveinvoiceadddfeild(this,'" + coltype + "')\"   name=\"" + colval.name + "\" style=\"max-width:100px;\"  oldvalue=\"" + tdvalue + "\">"
                                                              + "<option value='-1' " + ((tdvalue.equals("-1")) ? "selected" : "")+">NOT-YET</option>"
                                                              + "<option value='0' " + ((tdvalue.equals("0")) ? "selected" : "")+">IN-PROGRESS</option>"
                                                              + "<option value='1' " + ((tdvalue.equals("1")) ? "selected" : "")+">COMPLETED</option>"
                                                              +"</select>");
                                        }else if (coltype.equalsIgnoreCase("LIST")) {


                                                // Options come from splitting on commas, and the
                                                // match is case-insensitive. With options
                                                // "Red,Green" and value "green", the Green option is
                                                // selected.
                                                String rv[] = colval.options.split(",");
                                                ctrl = ("<select onchange=\"saveinvoiceadddfeild(this,'" + coltype + "')\"  name=\"" + colval.name + "\" style=\"max-width:150px;\"  oldvalue=\"" + tdvalue + "\">");
                                                
                                                for(String rrr : rv){
                                                    
                                                ctrl += ("<option value='"+rrr+"' "+( (tdvalue.equalsIgnoreCase(rrr) ) ?"selected":"")+">"+rrr+"</option>");
                                                }


                                                ctrl +=("</select>");


                                        } else if (coltype.equalsIgnoreCase("TEXT")) {
                                                ctrl =    ("<textarea onblur=\"saveinvoiceadddfeild(this,'"+coltype+"')\" style=\"max-width:150px;\"  name=\"" + colval.name + "\"  oldvalue=\"" + tdvalue + "\" >"+ tdvalue +"</textarea>");
                                        } else if (coltype.equalsIgnoreCase("INT") || coltype.equalsIgnoreCase("REAL") || coltype.equalsIgnoreCase("DECIMAL")) {
                                                ctrl = ("<input onblur=\"saveinvoiceadddfeild(this,'" + coltype + "')\" class=\"numeric2\" size=\"8\" name=\"" + colval.name + "\" type=\"text\" value=\"" + tdvalue + "\"  oldvalue=\"" + tdvalue + "\"/>");
                                        } else {


                                                // Types other than the listed ones fall back to a
                                                // plain text input.
                                                ctrl = ("<input onblur=\"saveinvoiceadddfeild(this,'" + coltype + "')\" size=\"8\"  name=\"" + colval.name + "\" type=\"text\" value=\"" + tdvalue + "\" oldvalue=\"" + tdvalue + "\"/>");
                                        }

                                }

                        // Display text is set after the controls are built, so the controls keep
                        // raw values. For BOOL, "1" shows "Yes" and anything else "No". For
                        // THREESTATES, "1" shows "Completed", "-1" "Not Yet" and anything else "In
                        // Progress".
                        if(coltype.equalsIgnoreCase("BOOL")){

                                if(tdvalue.equals("1")) tdvalue="Yes";
                                else tdvalue="No";
                                }else
                                if(coltype.equalsIgnoreCase("THREESTATES")){
                                if(tdvalue.equals("1")) tdvalue="Completed";
                                else if(tdvalue.equals("-1"))tdvalue="Not Yet";
                                else tdvalue="In Progress";
                                }

                        // A field without a control shows its display text in both spans, so
                        // screen and print look the same.
                        if(ctrl.isEmpty())ctrl=tdvalue;
                        
                        // Only "0" and "1" write markup. A field matching any other position
                        // writes nothing, but still toggles rodd.
                        switch(position)
                        {case "0":



                        write(cout, ("          <tr class=\""+(((colval.printable.equals("0")))?"hideonprint":"")+"\">\n            <td class=\"right3\" >" + colval.label + ":</td>\n"
                        +
                         "            <td class=\"left3 b\" ><span class='showonprint2'>" + tdvalue + "</span><span class='hideonprint'>" + ctrl + "</span></td>\n"));
                        write(cout, ("          </tr>\n"));break;
                        case "1":
                            
                              write(cout, ("          <p  class=\" "+(rodd!=0?"rodd":"reven")+" "+ (((colval.printable.equals("0")))?"hideonprint":"")+"\">" + colval.label + ":"+

                                    "            <span class='showonprint2 "+coltype+"'>" + tdvalue + "</span><span class='hideonprint'>" + ctrl + "</span>"));

                                      write(cout, ("          </p>"));
                                
                        break;
                    }
                   rodd=(rodd==0)?1:0;

                    }

                    // client-side saving of edited fields
                    write(cout, (
                    
                     "<script type=\"text/javascript\">\n"
                    + "function saveinvoiceadddfeild(obj1,DataType){ var obj=$(obj1);var oldvalue=obj.attr('oldvalue');var value=obj1.value;if(value!=oldvalue){obj.attr('oldvalue',value);var valued=obj1.value;if(obj1.tagName.toLowerCase()=='select') valued=obj1.options[obj1.selectedIndex].text;obj.parent().prev().text(valued);$.ajax({"
                    + "    type: 'GET',"
                    + "    cache:false,"
                    + "   dataType :'html', "
                    + "    url: 'Sales_InvoiceAddFieldUpdate.jsp?tprefix=" + prefix + "&ID=" + tid + "&val='+encodeURIComponent(value)+'&Fname='+encodeURIComponent(obj1.name)+'&valued='+encodeURIComponent(valued)+'&dt='+encodeURIComponent(DataType),"
                    + "     success: function(data, textStatus){"
                    + "     },"
                    + "     error: function (XMLHttpRequest, textStatus) {"
                    + "           }"         
                    + "   });"
                    + "}"
                    + "}"
                    + "</script>\n"
                    + ""));
                    
        }


     }
    
    
   /**
    * Writes the address, then a line break only if city, state or postal code is present. The
    * comma after the city appears only when a state or postal code follows, with no space.
    * "Springfield", "IL", "62701", "US" gives "Springfield,IL 62701 US". Every getter must return
    * non-null, because isEmpty is called on each.
    */
   public void renderCompanyAddress(java.io.PrintWriter cout, UserSession session)
{
    write(cout,   "     \t <p class=\"coyaddress\" >  " + session.getAddress());
                        if (!session.getCity().isEmpty() || !session.getState().isEmpty() || !session.getPostalCode().isEmpty())
                        write(cout,
                        "<br/>\n");
                        
                        if(!session.getCity().isEmpty())
                        {write(cout,
                               session.getCity());
                               if(!session.getState().isEmpty() || !session.getPostalCode().isEmpty())
                               write(cout,",");
                              }
                        
                        if(!session.getState().isEmpty())write(cout,session.getState());
                        
                        if(!session.getPostalCode().isEmpty()) 
                            write(cout,
                        " "+session.getPostalCode()
                            );
                        
                        if(!session.getCountry().isEmpty())write(cout, " "+ session.getCountry()); 
                        

                         write(cout, "</p>");
}


    // footer of a printout: the company's thank-you message
    protected void renderDefaultFooter(java.io.PrintWriter cout, UserSession session, String userbcodeTYpe) {
        // nullToEmpty turns a missing message into an empty footer div.
        write(cout, "<div class=\"applicationadvert center\">" + nullToEmpty(session.getThankYouMessage()) + "</div>\n");
    }

    /**
     * Delegates, so the footer is the same whether or not the location header is enabled.
     */
    @Override
    protected void renderLocationFooter(java.io.PrintWriter cout, UserSession session, String userbcodeTYpe) {
        renderDefaultFooter(cout, session, userbcodeTYpe);
    }

    // the watermark image behind printouts: the company name in light grey, turned across the page
    @lombok.SneakyThrows
    protected void createWatermark(UserSession session, File file) {
        // 600x600 with a transparent background. The text colour is black at alpha 25 of 255, and
        // the drawing is rotated -45 degrees around the centre, so the text at x 60, baseline 300
        // runs diagonally. @SneakyThrows lets an IOException from ImageIO.write escape unchecked.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(600, 600, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0, 0, 0, 25));
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 40));
        g.rotate(-Math.PI / 4, 300, 300);
        g.drawString(session.isDemo() ? "DEMO" : session.getCompanyName(), 60, 300);
        g.dispose();
        javax.imageio.ImageIO.write(img, "png", file);
    }

    // names the printers call for the methods above and the base's helpers
    protected void writeCustomer(java.io.PrintWriter a, UserSession b, javax.servlet.http.HttpServletRequest c, DatabaseConnection d, String e, String f, String g, String h, String i, String j, String k, String l, String m, String n, String o, String p, String q, String r, String s, double t, String u, String v, String w, String x, int y, int z, String aa, List<ColumnDef> ab, List<ColumnDef> ac, boolean ad, XmlTemplate ae) { renderPage(a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z, aa, ab, ac, ad, ae); }
    /**
     * Maps onto renderPageEnd. h is the barcode-strip code and i the code drawn as QR in the
     * signature area.
     */
    protected void writeFooter(java.io.PrintWriter a, UserSession b, String c, String d, int e, String f, String g, String h, String i, String j, int k) { renderPageEnd(a, b, c, d, e, f, g, h, i, j, k); }
    /**
     * Maps onto renderPageEndSimple, where h is the barcode-strip code, i the footer type and j
     * hidesign.
     */
    protected void writePrintFooter(java.io.PrintWriter a, UserSession b, String c, String d, int e, String f, String g, String h, String i, int j) { renderPageEndSimple(a, b, c, d, e, f, g, h, i, j); }
    protected void writePrintInfo(java.io.PrintWriter a, String b, String c) { writeEmptyHook(a, b, c); }
    protected String formatNumberText(String a, int b) { return formatNumberWithDigits(a, b); }
    protected long toTimestamp(String a) { return parseDateTime(a); }
    protected String emptyIfNull(String a) { return nullToEmpty(a); }
    protected String formatName(String a) { return capitalizeWords(a); }
    protected boolean isType(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected String encodeDigest(String a) { return md5Hex(a); }
    protected String amountToWords(String a) { return convertToWords(a); }

    // "mr john" -> "Mr John"
    protected String capitalizeWords(String text) {
        // Null input gives an empty string rather than null.
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        boolean start = true;
        for (char ch : text.toCharArray()) {
            // Only the first character after each whitespace, plus the first character overall, is
            // uppercased, and the rest are left as they are. "mcDONALD smith" becomes "McDONALD
            // Smith".
            sb.append(start ? Character.toUpperCase(ch) : ch);
            start = Character.isWhitespace(ch);
        }
        return sb.toString();
    }
}
