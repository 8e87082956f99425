/*
 * Writes the HTML for an "autoloaded modules" popup whose checkboxes are driven by the script
 * served at `Admin_UserAccessPop_js.jsp`. The session's colon-separated access list becomes a
 * comma list for SQL `IN` filters. A first query lists the module menu groups, and each new group
 * gets its own numbered table. A second query per group adds one checkbox row for each distinct
 * module URL. Element ids and classes must match the names the served script looks up:
 * `<scriptName>accesspop`, `<scriptName>accesstabul`, `<scriptName>_priviliage_<ID>`,
 * `priviliage_<n>` and `acc`.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Renders the autoloaded modules popup.
 */
public class GadgetPanelRenderer {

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
     * Writes the autoload popup HTML.
     *
     * @param out the output writer
     * @param session the current user session
     * @param scriptName the script/page name
     * @param db the database connection
     */
    public static void writeAutoloadPopup(PrintWriter out, UserSession session, String scriptName, DatabaseConnection db) {
        // `loadJavascript` is called as soon as the parser reaches this tag, whereas
        // `PrivilegeRenderer` waits for document ready.
        out.write(" <script type=\"text/javascript\">\n \n \n \n loadJavascript(\"" + scriptName + "accesspop\",\"Admin_UserAccessPop_js.jsp?scriptname=" + scriptName + "\");\n"
                + " \n"
                + " \n"
                + " </script>\n"
                + " \n"
                + " \n"
                + " \n"
                + " <div title=\"Manage your  autoloaded modules\" id=\"" + scriptName + "accesspop\"  class=\" accesspop2\" >\n"
                + " <div id=\"" + scriptName + "accesstabul\" class=\"scrolltable\">\n");
        // For example, `3:7:12` becomes `3,7,12`, which both queries use inside `IN (...)`.
        String access = GadgetPanelRenderer.replaceValue(":", ",", session.getAccess());
        // Leaves out module ids of 0 or below and menu id 1. Sorting by menu id puts the rows of
        // one group next to each other, which the duplicate check below relies on.
        QueryResult rsgmenu = db.executeTable("SELECT " + SqlBuilder.moduleMenuQuery()
                + " and `modules`.`ID` in (" + access + " ) and  `modules`.`ID` > 0  and `modulemenu`.`ID`>1 order by `modulemenu`.`ID` ASC  ");
        String groupLabel = "", groupMenuId = "";
        String[] rowClasses = new String[]{"odd", "even"};
        int tableNumber = 0;
        String lastmodid = "";
        while (rsgmenu.next()) {

            // Only a repeat of the previous row's group id is skipped, ignoring case. The sort
            // therefore makes each group appear once.
            if (lastmodid.equalsIgnoreCase(rsgmenu.getString("GroupMenuID")))
                continue;

            lastmodid = rsgmenu.getString("GroupMenuID");
            groupLabel = session.replaceSpanClass(rsgmenu.getString("GroupMenuLabel"));
            groupMenuId = rsgmenu.getString("GroupMenuID");
            // Counts from 1. The number names the group's table and its checkbox class
            // `priviliage_<n>`, which `grantall` and `denyall` receive.
            tableNumber++;
            out.write(" <table id=\"" + scriptName + tableNumber + "\" class=\"span_userpref_apply\" width=\"90%\">\n"
                    + " \t<tr>\n"
                    + " \t<th></th>\n"
                    + " \t<th> <span class=\"span_userpref_apply_title\"> " + groupLabel + " </span> &nbsp;&nbsp;&nbsp;"
                    + "<a href=\"javascript:" + scriptName + "grantall('priviliage_" + (tableNumber) + "')\" title=\"Grant all   " + groupLabel + "  \"><input  type=\"checkbox\"  checked=\"checked\" disabled=\"disabled\" />Enable All</a> &nbsp;&nbsp;&nbsp; "
                    + "<a href=\"javascript:" + scriptName + "denyall('priviliage_" + (tableNumber) + "')\" title=\"Deny all   " + groupLabel + "\"><input  type=\"checkbox\"   disabled=\"disabled\" />Disable All</a></th>\n"
                    + " \t</tr>\n"
            );

            // Parity flips before each row is written, so the rows come out "even", "odd", "even"
            // and so on.
            int rowParity = 0;
            QueryResult rsmodules = db.executeTable("SELECT " + SqlBuilder.subModulesQuery()
                    + " and `modules`.`ID` in (" + access + " ) and `modules`.`ID` > 0 and `modulemenu`.`ID`=" + groupMenuId + "  "
                    + "order by `modulemenu`.`ID` DESC ,`GroupLabel` asc, `URL` asc,`Label` asc");
            String lastUrl = "";

            while (rsmodules.next()) {

                // Skips a module whose URL equals the previous row's URL, ignoring case, so the
                // first of such a run is kept.
                if (lastUrl.equalsIgnoreCase(rsmodules.getString("URL")))
                    continue;

                lastUrl = rsmodules.getString("URL");

                if (rowParity == 1)
                    rowParity = 0;
                else
                    rowParity = 1;

                // The checkbox value is the module id, which the script joins into the colon list.
                // The `acc` class is what its click handler and `constructaccess` select.
                out.write("  <tr class=\"" + rowClasses[rowParity] + "\"><td><input id=\"" + scriptName + "_priviliage_" + rsmodules.getString("ID") + "\" type=\"checkbox\" class=\"priviliage_" + tableNumber + " acc\" value=\"" + rsmodules.getString("ID") + "\" /></td> <td >  " + session.replaceSpanClass(rsmodules.getString("Label")) + "  </td> </tr>\n");
            }
            out.write("</table>");
        }
        out.write("</div>");

        out.write("</div>");
    }
}
