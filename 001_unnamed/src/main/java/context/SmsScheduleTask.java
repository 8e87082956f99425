/*
 * Sends scheduled SMS messages from the smsschedules table. In web mode, run loops over the client
 * databases that a clients query returns, selects each one and calls processSchedules; otherwise
 * it processes the single configured database. processSchedules loads company settings and stops
 * early when sending or scheduling is off or no API URL is set. It then picks the due rows and
 * sends each one either as a fixed message or once per row of a stored custom query. Afterwards it
 * deletes or stamps the row.
 */
package context;

import java.sql.ResultSetMetaData;

import unnamed.ColumnMap;
import unnamed.DatabaseConnection;
import unnamed.QueryResult;
import unnamed.UserSession;
import unnamed.UtilityServlet;

/**
 * Daemon that sends the scheduled SMS messages. 
 *
 */
public class SmsScheduleTask extends UtilityServlet implements Runnable
{
    /**
     * Sets both how far back the schedules query looks and which listed minutes count as due.
     * LicenseListener passes 20, the same as its run period.
     */
    private int minutesWindow = 20; // how many past minutes of schedules are processed
    /**
     * Holds the config map as its context, plus the company info and preferences loaded from the
     * current database.
     */
    UserSession settings = null;
    /**
     * Lets the settings be loaded only once outside web mode, where there is just one database.
     */
    boolean settingsLoaded = false;
    /**
     * When true, a failed send calls throwError, and dated rows are deleted after they are
     * handled.
     */
    boolean reportErrors = true;
    boolean debug = false;
 
    /**
    * Creates a new instance of runner
    */
    public SmsScheduleTask(ColumnMap config, int minutesWindow, boolean isWebApp ) {
        
        this.minutesWindow = minutesWindow;
        this.isWebApp = isWebApp;
        
        // The config map supplies the connection values and receives the DBName of the client
        // being processed.
        settings = new UserSession(); 
        settings.context = config;
    }

    /**
     * Processes the SMS schedules, for every enabled client database in web mode
     * or for the configured database otherwise.
     */
    public void run() {           
        // Everything is caught here because a task that throws out of scheduleAtFixedRate is never
        // run again.
        try {          
            System.out.println(nowTimeMs() + " Schedule Daemon called: " );
            DatabaseConnection db = null;
            
            if (isWebApp) {
                db = new DatabaseConnection(settings.context.getString("DBHost"), settings.context.getString("DBPort"), settings.context.getString("DBAdmin"), "");
                db.setSchema(settings.context.getString("DBPass"));
                db.setUser(settings.context.getString("DBUser")); 
                // Selects enabled clients of type 1 or 6 with TypeOnline 0, a non-empty DB_NAME
                // and a license that has not expired.
                QueryResult clientRS = db.executeQuery("select `ID`,`DB_NAME` from `erprev_posrev`.`clients2` where `Enabled`=1 and (`Type`=1 OR `Type`=6 ) and  `TypeOnline`=0 and `DB_NAME`!='' and `LicenseExpires` > NOW()");

                while (clientRS.next()) {
                    // Failures are caught per client so that one bad database does not stop the
                    // clients after it.
                    try {

                        if (debug) {
                            System.out.println(nowTimeMs() + " Executing for client " + clientRS.getString("ID") + " " + clientRS.getString("DB_NAME") );
                        }                                                
                        // Written before processing so that settings.context names the database
                        // now selected.
                        settings.context.setString("DBName", clientRS.getString("DB_NAME"));
                        
                        db.selectDatabase(clientRS.getString("DB_NAME"));
                        processSchedules(db);
                        
                    } catch (Exception ex) {
                        if (debug) {
                            System.out.println(nowTimeMs() + " " +  ex.getMessage());
                        }
                    }
                }
                
                clientRS.close(); 
                db.disconnect();
                
                

            } else {
                
                // Outside web mode the database name comes straight from the config.
                db = new DatabaseConnection(settings.context.getString("DBHost"), settings.context.getString("DBPort"), settings.context.getString("DBName"), "");
                processSchedules(db);
                db.disconnect();
                
            }
            System.out.println(nowTimeMs() + " SMS Schedule Daemon done: " );            

        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }
    
    /**
     * Process the schedules for one database
     */
    public void processSchedules(DatabaseConnection db) {
        
        try {          

             // Check Configuration Before setting up
            if (isWebApp || settingsLoaded == false) {

                // 1st load company info
                QueryResult companyRS = db.executeQuery(" select * from  `companyinfo` limit 1");
                // first moves to the single row that loadCompany reads.
                companyRS.first();
                settings.loadCompany(companyRS);
                companyRS.close();

                // 2nd load prefrences
                companyRS = db.executeQuery("SELECT * FROM `companypref`  limit 1");
                companyRS.first();

                settings.loadSettings(companyRS);
                companyRS.close();

                
                // The inherited date pattern follows the current database's "DateFormart"
                // preference.
                dateFormatPattern = settings.getSetting("DateFormart");
                
                if (!isWebApp) {
                    settingsLoaded = true;
                }
            } 

            // These exceptions are caught at the bottom of the method, so the database is skipped
            // quietly unless debug is set.
            if (settings.getSmsEnabled() == 0) {
                throw new Exception("SMS sending not enabled");
            }
            
            if (settings.getSettingInt("SMSScheduleEnabled") == 0) {
                throw new Exception("SMS Scheduling not enabled");
            }
            
            if (settings.getSetting("SMSAPIURL").isEmpty()) {
                throw new Exception("SMS API NOT PROVIDED");
            }
            
            if (!isWebApp) {
                 // SPeed up execution by not chhecking for internet availbality in web mode
                if (!checkUrlReachable(settings.getSetting("SMSAPIURL"), 1000, false)) {
                    throw new Exception("SMS API Server not reachable. Check Your Internet Connection");
                }
            }
                        
            // Get SMS SENDER
            String smsSender = settings.getSetting("SMSSender");
            
            // Process Schedules

             QueryResult smsScheduleSet = db.executeQuery("select *,LEFT(MONTHNAME(CURDATE()),3) as `MonthName` ,LEFT(DAYNAME(CURDATE()),3) as `WeekDay` ,"
                 + "DAYOFMONTH(CURDATE()) as `DayOfMonth`, HOUR(NOW()) as `Hour`, MINUTE(NOW()) as `Minute` from `smsschedules` "
                 + "where ( `ScheduleDateTime` >=Date_SUB(NOW(),interval "+ this.minutesWindow +" MINUTE) AND `ScheduleDateTime`<=NOW()) OR `ScheduleDateTime` IS NULL");
             // The query returns dated rows whose ScheduleDateTime falls in the last minutesWindow
             // minutes, plus every recurring row whose ScheduleDateTime is null. Each row also
             // carries the current month and weekday abbreviations, day of month, hour and minute,
             // all taken from the database clock.
             try {

             while (smsScheduleSet.next()) {

                 boolean due = false;

                 // The query has already limited dated rows to the window, so a dated row is due
                 // whenever it is returned.
                 if (isNotBlank(smsScheduleSet.getString("ScheduleDateTime"))) {
                     due = true;
                 }
                 else {
                     // check month, weekday, day of month and hour; the hour before counts too, as
                     // a window that starts before the full hour reaches back into it
                     boolean thisHour = smsScheduleSet.getString("Hou").equals("*") || ("," + smsScheduleSet.getString("Hou") + ",").contains("," + smsScheduleSet.getString("Hour") + ",");
                     // (Hour + 23) % 24 gives the previous hour, so hour 0 yields 23. Day and Hou
                     // lists are wrapped in commas, so a list "11,21" becomes ",11,21," and does
                     // not match hour 1. A "*" makes both thisHour and hourBefore true.
                     boolean hourBefore = smsScheduleSet.getString("Hou").equals("*") || ("," + smsScheduleSet.getString("Hou") + ",").contains("," + (smsScheduleSet.getInt("Hour") + 23) % 24 + ",");
                     // Mon and WeD use a plain substring test on three-letter names, so "Jan,Feb"
                     // matches "Feb".
                     if ((smsScheduleSet.getString("Mon").equals("*") || smsScheduleSet.getString("Mon").contains(smsScheduleSet.getString("MonthName")))
                         && (smsScheduleSet.getString("WeD").equals("*") || smsScheduleSet.getString("WeD").contains(smsScheduleSet.getString("WeekDay")))
                         && (smsScheduleSet.getString("Day").equals("*") || ("," + smsScheduleSet.getString("Day") + ",").contains("," + smsScheduleSet.getString("DayOfMonth") + ","))
                         && (thisHour || hourBefore)) {

                         // if minutes are specified, check those minutes
                         if (!smsScheduleSet.getString("Min").equals("*")) {

                             String minuteSet[] = smsScheduleSet.getString("Min").split(",");

                             // && binds tighter than ||, so a minute matches in two cases. The
                             // first is thisHour with the minute in (Minute − window, Minute]. The
                             // second is hourBefore with the minute above Minute + 60 − window.
                             for (String minute : minuteSet) {
                                 // A listed minute fires when it lies within the window before the
                                 // current minute. At minute 45 with a window of 20, minutes 26 to
                                 // 45 match; at minute 5, minutes 0 to 5 and minutes 46 to 59 of the
                                 // hour before. A non-numeric entry throws and ends processing for
                                 // this database.
                                 if (thisHour && Integer.parseInt(minute) > (smsScheduleSet.getInt("Minute") - this.minutesWindow)
                                  && (Integer.parseInt(minute) <= smsScheduleSet.getInt("Minute"))
                                  || hourBefore && Integer.parseInt(minute) > smsScheduleSet.getInt("Minute") + 60 - this.minutesWindow) {
                                     // One matching minute is enough to send the schedule once.
                                     due = true;
                                     break;
                                 }
                             }
                         }
                         else {
                             // With Min "*", a match on the previous hour alone does not make the
                             // row due.
                             due = thisHour;
                         }
                     }
                 }

                 // now process the schedule
                 if (due == true) {

                     // Check for a custom query
                     if (isNotBlank(smsScheduleSet.getString("CustomQuery"))) {

                         // CustomQuery holds Base64-encoded SQL, which is decoded and run against
                         // the current database.
                         QueryResult custQuerySet = db.executeQuery(base64Decode(smsScheduleSet.getString("CustomQuery")));
                         try {
                         ResultSetMetaData meta = custQuerySet.getMetaData();
                         int columns = meta.getColumnCount();

                         String toField = "";
                         String message = "";

                         // loop through the records for the Query and substitute and send sms
                         while (custQuerySet.next()) {

                             // Get To Number
                             toField = "";

                             // Parse For a To Field
                             toField = smsScheduleSet.getString("ToField");

                             // ToField names a column of the custom result that holds each row's
                             // recipient. Without it, every row goes to the fixed To value.
                             if (isNotBlank(toField)) {
                                 toField = custQuerySet.getString(toField);
                             }
                             else {
                                 toField = smsScheduleSet.getString("To");
                             }

                             message = ""; 

                             // Parse In the database For variables {VariableName} and Replace
                             if (hasValue(toField)) {
                                 message = smsScheduleSet.getString("Message");

                                 // Columns are numbered from 1. With Message "Dear {Name}" and a
                                 // Name column holding "Ann", the text becomes "Dear Ann".
                                 for (int i = 1; i <= columns; i++) {
                                     String columnName = meta.getColumnName(i);
                                     String columnValue = custQuerySet.getString(i);
                                     message = message.replace("{" + columnName + "}", columnValue); 
                                 }

                                 if (debug) {
                                     System.out.println(nowTimeMs() + " Schedule SMS Execution: " +  toField + ":" + message);
                                 }

                                 if (sendSmsOne(settings, toField, smsSender, message, reportErrors, false, null) == false) {
                                     if (reportErrors) {
                                         throwError("Error Sending SMS! Please ensure your Internet Connection or SMS Server is reachable and  SMS Login Credentials valid");
                                     }
                                 }
                             }
                             else {
                                 // Invalid number. skip       
                                 System.out.println("" +toField + " is an invalid number");
                             }
                         }
                         } finally {
                             // Closed even when a send or substitution throws partway through the
                             // rows.
                             custQuerySet.close();
                         }
                     }
                     else {
                         // Just Send SMS with given message and number
                         if (debug) {
                             System.out.println(nowTimeMs() + " Schedule SMS Execution: " +  smsScheduleSet.getString("To") + ":" + smsScheduleSet.getString("Message"));
                         }

                         // To is split on commas, so "a,b" sends the same message to two
                         // recipients.
                         if (sendSmsMultiple(settings,  smsScheduleSet.getString("To").split(","), smsSender, smsScheduleSet.getString("Message"), reportErrors, false, null) == false) {
                             if (reportErrors) {
                                 throwError("Error Sending SMS! Please ensure your Internet Connection or SMS Server is reachable and  SMS Login Credentials valid");
                             }
                         }
                     }
                     
                     // one-time schedules are deleted, recurring ones get their last execution time
                     if (isNotBlank(smsScheduleSet.getString("ScheduleDateTime"))) {
                         // Dated rows are only deleted when reportErrors is true.
                         if ((reportErrors == true)) {
                             db.executeUpdate("delete from `smsschedules`  where `ID`="+smsScheduleSet.getString("ID"));
                         }
                     }
                     else {
                         db.executeUpdate("update `smsschedules` set `DateTimeLastExecuted`=NOW() where `ID`="+smsScheduleSet.getString("ID"));
                     }
                 }
             }
             
             } finally {
                 // Closed even when a schedule row throws, before the outer catch handles the
                 // exception.
                 smsScheduleSet.close();
             }

        }  catch (Exception ex) {
             // Without debug, any failure in this database leaves no output.
             if (debug) {
                System.out.println(nowTimeMs() + " " + ex.getMessage() + "\n");
             }
        }
    }
}
