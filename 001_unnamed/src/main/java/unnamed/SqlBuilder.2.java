package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SqlBuilder {

	public static boolean enabled = true;

    // Builds the column list, tables and conditions of a proforma invoice query; filters may be null
    public static String proformaInvoiceQuery(String days, boolean anonymous,Map<String, String> filters) {filters = quoted(filters); return (""
            + "    `invoicep`.*"
       
            + (anonymous ? 
            		" ,`customers1`.`Name` as `CustomerNameFull` "
            		+ ", LEFT(`customers1`.`Name`,20) as `CustomerName`"
            		:" ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` "
            		+ ",IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
            		
            + " , DATE_ADD(`invoicep`.`DateTime`,INTERVAL " + days + " DAY)>=NOW()"
            + " as `Editable`"
            + " ,`off_locations`.`Name`"
            + " as `OfficeLocation`"
            + ", `invoicep_cust`.*"
            + " FROM "
            + "`invoicep`,`invoicep_cust` "
         		+ (",")
            + (anonymous ? "`customers1`" : " `customers`")
            + " ,`off_locations`"
            + " WHERE "
            + " `invoicep`.`ID` = `invoicep_cust`.`__ID`"

            + " and `invoicep`.`LocationID`=`off_locations`.`ID`"
            + (anonymous ? 
            		" and `invoicep`.`CustomerID`=0 and `invoicep`.`CustomerIDA`=`customers1`.`ID`" 
            		: " and `invoicep`.`CustomerID`=`customers`.`ID`")
            + (filters!=null && filters.containsKey("ID") ? " and `invoicep`.`ID`='" + filters.get("ID")+"'": "")
            + (filters!=null && filters.containsKey("CustomerID") ? " and `invoicep`.`CustomerID`='" + filters.get("CustomerID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `invoicep`.`LocationID`='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("UserID") ? " and `invoicep`.`UserID`='" + filters.get("UserID")+"'": "")
            + (filters!=null && filters.containsKey("Currency") ? " and `invoicep`.`Currency`='" + filters.get("Currency")+"'": "")
            + (filters!=null && filters.containsKey("Notes") ? " and `invoicep`.`Notes` LIKE '%" + filters.get("Notes")+"%'": "")
            + (filters!=null && filters.containsKey("Total") ? " and `invoicep`.`Total` LIKE '%" + filters.get("Total")+"%'": "")
            + (filters!=null && filters.containsKey("Vat") ? " and `invoicep`.`Vat` LIKE '%" + filters.get("Vat")+"%'": "")
         		
            + (filters!=null && filters.containsKey("Editable") ? " and DATE_ADD(`invoicep`.`DateTime`,INTERVAL " + days + " DAY)>=NOW()": "")
               
            + (anonymous && filters!=null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName")+"%'": "")

            + (filters!=null && filters.containsKey("startDate") ? " and `invoicep`.`DateTime` BETWEEN '" + filters.get("startDate")+"' AND '"+filters.get("stopDate")+"'": "")
            + (filters!=null && filters.containsKey("orderby") ? " order by `ID` asc": "")
            );
    }

	// Service items of invoices joined with their participating staff
	public static String invoiceServiceItemQuery(String days,  boolean anonymous,Map<String, String> filters) {filters = quoted(filters); return (""
            + "    `servicesitems`.*,(`Qty`*`UnitPrice`)/`Participants` as `Allocation`"
                    + ",`Qty`*`UnitPrice`  as `Amount`"
                    + " , DATE_ADD(`invoice`.`DateTimeWritten`,INTERVAL " + days + " DAY)>=NOW() as `Editable`"
            + " ,`invoice`.`Supplied` "
            + " ,`invoice`.`Paid`>0 as `Paid` "
            + " ,`invoice`.`CustomerID` "
            + " ,`invoice`.`LocationID` "
           
            + " ,`invoice`.`DateTime` "
            + " ,`invoice`.`DateTimeWritten` "
            + " ,`invoice`.`DateTimeWritten_` "
            + " ,`invoice`.`Currency` "
            + " ,`invoice`.`ToGCRate` "
            
             + (anonymous ? " ,`customers1`.`Name` as `CustomerNameFull` "
             		+ ", LEFT(`customers1`.`Name`,20) as `CustomerName`"
             		:" ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` "
             		+ ",IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
            + " ,`serviceparticipants`.`ID` as `ParticipationID`"
            + " ,`serviceparticipants`.`StaffID` as `ParticipantID`"
            + " ,`serviceparticipants`.`Participants` "
             + " ,concat(`staff`.`FirstName`,' ', `staff`.`LastName`) as `StaffName`"
            + "  ,concat(LEFT(`staff`.`FirstName`,1),IFNULL(concat('.',LEFT(`staff`.`MiddleName`,1)),''),' ',`staff`.`LastName`  ) as `NickName`"
           
            +"  "        
            + " FROM "
            	+ "`invoice`"
            	+ ",`serviceparticipants` "
         		+ (",")
            + (anonymous ? "`customers1`" : " `customers`")
            	+ (",")
            	+ "`servicesitems` "
            	+(",")
            	+ "`staff` "
         		+ (" ,")
            + "`off_locations`"
            + " WHERE "
            + "  `invoice`.`LocationID`=`off_locations`.`ID`"

            + " and `servicesitems`.`InvoiceID` = `invoice`.`ID`"
            + " and `servicesitems`.`ID` = `serviceparticipants`.`SID`"
            + " and `serviceparticipants`.`StaffID` = `staff`.`ID`"
            
            + (anonymous ? 
            		" and `invoice`.`CustomerID`=0 and `invoice`.`CustomerIDA`=`customers1`.`ID`" 
            		: " and `invoice`.`CustomerID`=`customers`.`ID`")
        
            + (filters!=null && filters.containsKey("LocationID") ? " and `invoice`.`LocationID` ='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + filters.get("LocationID")+"'": "")
            
            + (filters!=null && filters.containsKey("ServiceID") ? " and `servicesitems`.`ServiceID` ='" + filters.get("ServiceID")+"'": "")
            + (filters!=null && filters.containsKey("ServiceIDs") ? " and `servicesitems`.`ServiceID` in(" + inList(filters.get("ServiceIDs"))+")": "")
            
            + (filters!=null && filters.containsKey("StaffID") ? " and `serviceparticipants`.`StaffID`='" + filters.get("StaffID")+"'": "")
            + (filters!=null && filters.containsKey("StaffIDs") ? " and `serviceparticipants`.`StaffID` in (" + inList(filters.get("StaffIDs"))+")": "")
            
        	
            + (filters!=null && filters.containsKey("InvoiceID") ? " and `invoice`.`ID` ='" + filters.get("InvoiceID")+"'": "")
            + (filters!=null && filters.containsKey("CustomerID") ? " and `invoice`.`CustomerID` ='" + filters.get("CustomerID")+"'": "")
            + (filters!=null && filters.containsKey("Supplied") ? " and `invoice`.`Supplied` ='" + filters.get("Supplied")+"'": "")
            + (filters!=null && filters.containsKey("Paid") ? " and (`invoice`.`ReceiptID`>0)=" + boolValue(filters.get("Paid"))+"": "")
            + (filters!=null && filters.containsKey("Currency") ? " and `invoice`.`Currency` ='" + filters.get("Currency")+"'": "")
            
            + (filters!=null && filters.containsKey("Note") ? " and `servicesitems`.`Note` LIKE '%" + filters.get("Note")+"%'": "")            
            + (anonymous && filters!=null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName")+"%'": "")
            
            + (filters!=null && filters.containsKey("startDate") ? " and `invoice`.`"+columnName(filters.get("DateObject"))+"` BETWEEN '" + filters.get("startDate")+"' AND '"+filters.get("stopDate")+"'": "")
         		+ (filters!=null && filters.containsKey("Editable") ? " and DATE_ADD(`invoice`.`DateTimeWritten`,INTERVAL " + days + " DAY)>=NOW()": "")
         		
            + (filters!=null && filters.containsKey("orderby") ? " order by `ID` asc": "")
            );
    }
	
    // Service items of invoices with their Qty, Amount, discount percentage etc; archive selects the "_d" tables
    public static String serviceItemQuery(boolean anonymous,boolean archive,Map<String, String> filters) {filters = quoted(filters); return (""
            + "    `servicesitems" + ((archive)?"_d":"") + "`.*"
            + (anonymous ? " ,`customers1`.`Name` as `CustomerNameFull` "
            		+ ", LEFT(`customers1`.`Name`,20) as `CustomerName`"
            		:" ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` "
            		+ ",IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
            + ", (`Qty`*`UnitPrice` ) as `Amount` "
            	+ ", (`Qty`*`UnitPrice`*`ToGCRate` ) as `AmountGlobal` "
            	+ ",(`Discount` /(`Total`+`Vat`+`Discount`))*100 as `DPercent`"
            + " ,`services`.`Name` as `Service`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`DateTime`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`DateTimeWritten`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`DateTime_`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`DateTimeWritten_`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`CustomerID`"
                    + ",`invoice" + ((archive)?"_d":"") + "`.`CustomerIDA`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`Supplied`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`Paid`>0 as `Paid`"
              + ",`invoice" + ((archive)?"_d":"") + "`.`Currency`"                      
             	+ ",`invoice" + ((archive)?"_d":"") + "`.`ToGCRate`"   
             + ",`invoice" + ((archive)?"_d":"") + "`.`LocationID`"
             + ",`invoice" + ((archive)?"_d":"") + "`.`UserID`"
            + "  "        
            + " ,`off_locations`.`Name`"
            + " as `OfficeLocation`"
            + " FROM "
            	+ "`invoice" + ((archive)?"_d":"") + "`"
            	+ (",")
            	+ "`servicesitems" + ((archive)?"_d":"") + "` "
         		+ (",")
            + (anonymous ? "`customers1`" : " `customers`")
            	+ (",")
            	+ "`services` "
         		+ (" ,")
            + "`off_locations`"
            + " WHERE "
            + "  `invoice" + ((archive)?"_d":"") + "`.`LocationID`=`off_locations`.`ID`"

            + " and `servicesitems" + ((archive)?"_d":"") + "`.`InvoiceID` = `invoice" + ((archive)?"_d":"") + "`.`ID`"
            + " and `servicesitems" + ((archive)?"_d":"") + "`.`ServiceID` = `services`.`ID`"
            
            + (anonymous ? 
            		" and `invoice" + ((archive)?"_d":"") + "`.`CustomerID`=0 and `invoice" + ((archive)?"_d":"") + "`.`CustomerIDA`=`customers1`.`ID`" 
            		: " and `invoice" + ((archive)?"_d":"") + "`.`CustomerID`=`customers`.`ID`")
            + (filters!=null && filters.containsKey("LocationID") ? " and `invoice" + ((archive)?"_d":"") + "`.`LocationID` ='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + filters.get("LocationID")+"'": "")
            
            + (filters!=null && filters.containsKey("ServiceID") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`ServiceID` ='" + filters.get("ServiceID")+"'": "")
            + (filters!=null && filters.containsKey("ServiceID") ? " and `services`.`ID` ='" + filters.get("ServiceID")+"'": "")
            + (filters!=null && filters.containsKey("ServiceIDs") ? " and `servicesitems"  + ((archive)?"_d":"") + "`.`ServiceID` in(" + inList(filters.get("ServiceIDs"))+")": "")

            + (filters!=null && filters.containsKey("UserID") ? " and `invoice" + ((archive)?"_d":"") + "`.`UserID`='" + filters.get("UserID")+"'": "")
            
            + (filters!=null && filters.containsKey("InvoiceID") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`InvoiceID` ='" + filters.get("InvoiceID")+"'": "")
            + (filters!=null && filters.containsKey("InvoiceID") ? " and `invoice" + ((archive)?"_d":"") + "`.`ID` ='" + filters.get("InvoiceID")+"'": "")
            + (filters!=null && filters.containsKey("CustomerID") ? " and `invoice" + ((archive)?"_d":"") + "`.`CustomerID` ='" + filters.get("CustomerID")+"'": "")
            + (filters!=null && filters.containsKey("Supplied") ? " and `invoice" + ((archive)?"_d":"") + "`.`Supplied` ='" + filters.get("Supplied")+"'": "")
            + (filters!=null && filters.containsKey("Paid") ? " and (`invoice" + ((archive)?"_d":"") + "`.`ReceiptID`>0)=" + boolValue(filters.get("Paid"))+"": "")
            + (filters!=null && filters.containsKey("Currency") ? " and `invoice"+ ((archive)?"_d":"") + "`.`Currency` ='" + filters.get("Currency")+"'": "")
            
            + (filters!=null && filters.containsKey("Note") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`Note` LIKE '%" + filters.get("Note")+"%'": "")
            + (filters!=null && filters.containsKey("Qty") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`Qty` LIKE '%" + filters.get("Qty")+"%'": "")
            + (filters!=null && filters.containsKey("UnitPrice") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`UnitPrice` LIKE '%" + filters.get("UnitPrice")+"%'": "") 
                
            + (anonymous && filters!=null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName")+"%'": "")

            + (filters!=null && filters.containsKey("startDate") ? " and `invoice" + ((archive)?"_d":"") + "`.`"+columnName(filters.get("DateObject"))+"` BETWEEN '" + filters.get("startDate")+"' AND '"+filters.get("stopDate")+"'": "")
            + (filters!=null && filters.containsKey("orderby") ? " order by `ID` asc": "")
            );
    }
	
    // Service items of proforma invoices with their Qty, Amount, discount percentage etc; archive selects the "_d" tables
    public static String proformaServiceItemQuery(boolean anonymous,boolean archive,Map<String, String> filters) {filters = quoted(filters); return (""
            + "    `servicesitemsp" + ((archive)?"_d":"") + "`.*"
           
            + (anonymous ? " ,`customers1`.`Name` as `CustomerNameFull` "
            		+ ", LEFT(`customers1`.`Name`,20) as `CustomerName`"
            		:" ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` "
            		+ ",IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
            		
            + ", (`Qty`*`UnitPrice` ) as `Amount` "
            	+ ", (`Qty`*`UnitPrice`*`ToGCRate` ) as `AmountGlobal` "
            	+ ",(`Discount` /(`Total`+`Vat`+`Discount`))*100 as `DPercent`"
            + " ,`services`.`Name` as `Service`"
            + ",`invoicep" + ((archive)?"_d":"") + "`.`DateTime`"
            + ",`invoicep" + ((archive)?"_d":"") + "`.`DateTime_`"
            + ",`invoicep" + ((archive)?"_d":"") + "`.`CustomerID`"
                    + ",`invoicep" + ((archive)?"_d":"") + "`.`CustomerIDA`"
            + ",`invoicep" + ((archive)?"_d":"") + "`.`Currency`"                      
             	+ ",`invoicep" + ((archive)?"_d":"") + "`.`ToGCRate`"   
             + ",`invoicep" + ((archive)?"_d":"") + "`.`LocationID`"
             + ",`invoicep" + ((archive)?"_d":"") + "`.`UserID`"
            + "  "        
            + " ,`off_locations`.`Name`"
            + " as `OfficeLocation`"
            + " FROM "
            	+ "`invoicep" + ((archive)?"_d":"") + "`"
            	+ (",")
            	+ "`servicesitemsp" + ((archive)?"_d":"") + "` "
         		+ (",")
            + (anonymous ? "`customers1`" : " `customers`")
            	+ (",")
            	+ "`services` "
         		+ (" ,")
            + "`off_locations`"
            + " WHERE "
        
            + "  `invoicep" + ((archive)?"_d":"") + "`.`LocationID`=`off_locations`.`ID`"

            + " and `servicesitemsp" + ((archive)?"_d":"") + "`.`PInvoiceID` = `invoicep" + ((archive)?"_d":"") + "`.`ID`"
            + " and `servicesitemsp" + ((archive)?"_d":"") + "`.`ServiceID` = `services`.`ID`"
          
            + (anonymous ? 
            		" and `invoicep" + ((archive)?"_d":"") + "`.`CustomerID`=0 and `invoicep" + ((archive)?"_d":"") + "`.`CustomerIDA`=`customers1`.`ID`" 
            		: " and `invoicep" + ((archive)?"_d":"") + "`.`CustomerID`=`customers`.`ID`")
            + (filters!=null && filters.containsKey("LocationID") ? " and `invoicep" + ((archive)?"_d":"") + "`.`LocationID` ='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + filters.get("LocationID")+"'": "")
            
            + (filters!=null && filters.containsKey("ServiceID") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`ServiceID` ='" + filters.get("ServiceID")+"'": "")
            + (filters!=null && filters.containsKey("ServiceID") ? " and `services`.`ID` ='" + filters.get("ServiceID")+"'": "")
            
            + (filters!=null && filters.containsKey("ServiceIDs") ? " and `servicesitemsp"  + ((archive)?"_d":"") + "`.`ServiceID` in(" + inList(filters.get("ServiceIDs"))+")": "")

            + (filters!=null && filters.containsKey("UserID") ? " and `invoicep" + ((archive)?"_d":"") + "`.`UserID`='" + filters.get("UserID")+"'": "")
            
            + (filters!=null && filters.containsKey("PInvoiceID") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`PInvoiceID` ='" + filters.get("PInvoiceID")+"'": "")
            + (filters!=null && filters.containsKey("PInvoiceID") ? " and `invoicep" + ((archive)?"_d":"") + "`.`ID` ='" + filters.get("PInvoiceID")+"'": "")
            
            + (filters!=null && filters.containsKey("CustomerID") ? " and `invoicep" + ((archive)?"_d":"") + "`.`CustomerID` ='" + filters.get("CustomerID")+"'": "")
            
            + (filters!=null && filters.containsKey("Currency") ? " and `invoicep"+ ((archive)?"_d":"") + "`.`Currency` ='" + filters.get("Currency")+"'": "")
            
            + (filters!=null && filters.containsKey("Note") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`Note` LIKE '%" + filters.get("Note")+"%'": "")
            + (filters!=null && filters.containsKey("Qty") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`Qty` LIKE '%" + filters.get("Qty")+"%'": "")
            + (filters!=null && filters.containsKey("UnitPrice") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`UnitPrice` LIKE '%" + filters.get("UnitPrice")+"%'": "") 
                
            + (anonymous && filters!=null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName")+"%'": "")
            + (filters!=null && filters.containsKey("startDate") ? " and `invoicep" + ((archive)?"_d":"") + "`.`"+columnName(filters.get("DateObject"))+"` BETWEEN '" + filters.get("startDate")+"' AND '"+filters.get("stopDate")+"'": "")
            + (filters!=null && filters.containsKey("orderby") ? " order by `SIID` asc": "")
            );
    }

    // Copy of the filters with each value escaped for use inside a MySQL string literal
    private static Map<String, String> quoted(Map<String, String> filters) {
        if (filters == null) {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> e : filters.entrySet()) {
            String v = e.getValue();
            result.put(e.getKey(), v == null ? null : v.replace("\\", "\\\\").replace("'", "''"));
        }
        return result;
    }

    // Comma separated values as a list of string literals
    private static String inList(String values) {
        if (values == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String v : values.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(v.trim()).append('\'');
        }
        return sb.toString();
    }

    // Boolean keywords as they are, anything else as a string literal
    private static String boolValue(String v) {
        if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
            return v;
        }
        return "'" + v + "'";
    }

    // Column name for use between backticks
    private static String columnName(String name) {
        return String.valueOf(name).replace("`", "``");
    }     
   
}
