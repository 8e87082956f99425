/*
 * Serves a query-builder page: the user picks fields, computed fields, conditions, grouping and
 * sorting over a fixed list of column definitions, and the page stores that choice as compact
 * JSON, turns it into a MySQL select over a core subquery, and renders the rows as an HTML table.
 * handle prepares the response and session and checks a permission, then dispatchAction picks a
 * branch from the posted action number. buildFieldsJson packs the form's parallel arrays into
 * JSON, and buildSelectSql parses that JSON, treating every field reference as an index into the
 * list from defaultFields. renderResults runs the SQL and formats each column by the type of its
 * matching definition, while renderQueryBuilder writes the form and rebuilds saved JSON into rows
 * through generated JavaScript. Because field references are positions, stored JSON only keeps its
 * meaning while defaultFields returns the same list in the same order.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Page servlet whose data source and column list come from buildCoreSql and defaultFields; every
 * other method here reads columns only through those two.
 */
public class CustomQueryPage extends BaseServlet
{
    /**
     * Entry point for each request; the prefix used to namespace element ids and JavaScript
     * function names is the script name.
     */
    @Override
    public void handle(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session) throws Exception
    {
        String scriptname = this.getScriptName(req);
        PrintWriter out = res.getWriter();
        String postredirect = "";
        // Response and session are initialised before the permission check, so the check can use
        // the session and write to the response.
        initResponse(req, res);
        initSession(req, res, session, db);
        // The trailing true is passed through to checkPermission together with the permission
        // code; what it controls is decided by that method.
        checkPermission(req, res, session, db, "507", true);//check power
        // Only dispatchAction is guarded, so a failure in setup or in the permission check
        // propagates to the caller instead of being printed here.
        try
        {
            dispatchAction(req, res, db, session, 0, "", "", scriptname, null);//handling page events actions
        }
        catch (Exception ex)
        {
            // A failure in any action branch is printed to standard output and then swallowed, so
            // the client gets whatever was written before the exception and no error status.
            System.out.println(ex.getMessage());
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Reads the saved query id, action number and overrides from the request, then runs exactly
     * one branch. DS, modulepath and title only reach the save and form branches, and rawdat is
     * handed unchanged to buildCoreSql and defaultFields. Action 0 or any unlisted number shows
     * the form; 1 to 6 run, save, show or return SQL as noted on each case.
     */
    public void dispatchAction(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session, final int DS, String modulepath, String title, String prefix, String rawdat) throws Exception
    {

        String scriptname = prefix;
        // A posted scriptname replaces the prefix, so element ids written by an earlier page stay
        // the same when its forms post back here.
        if (this.isValid(this.getCleanParameter(req, "scriptname")))//override scriptname
            scriptname = this.getCleanParameter(req, "scriptname");

        // qid and T stay 0 and Description and query stay empty unless a saved row or a request
        // parameter supplies them.
        int qid = 0;//check if to use saved query
        int T = 0;
        String Description = "";
        String query = "";
        int action = 0;
        if (this.hasText(this.getParameter(req, "action")))
        {
            action = this.getIntParameter(req, "action");
        }
        if (this.hasText(this.getParameter(req, "qid0")))
        {
            qid = this.getIntParameter(req, "qid0");
        }
        // The saved row is looked up by both owner and id, so a qid that belongs to another user
        // loads nothing and every field keeps its default.
        if (qid > 0)
        {
            // qid is an int from getIntParameter and the user id comes from the session, so only
            // numbers are concatenated into this statement.
            QueryResult rstxs = db.executeQuery("select * from `customquery` where `UID`=" + session.getUserId() + " and `ID`=" + qid);
            if (rstxs.next())
            {
                query = rstxs.getString("Query");
                T = rstxs.getInt("Type");
                Description = rstxs.getString("Description");
            }
            rstxs.closeAll();
        }
        // Posted xmldata, Type and Description are read after the saved row, so each one replaces
        // the saved value when present; that is how Compile/Load shows pasted JSON in place of a
        // stored query.
        if (this.hasText(this.getParameter(req, "xmldata")))
        {
            query = this.getParameter(req, "xmldata");
        }
        if (this.hasText(this.getParameter(req, "Type")))
        {
            T = this.getIntParameter(req, "Type");
        }
        if (this.hasText(this.getParameter(req, "Description")))
        {
            Description = this.getTextParameter(req, "Description");
        }

        // eqs receives the default definitions chosen as plain fields and eqr the definitions made
        // for computed fields; buildSelectSql fills both, and renderResults and case 6 read them.
        List<ColumnDef> eqs = new ArrayList<>();
        ArrayList<ColumnDef> eqr = new ArrayList<>();

        String currentquery = "";
        switch (action)
        {
            // Run builds JSON from the posted form rows, ignoring any saved query, and only
            // renders when both the JSON and the SQL built from it are non-empty.
            case 1://run query
                String query0 = this.buildFieldsJson(req, res, db, session, scriptname);
                // buildFieldsJson always returns a JSON object with five arrays, so this check
                // guards only an unexpected empty string; an empty selection is caught instead by
                // buildSelectSql returning "".
                if (!query0.isEmpty())
                    currentquery = this.buildSelectSql(req, res, db, session, query0, eqr, eqs, rawdat);
                if (!currentquery.isEmpty())
                    this.renderResults(req, res, db, session, scriptname, currentquery, eqr, rawdat);
                break;
            // Save stores the JSON built from the posted rows, not the query loaded from qid or
            // xmldata; qid decides between update and insert.
            case 2://save Query
                this.saveQuery(req, res, db, session, scriptname, DS, modulepath, qid, T, Description, this.buildFieldsJson(req, res, db, session, scriptname));
                break;
            case 3://get Query Code
                this.renderQueryCode(req, res, db, session, scriptname, this.buildFieldsJson(req, res, db, session, scriptname));
                break;
            // Runs the saved or pasted JSON in query instead of the posted rows, with the same
            // empty-SQL guard as action 1.
            case 4://custom Query Code
                currentquery = this.buildSelectSql(req, res, db, session, query, eqr, eqs, rawdat);//after override with custom query
                if (!currentquery.isEmpty())
                    this.renderResults(req, res, db, session, scriptname, currentquery, eqr, rawdat);
                break;
            // Actions 5 and 6 write nothing to the response; they leave CoreSQL and Fields as
            // request attributes for whatever code called dispatchAction to read.
            case 5://get core sql and default fields only
                req.setAttribute("CoreSQL", buildCoreSql(req, res, db, session, rawdat));
                req.setAttribute("Fields", defaultFields(db, session, rawdat));
                break;
            // Uses the saved or pasted JSON like action 4 but returns the finished SQL instead of
            // running it.
            case 6://get fields and core sql only
                currentquery = this.buildSelectSql(req, res, db, session, query, eqr, eqs, rawdat);//after override with custom query
                // Custom field definitions are appended after the chosen default fields, so Fields
                // lists plain columns in select order followed by computed ones.
                eqs.addAll(eqr);
                req.setAttribute("Fields", eqs);
                req.setAttribute("CoreSQL", currentquery);
                break;
            // Also reached for action 0, which the custom-code form posts, so Compile/Load redraws
            // the builder from the JSON in query.
            default://show query form
                this.renderQueryBuilder(req, res, db, session, scriptname, DS, modulepath, title, qid, T, Description, query, rawdat);
                break;
        }

    }

    /**
     * Packs the posted builder rows into the JSON read by buildSelectSql and renderQueryBuilder: f
     * holds chosen fields and functions, fc computed fields, c conditions, o sort order and g
     * grouping. Values are copied as posted strings. Each group is a set of parallel arrays
     * indexed by the same i, so every companion array must be present and at least as long as the
     * array that drives the loop, or the lookup throws.
     */
    public String buildFieldsJson(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session, String prefix)
    {
        // An absent or empty parameter array leaves the variable null, and a null driver array
        // yields an empty JSON array for its group.
        String[] F0 = null;
        if (hasValues(this.getParameterValues(req, "F[]")))
            F0 = this.getParameterValues(req, "F[]");

        String[] FF0 = null;
        if (hasValues(this.getParameterValues(req, "FF[]")))
            FF0 = this.getParameterValues(req, "FF[]");

        String[] FCN0 = null;
        if (hasValues(this.getParameterValues(req, "FCN[]")))
            FCN0 = this.getParameterValues(req, "FCN[]");

        String[] FCF10 = null;
        if (hasValues(this.getParameterValues(req, "FCF1[]")))
            FCF10 = this.getParameterValues(req, "FCF1[]");

        String[] FCF20 = null;
        if (hasValues(this.getParameterValues(req, "FCF2[]")))
            FCF20 = this.getParameterValues(req, "FCF2[]");

        String[] FCF30 = null;
        if (hasValues(this.getParameterValues(req, "FCF3[]")))
            FCF30 = this.getParameterValues(req, "FCF3[]");

        String[] FCO10 = null;
        if (hasValues(this.getParameterValues(req, "FCO1[]")))
            FCO10 = this.getParameterValues(req, "FCO1[]");

        String[] FCO20 = null;
        if (hasValues(this.getParameterValues(req, "FCO2[]")))
            FCO20 = this.getParameterValues(req, "FCO2[]");

        String[] col = null;
        if (hasValues(this.getParameterValues(req, "CL[]")))
            col = this.getParameterValues(req, "CL[]");

        String[] cof = null;
        if (hasValues(this.getParameterValues(req, "CF[]")))
            cof = this.getParameterValues(req, "CF[]");

        String[] coo = null;
        if (hasValues(this.getParameterValues(req, "CO[]")))
            coo = this.getParameterValues(req, "CO[]");

        String[] cov = null;
        if (hasValues(this.getParameterValues(req, "CV[]")))
            cov = this.getParameterValues(req, "CV[]");

        String[] cvf = null;
        if (hasValues(this.getParameterValues(req, "CVF[]")))
            cvf = this.getParameterValues(req, "CVF[]");

        String[] cfv = null;
        if (hasValues(this.getParameterValues(req, "CFV[]")))
            cfv = this.getParameterValues(req, "CFV[]");

        String[] sof = null;
        if (hasValues(this.getParameterValues(req, "SF[]")))
            sof = this.getParameterValues(req, "SF[]");

        String[] som = null;
        if (hasValues(this.getParameterValues(req, "SM[]")))
            som = this.getParameterValues(req, "SM[]");

        String[] gof = null;
        if (hasValues(this.getParameterValues(req, "GF[]")))
            gof = this.getParameterValues(req, "GF[]");

        //build json query
        JSONObject JSONObject0 = new JSONObject();
        JSONArray JSONArray0;

        // The same variable is reused for each group: a fresh array is created, filled and stored
        // under its key before the next group starts.
        JSONArray0 = new JSONArray();
        // Every row of the field table posts one F[] and one FF[] value, so both arrays have one
        // entry per row and index i pairs a field with its function.
        if (F0 != null)
        {//fields
            if (F0.length > 0)
            {
                for (int i = 0, size = F0.length; i < size; i++)
                {
                    // An unchecked row posts the empty NO option of its hidden select, so it is
                    // skipped while FF0 keeps the same index; for rows posting "", "2", "" with
                    // functions 0, 3, 0, only {"n":"2","f":"3"} is added.
                    if (!F0[i].isEmpty())
                    {
                        JSONObject JSONObject1 = new JSONObject();
                        JSONObject1.put("n", F0[i]);
                        // n and f are the posted strings such as "2" and "3"; renderQueryBuilder
                        // matches a row by comparing n with the text of its index, which works
                        // because n is stored as a string.
                        JSONObject1.put("f", FF0[i]);
                        JSONArray0.add(JSONObject1);
                    }
                }
            }
        }
        JSONObject0.put("f", JSONArray0);
        JSONArray0 = new JSONArray();
        // Custom field rows are not filtered: a row with an empty name is still stored, and FCF1[]
        // to FCO2[] must each have an entry for every FCN[] entry.
        if (FCN0 != null)
        {//custom fields
            if (FCN0.length > 0)
            {
                // f3 and o2 hold "" when the third source field or second operator is left on the
                // blank option; buildSelectSql uses the empty f3 to skip the second operator.
                for (int i = 0, size = FCN0.length; i < size; i++)
                {
                    JSONObject JSONObject1 = new JSONObject();
                    JSONObject1.put("n", FCN0[i]);
                    JSONObject1.put("f1", FCF10[i]);
                    JSONObject1.put("f2", FCF20[i]);
                    JSONObject1.put("f3", FCF30[i]);
                    JSONObject1.put("o1", FCO10[i]);
                    JSONObject1.put("o2", FCO20[i]);
                    JSONArray0.add(JSONObject1);
                }
            }
        }
        JSONObject0.put("fc", JSONArray0);
        JSONArray0 = new JSONArray();
        // The condition group is driven by CF[], so CL[], CO[], CV[], CVF[] and CFV[] must each
        // have an entry at every index CF[] has.
        if (cof != null)
        {//conditions
            if (cof.length > 0)
            {
                for (int i = 0, size = cof.length; i < size; i++)
                {
                    JSONObject JSONObject1 = new JSONObject();
                    // Key letters are j for the AND/OR logic, f field, o operator, v typed value,
                    // vf relative date choice and fv field to compare against; buildSelectSql and
                    // addcondition2 read these same keys.
                    JSONObject1.put("j", col[i]);
                    JSONObject1.put("f", cof[i]);
                    JSONObject1.put("o", coo[i]);
                    JSONObject1.put("v", cov[i]);
                    JSONObject1.put("vf", cvf[i]);
                    JSONObject1.put("fv", cfv[i]);
                    JSONArray0.add(JSONObject1);
                }
            }
        }
        JSONObject0.put("c", JSONArray0);

        JSONArray0 = new JSONArray();
        // Sort order pairs SF[] with SM[]; s is 1 for ascending or 2 for descending as offered by
        // the sort select.
        if (sof != null)
        {//sort order
            if (sof.length > 0)
            {
                for (int i = 0, size = sof.length; i < size; i++)
                {
                    JSONObject JSONObject1 = new JSONObject();
                    JSONObject1.put("f", sof[i]);
                    JSONObject1.put("s", som[i]);
                    JSONArray0.add(JSONObject1);
                }
            }

        }
        JSONObject0.put("o", JSONArray0);

        JSONArray0 = new JSONArray();
        // Group by only stores field indexes; SQL GROUP BY takes no direction.
        if (gof != null)
        {//group by
            if (gof.length > 0)
            {
                for (int i = 0, size = gof.length; i < size; i++)
                {
                    JSONObject JSONObject1 = new JSONObject();
                    JSONObject1.put("f", gof[i]);
                    JSONArray0.add(JSONObject1);
                }
            }

        }
        JSONObject0.put("g", JSONArray0);
        // toJSONString turns the map into the text that is saved, shown by action 3 and parsed
        // back by buildSelectSql and renderQueryBuilder.
        return JSONObject0.toJSONString();
    }

    /**
     * Turns the JSON query into select <fields> from (<core sql>) as `CORESQL` where 1
     * [conditions] [GROUP by] [order by], reading a section only when its key is present. Every
     * field reference is an index into defaultFields; one outside that list throws
     * IndexOutOfBoundsException. eqs receives the ColumnDef of each chosen field and eqr a new
     * definition per computed field. It returns "" when no plain or computed field is selected.
     */
    public String buildSelectSql(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session, String query, List<ColumnDef> eqr, List<ColumnDef> eqs, String rawdat) throws Exception
    {
        // The list is fetched once and indexed throughout, so an index in the JSON means the same
        // column here as in the form that wrote it.
        List<ColumnDef> EFs = defaultFields(db, session, rawdat);
        String f = "select ";
        String fields = "";
        JSONParser parser = new JSONParser();
        // A text that is not a JSON object makes parse throw or the cast fail; the null checks
        // below only cover a parse result of null.
        JSONObject JSONObject0 = (JSONObject) parser.parse(query);
        JSONArray JSONArray0 = null;
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("f");
        }
        if (JSONArray0 != null)
        {//fields
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                JSONObject JSONObject1 = (JSONObject) it.next();
                // n selects the column by position; with the default list, "0" is Title and "1" is
                // Sex.
                ColumnDef F = EFs.get(this.toInt(JSONObject1.get("n") + ""));
                eqs.add(F);
                String field = "`" + F.name + "`";
                // Function codes match the option values from buildFunctionOptions; 0 or any other
                // number leaves the bare quoted name, and each function keeps the original name as
                // its alias, so the result column still resolves to the same ColumnDef.
                switch (this.toInt(JSONObject1.get("f") + ""))
                {//fuction
                    case 1:
                        field = "LENGTH(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 2:
                        field = "LOWER(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 3:
                        field = "UPPER(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 4:
                        field = "ABS(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 5:
                        field = "CEIL(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 6:
                        field = "FLOOR(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 7:
                        field = "ROUND(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 8:
                        field = "COUNT(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 9:
                        field = "SUM(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 10:
                        field = "AVG(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 11:
                        field = "MAX(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 12:
                        field = "MIN(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 13:
                        field = "STDDEV_POP(" + field + ")  as " + "`" + F.name + "`";
                        break;
                    case 14:
                        field = "STDDEV_SAMP(" + field + ")  as " + "`" + F.name + "`";
                        break;
                }
                // Each field is followed by a comma; the final one is stripped after all plain and
                // computed fields are added.
                fields += field;
                fields += ",";
            }
        }
        JSONArray0 = null;
        if (JSONObject0 != null)
        {
            // Computed fields are appended after the plain ones in the same select list, so they
            // appear last in the results.
            JSONArray0 = (JSONArray) JSONObject0.get("fc");
        }
        if (JSONArray0 != null)
        {//custom fields
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                String extrafield = "";
                JSONObject JSONObject1 = (JSONObject) it.next();
                // get("n") and get("f3") are converted with toString, so both keys must be
                // present; f1 and f2 are read through string concatenation and always resolved as
                // field indexes.
                String nn = JSONObject1.get("n").toString();
                String n1 = "`" + EFs.get(this.toInt(JSONObject1.get("f1") + "")).name + "`";
                String n2 = "`" + EFs.get(this.toInt(JSONObject1.get("f2") + "")).name + "`";
                String n3 = "";
                // An empty f3 leaves n3 empty and skips the second operator entirely, so o2 is
                // only read when a third field is chosen.
                if (!JSONObject1.get("f3").toString().isEmpty())
                {
                    n3 = "`" + EFs.get(this.toInt(JSONObject1.get("f3") + "")).name + "`";
                }
                int o1 = this.toInt(JSONObject1.get("o1") + "");
                // o1 0 to 3 gives arithmetic, 4 concatenation and any other value concatenation
                // with a space; with f1 0, o1 2 and f2 1 this yields `Title` * `Sex`.
                switch (o1)
                {
                    case 0:
                        extrafield = n1 + " + " + n2;
                        break;
                    case 1:
                        extrafield = n1 + " - " + n2;
                        break;
                    case 2:
                        extrafield = n1 + " * " + n2;
                        break;
                    case 3:
                        extrafield = n1 + " / " + n2;
                        break;
                    case 4:
                        extrafield = "concat(" + n1 + "," + n2 + ")";
                        break;
                    default:
                        extrafield = "concat(" + n1 + ",' '," + n2 + ")";
                        break;
                }
                // o2 stays -1 when there is no third field, so the type check below then depends
                // only on o1.
                int o2 = -1;
                if (!n3.isEmpty())
                {
                    o2 = this.toInt(JSONObject1.get("o2") + "");
                    switch (o2)
                    {
                        case 0:
                            extrafield = "(" + extrafield + ") + " + n3;
                            break;
                        case 1:
                            extrafield = "(" + extrafield + ") - " + n3;
                            break;
                        case 2:
                            extrafield = "(" + extrafield + ") * " + n3;
                            break;
                        case 3:
                            extrafield = "(" + extrafield + ") / " + n3;
                            break;
                        case 4:
                            extrafield = "concat(" + extrafield + "," + n3 + ")";
                            break;
                        default:
                            extrafield = "concat(" + extrafield + ",' '," + n3 + ")";
                            break;
                    }
                }
                // Backticks in the user's name are doubled so the alias stays one quoted
                // identifier; a name a`b becomes `a``b`.
                extrafield += " as `" + nn.replace("`", "``") + "`";
                fields += extrafield;
                fields += ",";
                // The result counts as a numeric sum column (NS) unless the last step was a join:
                // o2 of 4 or 5 gives T, otherwise o1 of 0 to 3 gives NS and anything else T. For
                // `Title` * `Sex` with no third field the type is NS, and that column gets a total
                // in renderResults.
                String deftype = "T";
                if (o2 == 4 || o2 == 5)
                    deftype = "T";
                else
                {
                    switch (o1)
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            deftype = "NS";
                            break;
                        default:
                            deftype = "T";
                            break;
                    }
                }
                // The alias serves as both name and label, which lets renderResults find this
                // definition by the column name the database reports.
                eqr.add(new ColumnDef(nn, nn, deftype));
            }
        }
        // Neither plain nor computed fields were chosen, so no select list can be formed; callers
        // treat "" as nothing to run.
        if (fields.isEmpty())
            return "";
        // Removes the single trailing comma left by the loops above.
        fields = trimTrailing(fields, ',');
        f += fields;
        // The core SQL becomes a derived table, so every name used by fields, conditions, grouping
        // and sorting refers to a column of that subquery.
        query = f + " from (" + this.buildCoreSql(req, res, db, session, rawdat) + ") as `CORESQL`";
        // where 1 is always true, so each condition can start with its own and/or connector
        // without special handling for the first one.
        query += " where 1";
        JSONArray0 = null;
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("c");
        }
        if (JSONArray0 != null)
        {//conditions
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                JSONObject JSONObject1 = (JSONObject) it.next();
                String tcondition = "";
                // j of 1 adds and and 2 adds or; other values add no connector.
                int j = this.toInt(JSONObject1.get("j") + "");
                switch (j)
                {
                    case 1:
                        tcondition += " and ";
                        break;
                    case 2:
                        tcondition += " or ";
                        break;
                }
                // Field names come only from the definition list through the index, never from the
                // JSON itself.
                String f1 = EFs.get(this.toInt(JSONObject1.get("f") + "")).name;
                int o = this.toInt(JSONObject1.get("o") + "");
                // Indexed directly by o, matching the CO[] option values 1 to 17; 0 and 13 are
                // empty because 13 is built as LENGTH(...) below, and an o outside 0 to 17 throws
                // ArrayIndexOutOfBoundsException.
                String[] operators =
                {
                    "",
                    "=",
                    "!=",
                    ">",
                    ">=",
                    "<",
                    "<=",
                    " like ", " not like ", " like ", " not like ", " like ", " not like ",
                    "", " in ", " not in ",
                    " between ", " not between "
                };
                Object fv = JSONObject1.get("fv");
                // A chosen compare field takes priority and v and vf are ignored; with f 0, o 2
                // and fv 1 the condition becomes  `Title` != `Sex`.
                if (fv != null && !fv.toString().isEmpty())
                {//compare to another field
                    String f2 = EFs.get(this.toInt(fv + "")).name;
                    tcondition += " `" + f1 + "` " + operators[o] + "`" + f2 + "`";
                }
                else
                {//not comparing to another field

                    // v is passed through escapeValue before any wrapping, so the percent signs
                    // and quotes added below are not affected by it.
                    String v = escapeValue(JSONObject1.get("v") + "");//value
                    int vf = this.toInt(JSONObject1.get("vf") + "");//value field
                    //wrap the value for like and in operators
                    switch (o)
                    {
                        // Positive and negated forms share the same pattern and differ only in the
                        // operator from the table; contains with abc gives '%abc%' and ends with
                        // gives '%abc'.
                        case 7://contains
                            v = "%" + v + "%";
                            break;
                        case 8://does not contain
                            v = "%" + v + "%";
                            break;
                        case 9://starts with
                            v = v + "%";
                            break;
                        case 10://does not start with
                            v = v + "%";
                            break;
                        case 11://ends with
                            v = "%" + v;
                            break;
                        case 12://does not end with
                            v = "%" + v;
                            break;
                        case 14://in
                            // A comma-separated list becomes a quoted SQL list, so a,b,c turns
                            // into ('a','b','c') and is used without further quotes below.
                            v = "('" + v.replace(",", "','") + "')";
                            break;
                        case 15://not in
                            v = "('" + v.replace(",", "','") + "')";
                            break;
                    }

                    // vf 0 compares with the typed value; 1 to 5 compare against the current date,
                    // week, month, quarter or year and ignore v; 6 to 13 shift the current date by
                    // v units.
                    switch (vf)
                    {
                        case 0://plain value
                            switch (o)
                            {
                                case 13://length equals to
                                    // Length equals to compares the character length of the field
                                    // with the quoted value, for example LENGTH(`Title`) = '5'.
                                    tcondition += " LENGTH(`" + f1 + "`) = '" + v + "'";
                                    break;
                                case 14:
                                case 15://in or not in
                                    tcondition += " `" + f1 + "` " + operators[o] + v;
                                    break;
                                case 16:
                                case 17://between or not between
                                    // Between needs both bounds in one value, so 10,20 becomes
                                    // `f` between '10' and '20'; only the first two comma parts
                                    // are used.
                                    if (v.contains(","))
                                    {
                                        String va1 = v.split(",", -1)[0];
                                        String va2 = v.split(",", -1)[1];
                                        tcondition += " `" + f1 + "` " + operators[o] + "'" + va1 + "' and '" + va2 + "'";
                                    }
                                    break;
                                default:
                                    tcondition += " `" + f1 + "` " + operators[o] + "'" + v + "'";
                                    break;
                            }
                            break;
                        case 1://today field
                            // The operator from the table is applied directly to CURDATE(), so
                            // with o 1 this matches rows whose field equals today's date.
                            tcondition += " `" + f1 + "` " + operators[o] + " CURDATE() ";
                            break;
                        case 2://this week field
                            // Week, month and quarter also compare the year with the same
                            // operator, so this week means the same week number in the current
                            // year.
                            tcondition += " ( WEEKOFYEAR(`" + f1 + "`) " + operators[o] + " WEEKOFYEAR(CURDATE())  AND YEAR(`" + f1 + "`) " + operators[o] + " YEAR(CURDATE()) ) ";
                            break;
                        case 3://this month field
                            tcondition += " ( MONTH(`" + f1 + "`) " + operators[o] + " MONTH(CURDATE()) AND YEAR(`" + f1 + "`) " + operators[o] + " YEAR(CURDATE()) ) ";
                            break;
                        case 4://this quarter field
                            tcondition += " ( QUARTER(`" + f1 + "`) " + operators[o] + " QUARTER(CURDATE()) AND YEAR(`" + f1 + "`) " + operators[o] + " YEAR(CURDATE()) ) ";
                            break;
                        case 5://this year field
                            tcondition += " YEAR(`" + f1 + "`) " + operators[o] + " YEAR(CURDATE())  ";
                            break;
                        case 6://hours ago field
                            // v is quoted inside INTERVAL, so with vf 7, o 4 and v 3 the condition
                            // is `f` >= DATE_SUB(CURDATE(), INTERVAL '3' DAY).
                            tcondition += " `" + f1 + "` " + operators[o] + " DATE_SUB(CURDATE(), INTERVAL '" + v + "' HOUR)";
                            break;
                        case 7://days ago field
                            tcondition += " `" + f1 + "` " + operators[o] + " DATE_SUB(CURDATE(), INTERVAL '" + v + "' DAY)";
                            break;
                        case 8://month ago field
                            tcondition += " `" + f1 + "` " + operators[o] + " DATE_SUB(CURDATE(), INTERVAL '" + v + "' MONTH)";
                            break;
                        case 9://year ago field
                            tcondition += " `" + f1 + "` " + operators[o] + " DATE_SUB(CURDATE(), INTERVAL '" + v + "' YEAR)";
                            break;
                        case 10://hours ahead field
                            tcondition += " `" + f1 + "` " + operators[o] + " DATE_ADD(CURDATE(), INTERVAL '" + v + "' HOUR)";
                            break;
                        case 11://days ahead field
                            tcondition += " `" + f1 + "` " + operators[o] + " DATE_ADD(CURDATE(), INTERVAL '" + v + "' DAY)";
                            break;
                        case 12://month ahead field
                            tcondition += " `" + f1 + "` " + operators[o] + " DATE_ADD(CURDATE(), INTERVAL '" + v + "' MONTH)";
                            break;
                        case 13://year ahead field
                            tcondition += " `" + f1 + "` " + operators[o] + " DATE_ADD(CURDATE(), INTERVAL '" + v + "' YEAR)";
                            break;
                    }
                }//end if comparing to another field
                // Conditions are concatenated in JSON order with no grouping brackets, so mixed
                // and/or follow SQL precedence, where and binds tighter than or.
                query += tcondition;//append the condition string
            }
        }
        // fields is reused as the accumulator for the group-by list, then cleared again for the
        // sort list.
        fields = "";
        JSONArray0 = null;
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("g");
        }
        if (JSONArray0 != null)
        {//group by
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                JSONObject JSONObject1 = (JSONObject) it.next();
                String tcondition = " `" + EFs.get(this.toInt(JSONObject1.get("f") + "")).name + "` ";
                fields += tcondition;
                fields += ",";
            }
        }
        // GROUP BY is added before ORDER BY because SQL requires that order of clauses.
        if (!fields.isEmpty())
        {
            fields = trimTrailing(fields, ',');
            query += " GROUP by " + fields;
        }

        // Sort entries accumulate in JSON order, so the first entry is the primary sort key.
        fields = "";
        JSONArray0 = null;
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("o");
        }
        if (JSONArray0 != null)
        {//sort order
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                JSONObject JSONObject1 = (JSONObject) it.next();
                String tcondition = " `" + EFs.get(this.toInt(JSONObject1.get("f") + "")).name + "` ";
                // s of 1 adds ASC and 2 adds DESC; any other value adds nothing, leaving the
                // database default ascending order.
                switch (this.toInt(JSONObject1.get("s") + ""))
                {
                    case 1:
                        tcondition += " ASC ";
                        break;
                    case 2:
                        tcondition += " DESC ";
                        break;
                }
                fields += tcondition;
                fields += ",";
            }
        }
        if (!fields.isEmpty())
        {
            fields = trimTrailing(fields, ',');
            query += " order by " + fields;
        }
        // Example with the default list: fields {"n":"1","f":"3"}, condition j 1, f 0, o 7, v mr,
        // and sort f 0, s 2 give select UPPER(`Sex`)  as `Sex` from (core) as `CORESQL` where 1
        // and  `Title`  like '%mr%' order by  `Title`  DESC.
        return query;
    }

    /**
     * Runs the query and writes one HTML table: a serial-number column, then one column per result
     * column, typed by the definition whose name matches the column name ignoring case. The
     * definitions are defaultFields plus the computed ones in eqr, and a result column with no
     * matching definition throws when looked up. The caller's writer receives the whole buffer at
     * once after the result is closed.
     */
    @SneakyThrows
    public void renderResults(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session, String prefix, String query, List<ColumnDef> eqr, String rawdat)
    {
        if (query.isEmpty())
        {
            session.setError("Query Code Is Invalid");
            this.showMessages(req, res, session);
        }
        // The query text is sent as built; its column names are read back from the result metadata
        // rather than from the JSON.
        QueryResult rstx = db.executeQuery(query);
        // Computed definitions are added to a fresh default list so aliases created by
        // buildSelectSql resolve like ordinary columns.
        List<ColumnDef> EFs = defaultFields(db, session, rawdat);
        EFs.addAll(eqr);
        StringBuilder tabledata = new StringBuilder();
        tabledata.append("<div  class=\"scrolldiv\">\n");
        tabledata.append("           <table class=\"advtablesorter notabletransform\"  width=\"100%\"   >\n");
        tabledata.append("           <thead>\n");
        tabledata.append("             <tr >");
        tabledata.append("                <th scope=\"col\" class=\"notaggregateable\" st=\"1\">S/N</th>");
        ResultSetMetaData metaData = rstx.getMetaData();
        int columncount = metaData.getColumnCount();
        // One running sum per result column; only NS columns add to theirs, the others stay 0 and
        // are never printed.
        double[] columnsums = new double[columncount];
        for (int i = 1; i <= columncount; ++i)
        {
            columnsums[i - 1] = 0;
            // Columns are matched by name, not position, so the select order may differ from the
            // order of the definition list.
            ColumnDef F = EFs.get(indexOfField(metaData.getColumnName(i), EFs));
            String label = F.label;
            String type = F.type;
            // The st attribute encodes the type for the client table code: B, C and T give 0, N 1,
            // NF and NS 2, D 3 and DT 4, and any other type gives an empty value. DT headers also
            // get aggdate and NS headers aggregateable.
            tabledata.append("<th scope=\"col\" class=\""
                    + (type.equalsIgnoreCase("DT") ? " aggdate " : "")
                    + (type.equalsIgnoreCase("NS") ? " aggregateable " : "")
                    + "\""
                    + " st=\""
                    + (type.equalsIgnoreCase("B") ? "0" : "")
                    + (type.equalsIgnoreCase("C") ? "0" : "")
                    + (type.equalsIgnoreCase("T") ? "0" : "")
                    + (type.equalsIgnoreCase("D") ? "3" : "")
                    + (type.equalsIgnoreCase("DT") ? "4" : "")
                    + (type.equalsIgnoreCase("N") ? "1" : "")
                    + (type.equalsIgnoreCase("NF") ? "2" : "")
                    + (type.equalsIgnoreCase("NS") ? "2" : "") + "\""
                    + ">" + label + "</th>");
        }
        tabledata.append("             </tr>\n");
        tabledata.append("            </thead>\n");
        tabledata.append("            <tbody>");
        // counter numbers the rows from 1 in the first cell and also decides whether the total
        // line is shown.
        int counter = 0;
        while (rstx.next())
        {
            counter++;
            tabledata.append("<tr>");
            tabledata.append("<td>" + counter + "</td>");
            for (int i = 1; i <= columncount; ++i)
            {
                String column = metaData.getColumnName(i);
                String type = EFs.get(indexOfField(column, EFs)).type;
                String d = rstx.getString(i);
                // Boolean columns show a yes image when the integer value is 1 and a no image for
                // anything else, keeping the raw text in the title and alt attributes.
                if (type.equalsIgnoreCase("B"))
                {
                    if (rstx.getInt(i) == 1)
                        d = "<img  title=\"" + d + "\" src=\"res/images/yes.gif\" alt=\"" + d + "\" />";
                    else
                        d = "<img  title=\"" + d + "\" src=\"res/images/no2.png\" alt=\"" + d + "\" />";
                }
                if (type.equalsIgnoreCase("D"))
                {
                    d = formatDate(d);
                }
                if (type.equalsIgnoreCase("DT"))
                {
                    d = formatDateTime(d);
                }
                if (type.equalsIgnoreCase("NF"))
                {
                    d = formatNumber(d, 2);
                }
                if (type.equalsIgnoreCase("NS"))
                {
                    d = formatNumber(d, 2);
                }
                tabledata.append("<td>" + d + "</td>");
                // The sum uses the raw number from getDouble, not the formatted text written into
                // the cell.
                if (type.equalsIgnoreCase("NS"))
                    columnsums[i - 1] += rstx.getDouble(i);
            }
            tabledata.append("</tr>");
        }
        tabledata.append("           </tbody>\n");
        tabledata.append("          </table>\n");
        tabledata.append("          </div>");
        // No total line is written for an empty result, though the empty table itself still is.
        if (counter > 0)
            tabledata.append("<h2  class=\"redcolor view_totals\">Total Records: " + formatCount((double) counter) + "</h2>");
        // A sum line is written for every NS column, in result order, using the label of its
        // definition and two decimals.
        for (int i = 1; i <= columncount; ++i)
        {
            ColumnDef F = EFs.get(indexOfField(metaData.getColumnName(i), EFs));
            if (F.type.equalsIgnoreCase("NS"))
                tabledata.append("<h2  class=\"redcolor view_totals\">Sum (" + F.label + "): " + formatDecimal(columnsums[i - 1], 2) + "</h2>");
        }
        // The result is closed before output is written, so the whole HTML is built from an open
        // result and written only once it is complete.
        rstx.closeAll();
        PrintWriter out = res.getWriter();
        writeBuffer(out, tabledata);
    }

    /**
     * Shows the JSON query text in a textarea so it can be copied and later pasted into the custom
     * query form; the text is inserted without XML escaping.
     */
    public void renderQueryCode(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session, String prefix, String query) throws Exception
    {
        PrintWriter out = res.getWriter();
        write(out, "<h5>Query Code:</h5><textarea rows=\"6\" style=\"width:80%;\">" + query + "</textarea>");
    }

    /**
     * Stores the JSON query for the current user and returns the row id: with qid above 0 it
     * updates that row for this user only, otherwise it inserts a new row and returns its
     * generated id. An empty query sets an error and returns qid unchanged without touching the
     * table.
     */
    public int saveQuery(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session, String prefix, final int DS, String modulepath, int qid, int T, String Description, String query) throws Exception
    {
        if (query.isEmpty())
        {
            session.setError("Query Code Is Invalid");
            this.showMessages(req, res, session);
            return qid;
        }
        //escape the text values so they stay inside their sql string literals
        String sqlquery = escapeLiteral(query);
        String sqldescription = escapeLiteral(Description);
        String sqlmodulepath = escapeLiteral(modulepath);
        // The update also filters on UID, so a qid owned by another user updates no row while
        // still being reported as saved.
        if (qid > 0)
        {
            db.executeUpdate("update `customquery` set `Type` =" + T + ",`Description` ='" + sqldescription + "' " + ",`Query` ='" + sqlquery + "'" + " where ID=" + qid + " and `UID`=" + session.getUserId());
        }
        else
        {
            // ID is set to NULL so the database assigns the key, and getLastInsertId reads it
            // right after on the same connection.
            db.executeUpdate("insert into `customquery` set `ID` =NULL" + ", `UID` =" + session.getUserId() + ", `DS` =" + DS + ", `ModulePath` ='" + sqlmodulepath + "'" + ", `Type` =" + T + ",`Description` ='" + sqldescription + "' " + ",`Query` ='" + sqlquery + "'");
            qid = db.getLastInsertId();
        }
        // The saved message carries a script that writes the id into both hidden qid inputs, qid0
        // in the builder form and qid01 in the custom code form, so the next save from either form
        // updates this row instead of inserting again.
        session.setMessage("Query Saved <script>$('#" + prefix + "qid0').val(" + qid + ");$('#" + prefix + "qid01').val(" + qid + ");</script>");
        this.showMessages(req, res, session);
        return qid;
    }


    /**
     * Prepares text for a single-quoted MySQL string literal by escaping backslashes and single
     * quotes; null is returned unchanged.
     */
    private static String escapeLiteral(String value)
    {
        if (value == null)
            return null;
        // Backslashes are replaced first so the backslashes added before quotes are not doubled
        // again; O'Brien becomes O\'Brien and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Makes any value fit inside a single-quoted JavaScript string within an HTML script element;
     * null becomes the text null through String.valueOf.
     */
    private static String escapeJs(Object value)
    {
        // Backslash comes first again, and angle brackets become \x3C and \x3E, so a value
        // containing </script> cannot end the surrounding script element.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("<", "\\x3C").replace(">", "\\x3E").replace("\n", "\\n").replace("\r", "\\r");
    }

    //query functions
    public String buildFunctionOptions(int selection)
    {
        // Option values 1 to 14 are the function codes read by the switch in buildSelectSql, and 0
        // means no function; selection marks the saved choice and any other number leaves the
        // blank option first.
        return "<select name=\"FF[]\" style=\"width:100px;margin:0;padding:0;border:0;\" >"
                + "             <option value=\"0\" " + ((selection == 0) ? "selected" : "") + "> </option>"
                + "      <optgroup label=\"TEXT FUNCTIONS\">"
                + "             <option value=\"1\" " + (selection == 1 ? "selected" : "") + ">LENGTH</option>"
                + "             <option value=\"2\" " + (selection == 2 ? "selected" : "") + ">LOWERCASE</option>"
                + "             <option value=\"3\" " + (selection == 3 ? "selected" : "") + ">UPPERCASE</option>"
                + "      </optgroup>"
                + "      <optgroup label=\"NUMERICAL FUNCTIONS\">"
                + "             <option value=\"4\" " + (selection == 4 ? "selected" : "") + ">ABSOLUTE VALUE</option>"
                + "             <option value=\"5\" " + (selection == 5 ? "selected" : "") + ">CEILING VALUE</option>"
                + "             <option value=\"6\" " + (selection == 6 ? "selected" : "") + ">FLOOR VALUE</option>"
                + "             <option value=\"7\" " + (selection == 7 ? "selected" : "") + ">ROUND UP</option>"
                + "      </optgroup>"
                + "      <optgroup label=\"STATISTICAL FUNCTIONS\">"
                + "             <option value=\"8\" " + (selection == 8 ? "selected" : "") + ">COUNT</option>"
                + "             <option value=\"9\" " + (selection == 9 ? "selected" : "") + ">SUM</option>"
                + "             <option value=\"10\" " + (selection == 10 ? "selected" : "") + ">AVERAGE</option>"
                + "             <option value=\"11\" " + (selection == 11 ? "selected" : "") + ">MAXIMUM</option>"
                + "             <option value=\"12\" " + (selection == 12 ? "selected" : "") + ">MINIMUM</option>"
                + "             <option value=\"13\" " + (selection == 13 ? "selected" : "") + ">POPULATION STANDARD DEVIATION</option>"
                + "             <option value=\"14\" " + (selection == 14 ? "selected" : "") + ">SAMPLE STANDARD DEVIATION</option>"
                + "      </optgroup>"
                + "</select> ";
    }

    /**
     * Writes the whole builder page: a hidden form for pasting JSON, the main form with field
     * table and empty sections for computed fields, conditions, grouping and sorting, then a
     * script that defines row builders and, once the document is ready, replays a saved JSON
     * through them. The main form posts to the queryresultcontents element, and its buttons set
     * the action to 1, 2 or 3 before submitting.
     */
    public void renderQueryBuilder(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session, String prefix, final int DS, String modulepath, String title, int qid, int T, String Description, String query, String rawdat) throws Exception
    {
        startPage(req, res, session, db);
        showMessages(req, res, session);
        PrintWriter out = res.getWriter();
        // An empty query leaves JSONObject0 null, so every replay block below is skipped and the
        // form opens blank.
        JSONObject JSONObject0 = null;
        if (!query.isEmpty())
        {
            JSONParser parser = new JSONParser();
            JSONObject0 = (JSONObject) parser.parse(query);
        }
        List<ColumnDef> EFs = this.defaultFields(db, session, rawdat);
        int nlen = EFs.size();
        // Each option value is the field's index in the definition list and its dt attribute
        // carries the type, which checkdatatype reads on the client to choose the value input.
        String EFsoptionsdom = "";
        for (int i = 0; i < nlen; ++i)
        {
            EFsoptionsdom += "<option value=\"" + i + "\" dt=\"" + EFs.get(i).type + "\">" + EFs.get(i).label + "</option>";
        }
        // The leading blank option posts an empty value, which is how an unchosen third source
        // field or compare field reaches buildFieldsJson as "".
        String EFsselectdom = "<option value=\"\">Select</option>" + EFsoptionsdom;//add empty one
        // panel
        write(out, "   <h1 class=\"redcolor underline\">Custom  Query ::: " + ((Description.isEmpty()) ? title : Description) + "</h1>\n"
                + " <p  class=\"link left  hideonprint\"  title=\"Toggle  Query Builder\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SHOW/HIDE  QUERY BUILDER</span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                + " <div  id=\"" + prefix + "searchid\" class=\"searchdivs hideonprint\" >\n"
                + " <p  class=\"link right  \"  title=\"Toggle  Custom Query Code\" onclick=\"toggle('" + prefix + "customquerycode','" + prefix + "minusa1')\"><span >I HAVE A  CUSTOM QUERY CODE</span><img  id=\"" + prefix + "minusa1\" src=\"res/images/plus.gif\" alt=\" \" /> </p>\n"
                + "  <form   id=\"" + prefix + "customquerycode\"  method=\"post\" class=\"right " + (session.sdiInterface ? "noformitevent" : "") + "\"  action=\"" + encodeUrl(this.getPageUrl(req))
                + "\"   dataType=\"html\" submitStatus=\"0\" style=\"display:none;\">\n"
                + "    <input type=\"hidden\" name=\"qid0\" id=\"" + prefix + "qid01\" value=\"" + qid + "\" />\n"
                + "    <input type=\"hidden\" name=\"scriptname\"  value=\"" + prefix + "\" />\n"
                + "<h5>Enter The Query Code:</h5>"
                + "<textarea name=\"xmldata\" rows=\"6\" style=\"width:80%;\">" + escapeXml(query) + "</textarea>"
                + "    <input type=\"hidden\" name=\"action\"  value=\"0\" />\n"
                + "                 <div class=\"right\"   >\n"
                + "    <input type=\"submit\" name=\"action2\"   class=\"Button\" value=\"Compile/Load\" />\n"
                + "                 </div>\n"
                + "</form>"
                + "  <form     method=\"post\" class=\"left \"  action=\"" + encodeUrl(this.getPageUrl(req)) + "\" target=\"" + prefix + "queryresultcontents\" responseMode=\"2\" dataType=\"html\" submitStatus=\"0\" >\n"
                + "    <input type=\"hidden\" name=\"qid0\" id=\"" + prefix + "qid0\" value=\"" + qid + "\" />\n"
                + "    <input type=\"hidden\" name=\"scriptname\"  value=\"" + prefix + "\" />\n"
                + "<p>Report Type:<select name=\"Type\"><option value=\"0\" " + (T == 0 ? "selected" : "") + ">General View</option><option value=\"1\" " + (T == 1 ? "selected" : "") + ">Dash Board Gadget</option></select></p>"
                + "<p>Report Description:<input name=\"Description\" class=\"valid\" errmsg=\"Enter a Description for this Query\" size=\"40\" maxlength=\"100\" value=\"" + Description + "\"/></p>"
                + "<h5 class=\"name underline\">Fields To Display: (check the fields you want)</h5>"
                + "<table id=\"" + prefix + "fieldtable\" class=\"oddeven\">"
                + "<thead><tr>"
                + "<th></th>"
                + "<th>Field Name</th>"
                + "<th>Optional Function</th>"
                + "</tr>"
                + "</thead>"
                + "<tbody>");
        // The saved field list is scanned again for every table row, so the work grows with the
        // number of columns times the number of saved fields.
        JSONArray JSONArray0 = null;
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("f");
        }
        // selection is reset per row so a function chosen for one field is not carried to the
        // next.
        int selection = 0;
        for (int i = 0; i < nlen; ++i)
        {
            String herecheck = "";
            String specdomain = "";
            selection = 0;
            if (JSONArray0 != null)
            {//fields
                for (Iterator it = JSONArray0.iterator(); it.hasNext();)
                {
                    JSONObject JSONObject1 = (JSONObject) it.next();
                    // Matches only when n is the string form of the index, such as "3", which is
                    // how buildFieldsJson stores it.
                    if (JSONObject1.get("n").equals(i + ""))
                    {
                        herecheck = "checked";
                        specdomain = "selected";
                        if (JSONObject1.containsKey("f"))
                        {//function field
                            selection = this.toInt(JSONObject1.get("f").toString());
                        }
                    }
                }
            }
            // Rows are written in definition order with class p plus the index; the checkbox
            // copies its index into the hidden F[] select when checked and clears it when
            // unchecked, which is what buildFieldsJson later filters on.
            write(out, "<tr class=\"p" + i + "\">"
                    + "<td><input onchange=\"if(this.checked) $(this).next().val(this.value); else $(this).next().val(''); \" type=\"checkbox\"  value=\"" + i + "\" " + herecheck + "/>"
                    + "<select name=\"F[]\" style=\"display:none;\"><option value=\"\">NO</option><option  value=\"" + i + "\" " + specdomain + ">YES</option></td>"
                    + "<td title=\"Drag me UP or DOWN to change my position\" >" + EFs.get(i).label + "</td>"
                    + "<td>" + this.buildFunctionOptions(selection) + "</td>"
                    + "</tr>");
        }
        // Computed field, condition, group and sort sections start empty; their rows are added by
        // the add functions on click or by the replay calls.
        write(out, "</tbody></table>"
                + "<h5 class=\"name underline\">Custom Fields: <a onclick=\"" + prefix + "addcustomfield(); return false;\" class=\"noaclickevent\"> + Add Custom Field</a></h5>"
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
                + "<tbody id=\"" + prefix + "customfielddiv\">"
                + "</tbody>"
                + "</table>"
                + "<h5 class=\"name underline\">Data Retrieval Conditions: <a onclick=\"" + prefix + "addcondition(); return false;\" class=\"noaclickevent\"> + Add Condition</a></h5>"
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
                + "<tbody id=\"" + prefix + "conditiondiv\">"
                + "</tbody>"
                + "</table>"
                + "<h5 class=\"name underline\">Fields To Group By: <a onclick=\"" + prefix + "addgroupby(); return false;\" class=\"noaclickevent\" > + Add Field</a></h5>"
                + "<div id=\"" + prefix + "groupbydiv\">"
                + "</div>"
                + "<h5 class=\"name underline\">Fields To Sort By: <a onclick=\"" + prefix + "addsortby(); return false;\" class=\"noaclickevent\" > + Add Field</a></h5>"
                + "<div id=\"" + prefix + "sortbydiv\">"
                + "</div>");
        // Row template for a computed field; the blank option of each operator posts "", and
        // FCF3[] left blank makes buildSelectSql skip the second operator.
        String tcustomfield = "<tr> <td><input name=\"FCN[]\" type=\"text\"  style=\"width:100px;margin:0;padding:0;\"/></td> <td><select name=\"FCF1[]\" style=\"width:100px;margin:0;padding:0;border:0;\" >" + EFsselectdom + "</select></td>"
                + "<td><select name=\"FCO1[]\"  style=\"width:50px;margin:0;padding:0;border:0;\" >"
                + "             <option value=\"\"></option>"
                + "             <option value=\"0\">+</option>"
                + "             <option value=\"1\">-</option>"
                + "             <option value=\"2\">*</option>"
                + "             <option value=\"3\">/</option>"
                + "             <option value=\"4\">Join</option>"
                + "             <option value=\"5\">Join With Space</option>"
                + "</select> </td>"
                + "<td><select name=\"FCF2[]\" style=\"width:100px;margin:0;padding:0;border:0;\" >" + EFsselectdom + "</select></td>"
                + "<td><select name=\"FCO2[]\"  style=\"width:50px;margin:0;padding:0;border:0;\" >"
                + "             <option value=\"\"></option>"
                + "             <option value=\"0\">+</option>"
                + "             <option value=\"1\">-</option>"
                + "             <option value=\"2\">*</option>"
                + "             <option value=\"3\">/</option>"
                + "             <option value=\"4\">Join</option>"
                + "             <option value=\"5\">Join With Space</option>"
                + "</select></td> "
                + "<td><select name=\"FCF3[]\" style=\"width:100px;margin:0;padding:0;border:0;\" >" + EFsselectdom + "</select></td>"
                + " <td><a onclick=\"$(this).parent().parent().remove();return false;\" title=\"Remove\"><img src=\"res/images/no.gif\" alt=\"Remove\"/></a></td>"
                + "</tr>";
        // Free-text value input; leaving it clears the compare field select in the next cell, so a
        // typed value and a compare field are not both kept.
        String tvaluinp = "<input name=\"CV[]\" style=\"width:80px;margin:0;padding:0;\" onblur=\"" + prefix + "cvchange(this)\" />";
        String tvalusel = "<select name=\"CV[]\" style=\"width:50px;margin:0;padding:0;border:0;\" onchange=\"" + prefix + "cvchange(this)\" ><option value=\"\"></option><option value=\"1\">YES/ENABLED</option><option value=\"0\">NO/DISABLED</option></select>";
        // Row template for a condition; the cell order logic, field, operator, value, compare
        // field and remove is what addcondition2 and checkdatatype rely on through
        // children().eq(n). The value cell holds the CV[] input first and the hidden relative-date
        // select second.
        String tcondition = "<tr> <td><select name=\"CL[]\" style=\"width:50px;margin:0;padding:0;border:0;\"><option value=\"1\">AND</option><option value=\"2\">OR</option></select></td> <td><select name=\"CF[]\" style=\"width:100px;margin:0;padding:0;border:0;\" onchange=\"" + prefix + "checkdatatype(this)\">" + EFsselectdom + "</select></td>"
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
                + " <td>" + tvaluinp + ""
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
                + " <td><select name=\"CFV[]\" style=\"width:100px;margin:0;padding:0;border:0;\" onchange=\"" + prefix + "cfvchange(this)\"><option value=\"\"></option>" + EFsoptionsdom + "</select></td>"
                + " <td><a onclick=\"$(this).parent().parent().remove();return false;\" title=\"Remove\"><img src=\"res/images/no.gif\" alt=\"Remove\"/></a></td>"
                + "</tr>";
        // Sort and group rows are paragraphs whose first child is the field select, which
        // addsortby2 and addgroupby2 set by position.
        String tsortfield = "<p><select name=\"SF[]\">" + EFsselectdom + "</select> <select name=\"SM[]\"><option value=\"1\">Ascending Order</option><option value=\"2\">Descending Order</option></select> <a onclick=\"$(this).parent().remove();return false;\" title=\"Remove\"><img src=\"res/images/no.gif\" alt=\"Remove\"/></a></p>";
        String tgroupfield = "<p><select name=\"GF[]\">" + EFsselectdom + "</select>  <a onclick=\"$(this).parent().remove();return false;\" title=\"Remove\"><img src=\"res/images/no.gif\" alt=\"Remove\"/></a></p>";

        // Each template is inserted into a single-quoted JavaScript literal, so its markup,
        // including field labels, must contain no single quote or line break. Every function name
        // starts with the prefix, so several builders can share one page.
        write(out, "<script>"
                + "function " + prefix + "cfvchange(caller){$(caller).parent().prev().children().eq(0).val('');$(caller).parent().prev().children().eq(1).val('0');}\n"
                + "function " + prefix + "cvchange(caller){$(caller).parent().next().children().val('')}\n"//value to equalfield
                + "function " + prefix + "addcustomfield(){ var ret=$('" + tcustomfield + "');$('#" + prefix + "customfielddiv').append(ret);  return ret;  }\n"
                + "function " + prefix + "addcondition(){ var ret=$('" + tcondition + "');$('#" + prefix + "conditiondiv').append(ret);  return ret;  }\n"
                + "function " + prefix + "addsortby(){var ret=$('" + tsortfield + "'); $('#" + prefix + "sortbydiv').append(ret);  return ret;   }\n"
                + "function " + prefix + "addgroupby(){var ret=$('" + tgroupfield + "'); $('#" + prefix + "groupbydiv').append(ret);  return ret;   }\n"
                + "function " + prefix + "checkdatatype(caller) {"
                + " var dt=getcomboattr(caller,'dt'); "
                + " var comb=$(caller);"
                + " var valuin=comb.parent().next().next().children().eq(0);"
                + "var dval=valuin.val();"
                + "if (dt=='B') valuin.replaceWith('" + tvalusel + "');"
                + "else valuin.replaceWith('" + tvaluinp + "'); "
                + " valuin=comb.parent().next().next().children().eq(0);"
                + "valuin.val(dval);"
                + "if(dt=='D'|| dt=='DT') comb.parent().next().next().children().eq(1).show(); "
                + "else comb.parent().next().next().children().eq(1).hide();"
                + "}\n"
                + "function " + prefix + "addsortby2(sf,sm){"
                + "var ret=" + prefix + "addsortby(); "
                + " ret.children().eq(0).val(sf);"
                + " ret.children().eq(1).val(sm);"
                + "}\n"
                + "function " + prefix + "addgroupby2(gf){"
                + "var ret=" + prefix + "addgroupby(); "
                + " ret.children().eq(0).val(gf);"
                + "}\n"
                + "function " + prefix + "addcondition2(j,f,o,v,vf,fv){"
                + "var ret=" + prefix + "addcondition(); "
                + " ret.children().eq(0).children().eq(0).val(j);"
                + " ret.children().eq(1).children().eq(0).val(f);"
                + " ret.children().eq(2).children().eq(0).val(o);"
                + " ret.children().eq(3).children().eq(0).val(v);"
                + "if(vf>0) ret.children().eq(3).children().eq(1).show().val(vf);"
                + " ret.children().eq(4).children().eq(0).val(fv);"
                + "}\n"
                + "function " + prefix + "addcustomfield2(n,f1,o1,f2,o2,f3){"
                + "var ret=" + prefix + "addcustomfield(); "
                + " ret.children().eq(0).children().eq(0).val(n);"
                + " ret.children().eq(1).children().eq(0).val(f1);"
                + " ret.children().eq(2).children().eq(0).val(o1);"
                + " ret.children().eq(3).children().eq(0).val(f2);"
                + " ret.children().eq(4).children().eq(0).val(o2);"
                + " ret.children().eq(5).children().eq(0).val(f3);"
                + "}\n"
                + "function " + prefix + "moveColumn (rown, to) {"
                + " var row = $( '#" + prefix + "fieldtable tbody tr.p'+rown).eq(0);"
                + "var rowIndex = row.index();"
                + "if(rowIndex==to) return;"
                + " var row2 = $( '#" + prefix + "fieldtable tbody tr').eq(to);"
                + "if(row==row2) return;"
                + "if(to>rowIndex) row2.after(row);"
                + "else row2.before(row);"
                + "}        "
                + "$(document).ready(function(){ ");//begin ready function of page
        //populate panel for edit
        JSONArray0 = null;
        // Saved computed fields are replayed in order; each value is passed through escapeJs
        // because names and values are free text placed in quoted JavaScript strings.
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("fc");
        }
        if (JSONArray0 != null)
        {//custom fields
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                JSONObject JSONObject1 = (JSONObject) it.next();
                // Each call adds one row and sets the six selects by cell position, restoring
                // exactly the values buildFieldsJson stored.
                write(out, prefix + "addcustomfield2('" + escapeJs(JSONObject1.get("n")) + "','" + escapeJs(JSONObject1.get("f1")) + "','" + escapeJs(JSONObject1.get("o1")) + "','" + escapeJs(JSONObject1.get("f2")) + "','" + escapeJs(JSONObject1.get("o2")) + "','" + escapeJs(JSONObject1.get("f3")) + "')\n");
            }
        }
        JSONArray0 = null;
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("c");
        }
        if (JSONArray0 != null)
        {//condition
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                JSONObject JSONObject1 = (JSONObject) it.next();
                write(out, prefix + "addcondition2('" + escapeJs(JSONObject1.get("j")) + "','" + escapeJs(JSONObject1.get("f")) + "','" + escapeJs(JSONObject1.get("o")) + "','" + escapeJs(JSONObject1.get("v")) + "','" + escapeJs(JSONObject1.get("vf")) + "','" + escapeJs(JSONObject1.get("fv")) + "')\n");
            }
        }
        JSONArray0 = null;
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("g");
        }
        if (JSONArray0 != null)
        {//group by
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                JSONObject JSONObject1 = (JSONObject) it.next();
                // Group and sort indexes are written unquoted, so a stored "2" becomes the number
                // 2 in the call.
                write(out, prefix + "addgroupby2(" + JSONObject1.get("f") + ")\n");
            }
        }
        JSONArray0 = null;
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("o");
        }
        if (JSONArray0 != null)
        {//order by
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                JSONObject JSONObject1 = (JSONObject) it.next();
                write(out, prefix + "addsortby2(" + JSONObject1.get("f") + "," + JSONObject1.get("s") + ")\n");
            }
        }
        JSONArray0 = null;
        if (JSONObject0 != null)
        {
            JSONArray0 = (JSONArray) JSONObject0.get("f");
        }
        // currentindex counts the saved fields so each one is moved to the next position from the
        // top of the table.
        int currentindex = -1;
        if (JSONArray0 != null)
        {//fields
            for (Iterator it = JSONArray0.iterator(); it.hasNext();)
            {
                JSONObject JSONObject1 = (JSONObject) it.next();
                currentindex++;
                // Replaying the saved order restores the column order: with saved n of 2 then 0,
                // moveColumn(2, 0) puts row p2 first and moveColumn(0, 1) puts row p0 second.
                write(out, prefix + "moveColumn(" + JSONObject1.get("n") + ", " + currentindex + ");\n");
            }
        }

        // The field rows are made sortable by dragging, and because F[] is posted in row order,
        // the dragged order becomes the select order; a runnow parameter clicks Run 1500
        // milliseconds after the page is ready.
        write(out, " $( '#" + prefix + "fieldtable tbody' ).sortable();"
                + ((this.hasText(this.getParameter(req, "runnow"))) ? "setTimeout(function(){$('#" + prefix + "runbutton').click();}, 1500 );" : "")
                + "});"
                + "</script>"
                + "                 <div class=\"right\"   >\n"
                + "    <input type=\"hidden\" name=\"action\" id=\"" + prefix + "action\" value=\"0\" />\n"
                + "    <input type=\"submit\" name=\"action2\" onclick=\"$('#" + prefix + "action').val('1')\"  class=\"Button\" value=\"Run\" id=\"" + prefix + "runbutton\" />\n"
                + "    <input type=\"submit\" name=\"action2\"  onclick=\"$('#" + prefix + "action').val('2')\" class=\"Button\" value=\"Save\" />\n"
                + "    <input type=\"submit\" name=\"action2\"  onclick=\"$('#" + prefix + "action').val('3')\" class=\"Button\" value=\"Show Query Code\" />\n"
                + "                 </div>\n"
                + "\n"
                + "                    </form>\n"
                + "        </div>\n"
                + "<hr/>"
                //display object
                + "                       <div id=\"" + prefix + "queryresultcontents\" class=\"datatarget\"></div>\n");
        // Closes the page opened by startPage; the results area above stays empty until the form
        // posts into it.
        this.finishPage(req, res, session, db);
    }

    //over ride to add custom core sql
    public String buildCoreSql(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session, String rawdat)
    {
        // The base implementation returns an empty core query; whatever is returned is placed
        // inside parentheses as the `CORESQL` derived table in buildSelectSql and is also returned
        // by action 5.
        return "";
    }

    //over ride to add custom EFs or custom properties of EF
    public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession session, String rawdat)
    {
        // Position in this list is the field index used by the form and the stored JSON, so
        // reordering or inserting entries changes what saved queries select.
        List<ColumnDef> EFs = new ArrayList<>();
        EFs.add(new ColumnDef("Title", "Title", "T"));
        EFs.add(new ColumnDef("Sex", "Sex/Gender", "C"));
        return EFs;
    }

    /**
     * Linear, case-insensitive search by name that returns the first match, or -1 when no
     * definition has that name.
     */
    public int indexOfField(final String name, List<ColumnDef> EFs)
    {
        for (int i = 0, size = EFs.size(); i < size; i++)
        {
            if (EFs.get(i).name.equalsIgnoreCase(name))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a fixed description string for the container.
     */
    @Override
    public String getServletInfo()
    {
        return "Servlet/Page DataQueryBase";
    }

}
