package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_TodoNew", urlPatterns = {"/User_TodoNew", "/User_TodoNew.jsp", "/User_TodoNew.php"})
public class TodoNewServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String p = "";
        p = getPagePrefix(request);

        PrintWriter out = response.getWriter();
        initPage(request, response);
        checkLogin(request, response, session, db);

        // Checked before both saving and rendering.
        requirePermission(request, response, session, db, "48", true);


        if (isSet(readParam(request, "save"))) {



            try {
                verifyForm(request, response);


                // The start and end dates are cleaned and each wrapped as
                // Timestamp(quoteDateTime(...)) in the insert.
                String Date = clean(getParam(request, "startDate"));
                String EndDate = clean(getParam(request, "stopDate"));
                String Todo = getSqlParam(request, "Todo");



                db.execute("INSERT INTO `todo` (`ID`,`UserID` ,`Date`,`EndDate` ,`Todo` ,`DateDone` ,`Comment`)"
                        + "VALUES (NULL,'" + session.getUserId() + "', Timestamp(" + quoteDateTime(Date) + "), Timestamp(" + quoteDateTime(EndDate) + "), '" + Todo + "', NULL , NULL)");

                // The message echoes the cleaned start date as submitted, not the stored value.
                session.addMessage("A TODO for:" + Date + "  Registered");

            } catch (Exception ex) {
                session.addError(ex.getMessage());
            }


            writeResult(out, session, db, null);
        }

        writeHeader(request, response, session, db);

        print(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + escapeXml(session.getDisplayName()) + ":::</span>Register a New TODO</h1>\n");
        printMessages(request, response, session);
        printErrors(request, response, session);

        // The prefix p keeps the names distinct per page prefix. With p = "x_", the script defines
        // x_formreset, the form id is x_Todoform, and the form's resetHandler attribute names
        // x_formreset.
        print(out, "  <div >\n"
                + "                         \n"
                + "                         <script>\n"
                + "                         function " + p + "formreset()\n"
                + " \t\t\t\t\t\t\t{\n"
                + " \n"
                + " \t\t\t\t\t\t\t$('#" + p + "Todoform').reset();\n"
                + " \t\t\t\t\t\t\t" + p + "setTime();\n"
                + " \t\t\t\t\t\t\t}\n"
                + "                         </script>\n"
                + "                   <form method=\"post\" id=\"" + p + "Todoform\"   resetHandler=\"" + p + "formreset\" responseMode=\"2\" style=\"text-align:right\" action=\"User_TodoNew.jsp\"  >\n");
        writeFormToken(request, response);
        // Writes the start/end date-time inputs inside the form.
        writeDateTimeRangeEmpty(request, response);
        // The task is capped at 200 characters in the browser. The valid class and errmsg
        // attribute carry the message for an empty task.
        print(out, " <label>\n"
                + "                 *Task(Max. 200 characters)\n"
                + "                 <textarea maxlength=\"200\" class=\"valid\" errmsg=\"Enter the Proposed TODO Task\" id=\"Todo\" name=\"Todo\" rows=\"3\" style=\"width:80%;\" ></textarea>\n"
                + "               </label>\n"
                + "               \n"
                + "                                 \n"
                + "                 <div class=\"center\"  >\n"
                + "                 <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
                + "                 <input type=\"reset\" onblur=\"" + p + "setTime()\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                 </div>\n"
                + "             </form>\n"
                + "                         </div>\n");

        writeFooter(request, response, session, db);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page User_TodoNew";
    }
}
