/*
 * Sends or schedules SMS messages for a logged-in user who holds one of the listed permissions.
 * The To value is either a group keyword or a typed list of numbers. Each keyword branch checks
 * its own permission and queries its table, then joins the numbers into one de-duplicated comma
 * list. The request then either stores a row in smsschedules or sends at once through
 * sendSmsMultiple. Any exception inside the main block becomes a session error, and writeResult
 * always runs afterwards.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_SMSexec", urlPatterns = {"/User_SMSexec", "/User_SMSexec.jsp", "/User_SMSexec.php"})
public class SmsExecServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String p = "";
        String temp = "";

        p = getPagePrefix(request);

        PrintWriter out = response.getWriter();

        // Debug mode sets a plain-text response instead of calling initPage. It also skips the
        // success message and the activity log after a send.
        boolean debug = hasText(getRawParam(request, "debug"));

        if (debug) {
            response.setContentType("text/plain");
        } else {
            initPage(request, response);
        }
        checkLogin(request, response, session, db);

        requireAnyPermission(request, response, session, db, "211,212,214,215,217,219", true);

      // Both settings checks run before the form is read: SMS must be enabled, and an API URL must
      // be configured.
      if(session.getIntSetting("SMSEnabled")==0){
          session.addError("SMS sending not enabled");
          
          writeErrorPage(request, response, session);
          stop();
      }
        
        if (session.getSetting("SMSAPIURL").isEmpty()) {
            session.addError("SMS API NOT PROVIDED");
            writeErrorPage(request, response, session);
            stop();

        }

        try {
            // The form is verified before any input is read, so a failed check lands in the catch
            // below as a session error.
            verifyForm(request, response);
            String to = getSqlParam(request, "To");
            // Keeps the raw To value, a keyword or a typed list, for the activity log, because to
            // is overwritten with the resolved numbers.
            String ToDebug =to;
            String from = session.getSetting("SMSSender");
            // With no configured sender, the company name with its spaces removed is used, cut by
            // substringRange(0, 11).
            if(from.isEmpty())
                from= substringRange(session.getCompanyName().replace(" ",""),0,11);
            
            String body = escapeText(getParam(request, "body"));

            // The three customer keywords share one query. The SELECTED variant must carry IDs,
            // while the ALL variants also narrow to IDs whenever any are sent.
            if (equalsText(to, "ALLCUSTOMERSGLOBALLY") || equalsText(to, "ALLCUSTOMERS") || equalsText(to, "SELECTEDCUSTOMERS")) {
                requirePermission(request, response, session, db, "214", true);
                // toIdList turns "3, ,7" into "3,7". A non-numeric entry throws
                // NumberFormatException, and its message ends up as the session error.
                String recIds = toIdList(getSqlParam(request, "IDS"));
                if (equalsText(to, "SELECTEDCUSTOMERS") && isBlank(recIds)) {
                    throw new Exception("No records was specified");
                }
                temp = "select distinct `MobileNumber` from `customers` where `CanReceiveSMS`=1";

                if (hasText(recIds)) {
                    temp += " and `ID` in (" + recIds + ")";
                }
                //all customers of the same branch only
                if (equalsText(to, "ALLCUSTOMERS") || (equalsText(to, "ALLCUSTOMERSGLOBALLY") && !session.hasPermission("211"))) {
                    // ALLCUSTOMERS is always limited to the session's location, and
                    // ALLCUSTOMERSGLOBALLY is limited unless the session holds permission 211.
                    // SELECTEDCUSTOMERS never is.
                    temp += " and `LocationID`=" + session.getLocationId();
                }

                QueryResult custrs = db.query(temp);
                temp = "";

                // Blank numbers are skipped, and the first number is written without a leading
                // comma, so the result is "a,b,c" with no stray separators.
                while (custrs.next()) {
                    if (isBlank(custrs.getString("MobileNumber"))) {//ensure no blank number is entered

                        continue;
                    }
                    if (temp.isEmpty()) {
                        temp = custrs.getString("MobileNumber");
                    } else {
                        temp += "," + custrs.getString("MobileNumber");
                    }
                }
                custrs.close();
                // An empty list stays "" after this step, which the blank check below turns into
                // the "Mobile Numbers not provided" error.
                to = distinctList(temp, ',');


            } else if (equalsText(to, "ALLWALKIN") || equalsText(to, "SELECTED-WALKIN-CUSTOMERS")) {
                requirePermission(request, response, session, db, "215", true);
                String recIds = toIdList(getSqlParam(request, "IDS"));
                if (equalsText(to, "SELECTED-WALKIN-CUSTOMERS") && isBlank(recIds)) {
                    throw new Exception("No records was specified");
                }
                // "where 1" is always true, so each optional filter can be appended as " and ..."
                // without tracking whether it is the first.
                temp = "select distinct `Mobile` from `customers1` where 1 ";

                if (hasText(recIds)) {
                    temp += " and `ID` in (" + recIds + ")";
                }
                //all customers of in a multiple store situation, customers should be restricted to their respective stores
                if (equalsText(to, "ALLWALKIN") && session.getIntSetting("CustomerAttachedToLocation") == 1) {
                    // Walk-in numbers are limited to the session's location only for ALLWALKIN,
                    // and only when the CustomerAttachedToLocation setting is 1.
                    temp += " and `LocationID`=" + session.getLocationId();
                }
                QueryResult custrs = db.query(temp);
                temp = "";

                while (custrs.next()) {
                    if (isBlank(custrs.getString("Mobile"))) {//ensure no blank number is entered

                        continue;
                    }
                    if (temp.isEmpty()) {
                        temp = custrs.getString("Mobile");
                    } else {
                        temp += "," + custrs.getString("Mobile");
                    }
                }
                custrs.close();
                to = distinctList(temp, ',');



            } else if (equalsText(to, "ALLUSERS") || equalsText(to, "SELECTEDUSERS")) {
                requirePermission(request, response, session, db, "217", true);
                String recIds = toIdList(getSqlParam(request, "IDS"));
                if (equalsText(to, "SELECTEDUSERS") && isBlank(recIds)) {
                    throw new Exception("No records was specified");
                }
                // Selects staff numbers whose staff ID appears as the UserID of an enabled user.
                // The IDS filter applies to users.UID inside the subquery, and the closing
                // parenthesis is appended after it.
                temp = "select distinct `MobileNumber` from `staff` where `ID` in ( select `UserID` from `users` where `Enabled`=1";

                if (hasText(recIds)) {
                    temp += " and `UID` in (" + recIds + ")";
                }

                temp += ")";
                QueryResult custrs = db.query(temp);
                temp = "";

                while (custrs.next()) {
                    if (isBlank(custrs.getString("MobileNumber"))) {//ensure no blank number is entered

                        continue;
                    }
                    if (temp.isEmpty()) {
                        temp = custrs.getString("MobileNumber");
                    } else {
                        temp += "," + custrs.getString("MobileNumber");
                    }
                }
                custrs.close();
                to = distinctList(temp, ',');

            }//ALLUSERS
            else if (equalsText(to, "ALLSTAFF") || equalsText(to, "SELECTEDSTAFF")) {
                requirePermission(request, response, session, db, "219", true);
                String recIds = toIdList(getSqlParam(request, "IDS"));
                if (equalsText(to, "SELECTEDSTAFF") && isBlank(recIds)) {
                    throw new Exception("No records was specified");
                }
                // Staff are restricted to Status 1, with no location filter.
                temp = "select distinct `MobileNumber` from `staff` where `Status`=1 ";

                if (hasText(recIds)) {
                    temp += " and `ID` in (" + recIds + ")";
                }

                QueryResult custrs = db.query(temp);
                temp = "";

                while (custrs.next()) {
                    if (isBlank(custrs.getString("MobileNumber"))) {//ensure no blank number is entered

                        continue;
                    }
                    if (temp.isEmpty()) {
                        temp = custrs.getString("MobileNumber");
                    } else {
                        temp += "," + custrs.getString("MobileNumber");
                    }
                }
                custrs.close();
                to = distinctList(temp, ',');

            }
            else
            {
            //custom mobile numbers
            //replace new line with comma
            to =trimChar(to.replace('\n',',').replace(",,",",").replace(",,",","),',');
            }
            // Every branch meets here. In a typed list, newlines have become commas, repeated
            // commas have been collapsed (up to four in a row), and edge commas have been trimmed
            // by trimChar, so "0801\n0802\n" arrives as "0801,0802".
            if (isBlank(to)) {
                throw new Exception("Mobile Numbers not provided");
            }

            if (isBlank(body)) {
                throw new Exception("Message Body not provided");
            }
            
// A value of 0 sends now, 1 stores a one-time schedule, and any other nonzero value stores a
// recurring one. With SMSScheduleEnabled at 0, a scheduled request falls through to an immediate
// send.
int  scheduled = getIntParam(request,"scheduled");
            
if(scheduled!=0 && session.getIntSetting("SMSScheduleEnabled")!=0){

            // These defaults are written unquoted, so they become SQL NULL. A one-time schedule
            // fills only ScheduleDateTime, and a recurring one fills only the five time fields.
            String ScheduleDateTime = "NULL";
            String Min = "NULL";
            String Hou = "NULL";
            String Day = "NULL";
            String WeD = "NULL";
            String Mon = "NULL";
            String ToField = "";
            String Description = "";

           if (scheduled == 1) {
                Description = getSqlParam(request, "ST_Description");

                temp = getSqlParam(request, "ScheduleDateTime");
                if (isBlank(temp)) {
                    throw new Exception("Schedule Date/Time not specified");
                }
                ScheduleDateTime= " TimeStamp(" + quoteDateTime(temp) + ") ";
               
            }
            else
            {
            
Description=getSqlParam(request, "SF_Description");
                    
// Each field follows the same rule. With no selection it becomes '*'. "*,5,10" drops the "*," and
// becomes '5,10'. A lone "*" stays '*'. A "*" not followed by a comma, as in "5,*", is kept.
temp =join(",", getParamValues(request, "Minute[]"));
temp =clean(temp);
if(isBlank(temp)){
Min="'*'";
}else if(!temp.equals("*") && temp.contains("*")){

    Min= "'"+temp.replace("*,","")+"'";
}else
{
    Min= "'"+temp+"'";
}
    //hours
temp =join(",", getParamValues(request, "Hour[]"));
temp =clean(temp);
if(isBlank(temp)){
Hou="'*'";
}else if(!temp.equals("*") && temp.contains("*")){

    Hou= "'"+temp.replace("*,","")+"'";
}else
{
    Hou= "'"+temp+"'";
}
 //days         
temp =join(",", getParamValues(request, "Day[]"));
temp =clean(temp);
if(isBlank(temp)){
Day="'*'";
}else if(!temp.equals("*") && temp.contains("*")){

    Day= "'"+temp.replace("*,","")+"'";
}else
{
    Day= "'"+temp+"'";
}
            
  //week days

temp =join(",", getParamValues(request, "Weekday[]"));
temp =clean(temp);
if(isBlank(temp)){
WeD="'*'";
}else if(!temp.equals("*") && temp.contains("*")){

    WeD= "'"+temp.replace("*,","")+"'";
}else
{
    WeD= "'"+temp+"'";
}

//months

temp =join(",", getParamValues(request, "Month[]"));
temp =clean(temp);
if(isBlank(temp)){
Mon="'*'";
}else if(!temp.equals("*") && temp.contains("*")){

    Mon= "'"+temp.replace("*,","")+"'";
}else
{
    Mon= "'"+temp+"'";
}
            
            }//scheduled!=1

        //scheduling the message only requires saving into database,
           
        db.execute("insert into `smsschedules` set"
            +"  `ID`=null"
            +"  ,`UserID`="+session.getUserId()
            +"  ,`Description`='"+Description+"'"
            +"  ,`ScheduleDateTime`="+ScheduleDateTime
            +"  ,`Min`="+Min
            +"  ,`Hou`="+Hou
            +"  ,`Day`="+Day
            +"  ,`WeD`="+WeD
            +"  ,`Mon`="+Mon
            +"  ,`To`='"+to+"'"
            +"  ,`Message`='" + body+"'");
        
                                    // Reached only if the insert did not throw; nothing is sent in
                                    // this request, only the smsschedules row is stored.
                                    session.addMessage("SMS Scheduled");
            }else// not scheduled 
            {
                    // The resolved list is split on commas into single numbers; a false return
                    // leads to reportError with the connection and credentials message.
                    if (!sendSmsMultiple(session, to.split(","), from, body, true, debug, out)) {
                           reportError("Error Sending SMS! Please ensure your Internet Connection or SMS Server is reachable and  SMS Login Credentials valid");
                    }
                    
                    // The activity log records ToDebug, so a group send is logged by its keyword,
                    // not by the numbers.
                    if(!debug)
                    {
                        session.addMessage("SMS Successfully Sent");
                        logActivity(request, session, db, "Sent SMS to "+ToDebug);
                    }
            }
        } catch (Exception ex) {
            // Missing inputs, bad IDs, failed permission checks that throw and database errors all
            // end here as one session error.
            session.addError(ex.getMessage());
        }

        writeResult(out, session, db, null);

    }

    /** The numbers of a list once each, in their first order. */
    private static String distinctList(String list, char sep) {
        // The LinkedHashSet keeps the first occurrence of each entry, so "a,b,a" becomes "a,b". An
        // empty input splits to a single "" and comes back as "".
        return String.join(String.valueOf(sep), new java.util.LinkedHashSet<>(java.util.Arrays.asList(list.split(String.valueOf(sep)))));
    }

    // Returns "" for null or all-blank input; otherwise it rebuilds the list from parsed longs, so
    // only digits (with optional sign) and commas remain.
    private static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        if (ids == null) {
            return "";
        }
        for (String s : ids.split(",")) {
            s = s.trim();
            if (s.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(s));
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page ISMS_composeexec";
    }
}
