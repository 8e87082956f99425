/*
 * Builds a page fragment of seven report panels for the daily summary details: invoices, cash
 * receipts, bank receipts, credit journals, debit journals, expenses and bank lodgements. Each
 * panel is a removable container holding an empty div and a script. On document ready, that script
 * calls getXML with the div's selector, a view's XML URL and its XSL sheet, so the rows are
 * fetched and rendered in the browser rather than here. The summary servlet posts to this page's
 * .jsp pattern and inserts the returned HTML into its details holder. A closing hover script then
 * binds show/hide behaviour to every panel.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name= "Reports_DailyFsummaryDetails",urlPatterns= {
    "/Reports_DailyFsummaryDetails",
    "/Reports_DailyFsummaryDetails.jsp",
    "/Reports_DailyFsummaryDetails.php"
})
public class DailyFinancialSummaryDetailsServlet extends BaseServlet 
{

	@Override
	public  void writePage(HttpServletRequest req, HttpServletResponse res, 
                DatabaseConnection con, UserSession usess) throws Exception 
	{
		
		String sr = "";
		// Every id written below, and the selector handed to getXML, is built from this prefix, so
		// the div id and the script's '#'+pfx selector must stay in step or the loader finds no
		// target.
		String pfx = getElementPrefix(req);
		PrintWriter pw = res.getWriter();
		writeHeader(req, res);//Standard decree, write header first
		writeNavigation(req, res, usess, con);//Standard decree, write navigation next
		
		
		// Access is checked after the header and navigation are written and before any panel
		// markup; the id list "51,52" matches the list the summary page checks.
		checkAccess(req, res, usess, con, "51,52", false,true);//Standard decree, check access rights by id list
		ResponseWrapper rw = new ResponseWrapper(res);
                // Opens a panel: a hidden control bar whose close span removes
                // $(this).parent().parent(), i.e. span → div.reportcentercontrol →
                // div.reportcenterobject, so the whole panel goes. The class dailysummarydetails
                // is what the hover script at the end selects on.
                write(pw,"<div class='reportcenterobject dailysummarydetails' style='margin-top:10px;'> <div class='reportcentercontrol' style=' text-align:right;display:none; width:100%; background-color:#ccc;'> <span  title='Remove' class='link' onclick='$(this).parent().parent().remove()'><img style='height:16px;' alt='X' src='res/images/close.gif'></span></div>");
		
		// The heading is the session's invoice label with an "s" appended, so a label of Invoice
		// shows as Invoices.
		write(pw, "\t\t\t  <h1 class='pagetitle'>"+usess.getInvoiceLabel()+"s</h1>\n");
		// The placeholder div is empty when sent; the inline script fills it on document ready via
		// getXML(target selector, data URL, XSL URL). RowLimit=-1 is passed as given to the view.
		write(pw,"<div id='"+pfx+"datadiv_invo'></div>"+
                "<script>"+
                "$(document).ready(function(){"+
                "getXML(" +
                "'#"+pfx+"datadiv_invo',"+
                "'Sales_InvoiceView.jsp?xml=1&getdata=1&RowLimit=-1',"+
                "'Sales_InvoiceView.xsl'"+
                ");"+
                "});"+
                "</script>"
               
               
                 );
                // Closes the panel opened above; each panel's opening write is matched by one of
                // these after its loader script.
                write(pw,"</div>");
                
                
                write(pw,"<div class='reportcenterobject dailysummarydetails' style='margin-top:10px;'> <div class='reportcentercontrol' style=' text-align:right;display:none; width:100%; background-color:#ccc;'> <span  title='Remove' class='link' onclick='$(this).parent().parent().remove()'><img style='height:16px;' alt='X' src='res/images/close.gif'></span></div>");
		
		write(pw, "\t\t\t   <h1 class='pagetitle'>Receipts(Cash Received)</h1>\n");
		// Cash receipts and the next panel use the same receipt view and stylesheet and differ
		// only in PaymentMode: the headings pair 0 with cash received and 1 with paid to bank.
		write(pw,"<div id='"+pfx+"datadiv_recpt'></div>"+
                "<script>"+
                "$(document).ready(function(){"+
                "getXML(" +
                "'#"+pfx+"datadiv_recpt',"+
                "'Sales_ReceiptView.jsp?xml=1&getdata=1&RowLimit=-1&PaymentMode=0',"+
                "'Sales_ReceiptView.xsl'"+
                ");"+
                "});"+
                "</script>"
               
               
                 );
                 write(pw,"</div>");
                  // Same removable panel shell as the first; only the heading, div id suffix and
                  // data URL change from panel to panel.
                  write(pw,"<div class='reportcenterobject dailysummarydetails' style='margin-top:10px;'> <div class='reportcentercontrol' style=' text-align:right;display:none; width:100%; background-color:#ccc;'> <span  title='Remove' class='link' onclick='$(this).parent().parent().remove()'><img style='height:16px;' alt='X' src='res/images/close.gif'></span></div>");
		
                
		write(pw, "\t\t\t   <h1 class='pagetitle'>Receipts(Paid To Bank)</h1>\n");
		write(pw,"<div id='"+pfx+"datadiv_recpt1'></div>"+
                "<script>"+
                "$(document).ready(function(){"+
                "getXML(" +
                "'#"+pfx+"datadiv_recpt1',"+
                "'Sales_ReceiptView.jsp?xml=1&getdata=1&RowLimit=-1&PaymentMode=1',"+
                "'Sales_ReceiptView.xsl'"+
                ");"+
                "});"+
                "</script>"
               
               
                 );
                 write(pw,"</div>");
                 
                  write(pw,"<div class='reportcenterobject dailysummarydetails' style='margin-top:10px;'> <div class='reportcentercontrol' style=' text-align:right;display:none; width:100%; background-color:#ccc;'> <span  title='Remove' class='link' onclick='$(this).parent().parent().remove()'><img style='height:16px;' alt='X' src='res/images/close.gif'></span></div>");
		
                
		write(pw, "\t\t\t   <h1 class='pagetitle'>Credit Journals</h1>\n");
		// Credit and debit journals share the journal view; the headings pair Type=1 with credit
		// and Type=0 with debit.
		write(pw,"<div id='"+pfx+"datadiv_jour'></div>"+
                "<script>"+
                "$(document).ready(function(){"+
                "getXML(" +
                "'#"+pfx+"datadiv_jour',"+
                "'Sales_JournalView.jsp?xml=1&getdata=1&RowLimit=-1&Type=1',"+
                "'Sales_JournalView.xsl'"+
                ");"+
                "});"+
                "</script>"
               
               
                 );
                write(pw,"</div>");
               
                   write(pw,"<div class='reportcenterobject dailysummarydetails' style='margin-top:10px;'> <div class='reportcentercontrol' style=' text-align:right;display:none; width:100%; background-color:#ccc;'> <span  title='Remove' class='link' onclick='$(this).parent().parent().remove()'><img style='height:16px;' alt='X' src='res/images/close.gif'></span></div>");
                  write(pw, "\t\t\t   <h1 class='pagetitle'>Debit Journals</h1>\n");
		write(pw,"<div id='"+pfx+"datadiv_jour0'></div>"+
                "<script>"+
                "$(document).ready(function(){"+
                "getXML(" +
                "'#"+pfx+"datadiv_jour0',"+
                "'Sales_JournalView.jsp?xml=1&getdata=1&RowLimit=-1&Type=0',"+
                "'Sales_JournalView.xsl'"+
                ");"+
                "});"+
                "</script>"
               
               
                 );
                
                 write(pw,"</div>");
                 
                   write(pw,"<div class='reportcenterobject dailysummarydetails' style='margin-top:10px;'> <div class='reportcentercontrol' style=' text-align:right;display:none; width:100%; background-color:#ccc;'> <span  title='Remove' class='link' onclick='$(this).parent().parent().remove()'><img style='height:16px;' alt='X' src='res/images/close.gif'></span></div>");
                   write(pw, "\t\t\t   <h1 class='pagetitle'>Expenses</h1>\n");
		   // Expenses come from a separate finance view with its own stylesheet and no extra
		   // filter parameter.
		   write(pw,"<div id='"+pfx+"datadiv_exp'></div>"+
                "<script>"+
                "$(document).ready(function(){"+
                "getXML(" +
                "'#"+pfx+"datadiv_exp',"+
                "'Fin_ExpenseView.jsp?xml=1&getdata=1&RowLimit=-1',"+
                "'Fin_ExpenseView.xsl'"+
                ");"+
                "});"+
                "</script>"
               
               
                 );

                 write(pw,"</div>");
                    write(pw,"<div class='reportcenterobject dailysummarydetails' style='margin-top:10px;'> <div class='reportcentercontrol' style=' text-align:right;display:none; width:100%; background-color:#ccc;'> <span  title='Remove' class='link' onclick='$(this).parent().parent().remove()'><img style='height:16px;' alt='X' src='res/images/close.gif'></span></div>");
                  write(pw, "\t\t\t   <h1 class='pagetitle'>Bank Lodgement</h1>\n");
		   // The bank lodgement panel reads the banked-cash view; its div id suffix bankc keeps it
		   // distinct from the other six.
		   write(pw,"<div id='"+pfx+"datadiv_bankc'></div>"+
                "<script>"+
                "$(document).ready(function(){"+
                "getXML(" +
                "'#"+pfx+"datadiv_bankc',"+
                "'Fin_BankedCashView.jsp?xml=1&getdata=1&RowLimit=-1',"+
                "'Fin_BankedCashView.xsl'"+
                ");"+
                "});"+
                "</script>"
               
               
                 );

                 write(pw,"</div>");
                 
                 // This script runs as soon as it is parsed, not on document ready, so it must
                 // stay after all the panels it binds to. On mouse enter it shows the panel's
                 // direct child control bar and adds a border; on leave it hides the bar and
                 // removes the border.
                 write(pw,"<script>$('.dailysummarydetails').hover(\n" +
"function(){\n" +
"    $('> .reportcentercontrol',this).show();\n" +
"    $(this).css({'border':'solid 1px #ccc'});\n" +
"},\n" +
"function(){\n" +
"    $('> .reportcentercontrol',this).hide();\n" +
"    $(this).css({'border':'none'});\n" +
"}\n" +
");</script>");
                
	}

   
    @Override
    public String getServletInfo() 
    {
        // Returns a fixed label built from the servlet's registered name.
        return "Servlet/Page "+"Reports_DailyFsummaryDetails";
    }

}
