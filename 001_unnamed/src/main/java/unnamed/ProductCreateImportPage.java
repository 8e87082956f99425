/*
 * Configures the shared import flow for products. dispatchAction sets the label and target table
 * and writes the module header, then hands control to the inherited dispatchAction. The three
 * overrides describe the importable columns. All three use the same keys, eight base columns plus
 * CategoryID and ClassID when UseProductsAttributes is 1, so names, labels and types stay aligned.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Prod_Create_Import", urlPatterns = {"/Prod_Create_Import","/Prod_Create_Import.jsp","/Prod_Create_Import.php"})
public  class ProductCreateImportPage extends DataImportServlet
{
    @Override
    public  void dispatchAction(HttpServletRequest r,  HttpServletResponse s,DatabaseConnection in_db,UserSession UserSession)
    {
        // Both fields are set before delegating, so the inherited import runs against `products`
        // with this label.
        tableLabel= "Product"; /////   MODULE LABEL
        mainTable= "`products`";
        writeModuleHeader(  r,  s,  UserSession,  in_db, "94",  true);
        super.dispatchAction(  r,  s,  in_db,  UserSession);
        
    }
    
    @Override
     public String[] getColumnNames(DatabaseConnection in_db,UserSession UserSession) 
    {
       AddItemList<String> l=new AddItemList();
        l.addItem("Name","Name");
        l.addItem("Measure", "Unit Of Measure");
        l.addItem("Description", "Description");
        l.addItem( "CPrice",  "Default Cost Price" );
        l.addItem( "PMarkup",  "Percent Markup" );
        l.addItem( "Price",  "Default Selling Price" );
        l.addItem( "ReOderLevel",  "Re-Oder Level" );
        l.addItem( "Barcode",  "Manufacturer's Barcode" );
        if(UserSession.getSettingInt("UseProductsAttributes")==1)
        {
              // The attribute columns take the session's own category and class labels, so a
              // category label of Brand gives "Brand ID".
              l.addItem( "CategoryID",  UserSession.getCategoryLabel()+" ID" );
              l.addItem( "ClassID",  UserSession.getClassLabel()+" ID" );
         }
       return l.toArray(new String[0]);
    }
    
    @Override
    public ColumnMap getColumnLabels(DatabaseConnection in_db,UserSession UserSession) 
    {
        ColumnMap a = new ColumnMap();
        // Keys here come in a different order from getColumnNames (Description before Measure),
        // but the key set is the same.
        a.put("Name","Name");
        a.put( "Description",  "Description" );
        a.put( "Measure",  "Unit Of Measure" );
        a.put( "CPrice",  "Default Cost Price" );
        a.put( "PMarkup",  "Percent Markup" );
        a.put( "Price",  "Default Selling Price" );
        a.put( "ReOderLevel",  "Re-Oder Level" );
        a.put( "Barcode",  "Manufacturer's Barcode" );
        if(UserSession.getSettingInt("UseProductsAttributes")==1)
        {
              a.put( "CategoryID",  UserSession.getCategoryLabel()+" ID" );
              a.put( "ClassID",  UserSession.getClassLabel()+" ID" );
        }
        return a;
    }
    
    @Override
    public ColumnMap getColumnTypes(DatabaseConnection in_db,UserSession UserSession) 
    {                        /// col dat type
        // Each key maps to "Text" or "Number". Prices, markup, reorder level and the two attribute
        // IDs are numeric, while Barcode is text.
        ColumnMap a = new ColumnMap();
        a.put("Name","Text");
        a.put( "Measure",  "Text" );
        a.put( "Description",  "Text" );
        a.put( "CPrice",  "Number" );
        a.put( "PMarkup",  "Number" );
        a.put( "Price",  "Number" );
        a.put( "ReOderLevel",  "Number" );
        a.put( "Barcode",  "Text" );
        if(UserSession.getSettingInt("UseProductsAttributes")==1)
        {
              a.put( "CategoryID",  "Number" );
              a.put( "ClassID",  "Number" );
        }
        return  a;
    }
    
    
}
