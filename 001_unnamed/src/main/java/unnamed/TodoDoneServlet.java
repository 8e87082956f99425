package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_TodoDone", urlPatterns = {"/User_TodoDone", "/User_TodoDone.jsp", "/User_TodoDone.php"})
public class TodoDoneServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String p = "";
        p = getPagePrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        checkLogin(request, response, session, db);

        if (isSet(readParam(request, "save"))) {


            try {
                verifyForm(request, response);


                String ID = getSafeParam(request, "ID");
                //check if ID is valid
                QueryResult tododrs = db.query("SELECT * FROM `todo` where `ID`='" + ID + "' and `UserID`='" + session.getUserId() + "' and `DateDone` is null limit 1");
                try {
                // Whether a row was found is read through isNullValue on the ID column, not from
                // next()'s return value.
                tododrs.next();

                if (isNullValue(tododrs.getString("ID"))) {
                    session.addError("Item Not Found or Has been marked as Done");

                }
                // The submitted date is cleaned and then wrapped as TimeStamp(quoteDateTime(...))
                // in the update.
                String DateDone = clean(getParam(request, "Date"));
                String Comment = getSqlParam(request, "Comment");




                db.execute("UPDATE `todo` SET `DateDone` = TimeStamp(" + quoteDateTime(DateDone) + "),`Comment` = '" + Comment + "' WHERE `ID` ='" + ID + "' LIMIT 1 ;");

                session.addMessage("A TODO for: " + formatDate(tododrs.getString("Date")) + "  Marked Done at :" + DateDone);
                } finally {
                    // Closes the result set on every path through the block, including a failing
                    // update.
                    tododrs.close();
                }

            } catch (Exception ex) {
                session.addError(ex.getMessage());
            }


            writeResult(out, session, db, null);
        }


        if (isSet(readParam(request, "ID")) && isSet(readParam(request, "can"))) {
            String ID = getSafeParam(request, "ID");
            QueryResult cancel = db.query("delete FROM `todo` where `ID`='" + ID + "' and `UserID`='" + session.getUserId() + "' and `DateDone` is null limit 1");
            session.addMessage("The Specified TODO Has been canceled");
            cancel.close();
            forward(request, response, "/User_TodoView.jsp");
            stop();
        }
        //browsing
        QueryResult tododrs = null;
        // Without an ID there is nothing to show, so the request goes to the done-list page.
        if (isSet(readParam(request, "ID"))) {
            String ID = getSafeParam(request, "ID");
            //check if ID is valid
            tododrs = db.query("SELECT * FROM `todo` where `ID`='" + ID + "' and `UserID`='" + session.getUserId() + "' and `DateDone` is null limit 1");
            tododrs.next();

            if (isNullValue(tododrs.getString("ID"))) {
                session.addError("Item Not Found or Has been marked as Done");
                tododrs.close();
                forward(request, response, "/User_TodoViewDone.jsp");
                stop();
            }

        } else {
            forward(request, response, "/User_TodoViewDone.jsp");
            stop();
        }


        writeHeader(request, response, session, db);

        print(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + escapeXml(session.getDisplayName()) + ":::</span>Mark A TODO as Done/Comment</h1>\n");
        printMessages(request, response, session);
        printErrors(request, response, session);

        print(out, " <div >\n"
                + "                         \n"
                + "                         \n"
                + "                   <form method=\"post\"   responseMode=\"1\"  style=\"text-align:right\" action=\"User_TodoDone.jsp\"  >\n"
                + "                   \n");
        writeFormToken(request, response);
        // The ID field is read-only, so the save posts back the same item that was shown.
        print(out, "  <label>  TODO ID: \n"
                + "                  <input  readonly=\"readonly\" name=\"ID\" value=\"" + tododrs.getString("ID") + "  \" id=\"ID\" />             </label>\n"
                + "              \n"
                + "              <label>TODO Start Date/Time: <span class=\"redcolor\">  " + formatDate(tododrs.getString("Date")) + " </span>  </label>\n"
                + "               <label>TODO End Date/Time: <span class=\"redcolor\">  " + formatDate(tododrs.getString("EndDate")) + " </span>  </label>\n"
                + "                 \n"
                + "              <label>Task: <span class=\"redcolor\">  " + escapeStoredText(tododrs.getString("Todo")) + " </span>  </label>\n"
                + "                \n"
                + "                 \n"
               
                +"         \t<label>Date/Time Done:   \n");
        writeDateTimePickerEmpty(request,response);
        print(out, "</label>  <label>\n"
                + "                 *Comment(Max. 200 characters)\n"
                + "                 <textarea maxlength=\"200\" id=\"Comment\" name=\"Comment\" rows=\"3\" style=\"width:80%;\" ></textarea>\n"
                + "               </label>\n"
                + "                \n"
                + "                   <div class=\"center\"  >\n"
                + "                 <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n"
                + "                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                 </div>\n"
                + "             </form>\n"
                + "                         </div>\n");
                        // Closed only after the last column read above.
                        tododrs.close();
                        writeFooter(request, response, session, db);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page User_TodoDone";
    }
}
