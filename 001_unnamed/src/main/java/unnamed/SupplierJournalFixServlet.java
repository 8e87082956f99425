/*
 * Rebuilds each supplier's journal chain and running balance, and writes the final figures onto
 * the supplier. Each journal amount is converted with `ToGCRate` and made negative when `Type` is
 * 0. Entries are processed in ascending id order. Each entry receives the previous entry's id as
 * `LTID` (0 for the first) and the cumulative total as `CurrentBal`. For example, entry 5 of +100
 * and entry 9 of -40 get `LTID` 0 with balance 100, then `LTID` 5 with balance 60. The supplier
 * then gets `LTID` 9 and balance 60.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "SupplierJournalFix", urlPatterns = {"/SupplierJournalFix", "/supplierjournalfix"})
public class SupplierJournalFixServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection dbConn, UserSession userObj) {
        //walks each supplier's journal, rebuilding the running balance and the last transaction link
        try {
            PrintWriter out = res.getWriter();
            QueryResult suppliers = dbConn.executeTable("select * from `suppliers`");
            while(suppliers.next()){
                //walk the ledger
                int supplierId=suppliers.getInt("ID");
                
                    // `Type` 0 gives a negative signed amount and any other type a positive one.
                    // Both are multiplied by `ToGCRate`.
                    QueryResult rs=dbConn.executeTable("select "
                    + " `ID`,"
                    + "if(`Type`=0,-"
                    + "(`ToGCRate`*`Amount`)"
                    + " ,+(`ToGCRate`*`Amount`)"
                    + " ) as `LCurrentBal` from `supp_journals` where "
                    + " `SupplierID`=" + supplierId + " "
                    + " order by `ID` asc");
               
            // 0 stands for "no earlier entry" and becomes the first entry's `LTID`.
            int ltid=0;
                double cbal=0;
           while(rs.next()){
               
                
              int  trxid=rs.getInt("ID");
              double  lbal=rs.getDouble("LCurrentBal");
                // The balance is written as `cbal+lbal` before `cbal` is advanced, and `ltid` is
                // updated only afterwards. That order makes each row hold its own running total
                // and a link to its predecessor.
                dbConn.executeUpdate("update `supp_journals` set `LTID`=" +ltid+ ","
                     + "`CurrentBal`=" + (cbal+lbal) + " where `ID`=" + (trxid));
                ltid=trxid;
                
                cbal=cbal+lbal;
            }
            rs.close();
            
            // Suppliers with no journal entries keep their existing `LTID` and balance.
            if(ltid>0)
            {
                    dbConn.executeUpdate("update `suppliers` "
                    + "set `LTID`='" +ltid+ "' ,"
                        + "`CurrentBal`=" + cbal  + "   "
                        + "where  `ID`='" + (supplierId) + "'");
                   
            }
        }
       suppliers.close();
           
           printFlush(out,"Done fixing supplier ledgers\n");
        
        }catch(Exception ex){
            // An exception anywhere stops the remaining suppliers and the "Done" message. The
            // stack trace goes to standard output, not to the response.
            ex.printStackTrace(System.out);
        } 
    }

    @Override
    protected void prepare(HttpServletRequest req, HttpServletResponse res, DatabaseConnection dbConn, UserSession userObj) {
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page SupplierJournalFix";
    }
}
