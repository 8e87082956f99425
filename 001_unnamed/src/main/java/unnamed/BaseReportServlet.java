/*
 * Writes HTML form fragments for report pages: category and class drop-downs filled from database
 * tables, and image upload or display rows. Each select writer has three overloads, and the
 * shorter ones pass empty strings down, so only the Full variant runs a query. A Full variant
 * opens a label whose id joins the onchange prefix, a fixed word and the suffix, then writes one
 * option per table row and marks the row whose ID matches catID as selected.
 */
package unnamed;

import java.io.PrintWriter;

public class BaseReportServlet extends BaseServlet {

    public void writeCategorySelect(PrintWriter out, UserSession js, DatabaseConnection con, String onchange) {
        writeCategorySelectWithValue(out, js, con, onchange, "");
    }

    public void writeCategorySelectWithValue(PrintWriter out, UserSession js, DatabaseConnection con, String onchange, String catID) {
        writeCategorySelectFull(out, js, con, onchange, catID, "");
    }

    public void writeCategorySelectFull(PrintWriter out, UserSession js, DatabaseConnection con, String onchange, String catID, String suffix) {
        // A blank catID is replaced by an empty string, so the comparison in the loop always gets
        // a non-blank ID or an empty one.
        if (isBlank(catID)) {
            catID = "";
        }

        String selected = (isBlank(catID)) ? " selected" : "";
        writeText(out, " <label id='" + onchange + "CategoryLabel" + suffix + "'>\n"
                + " \n"
                + js.getCategoryLabel() + ": <select name=\"CategoryID\" id=\"" + onchange + "Category\">\n"
                + "              \n");
        // Every row of the categories table is listed; with no ORDER BY, the options follow the
        // order the database returns.
        QueryResult results = con.query("SELECT * FROM `categories` ");

        while (results.next()) {
            // The flag is reset for each row, so only a row for which equalsValue matches catID is
            // written with the selected attribute.
            selected = "";
            if (equalsValue(results.getString("CategoryID"), catID)) {
                selected = " selected";
            }

            writeText(out, "<option value=\"" + results.getString("CategoryID") + "\" " + selected + ">"
                    + results.getString("Name") + "</option>");
        }

        results.close();
        writeText(out, " </select> </label>\n");
    }

    public void writeClassSelect(PrintWriter out, UserSession js, DatabaseConnection con, String onchange) {
        writeClassSelectWithValue(out, js, con, onchange, "");
    }

    public void writeClassSelectWithValue(PrintWriter out, UserSession js, DatabaseConnection con, String onchange, String catID) {
        writeClassSelectFull(out, js, con, onchange, catID, "");
    }

    /**
     * Works like writeCategorySelectFull but reads the class table, its ClassID column and the
     * session's class label; catID here holds a class ID.
     */
    public void writeClassSelectFull(PrintWriter out, UserSession js, DatabaseConnection con, String onchange, String catID, String suffix) {
        if (isBlank(catID)) {
            catID = "";
        }

        String selected = (isBlank(catID)) ? " selected" : "";
        writeText(out, " <label id='" + onchange + "ClassLabel" + suffix + "'>\n"
                + " \n"
                + js.getClassLabel() + ": <select name=\"ClassID\" id=\"" + onchange + "Class\">\n"
                + "              \n");
        QueryResult results = con.query("SELECT * FROM `class` ");

        while (results.next()) {
            selected = "";
            if (equalsValue(results.getString("ClassID"), catID)) {
                selected = " selected";
            }

            writeText(out, "<option value=\"" + results.getString("ClassID") + "\" " + selected + ">"
                    + results.getString("Name") + "</option>");
        }

        results.close();
        writeText(out, " </select> </label>\n");
    }

    public void writeImageUpload(PrintWriter out, UserSession js, DatabaseConnection con, String prefix, String ID, String name, String title) {
        // Title must not be null, since isEmpty is called on it directly; an empty title becomes
        // "Image " plus the field name, e.g. name "pic1" gives "Image pic1".
        if (title.isEmpty()) {
            title = "Image " + name;
        }
        writeText(out, "<div class='form_row'> <br/>");

        // A preview of the stored image, fetched from getClientProduct with this ID, is shown only
        // when ID is not blank.
        if (isNotBlank(ID)) {
            writeText(out, "<img src='getClientProduct?ID=" + ID + "' class='productimage' alt='' /><br/>");
        }

        writeText(out, "     <p class='form_label'><span class='name'> " + title + ":</span>"
                + "   (.jpg, .gif, .png):<input name='" + name + "' type='file'  /> "
                + "   </p>"
                + " </div>");
    }

    /**
     * Read-only counterpart of writeImageUpload: it writes no file input, only the title and, when
     * ID is not blank, the preview.
     */
    public void writeImageDisplay(PrintWriter out, String ID, String title) {
        if (title.isEmpty()) {
            title = "Image :";
        }
        writeText(out, "<div class='form_row'> <span class='name'> " + title + ":</span>");

        if (isNotBlank(ID)) {
            writeText(out, "<img src='getClientProduct?ID=" + ID + "' class='productimage' alt='' />");
        }

        writeText(out, " <br/></div>");
    }
}
