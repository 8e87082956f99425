/*
 * Sets up the generic query page to list invoices. dispatchAction fixes the data source number,
 * path and title before delegating, buildCoreSql supplies the base SELECT, and defaultFields
 * supplies the columns. The SQL is limited to the resolved location when that ID is valid, and to
 * the current user's own invoices unless the session holds permission 244, with invoice
 * custom-field search clauses appended. The columns are a fixed set followed by each invoice
 * custom field with ShowView=1, mapped onto the same type codes the fixed columns use.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_InvoiceView_Query", urlPatterns = {"/Sales_InvoiceView_Query", "/Sales_InvoiceView_Query.jsp", "/Sales_InvoiceView_Query.php"})
public class InvoiceViewQueryServlet extends CustomQueryPage  {
       
    
    // Sets DS, modulepath and title for this page, replacing whatever the caller passed, then
    // hands off to the parent.
    @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session, int DS, String modulepath, String title, String prefix, String rawdat) throws Exception {
        DS = 5;
        modulepath = "Sales_InvoiceView_Query";
        title = "View "+session.getInvoiceLabel();
        // The form header with code 13 is written before the parent renders, so it comes ahead of
        // the query output.
        writeFormHeader(request, response, session, db, "13", true);
        super.dispatchAction(request, response, db, session, DS, modulepath, title, prefix, rawdat);
    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session, String rawdat){
        String select = "";
        // The location filter is added only when resolveLocation returns an ID that passes
        // isValidId; otherwise all locations are included.
        String locationid = resolveLocation(request, response, session, db);
        
        Map<String,String> mapqry = new HashMap<String,String>();
        if(isValidId(locationid)){
            mapqry.put("LocationID",locationid);
        }
        // Without permission 244, the list is limited to invoices whose UserID is the logged-in
        // user.
        if(!session.hasPermission("244")){
            mapqry.put("UserID",session.getUserId()+"");
        }
        // The InvoiceRevertionLimit setting is passed as read from the session, and the map
        // supplies the LocationID and UserID conditions gathered above.
        select = "SELECT "+(SqlBuilder.buildInvoiceSql(session.getSetting("InvoiceRevertionLimit"),false,false,mapqry));
        // Appends search conditions on the invoice custom fields, taken from the request.
        select += this.buildCustomerFieldSearch("invoice", 4, null, request, response, session, db,null);
        return select;
    }
    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession session, String rawdat){
        List<ColumnDef> list= new ArrayList<ColumnDef>();
        
        // Type codes used here are N for numbers, B for Supplied, D and DT for date and date-time,
        // T for text, and NS for the money columns.
        list.add(new ColumnDef("ID","ID","N"));
        
        list.add(new ColumnDef("Supplied","Supplied","B"));
        
        list.add(new ColumnDef("DateTime","Value Date","D"));
        list.add(new ColumnDef("DateTimeWritten","Date Written","D"));
		list.add(new ColumnDef("DateTimeWritten_","Time Written","DT"));
        
        list.add(new ColumnDef("CustomerID",session.getCustomerLabel()+" ID","N"));
        list.add(new ColumnDef("CustomerName",session.getCustomerLabel()+" Name","T"));
        
        list.add(new ColumnDef("Currency","Currency","T"));
        
        list.add(new ColumnDef("Paid","Amount Paid","NS"));
        
        list.add(new ColumnDef("Total","Total","NS"));
        
        list.add(new ColumnDef("Vat","Vat","NS"));
        
        list.add(new ColumnDef("Discount","Discount","NS"));
        
        list.add(new ColumnDef("Total_Vat","Total Plus Vat","NS"));
        
        list.add(new ColumnDef("ReceiptID","Receipt ID","N"));
        
        list.add(new ColumnDef("ReceiptID2","Receipt ID2","N"));
        
        list.add(new ColumnDef("LocationID",session.getLocationLabel()+" ID","N"));
        
        list.add(new ColumnDef("UserID","Wriiten By","N"));
        
        list.add(new ColumnDef("Notes","Notes","T"));

        // Custom fields are added after the fixed columns and ordered by their DataType text, so
        // fields of one type sit together.
        QueryResult rs1 = db.executeQuery("SELECT `FieldName`,`DataType` FROM `invoice_cust_fields` where `ShowView`=1   order by `DataType` asc");
        while (rs1.next()) {
        	String dt = rs1.getString("DataType");
        	// unknown data types are passed through unchanged
        	String returntype=dt;
        	// The checks ignore case, so 'varchar' and 'VarChar' both become T; a DATE field
        	// becomes D, and a field typed BOOLEAN keeps BOOLEAN.
        	if(dt.equalsIgnoreCase("VARCHAR")){
        		returntype="T";
        	}
        	if(dt.equalsIgnoreCase("TEXT")){
        		returntype="T";
        	}
        	if(dt.equalsIgnoreCase("NUMBER")){
        		returntype="N";
        	}
        	if(dt.equalsIgnoreCase("DATE")){
        		returntype="D";
        	}
        	if(dt.equalsIgnoreCase("DATETIME")) {
				returntype="DT";
			}

			// The field name serves as both the column key and its heading.
			list.add(new ColumnDef(rs1.getString("FieldName"), rs1.getString("FieldName"), returntype));
        }
        return list;
    }
    
    
	@Override
	public String getServletInfo() {
		return "Servlet/Page Sales_InvoiceView_Query";
	}
 }
