/*
 * Serves a generated JavaScript program for a budget entry page. writePage takes the scriptname
 * request parameter and strips it with identifierChars to letters, digits, underscore and dollar
 * sign. It then uses that prefix on every generated function name and on every element id the
 * script reads, so the script works only against a page whose ids carry the same prefix. The
 * script checks the budget header and keeps income and expense item rows in two tables. It also
 * keeps their totals and the difference in step, and posts the whole budget in one request whose
 * reply it reads as XML.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Requests for the bare path and for its .jsp and .php forms all map to this one servlet.
 */
@WebServlet(name = "Fin_Budget", urlPatterns = { "/Fin_Budget", "/Fin_Budget.jsp", "/Fin_Budget.php" })
public class FinBudgetServlet extends BaseServlet
{

	// Returns a fixed label that does not depend on any request.
	public String getServletInfo()
	{
		return "Servlet/Page Fin_Budget";
	}

	// Reduces a value to the characters Character.isLetterOrDigit accepts, plus underscore and
	// dollar sign, keeping their order; for example "budget-form 2" becomes "budgetform2". The
	// result is spliced into JavaScript function names, jQuery selectors and quoted strings, so
	// any other character is dropped rather than escaped.
	private static String identifierChars(String value)
	{
		// A null value stays null rather than becoming empty; the caller then concatenates it, and
		// Java renders that as the text null inside the generated names.
		if (value == null)
			return null;
		// The capacity equals the input length because the output can never be longer.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// Non-ASCII letters and digits pass as well, since isLetterOrDigit follows Unicode
			// categories rather than just A-Z and 0-9.
			if (Character.isLetterOrDigit(c) || c == '_' || c == '$')
				sb.append(c);
		}
		// An input made only of dropped characters, such as "--", yields an empty prefix, so the
		// functions come out named plainly, e.g. Validate and writeBudget.
		return sb.toString();
	}

	// Writes the generated script in one call. In it, Validate requires a currency, a description,
	// start and stop dates that differ, and at least one tr.item row across the income and expense
	// tables; only then does it call writeBudget. writeBudget marks the holder's buttons and links
	// busy, then posts the form values, the filtered target totals, the row count and the packed
	// item data to the prefixed submiturl variable. It clears the busy marks when the reply
	// arrives and expects a reply element with Status 1. On success it prints the budget, and it
	// resets the form unless a BudgetID element exists, which marks an update.
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn,
			UserSession user) throws IOException
	{
		String scriptname = "";

		scriptname = getScriptName(request);
		// The script later sent through this writer also keeps totals consistent on removal. Its
		// deletecartitem subtracts the row's amount from the matching total, removes the row, and
		// recomputes the difference as income minus expense, shown green at zero or above and red
		// below. It then renumbers the table. editcartitem copies the row's hidden values and
		// amount back into the item form and reloads the subcategory list for that category. It
		// then deletes the row, so adding again through addtocart puts it back.
		java.io.PrintWriter writer = response.getWriter();
		setCacheHeaders(request, response);
		// The scriptname parameter is handed to setScriptName before the value is read back and
		// filtered, so the prefix is taken only after this step.
		setScriptName(request, readParameter(request, "scriptname"));
		// Every function name and element id in the script starts with this filtered prefix, e.g.
		// prefix b1 yields b1Validate reading #b1CurrencyID, which keeps each prefix's functions
		// and fields apart. addtocart refuses a subcategory already present in the chosen table
		// and highlights that row instead. Otherwise it appends the row, adds the amount to the
		// income total for type 1 or to the expense total for any other type, and calls
		// sortcartitem. That function numbers rows 1 to n and alternates the even and odd classes,
		// starting with even on the first row.
		scriptname = identifierChars(getScriptName(request));
		// Each budget row is a tr.item with id prefix+item_N_type and nine cells: serial number,
		// category label, subcategory label, formatted amount, Edit and Delete links, then hidden
		// type, category id and subcategory id. The last cell's class also names the subcategory
		// for the duplicate check. writeBudget sends type, category id, subcategory id and the
		// filtered amount on separate lines for each row, with a newline between rows, so two rows
		// give eight lines, e.g. 1,4,9,500,2,3,7,200. addtocart sets N to the table's row count
		// plus one and steps up while that id is taken: with rows 1 and 3 left, N goes 3 then 4.
		writeOut(writer,
		"//var sn=0;\n" + "function " + scriptname + "Validate()\n" +

		"{\n" +

		"	if ($$$('" + scriptname
				+ "CurrencyID')==\"\" ) {alert('Select the Budget\\'s Currency ');return false;}\n" +
				"\n" +
				"	if ($$$('"
				+ scriptname
				+ "Description')==\"\" ) {alert('Enter the Budget\\'s Description ');return false;}\n"
				+ "	\n"
				+ "	if ($$$('"
				+ scriptname
				+ "startDate')==$$$('"
				+ scriptname
				+ "stopDate')) {alert('Target End Date should not be the same with startDate');return false;}\n"
				+ "	\n" +
				"	 \n" +
				"  \n"
				+ "	//get number of children in SaleItems\n" +

				"  \n" +
				"	        len=$(\"tr.item\",$(\"#" + scriptname + "IncomeBudgetItems\")).length\n" +
				"    	+\n" +
				"        $(\"tr.item\",$(\"#" + scriptname + "ExpenseBudgetItems\")).length\n" +
				"    ;\n" +
				"	\n" + "\n" +
				"\n" +
				"  if( (len) ==0) {\n" +
				"  alert('The budget is empty, at least 1  item must be  in the budget'); return false;\n" +
				"  }\n" + "	" + scriptname + "writeBudget();\n" +
				"}\n" +
				"\n" + "function " + scriptname + "writeBudget()\n" + "{\n" +

				"	//disable buttons controls\n" +
				"\n" +
				"  $('.Button',$('#"
				+ scriptname
				+ "BudgetItemsHolders')).each(function(){buttonbusyOn(this);});\n"
				+ "  $('a',$('#"
				+ scriptname
				+ "BudgetItemsHolders')).each(function(){buttonbusyOn(this);});\n"
				+ "	\n" +
				"	\n"
				+ "  items=$(\"tr.item\",$(\"#"
				+ scriptname
				+ "BudgetItemsHolders\"));\n"
				+ "	len=items.length;\n"
				+ "	itemsdata=\"\";\n"
				+ "	i=1;\n"
				+ "		\n"
				+ "	for(i=0;i<len;i++)\n"
				+ "	{\n"
				+ "		sitem=$(items[i]).children();\n"
				+ "		if(itemsdata!=\"\") itemsdata+=\"\\n\";//new line\n"
				+ "		itemsdata+=\"\" + sitem[6].innerHTML+\"\\n\";//type\n"
				+ "		itemsdata+=\"\" + sitem[7].innerHTML +\"\\n\";//categoryid\n"
				+ "		itemsdata+=\"\" + sitem[8].innerHTML+\"\\n\";//subcategoryid\n"
				+ "	    itemsdata+=\"\" + filter(sitem[3].innerHTML)+ \"\";//amount\n"
				+ "	} \n" +

				"  	\n" +
				"		obj={			\n"
				+ "					save:1,\n" +
				"					SaveBudget:1,\n" +
				"                Currency:$$$('" + scriptname + "CurrencyID'),\n" +
				"                LocationID:$$$('" + scriptname + "LocationID'),\n" +
				"                Description:$$$('" + scriptname + "Description'),\n" +
				"                StartDate:$$$('" + scriptname + "startDate'),\n" +
				"                StopDate:$$$('" + scriptname + "stopDate'),\n" +
				"                TargetIncome:filter($$('" + scriptname
				+ "TargetIncome').innerHTML),\n" +
				"                TargetExpense:filter($$('" + scriptname
				+ "TargetExpense').innerHTML),\n" +
				"                Items:(len),\n" +
				"                ItemsData:itemsdata\n" +
				"			};\n" +
				"        //check update\n" +
				"        if($$('" + scriptname + "BudgetID'))\n" +
				"        {\n" +
				"       // alert($$('" + scriptname
				+ "BudgetID').value);\n" +
				"        obj.BudgetID=$$$('" + scriptname + "BudgetID');\n" +
				"        }\n" +
				"	\n" +
				"		//alert('about to send Invoce'+obj.length);\n" +
				"	$.post(" + scriptname + "submiturl, obj,\n" +
				"		  function(data)\n" +
				"		  {\n" +
				"			\n" +
				"			\n" +
				"        \n" +
				"        $('.Button',$('#"
				+ scriptname
				+ "BudgetItemsHolders')).each(function(){buttonbusyOff(this);});\n"
				+ "  $('a',$('#"
				+ scriptname
				+ "BudgetItemsHolders')).each(function(){buttonbusyOff(this);});\n"
				+ "			\n" +
				"			//alert(data);\n" +

				"			var root = data.getElementsByTagName('reply').item(0);\n" +
				"			//OrgDetails\n" +

				"			if(root!=null)\n" +
				"			{\n" +
				"			\n" +
				"				status=root.getAttribute('Status');\n" +
				"				if(status!=\"1\") \n" +
				"				{\n" +

				"					showErrorAlert(\"Error Occured:\\n\"+root.getAttribute('Error'));\n" +
				"					return;\n" +
				"				}\n" +
				"				" + scriptname
				+ "printbudget(root);\n" +
				"				\n" +
				"				//reset budget\n" +
				"            if($$('" + scriptname
				+ "BudgetID'))\n" +
				"            {\n" +

				"           // alert('finishe form');\n" +
				"            \n" +
				"            }\n" +

				"	           	else\n" +
				"            {\n" +

				"            //alert('reseting the form');\n" +
				"             " + scriptname + "resetform();//fresh mode\n" +
				"             }\n" +
				"				\n" +

				"\n" +

				"			\n" +
				"			}\n" +
				"			else {showErrorAlert(\"Error Occured Accessing The Server\")}\n" +
				"			\n" +

				"			\n" +
				"				\n" +
				"	    },\"xml\"\n" +

				"	 \n" +
				"	  );\n" +
				"	//alert('Finished Invoce');\n" +
				"	\n" +
				"}\n" +
				"\n" +
				"function "
				+ scriptname
				+ "addtocart()\n"
				+ "{\n"
				+ "	//alert('add called');\n"
				+ "	//confirm service selected and price entered\n"
				+ "  if ($$$('"
				+ scriptname
				+ "CurrencyID')==\"\" ) {alert('Select the Budget\\'s Currency ');return false;}\n"
				+ "	if ($$$('"
				+ scriptname
				+ "Type')==\"\") {alert('Select The Type'); return;}\n"
				+ "	if ($$$('"
				+ scriptname
				+ "CategoryID')==\"\") {alert('Select Category'); return;}\n"
				+ "  if ($$$('"
				+ scriptname
				+ "SubCategoryID')==\"\") {alert('Select SubCategory'); return;}\n"
				+ "	 \n"
				+ "	if ($$$('"
				+ scriptname
				+ "Amount')==\"\"  || $$$('"
				+ scriptname
				+ "Amount')==\"0\") {alert('Enter the target amount'); return;}\n"
				+ "  \n"
				+ "  type=$$$('"
				+ scriptname
				+ "Type')*1;\n"
				+ "	if(type==1) holder='"
				+ scriptname
				+ "IncomeBudgetItems';\n"
				+ "  else holder='"
				+ scriptname
				+ "ExpenseBudgetItems';\n"
				+ "  \n"
				+ "  \n"
				+ "  //check if subcategory is in list already\n"
				+ " if( $(\"td.\"+$$$('"
				+ scriptname
				+ "SubCategoryID'),$(\"#\"+holder)).length>0)\n"
				+ " {\n"
				+ " if(type==1) lis=\"Income\";\n"
				+ " else lis=\"Expenditure\";\n"
				+ " \n"
				+ " alert('The specified SubCategory already exist in the '+lis+' budget list. Edit it instead ');\n"
				+ "  $(\"td.\"+$$$('"
				+ scriptname
				+ "SubCategoryID'),$(\"#\"+holder)).parent().removeClass('odd').removeClass('even').addClass('highlighted');\n"
				+ " \n"
				+ " return false;\n"
				+ " }\n"
				+ "  \n"
				+ "  \n"
				+ "	//get number of children in SaleItems\n"
				+ "  \n"
				+ "	//len= $( $(\"#\"+holder).children()[0] ).children(\"tr.item\").length;\n"
				+ "  len=$(\"tr.item\",$(\"#\"+holder)).length+1;\n"
				+ "  while($(\"#" + scriptname + "item_\"+len+\"_\"+type).length>0) len++;\n"
				+ "  len=len+\"\";\n"
				+ "  len2=len;\n"
				+ "//alert(len);\n"
				+ "	\n"
				+ "	//construct object\n"
				+ " cartitem='<tr class=\"item\" id=\""
				+ scriptname
				+ "item_'+len+'_'+type+'\">';\n"
				+ " \n"
				+ " cartitem +='<td>'+len+'</td>';//S/N\n"
				+ "\n"
				+ " cartitem +='<td>'+$('#"
				+ scriptname
				+ "CategoryID').attr('label')+'</td>';\n"
				+ " cartitem +='<td>'+$('#"
				+ scriptname
				+ "SubCategoryID').attr('label')+'</td>';\n"
				+ "\n"
				+ " cartitem +='<td>'+formatcomma($$$('"
				+ scriptname
				+ "Amount'))+'</td>';\n"
				+ " cartitem +='<td><a href=\"javascript:"
				+ scriptname
				+ "editcartitem('+len2+','+type+')\">Edit</a></td>';\n"
				+ " cartitem +='<td><a href=\"javascript:"
				+ scriptname
				+ "deletecartitem('+len2+','+type+')\">Delete</a></td>';\n"
				+ " cartitem +='<td class=\"hide\">'+$$$('"
				+ scriptname
				+ "Type')+'</td>';\n"
				+ " cartitem +='<td class=\"hide\">'+$$$('"
				+ scriptname
				+ "CategoryID')+'</td>';\n"
				+ " cartitem +='<td class=\"hide '+$$$('"
				+ scriptname
				+ "SubCategoryID')+'\">'+$$$('"
				+ scriptname
				+ "SubCategoryID')+'</td>';\n"
				+ " \n"
				+ " cartitem +='</tr>';	\n"
				+ " \n"
				+ "	//inject into table object\n"
				+ "	$(\"#\"+holder).append(cartitem);\n"
				+ "//alert(len);\n"
				+ "	\n"
				+ "	//update Target\n"
				+ "	    if(type==1)	$$('"
				+ scriptname
				+ "TargetIncome').innerHTML= formatcomma(\n"
				+ "    	filter($$('"
				+ scriptname
				+ "TargetIncome').innerHTML) + filter($$$('"
				+ scriptname
				+ "Amount'))\n"
				+ "    );\n"
				+ "    else $$('"
				+ scriptname
				+ "TargetExpense').innerHTML= formatcomma(\n"
				+ "    	filter($$('"
				+ scriptname
				+ "TargetExpense').innerHTML) + filter($$$('"
				+ scriptname
				+ "Amount'))\n"
				+ "    )\n"
				+ "    ;\n"
				+ scriptname
				+ "diff();\n"
				+ "  \n"
				+ "	\n"
				+ "	"
				+ scriptname
				+ "resetCartform();\n"
				+ "	"
				+ scriptname
				+ "sortcartitem(type);\n"
				+ "}\n"
				+ "\n"
				+ "function "
				+ scriptname
				+ "editcartitem(id,type)\n"
				+ "{\n"
				+ "	//alert('edit called');\n"
				+ "	//get object\n"
				+ "	obj=$(\"#"
				+ scriptname
				+ "item_\"+id+\"_\"+type).children('td');\n"
				+ "	\n"
				+ "	//fill item editor form\n"
				+ "	$$('"
				+ scriptname
				+ "Type').value=obj[6].innerHTML;\n"
				+ "	$$('"
				+ scriptname
				+ "CategoryID').value=obj[7].innerHTML;	\n"
				+ "  $('#"
				+ scriptname
				+ "CategoryID').combochange();\n"
				+ "  \n"
				+ "  //since subcategroy control mite conatin different thing from last use\n"
				+ "  getXML('#"
				+ scriptname
				+ "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="
				+ scriptname
				+ "&selected='+obj[8].innerHTML+'&CategoryID='+obj[7].innerHTML,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"
				+ scriptname + "SubCategoryID').combochange()});\n"
				+ "  \n" + "  \n" + "	$$('" + scriptname
				+ "Amount').value=filter(obj[3].innerHTML);\n" +
				"  \n" +
				" \n" +
				"	\n" +
				"	\n" +
				"	//delete item from table  and subtract value from amount\n" +
				"	" + scriptname + "deletecartitem(id,type);\n" +
				"  \n" +
				"	}\n" +
				"function "
				+ scriptname
				+ "diff()\n"
				+ "{\n"
				+ "diff=filter($$('"
				+ scriptname
				+ "TargetIncome').innerHTML) - filter($$('"
				+ scriptname
				+ "TargetExpense').innerHTML);\n"
				+ "\n"
				+ "$$('"
				+ scriptname
				+ "Difference').innerHTML=formatcomma(diff);\n"
				+ "if(diff >= 0) $('#"
				+ scriptname
				+ "Difference').removeClass('red').addClass('green');\n"
				+ "else $('#"
				+ scriptname
				+ "Difference').removeClass('green').addClass('red');\n"
				+ "\n"
				+ "}\n"
				+ "\n"
				+ "function "
				+ scriptname
				+ "deletecartitem(obj,type)\n"
				+ "{\n"
				+ "	\n"
				+ "	amm=$(\"#"
				+ scriptname
				+ "item_\"+obj+\"_\"+type).children()[3].innerHTML+\"\";\n"
				+ "	\n"
				+ "		//subtract value from amount	\n"
				+ "    \n"
				+ "    \n" + "    if(type==1)	$$('" + scriptname
						+ "TargetIncome').innerHTML= formatcomma(filter($$('" + scriptname
						+ "TargetIncome').innerHTML) - filter(amm));\n"
						+ "    else $$('" + scriptname
						+ "TargetExpense').innerHTML=formatcomma( filter($$('" + scriptname
						+ "TargetExpense').innerHTML) - filter(amm));\n"
						+ "   \n" + "	\n" + " \n" + "	\n"
						+ "	//delete item from table \n"
						+ "	$(\"#" + scriptname
						+ "item_\"+obj+\"_\"+type).remove();\n"
						+ "	\n" + scriptname + "diff();\n"
						+ "	" + scriptname
						+ "sortcartitem(type);\n"
						+ "	\n" + "}\n"
						+ "function " + scriptname
						+ "resetform()\n"
						+ "{\n"
						+ "	//alert('called');\n"
						+ "	$(\" .item\",$(\"#"
						+ scriptname
						+ "IncomeBudgetItems\")).remove();\n"
						+ " 	$(\" .item\",$(\"#"
						+ scriptname
						+ "ExpenseBudgetItems\")).remove();\n"
						+ "	$$('"
						+ scriptname
						+ "Description').value=\"\";\n"
						+ "	\n"
						+ "	"
						+ scriptname
						+ "resetCartform();\n"
						+ "	$('#"
						+ scriptname
						+ "TargetIncome').html(\"0\");\n"
						+ "	$('#"
						+ scriptname
						+ "TargetExpense').html(\"0\");\n"
						+ "  $('#"
						+ scriptname
						+ "Difference').html(\"0\");\n"
						+ "	\n"
						+ "  \n"
						+ "  \n"
						+ "  \n"
						+ "}\n"
						+ "\n"
						+ "\n"
						+ "function "
						+ scriptname
						+ "resetCartform()\n"
						+ "{\n"
						+ "	$$('"
						+ scriptname
						+ "Type').value=\"\";\n"
						+ "	$$('"
						+ scriptname
						+ "CategoryID').value=\"\";	\n"
						+ "	$$('"
						+ scriptname
						+ "SubCategoryID').value=\"\";	\n"
						+ "	$$('"
						+ scriptname
						+ "Amount').value=\"\";	\n"
						+ "  \n"
						+ "  \n"
						+ "}\n"
						+ "function "
						+ scriptname
						+ "sortcartitem(type)\n"
						+ "{\n"
						+ "//get number of children in SaleItems\n"
						+ "if(type==1) holder='"
						+ scriptname
						+ "IncomeBudgetItems';\n"
						+ "else holder='"
						+ scriptname
						+ "ExpenseBudgetItems';\n"
						+ "\n"
						+ "	//obj= $( $(\"#\").children()[0] ).children(\"tr\")\n"
						+ "    obj=$(\"tr.item\",$(\"#\"+holder));\n"
						+ "	len=obj.length;\n"
						+ "	i=1;$j=0;\n"
						+ "	for(i=0;i<len;i++)\n"
						+ "	{\n"
						+ "		$(obj[i]).children()[0].innerHTML=(i+1);\n"
						+ "		if($j==1) \n"
						+ "		{			$j=0;	$(obj[i]).addClass('odd').removeClass('even');		}\n"
						+ "		else {			$j=1;			$(obj[i]).addClass('even').removeClass('odd');		}\n"
						+ "	}\n" + " \n" + "}\n" + "\n");

	}
}
