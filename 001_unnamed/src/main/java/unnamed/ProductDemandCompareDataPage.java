/*
 * Builds the quantity table behind the product demand comparison. For each date bucket and each
 * chosen product it sums `Qty` over the bucket's range, then filters the grid and writes it. Date
 * limits, grouping and location come from request parameters with defaults, DateUtil turns them
 * into arrays of labels, starts and ends, and one query per cell runs SQL built by SqlBuilder. Row
 * 0 holds "Dates" and the product names, and each later row holds a bucket label and one count per
 * product.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Prod_DemandComparegeter", urlPatterns = {"/Prod_DemandComparegeter","/Prod_DemandComparegeter.jsp","/Prod_DemandComparegeter.php"})
public  class  ProductDemandCompareDataPage     extends  BaseServlet //    Get  the Comparison  data
{
        
    @Override
    public void writePage(HttpServletRequest r,  HttpServletResponse s,DatabaseConnection in_db,UserSession UserSession) throws IOException
    {
        PrintWriter out;
        String findClause = "";
        
        getScriptName(r);
        out  =  s.getWriter();  
           
        
       
       writeHeaders(r, s);
       writeNavigation(r,  s,  UserSession,  in_db);  
       writeModuleHeader(r,  s,  UserSession,  in_db, "97",true);
  
        /////   CREATE A REPORT TABLE
        
        String ProductID= getParamRaw(  r,  "ProductID");
        // only a comma-separated list of digits, or NULL when none is given, may reach the IN list
        ProductID = (ProductID == null) ? "" : ProductID.replaceAll("[^0-9,]", "").replaceAll(",+", ",").replaceAll("^,|,$", "");
        // An empty list becomes NULL, so `ID in (NULL)` matches no products and the grid has only
        // its Dates column. Input such as ",7,,9," has already been reduced to 7,9 above.
        if (isBlank(ProductID)) ProductID = "NULL";
        int OrderID=0;
        
         String LocationID=getLocationId(  r,s,  UserSession,  in_db);
         
        
            String defaultStartDate=getDefaultStart(   r);
            String defaultDateLimit=getDefaultStop(   r) ;  
            
            // A start or stop parameter overrides its default, and a blank result falls back to
            // today.
            if(isValidString(getParamRaw(  r,"startDate"))) defaultStartDate=getDateParam(  r,"startDate");
            if(isBlank(defaultStartDate)) defaultStartDate = today();
            
            if(isValidString(getParamRaw(  r,"stopDate"))) defaultDateLimit=getDateParam(  r,"stopDate");
            if(isBlank(defaultDateLimit)) defaultDateLimit = today();
                    
        if(isValidString(getParamRaw(  r, "Currency"))) getCurrencyParam(  r, "Currency") ;
            
        // A LocationID parameter overrides the location from getLocationId.
        if(isValidString(getParamRaw(  r, "LocationID"))) LocationID  = getParamRaw(  r, "LocationID");
        
            String startDte = defaultStartDate;  
            String stopDte = defaultDateLimit; 
            String grouping=getParamRaw(r,"Grouping");
            if(isBlank(grouping)) grouping="0";
            
            
            // Only the three arrays are kept, and they are read with the same index below:
            // labels[i] names the bucket running from starts[i] to ends[i].
            DateUtil dataProducer=new  DateUtil(startDte,stopDte,grouping,in_db);
            
		String[] labels=dataProducer.getLabels();
		String[] starts= dataProducer.getStarts();
		String[] ends= dataProducer.getEnds();
		dataProducer.clear() ;
            
             dataProducer=null;
                
        int nDates ;    
        int nProducts  ;    

        // The count uses the same IN list as the name query below, so productlabels and row 0
        // receive nProducts entries.
        QueryResult  RSO=in_db.query( " select count(`ID`) as `Data` from `products` where `ID` in ("+ProductID+")") ;
        RSO.next();
        nProducts=RSO.getInt("Data");
        nDates=countDates(labels);
        RSO.close();
        
        
        
        // One extra row and one extra column hold the headers, so 3 date buckets and 2 products
        // give a 4 by 3 grid.
        String[][] Data=new String[nDates+1][nProducts+1];

        String[] productlabels=new String[nProducts];

        int i,j ;
        
        
        
        int val;
        
                                  /// add all  tesult cols
        i=0;
        j=0;
        Data [i  ][ j]="Dates"  ;    
        j++;
                                    // get  products  string
        RSO=in_db.query(" select `ID`, `Name` from `products` where `ID` in ("+ProductID+")");
        // Starts at -1 so the first row fills index 0. productlabels keeps the IDs in the order
        // the names appear in row 0, which the cell loop relies on.
        i=-1;
        while(RSO.next())
        {
            i++;
            productlabels[i]  = RSO.getString("ID") ;
            Data [0 ][ i+1]=RSO.getString("Name");
        }
        RSO.close();
        
        
        String pid;            
                for(i=0;i<nDates;i++)        //    enter  all  records    
                {
           
                    Data [i+1  ][ 0]=labels[i] ;
                    
                    for( j=0;j<nProducts;j++)        //    enter  all  records    
                    {
                        pid=productlabels[j] ;
                        Map    Lv=new HashMap();
                        

                                // The location filter is added only when a location is set, while
                                // product, bucket range and DateObject "DateTime" go into every
                                // cell's map.
                                if(isNotBlank(LocationID))
                                {
                                     Lv.put(    "LocationID"  , LocationID);
                                }
                                Lv.put(    "ProductID"  , pid);
                                Lv.put(    "startDate"  , starts[i]);
                                Lv.put(     "stopDate"  , ends[i]);
                                
                                Lv.put(    "DateObject"  , "DateTime");
                               
                               String  sql=SqlBuilder.buildProductItemsSql(false,false, Lv) ;
                               // ifnull turns the sum over an empty range into 0 rather than NULL
                               // before getInt reads it.
                               QueryResult RS3=in_db.query("select ifnull(sum( `Qty` ),0) AS `Qty` , "+ sql);
                               RS3.next();
                               
                               val= RS3.getInt("Qty");
                               Data [i+1  ][ j+1]=(val*1)+"";
                               RS3.close();
                    }
                }
                
               
                
             String[][] fData=Data ;
                fData=filterZeroRows( fData) ;
                  
              // Output modes 0 and 1 both write the table; any other mode writes nothing.
              switch(parseOutputMode(r.getAttribute("outputMode").toString()))
              {
                  case  0:                 
                  case  1:
                    writeTable(out,fData);                         
                  break;
              }
 

    }
    @Override
    public String getServletInfo() {
        return "Servlet/Page Prod_DemandComparegeter";
    }
}
