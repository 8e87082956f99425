/*
 * Answers the popup's search form with an XML data document listing active raw materials. It takes
 * the scriptname prefix from the request and builds the optional ID, Price and Name filters. It
 * then queries one page of rows ordered by name and writes a Result element for each row, followed
 * by a total. Prices are included only for sessions with permission 243.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_Popgetter", urlPatterns =
{
    "/RawM_Popgetter",
    "/RawM_Popgetter.jsp",
    "/RawM_Popgetter.php"
})
public class RawMaterialGetterServlet extends BaseServlet
{

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException
    {
        String message = "";
        String scriptname = getScriptName(request);

        PrintWriter out = response.getWriter();

        setCacheHeaders(request, response);
        
        writeHeader(request, response, session, db);
        // Replaces the default script name with the one posted by the popup form, so results carry
        // the caller's prefix.
        setScriptName(request, getHtmlParamRaw(request, "scriptname"));
        scriptname = getScriptName(request);

        // A filter stays empty when its raw parameter is blank, and empty filters add no condition
        // below.
        String ID = isNotBlank(getParamRaw(request, "ID")) ? getHtmlParamRaw(request, "ID") : "";
        String Price = isNotBlank(getParamRaw(request, "Price")) ? getHtmlParamRaw(request, "Price") : "";
        String Name = isNotBlank(getParamRaw(request, "Name")) ? getHtmlParamRaw(request, "Name") : "";

        QueryBuilder paging_builder = buildPageNavigation(request, session);

        // Only rows with Status 1 are listed. The paging builder may add a prefix right after
        // SELECT.
        String RawMaterialQuery = "SELECT " + paging_builder.selectPrefix() + "* FROM `rawmaterials` where   `Status`=1";

        if (isNotBlank(ID))
        {
            // ID is compared as a quoted string. Price and Name below use LIKE with % on both
            // sides, so they match substrings.
            RawMaterialQuery += " and   `ID` = '" + quoteSqlLiteral(ID) + "' ";
        }

        if (isNotBlank(Price))
        {
            RawMaterialQuery += " and   `Price` LIKE '%" + quoteSqlLiteral(Price) + "%' ";
        }

        if (isNotBlank(Name))
        {
            RawMaterialQuery += " and   `Name` LIKE '%" + quoteSqlLiteral(Name) + "%' ";
        }

        RawMaterialQuery += " order by `Name` asc ";

        // The paging limit must come after the ORDER BY clause.
        RawMaterialQuery += " " + paging_builder.limit;

        QueryResult result = db.executeQuery(RawMaterialQuery);

        int sn = 0;

        // prices are only shown with permission 243
        int show_my_price = 0;
        if (session.hasAccess("243"))
        {
            show_my_price = 1;
        }

        // Record navigation is built from the same query text, including its limit.
        writeText(out, "   <data>" + buildRecordNavigation(session, db, paging_builder, RawMaterialQuery) + "  <RawMaterialLabel>RawMaterial</RawMaterialLabel>");

        while (result.next())
        {

            sn++;
            // Without permission 243, the Price attribute is left out entirely rather than written
            // empty. Name and Measure pass through escapeStoredText before going into attributes.
            writeText(out, "<Result SN=\"" + sn + "\"\n" + " \t\t\t\t\t\n" + " \t\t\t\t\tScriptname=\"" + scriptname + "\"\n" + " \t\t\t\t\tID=\"" + result.getString("ID") + "\" \n" + " \t\t\t\t\tCurrency=\" " + session.getCurrencyHtmlEntity() + "  \" \n" + ((show_my_price == 1) ? " \t\tPrice=\"" + result.getString("Price") + "\" \n" : "") + " \t\t\t\t\tName=\"" + escapeStoredText(result.getString("Name")) + "\" \n" + " \t\t\t\t\tMeasure=\"" + escapeStoredText(result.getString("Measure")) + "\" \n" + " \t\t\t\t/>\t");
        }

        result.close();

        // sn counts only the rows returned by the limited query. With a page limit of 20 and 55
        // matches, the total shows 20.
        writeText(out, "  <Totals TotalRawMaterials=\" " + formatDoubleValue(sn) + "\"/>\n" + "         </data>\n");
    }

    private static String quoteSqlLiteral(String value)
    {
        // Doubles backslashes, then single quotes. A null value stays null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page RawM_Popgetter";
    }

}
