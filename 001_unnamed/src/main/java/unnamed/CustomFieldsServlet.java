/*
 * Manages user-defined columns of the staff_cust table and keeps one description row per column in
 * staff_cust_fields, so the two tables change together. process picks actions from request flags
 * in a fixed order. deletefield drops a column and its row. addfieldstotable and edittablefields
 * build one ALTER TABLE and then insert or update description rows. editfieldorder sets
 * DisplayOrder, and getfields returns the description rows as XML. Without a flag it renders an
 * admin page whose script calls the same URL, loading the field list through getfields and posting
 * to the other actions, while writeExistingFields gives that script the column names of the table
 * named by tableName.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Lombok;
import lombok.SneakyThrows;

/**
 * Administrative page to add, edit, reorder and remove the custom fields of
 * the table staff_cust.
 */
@WebServlet(name = "Admin_Sett_CustFields2", urlPatterns = {"/Admin_Sett_CustFields2", "/Admin_Sett_CustFields2.jsp", "/Admin_Sett_CustFields2.php"})
public class CustomFieldsServlet extends BaseServlet {

    /**
     * Table whose columns are reported as already existing fields.
     */
    public String tableName = "`staff`";

    // Handles one request. Each action flag that is present is handled in the order written, and
    // each writes its own reply. The deletefield and getfields branches call finish after writing.
    // The add, edit and order branches do not, and the page rendering follows all the flag checks.
    // Each action body catches Exception inside its own branch, so a failing statement becomes a
    // reply or a session error message.
    @Override
    @SneakyThrows
    public void process(final HttpServletRequest req, final HttpServletResponse resp, DatabaseConnection conn, UserSession us) {

        // Used only by the getfields branch to walk the description rows.
        QueryResult qr;

        // Built up as the attribute list of the reply element that the deletefield branch sends
        // back.
        String responsestring = "";

        // Prefix for every element id and JavaScript name the page emits, which keeps several
        // embedded copies of the page apart. The getfields branch may replace it with the
        // scriptname parameter.
        String scriptname = getScriptName(req);
        // Get the output stream
        PrintWriter out = resp.getWriter();

        initResponse(req, resp);

        initSession(req, resp, us, conn);

        // Used only in logAction entries; with a staff label of Employee it reads "Employee Add
        // Fields".
        String TableText = us.getStaffLabel() + " Add Fields";

        // Table receives the real columns, while TableFields holds one descriptive row per column,
        // matched by its FieldName value.
        String Table = "staff_cust";
        String TableFields = "staff_cust_fields";

        // Runs before any action is checked, so every branch, including the getfields read, passes
        // through the same access check.
        checkAccess(req, resp, us, conn, "182", true);

        if (isSet(getParam(req, "deletefield"))) {

            String sql2 = "";

            try {
                // Posted as "Field" by the page's deldatasourcefield script.
                String FIELD = getStringParam(req, "Field");

                // Guards against building a DROP for an empty name, before any SQL is formed.
                if (isEmpty(FIELD)) {
                    raiseError("No Field  Provided");
                }

                // Backticks inside the name are doubled, which is how MySQL escapes them within a
                // quoted identifier: a`b becomes `a``b`. The column is dropped before its
                // description row is deleted, so a DROP that throws leaves the row in place.
                sql2 = "ALTER TABLE `" + Table + "` DROP `" + FIELD.replace("`", "``") + "`";
                conn.executeUpdate(sql2);
                // LIMIT 1 removes at most one description row, even if several share the name.
                sql2 = "DELETE FROM `" + TableFields + "` WHERE `FieldName` = '" + FIELD + "' LIMIT 1";

                conn.executeUpdate(sql2);

                logAction(req, us, conn, "Removed Field " + FIELD + " from:" + TableText);

                us.setSuccessMessage("Specified Field  Deleted");

                // The reply is a single self-closing reply element. The page script reads its
                // Status attribute and treats "1" as success.
                responsestring = "<reply ";

                responsestring += "Status" + "=" + "\"1\" ";

                responsestring += "Msg" + "=" + "\"" + "Specified Field  Deleted" + "\" ";

                responsestring += " />";
            } catch (Exception e) {

                // Status "0" marks failure. The script shows the Error attribute, while Msg
                // carries the same exception text.
                responsestring = "<reply ";

                responsestring += "Status" + "=" + "\"0\" ";

                responsestring += "Error" + "=" + "\"" + e.getMessage() + "\" ";
                responsestring += "Msg" + "=" + "\"" + e.getMessage() + "\" ";

                responsestring += " />";
            }

            // Written whether the delete succeeded or failed, and finish is called right after it.
            output(out, responsestring);

            finish();
        }

        // Adds new columns. The request holds parallel arrays, one entry per row of the
        // "Additional Fields" form, with the values of one field sharing an index.
        if (isSet(getParam(req, "addfieldstotable"))) {
            try {
                String FIELDLABEL = "";
                String FIELDNAME = "";

                // Every parallel array must hold at least count entries. A shorter one throws
                // inside this try, and its message becomes the session error.
                String[] FIELD = getParamValues(req, "field[]");
                String[] FIELDTYPE = getParamValues(req, "field_type[]");
                String[] LENGTH = getParamValues(req, "length[]");

                String sql3 = "";
                String sql2 = "";

                String[] ShowSearch_array = getParamValues(req, "ShowSearch[]");
                String[] ShowView_array = getParamValues(req, "ShowView[]");
                String[] ListValues_array = getParamValues(req, "ListValues[]");

                // The number of field[] entries drives the loop, and every other array is indexed
                // by the same loop variable.
                int count = count(FIELD);

                if (count > 0) {

                    // One ALTER TABLE collects an ADD clause per field, and one multi-row INSERT
                    // collects a values tuple per field, so each change goes to the database as a
                    // single statement.
                    sql2 = "  ALTER TABLE `" + Table + "` ";

                    sql3 = "INSERT INTO `" + TableFields + "` (`FieldLabel` ,`FieldName` ,`DataType` ,`Length` ,`ShowSearch` ,`ShowView`,`ListValues`) VALUES ";
                    for (int loop = 0; loop < count; loop++) {
                        FIELDNAME = clean(FIELD[loop]);
                        // A field named ID in any letter case, such as id or Id, is skipped in
                        // both statements, so neither a column nor a description row is added for
                        // it.
                        if (isEqual(toUpper(FIELDNAME), "ID")) {
                            //do nothing here......
                        } else {
                            // The label comes from the name with underscores replaced by spaces,
                            // so Home_Town is labelled Home Town.
                            FIELDLABEL = replace("_", " ", FIELDNAME);
                            String type = clean(FIELDTYPE[loop]);
                            String Length = clean(LENGTH[loop]);

                            // column definition for the chosen data type
                            if (isEqual(type, "BOOL")) {
                                // BOOL and THREESTATES both become TINYINT(1) columns, defaulting
                                // to 0 and -1 respectively, and any posted length is ignored for
                                // them.
                                type = " TINYINT( 1 ) NOT NULL DEFAULT '0'";
                            } else if (isEqual(type, "THREESTATES")) {
                                type = " TINYINT( 1 ) NOT NULL DEFAULT -1";
                            } else if (isEqual(type, "LIST")) {
                                // LIST is stored as a VARCHAR of the posted length with an empty
                                // default; a length of 30 gives " VARCHAR( 30 ) NOT NULL DEFAULT
                                // ''".
                                type = " VARCHAR( " + Length + " ) NOT NULL DEFAULT ''"; //varchar default ''
                            } else if (hasText(Length)) {
                                // Any other type uses the posted name directly, with a length when
                                // one is given: VARCHAR with 30 gives "VARCHAR(30) NULL", and DATE
                                // with no length gives "DATE NULL".
                                type = "" + type + "(" + Length + ") NULL";
                            } else {
                                type = "" + type + " NULL";
                            }

                            // Each clause ends with a comma that is trimmed after the loop, so one
                            // field yields ALTER TABLE `staff_cust` ADD `Home_Town` VARCHAR(30)
                            // NULL.
                            sql2 = "" + sql2 + "ADD `" + FIELDNAME.replace("`", "``") + "` " + type + "   ,";

                            String ShowSearch = clean(ShowSearch_array[loop]);
                            String ShowView = clean(ShowView_array[loop]);
                            String ListValues = clean(ListValues_array[loop]);

                            // Empty display flags default to "0", so the row always stores a
                            // definite value.
                            if (isEmpty(ShowSearch)) {
                                ShowSearch = "0";
                            }

                            if (isEmpty(ShowView)) {
                                ShowView = "0";
                            }

                            // type is reset to the posted short name, because the description row
                            // keeps names such as LIST or BOOL, not the column definition built
                            // above.
                            type = clean(FIELDTYPE[loop]);

                            // "NULL" is placed unquoted in the VALUES tuple, so an empty length is
                            // stored as SQL NULL, while a length such as 30 goes in as a number.
                            if (isEmpty(Length)) {
                                Length = "NULL";
                            }
                            // For Home_Town, VARCHAR, 30, InSearch 1 and an empty InView, the
                            // tuple is ('Home Town','Home_Town', 'VARCHAR', 30 , '1', '0', '')
                            // with a trailing comma.
                            sql3 = "" + sql3 + "('" + FIELDLABEL + "','" + FIELDNAME + "', '" + type + "', " + Length + " , '" + ShowSearch + "', '" + ShowView + "', '" + ListValues + "') ,";
                        }

                    }

                    // trim the commas
                    sql2 = trimChar(sql2, ',');
                    // Both statements lose their trailing comma, so the last ADD clause and the
                    // last VALUES tuple end cleanly.
                    sql3 = trimChar(sql3, ',');

                    // The ALTER runs first. If it throws, the INSERT is never sent, so no
                    // description rows are written for columns that were not created.
                    conn.executeUpdate(sql2);
                    // An INSERT reporting zero affected rows is treated as a failure and goes to
                    // the same catch.
                    if (conn.executeUpdate(sql3) == 0) {
                        raiseError("Could Not Alter Table Reason: ");
                    }

                    // Reached only after both statements have run without error.
                    logAction(req, us, conn, "Added Field(s) to:" + TableText);

                    us.setSuccessMessage("Specified Fields successfully added");

                } else {
                    raiseError("No Additional Fields Provided");
                }
            } catch (Exception e1) {
                // Unlike deletefield, errors here go into the session error message, and
                // writeReply is called with the session either way.
                us.setErrorMessage(e1.getMessage());
            }
            writeReply(out, us, conn, null);
        }

        // Edits existing fields. Each posted row carries oldfield[] with the current name and
        // field[] with the new one; the page's editdatasourcefield script sets both to the current
        // name before the user edits.
        if (isSet(getParam(req, "edittablefields"))) {
            // redefine the columns first, then update their descriptions
            try {

                String FIELDLABEL = "";
                String FIELDNAME = "";

                // oldfield[] is read at the same index as field[], so it must be at least as long.
                String[] OLDFIELD = getParamValues(req, "oldfield[]");
                String[] FIELD = getParamValues(req, "field[]");
                String[] FIELDTYPE = getParamValues(req, "field_type[]");
                String[] LENGTH = getParamValues(req, "length[]");

                String sql3 = "";
                String sql2 = "";

                String[] ShowSearch_array = getParamValues(req, "ShowSearch[]");
                String[] ShowView_array = getParamValues(req, "ShowView[]");
                String[] ListValues_array = getParamValues(req, "ListValues[]");

                int count = count(FIELD);

                if (count > 0) {
                    // Collects one CHANGE clause per field into a single ALTER TABLE, in the same
                    // way the add branch collects its ADD clauses.
                    sql2 = "                ALTER TABLE `" + Table + "` ";
                    for (int loop = 0; loop < count; loop++) {
                        FIELDNAME = clean(FIELD[loop]);
                        if (isEqual(toUpper(FIELDNAME), "ID")) {
                            //do nothing here......
                        } else {

                            String OFIELDNAME = clean(OLDFIELD[loop]);
                            String type = clean(FIELDTYPE[loop]);
                            String Length = clean(LENGTH[loop]);

                            // Same type-to-definition mapping as the add branch, so an edited
                            // column gets the definition a new column of that type would get.
                            if (isEqual(type, "BOOL")) {
                                type = " TINYINT( 1 ) NOT NULL DEFAULT '0'";
                            } else if (isEqual(type, "THREESTATES")) {
                                type = " TINYINT( 1 ) NOT NULL DEFAULT -1";
                            } else if (isEqual(type, "LIST")) {
                                type = " VARCHAR( " + Length + " ) NOT NULL DEFAULT ''"; //varchar default ''
                            } else if (hasText(Length)) {
                                type = "" + type + "(" + Length + ") NULL";
                            } else {
                                type = "" + type + " NULL";
                            }

                            // CHANGE old_col_name new_col_name column_definition
                            sql2 = "" + sql2 + "CHANGE `" + OFIELDNAME.replace("`", "``") + "` `" + clean(FIELDNAME).replace("`", "``") + "` " + type + "   ,";

                        }

                    }

                    sql2 = trimChar(sql2, ',');

                    // All columns change in one statement before any description row is touched.
                    // The UPDATEs below find each row by its old name, which stays in FieldName
                    // until that row's own UPDATE runs.
                    conn.executeUpdate(sql2);

                    // A second pass over the same indexes, skipping ID fields again so the rows
                    // stay aligned with the CHANGE clauses.
                    for (int loop = 0; loop < count; loop++) {
                        FIELDNAME = clean(FIELD[loop]);

                        if (isEqual(toUpper(FIELDNAME), "ID")) {
                            // do nothing here......
                        } else {

                            String OFIELDNAME = clean(OLDFIELD[loop]);

                            FIELDLABEL = replace("_", " ", FIELDNAME);
                            String type = clean(FIELDTYPE[loop]);
                            String Length = clean(LENGTH[loop]);

                            String ShowSearch = clean(ShowSearch_array[loop]);

                            String ShowView = clean(ShowView_array[loop]);
                            String ListValues = clean(ListValues_array[loop]);

                            if (isEmpty(ShowSearch)) {
                                ShowSearch = "0";
                            }

                            if (isEmpty(ShowView)) {
                                ShowView = "0";
                            }
                            if (isEmpty(Length)) {
                                Length = "NULL";
                            }

                            // DataType receives the short posted type name, and Length an unquoted
                            // number or NULL. DisplayOrder is left as it was.
                            String sql22 = "UPDATE `" + TableFields + "` SET "
                                    + "`FieldLabel` = '" + FIELDLABEL + "',"
                                    + "`FieldName` = '" + FIELDNAME + "',"
                                    + "`DataType` = '" + type + "',"
                                    + "`Length` = " + Length + ","
                                    + "`ListValues` = '" + ListValues + "',"
                                    + "`ShowSearch` = '" + ShowSearch + "',"
                                    + "`ShowView` = '" + ShowView + "'"
                                    + " WHERE `FieldName` = '" + OFIELDNAME + "' LIMIT 1 ";

                            // One UPDATE per field. Its affected-row count is not checked, unlike
                            // the add branch's INSERT.
                            conn.executeUpdate(sql22);

                        }

                    }

                    logAction(req, us, conn, "Updated Field(s) in:" + TableText);

                    us.setSuccessMessage("Specified Fields successfully updated");

                } else {
                    raiseError("Fields not provided");
                }

            } catch (Exception e1) {
                us.setErrorMessage(e1.getMessage());
            }

            writeReply(out, us, conn, null);
        }

        // Sets DisplayOrder for one field found by name. The getfields branch sorts by that value
        // ascending.
        if (isSet(getParam(req, "editfieldorder"))) {
            try {
                String field = getPostString(req, "fieldname");
                // Parsed as an int, so only a number reaches the quoted DisplayOrder value.
                int neworder = getIntParam(req, "order");

                String sql22 = "UPDATE `" + TableFields + "` SET "
                        + "`DisplayOrder` = '" + neworder + "'"
                        + " WHERE `FieldName` = '" + field + "' LIMIT 1 ";

                conn.executeUpdate(sql22);

            } catch (Exception e1) {
                us.setErrorMessage(e1.getMessage());
            }

            writeReply(out, us, conn, null);
        }

        // Serves the XML that the page's loadtablestructure script fetches and renders with
        // Admin_Sett_CustFields2.xsl.
        if (isSet(getParam(req, "getfields"))) {

            if (isSet(getParam(req, "scriptname"))) {
                // Replaces the prefix so the returned XML names the same scriptname as the page
                // that asked for it.
                scriptname = getStringParam(req, "scriptname");
            }

            String xml = "";
            try {

                // The description rows come back in ascending DisplayOrder, the value the
                // editfieldorder branch sets.
                qr = conn.executeQuery("SELECT * FROM `" + TableFields + "` order by `DisplayOrder` asc");
                xml += "<data>";

                xml += "<Scriptname>" + scriptname + "</Scriptname>";
                while (qr.next()) {
                    String FieldType_Length = "";

                    String dataType = qr.getString("DataType");
                    // Length is reported only when its value is above zero; otherwise the Length
                    // attribute is empty.
                    if (qr.getInt("Length") > 0) {
                        FieldType_Length = qr.getString("Length");
                    }

                    // Stored type names are mapped for display. BOOL in any case becomes bool with
                    // no length, VARCHAR becomes STRING, and real becomes DECIMAL, all upper-cased
                    // in the element. A VARCHAR row of length 30 yields Type="STRING" Length="30",
                    // and editdatasourcefield maps STRING back to VARCHAR so its select matches.
                    if (isEqual(toUpper(dataType), "BOOL")) {

                        dataType = "bool";
                        FieldType_Length = "";
                    }
                    if (isEqual(dataType, "VARCHAR")) {
                        dataType = "STRING";
                    }
                    if (isEqual(dataType, "real")) {
                        dataType = "DECIMAL";
                    }

                    // One Field element per description row, with the stored values placed
                    // directly into the attributes.
                    xml += "<Field\n                             "
                            + "Label=\"" + qr.getString("FieldLabel") + "\"\n"
                            + "                             Name=\"" + qr.getString("FieldName") + "\"\n"
                            + "                             Type=\"" + toUpper(dataType) + "\"\n"
                            + "                             Length=\"" + FieldType_Length + "\"\n"
                            + "                             ShowSearch=\"" + qr.getString("ShowSearch") + "\"\n"
                            + "                             ShowView=\"" + qr.getString("ShowView") + "\"\n"
                            + "                             ListValues=\"" + qr.getString("ListValues") + "\"\n"
                            + "                             DisplayOrder=\"" + qr.getString("DisplayOrder") + "\"\n"
                            + "                        />";
                }

                xml += "</data>";

                output(out, xml);
            } catch (Exception e1) {
                // On failure the partly built xml is dropped, and the session error is reported
                // through writeReply instead.
                us.setErrorMessage(e1.getMessage());
                writeReply(out, us, conn, null);
            }
            finish();
        }

        // Page rendering for requests that reach here: header, title, menu and messages, then the
        // forms and their script.
        writeHeader(req, resp, us, conn);
        output(out,
                " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Manage " + us.getStaffLabel() + " Additional Information Fields</h1>\n"
        );
        writeMenu( req, resp,  us);
        writeMessages( req, resp,  us);
        output(out, "                                          <p class=\"center username\">Note:  "
                + "For a field to appear in search forms enter 1 in the InSearch input-box, else enter 0</p>\n"
                + "                                          <p class=\"center username\">Note:  For a field to "
                + "appear when ever you view the " + us.getStaffLabel() + "Table,  enter 1 in the InView input-box, else enter 0</p>\n");

        // Two forms post to this URL with their action flag as a hidden input. The add form is
        // visible, while the edit form stays hidden until editdatasourcefield shows it. Each
        // form's resetHandler names createreset2 or createreset3, which empty its rows and reload
        // the field list.
        output(out, "                         \n"
                + "  <div id=\"" + scriptname + "datasourceedit\" class=\"datasourcedivs\" >\n"
                + "           \n"
                + "                  <h3>Existing Fields</h3>\n"
                + "            \t<div id=\"" + scriptname + "exisitngfields\" >\n"
                + "\n"
                + "             </div>\n"
                + "\n"
                + "             <form id=\"" + scriptname + "editid\"   responseMode=\"2\" resetHandler=\"" + scriptname + "createreset2\"  action=\"Admin_Sett_CustFields2.jsp\" method=\"post\" class=\"hideonprint right\" >\n"
                + "\n"
                + "    <input name=\"addfieldstotable\" type=\"hidden\" value=\"1\" />\n"
                + "    <input name=\"Table\" type=\"hidden\" id=\"" + scriptname + "tablenameedit\" value=\"Table\" />\n"
                + "    <input id=\"" + scriptname + "Description\" value=\"\" name=\"Description\" type=\"hidden\" />\n"
                + "\n"
                + "\n"
                + "    <label>Additional Fields <a href=\"javascript:;\" onclick=\"$('#" + scriptname + "tablefields2').append('<tr> <td><input maxlength=\\'60\\' name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' onblur=\\'" + scriptname + "checkexistingfields(this)\\' /></td> <td>'+" + scriptname + "type+'</td><td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\' size=\\'4\\'  class=\\'datatypelenghtinput\\'  /></td><td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\' size=\\'4\\'  class=\\'listvaluesinput\\'  /></td>  <td ><input name=\\'ShowSearch[]\\' type=\\'text\\' size=\\'1\\' /></td><td ><input name=\\'ShowView[]\\' type=\\'text\\'  size=\\'1\\'  /></td> <td><span class=\\'link underline redcolor\\' onclick=\\'$(this).parent().parent().remove()\\'><img class=\\'taskicon\\' src=\\'res/images/s_error.png\\' alt=\\'Remove\\' /></span></td> </tr>')\">+ Add field</a></label>\n"
                + "\t<div >\n"
                + "    <table>\n"
                + "    <thead>\n"
                + "    <tr>\n"
                + "    <th>Field Name</th>\n"
                + "    <th>Data Type</th>\n"
                + "    <th>Length</th>\n"
                + "    <th>List Values</th>\n"
                + "    <th title=\"Show In Search Forms\">InSearch</th>\n"
                + "    <th title=\"Show When View the table data\">InViews</th>\n"
                + "    <th></th>\n"
                + "    </tr>\n"
                + "    </thead>\n"
                + "    <tbody  id=\"" + scriptname + "tablefields2\">\n"
                + "\n"
                + "    </tbody>\n"
                + "    </table>\n"
                + "\n"
                + "    </div>\n"
                + "    <p > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Added Fields\" /></p>\n"
                + "    </form>\n"
                + "\n"
                + "\n"
                + "     <form style=\" display: none;\" id=\"" + scriptname + "editfiled\"   responseMode=\"2\" resetHandler=\"" + scriptname + "createreset3\"  action=\"Admin_Sett_CustFields2.jsp\" method=\"post\" class=\"hideonprint right\" >\n"
                + "\n"
                + "    <input name=\"edittablefields\" type=\"hidden\" value=\"1\" />\n"
                + "    <input name=\"Table\" type=\"hidden\" id=\"" + scriptname + "tablenameedit3\" value=\"\" />\n"
                + "    <input id=\"" + scriptname + "Description3\" value=\"\" name=\"Description\" type=\"hidden\" />\n"
                + "\t<div >\n"
                + "    <table>\n"
                + "    <thead>\n"
                + "    <tr>\n"
                + "    <th>Field Name</th>\n"
                + "    <th>Data Type</th>\n"
                + "    <th>Length</th>\n"
                + "    <th>List Values</th>\n"
                + "     <th title=\"Show In Search Forms\">InSearch</th>\n"
                + "    <th title=\"Show When View the table data\">InViews</th>\n"
                + "    <th></th>\n"
                + "    </tr>\n"
                + "    </thead>\n"
                + "    <tbody  id=\"" + scriptname + "tablefields3\">\n"
                + "\n"
                + "    </tbody>\n"
                + "    </table>\n"
                + "           \n"
                + "    </div>\n"
                + "    <p > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Edited Field(s)\" /></p>\n"
                + "    </form>\n"
                + "     </div>\n"
                + "\n"
                + "                                \n"
                + "                 \n"
                + "\n"
                + "\n"
                + "     \n"
                + "                     \n"
                + "<script>\n"
        );

        // Placed inside the script block opened just before it, so the existingfields array exists
        // before the functions below read it.
        writeExistingFields(out, scriptname, conn);

        // The type select is kept as a string and pasted into each new row. Its default attributes
        // of 30 for VARCHAR and LIST prefill the length through defaultdatatpe, which leaves the
        // length input editable only for INT, DECIMAL, VARCHAR and LIST, and the list-values input
        // only for LIST. checkexistingfields clears a name found in existingfields.
        // editdatasourcefield fills a row's six inputs in form order: oldfield, field, length,
        // ListValues, ShowSearch, ShowView. deldatasourcefield posts deletefield and reads the
        // reply's Status, treating -1 as a request to log in again.
        output(out, "    \n"
                + "\tvar " + scriptname + "type='<select class=\"valid\"  onchange=\"" + scriptname + "defaultdatatpe(this)\" errmsg=\"Select The Fields DataType\" name=\"field_type[]\"> <option value=\"\">Select</option><optgroup label=\"DATE and TIME\"><option value=\"DATE\">Date</option><option value=\"DATETIME\">DateTime</option></optgroup><optgroup label=\"TEXT/STRING\"><option value=\"VARCHAR\" default=\"30\">Text</option><option value=\"TEXT\">Large Text</option><option value=\"LIST\" default=\"30\">List</option></optgroup><optgroup label=\"NUMERIC\"><option value=\"INT\">Integer</option><option value=\"DECIMAL\">Decimal</option></optgroup><optgroup label=\"BOOLEAN\"><option value=\"BOOL\">Boolean(YES/NO)</option><option value=\"THREESTATES\">Three States</option></optgroup></select>';\n"
                + "\n"
                + "function " + scriptname + "checkexistingfields(caller)\n"
                + "{\n"
                + "    if($.inArray($(caller).val(), " + scriptname + "existingfields)!=-1)\n"
                + "        {\n"
                + "            alert(\"Field \"+$(caller).val()+\" already exist in   " + us.getStaffLabel() + " Main Table\")\n"
                + "            $(caller).val('');\n"
                + "        }\n"
                + "      else\n"
                + "          {\n"
                + "              var sdata=$(caller).val();\n"
                + "           sdata=sdata.ATOZatoz_0to9()\n"
                + "              $(caller).val(sdata);\n"
                + "             // alert(sdata);\n"
                + "          }\n"
                + "      \n"
                + "}\n"
                + "\n"
                + "      " + scriptname + "lenghtfiled=['INT','DECIMAL','VARCHAR','LIST'];\n"
                + "\tfunction " + scriptname + "defaultdatatpe(obj)\n"
                + "\t {\n"
                + "\t//get the child\n"
                + "\tvar data=$(obj.options[obj.selectedIndex]).attr('default');\n"
                + "\tif(data && data!='undefined'); else data=\"\";\n"
                + "             var leninput=$(obj).parent().parent().children('.datatypelenght').eq(0).children('.datatypelenghtinput');\n"
                + "            if(data=='' ) leninput.val(data);\n"
                + "            if(leninput.val()=='' && data!='' ) leninput.val(data);\n"
                + "            var labea=$(obj.options[obj.selectedIndex]).attr('value');"
                + "            if($.inArray(labea, " + scriptname + "lenghtfiled)!=-1) $(obj).parent().parent().children('td').eq(2).children('input').removeAttr('readonly');"
                + "            else $(obj).parent().parent().children('td').eq(2).children('input').attr('readonly','readonly');"
                + "              if(labea=='LIST') $(obj).parent().parent().children('td').eq(3).children('input').removeAttr('readonly');"
                + "              else $(obj).parent().parent().children('td').eq(3).children('input').attr('readonly','readonly');"
                + "            \n"
                + "\t // alert(data);\n"
                + "\t }\n"
                + "\t\n"
                + "          function " + scriptname + "createreset2()\n"
                + "\t {\n"
                + "\n"
                + "\n"
                + "                $('#" + scriptname + "tablefields2').empty();\n"
                + "                  " + scriptname + "loadtablestructure();\n"
                + "\n"
                + "\n"
                + "\n"
                + "\n"
                + "\t }\n"
                + "         function " + scriptname + "createreset3()\n"
                + "\t {\n"
                + "\n"
                + "\n"
                + "                $('#" + scriptname + "tablefields3').empty();\n"
                + "                  " + scriptname + "loadtablestructure();\n"
                + "\n"
                + "                $('#" + scriptname + "editid').show();\n"
                + "             //show edit form\n"
                + "            $('#" + scriptname + "editfiled').hide();\n"
                + "\n"
                + "\n"
                + "\t }\n"
                + "\n"
                + "\n"
                + "\n"
                + "\n"
                + "         function " + scriptname + "loadtablestructure()\n"
                + "       {\n"
                + "                  getXML(\"#" + scriptname + "exisitngfields\",\"Admin_Sett_CustFields2.jsp?getfields=1&save=1&scriptname=" + scriptname + "\"\n"
                + "       ,\"Admin_Sett_CustFields2.xsl\");\n"
                + "\n"
                + "       }\n"
                + "\n"
                + "\n"
                + "         function " + scriptname + "editdatasourcefield(field,type,len,listvalues,showsearch,showview)\n"
                + "         {//hide adfield form\n"
                + "           $('#" + scriptname + "editid').hide();\n"
                + "             //show edit form\n"
                + "            $('#" + scriptname + "editfiled').show();\n"
                + "\n"
                + "            //$(this).parent().parent().remove();\n"
                + "\n"
                + "             //update form\n"
                + "              //\"" + scriptname + "tablenameedit3\"\n"
                + "               // \"" + scriptname + "Description3\"\n"
                + "               tablrow=$('<tr> <td><input name=\\'oldfield[]\\'  type=\\'hidden\\' /><input  name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' maxlength=\\'60\\' onblur=\\'" + scriptname + "checkexistingfields(this)\\' /></td> <td>'+" + scriptname + "type+'</td><td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\' size=\\'4\\' class=\\'datatypelenghtinput\\'  /></td><td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\' size=\\'4\\'  class=\\'listvaluesinput\\'  /></td> <td ><input name=\\'ShowSearch[]\\' type=\\'text\\' size=\\'1\\' /></td><td ><input name=\\'ShowView[]\\' type=\\'text\\' size=\\'1\\'   /></td>  </tr>');\n"
                + "                $('#" + scriptname + "tablefields3').append(tablrow);\n"
                + "             //inputs=$('input','#" + scriptname + "tablefields3');\n"
                + "             inputs=$('input',tablrow);\n"
                + "            // alert(inputs.size());\n"
                + "             $(inputs[0]).val(field);\n"
                + "             $(inputs[1]).val(field);\n"
                + "             $(inputs[2]).val(len);\n"
                + "             $(inputs[3]).val(listvalues);\n"
                + "             $(inputs[4]).val(showsearch);\n"
                + "             $(inputs[5]).val(showview);\n"
                + "             // inputs=$('select','#" + scriptname + "tablefields3').eq(0);\n"
                + "              inputs=$('select',tablrow).eq(0);\n"
                + "              if(type=='STRING') type='VARCHAR';\n"
                + "              inputs.val(type);\n"
                + "              inputs.change();\n"
                + "\n"
                + "         }\n"
                + "\n"
                + "     function " + scriptname + "deldatasourcefield(field,type,len)\n"
                + "     {\n"
                + "            if(confirm('Are you sure you want to delete the Field Coloum: '+field+' ? \\nthis will delete the entire data in that coloum for all records in the table'))\n"
                + "            {\n"
                + "                $('.Button',$('#" + scriptname + "datasourceview')).each(function(){this.disabled=true;});\n"
                + "        \t $('a',$('#" + scriptname + "datasourceview')).each(function (){$(this).hide()});\n"
                + "\n"
                + "                 obj={\n"
                + "\t\tField:field,\n"
                + "                save:1,\n"
                + "                deletefield:'1'\n"
                + "                 }\n"
                + "                $.post('Admin_Sett_CustFields2.jsp', obj,\n"
                + "                          function(data)\n"
                + "                          {\n"
                + "\n"
                + "                                //enable buttons controls\n"
                + "                                $('.Button' ,$('#" + scriptname + "datasourceview')).each(function (){this.disabled=false;});\n"
                + "                                $('a',$('#" + scriptname + "datasourceview')).each(function (){$(this).show()});\n"
                + "                                running=false;\n"
                + "\n"
                + "                                //alert(data);\n"
                + "                                var root = data.getElementsByTagName('reply').item(0);\n"
                + "                                //OrgDetails\n"
                + "                                if(root!=null)\n"
                + "                                {\n"
                + "\n"
                + "                                        status=root.getAttribute('Status');\n"
                + "                                        if(status!=\"1\")\n"
                + "                                        {\n"
                + "                                              showError($$('" + scriptname + "datasourceview'),root.getAttribute('Error'));\n"
                + "                                               if(status==-1) relogin();\n"
                + "                                                return;\n"
                + "                                        }\n"
                + "                                        alert('Specified Coloum  Deleted');\n"
                + "\n"
                + "                                        " + scriptname + "loadtablestructure();\n"
                + "\n"
                + "\n"
                + "                                }\n"
                + "                                else {showErrorAlert(\"Error Occured Accessing The Server\")}\n"
                + "                    },\"xml\"\n"
                + "\n"
                + "                  );\n"
                + "            }\n"
                + "     }\n"
                + "     \n"
                + "        " + scriptname + "loadtablestructure();\n"
                + "\n"
                + "\n"
                + "    </script>\n");

        // Closes the page after the script block.
        writeFooter( req, resp,  us,  conn);

    }

    /**
     * Writes the column names of the table as a JavaScript array of existing
     * fields.
     *
     * @param out The servlets output stream
     * @param scriptname prefix of the script variables
     * @param conn the open database connection
     */
    public void writeExistingFields(PrintWriter out, String scriptname, DatabaseConnection conn) {
        // The array starts with '__ID' and then receives one entry per column of the table named
        // by tableName.
        try {
            output(out, ""
                    + "    var " + scriptname + "existingfields=[];\n"
                    + "    " + scriptname + "existingfields.push('__ID');//ID\n"
                    + "     \n"
            );

            // LIMIT 0,1 fetches at most one row, since only the column metadata is used.
            String selectStatement = "SELECT * FROM " + tableName + " limit 0,1";
            QueryResult qResult = conn.executeQuery(selectStatement);

            ResultSetMetaData meta = qResult.getMetaData();

            int coloumcount = meta.getColumnCount();
            String sColname = "";

            //get all coloum names in a tables
            for (int i = 1; i <= coloumcount; i++) {
                // JDBC column indexes start at 1, so the loop runs from 1 up to and including the
                // column count.
                sColname = meta.getColumnName(i);
                // Each column name is written into a single-quoted JavaScript string exactly as
                // reported.
                output(out, "" + (scriptname + "existingfields.push('" + sColname + "');") + "\n");
            }

        } catch (Throwable ex) {
            // sneakyThrow rethrows checked exceptions, such as an SQLException from the metadata
            // calls, without declaring them. It never returns normally, and the throw keyword is
            // there only to satisfy the compiler.
            throw Lombok.sneakyThrow(ex);
        }

    }

    /**
     * Returns a short description of the servlet.
     */
    @Override
    public String getServletInfo() {
        // Matches the servlet name given in the @WebServlet annotation.
        return "Servlet/Page Admin_Sett_CustFields2";
    }

}
