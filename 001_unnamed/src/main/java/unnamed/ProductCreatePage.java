/*
 * Renders the blank product registration form, whose field names are the ones the Prod_Createexec
 * page reads back. After the page chrome and heading it writes the product fields and an optional
 * buy-N-get-N-free pair. It then writes a block of category, class and thumbnail inputs that is
 * filled and shown only when UseProductsAttributes is 1, followed by two inline scripts. The
 * scripts keep cost price, markup and selling price in step as the user leaves each box. Element
 * ids and function names are prefixed with the script name from getScriptName, tying them to this
 * page.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Prod_Create", urlPatterns = {"/Prod_Create","/Prod_Create.jsp","/Prod_Create.php"})
public  class  ProductCreatePage  extends BaseReportServlet //      register  a  new Product
{
    @Override
    public void writePage(HttpServletRequest r,  HttpServletResponse s,DatabaseConnection in_db,UserSession UserSession) throws IOException
    {
        PrintWriter out;
        String findClause = "";
        String scriptName=getScriptName(r);  
        
        out  =  s.getWriter();  
           
        
       
       writeHeaders(r,s);
       writeNavigation(r,  s,  UserSession,  in_db);  
       // Module code "94" is the same one the product exec and import pages pass.
       writeModuleHeader(r,  s,  UserSession,  in_db, "94",true);
  
    
         setCacheHeaders(r, s);
        writeTopLinks(r,  s,  UserSession,  in_db);    
        
        writeHtml(out, "<h1  class=\"redcolor underline\">");
        writeHtml(out, "Stock:::Register Product");
        writeHtml(out, "</h1>\n");
    
        
        
        writeSideMenu(r,  s,  UserSession);

        
         
         writeMenuBar(r,s,UserSession);    
        
   
        writeHtml(out, "                       <div >\n                        \n" ); 
        
         // The import link is shown only when the session's getUid() is 1.
         writeHtml(out, UserSession.getUid()==1?"            <p class=\"left\">"
                                           +"  <a    href=\"Prod_Create_Import.php\" title=\" Import Data from an Excel or CSV document\"><img   src=\"res/images/ico_import.gif\" alt=\"\"/>       Import Data </a>        </p>              \n"
                                                                    :"" 
                                     );
           
        
         // The form is posted as multipart data because it can carry the thumbnail file, and the
         // receiving page reads every field through its upload helper.
         writeHtml(out, "                  <form method=\"post\"  responseMode=\"2\" style=\"text-align:right\" action=\"Prod_Createexec.jsp\"  enctype=\"multipart/form-data\">\n");
        
        writeStatusBar(r,  s);        
              
        
        // The cost and selling price inputs call the two scripts written at the end of the page
        // when they lose focus. Markup starts at 0, which leaves both scripts inert until a
        // positive markup is entered.
        writeHtml(out, "              <label>Product Name(Max 150 Char.):<textarea maxlength=\"150\" name=\"Name\" class=\"valid\" errmsg=\"Enter the name\" rows=\"1\" style=\"width:60%;\" ></textarea></label>\n              <label>Unit of measure(eg CTN, PCS, PKT,DZN etc):<input name=\"Measure\"  errmsg=\"Enter the name of the Product  \" type=\"text\" maxlength=\"5\"  /> </label>\n              <label>Default Cost Price: "
                 + UserSession.getCurrencyHtmlEntity()+" <input id=\""+scriptName+"DCP\" class=\"numeric\" errmsg=\"Enter proposed cost price\" name=\"CPrice\" onblur=\""+scriptName+"onupdateCP_SP()\"  ></label>\n"
                +"              <label>Percent Markup(enter 0 to ignore) : <input id=\""+scriptName+"DPM\" name=\"PMarkup\"  type=\"text\" class=\"valid numeric\" value=\"0\" size=\"3\" onblur=\""+scriptName+"onupdateCP_SP()\" />% </label>\n"
                +"              <label>Default Selling Price: "+ UserSession.getCurrencyHtmlEntity()+" <input id=\""+scriptName+"DSP\" class=\"numeric\" errmsg=\"Enter proposed price\" name=\"Price\" onblur=\""+scriptName+"onupdateSP_PM()\" ></label>\n"
                 + "        \t<label>ReOder Level: <input name=\"ReOderLevel\" class=\"valid numeric\" errmsg=\"Enter ReOderLevel\" type=\"text\" value=\"0\"  /> </label>\n");
        
        // The scan icon appears only when UserSession.appClientMobile is true. The inline script cancels
        // Enter (key code 13) in prevententerkey fields, so Enter in the barcode field does not
        // submit the form.
        writeHtml(out, "              <label>Manufacturer's Barcode:<input name=\"Barcode\" class=\"prevententerkey\" errmsg=\"Enter the Barcode  \" type=\"text\" id=\""+scriptName+"BarcodeEntry\" size=\"10\" />"
                                  +(UserSession.appClientMobile?"<img src=\"res/images/scan.png\" style=\"height: 25px; vertical-align: middle;\" onclick=\"scanmobilebarcode('"+scriptName+"BarcodeEntry')\"/>":"")
                                  +"</label>\n"
                                  +"<script>$('input.prevententerkey').bind('keypress keydown keyup', function(e){ if(e.keyCode == 13) { e.preventDefault(); } });</script>"
                   +"             <label class=\""+(UserSession.getSettingInt("TaxEnabled") == 0? "hide" : "")+"\">Taxable:<input name=\"Taxable\" type=\"checkbox\" value=\"1\" checked  /> </label>\n"
                 +"             <label>\n"
                 +"                    Description:\n"
                 +"                    <textarea  name=\"Description\" rows=\"3\" style=\"width:60%;\" ></textarea>\n"
                 +"             </label>\n"  ) ;
         
         
           // Two visible boxes feed one hidden NXgetNFree field: leaving either box writes the buy
           // and free counts joined by a colon, so buy 3 and free 1 posts "3:1". The paragraph is
           // hidden when BuyNXqtyGetNFree is 0. The builder ends by opening the productproperties
           // div, which gets display:none when attributes are off and is closed by the first tag
           // written after the attribute inputs.
           writeHtml(out, new StringBuilder("  <p class=\""+ 
                   (UserSession.getSettingInt("BuyNXqtyGetNFree")==0?"hide":"")
                   +"\">"
                   +"<input id=\""+scriptName+"NXgetNFree\" name=\"NXgetNFree\" type=\"hidden\" value=\"\"/>")
                              .append("").append(UserSession.getCustomerLabel()).append("'s buy:") 
                              .append("<input id=\"")
                              .append(scriptName)
                              .append("NXgetNFree0\" class='prevententerkey'  type=\"text\" size=\"5\"  value=\"\" onblur=\"$$('")
                              .append(scriptName)
                              .append("NXgetNFree').value=$$$('")
                              .append(scriptName)
                              .append("NXgetNFree0')+':'+$$$('")
                              .append(scriptName)
                              .append("NXgetNFree1')\"/>")                    
                              .append(" and gets")
                              .append("<input id=\"")
                              .append(scriptName)
                              .append("NXgetNFree1\"  class='prevententerkey' type=\"text\" size=\"5\"  value=\"\" onblur=\"$$('")
                              .append(scriptName)
                              .append("NXgetNFree').value=$$$('")
                              .append(scriptName)
                              .append("NXgetNFree0')+':'+$$$('")
                              .append(scriptName)
                              .append("NXgetNFree1')\" /> FREE")
                                .append("</p>\n"                          
                              )
                            .append("<div id=\"")
                              .append(scriptName)
                              .append("productproperties\" style='")
                              .append(UserSession.getSettingInt("UseProductsAttributes")==1?"":"display:none")
                              .append("'>")
                              .toString());
           
         // These inputs are written only under the same setting the exec page checks before it
         // reads ClassID, CategoryID and ThumbImage.
         if(UserSession.getSettingInt("UseProductsAttributes")==1)
         {
              writeCategorySelect(  out,  UserSession,  in_db,  scriptName );
              writeClassSelect(  out,  UserSession,  in_db,  scriptName );
               writeImageUpload(  out,  UserSession,  in_db,  scriptName,"", "ThumbImage",  "Thumbnail Image ");
           }
                              
        // onupdateCP_SP sets selling price to cost plus the markup percent, so cost 80 at 25%
        // gives 100.00. onupdateSP_PM works back to markup as (selling - cost) / cost * 100, so
        // selling 120 on cost 80 gives 50.00. Each does nothing while markup is 0 or less.
        writeHtml(out, "</div>                <div class=\"center\"  >\n                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n                </div>\n            </form>\n "
                 +"<script type=\"text/javascript\">\n"
                 +" function "+scriptName+"onupdateCP_SP()\n"
                +" {\n"
                +"    var DPM=$$$('"+scriptName+"DPM')*1;\n"
                +"    if(DPM>0)\n"
                +"    {\n"
                +"        var newval=1*$$$('"+scriptName+"DCP') +((DPM/100)*$$$('"+scriptName+"DCP'));\n"
                +"        $$('"+scriptName+"DSP').value=todecimal(newval,2);\n"
                +"    }\n"
                
                +" }\n"
                 +" function "+scriptName+"onupdateSP_PM()\n"
                +" {\n"
                +"    var DPM=$$$('"+scriptName+"DPM')*1;\n"
                +"    if(DPM>0)\n"
                +"    {\n"
                +"        var newval=(($$$('"+scriptName+"DSP')-$$$('"+scriptName+"DCP'))/$$$('"+scriptName+"DCP'))*100;\n"
                +"        $$('"+scriptName+"DPM').value=todecimal(newval,2);\n"
                +"    }\n"                
                +" }\n"
                  +" </script>\n"
        );      
        

           // Closes the div opened before the form.
           writeHtml(out, "                        </div>\n");     
        

writeFooterIfBhtml(r,s,UserSession,in_db);

    }
    @Override
    public String getServletInfo() {
        return "Servlet/Page Prod_Create";
    }
}
