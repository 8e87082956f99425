/*
 * Writes the HTML for the access privileges popup that the served `Admin_UserAccessPop_js` script
 * wires up. The session's colon-separated access list becomes a comma list for SQL `IN` filters.
 * One query lists the module menu groups, and each new group gets a numbered table with "Grant
 * All" and "Deny All" links. A second query per group lists its entries sorted by `GID` then
 * `Name`. A centred heading row is inserted whenever `GID` changes, followed by one checkbox per
 * entry.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Renders the access privileges popup.
 */
public class PrivilegeRenderer {

    /**
     * Replaces occurrences of a search string with a replacement string.
     *
     * @param search the string to search for
     * @param replace the string to replace with
     * @param value the input string
     * @return the modified string
     */
    public static String replaceValue(String search, String replace, String value) {
        // A plain literal replacement of every occurrence, not a regex; a null `value` throws
        // `NullPointerException`.
        return value.replace(search, replace);
    }

    /**
     * Writes the access/privilege configuration popup HTML.
     *
     * @param out the output writer
     * @param session the current user session
     * @param scriptName the script/page name
     * @param db the database connection
     */
    public static void writeAccessPopup(PrintWriter out, UserSession session, String scriptName, DatabaseConnection db) {
        // The script is loaded inside `$(document).ready`. The popup title uses the session's user
        // label.
        out.write(" <script type=\"text/javascript\">\n \n \n $(document).ready(function(){\n loadJavascript(\"" + scriptName + "accesspop\",\"Admin_UserAccessPop_js.jsp?scriptname=" + scriptName + "\");\n"
                + " });\n"
                + " \n"
                + " </script>\n"
                + " \n"
                + " \n"
                + " \n"
                + " <div title=\"Manage " + session.getUserLabel() + "'s Access Privileges\" id=\"" + scriptName + "accesspop\"  class=\" accesspop\" >\n"
                + " <div id=\"" + scriptName + "accesstabul\" class=\"scrolltable\">\n");
        // For example, `3:7:12` becomes `3,7,12` for the `IN (...)` lists.
        String access = PrivilegeRenderer.replaceValue(":", ",", session.getAccess());
        QueryResult rsgmenu = db.executeTable("SELECT " + SqlBuilder.moduleMenuQuery()
                + " and `modules`.`ID` in (" + access + " ) and `modules`.`ID` > 0   order by `modulemenu`.`ID` ASC  ");
        String groupLabel = "", groupMenuId = "";
        String[] rowClasses = new String[]{"odd", "even"};
        int tableNumber = 0;
        String lastmodid = "";
        // Because rows are sorted by menu id, skipping a repeat of the previous group id leaves
        // one table per group. The table number both names the table and forms the class
        // `priviliage_<n>` passed to `grantall` and `denyall`.
        while (rsgmenu.next()) {

            if (lastmodid.equalsIgnoreCase(rsgmenu.getString("GroupMenuID")))
                continue;

            lastmodid = rsgmenu.getString("GroupMenuID");
            groupLabel = session.replaceSpanClass(rsgmenu.getString("GroupMenuLabel"));
            groupMenuId = rsgmenu.getString("GroupMenuID");
            tableNumber++;
            out.write(" <table id=\"" + scriptName + tableNumber + "\" class=\"span_userpref_apply\" width=\"90%\">\n"
                    + " \t<tr>\n"
                    + " \t<th></th>\n"
                    + " \t<th> <span class=\"span_userpref_apply_title\"> " + groupLabel + " </span> &nbsp;&nbsp;&nbsp;"
                    + "<a href=\"javascript:" + scriptName + "grantall('priviliage_" + (tableNumber) + "')\" title=\"Grant all   " + groupLabel + "  \"><input  type=\"checkbox\"  checked=\"checked\" disabled=\"disabled\" />Grant All</a> &nbsp;&nbsp;&nbsp; "
                    + "<a href=\"javascript:" + scriptName + "denyall('priviliage_" + (tableNumber) + "')\" title=\"Deny all   " + groupLabel + "\"><input  type=\"checkbox\"   disabled=\"disabled\" />Deny All</a></th>\n"
                    + " \t</tr>\n"
            );

            int rowParity = 0;
            // Unlike the group query, this one does not skip duplicate rows. Every entry of the
            // group gets its own checkbox.
            QueryResult rsmodules = db.executeTable("SELECT " + SqlBuilder.moduleMenuQuery()
                    + " and `modules`.`ID` in (" + access + " ) and `modules`.`ID` > 0 and `modulemenu`.`ID`=" + groupMenuId + "  "
                    + "order by `modulemenu`.`ID` ASC ,`GID` asc,`Name` asc");
            // Starting at -1 makes the first row always emit a heading, as long as no `GID` is -1.
            // Within one menu id, the sort keeps each `GID`'s rows together.
            int lastGroupId = -1;

            while (rsmodules.next()) {

                if (lastGroupId != rsmodules.getInt("GID")) {
                    lastGroupId = rsmodules.getInt("GID");
                    out.write("  <tr ><td colspan='2' class=\"center underline\">" + session.replaceSpanClass(rsmodules.getString("GroupDescription")) + "  </td> </tr>\n");
                }

                // Parity is not reset at a heading row. The stripes continue across sub-groups,
                // starting with "even".
                if (rowParity == 1)
                    rowParity = 0;
                else
                    rowParity = 1;

                // The id `<scriptName>_priviliage_<ID>` is what the script's `init` checks for
                // each id in the access list.
                out.write("  <tr class=\"" + rowClasses[rowParity] + "\"><td><input id=\"" + scriptName + "_priviliage_" + rsmodules.getString("ID") + "\" type=\"checkbox\" class=\"priviliage_" + tableNumber + " acc\" value=\"" + rsmodules.getString("ID") + "\" /></td> <td >  " + session.replaceSpanClass(rsmodules.getString("Name")) + "  </td> </tr>\n");
            }
            out.write("</table>");
        }
        out.write("</div>");

        out.write("</div>");
    }
}
