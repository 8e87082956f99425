/*
 * Renders the bank account dashboard fragment. It sets cache headers, runs a level-2 session check
 * and checks for access code "7". It then writes the table header, lists every account with Status
 * 1 from highest ID down, and closes the table.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Dash_BankAccView", urlPatterns = { "/Dash_BankAccView", "/Dash_BankAccView.jsp", "/Dash_BankAccView.php" })
public class BankAccountListServlet extends BaseServlet
{

  @Override
  public void writePage( HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user )
      throws IOException, ServletException
  {

    String title = "";

    getScriptName( request );

    // for the data that is being produced below
    PrintWriter out = response.getWriter();

    setCacheHeaders( request, response );

    validateSessionAt( request, response, user, conn, 2 );

    checkAnyAccessCode( request, response, user, conn, "7", false, true );

    // The header is written before the query runs. An empty result therefore still yields a
    // complete table with an empty tbody, which the table's removeifemptybody class refers to.
    writeText( out, "  <table class=\" advtablesorter notabletransform removeifemptybody\"  >\n    \t<thead>\n        <tr >\n           <th scope=\"col\" >Balance</th>\n           <th scope=\"col\" >Acc Number</th>\n          <th scope=\"col\" >Bank Name</th>\n        </tr>\n        </thead>\n        <tbody>\n" );

    String sql = "SELECT * FROM `bankacc` where `Status`=1 " ;

    sql += " order by `ID` DESC";

    QueryResult qRes = conn.query( sql );

    int i = 0;
    int r = 0;

    String[] rowClasses =
    { "odd", "even" };

    // r starts at 0, so the first account row is "even", the next "odd", alternating from there.
    while ( qRes.next() )
    {
      // alternate the row style
      if ( r == 1 )
      {
        r = 0;
      }
      else
      {
        r = 1;
      }
      i++;

      // The balance cell joins the user's currency entity for the row's Currency id with the
      // formatted CurrentBal string, separated by a space.
      writeText( out, " <tr class=\"" + rowClasses[ r ] + "\">\n"
      + "\t\t\t   <td>" + user.getCurrencyEntity(qRes.getInt("Currency")) + " " + formatNumberString(qRes.getString("CurrentBal")) + "</td>\n"
      + "\t\t\t    <td>" + qRes.getString( "AccNumber" ) + "</td>\n"
      + "\t\t\t  <td>" + qRes.getString( "BankName" ) + "</td>\t\t \n"
      + "\t\t   </tr>" );
    }

    // The result is closed before the closing tags are written; those tags do not depend on it.
    qRes.closeAll();
    writeText( out, "  </tbody>\n      </table>\n" );


  }

  /**
   * Overriding this method allows us to return some info about this page.
   *
   * @return A String containing page info
   */
  @Override
  public String getServletInfo()
  {
    return "Servlet/Page Dash_BankAccView";
  }

}
