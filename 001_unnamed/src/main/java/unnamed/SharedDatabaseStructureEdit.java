/*
 * Serves the structure editor for one shared-database table, chosen by TableID, and also answers
 * the posts and AJAX calls that this editor sends back to it. renderPage first reads the table's
 * row from shareddatabase. It then checks request flags in a fixed order: description update, user
 * and location assignment, column drop, column add, column change, and column listing. Each action
 * builds SQL from request values and reports through the session's messages or an XML reply
 * element. The drop and listing actions write XML and then call endResponse; otherwise the HTML
 * editor is written, and its embedded script loads the column list through the getfields action.
 * checkFieldType and checkFieldLength screen the type and length values before they are placed
 * into ALTER TABLE statements.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The .php pattern matters because every form action and AJAX URL written by this page targets
 * SharedDatabase_StructureEdit.php, so all editor traffic returns to this same servlet.
 */
@WebServlet(name = "SharedDatabase_StructureEdit", urlPatterns = {"/SharedDatabase_StructureEdit", "/SharedDatabase_StructureEdit.jsp", "/SharedDatabase_StructureEdit.php"})

public class SharedDatabaseStructureEdit extends BaseServlet {

    /**
     * Renders the table structure editor and handles its actions.
     *
     * @param request servlet request
     * @param response servlet response
     * @param dbc database connection
     * @param us the current user session
     */
    @Override
    @SneakyThrows
    public void renderPage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection dbc, final UserSession us)  {
        // The script name starts as the default from getScriptName. It prefixes every element id
        // and JavaScript function name written below, so the form ids, reset handlers and script
        // functions must all agree on this single value.
        String reply, sql,
                scriptname         = getScriptName(request);
        // The same writer serves both the XML replies of the AJAX actions and the HTML page.
        final PrintWriter out   = response.getWriter();

        this.setResponseHeaders(request, response);//response header
        // Session and permission checks run before any database read, so every action branch below
        // is reached only after both calls return.
        checkSession(request, response,us,dbc);

        // The final true argument is passed through to checkPermission as given; its effect lives
        // in the base class.
        checkPermission(request, response, us, dbc, "43", true);

        // An override is accepted only when it is made of letters, digits and underscores. The
        // value is inlined into HTML ids, JavaScript identifiers, the getfields XML and a URL
        // query string, so any other character is refused and the default name is kept.
        if(isNotEmpty(getParam(request, "scriptname")) && getParam(request, "scriptname").matches("[A-Za-z0-9_]+"))
            scriptname = getParam(request, "scriptname");

        String newidname ="", Description="", TableName="", tableLocationId="";

        // getIntParam returns a number, which is turned into a string here. TableID therefore
        // always holds digits and is reused as is in every SQL statement, hidden input and script
        // literal below.
        final String TableID                   = getIntParam(request,"TableID") + "";

        // This lookup comes before any action, because TableName names the physical table that the
        // drop, add, change and listing branches operate on.
        sql					= "SELECT * FROM `shareddatabase` where `ID`=" + TableID;
        // Without permission "35", the lookup is narrowed to tables at the user's own location or
        // at location 0. Such a user therefore gets no row for a table that belongs to another
        // location.
        if(!us.hasPermission("35"))
            sql+= " and (`LocationID`="+us.getLocationId()+" OR `LocationID`=0)";
        QueryResult rs = dbc.query(sql);
        // The result of next() is not inspected, and the columns are then read from the current
        // row. The same rs is read again for UserIDS when the assignment form is written.
        rs.next();
        TableName       = rs.getString("TableName");
        Description     = rs.getString("Description");
        // tableLocationId seeds the location selector in the assignment form, unless the
        // assignusers branch replaces it first.
        tableLocationId= rs.getString("LocationID");

        String templateID           = "";

        //update name of list
        if(isFlagSet(getParam(request, "edittabledescription")))
        {
            try
            {
                // The escaped value replaces the loaded description. It goes into the UPDATE, and
                // the page rendered later in the same request shows it through escapeStoredText.
                Description = getEscapedParam(request, "Description");

                sql = "UPDATE `shareddatabase` SET `Description` = '" + Description + "' "
                                + "WHERE `ID` =" +TableID+ " LIMIT 1 ";
                dbc.execute(sql);
                us.addMessage("Table Description saved");

            }catch(Exception Ex) {us.addError(Ex.getMessage());}
            // Unlike the delete and getfields branches, this branch calls no endResponse after
            // writing its messages.
            this.writeMessages(out, us, dbc, null);

        }
//assign users and location
        if(isFlagSet(getParam(request, "assignusers")))
        {
            try{
                // The location comes from the request's location filter. An empty or missing
                // result is stored as 0, the same location value that the lookup above treats as
                // visible to everyone.
                tableLocationId      = getLocationFilter(request, response, us, dbc);
                if(tableLocationId==null || tableLocationId.isEmpty()) tableLocationId="0";

                String userIdsSql="";
                String UserIDS   = getEscapedParam(request,"UserIDS");

                // An empty selection stores SQL NULL rather than an empty string. Any other value
                // is written as a quoted literal, for example UserIDS 3,7 becomes '3,7'.
                if(UserIDS.isEmpty())
                    userIdsSql="NULL";
                else
                    userIdsSql="'"+UserIDS+"'";

                // User list and location are saved together in one statement, so a single submit
                // of the assignment form always rewrites both columns.
                sql = "UPDATE `shareddatabase` SET `UserIDS` = "+userIdsSql+",LocationID="+tableLocationId+"  "
                                + "WHERE `ID` ="+TableID+" LIMIT 1 ";
                dbc.execute(sql);
                us.addMessage("Assigned Users saved");

            }catch(Exception Ex)  {us.addError(Ex.getMessage());}
            this.writeMessages(out, us, dbc, null);

        }


        //delete a field
        if(isFlagSet(getParam(request, "deletefield")))
        {
            try{
                final String Field       = getEscapedParam(request,"Field");
                // Backticks inside the column name are doubled so that the name stays within its
                // quoted identifier. For example, a`b becomes `a``b`.
                sql="ALTER TABLE `"+TableName+"` DROP `"+Field.replace("`", "``")+"`";
                dbc.execute(sql);
                // The reply is a single self-closing element whose Status attribute is 1. The
                // page's delete script reads Status and reloads the column list only when it
                // equals 1.
                reply = "<reply ";
                reply+="Status=\"1\" ";
                reply+="Msg=\"Specified Field Deleted\" ";
                reply+=" />";
            } catch(Exception Ex) {
                // On failure, Status is 0 and the exception message is XML-escaped into both Error
                // and Msg. The delete script shows the Error attribute.
                reply = "<reply ";
                reply+="Status=\"0\" ";
                reply+="Error=\""+escapeXml(Ex.getMessage())+"\" ";
                reply+="Msg=\""+escapeXml(Ex.getMessage())+"\" ";
                reply+=" />";
            }
            write(out, reply);
            // This branch ends right after the XML reply, because its caller parses the response
            // as XML and looks for the reply element.
            this.endResponse();

        }


//adding fields

        if(isFlagSet(getParam(request, "addfieldstotable")))
        {
            try
            {
                String[] Fields       =null,Fieldstype=null,FieldsLength=null,FieldListValues=null;
                // field[], field_type[], length[] and ListValues[] are parallel arrays that share
                // the index x. Each table row of the add form sends one entry for each of the four
                // names.
                if(hasValues(getParams(request, "field[]")) )
                {
                    Fields       = getParams(request, "field[]");
                    Fieldstype   = getParams(request, "field_type[]");
                    FieldsLength = getParams(request, "length[]");
                    FieldListValues = getParams(request, "ListValues[]");
                //get the fields and values and build a query

                    sql=" ALTER TABLE `"+TableName+"` ";
                    for(int x=0, KK=Fields.length; x<KK; x++)
                    {
                        // A column named ID, in any letter case, is skipped, so that column can
                        // never be added or redefined through this form.
                        if(Fields[x].equalsIgnoreCase("ID")) continue;

                        // checkFieldType returns the type exactly as given, for example varchar,
                        // so every comparison below uses equalsIgnoreCase. An unknown type throws,
                        // and the catch below reports it through addError.
                        final String field_type  = checkFieldType(Fieldstype[x]);
                        String field_len   = FieldsLength[x];
                        // DECIMAL ignores the length the user typed and always uses 11,2, which
                        // then passes checkFieldLength and produces DECIMAL(11,2) NULL.
                        if(field_type.equalsIgnoreCase("DECIMAL")) field_len="11,2";

                        String field_more="";
                        // THREESTATES and BOOL become fixed integer definitions with NOT NULL
                        // defaults of -1 and 0. Their length values are ignored.
                        if(field_type.equalsIgnoreCase("THREESTATES"))
                            field_more=" SMALLINT( 1 ) NOT NULL DEFAULT '-1'";
                        else if(field_type.equalsIgnoreCase("BOOL"))
                            field_more=" TINYINT( 1 ) NOT NULL DEFAULT '0'";
                        else if(field_type.equalsIgnoreCase("LIST"))
                        {
                           // List values are split on commas, and each part is escaped and quoted.
                           // For example, Red,Green gives ENUM('Red','Green') DEFAULT 'Red', since
                           // the first value becomes the default.
                           String dat[]= FieldListValues[x].split(",");
                           String dat2="";
                           for(String string : dat)
                           {
                               dat2+="'"+escape(string)+"',";
                           }
                           // trimTrailing drops the comma left by the last quoted value before the
                           // list is placed into ENUM(...).
                           dat2=  trimTrailing(dat2, ',');


                           field_more=" ENUM("+dat2+") "+ "DEFAULT '"+escape(dat[0])+"'";
                        }
                        else if(field_len!=null && !field_len.isEmpty())
                            field_more= field_type+"("+checkFieldLength(field_len)+") NULL";
                        else field_more= field_type+" NULL";

                        // Each clause ends with a comma. For example, fields Age INT 3 and Notes
                        // TEXT build ADD `Age` INT(3) NULL , ADD `Notes` TEXT NULL ,, and the
                        // final comma is trimmed afterwards.
                        sql+=   "ADD `"+Fields[x].replace("`", "``")+"` "+field_more+"   ,";
                    }
                    sql     =  trimTrailing(sql, ',');
                    // A return value of -1 from execute is treated as failure and passed to
                    // raiseError.
                    if(dbc.execute(sql)==-1)
                        raiseError("Could Not Alter Table Reason: ");

                    us.addMessage("Specified Fields successfully added");

                } else raiseError("Fields not provided");

            } catch(Exception Ex) {
                us.addError(Ex.getMessage());

            }
            this.writeMessages(out, us, dbc, null);
        }

        //edit fields

        if(isFlagSet(getParam(request, "edittablefields")))
        {
            try
            {
                String[] Fields       =null, oldFields=null, Fieldstype=null,FieldsLength=null,FieldListValues=null;

                if(hasValues(getParams(request, "field[]")) )
                {
                    // oldfield[] is parallel to field[]. The edit form fills both with the current
                    // column name, so an unchanged name gives CHANGE `x` `x` followed by the new
                    // definition.
                    Fields  = getParams(request, "field[]");
                    oldFields = getParams(request, "oldfield[]");


                    Fieldstype   = getParams(request, "field_type[]");
                    FieldsLength = getParams(request, "length[]");
                    FieldListValues = getParams(request, "ListValues[]");
                //get the fields and values and build a query

                    sql="ALTER TABLE `"+TableName+"` ";
                    for(int x=0, KK=Fields.length; x<KK; x++)
                    {
                        // The type, length and list handling below matches the add branch. The
                        // only difference is that each clause is CHANGE old new instead of ADD.
                        if(Fields[x].equalsIgnoreCase("ID")) continue;

                        final String oldfield = oldFields[x], field_type  = checkFieldType(Fieldstype[x]);
                        String field_len   = FieldsLength[x];
                        if(field_type.equalsIgnoreCase("DECIMAL")) field_len="11,2";

                        String field_more="";
                        if(field_type.equalsIgnoreCase("THREESTATES"))
                            field_more=" SMALLINT( 1 ) NOT NULL DEFAULT '-1'";
                        else if(field_type.equalsIgnoreCase("BOOL"))
                            field_more=" TINYINT( 1 ) NOT NULL DEFAULT '0'";
                        else if(field_type.equalsIgnoreCase("LIST"))
                        {
                           String dat[]= FieldListValues[x].split(",");
                           String dat2="";
                           for(String string : dat)
                           {
                               dat2+="'"+escape(string)+"',";
                           }
                           dat2=  trimTrailing(dat2, ',');


                           field_more=" ENUM("+dat2+") "+ "DEFAULT '"+escape(dat[0])+"'";
                        }
                        else if(field_len!=null && !field_len.isEmpty())
                            field_more= field_type+"("+checkFieldLength(field_len)+") NULL";
                        else field_more= field_type+" NULL";

                        // Both the old and new names have their backticks doubled. Renaming and
                        // redefining a column happen in the same clause.
                        sql+=   "CHANGE `"+oldfield.replace("`", "``")+"` `"+Fields[x].replace("`", "``")+"` "+field_more+"   ,";
                    }
                    sql=  trimTrailing(sql, ',');
                    if(dbc.execute(sql)==-1)
                        raiseError("Could Not Alter Table Reason: ");

                    us.addMessage("Specified Fields successfully updated");

                } else raiseError("Fields not provided");

            } catch(Exception Ex) {
                us.addError(Ex.getMessage());

            }
            this.writeMessages(out, us, dbc, null);
        }

        //list the existing fields as XML
        if(isFlagSet(getParam(request, "getfields")))
        {
            // reply builds the data document that the page's script renders with
            // SharedDatabase_existingfields.xsl. The validated scriptname is echoed back inside
            // it.
            reply="";
            try
            {
                reply+="<data>";
                reply+="<Scriptname>"+scriptname+"</Scriptname>";

                String Field,Type;

                sql="SHOW COLUMNS FROM `"+TableName+"`";
                rs = dbc.query(sql);

                // One next() call is made before the loop, so the loop starts from the row after
                // it, and that first row is never emitted as a Field element.
                rs.next();
                while(rs.next())
                {
                    Field   = rs.getString("Field");
                    Type    = rs.getString("Type");

                    String datatype = "", len="", listvalues="";
                    // The MySQL type is classified by its first three characters. For example,
                    // int(11) maps to INTEGER, smallint to THREESTATES, tinyint to BOOL, and text
                    // to TEXT; decimal(11,2) maps to DECIMAL with an empty length. Types that
                    // match no case keep an empty Type attribute.
                    switch (Type.substring(0, 3)) {
                        case "int":
                            datatype = "INTEGER";
                            break;
                        case "dec":
                            datatype = "DECIMAL";
                            break;
                        case "var":
                            datatype = "STRING";
                            // The length is taken from between varchar( and the closing bracket.
                            // For example, varchar(30) gives 30.
                            len = Type.substring(8, Type.length() - 1);
                            break;
                        case "tex":
                            datatype = "TEXT";
                            break;
                        case "sma":
                            datatype = "THREESTATES";
                            break;
                        case "tin":
                            datatype = "BOOL";
                            break;
                        case "enu":
                            datatype = "LIST";
                            // Characters from index 5 up to the closing bracket are kept, and then
                            // all quotes are removed. For example, enum('a','b') gives a,b, which
                            // matches the comma format that the add and edit branches split.
                            listvalues = Type.substring(5, Type.length() - 1);
                            listvalues = listvalues.replace("'", "");
                            break;
                        case "dat":
                            datatype = "DATE";
                            // Both date and datetime start with dat, so datetime is told apart by
                            // an exact, case-insensitive match.
                            if (Type.equalsIgnoreCase("datetime"))
                                datatype = "DATETIME";
                            break;
                        default:
                            break;
                    }


                    // STRING and INTEGER are names used only in this listing. The edit script maps
                    // them back to VARCHAR and INT before it selects the type option.
                    reply+="<Field Name=\""+escapeXml(Field)+"\""+" Type=\""+datatype+"\""+" Length=\""+len+"\"" +" ListValues=\""+escapeXml(listvalues)+"\"" +" />";


                }

                reply+="</data>";

            } catch(Exception Ex) {
                // On failure, messages are written and then the partly built reply is still
                // written before the response ends.
                us.addError(Ex.getMessage());
                this.writeMessages(out, us, dbc, null);
            }
            write(out, reply);
            this.endResponse();
        }


        // Only requests that did not end in an XML action reach this point and receive the full
        // editor page.
        this.writePageHeader(request, response, us, dbc);

            write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Shared Databases:::</span>Modify Table Structure</h1>\n");
            writeMenu(request, response, us);
            writeSubMenu(request, response, us);


            // The description and assignment forms post hidden flags named edittabledescription
            // and assignusers. These match the branches above, and TableID is carried along so the
            // same table is loaded again.
            write(out, "  <div id=\"" + scriptname + "datasourceedit\" class=\"datasourcedivs\" >\n"
                            + "            <form id=\"" + scriptname + "editdesc\"   responseMode=\"1\" action=\"SharedDatabase_StructureEdit.php\" method=\"post\" class=\"hideonprint right\" >\n"
                            + "  \n"
            // hidden
                            + "                <input name=\"edittabledescription\" type=\"hidden\" value=\"1\" />\n"
                            + "                <input name=\"TableID\" type=\"hidden\"  value=\"" + TableID + "\" />\n"
                            + "\n"
            //hidden
                            + "                <p>Table Name:<input name=\"Description\" value=\"" + escapeStoredText(Description) + "\" class=\"valid\" errmsg=\"Enter A description for this Data Table\"  type=\"text\" size=\"40\"   maxlength=\"100\"/>\n"
                            + "                <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Name\" />\n"
                            + "                </p>\n"
                            + "                 \n"
                            + "            </form>\n"
                            + "            <form id=\"" + scriptname + "assignedusers\"   responseMode=\"1\" action=\"SharedDatabase_StructureEdit.php\" method=\"post\" class=\"hideonprint right\" >\n"
                            + "  \n"
            // hidden
                            + "                <input name=\"assignusers\" type=\"hidden\" value=\"1\" />\n"
                            + "                <input name=\"TableID\" type=\"hidden\"  value=\"" + TableID + "\" />\n"
                            + ""
            //hidden
                           );

            // The selector is seeded with tableLocationId, so after an assignusers post it shows
            // the location that was just saved.
            writeLocationSelectFull(out,us,scriptname,tableLocationId,"");


            // The add form posts addfieldstotable, and the hidden edit form posts edittablefields.
            // Each row's inputs follow the parallel array names read by the branches above.
            // defaultdatatpe fills in the option's default length and leaves the length box
            // editable only for INT, DECIMAL, VARCHAR and LIST. checkexistingfields rejects names
            // already present in the existingfields array and turns spaces into underscores.
            // editdatasourcefield copies a listed column into the edit form, with oldfield and
            // field both set to its name. The script ends by calling loadtablestructure, which
            // requests the getfields XML.
            write(out, "                         <p>Assigned " + us.getUserLabel() + "(s):\n"
                            + "                                          <input class=\" PopupControl multiselect\" name=\"UserIDS\"  popupclass=\"userpicker\" value=\"" + rs.getString("UserIDS") + "\"  errmsg=\"Select The &lt;span class='UserLabel' /&gt;s by clicking on the select button\"  type=\"text\" id=\"" + scriptname + "UserIDs\"  readonly=\"readonly\"  /></span> \n"
                            + "                <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save\" />\n"
                            + "                                            </p>\n"
                            + "            </form>\n"
                            + "\n"
                            + "                    <h3>Existing Fields</h3>\n"
                            + "            \t<div id=\"" + scriptname + "exisitngfields\" >\n"
                            + "\n"
                            + "             </div>\n"
                            + "\n"
                            + "             <form id=\"" + scriptname + "editid\"   responseMode=\"2\" resetHandler=\"" + scriptname + "createreset2\"  action=\"SharedDatabase_StructureEdit.php\" method=\"post\" class=\"hideonprint right\" >\n"
                            + "    \n"
                            + "    <input name=\"addfieldstotable\" type=\"hidden\" value=\"1\" />\n"
                            + "    <input name=\"TableID\" type=\"hidden\"  value=\"" + TableID + "\" />\n"
                            + "\n"
                            + "    \n"
                            + "    <label>Additional Fields <a href=\"javascript:;\" onclick=\"$('#" + scriptname + "tablefields2').append('"
                            + "<tr> <td><input maxlength=\\'60\\' onblur=\\'" + scriptname + "checkexistingfields(this)\\' name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' maxlength=\\'60\\'/></td> <td>'+" + scriptname + "type+'</td>"
                            + "<td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\'  class=\\'datatypelenghtinput\\'  /></td>"
                            + " <td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\'  class=\\'listvaluesinput\\'  /></td>"
                            + " <td><span class=\\'link underline redcolor\\' onclick=\\'$(this).parent().parent().remove()\\'><img class=\\'taskicon\\' src=\\'res/images/s_error.png\\' alt=\\'Remove\\' /></span></td>"
                            + " </tr>"
                            + "')\">+ Add field</a></label>\n"
                            + "\t<div >\n"
                            + "    <table>\n"
                            + "    <thead>\n"
                            + "    <tr>\n"
                            + "    <th>Field Name</th>\n"
                            + "    <th>Data Type</th>\n"
                            + "    <th>Length</th>\n"
                            + "    <th>List Values</th>\n"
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
                            + "     <form style=\" display: none;\" id=\"" + scriptname + "editfiled\"   responseMode=\"2\" resetHandler=\"" + scriptname + "createreset3\"  action=\"SharedDatabase_StructureEdit.php\" method=\"post\" class=\"hideonprint right\" >\n"
                            + "\n"
                            + "    <input name=\"edittablefields\" type=\"hidden\" value=\"1\" />\n"
                            + "    <input name=\"TableID\" type=\"hidden\"  value=\"" + TableID + "\" />\n"
                            + "\t<div >\n"
                            + "    <table>\n"
                            + "    <thead>\n"
                            + "    <tr>\n"
                            + "    <th>Field Name</th>\n"
                            + "    <th>Data Type</th>\n"
                            + "    <th>Length</th>\n"
                            + "    <th>List Values</th>\n"
                            + "    <th></th>\n"
                            + "    </tr>\n"
                            + "    </thead>\n"
                            + "    <tbody  id=\"" + scriptname + "tablefields3\">\n"
                            + "\n"
                            + "    </tbody>\n"
                            + "    </table>\n"
                            + "         \n"
                            + "    </div>\n"
                            + "    <p > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Edited Field(s)\" /></p>\n"
                            + "    </form>\n"
                            + "     </div>"
                            + "    <script>\n"
                            + "    var " + scriptname + "existingfields=[];\n"
                            + "\tvar " + scriptname + "type='<select class=\"valid\"  onchange=\"" + scriptname + "defaultdatatpe(this)\" errmsg=\"Select The Fields DataType\" name=\"field_type[]\"> <option value=\"\">Select</option><optgroup label=\"DATE and TIME\"><option value=\"DATE\">Date</option><option value=\"DATETIME\">DateTime</option></optgroup><optgroup label=\"TEXT/STRING\"><option value=\"VARCHAR\" default=\"30\">Text</option><option value=\"TEXT\">Large Text</option><option value=\"LIST\" default=\"30\">List</option></optgroup><optgroup label=\"NUMERIC\"><option value=\"INT\">Integer</option><option value=\"DECIMAL\">Decimal</option></optgroup><optgroup label=\"BOOLEAN\"><option value=\"BOOL\">Boolean(YES/NO)</option><option value=\"THREESTATES\">Three States(NOT-YET/IN_PROGRESS/COMPLETED)</option></optgroup></select>';\n"
                            + "\t\n"
                            + "\t" + scriptname + "lenghtfiled=['INT','DECIMAL','VARCHAR','LIST'];\n"
                            + "\tfunction " + scriptname + "defaultdatatpe(obj)\n"
                            + "\t {\n"
                            + "\t//get the child\n"
                            + "\tvar data=$(obj.options[obj.selectedIndex]).attr('default');\n"
                            + "\tif(data); else data=\"\";\n"
                            + "           \n"
                            + "\n"
                            + "           var labea=$(obj.options[obj.selectedIndex]).attr('value');\n"
                            + "            var obj1=$(obj).parent().parent().children('.datatypelenght').eq(0).children('.datatypelenghtinput');\n"
                            + "            //if((labea!=\"VARCHAR\" || obj1.val()=='') && obj1.val()=='')  obj1.val(data);\n"
                            + "            if(labea==\"VARCHAR\"  || labea==\"INT\" || labea==\"DECIMAL\" || labea==\"LIST\")\n"
                            + "                {\n"
                            + "                       if(obj1.val()=='')  obj1.val(data);\n"
                            + "                }\n"
                            + "                else  obj1.val(data);\n"
                            + "                        \n"
                            + "                    \n"
                            + "\n"
                            + "            if($.inArray(labea, " + scriptname + "lenghtfiled)!=-1) $(obj).parent().parent().children('td').eq(2).children('input').removeAttr('readonly');\n"
                            + "            else $(obj).parent().parent().children('td').eq(2).children('input').attr(\"readonly\",\"readonly\");\n"
                            + "\n"
                            + "\t // alert(data);\n"
                            + "\t }\n"
                            + "         function " + scriptname + "checkexistingfields(caller)\n"
                            + "{\n"
                            + "    if($.inArray($(caller).val(), " + scriptname + "existingfields)!=-1)\n"
                            + "        {\n"
                            + "            alert(\"Field \"+$(caller).val()+\" already exist in   the said table\")\n"
                            + "            $(caller).val('');\n"
                            + "        }\n"
                            + "      else\n"
                            + "          {\n"
                            + "          sdata=$(caller).val();\n"
                            + "             sdata= sdata.replace(/ /ig,\"_\");\n"
                            + "              $(caller).val(sdata);\n"
                            + "             // alert(sdata);\n"
                            + "\n"
                            + "           }\n"
                            + "}\n"
                            + "\n"
                            + "\t function " + scriptname + "createreset()\n"
                            + "\t {\n"
                            + "\t    $('#" + scriptname + "createid').reset();\n"
                            + "\t \t$('#" + scriptname + "datatarget').empty();//so that viewer can refresh and see new/updated conten\n"
                            + "\t\t$('#" + scriptname + "tablefields').empty();\n"
                            + "                $('#" + scriptname + "tablefields2').empty();\n"
                            + "                $('#" + scriptname + "exisitngfields').empty();\n"
                            + "\t  \n"
                            + "\t }\n"
                            + "          function " + scriptname + "createreset2()\n"
                            + "\t {\n"
                            + "\n"
                            + "\t\n"
                            + "                $('#" + scriptname + "tablefields2').empty();\n"
                            + "                  " + scriptname + "loadtablestructure();\n"
                            + "\n"
                            + "\n"
                            + "               \n"
                            + "\n"
                            + "\t }\n"
                            + "         function " + scriptname + "createreset3()\n"
                            + "\t {\n"
                            + "\n"
                            + "\n"
                            + "                $('#" + scriptname + "tablefields3').empty();\n"
                            + "                  " + scriptname + "loadtablestructure();\n"
                            + "\n"
                            + "$('#" + scriptname + "editid').show();\n"
                            + "             //show edit form\n"
                            + "            $('#" + scriptname + "editfiled').hide();\n"
                            + "\n"
                            + "\n"
                            + "\t }\n"
                            + "\t\n"
                            + "  function " + scriptname + "editdatasourcestructure()\n"
                            + "\t {\n"
                            + "\t$('.datasourcedivs',$('#" + scriptname + "datasourceholder')).hide();\n"
                            + "        $('#" + scriptname + "datasourceedit').show();\n"
                            + "        //lod the table structure\n"
                            + "        //" + scriptname + "datasourceedit\n"
                            + "       \n"
                            + "\n"
                            + "       //id=\n"
                            + "        $('#" + scriptname + "tablefields2').empty();\n"
                            + "        " + scriptname + "loadtablestructure();\n"
                            + "\n"
                            + "\t }\n"
                            + "         function " + scriptname + "loadtablestructure()\n"
                            + "       {\n"
                            + "                  getXML(\"#" + scriptname + "exisitngfields\",\"SharedDatabase_StructureEdit.php?getfields=1&save=1&TableID=" + TableID + "&scriptname=" + scriptname + "\"\n"
                            + "       ,\"SharedDatabase_existingfields.xsl\");\n"
                            + "\n"
                            + "       }\n"
                            + "\n"
                            + "       \n"
                            + "         function " + scriptname + "editdatasourcefield(field,type,len,listvalues)\n"
                            + "         {//hide adfield form\n"
                            + "           $('#" + scriptname + "editid').hide();\n"
                            + "             //show edit form\n"
                            + "            $('#" + scriptname + "editfiled').show();\n"
                            + "\n"
               + "            //$(this).parent().parent().remove();\n"
               + "            \n"
               + "           " + scriptname + "existingfields.pop(field);\n  "
                            + "             //update form\n"
                            + "              //\"" + scriptname + "tablenameedit3\"\n"
                            + "               // \"" + scriptname + "Description3\"\n"
                            + "               tablrow=$('<tr> <td><input name=\\'oldfield[]\\'  type=\\'hidden\\' /><input maxlength=\\'60\\' onblur=\\'" + scriptname + "checkexistingfields(this)\\' name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' maxlength=\\'60\\' /></td> <td>'+" + scriptname + "type+'</td>"
                            + "<td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\'  class=\\'datatypelenghtinput\\'  /></td>"
                            + "<td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\'   class=\\'listvaluesinput\\'  /></td>"
                            + "   </tr>');\n"
                            + "                $('#" + scriptname + "tablefields3').append(tablrow);\n"
                            + "             //inputs=$('input','#" + scriptname + "tablefields3');\n"
                            + "             inputs=$('input',tablrow);\n"
                            + "            // alert(inputs.size());\n"
                            + "             $(inputs[0]).val(field);\n"
                            + "             $(inputs[1]).val(field);\n"
                            + "             $(inputs[2]).val(len);\n"
                            + "             $(inputs[3]).val(listvalues);\n"
                            + "              inputs=$('select',tablrow).eq(0);\n"
                            + "              if(type=='STRING') type='VARCHAR';\n"
                            + "              if(type=='INTEGER') type='INT';\n"
                            + "              inputs.val(type);\n"
                            + "              inputs.change();\n"
                            + "              \n"
                            + "\n"
                            + "         }\n"
                            + "       \n"
                            + "     function " + scriptname + "deldatasourcefield(field,type,len)\n"
                            + "     {\n"
                            + "            if(confirm('Are you sure you want to delete the Field Coloum: '+field+'? \\nthis will delete the entire data in that coloum for all records in the table'))\n"
                            + "            {\n"
                            + "                $('.Button',$('#" + scriptname + "datasourceview')).each(function(){this.disabled=true;});\n"
                            + "        \t $('a',$('#" + scriptname + "datasourceview')).each(function (){$(this).hide()});\n"
                            + "\n"
                            + "                 obj={\n"
                            + "\t\tTableID:'" + TableID + "',\n"
                            + "                Field:field,\n"
                            + "                save:1,\n"
                            + "                deletefield:'1'\n"
                            + "                 }\n"
                            + "                $.post('SharedDatabase_StructureEdit.php', obj,\n"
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
                            + "                                        alert('Specified Coloum '+field+' Deleted');\n"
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
                            + "\n"
                            + "                  " + scriptname + "loadtablestructure();\n"
                            + "    \n"
                            + "    \n"
                            + "    </script>");




            // The footer closes the page that writePageHeader opened above.
            this.writePageFooter(request, response, us, dbc);

    }

    // Nine type names are accepted, compared in upper case with Locale.ROOT so that the result
    // does not depend on the server locale. Bool or bool both pass, and the value is returned in
    // its original casing.
    private static String checkFieldType(final String type) {
        switch (type.toUpperCase(Locale.ROOT)) {
            case "DATE":
            case "DATETIME":
            case "VARCHAR":
            case "TEXT":
            case "LIST":
            case "INT":
            case "DECIMAL":
            case "BOOL":
            case "THREESTATES":
                return type;
            default:
                // Any other value, including an empty string, throws IllegalArgumentException, and
                // the calling branch's catch turns it into a session error.
                throw new IllegalArgumentException("Invalid field type");
        }
    }

    // Surrounding spaces are trimmed. Only digits, or two groups of digits separated by a comma
    // with optional spaces, are accepted. For example, 30, 11,2 and 11 , 2 pass, while -1, 1.5 and
    // abc throw IllegalArgumentException.
    private static String checkFieldLength(final String len) {
        final String value = len.trim();
        if (!value.matches("\\d+(\\s*,\\s*\\d+)?"))
            throw new IllegalArgumentException("Invalid field length");
        // The trimmed value is returned, so inner spaces remain. For example, 11 , 2 produces
        // DECIMAL-style text (11 , 2).
        return value;
    }

    @Override
    public String getServletInfo() {
        // A fixed description naming the page, returned for the servlet container's
        // getServletInfo.
        return "Servlet/Page SharedDatabase_StructureEdit";
    }
}
