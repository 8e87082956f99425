/*
 * Turns the generic data import servlet into an importer for the suppliers table. It sets the
 * table name and label before handing the request to the inherited dispatcher. It also supplies
 * three parallel descriptions of the importable columns: their order, their display labels and
 * their expected value types. All three use the same thirteen column keys, so adding or renaming a
 * column means changing all three methods together.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reached from the Import Data link that the supplier registration page shows to uid 1.
 */
@WebServlet(name = "Supp_Create_Import", urlPatterns = {"/Supp_Create_Import", "/Supp_Create_Import.jsp", "/Supp_Create_Import.php"})
public class SuppCreateImport extends DataImportServlet{

    
    @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbCon, UserSession userSession){
        
        // Both fields are assigned before super.dispatchAction runs, so the inherited handler runs
        // with the supplier label and the backtick-quoted suppliers table already set.
        tableLabel = userSession.getSupplierLabel();
        mainTable = "`suppliers`";
         // The module header is written here, ahead of any output from the inherited dispatcher.
         super.writeModuleHeader(request,response,userSession,dbCon, "107",true);
        super.dispatchAction(request, response, dbCon, userSession);
    }
    
    @Override
    public String[] getColumnNames(DatabaseConnection dbCon, UserSession userSession){
        
        // Each addItem call pairs a column key with a label. The array that is returned keeps the
        // insertion order, from ContactName through DateReg.
        AddItemList<String> columnN = new AddItemList<>();
        columnN.addItem("ContactName", "Contact Name");
        columnN.addItem("CompanyName", "Company Name");
        columnN.addItem("Address", "Address");
        columnN.addItem("State_Region", "State_Region");
        columnN.addItem("Country", "Country");
        columnN.addItem("MobileNumber", "Mobile Number");
        columnN.addItem("PhoneNumber", "Phone Number");
        columnN.addItem("Email", "Email Address");
        columnN.addItem("Website", "Website");
        columnN.addItem("LastTransDate", "Last Transaction Date");
        columnN.addItem("CurrentBal", "Current Balance");
        columnN.addItem("CreditLimit", "Credit Limit");
        columnN.addItem("DateReg", "Date Registered");
        return columnN.toArray(new String[0]);
    }
    
    @Override
    public ColumnMap getColumnLabels(DatabaseConnection dbCon, UserSession userSession){
        // Same keys and labels as getColumnNames; State_Region is labelled with its raw key.
        ColumnMap labels = new ColumnMap();          
        labels.put("ContactName", "Contact Name");
        labels.put("CompanyName", "Company Name");
        labels.put("Address", "Address");
        labels.put("State_Region", "State_Region");
        labels.put("Country", "Country");
        labels.put("MobileNumber", "Mobile Number");
        labels.put("PhoneNumber", "Phone Number");
        labels.put("Email", "Email Address");
        labels.put("Website", "Website");
        labels.put("LastTransDate", "Last Transaction Date");
        labels.put("CurrentBal", "Current Balance");
        labels.put("CreditLimit", "Credit Limit");
        labels.put("DateReg", "Date Registered");
        return labels;
    }
    
    
    @Override
    public ColumnMap getColumnTypes(DatabaseConnection dbCon, UserSession userSession){
        // Text, dates (given as YYYY-MM-DD) and numbers; only LastTransDate and DateReg are dates,
        // and only CurrentBal and CreditLimit are numbers.
        ColumnMap types = new ColumnMap();  
        types.put("ContactName", "Text");
        types.put("CompanyName", "Text");
        types.put("Address", "Text");
        types.put("State_Region", "Text");
        types.put("Country", "Text");
        types.put("MobileNumber", "Text");
        types.put("PhoneNumber", "Text");
        types.put("Email", "Text");
        types.put("Website", "Text");
        types.put("LastTransDate", "Date (YYYY-MM-DD)");
        types.put("CurrentBal", "Number");
        types.put("CreditLimit", "Number");
        types.put("DateReg", "Date (YYYY-MM-DD)");
        return types;
    }
    
}
