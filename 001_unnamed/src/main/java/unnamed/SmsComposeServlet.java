/*
 * Renders the SMS compose page. After the module, SMS-enabled and API-URL checks, it writes a
 * heading, the shared compose sections, and a form posting to User_SMSexec.jsp with recipient, To,
 * hidden IDS, message and scheduling fields. Scheduling offers immediate sending, a one-time date
 * and time, or a frequency chosen through multi-select lists of minutes, hours, days, weekdays and
 * months. Their option values are single numbers, comma lists such as 0,15,30,45, or *. A
 * page-specific prefix links the element ids to the inline script that counts characters and
 * messages as the user types.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the SMS compose form, including the scheduling options.
 */
@WebServlet(name = "User_SMS", urlPatterns = {"/User_SMS", "/User_SMS.jsp", "/User_SMS.php"})
public class SmsComposeServlet extends BaseServlet {

    // Output order matters. The checks run before any header is written, and the script name is
    // replaced by a timestamped prefix before writeHeader. The form tag opens after the compose
    // header and fields but before the recipient fields, so only the recipient fields are inside
    // this form.
    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection database, UserSession session) throws Exception {
        String filter = "";

        String ScriptName = this.getScriptName(request);
        PrintWriter out = response.getWriter();
        this.prepareResponse(request, response);
        this.writeTopBar(request, response, session, database);
        /*check access to the required modules*/
        this.checkModules(request, response, session, database, "211,212,214,215,217,219", true);
        // Sending is refused when the SMSEnabled setting is 0 or the SMSAPIURL setting is empty;
        // each case puts its own message in the CSS buffer and writes the error page.
        if (session.getSettingInt("SMSEnabled") == 0) {
            session.setCssBuffer("SMS sending not enabled");
            writeErrorPage(request, response, session);
            this.stopExecution();
        }
        if (session.getSetting("SMSAPIURL").isEmpty()) {
            session.setCssBuffer("SMS API not PROVIDED");
            writeErrorPage(request, response, session);
            this.stopExecution();
        }
        // unique prefix for the element ids and script functions of this page
        setScriptName(request, ScriptName + epochMillis());
        // Read back after setScriptName, so it is the script name followed by the epoch
        // milliseconds. It prefixes the message textarea, both counter spans, the checkrem
        // function and both schedule divs, so renders made at different milliseconds do not share
        // ids.
        final String sms_rpId = getScriptName(request);
        this.writeHeader(request, response, session, database);
        // The internet-connection notice is added only when isWebApp is false.
        writeText(out,
                " <h1  class=\"redcolor underline\">SMS Center:: Compose </h1>\n"
                + (isWebApp ? ""
                : " <p  class=\"redcolor center\">Ensure your Server is connected to the internet "
                + " before sending sms </p>\n")
        );
        // Both sections are written before the form tag opens below.
        writeComposeHeader(request, response, session);
        writeComposeFields(request, response, session);
        // Everything written from here to the closing form tag, including the recipient fields, is
        // submitted to User_SMSexec.jsp.
        writeText(out, "                      \n"
                + "             <form method=\"post\" responseMode=\"2\"  action=\"User_SMSexec.jsp\"  >\n");

        writeRecipientFields(request,response);
        
            // The sender is shown as text taken from the SMSSender setting; it is not a form
            // field.
            writeText(out,
                    " \n  <p>Sender: <span class=\"name\">" + session.getSetting("SMSSender") + "</span><br/></p>"
                    + " \t\t\t      <p>To(separated by comma or each on its own line):\n"
                + "                 <textarea  name=\"To\" class=\"valid\" rows=\"2\" style=\"width:100%;\" >"
            );
            // The To textarea is prefilled from the request's To parameter only when that
            // parameter is a valid string; otherwise it starts empty.
            if (isValidString(getParamRaw(request, "To"))){
                writeText(out, getHtmlParamRaw(request, "To"));
            }
            // The hidden IDS field passes any posted IDS value on to the exec page. The message
            // box calls checkrem(false) on each keypress, adding 1 for the key not yet in the
            // value, and checkrem(true) on blur. checkrem counts up to 160 characters as one
            // message and, beyond that, divides by 150 rounding up: 160 gives 1, 161 gives 2, 301
            // gives 3. The schedule select starts at 0; 1 shows the date/time div, 2 shows the
            // frequency div, and any other value hides both. When SMSScheduleEnabled is 0 the
            // select is hidden but still posted.
            writeText(out,
                "</textarea>\n"
                + "                 </p>                 \n"
                + "    <input  name=\"IDS\" type=\"hidden\" value=\""
                + (isNotBlank(getParamRaw(request, "IDS")) ? getHtmlParamRaw(request, "IDS") : "") + "\" /> "
                + "  <p>Message:\n"
                + "                 <textarea onblur=\"" + sms_rpId + "checkrem(true)\" "
                + "onkeypress=\"" + sms_rpId + "checkrem(false)\" "
                + "class=\"valid\" id=\"" + sms_rpId + "Message\" name=\"body\"  rows=\"4\" style=\"width:100%;\"></textarea>\n"
                + "<br/><span id=\"rem\">(Characters used : <span id=\"" + sms_rpId + "remch\" class=\"name\">0</span>, "
                + " Messages : <span id=\"" + sms_rpId + "remmsg\" class=\"name\">0</span>)</span>"
                + "               </p>  \n"
                + "<p style=\"" + (session.getSettingInt("SMSScheduleEnabled") == 0 ? "display:none" : "") + "\">Schedule Option:"
                + "<select  name=\"scheduled\"  onchange=\"" + ""
                + "if(this.value==1){$('#" + sms_rpId + "schedulediv').show();"
                + "$('#" + sms_rpId + "scheduledivfre').hide();}"
                + "else if(this.value==2){$('#" + sms_rpId + "schedulediv').hide();"
                + "$('#" + sms_rpId + "scheduledivfre').show();}"
                + "else{$('#" + sms_rpId + "schedulediv').hide();"
                + "$('#" + sms_rpId + "scheduledivfre').hide();}"
                + "\">"
                + "<option value='0'>Send Immediately</option>"
                + "<option value='1'>Send at a scheduled time</option>"
                + "<option value='2'>Send at a scheduled frequency</option>"
                + "</select>\n" + "</p>"
                + "<div id=\"" + sms_rpId + "schedulediv\" style=\"width:100%; display:none;\">"
                + "<label>Schedule Task Description:"
                + "<input type=\"text\" name=\"ST_Description\" maxlength=\"199\" style=\"width:50%;\"/></label>"
                + "              <p>Date/Time: \n"
                + "              <input  class=\"DateTimeControl\"  name=\"ScheduleDateTime\"   type=\"text\"  readonly />\n"
                + "                </p>\n"
                + "</div>"
                + "<div id=\"" + sms_rpId + "scheduledivfre\" style=\"width:100%; display:none;\">"
                + "<label>Schedule Task Description:"
                + "<input type=\"text\" name=\"SF_Description\" maxlength=\"199\" style=\"width:50%;\"/></label>"
                + "      <p class='notice center'>To select multiple entries in a drop box, hold down the Ctrl key and then select as many entries as needed</p>"
                + " <table>\n"
                + "  <tr>\n"
                + "    <td>\n"
                + "     <label> <span class=\"name\">Minute(s):</span></label>\n"
                + "     <label>    \n"
                + "    \n"
                + "<select  name=\"Minute[]\" size=\"12\" multiple=\"multiple\" >\n"
                + "       \n"
                + "        <option value=\"0,15,30,45\"> Every Fifteen Minutes</option>\n"
                + "        <option  value=\"0,20,40\"> Every Twenty Minutes</option>\n"
                + "        <option  value=\"0\"> 0\n"
                + "        </option><option  value=\"5\"> 5\n"
                + "        </option><option  value=\"10\"> 10\n"
                + "        </option><option  value=\"15\"> 15\n"
                + "        </option><option  value=\"20\"> 20\n"
                + "        </option><option  value=\"25\"> 25\n"
                + "        </option><option  value=\"30\"> 30\n"
                + "        </option><option  value=\"35\"> 35\n"
                + "        </option><option  value=\"40\"> 40\n"
                + "        </option><option  value=\"45\"> 45\n"
                + "        </option><option  value=\"50\"> 50\n"
                + "        </option><option  value=\"55\"> 55</option>"
                + "</select> </label>\n"
                + "\n"
                + "    </td>\n"
                + "            <td>\n"
                + "            <label><span class=\"name\">Hour(s):</span> </label>\n"
                + "            <label>    <select  name=\"Hour[]\" size=\"23\" multiple=\"multiple\" >\n"
                + "                <option  value=\"*\"> Every Hour      \n"
                + "                </option><option  value=\"0,2,4,6,8,10,12,14,16,18,20,22\"> Every Two Hours\n"
                + "                </option><option  value=\"0,4,8,12,16,20\"> Every Four Hours\n"
                + "                </option><option  value=\"0,6,12,18\"> Every Six Hours\n"
                + "                 </option><option  value=\"0,12\"> Every Twelve Hours\n"
                + "                </option><option  value=\"0\"> 12 AM/Midnight\n"
                + "                </option><option  value=\"1\"> 1 AM\n"
                + "                </option><option  value=\"2\"> 2 AM\n"
                + "                </option><option  value=\"3\"> 3 AM\n"
                + "                </option><option  value=\"4\"> 4 AM\n"
                + "                </option><option  value=\"5\"> 5 AM\n"
                + "                </option><option  value=\"6\"> 6 AM\n"
                + "                </option><option  value=\"7\"> 7 AM\n"
                + "                </option><option  value=\"8\"> 8 AM\n"
                + "                </option><option  value=\"9\"> 9 AM\n"
                + "                </option><option  value=\"10\">10 AM\n"
                + "                </option><option  value=\"11\">11 AM\n"
                + "                </option><option  value=\"12\">12 PM/Noon\n"
                + "                </option><option  value=\"13\">1 PM\n"
                + "                </option><option  value=\"14\">2 PM\n"
                + "                </option><option  value=\"15\">3 PM\n"
                + "                </option><option  value=\"16\">4 PM\n"
                + "                </option><option  value=\"17\">5 PM\n"
                + "                </option><option  value=\"18\">6 PM\n"
                + "                </option><option  value=\"19\">7 PM\n"
                + "                </option><option  value=\"20\">8 PM\n"
                + "                </option><option  value=\"21\">9 PM\n"
                + "                </option><option  value=\"22\">10 PM\n"
                + "                </option><option  value=\"23\">11 PM\n"
                + "            </option></select> </label>\n"
                + "       \n"
                + "            </td>\n"
                + "            <td><label><span class=\"name\">Day(s):</span> </label>\n"
                + "             <label>   <select  name=\"Day[]\" size=\"23\" multiple=\"multiple\" >\n"
                + "        <option  value=\"*\" selected>  Every Day</option>\n"
                + "        <option  value=\"1\"> 1\n"
                + "        </option><option  value=\"2\"> 2\n"
                + "        </option><option  value=\"3\"> 3\n"
                + "        </option><option  value=\"4\"> 4\n"
                + "        </option><option  value=\"5\"> 5\n"
                + "        </option><option  value=\"6\"> 6\n"
                + "        </option><option  value=\"7\"> 7\n"
                + "        </option><option  value=\"8\"> 8\n"
                + "        </option><option  value=\"9\"> 9\n"
                + "        </option><option  value=\"10\"> 10\n"
                + "        </option><option  value=\"11\"> 11\n"
                + "        </option><option  value=\"12\"> 12\n"
                + "        </option><option  value=\"13\"> 13\n"
                + "        </option><option  value=\"14\"> 14\n"
                + "        </option><option  value=\"15\"> 15\n"
                + "        </option><option  value=\"16\"> 16\n"
                + "        </option><option  value=\"17\"> 17\n"
                + "        </option><option  value=\"18\"> 18\n"
                + "        </option><option  value=\"19\"> 19\n"
                + "        </option><option  value=\"20\"> 20\n"
                + "        </option><option  value=\"21\"> 21\n"
                + "        </option><option  value=\"22\"> 22\n"
                + "        </option><option  value=\"23\"> 23\n"
                + "        </option><option  value=\"24\"> 24\n"
                + "        </option><option  value=\"25\"> 25\n"
                + "        </option><option  value=\"26\"> 26\n"
                + "        </option><option  value=\"27\"> 27\n"
                + "        </option><option  value=\"28\"> 28\n"
                + "        </option><option  value=\"29\"> 29\n"
                + "        </option><option  value=\"30\"> 30\n"
                + "        </option><option  value=\"31\"> 31\n"
                + "        </option></select> </label>\n"
                + "           \n"
                + "   </td>\n"
                + "   <td>\n"
                + "            \n"
                + "            <label><span class=\"name\">Weekday(s):</span></label>\n"
                + "           <label>     <select name=\"Weekday[]\" size=\"8\" multiple=\"multiple\" >\n"
                + "        <option   value=\"*\" selected> Every Week Day\n"
                + "        </option><option  value=\"Sun\"> Sunday\n"
                + "        </option><option  value=\"Mon\"> Monday\n"
                + "        </option><option  value=\"Tue\"> Tuesday\n"
                + "        </option><option  value=\"Wed\"> Wednesday\n"
                + "        </option><option  value=\"Thu\"> Thursday\n"
                + "        </option><option  value=\"Fri\"> Friday\n"
                + "        </option><option  value=\"Sat\"> Saturday\n"
                + "        </option></select> </label>\n"
                + "            \n"
                + "            <label><span class=\"name\">Months(s):</span> </label>\n"
                + "               <label> <select  name=\"Month[]\" size=\"13\" multiple=\"multiple\" >\n"
                + "        <option  value=\"*\" selected > Every Month\n"
                + "        </option><option  value=\"Jan\"> January\n"
                + "        </option><option  value=\"Feb\"> February\n"
                + "        </option><option  value=\"Mar\"> March\n"
                + "        </option><option  value=\"Apr\"> April\n"
                + "        </option><option  value=\"May\"> May\n"
                + "        </option><option  value=\"Jun\"> June\n"
                + "        </option><option  value=\"Jul\"> July\n"
                + "        </option><option  value=\"Aug\"> August\n"
                + "        </option><option  value=\"Sep\"> September\n"
                + "        </option><option  value=\"Oct\"> October\n"
                + "        </option><option  value=\"Nov\"> November\n"
                + "        </option><option  value=\"Dec\"> December\n"
                + "        </option></select> </label>\n"
                + "           \n"
                + "     </td>\n"
                + "  </tr>\n"
                + "</table>\t"
                + "</div>"
                + "                 <div class=\"right\"  >\n"
                + "                 <input type=\"submit\" class=\"Button\"  value=\"Send\"   />\n"
                + "                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "              \n"
                + "                 </div>\n"
                + "             </form>\n"
                + "<script>        "
                + "var chr=159;//number of charcter allowed in message\n"
                + "var $CPlain=150;"
                + "var $Plain=160;"
                + "function " + sms_rpId + "checkrem(alt)"
                + "{"
                + "   if (chr==0)return;"
                + "        chr=$Plain;"
                + "   var obj=$$('" + sms_rpId + "Message');"
                + "\tvar data=new String(obj.value);"
                + "         data=data.length;"
                + "         if(alt==false) data=data+1;"
                + "         var msg=1;"
                + "         if(data>chr)"
                + "             {"
                + "                  chr=$CPlain;"
                + "                msg=Math.ceil(data/chr);"
                + "             }"
                + "         $$('" + sms_rpId + "remch').innerHTML= new String(data);"
                + "         $$('" + sms_rpId + "remmsg').innerHTML= new String(msg);"
                + "}"
                + "\t</script>"
        );
        this.writeFooterIfBhtml(request, response, session, database);
        return;

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page IMail_compose";
    }
}
