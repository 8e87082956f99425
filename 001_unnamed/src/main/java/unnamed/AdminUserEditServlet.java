/*
 * Builds the form for editing one user account; the form posts to Admin_UserEditexec.jsp. The user
 * is found by the ID query parameter, or by SUID if ID is empty. Without privilege 20, the lookup
 * is limited to users at the caller's location. The form holds a form token, the read-only UID, an
 * Enabled checkbox and a staff picker. It also holds optional access time and day inputs, plus a
 * hidden Access field that the predefined-privilege select and the privilege popup write into. The
 * popup is drawn while connected to the admin database, and the connection then returns to the
 * client database.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserEdit", urlPatterns = {"/Admin_UserEdit", "/Admin_UserEdit.jsp", "/Admin_UserEdit.php"})
public class AdminUserEditServlet extends BaseServlet {
    
    @Override
    @lombok.SneakyThrows
    public void process(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String txt="";
        // The prefix makes element IDs and script function names unique on the page, e.g. prefix +
        // "AccessDays".
        String prefix = getPagePrefix(request);
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        verifySession(request, response, session, db);

        if ( ! checkPrivilege(request,response,session,db,"20",false))  {
                // without privilege 20, privilege 22 is required
                checkPrivilege(request, response, session, db, "22", true);
        }
        // Falls back to SUID, the name the form below uses to post the user ID.
        String ID=getQueryParam(request, "ID");
        if(isEmpty(ID))
         ID=getParam(request, "SUID");
        Map ff=new HashMap();
        if(notEmpty(ID))
            ff.put("UID", escapeQuotes(ID));
        // Adding LocationID means a user outside the caller's location is not matched, so it falls
        // into the not-found branch below.
        if(!session.hasPrivilege("20"))
        ff.put("LocationID", "" + session.getLocationId());  
        String sql="SELECT "+SqlBuilder.userSelect(ff);
        QueryResult qr=db.query(sql);
        qr.next();
        if(isEmpty(qr.getString("ID"))){
            session.setError("" + session.getUserLabel() + " Record Not Found, Or you cannot edit this "+session.getUserLabel()+"s Record");
            showError(request, response, session);
            // The result is closed before stop() on the not-found path.
            qr.close();
            stop();
        }
      
       
        //uheader
        writeHeader(request, response, session, db);
        print(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Edit System "+session.getUserLabel()+"</h1>\n");

       //inperrordiv   
       writeErrorDiv(request, response, session);
      
       writeInfoDiv(request, response, session);
      
        print(out, "                        \n"
                + "                        \n"
                + "                  <form method=\"post\" responseMode=\"1\"   style=\"text-align:right\" action=\"Admin_UserEditexec.jsp\"   >\n"
                + "\n"
                + "                     \n");
     
        writeFormToken(request,response);

        print(out, "\n                                \n"
                + "                        <label>  " + session.getUserLabel() + " ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + qr.getString("UID") + "\" id=\"SUID\" />             </label>\n"
                + "                                 <p>Enabled:<input name=\"Enabled\" type=\"checkbox\" value=\"1\"");
        // The checkbox posts 1 when ticked; when unticked, nothing is sent and the exec servlet
        // stores "0".
        if(qr.getByte("Enabled")==1)
        print(out, " checked ");
        print(out,"     /> </p>\n" +
             "                 <label>"+session.getStaffLabel()+"ID:"+
             "  <input value=\""+qr.getString("StaffID")+"\" class=\"valid PopupControl\" errmsg=\"Select The "+session.getStaffLabel()+" by clicking on the select button\" name=\"StaffID\"  popupclass=\"staffpicker\" setaltdata=\"1\" altdata=\"#"+prefix+"staffinfo\"  type=\"text\" id=\""+prefix+"StaffID\"  readonly=\"readonly\"/> \n"+
            "<br/>\n" +
            "      <span id=\""+prefix+"staffinfo\">"+escapeXml(qr.getString("Title"))+" "+escapeXml(qr.getString("FirstName"))+" "+escapeXml(qr.getString("LastName"))+"<br/>\n" +
            qr.getString("Designation") +"<br/>\n"+
            qr.getString("Depts")+" "+session.getDeptLabel()+"</span>\n" +
            "</label>\n");
                 if (session.getSettingInt("TimeRestrictedAccess")==1) {             
                print(out, "<br/><p>System Access Time: FROM ");
                // Stored start and end times are passed through formatTime to prefill the pickers.
                writeTimePicker(request,response, "AccessStartTime",formatTime(qr.getString("AccessStartTime")),"");
                print(out, " TO ");
                writeTimePicker(request,response, "AccessEndTime",formatTime(qr.getString("AccessEndTime")),"");
                print(out, "</p>");
             // chk is indexed 0 for Monday through 6 for Sunday; a stored "0,4" marks the Monday
             // and Friday boxes checked.
             String chk[]={"","","","","","",""};
                String accessDays=qr.getString("AccessDays");
                if(accessDays != null && !accessDays.isEmpty()){
                String _temp[]=accessDays.split(",");
               for(String day : _temp)
                chk[parseIntSafe(day)]="checked";
                }
                // The day checkboxes have no name, so only the hidden AccessDays field is posted.
                // On every change, the script rebuilds it from the ticked boxes under the same
                // parent, e.g. ticking Monday and Friday gives "0,4".
                print(out,"<br/><p>System Access Days: <br/>"+
                        "Mondays<input onchange='"+prefix+"AccessDays_changed(this)' class='acd_c' type='checkbox' "+chk[0]+" value='0'><br/>"
                    +"Tuesdays<input onchange='"+prefix+"AccessDays_changed(this)' class='acd_c' type='checkbox' "+chk[1]+" value='1'><br/>"
                    +"Wednessdays<input onchange='"+prefix+"AccessDays_changed(this)' class='acd_c' type='checkbox' "+chk[2]+" value='2'><br/>"
                    +"Thursdays<input onchange='"+prefix+"AccessDays_changed(this)' class='acd_c' type='checkbox' "+chk[3]+" value='3'><br/>"
                    +"Fridays<input onchange='"+prefix+"AccessDays_changed(this)' class='acd_c' type='checkbox' "+chk[4]+" value='4'><br/>"
                    +"Saturdays<input onchange='"+prefix+"AccessDays_changed(this)' class='acd_c' type='checkbox' "+chk[5]+" value='5'><br/>"
                    +"Sundays<input onchange='"+prefix+"AccessDays_changed(this)' class='acd_c' type='checkbox' "+chk[6]+" value='6'><br/>"
                    + "<input id='"+prefix+"AccessDays' name=\"AccessDays\" type='hidden' value=\"" +qr.getString("AccessDays")+ "\" />"
                    + "<script> function "+prefix+"AccessDays_changed(caller){var accessdata=''; $('.acd_c:checked',$(caller).parent()).each(function(){ if(accessdata=='') accessdata=this.value; else accessdata+=','+this.value;  }); $$('"+prefix+"AccessDays').value=accessdata;}</script>"
                    +"</p>");
              }
         // The hidden Access field starts with the user's current privileges. Choosing a
         // predefined set calls denyall('acc'), copies the option's code attribute into Access,
         // and reruns init.
         print(out, "        \t\n"
                +"                <input name=\"Access\" id=\""+prefix+"Access\"  type=\"hidden\" value=\""+ qr.getString("Access")+ "\"/>'\n"
                + "              <label>You may select Pre-Defined Privileges:\n"
                + "                            <select name=\"PreDefinedPriv\" onchange=\"" + prefix + "denyall('acc');$$('" + prefix + "Access').value=getcomboattr(this,'code');" + prefix + "init();\" >\n"
                + "                        <option value=\"0\" code=\"\">Select</option>\n"
                + "                        <option value=\"0\" code=\"\">No Privilege</option>\n");

        // Lists the caller's own predefined sets plus the user's current group by ID, so the
        // current group appears even when it belongs to someone else; it is marked selected.
        QueryResult rs = db.query("SELECT * FROM `prepriv` where `UserID`=" + session.getUserId() + " or `ID`=" + qr.getString("AccessGroupID"));
        while (rs.next()) {
            String selected="";
            if(qr.getInt("AccessGroupID")==rs.getInt("ID"))
                selected="selected";
            print(out, "<option "+selected+" code=\"" + rs.getString("Modules") + "\" value=\"" + rs.getString("ID") + "\" >" + rs.getString("Description") + "</option>");
        }
        rs.close();
          print(out, "                     </select>\n"
                  +"                      </label>\n                     <div class=\"scrolldiv\" id=\""+prefix+"garntedpri\">\n"
                  + "<h2 class=\"header left\">Granted Privileges</h2>");
             // PrivilegeRenderer reads its tables from the admin database, and the client database
             // is restored immediately afterwards.
             db.useDatabase(session.adminDbName);
           PrivilegeRenderer.writeAccessPopup(out, session,prefix,db);
         db.useDatabase(session.clientDbName);
        print(out,"                  </div>\n"
                + "                        \n"
                + "              <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");

        qr.close();

        writeFooter(request, response,session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserEdit";
    }

}
