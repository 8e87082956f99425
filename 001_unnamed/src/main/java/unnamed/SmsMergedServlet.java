/*
 * Serves a page that sends one SMS per row of a data source, with {column} placeholders in the
 * message body filled from that row. The posted action value picks the step: the data-source form,
 * loading a source, a preview with the compose form, or merging and sending. Between requests the
 * chosen source lives in the session attribute tempmergetable, which holds either a custom-query
 * module path or the backtick-quoted name of a temp table built from an uploaded CSV. Later steps
 * tell the two kinds apart by the "`temp_" prefix. Merged messages are handed to a MergeTask
 * through submitBackground, while custom-query sources can instead be stored as a row in
 * smsschedules.
 */
package unnamed;

import com.csvreader.CsvReader;

import java.io.File;
import java.io.PrintWriter;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

/**
 * Three URL aliases reach the same handler; the forms below post back to the file name taken from
 * the current request path, so the alias first used keeps being used.
 */
@WebServlet(name = "User_SMS_Merged", urlPatterns = {"/User_SMS_Merged", "/User_SMS_Merged.jsp", "/User_SMS_Merged.php"})
public class SmsMergedServlet extends BaseServlet {

    // Gates the request on login, a permission check, the SMSEnabled setting and a non-empty
    // SMSAPIURL setting. It then reads the step number and the source option from the request and
    // dispatches to one of the step methods below.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbc, UserSession user) throws Exception {

        initRequest(request, response);


        checkLogin(request, response, user, dbc);
        checkPermission(request, response, user, dbc, "212", true);

        // An SMSEnabled value of 0 means sending is switched off; the error is queued on the user
        // and shown before endRequest is called.
        if (user.getIntSetting("SMSEnabled") == 0) {
            user.addError("SMS sending not enabled");
            showMessages(request, response, user);
            endRequest();
        }
        //check base URL here
        if (user.getSetting("SMSAPIURL").isEmpty()) {
            // An empty SMSAPIURL setting is reported the same way as the disabled case.
            user.addError("SMS API not PROVIDED");
            showMessages(request, response, user);
            endRequest();
        }

        // Both forms post as multipart/form-data, so every parameter, not only the uploaded file,
        // is read through this helper once it has been initialised with the request.
        FileUploadServlet uploadServlet = new FileUploadServlet();
        uploadServlet.init(request, SmsMergedServlet.this);
        // srid is the step: 0 or absent shows the source form, 1 loads a source, 2 merges and
        // sends, and 3 previews; any other value falls to the form through default.
        int srid = 0;
        if (hasValue(uploadServlet.getRawParameter(request, "action"))) {
            srid = uploadServlet.getIntParameter(request, "action");
        }

        // 0 for custom query data source, 1 for file data source
        int dsoption = uploadServlet.getIntParameter(request, "DataSourceOption");
        // dsource is the source label shown on the preview and appended to a schedule's
        // description; the compose form posts it back so it survives from step to step.
        String dsource = uploadServlet.getStringParameter(request, "Description");
        HttpSession session = request.getSession(true);
        // A request with no action while a source is still held in the session resumes at the
        // preview, for example when the page is reopened after an upload.
        if (srid == 0) {
            if (isNotNull(session.getAttribute("tempmergetable"))) {
                srid = 3;//merge preview
            }
        }
        // For merge and preview the source kind comes from the session, not from the posted
        // option: a name beginning with "`temp_" is an uploaded CSV table (1), and anything else
        // is a custom-query path (0).
        if ((srid == 2 || srid == 3) && isNotNull(session.getAttribute("tempmergetable"))) {
            dsoption = session.getAttribute("tempmergetable").toString().startsWith("`temp_") ? 1 : 0;
        }
        switch (srid) {
            case 0:
            default:

                showDataSourceForm(request, response, dbc, user);
                break;
            // Loading a source ends by showing the preview, or the source form again when loading
            // fails.
            case 1:
                //load the data source
                uploadCsvData(uploadServlet, dsoption, dsource, request, response, dbc, user);
                break;

            case 2:
                //Merge
                if (isNotNull(session.getAttribute("tempmergetable"))) {

                    // The session value is passed on as mtable, which is either a module path or a
                    // temp table name depending on dsoption.
                    sendMergedSms(uploadServlet, session.getAttribute("tempmergetable").toString(), dsoption, dsource, request, response, dbc, user);
                } else {
                    // Without a stored source there is nothing to merge, so the source form is
                    // shown again.
                    showDataSourceForm(request, response, dbc, user);
                }
                break;
            case 3:
                //merge preview
                showMergePreview(session.getAttribute("tempmergetable").toString(), dsoption, dsource, request, response, dbc, user);
                break;

        }

    }


    // Builds one message per valid number from the stored source and queues them, or, for a
    // custom-query source with scheduling requested, stores a smsschedules row instead. Every
    // exception, including the validation ones thrown here, becomes a user error, and the preview
    // for the same source is shown again so the user can correct the form.
    public void sendMergedSms(FileUploadServlet uploadServlet, String mtable, int dsoption, String dsource, HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbc, UserSession user) {
        try {
            // ToType 0 means each row's number is read from the column named by ToField; 1 means
            // the typed To value is used for every row.
            int tosource = uploadServlet.getIntParameter(request, "ToType");
            String tosourcefield = uploadServlet.getStringParameter(request, "ToField");
            String to = uploadServlet.getStringParameter(request, "To");
            String body = uploadServlet.getParameter(request, "body");
            String senderid = user.getSetting("SMSSender");
            if (senderid.isEmpty()) {
                //use name of user as sender id;
                senderid = user.getDisplayName().replace(" ", "");
                senderid = safeSubstring(senderid, 0, 11);// SMS sender id can not be more than 11 characters
            }

            body = trimString(body);
            // The body is trimmed before it is checked, so a body of only spaces counts as
            // missing. At least one of To or ToField must be filled.
            if (isEmpty(to) && isEmpty(tosourcefield)) {
                throw new Exception("Field for Mobile Numbers not selected");
            }
            if (isEmpty(body)) {
                throw new Exception("Message Body not provided");
            }
            // scheduled is 0 for immediate sending, 1 for a single date and time, and 2 for a
            // repeating frequency, matching the options of the compose form.
            int scheduled = uploadServlet.getIntParameter(request, "scheduled");
            // errs collects one HTML heading per rejected number and is written to the page under
            // the result message; messages collects the number and merged text for each accepted
            // row.
            StringBuilder errs = new StringBuilder();
            ArrayList<ColumnDef> messages = new ArrayList<ColumnDef>();

            if (dsoption == 0) {
                // Scheduling is honoured only for custom-query sources, and only when
                // SMSScheduleEnabled is non-zero; otherwise the else branch sends now even if a
                // schedule was requested.
                if (scheduled != 0 && user.getIntSetting("SMSScheduleEnabled") != 0) {
                    //scheduled

                    if (tosource == 0) {
                        // Only the recipient setting that matches ToType is kept in the schedule
                        // row, and the other one is blanked.
                        to = "";
                    } else {
                        tosourcefield = "";
                    }
                    String ds_id = "";

                    // These values are spliced into the SQL without added quotes, so each holds
                    // either the literal NULL or a value that is already quoted.
                    String scheduledatetime = "NULL";
                    String min = "NULL";
                    String hour = "NULL";
                    String day = "NULL";
                    String wekd = "NULL";
                    String month = "NULL";
                    String desc;
                    // Option 1 stores one moment in ScheduleDateTime and leaves all frequency
                    // columns NULL; option 2 does the reverse.
                    if (scheduled == 1) {
                        desc = uploadServlet.getStringParameter(request, "ST_Description");
                        scheduledatetime = uploadServlet.getStringParameter(request, "ScheduleDateTime");
                        if (isEmpty(scheduledatetime)) {
                            throw new Exception("Schedule Date/Time not specified");
                        }
                        // The posted date and time is quoted by quoteDateTime and wrapped in
                        // TimeStamp() inside the SQL.
                        scheduledatetime = " TimeStamp(" + quoteDateTime(scheduledatetime) + ") ";
                    } else {
                        scheduledatetime = "NULL";
                        desc = uploadServlet.getStringParameter(request, "SF_Description");
                        // Each frequency list is the selected options joined with commas. No
                        // selection stores '*'; a selection that mixes '*' with other values drops
                        // the "*," part, so "*,5,10" is stored as '5,10'; a lone '*' or a plain
                        // list is stored as given. The minute list offers no '*' option, so only
                        // an empty selection gives '*'.
                        min = escape(join(",", uploadServlet.getParameterValues(request, "Minute[]")));
                        if (isEmpty(min)) {
                            min = "'*'";
                        } else if (!min.equals("*") && min.contains("*")) {
                            min = "'" + min.replace("*,", "") + "'";
                        } else {
                            min = "'" + min + "'";
                        }

                        // Hours follow the same rule; picking only "Every Two Hours" stores
                        // '0,2,4,6,8,10,12,14,16,18,20,22'.
                        hour = escape(join(",", uploadServlet.getParameterValues(request, "Hour[]")));
                        if (isEmpty(hour)) {
                            hour = "'*'";
                        } else if (!hour.equals("*") && hour.contains("*")) {
                            hour = "'" + hour.replace("*,", "") + "'";
                        } else {
                            hour = "'" + hour + "'";
                        }

                        // Days follow the same rule; the form preselects '*', so leaving that list
                        // untouched stores '*'.
                        day = escape(join(",", uploadServlet.getParameterValues(request, "Day[]")));
                        if (isEmpty(day)) {
                            day = "'*'";
                        } else if (!day.equals("*") && day.contains("*")) {
                            day = "'" + day.replace("*,", "") + "'";
                        } else {
                            day = "'" + day + "'";
                        }

                        // Weekdays follow the same rule and are stored as three-letter names, for
                        // example 'Mon,Fri'.
                        wekd = escape(join(",", uploadServlet.getParameterValues(request, "Weekday[]")));
                        if (isEmpty(wekd)) {
                            wekd = "'*'";
                        } else if (!wekd.equals("*") && wekd.contains("*")) {
                            wekd = "'" + wekd.replace("*,", "") + "'";
                        } else {
                            wekd = "'" + wekd + "'";
                        }

                        // Months follow the same rule with three-letter names, for example
                        // 'Jan,Jul'.
                        month = escape(join(",", uploadServlet.getParameterValues(request, "Month[]")));
                        if (isEmpty(month)) {
                            month = "'*'";
                        } else if (!month.equals("*") && month.contains("*")) {
                            month = "'" + month.replace("*,", "") + "'";
                        } else {
                            month = "'" + month + "'";
                        }

                    }
                    // Including the custom-query module runs it within this request; the code then
                    // reads the SQL it left in the CoreSQL request attribute. The schedule row
                    // stores that SQL, not its current result rows.
                    includeModule(request, new ResponseWrapper(response), dbc, "/" + mtable);
                    String baseSql = (String) request.getAttribute("CoreSQL");
                    // The Description column combines the entered description with the source
                    // label, so "Weekly reminder" with source "Uploaded Data" becomes "Weekly
                    // reminder (Uploaded Data)".
                    String scheduledBase
                            = "insert into `smsschedules`"
                            + " set "
                            + " `ID`=null "
                            + " ,`UserID`=" + user.getUserId()
                            + "  ,`Description`='" + escape(desc + " (" + dsource + ")") + "'"
                            + "  ,`ScheduleDateTime`=" + scheduledatetime
                            + "  ,`Min`=" + min
                            + "  ,`Hou`=" + hour
                            + "  ,`Day`=" + day
                            + "  ,`WeD`=" + wekd
                            + "  ,`Mon`=" + month
                            + "  ,`To`='" + escape(to) + "'"
                            + "  ,`Message`='" + escape(body) + "'"
                            + "  ,`ToField`='" + escape(tosourcefield) + "'"
                            + "  ,`CustomQuery`='" + escapeQuery(baseSql) + "'";

                    dbc.execute(scheduledBase);
                } else {
                    //send now
                    includeModule(request, new ResponseWrapper(response), dbc, "/" + mtable);
                    // As with scheduling, the included module leaves CoreSQL, and the loop below
                    // runs that query once for the immediate send.
                    String baseSql = (String) request.getAttribute("CoreSQL");

                    // Fields lists the query's columns in result order, which lets result position
                    // ctr be paired with field ctr-1 by name.
                    List<ColumnDef> fields = (List<ColumnDef>) request.getAttribute("Fields");
                    int cCount = fields.size();
                    QueryResult sqlQueryq = dbc.query(baseSql);
                    // The finally block closes the query even when reading a row throws.
                    try {
                    while (sqlQueryq.next()) {
                        String ph = "";
                        // With ToType 0 the number comes from the named column of the current row;
                        // with ToType 1 the same typed value is used for every row.
                        if (tosource == 0) {
                            ph = sqlQueryq.getString(tosourcefield);
                        } else {
                            ph = to;
                        }
                        // Rows whose number fails isValidNumber are reported in errs instead of
                        // being sent, and the loop carries on with the next row.
                        if (isValidNumber(ph)) {
                            //merge the fields into the message
                            String text = body;
                            // Every {name} placeholder of each field is replaced with the row's
                            // value, and a NULL value becomes empty text. For example, body "Hello
                            // {City}" with City "Lagos" gives "Hello Lagos". Placeholders for
                            // names not in the field list stay in the text as typed.
                            for (int ctr = 1; ctr <= cCount; ctr++) {
                                String ref = fields.get(ctr - 1).name;
                                String rplc = sqlQueryq.getString(ctr);
                                text = text.replace("{" + ref + "}", rplc == null ? "" : rplc);
                            }

                            // Each ColumnDef here pairs the number with its merged text for the
                            // MergeTask.
                            messages.add(new ColumnDef(ph, text));
                        } else {
                            errs.append("<h3>" + ph + " is an invalid number</h3>");
                        }
                    }
                    } finally {
                        sqlQueryq.closeQuery();
                    }

                }
            } else {
                //from table temp
                QueryResult sqlQueryq = dbc.query(" select *  from " + mtable);
                ResultSetMetaData fields = sqlQueryq.getMetaData();
                // Column 1 is the __ID key, so a {__ID} placeholder is filled with the row's
                // sequence number as well.
                int cCount = fields.getColumnCount();
                while (sqlQueryq.next()) {
                    String ph = "";
                    if (tosource == 0) {
                        // The number column is looked up by the name chosen in the compose form,
                        // which lists the table's columns after __ID.
                        ph = sqlQueryq.getString(tosourcefield);
                    } else {
                        ph = to;
                    }
                    if (isValidNumber(ph)) {
                        //merge the fields into the message
                        String text = body;
                        for (int ctr = 1; ctr <= cCount; ctr++) {
                            String ref = fields.getColumnName(ctr);
                            String rplc = sqlQueryq.getString(ctr);
                            text = text.replace("{" + ref + "}", rplc);
                        }

                        messages.add(new ColumnDef(ph, text));
                    } else {
                        errs.append("<h3>" + ph + " is an invalid number</h3>");
                    }
                }
                sqlQueryq.closeQuery();
                // Once its rows have been merged the temp table is dropped, so a CSV source can be
                // sent only once and must be uploaded again for another run.
                dbc.update(" drop table " + mtable);
            }

            // The session source is cleared for both kinds, so the next plain visit starts again
            // at the source form.
            request.getSession(true).removeAttribute("tempmergetable");
            // The result message depends on what was built: queued messages, a stored schedule, or
            // nothing that could be sent.
            if (messages.size() > 0) {
                // The list is passed, together with this servlet and the user, to a MergeTask
                // submitted through submitBackground.
                submitBackground(new MergeTask(SmsMergedServlet.this, user, messages));
                user.addMessage("Total of: " + messages.size() + " merged sms " + " is been processed/sent on the background ");

            } else if (scheduled > 0) {
                user.addMessage("Merged sms scheduled");

            } else {
                user.addError("No merged sms was sent");
            }

            // The page is drawn after the result message is queued, so printPageHeader shows that
            // message above the invalid-number list.
            printPageHeader(request, response, dbc, user);
            PrintWriter out = response.getWriter();
            write(out, errs);
            printPageEnd(request, response, user, dbc);

        } catch (Exception e) {
            e.printStackTrace(System.out);
            user.addError(e.getMessage());
            // The same source is previewed again with the error shown; the posted dsoption and
            // dsource are reused for that preview.
            showMergePreview(mtable, dsoption, dsource, request, response, dbc, user);
        }
    }

    // Renders step 1: a multipart form posting action=1 that offers either one of the user's
    // custom queries or a CSV upload, with the two radio buttons toggling which section is
    // visible. The radio value becomes DataSourceOption and decides how uploadCsvData treats the
    // request.
    @SneakyThrows
    public void showDataSourceForm(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbc, UserSession user) {

        printPageHeader(request, response, dbc, user);


        //choose csv data
        PrintWriter out = response.getWriter();
        // The hidden Description input sits just before the select, so the select's onchange
        // copies the chosen option's text into it through prev(). For a CSV upload it keeps
        // "Uploaded Data".
        print(out, "                    <form    action=\"" + getFileName(getRequestPath(request)) + "?ui=" + (user.sdiInterface ? 0 : 1) + "\" enctype=\"multipart/form-data\"  method=\"post\" class=\"right " + (user.sdiInterface ? "noformitevent" : "") + "\"   responseMode=\"2\" dataType=\"html\" submitStatus=\"0\" >\n"
                + "\n"
                + "                      <input type=\"hidden\" name=\"action\" value=\"1\" />\n"
                + "<p>Datasource Option: "
                + "<input type=\"radio\" name=\"DataSourceOption\" value=\"0\" checked onchange=\"$('.datasourcedivs').toggle()\">Custom Queries &nbsp;&nbsp;&nbsp;&nbsp;"
                + "<input type=\"radio\" name=\"DataSourceOption\" value=\"1\" onchange=\"$('.datasourcedivs').toggle()\">CSV File Upload "
                + "</p>"
                + " <div  class=\"datasourcedivs cquery \"  >\n"
                + "                 <p>Select Custom Query to use:\n"
                + "<input  type=\"hidden\" name=\"Description\" value=\"Uploaded Data\" />"
                + " <select name=\"ModulePath\" onchange=\"$(this).prev().val(this.options[this.selectedIndex].text)\" >" + " <option value=\"\" ></option>");
        // Lists the user's queries from customquery (Mode 0, with its own DS and ModulePath)
        // together with those from customquery_m (Mode 1, DS forced to -1, served by
        // DataQueryBaseM).
        QueryResult sqlQueryq = dbc.query("SELECT 0 as `Mode`,`DS`      ,`ID`,`Type`,`ModulePath`,`Description` FROM `customquery` WHERE   `UID`=" + user.getUserId() + "   " + " union "
                + "SELECT 1 as `Mode`,-1 as `DS`,`ID`,`Type`,'DataQueryBaseM' as `ModulePath`,`Description` FROM `customquery_m` WHERE   `UID`=" + user.getUserId() + " ");
        while (sqlQueryq.next()) {

            // Each option value is the module path plus action=6 and a qid parameter named after
            // the mode. It is joined with "&" when DS is 0 and with "?" otherwise, so a
            // customquery_m row with ID 7 gives "DataQueryBaseM?action=6&qid1=7".
            print(out, "<option value=\"" + sqlQueryq.getString("ModulePath") + (sqlQueryq.getInt("DS") == 0 ? "&" : "?") + "action=6&qid" + sqlQueryq.getString("Mode") + "=" + sqlQueryq.getString("ID") + "\" >" + sqlQueryq.getString("Description") + "</option>");
        }
        sqlQueryq.release();


        // The CSV section's rowheader checkbox sends 1 when it is ticked; uploadCsvData treats its
        // absence as 0.
        print(out, "</select>"
                + "              </p>\n"
                + "                        <input type=\"reset\"   class=\"Button\" value=\"Cancel\" />\n"
                + "                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Proceed\" />\n"
                + " </div>\n"
                + " <div  class=\"datasourcedivs csvupload\" style=\"display:none\"  >\n"
                + "\n"
                + "\n"
                + "\n"
                + "                    <label>Select the CSV file to use:\n"
                + "                      <input type=\"file\" name=\"file_csv\" >\n"
                + "\n"
                + "                      </label>\n"
                + "                      <p><input name=\"rowheader\" type=\"checkbox\" value=\"1\" /> Check if  First Row is the Header( if checked the first row of your uploaded data will be used as Header )\n"
                + "                      </p>\n"
                + "                        <input type=\"reset\"   class=\"Button\" value=\"Cancel\" />\n"
                + "                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Upload Data\" />\n"
                + "\n"
                + " </div>\n"
                + "                    </form>\n");

        printPageEnd(request, response, user, dbc);

    }

    // Makes the chosen source the session's current source and then shows the preview. A custom
    // query is stored as its module path. A CSV upload is copied into a new MyISAM temp table with
    // one TEXT column per CSV column plus an auto-increment __ID key. Any failure cleans up the
    // upload, adds an error and returns to the source form.
    public void uploadCsvData(FileUploadServlet uploadServlet, int dsoption, String dsource, final HttpServletRequest request, HttpServletResponse response, final DatabaseConnection dbc, UserSession user) {
        String tablerec = "";
        try {


            if (dsoption == 0) {
                //load custom query
                tablerec = uploadServlet.getParameter(request, "ModulePath");
                request.getSession(true).setAttribute("tempmergetable", tablerec);


            } else {
                // A size of -1 from the upload helper is taken to mean that no file arrived under
                // file_csv.
                if (uploadServlet.getFileSize(request, "file_csv") == -1) {
                    throwError("No CSV or Excel  File Uploaded");
                }

                String filename = uploadServlet.getFileName(request, "file_csv");
                int flength = lengthOf(filename);

                // Compares the last three characters of the file name, case-sensitively:
                // "list.csv" passes, while "list.CSV" and "list.xlsx" are rejected.
                if (!substringFrom(filename, flength - 3).equals("csv")) {
                    throwError("The File is not a CSV file: " + filename);
                }
                //initialize csv reader
                CsvReader reader = new CsvReader(uploadServlet.getFileLocation(request, "file_csv"), ',');
                int savedCount = 0;
                try {
                int rowheader = 0;
                if (isSet(uploadServlet.getRawParameter(request, "rowheader"))) {
                    rowheader = uploadServlet.getIntParameter(request, "rowheader");
                }
                int rceLen = 0, start = 0, rce = 0;
                String rceTable = null, rceProject = null;

                String[] firstrec = null;
                //read the first record
                reader.readRecord();
                String[] names = reader.getValues();
                if (names == null) {
                    throwError("Could not process data");
                }

                // firstrec is cloned before names is rewritten, so without a header the first
                // row's original values are still inserted as data.
                firstrec = names.clone();
                int columns = reader.getColumnCount();

                if (columns <= 0) {
                    throwError("Could not process data");
                }

                // With a header, spaces become underscores and backticks are doubled, so "First
                // Name" becomes First_Name. Without a header the columns are named Column_1,
                // Column_2 and so on.
                for (int x = 0; x < columns; x++) {
                    if (rowheader == 1) {
                        names[x] = replaceText("`", "``", replaceText(" ", "_", names[x]));
                    } else {
                        names[x] = "Column_" + (x + 1);//autoname
                    }
                }

                if (rowheader == 1) {
                    //first record is the header; don't insert it
                    firstrec = null;//clear it
                }
                HttpSession session = request.getSession(true);
                //check for temp table
                if (isNotNull(session.getAttribute("tempmergetable"))) {
                    //delete table
                    if (session.getAttribute("tempmergetable").toString().startsWith("`temp_")) {
                        dbc.update(" drop table " + session.getAttribute("tempmergetable"));
                    }
                    session.removeAttribute("tempmergetable");
                }
                // The new name carries its own backticks so it can be placed straight into SQL,
                // and the "`temp_" prefix is what the other steps test for.
                tablerec = "`temp_" + uniqueStamp() + "`";

                //create the table of columns
                String queryStr = "create table " + tablerec + ""
                        + "("
                        + "`__ID` BIGINT NOT NULL AUTO_INCREMENT ,";
                for (int x = 0; x < columns; x++) {
                    queryStr += " `" + names[x] + "` TEXT NULL ,";
                }
                queryStr += " PRIMARY KEY ( `__ID` ) "
                        + ") ENGINE=MYISAM";
                int createResult = dbc.update(queryStr);
                // A result of -1 or lower counts as failure. A CSV column named __ID would clash
                // with the key column, which is what the message points to.
                if (createResult <= -1) {
                    throwError("Could not create temp table ensure that the file does not have any coloumn like __ID ");
                }
                // The session is set only after the table exists, so a failed create leaves no
                // source in the session.
                session.setAttribute("tempmergetable", tablerec);
                queryStr = "";
                // Builds the backticked column list once, e.g. "`Phone`, `City`", and reuses it
                // for every insert.
                for (int x = 0; x < columns; x++) {
                    String ref_tbl_coln = names[x];
                    if (x == 0) {
                        queryStr += "`" + ref_tbl_coln + "`";
                    } else if (x > 0) {
                        queryStr += ", `" + ref_tbl_coln + "`";
                    }
                }
                String coloumns = queryStr;
                int dstart = start;


                // Each pass inserts the pending row and then reads the next one; the loop stops
                // when readRecord returns false. When a header was used, firstrec starts out null,
                // so the first pass only reads the next row.
                do {

                    //insert record into the new table

                    if (firstrec != null) {
                        queryStr = "";
                        // Rows shorter than the header are padded with empty strings, and values
                        // beyond the column count are dropped, so every insert matches the column
                        // list.
                        for (int x = dstart; x < columns; x++) {
                            String row = x < firstrec.length ? firstrec[x] : "";
                            row = escape(row);
                            if (x == dstart) {
                                queryStr += "'" + row + "'";
                            } else {
                                queryStr += ", '" + row + "'";
                            }
                        }
                        // INSERT ignore lets the statement proceed past row errors; savedCount
                        // counts only the inserts that report at least one affected row.
                        int insertedRows = dbc.update("INSERT ignore INTO " + tablerec + " (" + coloumns + ") VALUES (" + queryStr + ")");

                        if (insertedRows > 0) {
                            savedCount++;
                        }

                    }

                    rceLen++;

                    firstrec = null;
                    if (reader.readRecord()) {
                        firstrec = reader.getValues();
                    }

                } while (firstrec != null);
                } finally {
                    // The reader is closed in the finally block even on failure, before the
                    // uploaded file is deleted below.
                    reader.close();
                }
                new File(uploadServlet.getFileLocation(request, "file_csv")).delete();

                // The message reports savedCount, the number of rows actually stored, which can
                // differ from the number of records read.
                user.addMessage("Total records of : " + savedCount + " from the uploaded data has been  saved into a temp location ");
                uploadServlet.cleanup();
            }
            // Both kinds end at the preview; for a custom query tablerec is the module path set
            // above.
            showMergePreview(tablerec, dsoption, dsource, request, response, dbc, user);

        } catch (Exception e) {
            // Cleanup also runs on failure, so a rejected upload does not keep the helper's state,
            // and the source form is shown again with the error.
            uploadServlet.cleanup();
            user.addError(e.getMessage());
            showDataSourceForm(request, response, dbc, user);
        }
    }

    // Renders the source label, then for a CSV table its first five rows, then the compose form
    // fed with the merge field names. For a custom query the names come from the Fields attribute
    // read after its module is included; for a temp table they are the table's columns after __ID.
    @SneakyThrows
    public void showMergePreview(String mtable, int dsoption, String dsource, HttpServletRequest request, HttpServletResponse response, final DatabaseConnection dbc, UserSession user) {
        printPageHeader(request, response, dbc, user);

        PrintWriter out = response.getWriter();
        print(out, "<h3> Data Source:" + escapeXml(dsource) + "</h3>");
        QueryResult sqlQueryq;
        String tablerec = "";
        int cCount = 0;
        ResultSetMetaData fields = null;
        int idSpace = 0;
        String[] refs = null;
        if (dsoption == 0) {
            // Only the field names are needed for a custom query, so no preview rows are printed
            // for it.
            includeModule(request, new ResponseWrapper(response), dbc, "/" + mtable);
            List<ColumnDef> queryFields = (List<ColumnDef>) request.getAttribute("Fields");

            int size = queryFields.size();
            refs = new String[size];
            for (int ctr = 0; ctr < size; ctr++) {
                String ref = queryFields.get(ctr).name;
                refs[ctr] = ref;
            }
            cCount = size;

        } else {
            print(out, "<br/> Displaying the first five rows of your uploaded data:");
            sqlQueryq = dbc.query("select * from  " + mtable + " limit 5");
            fields = sqlQueryq.getMetaData();
            cCount = fields.getColumnCount();
            // With columns __ID, Phone and City the column count is 3, refs becomes Phone and
            // City, and cCount is reduced to 2 below.
            refs = new String[cCount - 1];
            for (int ctr = 2; ctr <= cCount; ctr++) {
                String ref = fields.getColumnName(ctr);
                refs[ctr - 2] = ref;
            }

            cCount = cCount - 1;//remove __ID
            //show table
            print(out, "<table class='oddeven'><thead>   <tr>   <th>SN</th>");
            for (int ctr = 2; ctr <= cCount + 1; ctr++) {
                String ref = fields.getColumnName(ctr);
                print(out, "<th>" + ref + "</th>");
            }

            print(out, "</tr> </thead> <tbody>");
            int ctr = 0;
            while (sqlQueryq.next()) {
                if (ctr == 0) {
                    ctr = 1;
                } else {
                    ctr = 0;
                }
                print(out, "<tr >  <td>" + sqlQueryq.getString("__ID") + "</td>");
                for (int x = 2; x <= cCount + 1; x++) {

                    String rplc = sqlQueryq.getString(x);
                    print(out, "<td>" + rplc + "</td>");
                }
                print(out, "</tr>");
            }
            sqlQueryq.closeQuery();

            print(out, "</tbody></table>");
        }

        // cCount and refs are the number and names of the merge fields offered for both the
        // recipient select and the placeholder table.
        renderComposeForm(request, response, dbc, user, cCount, refs, dsoption, dsource);

        printPageEnd(request, response, user, dbc);

    }

    // Shared page start for every step: layout, title, an internet notice when isWebApp is false,
    // then the queued user messages. Because messages are printed here, errors added before a step
    // method is called appear on that step's page.
    @SneakyThrows
    public void printPageHeader(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbc, UserSession user) {
        printPageStart(request, response, user, dbc);
        print(response.getWriter(), " <h1  class=\"redcolor underline\">SMS Center:: Send Merged SMS </h1>\n"
                + (isWebApp ? "" : " <p  class=\"redcolor center\">Ensure your Server is connected to the internet  before sending sms </p>\n"));
        printMessages(request, response, user);

    }


    // Renders the compose form that posts action=2 with the source option and label in hidden
    // fields, so sendMergedSms works on the same source that was previewed. The embedded script
    // counts characters, validates the form and inserts merge placeholders.
    @SneakyThrows
    public void renderComposeForm(HttpServletRequest request, HttpServletResponse response, final DatabaseConnection dbc, UserSession user, int cCount, String[] refs, int dsoption, String dsource) {
        PrintWriter out = response.getWriter();


        // fieldID prefixes every element id and script function name in this form, so the
        // selectors and functions below refer to this form's elements only.
        String fieldID = newFieldId(request);

        print(out, "                     <hr/> \n"
                + "                    <form    action=\"" + getFileName(getRequestPath(request)) + "?ui=" + (user.sdiInterface ? 0 : 1) + "\"  validator=\"" + fieldID + "Validate\"  method=\"post\" class=\"right " + (user.sdiInterface ? "noformitevent" : "") + "\"   responseMode=\"2\" dataType=\"html\" submitStatus=\"0\" enctype=\"multipart/form-data\" >\n");
        printFormFields(request, response);
        print(out, " \n                      <input type=\"hidden\" name=\"action\" value=\"2\" />\n"
                + "                      <input type=\"hidden\" name=\"DataSourceOption\" value=\"" + dsoption + "\" />\n"
                + "                      <input type=\"hidden\" name=\"Description\" value=\"" + escapeXml(dsource) + "\" />\n"
                + "  <p>Sender: <span class=\"name\">" + user.getSetting("SMSSender") + "</span><br/></p>"
                + "<p>Mobile Number Source:<select  name=\"ToType\"  onchange=\"$('#" + fieldID + "ToFieldDiv').toggle();$('#" + fieldID + "ToDiv').toggle();\">"
                + "<option value='0'>A field from datasource</option>"
                + "<option value='1'>Specific mobile number(s)</option>"
                + "</select>\n"
                + "</p>"
                + " <p id=\"" + fieldID + "ToFieldDiv\">Field for mobile number:\n"
                + "                 <select id=\"" + fieldID + "ToField\" name=\"ToField\" class=\"valid1\" errmsg=\"Select the field that has the mobile number\" >"
                + "<option value=''></option>");
        // The recipient select and the merge-field table are both built from the first cCount
        // entries of refs.
        for (int ctr = 0; ctr < cCount; ctr++) {
            String ref = refs[ctr];
            print(out, "<option value='" + ref + "'>" + ref + "</option>");
        }
        print(out, "</select>\n"
                + "  </p>                 \n"
                + "<p id=\"" + fieldID + "ToDiv\" style=\"display:none;\">\n"
                + "                 <textarea id=\"" + fieldID + "To\"  name=\"To\"  rows=\"2\" style=\"width:98%;\" placeholder=\"Enter the mobile numbers here separated by comma\"></textarea>\n"
                + "                 </p>          "
                + "<div style='display:block; '>"
                + "<div style='float:left; width:25%;text-align: left;'> "
                + "<h3 >Merge Fields</h3>"
                + "<table class=\"oddeven\" id=\"" + fieldID + "MergerTable\">");
        for (int ctr = 0; ctr < cCount; ctr++) {
            String ref = refs[ctr];

            // Clicking a field inserts "{name}" at the cursor, the same placeholder form that
            // sendMergedSms replaces.
            print(out, "<tr class=\"link\" title=\"insert field: " + ref + " into the message\" onclick=\"" + fieldID + "insertHTML('" + ref + "')\"><td>" + ref + "</td></tr>");
        }

        // The schedule selector is hidden for CSV sources or when SMSScheduleEnabled is 0,
        // matching where sendMergedSms honours scheduling. The counter treats up to 160 characters
        // as one message and above that divides by 150, so 320 characters give ceil(320/150) = 3.
        // On a key press it adds 1 to count the character being typed.
        print(out, "</table></div>  <div style='float:left; width:73%;margin-left:1%; clear:none;text-align: left;'><h3 >Message</h3><p>\n"
                + "                 <textarea onblur=\"" + fieldID + "checkrem(true)\" onkeypress=\"" + fieldID + "checkrem(false)\" class=\"valid1\" errmsg=\"Enter the message\" id=\"" + fieldID + "Message\" name=\"body\"  rows=\"4\" style=\"width:100%;\"></textarea>\n"
                + "<br/><span id=\"rem\">(Characters used : <span id=\"" + fieldID + "remch\" class=\"name\">0</span>,  Messages : <span id=\"" + fieldID + "remmsg\" class=\"name\">0</span>)</span>"
                + "              </p>"
                + " </div>  \n</div>"
                + "<p style=\"" + (dsoption != 1 && user.getIntSetting("SMSScheduleEnabled") != 0 ? "" : "display:none") + "\">Schedule Option:<select  name=\"scheduled\"  onchange=\"" + "if(this.value==1){$('#" + fieldID + "schedulediv').show();$('#" + fieldID + "scheduledivfre').hide();}" + "else if(this.value==2){$('#" + fieldID + "schedulediv').hide();$('#" + fieldID + "scheduledivfre').show();}" + "else{$('#" + fieldID + "schedulediv').hide();$('#" + fieldID + "scheduledivfre').hide();}" + "\">"
                + "<option value='0'>Send Immediately</option>"
                + "<option value='1'>Send at a scheduled time</option>"
                + "<option value='2'>Send at a scheduled frequency</option>"
                + "</select>\n"
                + "</p>"
                + "<div id=\"" + fieldID + "schedulediv\" style=\"width:100%; display:none;\">"
                + "<label>Schedule Task Description:<input type=\"text\" name=\"ST_Description\" maxlength=\"199\" style=\"width:50%;\"/></label>"
                + "              <p>Date/Time: \n"
                + "              <input  class=\"DateTimeControl\"  name=\"ScheduleDateTime\"   type=\"text\"  readonly />\n"
                + "                </p>\n"
                + "</div>"
                + "<div id=\"" + fieldID + "scheduledivfre\" style=\"width:100%; display:none;\">"
                + "<label>Schedule Task Description:<input type=\"text\" name=\"SF_Description\" maxlength=\"199\" style=\"width:50%;\"/></label>"
                + "      <p class='notice center'>To select multiple entries in a drop box, hold down the Ctrl key and then select as many entries as needed</p>"
                + " <table>\n"
                + "  <tr>\n"
                + "    <td>\n"
                + "     <label> <span class=\"name\">Minute(s):</span></label>\n"
                + "     <label>    \n"
                + "    \n"
                + "<select  name=\"Minute[]\" size=\"12\" multiple=\"multiple\" >\n"
                + "       \n"
                + "        <option value=\"0,15,30,45\"> Every Fifteen Minutes</option>\n"
                + "        <option  value=\"0,20,40\"> Every Twenty Minutes</option>\n"
                + "        <option  value=\"0\"> 0\n"
                + "        </option><option  value=\"5\"> 5\n"
                + "        </option><option  value=\"10\"> 10\n"
                + "        </option><option  value=\"15\"> 15\n"
                + "        </option><option  value=\"20\"> 20\n"
                + "        </option><option  value=\"25\"> 25\n"
                + "        </option><option  value=\"30\"> 30\n"
                + "        </option><option  value=\"35\"> 35\n"
                + "        </option><option  value=\"40\"> 40\n"
                + "        </option><option  value=\"45\"> 45\n"
                + "        </option><option  value=\"50\"> 50\n"
                + "        </option><option  value=\"55\"> 55</option>"
                + "</select> </label>\n"
                + "\n"
                + "    </td>\n"
                + "            <td>\n"
                + "            <label><span class=\"name\">Hour(s):</span> </label>\n"
                + "            <label>    <select  name=\"Hour[]\" size=\"23\" multiple=\"multiple\" >\n"
                + "                <option  value=\"*\"> Every Hour      \n"
                + "                </option><option  value=\"0,2,4,6,8,10,12,14,16,18,20,22\"> Every Two Hours\n"
                + "                </option><option  value=\"0,4,8,12,16,20\"> Every Four Hours\n"
                + "                </option><option  value=\"0,6,12,18\"> Every Six Hours\n"
                + "                 </option><option  value=\"0,12\"> Every Twelve Hours\n"
                + "                </option><option  value=\"0\"> 12 AM/Midnight\n"
                + "                </option><option  value=\"1\"> 1 AM\n"
                + "                </option><option  value=\"2\"> 2 AM\n"
                + "                </option><option  value=\"3\"> 3 AM\n"
                + "                </option><option  value=\"4\"> 4 AM\n"
                + "                </option><option  value=\"5\"> 5 AM\n"
                + "                </option><option  value=\"6\"> 6 AM\n"
                + "                </option><option  value=\"7\"> 7 AM\n"
                + "                </option><option  value=\"8\"> 8 AM\n"
                + "                </option><option  value=\"9\"> 9 AM\n"
                + "                </option><option  value=\"10\">10 AM\n"
                + "                </option><option  value=\"11\">11 AM\n"
                + "                </option><option  value=\"12\">12 PM/Noon\n"
                + "                </option><option  value=\"13\">1 PM\n"
                + "                </option><option  value=\"14\">2 PM\n"
                + "                </option><option  value=\"15\">3 PM\n"
                + "                </option><option  value=\"16\">4 PM\n"
                + "                </option><option  value=\"17\">5 PM\n"
                + "                </option><option  value=\"18\">6 PM\n"
                + "                </option><option  value=\"19\">7 PM\n"
                + "                </option><option  value=\"20\">8 PM\n"
                + "                </option><option  value=\"21\">9 PM\n"
                + "                </option><option  value=\"22\">10 PM\n"
                + "                </option><option  value=\"23\">11 PM\n"
                + "            </option></select> </label>\n"
                + "       \n"
                + "            </td>\n"
                + "            <td><label><span class=\"name\">Day(s):</span> </label>\n"
                + "             <label>   <select  name=\"Day[]\" size=\"23\" multiple=\"multiple\" >\n"
                + "        <option  value=\"*\" selected>  Every Day</option>\n"
                + "        <option  value=\"1\"> 1\n"
                + "        </option><option  value=\"2\"> 2\n"
                + "        </option><option  value=\"3\"> 3\n"
                + "        </option><option  value=\"4\"> 4\n"
                + "        </option><option  value=\"5\"> 5\n"
                + "        </option><option  value=\"6\"> 6\n"
                + "        </option><option  value=\"7\"> 7\n"
                + "        </option><option  value=\"8\"> 8\n"
                + "        </option><option  value=\"9\"> 9\n"
                + "        </option><option  value=\"10\"> 10\n"
                + "        </option><option  value=\"11\"> 11\n"
                + "        </option><option  value=\"12\"> 12\n"
                + "        </option><option  value=\"13\"> 13\n"
                + "        </option><option  value=\"14\"> 14\n"
                + "        </option><option  value=\"15\"> 15\n"
                + "        </option><option  value=\"16\"> 16\n"
                + "        </option><option  value=\"17\"> 17\n"
                + "        </option><option  value=\"18\"> 18\n"
                + "        </option><option  value=\"19\"> 19\n"
                + "        </option><option  value=\"20\"> 20\n"
                + "        </option><option  value=\"21\"> 21\n"
                + "        </option><option  value=\"22\"> 22\n"
                + "        </option><option  value=\"23\"> 23\n"
                + "        </option><option  value=\"24\"> 24\n"
                + "        </option><option  value=\"25\"> 25\n"
                + "        </option><option  value=\"26\"> 26\n"
                + "        </option><option  value=\"27\"> 27\n"
                + "        </option><option  value=\"28\"> 28\n"
                + "        </option><option  value=\"29\"> 29\n"
                + "        </option><option  value=\"30\"> 30\n"
                + "        </option><option  value=\"31\"> 31\n"
                + "        </option></select> </label>\n"
                + "           \n"
                + "   </td>\n"
                + "   <td>\n"
                + "            \n"
                + "            <label><span class=\"name\">Weekday(s):</span></label>\n"
                + "           <label>     <select name=\"Weekday[]\" size=\"8\" multiple=\"multiple\" >\n"
                + "        <option   value=\"*\" selected> Every Week Day\n"
                + "        </option><option  value=\"Sun\"> Sunday\n"
                + "        </option><option  value=\"Mon\"> Monday\n"
                + "        </option><option  value=\"Tue\"> Tuesday\n"
                + "        </option><option  value=\"Wed\"> Wednesday\n"
                + "        </option><option  value=\"Thu\"> Thursday\n"
                + "        </option><option  value=\"Fri\"> Friday\n"
                + "        </option><option  value=\"Sat\"> Saturday\n"
                + "        </option></select> </label>\n"
                + "            \n"
                + "            <label><span class=\"name\">Months(s):</span> </label>\n"
                + "               <label> <select  name=\"Month[]\" size=\"13\" multiple=\"multiple\" >\n"
                + "        <option  value=\"*\" selected > Every Month\n"
                + "        </option><option  value=\"Jan\"> January\n"
                + "        </option><option  value=\"Feb\"> February\n"
                + "        </option><option  value=\"Mar\"> March\n"
                + "        </option><option  value=\"Apr\"> April\n"
                + "        </option><option  value=\"May\"> May\n"
                + "        </option><option  value=\"Jun\"> June\n"
                + "        </option><option  value=\"Jul\"> July\n"
                + "        </option><option  value=\"Aug\"> August\n"
                + "        </option><option  value=\"Sep\"> September\n"
                + "        </option><option  value=\"Oct\"> October\n"
                + "        </option><option  value=\"Nov\"> November\n"
                + "        </option><option  value=\"Dec\"> December\n"
                + "        </option></select> </label>\n"
                + "           \n"
                + "     </td>\n"
                + "  </tr>\n"
                + "</table>\t"
                + "</div>"
                + "                 <div class=\"right\"  >\n"
                + "                 <input type=\"submit\" class=\"Button\"  value=\"Send\"   />\n"
                + "                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "              \n"
                + "                 </div>\n"
                + "             </form>\n"
                + "<script>        "
                + "$('#" + fieldID + "Message').css({height:($('#" + fieldID + "MergerTable').height()-26) +'px'});"
                + "var chr=159;//number of charcter allowed in message\n"
                + "var $CPlain=150;"
                + "var $Plain=160;"
                + "function " + fieldID + "checkrem(alt)"
                + "{"
                + "   if (chr==0)return;"
                + "        chr=$Plain;"
                + "   var obj=$$('" + fieldID + "Message');"
                + "\tvar data=new String(obj.value);"
                + "         data=data.length;"
                + "         if(alt==false) data=data+1;"
                + "         var msg=1;"
                + "         if(data>chr)"
                + "             {"
                + "                  chr=$CPlain;"
                + "                msg=Math.ceil(data/chr);"
                + "             }"
                + "         $$('" + fieldID + "remch').innerHTML= new String(data);"
                + "         $$('" + fieldID + "remmsg').innerHTML= new String(msg);"
                + "}"
                + " function " + fieldID + "Validate()\n"
                + " {\n"
                + "  if ($$('" + fieldID + "To').value==\"\" && $$('" + fieldID + "ToField').value==\"\" ) {alert('Please select the To field or enter the mobile numbers');return false;}\n"
                + "  if ($$('" + fieldID + "Message').value==\"\") {alert('Please enter the message');return false;}\n"
                + " \t//$$('mailcomposer').submit();\n"
                + " \treturn true;\n"
                + " }\n"

                + "function " + fieldID + "insertHTML(data)" + "{"

                + "var content ='{'+data+'}';"
                + "var myQuery = $$('" + fieldID + "Message');"
                + "        if (document.selection) {"
                + "            myQuery.focus();"
                + "            sel = document.selection.createRange();"
                + "            sel.text = content;"
                + "            $$('" + fieldID + "Message').insert.focus();"
                + "        }"
                + "        else if (myQuery.selectionStart || myQuery.selectionStart == '0') {"
                + "            var startPos = myQuery.selectionStart;"
                + "            var endPos = myQuery.selectionEnd;"
                + "            var chaineSql = myQuery.value;"

                + "            myQuery.value = chaineSql.substring(0, startPos) + content + chaineSql.substring(endPos, chaineSql.length);"
                + "            myQuery.focus();"
                + "            startPos+=content.length;"
                + "            myQuery.selectionStart=startPos;"
                + "            myQuery.selectionEnd=startPos;"
                + "        } else {"
                + "            myQuery.value += content;"
                + "        }" + "}" + "\t</script>");
    }

    // Returns the fixed description of this servlet.
    @Override
    public String getServletInfo() {
        return "Servlet/Page User_SMS_Merged";
    }//end method getServletInfo()
}
