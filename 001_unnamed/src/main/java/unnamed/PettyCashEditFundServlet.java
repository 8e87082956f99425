/*
 * Lets a user edit one petty-cash entry, either an added fund or an expenditure, and keeps the
 * stored running balances in step with the change. renderPage loads the entry named by the ID
 * parameter, refuses it once its edit window has passed, and applies a permission or ownership
 * check that depends on the entry type. When a save parameter is present, it validates the fields
 * and then, inside one database transaction, rewrites the entry, shifts the user's pettycash
 * balance by the converted amount difference, and walks the LTID links from the pettycash head to
 * the entry, adjusting each stored balance. The edit form is built from the row loaded at the
 * start. sqlText doubles quote and backslash characters in text placed inside SQL literals.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns, with no suffix, a .jsp suffix and a .php suffix, reach this one servlet; the
 * form below posts to the .jsp form.
 */
@WebServlet(name = "Fin_PettyCashEditFund", urlPatterns = {"/Fin_PettyCashEditFund","/Fin_PettyCashEditFund.jsp","/Fin_PettyCashEditFund.php"})
public class PettyCashEditFundServlet extends BaseServlet {

@Override
public void renderPage(HttpServletRequest request,HttpServletResponse response,DatabaseConnection db,UserSession session) throws Exception{
	
	String msgStr="";
	String scriptName="";
	scriptName=idPrefix(request);
	PrintWriter out= response.getWriter();
	
	writeTop(request,response);
	initSession(request,response,session,db);
	
	// Reaching the page at all needs one of the codes 500 or 502; the checks after the row is
	// loaded narrow this per entry type.
	requirePermission(request,response,session,db,"500,502",true); 
	
	int userRecordID = getIntParam(request, "ID");
	// The database computes Editable: it is 1 while DateTime plus ExpenseEditLimit days has not
	// yet passed. With a limit of 7, an entry written 3 days ago gives 1 and one written 10 days
	// ago gives 0.
	QueryResult rs=db.query(" select *, "
	   + "DATE_ADD(`DateTime`,INTERVAL " + session.getSetting("ExpenseEditLimit")
	   + " DAY)>=NOW() as `Editable`"
	   + " from `pettycashitem` where "
            + " `ID`= '" + (userRecordID) + "'  ");
	

       // Stops before any save or form output when the ID matches no row or the edit window is
       // over; the error message is kept in the session for display.
       if(!rs.next()  || rs.getInt("Editable")==0 ){
           session.setError("Record not found or no longer editable");
	   writeSidebar(request,response,session);
		writeMenu(request,response,session);
		abort();
	}

        //check and confirm the permission
        int Type = rs.getInt("Type");
        // Only Type 1 goes through the separate 500 check; every other type value falls to the
        // comparison of the entry's UserID with the session user.
        if(Type==1){
        if(!hasPermission(request,response,session,db,"500",false)){
            // no permission to edit added funds
            abort();
        }
        }
        else {
            // expenditures may only be edited by their owner
            int UserID = rs.getInt("UserID");
            if( UserID!=session.getUserId()  ){
                abort();
        }
            
        }
        
	// The entry's UserID, not the session user's, selects the pettycash balance row and the chain
	// rows below, so an authorised editor of a Type 1 entry changes the owner's balances.
	int UserID = rs.getInt("UserID");
	int LTID = rs.getInt("LTID");
	
	if(isPresent(getParam(request,"save"))){

	try{
	//first validate the field values

validateSubmission(request,response);
double Amount = getDouble(request, "Amount");
String Purpose = getTrimmedParam(request, "Purpose");
String CategoryID = getTrimmedParam(request, "CategoryID");
String SubCategoryID = getTrimmedParam(request, "SubCategoryID");
String Currency = "";
String Date = getTrimmedParam(request, "Date");


// The NaN test treats an amount that getDouble could not supply as missing; zero and negative
// amounts are refused as well.
if(Double.isNaN(Amount)||(Amount)<=0){	throw new Exception(" Amount   not provided");}
if(isEmpty(SubCategoryID)&&hasValue(CategoryID) ){	throw new Exception("Category Selected but the corresponding subcategry not selected");}

// An entry without a category is stored with both IDs set to "0", so a subcategory sent without a
// category is dropped here.
if(isEmpty(CategoryID)){

SubCategoryID="0";
CategoryID="0";

}


                        // Everything from the balance read to the last chain update runs in one
                        // transaction, which commitOrRollback closes below.
                        db.begin();
                        //get the current balance for the user
                        QueryResult  rsBal=db.query(
                        "select `CurrentBal`,`LTID` from  `pettycash` where "
                                +"`UserID`="+UserID+""
                        );
			rsBal.next();
                        double CurrentBalInitial = rsBal.getDouble("CurrentBal");
                        int InitialWebID=rsBal.getInt("LTID");
                        // difft is the change in the entry's value, converted with the entry's own
                        // stored ToGCRate: old 100, new 150 and rate 2 give 150*2 - 100*2 = 100.
                        // Lowering the amount gives a negative difft.
                        double difft = (Amount*rs.getDecimal("ToGCRate")-rs.getDouble("Amount")*rs.getDecimal("ToGCRate"));
                        // A larger expenditure must be covered by the current balance: with a
                        // balance of 80 and a difft of 100, the save fails.
                        if( (Type==2&&CurrentBalInitial<difft  )){
                            throw new Exception(" You do not have sufficient funds in your account for this expenditure");
                        
                        }
                        // a reduced fund must not leave the balance negative
                        if( (Type==1&&(CurrentBalInitial+(difft))<0  )){
                            // Example: a balance of 30 and a fund cut by 50 (difft -50) would
                            // leave -20, so the save fails.
                            throw new Exception("Some of the funds has already been used as expense");
                        
                        }

    // The entry's own CurrentBal snapshot moves by the same signed difft, added for funds and
    // subtracted for expenses, while its text fields pass through sqlText.
    db.executeUpdate(  "update  `pettycashitem`  set  "
	+ "`Amount`='" + (Amount) + "'"
                + " ,`Purpose` ='" + sqlText(Purpose) + "'"
                + "  ,`Date`='" + sqlText(Date) + "'"
                + " ,`CategoryID`='" + sqlText(CategoryID) + "'"
                + " ,`SubCategoryID` ='" + sqlText(SubCategoryID) + "'"
                            
                + ((Type==1)?(" ,`CurrentBal`=`CurrentBal`+("
                +(difft)+") "):(" ,`CurrentBal`=`CurrentBal`-("
                +(difft)+") "))
	+ " where `ID`="+userRecordID+""
	
	);
                // The pettycash total changes only when the converted value changed; an edit to
                // the purpose, date or category alone leaves every balance as it is.
                if(difft!=0.0){
        db.executeUpdate(			
              "update `pettycash` set "+((Type==1)?(" `CurrentBal`=`CurrentBal`+("
                            +(difft)+") ")
                :(" `CurrentBal`=`CurrentBal`-("
                            +(difft)+") "))+
                     "where `UserID`="+UserID+""
      );
                }
//now update the chain

if (difft!=0.0&&InitialWebID!=userRecordID){
// The walk starts at the pettycash LTID. Each pass adjusts that row's CurrentBal by difft, reads
// the row's LTID as the next link, and stops after the row whose link equals the edited entry. The
// edited entry itself was adjusted above. With head 9 linking to 8, and 8 linking to the edited
// entry 5, rows 9 and 8 are updated.
while(true){
  QueryResult rsWeb=db.query(
          "select  `LTID` from `pettycashitem` where `ID`="+InitialWebID+" and `UserID`="+UserID
  );
  // A link that points to no row of this user ends the save through fail; the UserID filter keeps
  // the walk inside one user's entries.
  if(db.countRows(rsWeb)<=0){
      fail("Transaction Record(s) in chain not found");
  }
  rsWeb.next();
  int nextWebID = rsWeb.getInt("LTID");
  closeResultSet(rsWeb);
  String sqlCorr="";
  if(Type==1){
                            sqlCorr=   "update `pettycashitem`"
                            + " set `CurrentBal`=`CurrentBal`+("
                            +(difft)+")"
                            + " where `ID`="+InitialWebID+" and `UserID`="+UserID;
  }
  else{
                            sqlCorr= "update `pettycashitem`"
                        + " set `CurrentBal`=`CurrentBal`-("
                        +(difft)+")"
                    + " where `ID`="+InitialWebID+" and `UserID`="+UserID;
                        
                
  }
                        
  
  db.executeUpdate(sqlCorr);
  if(userRecordID==nextWebID){
      break;
  }
  else{
  InitialWebID=nextWebID;
  }
 }
}
					// A commit that does not go through is reported with the connection's last
					// error.
					if (!db.commitOrRollback()) {
				    writeError(db.getLastError());
				    
					}
                    logAction(request,session,db, "Updated  Petty Cash  Entry with ID: "+userRecordID+"  ");
                    session.setInfo("Petty Cash  Entry with ID: "+userRecordID+" Updated");


	}
	catch(Exception e){
	  // Every exception from the save block, including the validation and balance messages thrown
	  // above, reaches the user as the session error.
	  session.setError(e.getMessage());
	}
	finishPage(out,session,db,null);
        
	

	}
	
	 // The heading and form use the row read before any save, so they show the stored values and
	 // the entry type from that read.
	 writeHeader(request,response);
	 writeNavigation(request,response,session,db);
        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>" + 
                ((Type==1)?("Edit Petty-Cash Added Fund"):("Edit Petty-Cash Expenditure")) + "</h1>\n");

     writeSidebar(request,response,session);


	 writeMenu(request,response,session);
	 

	
	// form
	 
   
	write(out, "  <form method=\"post\"   class=\"right\" responseMode=\"1\""
    + " action=\"Fin_PettyCashEditFund.jsp\" >\n"
    + "                   \n"
	
    + "                  <label>ID: <input type=\"text\"  name=\"ID\" value=\"" +(userRecordID)+ "\" readonly   /> </label>\n");

writeActivityField(request,response);
	write(out, 

			"<label>Date :\n"
		);
			 writeDateField(request,response,
								"Date",
		              
                                                rs.getString("Date"),
								"Select the date "
			                );
                        write(out, "  </label>\n");
                        write(out, 
                                "                  <label>" + session.getCompanyLabel() + "-ID:" + rs.getInt("UserID")+" </label>\n"
                                +"\n"
                                );
                
                // The label shows the stored numeric Currency ID, and Amount is prefilled in that
                // currency, before any ToGCRate conversion.
                write(out, 
                   "                  <label>Amount:"+rs.getInt("Currency")+"\n"
                    + "                  <input name=\"Amount\" errmsg=\"Enter the amount\" type=\"text\"  class=\"valid numeric\" value=\""+rs.getDouble("Amount")+"\" />\n"
                    + "                    </label>\n"
                    + "   <label> Category: <select name=\"CategoryID\" id=\""+scriptName+"CategoryID\"\n"
                    +"  \n"
                    +"onchange=\"getXML('#"+scriptName+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+scriptName+"&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"+scriptName+"SubCategoryID').combochange();});\"\n"
                    +"  >\n"
                    +"                       \n"
                    +"                       \n"
                    +"                       </select>\n"
                    );
        writeComboScript(out,scriptName,1);
		// The category list is fetched after load with the stored CategoryID selected; changing it
		// refetches subcategories for the new value and then fires combochange on the subcategory
		// select.
		write(out, "     <script>\n"
                        +"                         getXML('#"+scriptName+"CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname="+scriptName+"&selected="+rs.getString("CategoryID")+" ','Fin_ExpensesCategoryCombo.xsl')\n"
                        +"       </script>\n");
                write(out, "                        </label>\n"
                    +"\n"
                    +"<label> SubCategory\n"
                    +"<select name=\"SubCategoryID\" id=\""+scriptName+"SubCategoryID\" ></select>\n");
                    
            writeComboScript(out,scriptName,2);
               // Subcategories are first loaded for the stored category with the stored
               // SubCategoryID selected, so both selects match the entry before any change.
               write(out, "<script>\ngetXML('#"+scriptName+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+scriptName
                                               +"&CategoryID="+rs.getString("CategoryID")
                                               +" &selected="+rs.getString("SubCategoryID") 
                                               +" ','Fin_ExpensesSubCategoryCombo.xsl');\n</script>\n</label>\n");



			// Stored purpose text passes through escapeStoredText before it goes into the
			// textarea; maxlength caps new input at 100 characters.
			write(out, "                    <label>\n"
                                + "                   Purpose:\n"
			              + "                    <textarea maxlength=\"100\"  errmsg=\"Enter the purpose\" name=\"Purpose\" rows=\"3\" style=\"width:80%;\" >"+escapeStoredText(rs.getString("Purpose"))+"</textarea>\n"
                                + "                  </label>\n"
                                + "                    \n");
                // Cancel/Revert opens the delete page for the same ID through loadChild, since the
                // onclick returns false and blocks normal navigation.
                write(out, 
                  "                    \n"
	          + "                 \n\n"
                          
                  
                  + "                    <div class=\"center\"  >\n"
                  + "                    <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n"
                  + "                    <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                  + " <a href=\"Fin_PettyCashDelFund.jsp?ID=" + userRecordID + "\" onclick=\"loadChild(this); return false\">Cancel/Revert</a>\n"
                + "                    </div>\n"
                + "                </form>\n" 
           );
		 writeFooter(request, response,session,db); 	
		
	 
  
	}

    // Doubles backslashes and single quotes so the value can sit inside a quoted SQL literal:
    // a\b'c becomes a\\b''c. A null value is returned as null.
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PettyCashEditFund";
    }

}
