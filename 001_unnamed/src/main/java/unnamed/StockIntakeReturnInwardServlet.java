/*
 * Registers a customer's return of goods into a warehouse, and renders the form used to enter it.
 * When the request carries a true "save" parameter, the method checks the submitted fields and
 * inserts a batch row. For each item it inserts an intake row, then adds the quantity to the
 * matching stocks row or creates one. It forwards to journal and expense pages inside the same
 * database transaction, commits, and answers with an XML reply. Request attributes carry amounts,
 * remarks and the TransactionCommit and TransactionSuccess flags between this method and the
 * forwarded pages. Otherwise it writes the HTML form, whose element IDs all start with the request
 * prefix.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Return Inward Sale Page
 */
@WebServlet(name = "StockIntakeReturnInward", urlPatterns = {
		"/StockIntakeReturnInward",

		"/StockIntakeReturnInward.jsp",

		"/StockIntakeReturnInward.php" })
public class StockIntakeReturnInwardServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void process(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection db,
			final UserSession user) {
		String Message = "";

		// The prefix becomes OID below and starts every element ID and script name on the page, so
		// several instances of the form can share one document.
		final String prefix = getPrefix(request);

		final PrintWriter out = response.getWriter();
		// The header is written before page data is loaded and before permissions are checked, so
		// even a refused request has started its output.
		writeHeader(request, response);

		loadPageData(request, response, user, db);

		// Checks the first permission code with the final flag false, and falls back to the second
		// code with the flag true only when the first check returns false.
		if (!checkPermission(request, response, user, db, "135", false))
			checkPermission(request, response, user, db, "134", true);

		/****************************************
		 * Processing of a submitted return inward
		 * ************************************
		 */

		if (isTrue(getParameter(request, "save"))) {
			// Collects the XML reply; the success path and the catch block both write into it, and
			// it is sent once after the try.
			final StringBuilder Response = new StringBuilder();

			try {

				// Validation runs before any parameter is read or any row is written.
				validateRequest(request, response);

				// isProduction is never changed in this branch, so the batch is stored with 0 and
				// the journal block further down always runs.
				int isProduction = 0;
				String CustomerID = "";
				String WareHouseID = "";
				String DatePurchased = "";
				String ANotes = "";
				double ToGCRate = 0;
				String BatchRefNo = "";
				int Currency = 0;
				ToGCRate = 0;
				double CustomerAmount = 0.00;
				double CustomerPurchase = 0.00;

				CustomerID = getStringParameter(request, "CustomerID");
				WareHouseID = getStringParameter(request, "WareHouseID");
				DatePurchased = getStringParameter(request, "DatePurchased");
				Currency = getIntParameter(request, "Currency");
				// A missing currency throws directly; like every failure here, it ends in the
				// Status="0" reply built in the catch block.
				if (isMissing(Currency))
					throw new Exception("Transaction Currency  not provided");

				CustomerAmount = getDoubleParameter(request, "CustomerAmount");
				CustomerPurchase = getDoubleParameter(request, "CustomerPurchase");

				ANotes = getStringParameter(request, "ANotes");
				ToGCRate = getDoubleParameter(request, "ToGCRate");

				BatchRefNo = getStringParameter(request, "BatchRefNo");
				// With no reference typed in, one is built from today's date as yyyyMMdd/, a slice
				// of the current timestamp, a slash and the user's ID, so each user gets distinct
				// references.
				if (isBlank(BatchRefNo))
					BatchRefNo = formatToday("yyyyMMdd/") + substringRange(timestamp() + "", 6, 10) + "/"
							+ user.getUserId();

				// fail is used to abort with a message; the thrown exception reaches the catch
				// that builds the error reply.
				if (isMissing(ToGCRate))
					fail("Conversion rate from Transaction's Currency to " + user.getCurrencyName()
							+ " Currency  not provided");

				if (isBlank(CustomerID))
					fail(" " + user.getCustomerTerm() + " not Selected");
				if (isBlank(DatePurchased))
					fail("DateReturned not provided");
				if (isBlank(WareHouseID))
					fail("WareHouse not Selected");

				double TotalCost = 0.00;

				String WriteExpense = getStringParameter(request, "WriteExpense1");
				// The checkbox sends "1" only when ticked, so a missing value is treated as "0"
				// and the expense step is skipped.
				if (isBlank(WriteExpense))
					WriteExpense = "0";

				double uPrice = 0;
				double uReducePrice = 0;
				double uSellingPrice = 0;

				String ProductID = "";
				String Notes = "";

				// Check that the warehouse belongs to the user's location
				QueryResult rsWH = db.executeQuery(
						"select `LocationID` from `warehouses` where `ID`='" + WareHouseID + "'");
				rsWH.next();
				if (rsWH.getInt("LocationID") != user.getLocationId())
					fail("Selected " + user.getWarehouseLabel() + " is not in your "
							+ user.getLocationLabel() + "");

				rsWH.close();

				// Insert the batch record, then retrieve its ID

				db.begin();

				// Writes the batch header: the customer ID goes into SupplierID, Isreturned is 1,
				// both registration dates are NOW(), and an empty ANotes is stored as NULL instead
				// of an empty string.
				db.executeUpdate("INSERT INTO `stockintakes_b` "
						+ "(`ID_` ,`BatchRefNo`,`isProduction`," + "`SupplierID` ,`WareHouseID` ,"
						+ "`DatePurchased` ," + "`Currency` ,`UserID` ,"
						+ "`ANotes` ,`DateRegistered` ,"
						+ "`DateRegistered_` ,`Isreturned` ,`ToGCRate` )" + "VALUES ("
						+ "seq_next_val('stockintakes_b') ," + "'"
						+ BatchRefNo + "'," + " '" + isProduction + "', "
						+ " '" + CustomerID + "', " + "'" + WareHouseID + "', " + "'" + DatePurchased
						+ "', " + "'" + Currency + "', " + "" + user.getUserId() + ", "
						+ (ANotes.isEmpty() ? "NULL," : "'" + ANotes + "', ") + "NOW( ) , " + "NOW( ) , "
						+ "1 , " + "'" + ToGCRate + "' " + ")");

				// Read right after the batch insert, before any other sequence is advanced, so TID
				// is the new batch's ID and is stamped on every item row.
				final int TID = db.getLastSequenceValue();

				String TIDs_ = null; // Collects the inserted stock intake IDs
				int ItemsCount = 0;
				String Description = "";

				getStringParameter(request, "Items");
				// Read the submitted items
				final String itemsData = decode(getRawParameter(request, "ItemsData"));

				final String[] items = split("\n", itemsData);
				// The loop reads four entries per step (ProductID, quantity, unit cost, notes), so
				// the count must cover whole groups of four.
				final int itemsLen = countItems(items);

				int counter = 0;
				while (counter < itemsLen) {
					// each item takes four fields
					ProductID = decode(items[counter]);
					final double uQty = toDouble(decode(items[counter + 1]));
					final double uUnitCost = toDouble(decode(items[counter + 2]));
					// Notes pass through removeTrailingChar with '_' before storage.
					Notes = removeTrailingChar(decode(items[counter + 3]), '_');

					// Only an exact zero quantity is refused, and it aborts the whole return, not
					// just that line.
					if (uQty == 0)
						fail("No Qty Returned was provided for ProductID: " + ProductID);

					// Example: quantity 3 at unit cost 2.5 adds 7.5; the sum becomes the amount of
					// the credit journal.
					TotalCost = TotalCost + (uQty * uUnitCost);

					// StockID is written as 0 at first and set to the real stocks row by the
					// UPDATE after the stock lookup.
					int StockID = 0;
					// Write Data into the Database Make Changes to Tables
					db.executeUpdate("INSERT INTO `stockintakes` "
							+ "(`ID` ,`BatchID`,`ProductID` ," + "`StockID` ,`Notes`,"
							+ "`Qty` ,`UnitCostPrice` ," + "`SellingPrice` )" + "VALUES ("
							+ "seq_next_val('stockintakes') , " + "'" + TID + "', " + "'" + ProductID
							+ "', " + "" + StockID + ", " + "'" + Notes
							+ "'," + "" + uQty + ", " + "" + uUnitCost + ", " + ""
							+ uSellingPrice + " " + ")");

					// Captured before the stocks insert or update, because both record this intake
					// ID as LastSID.
					final int StockIntakesID = db.getLastSequenceValue();

					ItemsCount++;
					// Check if there Stock Exist for the Product in the
					// Warehouse
					final QueryResult rsStckChk = db.executeQuery("select `ID` from `stocks` where "
							+ "`PID`=" + ProductID + " and " + "`WID`=" + WareHouseID + "");
					// Every failure in this block goes to the catch below, which inserts a new
					// stocks row for the product in this warehouse.
					try {
						rsStckChk.next();
						if (isBlank(rsStckChk.getString("ID"))) {
							// A blank ID is forced down the same path as a missing row, by
							// throwing.
							fail("");
						} else {
							// Last Stock ID
							StockID = rsStckChk.getInt("ID");

							// Adds the returned quantity to the existing stock and points LastSID
							// at the intake row just inserted.
							db.executeUpdate("UPDATE `stocks` SET "
									+ "`UnitsInStock` = `UnitsInStock`+" + uQty + ","
									+ "`LastSID` = " + StockIntakesID + "" + " WHERE `ID` =" + StockID
									+ " ");
						}

					} catch (final Exception e) {
						// No stock yet, insert a new one
						db.executeUpdate("INSERT INTO `stocks` ( " + "`ID` , " + "`PID` , "
								+ "`WID` , " + "`UnitsInStock` , " + "`UnitCostPrice` , "
								+ "`SellingPrice` , " + "`Currency` , " + "`ToGCRate` , "
								+ "`LastSID` , " + "`LastStockDate` , " + "`SupplierID` " + ") "
								+ "VALUES ( " + "NULL , " + "'" + ProductID + "', " + "'"
								+ WareHouseID + "', " + "" + uQty + ", " + "" + uUnitCost
								+ ", " + "" + uSellingPrice + ", " + "'" + Currency + "', "
								+ "" + ToGCRate + ", " + "" + StockIntakesID + ", " + "'"
								+ DatePurchased + "', " + "1 " + " )");
						// stocks gets its ID from the insert itself, not from seq_next_val, so the
						// ID is read with getLastInsertId.
						StockID = db.getLastInsertId();
					}
					// Links the intake row to the stock row it changed, whichever branch produced
					// it.
					db.executeUpdate("UPDATE `stockintakes` SET `StockID` = " + StockID + " WHERE `ID` ="
							+ StockIntakesID + " LIMIT 1 ");

					if (TIDs_ == null)
						TIDs_ = StockIntakesID + "";
					else
						TIDs_ = TIDs_ + "," + StockIntakesID; // Tie the inserted IDs together
					rsStckChk.close();

					// Moves to the next group of four fields.
					counter = counter + 4;
				}

				// Only a single-item return adds the product name and notes to the remarks;
				// ProductID and Notes still hold that item's values after the loop.
				if (ItemsCount == 1) {
					final QueryResult rsP = db.executeQuery(
							"select `Name` from `products` where `ID`=" + ProductID);
					rsP.next();
					Description = ", " + rsP.getString("Name") + " " + Notes;
				}


				// Credit Journal
				if (isProduction == 0) {
					// The credit journal is recorded only for a positive total, by setting request
					// attributes and forwarding to the journal page with a wrapped response.
					if (TotalCost > 0) {
						// Set once here; like every attribute, it stays on the request for the
						// later forwards.
						request.setAttribute("ignoreprivilgeasitscalledfrommodule", true);
						request.setAttribute("Amount", (TotalCost));
						request.setAttribute("Remarks",
								"Return Inwards in Association with Batch/Ref-No:" + BatchRefNo
										+ Description);
						request.setAttribute("Type", "1");
						request.setAttribute("Date", DatePurchased);

						// TransactionCommit is false on every forward and set true only just
						// before the commit below, so the forwarded work stays inside this
						// transaction.
						request.setAttribute("TransactionCommit", false);
						logMessage(user, "calling Credit journal");
						this.forward(request, new ResponseWrapper(response), db,
								"/Sales_JournalWriteexec.jsp");
						// The forwarded page reports its outcome through the TransactionSuccess
						// attribute, and a false value aborts the whole return.
						final boolean TransactionStatus = (Boolean) request
								.getAttribute("TransactionSuccess");
						// Error in Recording
						if (!TransactionStatus) {
							fail("Transfered Execution For Credit Journal Failed");
						}
						logMessage(user, "Transaction Status:" + TransactionStatus);
					}

					// The debit journal records money paid back to the customer with Type "0"; it
					// overwrites Amount, Remarks and Date left over from the credit journal.
					if (CustomerAmount > 0) {
						// Debit Journal
						logMessage(user, "calling Debit journal");
						request.setAttribute("Amount", CustomerAmount);
						request.setAttribute("Remarks",
								"Money Paid in Association with Return Inwards Batch/Ref-No:" + BatchRefNo
										+ Description);
						request.setAttribute("Type", "0");
						// PatchSeconds is set only on the debit forward, and it stays on the
						// request for the expense forward that may follow.
						request.setAttribute("PatchSeconds", "true");
						request.setAttribute("Date", DatePurchased);

						request.setAttribute("TransactionCommit", false);
						this.forward(request, new ResponseWrapper(response), db,
								"/Sales_JournalWriteexec.jsp");
						final boolean TransactionStatus = (Boolean) request
								.getAttribute("TransactionSuccess");
						// Error in Recording
						if (!TransactionStatus) {
							fail("Transfered Execution For Debit Journal Failed");
						}
						logMessage(user, "Transaction Status:" + TransactionStatus);
					}

					logMessage(user, "calling Expense Write");

					// An expense is registered only when money was paid and the checkbox was
					// ticked, with the customer term and ID as the beneficiary.
					if (CustomerAmount > 0) {
						if (WriteExpense.equals("1")) {
							request.setAttribute("Amount", CustomerAmount);
							request.setAttribute("Beneficiary",
									"" + user.getCustomerTerm() + " " + CustomerID + "");
							request.setAttribute("Purpose",
									"Expense Associated with Return Inwards Batch/Ref-No:" + BatchRefNo
											+ Description);
							request.setAttribute("DateTime", DatePurchased);

							request.setAttribute("TransactionCommit", false);
							this.forward(request, new ResponseWrapper(response), db,
									"/Fin_ExpensesRegexec.jsp");
							final boolean TransactionStatus = (Boolean) request
									.getAttribute("TransactionSuccess");
							// Error in Recording
							if (!TransactionStatus) {
								fail("Transfered Execution For Expense Registration Failed");
							}
							logMessage(user, "Transaction Status:" + TransactionStatus);

						} // WriteExpense==1
					}
				}

				// Flipped to true before the commit, so later readers of the request see the
				// committed state.
				request.setAttribute("TransactionCommit", true);

				logMessage(user, "Commiting the Transaction");

				// A false result from commitOrRollback is passed to reportError with the
				// database's last error.
				if (!db.commitOrRollback()) {
					reportError(db.getLastError());
				}

				// The audit entry and the activity entry share the same text, built from the batch
				// reference and the single-item description.
				recordAudit(request, user, db, "Registered Return Inwards with Batch/Ref-No:"
						+ BatchRefNo + Description);
				recordActivity(user, db, 10, "Registered Return Inwards with Batch/Ref-No:"
						+ BatchRefNo + Description);

				// Status 1 plus the batch reference, the batch ID, a fresh timestamp and the
				// user's identity let the client script update its view.
				Response.append("<reply ");
				Response.append("Status=\"1\" ");
				Response.append("InvoiceID=\"" + escapeXml(BatchRefNo) + "\" ");
				Response.append("BatchID=\"" + TID + "\" ");

				Response.append("LastUpdate=\"" + timestamp() + "\" "); // Last timestamp
				Response.append("UserID=\"" + user.getUserId() + "\" "); // UserID
				Response.append("StaffName=\"" + escapeXml(user.getFullName()) + "\" ");
				Response.append(" >");

				// The client sends back its last timestamp; when it is empty, the query compares
				// against CURRENT_TIMESTAMP.
				final String lastupdate = getParameter(request, "LastUpdate");

				final QueryResult rscust = db.executeQuery(
						"SELECT `ID`,`LastTransDate`,`CurrentBal`,`CreditLimit` FROM `customers` where "
								+ " `LastUpdate`>="
								+ (lastupdate.isEmpty() ? "CURRENT_TIMESTAMP"
										: "FROM_UNIXTIME(" + lastupdate + ")"));
				// Each customer changed since that time becomes one UC element with balance and
				// credit limit formatted to two decimals; a balance of -50 gets IDC="red", and
				// zero or above gets "green".
				while (rscust.next()) {
					Response.append("<UC ");
					Response.append("I=\"" + rscust.getString("ID") + "\" "); // Customer ID
					Response.append("LD=\"" + rscust.getString("LastTransDate") + "\" "); // Last transaction date
					Response.append("CB=\"" + user.getCurrencySymbol() + " "
							+ formatMoney(rscust.getDouble("CurrentBal"), 2) + "\" "); // Current balance
					Response.append("CL=\"" + user.getCurrencySymbol() + " "
							+ formatMoney(rscust.getDouble("CreditLimit"), 2) + "\" "); // Credit limit

					Response.append("IDC=\"" + //
							(rscust.getDouble("CurrentBal") < 0 ? "red" : "green") + "\"");
					Response.append("/>");
				}
				rscust.close();

				Response.append(" </reply>");

			} catch (final Exception e) {
				Response.append("<reply ");
				Response.append("Status=\"0\" ");
				// String.valueOf turns a null message into the text "null", and the same escaped
				// text fills both Error and Msg.
				Response.append("Error=\"" + escapeXml(String.valueOf(e.getMessage())) + "\" ");
				Response.append("Msg=\"" + escapeXml(String.valueOf(e.getMessage())) + "\" ");
				Response.append(" />");
			}

			// The reply is written, and finish() is called before the form code that follows.
			writeResponse(out, Response);
			finish();
		}

		writePageStart(request, response);

		/****************************************
		 * Processing of New Forms Start
		 * ************************************
		 */

		int isProduction = 0;
		// Production mode only changes how the form looks: it hides the payment panel and adds the
		// production caption.
		isProduction = isTrue(getParameter(request, "Production")) ? 1 : 0;

		String I = "";

		final String OID = prefix;
		final int isProductionf = isProduction;
		String Topic = "";
		I = isProductionf == 1 ? " (Products Production) " : "";
		String StyleDisplay = "", Lable1 = "";

		if (isProductionf == 1)
			StyleDisplay = "display:none";

		if (isProductionf == 1)
			Lable1 = "Date Returned";
		else
			Lable1 = "Date Returned";

		this.writePageTop(request, response, user, db);
		// STARTING WRITING THE CONTENT
		print(out,
				"  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Register "
						+ user.getCustomerTerm() + "'s Return Inwards</h1>\n");

		writeToolbar(request, response, user);
		this.writeMenu(request, response, user);

		String idxx = "";

		// Writes the render-time timestamp into a page variable named with the prefix, for the
		// client script.
		print(out, "<script type=\"text/javascript\">var " + OID + "lastupdate=   " + timestamp()
				+ " ;\n</script>\n");

		// The container is a div, not a form, so the browser never submits it; the client script
		// reads the fields and calls reset through resetform.
		print(out, "<div method=\"post\" onmouseover1=\"if( $$('" + OID + "SearchStockID')) $$('" + OID
				+ "SearchStockID').focus();\"  class=\"ncform KeyDivNavigation\" id=\"" + OID
				+ "invoiceform\"  action=\"\" onreset=\"" + OID + "resetform()\" >\n");

		// Carries the production flag to the client script, as the hidden field isProduction.
		print(out, "<input   name=\"isProduction\"  type=\"hidden\" id=\"" + OID
				+ "isProduction\"  value=\"" + isProductionf + "\" />\n");

		this.writeHiddenFields(request, response);

		print(out,
				" <div  style=\"width:100%;clear:both;\">\n              <div class=\"Left left\" style=\"width:45%\">\n");

		print(out, "            \t"
				+ "<label class=\"formitem\">" + Lable1 + ":\n");
		// The field is named DatePurchased, which is the parameter the save branch reads as the
		// return date.
		writeDateField(request, response, "DatePurchased");

		print(out, "                    </label>\n");
		// The customer picker gets the options from buildSelect with code "3".
		writeCustomerPickerSimple(out, user, db, OID, buildSelect(request, response, user, db, "3", false, false),
				true, true);
		print(out, "      </div>\n      <div class=\"Right right\"  style=\"width:45%\">\n");
		// The reference box starts empty, so an untouched form lets the save branch generate a
		// reference.
		print(out, "<label class=\"formitem\">Batch / Reference / Invoice No:" + "<input type=\"text\" id=\"" + OID
				+ "BatchRefNo\" name=\"BatchRefNo\" value=\"" + idxx + "\"/>"
				+ "</label>");

		writeWarehousePickerDefault(out, user, db, OID);

		print(out, "                    <label class=\"clear formitem\">\n"
				+ "                    Notes/Remarks:\n                    <textarea id=\"" + OID
				+ "ANotes\"  rows=\"1\"  ></textarea>\n" + "                  </label>\n"
				+ "               </div>\n" + "          </div>\n"
				+ " <div  style=\"width:100%;clear:both;\"></div>\n");

		writeCurrencyTransaction(out, user, OID);

		writeGcRateDefault(out, user, OID);

		print(out,
				"\n              \n               <hr class=\"clear\" width=\"100%\" />\n               \n                <div  class=\"scrolldiv\">\n"
						+ "       <table  class=\"KeyTableNavigation1\"  id=\"" + OID + "SalesItems\" width=\"100%\"   >\n"
						+ "       \t<tbody>\n" + "        <tr>\n" + "          \n"
						+ "          <th scope=\"col\" >S/N</th>\n"
						+ "          <th scope=\"col\" >Description</th>\n"
						+ "          <th scope=\"col\" >Notes</th>\n"
						+ "          <th scope=\"col\" >Qty</th>\n"
						+ "          <th scope=\"col\" >Unit Price</th>               \n"
						+ "          <th scope=\"col\" >Amount</th>\n"
						+ "          <th scope=\"col\" ></th>\n" + "           \n" + "        </tr>\n"
						+ "        </tbody>\n" + "        </table>\n" + "        </div>\n" + "               \n"
						+ "                                  <hr class=\"clear\" width=\"100%\" />\n"
						+ "         <div  style=\"width:100%; height:150px;\">\n");

		print(out, "              <div class=\"Left right\" style=\"width:32%\">\n");

		// This small form returns false on submit, so pressing Enter only adds the scanned product
		// to the table; Qty starts at 1 when the BarcodeScanner setting is 1, and mobile clients
		// also get a scan icon.
		print(out, "<form class=\"noformitevent\"  onsubmit=\"" + OID + "selectsearchstockid($$('" + OID
				+ "SearchStockID'),$$('" + OID + "Qtyf')); return false;\">" + "     <label class=\"formitem\">"
				+ "Barcode or ProductID: <input size=\"6\"   type=\"text\" id=\"" + OID + "SearchStockID\" class=\"submitonenter\"  />\n"
				+ (user.appClientMobile ? "<img src=\"res/images/scan.png\" style=\"height: 25px; vertical-align: middle;\" onclick=\"scanmobilebarcode('" + OID
						+ "SearchStockID')\"/>" : "")
				+ "     </label>\n" + "     <p class=\"formitem\">Qty: " + "<input  size=\"5\" type=\"text\" id=\""
				+ OID + "Qtyf\" value=\""
				+ (user.getSettingInt("BarcodeScanner") == 1 ? "1" : "")
				+ "\"  class=\"numeric\" />" + " <input type=\"submit\"  class=\" Button\" value=\"+\" title=\"Add to cart\" />" + "</p>\n"
				+ "</form>" + "      </div>\n");

		// The total is read-only and is filled in by the client script; this panel is hidden in
		// production mode.
		print(out, "             <div class=\"Right right\"  style=\"width:66%; " + StyleDisplay + "\">\n"
				+ "              <label class=\"clear\">Value Of Goods Returned (" + user.getCustomerTerm()
				+ "'s CREDIT JOURNAL):<span   id=\"" + OID + "CustomerCurrency\" >&nbsp;</span>"
				+ "<input  name=\"Total\" type=\"text\" id=\"" + OID
				+ "Total\"  readonly=\"readonly\"  />\n" + "               </label>\n");

		// The checkbox's value "1" is the value the save branch compares WriteExpense against;
		// ticking it shows the fund and category fields.
		print(out, "                        <label class=\"clear\">Amount Paid to " + user.getCustomerTerm()
				+ " ( " + user.getCustomerTerm() + "'s DEBIT JOURNAL):<span   id=\"" + OID + "CustomerCurrency2\" >&nbsp;</span>" + "\n"
				+ "                  <input   name=\"Paid\" class=\"numeric\" type=\"text\" id=\"" + OID
				+ "Paid\"  value=\"0\" onmouseout1=\"$(this).blur();\" onblur1=\"javascript:if(this.value!=0 && this.value!='') $('#" + OID + "fundpadecate').show(); else $('#"
				+ OID
				+ "fundpadecate').hide();\" />\n"
				+ "                   </label>\n"
				+ "              <label >Also Register the "
				+ "Amount Paid to Customer as Expenditure(Optional): \n"
				+ "              <input id=\"" + OID + "WriteExpense1\"  name=\"WriteExpense1\" type=\"checkbox\" value=\"1\" onchange=\"javascript:if(this.checked) $('#" + OID
				+ "fundpadecate').show(); else $('#" + OID + "fundpadecate').hide();\" />\n"
				+ "                </label>\n");

		// The fund source defaults to bank, and the block stays hidden until the expense checkbox
		// is ticked.
		print(out, "<div id=\"" + OID + "fundpadecate\" style=\" display:none\">\n"
				+ "               <label>Source of fund: <select id=\"" + OID
				+ "FundFrom\"  val=\"0\" name=\"FundFrom\" >\n"
				+ "                 <option value=\"0\" >From Cash</option>\n"
				+ "                 <option value=\"1\" selected=\" selected\">From Bank</option>\n"
				+ "               </select>\n" + "                </label>\n"
				+ "                        <label class=\"clear\">Expense Category: <select name=\"CategoryID\" id=\"" + OID
				+ "CategoryID\"\n" + "  \n" + "onchange=\"getXML('#" + OID
				+ "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + OID
				+ "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + OID + "SubCategoryID').combochange();});\"\n"
				+ "  >\n" + "                       \n" + "                       \n"
				+ "                       </select>\n" + "                      \n");

		this.writeExpenseCombo(out, OID, 1);
		print(out, "                        </label>\n"
				+ "                     <label class=\"clear\">Expense SubCategory:\n"
				+ "\t\t\t\t\t<select name=\"SubCategoryID\" id=\"" + OID
				+ "SubCategoryID\" ></select>\n");
		this.writeExpenseCombo(out, OID, 2);
		// Both combo loads wait 250 ms, and the subcategory request names its category and
		// selection directly instead of waiting for the category combo.
		print(out, "\t\t\t\t</label> \n"
				+ "                </div> <script>\n"
				+ "                                   setTimeout( function () {"
				+ "            getXML('#"
				+ OID
				+ "CategoryID','Fin_ExpensesCategorygetter.jsp?selected=24&scriptname="
				+ OID
				+ "','Fin_ExpensesCategoryCombo.xsl',function(){$('#"
				+ OID
				+ "CategoryID').combochange();}); }, 250 );\n"
				+ "\t\t\t\tsetTimeout( function () {  "
				+ "\t    getXML('#"
				+ OID
				+ "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="
				+ OID
				+ "&CategoryID=24&selected=41','Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"
				+ OID
				+ "SubCategoryID').combochange();}); }, 250 );\n"
				+ "                                             </script>   \n"
				+ "            </div>    \n");

		print(out, "\t\t\t\t    \n"
				+ "               \n"
				+ "               <div class=\"clear right\"   >\n"
				+ "          \n"
				+ "                <input type=\"button\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"  onclick=\""
				+ OID + "Validate()\"  />\n"
				+ "                <input type=\"button\" name=\"reset\"  class=\"Button\" value=\"Cancel\" onclick=\""
				+ OID + "resetform()\"   />\n" + "           </div>\n"
				+ "                               \n" + "        </div>\n"
				+ "         <hr width=\"100%\" class=\"clear\" />\n" + "         \n"
				+ "            </div>\n");

		// Loads the page's behaviour script, with versionSuffix and the prefix as scriptname, so
		// its functions match the element IDs written above.
		print(out, "\n                 <script type=\"text/javascript\">\n"
				+ "\t\t\t\t\t\t//loadJavascript(\"\",\"res/js/numformat.js\");\n"
				+ "\t\t\t\t\t\tloadJavascript(\"" + OID
				+ "invoiceform\",\"WriteReturnInward.jsp" + versionSuffix + "&scriptname=" + OID + "\");\n"
				+ "\t\t\t\t  </script> \n");
		// The product popup is written last, after the main form markup.
		new FormPartRenderer().writeProductPopup(out, user, OID);

		writeFooter(request, response, user, db);
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Sales_JournalWrite";
	}
}
