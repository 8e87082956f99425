/*
 * Serves an admin page that manages the extra columns of the invoice_cust table and the metadata
 * rows describing them in invoice_cust_fields. processRequest checks a series of request flags in
 * a fixed order. deletefield drops one column and its metadata row. addfieldstotable and
 * edittablefields turn parallel form arrays into one ALTER TABLE statement and then insert or
 * update metadata rows. editfieldorder sets DisplayOrder, and getfields returns the metadata as
 * XML. Without those flags it renders an HTML page with add and edit forms, plus inline script
 * that fetches the field list through getfields and posts delete requests back to the same URL.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for  Admin_Sett_CustFields3.jsp
 */

@WebServlet(name = "Admin_Sett_CustFields3", urlPatterns = {"/Admin_Sett_CustFields3", "/Admin_Sett_CustFields3.jsp", "/Admin_Sett_CustFields3.php"})
public class AdminFieldsServlet extends BaseServlet    {

    // invoice table name, quoted with backticks
    public String invoiceTable="`invoice`";


    // Handles every request by testing the action flags in sequence: deletefield,
    // addfieldstotable, edittablefields, editfieldorder, then getfields, and finally the page
    // render. The delete and getfields branches call finish() after writing their reply. The add,
    // edit and order branches report through writeResult instead. Every generated element id and
    // script function name starts with scriptNameParam, so the rendered page and the XML from
    // getfields must share the same prefix for the client script to find its elements.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession session) throws Exception {
        String scriptName = "";
        // prefix for the element ids and script functions of this page
        String scriptNameParam = scriptPrefix(getScriptName(request));

        PrintWriter writer = response.getWriter();

        prepareResponse(request, response);

        //INITIALS INFO
        loadSettings(request, response, session, dbConn);
        // Used only as the suffix of the action log messages written by each branch.
        String pageTitle = session.getInvoiceLabel() + " Add Fields";
        // Both table names are placed between backticks when the SQL strings are built, so they
        // are stored here without quotes.
        String invoiceCustTable = "invoice_cust";
        String invoicecustfieldstable = "invoice_cust_fields";

        //check access
        checkAccess(request, response,session,dbConn,"183",true);

        // Delete action, called by the page's deldatasourcefield script through a POST with Field,
        // save and deletefield. The reply is always a single reply element whose Status attribute
        // is "1" on success and "0" on error, which is what the client script checks.
        if (isPresent(getParam(request,"deletefield"))) {
            String Msg = "";
            String reply;
            try {
                // The raw value is escaped separately for each context below: doubled backticks
                // inside the DROP identifier, and doubled quotes and backslashes inside the DELETE
                // literal.
                String Field = getRawParam(request, "Field");

                if (isEmpty(Field))
                    fail("No Field  Provided");

                //drop the column
                dbConn.executeUpdate("ALTER TABLE `" + invoiceCustTable + "` DROP `" + escapeIdentifier(Field) + "`");

                //delete meta data
                dbConn.executeUpdate("DELETE FROM `" + invoicecustfieldstable + "` WHERE `FieldName` = '" + escapeLiteral(Field) + "' LIMIT 1");

                // The logged text carries the unescaped field name as it was received.
                logAction(request, session, dbConn, "Removed Field " + Field + " from:" + pageTitle);
                session.setMessage("Specified Field  Deleted");
                reply = "<reply " + "Status=\"1\" " + "Msg=\"Specified Field  Deleted\" " + " />";
            } catch (Exception e) {
                // The exception message is XML-escaped because it becomes an attribute value. The
                // client shows the Error attribute when Status is not "1".
                reply = "<reply " + "Status=\"0\" " + "Error=\"" + escapeXml(e.getMessage()) + "\" " + "Msg=\"" + escapeXml(e.getMessage()) + "\" " + " />";
            }

            // The reply is written as plain text, and the client script parses it as XML.
            writeText(writer, reply);
            finish();
        }


        // Add action, posted by the first form. Each row of that form contributes one entry to
        // each array below, so index i refers to the same row in every array.
        if (isPresent(getParam(request, "addfieldstotable"))) {
            try {
                String Field[] = getParamValues(request, "field[]");
                String Field_type[] = getParamValues(request, "field_type[]");
                String Length[] = getParamValues(request, "length[]");
                String ShowSearch[] = getParamValues(request, "ShowSearch[]");
                String ShowView[] = getParamValues(request, "ShowView[]");
                String ListValues[] = getParamValues(request, "ListValues[]");
                String ShowWrite[] = getParamValues(request, "ShowWrite[]");
                String EditOnPrintPage[] = getParamValues(request, "EditOnPrintPage[]");
                String PrintableOnPrintPage[] = getParamValues(request, "PrintableOnPrintPage[]");
                String DisplayPosition[] = getParamValues(request, "DisplayPosition[]");

                String esql = "";
                String esql_fed = "";

                // The row count comes from field[] alone. The other arrays are indexed with the
                // same i, so a shorter array raises an exception that the catch below turns into a
                // session error.
                int counterx = arrayLength(Field);
                //generate the sql
                if (counterx > 0) {
                    String Tblname="`" + invoiceCustTable + "`";

                    // The statement starts as "ALTER TABLE `invoice_cust` ", and one "ADD ... ,"
                    // clause is appended per row, so all new columns are created by a single
                    // statement.
                    esql = "  ALTER TABLE " + Tblname + " ";

                    //insert sql metadata
                    esql_fed = "INSERT INTO `" + invoicecustfieldstable
                            + "` (`FieldLabel` ,`FieldName` ,`DataType` ,`Length` ,`ShowSearch` ,`ShowView`,`ListValues`,`ShowWrite` ,`EditOnPrintPage`,`PrintableOnPrintPage`,`DisplayPosition`) VALUES ";

                    String efield = "";

                    // Each pass appends both a column clause to esql and a VALUES tuple to
                    // esql_fed, keeping the two statements in step row by row.
                    for (int i = 0; i < counterx; i++) {
                        String fname = sanitize(Field[i]);


                        // A row whose trimmed name is ID is skipped entirely, adding neither a
                        // column nor a metadata row. If every row is named ID, neither statement
                        // receives any clause or tuple.
                        if (!isEqual(trimString(fname), "ID")) {
                            //sql
                            String dlabel = replaceText("_", " ", fname);
                            // The selected type decides the column definition built below. The raw
                            // type name, not the SQL definition, is what gets stored in DataType.
                            String fieldType = sanitize(Field_type[i]);
                            String fieldLength = sanitize(Length[i]);
                            String coldef;

                            //bool
                            if (isEqual(fieldType, "BOOL")) {
                                // For a boolean column the length entered by the user is ignored,
                                // and the column always becomes TINYINT(1) defaulting to 0.
                                coldef = " TINYINT( 1 ) NOT NULL DEFAULT '0'";
                            } else
                            {
                                // Three-state columns use the same TINYINT(1) type but default to
                                // -1, leaving 0 and 1 free as the other two states.
                                if (isEqual(fieldType, "THREESTATES")) {
                                    coldef = " TINYINT( 1 ) NOT NULL DEFAULT -1";
                                } else if (isEqual(fieldType, "LIST")) {
                                    // LIST is stored as text: a length of 30 gives " VARCHAR( 30 )
                                    // NOT NULL DEFAULT ''", and the allowed values live only in
                                    // the ListValues metadata.
                                    coldef = " VARCHAR( " + fieldLength + " ) NOT NULL DEFAULT ''";
                                } else if (isNumeric(fieldLength))//if int
                                 {
                                    // When the length passes isNumeric it is appended in
                                    // parentheses, so INT with length 11 gives "INT(11) NULL".
                                    coldef = fieldType + "(" + fieldLength + ") NULL";
                                } else {
                                    // Without a numeric length only the type is used, so DATE with
                                    // an empty length gives "DATE NULL".
                                    coldef = fieldType + " NULL";
                                }
                            }

                            //column definition
                            efield = "ADD `" + fname + "` " + coldef + "   ,";

                            //add
                            esql = esql + efield;

                            //insert metadata
                            String sshowsearch = sanitize(ShowSearch[i]);
                            // The flag columns below default to "0" when left empty. ListValues
                            // has no default and is inserted as given.
                            String sshowview = sanitize(ShowView[i]);
                            String slistvalues = sanitize(ListValues[i]);
                            String sshow = sanitize(ShowWrite[i]);
                            String seditpp = sanitize(EditOnPrintPage[i]);
                            String sprintppp = sanitize(PrintableOnPrintPage[i]);
                            String sdisp = sanitize(DisplayPosition[i]);


                            //preprocess
                            if (isEmpty(sshowsearch))
                                sshowsearch = "0";
                            if (isEmpty(sshowview))
                                sshowview = "0";
                            if (isEmpty(sshow))
                                sshow = "0";
                            if (isEmpty(seditpp))
                                seditpp = "0";
                            if (isEmpty(sprintppp))
                                sprintppp = "0";
                            if (isEmpty(sdisp))
                                sdisp = "0";

                            fieldType = sanitize(Field_type[i]);
                            // The length is placed in the VALUES tuple without quotes, so an empty
                            // value becomes the SQL keyword NULL while 30 is inserted as the
                            // number 30.
                            if (isEmpty(fieldLength))
                                fieldLength = "NULL";


                            // Each tuple ends with " ,". For a row due_date of type DATE with
                            // empty flags this appends "('due date','due_date', 'DATE', NULL ,
                            // '0', '0', '','0' ,'0','0','0') ,".
                            esql_fed = esql_fed + "('" + dlabel + "','" + fname + "', '" + fieldType + "', " + fieldLength + " , '" + sshowsearch + "', '" + sshowview + "', '" + slistvalues + "','" + sshow + "' ,'" + seditpp + "','" + sprintppp + "','" + sdisp + "') ,";
                        }
                    }


                    //remove traling , of ALTER QUERY
                    esql = trimTrailingComma(esql, ',');

                    //remove traling , of INSER QUERY
                    esql_fed = trimTrailingComma(esql_fed, ',');

                    //1  ALTER TABLE
                    dbConn.executeUpdate(esql);

                    //2 INSERT FIELD INFO
                    if (dbConn.executeUpdate(esql_fed) == 0) {
                        // The ALTER has already run at this point, so a zero insert count is
                        // reported as an error after the columns exist.
                        fail("Could Not Alter Table Reason: ");
                    }

                    // Reached only after both statements have run without an exception.
                    logAction(request, session, dbConn, "Added Field(s) to:" + pageTitle);
                    session.setMessage("Specified Fields successfully added");
                } else {
                    // Reached when field[] yields no entries.
                    fail("No Additional Fields Provided");
                }
            } catch (Exception e) {
                // Any exception raised in the block, from either statement or from an out-of-range
                // array index, is reduced to its message in the session error, which writeResult
                // then reports.
                session.setError(e.getMessage());
            }
            writeResult(writer,session, dbConn, null);
        }


        // Edit action, posted by the hidden second form. oldfield[] carries the current column
        // name, which the page script fills with the same value as field[] when the row is opened.
        // Changing field[] therefore renames the column.
        if (isPresent(getParam(request, "edittablefields"))) {
            try {
                String msg = "";
                String oldField[] = getParamValues(request, "oldfield[]");
                String Field[] = getParamValues(request, "field[]");
                String Field_type[] = getParamValues(request, "field_type[]");
                String Length[] = getParamValues(request, "length[]");
                String ShowSearch[] = getParamValues(request, "ShowSearch[]");
                String ShowView[] = getParamValues(request, "ShowView[]");
                String ListValues[] = getParamValues(request, "ListValues[]");
                String ShowWrite[] = getParamValues(request, "ShowWrite[]");
                String EditOnPrintPage[] = getParamValues(request, "EditOnPrintPage[]");
                String PrintableOnPrintPage[] = getParamValues(request, "PrintableOnPrintPage[]");
                String DisplayPosition[] = getParamValues(request, "DisplayPosition[]");

                String esql = "";

                // As in the add branch, field[] sets the row count, and every other array,
                // including oldfield[], is read at the same index.
                int counterx = arrayLength(Field);
                //generate the sql
                if (counterx > 0) {
                    String Tblname="`" + invoiceCustTable + "`";

                    // One "CHANGE `old` `new` definition ," clause is appended per row, so renames
                    // and type changes for all rows run as a single statement.
                    esql = "                ALTER TABLE " + Tblname + " ";

                    String efield = "";

                    for (int i = 0; i < counterx; i++) {
                        String fname = sanitize(Field[i]);

                        // Rows named ID are skipped here and again in the metadata loop below, so
                        // both loops act on the same set of rows.
                        if (!isEqual(trimString(fname), "ID")) {
                            //sql
                            String fnameold = sanitize(oldField[i]);

                            String fieldType = sanitize(Field_type[i]);
                            String fieldLength = sanitize(Length[i]);

                            //bool
                            if (isEqual(fieldType, "BOOL")) {
                                // Here fieldLength is reused to hold the full column definition
                                // rather than the length. The metadata loop re-reads Length[i], so
                                // the stored Length keeps the raw user value.
                                fieldLength = " TINYINT( 1 ) NOT NULL DEFAULT '0'";
                            } else
                            {
                                if (isEqual(fieldType, "THREESTATES")) {
                                    fieldLength = " TINYINT( 1 ) NOT NULL DEFAULT -1";
                                } else if (isEqual(fieldType, "LIST")) {
                                    fieldLength = " VARCHAR( " + fieldLength + " ) NOT NULL DEFAULT ''";
                                } else if (isNumeric(fieldLength))//if int
                                 {
                                    fieldLength = fieldType + "(" + fieldLength + ") NULL";
                                } else {
                                    fieldLength = fieldType + " NULL";
                                }
                            }

                            //rename and redefine the column
                            efield = "CHANGE `" + fnameold + "` `" + sanitize(fname) + "` " + fieldLength + "   ,";

                            //add
                            esql = esql + efield;
                        }
                    }

                    //remove traling , of ALTER QUERY
                    esql = trimTrailingComma(esql, ',');

                    // The column changes are applied before any metadata row is updated, and they
                    // use the old names taken from oldfield[].
                    dbConn.executeUpdate(esql);


                    //2 UPDATE FIELD INFO

                    for (int i = 0; i < counterx; i++) {
                        // Second pass over the same rows; it writes one UPDATE per row to
                        // invoice_cust_fields.
                        String fname = sanitize(Field[i]);

                        if (!isEqual(trimString(fname), "ID")) {
                            String fnameold = sanitize(oldField[i]);
                            // The label is the field name with underscores turned into spaces, so
                            // due_date is labelled "due date".
                            String dlabel = replaceText("_", " ", fname);
                            String fieldType = sanitize(Field_type[i]);
                            String fieldLength = sanitize(Length[i]);

                            //update metadata
                            String sshowsearch = sanitize(ShowSearch[i]);
                            String sshowview = sanitize(ShowView[i]);
                            String slistvalues = sanitize(ListValues[i]);
                            String sshow2 = sanitize(ShowWrite[i]);
                            String seditpp = sanitize(EditOnPrintPage[i]);
                            String sprintppp = sanitize(PrintableOnPrintPage[i]);
                            String sdisp = sanitize(DisplayPosition[i]);


                            //preprocess
                            if (isEmpty(sshowsearch))
                                sshowsearch = "0";
                            if (isEmpty(sshowview))
                                sshowview = "0";
                            if (isEmpty(sshow2))
                                sshow2 = "0";
                            if (isEmpty(seditpp))
                                seditpp = "0";
                            if (isEmpty(sprintppp))
                                sprintppp = "0";
                            if (isEmpty(sdisp))
                                sdisp = "0";
                            // As in the add branch, an empty length is written as an unquoted
                            // NULL.
                            if (isEmpty(fieldLength))
                                fieldLength = "NULL";

                            // The row is found by its old name, so a renamed field updates its
                            // existing metadata row instead of creating a new one. LIMIT 1
                            // restricts the change to one row.
                            String iquery = "UPDATE `" + invoicecustfieldstable + "` SET "//
                                    + "`FieldLabel` = '" + dlabel + "'," //
                                    + "`FieldName` = '" + fname + "',"//
                                    + "`DataType` = '" + fieldType + "',"//
                                    + "`Length` = " + fieldLength + ","//
                                    + "`ListValues` = '" + slistvalues + "'," //
                                    + "`ShowSearch` = '" + sshowsearch + "'," //
                                    + "`ShowView` = '" + sshowview + "'," //
                                    + "`ShowWrite` = '" + sshow2 + "'," //
                                    + "`EditOnPrintPage` = '" + seditpp + "'," //
                                    + "`PrintableOnPrintPage` = '" + sprintppp + "'," //
                                    + "`DisplayPosition` = '" + sdisp + "'"
                                    + " WHERE `FieldName` = '" + fnameold + "' LIMIT 1 ";

                            // The number of updated rows is not checked here, unlike the insert
                            // count in the add branch.
                            dbConn.executeUpdate(iquery);
                        }
                    }

                    logAction(request, session, dbConn, "Updated Field(s) in:" + pageTitle);
                    session.setMessage("Specified Fields successfully updated");
                } else
                    fail("Fields not provided");
            } //try end
            catch (Exception e) {
                // Errors from the ALTER or from any UPDATE end up as one session error. UPDATEs
                // that ran before the failing one stay applied.
                session.setError(e.getMessage());
            }
            writeResult(writer,session, dbConn, null);
        }


        // Sets the display position of one field. The getfields query sorts by DisplayOrder, so
        // this changes the order in which fields are listed.
        if (isPresent(getParam(request, "editfieldorder"))) {
            try {
                String fname = getTrimmedParam(request, "fieldname");
                // The integer is written inside quotes in the SQL, and the field name goes through
                // escapeLiteral, so O'Neil becomes O''Neil.
                int order = getIntParam(request, "order");

                //update
                String iquery = "UPDATE `" + invoicecustfieldstable + "` SET "//
                        + "`DisplayOrder` = '" + order + "'"
                        + " WHERE `FieldName` = '" + escapeLiteral(fname) + "' LIMIT 1 ";
                dbConn.executeUpdate(iquery);

            } //try end
            catch (Exception e) {
                session.setError(e.getMessage());
            }
            writeResult(writer,session, dbConn, null);
        }

        // Returns field metadata as XML. The page script's loadtablestructure requests this with
        // its own prefix in scriptname, so the Scriptname element matches the ids and functions on
        // the calling page.
        if (isPresent(getParam(request, "getfields"))) {
            if (isPresent(getParam(request, "scriptname")))
                scriptNameParam = scriptPrefix(getRawParam(request, "scriptname"));

            //get xml metadata on existing table
            String xmla = "";
            try {
                // Rows come out in ascending DisplayOrder, which sets the order of the Field
                // elements.
                QueryResult RS = dbConn.executeQuery("SELECT * FROM `" + invoicecustfieldstable + "` order by `DisplayOrder` asc");
                String len = "";
                xmla = xmla + "<data>";

                xmla = xmla + "<Scriptname>" + scriptNameParam + "</Scriptname>";

                // Each metadata row becomes one Field element. Its attribute values are inserted
                // without escaping.
                while (RS.next()) {
                    //get the type
                    len = "";
                    // Several stored type names are mapped to the labels the client expects before
                    // they are output.
                    String stype = RS.getString("DataType");
                    //get the length
                    if (RS.getInt("Length") > 0)
                        len = RS.getString("Length");

                    //fix type
                    if (isEqual(trimString(stype), "BOOL")) {
                        // Booleans are reported as "bool" with an empty length, even when a length
                        // is stored.
                        stype = "bool";
                        len = "";
                    }
                    //fixvarch
                    if (isEqual(stype, "VARCHAR")) {
                        // VARCHAR is reported as STRING. The page's editdatasourcefield script
                        // maps STRING back to VARCHAR before it selects the type option.
                        stype = "STRING";
                    }

                    //fix decimal
                    if (isEqual(stype, "real")) {
                        // A stored type of "real" is reported as DECIMAL.
                        stype = "DECIMAL";
                    }

                    //xml
                    xmla = xmla + "<Field" //
                            + "\n                             Label=\"" + RS.getString("FieldLabel") + "\"\n"
                            + "                             Name=\"" + RS.getString("FieldName") + "\"\n"
                            + "                             Type=\"" + trimString(stype) + "\"\n"
                            + "                             Length=\"" + len + "\"\n"
                            + "                             ListValues=\"" + RS.getString("ListValues") + "\"\n"
                            + "                             ShowSearch=\"" + RS.getString("ShowSearch") + "\"\n"
                            + "                             ShowView=\"" + RS.getString("ShowView") + "\"\n"
                            + "                             ShowWrite=\"" + RS.getString("ShowWrite") + "\"\n"
                            + "                             EditOnPrintPage=\"" + RS.getString("EditOnPrintPage") + "\"\n"
                            + "                             PrintableOnPrintPage=\"" + RS.getString("PrintableOnPrintPage") + "\"\n"
                            + "                             DisplayPosition=\"" + RS.getString("DisplayPosition") + "\"\n"
                            + "                             DisplayOrder=\"" + RS.getString("DisplayOrder") + "\"\n"
                            + "                        />";
                }

                xmla = xmla + "</data>";
                writeText(writer,xmla);
            } catch (Exception e) {
                // On failure the client receives the writeResult output instead of a data element.
                session.setError(e.getMessage());
                writeResult(writer,session, dbConn, null);
            }
            finish();
        }


        // Page render path, reached when no earlier branch has ended the request.
        writeHeader(request, response,session,dbConn);

        writeText(writer," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Manage " + session.getInvoiceLabel() + " Additional Information Fields</h1>\n");

        writeContentHeader(request, response, session);
        writeLeftColumn(request, response, session);

        //the contents

        writeText(writer,//
                "                                          <p class=\"center username\">Note:  For a field to appear in search forms enter 1 in the InSearch input-box, else enter 0</p>\n" +
                "                                          <p class=\"center username\">Note:  For a field to appear when ever you view the " + session.getInvoiceLabel() + " Table,  enter 1 in the InView input-box, else enter 0</p>\n" +
                "                                          <p class=\"center username\">Note:  For a field to appear at the top area of  " + session.getInvoiceLabel() + " print page,  enter 0 in the DisplayPosition input-box, else enter 1 to appear at the bottom</p>\n");

        // Writes two forms. The visible one posts addfieldstotable, and its "+ Add field" link
        // appends a row whose input names match the arrays read by the add branch. The hidden one
        // posts edittablefields and receives rows built by editdatasourcefield, which include the
        // oldfield[] input. The reset handler attributes name createreset2 and createreset3, which
        // clear the rows and reload the field list. The text ends by opening a script element that
        // the following calls fill.
        writeText(writer,//
                "                         \n"
                + "  <div id=\"" + scriptNameParam + "datasourceedit\" class=\"datasourcedivs\" >\n"
                + "           \n"
                + "                  <h3>Existing Fields</h3>\n"
                + "            \t<div id=\"" + scriptNameParam + "exisitngfields\" >\n"
                + "\n"
                + "             </div>\n"
                + "\n"
                + "             <form id=\"" + scriptNameParam + "editid\"   responseMode=\"2\" resetHandler=\"" + scriptNameParam + "createreset2\"  action=\"Admin_Sett_CustFields3.jsp\" method=\"post\" class=\"hideonprint right\" >\n"
                + "\n"
                + "    <input name=\"addfieldstotable\" type=\"hidden\" value=\"1\" />\n"
                + "    <input name=\"Table\" type=\"hidden\" id=\"" + scriptNameParam + "tablenameedit\" value=\"Table\" />\n"
                + "    <input id=\"" + scriptNameParam + "Description\" value=\"\" name=\"Description\" type=\"hidden\" />\n"
                + "\n"
                + "\n"
                + "    <label>Additional Fields <a href=\"javascript:;\" onclick=\"$('#" + scriptNameParam + "tablefields2').append('<tr> <td><input maxlength=\\'60\\' name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' onblur=\\'" + scriptNameParam + "checkexistingfields(this)\\' /></td> <td>'+" + scriptNameParam + "type+'</td><td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\' size=\\'4\\'  class=\\'datatypelenghtinput\\'  /></td><td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\' size=\\'4\\'  class=\\'listvaluesinput\\'  /></td> <td ><input name=\\'ShowSearch[]\\' type=\\'text\\' size=\\'1\\' /></td><td ><input name=\\'ShowView[]\\' type=\\'text\\'  size=\\'1\\'  /></td><td ><input name=\\'ShowWrite[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'EditOnPrintPage[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'PrintableOnPrintPage[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'DisplayPosition[]\\' type=\\'text\\' size=\\'1\\'   /></td> <td><span class=\\'link underline redcolor\\' onclick=\\'$(this).parent().parent().remove()\\'><img class=\\'taskicon\\' src=\\'res/images/s_error.png\\' alt=\\'Remove\\' /></span></td> </tr>')\">+ Add field</a></label>\n"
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
                + "    <th title=\"Show In During Invoice Writing\">Show Write</th>\n"
                + "    <th title=\"Editable On Invoice Print Page\">Edit On Print Page</th>\n"
                + "    <th title=\"Printable On Invoice Print Page\">Printable</th>\n"
                + "    <th title=\"Display Position  On Invoice Print Page\">Display Position</th>\n"
                + "    <th></th>\n"
                + "    </tr>\n"
                + "    </thead>\n"
                + "    <tbody  id=\"" + scriptNameParam + "tablefields2\">\n"
                + "\n"
                + "    </tbody>\n"
                + "    </table>\n"
                + "\n"
                + "    </div>\n"
                + "    <p > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Added Fields\" /></p>\n"
                + "    </form>\n"
                + "\n"
                + "\n"
                + "     <form style=\" display: none;\" id=\"" + scriptNameParam + "editfiled\"   responseMode=\"2\" resetHandler=\"" + scriptNameParam + "createreset3\"  action=\"Admin_Sett_CustFields3.jsp\" method=\"post\" class=\"hideonprint right\" >\n"
                + "\n"
                + "    <input name=\"edittablefields\" type=\"hidden\" value=\"1\" />\n"
                + "    <input name=\"Table\" type=\"hidden\" id=\"" + scriptNameParam + "tablenameedit3\" value=\"\" />\n"
                + "    <input id=\"" + scriptNameParam + "Description3\" value=\"\" name=\"Description\" type=\"hidden\" />\n"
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
                + "    <th title=\"Show In During Invoice Writing\">Show Write</th>\n"
                + "    <th title=\"Editable On Invoice Print Page\">Edit On Print Page</th>\n"
                + "    <th title=\"Printable On Invoice Print Page\">Printable</th>\n"
                + "    <th title=\"Display Position  On Invoice Print Page\">Display Position</th>\n"
                + "    <th></th>\n"
                + "    </tr>\n"
                + "    </thead>\n"
                + "    <tbody  id=\"" + scriptNameParam + "tablefields3\">\n"
                + "\n"
                + "    </tbody>\n"
                + "    </table>\n"
                + "           \n"
                + "    </div>\n"
                + "    <label > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Edited Field(s)\" /></label>\n"
                + "    </form>\n"
                + "     </div>\n"
                + "\n"
                + "                                \n"
                + "                 \n"
                + "\n"
                + "\n"
                + "     \n"
                + "                     \n"
                + "<script>\n");

        // Must run after the opening script tag and before the function definitions, because it
        // emits the existingfields array as script statements. The script written next defines the
        // type select, defaultdatatpe, the reset handlers, loadtablestructure, editdatasourcefield
        // and deldatasourcefield, and finally calls loadtablestructure so the field list loads
        // with the page. defaultdatatpe enables the length input only for INT, DECIMAL, VARCHAR
        // and LIST, pre-fills 30 from the option's default attribute, and enables list values only
        // for LIST.
        writeExistingFields(writer, scriptNameParam, dbConn);

        //script variables and functions
        writeText(writer,
                "    \n"
                + "\tvar " + scriptNameParam + "type='<select class=\"valid\"  onchange=\"" + scriptNameParam + "defaultdatatpe(this)\" errmsg=\"Select The Fields DataType\" name=\"field_type[]\"> <option value=\"\">Select</option><optgroup label=\"DATE and TIME\"><option value=\"DATE\">Date</option><option value=\"DATETIME\">DateTime</option></optgroup><optgroup label=\"TEXT/STRING\"><option value=\"VARCHAR\" default=\"30\">Text</option><option value=\"TEXT\">Large Text</option><option value=\"LIST\" default=\"30\">List</option></optgroup><optgroup label=\"NUMERIC\"><option value=\"INT\">Integer</option><option value=\"DECIMAL\">Decimal</option></optgroup><optgroup label=\"BOOLEAN\"><option value=\"BOOL\">Boolean(YES/NO)</option><option value=\"THREESTATES\">Three States</option></optgroup></select>';\n"
                + "\n"
                + "function " + scriptNameParam + "checkexistingfields(caller)\n"
                + "{\n"
                + "    if($.inArray($(caller).val(), " + scriptNameParam + "existingfields)!=-1)\n"
                + "        {\n"
                + "            alert(\"Field \"+$(caller).val()+\" already exist in   " + session.getInvoiceLabel() + " Main Table\")\n"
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
                + "      " + scriptNameParam + "lenghtfiled=['INT','DECIMAL','VARCHAR','LIST'];\n"
                + "\tfunction " + scriptNameParam + "defaultdatatpe(obj)\n"
                + "\t {\n"
                + "\t//get the child\n"
                + "\tvar data=$(obj.options[obj.selectedIndex]).attr('default');\n"
                + "\tif(data && data!='undefined'); else data=\"\";\n"
                + "             var leninput=$(obj).parent().parent().children('.datatypelenght').eq(0).children('.datatypelenghtinput');\n"
                + "            if(data=='' ) leninput.val(data);\n"
                + "            if(leninput.val()=='' && data!='' ) leninput.val(data);\n"
                + "            var labea=$(obj.options[obj.selectedIndex]).attr('value');"
                + "            if($.inArray(labea, " + scriptNameParam + "lenghtfiled)!=-1) $(obj).parent().parent().children('td').eq(2).children('input').removeAttr('readonly');"
                + "            else $(obj).parent().parent().children('td').eq(2).children('input').attr('readonly','readonly');"
                + "            \n"
                + "              if(labea=='LIST') $(obj).parent().parent().children('td').eq(3).children('input').removeAttr('readonly');"
                + "              else $(obj).parent().parent().children('td').eq(3).children('input').attr('readonly','readonly');"
                + "\t // alert(data);\n"
                + "\t }\n"
                + "\t\n"
                + "          function " + scriptNameParam + "createreset2()\n"
                + "\t {\n"
                + "\n"
                + "\n"
                + "                $('#" + scriptNameParam + "tablefields2').empty();\n"
                + "                  " + scriptNameParam + "loadtablestructure();\n"
                + "\n"
                + "\n"
                + "\n"
                + "\n"
                + "\t }\n"
                + "         function " + scriptNameParam + "createreset3()\n"
                + "\t {\n"
                + "\n"
                + "\n"
                + "                $('#" + scriptNameParam + "tablefields3').empty();\n"
                + "                  " + scriptNameParam + "loadtablestructure();\n"
                + "\n"
                + "                $('#" + scriptNameParam + "editid').show();\n"
                + "             //show edit form\n"
                + "            $('#" + scriptNameParam + "editfiled').hide();\n"
                + "\n"
                + "\n"
                + "\t }\n"
                + "\n"
                + "\n"
                + "\n"
                + "\n"
                + "         function " + scriptNameParam + "loadtablestructure()\n"
                + "       {\n"
                + "                  getXML(\"#" + scriptNameParam + "exisitngfields\",\"Admin_Sett_CustFields3.jsp?getfields=1&save=1&scriptname=" + scriptNameParam + "\"\n"
                + "       ,\"Admin_Sett_CustFields3.xsl\");\n"
                + "\n"
                + "       }\n"
                + "\n"
                + "\n"
                + "         function " + scriptNameParam + "editdatasourcefield(field,type,len,listvalues,showsearch,showview,ShowWrite,EditOnPrintPage,PrintableOnPrintPage,DisplayPosition)\n"
                + "         {//hide adfield form\n"
                + "           $('#" + scriptNameParam + "editid').hide();\n"
                + "             //show edit form\n"
                + "            $('#" + scriptNameParam + "editfiled').show();\n"
                + "\n"
                + "            //$(this).parent().parent().remove();\n"
                + "\n"
                + "             //update form\n"
                + "              //\"" + scriptNameParam + "tablenameedit3\"\n"
                + "               // \"" + scriptNameParam + "Description3\"\n"
                + "               tablrow=$('<tr> <td><input name=\\'oldfield[]\\'  type=\\'hidden\\' /><input  name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' maxlength=\\'60\\' onblur=\\'" + scriptNameParam + "checkexistingfields(this)\\' /></td> <td>'+" + scriptNameParam + "type+'</td><td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\' size=\\'4\\' class=\\'datatypelenghtinput\\'  /></td><td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\' size=\\'4\\'  class=\\'listvaluesinput\\'  /></td> <td ><input name=\\'ShowSearch[]\\' type=\\'text\\' size=\\'1\\' /></td><td ><input name=\\'ShowView[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'ShowWrite[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'EditOnPrintPage[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'PrintableOnPrintPage[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'DisplayPosition[]\\' type=\\'text\\' size=\\'1\\'   /></td>  </tr>');\n"
                + "                $('#" + scriptNameParam + "tablefields3').append(tablrow);\n"
                + "             //inputs=$('input','#" + scriptNameParam + "tablefields3');\n"
                + "             inputs=$('input',tablrow);\n"
                + "            // alert(inputs.size());\n"
                + "             $(inputs[0]).val(field);\n"
                + "             $(inputs[1]).val(field);\n"
                + "             $(inputs[2]).val(len);\n"
                + "             $(inputs[3]).val(listvalues);\n"
                + "             $(inputs[4]).val(showsearch);\n"
                + "             $(inputs[5]).val(showview);\n"
                + "             $(inputs[6]).val(ShowWrite);\n"
                + "             $(inputs[7]).val(EditOnPrintPage);\n"
                + "             $(inputs[8]).val(PrintableOnPrintPage);\n"
                + "             $(inputs[9]).val(DisplayPosition);\n"
                + "             // inputs=$('select','#" + scriptNameParam + "tablefields3').eq(0);\n"
                + "              inputs=$('select',tablrow).eq(0);\n"
                + "              if(type=='STRING') type='VARCHAR';\n"
                + "              inputs.val(type);\n"
                + "              inputs.change();\n"
                + "\n"
                + "         }\n"
                + "\n"
                + "     function " + scriptNameParam + "deldatasourcefield(field,type,len)\n"
                + "     {\n"
                + "            if(confirm('Are you sure you want to delete the Field Coloum: '+field+' ? \\nthis will delete the entire data in that coloum for all records in the table'))\n"
                + "            {\n"
                + "                $('.Button',$('#" + scriptNameParam + "datasourceview')).each(function(){this.disabled=true;});\n"
                + "        \t $('a',$('#" + scriptNameParam + "datasourceview')).each(function (){$(this).hide()});\n"
                + "\n"
                + "                 obj={\n"
                + "\t\tField:field,\n"
                + "                save:1,\n"
                + "                deletefield:'1'\n"
                + "                 }\n"
                + "                $.post('Admin_Sett_CustFields3.jsp', obj,\n"
                + "                          function(data)\n"
                + "                          {\n"
                + "\n"
                + "                                //enable buttons controls\n"
                + "                                $('.Button' ,$('#" + scriptNameParam + "datasourceview')).each(function (){this.disabled=false;});\n"
                + "                                $('a',$('#" + scriptNameParam + "datasourceview')).each(function (){$(this).show()});\n"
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
                + "                                              showError($$('" + scriptNameParam + "datasourceview'),root.getAttribute('Error'));\n"
                + "                                               if(status==-1) relogin();\n"
                + "                                                return;\n"
                + "                                        }\n"
                + "                                        alert('Specified Coloum  Deleted');\n"
                + "\n"
                + "                                        " + scriptNameParam + "loadtablestructure();\n"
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
                + "        " + scriptNameParam + "loadtablestructure();\n"
                + "\n"
                + "\n"
                + "    </script>\n");

        //write footer
        writeFooter(request, response, session, dbConn);
    }

    // Emits script that builds the prefixed existingfields array: first '__ID', then every column
    // name of the `invoice` table read from result metadata. The page's checkexistingfields clears
    // a new field name that matches any entry. Exceptions are passed through rethrow, so checked
    // ones propagate unchanged even though the method declares none.
    public void writeExistingFields(final PrintWriter writer, final String scriptname, final DatabaseConnection dbConn) {
        try {
            writeText(writer, //
                    "    var " + scriptname + "existingfields=[];\n"
                    + "    " + scriptname + "existingfields.push('__ID');" + "//ID\n"
                    + "     \n");

            String tablety = invoiceTable;
            // The limit 0,1 query returns at most one row. Only its column metadata is used, so an
            // empty table still supplies all column names.
            ResultSetMetaData rsmd = dbConn.executeQuery("SELECT * FROM " + tablety + " limit 0,1").getMetaData();

            // JDBC column indexes are 1-based, so the loop runs from 1 through columnCount
            // inclusive.
            int columnCount = rsmd.getColumnCount();
            // The column count starts from 1

            for (int i = 1; i <= columnCount; i++) {
                // Column names are written into single-quoted script strings without escaping.
                String name = rsmd.getColumnName(i);
                // name is the column name
                writeText(writer, scriptname + "existingfields.push('" + name + "');\n");
            }
        }
        catch (Throwable t) {
            // rethrow itself throws. The throw keyword here only lets the compiler treat this line
            // as ending the method.
            throw rethrow(t);
        }
    }

    @Override
    public String getServletInfo() {
        // Returned as the servlet description through the standard getServletInfo hook.
        return "Servlet/Page Admin_Sett_CustFields3";
    }

    // The unchecked cast lets T be inferred as an unchecked exception at the call site, so a
    // checked Throwable can be rethrown without being wrapped or declared. The cast does nothing
    // at runtime, and t is thrown as it is.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
    {
        throw (T) t;
    }

    // keeps only the characters that may form part of a script identifier
    private static String scriptPrefix(final String value) {
        // Every character outside A-Z, a-z, 0-9, underscore and dollar sign is removed, so
        // "my-page.jsp" gives "mypagejsp". A null input returns null.
        return value == null ? null : value.replaceAll("[^A-Za-z0-9_$]", "");
    }

    // escapes a value for use inside a backtick-quoted identifier
    private static String escapeIdentifier(final String value) {
        // Doubling the backtick keeps the value inside the identifier quotes the caller adds, so
        // a`b becomes a``b. A null input returns null.
        return value == null ? null : value.replace("`", "``");
    }

    // escapes a value for use inside a single-quoted string literal
    private static String escapeLiteral(final String value) {
        // Backslashes are doubled and single quotes doubled, so it's becomes it''s and a\b becomes
        // a\\b. The caller supplies the surrounding quotes, and a null input returns null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

}
