package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Dash_Imailview.
 */
@WebServlet(name = "Dash_Imailview", urlPatterns = {"/Dash_Imailview", "/Dash_Imailview.jsp", "/Dash_Imailview.php"})
public class DashImailView extends BaseServlet {

    /**
     * Renders today's inbox messages as a dashboard panel.
     *
     * @param g_oDatabase the database connection
     * @param g_oSession the user session
     */
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection g_oDatabase, UserSession g_oSession) throws Exception {
        String l_sFileDataSource = "";
        String l_sQueryField = "";
        int l_iTableRowNumber = 0;
        int l_iTableRowNumberParity = 0;
        int l_iNewMessagesCount = 0;
        String[] l_asTableRowClass;
        QueryResult l_oMessages;
        getElementPrefix(request);

        PrintWriter l_oOutput = response.getWriter();

        g_Start(request, response);

    // Dashboard header
    // --------------------------------------------------------------------------------------------------------------
        validateSessionAt(request, response, g_oSession, g_oDatabase, 2);

        checkAccessCode(request, response, g_oSession, g_oDatabase, "46", false, true);

    // - Row class names (odd or even)
    // --------------------------------------------------------------------------------------------------------------
        l_iTableRowNumberParity = 0;
        // Parity flips before each row, so the first message row gets "even".
        l_asTableRowClass = new String[]{"odd", "even"};
    // - Page header
    // --------------------------------------------------------------------------------------------------------------
        g_sPrintLine(l_oOutput, " <table  class=\" advtablesorter notabletransform removeifemptybody\"   >\n"
                                        + "       <thead>\n"
                                        + "        <tr >\n"
                                        + "          \n"
                                        + "          \n"
                                        + "          <th scope=\"col\" >Sender's Name</th>\n"
                                        + "          <th scope=\"col\" >Subject</th>\n"
                                        + "          \n"
                                        + "        </tr>\n"
                                        + "         </thead>\n"
                                        + "        <tbody>\n"
                                        + "          \n");



        // Only messages whose ReceiverID is the session's user ID are selected. The date filter
        // and ordering are appended in the next statement.
        l_sQueryField = "SELECT * FROM `message` where `ReceiverID`=" + g_oSession.getUserId() + " ";
        // Date(DateTime) = CURDATE() keeps today's messages by the database server's date. Status
        // ascending puts lower values such as 0 ahead of read (1) messages, newest first within
        // each status.
        l_oMessages = g_oDatabase.query(l_sQueryField + " and   Date(`DateTime`) = CURDATE() order by `Status` asc, `DateTime` desc ");

        // - List today's messages
        // --------------------------------------------------------------------------------------------------------------
        while(l_oMessages.next()) {
            if(l_iTableRowNumberParity == 1)
                l_iTableRowNumberParity = 0;
            else
                l_iTableRowNumberParity = 1;

            l_iTableRowNumber++;
            // Status 1 means read, anything else is unread

            String l_sStatus = "";

            // Only the exact value 1 counts as read. Any other value gets the unread class and
            // raises the new-message count.
            if(l_oMessages.getByte("Status") == 1)
                l_sStatus = "";
            else {
                l_sStatus = "munread";
                l_iNewMessagesCount++;
            }


            // Name and subject are cut to 15 and 70 characters before encoding, so a cut never
            // splits an entity such as &amp;. The ID is encoded too because it sits inside the
            // href attribute.
            g_sPrintLine(l_oOutput, " <tr class=\"" + l_asTableRowClass[l_iTableRowNumberParity] + "\">"
                                            + "  <td>" + htmlEncode(safeSubstring(l_oMessages.getString("Name"), 0, 15))  + "</td>"
                                            + "<td class=\"" + l_sStatus + "\"><a href=\"IMail_inboxdetails.jsp?ID=" + htmlEncode(l_oMessages.getString("ID")) + "\">"
                                            + htmlEncode(safeSubstring(l_oMessages.getString("Subject"), 0, 70))  + "</a></td>"
                                            + "        </tr>");
        }
        // The result is closed once all rows are printed.
        l_oMessages.close();

        g_sPrintLine(l_oOutput, " </tbody>\n"
                                     + "      </table>\n");
    }

    /**
     * Encodes text for output inside HTML content or attribute values.
     *
     * @param p_sText the text to encode
     * @return the encoded text, or null when the text is null
     */
    private static String htmlEncode(String p_sText) {
        // Null is returned unchanged, not as an empty string.
        if(p_sText == null)
            return null;
        // Capacity starts at the input length. Each escaped character grows the output; '<'
        // becomes four characters.
        StringBuilder l_oEncoded = new StringBuilder(p_sText.length());
        for(char l_cChar : p_sText.toCharArray()) {
            switch(l_cChar) {
                case '&': l_oEncoded.append("&amp;"); break;
                case '<': l_oEncoded.append("&lt;"); break;
                case '>': l_oEncoded.append("&gt;"); break;
                case '"': l_oEncoded.append("&quot;"); break;
                case '\'': l_oEncoded.append("&#39;"); break;
                default: l_oEncoded.append(l_cChar);
            }
        }
        return l_oEncoded.toString();
    }

    /**
     * Returns servlet information.
     *
     * @return the servlet information
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Dash_Imailview";
    }
}
