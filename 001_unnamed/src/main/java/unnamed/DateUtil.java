/*
 * Splits a date range into reporting periods (single days, Monday-to-Sunday weeks, months,
 * quarters, half-years, years, or the whole range) and exposes them as four parallel arrays of
 * keys, labels, start dates and end dates. The constructor parses the period code and calls build.
 * For most codes, build moves the start back to the period's first day, then steps forward and
 * asks the database to do each date calculation with DATE_ADD, DATE_SUB, LAST_DAY and similar SQL
 * functions. Stepping stops once a period's end reaches or passes the end date, so the last period
 * covers it.
 */
package unnamed;

import java.util.ArrayList;

public class DateUtil
{
	/**
	 * Parallel lists: entry i of each list describes the same period. All four are null before a
	 * build and after clear.
	 */
	private ArrayList<String> labels = null;
	private ArrayList<String> keys = null;
	private ArrayList<String> starts = null;
	private ArrayList<String> ends = null;
	
	/**
	 * Returns a new array copied from the list, or null when nothing has been built. The other
	 * getters follow the same pattern.
	 */
	public String[] getKeys()
	{
		if(keys == null) return null;
		
		String[] out = new String[keys.size()];
		for(int i = 0; i< out.length; i++)
		{
			out[i] = keys.get(i);
		}
			
		return out;
	}
	
	public String[] getLabels()
	{
		if(labels == null) return null;
		
		String[] out = new String[labels.size()];
		for(int i = 0; i< out.length; i++)
		{
			out[i] = labels.get(i);
		}
		
		return out;
	}
	
	public String[] getStarts()
	{
		if(starts == null) return null;
		
		String[] out = new String[starts.size()];
		for(int i = 0; i< out.length; i++)
		{
			out[i] = starts.get(i);
		}
		
		return out;
	}

	/**
	 * Alias of getStarts, as getEndDates is of getEnds.
	 */
	public String[] getStartDates() { return getStarts(); }
	
	public String[] getEnds()
	{
		if(ends == null) return null;
		
		String[] out = new String[ends.size()];
		for(int i = 0; i< out.length; i++)
		{
			out[i] = ends.get(i);
		}
		
		return out;
	}

	public String[] getEndDates() { return getEnds(); }
	
	public void clear()
	{
		keys = null;
		labels = null;
		starts = null;
		ends = null;
	}

	/**
	 * Only clears the results and does not rebuild them, so the getters return null afterwards.
	 */
	public void calculate() { clear(); }
	
	/**
	 * Doubles each backslash and each single quote before a value is placed between single quotes
	 * in SQL. Null passes through as null.
	 */
	private static String escapeLiteral(String value)
	{
		if(value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Compares dash-separated year-month-day strings part by part as numbers and is true only when
	 * date1 is strictly earlier, so equal dates give false. For 2023-05-31 against 2023-06-01 the
	 * years tie and 5 < 6, so the result is true. Fewer than three parts, or a non-numeric part,
	 * throws.
	 */
	public static boolean isBefore(String date1, String date2) 
	{
		String[] dates1 = date1.split("-");
		String[] dates2 = date2.split("-");
		
		int yr1 = Integer.parseInt(dates1[0]);
		int yr2 = Integer.parseInt(dates2[0]);
		int mt1 = Integer.parseInt(dates1[1]);
		int mt2 = Integer.parseInt(dates2[1]);
		int d1 = Integer.parseInt(dates1[2]);
		int d2 = Integer.parseInt(dates2[2]);
		
		if(yr1 < yr2)
		{
			return true;
		}
		else if(yr1 == yr2)
		{
			if(mt1 < mt2)
			{
				return true;
			}
			else if(mt1 == mt2)
			{
				if(d1 < d2)
				{
					return true;
				}
			}	
		}
		
		return false;
    }

	/**
	 * True when date falls strictly after today.
	 */
	public static boolean isInFuture(String today, String date) { return isBefore(today, date); }
	
	/**
	 * Null or empty input returns an empty string without a query. Otherwise the Data column of
	 * the first result row is read, so 2024-02-10 gives 2024-02-29.
	 */
	public static String getLastDay(String date, DatabaseConnection db)	
	{
		if(date == null || date.isEmpty()) return "";
		
		QueryResult rsToDate = db.executeTable("SELECT LAST_DAY('" + escapeLiteral(date) + "') as `Data`");
	    
	    rsToDate.next();
	    return rsToDate.getString("Data");
	}
	
	public static String getDayName(String date, DatabaseConnection db)	
	{
		if(date == null || date.isEmpty()) return "";
		
		QueryResult rsToDate = db.executeTable("SELECT DAYNAME('" + escapeLiteral(date) + "') as `Data`");
	    
	    rsToDate.next();
	    return rsToDate.getString("Data");
	}
	
	/**
	 * Any failure, including a non-numeric dateFlag, is rethrown wrapped in a RuntimeException.
	 */
	public DateUtil(String fromDate, String toDate, String dateFlag, DatabaseConnection db)
	{
		try
		{
			build(fromDate, toDate, Integer.parseInt(dateFlag), db);
		}
		catch(Exception e) { throw new RuntimeException(e); }
	}
	
	// dateFlag: 0 daily, 1 weekly, 2 monthly, 3 quarterly, 4 half-yearly, 5 yearly, 6 whole range
	private void build(String fromDate, String toDate, int dateFlag, DatabaseConnection db)
	{
		String allDates = "";
		QueryResult rs = null;
		// The lists are replaced on each build, and every branch adds one entry to all four
		// together, which keeps them aligned. A dateFlag outside 0 to 6 matches no case and leaves
		// the lists empty.
		keys = new ArrayList<String>();
		labels = new ArrayList<String>();
		starts = new ArrayList<String>();
		ends = new ArrayList<String>();
		
		int weekStart = 0;
		
		switch (dateFlag)
		{
			// Daily: the start day is always added, then one day per step up to and including
			// toDate, so 2023-01-30 to 2023-02-01 gives three entries keyed by day name. If
			// fromDate is after toDate, only the start day is added.
			case 0:
				String newNext = fromDate;
				String prevNext1 = fromDate;		
				String newNextDayName = getDayName(newNext, db);
				
				keys.add(newNextDayName);
				labels.add(newNext);
				starts.add(newNext);
				ends.add(newNext);
				
				int j = 0;
				while(isBefore(prevNext1, toDate))
				{
					++j;
					rs = db.executeTable("SELECT DATE_ADD('" + escapeLiteral(newNext) + "', INTERVAL 1 DAY) as `Data`"
							+ ", DAYNAME(DATE_ADD('" + escapeLiteral(newNext) + "', INTERVAL 1 DAY)) as `Data2`");
				    rs.next();
				    newNext = rs.getString("Data");
				    prevNext1 = newNext;
					newNextDayName = rs.getString("Data2");
				    	
					keys.add(newNextDayName);
					labels.add(newNext);
					starts.add(newNext);
					ends.add(newNext);
				}
				break;
				
			case 1:
				fromDate = escapeLiteral(fromDate);
				// Align fromDate to a Monday
    			rs = db.executeTable("SELECT DAYOFWEEK('" + fromDate + "') as `Data`");
    			
        	    rs.next();
        	    
        	    int day0 = rs.getInt("Data");
    			
    			// DAYOFWEEK numbers Sunday 1 through Saturday 7, so stepping back (day0 + 5) % 7
    			// days reaches Monday. Wednesday (4) goes back 2 days and Sunday (1) goes back 6.
    			if(day0 != 2)
    			{
    				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "'"
    						+ ", INTERVAL " + ((day0 + 5) % 7) + " DAY) as `Data`");
    				rs.next();
    				fromDate = rs.getString("Data");
    			}
    			
				
				// Starting one day before the first period lets each step add one day to reach the
				// next period's start; the later branches use the same pattern.
				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "', INTERVAL 1 DAY) as `Data`");
			    rs.next();
			    String prevNext = rs.getString("Data");
			    
			    // Each week is its Monday plus six days. The label takes the week number, short
			    // month name and year from the week's Sunday.
			    while(isBefore(prevNext, toDate))
				{
		            rs = db.executeTable("SELECT DATE_ADD('" + prevNext + "', INTERVAL 1 DAY) as `Data`");
				    rs.next();
				    String week1 = rs.getString("Data");
					
		            rs = db.executeTable("SELECT DATE_ADD('" + week1 + "', INTERVAL 6 DAY) as `Data`"
		        			+ ", SUBSTRING(MONTHNAME('" + week1 + "'),1,3) as `Month`"
		        			+ ", YEAR('" + week1 + "') as `Year`");
		            rs.next();
		            prevNext = rs.getString("Data");
		            
		            rs = db.executeTable("SELECT WEEKOFYEAR('" + prevNext + "') as `Week` " 
        					+ ",  SUBSTRING(MONTHNAME('" + prevNext + "'),1,3) as `Month`"
        					+ ", YEAR('" + prevNext + "') as `Year` ");
		            rs.next();
		            
		            keys.add(week1);
		            labels.add("Week " + rs.getString("Week")
		        			+ " - " + rs.getString("Month")
		        			+ " " + rs.getString("Year"));
		            
		            starts.add(week1);
		            ends.add(prevNext);
				}
				
				break;
				
			case 2:
				fromDate = escapeLiteral(fromDate);
				rs = db.executeTable("SELECT DAYOFMONTH('" + fromDate + "') as `Data`");	    			
        	    rs.next();
        	    
        	    day0 = rs.getInt("Data");

    			// Monthly: subtracting day-of-month minus one lands on the 1st, so the 15th goes
    			// back 14 days.
    			if(day0 != 1)
    			{
    				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "'"
    						+ ", INTERVAL " + (day0 - 1) + " DAY) as `Data`");
    				rs.next();
    				fromDate = rs.getString("Data");
    			}
				
				
				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "', INTERVAL 1 DAY) as `Data`");
			    rs.next();
			    prevNext = rs.getString("Data");
			    
			    // Each month runs from the day after the previous end to the LAST_DAY of that day,
			    // with a label like Jan 2023. A range of 2023-01-15 to 2023-03-10 yields January
			    // through March.
			    while(isBefore(prevNext, toDate))
				{
		            rs = db.executeTable("SELECT DATE_ADD('" + prevNext + "', INTERVAL 1 DAY) as `Data`");
				    rs.next();
				    String month1 = rs.getString("Data");
				    				    
		            rs = db.executeTable("SELECT LAST_DAY('" + month1 + "') as `Data`"
		        			+ ", SUBSTRING(MONTHNAME('" + month1 + "'),1,3) as `Month`"
		        			+ ", YEAR('" + month1 + "') as `Year` ");
		            rs.next();
		            prevNext = rs.getString("Data");
		            
		            keys.add(month1);
		            labels.add(rs.getString("Month")
		        			+ " " + rs.getString("Year"));
		            starts.add(month1);
		            ends.add(prevNext);
				}
				break;
			
			case 3:
				fromDate = escapeLiteral(fromDate);
				rs = db.executeTable("SELECT DAYOFMONTH('" + fromDate + "') as `Data`");    			
        	    rs.next();
        	    
        	    day0 = rs.getInt("Data");
    			
    			if(day0 != 1)
    			{
    				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "'"
    						+ ", INTERVAL " + (day0 - 1) + " DAY) as `Data`");
    				rs.next();
    				fromDate = rs.getString("Data");
    			}
			
				rs = db.executeTable("SELECT MONTH('" + fromDate + "') as `Data`");
				rs.next();
				int month = rs.getInt("Data");
				
				// Moves back to the quarter's first month: second months go back one and third
				// months go back two, so May 1 becomes April 1.
				if(month == 2 || month == 5 || month == 8 || month == 11)
				{
					 day0 = 1;
				}
				else if(month == 3 || month == 6 || month == 9 || month == 12)
				{
					 day0 = 2;
				}
				else
				{
					 day0 = 0;
				}
				
				if(day0 != 0)
    			{
    				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "'"
    						+ ", INTERVAL " + day0 + " MONTH) as `Data`");
    				rs.next();
    				fromDate = rs.getString("Data");
    			}
				
			    
			    rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "', INTERVAL 1 DAY) as `Data`");
			    rs.next();
			    prevNext = rs.getString("Data");
			    
			    while(isBefore(prevNext, toDate))
				{
		            // Taking LAST_DAY after adding a quarter keeps every end on a month end.
		            // 2023-06-30 plus a quarter is 2023-09-30, and 2023-09-30 plus a quarter is
		            // 2023-12-30, which LAST_DAY turns into 2023-12-31.
		            rs = db.executeTable("SELECT DATE_ADD('" + prevNext + "', INTERVAL 1 QUARTER) as `Data`");
				    rs.next();
				    String month1 = rs.getString("Data");
					
		            rs = db.executeTable("SELECT LAST_DAY('" + month1 + "') as `Data`");
		            rs.next();
		            month1 = rs.getString("Data");
		            
		            String prevNext2 = prevNext;
		            prevNext = month1;
		            
		            // The start is the day after the old end. Quarter and year come from the new
		            // end, giving labels like Quarter 1 - 2023.
		            rs = db.executeTable("SELECT DATE_ADD('" + prevNext2 + "', INTERVAL 1 DAY) as `Data`"
		            		+ ", QUARTER('" + month1 + "') as `Qtr`"
		        			+ ", YEAR('" + month1 + "') as `Year`");
		            rs.next();
		            month1 = rs.getString("Data");
		            
		            keys.add(month1);
		            labels.add("Quarter " + rs.getString("Qtr")
		        			+ " - " + rs.getString("Year"));
		            starts.add(month1);
		            ends.add(prevNext);
				}
				
				break;
				
			case 4:
				fromDate = escapeLiteral(fromDate);
				rs = db.executeTable("SELECT DAYOFMONTH('" + fromDate + "') as `Data`");					    			
        	    rs.next();
        	    
        	    day0 = rs.getInt("Data");
    			
    			if(day0 != 1)
    			{
    				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "'"
    						+ ", INTERVAL " + (day0 - 1) + " DAY) as `Data`");
    				rs.next();
    				fromDate = rs.getString("Data");
    			}
    			
				rs = db.executeTable("SELECT MONTH('" + fromDate + "') as `Data`");
				rs.next();
				month = rs.getInt("Data");
				
				// Moves back to January or July: months 2 to 6 go back month - 1, months 8 to 12
				// go back month - 7, and months 1 and 7 stay.
				if(month > 1 && month < 7)
				{
					 day0 = month - 1;
				}
				else if(month > 7)
				{
					 day0 = month - 7;
				}
				else
				{
					 day0 = 0;
				}
				
				if(day0 != 0)
    			{
    				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "'"
    						+ ", INTERVAL " + day0 + " MONTH) as `Data`");
    				rs.next();
    				fromDate = rs.getString("Data");
    			}
				
			    
			    rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "', INTERVAL 1 DAY) as `Data`");
			    rs.next();
			    prevNext = rs.getString("Data");
			    
			    while(isBefore(prevNext, toDate))
				{
		            // Traced from prevNext 2022-12-31: one day back is 2022-12-30, six months
		            // later is 2023-06-30, and its LAST_DAY is the end. Two days after 2022-12-30
		            // gives the start, 2023-01-01. From 2023-06-30 the same steps give 2023-07-01
		            // to 2023-12-31.
		            rs = db.executeTable("SELECT DATE_SUB('" + prevNext + "', INTERVAL 1 DAY) as `Data`");
				    rs.next();
				    String month2 = rs.getString("Data");
					
		            rs = db.executeTable("SELECT DATE_ADD('" + month2 + "', INTERVAL 6 MONTH) as `Data`");
		            rs.next();
		            String halfEnd = rs.getString("Data");
		            
		    		rs = db.executeTable("SELECT LAST_DAY('" + halfEnd + "') as `Data`");
				    rs.next();
				    
		            prevNext = rs.getString("Data");
		            
		            rs = db.executeTable("SELECT DATE_ADD('" + month2 + "', INTERVAL 2 DAY) as `Data`"
		        			+ ", MONTH('" + prevNext + "') as `Month`"
		        			+ ", YEAR('" + prevNext + "') as `Year`");
		            rs.next();
		            month2 = rs.getString("Data");
		            
		            int bi = 1;
		            // A half-year ending in December is labelled 2; any other is labelled 1.
		            if(rs.getInt("Month") == 12) bi = 2;
		            
		            keys.add(month2);
		            labels.add("Bi-Annual " + bi
		        			+ " - " + rs.getString("Year"));
		            starts.add(month2);
		            ends.add(prevNext);
				}
				
				break;
				
			case 5:
				fromDate = escapeLiteral(fromDate);
				rs = db.executeTable("SELECT DAYOFYEAR('" + fromDate + "') as `Data`");					    			
        	    rs.next();
        	    
        	    day0 = rs.getInt("Data");
    			
    			// Yearly: stepping back day-of-year minus one reaches January 1.
    			if(day0 != 1)
    			{
    				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "'"
    						+ ", INTERVAL " + (day0 - 1) + " DAY) as `Data`");
    				rs.next();
    				fromDate = rs.getString("Data");
    			}
			
				String startDt = fromDate;
				
				rs = db.executeTable("SELECT DATE_SUB('" + fromDate + "', INTERVAL 1 DAY) as `Data`");
				rs.next();
				String prevNext3 = rs.getString("Data");
			    
			    j = 0;
			    while(isBefore(prevNext3, toDate))
				{
			    	++j;
		            // From prevNext3 2022-12-31: one day back is 2022-12-30, a year later is
		            // 2023-12-30, and LAST_DAY gives the end 2023-12-31. Two days after 2022-12-30
		            // gives the start 2023-01-01, labelled with the end's year.
		            rs = db.executeTable("SELECT DATE_SUB('" + prevNext3 + "', INTERVAL 1 DAY) as `Data`");
				    rs.next();
				    String prevNext2 = rs.getString("Data");
				    
		            rs = db.executeTable("SELECT DATE_ADD('" + prevNext2 + "', INTERVAL 1 YEAR) as `Data`");
		            rs.next();
		            String month2 = rs.getString("Data");
					
		    		rs = db.executeTable("SELECT LAST_DAY('" + month2 + "') as `Data`");
				    rs.next();
				    
		            prevNext3 = rs.getString("Data");
		            
		            rs = db.executeTable("SELECT DATE_ADD('" + prevNext2 + "', INTERVAL 2 DAY) as `Data`"
		        			+ ", YEAR('" + prevNext3 + "') as `Year`");
		            rs.next();
		            startDt = rs.getString("Data");
		            
		            keys.add(startDt);
		            labels.add(rs.getString("Year"));
		            starts.add(startDt);
		            ends.add(prevNext3);
				}
				
				break;
			// Whole range: one entry whose key and label are both the two dates joined by TO, with
			// no database call.
			case 6:
				keys.add(fromDate + " TO " + toDate);
	            labels.add(fromDate + " TO " + toDate);
	            starts.add(fromDate);
	            ends.add(toDate);
				break;
		}
	}
}
