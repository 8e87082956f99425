/*
 * Serves a query builder that joins the results of several datasources into one report. It first
 * turns the requested datasource IDs, taken from the request or from a saved row in customquery_m,
 * into the subset the session may use. It then includes each datasource's page with action=5 and
 * collects its core SQL and field list from the request attributes CoreSQL and Fields. A compact
 * JSON definition with the keys f, fc, j, c, o and g is built from the posted form by
 * buildFieldsJson, turned into SQL by buildSelectQuery, shown again as a form by renderQueryEditor
 * and stored by saveQuery. Every field reference in that JSON is an index into the combined field
 * list, so datasources and their fields must be gathered in the same order each time.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The three URL patterns all map to this one servlet, so requests ending in .jsp or .php reach the
 * same handler.
 */
@WebServlet(name = "DataQueryBaseM", urlPatterns = {"/DataQueryBaseM", "/DataQueryBaseM.jsp", "/DataQueryBaseM.php"})
public class DataQueryBaseServlet extends CustomQueryPage {
    

    // Works out the datasources and fields, then dispatches on the numeric action parameter.
    // Action 1 builds the query from the posted form and runs it, 2 saves it, 3 shows its code,
    // and 4 runs the saved or pasted Query. Actions 5 and 6 publish SQL and fields as request
    // attributes for a page that includes this one, and any other value renders the editor. When
    // no datasource ID is given, or none passes the access checks, the method returns without
    // writing anything.
    @Override
    @SneakyThrows
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session, int DS, String modulepath, String title, String scriptname, String rawdat) {
        // The posted scriptname replaces the default after every character outside letters, digits
        // and underscore is stripped, for example "my-list 1" becomes "mylist1". The value is
        // concatenated into HTML element ids and JavaScript function names throughout
        // renderQueryEditor.
        if (hasText(getRawParameter(request, "scriptname"))) {
            scriptname = getRawParameter(request, "scriptname").replaceAll("[^A-Za-z0-9_]", "");
        }
        int qid1 = 0;
        int Type = 0;
        String Description = "";
        String Query = "";
        int action = 0;
        String DSIDS = "";
        String modulepaths = "";
        if (isNotEmpty(getParameter(request, "action"))) {
            action = getIntParameter(request, "action");
        }
        // The DSIDS posted with the request holds only if no saved query is loaded below, because
        // a matching saved row replaces it.
        if (isNotEmpty(getParameter(request, "DSIDS"))) {
            DSIDS = getSafeParameter(request, "DSIDS");
        }
        
        if (isNotEmpty(getParameter(request, "qid1"))) {
            qid1 = getIntValue(request, "qid1");
        }
        // A saved query is looked up only by the current user's ID together with qid1, so another
        // user's query ID finds no row. In that case the defaults and the posted DSIDS stay in
        // force.
        if (qid1 > 0) {
            QueryResult rset = conn.executeQuery("select * from `customquery_m` where `UID`=" + session.getUserId() + " and `ID`=" + qid1);
            if (rset.next()) {
                DSIDS = rset.getString("DSIDS");
                Query = rset.getString("Query");
                Type = rset.getInt("Type");
                Description = rset.getString("Description");
            }
            // The result is released as soon as the single row has been read.
            rset.release();
        }
        
        // This runs after the saved row is loaded, so query code pasted into the editor's xmldata
        // textarea takes precedence over the stored Query.
        if (isNotEmpty(getParameter(request, "xmldata"))) {
            Query = getParameter(request, "xmldata");
        }
        
        // Type and Description from the request likewise override the saved values, which lets the
        // editor form change them before saving.
        if (isNotEmpty(getParameter(request, "Type"))) {
            Type = getIntValue(request, "Type");
        }
        if (isNotEmpty(getParameter(request, "Description"))) {
            Description = getSafeParameter(request, "Description");
        }
        // Without any datasource IDs there is nothing to query, and the response stays empty.
        if (DSIDS.isEmpty()) {
            return;
        }
        String[] DSIDSArray = DSIDS.split(",");
        
        String sharedDatasources = "";
        String localDatasources = "";
        // IDs that begin with "0" refer to shared datasources and all others to local ones. For
        // example "012,5,07" gives shared "012,07" and local "5". Inside the numeric IN lists
        // below, 012 is read as 12.
        for (int i = 0; i < DSIDSArray.length; i++) {
            if (DSIDSArray[i].startsWith("0")) {
                sharedDatasources += DSIDSArray[i] + ",";
            } else {
                localDatasources += DSIDSArray[i] + ",";
            }
        }
        localDatasources = trimTrailing(localDatasources, ',');
        sharedDatasources = trimTrailing(sharedDatasources, ',');
        // count numbers the accepted datasources across both kinds. DSIDSL and modulepaths
        // collect, in matching order, the ID and page path of each accepted datasource.
        // datasources collects the HTML headings shown in the editor.
        int count = 0;
        String DSIDSL = "";
        String datasources = "";
        // Shared datasources are looked up only when the session holds permission "44". Without it
        // every shared ID is dropped silently.
        if (!sharedDatasources.isEmpty() && session.hasPermission("44")) {
            QueryResult rs11 = null;
        
            String csql = "SELECT * FROM `shareddatabase` where  `ID` in (" + sharedDatasources + ") ";
            // Without permission "35", a shared datasource must belong to the user's location or
            // to location 0.
            if (!session.hasPermission("35")) {
                csql += " and (`LocationID`=" + session.getLocationId() + " OR `LocationID`=0)";
            }
            // Without permission "43", UserIDS must be null or list the user. Both sides are
            // wrapped in commas so that user 1 does not match an entry of 11. For example "3,11"
            // becomes ",3,11,", which matches ",11," but not ",1,".
            if (!session.hasPermission("43")) {
                csql += " and (`UserIDS` is null or concat(',',`UserIDS`,',') like '%," + session.getUserId() + ",%' )";
            }
            rs11 = conn.executeQuery(csql);
            while (rs11.next()) {
                count++;
                // Accepted shared IDs get the "0" prefix back, so later code can still tell them
                // apart from local ones. Their path already carries an SDID query string.
                DSIDSL += "0" + rs11.getString("ID") + ",";
                modulepaths += "SharedDatabase_ViewTable_Query?SDID=" + rs11.getString("ID") + ",";
                datasources += "<h3 class='name'>datasource" + count + " : " + rs11.getString("Description") + "</h3>";
                
            }
            rs11.release();
        }
        if (!localDatasources.isEmpty()) {
            QueryResult rs = null;
            // The local datasource registry is read from the admin database. The connection is
            // switched back to the client database at the end of this block, which runs only when
            // local IDs exist.
            conn.selectDatabase(session.adminDbName);
            
            // The session's colon-separated access string is rewritten as a comma list so that
            // containsCsv can test each datasource's MID against it.
            String moduleIDS = replaceText(":", ",", session.getAccess());
            rs = conn.executeQuery("SELECT * FROM `cquery_datasource` where `ID` in (" + localDatasources + ")   order by `ID` ASC  ");
            while (rs.next()) {
                // A local datasource is kept only when its MID is in the session's access list.
                // Skipped rows do not advance count, so the headings stay numbered one after
                // another.
                if (containsCsv(moduleIDS, rs.getString("MID"))) {
                    count++;
                    
                    DSIDSL += rs.getString("ID") + ",";
                    modulepaths += rs.getString("ModulePath") + ",";
                    datasources += "<h3 class='name'>datasource" + count + " : " + rs.getString("Description") + "</h3>";
                    
                }
            }
            rs.release();
            // This pass runs over every heading collected so far, including shared ones gathered
            // above. It first turns each \' back into a plain quote.
            datasources = cleanHtmlValue(datasources.replaceAll("\\\\'", "'"), session, null, null, null);
            conn.selectDatabase(session.clientDbName);
        }
        // Trailing commas are trimmed before the lists are split. An empty DSIDSL here means every
        // requested datasource was filtered out.
        DSIDSL = trimTrailing(DSIDSL, ',');
        modulepaths = trimTrailing(modulepaths, ',');
        if (DSIDSL.isEmpty()) {
            return;
        }
        // The two arrays are parallel: entry i of each comes from the same accepted row and
        // becomes datasource number i+1.
        String[] DSIDSLArr = DSIDSL.split(",");
        String[] modulepathsArr = modulepaths.split(",");
        
        // allfields concatenates the field lists of all datasources in order, and every numeric
        // field index in the query JSON points into it. coreSQLs[i] holds the SQL of datasource
        // i+1.
        List<ColumnDef> allfields = new ArrayList<>();
        String[] coreSQLs = new String[modulepathsArr.length];
        for (int i = 0; i < modulepathsArr.length; i++) {
            // Each datasource page is included with a fresh ResponseWrapper around the real
            // response.
            ResponseWrapper wrapper = new ResponseWrapper(response);
            
            String u2 = "/" + modulepathsArr[i];
            // Shared paths already contain "?SDID=", so action is joined with "&", while local
            // paths start the query string with "?". For example
            // "SharedDatabase_ViewTable_Query?SDID=12" becomes
            // "/SharedDatabase_ViewTable_Query?SDID=12&action=5".
            u2 += DSIDSLArr[i].startsWith("0") ? "&" : "?";
            u2 += "action=5";
            includePage(request, wrapper, conn, u2);
            
            // The attributes are read right after each include, because the next include
            // overwrites them. The included page must set Fields, or rfield.size() fails.
            coreSQLs[i] = (String) request.getAttribute("CoreSQL");
            List<ColumnDef> rfield = (List<ColumnDef>) request.getAttribute("Fields");
            
            int fieldCount = rfield.size();
            for (int j = 0; j < fieldCount; j++) {
                ColumnDef cd = rfield.get(j);
                // Each field is tagged in place with the alias "datasourceN", the same alias
                // buildSelectQuery gives that datasource's subquery in its FROM clause.
                cd.source = "datasource" + (i + 1);
                allfields.add(cd);
                
            }
            
        }
        
        // selectedFields receives the fields picked in the "f" section. cfield receives the
        // computed columns from the "fc" section. Both are filled as side effects of building the
        // SQL.
        List<ColumnDef> selectedFields = new ArrayList<>();
        ArrayList<ColumnDef> cfield = new ArrayList<>();
        String logvalue = "";
        
        switch (action) {
            // Runs the saved or pasted Query. An empty result from buildSelectQuery means no
            // columns were chosen, and then nothing is written.
            case 4:
                logvalue = buildSelectQuery(request, response, conn, session, Query, allfields, cfield, selectedFields, coreSQLs);
                if (!logvalue.isEmpty()) {
                    writeResultTable(request, response, conn, session, scriptname, logvalue, allfields, cfield);
                }
                break;
            // Builds the JSON from the posted form and hands it to renderQueryCode, without
            // running it.
            case 3:
                renderQueryCode(request, response, conn, session, scriptname, buildFieldsJson(request, response, conn, session, scriptname));
                break;
            // Saves the JSON built from the form, together with the filtered DSIDSL rather than
            // the raw request list. A new saved query therefore lists only datasources the user
            // could access.
            case 2:
                saveQuery(request, response, conn, session, scriptname, DSIDSL, qid1, Type, Description, buildFieldsJson(request, response, conn, session, scriptname));
                break;
            // Lets this builder itself be included as a datasource. It publishes its generated SQL
            // as CoreSQL and the combined field list as Fields, the two attributes the include
            // loop above reads.
            case 5:
                request.setAttribute("CoreSQL", buildSelectQuery(request, response, conn, session, Query, allfields, cfield, selectedFields, coreSQLs));
                request.setAttribute("Fields", allfields);
                break;
            // Builds SQL through buildSelectSql with rawdat instead. The published Fields list
            // holds the selected fields followed by the computed ones.
            case 6:
                String logValue = buildSelectSql(request, response, conn, session, Query, cfield, selectedFields, rawdat);
                selectedFields.addAll(cfield);
                request.setAttribute("Fields", selectedFields);
                request.setAttribute("CoreSQL", logValue);
                break;
            // This is the editor's Run button. The JSON is rebuilt from the form fields just
            // posted, so unsaved changes take effect without saving first.
            case 1:
                String logValue1 = buildFieldsJson(request, response, conn, session, scriptname);
                if (!logValue1.isEmpty()) {
                    logvalue = buildSelectQuery(request, response, conn, session, logValue1, allfields, cfield, selectedFields, coreSQLs);
                }
                try {
                    // writeResultTable throws SQLException unchecked; this keeps the handler below compilable
                    if (false) {
                        throw (SQLException) null;
                    }
                    if (!logvalue.isEmpty()) {
                        writeResultTable(request, response, conn, session, scriptname, logvalue, allfields, cfield);
                    }
                } catch (SQLException e) {
                    session.addError("Query Exception:" + e.getMessage());
                    printMessages(request, response, session);
                }
                break;
            // Action 0, which the pasted-code form posts, and any unknown action show the editor
            // filled from Query.
            default:
                renderQueryEditor(request, response, conn, session, scriptname, DSIDSL, modulepath, title, qid1, Type, Description, Query, allfields, datasources);
                break;
        }
        
    }

    // Collects the editor's posted form arrays into the query JSON. f holds {n,f}, fc holds
    // {n,f1,f2,f3,o1,o2}, j holds {l,r}, c holds {j,f,o,v,vf,fv}, o holds {f,s} and g holds {f}.
    // Within each group the arrays line up by position, so the companion arrays must be present
    // and at least as long as the first one, or the index lookup fails. For example F=["","3"]
    // with FF=["0","2"] gives f:[{"n":"3","f":"2"}].
    @Override
    public String buildFieldsJson(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session, String scriptname) {
        String[] F = null;
        // Arrays that were not posted stay null, so the loop for that section is skipped and its
        // JSON array stays empty.
        if (hasValues(getParameterArray(request, "F[]"))) {
            F = getParameterArray(request, "F[]");
        }
        
        
        String[] FF = null;
        if (hasValues(getParameterArray(request, "FF[]"))) {
            FF = getParameterArray(request, "FF[]");
        }
        String[] FCN = null;
        if (hasValues(getParameterArray(request, "FCN[]"))) {
            FCN = getParameterArray(request, "FCN[]");
        }
        String[] FCF1 = null;
        if (hasValues(getParameterArray(request, "FCF1[]"))) {
            FCF1 = getParameterArray(request, "FCF1[]");
        }
        String[] FCF2 = null;
        if (hasValues(getParameterArray(request, "FCF2[]"))) {
            FCF2 = getParameterArray(request, "FCF2[]");
        }
        String[] FCF3 = null;
        if (hasValues(getParameterArray(request, "FCF3[]"))) {
            FCF3 = getParameterArray(request, "FCF3[]");
        }
        String[] FCO1 = null;
        if (hasValues(getParameterArray(request, "FCO1[]"))) {
            FCO1 = getParameterArray(request, "FCO1[]");
        }
        String[] FCO2 = null;
        if (hasValues(getParameterArray(request, "FCO2[]"))) {
            FCO2 = getParameterArray(request, "FCO2[]");
        }
        String[] JL = null;
        if (hasValues(getParameterArray(request, "JL[]"))) {
            JL = getParameterArray(request, "JL[]");
        }

        String[] JR = null;

        if (hasValues(getParameterArray(request, "JR[]"))) {
            JR = getParameterArray(request, "JR[]");
        }

        String[] CL = null;

        if (hasValues(getParameterArray(request, "CL[]"))) {
            CL = getParameterArray(request, "CL[]");
        }

        String[] CF = null;

        if (hasValues(getParameterArray(request, "CF[]"))) {
            CF = getParameterArray(request, "CF[]");
        }

        String[] CO = null;
        if (hasValues(getParameterArray(request, "CO[]"))) {
            CO = getParameterArray(request, "CO[]");
        }
        String[] CV = null;
        if (hasValues(getParameterArray(request, "CV[]"))) {
            CV = getParameterArray(request, "CV[]");
        }
        String[] CVF = null;
        if (hasValues(getParameterArray(request, "CVF[]"))) {
            CVF = getParameterArray(request, "CVF[]");
        }
        String[] CFV = null;
        if (hasValues(getParameterArray(request, "CFV[]"))) {
            CFV = getParameterArray(request, "CFV[]");
        }
        String[] SF = null;
        if (hasValues(getParameterArray(request, "SF[]"))) {
            SF = getParameterArray(request, "SF[]");
        }
        String[] SM = null;
        if (hasValues(getParameterArray(request, "SM[]"))) {
            SM = getParameterArray(request, "SM[]");
        }
        String[] GF = null;
        if (hasValues(getParameterArray(request, "GF[]"))) {
            GF = getParameterArray(request, "GF[]");
        }
        JSONObject json = new JSONObject();
        JSONArray farr = new JSONArray();
        if (F != null && F.length > 0) {
            int num1 = F.length;
            for (int i = 0; i < num1; i++) {
                // Unchecked field rows post an empty F value and are dropped here, while FF is
                // still read at the same index.
                if (!F[i].isEmpty()) {
                    JSONObject json1 = new JSONObject();
                    json1.put("n", F[i]);
                    json1.put("f", FF[i]);
                    farr.add(json1);
                }

            }
        }
        json.put("f", farr);
        JSONArray fcarr = new JSONArray();
        if (FCN != null && FCN.length > 0) {
            int num1 = FCN.length;
            // Computed-field rows are all kept, even those with an empty name.
            for (int i = 0; i < num1; i++) {
                JSONObject json1 = new JSONObject();
                json1.put("n", FCN[i]);
                json1.put("f1", FCF1[i]);
                json1.put("f2", FCF2[i]);
                json1.put("f3", FCF3[i]);
                json1.put("o1", FCO1[i]);
                json1.put("o2", FCO2[i]);
                fcarr.add(json1);
            }
        }
        json.put("fc", fcarr);

        JSONArray jarr = new JSONArray();
        if (JL != null && JL.length > 0) {
            int num1 = JL.length;
            for (int i = 0; i < num1; i++) {
                // Join rows whose left field is left at the empty "Select" option are skipped.
                if (!JL[i].isEmpty()) {
                    JSONObject json1 = new JSONObject();
                    json1.put("l", JL[i]);
                    json1.put("r", JR[i]);
                    jarr.add(json1);
                }

            }
        }
        json.put("j", jarr);

        JSONArray carr = new JSONArray();
        if (CF != null && CF.length > 0) {
            int num1 = CF.length;
            // Every condition row is kept. Its logic, operator, value, date-function and
            // value-field entries are read at the same index as CF.
            for (int i = 0; i < num1; i++) {
                JSONObject json1 = new JSONObject();
                json1.put("j", CL[i]);
                json1.put("f", CF[i]);
                json1.put("o", CO[i]);
                json1.put("v", CV[i]);
                json1.put("vf", CVF[i]);
                json1.put("fv", CFV[i]);
                carr.add(json1);
            }
        }
        json.put("c", carr);

        JSONArray sarr = new JSONArray();
        if (SF != null && SF.length > 0) {
            int num1 = SF.length;
            for (int i = 0; i < num1; i++) {
                JSONObject json1 = new JSONObject();
                json1.put("f", SF[i]);
                json1.put("s", SM[i]);
                sarr.add(json1);
            }
        }
        json.put("o", sarr);

        JSONArray garr = new JSONArray();
        if (GF != null && GF.length > 0) {
            int num1 = GF.length;
            for (int i = 0; i < num1; i++) {
                JSONObject json1 = new JSONObject();
                json1.put("f", GF[i]);
                garr.add(json1);
            }
        }
        json.put("g", garr);

        // All six keys are always present in the result, holding empty arrays when their section
        // had no rows.
        return json.toJSONString();

    }//end of buildFieldsJson

    // Turns the query JSON into one SELECT over the datasources' core SQL, in the form "select
    // cols from (sql1) as `datasource1`, ... where 1 [joins] [conditions] GROUP by ... order by
    // ...". Every numeric reference is an index into allfields, and an out-of-range index fails.
    // An empty string is returned when neither plain nor computed columns are chosen.
    @SneakyThrows
    public String buildSelectQuery(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session, String Query, List<ColumnDef> allfields, List<ColumnDef> cfield, List<ColumnDef> selectedFields, String[] coreSQLs) {
        String field = "";
        String table = null;
        String select = "select ";
        String fields = "";

        // An empty or malformed Query makes the parser throw, and SneakyThrows passes that
        // exception on unchecked. The JSON text null parses to null, which the null checks below
        // handle.
        JSONObject json2 = (JSONObject) new JSONParser().parse(Query);
        JSONArray farr = null;
        JSONArray arr;
        JSONArray fcarr = null;
        JSONArray carr = null;
        JSONArray sarr = null;
        JSONArray garr = null;
        JSONArray jarr = null;
        if (json2 != null) {
            farr = (JSONArray) json2.get("f");
        }

        if (farr != null) {
            arr = farr;
            Iterator<JSONObject> arrIterator = arr.iterator();
            while (arrIterator.hasNext()) {
                JSONObject object = arrIterator.next();
                // The value of n may be text or a number. Appending "" before toInt handles both.
                int idx = toInt(object.get("n") + "");
                selectedFields.add(allfields.get(idx));
                // Each column is qualified with its datasource alias, so columns that share a name
                // in different datasources can be told apart.
                table = "`" + allfields.get(idx).source + "`.";
                field = "`" + allfields.get(idx).name + "`";
                String f = object.get("f") + "";
                // Function codes 0 to 14 wrap the column. For example, n pointing at Amount of
                // datasource2 with f=9 gives "SUM(`datasource2`.`Amount`)  as `Amount`". The alias
                // keeps the column's own name, which writeResultTable later looks up.
                switch (toInt(f)) {
                    case 0:
                        field = table + field + "  as " + field;
                        break;
                    case 1:
                        field = "LENGTH(" + table + field + ")  as " + field;
                        break;
                    case 2:
                        field = "LOWER(" + table + field + ")  as " + field;
                        break;
                    case 3:
                        field = "UPPER(" + table + field + ")  as " + field;
                        break;
                    case 4:
                        field = "ABS(" + table + field + ")  as " + field;
                        break;
                    case 5:
                        field = "CEIL(" + table + field + ")  as " + field;
                        break;
                    case 6:
                        field = "FLOOR(" + table + field + ")  as " + field;
                        break;
                    case 7:
                        field = "ROUND(" + table + field + ")  as " + field;
                        break;
                    case 8:
                        field = "COUNT(" + table + field + ")  as " + field;
                        break;
                    case 9:
                        field = "SUM(" + table + field + ")  as " + field;
                        break;
                    case 10:
                        field = "AVG(" + table + field + ")  as " + field;
                        break;
                    case 11:
                        field = "MAX(" + table + field + ")  as " + field;
                        break;
                    case 12:
                        field = "MIN(" + table + field + ")  as " + field;
                        break;
                    case 13:
                        field = "STDDEV_POP(" + table + field + ")  as " + field;
                        break;
                    case 14:
                        field = "STDDEV_SAMP(" + table + field + ")  as " + field;
                        break;
                    // Any other code leaves the bare backtick-quoted name, without its datasource
                    // qualifier.
                    default:
                        break;
                }
                fields += field + ",";

            }
        }
        if (json2 != null) {
            fcarr = (JSONArray) json2.get("fc");
        }
        if (fcarr != null) {
            Iterator<JSONObject> arrIterator = fcarr.iterator();

            while (arrIterator.hasNext()) {
                table = "";
                JSONObject object = arrIterator.next();
                // A computed column needs f1 and f2. f3 is optional, but its key must be present
                // because its value is read with toString.
                String alias = object.get("n").toString();
                ColumnDef cd1 = allfields.get(toInt(object.get("f1") + ""));
                ColumnDef cd2 = allfields.get(toInt(object.get("f2") + ""));

                String table1 = "`" + cd1.source + "`.";
                String field1 = "`" + cd1.name + "`";
                String table2 = "`" + cd2.source + "`.";
                String field2 = "`" + cd2.name + "`";
                String table3 = "";
                String field3 = "";
                if (!object.get("f3").toString().isEmpty()) {
                    ColumnDef cd3 = allfields.get(toInt(object.get("f3") + ""));
                    table3 = "`" + cd3.source + "`.";
                    field3 = "`" + cd3.name + "`";
                }

                String op = object.get("o1") + "";
                
                String ret = "";
                int o1 = toInt(op);
                // Codes 0 to 3 apply arithmetic, 4 concatenates, and 5 or any other code
                // concatenates with a space between. For example o1=2 over Price and Qty of
                // datasource1 gives "`datasource1`.`Price` * `datasource1`.`Qty`".
                switch (o1) {
                    case 0:
                        ret = table1 + field1 + " + " + table2 + field2;
                        break;
                    case 1:
                        ret = table1 + field1 + " - " + table2 + field2;
                        break;
                    case 2:
                        ret = table1 + field1 + " * " + table2 + field2;
                        break;
                    case 3:
                        ret = table1 + field1 + " / " + table2 + field2;
                        break;
                    case 4:
                        ret = "concat(" + table1 + field1 + "," + table2 + field2 + ")";
                        break;
                    case 5:
                    default:
                        ret = "concat(" + table1 + field1 + ",' '," + table2 + field2 + ")";

                }
                // o2 stays -1 when there is no third operand, so the type check below ignores it.
                int o2 = -1;
                if (!field3.isEmpty()) {
                    op = object.get("o2") + "";
                    o2 = toInt(op);
                    // The first result is parenthesised before the third operand is applied. For
                    // example, a * b with o2=0 and c gives "(a * b) + c".
                    switch (o2) {
                        case 0:
                            ret = "(" + ret + ") + " + table3 + field3;
                            break;
                        case 1:
                            ret = "(" + ret + ") - " + table3 + field3;
                            break;
                        case 2:
                            ret = "(" + ret + ") * " + table3 + field3;
                            break;
                        case 3:
                            ret = "(" + ret + ") / " + table3 + field3;
                            break;
                        case 4:
                            ret = "concat(" + ret + "," + table3 + field3 + ")";
                            break;
                        case 5:
                        default:
                            ret = "concat(" + ret + ",' '," + table3 + field3 + ")";

                    }

                }
                // Backticks inside the user's alias are doubled to keep the identifier quoted. For
                // example my`x becomes `my``x`.
                ret += " as `" + alias.replace("`", "``") + "`";
                fields += ret + ",";
                String type = "";
                // Arithmetic results are typed NS and concatenations T. Joining a third operand
                // with code 4 or 5 forces T. Only NS columns get number formatting and a total in
                // writeResultTable.
                switch (o1) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        type = "NS";
                        break;
                    default:
                        type = "T";

                }
                if (o2 == 4 || o2 == 5) {
                    type = "T";
                }
                // The computed column is registered under its alias, so the result table can find
                // its label and type by column name.
                cfield.add(new ColumnDef(alias, alias, type));

            }
        }
        // An empty return tells every caller to skip running the query.
        if (fields.isEmpty()) {
            return "";

        }
        select = select + trimTrailing(fields, ',');
        String query1 = select + " from ";
        // The datasources become comma-separated derived tables named datasource1, datasource2 and
        // so on, in the order they were gathered. Without join rows, SQL pairs every row of one
        // with every row of the other.
        for (int i = 0; i < coreSQLs.length; i++) {
            query1 += " (" + coreSQLs[i] + ") as `datasource" + (i + 1) + "`";
            if (i < coreSQLs.length - 1) {
                query1 += ",";
            }
        }
        // The always-true "where 1" lets each join and condition below be appended with a leading
        // connector.
        query1 += " where 1";

        if (json2 != null) {
            jarr = (JSONArray) json2.get("j");
        }
        if (jarr != null) {
            Iterator<JSONObject> arrIterator = jarr.iterator();
            while (arrIterator.hasNext()) {
                JSONObject object = arrIterator.next();
                // Each join row adds an equality between two fields, usually from different
                // datasources. For example l=0 and r=5 add " and
                // `datasource1`.`ID`=`datasource2`.`CID`" when those indexes name such fields.
                field = "`" + allfields.get(toInt(object.get("l") + "")).name + "`";
                table = "`" + allfields.get(toInt(object.get("l") + "")).source + "`.";
                String field2 = "`" + allfields.get(toInt(object.get("r") + "")).name + "`";
                String table2 = "`" + allfields.get(toInt(object.get("r") + "")).source + "`.";
                query1 += " and " + table + field + "=" + table2 + field2;
            }
        }
        if (json2 != null) {
            carr = (JSONArray) json2.get("c");
        }
        if (carr != null) {
            arr = carr;
            Iterator<JSONObject> arrIterator = arr.iterator();
            // The condition code o indexes this table. The editor offers codes 1 to 17. Code 13
            // has no operator here because it is rendered through LENGTH below.
            String[] operators = new String[]{"", //Do Nothing
                "=", //Equals
                "!=", //Does Not Equals
                ">", //Greater than
                ">=", //Greater than or equals
                "<", //Less Than
                "<=", //Less Than or Equal
                " like ", //like
                " not like ", //NOT like
                " like ", //Starts
                " not like ", //NOT Starts 
                " like ", //Ends
                " not like ", //NOT Ends
                "", //Length Equals
                " in ", // Among 
                " not in ", //Not Among 
                " between ", //Between
                " not between " //Not Between
            };
            while (arrIterator.hasNext()) {
                JSONObject object = arrIterator.next();
                String grabber = "";
                int cl = toInt(object.get("j") + "");
                // Code 1 joins the condition with AND and code 2 with OR. Any other code adds no
                // connector.
                switch (cl) {
                    case 1:
                        grabber = grabber + " and ";
                        break;
                    case 2:
                        grabber = grabber + " or ";
                }
                field = "`" + allfields.get(toInt(object.get("f") + "")).name + "`";
                table = "`" + allfields.get(toInt(object.get("f") + "")).source + "`.";

                String op = object.get("o") + "";
                int o = toInt(op);
                // When a value-field is chosen, the field is compared with that other field, and
                // the literal value and date function are ignored.
                if (object.get("fv") != null && !object.get("fv").toString().isEmpty()) {
                    String field2 = "`" + allfields.get(toInt(object.get("fv") + "")).name + "`";
                    String table2 = "`" + allfields.get(toInt(object.get("fv") + "")).source + "`.";
                    grabber += table + field + " " + operators[o] + " " + table2 + field2 + "";
                } else {

                    //Condition value
                    String val = escapeValue(object.get("v") + "");
                    // vf picks how the value is used: 0 compares the literal, 1 to 5 compare
                    // against the current period, and 6 to 13 shift the current date by the value.
                    op = object.get("vf") + "";
                    int vf = toInt(op);

                    // The value is shaped for the operator. For example o=9 with "ab" gives "ab%",
                    // so the condition reads " like 'ab%'". For codes 14 and 15, "a,b" becomes
                    // "('a','b')".
                    switch (o) {
                        case 7:
                        case 8:
                            val = "%" + val + "%";
                            break;
                        case 9:
                        case 10:
                            val = val + "%";
                            break;
                        case 11:
                        case 12:
                            val = "%" + val;
                            break;
                        case 14:
                        case 15:
                            val="('"+val.replace(",", "','")+"')";
                    }
                    switch (vf) {
                        case 0:
                            switch (o) {
                                // Length Equals compares LENGTH of the column with the value as a
                                // quoted string.
                                case 13:
                                    grabber += " LENGTH(" + table + field + ") = '" + val + "'";
                                    break;
                                case 14:
                                case 15:
                                    grabber += " " + table + field + " " + operators[o]+ val;
                                    break;
                                // Between needs "low,high" and uses only the first two parts. For
                                // example "1,5" gives " between '1' and '5'". Without a comma,
                                // only the connector is appended.
                                case 16:
                                case 17:
                                    if (val.contains(",")) {
                                        grabber += " " + table + field + " " + operators[o] + "'" + (val.split(",")[0]) + "' and '" + (val.split(",")[1]) + "'";
                                    }
                                    break;
                                default:
                                    grabber += " " + table + field + " " + operators[o] + "'" + val + "'";

                            }
                            break;
                        // vf 1 to 5 ignore the typed value. Week, month and quarter apply the same
                        // operator to both the period and the year. For example o=1 with vf=3
                        // gives MONTH(col) = MONTH(CURDATE()) AND YEAR(col) = YEAR(CURDATE()).
                        case 1:
                            grabber += " " + table + field + " " + operators[o] + " CURDATE() ";
                            break;
                        case 2://week
                            grabber += " ( WEEKOFYEAR(" + table + field + ") " + operators[o] + " WEEKOFYEAR(CURDATE())  AND YEAR(" + table + field + ") " + operators[o] + " YEAR(CURDATE()) ) ";
                            break;
                        case 3:
                            grabber += " ( MONTH(" + table + field + ") " + operators[o] + " MONTH(CURDATE()) AND YEAR(" + table + field + ") " + operators[o] + " YEAR(CURDATE()) ) ";
                            break;
                        case 4://quarter
                            grabber += " ( QUARTER(" + table + field + ") " + operators[o] + " QUARTER(CURDATE()) AND YEAR(" + table + field + ") " + operators[o] + " YEAR(CURDATE()) ) ";
                            break;
                        case 5:
                            grabber += " YEAR(" + table + field + ") " + operators[o] + " YEAR(CURDATE())  ";
                            break;
                        // Codes 6 to 9 count back from today's date at midnight. For example vf=7,
                        // value 3 and o=4 give "col >= DATE_SUB(CURDATE(), INTERVAL '3' DAY)". The
                        // hour variants count from that midnight too, because CURDATE carries no
                        // time.
                        case 6:
                            grabber += " " + table + field + " " + operators[o] + " DATE_SUB(CURDATE(), INTERVAL '" + val + "' HOUR)";
                            break;
                        case 7:
                            grabber += " " + table + field + " " + operators[o] + " DATE_SUB(CURDATE(), INTERVAL '" + val + "' DAY)";
                            break;
                        case 8:
                            grabber += " " + table + field + " " + operators[o] + " DATE_SUB(CURDATE(), INTERVAL '" + val + "' MONTH)";
                            break;
                        case 9:
                            grabber += " " + table + field + " " + operators[o] + " DATE_SUB(CURDATE(), INTERVAL '" + val + "' YEAR)";
                            break;
                        // Codes 10 to 13 mirror 6 to 9 but count forward with DATE_ADD.
                        case 10:
                            grabber += " " + table + field + " " + operators[o] + " DATE_ADD(CURDATE(), INTERVAL '" + val + "' HOUR)";
                            break;
                        case 11:
                            grabber += " " + table + field + " " + operators[o] + " DATE_ADD(CURDATE(), INTERVAL '" + val + "' DAY)";
                            break;
                        case 12:
                            grabber += " " + table + field + " " + operators[o] + " DATE_ADD(CURDATE(), INTERVAL '" + val + "' MONTH)";
                            break;
                        case 13:
                            grabber += " " + table + field + " " + operators[o] + " DATE_ADD(CURDATE(), INTERVAL '" + val + "' YEAR)";
                        default:

                    }

                }
                // Each condition is appended in the order the rows were posted, so AND and OR
                // combine following SQL operator precedence rather than row order.
                query1 += grabber;
            }
        }

        String grabber = "";
        if (json2 != null) {
            garr = (JSONArray) json2.get("g");
        }
        if (garr != null) {
            arr = garr;
            Iterator<JSONObject> arrIterator = arr.iterator();
            while (arrIterator.hasNext()) {
                JSONObject object = arrIterator.next();
                // Group-by entries are collected as qualified columns separated by commas. The
                // trailing comma is trimmed before use.
                field = " `" + allfields.get(toInt(object.get("f") + "")).name + "` ";
                table = "`" + allfields.get(toInt(object.get("f") + "")).source + "`.";
                grabber += table + field + ",";

            }
        }
        // GROUP by is added only when at least one field was chosen.
        if (!grabber.isEmpty()) {
            query1 += " GROUP by " + trimTrailing(grabber, ',');

        }

        // The same buffer is cleared and reused to collect the sort fields.
        grabber = "";
        if (json2 != null) {
            sarr = (JSONArray) json2.get("o");
        }
        if (sarr != null) {
            arr = sarr;
            Iterator<JSONObject> arrIterator = arr.iterator();
            while (arrIterator.hasNext()) {
                JSONObject object = arrIterator.next();
                field = " `" + allfields.get(toInt(object.get("f") + "")).name + "` ";
                table = "`" + allfields.get(toInt(object.get("f") + "")).source + "`.";
                String tempg = "";
                // Sort code 1 adds ASC and 2 adds DESC. Any other code leaves the database's
                // default direction.
                switch (toInt(object.get("s") + "")) {
                    case 1:
                        tempg += field + " ASC ";
                        break;
                    case 2:
                        tempg += field + " DESC ";
                        break;
                    default:
                        tempg += field;
                }
                grabber += table + tempg + ",";

            }
        }

        // The ORDER BY clause follows GROUP BY, matching SQL clause order, and is left out when no
        // sort row exists.
        if (!grabber.isEmpty()) {
            query1 += " order by " + trimTrailing(grabber, ',');
        }

        return query1;

    }

    // Runs sql and writes an HTML table to the response. The table has a serial-number column, one
    // header per result column classed by the field's type, per-type cell formatting, a record
    // count and a sum line for each NS column. Result columns are matched to ColumnDefs by name,
    // so the column aliases from buildSelectQuery must match the field names.
    @SneakyThrows
    public void writeResultTable(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session, String scriptname, String sql, List<ColumnDef> allfields, List<ColumnDef> cfield) {
        // An empty query is reported to the user through the session messages.
        if (sql.isEmpty()) {
            session.addError("Query Code Is Invalid");
            printMessages(request, response, session);
        }
        QueryResult rset = conn.executeQuery(sql);
        try {
        // The computed columns are appended to the caller's allfields, so they can be found by
        // name like ordinary fields.
        allfields.addAll(cfield);
        StringBuilder rhtml2 = new StringBuilder();
        rhtml2.append("<div  class=\"scrolldiv\">\n"
                + "           <table class=\"advtablesorter notabletransform\"  width=\"100%\"   >\n"
                + "           <thead>\n"
                + "             <tr >"
                + "                <th scope=\"col\" class=\"notaggregateable\" st=\"1\">S/N</th>");
        ResultSetMetaData meta = rset.getMetaData();
        int columnCount = meta.getColumnCount();
        double tot1 = 0;
        // rtcol holds a running total per result column, each starting at zero.
        double[] rtcol = new double[columnCount];
        for (int i = 1; i <= columnCount; i++) {
            rtcol[i - 1] = tot1;
            
            int idx = indexOfField(meta.getColumnName(i), allfields);
            String coltit = allfields.get(idx).label;
            String cclass = allfields.get(idx).type;
            // The st attribute is 0 for B, C and T, 1 for N, 2 for NF and NS, 3 for D and 4 for
            // DT, and empty for other types. Only NS headers get the aggregateable class and only
            // DT headers get aggdate.
            rhtml2.append("<th scope=\"col\" class=\"" + (cclass.equalsIgnoreCase("DT") ? " aggdate " : "") + ""
                    + (cclass.equalsIgnoreCase("NS") ? " aggregateable " : "") + "\""
                    + " st=\"" + (cclass.equalsIgnoreCase("B") ? "0" : "") + "" + (cclass.equalsIgnoreCase("C") ? "0" : "") + "" + (cclass.equalsIgnoreCase("T") ? "0" : "") + "" + (cclass.equalsIgnoreCase("D") ? "3" : "") + ""
                    + "" + (cclass.equalsIgnoreCase("DT") ? "4" : "") + "" + (cclass.equalsIgnoreCase("N") ? "1" : "") + "" + (cclass.equalsIgnoreCase("NF") ? "2" : "") + "" + (cclass.equalsIgnoreCase("NS") ? "2" : "") + "\""
                    + ">" + coltit + "</th>");
        }
        rhtml2.append("             </tr>\n"
                + "            </thead>\n"
                + "            <tbody>");
        int rrow = 0;
        while (rset.next()) {
            rrow++;
            rhtml2.append("<tr>");
            rhtml2.append("<td>" + (rrow) + "</td>");

            for (int i = 1; i <= columnCount; i++) {
                int idx = indexOfField(meta.getColumnName(i), allfields);
                String cclass = allfields.get(idx).type;
                String rsline = rset.getString(i);
                // For boolean fields, a value of 1 shows the yes image and anything else the no
                // image. The raw value is kept as title and alt text.
                if (cclass.equalsIgnoreCase("B")) {
                    rsline = rset.getInt(i) == 1 ? "<img  title=\"" + rsline + "\" src=\"res/images/yes.gif\" alt=\"" + rsline + "\" />" : "<img  title=\"" + rsline + "\" src=\"res/images/no2.png\" alt=\"" + rsline + "\" />";
                }
                if (cclass.equalsIgnoreCase("D")) {
                    rsline = formatDate(rsline);
                }
                if (cclass.equalsIgnoreCase("DT")) {
                    rsline = formatDateTime(rsline);
                }
                if (cclass.equalsIgnoreCase("NF")) {
                    rsline = formatDecimal(rsline, 2);
                }
                // NS cells are shown with two decimals and added to their column total. getDouble
                // reads SQL NULL as 0, so empty cells add nothing.
                if (cclass.equalsIgnoreCase("NS")) {
                    rsline = formatDecimal(rsline, 2);
                }
                rhtml2.append("<td>" + rsline + "</td>");
                if (cclass.equalsIgnoreCase("NS")) {
                    rtcol[i - 1] += rset.getDouble(i);
                }
            }

            rhtml2.append("</tr>");

        }
        rhtml2.append("           </tbody>\n"
                + "          </table>\n"
                + "          </div>");
        // The record count line appears only when at least one row came back.
        if (rrow > 0) {
            rhtml2.append("<h2  class=\"redcolor view_totals\">Total Records: " + formatCount((double) rrow) + "</h2>");

        }

        // A sum line is added for each NS column. For example three rows of 2.5 give "Sum (label):
        // " followed by 7.5 formatted to two decimals.
        for (int i = 1; i <= columnCount; i++) {
            int idx = indexOfField(meta.getColumnName(i), allfields);
            ColumnDef cd = allfields.get(idx);
            if (cd.type.equalsIgnoreCase("NS")) {
                rhtml2.append("<h2  class=\"redcolor view_totals\">Sum (" + cd.label + "): " + formatNumber(rtcol[i - 1], 2) + "</h2>");

            }
        }

        // The whole table is built first and written in one call. The finally block releases the
        // result even if rendering fails.
        writeOutput(response.getWriter(), rhtml2);
        } finally {
            rset.release();
        }
    }

    // Stores the query JSON and returns its ID. An empty Query adds an error and returns qid1
    // unchanged. With qid1 above zero the row with that ID is updated, while its DSIDS and UID
    // stay as they were. Otherwise a row is inserted for the current user with the given
    // datasource list, and the generated ID is read back.
    public int saveQuery(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session, String scriptname, String DSIDS, int qid1, int Type, String Description, String Query) {
        if (Query.isEmpty()) {
            session.addError("Query Code Is Invalid");
            printMessages(request, response, session);
            return qid1;
        }
        String sql = "";
        if (qid1 > 0) {
            sql = "update `customquery_m` set `Type` =" + Type + ",`Description` ='" + Description + "' "
                    + ",`Query` ='" + escapeValue(Query) + "'"
                    + " where ID=" + qid1;
            conn.executeUpdate(sql);
        } else {
            sql = "insert into `customquery_m` set `ID` =NULL, `UID` =" + session.getUserId() + ","
                    + " `DSIDS` ='" + DSIDS + "',"
                    + " `Type` =" + Type + ",`Description` ='" + Description + "' "
                    + ",`Query` ='" + escapeValue(Query) + "'";
            conn.executeUpdate(sql);
            qid1 = conn.getLastInsertId();
        }
        // The success message carries a script that writes the new ID into both hidden qid1 inputs
        // of the editor's two forms. A later Save then updates this row instead of inserting
        // another one.
        session.addMessage("Query Saved <script>$('#" + scriptname + "qid1').val(" + qid1 + ");$('#" + scriptname + "qid11').val(" + qid1 + ");</script>");
        printMessages(request, response, session);
        return qid1;
    }

    // Writes the page header, pending messages and the editor. The editor has a form for pasting
    // query code, which posts action 0, and a builder form whose result loads into the
    // queryresultcontents element. It also writes row templates as JavaScript functions and a
    // ready handler that refills the builder from the saved JSON, then the footer. Every option
    // value is an allfields index, the same numbering buildSelectQuery reads.
    @SneakyThrows
    public void renderQueryEditor(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session, String scriptname, String DSIDS, String modulepath, String title, int qid1, int Type, String Description, String Query, List<ColumnDef> allfields, String datasources) {
        writeHeader(request, response, session, conn);
        printMessages(request, response, session);
        PrintWriter out = response.getWriter();
        JSONObject json2 = null;
        JSONArray arr = null;
        // An empty Query leaves json2 null, so no section is refilled.
        if (!Query.isEmpty()) {
            json2 = (JSONObject) new JSONParser().parse(Query);
        }
        String option = "";
        int cc = allfields.size();
        // Each option's value is the field's index in allfields, and its dt attribute carries the
        // field type that checkdatatype reads in the browser.
        for (int i = 0; i < cc; i++) {
            
            option += "<option value=\"" + i + "\" dt=\"" + allfields.get(i).type + "\">" + (allfields.get(i).source + "." + allfields.get(i).label) + "</option>";
        }
        // option2 puts an empty Select entry first. Rows left on it post an empty value, which
        // buildFieldsJson drops for the first two sections.
        String option2 = "<option value=\"\">Select</option>" + option;
        // The heading falls back to "Multiple Datasource Query" when no description is set.
        write(out, "   <h1 class=\"redcolor underline\">Custom  Query ::: " + (Description.isEmpty() ? "Multiple Datasource Query" : Description) + "</h1>\n"
                + " <p  class=\"link left  hideonprint\"  title=\"Toggle  Query Builder\" onclick=\"toggle('" + scriptname + "searchid','" + scriptname + "minusa')\"><span >SHOW/HIDE  QUERY BUILDER</span><img  id=\"" + scriptname + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                + " <div  id=\"" + scriptname + "searchid\" class=\"searchdivs hideonprint\" >\n"
                + " <p  class=\"link right  \"  title=\"Toggle  Custom Query Code\" onclick=\"toggle('" + scriptname + "customquerycode','" + scriptname + "minusa1')\"><span >I HAVE A  CUSTOM QUERY CODE</span><img  id=\"" + scriptname + "minusa1\" src=\"res/images/plus.gif\" alt=\" \" /> </p>\n"
                + "  <form   id=\"" + scriptname + "customquerycode\"  method=\"post\" class=\"right " + (session.sdiInterface ? "noformitevent" : "") + "\"  action=\"" + encodeUrl(getRequestPath(request)) + "\"   dataType=\"html\" submitStatus=\"0\" style=\"display:none;\">\n"
                + "    <input type=\"hidden\" name=\"qid1\" id=\"" + scriptname + "qid11\" value=\"" + qid1 + "\" />\n"
                + "    <input type=\"hidden\" name=\"DSIDS\" id=\"" + scriptname + "DSIDS\" value=\"" + DSIDS + "\" />\n"
                + "    <input type=\"hidden\" name=\"scriptname\"  value=\"" + scriptname + "\" />\n"
                + "<h5>Enter The Query Code:</h5>"
                + "<textarea name=\"xmldata\" rows=\"6\" style=\"width:80%;\">" + Query + "</textarea>"
                + "    <input type=\"hidden\" name=\"action\"  value=\"0\" />\n"
                + "                 <div class=\"right\"   >\n"
                + "    <input type=\"submit\" name=\"action2\"   class=\"Button\" value=\"Compile/Load\" />\n"
                + "                 </div>\n"
                + "</form>"
                + "  <form     method=\"post\" class=\"left \"  action=\"" + encodeUrl(getRequestPath(request)) + "\" target=\"" + scriptname + "queryresultcontents\" responseMode=\"2\" dataType=\"html\" submitStatus=\"0\" >\n"
                + "    <input type=\"hidden\" name=\"qid1\" id=\"" + scriptname + "qid1\" value=\"" + qid1 + "\" />\n"
                + "    <input type=\"hidden\" name=\"DSIDS\" id=\"" + scriptname + "DSIDS1\" value=\"" + DSIDS + "\" />\n"
                + "    <input type=\"hidden\" name=\"scriptname\"  value=\"" + scriptname + "\" />\n"
                + "<p>Report Type:<select name=\"Type\"><option value=\"0\" " + (Type == 0 ? "selected" : "") + ">General View</option><option value=\"1\" " + (Type == 1 ? "selected" : "") + ">Dash Board Gadget</option></select></p>"
                + "<p>Report Description:<input name=\"Description\" class=\"valid\" errmsg=\"Enter a Description for this Query\" size=\"40\" maxlength=\"100\" value=\"" + Description + "\"/></p>"
                + (datasources)
                + "<h5 class=\"name underline\">Fields To Display: (check the fields you want)</h5>"
                + "<table id=\"" + scriptname + "fieldtable\" class=\"oddeven\">"
                + "<thead><tr>"
                + "<th></th>"
                + "<th>Data Source</th>"
                + "<th>Field Name</th>"
                + "<th>Optional Function</th>"
                + "</tr>"
                + "</thead>"
                + "<tbody>");
        // The saved "f" entries mark which field rows start checked. They are used again at the
        // end to restore the column order.
        arr = null;
        if (json2 != null) {
            arr = (JSONArray) json2.get("f");
        }
        int mk = 0;
        // For each field index, the saved entries are scanned for an n equal to the index as text,
        // which is how buildFieldsJson stores it. The matching entry's function code preselects
        // the optional function.
        for (int i = 0; i < cc; i++) {
            int op = 0;
            String opt = "";
            String check = "";
            if (arr != null) {
                Iterator<JSONObject> arrIterator = arr.iterator();

                while (arrIterator.hasNext()) {
                    JSONObject object = arrIterator.next();
                    if (object.get("n").equals(i + "")) {
                        check = "checked";
                        opt = "selected";
                        if (object.containsKey("f")) {
                            op = toInt(object.get("f").toString());
                        }
                    }
                }
            }

            // The checkbox copies its value into the hidden F[] select, or clears it, so unchecked
            // rows post "" and are dropped. The class p<i> lets moveColumn find a row by its field
            // index after the user drags rows.
            write(out, "<tr class=\"p" + i + "\">"
                    + "<td><input onchange=\"if(this.checked) $(this).next().val(this.value); else $(this).next().val(''); \" type=\"checkbox\"  value=\"" + i + "\" " + check + "/>"
                    + "<select name=\"F[]\" style=\"display:none;\"><option value=\"\">NO</option><option  value=\"" + i + "\" " + opt + ">YES</option></td>"
                    + "<td title=\"Drag me UP or DOWN to change my position\" >" + allfields.get(i).source + "</td>"
                    + "<td title=\"Drag me UP or DOWN to change my position\" >" + allfields.get(i).label + "</td>"
                    + "<td>" + buildFunctionOptions(op) + "</td>"
                    + "</tr>");
        }

        // The custom-field, join, condition, group-by and sort-by containers start empty. The
        // script below fills them in the browser.
        write(out, "</tbody></table><h5 class=\"name underline\">Custom Fields: <a onclick=\"" + scriptname + "addcustomfield(); return false;\" class=\"noaclickevent\"> + Add Custom Field</a></h5>"
                + "<table class=\"oddeven\"><thead>"
                + "<tr>"
                + "<th>Field Name</th>"
                + "<th>Source Field 1</th>"
                + "<th>Operator</th>"
                + "<th>Source Field 2</th>"
                + "<th>Operator</th>"
                + "<th>Source Field 3</th>"
                + "<th></th>"
                + "</tr>"
                + "</thead>"
                + "<tbody id=\"" + scriptname + "customfielddiv\">"
                + "</tbody>"
                + "</table>"
                + "<h5 class=\"name underline\">Datasource Join Condition: <a onclick=\"" + scriptname + "addjoinby(); return false;\" class=\"noaclickevent\" > + Add Join Fields</a></h5>"
                + "<div id=\"" + scriptname + "joinbydiv\">"
                + "</div>"
                + "<h5 class=\"name underline\">Data Retrieval Conditions: <a onclick=\"" + scriptname + "addcondition(); return false;\" class=\"noaclickevent\"> + Add Condition</a></h5>"
                + "<table class=\"oddeven\"><thead>"
                + "<tr>"
                + "<th>Logic</th>"
                + "<th>Field</th>"
                + "<th>Operator</th>"
                + "<th>Value</th>"
                + "<th>Value-Field</th>"
                + "<th></th>"
                + "</tr>"
                + "</thead>"
                + "<tbody id=\"" + scriptname + "conditiondiv\">"
                + "</tbody>"
                + "</table>"
                + "<h5 class=\"name underline\">Fields To Group By: <a onclick=\"" + scriptname + "addgroupby(); return false;\" class=\"noaclickevent\" > + Add Field</a></h5>"
                + "<div id=\"" + scriptname + "groupbydiv\">"
                + "</div>"
                + "<h5 class=\"name underline\">Fields To Sort By: <a onclick=\"" + scriptname + "addsortby(); return false;\" class=\"noaclickevent\" > + Add Field</a></h5>"
                + "<div id=\"" + scriptname + "sortbydiv\">"
                + "</div>"
        );
        // This row template posts one entry to each FCN, FCF1, FCO1, FCF2, FCO2 and FCF3 array.
        // Its operator values 0 to 5 are the o1 and o2 codes handled by buildSelectQuery.
        String customfield = ("<tr> "
                + "<td><input name=\"FCN[]\" type=\"text\"  style=\"width:100px;margin:0;padding:0;\"/></td> "
                + "<td><select name=\"FCF1[]\" style=\"width:100px;margin:0;padding:0;border:0;\" >" + option2 + "</select></td>"
                + "<td><select name=\"FCO1[]\"  style=\"width:50px;margin:0;padding:0;border:0;\" >"
                + "             <option value=\"\"></option>"
                + "             <option value=\"0\">+</option>"
                + "             <option value=\"1\">-</option>"
                + "             <option value=\"2\">*</option>"
                + "             <option value=\"3\">/</option>"
                + "             <option value=\"4\">Join</option>"
                + "             <option value=\"5\">Join With Space</option>"
                + "</select> </td>"
                + "<td><select name=\"FCF2[]\" style=\"width:100px;margin:0;padding:0;border:0;\" >" + option2 + "</select></td>"
                + "<td><select name=\"FCO2[]\"  style=\"width:50px;margin:0;padding:0;border:0;\" >"
                + "             <option value=\"\"></option>"
                + "             <option value=\"0\">+</option>"
                + "             <option value=\"1\">-</option>"
                + "             <option value=\"2\">*</option>"
                + "             <option value=\"3\">/</option>"
                + "             <option value=\"4\">Join</option>"
                + "             <option value=\"5\">Join With Space</option>"
                + "</select></td> "
                + "<td><select name=\"FCF3[]\" style=\"width:100px;margin:0;padding:0;border:0;\" >" + option2 + "</select></td>"
                + " <td><a onclick=\"$(this).parent().parent().remove();return false;\" title=\"Remove\"><img src=\"res/images/no.gif\" alt=\"Remove\"/></a></td>"
                + "</tr>");

        // A boolean field gets the YES or NO select as its value input, and every other field gets
        // the text box. checkdatatype swaps between them, and both post as CV[] so each row still
        // sends one value.
        String cnstr1 = "<input name=\"CV[]\" style=\"width:80px;margin:0;padding:0;\" onblur=\"" + scriptname + "cvchange(this)\" />";
        String cnstr2 = "<select name=\"CV[]\" style=\"width:50px;margin:0;padding:0;border:0;\" onchange=\"" + scriptname + "cvchange(this)\"><option value=\"\"></option><option value=\"1\">YES/ENABLED</option><option value=\"0\">NO/DISABLED</option></select>";
        // The condition row's CO values 1 to 17 index the operators table, and its CVF values 0 to
        // 13 match the vf cases in buildSelectQuery. The CVF select stays hidden until a date or
        // date-time field is chosen.
        String condition = ("<tr> "
                + "<td><select name=\"CL[]\" style=\"width:50px;margin:0;padding:0;border:0;\"><option value=\"1\">AND</option><option value=\"2\">OR</option></select></td> "
                + "<td><select name=\"CF[]\" style=\"width:100px;margin:0;padding:0;border:0;\" onchange=\"" + scriptname + "checkdatatype(this)\">" + option2 + "</select></td>"
                + "<td> <select  style=\"width:50px;margin:0;padding:0;border:0;\" name=\"CO[]\">"
                + "             <option value=\"1\">Equal to</option>"
                + "             <option value=\"2\">Not Equal to</option>"
                + "             <option value=\"3\">Greater Than</option>"
                + "             <option value=\"4\">Greater Than or Equal to</option>"
                + "             <option value=\"5\">Less Than</option>"
                + "             <option value=\"6\">Less Than or Equal to</option>"
                + "             <option value=\"7\">Contains</option>"
                + "             <option value=\"8\">Does Not Contain</option>"
                + "             <option value=\"9\">Starts With</option>"
                + "             <option value=\"10\">Does Not Start With</option>"
                + "             <option value=\"11\">Ends With</option>"
                + "             <option value=\"12\">Does Not End With</option>"
                + "             <option value=\"13\">Length Equals To</option>"
                + "             <option value=\"14\">Among</option>"
                + "             <option value=\"15\">Not Among</option>"
                + "             <option value=\"16\">Between</option>"
                + "             <option value=\"17\">Not Between</option>"
                + "</select> </td>"
                + " <td>" + cnstr1 + ""
                + "<select name=\"CVF[]\" style=\"width:100px;margin:0;padding:0;border:0;display:none;\">"
                + "             <option value=\"0\"></option>"
                + "             <option value=\"1\">TODAY</option>"
                + "             <option value=\"2\">THIS WEEK</option>"
                + "             <option value=\"3\">THIS MONTH</option>"
                + "             <option value=\"4\">THIS QUARTER</option>"
                + "             <option value=\"5\">THIS YEAR</option>"
                + "             <option value=\"6\">HOUR(S) AGO</option>"
                + "             <option value=\"7\">DAY(S) AGO</option>"
                + "             <option value=\"8\">MONTH(S) AGO</option>"
                + "             <option value=\"9\">YEAR(S) AGO</option>"
                + "             <option value=\"10\">HOUR(S) AHEAD</option>"
                + "             <option value=\"11\">DAY(S) AHEAD</option>"
                + "             <option value=\"12\">MONTH(S) AHEAD</option>"
                + "             <option value=\"13\">YEAR(S) AHEAD</option>"
                + "</select></td> "
                + " <td><select name=\"CFV[]\" style=\"width:100px;margin:0;padding:0;border:0;\" onchange=\"" + scriptname + "cfvchange(this)\">"
                + "<option value=\"\"></option>" + (option) + "</select></td>"
                + " <td><a onclick=\"$(this).parent().parent().remove();return false;\" title=\"Remove\"><img src=\"res/images/no.gif\" alt=\"Remove\"/></a></td>"
                + "</tr>");

        String joinfields = "<p><select name=\"JL[]\">" + option2 + "</select> = <select name=\"JR[]\">" + option2 + "</select>  <a onclick=\"$(this).parent().remove();return false;\" title=\"Remove\"><img src=\"res/images/no.gif\" alt=\"Remove\"/></a></p>";

        String sortfields = "<p><select name=\"SF[]\">" + option2 + "</select> <select name=\"SM[]\"><option value=\"1\">Ascending Order</option><option value=\"2\">Descending Order</option></select> <a onclick=\"$(this).parent().remove();return false;\" title=\"Remove\"><img src=\"res/images/no.gif\" alt=\"Remove\"/></a></p>";

        String groupfields = "<p><select name=\"GF[]\">" + option2 + "</select>  <a onclick=\"$(this).parent().remove();return false;\" title=\"Remove\"><img src=\"res/images/no.gif\" alt=\"Remove\"/></a></p>";
        // The templates are embedded in single-quoted JavaScript strings, so they use only double
        // quotes. Every function name is prefixed with scriptname so that two editors on one page
        // do not clash. cfvchange clears the typed value and resets vf to 0 when a value-field is
        // picked, and cvchange clears the value-field when a value is typed. The functions ending
        // in 2 add a row and then set its controls, for replaying saved JSON.
        write(out, "<script>function " + scriptname + "cfvchange(caller){$(caller).parent().prev().children().eq(0).val('');$(caller).parent().prev().children().eq(1).val('0');}\n"
                + "function " + scriptname + "cvchange(caller){$(caller).parent().next().children().val('')}\n"
                + "function " + scriptname + "addcustomfield(){ var ret=$('" + (customfield) + "');$('#" + scriptname + "customfielddiv').append(ret);  return ret;  }\n"
                + "function " + scriptname + "addcondition(){ var ret=$('" + (condition) + "');$('#" + scriptname + "conditiondiv').append(ret);  return ret;  }\n"
                + "function " + scriptname + "addjoinby(){var ret=$('" + (joinfields) + "'); $('#" + scriptname + "joinbydiv').append(ret);  return ret;   }\n"
                + "function " + scriptname + "addsortby(){var ret=$('" + (sortfields) + "'); $('#" + scriptname + "sortbydiv').append(ret);  return ret;   }\n"
                + "function " + scriptname + "addgroupby(){var ret=$('" + (groupfields) + "'); $('#" + scriptname + "groupbydiv').append(ret);  return ret;   }\n"
                + "function " + scriptname + "checkdatatype(caller) {"
                + " var dt=getcomboattr(caller,'dt'); "
                + " var comb=$(caller);"
                + " var valuin=comb.parent().next().next().children().eq(0);"
                + "var dval=valuin.val();"
                + "if (dt=='B') valuin.replaceWith('" + cnstr2 + "');"
                + "else valuin.replaceWith('" + cnstr1 + "'); "
                + " valuin=comb.parent().next().next().children().eq(0);"
                + "valuin.val(dval);"
                + "if(dt=='D'|| dt=='DT') comb.parent().next().next().children().eq(1).show(); "
                + "else comb.parent().next().next().children().eq(1).hide();"
                + "}\n"
                + "function " + scriptname + "addsortby2(sf,sm){"
                + "var ret=" + scriptname + "addsortby(); "
                + " ret.children().eq(0).val(sf);"
                + " ret.children().eq(1).val(sm);"
                + "}\n"
                + "function " + scriptname + "addjoinby2(jl,jr){"
                + "var ret=" + scriptname + "addjoinby(); "
                + " ret.children().eq(0).val(jl);"
                + " ret.children().eq(1).val(jr);"
                + "}\n"
                + "function " + scriptname + "addgroupby2(gf){"
                + "var ret=" + scriptname + "addgroupby(); "
                + " ret.children().eq(0).val(gf);"
                + "}\n"
                + "function " + scriptname + "addcondition2(j,f,o,v,vf,fv){"
                + "var ret=" + scriptname + "addcondition(); "
                + " ret.children().eq(0).children().eq(0).val(j);"
                + " ret.children().eq(1).children().eq(0).val(f);"
                + " ret.children().eq(2).children().eq(0).val(o);"
                + " ret.children().eq(3).children().eq(0).val(v);"
                + "if(vf>0) ret.children().eq(3).children().eq(1).show().val(vf);"
                + " ret.children().eq(4).children().eq(0).val(fv);"
                + "}\n"
                + "function " + scriptname + "addcustomfield2(n,f1,o1,f2,o2,f3){"
                + "var ret=" + scriptname + "addcustomfield(); "
                + " ret.children().eq(0).children().eq(0).val(n);"
                + " ret.children().eq(1).children().eq(0).val(f1);"
                + " ret.children().eq(2).children().eq(0).val(o1);"
                + " ret.children().eq(3).children().eq(0).val(f2);"
                + " ret.children().eq(4).children().eq(0).val(o2);"
                + " ret.children().eq(5).children().eq(0).val(f3);"
                + "}\n"
                + "function " + scriptname + "moveColumn (rown, to) {"
                + " var row = $( '#" + scriptname + "fieldtable tbody tr.p'+rown).eq(0);"
                + "var rowIndex = row.index();"
                + "if(rowIndex==to) return;"
                + " var row2 = $( '#" + scriptname + "fieldtable tbody tr').eq(to);"
                + "if(row==row2) return;"
                + "if(to>rowIndex) row2.after(row);"
                + "else row2.before(row);"
                + "}        "
                + "$(document).ready(function(){ ");
        JSONArray arr2 = null;
        JSONArray arr3 = null;
        JSONArray arr4 = null;
        JSONArray arr5 = null;
        JSONArray arr6 = null;
        if (json2 != null) {
            arr2 = (JSONArray) json2.get("fc");
        }
        if (arr2 != null) {
            Iterator<JSONObject> arrIterator2 = arr2.iterator();

            while (arrIterator2.hasNext()) {
                JSONObject object = arrIterator2.next();
                // Saved custom fields are replayed as quoted string arguments, so empty f3 or o2
                // values come through as ''.
                write(out, "" + scriptname + "addcustomfield2('" + object.get("n") + "','" + object.get("f1") + "','" + object.get("o1") + "','" + object.get("f2") + "','" + object.get("o2") + "','" + object.get("f3") + "')\n");

            }
        }

        if (json2 != null) {
            arr3 = (JSONArray) json2.get("c");
        }
        if (arr3 != null) {
            Iterator<JSONObject> arrIterator3 = arr3.iterator();

            while (arrIterator3.hasNext()) {
                JSONObject object = arrIterator3.next();
                // For conditions, j, f, o and vf are written as bare numbers, while v and fv are
                // quoted because they can be empty or text.
                write(out, "" + scriptname + "addcondition2(" + object.get("j") + "," + object.get("f") + "," + object.get("o") + ",'" + object.get("v") + "'," + object.get("vf") + ",'" + object.get("fv") + "')\n");

            }
        }
        if (json2 != null) {
            arr6 = (JSONArray) json2.get("g");
        }
        if (arr6 != null) {
            Iterator<JSONObject> arrIterator6 = arr6.iterator();

            while (arrIterator6.hasNext()) {
                JSONObject object = arrIterator6.next();
                write(out, "" + scriptname + "addgroupby2(" + object.get("f") + ")\n");
            }
        }
        if (json2 != null) {
            arr4 = (JSONArray) json2.get("o");
        }
        if (arr4 != null) {
            Iterator<JSONObject> arrIterator4 = arr4.iterator();

            while (arrIterator4.hasNext()) {
                JSONObject object = arrIterator4.next();
                write(out, "" + scriptname + "addsortby2(" + object.get("f") + "," + object.get("s") + ")\n");
            }
        }
        if (json2 != null) {
            arr5 = (JSONArray) json2.get("j");
        }
        if (arr5 != null) {
            Iterator<JSONObject> arrIterator5 = arr5.iterator();

            while (arrIterator5.hasNext()) {
                JSONObject object = arrIterator5.next();
                write(out, "" + scriptname + "addjoinby2(" + object.get("l") + "," + object.get("r") + ")\n");
            }
        }

        // The k-th saved field entry is moved to row k, so the checked fields appear at the top in
        // their saved order. Row order decides the order of F[] in the next post and so the column
        // order.
        if (arr != null) {
            Iterator<JSONObject> arrIterator = arr.iterator();
            int cnt = -1;
            while (arrIterator.hasNext()) {
                JSONObject object = arrIterator.next();
                cnt++;
                write(out, "" + scriptname + "moveColumn(" + object.get("n") + ", " + cnt + ");\n");
            }
        }

        // The field table is made sortable so rows can be dragged. A runnow request parameter
        // clicks Run automatically after 1500 ms. Run, Save and Show Query Code set the hidden
        // action to 1, 2 and 3 before the form is submitted.
        write(out, " $( '#" + scriptname + "fieldtable tbody' ).sortable();"
                + (isNotEmpty(getParameter(request, "runnow")) ? "setTimeout(function(){$('#" + scriptname + "runbutton').click();}, 1500 );" : "")
                + "});"
                + "</script>"
                + "                 <div class=\"right\"   >\n"
                + "    <input type=\"hidden\" name=\"action\" id=\"" + scriptname + "action\" value=\"0\" />\n"
                + "    <input type=\"submit\" name=\"action2\" onclick=\"$('#" + scriptname + "action').val('1')\"  class=\"Button\" value=\"Run\" id=\"" + scriptname + "runbutton\"/>\n"
                + "    <input type=\"submit\" name=\"action2\"  onclick=\"$('#" + scriptname + "action').val('2')\" class=\"Button\" value=\"Save\" />\n"
                + "    <input type=\"submit\" name=\"action2\"  onclick=\"$('#" + scriptname + "action').val('3')\" class=\"Button\" value=\"Show Query Code\" />\n"
                + "                 </div>\n"
                + "\n"
                + "                    </form>\n"
                + "        </div>\n"
                + "<hr/>"
                + "                       <div id=\"" + scriptname + "queryresultcontents\" class=\"datatarget\"></div>\n");
        // The footer closes the page opened by writeHeader at the start.
        writeFooter(request, response, session, conn);

    }

    @Override
    public String getServletInfo() {
        // Returns a fixed description for the servlet container.
        return "Servlet/Page DataQueryBase";
    }

}
