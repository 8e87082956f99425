/*
 * Registers one product from a multipart form post. After writing the page chrome, it reads the
 * fields through a FileUploadServlet helper, fills in defaults, builds a single INSERT into
 * `products`, runs it, logs the new ID and leaves a success message with a details link in the
 * session's HTML buffer. Any exception inside the try, including one from the session check or a
 * missing name, becomes a message in the CSS buffer instead. The upload helper is cleaned up
 * either way before the account filter is written.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Prod_Createexec", urlPatterns = {"/Prod_Createexec","/Prod_Createexec.jsp","/Prod_Createexec.php"})
public  class  ProductCreateExecPage   extends BaseReportServlet //      register  a  new Product
{
        
    @Override
    public void writePage(HttpServletRequest r,  HttpServletResponse s,DatabaseConnection in_db,UserSession UserSession) throws IOException
    {
        PrintWriter out;
        String findClause = "";
        
        getScriptName(r);
        out  =  s.getWriter();  
           
        
       
       writeHeaders(r,s);
       writeNavigation(r,  s,  UserSession,  in_db);  
       writeModuleHeader(r,  s,  UserSession,  in_db, "94",true);
  
// init must run before any form value is read, since the create page posts this form as multipart
// data.
FileUploadServlet upload=new FileUploadServlet();
upload.init( r,this);
 
try
{
            
     checkSession(  r,  s);
      
    ////  FORM EQUIVALENT VARIABLES NEEDED
     
     String Name  = upload.getFormString(r,"Name");
     String Description  = upload.getFormString(r,"Description");
     String Measure  = upload.getFormString(r,"Measure");
     String ReOderLevel  = upload.getFormString(r,"ReOderLevel");
     String Price  = upload.getFormString(r,"Price");
     String CPrice  = upload.getFormString(r,"CPrice");
     String PMarkup  = upload.getFormString(r,"PMarkup");
     String Barcode  = upload.getFormString(r,"Barcode");
     Barcode = numericSigned(Barcode);
     
     
     
     String UMeasure  = Measure.toUpperCase();
     // Blank prices are set to "0" here, so of the three values checked below only a blank Name
     // can still raise the exception.
     if( isBlank(  CPrice ) ) CPrice=  "0";   
     if( isBlank(  Price ) ) Price=  "0";   
     
     // Taxable is the submitted value only when isValidString accepts it, and "0" otherwise; the
     // create form's checkbox posts "1".
     String Taxable  =    ( isValidString( upload.getFormValue(r,"Taxable"))?(upload.getFormString(r,"Taxable")):("0"));

     String NXgetNFree="";
     if(UserSession.getSettingInt("BuyNXqtyGetNFree")==1) 
     {
         NXgetNFree = upload.getFormString(r,"NXgetNFree");
     }
      
     // When product attributes are off, every product gets ClassID and CategoryID "1" and no
     // thumbnail.
     String ClassID = "1";
     String CategoryID= "1";
     String thumbfile = "";
     if(UserSession.getSettingInt("UseProductsAttributes")==1) 
     {
         ClassID = upload.getFormString(r,"ClassID");
         CategoryID = upload.getFormString(r,"CategoryID");         
        thumbfile = upload.saveImage(r,UserSession, "ThumbImage",false) ;
     }
     
   
    if(isBlank(Name) ||  isBlank(Price) || isBlank(CPrice)) throw new Exception("Either Product's Name, OR Price  not provided") ;
  
     // NXgetNFree holds the posted text (such as "3:1" from the create form) only when the offer
     // setting is 1 and a value was sent; otherwise it is set to NULL.
     String IndentString=  "INSERT INTO `products` set "
                      + " `ID`=NULL,`Status`=1"
                      + " ,`Taxable`='"+escapeSql(Taxable)+"' "
                      + ",`Name`='"+escapeSql(Name)+"'  "
                      + ",`Description`='"+escapeSql(Description)+"'  "
                      + ",`Measure`='"+escapeSql(UMeasure)+"'  "
                      
                      + ",`Price`='"+escapeSql(Price)+"' "
                      + ",`CPrice`='"+escapeSql(CPrice)+"' "
                      + ",`PMarkup`='"+escapeSql(PMarkup)+"' "
                      + ",`ReOderLevel`='"+escapeSql(ReOderLevel)+"' "

                      + ",`Barcode`='"+escapeSql(Barcode)+"'"
                     +((UserSession.getSettingInt("BuyNXqtyGetNFree")==1&&!NXgetNFree.isEmpty())?(",`NXgetNFree`= '"+escapeSql(NXgetNFree)+"' "):",`NXgetNFree`= NULL ");
                   
    IndentString+=",`ClassID`='"+escapeSql(ClassID)+"',`CategoryID`='"+escapeSql(CategoryID)+"'";
    // ThumbImage is left out of the statement when no image was saved.
    if(isNotBlank(thumbfile)) IndentString+=",`ThumbImage`='"+escapeSql(thumbfile)+"'";
    
    
    in_db.execute(IndentString) ;
      // Read right after the insert, before any other statement, so the ID is that of the row just
      // added.
      int ID=in_db.getLastInsertId();
    logActivity(   r,  UserSession,  in_db,  "Registered Product with ID:"+ID) ;
     
       
    // The link gets the aclick2 handler only when the session is not using the SDI interface.
    UserSession.setHtmlBuffer( "Product with ID: '"+ID+"'  Successfully Registered"
                                  +" <br/><a "+(!UserSession.sdiInterface?"onclick='return aclick2(this)'":"" )+" href='Prod_ViewDetails.jsp?ID="+ID+"' >View Product Details</a>"
                                  );
 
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

    // Escapes a value for use inside a quoted SQL string literal
    protected String escapeSql(String value)
    {
        if (value == null) return null;
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: O'Brien becomes O\'Brien and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Prod_Createexec";
    }
}
