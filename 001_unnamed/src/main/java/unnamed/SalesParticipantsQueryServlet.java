package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Custom query page for rendered service participants.
 */
@WebServlet(name = "Sales_ServiceParticipantsView_Query",
        urlPatterns = {
            "/Sales_ServiceParticipantsView_Query",
            "/Sales_ServiceParticipantsView_Query.jsp",
            "/Sales_ServiceParticipantsView_Query.php"
        })
public class SalesParticipantsQueryServlet extends CustomQueryPage {


    @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection
            , UserSession session, int defpagesize, String defservletname, String defmoduletitle, 
            String defaultgroupby, String defaultfields) throws Exception {
        defpagesize = 20;
        defservletname = "Sales_ServiceParticipantsView_Query";
        defmoduletitle = " Rendered " + session.getServiceLabel() + " Participants";

        this.requirePermissions(request, response, session, connection, "40", true);

        super.dispatchAction(request, response, connection, session, defpagesize, defservletname, defmoduletitle, defaultgroupby, defaultfields);
    }

    /**
     * Builds the core SQL query for the custom report, filtered by location.
     *
     * @param request HTTP request
     * @param response HTTP response
     * @param connection active database connection
     * @param session current user session
     * @param groupby field name used for grouping
     * @return SQL string
     */
    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session, String groupby) {

        String locationid = this.resolveLocation(request, response, session, connection);

        Map<String, String> dt1 = new HashMap<>();

        if (isFilled(locationid)) {
            dt1.put("LocationID", locationid);
        }

       
        dt1.put("orderby", "1");

 
        StringBuilder sql = new StringBuilder("SELECT ");

        String where = SqlBuilder.invoiceServiceItemQuery(session.getSetting("InvoiceRevertionLimit"), false, dt1);

        sql.append(where);

        return sql.toString();
    }

    /**
     * Provides the default column definitions.
     *
     * @param connection active database connection
     * @param session current user session
     * @param groupby field name used for grouping
     * @return ordered list of column definitions
     */
    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection connection, UserSession session, String groupby) {
        List<ColumnDef> list = new ArrayList<>();

        list.add(new ColumnDef("ParticipationID", "Record ID","N"));
        list.add(new ColumnDef("ParticipantID", session.getStaffLabel()+" ID","N"));
        list.add(new ColumnDef("StaffName", session.getStaffLabel()+" Name","T"));
        list.add(new ColumnDef("Participants", "Participants","N"));
        
        list.add(new ColumnDef("DateTime", "Value Date","D"));
        list.add(new ColumnDef("DateTimeWritten", "Date Time Written","D"));
        list.add(new ColumnDef("InvoiceID", "InvoiceID","N"));
        list.add(new ColumnDef("Supplied", "Rendered","B"));
        
        list.add(new ColumnDef("ServiceID", "ServiceID","N"));
        list.add(new ColumnDef("Note", "Description","T"));
        
       
        list.add(new ColumnDef("Qty", "Qty","NS"));
        
        list.add(new ColumnDef("UnitPrice", "Unit Price","NF"));
        list.add(new ColumnDef("Allocation", "Allocation","NS"));
        list.add(new ColumnDef("Amount", "Amount","NS"));
        
         list.add(new ColumnDef("Currency", "Currency","T"));
        list.add(new ColumnDef("Paid", "Paid","B"));
        list.add(new ColumnDef("CustomerID", session.getCustomerLabel()+" ID","N"));
        list.add(new ColumnDef("CustomerName", session.getCustomerLabel()+" Name","T"));
        list.add(new ColumnDef("LocationID", session.getLocationLabel()+" ID","N"));

        return list;
    }

    /**
     * Returns a short description of this servlet.
     *
     * @return servlet info
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_ServiceParticipantsView_Query";
    }
}
