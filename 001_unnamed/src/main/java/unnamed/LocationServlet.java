/*
 * Writes a LocationID field whose form depends on an access check. The check code comes from the
 * globalviews parameter, or defaultGlobalViews when that is empty. If checkAccessCode passes, a
 * select lists the off_locations rows with an ID above 0, with the requested location preselected
 * and an optional escaped onchange handler. Otherwise a hidden field with the same ID and name
 * carries the session user's location. With an onchange given, a script then rebuilds the currency
 * input from the session currency.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Location", urlPatterns = {
    "/Location"
    , "/Location.jsp"
    , "/Location.php"})
public class LocationServlet extends BaseServlet {

    // Used as the access code whenever the globalviews parameter is empty.
    public static String defaultGlobalViews = "35";

    @Override
    public void renderContent(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession us) throws IOException {
        String action = "";
        getHtmlId(request);

        PrintWriter out = response.getWriter();
        QueryResult dbrs = null;
        prepareResponse(request, response);
        initSession(request, response, us, con);
        setScriptName(request, getParam(request, "scriptname"));
        String htmlid = getHtmlId(request);

        String globalViews = defaultGlobalViews, LocationFieldName = "LocationID";//Query string values involved
        String LocationFieldID = "";

        // ACustomerID holds the access code for checkAccessCode. It is reused further down.
        String ACustomerID = getParam(request, "globalviews");
        if (isEmpty(ACustomerID)) {
            ACustomerID = globalViews;
        }
        // The requested location is taken only when the raw parameter exists.
        if (isNotNull(getRawParam(request, LocationFieldName))) {
            LocationFieldID = getParam(request, LocationFieldName);
        } else if (isEmpty(LocationFieldID)) {
            LocationFieldID = "";
        }

        String Selected = " selected";

        // "All/Global" is preselected only when no location was requested.
        if (isEmpty(LocationFieldID)) {
            Selected = " selected";
        } else {
            Selected = "";
        }
        String selectedHTML;
        String queryString;
        String onchange = "";
        if (isNotNull(getRawParam(request, LocationFieldName + "_onchange"))) {
            onchange = getRawParam(request, LocationFieldName + "_onchange");
        }
        // The handler is escaped once here, and both branches below use the escaped value.
        if (isNotEmpty(onchange)) {
            onchange = escapeAttribute(onchange);
        }
        // The select's name and ID match the hidden field's, so forms and scripts find LocationID
        // whichever branch runs.
        if (checkAccessCode(request, response, us, con, ACustomerID)) {

            write(out, " " + us.getLocationLabel() + ": <select name=\"" + LocationFieldName + "\"");
            if (isNotEmpty(onchange)) {
                write(out, " onchange=\"" + onchange + "\"");
            }
            write(out, " id=\"" + htmlid + "" + LocationFieldName + "\">\n"
                    + "                         <option value=\"\" " + Selected + ">All/Global</option>\n");
            queryString = "SELECT `ID`, `Name` FROM `off_locations` where `ID`>0";
            dbrs = con.executeQuery(queryString);
            while (dbrs.next()) {
                // Marks the row matching the requested location. The other rows get no selected
                // attribute.
                if (equalsValue(dbrs.getString("ID"), LocationFieldID)) {
                    selectedHTML = " selected";
                } else {
                    selectedHTML = "";
                }

                write(out, "<option value=\"" + dbrs.getString("ID") + "\"   " + selectedHTML + ">" + escapeAttribute(dbrs.getString("Name")) + "</option>");
            }
            dbrs.close();
            write(out, "   </select>");
        } else {//get sessionvar

            // Overwrites the access code, which is no longer needed, with the session user's
            // location ID. The user cannot choose the location in this branch.
            ACustomerID = us.getLocationId() + "";
            write(out, "<input id=\"" + htmlid + "" + LocationFieldName + "\" name=\"" + LocationFieldName + "\" type=\"hidden\" value=\"" + ACustomerID + "\" />");
            if (isNotEmpty(onchange)) {
                // With no select to attach it to, the onchange value is not written out. The
                // script checks whether a CurrencyID element exists and is not hidden, and stores
                // "text" or "hidden" accordingly. It then replaces the CurrencyLabel contents with
                // a Currency input of that type holding the session currency ID.
                write(out, "<script>"
                        + "if($$('" + htmlid + "CurrencyID') && $('#" + htmlid + "CurrencyID').attr('type')!='hidden') "
                        + htmlid + "shouldshow='text';"
                        + " else  "
                        + htmlid + "shouldshow='hidden';"
                        + "$('#" + htmlid + "CurrencyLabel').html('<input type=\"'+" + htmlid + "shouldshow+'\" id=\"" + htmlid + "CurrencyID\" name=\"Currency\"  value=\"" + us.getCurrencyId() + "\" />');"
                        + "</script>");
            }

        }

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Location";
    }
}
