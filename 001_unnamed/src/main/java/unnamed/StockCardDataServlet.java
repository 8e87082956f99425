/*
 * Writes one stock item's movement history for a date range as an XML data fragment, with a
 * running balance. After beginPage, the access check and the check for permission "185", the
 * datamode parameter picks the layout. Modes 1 and 2 share one branch that builds its query with
 * buildRunningSql and writes RefNo, Qty and Beneficiary. Any other mode uses buildDetailSql and
 * writes Debit and Credit. Each branch fetches the opening balance, writes a header, a
 * brought-forward row, one Result row per database row and a closing Totals element.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockCardgeter", urlPatterns = {"/StockCardgeter", "/StockCardgeter.jsp", "/StockCardgeter.php"})
public class StockCardDataServlet extends StockCardBase{

    @Override
    @SneakyThrows
    public void renderReport(HttpServletRequest request, HttpServletResponse response,DatabaseConnection cn,UserSession session ){
        PrintWriter wr;
        String iPrefix=idPrefix(request);
        wr = response.getWriter();
        beginPage(request, response);
         checkAccess( request,  response, session,cn);
         checkPermission(request, response, session, cn, "185", true);

        // The mode is also put into each row's element name, so mode 1 gives Result1 elements and
        // mode 2 gives Result2 elements.
        int datamode = intParam(request, "datamode");

        String stockID = param(request, "StockID");
        String Description = "";
        String refNo = "";
        // The same start and stop dates go to the opening-balance lookup and the movement query,
        // and are echoed in the header.
        String sd = startDate(request);
        String ed = stopDate(request);
        switch (datamode) {
            // Case 2 has no body and falls through to case 1, so both modes run the same code and
            // differ only in the datamode value they write.
            case 2:
            case 1 : {
            double TotalPreviousCredit=0;
            String PrevKeyNote="";
             var preBal= fetchOpening(cn, session, stockID, sd, ed);
                   double PrevAmount =toDouble( preBal[0]);
                            // BalancCF starts at the opening amount and is carried row by row to
                            // become the closing balance.
                            double BalancCF = PrevAmount;
                            Description = preBal[1];
            String sql=buildRunningSql( session,stockID, sd, ed);
                            QueryResult res = cn.query(sql);
                             int sn = 0;
                        int isOdd = 0;
                          double totdr=0;
                          double totcr=0;
                          // The <data> element opened here is closed only by the Totals write
                          // after the loop.
                          write(wr, "  <data>\n"
                            + "  <Datamode>" + datamode + "</Datamode>\n"
                            + "  <StockID>" + stockID + "</StockID>\n"
                            + "  <startDate>" + sd + "</startDate>\n"
                            + "  <stopDate>" + ed + "</stopDate>\n");
// write the balance brought forward
                     String irr=PrevAmount<0?"red":"green";

                                        
                    // In this branch the brought-forward row is always written, with SN 0, RefNo
                    // BBF and Type -1, even when the opening amount is zero.
                    write(wr,
                                    "<Result" + datamode + " SN=\"" + sn + "\" \n"
                                    + "Date=\"" +  "" + "\" \n"
                                    + "Description=\""+Description+"\" \n"
                                    + "RefNo=\"BBF\" \n"
                                    + "Type=\"-1\" \n"
                                    + "Qty=\"" + "" + "\" \n"                                    
                                    + "Ben=\"" + "" + "\"\n"                                    
                                    
                                    + "Balance=\"" + formatAmount(PrevAmount, 2) + "\" \n"
                                    + "class=\"" +irr+"\"\n"
                              + "/>\t");  


                           
          
                         // Each row adds its Credit and subtracts its Debit from the running
                         // balance. For example, opening 10, then credit 5 and debit 2 gives 13,
                         // and a later debit of 20 gives -7.
                         while (res.next()) {
                           if(isOdd==1)isOdd=0;else isOdd=1;
                           sn++;  
                            totcr=totcr+res.getAmount("Credit");
                            totdr=totdr+res.getAmount("Debit");
                            BalancCF=BalancCF+res.getAmount("Credit")-res.getAmount("Debit");
                            // A negative running balance gets class red, and a zero or positive
                            // one gets green.
                            String rowClass=BalancCF<0?"red":"green";
                    write(wr, 
                                    "<Result" + datamode + " SN=\"" + sn + "\" \n"
                                    + "RefNo=\"" + res.getString("RefNo") + "\" \n"
                                    + "Date=\"" + res.getString("Date") + "\" \n"
                                    + "Description=\"" + res.getString("Description") + "\" \n"
                                    + "Type=\"" + res.getString("Type") + "\" \n"
                                    + "Qty=\"" + formatNumberWithDigits(res.getString("Qty"), 2) + "\"\n"                                    
                                    + "Ben=\"" + res.getString("Beneficiary") + "\"\n"                                    
                                    + "Balance=\"" + formatAmount(BalancCF, 2) + "\" \n"
                                    + "class=\"" +rowClass+"\"\n"
                                    + "/>\t");

                           
                        }
                        // BalanceC_O equals the opening amount plus TotalCredit minus TotalDebit,
                        // because every row added the same amounts to both sums. With the example
                        // above it is 10 + 5 - 22 = -7.
                        write(wr,
                                "<Totals \n   \t\tbaalancebroughtforward=\"" +formatAmount(PrevAmount, 2) + "\"\n" +
                                  "   \t\tTotalTransactions=\"" + formatCount( sn) + "\"\n" +
                                    
                                "        TotalDebit=\"" + formatAmount( totdr, 2) + "\"\n" +
                                "        TotalCredit=\"" + formatAmount( totcr, 2) + "\"\n" +
                                "        BalanceC_O=\"" + formatAmount( BalancCF, 2) + "\"\n" +
                               "       \n" +
                               "   \n" +
                                "   />\n"
                                
                                +"        </data>\n"                                    
                                
                        );                    

                           // The result set is closed only after all output is written, so an
                           // exception while writing leaves it to the connection.
                           res.close();

                           break;
            }
            // Every datamode other than 1 and 2 lands here and gets the Debit/Credit layout.
            default: {
 String irr;
                            double TotalPreviousCredit=0;
                            String PrevKeyNote="";
                              var preBal= fetchOpening( cn, session,stockID, sd, ed);
                            double PrevAmount =toDouble( preBal[0]);
                            double BalancCF = PrevAmount;
                            Description= preBal[1];
  // This branch reads its rows from buildDetailSql instead of the running query of modes 1 and 2.
  QueryResult rs=cn.query(buildDetailSql( session,stockID, sd, ed));
                          int sn = 0;
                        int isOdd = 0;
                          double totdr=0;
                          double totcr=0;
                            write(wr, "  <data>\n"
                            + "  <Datamode>" + datamode + "</Datamode>\n"
                            + "  <StockID>" + stockID + "</StockID>\n"
                            + "  <startDate>" + sd + "</startDate>\n"
                            + "  <stopDate>" + ed + "</stopDate>\n");
                              
                              // Here the brought-forward row is written only when the opening
                              // amount is non-zero, so a zero opening starts the list at SN 1.
                              if(PrevAmount!=0){
                                  irr=PrevAmount<0?"red":"green";
// write the balance brought forward
                    write(wr,
                                    "<Result" + datamode + " SN=\"" + sn + "\" \n"
                                    + "Date=\"" +  "" + "\" \n"
                                    + "Description=\""+Description+"\" \n"
                                    + "Type=\"-1\" \n"
                                    + "Debit=\"" +  "" + "\" \n"                                    
                                    + "Credit=\"" + "" + "\"\n"                                    
                                    
                                    + "Balance=\"" + formatAmount(PrevAmount, 2) + "\" \n"
                                    + "class=\"" +irr+"\"\n"
                              + "/>\t");  
                              }

                         while (rs.next()) {
                           if(isOdd==1)isOdd=0;else isOdd=1;
                           sn=sn+1;  
                            totcr=totcr+rs.getAmount("Credit");
                            totdr=totdr+rs.getAmount("Debit");
                            BalancCF=BalancCF+rs.getAmount("Credit")-rs.getAmount("Debit");
                            // irr is assigned either at the brought-forward row or here, so it is
                            // always set before it is written.
                            irr=BalancCF<0?"red":"green";
                    write(wr, 
                                    "<Result" + datamode + " SN=\"" + sn + "\" \n"
                                    + "Date=\"" + rs.getString("Date") + "\" \n"
                                    + "Description=\"" + rs.getString("Description") + "\" \n"
                                    + "Type=\"" + rs.getString("Type") + "\" \n"
                                    + "Debit=\"" + formatNumberWithDigits(rs.getString("Debit"), 2) + "\" \n"                                    
                                    + "Credit=\"" + formatNumberWithDigits(rs.getString("Credit"), 2) + "\"\n"                                    
                                    + "Balance=\"" + formatAmount(BalancCF, 2) + "\" \n"
                                    + "class=\"" +irr+"\"\n"
                                    + "/>\t");

                           
                        }
                        // The Totals element has the same shape as in modes 1 and 2, so a consumer
                        // can read either layout's totals the same way.
                        write(wr,
                                "<Totals \n   \t\tbaalancebroughtforward=\"" +formatAmount(PrevAmount, 2) + "\"\n" +
                                  "   \t\tTotalTransactions=\"" + formatCount( sn) + "\"\n" +
                                    
                                "        TotalDebit=\"" + formatAmount( totdr, 2) + "\"\n" +
                                "        TotalCredit=\"" + formatAmount( totcr, 2) + "\"\n" +
                                "        BalanceC_O=\"" + formatAmount( BalancCF, 2) + "\"\n" +
                               "       \n" +
                               "   \n" +
                                "   />\n"
                                
                                +"        </data>\n"                                    
                                
                        ); 
                        rs.close();
                        
                break;
            }
        }

    }

    @Override
    public String getServletInfo() {
        // Returns the page name under which the servlet reports itself.
        return "Servlet/Page StockCardgeter";
    }
}
