/*
 * Renders a printable HTML budget report for the budget whose ID arrives in the request.
 * processRequest loads the budget row into an editable result, writes computed actual income and
 * expense totals into that row, then streams the page: a header with company name and logo, a
 * summary table of budget against actual, and per-category income and expenditure tables. Actual
 * figures are sums over receipts and approved expensies whose DateTime lies between the budget's
 * StartDate and StopDate and, for location-specific budgets, whose LocationID matches. The budget
 * row `rs` feeds every later query and section, so it must be loaded and filled before any output
 * reads it. Embedded JavaScript supports auto-print, a print-preview reload and passing the report
 * HTML to the parent frame for PDF download or save.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: prints a budget with its summary, income details and expenditure details.
 */
@WebServlet(
		name="Fin_BudgetPrinter",
		urlPatterns={"/Fin_BudgetPrinter", "/Fin_BudgetPrinter.jsp", "/Fin_BudgetPrinter.php"})
public class BudgetPrinterServlet extends BaseServlet
{


	@Override
	public void processRequest (HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession s) throws  IOException, SQLException, IllegalArgumentException, IllegalAccessException
	{

		// rowS is never reassigned in this method, so the page title ends with an empty string
		// after the company name.
		String rowS ="";

		prepareRequest(request);

		PrintWriter out=response.getWriter();

		prepareResponse(request,response);
		checkSession(request,response,s,db);
		checkPermissions(request,response,s,db,"60,61,62,63",true);

		double balanceBF=0;
		String additionalSql="";
		String locationid="";
		int days=0;
		int accountid=0;
		String myaccount="";
		QueryResult rs=null;
		// Row classes are picked by index k, which toggles 1, 0, 1, ... in the detail loops, so
		// the first item row of each category gets "even", the second "odd".
		String[] css={"odd","even"};
		int cu=1;
		// CurrencyOption only replaces the default of 1 when it is numeric; cur is an SQL fragment
		// appended directly after `Amount` inside each sum.
		if(isNumeric(readParameter(request,"CurrencyOption")))
		{
			cu=getCurrencyOption(request);
		}
		String cur=currencyRateExpression(cu);

		// currency is the ID handed to getCurrencySymbol for every amount printed; it stays 0
		// until a budget row is found.
		int currency= 0;


		// Presence is tested with readParameter, but the value placed into SQL is read with
		// readSafeParameter.
		if(notEmpty(readParameter(request,"ID")))
		{
			String id= readSafeParameter(request,"ID");
			// buildBudgetQuery supplies the select list and conditions, and this appends " and
			// ...", so its fragment has to end inside a WHERE clause.
			String sql="SELECT " +SqlBuilder.buildBudgetQuery()+" and `company_budget`.`ID`='"+id+"' ";
			// Callers without permission 60 or 63 are limited to their session's location, so a
			// budget belonging to another location comes back as not found.
			if(!checkPermissions(request,response,s,db,"60,63",false))
			{
				sql+=" and  `LocationID`='"+ s.getLocationId() +"' ";
			}


			rs=db.openEditable(sql);
			// The boolean from next() is not checked; the ID test on the following line is what
			// decides whether the budget exists.
			rs.next();
			if(isEmpty(rs.getString("ID")))
			{
				s.setMessage("Budget Details not found");
				showError(request,response,s);
				abort();
			}
			// A LocationID that is empty or 0 marks a global budget: locationid stays empty and no
			// location filter is added. With LocationID 5, locationid becomes "5" and each actuals
			// query gains "`LocationID`='5' and".
			if(notEmpty(rs.getString("LocationID")) &&   rs.getInt("LocationID")!=0 )
			{
				locationid=rs.getString("LocationID");
			}
			else
			{
				locationid="";
			}

			// With doconvert at 1, cur is rebuilt from option 1 and amounts are labelled in the
			// session's currency, so on this path the CurrencyOption value read earlier does not
			// reach the queries.
			int doconvert=1;

			cur=currencyRateExpression(doconvert);
			currency=rs.getInt("Currency");
			if(doconvert==1)// amounts are shown in the base currency
			{
				currency=s.getCurrencyId();
				rs.updateDouble("TargetIncome", rs.readDouble("TargetIncome"));
				rs.updateDouble("TargetExpense", rs.readDouble("TargetExpense"));
				rs.updateRow();
			}
			else
			{
				rs.updateDouble("TargetIncome", rs.readDouble("TargetIncome"));
				rs.updateDouble("TargetExpense", rs.readDouble("TargetExpense"));
				rs.updateRow();
			}



			// Cross-joins two derived tables that each return one ifnull(sum, 0) row, so rsx has
			// exactly one row carrying both totals, 0 when nothing matches. Income counts receipts
			// in subcategories of the budget's Type 1 items; expense counts approved expensies in
			// subcategories of its Type 0 items. BETWEEN includes both end dates.
			sql=" select `actualincometable`.*,`actualexpensetable`.* from("
					+" select ifnull(sum(`Amount`"+cur+"),0) as `ActualIncome` from `receipts` where  "
					+" `DateTime` BETWEEN '"+rs.getString("StartDate")+"'  and '"+rs.getString("StopDate")+"' and ";

			// The optional location fragment ends with "and", so the SubCategoryID condition
			// appended next completes the WHERE clause whether or not it was added.
			if(notEmpty(locationid) ){sql+="  `LocationID`='"+locationid+"' and"; }

			sql+="`SubCategoryID` in ( " +
					"select `SubCategoryID` from `company_budgetitem` " +
					"where `BID`='"+rs.getString("ID")+"' and `Type`=1"+")) as `actualincometable`,";


			sql+="("+
					" select ifnull(sum(`Amount`"+cur+"),0) as `ActualExpense` from `expensies` where `Approved`=1 and "
					+" `DateTime` BETWEEN '"+rs.getString("StartDate")+"'  and '"+rs.getString("StopDate")+"' and ";
			if(notEmpty(locationid)){sql+="  `LocationID`='"+locationid+"' and"; }
			sql+="`SubCategoryID` in ( " +
					"select `SubCategoryID` from `company_budgetitem` " +
					"where `BID`='"+rs.getString("ID")+"' and `Type`=0"+")) as `actualexpensetable`"
					+"\t";



			// rsx is read once and disposed right after its two values are copied into the budget
			// row.
			QueryResult rsx=db.openReadOnly(sql);
			rsx.next();
			// Totals are stored as strings in the row and converted back with readDouble when the
			// summary differences are computed.
			rs.updateString("ActualIncome", rsx.getString("ActualIncome"));
			rs.updateString("ActualExpense", rsx.getString("ActualExpense"));
			rs.updateRow();
			rsx.dispose();


		}
		else
		{
			// Reached when no ID parameter is given; the same message and showError path as a
			// missing budget is used.
			s.setMessage("Budget Details not provided");
			showError(request,response,s);
			abort();
		}

		write(out,"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
				"<html xml:lang=\"en\" lang=\"en\" xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
				"<head>\n" +
				"\t<title>  "+s.getCompanyName()+" ::: "+rowS+" </title>\n" +
				"\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
				"<link href=\"res/css/invoice.css\" type=\"text/css\" rel=\"stylesheet\"  media=\"all\"/>\n" +
				"<link href=\"res/css/css.css\" type=\"text/css\" rel=\"stylesheet\"  media=\"all\"/>\n" +
				"<link href=\"res/css/print.css\" type=\"text/css\" rel=\"stylesheet\"  media=\"print\"/>\n" +
				"\n" +
				"<link rel=\"SHORTCUT ICON\" href=\"favicon.ico\" />\n"
				+ "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-"+componentVersion+".min.js"+this.versionSuffix+"\"></script>\n" +
				"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/utils_c.js"+this.versionSuffix+"\"></script>\n");

		// Only presence matters: any non-null _pp sets the auto-print flag and any non-null _pp2
		// sets preview mode, whatever their content.
		String _pp=null,_pp2=null;
		boolean mustprintAuto=false,mustpreview=false;
		_pp=getRawParameter(request,"_pp");
		_pp2=getRawParameter(request,"_pp2");

		if(_pp!=null)//printrequested;
		{
			mustprintAuto=true;
		}
		if(_pp2!=null)//printrequested;
		{
			mustpreview=true;
		}

		write(out,"<script type=\"text/javascript\">\n"+
				"window.onload=function ()\n{\n\n");

		// Auto-print needs _pp, the user's AutoPrint setting equal to 1 and no preview flag;
		// preview mode instead prints and closes the window on load.
		if(mustprintAuto==true && s.getAutoPrint()==1 && !mustpreview)
		{

			write(  out,"\n printFrame();\n");

		}
		if(mustpreview)
		{
			write(out,"\n    window.focus();\n    window.print();\n    window.close();\n");//preview mode fo opera
		}

		// The printFrame condition is fixed on the server: !s.usingAppClient and the
		// BowserIssuePrint setting become literal true/false in the script. When it holds, the
		// page reopens itself with &_pp2=1 and a random extra parameter name, which loads this
		// servlet again in preview mode. download and saveas copy only Wrapper2's HTML, the report
		// body without the company header, into fields of the parent frame.
		write(out,		"\n" +
				"};\n" +
				"\n" +
				"function getContent()\n" +
				"{\n" +
				"return ''       + $$('maincontentdiv').innerHTML;  }\n" +
				"function printFrame()\n" +
				"{\n             if("+!s.usingAppClient+" && ($.browser.opera || "+(s.getSettingInt("BowserIssuePrint")==1?"true":"false")+")) {\n"+
				"                             window.open(document.location+'&_pp2=1&"+randomValue()+"=1');\n"+
				"                          }\n"+
				"             else{\n"+
				"    window.focus();\n"+
				"    window.print();\n"+
				"            }\n"+""+
				"return null;\n"+
				"}\n"+
				"function loadpdf(){download();}\n"+
				"function savepdf(){saveas();}\n"+
				"function download()\n"+
				"{\n"+
				"parent.$$('html').value=document.getElementById('Wrapper2').innerHTML;\n"+
				"parent.$$('resethtml').value=\"0\";\n"+
				"parent.showprintpdfform();\n"+
				"}\n"+
				"function saveas()\n"+
				"{\n"+
				"/*if(parent.saveasform==false) \n"+
				"{\n"+
				"\tparent.saveas(\n"+
				"\tfunction()\n"+
				"\t{\n"+
				"\t\tparent.$$('htmldata').value=document.getElementById('Wrapper2').innerHTML;\n"+
				"\t\tparent.$$('resethtml2').value=\"0\";\n"+

				"\n"+
				"\t}\n"+
				"\t);\n"+
				"\treturn;\n"+
				"}\n"+
				"else\n"+
				"{\n"+
				"parent.$$('htmldata').value=document.getElementById('Wrapper2').innerHTML;\n"+
				"parent.$$('resethtml2').value=\"0\";\n"+

				"\n"+

				"}*/\n"+

				"parent.$$('htmldata').value=document.getElementById('Wrapper2').innerHTML;\n"+
				"parent.$$('resethtml2').value=\"0\";\n"+
				"\n"+
				"parent.saveas();\n"+

				"}\n"+
				"\n"+
				"</script>\n"+"\n"+" \n"+"\n"

				+"</head>\n"+
				"<body >\n"+
				"<div id=\"Container\"  >\n"+

				""+
				"\t <div class=\"right  hideonprint\"><a href=\"javascript:window.print()\"><img src=\"res/images/print.gif\" alt=\" \" />"+
				" Print</a></div>\n"+

				"\t<div id=\"Wrapper\">\n"+

				"  \t<div>\n"+

				"    \t<div class=\"Left\" style=\"width:75%\">\n"+

				"        <h1>  "+(s.getCompanyName())+

				" "+s.getCompanyName()+"  </h1>\n"+
				"         \n"+
				"        </div>\n"+
				"    \t<div class=\"Right\" style=\"width:20%\">\n"
				+ "    \t <img style=\"margin:0; padding:0\" src=\"getClientRes?ID="+s.getLogoPath()+"\"  class=\"comppic \" alt=\" \"  />           \n"+
				"          </div>\n"+
				"  </div>\n"+
				"\t\t\t\t\t \n" +
				"       <div id=\"Wrapper2\">\n"




				+ "       <h1  class=\"redcolor underline\">"+ s.getCompanyLabel() + " Budget:    "+rs.getString("Description")+" </h1>\n" +

				"\t\t\t\t\t  \n"+
				"\t\t\t\t\t\t\n" +
				"                  " +


				"\n" +

				"\n" +
				"\n" +
				"  <div   class=\"cform\"  >\n"+

				"  \n"+
				"  \n"+
				"  \n"+
				"        <label>Budget ID:   <span class=\"name\">   "+rs.getString("ID")+"  </span></label>\n"+
				"         <label>Budget Type:   <span class=\"name\">  \n"+

				"");
		// A LocationID of 0 is labelled "Global"; any other value prints "Location Specific" and
		// adds the location name line below.
		if(rs.getInt("LocationID")==0)
		{
			write(out,"Global");
		}
		else
		{
			write(out,"Location Specific");
		}

		write(out,"\t\t\t  </span></label>\n");
		if(rs.getInt("LocationID")!=0)
		{
			write(out,"\t          <label>"+s.getLocationLabel()+":   <span class=\"name\">   "+rs.getString("Location")+"  </span></label>               \n");
		}

		write(out,
				"             \n" +
						" \n" +
						"        <label>From: <span class=\"name bold2 underline\">   "+rs.getString("StartDate")+" </span> To: <span class=\"name bold2 underline\">  "+rs.getString("StopDate")+" </span></label>\n"+
						"  \n"+
						"  </div>                     \n"+


						"\t<hr class=\"clear\" width=\"100%\" />\n" +
						"\n" +
						"\n" +
						"\n" +
						"  <h1 class=\"name underline\">Budget Summary</h1>\n"+
						"  <table   width=\"100%\">\n"+
						"    <tr class=\"odd right\">\n"+
						"    <th></th>\n"+
						"    <th  class=\"underline right\">Income</th>\n"+
						"    <th   class=\"underline right\">Expenditures</th>\n"+
						"    <th class=\"underline right\">Difference</th>\n"+
						"    \n"+
						"    </tr>\n"+
						"    \n"+
						"    <tr class=\"even\">\n"+
						"    <td  class=\"right\">BUDGET: </td>\n"+
						"    <td  class=\"green right\">  "+s.getCurrencySymbol(currency)+" "+(formatAmount(rs.getString("TargetIncome"),2))+" </td>\n"+
						"    <td  style=\" border-right:2px solid #999999;\"  class=\"red right\">  "+s.getCurrencySymbol(currency)+" "+ (formatAmount(rs.getString("TargetExpense"),2))+" </td>\n"+
						"    <td   class=\"right\"> \n");

		// Planned net: TargetIncome minus TargetExpense, green when zero or positive. Example:
		// 10000 income and 8000 expense give 2000.00 in green.
		double diff=rs.readDouble("TargetIncome")-rs.readDouble("TargetExpense");

		write(out,"<span class=\""+(diff>=0?"green":"red")+"\">"
				+s.getCurrencySymbol(currency)+" "+formatDecimal(diff,2)+"</span>"+
				"\t\t  </td>\n"+


				"    </tr>\n"+
				"    \n"+
				"     <tr class=\"odd\" >\n"+
				"    <td  class=\"right\">ACTUAL: </td>\n"+
				"    <td  style=\" border-bottom:2px solid #999999;  \" class=\"green right\">  "+s.getCurrencySymbol(currency)+" "+ (formatAmount(rs.getString("ActualIncome"),2))+" </td>\n"+
				"    <td  style=\" border-bottom:2px solid #999999; border-right:2px solid #999999;\" class=\"red right\">  "+s.getCurrencySymbol(currency)+" "+ (formatAmount(rs.getString("ActualExpense"),2))+" </td>\n"+
				"    <td   class=\"right\">  \n");

		double diffx=rs.readDouble("ActualIncome")-rs.readDouble("ActualExpense");

		write(out,"<span class=\""+(diffx>=0?"green":"red")+"\">"
				+s.getCurrencySymbol(currency)+" "+formatDecimal(diffx,2)+"</span>"+
				"\t\t </td>\n"+

				"    </tr>\n"+
				"    \n"+
				"     <tr class=\"even\">\n"+
				"    <td  class=\"right\">Diffrence: </td>\n"+
				"    <td  class=\" right\">  \n");

		diff=rs.readDouble("ActualIncome")-rs.readDouble("TargetIncome");

		write(out,"<span class=\""+(diff>=0?"green":"red")+"\">"
				+s.getCurrencySymbol(currency)+" "+formatDecimal(diff,2)+"</span>");

		write(out,"\t\t </td>\n"+
				"    <td  class=\" right\"> \n");

		diff=rs.readDouble("TargetExpense")-rs.readDouble("ActualExpense");

		write(out,"<span class=\""+(diff>=0?"green":"red")+"\">"
				+s.getCurrencySymbol(currency)+" "+formatDecimal(diff,2)+"</span>");


		write(out,"\t\t \n"+
				"\t\t  </td>\n"+
				"    <td   style=\" background:none;\" class=\"right \"></td>\n"+
				"    </tr>\n"+
				"  </table>\n"+
				"  \n"+
				"  <hr class=\"clear\" width=\"100%\" />\n"+
				"  \n"+
				"  \n"+
				"  <h1 class=\"name underline\">Income Details</h1>\n"+
				"  <div  >\n"+
				" <table  width=\"100%\"   >\n"+
				"  <tbody>\n"

		);



		// One row per CategoryID of the budget's income items, with Budget as the sum of their
		// Amounts; it is opened editable so the category's actual income can be written into it.
		String sql=" select ifnull(sum(`Amount`),0) as `Budget` ,"+SqlBuilder.budgetItemSelect()+" and "
				+"`BID`='"+rs.getString("ID")+"'  and"
				+ "`Type`='1'"+" GROUP by `company_budgetitem`.`CategoryID`";

		QueryResult rs4=db.openEditable(sql);

		// Each category emits a header row, then one row per budget item, then a sub-total row
		// that uses this grouped row.
		while(rs4.next())
		{

			write(out,"<tr >\n" +
							"   \n" +
							"    <th  class=\"underline left\">  "+rs4.getString("Category")+" </th>\n"+
							"    <th   class=\"underline right\">Budget</th>\n"
							+ "    <th class=\"underline right\">Actual</th>\n"


							+ "    <th class=\"underline right\">Diff</th>\n" +


							"    \n"+
							"    </tr>\n");

			// Category actual: receipts over every subcategory that this budget lists under this
			// category as income.
			sql=" select ifnull(sum(`Amount`"+cur+"),0) as `ActualIncome` from `receipts` where  "
					+" `DateTime` BETWEEN '"+rs.getString("StartDate")+"'  and '"+rs.getString("StopDate")+"' and ";
			if(notEmpty(locationid) ){sql+="  `LocationID`='"+locationid+"' and"; }
			sql+="  `SubCategoryID` in (   "
					+ "select `SubCategoryID` from `company_budgetitem` where `BID`='"+rs.getString("ID")+"' and `CategoryID`='"+rs4.getString("CategoryID")+"' and `Type`=1"

					+")";
			QueryResult rsx=db.openReadOnly(sql);
			rsx.next();
			rs4.updateString("ActualIncome", rsx.getString("ActualIncome"));
			rs4.updateRow();
			rsx.dispose();


			// No GROUP BY here, so each income item of the category is its own row, and a null
			// Amount is shown as 0.
			sql="SELECT ifnull(`Amount`,0) as `Budget`,"+SqlBuilder.budgetItemSelect()+" and "
					+"`BID`='"+rs.getString("ID")+"'  and  `Type`=1 "
					+" and `company_budgetitem`.`CategoryID`='"+rs4.getString("CategoryID")+"'";




			QueryResult rsg=db.openEditable(sql);

			int count=0;
			int k=0;
			while(rsg.next())
			{
				if(k==1)k=0;
				else k=1;
				count++;


				// Item actual is limited to this item's single SubCategoryID, with the same date
				// range and location filter as the totals.
				sql=" select ifnull(sum(`Amount`"+cur+"),0) as `ActualIncome` from `receipts` where "
						+" `DateTime` BETWEEN '"+rs.getString("StartDate")+"'  and '"+rs.getString("StopDate")+"' and ";

				if(notEmpty(locationid) ){sql+="  `LocationID`='"+locationid+"' and"; }

				sql+="`SubCategoryID`='"+rsg.getString("SubCategoryID")+"' ";
				rsx=db.openReadOnly(sql);
				rsx.next();
				rsg.updateString("ActualIncome", rsx.getString("ActualIncome"));
				rsg.updateRow();


				rsx.dispose();

				write(out," <tr class=\"item   "+css[k]+"\" >\n" +



								"  \n" +
								" \n" +
								"  \n" +
								" \n" +
								" <td>  "+rsg.getString("SubCategory")+"  </td>\n"+
								"  \n" +
								" <td class=\"green right\">  "+s.getCurrencySymbol(currency)+" "+formatNumberString((rsg.getString("Budget")))+" </td>\n"+
								" <td class=\"green right\">  "+s.getCurrencySymbol(currency)+" "+formatNumberString((rsg.getString("ActualIncome")))+" </td>\n"+
								" <td class=\"right\">\n"
				);
				// Income items use actual minus budget, so earning above plan shows green.
				diff=rsg.readDouble("ActualIncome")-rsg.readDouble("Budget");
				write(out,"<span class=\""+(diff>=0?"green":"red")+"\">"
						+s.getCurrencySymbol(currency)+" "+formatDecimal(diff,2)+"</span>");
				write(out," </td>\n " +
								" \n"+
								" \n"+
								"  </tr>\n"

				);
			}
			// The item rowset is closed before the sub-total row; it is reopened for every
			// category.
			closeResultSet(rsg);
			write(out," <tr  >\n" +
							"  \n" +
							" \n" +
							"  \n" +
							" \n" +
							" <td class=\"right\" style=\"background:none;\">Sub-Total:</td>\n" +
							"  \n" +
							" <td class=\"green right\">  "+s.getCurrencySymbol(currency)+" "+formatNumberString((rs4.getString("Budget")))+"</td>\n" +
							" <td class=\"green right\">  "+s.getCurrencySymbol(currency)+" "+formatNumberString((rs4.getString("ActualIncome")))+" </td>\n" +
							" <td class=\"right\">\n"
			);
			diff=rs4.readDouble("ActualIncome")-rs4.readDouble("Budget");
			write(out,"<span class=\""+(diff>=0?"green":"red")+"\">"
					+s.getCurrencySymbol(currency)+" "+formatDecimal(diff,2)+"</span>");
			write(out," </td>\n" +
							" \n"+
							"  </tr>\n");

		}


		write(out,
				"\t \n"+
						"  </tbody>\n"+
						"  </table>\n"+
						"  </div>\n"+
						"  \n"+
						"  <hr class=\"clear\" width=\"100%\" />\n"+
						"  \n"+
						"  <h1 class=\"name underline\">Expenditure Details</h1>\n"+
						"  <div  >\n"+
						" <table  width=\"100%\"   >\n"+
						"  <tbody>\n"

		);

		// Same category grouping as the income section, for Type 0 items.
		sql=" select ifnull(sum(`Amount`),0) as `Budget`  , "+SqlBuilder.budgetItemSelect()+" and "
				+"`BID`='"+rs.getString("ID")+"'  and "
				+ "`Type`='0'"+" GROUP by `company_budgetitem`.`CategoryID`";

		// The income category rowset is disposed before the variable is reused for expenditure
		// categories.
		rs4.dispose();
		rs4=db.openEditable(sql);

		while(rs4.next())
		{

			write(out," <tr >\n" +
							"   \n" +
							"    <th  class=\"underline left\">  "+rs4.getString("Category")+" </th>\n"+
							"    <th   class=\"underline right\">Budget</th>\n"
							+ "    <th class=\"underline right\">Actual</th>\n"

							+ "    <th class=\"underline right\">Diff</th>\n" +

							"    \n"+
							"    </tr>\n");


			// Only rows with Approved=1 count toward actual expenditure, at category and item
			// level alike.
			sql=" select ifnull(sum(`Amount`"+cur+"),0) as `ActualExpense` from `expensies` where `Approved`=1 and "
					+" `DateTime` BETWEEN '"+rs.getString("StartDate")+"'  and '"+rs.getString("StopDate")+"' and ";

			if(notEmpty(locationid)){sql+="  `LocationID`='"+locationid+"' and"; }

			sql+="  `SubCategoryID` in (  "+"select `SubCategoryID` from `company_budgetitem` where `BID`='"+rs.getString("ID")+"' and `CategoryID`='"+rs4.getString("CategoryID")+"' and `Type`=0"+")";


			QueryResult rsx=db.openReadOnly(sql);
			rsx.next();
			rs4.updateString("ActualExpense", rsx.getString("ActualExpense"));
			rs4.updateRow();
			rsx.dispose();

			sql="SELECT ifnull(`Amount`,0) as `Budget`, "+SqlBuilder.budgetItemSelect()+" and "
					+"`BID`='"+rs.getString("ID")+"'  and  `Type`=0 "
					+" and `company_budgetitem`.`CategoryID`='"+rs4.getString("CategoryID")+"'";




			QueryResult rsg=db.openEditable(sql);

			int count=0;
			int k=0;
			while(rsg.next())
			{
				if(k==1)k=0;
				else k=1;
				count++;

				sql=" select ifnull(sum(`Amount`"+cur+"),0) as `ActualExpense` from `expensies` where `Approved`=1 and "
						+" `DateTime` BETWEEN '"+rs.getString("StartDate")+"'  and '"+rs.getString("StopDate")+"' and ";

				if(notEmpty(locationid)){sql+="  `LocationID`='"+locationid+"' and"; }

				sql+="`SubCategoryID`='"+rsg.getString("SubCategoryID")+"' ";
				rsx=db.openReadOnly(sql);
				rsx.next();
				rsg.updateString("ActualExpense", rsx.getString("ActualExpense"));
				rsg.updateRow();


				rsx.dispose();

				write(out,"  <tr class=\"item   "+css[k]+"\" >\n" +

								"  \n" +
								" \n" +
								"  \n" +
								" \n" +
								" <td>  "+rsg.getString("SubCategory")+" </td>\n"+
								"  \n" +
								" <td class=\"red right\">  "+s.getCurrencySymbol(currency)+" "+formatNumberString((rsg.getString("Budget")))+" </td>\n"+
								" <td class=\"red right\">  "+s.getCurrencySymbol(currency)+" "+formatNumberString((rsg.getString("ActualExpense")))+"</td>\n"+
								" <td class=\"right\">\n"
				);

				// Expense items use budget minus actual. Example: budget 1200 and actual 1500 give
				// -300.00 in red; actual 1000 gives 200.00 in green.
				diff=rsg.readDouble("Budget")-rsg.readDouble("ActualExpense");
				write(out,"<span class=\""+(diff>=0?"green":"red")+"\">"
						+s.getCurrencySymbol(currency)+" "+formatDecimal(diff,2)+"</span>");
				write(out," </td>\n" +
								" \n"+
								"  </tr>\n"

				);
			}
			closeResultSet(rsg);
			write(out,"<tr  >\n  <td class=\"right\" style=\"background:none;\">Sub-Total:</td>\n" +
							"  \n" +
							" <td class=\"red right\">  "+s.getCurrencySymbol(currency)+" "+formatNumberString((rs4.getString("Budget")))+" </td>\n" +
							" <td class=\"red right\">  "+s.getCurrencySymbol(currency)+" "+formatNumberString((rs4.getString("ActualExpense")))+" </td>\n"+
							"  \n" +
							"  <td class=\"right\">\n"
			);
			diff=rs4.readDouble("Budget")-rs4.readDouble("ActualExpense");
			write(out,"<span class=\""+(diff>=0?"green":"red")+"\">"
					+s.getCurrencySymbol(currency)+" "+formatDecimal(diff,2)+"</span>");
			write(out," </td>\n  </tr>\n");

		}

		rs4.dispose();
		write(out,

				" </tbody>\n" +
						"  </table>\n" +
						"  </div>\n" +
						"  </div>        \n"+
						"      \n"+
						"\n"+
						"  </div>\n"+
						"  <div class=\"right  hideonprint\"><a href=\"javascript:window.print()\"><img src=\"res/images/print.gif\" alt=\" \" /> Print</a></div>\n"+
						" </div>\n"+
						" \n" +
						"\n"+
						"</body>\n" +
						"</html>\n"

		);


		// The budget row is disposed last because every section, including the expenditure
		// queries, reads its ID, StartDate and StopDate.
		rs.dispose();


	}//end process request

	// Returns a fixed label naming the servlet.
	@Override
	public String getServletInfo ()
	{
		return "Servlet/Page Fin_BudgetPrinter";
	}

}
