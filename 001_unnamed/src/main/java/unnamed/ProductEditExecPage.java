package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Target of the Prod_Edit form: saves the product's fields (as Prod_Createexec reads them) over the product.
 */
@WebServlet(name = "Prod_Editexec", urlPatterns = {"/Prod_Editexec","/Prod_Editexec.jsp","/Prod_Editexec.php"})
public  class  ProductEditExecPage   extends BaseReportServlet //      save  an  edited  Product
{
    @Override
    public void writePage(HttpServletRequest r,  HttpServletResponse s,DatabaseConnection in_db,UserSession UserSession) throws IOException
    {
        PrintWriter out  =  s.getWriter();
        getScriptName(r);
       writeHeaders(r,s);
       writeNavigation(r,  s,  UserSession,  in_db);
       writeModuleHeader(r,  s,  UserSession,  in_db, "94",true);

FileUploadServlet upload=new FileUploadServlet();
upload.init( r,this);
try
{
     checkSession(  r,  s);
     String ID  = upload.getFormString(r,"ID");
     String Name  = upload.getFormString(r,"Name");
     String Price  = upload.getFormString(r,"Price");
     String CPrice  = upload.getFormString(r,"CPrice");
     if( isBlank(  CPrice ) ) CPrice=  "0";
     if( isBlank(  Price ) ) Price=  "0";
     if(isBlank(Name)) throw new Exception("Either Product's Name, OR Price  not provided") ;
     String Status  =    ( isValidString( upload.getFormValue(r,"Status"))?"1":"0");
     String Taxable  =    ( isValidString( upload.getFormValue(r,"Taxable"))?"1":"0");
     String NXgetNFree = null;
     if(UserSession.getSettingInt("BuyNXqtyGetNFree")==1 && isNotBlank(upload.getFormString(r,"NXgetNFree0")))
         NXgetNFree = upload.getFormString(r,"NXgetNFree0")+":"+upload.getFormString(r,"NXgetNFree1");

     String sql = "UPDATE `products` set `Status`=?,`Taxable`=?,`Name`=?,`Description`=?,`Measure`=?,`Price`=?,`CPrice`=?,`PMarkup`=?"
                + ",`ReOderLevel`=?,`Barcode`=?,`NXgetNFree`=?";
     String thumbfile = "";
     if(UserSession.getSettingInt("UseProductsAttributes")==1)
     {
         sql += ",`ClassID`=?,`CategoryID`=?";
         thumbfile = upload.saveImage(r,UserSession, "ThumbImage",false) ;
         if(isNotBlank(thumbfile)) sql += ",`ThumbImage`=?";
     }
     PreparedStatement st = in_db.getConnection().prepareStatement(sql + " WHERE `ID`=?");
     try {
     int i = 0;
     st.setString(++i, Status);
     st.setString(++i, Taxable);
     st.setString(++i, Name);
     st.setString(++i, upload.getFormString(r,"Description"));
     st.setString(++i, upload.getFormString(r,"Measure").toUpperCase());
     st.setDouble(++i, toDouble(Price));
     st.setDouble(++i, toDouble(CPrice));
     st.setDouble(++i, toDouble(upload.getFormString(r,"PMarkup")));
     st.setDouble(++i, toDouble(upload.getFormString(r,"ReOderLevel")));
     st.setString(++i, numericSigned(upload.getFormString(r,"Barcode")));
     st.setString(++i, NXgetNFree);
     if(UserSession.getSettingInt("UseProductsAttributes")==1)
     {
         st.setString(++i, upload.getFormString(r,"ClassID"));
         st.setString(++i, upload.getFormString(r,"CategoryID"));
         if(isNotBlank(thumbfile)) st.setString(++i, thumbfile);
     }
     st.setString(++i, ID);
     if (st.executeUpdate() < 1) throw new Exception("Product with ID: '"+ID+"' not found");
     } finally { st.close(); }
    logActivity(   r,  UserSession,  in_db,  "Updated Product with ID:"+ID) ;
    UserSession.setHtmlBuffer( "Product with ID: '"+escapeXml(ID)+"'  Successfully Saved"
                                  +" <br/><a "+(!UserSession.sdiInterface?"onclick='return aclick2(this)'":"" )+" href='Prod_ViewDetails.jsp?ID="+escapeXml(ID)+"' >View Product Details</a>");
}
catch(Exception e)
{
    UserSession.setCssBuffer(e.getMessage());
}
finally
{
    upload.cleanup();
}
      writeAccountFilter(out,UserSession,in_db,null);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Prod_Editexec";
    }
}
