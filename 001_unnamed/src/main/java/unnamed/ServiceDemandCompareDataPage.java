package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_ServDemandComparegeter", urlPatterns = { "/Admin_ServDemandComparegeter", "/Admin_ServDemandComparegeter.jsp", "/Admin_ServDemandComparegeter.php"})
public class ServiceDemandCompareDataPage extends BaseServlet {

    /**
     * Compares the demand of the selected services over the chosen date range
     */
    @Override
    public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession user) throws Exception
    {
        String extra="";
        final String pageScriptName=getScriptName(request);
        PrintWriter out = response.getWriter();
        
        // 1 write common header first
        writeCommonHeader(request, response);
        writeNavigation(request, response, user, db);
        String Priviledges="66";
        boolean Refresh=true;
        checkAnyAccessCode(request,response,user,db, Priviledges, Refresh);

        // gather params
        String SelectedProducts = getParamRaw(request,"ServiceID");
        // the IDs are placed in the query unquoted, so only a comma separated list of numbers is accepted
        if (SelectedProducts != null && !SelectedProducts.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*")) { SelectedProducts = "0"; }
        int MyCurrency=0;
		String SelectedLocations = getLocationId(request,response,user,db);
        // date objects
        String startDate=defaultStartDate(request);
        String stopDate=defaultStopDate(request);
        if (isValidString(getParamRaw(request,"startDate"))){startDate=getHtmlParamRaw(request,"startDate");}
        if (isBlank(startDate)){startDate= today();}
        if (isValidString(getParamRaw(request,"stopDate"))){stopDate=getHtmlParamRaw(request,"stopDate");}
        if (isBlank(stopDate)){stopDate= today();}
        if (isValidString(getParamRaw(request,"Currency")))
        {
            MyCurrency = getAbsIntParam(request,"Currency");
        }
        if (isValidString(getParamRaw(request,"LocationID"))){SelectedLocations =getHtmlParamRaw(request,"LocationID");}
        // set date range


        String SelectedInterval,SelectedDate;
        SelectedInterval=startDate;
        SelectedDate=stopDate;
        String Grouping=getParamRaw(request,"Grouping");
        if( isBlank(Grouping))
        {
            Grouping="0";
        }
        DateUtil T =new DateUtil(SelectedInterval,SelectedDate,Grouping,db);
           


        String[] Labels = T.getLabels();
        String[] StartDates = T.getStarts();
        String[] FinishDates = T.getEnds();
        T.clear();
        String selectedDate=null;
        // we will create a table with number of columns = number of Products +1
        // top row will have headers such as:: first cell will be Dates, others will be the names of products
        // tick arrays declared for colnames,dates,data(2d)

        // get number of selected products
        QueryResult QP=db.executeQuery( " select count(`ID`) as `Data` from `services` where `ID` in ("+SelectedProducts+")");
        QP.next();
        int ProdNum=QP.getInt("Data");
        int DateNum=arrayLength(Labels);
        QP.closeAll();
        String[][] Product = new String[DateNum+1][ProdNum+1];
        String[] ProdIDS = new String[ProdNum];
        Product[0][0]="Dates";

        //add column headings
        QP=db.executeQuery( " select `ID`, `Name` from `services` where `ID` in ("+SelectedProducts+")");
        int j=-1;
        while(QP.next())
        {
            /// get product names (j)
            j++;
            ProdIDS[j] =QP.getString("ID");
            Product[0][j+1]= QP.getString("Name");
        }
        QP.closeAll();

        // now cycle through dates to get product demands
        for(int i=0;i<DateNum;i++) {
            /// label
            Product[i+1][0]=Labels[i];
            // demands
            for (j = 0; j < ProdNum; j++) {
                // put a row of figures

                // Populate parameters for this load
                String ProdID = ProdIDS[j];

                Map<String,String> param = new HashMap<String,String>();

				if (isNotBlank(SelectedLocations))
				{
					param.put("LocationID",SelectedLocations);
				}

                param.put("ServiceID",ProdID);
                param.put("startDate",StartDates[i]);
                param.put("stopDate",FinishDates[i]);
                param.put("DateObject","DateTime");

                QP = db.executeQuery("select ifnull(sum( `Qty` ),0) AS `Qty` , " + SqlBuilder.serviceItemQuery(false, false, param));
                QP.next();
                Product[i + 1][j+1]=(QP.getInt("Qty")*1)+"";

                // close the statement opened for this query
                QP.closeAll();
            }
        }
        QP.closeAll();

        // now we have the table "Product", lets normalize it
        String[][] Result =filterZeroRows(Product);

        switch(toInt(request.getAttribute("outputMode").toString()))
        {
            case 0:
            case 1:
                writeTable(out,Result);
                break;
            default:
                break;
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_ServDemandComparegeter";
    }
}
