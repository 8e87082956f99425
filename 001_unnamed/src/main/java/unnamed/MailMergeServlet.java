/*
 * Runs a mail merge in steps chosen by the posted action: a form to pick a data source, an upload
 * step that records and previews it, and a send step that builds one message per row and hands the
 * list to a background job. The session attribute tempmergetable carries the source between
 * requests: a custom query page path when DataSourceOption is 0, or a backtick-quoted temp_ table
 * filled from a CSV upload when it is 1. Message bodies carry {field} placeholders, replaced per
 * row with that row's column values.
 */
package unnamed;

import com.csvreader.CsvReader;

import java.io.File;
import java.io.PrintWriter;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

@WebServlet(name = "User_Mail_Merged",
            urlPatterns = { "/User_Mail_Merged", "/User_Mail_Merged.jsp", "/User_Mail_Merged.php"})
@SuppressWarnings("serial")
public class MailMergeServlet extends BaseServlet {  
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dataConnection, UserSession userSession) throws Exception {
		String action = "";
  		setCacheHeaders(request,response);  
		verifySession(request,response, userSession, dataConnection); 
		
		writeModuleHeader(request,response,userSession,dataConnection,"82", true);	
			
		// When mail is off, the message is stored and the user redirected before any form data is
		// parsed, and endRequest is called afterwards.
		if (userSession.getMailEnabled() == 0) {
			userSession.setCssBuffer("Email sending not enabled");
			redirectIfDisabled(request, response, userSession);		
			endRequest();
		}
	 
		// The forms are multipart, so the parameters in this method are read through this parser;
		// a missing action leaves the step at 0.
		FileUploadServlet formData = new FileUploadServlet();
		formData.init(request,this);	
		int parsed_action = 0;
		if (isValidString(formData.getStringParam(request,"action")) ) 
			parsed_action = formData.getIntParam(request,"action"); 
			
		// 0 selects a custom query and 1 a CSV upload, matching the radio values written by
		// showMergeForm.
		int DataSourceOption = formData.getIntParam(request,"DataSourceOption");
		String Description = formData.getTextParam(request,"Description");
		HttpSession session = request.getSession(true);
		
		//if this is not uploading and page reloading from url 
		if ((parsed_action == 0) && isNotNull(session.getAttribute("tempmergetable")))
			{
				// A plain reload with a source already stored in the session goes straight to the
				// preview instead of the empty form.
				parsed_action = 3;
			}
		
		// Action 1 comes from the first form and 2 from the compose form; case 2 without a stored
		// source falls through into default and shows the first form, and case 3 is still matched
		// only by the value 3 even though it follows default.
		switch (parsed_action) { 
			case 1:		uploadDataSource(formData, DataSourceOption, Description, request, response, dataConnection, userSession);  break;
			case 2:		
					   if(isNotNull(session.getAttribute("tempmergetable")))
					   { 
						   	sendMergedMail(formData,session.getAttribute("tempmergetable").toString(),DataSourceOption,Description, request, response, dataConnection, userSession);  
						   
						   break;
					   }
			default:	showMergeForm(request, response, dataConnection,  userSession); break;
			case 3:		showDataPreview(session.getAttribute("tempmergetable").toString(),DataSourceOption,Description, request, response, dataConnection, userSession);  break;
		}
	}
	
	// temp tables created from uploads are always named `temp_<token>`
	private static boolean isTempTable(String name)
	{
		// String.matches tests the whole name, so `temp_ab12` passes while temp_ab12 without
		// backticks, or a name with a backtick inside the token, fails.
		return name != null && name.matches("`temp_[^`]+`");
	}
	
	// custom query paths are the values offered in the merge form for this user
	private boolean isCustomQueryPath(String module, DatabaseConnection dataConnection, UserSession userSession) throws Exception
	{
		if (module == null) return false;
		// Same union query as showMergeForm, so the check accepts exactly the option values that
		// form can list for this uid.
		QueryResult rs = dataConnection.query("SELECT 0 as `Mode`,`DS`      ,`ID`,`Type`,`ModulePath`,`Description` FROM `customquery` "
								+"WHERE   `UID`="+userSession.getUid()+"   "
								+" union SELECT 1 as `Mode`,-1 as `DS`,`ID`,`Type`,'DataQueryBaseM' as `ModulePath`,`Description` FROM `customquery_m` "
										+"WHERE   `UID`="+userSession.getUid()+" "
								);
		try {
			while (rs.next())
			{
				// Rebuilds the option value the form writes: ModulePath, then & when DS is 0 or ?
				// otherwise, then action=6&qid<Mode>=<ID>; a customquery_m row with ID 42 gives
				// DataQueryBaseM?action=6&qid1=42.
				String path = rs.getString("ModulePath")+(rs.getInt("DS")==0?"&":"?")+"action=6&qid"+rs.getString("Mode")+"="+rs.getString("ID");
				if (module.equals(path)) return true;
			}
		} finally {
			// Closed in finally so the result is closed on an early match return as well as on an
			// exception.
			rs.close();
		}
		return false;
	}
	
	// Builds the merged list from the stored source and queues it; any failure puts its message in
	// the status buffer and re-renders the preview for the same module.
	public void sendMergedMail(FileUploadServlet formData, String module, int datasourceOption, String Description , HttpServletRequest request, HttpServletResponse response, DatabaseConnection dataConnection, UserSession userSession)
	{
			 
			
			try{
						//raise exception if receipient is not found
							int useraccount = 0;
							if (isValidString(formData.getStringParam(request,"SendUsing")))
						    useraccount = formData.getIntParam(request,"SendUsing");
							// To holds a column name chosen in the compose form, not an address;
							// below it is the column label from which each row's address is read.
							String to = formData.getTextParam(request,"To");
							String subject = formData.getTextParam(request,"Subject");
							String body= sanitizeRichHtml(formData.getParameter(request,"body"));
							
							if(isBlank(to)) throw new Exception("Field for Email Address not selected");
							if((isBlank(subject))  ) throw new Exception("Subject or To not provided");
							// An empty body is replaced with a fixed placeholder div; a non-empty
							// one is passed through cleanHtmlBlock with the .taskicon selector.
							if(isBlank(body)) body = "<div>EMPTY</div>" ;
							else
							body =  cleanHtmlBlock(body, userSession, ".taskicon", null, null);
							
							if (formData.getIntParam(request,"CSSfiles") == 1)
							{
								body = getInlineStyles()+body;
								
							}
		
							// Collects one HTML line per row whose address fails validation; it is
							// written after the page header once queuing is done.
							StringBuilder embeddedBuffer = new StringBuilder(); 
							List parameterList = null;
							// Each entry pairs a recipient address with its fully merged body.
							ArrayList<ColumnDef> mail_list = new ArrayList();
							 
						
							
							
							//if the current data source now is a custom query 
							if(datasourceOption == 0)
							{
									// Including the selected custom query page leaves CoreSQL and
									// Fields in request attributes, which are read right after.
									String location = "/" + module ;
									includePage(request, new ResponseWrapper(response), dataConnection,location);
									
									
									 String Core_SQL = (String)request.getAttribute("CoreSQL");
									  parameterList = ( List)request.getAttribute("Fields");
									
									 int n1 = parameterList.size();
								
									 QueryResult mail_value = dataConnection.query( Core_SQL);
									 
									
									
									while(mail_value.next())
									{
										// Rows whose address is rejected by
										// MailSender.isValidEmail are reported in embeddedBuffer
										// and not queued.
										String email = mail_value.getString(to);
										if( (MailSender.isValidEmail(email)==true))
										   {
													String   tempbody = body;
						
													// Placeholders are matched by position: the r-th
													// entry of Fields names the r-th column of the
													// CoreSQL result, and a null value becomes empty.
													// With Fields [Email, Name] and a row whose second
													// column is Ann, Hi {Name} becomes Hi Ann.
													for(int r=1; r<=n1; r++) 
													{
														String frag =  ((ColumnDef) parameterList.get(r-1)).name;
														 String val = mail_value.getString(r); 
														 tempbody = tempbody.replace("{"+frag+"}", val == null ? "" : val);
					
													}
																			
													mail_list.add(new ColumnDef(email,tempbody));
												 }
										else
										{
											
											embeddedBuffer.append("<h3>"+email+" is an invalid email address</h3>");
										}
									}
									mail_value.dispose();
							} else
							{
								// The upload path only reads from a temp_ table, so any other
								// session value is refused before it reaches the select and drop
								// below.
								if (!isTempTable(module)) throw new Exception("Invalid data source");
							
								String query_source =" select *  from " + module;
								
								QueryResult mail_value = dataConnection.query( query_source);
								
								// Column names come from the table itself, so every CSV column,
								// and __ID, can be used as a placeholder.
								ResultSetMetaData rsmd = mail_value.getMetaData();
							    int n = rsmd.getColumnCount();
								
								
								while(mail_value.next())
									{
										String email = mail_value.getString(to);
										if( (MailSender.isValidEmail(email)==true))
										   {
													String   tempbody = body;
												
						
													for(int r=1; r<=n; r++) 
													{
														String frag =   rsmd.getColumnName(r);
														String val = mail_value.getString(r); 
														 tempbody = tempbody.replace("{"+frag+"}", val);
					
													}
													mail_list.add(new ColumnDef(email,tempbody));
												 }
										else
										{
											
											embeddedBuffer.append("<h3>"+email+" is an invalid email address</h3>");
										}
									}
									// The table is read to the end and disposed before it is
									// dropped; after the drop the rows exist only in mail_list.
									mail_value.dispose();
									
									//destroy the temp table
									dataConnection.executeUpdate(" drop table " + module);
							 
								}
									
								// The stored source is cleared for both options, so a later reload
								// with no action shows the first form instead of the preview.
								request.getSession(true).removeAttribute("tempmergetable");
								// Mail is queued only when at least one row passed validation and
								// mail is still enabled for the session.
								if((mail_list.size()>0)&&(userSession.getMailEnabled() == 1))
								{
									String[] mailnames =null;
									//add attachement
									if (isValidString(formData.getFileLocation(request,"attach[]")))
									{
										// Attachments are the files posted as attach[] by the
										// compose form's Attach File inputs; without any, the job
										// receives null.
										mailnames = formData.getUploadedFiles(request,"attach[]");
									}
									
									// Sending happens in BackgroundJobRunner; this request only
									// reports how many messages were queued.
									submitBackground(new BackgroundJobRunner(this, mail_list, userSession,useraccount,subject,mailnames));
									userSession.setHtmlBuffer("Total of: "+mail_list.size()+" merged mail  is been processed/sent on the background ");
								
								} else userSession.setCssBuffer("No merged mail was sent");

									
								// The page is printed only after the status text has been set on
								// userSession.
								printHeader( request,  response,  dataConnection,   userSession)  ;
								writeBuilder(response.getWriter(), embeddedBuffer); 
								writeFooterIfBhtml(request, response, userSession,  dataConnection);

				} catch(Exception exp)
				{
					// A failed send returns to the preview for the same module and source option,
					// with the error as status text.
					userSession.setCssBuffer(exp.getMessage());
					//send user back to form with data preview since we have module
					showDataPreview(module, datasourceOption, Description, request, response, dataConnection, userSession);
					
				}
		 
		
	}
	
	// Renders the first step: one multipart form posting action 1, with a custom query list and a
	// CSV upload area whose visibility the DataSourceOption radios toggle; both submit buttons
	// post to uploadDataSource.
	@SneakyThrows
	public void showMergeForm(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dataConnection, UserSession userSession)
	{
				printHeader( request,  response,  dataConnection,   userSession)  ;
				
				PrintWriter out = response.getWriter();
			
		
				// ui is 0 for an SDI interface and 1 otherwise, and the noformitevent class is
				// added only in SDI mode.
				writeText(out,"                    <form  action=\"" +getFileName(getRequestUri(request))+ "?ui="+(userSession.sdiInterface ? 0 : 1)+"\"   enctype=\"multipart/form-data\"  method=\"post\" class=\"right "+(userSession.sdiInterface ? "noformitevent" :"")+"\"   responseMode=\"2\" dataType=\"html\" submitStatus=\"0\" >\n"

						+ "                      <input type=\"hidden\" name=\"action\" value=\"1\" />\n"
						+ "<p>Datasource Option: "
						+ "<input type=\"radio\" name=\"DataSourceOption\" value=\"0\" checked onchange=\"$('.datasourcedivs').toggle()\">Custom Queries &nbsp;&nbsp;&nbsp;&nbsp;"
						+ "<input type=\"radio\" name=\"DataSourceOption\" value=\"1\" onchange=\"$('.datasourcedivs').toggle()\">CSV File Upload "
						+"</p>"
						+" <div  class=\"datasourcedivs cquery \"  >\n"
						+ "                 <p>Select Custom Query to use:\n"


						+ "<input  type=\"hidden\" name=\"Description\" value=\"Uploaded Data\" />"
						+ " <select name=\"ModulePath\" onchange=\"$(this).prev().val(this.options[this.selectedIndex].text)\" >"

						//here list customer querries
						+" <option value=\"\" ></option>"

						);

						// Option values follow the same rule as isCustomQueryPath, which
						// uploadDataSource uses to accept the posted ModulePath; choosing an
						// option copies its visible text into the hidden Description input just
						// before the select.
						QueryResult rs = dataConnection.query("SELECT 0 as `Mode`,`DS`      ,`ID`,`Type`,`ModulePath`,`Description` FROM `customquery` "
												+"WHERE   `UID`="+userSession.getUid()+"   "
												+" union SELECT 1 as `Mode`,-1 as `DS`,`ID`,`Type`,'DataQueryBaseM' as `ModulePath`,`Description` FROM `customquery_m` "
														+"WHERE   `UID`="+userSession.getUid()+" "
												 
												);

						while(rs.next())
						{

							writeText(out,"<option value=\""+rs.getString("ModulePath")+(rs.getInt("DS")==0?"&":"?")+"action=6&qid"+rs.getString("Mode")+"="+rs.getString("ID")+"\" >"+rs.getString("Description")+"</option>");
						}



				rs.close();


						writeText(out,"</select>"
						+"              </p>\n"
						+"                        <input type=\"reset\"   class=\"Button\" value=\"Cancel\" />\n"
						+"                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Proceed\" />\n"
						+" </div>\n"
						+" <div  class=\"datasourcedivs csvupload\" style=\"display:none\" >\n"
						+"\n"
						+"\n"
						+"\n"
						+"\n"
						+""
						+"                    <p>Select the CSV file to use:\n"

						+"                      <input type=\"file\" name=\"file_csv\" >\n"
						+"\n"
						+"                      </p>\n"
						+"                      <p><input name=\"rowheader\" type=\"checkbox\" value=\"1\" /> Check if  First Row is the Header( if checked the first row of your uploaded data will be used as Header )\n"
						+"\n"
						+"                      </p>\n"

						+"                        <input type=\"reset\"   class=\"Button\" value=\"Cancel\" />\n"
						+"                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Upload Data\" />\n"
						+" </div>\n"



						+"                    </form>\n");

				 writeFooterIfBhtml(request, response, userSession,  dataConnection);
	}
	
	// Stores the chosen source in the session and shows its preview; on any exception it closes
	// the CSV reader, cleans up the upload and shows the first form again with the message.
	public void uploadDataSource(FileUploadServlet formData, int DataSourceOption, String Description, HttpServletRequest request, HttpServletResponse response, DatabaseConnection dataConnection, UserSession userSession)
	{
		
		
		 
		 
		 String table_name = "";
		 CsvReader csvReader = null;
		try{
				 if(DataSourceOption==0) 
				 {   
					 //this returns the path of the selected custom querry
					 String module = formData.getParameter(request,"ModulePath");
					 // The posted path must equal one of this user's listed option values before
					 // it is stored; otherwise throwError is called.
					 if (!isCustomQueryPath(module, dataConnection, userSession)) throwError("Invalid data source");
					 table_name = module;
					 
					  
					 // For option 0 no table is created; the page path itself becomes the stored
					 // source.
					 request.getSession(true).setAttribute("tempmergetable",   table_name);
					 
				 }else
				 {
					 
							// A size of -1 from getFileSize is treated as no file posted.
							if(formData.getFileSize(request,"file_csv")==-1)
							throwError("No CSV or Excel  File Uploaded" );
							
							String name = formData.getFileName(request,"file_csv");
							
							String ext = substringFrom(name,stringLength(name)-3);
							
							// ext must equal lowercase csv exactly; the comparison is
							// case-sensitive.
							if( !ext.equals("csv") )
							throwError("The File is not a CSV file: "+name);
							
							csvReader = new CsvReader(formData.getFileLocation(request,"file_csv"),',');
                                
							int rowheader = 0;
							// The checkbox posts 1 when ticked and nothing otherwise, which leaves
							// rowheader at 0.
							if (isNotBlank(formData.getStringParam(request,"rowheader") ))
										rowheader = formData.getIntParameter(request,"rowheader");
							
						 
							//items count 
							int count= 0;
							
							//itemzero  offset
							int oset= 0 ,
							 
							saveno= 0;
							
							String[] items = null;
							
						 
									
								// Only the first record is read here; it supplies the column count
								// and either the header names or the first data row.
								csvReader.readRecord();
                                items= csvReader.getValues();
									if(items == null) throwError("Could not process data" );
								// The clone keeps the raw first-row values for insertion, since
								// items is overwritten with column names below.
								String[] items1 = items.clone();
									
								int	numItems = csvReader.getColumnCount();
									
									
								if(numItems <= 0) throwError("Could not process data" );
								
								
								// With a header row each header cell becomes a column name, with
								// any backtick doubled so it stays inside the quoted identifier;
								// without one, columns are named Column_1, Column_2 and so on.
								for(int i =0; i<numItems ; i++) 
									{
										if(rowheader==1) items[i] = replaceText(" ","_",items[i]).replace("`","``");
										else items[i] = "Column_" + (i+1);
                                    }
									
								// A header row is not data, so clearing items1 makes the first
								// loop pass insert nothing.
								if(rowheader==1) items1 = null;
								
								HttpSession session = request.getSession(true);
								//otherwise create temp table
								if(isNotNull(session.getAttribute("tempmergetable")))
								{ 
									// A previous upload's table is dropped only if the stored
									// value has the temp_ form; a stored custom query path is just
									// removed from the session.
									if (isTempTable(session.getAttribute("tempmergetable").toString()))
										dataConnection.executeUpdate(" drop table "+session.getAttribute("tempmergetable"));
								     session.removeAttribute("tempmergetable");
									
								}
								 
								
								
								// Each upload gets a fresh name of the form `temp_<token>`, which
								// isTempTable later requires before the table is read or dropped.
								table_name = "`temp_"+ randomToken()+"`";
								// __ID is created first, so it is column 1 of select *;
								// showDataPreview skips it by starting at column 2.
								String sqlCommand = "create table "+table_name+""
								+ "("
								+ "`__ID` BIGINT NOT NULL AUTO_INCREMENT ,"; 
								 
								for(int i =0; i<numItems ; i++) 
									{
										sqlCommand+=" `"+items[i]+"` TEXT NULL ,"; 
								
									 }
									
							
								sqlCommand+= " PRIMARY KEY ( `__ID` ) ) ENGINE=MYISAM";
								// A return of -1 or less from executeUpdate is treated as a failed
								// create.
								if (dataConnection.executeUpdate(sqlCommand)<=-1 ) throwError("Could not create temp table ensure that the file does not have any coloumn like __ID ");
									
								
								// The session points at the new table before any row is inserted.
								session.setAttribute("tempmergetable",table_name);
								  
								//column name 
								String column_name = "";
								// Builds the quoted column list once, e.g. `a`, `b`, `c`, reused
								// by every INSERT.
								for(int i =0; i<numItems ; i++) 
								{
									String value = items[i];
									
									if(i==0)//the first record
									column_name+="`"+value+"`";
									 else if(i>0)//the next record prev value + it
									column_name+=", `"+value+"`";
									
								}
								
								
								
								
								//enrties
								int p = numItems;
								// Runs once for the first record and then once per further record;
								// readRecord returning false ends it.
								do
								{   
                                    String selection="";     
								    if(items1 != null)
									
										
									{
										
										
										// Cells are taken for the first numItems positions only: a
										// short row is padded with empty strings and extra cells
										// are ignored. With columns a, b, c and a row 1,2 the
										// values are '1', '2', ''.
										for(int y=oset; y<p; y++) 
										{   if(y==oset)//the first record
											selection+="'"+escapeHtmlValue(y<items1.length?items1[y]:"")+"'";
											else if(y>oset)//the next record prev value + it
											selection+=", '"+escapeHtmlValue(y<items1.length?items1[y]:"")+"'";
									
										}								
										 
										
										// INSERT IGNORE skips rows the table rejects; saveno
										// counts only inserts that report at least one affected
										// row.
										if ((dataConnection.executeUpdate("INSERT ignore INTO "+table_name+" ("+column_name+") VALUES ("+selection+")"))>0) 
										{
												saveno++;
										}
										  
										
									}									
									
									count++;
									
									// items1 is reset before the read, so a failed read ends the
									// loop.
									items1 = null; 
									
									//read next record
									if (csvReader.readRecord()) items1 = csvReader.getValues();
								
								} while(items1 != null); 
								
							// After a full read the reader is closed and the uploaded file
							// deleted; the rows now live only in the temp table.
							csvReader.close();
							
							//destroy the csv file
							File file = new File(formData.getFileLocation(request,"file_csv"));
							file.delete();
							
							// Reports saveno, the rows actually inserted, not the number of
							// records read.
							userSession.setHtmlBuffer("Total records of : "+saveno+" from the uploaded data has been  saved into a temp location ");
							 
							////destroy
							formData.cleanup();
							
					}
				 
				 
				 // Both options end in the preview; table_name is the page path for option 0 and
				 // the new temp table for option 1.
				 showDataPreview( table_name,DataSourceOption, Description,  request,  response,  dataConnection,   userSession)  ;
			 
							
				 
		}catch (Exception e)
		{
			// The reader may still be open when an error is raised mid-import, so it is closed
			// here as well.
			if (csvReader != null) csvReader.close();
			formData.cleanup();
			
			userSession.setCssBuffer(e.getMessage());
			showMergeForm(request, response, dataConnection,  userSession);
		
		}
	}
	
	// Prints the source description, for a CSV source a table of its first five rows, then the
	// compose form with the source's field names as merge keys.
	@SneakyThrows
	public void showDataPreview(String module, int DataSourceOption, String Description, HttpServletRequest request, HttpServletResponse response, DatabaseConnection dataConnection,UserSession userSession)
	{
		
		printHeader( request,  response,  dataConnection,   userSession)  ;
		 
		PrintWriter out = response.getWriter();
		 
		writeText(out,"<h3> Data Source:"+Description+"</h3>");		
	
		
		String frag = "";
		
		//get list of the columns
		List parameterList = null;
		String[] keys =null;
		 int n1 = 0;
		
		//if the current data source now is a custom query 
		if(DataSourceOption==0)
		{
			
			// For a custom query the field names come from the Fields request attribute set while
			// including the page, in the order sendMergedMail uses for positional replacement.
			String location = "/" + module ;
			
			includePage(request, new ResponseWrapper(response), dataConnection,location);
			 parameterList = ( List)request.getAttribute("Fields");
			 n1 = parameterList.size();
			 
			 keys = new String[n1];
			
			for(int r=0; r<n1; r++)
							{
								keys[r] =  ((ColumnDef) parameterList.get(r)).name;
							}
							
		} else
		{
			// Only a temp_ table name is accepted here before it is put into the select.
			if (!isTempTable(module)) throwError("Invalid data source");

			writeText(out,"<br/> Displaying the first five rows of your uploaded data:");
			//show five entries of system that was uploaded
			QueryResult vquery = dataConnection.query("select * from  " +module +" limit 5"  );
			     
				  //Retrieve the column names of the data base. Observe that it does not start with "0" as other arrays do.
				 // Instead it starts with "1"
				 ResultSetMetaData rsmd=vquery.getMetaData();
				 int c = rsmd.getColumnCount();
				 
				 // __ID, column 1, is left out of the keys, so a table with columns __ID, Name,
				 // Email gives c = 3 and keys [Name, Email].
				 keys = new String[c-1];
				 
				 //skip the __ID column
				 int q = 2;
				 for(int r=q; r<=c; r++) 
				{
				    keys[r-q]=rsmd.getColumnName(r);
					
				}
			
			
			  
			 
			 
			 // The SN column shows each row's __ID value, followed by the remaining columns in
			 // table order.
			 writeText(out,"<table class='oddeven'><thead>   <tr>   <th>SN</th>");
			
			  for(int r=q; r<=c; r++) 
				{
				    writeText(out,"<th>"+rsmd.getColumnName(r)+"</th>");
					
				}
				
				 writeText(out,"</tr> </thead> <tbody>");
				int catper1 = 0;
			 while(vquery.next())
				{
					 //alternate colors
					if (catper1 ==0) catper1 = 1; else  catper1 = 0;
					 writeText(out,"<tr >  <td>"+vquery.getString("__ID")+"</td>");
					
					
					  for(int r=q; r<=c; r++) 
						{ 
						
							writeText(out, "<td>"+vquery.getString(r)+"</td>");
								
							
						}
						
				
					
						
						writeText(out,"</tr>" ); 
				}
				
				
				
			
			 vquery.close();
			 writeText(out,"</tbody></table>");
			 // n1 equals the length of keys in both branches, so printComposeForm reads exactly
			 // the filled entries.
			 n1=c-1;
		}
	 	
		printComposeForm(request,response,dataConnection,userSession,n1,keys, DataSourceOption);			
		
		writeFooterIfBhtml(request, response,userSession,dataConnection);
	}
	
	
	
	// Writes the shared page header, the Email Center title, an internet connection notice unless
	// isWebApp is set, and the status messages.
	@SneakyThrows
	public void printHeader(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dataConnection, UserSession userSession)
	{
		
		
		  writeHeader(request,response,userSession,dataConnection);
				 
	 	  
		  writeText(response.getWriter()," <h1  class=\"redcolor underline\">Email  Center:: Send Merged Email </h1>\n"
				+ (isWebApp?"":" <p  class=\"redcolor center\">Ensure your Server is connected to the internet  before sending emails </p>\n"));	
	    	 writeStatusMessages(request,response,userSession); 
	}
	
	// Renders the compose form that posts action 2 with the current DataSourceOption; only the
	// first fieldlistLength entries of fields are listed as merge keys.
	@SneakyThrows
	public void printComposeForm(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dataConnection, UserSession userSession,
										 int fieldlistLength, String[] fields, int  DataSourceOption
										 ) 
	{
		
		 	
		PrintWriter out = response.getWriter();
		  
		
		//Right a new id to this file and use here
		String currunt_id = getScriptName(request);
		// formid, the script name with a uniqueStamp suffix, prefixes every element id and script
		// function name written by this form.
		setScriptName(request,currunt_id+uniqueStamp());
		
		
		String formid =  getScriptName(request);
		
		// The validator copies the editor iframe's content, URL-encoded, into the hidden body
		// textarea before checking that body, To and Subject are filled.
		writeText(out,"                     <hr/> \n" +
	" <script type=\"text/javascript\">\n" +
	" \n" +
	" \n" +
	" \n" +
	" function "+formid+"Validate()\n" +
	" {\n" +
	" \ttry{\n" +
	" \t$$('"+formid+"body').value=encodeURIComponent(window.frames."+formid+"bodyiframe.getContent());\n" +
	" \t}catch (exception){\n" +
	" \treturn false;\n" +
	" \t}\n" +
	" \t//alert($$$('"+formid+"body'))\n" +
	"  if ($$('"+formid+"body').value==\"\") {alert('Please Enter Message');return false;}\n" +
	"  if ($$('"+formid+"To').value==\"\") {alert('Please select the To field');return false;}\n" +
	"  if ($$('"+formid+"Subject').value==\"\") {alert('Please enter the subject');return false;}\n" +
	" \t//$$('mailcomposer').submit();\n" +
	" \treturn true;\n" +
	" }\n" +
	" \n" +
	" \n" +
	" \n" +
	" </script>\n" +
	" \n" +
	" \n" +
	" \n" 

			+"                      \n"

			+"                    <form   action=\"" +getFileName(getRequestUri(request))+ "?ui="+(userSession.sdiInterface ? 0 : 1)+"\"  enctype=\"multipart/form-data\" validator=\""+formid+"Validate\"  method=\"post\" class=\"right "+(userSession.sdiInterface ? "noformitevent" :"")+"\"   responseMode=\"2\" dataType=\"html\" submitStatus=\"0\" >\n"

			);
		
		writeActivityField( request,  response);
		
		// The account choice is shown only when MailByUsersAcctEnabled is 1; without it no
		// SendUsing is posted and sendMergedMail falls back to 0.
		if (userSession.getSettingInt("MailByUsersAcctEnabled") == 1)
		{
			writeText(out," \n"
									+"        <p>         Send using: <input name=\"SendUsing\" type=\"radio\" value=\"0\"/>Default E-Mail &nbsp;&nbsp;&nbsp;&nbsp;<input name=\"SendUsing\" type=\"radio\" value=\"1\" checked />Personal E-Mail </p>"
			);
			
		}
		
	   // action 2 and the echoed DataSourceOption route the submission to sendMergedMail with the
	   // same source type.
	   writeText(out,
							" <input type=\"hidden\" name=\"CSSfiles\" value=\"0\"/>"


							+"                      <input type=\"hidden\" name=\"action\" value=\"2\" />\n"
							+"                      <input type=\"hidden\" name=\"DataSourceOption\" value=\""+DataSourceOption+"\" />\n"
							+"              \n"
							+" <p>To (the field containing the email address):\n"
							
							+"                 <select  name=\"To\" id=\""+formid+"To\" class=\"valid\" errmsg=\"Select the field that has the email address\" >"
							+"<option value=''></option>"	
	
	);
	
				// Each option value is a field name, which sendMergedMail uses as the column label
				// when reading addresses.
				for (int v3 = 0; v3< fieldlistLength ; v3++)
					{
						
						writeText(out, "<option value='"+fields[v3]+"'>"+fields[v3]+"</option>");
						 
					}
					
		writeText(out,
							"</select>\n"
							+ "                 </p>                 \n"
							+" \n"
							+"               \n"

							+"               <p>Subject:\n"
							+"                  <input name=\"Subject\" id=\""+formid+"Subject\" class=\"valid\" errmsg=\"Please Enter the Subject\" type=\"text\"  style=\"width:90%;\"  value=\""
						 	
							);

							// A Subject already present in the request is written back into the
							// input.
							if (isValidString(getStringParam(request,"Subject")))
							{
								writeText(out,getHtmlParamRaw(request,"Subject"));
							}

								// Attach File adds inputs named attach[], which sendMergedMail
								// gathers as attachments.
								writeText(out,"\"/>\n"
							+"                  \n"
							+"                 </p>\n"
							+"                 <div>\n"
							+" \n"
							+"                 <p>Attach Files:  <span class=\"link underline redcolor\" onclick=\"$('#filaAttdiv').append('<p><input name=\\'attach[]\\' type=\\'file\\' /><span class=\\'link underline redcolor\\' onclick=\\'$(this).parent().remove()\\'>Remove</span></p>')\">Attach File</span></p>\n"
							+"                 <div id=\"filaAttdiv\" style=\" width:100%; max-height:200px; overflow:auto\"></div>\n"
							+"                </div>\n"
							+"                <br/>\n"
							+"                <p  class=\" \">\n"
							+"                 <span>Custom Mail Templates:</span>\n"
							+"    <select onchange=\"$$('"+formid+"bodyiframe').src='Imail_compose_frames.jsp?Path='+this.value;\">             \n"
							+"                <option value=\"\">You may select your custom template</option>\n"
							);


							int FID = 0;
							String SID ="";

							// FID stays 0 unless a TID parameter is present; the template row
							// whose ID equals FID is preselected and its Path passed to the editor
							// frame. With TID 5 and a template of ID 5, that option gets selected
							// and &Path=<its path> is appended to the iframe src.
							if (isValidString(getStringParam(request,"TID") ))
							 FID = getAbsIntParam( request, "TID");


							 QueryResult rs = dataConnection.query("SELECT * FROM `mailtemplate` where `SenderID`="+userSession.getUid()+" ");


										 while(rs.next()){
											  if (rs.getInt("ID")== FID) SID =rs.getString("Path");
											 writeText(out,"<option "+( (rs.getInt("ID")==FID)?"selected":"")+" value=\""+rs.getString("Path")+"\">"+rs.getString("Name")+"</option>"
											 );
										 }

										 rs.close();
										 writeText(out, "      </select>         </p>\n"
										 	+"     \n"
						+"<div style='display:block; margin-top:10px;margin-bottom:10px;'>"
										 	+"<div style='float:left; width:25%'> <h3 >Merge Fields</h3><table class=\"oddeven\" >"
										 );

										// Clicking a merge field calls the formid insertHTML
										// function, which wraps the name in braces, so Name
										// inserts {Name}, the exact form sendMergedMail replaces.
										for(int q=0; q<fieldlistLength; q++)			 
										 {
										 	 writeText(out,"<tr class=\"link\" title=\"insert field: "+fields[q]+" into the message\" onclick=\""+formid+"insertHTML('"+fields[q]+"')\"><td>"+fields[q]+"</td></tr>");
										 }
										 
										 
										writeText(out,"</table></div>"
										
										+"  <div style='float:left; width:73%;margin-left:1%; clear:none;'>"
										+"<h3 >Message</h3>"
										+"                 <textarea id=\""+formid+"body\" name=\"body\"  style=\"display:none\"></textarea>\n"
										+"     \t\t<iframe id=\""+formid+"bodyiframe\" name=\""+formid+"bodyiframe\" src=\"Imail_compose_frames.jsp?"+getQueryString(request)+(SID.isEmpty()?"":"&Path="+SID)+"\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"350\"  scrolling=\"auto\" >\n"
										+" </iframe>\n"
										+" </div>  \n"
										+"</div>"
										+"                 \n"
										+"                 <div class=\"right\"  >\n"	
										+"                 <input type=\"submit\" class=\"Button\"  value=\"Send\"   />\n"
										+"                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
										+"              \n"
										+"                 </div>\n"
										+"             </form>\n"		
										+"<script>        "
										+"function "+formid+"insertHTML(data)"
										+"{"
										+"var content ='{'+data+'}';"
										+"window.frames['"+formid+"bodyiframe'].insertHTML(content);"
										+"}"
										+"\t</script>"
										);
	}

	
	
	
	 
	//------------- html generation functions  ---------------------
	@Override
	public String getServletInfo() {
		return "Servlet/Page User_Mail_Merged";
	}	
}
