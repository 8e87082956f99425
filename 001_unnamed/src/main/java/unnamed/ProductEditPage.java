package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The product edit form (Prod_ViewDetails links here): the Prod_Create form filled with the product's values,
 * posted to Prod_Editexec.
 */
@WebServlet(name = "Prod_Edit", urlPatterns = {"/Prod_Edit","/Prod_Edit.jsp","/Prod_Edit.php"})
public  class  ProductEditPage  extends BaseReportServlet //      edit  a  Product
{
    @Override
    public void writePage(HttpServletRequest r,  HttpServletResponse s,DatabaseConnection in_db,UserSession UserSession) throws IOException
    {
        PrintWriter out;
        String scriptName=getScriptName(r);
        out  =  s.getWriter();

       writeHeaders(r,s);
       writeNavigation(r,  s,  UserSession,  in_db);
       writeModuleHeader(r,  s,  UserSession,  in_db, "94",true);
        setCacheHeaders(r, s);

        QueryResult rs;
        PreparedStatement st = null;
        try {
            st = in_db.getConnection().prepareStatement("SELECT * FROM `products` where `ID`=?");
            st.setString(1, getHtmlParamRaw(r, "ID"));
            rs = new QueryResult(st.executeQuery());
        } catch (Exception e) {
            closeStatement(st);
            throw new IOException(e);
        }
        writeTopLinks(r,  s,  UserSession,  in_db);
        writeHtml(out, "<h1  class=\"redcolor underline\">Stock:::Edit Product</h1>\n");
        if (!rs.next()) {
            writeHtml(out, "<p class=\"notice\">Product not found</p>\n");
            rs.close();
            closeStatement(st);
            writeFooterIfBhtml(r,s,UserSession,in_db);
            return;
        }
        String[] nxn = (nullToEmptyValue(rs.getString("NXgetNFree")) + ":").split(":", -1);

        writeHtml(out, "                       <div >\n"
                 +"                  <form method=\"post\"  responseMode=\"2\" style=\"text-align:right\" action=\"Prod_Editexec.jsp\"  enctype=\"multipart/form-data\">\n"
                 +"  <input type=\"hidden\" name=\"ID\" value=\""+rs.getString("ID")+"\"  />\n"
                 +"             <label>Status(enable/disable):<input name=\"Status\" type=\"checkbox\" value=\"1\" "+(rs.getByte("Status")==1?" checked ":"")+" /> </label>\n"
                 +"              <label>Product Name(Max 150 Char.):<textarea maxlength=\"150\" name=\"Name\" class=\"valid\" errmsg=\"Enter the name\" rows=\"1\" style=\"width:60%;\" >"+escapeStoredText(nullToEmptyValue(rs.getString("Name")))+"</textarea></label>\n"
                 +"              <label>Unit of measure(eg CTN, PCS, PKT,DZN etc):<input name=\"Measure\" type=\"text\" maxlength=\"5\" value=\""+escapeStoredText(nullToEmptyValue(rs.getString("Measure")))+"\" /> </label>\n"
                 +"              <label>Default Cost Price: "+ UserSession.getCurrencyHtmlEntity()+" <input class=\"numeric\" errmsg=\"Enter proposed cost price\" name=\"CPrice\" value=\""+rs.getString("CPrice")+"\" ></label>\n"
                 +"              <label>Percent Markup(enter 0 to ignore) : <input name=\"PMarkup\"  type=\"text\" class=\"valid numeric\" value=\""+rs.getString("PMarkup")+"\" size=\"3\" />% </label>\n"
                 +"              <label>Default Selling Price: "+ UserSession.getCurrencyHtmlEntity()+" <input class=\"numeric\" errmsg=\"Enter proposed price\" name=\"Price\" value=\""+rs.getString("Price")+"\" ></label>\n"
                 +"        \t<label>ReOder Level: <input name=\"ReOderLevel\" class=\"valid numeric\" errmsg=\"Enter ReOderLevel\" type=\"text\" value=\""+rs.getString("ReOderLevel")+"\"  /> </label>\n"
                 +"              <label>Manufacturer's Barcode:<input name=\"Barcode\" class=\"prevententerkey\" type=\"text\" size=\"10\" value=\""+escapeHtml(nullToEmptyValue(rs.getString("Barcode")))+"\" /></label>\n"
                 +"             <label class=\""+(UserSession.getSettingInt("TaxEnabled") == 0? "hide" : "")+"\">Taxable:<input name=\"Taxable\" type=\"checkbox\" value=\"1\" "+(rs.getByte("Taxable")==1?" checked ":"")+" /> </label>\n"
                 +"             <label>Description:<textarea  name=\"Description\" rows=\"3\" style=\"width:60%;\" >"+escapeStoredText(nullToEmptyValue(rs.getString("Description")))+"</textarea></label>\n"
                 +"  <p class=\""+(UserSession.getSettingInt("BuyNXqtyGetNFree")==0?"hide":"")+"\">"+UserSession.getCustomerLabel()+"'s buy:<input name=\"NXgetNFree0\" type=\"text\" size=\"5\" value=\""+escapeHtml(nxn[0])+"\"/>"
                 +" and gets<input name=\"NXgetNFree1\" type=\"text\" size=\"5\" value=\""+escapeHtml(nxn[1])+"\"/> FREE</p>\n");
         if(UserSession.getSettingInt("UseProductsAttributes")==1)
         {
              writeCategorySelectWithValue(  out,  UserSession,  in_db,  scriptName, rs.getString("CategoryID") );
              writeClassSelectWithValue(  out,  UserSession,  in_db,  scriptName, rs.getString("ClassID") );
              writeImageUpload(  out,  UserSession,  in_db,  scriptName, rs.getString("ThumbImage"), "ThumbImage",  "Thumbnail Image ");
         }
        writeHtml(out, "                <div class=\"center\"  >\n                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n                </div>\n            </form>\n"
                 +"                        </div>\n");
        rs.close();
        closeStatement(st);
        writeFooterIfBhtml(r,s,UserSession,in_db);
    }

    private static void closeStatement(PreparedStatement st) {
        if (st == null) return;
        try {
            st.close();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Prod_Edit";
    }
}
