/*
 * Serves an admin page that manages the extra columns of the customers_cust table together with
 * one descriptor row per column in customers_cust_fields. processRequest checks the login and
 * page, then acts on request flags: deletefield, addfieldstotable, edittablefields, editfieldorder
 * and getfields. Table-changing actions run their ALTER TABLE before touching descriptor rows, and
 * getfields returns those rows as XML. With no flag it renders an HTML page whose script loads
 * that XML, builds add and edit rows, and posts back to this same URL. writeExistingFieldList
 * feeds the script the customers table's columns, and private helpers quote SQL names, text and
 * lengths.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns reach this one servlet, while the page's forms and script always post to
 * the .jsp pattern.
 */
@WebServlet(name = "Admin_Sett_CustFields", urlPatterns = {"/Admin_Sett_CustFields","/Admin_Sett_CustFields.jsp","/Admin_Sett_CustFields.php"})
public class CustFieldsServlet extends BaseServlet {
    // Already wrapped in backticks, so writeExistingFieldList concatenates it into SQL as is; the
    // ALTER statements in processRequest use table_name instead.
    public String customersTable="`customers`";
    
    @Override
    @lombok.SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response,DatabaseConnection con,UserSession session) {
        // count is the number of submitted field rows, Res the XML reply built for deletefield,
        // body the HTML chunks written later, and idisvalid the result of the descriptor INSERT.
        int count = 0;
        String Res = "", body = "";
        int idisvalid = 0;
        // Used as a prefix for every element id and script function name the page emits, and
        // echoed back through scriptname when the page's own script asks for getfields.
        String src =getScriptName(request);
        
       
        PrintWriter out = response.getWriter();
       initResponse(request, response );
       //redirrect if user is not loged in
      checkLogin(request, response,session,con);
      
      
      // Only used to build the text handed to logActivity.
      String activityname = session.getCustomerLabel() + " Add Fields";
       String table_name="customers_cust";
        String table_fields_name="customers_cust_fields";

          
         int pageid=181;
         //validate the page and add or refresh if required
          validatePage(request, response,session,con, Integer.toString(pageid),true);
          // The action flags are checked in order: delete, add, edit, order, getfields. The delete
          // and getfields branches call end() after writing their reply.
          String action=getParam(request,  "deletefield");
          if(isNotEmpty( action))
          {
              try
              {
                  String field_name=getParamText(request,  "Field");

                   // An empty Field value is turned into an error before any SQL runs.
                   if(isEmpty(field_name)) raiseError("No Field  Provided"); 

                  // The column is dropped before its descriptor is deleted, so if the DROP throws,
                  // the descriptor row stays and the reply carries Status 0.
                  con.executeUpdate( "ALTER TABLE `"+table_name+"` DROP "+sqlName(field_name) );
                  con.executeUpdate("DELETE FROM `"+table_fields_name+"` WHERE `FieldName` = '"+sqlText(field_name)+"' LIMIT 1" );
                  //write logs
                  logActivity(request,  session, con, "Removed Field "+field_name+" from:"+activityname);

                  session.addMessage ("Specified Field  Deleted");
                  // deldatasourcefield in the page script reads this reply element: Status "1"
                  // reloads the field list, any other value shows the Error attribute, and -1 also
                  // calls relogin.
                  Res  ="<reply ";
                  Res += "Status=\"1\" ";
                  Res +="Msg=\"Specified Field  Deleted\" ";
                  Res += " />"; 
              }
              catch(Exception re)
              {
                  // The exception message goes into both Error and Msg, escaped because it becomes
                  // an XML attribute value.
                  Res  ="<reply ";
                  Res +="Status=\"0\" ";
                  Res += "Error=\""+escapeXml(re.getMessage())+"\" ";
                  Res += "Msg=\""+escapeXml(re.getMessage())+"\" ";
                  Res += " />"; 
              }
              
              write(out,Res);
              end();
          }
          
           action=getParam(request,  "addfieldstotable");
          if(isNotEmpty( action))
          {
              try
              {
                  // These arrays are parallel, indexed by row position; each must hold at least as
                  // many entries as field[], otherwise the index access throws inside this try and
                  // ends up as a session error.
                  String []fields=getParamValues(request,  "field[]");
                  String []field_type=getParamValues(request,  "field_type[]");
                  String []len=getParamValues(request,  "length[]");
                  String []showsearch=getParamValues(request,  "ShowSearch[]");
                  String []showview=getParamValues(request,  "ShowView[]");
                  String []showquickform=getParamValues(request,  "ShowQuickForm[]");
                  String []showonprintout=getParamValues(request,  "ShowOnPrintOut[]");
                  String []listvalues=getParamValues(request,  "ListValues[]");
                  String fieldname , datatipe;
                  // Only field[] decides how many rows are processed; an empty or missing list
                  // goes to the No Additional Fields error.
                  count=arrayLength(fields);
                   if(count>0) 
                   {
                       // s collects one ADD clause per row and SQL one value tuple per row, each
                       // ending in a comma that trimTrailing removes after the loop.
                       String s="  ALTER TABLE `"+table_name+"` ";
                       String SQL="INSERT INTO `"+table_fields_name+"` " +
                                       "(`FieldLabel` "+
                                       ",`FieldName` "+
                                       ",`DataType` "+
                                       ",`Length` "+
                                       ",`ShowSearch` "+
                                       ",`ShowView`"+
                                       ",`ShowQuickForm`"+
                                       ",`ShowOnPrintOut`"+
                                       ",`ListValues`"+
                                       ") VALUES ";
                        for( int i=0; i<count;i++)
                        {              
                          
                            fieldname=clean(fields[i]);
                            // A field named id in any letter case is skipped for both the ALTER
                            // clause and the descriptor row, so the two stay aligned.
                            if(equalsIgnoreCase(upper(fieldname),"ID")) continue;//don't add id
                             // The label stored in FieldLabel is the cleaned name passed through
                             // replace with underscore and space arguments, while FieldName keeps
                             // the cleaned name itself.
                             fieldname=replace("_"," ",fieldname); 
                           
                            datatipe=clean(field_type[i]);
                            // isTypeName accepts letters only, so an empty selection or a type
                            // with its own brackets such as INT(11) is rejected before the type is
                            // pasted into SQL.
                            if(!isTypeName(datatipe)) raiseError("Invalid Data Type");
                            // BOOL and THREESTATES become TINYINT(1) with defaults 0 and -1, LIST
                            // becomes VARCHAR of the given length, and other types get the length
                            // only when it is numeric. For example, Age with INT and length 11
                            // adds "ADD `Age` INT(11) NULL ,".
                            if(equalsIgnoreCase(datatipe,"BOOL")) s+="ADD "+sqlName(clean(fields[i]))+"  TINYINT( 1 ) NOT NULL DEFAULT '0'   ,";
                            else if(equalsIgnoreCase(datatipe,"THREESTATES")) s+="ADD "+sqlName(clean(fields[i]))+"  TINYINT( 1 ) NOT NULL DEFAULT -1   ,";
                            else if(equalsIgnoreCase(datatipe,"LIST")) s+="ADD "+sqlName(clean(fields[i]))+"  VARCHAR( "+sqlLength(clean(len[i]))+" ) NOT NULL DEFAULT ''   ,";
                            else  if( isNumber(clean(len[i]))) s+="ADD "+sqlName(clean(fields[i]))+" "+datatipe+"("+clean(len[i])+") NULL   ,";
                            else s+="ADD "+sqlName(clean(fields[i]))+" "+datatipe+" NULL   ,";
                             datatipe=clean(field_type[i]);
                            
                            
                            // List values are stored only in the descriptor row; the column itself
                            // is a plain VARCHAR.
                            String lv=clean(listvalues[i]);
                            String show_search=clean(showsearch[i]);
                            String show_view=clean(showview[i]);
                            String show_quickform=clean(showquickform[i]);
                            String show_onprintout=clean(showonprintout[i]);
                            // Blank show flags default to "0", matching the page note that 1 shows
                            // the field and 0 hides it.
                            if(isEmpty(show_search)) show_search="0";
                            if(isEmpty(show_view)) show_view="0";
                            if(isEmpty(show_quickform)) show_quickform="0";
                            if(isEmpty(show_onprintout)) show_onprintout="0";
                            datatipe=clean(field_type[i]);
                            // A blank length becomes "NULL", which sqlLength passes through as the
                            // unquoted SQL NULL, so the Length column gets NULL instead of an
                            // empty string.
                            if(isEmpty(clean(len[i])))len[i]="NULL";
                                                     // Example tuple for Age, INT, 11 with only
                                                     // ShowSearch set to 1: ('Age','Age', 'INT', 11 ,
                                                     // '1', '0','0','0', '').
                                                     SQL+="('"+sqlText(fieldname)+"','"+sqlText(clean(fields[i]))+"', '"+sqlText(datatipe)+"', "+sqlLength(clean(len[i]))+" , '"+sqlText(show_search)+"', '"+sqlText(show_view)+"','"+sqlText(show_quickform)+"','"+sqlText(show_onprintout)+"', '"+sqlText(lv)+"') ,";
                        }
                        // Drops the comma left by the last clause or tuple so each statement ends
                        // cleanly.
                        s=trimTrailing(s,',');
                        SQL=trimTrailing(SQL,',');
                    
                        // The single ALTER for all rows runs first; if it throws, no descriptor
                        // rows are inserted.
                        con.executeUpdate(s);
                        idisvalid=con.executeUpdate( SQL);
                         // A zero result from the multi-row INSERT is turned into an error even
                         // though the columns were already added.
                         if(idisvalid==0) raiseError("Could Not Alter Table Reason: "); 
                         
                      //write logs
                       logActivity(request,  session, con, "Added Field(s) to:"+activityname); 
                       session.addMessage( "Specified Fields successfully added");
                   }
                   else raiseError("No Additional Fields Provided");
               }catch(Exception e)
               {
                    // Errors are collected on the session and shown through writeResult; unlike
                    // the delete and getfields branches, no end() call follows here.
                    session.addError( e.getMessage());
              }   
                //respond with form  too
                writeResult(out,  session,con,null);
          }
          
          
          
            action=getParam(request,  "edittablefields");
          if(isNotEmpty( action))
          {
              try
              {
                  String oldfield="";
                  // oldfield[] is the hidden input that editdatasourcefield fills with the same
                  // name as field[], so it keeps the column's name from before the edit.
                  String []oldfields=getParamValues(request,  "oldfield[]");
                  String []fields=getParamValues(request,  "field[]");
                  String []field_type=getParamValues(request,  "field_type[]");
                  String []len=getParamValues(request,  "length[]");
                  String []showsearch=getParamValues(request,  "ShowSearch[]");
                  String []showview=getParamValues(request,  "ShowView[]");
                  String []showquickform=getParamValues(request,  "ShowQuickForm[]");
                  String []showonprintout=getParamValues(request,  "ShowOnPrintOut[]");
                  String []listvalues=getParamValues(request,  "ListValues[]");
                  String fieldname , datatipe;
                  count=arrayLength(fields);
                   if(count>0) 
                   {
                       // One ALTER TABLE holds a CHANGE clause per row, renaming and retyping each
                       // column in a single statement.
                       String s="                ALTER TABLE `"+table_name+"` ";
                      
                        for( int i=0; i<count;i++)
                        {              
                          
                            fieldname=clean(fields[i]);
                            if(equalsIgnoreCase(upper(fieldname),"ID")) continue;//don't add id
                            oldfield=clean(oldfields[i]);
                            datatipe=clean(field_type[i]);
                            if(!isTypeName(datatipe)) raiseError("Invalid Data Type");
                            // Type handling matches the add branch, but each clause names the old
                            // column first. For example, Age renamed to Years as INT 11 gives
                            // "CHANGE `Age` `Years` INT(11) NULL ,".
                            if(equalsIgnoreCase(datatipe,"BOOL")) s+="CHANGE "+sqlName(oldfield)+" "+sqlName(clean(fieldname))+"  TINYINT( 1 ) NOT NULL DEFAULT '0'   ,";
                             else if(equalsIgnoreCase(datatipe,"THREESTATES")) s+="CHANGE "+sqlName(oldfield)+" "+sqlName(clean(fieldname))+"  TINYINT( 1 ) NOT NULL DEFAULT -1   ,";
                             else if(equalsIgnoreCase(datatipe,"LIST")) s+="CHANGE "+sqlName(oldfield)+" "+sqlName(clean(fieldname))+"  VARCHAR( "+sqlLength(clean(len[i]))+" ) NOT NULL DEFAULT ''   ,";
                            else  if( isNumber(clean(len[i]))) s+="CHANGE "+sqlName(oldfield)+" "+sqlName(clean(fieldname))+" "+datatipe+"("+clean(len[i])+") NULL   ,";
                            else s+="CHANGE "+sqlName(oldfield)+" "+sqlName(clean(fieldname))+" "+datatipe+" NULL   ,";
                         }
                         s=trimTrailing(s,',');
                         // Runs before any descriptor update, so if the CHANGE fails, the
                         // descriptor rows keep describing the old columns.
                         con.executeUpdate(s);
                         
                            // The second pass repeats the ID skip so it touches exactly the rows
                            // that the ALTER changed.
                            for( int i=0; i<count;i++)
                            {              
                          
                            fieldname=clean(fields[i]);
                            if(equalsIgnoreCase(upper(fieldname),"ID")) continue;//don't add id
                            oldfield=clean(oldfields[i]);
                             fieldname=replace("_"," ",fieldname); 
                           
                            datatipe=clean(field_type[i]);
                            
                            
                            String lv=clean(listvalues[i]);
                            String show_search=clean(showsearch[i]);
                            String show_view=clean(showview[i]);
                            String show_quickform=clean(showquickform[i]);
                            String show_onprintout=clean(showonprintout[i]);
                            if(isEmpty(show_search)) show_search="0";
                            if(isEmpty(show_view)) show_view="0";
                            if(isEmpty(show_quickform)) show_quickform="0";
                            if(isEmpty(show_onprintout)) show_onprintout="0";
                            
                            // As in the add branch, a blank length is written as SQL NULL through
                            // sqlLength.
                            if(isEmpty(clean(len[i])))len[i]="NULL";
                            
                          //update the field's record
                            String SQL="UPDATE `"+table_fields_name+"` SET "+
                                       "`FieldLabel` = '"+sqlText(fieldname)+"',"+
                                       "`FieldName` = '"+sqlText(clean(fields[i]))+"',"+
                                       "`DataType` = '"+sqlText(datatipe)+"',"+
                                       "`Length` = "+sqlLength(clean(len[i]))+","+
                                       "`ListValues` = '"+sqlText(lv)+"',"+
                                       "`ShowSearch` = '"+sqlText(show_search)+"',"+
                                       "`ShowView` = '"+sqlText(show_view)+"',"+
                                       "`ShowQuickForm` = '"+sqlText(show_quickform)+"',"+
                                       "`ShowOnPrintOut` = '"+sqlText(show_onprintout)+"'"+
                                       " WHERE `FieldName` = '"+sqlText(oldfield)+"' LIMIT 1 " ;
                            
                            // Each row has its own UPDATE, so a failure part way through leaves
                            // earlier rows already updated.
                            con.executeUpdate(SQL);
                            }  
                        
                          
                      //write logs
                       logActivity(request,  session, con, "Updated Field(s) in:"+activityname); 
                       session.addMessage( "Specified Fields successfully updated");
                   }
                   else raiseError("Fields not provided");
               }catch(Exception e)
               {
                    session.addError( e.getMessage());
              }   
                //respond with form  too
                writeResult(out,  session,con,null);
          }
          
          
          
        //update the field order
         action=getParam(request,  "editfieldorder");
          if(isNotEmpty( action))
          {
              try
              {
                           // Moves one descriptor by name; other rows' DisplayOrder values are not
                           // shifted, so equal values can occur.
                           String field3=getParamString(request,  "fieldname");
                            int neworderdisp=getIntParam(request,  "order"); 

                            // neworderdisp comes from getIntParam, so only its integer text
                            // reaches the SQL, inside quotes.
                            String SQL="UPDATE `"+table_fields_name+"` SET "+
                                       "`DisplayOrder` = '"+neworderdisp+"'"+
                                       " WHERE `FieldName` = '"+sqlText(field3)+"' LIMIT 1 " ;
                            
                            con.executeUpdate(SQL);
                           
                   
               }catch(Exception e)
               {
                     session.addError( e.getMessage());
             
              } 
                //respond with form  too   
               writeResult(out,  session,con,null);
          }

          
          action=getParam(request,  "getfields");
          if(isNotEmpty( action))
          {
              // A scriptname parameter replaces src, so the Scriptname element echoes the prefix
              // of the page that asked.
              if(isNotEmpty(  getParam(request,  "scriptname"))) src =getParamText(request,  "scriptname");
              String XML="";
              try
              {
                  // Ascending DisplayOrder sets the order in which fields appear in the returned
                  // XML.
                  String sql="SELECT * FROM `"+table_fields_name+"` order by `DisplayOrder` asc";
                  QueryResult rs= con.executeQuery( sql);

                  XML+="<data><Scriptname>"+src+"</Scriptname>";
                  String len;
                  String datatipe="";
                  while(rs.next())
                  {
                      len="";
                     datatipe=rs.getString("DataType");
                     // A length of 0 or NULL leaves the Length attribute empty.
                     if(rs.getInt("Length")>0) len=rs.getString("Length");
                     // Types are mapped back for the client: BOOL gives bool with no length,
                     // VARCHAR gives STRING and real gives DECIMAL, all upper-cased in Type. For
                     // example, VARCHAR length 30 gives Type="STRING" Length="30", which
                     // editdatasourcefield turns back into VARCHAR.
                     if(equalsIgnoreCase(upper(datatipe),"BOOL")){ datatipe="bool";len="";}
                     if(equalsIgnoreCase(datatipe,"VARCHAR")) datatipe= "STRING";
                     if(equalsIgnoreCase(datatipe,"real"))  datatipe= "DECIMAL";
                     XML+="<Field\n" +
                          "                             Label=\""+rs.getString("FieldLabel")+"\"\n" +
                          "                             Name=\""+rs.getString("FieldName")+"\"\n" +
                          "                             Type=\""+upper(datatipe)+"\"\n" +
                          "                             Length=\""+len+"\"\n" +
                          "                             ShowSearch=\""+rs.getString("ShowSearch")+"\"\n" +
                          "                             ShowView=\""+rs.getString("ShowView")+"\"\n" +
                          "                             ShowQuickForm=\""+rs.getString("ShowQuickForm")+"\"\n" +
                          "                             ShowOnPrintOut=\""+rs.getString("ShowOnPrintOut")+"\"\n" +
                          "                             ListValues=\""+rs.getString("ListValues")+"\"\n" +
                          "                             DisplayOrder=\""+rs.getString("DisplayOrder")+"\"\n" +
                          "                        />";
                    }

                  XML+="</data>";
                  write(out,XML);
              }catch(Exception e)
              {
                    // On failure the errors are written through writeResult in place of the data
                    // element.
                    session.addError( e.getMessage());
                    writeResult(out,  session,con,null);
              }
              // Reached after either the XML or the error output, so the page HTML below is never
              // added to a getfields response.
              end();
          }
        // Without an ending action, the full HTML page is rendered from here: header, title,
        // messages, errors, notes, forms and script.
        writeHeader(request, response,session,con);
        
        
        
        
         write(out," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Manage "+session.getCustomerLabel()+" Additional Information Fields</h1>\n");
         writeMessages(request,response,session);
            writeErrors(request,response,session);
 
        // The notes describe the 1 or 0 values that the show flags in the add and edit branches
        // default to.
        body="                                          <p class=\"center username\">Note:  For a field to appear in search forms enter 1 in the InSearch input-box, else enter 0</p>\n"+
             "                                          <p class=\"center username\">Note:  For a field to appear when ever you view the "+session.getCustomerLabel()+"Table,  enter 1 in the InView input-box, else enter 0</p>\n"+
             "                                          <p class=\"center username\">Note:  For a field to appear in the  Quick-"+session.getCustomerLabel()+"-Registration-Form,  enter 1 in the InQuickForm input-box, else enter 0</p>\n"+
             "                                          <p class=\"center username\">Note:  For a field to appear on transaction printouts,  enter 1 in the OnPrintOuts input-box, else enter 0</p>\n";
        write(out,body);
        // Two forms share one container: the add form posting addfieldstotable, whose rows are
        // appended client-side, and the hidden edit form posting edittablefields, which
        // editdatasourcefield fills and shows. The script tag opened at the end continues in the
        // next writes.
        body="                         \n"+
      "  <div id=\""+src+"datasourceedit\" class=\"datasourcedivs\" >\n"+
                "           \n"+

                    "                  <h3>Existing Fields</h3>\n"+
                    "            \t<div id=\""+src+"exisitngfields\" >\n"+
                    "\n"+
                    "             </div>\n"+
                    "\n"+

             "             <form id=\""+src+"editid\"   responseMode=\"2\" resetHandler=\""+src+"createreset2\"  action=\"Admin_Sett_CustFields.jsp\" method=\"post\" class=\"hideonprint right\" >\n"+
             "\n"+
             "    <input name=\"addfieldstotable\" type=\"hidden\" value=\"1\" />\n"+
             "    <input name=\"Table\" type=\"hidden\" id=\""+src+"tablenameedit\" value=\"Table\" />\n"+
             "    <input id=\""+src+"Description\" value=\"\" name=\"Description\" type=\"hidden\" />\n"+
             "\n"+
             "\n"+
             "    <label>Additional Fields <a href=\"javascript:;\" onclick=\"$('#"+src+"tablefields2').append('<tr> <td><input maxlength=\\'60\\' name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' onblur=\\'"+src+"checkexistingfields(this)\\' /></td> <td>'+"+src+"type+'</td><td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\' size=\\'4\\'  class=\\'datatypelenghtinput\\'  /></td><td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\'  size=\\'4\\' class=\\'listvaluesinput\\'  /></td>  <td ><input name=\\'ShowSearch[]\\' type=\\'text\\' size=\\'1\\' /></td><td ><input name=\\'ShowView[]\\' type=\\'text\\'  size=\\'1\\'  /></td><td ><input name=\\'ShowQuickForm[]\\' type=\\'text\\'  size=\\'1\\'  /></td><td ><input name=\\'ShowOnPrintOut[]\\' type=\\'text\\'  size=\\'1\\'  /></td> <td><span class=\\'link underline redcolor\\' onclick=\\'$(this).parent().parent().remove()\\'><img class=\\'taskicon\\' src=\\'res/images/s_error.png\\' alt=\\'Remove\\' /></span></td> </tr>')\">+ Add field</a></label>\n"+
             "\t<div >\n"+
             "    <table>\n"+
             "    <thead>\n"+
             "    <tr>\n"+
             "    <th>Field Name</th>\n"+
             "    <th>Data Type</th>\n"+
             "    <th>Length</th>\n"+
             "    <th>List Values</th>\n"+

             "    <th title=\"Show In Search Forms\">InSearch</th>\n"+
             "    <th title=\"Show When View the table data\">InViews</th>\n"+
             "    <th title=\"Show In Quick Reqgistration Form\">InQuickForm</th>\n"+
             "    <th title=\"Show On Transaction Printouts\">OnPrintOuts</th>\n"+
             "    <th></th>\n"+
             "    </tr>\n"+
             "    </thead>\n"+
             "    <tbody  id=\""+src+"tablefields2\">\n"+
             "\n"+
             "    </tbody>\n"+
             "    </table>\n"+
             "\n"+
             "    </div>\n"+
             "    <p > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Added Fields\" /></p>\n"+
             "    </form>\n"+
             "\n"+
             "\n"+
             "     <form style=\" display: none;\" id=\""+src+"editfiled\"   responseMode=\"2\" resetHandler=\""+src+"createreset3\"  action=\"Admin_Sett_CustFields.jsp\" method=\"post\" class=\"hideonprint right\" >\n"+
             "\n"+
             "    <input name=\"edittablefields\" type=\"hidden\" value=\"1\" />\n"+
             "    <input name=\"Table\" type=\"hidden\" id=\""+src+"tablenameedit3\" value=\"\" />\n"+
             "    <input id=\""+src+"Description3\" value=\"\" name=\"Description\" type=\"hidden\" />\n"+

             "\t<div >\n"+
             "    <table>\n"+
             "    <thead>\n"+
             "    <tr>\n"+
             "    <th>Field Name</th>\n"+
             "    <th>Data Type</th>\n"+
             "    <th>Length</th>\n"+
             "    <th>List Values</th>\n"+
             "     <th title=\"Show In Search Forms\">InSearch</th>\n"+
             "    <th title=\"Show When View the table data\">InViews</th>\n"+
             "    <th title=\"Show In Quick Reqgistration Form\">InQuickForm</th>\n"+
             "    <th title=\"Show On Transaction Printouts\">OnPrintOuts</th>\n"+
             "    <th></th>\n"+
             "    </tr>\n"+
             "    </thead>\n"+
             "    <tbody  id=\""+src+"tablefields3\">\n"+
             "\n"+
             "    </tbody>\n"+
             "    </table>\n"+
             "           \n"+
             "    </div>\n"+
             "    <p > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Save Edited Field(s)\" /></p>\n"+
             "    </form>\n"+
         "     </div>\n"+
       "\n"+
     "                                \n"+
  "                 \n"+
    "\n"+
    "\n"+
   "     \n"+
    "                     \n"+
    "<script>\n";
        write(out,body); 
        // Writes the existingfields array inside the script tag just opened, before the functions
        // that read it.
        writeExistingFieldList(out, src, con);
        // Defines the type select used by both forms, with names on blur checked against
        // existingfields. lenghtfiled lists the types that unlock the length input, and LIST alone
        // unlocks list values. The reset handlers clear their table and reload the field list
        // through getXML with getfields=1. editdatasourcefield fills one edit row and maps STRING
        // back to VARCHAR, and deldatasourcefield posts deletefield and reads the reply. The last
        // statement loads the field list when the page opens.
        write(out,"    \n"+
"\tvar "+src+"type='<select class=\"valid\"  onchange=\""+src+"defaultdatatpe(this)\" errmsg=\"Select The Fields DataType\" name=\"field_type[]\"> <option value=\"\">Select</option><optgroup label=\"DATE and TIME\"><option value=\"DATE\">Date</option><option value=\"DATETIME\">DateTime</option></optgroup><optgroup label=\"TEXT/STRING\"><option value=\"VARCHAR\" default=\"30\">Text</option><option value=\"TEXT\">Large Text</option><option value=\"LIST\" default=\"30\">List</option></optgroup><optgroup label=\"NUMERIC\"><option value=\"INT\">Integer</option><option value=\"DECIMAL\">Decimal</option></optgroup><optgroup label=\"BOOLEAN\"><option value=\"BOOL\">Boolean(YES/NO)</option><option value=\"THREESTATES\">Three States</option></optgroup></select>';\n"+
        "\n"+
        "function "+src+"checkexistingfields(caller)\n"+
        "{\n"+
        "    if($.inArray($(caller).val(), "+src+"existingfields)!=-1)\n"+
        "        {\n"+
        "            alert(\"Field \"+$(caller).val()+\" already exist in   "+session.getCustomerLabel()+" Main Table\")\n"+
        "            $(caller).val('');\n"+
        "        }\n"+
        "      else\n"+
        "          {\n"+
        "              var sdata=$(caller).val();\n"+
        "           sdata=sdata.ATOZatoz_0to9()\n"+
        "              $(caller).val(sdata);\n"+
        "             // alert(sdata);\n"+
        "          }\n"+
        "      \n"+
        "}\n"+
        "\n"+
        "      "+src+"lenghtfiled=['INT','DECIMAL','VARCHAR','LIST'];\n"+
        "\tfunction "+src+"defaultdatatpe(obj)\n"+
        "\t {\n"+
        "\t//get the child\n"+
        "\tvar data=$(obj.options[obj.selectedIndex]).attr('default');\n"+
        "\tif(data && data!='undefined'); else data=\"\";\n"+
        "             var leninput=$(obj).parent().parent().children('.datatypelenght').eq(0).children('.datatypelenghtinput');\n"+
        "            if(data=='' ) leninput.val(data);\n"+
        "            if(leninput.val()=='' && data!='' ) leninput.val(data);\n"+
        "          var  labea=$(obj.options[obj.selectedIndex]).attr('value');"+
        "            if($.inArray(labea, "+src+"lenghtfiled)!=-1) $(obj).parent().parent().children('td').eq(2).children('input').removeAttr('readonly');"+
        "            else $(obj).parent().parent().children('td').eq(2).children('input').attr('readonly','readonly');"+
        "              if(labea=='LIST') $(obj).parent().parent().children('td').eq(3).children('input').removeAttr('readonly');"+
        "              else $(obj).parent().parent().children('td').eq(3).children('input').attr('readonly','readonly');"+
        "            \n"+
        "\t // alert(data);\n"+
        "\t }\n"+
        "\t\n"+
        "          function "+src+"createreset2()\n"+
       "\t {\n"+
     "\n"+
    "\n"+
    "                $('#"+src+"tablefields2').empty();\n"+
    "                  "+src+"loadtablestructure();\n"+
    "\n"+
     "\n"+
       "\n"+
     "\n"+
         "\t }\n"+
     "         function "+src+"createreset3()\n"+
    "\t {\n"+

  "\n"+
  "\n"+
 "                $('#"+src+"tablefields3').empty();\n"+
"                  "+src+"loadtablestructure();\n"+
  "\n"+
 "                $('#"+src+"editid').show();\n"+
 "             //show edit form\n"+
 "            $('#"+src+"editfiled').hide();\n"+
"\n"+

"\n"+
         "\t }\n"+
     "\n"+
"\n"+
     "\n"+
     "\n"+
      "         function "+src+"loadtablestructure()\n"+
     "       {\n"+
                "                  getXML(\"#"+src+"exisitngfields\",\"Admin_Sett_CustFields.jsp?getfields=1&save=1&scriptname="+src+"\"\n"+
                "       ,\"Admin_Sett_CustFields.xsl\");\n"+
     
    "\n"+
    "       }\n"+
              "\n"+
              "\n"+
               "         function "+src+"editdatasourcefield(field,type,len,listvalues,showsearch,showview,showquickform,showonprintout)\n"+
              "         {//hide adfield form\n"+
              "           $('#"+src+"editid').hide();\n"+
              "             //show edit form\n"+
     "            $('#"+src+"editfiled').show();\n"+
      "\n"+
      "            //$(this).parent().parent().remove();\n"+
     "\n"+
   "             //update form\n"+
       "              //\""+src+"tablenameedit3\"\n"+
        "               // \""+src+"Description3\"\n"+
        "               tablrow=$('<tr> <td><input name=\\'oldfield[]\\'  type=\\'hidden\\' /><input  name=\\'field[]\\' class=\\'valid\\' errmsg=\\'Enter A field name\\'  type=\\'text\\' maxlength=\\'60\\' onblur=\\'"+src+"checkexistingfields(this)\\' /></td> <td>'+"+src+"type+'</td><td class=\\'datatypelenght\\'><input name=\\'length[]\\' type=\\'text\\' size=\\'4\\' class=\\'datatypelenghtinput\\'  /></td><td class=\\'listvalues\\'><input name=\\'ListValues[]\\' type=\\'text\\'  size=\\'4\\' class=\\'listvaluesinput\\'  /></td> <td ><input name=\\'ShowSearch[]\\' type=\\'text\\' size=\\'1\\' /></td><td ><input name=\\'ShowView[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'ShowQuickForm[]\\' type=\\'text\\' size=\\'1\\'   /></td><td ><input name=\\'ShowOnPrintOut[]\\' type=\\'text\\' size=\\'1\\'   /></td>  </tr>');\n"+
              "                $('#"+src+"tablefields3').append(tablrow);\n"+
             "             //inputs=$('input','#"+src+"tablefields3');\n"+
              "             inputs=$('input',tablrow);\n"+
           "            // alert(inputs.size());\n"+
            "             $(inputs[0]).val(field);\n"+
             "             $(inputs[1]).val(field);\n"+
             "             $(inputs[2]).val(len);\n"+
             "             $(inputs[3]).val(listvalues);\n"+
             "             $(inputs[4]).val(showsearch);\n"+
             "             $(inputs[5]).val(showview);\n"+
             "             $(inputs[6]).val(showquickform);\n"+
             "             $(inputs[7]).val(showonprintout);\n"+
           "             // inputs=$('select','#"+src+"tablefields3').eq(0);\n"+
            "              inputs=$('select',tablrow).eq(0);\n"+
             "              if(type=='STRING') type='VARCHAR';\n"+
            "              inputs.val(type);\n"+
            "              inputs.change();\n"+
            "\n"+
  "         }\n"+
  "\n"+
  "     function "+src+"deldatasourcefield(field,type,len)\n"+
  "     {\n"+
            "            if(confirm('Are you sure you want to delete the Field Coloum: '+field+' ? \\nthis will delete the entire data in that coloum for all records in the table'))\n"+
            "            {\n"+

               "                $('.Button',$('#"+src+"datasourceview')).each(function(){this.disabled=true;});\n"+
               "        \t $('a',$('#"+src+"datasourceview')).each(function (){$(this).hide()});\n"+
               "\n"+
               "                 obj={\n"+
               "\t\tField:field,\n"+
               "                save:1,\n"+
               "                deletefield:'1'\n"+
               "                 }\n"+
               "                $.post('Admin_Sett_CustFields.jsp', obj,\n"+
               "                          function(data)\n"+
               "                          {\n"+

               "\n"+
               "                                //enable buttons controls\n"+
               "                                $('.Button' ,$('#"+src+"datasourceview')).each(function (){this.disabled=false;});\n"+
               "                                $('a',$('#"+src+"datasourceview')).each(function (){$(this).show()});\n"+
               "                                running=false;\n"+
               "\n"+
               "                                //alert(data);\n"+
               "                                var root = data.getElementsByTagName('reply').item(0);\n"+
               "                                //OrgDetails\n"+
               "                                if(root!=null)\n"+
               "                                {\n"+
               "\n"+
               "                                        status=root.getAttribute('Status');\n"+
               "                                        if(status!=\"1\")\n"+
               "                                        {\n"+
               "                                              showError($$('"+src+"datasourceview'),root.getAttribute('Error'));\n"+
               "                                               if(status==-1) relogin();\n"+
               "                                                return;\n"+
               "                                        }\n"+
               "                                        alert('Specified Coloum  Deleted');\n"+
               "\n"+
               "                                        "+src+"loadtablestructure();\n"+
               "\n"+
               "\n"+
               "                                }\n"+
               "                                else {showErrorAlert(\"Error Occured Accessing The Server\")}\n"+
       "                    },\"xml\"\n"+
"\n"+
    "                  );\n"+
      "            }\n"+
     "     }\n"+
    "     \n"+
       
 "        "+src+"loadtablestructure();\n"+
 "\n"+
   
"\n"+
    "    </script>\n");
        // Closes the page after the script tag is complete.
        writeFooter(request,response,session,con);
    }

    
    //write the existing column names of the customers table as a script array
     public void writeExistingFieldList(PrintWriter out, String src, DatabaseConnection con)
     {
         // Any failure, checked or not, is thrown again unchanged through rethrowUnchecked.
         try {
             // Declares the array and seeds it with __ID before the real column names are pushed.
             b_writeHead(out, src);

             //get the field names
             QueryResult rs = con.executeQuery("SELECT * FROM " + customersTable + " limit 0,1");
             // The column list is read from the result metadata, so it comes from the table's
             // columns, not from any row's values.
             ResultSetMetaData rsmd = rs.getMetaData();
             int colnum = rsmd.getColumnCount();
             // JDBC column indexes start at 1, hence the inclusive upper bound.
             for (int i = 1; i <= colnum; i++) {
                 String colname = rsmd.getColumnName(i);
                 // Each name goes inside single quotes in a script array, so the client check
                 // blanks a typed name that matches any customers table column.
                 write(out, src + "existingfields.push('" + colname + "');\n");

             }
         }
         catch (Throwable thrown) {
             throw rethrowUnchecked(thrown);
         }

     }

    // Emits the opening of the existingfields array that writeExistingFieldList then fills with
    // push calls.
    private void b_writeHead(PrintWriter out, String src) {
        write(out, "    var " + src + "existingfields=[];\n"
                + "    " + src + "existingfields.push('__ID');//ID\n"
                + "     \n");
    }

    // Wraps a name in backticks and doubles any backtick inside it, so `a` followed by b becomes
    // `a``b`; a null name becomes the text null.
    private static String sqlName(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    // Doubles backslashes and single quotes for use inside a quoted SQL literal, so O'Brien\
    // becomes O''Brien\\; a null value becomes the text null.
    private static String sqlText(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    // Returns the length unchanged when isNumber accepts it, otherwise the unquoted word NULL, so
    // 30 stays 30 and an empty or non-numeric entry yields NULL.
    private String sqlLength(String len) {
        return isNumber(len) ? len : "NULL";
    }

    // True only for a non-null string of one or more ASCII letters, so VARCHAR passes while an
    // empty string, INT(11) or TINY INT fail.
    private static boolean isTypeName(String type) {
        return type != null && type.matches("[A-Za-z]+");
    }

    // Returns a fixed descriptive string for the servlet container.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_Sett_Pref";
    }

    // Throws the given throwable as is: the unchecked cast to T lets a checked exception escape
    // without being declared or wrapped. The RuntimeException return type lets callers write throw
    // rethrowUnchecked(...), and the method never returns normally.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
