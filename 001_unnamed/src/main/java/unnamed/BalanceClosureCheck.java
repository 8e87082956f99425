/*
 * Checks whether a session user has fully accounted for last week's cash, and caches the answer in
 * the session. Only level 8 users other than user ID 1 go through the check, and every other user
 * passes at once. While the DailyBalanceChekked setting is 0, it works out the last
 * Monday-to-Sunday week with SQL date functions. It then sums cash receipts, approved expenses and
 * banked cash for that week and stores the outcome in PreviousBalancesClosed. Later calls only
 * read that stored value.
 */
package unnamed;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BalanceClosureCheck {
    // Blocks users of type 8 whose cash for last week is not yet fully accounted for

    public static boolean checkPreviousBalances(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession us) {
        switch (us.getLevel() ) {
            case 8: {
                // User ID 1 returns before any setting is written, so its session never holds the
                // cached flags.
                if (us.getUserId() == 1) {
                    return true;
                }
                if (us.getIntValue("DailyBalanceChekked") == 0) {
                    String dateFilter, s4;
                String startdate;
                QueryResult dbrs=null;
                int WeekDayIndex=3;
                int DaysPastFromCurrentLastWeekEnd=0;
                String enddate="";
                // MySQL DAYOFWEEK runs from 1 for Sunday to 7 for Saturday. On a Monday (2),
                // yesterday is the Sunday that closes last week, so Data2 is kept as the end date.
                dbrs = con.executeQuery("SELECT DAYOFWEEK(CURDATE()) as `Data` , date_sub(CURDATE(),interval 1 day) as `Data2`");
                    dbrs.next();
                    WeekDayIndex=dbrs.getInt("Data");
                    enddate=dbrs.getString("Data2");
                    if(WeekDayIndex!=2){
                     //past days from sunday
                     DaysPastFromCurrentLastWeekEnd=(WeekDayIndex==1)?7:WeekDayIndex-1;
                    // Goes back to the most recent Sunday. Sunday (1) goes back 7 to the Sunday
                    // before, and Wednesday (4) goes back 3.
                    dbrs = con.executeQuery("SELECT DATE_SUB(CURDATE(), INTERVAL "+DaysPastFromCurrentLastWeekEnd+" DAY) as `Data`");
                    dbrs.next();
                    enddate=dbrs.getString("Data");
                    }
                    
            
                //get start date
                dbrs = con.executeQuery("SELECT DATE_SUB('"+enddate+"', INTERVAL 6 DAY) as `Data`");
                dbrs.next();
                // The start is six days before the Sunday end, which is a Monday. BETWEEN includes
                // both ends, so the window covers seven days.
                startdate=dbrs.getString("Data");//including the start and end dates

            // The date-deposited filter must be built into s4 here, before s4 is overwritten
            // below, because the query text reads its old value.
            dateFilter=" and `DateTime` BETWEEN '"+startdate+"' and '"+enddate+"'";
            s4 = " and `DateDeposited` BETWEEN '"+startdate+"' and '"+enddate+"'";

                    // Each union branch fills one column and puts zero in the others, and the
                    // outer query sums them into one row. UNION drops duplicate rows, but only
                    // all-zero rows can match each other, so the totals come out the same.
                    s4 = "\t\t\t select \t\t\t"+
                    "ifnull(sum(`Data`.`TotalCashReceived`),0) AS `TotalCashReceived`\t\t\t"+
                    ",ifnull(sum( `Data`.`TotalExpenses` ),0) as `TotalExpenses` \t\t\t"+
                    ",ifnull(sum( `Data`.`TotalBankedCash`),0)  as `TotalBankedCash`\t\t\t"+
                    "\t from (                       SELECT \t\t\t"+
                    "ifnull(sum( `Amount` ) ,0) AS `TotalCashReceived`\t\t\t"+
                    ",0 AS `TotalExpenses` \t\t\t"+
                    ",0 AS `TotalBankedCash` \t\t\t"+
                    "FROM `receipts`\t\t\t"+
                    "where `PaymentMode`='0' "+dateFilter+""+
                    " and `UserID`="+ us.getUserId()+""+
                    "\t\t\tunion SELECT "+
                    "\t\t\t0 AS `TotalCashReceived`"+
                    "\t\t\t,ifnull(sum( `Amount` ),0) as `TotalExpenses`"+
                    "\t\t\t,0 AS `TotalBankedCash` "+
                    "\t\t\tFROM `expensies`"+
                    "\t\t\twhere `Approved`=1 and `FundFrom`=0 "+dateFilter+""+
                    " and `UserID`="+ us.getUserId()+""+
                    "\t\t\tunion SELECT\t"+
                    "\t\t\t\t\t"+
                    "\t\t\t0 AS `TotalCashReceived`"+
                    "\t\t\t,0 AS `TotalExpenses`"+
                    "\t\t\t, ifnull(sum( `Amount` ),0) as `TotalBankedCash`"+
                    "\t\t\tFROM `bankedcash`"+
                    "\t\t\twhere 1 >0 "+s4+""+
                    " and `UserID`="+ us.getUserId()+""+
                    "\t\t\t) as `Data` \t  ";

                    System.out.println(startdate+"---"+enddate+" \n "+ s4);
                    dbrs = con.executeQuery(s4);
		

                dbrs.next();

                // Outstanding cash is received minus expenses minus banked: 500 - 100 - 350 = 50 >
                // 0 blocks the user. A result of zero or below passes.
                if (dbrs.getDouble("TotalCashReceived") - dbrs.getDouble("TotalExpenses") - dbrs.getDouble("TotalBankedCash") > 0) 
				{
                    us.putSetting("PreviousBalancesClosed", 0);
                    us.putSetting("SpecialException", "You have not balanced/closed your account"
                            + " for last week. You are not allowed to proceed with sales.");
                } else {
                    us.putSetting("PreviousBalancesClosed", 1);
                }
                // Set in both branches, so the sums run only once while this flag stays set.
                us.putSetting("DailyBalanceChekked", 1);

                }
                // Reads the cached outcome, whether it was written just now or on an earlier call.
                return us.getIntValue("PreviousBalancesClosed") == 1;
            }
        }//switch
        return true;
    }
}
