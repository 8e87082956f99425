/*
 * Lets an administrator manage custom fields: it adds, renames, retypes and drops columns in the
 * `invoicep_cust` table and keeps one descriptive row per column in `invoicep_cust_fields`. Each
 * request is checked for the action flags deletefield, addfieldstotable, edittablefields,
 * editfieldorder and getfields, in that order, as separate if statements. Each action branch
 * changes the data table's structure first and then brings the matching description rows into
 * line. It then answers with XML, either built directly or written through writeReply from the
 * session's message or error. When the admin page itself is rendered, its embedded script calls
 * back into the same URL with getfields to list the fields and with deletefield to drop one, while
 * its two forms post addfieldstotable and edittablefields.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * Three URL patterns map to this one servlet, and the generated page always targets the .jsp form
 * of the path, through scriptName.
 */
@WebServlet(name = "Admin_Sett_CustFields4", urlPatterns = {"/Admin_Sett_CustFields4", "/Admin_Sett_CustFields4.jsp", "/Admin_Sett_CustFields4.php"})
public class CustomFieldsServlet2 extends BaseServlet {

    // Names the table whose current columns writeExistingFieldsScript reports to the page. The
    // backticks are already part of the value, and this is a different table from the one the
    // action branches alter.
    public String tableName = "`invoice`";

    // Handles every request to this servlet. Setup and the header are written first, then each
    // action flag is tested in turn, and finally the full admin page is written with its forms and
    // script. Action branches that call finish() do so right after writing their reply. Branches
    // that use writeReply do not call finish() themselves.
    @Override
    @lombok.SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession session) {

        // Never changes from 0, so a failed delete always reports Status="0". The page script
        // treats any Status other than "1" as an error and calls relogin only for -1.
        int status = 0;
        String error = "";

        String data = "";
        // Reused by every branch for the statement it is building, so each branch must assign it
        // fresh before appending to it.
        String sql = "";

        // Every element id and script function name on the page starts with this prefix. getfields
        // replaces it with the scriptname parameter, so the XML it returns names the same prefix
        // the calling page used.
        String prefix = getPrefix(request);

        // One writer carries all output for the request: the header, any action reply and the page
        // body.
        PrintWriter pw = response.getWriter();

        QueryResult queryResult = null;
        // Only the getfields branch sets this. It holds the exception text that is also stored as
        // the session error.
        String occurredException = "";

        // Both calls run before any action flag is examined, so page setup and the access check
        // come ahead of every schema change.
        initPage(request, response);
        checkAccess(request, response, session, dbConn);

        String reply = "";

        // Used both as the form action and as the URL in the page's AJAX calls, so all actions
        // come back to this servlet.
        String scriptName = "Admin_Sett_CustFields4.jsp";

        // Goes into every audit log entry, so each entry records which label's fields were
        // changed.
        String pageCaption = session.getPInvoiceLabel() + " Add Fields";

        // The data table whose columns are the custom fields. Every ALTER statement targets it.
        String mainTableName = "invoicep_cust";

        // Holds one row per custom field, keyed by FieldName, with its label, type, length and
        // display flags. Each branch keeps this row in step with the column it describes.
        String fieldsTableName = "invoicep_cust_fields";

        // The header is written before any branch runs, so every action reply is preceded by it in
        // the output.
        writeHeader(request, response, session, dbConn, "183", true);

        // Sent by the page's deldatasourcefield script as a POST with Field, save and
        // deletefield=1. The script expects an XML reply element.
        if (hasValue(getParam(request, "deletefield"))) {

            try {
                reply = "";

                // A blank name goes to showError before sanitizing. Any exception thrown inside
                // this try ends in the error reply below.
                String fieldName = getStringParam(request, "Field");
                if (isBlank(fieldName)) {
                    showError("No Field  Provided");
                }
                fieldName = sanitize(fieldName);

                // Doubling a backtick is how MySQL escapes it inside a quoted identifier, so a
                // name like a`b is written as `a``b`. The column is dropped before its description
                // row is deleted, so if the DROP throws, the description row stays in place.
                sql = "ALTER TABLE `" + mainTableName + "` DROP `" + fieldName.replace("`", "``") + "`";
                dbConn.executeUpdate(sql);

                // LIMIT 1 means at most one description row is removed, even if several rows share
                // the same FieldName.
                sql = "DELETE FROM `" + fieldsTableName +
                        "` WHERE `FieldName` = '" + fieldName + "' LIMIT 1";
                dbConn.executeUpdate(sql);
                //log action
                logAction(request, session, dbConn,
                        "Removed Field " + fieldName + " from:" + pageCaption);

                // The same text goes into the session and into the XML reply. The page script,
                // however, shows its own fixed alert on success.
                String msg = "Specified Field  Deleted";
                session.setMessage(msg);

                // Builds <reply Status="1" Msg="Specified Field  Deleted" />. The page script
                // reads the first reply element and its Status attribute.
                reply = "<reply " + "Status=\"" + 1 + "\" ";
                reply = reply + "Msg=\"" + msg + "\" ";
                reply = reply + " />";


            } catch (Exception e) {
                // Both Error and Msg carry the exception text, which is inserted as is. The page
                // script displays the Error attribute.
                String msg = e.getMessage();
                error = msg;

                reply = "<reply " + "Status=\"" + status + "\" ";
                reply = reply + "Error=\"" + error + "\" ";
                reply = reply + "Msg=\"" + msg + "\" ";
                reply = reply + " />";
            }

            // The reply goes out whether the delete worked or failed, and finish() is called
            // straight after it.
            write(pw, reply);
            finish();
        }

        // Posted by the "Save Added Fields" form. Each table row the user adds contributes one
        // entry to every one of the parallel arrays below, all read at the same index.
        if (hasValue(getParam(request, "addfieldstotable"))) {

            try {
                // These arrays are read in step by index i. Any array shorter than field[] causes
                // an index exception, which the catch turns into a session error before any SQL
                // has run.
                String[] allfields = getParams(request, "field[]");
                String[] alldatatypes = getParams(request, "field_type[]");
                String[] allfieldlengthss = getParams(request, "length[]");

                String[] allInSearchs = getParams(request, "ShowSearch[]");

                String[] allInViews = getParams(request, "ShowView[]");
                String[] allListValues = getParams(request, "ListValues[]");

                String[] allInWrites = getParams(request, "ShowWrite[]");
                String[] allEditOnPrintPages = getParams(request, "EditOnPrintPage[]");
                String[] allPrintableOnPrintPages = getParams(request, "PrintableOnPrintPage[]");
                String[] allDisplayPositions = getParams(request, "DisplayPosition[]");

                // The number of rows is taken from field[] alone. The other arrays are assumed to
                // be at least this long.
                int numb = count(allfields);
                if (numb > 0) {

                    // All new columns go into one ALTER TABLE with several ADD clauses, and all
                    // description rows into one multi-row INSERT. Each statement is therefore sent
                    // to the database once.
                    sql = "  ALTER TABLE `" + mainTableName + "` ";
                    String extrasql = "INSERT INTO `" + fieldsTableName +
                            "` (`FieldLabel` ,`FieldName` ,`DataType` ,`Length` ,`ShowSearch` ,`ShowView`,`ListValues`,`ShowWrite` ,`EditOnPrintPage`,`PrintableOnPrintPage`,`DisplayPosition`) VALUES ";

                    for (int i = 0; i < numb; i++) {
                        String field = sanitize(allfields[i]);
                        // A name equal to ID, ignoring case and surrounding spaces, is skipped
                        // entirely. Neither a column nor a description row is created for it.
                        if (equalsIgnoreCase(trimString(field), "ID")) {
                            continue;
                        }
                        String fieldlabel = replaceText("_", " ", field);
                        String datatype = sanitize(alldatatypes[i]);
                        String length = sanitize(allfieldlengthss[i]);

                        String datainfo = "";
                        // Maps the chosen type to a column definition. BOOL becomes TINYINT(1) NOT
                        // NULL DEFAULT '0', and THREESTATES becomes TINYINT(1) NOT NULL DEFAULT
                        // -1; both ignore the length. LIST becomes a VARCHAR of the given length.
                        // For other types the length is used only if it is numeric: INT with 11
                        // gives INT(11) NULL, while DATE with a blank length gives DATE NULL.
                        if (equalsIgnoreCase(datatype, "BOOL")) {
                            datainfo = " TINYINT( 1 ) NOT NULL DEFAULT '0'";
                        } else if (equalsIgnoreCase(datatype, "THREESTATES")) {
                            datainfo = " TINYINT( 1 ) NOT NULL DEFAULT -1";
                        } else if (equalsIgnoreCase(datatype, "LIST")) {
                            datainfo = " VARCHAR( " + length + " ) NOT NULL DEFAULT ''";
                        } else if (isNumeric(length)) {
                            datainfo = datatype + "(" + length + ") NULL";
                        } else {
                            datainfo = datatype + " NULL";
                        }


                        // Every clause ends in a comma that stripTrailingComma removes later. For
                        // example, two rows give "ADD `Due` DATE NULL   ,ADD `Ref` VARCHAR(30)
                        // NULL   ,", and the last comma is dropped.
                        sql = sql + "ADD `" + field.replace("`", "``") + "` " + datainfo + "   ,";

                        String showinsearch = sanitize(allInSearchs[i]);

                        String showview = sanitize(allInViews[i]);
                        String listvalues = sanitize(allListValues[i]);

                        String showwrite = sanitize(allInWrites[i]);
                        String editonprint = sanitize(allEditOnPrintPages[i]);
                        String printableonprint = sanitize(allPrintableOnPrintPages[i]);
                        String displayposition = sanitize(allDisplayPositions[i]);

                        // A blank flag is stored as "0", so an unfilled InSearch box means the
                        // field is hidden from search. ListValues gets no default and is stored as
                        // sent.
                        if (isBlank(showinsearch)) {
                            showinsearch = "0";
                        }
                        if (isBlank(showview)) {
                            showview = "0";
                        }
                        if (isBlank(showwrite)) {
                            showwrite = "0";
                        }
                        if (isBlank(editonprint)) {
                            editonprint = "0";
                        }
                        if (isBlank(printableonprint)) {
                            printableonprint = "0";
                        }
                        if (isBlank(displayposition)) {
                            displayposition = "0";
                        }

                        // The description row stores the plain type name, such as BOOL or LIST,
                        // not the SQL definition. getfields relies on these names when it maps
                        // types back for the page.
                        datatype = sanitize(alldatatypes[i]);
                        // Length is placed in the INSERT without quotes, so a blank length becomes
                        // SQL NULL and a numeric length such as 30 is stored as a number.
                        if (isBlank(length)) {
                            length = "NULL";
                        }

                        // Builds one value tuple per field in the same column order as the INSERT
                        // header above. Each tuple ends in a comma that is removed after the loop.
                        extrasql = extrasql +
                                "('" + fieldlabel + "','" + field + "', '" + datatype + "', " + length + " , '" + showinsearch + "', '" + showview + "', '" + listvalues + "','" + showwrite + "' ,'" + editonprint + "','" + printableonprint + "','" + displayposition + "') ,";

                    }


                    // Both statements lose their final comma. The ALTER then runs first, so if it
                    // throws, the INSERT is never sent and no description rows are written for
                    // columns that do not exist.
                    sql = stripTrailingComma(sql, ',');
                    extrasql = stripTrailingComma(extrasql, ',');


                    dbConn.executeUpdate(sql);

                    // A zero affected-row count from the INSERT goes to showError, even though the
                    // columns have already been added by that point.
                    if (dbConn.executeUpdate(extrasql) == 0) {
                        showError("Could Not Alter Table Reason: ");
                    }


                    //log action
                    logAction(request, session, dbConn,
                            "Added Field(s) to:" + pageCaption);

                    // The success text is left in the session for writeReply to report.
                    String msg = "Specified Fields successfully added";
                    session.setMessage(msg);

                } else {
                    // An empty field[] array skips all SQL and goes to showError with this text.
                    error = "No Additional Fields Provided";
                    showError(error);
                }


            } catch (Exception e) {
                // Any exception text becomes the session error, which writeReply below then
                // reports.
                session.setError((e.getMessage()));
            }

            writeReply(pw, session, dbConn, null);
        }

        // Posted by the hidden edit form. editdatasourcefield fills each row's oldfield[] and
        // field[] with the same current name, so the two differ only when the user renames the
        // field.
        if (hasValue(getParam(request, "edittablefields"))) {

            try {

                String[] allOldfields = getParams(request, "oldfield[]");
                String[] allfields = getParams(request, "field[]");
                String[] alldatatypes = getParams(request, "field_type[]");
                String[] allfieldlengthss = getParams(request, "length[]");

                String[] allInSearchs = getParams(request, "ShowSearch[]");

                String[] allInViews = getParams(request, "ShowView[]");
                String[] allListValues = getParams(request, "ListValues[]");

                String[] allInWrites = getParams(request, "ShowWrite[]");
                String[] allEditOnPrintPages = getParams(request, "EditOnPrintPage[]");
                String[] allPrintableOnPrintPages = getParams(request, "PrintableOnPrintPage[]");
                String[] allDisplayPositions = getParams(request, "DisplayPosition[]");

                // As in the add branch, field[] sets the row count and the other arrays are read
                // at the same indexes.
                int numb = count(allfields);
                if (numb > 0) {

                    // Builds one ALTER TABLE with a CHANGE clause per field. Each clause renames
                    // `old` to `new` and restates the full column definition, because CHANGE
                    // requires the definition even when only the name changes.
                    sql = "                ALTER TABLE `" + mainTableName + "` ";

                    for (int i = 0; i < numb; i++) {
                        String field = sanitize(allfields[i]);
                        // ID rows are skipped here and again in the second loop, so both loops
                        // handle exactly the same set of indexes.
                        if (equalsIgnoreCase(trimString(field), "ID")) {
                            continue;
                        }
                        String oldfield = sanitize(allOldfields[i]);
                        String datatype = sanitize(alldatatypes[i]);
                        String length = sanitize(allfieldlengthss[i]);

                        String datainfo = "";
                        // Uses the same type-to-definition mapping as the add branch, so an edited
                        // column ends up defined exactly as a freshly added one would be.
                        if (equalsIgnoreCase(datatype, "BOOL")) {
                            datainfo = " TINYINT( 1 ) NOT NULL DEFAULT '0'";
                        } else if (equalsIgnoreCase(datatype, "THREESTATES")) {
                            datainfo = " TINYINT( 1 ) NOT NULL DEFAULT -1";
                        } else if (equalsIgnoreCase(datatype, "LIST")) {
                            datainfo = " VARCHAR( " + length + " ) NOT NULL DEFAULT ''";
                        } else if (isNumeric(length)) {
                            datainfo = datatype + "(" + length + ") NULL";
                        } else {
                            datainfo = datatype + " NULL";
                        }


                        sql = sql + "CHANGE `" + oldfield.replace("`", "``") + "` `" + sanitize(field).replace("`", "``") + "` " + datainfo + "   ,";

                    }

                    sql = stripTrailingComma(sql, ',');

                    // All column changes are applied before any description row is touched. If the
                    // ALTER throws, no description rows change.
                    dbConn.executeUpdate(sql);
                    // update the field definitions
                    for (int i = 0; i < numb; i++) {
                        // The second loop reads every value again because the first loop's
                        // variables are out of scope. It applies the same blank defaults as the
                        // add branch.
                        String field = sanitize(allfields[i]);
                        if (equalsIgnoreCase(trimString(field), "ID")) {
                            continue;
                        }
                        String oldfield = sanitize(allOldfields[i]);
                        String fieldlabel = replaceText("_", " ", field);
                        String datatype = sanitize(alldatatypes[i]);
                        String length = sanitize(allfieldlengthss[i]);

                        String showinsearch = sanitize(allInSearchs[i]);

                        String showview = sanitize(allInViews[i]);
                        String listvalues = sanitize(allListValues[i]);

                        String showwrite = sanitize(allInWrites[i]);
                        String editonprint = sanitize(allEditOnPrintPages[i]);
                        String printableonprint = sanitize(allPrintableOnPrintPages[i]);
                        String displayposition = sanitize(allDisplayPositions[i]);

                        if (isBlank(showinsearch)) {
                            showinsearch = "0";
                        }
                        if (isBlank(showview)) {
                            showview = "0";
                        }
                        if (isBlank(showwrite)) {
                            showwrite = "0";
                        }
                        if (isBlank(editonprint)) {
                            editonprint = "0";
                        }
                        if (isBlank(printableonprint)) {
                            printableonprint = "0";
                        }
                        if (isBlank(displayposition)) {
                            displayposition = "0";
                        }


                        // A blank length becomes unquoted SQL NULL in the UPDATE, the same as in
                        // the INSERT.
                        if (isBlank(length)) {
                            length = "NULL";
                        }


                        // The row is looked up by the old name and FieldName is set to the new
                        // one, so a renamed field keeps its own row. DisplayOrder is left alone
                        // here. Each field is updated separately, so if one UPDATE throws, the
                        // rows before it stay updated and the rows after it do not.
                        sql = "UPDATE `" + fieldsTableName + "` SET " +
                                "`FieldLabel` = '" + fieldlabel + "'," +
                                "`FieldName` = '" + field + "'," +
                                "`DataType` = '" + datatype + "'," +
                                "`Length` = " + length + "," +
                                "`ListValues` = '" + listvalues + "'," +
                                "`ShowSearch` = '" + showinsearch + "'," +
                                "`ShowView` = '" + showview + "'," +
                                "`ShowWrite` = '" + showwrite + "'," +
                                "`EditOnPrintPage` = '" + editonprint + "'," +
                                "`PrintableOnPrintPage` = '" + printableonprint + "'," +
                                "`DisplayPosition` = '" + displayposition + "'" +
                                " WHERE `FieldName` = '" + oldfield + "' LIMIT 1 ";

                        dbConn.executeUpdate(sql);

                    }


                    //log action
                    logAction(request, session, dbConn,
                            "Updated Field(s) in:" + pageCaption);


                    // The success message is set only after every per-field UPDATE has finished
                    // without an exception.
                    String msg = "Specified Fields successfully updated";
                    session.setMessage(msg);
                } else {
                    error = "Fields not provided";
                    showError(error);
                }
            } catch (Exception e) {
                session.setError((e.getMessage()));
            }

            writeReply(pw, session, dbConn, null);
        }

        // Changes only the DisplayOrder of the description row whose FieldName matches. The order
        // is read as an int and written quoted into the UPDATE.
        if (hasValue(getParam(request, "editfieldorder"))) {

            try {

                String field = sanitize(getTrimmedParam(request, "fieldname"));
                int order = getIntParam(request, "order");
                sql = "UPDATE `" + fieldsTableName + "` SET " +
                        "`DisplayOrder` = '" + order + "'" +
                        " WHERE `FieldName` = '" + field + "' LIMIT 1 ";
                dbConn.executeUpdate(sql);

            } catch (Exception e) {
                session.setError((e.getMessage()));
            }
            writeReply(pw, session, dbConn, null);
        }


        // Called by loadtablestructure with getfields=1, save=1 and scriptname set to the page
        // prefix. The response is XML, which the page turns into HTML using the
        // Admin_Sett_CustFields4.xsl stylesheet.
        if (hasValue(getParam(request, "getfields"))) {

            if (hasValue(getParam(request, "scriptname"))) {
                prefix = getStringParam(request, "scriptname");
            }
            data = "";

            try {

                // Sorting by DisplayOrder ascending sets the order in which the existing fields
                // appear on the page.
                sql = "SELECT * FROM `" + fieldsTableName + "` order by `DisplayOrder` asc";
                queryResult = dbConn.executeQuery(sql);
                data = data + "<data>";

                data = data + "<Scriptname>" + prefix + "</Scriptname>";
                String Length = "";
                while (queryResult.next()) {
                    Length = "";
                    String datatype = queryResult.getString("DataType");
                    // Only a positive length is shown. A zero or negative stored length comes out
                    // as Length="".
                    if (queryResult.getInt("Length") > 0) {
                        Length = queryResult.getString("Length");
                    }

                    // BOOL is sent as bool with no length, VARCHAR as STRING, and real as DECIMAL.
                    // The edit script maps STRING back to VARCHAR so that the type select finds
                    // its option. Only the BOOL test trims the stored type first.
                    if (equalsIgnoreCase(trimString(datatype), "BOOL")) {
                        datatype = "bool";
                        Length = "";
                    }
                    if (equalsIgnoreCase(datatype, "VARCHAR")) {
                        datatype = "STRING";
                    }
                    if (equalsIgnoreCase(datatype, "real")) {
                        datatype = "DECIMAL";
                    }
                    // Emits one Field element per description row. Column values are placed in the
                    // attributes as read from the database.
                    data = data + "<Field\n" +
                            "                             Label=\"" + queryResult.getString("FieldLabel") + "\"\n" +
                            "                             Name=\"" + queryResult.getString("FieldName") + "\"\n" +
                            "                             Type=\"" + trimString(datatype) + "\"\n" +
                            "                             Length=\"" + Length + "\"\n" +
                            "                             ListValues=\"" + queryResult.getString("ListValues") + "\"\n" +
                            "                             ShowSearch=\"" + queryResult.getString("ShowSearch") + "\"\n" +
                            "                             ShowView=\"" + queryResult.getString("ShowView") + "\"\n" +
                            "                             ShowWrite=\"" + queryResult.getString("ShowWrite") + "\"\n" +
                            "                             EditOnPrintPage=\"" + queryResult.getString("EditOnPrintPage") + "\"\n" +
                            "                             PrintableOnPrintPage=\"" + queryResult.getString("PrintableOnPrintPage") + "\"\n" +
                            "                             DisplayPosition=\"" + queryResult.getString("DisplayPosition") + "\"\n" +
                            "                             DisplayOrder=\"" + queryResult.getString("DisplayOrder") + "\"\n" +
                            "                        />";

                }

                // The XML is written only if the whole loop finished. On an exception, writeReply
                // reports the session error instead, and finish() is called in both cases.
                data = data + "</data>";
                write(pw, data);

            } catch (Exception e) {
                occurredException = e.getMessage();
                session.setError(occurredException);
                writeReply(pw, session, dbConn, null);
            }
            finish();

        }

        // Everything from here on renders the admin page itself, for requests that reach this
        // point.
        writePageStart(request, response, session, dbConn);

        write(pw,
                " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Manage " + session.getPInvoiceLabel() + " Additional Information Fields</h1>\n");
        writeStyles(request, response, session);
        writeScripts(request, response, session);

        // These notes describe the meaning of the 1 and 0 values that the add branch stores for
        // the flags when a box is left blank.
        write(pw,
                "                                          <p class=\"center username\">Note:  For a field to appear in search forms enter 1 in the InSearch input-box, else enter 0</p>\n" +
                        "                                          <p class=\"center username\">Note:  For a field to appear when ever you view the " + session.getPInvoiceLabel() + " Table,  enter 1 in the InView input-box, else enter 0</p>\n" +
                        "                                          <p class=\"center username\">Note:  For a field to appear at the top area of  " + session.getPInvoiceLabel() + " print page,  enter 0 in the DisplayPosition input-box, else enter 1 to appear at the bottom</p>\n"
        );
        // The existing-fields div is filled by loadtablestructure. The visible form posts
        // addfieldstotable and its "+ Add field" link appends rows whose inputs are named field[],
        // length[] and so on, in the order the server reads them. The hidden form posts
        // edittablefields. This output ends by opening a script element, which the existing-field
        // names and the functions below then fill.
        write(pw, "                         \n" +
                "  <div id=\"" + prefix + "datasourceedit\" class=\"datasourcedivs\" >\n" +

                "           \n" +
                "                  <h3>Existing Fields</h3>\n" +

                "            \t<div id=\"" + prefix + "exisitngfields\" >\n" +

                "\n" +
                "             </div>\n" +

                "\n" +
                "             <form id=\"" + prefix + "editid\"   responseMode=\"2\" resetHandler=\"" + prefix + "createreset2\"  action=\""+scriptName+"\" method=\"post\" class=\"hideonprint right\" >\n" +

                "\n" +
                "    <input name=\"addfieldstotable\" type=\"hidden\" value=\"1\" />\n" +
                "    <input name=\"Table\" type=\"hidden\" id=\"" + prefix + "tablenameedit\" value=\"Table\" />\n" +
                "    <input id=\"" + prefix + "Description\" value=\"\" name=\"Description\" type=\"hidden\" />\n" +
                "\n" +
                "\n" +
                "    <label>Additional Fields <a href=\"javascript:;\" onclick=\"$('#" + prefix + "tablefields2').append('<tr> <td><input maxlength=\\'60\\' name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' onblur=\\'" + prefix + "checkexistingfields(this)\\' /></td> <td>'+" + prefix + "type+'</td><td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\' size=\\'4\\'  class=\\'datatypelenghtinput\\'  /></td><td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\' size=\\'4\\'  class=\\'listvaluesinput\\'  /></td> <td ><input name=\\'ShowSearch[]\\' type=\\'text\\' size=\\'1\\' /></td><td ><input name=\\'ShowView[]\\' type=\\'text\\'  size=\\'1\\'  /></td><td ><input name=\\'ShowWrite[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'EditOnPrintPage[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'PrintableOnPrintPage[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'DisplayPosition[]\\' type=\\'text\\' size=\\'1\\'   /></td> <td><span class=\\'link underline redcolor\\' onclick=\\'$(this).parent().parent().remove()\\'><img class=\\'taskicon\\' src=\\'res/images/s_error.png\\' alt=\\'Remove\\' /></span></td> </tr>')\">+ Add field</a></label>\n" +
                "\t<div >\n" +
                "    <table>\n" +
                "    <thead>\n" +
                "    <tr>\n" +
                "    <th>Field Name</th>\n" +
                "    <th>Data Type</th>\n" +
                "    <th>Length</th>\n" +
                "    <th>List Values</th>\n" +
                "    <th title=\"Show In Search Forms\">InSearch</th>\n" +
                "    <th title=\"Show When View the table data\">InViews</th>\n" +
                "    <th title=\"Show In During Invoice Writing\">Show Write</th>\n" +
                "    <th title=\"Editable On Invoice Print Page\">Edit On Print Page</th>\n" +
                "    <th title=\"Printable On Invoice Print Page\">Printable</th>\n" +
                "    <th title=\"Display Position  On Invoice Print Page\">Display Position</th>\n" +
                "    <th></th>\n" +
                "    </tr>\n" +
                "    </thead>\n" +
                "    <tbody  id=\"" + prefix + "tablefields2\">\n" +
                "\n" +
                "    </tbody>\n" +
                "    </table>\n" +
                "\n" +
                "    </div>\n" +

                "    <p > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Added Fields\" /></p>\n" +


                "    </form>\n" +

                "\n" +

                "\n" +
                "     <form style=\" display: none;\" id=\"" + prefix + "editfiled\"   responseMode=\"2\" resetHandler=\"" + prefix + "createreset3\"  action=\""+scriptName+"\" method=\"post\" class=\"hideonprint right\" >\n" +

                "\n" +

                "    <input name=\"edittablefields\" type=\"hidden\" value=\"1\" />\n" +
                "    <input name=\"Table\" type=\"hidden\" id=\"" + prefix + "tablenameedit3\" value=\"\" />\n" +
                "    <input id=\"" + prefix + "Description3\" value=\"\" name=\"Description\" type=\"hidden\" />\n" +

                "\t<div >\n" +
                "    <table>\n" +
                "    <thead>\n" +
                "    <tr>\n" +
                "    <th>Field Name</th>\n" +
                "    <th>Data Type</th>\n" +
                "    <th>Length</th>\n" +
                "    <th>List Values</th>\n" +

                "     <th title=\"Show In Search Forms\">InSearch</th>\n" +
                "    <th title=\"Show When View the table data\">InViews</th>\n" +
                "    <th title=\"Show In During Invoice Writing\">Show Write</th>\n" +
                "    <th title=\"Editable On Invoice Print Page\">Edit On Print Page</th>\n" +
                "    <th title=\"Printable On Invoice Print Page\">Printable</th>\n" +
                "    <th title=\"Display Position  On Invoice Print Page\">Display Position</th>\n" +

                "    <th></th>\n" +
                "    </tr>\n" +
                "    </thead>\n" +
                "    <tbody  id=\"" + prefix + "tablefields3\">\n" +
                "\n" +
                "    </tbody>\n" +
                "    </table>\n" +

                "           \n" +
                "    </div>\n" +

                "    <label > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Edited Field(s)\" /></label>\n" +

                "    </form>\n" +

                "     </div>\n" +
                "\n" +
                "                                \n" +

                "                 \n" +

                "\n" +
                "\n" +
                "     \n" +
                "                     \n" +
                "<script>\n" +

                "");

        //all the existing fields
        writeExistingFieldsScript(pw, prefix, dbConn);

             // The type select's option values are exactly the names the server maps: DATE,
             // DATETIME, VARCHAR, TEXT, LIST, INT, DECIMAL, BOOL and THREESTATES. An option's
             // default attribute pre-fills the length box. The length box stays editable only for
             // INT, DECIMAL, VARCHAR and LIST, and the list values box only for LIST.
             // checkexistingfields clears a name already present in existingfields. The reset
             // handlers empty their rows and reload the field list. deldatasourcefield asks for
             // confirmation before posting deletefield. The final call loads the field list as
             // soon as the page runs.
             write(pw, "    \n" +
             "\tvar " + prefix + "type='<select class=\"valid\"  onchange=\"" + prefix + "defaultdatatpe(this)\" errmsg=\"Select The Fields DataType\" name=\"field_type[]\"> <option value=\"\">Select</option><optgroup label=\"DATE and TIME\"><option value=\"DATE\">Date</option><option value=\"DATETIME\">DateTime</option></optgroup><optgroup label=\"TEXT/STRING\"><option value=\"VARCHAR\" default=\"30\">Text</option><option value=\"TEXT\">Large Text</option><option value=\"LIST\" default=\"30\">List</option></optgroup><optgroup label=\"NUMERIC\"><option value=\"INT\">Integer</option><option value=\"DECIMAL\">Decimal</option></optgroup><optgroup label=\"BOOLEAN\"><option value=\"BOOL\">Boolean(YES/NO)</option><option value=\"THREESTATES\">Three States</option></optgroup></select>';\n" +

             "\n" +
             "function " + prefix + "checkexistingfields(caller)\n" +
             "{\n" +
             "    if($.inArray($(caller).val(), " + prefix + "existingfields)!=-1)\n" +
             "        {\n" +
             "            alert(\"Field \"+$(caller).val()+\" already exist in   " + session.getPInvoiceLabel() + " Main Table\")\n" +
             "            $(caller).val('');\n" +
             "        }\n" +
             "      else\n" +
             "          {\n" +
             "              var sdata=$(caller).val();\n" +
             "           sdata=sdata.ATOZatoz_0to9()\n" +
             "              $(caller).val(sdata);\n" +
             "             // alert(sdata);\n" +
             "          }\n" +
             "      \n" +
             "}\n" +
             "\n" +
             "      " + prefix + "lenghtfiled=['INT','DECIMAL','VARCHAR','LIST'];\n" +
             "\tfunction " + prefix + "defaultdatatpe(obj)\n" +
             "\t {\n" +
             "\t//get the child\n" +
             "\tvar data=$(obj.options[obj.selectedIndex]).attr('default');\n" +
             "\tif(data && data!='undefined'); else data=\"\";\n" +
             "             var leninput=$(obj).parent().parent().children('.datatypelenght').eq(0).children('.datatypelenghtinput');\n" +
             "            if(data=='' ) leninput.val(data);\n" +
             "            if(leninput.val()=='' && data!='' ) leninput.val(data);\n" +
             "            var labea=$(obj.options[obj.selectedIndex]).attr('value');" +
             "            if($.inArray(labea, " + prefix + "lenghtfiled)!=-1) $(obj).parent().parent().children('td').eq(2).children('input').removeAttr('readonly');" +
             "            else $(obj).parent().parent().children('td').eq(2).children('input').attr('readonly','readonly');" +
             "            \n" +
             "              if(labea=='LIST') $(obj).parent().parent().children('td').eq(3).children('input').removeAttr('readonly');" +
             "              else $(obj).parent().parent().children('td').eq(3).children('input').attr('readonly','readonly');" +
             "\t // alert(data);\n" +
             "\t }\n" +
             "\t\n" +
             "          function " + prefix + "createreset2()\n" +
             "\t {\n" +
             "\n" +
             "\n" +
             "                $('#" + prefix + "tablefields2').empty();\n" +
             "                  " + prefix + "loadtablestructure();\n" +
             "\n" +
             "\n" +
             "\n" +
             "\n" +
             "\t }\n" +
             "         function " + prefix + "createreset3()\n" +
             "\t {\n" +
             "\n" +
             "\n" +
             "                $('#" + prefix + "tablefields3').empty();\n" +
             "                  " + prefix + "loadtablestructure();\n" +
             "\n" +
             "                $('#" + prefix + "editid').show();\n" +
             "             //show edit form\n" +
             "            $('#" + prefix + "editfiled').hide();\n" +
             "\n" +
             "\n" +
             "\t }\n" +
             "\n" +
             "\n" +
             "\n" +
             "\n" +
             "         function " + prefix + "loadtablestructure()\n" +
             "       {\n" +
             "                  getXML(\"#" + prefix + "exisitngfields\",\"" + scriptName + "?getfields=1&save=1&scriptname=" + prefix + "\"\n" +
             "       ,\"Admin_Sett_CustFields4.xsl\");\n" +
             "\n" +
             "       }\n" +
             "\n" +
             "\n" +
             "         function " + prefix + "editdatasourcefield(field,type,len,listvalues,showsearch,showview,ShowWrite,EditOnPrintPage,PrintableOnPrintPage,DisplayPosition)\n" +
             "         {//hide adfield form\n" +
             "           $('#" + prefix + "editid').hide();\n" +
             "             //show edit form\n" +
             "            $('#" + prefix + "editfiled').show();\n" +
             "\n" +
             "            //$(this).parent().parent().remove();\n" +
             "\n" +
             "             //update form\n" +
             "              //\"" + prefix + "tablenameedit3\"\n" +
             "               // \"" + prefix + "Description3\"\n" +
             "               tablrow=$('<tr> <td><input name=\\'oldfield[]\\'  type=\\'hidden\\' /><input  name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' maxlength=\\'60\\' onblur=\\'" + prefix + "checkexistingfields(this)\\' /></td> <td>'+" + prefix + "type+'</td><td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\' size=\\'4\\' class=\\'datatypelenghtinput\\'  /></td><td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\' size=\\'4\\'  class=\\'listvaluesinput\\'  /></td> <td ><input name=\\'ShowSearch[]\\' type=\\'text\\' size=\\'1\\' /></td><td ><input name=\\'ShowView[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'ShowWrite[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'EditOnPrintPage[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'PrintableOnPrintPage[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'DisplayPosition[]\\' type=\\'text\\' size=\\'1\\'   /></td>  </tr>');\n" +
             "                $('#" + prefix + "tablefields3').append(tablrow);\n" +
             "             //inputs=$('input','#" + prefix + "tablefields3');\n" +
             "             inputs=$('input',tablrow);\n" +
             "            // alert(inputs.size());\n" +
             "             $(inputs[0]).val(field);\n" +
             "             $(inputs[1]).val(field);\n" +
             "             $(inputs[2]).val(len);\n" +
             "             $(inputs[3]).val(listvalues);\n" +
             "             $(inputs[4]).val(showsearch);\n" +
             "             $(inputs[5]).val(showview);\n" +
             "             $(inputs[6]).val(ShowWrite);\n" +
             "             $(inputs[7]).val(EditOnPrintPage);\n" +
             "             $(inputs[8]).val(PrintableOnPrintPage);\n" +
             "             $(inputs[9]).val(DisplayPosition);\n" +
             "             // inputs=$('select','#" + prefix + "tablefields3').eq(0);\n" +
             "              inputs=$('select',tablrow).eq(0);\n" +
             "              if(type=='STRING') type='VARCHAR';\n" +
             "              inputs.val(type);\n" +
             "              inputs.change();\n" +
             "\n" +
             "         }\n" +
             "\n" +
             "     function " + prefix + "deldatasourcefield(field,type,len)\n" +
             "     {\n" +
             "            if(confirm('Are you sure you want to delete the Field Coloum: '+field+' ? \\nthis will delete the entire data in that coloum for all records in the table'))\n" +
             "            {\n" +
             "                $('.Button',$('#" + prefix + "datasourceview')).each(function(){this.disabled=true;});\n" +
             "        \t $('a',$('#" + prefix + "datasourceview')).each(function (){$(this).hide()});\n" +
             "\n" +
             "                 obj={\n" +
             "\t\tField:field,\n" +
             "                save:1,\n" +
             "                deletefield:'1'\n" +
             "                 }\n" +
             "                $.post('" + scriptName + "', obj,\n" +
             "                          function(data)\n" +
             "                          {\n" +
             "\n" +
             "                                //enable buttons controls\n" +
             "                                $('.Button' ,$('#" + prefix + "datasourceview')).each(function (){this.disabled=false;});\n" +
             "                                $('a',$('#" + prefix + "datasourceview')).each(function (){$(this).show()});\n" +
             "                                running=false;\n" +
             "\n" +
             "                                //alert(data);\n" +
             "                                var root = data.getElementsByTagName('reply').item(0);\n" +
             "                                //OrgDetails\n" +
             "                                if(root!=null)\n" +
             "                                {\n" +
             "\n" +
             "                                        status=root.getAttribute('Status');\n" +
             "                                        if(status!=\"1\")\n" +
             "                                        {\n" +
             "                                              showError($$('" + prefix + "datasourceview'),root.getAttribute('Error'));\n" +
             "                                               if(status==-1) relogin();\n" +
             "                                                return;\n" +
             "                                        }\n" +
             "                                        alert('Specified Coloum  Deleted');\n" +
             "\n" +
             "                                        " + prefix + "loadtablestructure();\n" +
             "\n" +
             "\n" +
             "                                }\n" +
             "                                else {showErrorAlert(\"Error Occured Accessing The Server\")}\n" +
             "                    },\"xml\"\n" +
             "\n" +
             "                  );\n" +
             "            }\n" +
             "     }\n" +
             "     \n" +
             "        " + prefix + "loadtablestructure();\n" +

             "\n" +
             "\n" +
             "    </script>\n" +
             "");

        //Write Footer
        writePageEnd(request, response, session, dbConn);

    }




    // Writes a script array that starts with '__ID' and then holds every column name of tableName.
    // checkexistingfields uses it to reject a name that already exists. It must be called while a
    // script element is open in the output.
    @SneakyThrows
    public void writeExistingFieldsScript(PrintWriter out, String prefix, DatabaseConnection dbConn) {

        write(out, "    var " + prefix + "existingfields=[];\n" +
                "    " + prefix + "existingfields.push('__ID');//ID\n" +
                "     \n");

        // At most one row is fetched, and only the result's metadata is used, so the column names
        // are read from the shape of the query rather than from any data.
        QueryResult queryResult = dbConn.executeQuery("SELECT * FROM " + tableName + " limit 0,1");
        ResultSetMetaData metaData = queryResult.getMetaData();
        int totalCols = metaData.getColumnCount();

        // Result-set metadata columns are numbered from 1, so the loop runs from 1 through
        // getColumnCount() inclusive.
        for (int i = 1; i <= totalCols; i++) {
            String fieldName = metaData.getColumnName(i);
            // Each name is written into a single-quoted JavaScript string as it comes from the
            // metadata.
            write(out, prefix + "existingfields.push('" + fieldName + "');\n");
        }

    }

    // Returns a fixed description naming this page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_Sett_CustFields4";
    }

}
