/*
 * Serves a per-user settings page. On a request with a "save" parameter, it first checks the form
 * token. It then rewrites the current user's row in `users_cust` from the submitted fields,
 * replaces that user's rows in the two notification subscription tables, and queues a success or
 * error message. After that, on every request, it reads the user's row back and renders a tabbed
 * form pre-filled from it, so a save is reflected in the form drawn by the same request. The
 * dashboard, daily report and notification option lists are read with the shared connection
 * switched to the admin database, and each is switched back to the client database afterwards.
 * Only rows whose MID passes `containsCsv` against the session's access string are offered.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns map to this servlet; the form rendered below posts back to the `.jsp` one.
 */
@WebServlet(name = "User_Settings_Edit", urlPatterns = {"/User_Settings_Edit", "/User_Settings_Edit.jsp","/User_Settings_Edit.php"})
public class UserSettingsEditServlet extends BaseServlet {
    
    
         // Runs the optional save phase and then the render phase for the user given by
         // `LSession.getUserId()`; `conn` is shared by both phases, and its selected database is
         // toggled between `LSession.adminDbName` and `LSession.clientDbName` while rendering.
         @Override
         public void processRequest(HttpServletRequest request, HttpServletResponse response,  DatabaseConnection conn,UserSession LSession)
            throws ServletException, IOException {
        String newLink = "";
        // The prefix is prepended to every generated tab id and anchor, and the closing script
        // looks up the tab container by the same prefixed id.
        String elementsprefix=getElementsPrefix(request);  PrintWriter out = response.getWriter();         
         initPage(request, response);
// Called before the save branch, so whatever it enforces applies to the update as well as to the
// page.
checkAccess(request, response,LSession,conn);
 String task=getParam(request,"save");
// Without a "save" value accepted by `hasValue`, the whole write phase and its message output are
// skipped and only the form is drawn.
if(hasValue(task)){
        try{
            
            // The token checked here is the one `writeFormToken` places inside the form further
            // down; it is checked before any field is read.
            checkFormToken(request, response); 
            String WareHouseID= getSafeParam(request,"WareHouseID");
            String UserPrintLayout=getSafeParam(request,"UserPrintLayout");
            String UserPrintLayout2=getSafeParam(request,"UserPrintLayout2");
            String Color=getSafeParam(request,"Color");
            String UITheme=getSafeParam(request,"UITheme");
            
            String ShowAllMenu=getSafeParam(request,"ShowAllMenu");
            String AutoLoad=getSafeParam(request,"AutoLoad");
            String UInterface=getSafeParam(request,"UInterface");
            String DashBoardGadgets="''";
            if(arrayLength(getParams(request,"DashBoardGadgets[]"))>0)DashBoardGadgets="'"+escape(join(",", getParams(request,"DashBoardGadgets[]")))+"'";
            String DailyReportItems="''";
            if(arrayLength(getParams(request,"DailyReportItems[]"))>0)DailyReportItems="'"+escape(join(",", getParams(request,"DailyReportItems[]")))+"'";
            String NotificationAllowed="0";
            String NotificationTone=getSafeParam(request,"NotificationTone");
            String NotificationItems="''";
            if(arrayLength(getParams(request,"NotificationItems[]"))>0){
               NotificationItems="'"+escape(join(",", getParams(request,"NotificationItems[]")))+"'";
               NotificationAllowed="1";}
            String NotificationSMSs="''";
            if(arrayLength(getParams(request,"NotificationSMSs[]"))>0)NotificationSMSs="'"+escape(join(",", getParams(request,"NotificationSMSs[]")))+"'";
            String MaxLoadRecords=getSafeParam(request,"MaxLoadRecords"); 
            String UMailUserName=getSafeParam(request,"UMailUserName"); 
            String UMailPassword=getSafeParam(request,"UMailPassword"); 
            String ShowSignature=getSafeParam(request,"ShowSignature"); 
            String Signature=getSafeParam(request,"Signature"); 
          
            // `QUERYFULL` holds the statement head, while `QUERY` accumulates "column= 'value',"
            // fragments that are joined to it once the trailing comma is trimmed.
            String QUERYFULL="update `users_cust`  set";
            String QUERY="";
            // Columns in this group are written only when their field is non-empty. A blank field,
            // such as the password box, which is always rendered empty, keeps the stored value.
            if(notEmpty(Color))QUERY+=" `Color`= '"+Color+"',";
            if(notEmpty(UITheme))QUERY+=" `UITheme`= '"+UITheme+"',";
            if(notEmpty(ShowAllMenu))QUERY+=" `ShowAllMenu`= '"+ShowAllMenu+"',"; 
            if(notEmpty(MaxLoadRecords))QUERY+=" `MaxLoadRecords`= '"+MaxLoadRecords+"',";
            if(notEmpty(UInterface))QUERY+=" `UInterface`= '"+UInterface+"',";
            if(notEmpty(UMailUserName))QUERY+=" `UMailUserName`= '"+UMailUserName+"',";
            if(notEmpty(UMailPassword))QUERY+=" `UMailPassword`= '"+UMailPassword+"',";
            if(notEmpty(ShowSignature))QUERY+=" `ShowSignature`= '"+ShowSignature+"',";
            if(notEmpty(Signature))QUERY+=" `Signature`= '"+Signature+"',";
           
            
             // From here on, columns are written on every save with whatever the request supplied,
             // so a missing field overwrites the stored value rather than keeping it.
             QUERY+=" `AutoLoad`= '"+AutoLoad+"',";
            QUERY+=" `DashBoardGadgets`= "+DashBoardGadgets+",";
            QUERY+=" `DailyReportItems`= "+DailyReportItems+",";
            QUERY+=" `NotificationItems`= "+NotificationItems+",";
            QUERY+=" `NotificationAllowed`= '"+NotificationAllowed+"',";
            QUERY+=" `NotificationSMSs`= "+NotificationSMSs+",";
            QUERY+=" `NotificationTone`= '"+NotificationTone+"',"; 
            // Conditional because the `WareHouseID` select is rendered only when the location and
            // permission test further down passes.
            if(notEmpty(WareHouseID))QUERY+=" `WareHouseID`= '"+WareHouseID+"',"; 
            QUERY+=" `UserPrintLayout`= '"+UserPrintLayout+"',";
            QUERY+=" `UserPrintLayout2`= '"+UserPrintLayout2+"',";
            if(notEmpty(QUERY))QUERY=trimTrailing(QUERY,',');
            if(notEmpty(QUERY)){
                // The WHERE clause limits the update to the session user's own row.
                QUERYFULL+=QUERY+"  where `ID`='"+LSession.getUserId()+"'";
                conn.executeUpdate(QUERYFULL);  
            }
            String chks=""; 
            // Subscriptions are replaced, not merged: every existing row for the user is deleted
            // first, so a save with no event boxes ticked leaves the user with none.
            conn.executeUpdate("delete from `notifiableevents_subscription` where `UserID`="+LSession.getUserId());
            String[] Notification=getParams(request,"NotificationItems[]");
            if(Notification!=null&&Notification.length>0){
                int Notificationlen=Notification.length;
                // Builds one multi-row INSERT; for user 12 with ids "4" and "9" it ends as "...
                // VALUES (12,4),(12,9)" after the trailing comma is trimmed.
                chks="insert into `notifiableevents_subscription`(`UserID`,`EventID`) VALUES "; 
                // Stays false when every submitted id is skipped, which prevents executing an
                // INSERT that has no value tuples.
                boolean anyValid=false;
                
                for(int loo=0;loo<Notificationlen;loo++){
                     
                    String ITs = Notification[loo];  
                    // event ids are numeric; anything else is kept out of the SQL
                    if(ITs==null||!ITs.matches("\\d+"))continue;
                    chks+="("+LSession.getUserId()+","+ITs+"),";
                    anyValid=true;
                    
                }      
                if(anyValid)conn.executeUpdate(trimTrailing(chks,','));
            }

            // Same delete-then-insert replacement as above, applied to the SMS subscription table
            // and fed from the `NotificationSMSs[]` boxes.
            conn.executeUpdate("delete from `notifiableevents_sms` where `UserID`="+LSession.getUserId());
            
            String[] NotificationSM=getParams(request,"NotificationSMSs[]");
            if(NotificationSM!=null&&NotificationSM.length>0){
                int Notificationlen=NotificationSM.length;
                chks="insert into `notifiableevents_sms`(`UserID`,`EventID`) VALUES "; 
                boolean anyValid=false;
                
                for(int loo=0;loo<Notificationlen;loo++){
                     
                    String ITs = NotificationSM[loo];  
                    // event ids are numeric; anything else is kept out of the SQL
                    if(ITs==null||!ITs.matches("\\d+"))continue;
                    chks+="("+LSession.getUserId()+","+ITs+"),";
                    anyValid=true;
                    
                }      
                if(anyValid)conn.executeUpdate(trimTrailing(chks,','));
            }

            // Reached only if every write above succeeded; an exception from any of them jumps to
            // the catch, so neither the include nor the success message happens.
            includePage(request,response,conn,"/User_Settings_Aply.jsp");
            LSession.addSuccessMessage("User Settngs successfully Saved <br/> ");
        }  catch (Exception se) {LSession.addErrorMessage(se.getMessage());  }  
        // Emits the messages queued during the save; this output happens only on the save path.
        writeMessages(out,LSession,conn,null); 
}
            // Read after the save phase so the form shows what was just stored. `next()` positions
            // on the single row that all later `UserSettings` getters read, and the result is
            // released only at the end of rendering.
            QueryResult UserSettings = conn.executeQuery("SELECT * FROM `users_cust`   where `ID`='"+LSession.getUserId()+"' limit 1");
            UserSettings.next();
        writePageHeader(request,response,LSession,conn);
// The company-name prefix sits in a span hidden when printing.
write(out,"  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">"+LSession.getCompanyName()+":::</span>Edit Personal Settings</h1>\n");
writeToolbar(request,response,LSession);
writeNotices(request,response,LSession);
write(out,"                   <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"User_Settings_Edit.jsp\"   >\n \n" +
"                    \n");
 writeFormToken(request,response);

// Each anchor points to a panel id written further down (tab1, tab2, tab4, tab5, tab6). The
// daily-report tab header gets class "hide" when the session's mail daily report flag is 0, but
// its panel is still rendered and its checkboxes are still submitted.
write(out,"<div id=\""+elementsprefix+"tabul\" class=\"customspanlabels\">" +
"<ul  style=\"height: 30px;\">" +
"<li><a href=\"#"+elementsprefix+"tab1\"><span>General</span></a></li> " +
"<li><a href=\"#"+elementsprefix+"tab2\"><span>AutoLoaded Modules</span></a></li>" +
"<li><a href=\"#"+elementsprefix+"tab4\"><span>DashBoard Gadgets</span></a></li>" +
"<li class='"+(LSession.getMailDailyReportEnabled()==0?"hide":"")+"'><a href=\"#"+elementsprefix+"tab5\"><span>Daily report(email) Gadgets</span></a></li>" +
"<li><a href=\"#"+elementsprefix+"tab6\"><span>Notifications</span></a></li>" +
"</ul> ");


write(out,"     <div id=\""+elementsprefix+"tab1\">\n");
 
        
            // The warehouse picker appears only when the session has a non-zero location and holds
            // both permission "12" and permission "53"; otherwise no `WareHouseID` is posted and
            // the save leaves that column alone.
            if(LSession.getLocationId()!=0&&LSession.hasPermission("12")&& LSession.hasPermission("53")){

write(out,"                  <br/>\n" +
"<label>Preferred Default "+LSession.getWarehouseLabel()+" For Writting "+LSession.getSalesLabel()+":<select name=\"WareHouseID\" >" +
" <option value='0'>Any</option>");
String pickWITQUERY="";
pickWITQUERY="SELECT * FROM `warehouses` where `Enabled`=1 and  `LocationID`='"+LSession.getLocationId()+"' ";
// With `UsersAttachedToWareHouse` at 1, only warehouses whose comma list `UserIDS` names this user
// are listed. Wrapping both ends in commas makes the match whole-id: "3,14" becomes ",3,14,",
// which matches ",14," but not ",4,".
if(LSession.getIntSetting("UsersAttachedToWareHouse")==1) pickWITQUERY+=" and concat(',',`warehouses`.`UserIDS`,',') like '%,"+LSession.getUserId()+",%'";
QueryResult pickWITRS=conn.executeQuery(pickWITQUERY);
String WITSelected="";
while(pickWITRS.next()){
     // Reset for each row so that only the row matching the session's `WareHouseID` setting
     // carries "selected".
     WITSelected="";
    // The preselection comes from the session setting, not from the `users_cust` row read above.
    if(LSession.getIntSetting("WareHouseID")==pickWITRS.getInt("ID")) WITSelected="selected"; 
 write(out,"<option value='"+pickWITRS.getString("ID")+"' "+WITSelected+">"+pickWITRS.getString("Name")+"</option>");   }
 pickWITRS.release();
            write(out,"</select>   </label>\n");
            }
            
            
            write(out,"" +
"                <label>Preferred "+LSession.getSalesLabel()+"/"+LSession.getQuotationLabel()+" Print-out Type <select name=\"UserPrintLayout\"  >\n" +
"                  <option value=\"-1\" "); 
          // Each print-layout option is marked selected when the stored `UserPrintLayout` string
          // equals its value (-1, 0 or 1); the second select below does the same with
          // `UserPrintLayout2`.
          if(valueEquals(UserSettings.getString("UserPrintLayout"),"-1"))   write(out," selected");
 write(out," >Dafault</option>\n" +
"                 <option value=\"0\""); 
          if(valueEquals(UserSettings.getString("UserPrintLayout"),"0"))   write(out," selected");
 write(out," >Common Office Printer (A4 , Legal etc)</option>\n" +
"                  <option value=\"1\" "); 
          if(valueEquals(UserSettings.getString("UserPrintLayout"),"1"))   write(out," selected");
 write(out," >POS Printer/Line Printer</option>\n" +
"               </select> </label>\n                " +
"<label>Preferred Receipts/Journals Print-out Type <select name=\"UserPrintLayout2\"  >\n" +
"                  <option value=\"-1\" "); 
          if(valueEquals(UserSettings.getString("UserPrintLayout2"),"-1"))   write(out," selected");
 write(out," >Default</option>\n" +
"                 <option value=\"0\""); 
          if(valueEquals(UserSettings.getString("UserPrintLayout2"),"0"))   write(out," selected");
 write(out," >Common Office Printer (A4 , Legal etc)</option>\n" +
"                  <option value=\"1\" "); 
          if(valueEquals(UserSettings.getString("UserPrintLayout2"),"1"))   write(out," selected");
 write(out," >POS Printer/Line Printer</option>\n" +
"               </select> </label>\n " +
""); 
// Starts from the stored colour; on change, the handler writes a style block into the `#loading`
// element that recolours headings, borders and backgrounds as a live preview before saving.
write(out,"<p>Interface Color: \n<input name=\"Color\" type=\"color\" id=\"colorSelectorscontrol\" onchange=\"$('#loading').html('<style>h4,h1,.Left li.GroupTitle ,.username, .name,.redcolor ,.floater{color: '+this.value+';}.InfoMessage,.img ,.dashbcomp,#imageview {border-color:'+this.value+';}.blackout,#Menu li.HasSubMenu  ,.dateControl,.dashheader,.opt,.title-bar{ background-color: '+this.value+'; }#Menu  li .spacer{border-top-color:'+this.value+';}</style>')\" value=\""+UserSettings.getString("Color")+"\"/>");
write(out,"" +
"                 </p>\n"  
+"               \n"+" \n"+" <label>Jquery UI Theme:<span id=\""+elementsprefix+"UITheme\" ></span>"); 
// The selected theme is taken from the session, not from the `users_cust` row, and is compared by
// exact string equality with each option value.
String UITheme=LSession.getUiTheme();
write(out, "<select name=\"UITheme\" ><option value=\"black-tie\" "); if(UITheme.equals("black-tie")) write(out," selected");  write(out, " >Black Tie</option><option value=\"blitzer\" "); if(UITheme.equals("blitzer")) write(out," selected");  write(out, " >Blitzer</option><option value=\"cupertino\" "); if(UITheme.equals("cupertino")) write(out," selected");  write(out, " >Cupertino</option><option value=\"dark-hive\" "); if(UITheme.equals("dark-hive")) write(out," selected");  write(out, " >Dark Hive</option><option value=\"dot-luv\" "); if(UITheme.equals("dot-luv")) write(out," selected");  write(out, " >Dot Luv</option><option value=\"eggplant\" "); if(UITheme.equals("eggplant")) write(out," selected");  write(out, " >Eggplant</option><option value=\"excite-bike\" "); if(UITheme.equals("excite-bike")) write(out," selected");  write(out, " >Excite Bike</option><option value=\"flick\" "); if(UITheme.equals("flick")) write(out," selected");  write(out, " >Flick</option><option value=\"hot-sneaks\" "); if(UITheme.equals("hot-sneaks")) write(out," selected");  write(out, " >Hot Sneaks</option><option value=\"humanity\" "); if(UITheme.equals("humanity")) write(out," selected");  write(out, " >Humanity</option><option value=\"le-frog\" "); if(UITheme.equals("le-frog")) write(out," selected");  write(out, " >Le Frog</option><option value=\"mint-choc\" "); if(UITheme.equals("mint-choc")) write(out," selected");  write(out, " >Mint Chocolate</option><option value=\"overcast\" "); if(UITheme.equals("overcast")) write(out," selected");  write(out, " >Overcast</option><option value=\"pepper-grinder\" "); if(UITheme.equals("pepper-grinder")) write(out," selected");  write(out, " >Peper Grinder</option><option value=\"redmond\" "); if(UITheme.equals("redmond")) write(out," selected");  write(out, " >Redmond</option><option value=\"smoothness\" "); if(UITheme.equals("smoothness")) write(out," selected");  write(out, " >Smoothness</option><option value=\"south-street\" "); if(UITheme.equals("south-street")) write(out," selected");  write(out, " >South Street</option><option value=\"start\" "); if(UITheme.equals("start")) write(out," selected");  write(out, " >Start</option><option value=\"sunny\" "); if(UITheme.equals("sunny")) write(out," selected");  write(out, " >Sunny</option><option value=\"swanky purse\" "); if(UITheme.equals("swanky purse")) write(out," selected");  write(out, " >Swanky Purse</option><option value=\"trontastic\" "); if(UITheme.equals("trontastic")) write(out," selected");  write(out, " >Trontastic</option><option value=\"ui-darkness\" "); if(UITheme.equals("ui-darkness")) write(out," selected");  write(out, " >UI Darkness</option><option value=\"ui-lightness\" "); if(UITheme.equals("ui-lightness")) write(out," selected");  write(out, " >UI Lightness</option><option value=\"vader\" "); if(UITheme.equals("vader")) write(out," selected");  write(out, " >Vader</option>            </select>");
               
write(out,"  </label>\n" +
"                  \n" +
"                   <label class=\"hide\">Preferred Currency: <span id=\""+elementsprefix+"CurrencyLabel\" ></span>\n" +
"  </label>\n" +
" \n"); 
String VATIS="checked";
String EXISTSCHE="checked";
if(LSession.getIntSetting("VatInclusive")==1){ VATIS="checked";
EXISTSCHE="";
}
else{VATIS="";
EXISTSCHE="checked"; } 

String PISBA=""; 
String DISBA="selected";
String PISDA="selected";
// A session `UInterface` of 0 preselects SDI (value 0); any other value preselects MDI (value 1).
if(LSession.getIntSetting("UInterface")==0){ PISBA="";
DISBA="selected";
}
else{PISBA="selected";
DISBA=""; } 
write(out," <p >Preferred Interface: \n" +
"                     <select  name=\"UInterface\">" +
"                       <option value=\"1\" "+PISBA+" >MDI(Multiple Document)</option> " +
"                      <option value=\"0\"  "+DISBA+" >SDI(Single Document)</option> " +
"                    </select> " +
"                 </p>" +
"<br/>\n"  
);






String MailAuth=""; int MailByUsersAcctEnabled=0;
int MailProvider=0;
String MailHost="";
MailByUsersAcctEnabled=LSession.getIntSetting("MailByUsersAcctEnabled");
MailProvider=LSession.getIntSetting("MailProvider");
MailHost=LSession.getSetting("MailHost");
// When `MailByUsersAcctEnabled` is 0 the block is only hidden with display:none, so its inputs are
// still submitted. The provider select is disabled and has no name, so it is display-only, and the
// host row is hidden whenever the provider is above 0.
write(out, "\n        <div  style=\"");if(MailByUsersAcctEnabled==0)write(out, "display:none");write(out, "\">" +
"                 <label><br/> Mail Service Provider:" +
"                     <select  readonly disabled >" +
"                       <option value=\"0\" "); if(MailProvider==0) write(out," selected");  write(out, " >Others</option>" +
"                       <option value=\"1\" "); if(MailProvider==1) write(out," selected");  write(out, " >Google(Gmail)</option>" +
"                        <option value=\"2\" "); if(MailProvider==2) write(out," selected");  write(out, " >Yahoo Mail </option>" +
"                        <option value=\"3\" "); if(MailProvider==3) write(out," selected");  write(out, " >Hotmail(Microsoft) </option>" +
"                        <option value=\"4\" "); if(MailProvider==4) write(out," selected");  write(out, " >AOL </option>" +
"                     </select>" +
"                     </label>" +
"                <div id=\""+elementsprefix+"othermailproviders\" style=\"");if(MailProvider>0)write(out, "display:none");write(out, "\">" +
"                  <label>Mail Host: <input  type=\"text\" readonly    value=\""+MailHost+"\"/></label>\n" +
"              </div> \n"
+" <p class='notice'>Note: the email address to be provided here must be from the Provider/Host already specified above</p>" +
"                 <label>Your E-Mail Address: <input name=\"UMailUserName\" type=\"text\"    value=\""+UserSettings.getString("UMailUserName")+"\"/></label>\n" +
"                 <label>Your E-Mail Password: <input name=\"UMailPassword\" type=\"text\" value=\"\"  /></label>\n" +
"    </div> \n" +
"");
// "Yes" is checked only when the stored `ShowSignature` is 1; any other stored value checks "No".
write(out, " <p >Show my signature on transaction printouts: \n" +
"    <input  type=\"radio\" name=\"ShowSignature\"  value=\"1\" "+(UserSettings.getInt("ShowSignature")==1?"checked":"")+"/> Yes &nbsp; &nbsp; &nbsp; &nbsp; " 
+" <input  type=\"radio\" name=\"ShowSignature\"  value=\"0\" "+(UserSettings.getInt("ShowSignature")==1?"":"checked")+"/> No\n" +
"                 </p>\n" +
"" 
+" <p > \n"
+"<svg style=\"width:70px;\">\n"
+"<g transform1=\"translate(50.5 47.5)\">\n"
+"<path id=\"SVGDataUsage\" "
+"d=\""+UserSettings.getString("Signature")+"\"\n"
+"style=\"stroke: #000; stroke-width: 1; stroke-dasharray: ; stroke-linecap: round; stroke-linejoin: round; stroke-miterlimit: 10; fill: none; opacity: 1;\" \n"
+"stroke-linecap=\"round\" />\n"
+"</g>\n"
+"</svg>\n"
+"<input type=\"hidden\" id=\"SVGData\" name=\"Signature\" value=\"\" />"
+"     \t\t<iframe  src=\"res/js/signform.html\"   style=\"border: 0px none ; width:150px; height:150px;\" frameborder=\"0\"   scrolling=\"auto\" >\n"
+" </iframe>\n"
+"                 </p><br/>\n");
    write(out,"</div>"+"       <div id=\""+elementsprefix+"tab2\">\t"); 
    write(out,"                     <div class=\"scrolldiv\" id=\""+elementsprefix+"garntedpri\">\n" +
"                <input name=\"AutoLoad\" id=\""+elementsprefix+"Access\" type=\"hidden\" value=\""+LSession.getAutoLoad()+"\" />\n" +
""); 
// The popup is written while the admin database is selected, and the connection is switched back
// to the client database right after.
conn.selectDatabase(LSession.adminDbName); 
 GadgetPanelRenderer.writeAutoloadPopup(out,LSession,elementsprefix,conn);
conn.selectDatabase(LSession.clientDbName); 
write(out,"                  </div>\n"
+"       </div"+">"
+"       <div id=\""+elementsprefix+"tab4\">\t");
// `SQLQUwH` is reused as an HTML buffer: each permitted gadget appends one checkbox paragraph, and
// the whole buffer is written once after the loop.
String SQLQUwH=""; 
conn.selectDatabase(LSession.adminDbName); 
String MODSUB= replaceText(":",",",LSession.getAccess());
QueryResult R=null;
SQLQUwH="SELECT * FROM `dashboard_gadg`   order by `ID` ASC  ";
R=conn.executeQuery(SQLQUwH);
SQLQUwH="";
while (R.next()) {
    if(!containsCsv(MODSUB,R.getString("MID")))continue;
    String CPVALS="";
    // The box is pre-ticked when the comma list stored in `DashBoardGadgets` contains this row's
    // ID. The posted values are the IDs that the save joins back into that same list.
    if(containsCsv(UserSettings.getString("DashBoardGadgets"),R.getString("ID")))CPVALS="checked=\"checked\"";
    // Backslashes are stripped from the title before it is written.
    SQLQUwH=SQLQUwH+"<p class=\"left\"><input name=\"DashBoardGadgets[]\" type=\"checkbox\"  value=\""+R.getInt("ID")+"\" "+CPVALS+"/>"+":"+ replaceText("\\","",R.getString("Title"))+"(check to enable)"+"</p>";
     
}  
write(out,SQLQUwH); R.release();
conn.selectDatabase(LSession.clientDbName); 
write(out, "</div"+">"
+"       <div id=\""+elementsprefix+"tab5\">\t");
String CPVALS="checked";
String CPVALS2="checked";
conn.selectDatabase(LSession.adminDbName); 
MODSUB= replaceText(":",",",LSession.getAccess());
R=conn.executeQuery("SELECT * FROM `dailyreport_gadg`   order by `ID` ASC  ");
SQLQUwH="";
while (R.next()) {
    if(!containsCsv(MODSUB,R.getString("MID")))continue;
    CPVALS="";
    if(containsCsv(UserSettings.getString("DailyReportItems"),R.getString("ID")))CPVALS="checked=\"checked\"";
    // The regex turns a backslash-escaped quote back into a plain quote, e.g. "Today\'s sales" is
    // shown as "Today's sales".
    SQLQUwH=SQLQUwH+"<p class=\"left\"><input name=\"DailyReportItems[]\" type=\"checkbox\"  value=\""+R.getInt("ID")+"\" "+CPVALS+"/>"+":"+ R.getString("Title").replaceAll("\\\\'","'")+"(check to enable)"+"</p>";
     
}  
write(out,SQLQUwH); R.release();
conn.selectDatabase(LSession.clientDbName); 
write(out, "</div"+">"
+"       <div id=\""+elementsprefix+"tab6\">\t"); 
write(out,"<p class=\"center notice\">Note that if notifications are allowed, your session may not time out until you click logout</p>");
write(out,"<table class='oddeven'><tr><th>Send as SMS</th><th>");
CPVALS="";
// The hidden flag checkbox mirrors the stored `NotificationAllowed`; on save, the flag is
// recomputed from the event boxes instead.
if(UserSettings.getInt("NotificationAllowed")==1)CPVALS="checked=\"checked\"";
write(out,"\n" +
"        <p class=\"left hide\"><br/>Allow Notifications(check to enable):<input name=\"NotificationAllowed\" type=\"checkbox\"    value=\"1\" "+CPVALS+" /> \n" +
" <br/></p>\n" 
);
// Tones 1 to 8 are offered. A stored tone outside that range marks no option, so the browser falls
// back to Tone 1.
int NotificationT=UserSettings.getInt("NotificationTone");
write(out, "                <p class=\"left\">Notification Tone:" +
"                     <select  name=\"NotificationTone\" onchange=\"playtone(this.value)\">" +
"                       <option value=\"1\" "+(NotificationT==1?"selected":"")+"  >Tone 1</option> " +
"                       <option value=\"2\" "+(NotificationT==2?"selected":"")+"  >Tone 2</option> " +
"                       <option value=\"3\" "+(NotificationT==3?"selected":"")+"  >Tone 3</option> " +
"                       <option value=\"4\" "+(NotificationT==4?"selected":"")+" >Tone 4 </option> " +
"                      <option value=\"5\" "+(NotificationT==5?"selected":"")+"  >Tone 5</option> " +
"                      <option value=\"6\" "+(NotificationT==6?"selected":"")+"  >Tone 6</option> " +
"                      <option value=\"7\" "+(NotificationT==7?"selected":"")+"  >Tone 7</option> " +
"                      <option value=\"8\" "+(NotificationT==8?"selected":"")+"  >Tone 8</option> " +
"                    </select> " +
"                    </p> "
);
write(out,"</th>");
CPVALS="checked";
CPVALS2="checked";
conn.selectDatabase(LSession.adminDbName); 
MODSUB= replaceText(":",",",LSession.getAccess());
R=conn.executeQuery("SELECT * FROM `notifiableevents`   order by `ID` ASC  ");
SQLQUwH="";
// Each permitted event becomes one table row: the first cell is the SMS box, pre-ticked from the
// stored `NotificationSMSs` list, and the second is the notification box, pre-ticked from
// `NotificationItems`. Both are read from `users_cust`, not from the subscription tables.
while (R.next()) {
    if(!containsCsv(MODSUB,R.getString("MID")))continue;
    CPVALS="";
    if(containsCsv(UserSettings.getString("NotificationItems"),R.getString("ID")))CPVALS="checked=\"checked\"";
    CPVALS2="";
    if(containsCsv(UserSettings.getString("NotificationSMSs"),R.getString("ID")))CPVALS2="checked=\"checked\"";
    SQLQUwH=SQLQUwH+"<tr><td><input name=\"NotificationSMSs[]\" type=\"checkbox\"  value=\""+R.getInt("ID")+"\" "+CPVALS2+"/>"+"</td><td> "+
            "<input name=\"NotificationItems[]\" type=\"checkbox\"  value=\""+R.getInt("ID")+"\" "+CPVALS+"/>"+":"+ R.getString("Event").replaceAll("\\\\'","'")+"(check to enable)"+"</td></tr>";
     
}  
write(out,SQLQUwH); R.release();
conn.selectDatabase(LSession.clientDbName); 
write(out,"</table>");
write(out,""
+"</div></div>" 
+"                 <div class=\"right\"   >\n" +
"                 <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n" +
"                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" +
"                 </div>\n" +
"             </form>     \n" +
"         \n" +
"                      \n"
+"");
// The tab widget is built on the prefixed container id written above, and the settings result set
// is released here after its last use.
write(out,"<script type=\"text/javascript\">\n"
		+"createUITAB('#"+elementsprefix+"tabul');\n"
		+"span_userpref_apply($('div.customspanlabels'));</script>\n");  UserSettings.release();
  writePageFooter(request,response,LSession,conn);     
    
    }
         
         
         
         
    // Returns a fixed descriptive string for the servlet container.
    @Override
    public String getServletInfo() {return "Servlet/Page User_Settings_Edit";}
}
