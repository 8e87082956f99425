/*
 * Handles the raw-material edit form. It reads the submitted fields, updates the matching
 * rawmaterials row, records a transaction, and leaves a message on the session. A success message
 * goes to the session's HTML buffer and any failure goes to its CSS buffer. The account filter is
 * written on both paths.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_Editexec", urlPatterns =
{
    "/RawM_Editexec",
    "/RawM_Editexec.jsp",
    "/RawM_Editexec.php"
})
public class RawMaterialEditServlet2 extends BaseServlet
{

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException
    {
        String message = "";
        getScriptName(request);

        PrintWriter out = response.getWriter();

        setCacheHeaders(request, response);
        
        writeHeader(request, response, session, db);
        isAccessGranted(request, response, session, db, "120", true);

        String previous_id = "";

        try
        {
            setResponseHeaders(request, response);

            String ID = getHtmlParamText(request, "ID");
            String Name = getHtmlParamText(request, "Name");
            String Measure = getHtmlParamText(request, "Measure");
            String ReOderLevel = getHtmlParamText(request, "ReOderLevel");
            String Price = getHtmlParamText(request, "Price");
            // Status falls back to "0" when the raw parameter is not a valid string.
            String Status = isValidString(getParamText(request, "Status")) ? getHtmlParamText(request, "Status") : "0";

            // Name and Price are required. The exception message becomes the error text shown
            // through the CSS buffer.
            if (isBlank(Name) || isBlank(Price))
            {
                throw new Exception("Either RawMaterial's Name, OR Price   not provided");
            }

            // A missing or non-numeric ID or Status throws NumberFormatException, because
            // String.valueOf(null) gives "null". The catch block then reports it and no update is
            // run.
            long statusValue = Long.parseLong(String.valueOf(Status).trim());
            long idValue = Long.parseLong(String.valueOf(ID).trim());

            // Status and ID are inserted as parsed longs. Text fields go through quoteSqlLiteral.
            String UpdateRawMaterialQuery = "update  `rawmaterials` set  `Status`=" + statusValue + " ," + "`Name`='" + quoteSqlLiteral(Name) + "',  " + "`Measure`='" + quoteSqlLiteral(Measure) + "',  " + "`Price`='" + quoteSqlLiteral(Price) + "', " + "`ReOderLevel`='" + quoteSqlLiteral(ReOderLevel) + "' " + " where " + "`ID`=" + idValue;
            db.executeUpdate(UpdateRawMaterialQuery);

            // Runs only after the update returns without an exception.
            appendTransaction(request, session, db, "Updated RawMaterial with ID:" + ID);

            session.setHtmlBuffer("Edited  RawMaterial with ID: '" + ID + "'  Successfully Saved");
        }

        catch (Exception e)
        {
            session.setCssBuffer(e.getMessage());
        }

        // Runs after both success and failure, so the page always ends with the account filter.
        writeAccountFilter(out, session, db, null);

    }

    private static String quoteSqlLiteral(String value)
    {
        // Doubles backslashes, then single quotes, so O'B\ becomes O''B\\. A null value is
        // returned as null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page RawM_Editexec";
    }

}
