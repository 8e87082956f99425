/*
 * Serves the rows of the class table as an XML data document. Each row becomes a Result element
 * with a running serial number and a Selected flag, and a Totals element closes the document.
 * Paging comes from the QueryBuilder built from the request and session: it supplies the select
 * prefix and the limit clause, and it also feeds the record navigation written right after the
 * opening data tag.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet (urlPatterns = {"/Prod_Classgetter", "/Prod_Classgetter.jsp", "/Prod_Classgetter.php"}, name = "Prod_Classgetter")
public class ClassGetterServlet extends BaseServlet {

  @Override
  public String getServletInfo() {
    return "Servlet/Page Prod_Classgetter";
  }

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {

    String ur = "";
    String scriptName = getScriptName(request);



    PrintWriter out = response.getWriter();
    setCacheHeaders(request, response);
    checkLogin(request, response, session, dbConnection);
    setCacheExpiry(false, request, response, 7, 24, 60);

    sendHeader(response,"Content-type: text/xml");
    // The scriptname parameter is stored and then read back, so every Result echoes the stored
    // value rather than the one read earlier.
    setScriptName(request, getParam(request,"scriptname"));
    scriptName=getScriptName(request);
    String selectedItemID = getParam(request,"selected");
    QueryBuilder nav=buildPageNavigation(request,session);

    String sqlItemsList = "SELECT "+nav.getSelectPrefix()+"* FROM `class` ";

    sqlItemsList += " " + nav.limit + "";





    QueryResult rsItems = dbConnection.query(sqlItemsList);


    int b = 0;

    int z = 0;


    write(out, "<data>" + buildRecordNavigation(session,dbConnection,nav,sqlItemsList));

    while (rsItems.next()) {

      b++;

      // Selected is 1 only for rows whose ClassID equalsValue the selected parameter, and 0 for
      // the rest.
      int selected=equalsValue(rsItems.getString("ClassID"),selectedItemID)?1:0;
      write(out, "<Result SN=\"" + b + "\"\n" +
              "ID=\""+rsItems.getString("ClassID")+"\" \n" +
              "Name=\""+escapeStoredText(rsItems.getString("Name"))+"\" \n" +
              "Status=\"1\" \n" +
              "scriptname=\""+scriptName+"\"\n" +
              "Selected=\""+selected+"\"\n" +
              "\n" +
              "/>\t");
    }

    // b counts only the rows returned by the limited query, so Categories reports how many rows
    // this response holds.
    write(out, " <Totals Categories=\""+formatNumber(b)+"\"/>\n" +
            "      \n" +
            "        </data>\n" +
            "    \n");
    rsItems.release();
  }
}
