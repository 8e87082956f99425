/*
 * Writes a bare HTML select listing every row of the currency table, to be embedded in other
 * pages; no session setup or access check runs before output. Request parameters ACurrencyID,
 * ACurrencyName, ACurrencyDisabled, ACurrency_onchange and ACurrency_Errmsg override the element's
 * id, name, disabled state, change handler and validation message. ACurrency names the value to
 * preselect. A blank "Select" option comes first, then one option per currency.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(name = "Currency2", urlPatterns = {"/Currency2","/Currency2.jsp","/Currency2.php"})
public class Currency2DropdownServlet extends BaseServlet 
{

      @Override
      @SneakyThrows
      public void render(HttpServletRequest request , HttpServletResponse response, DatabaseConnection dbc, UserSession currentSession)
      {
        String action=""; 
    
     String altprepend = getAltPrepend(request);
     PrintWriter out = response.getWriter();
     initResponse(request,response);
     String popurlid=currentSession.currencyId()+"";
     String elname="Currency";
     // The default id carries the altprepend prefix; ACurrencyID replaces the whole id, prefix
     // included.
     String elid= altprepend+"CurrencyID";
      
     String eldisabled="";
    String onchangefnt="";
    String errmsg="";
    beginContent(request, response);
    
    String elvalue = getParam(request,"ACurrency");
    
    if(isSet(getParam(request,"ACurrencyID")))
    {
        
         elid=getParam(request,"ACurrencyID");
    }
        if(isSet(getParam(request,"ACurrencyName")))
        {  
            elname=getParam(request,"ACurrencyName");
        }
    if(isSet(getParam(request,"ACurrencyDisabled")))
    {  
         eldisabled=getParam(request,"ACurrencyDisabled");
    }
    
    if(isSet(getParam(request,"ACurrency_onchange")))
    {
         onchangefnt = getParam(request,"ACurrency_onchange");
         
    }
    if(isSet(getParam(request,"ACurrency_Errmsg")))
    {
         errmsg = getParam(request,"ACurrency_Errmsg");
         
    }
    if(hasText(onchangefnt))
    {
          // The handler goes through prepareHandler, and unlike the name, id and message it is not
          // passed through escapeXml when written.
          onchangefnt = prepareHandler(onchangefnt);
    }
   
     write(out, " <select    ");
     // Only the exact value "true", as judged by equalsValue, disables the select; any other text
     // leaves it enabled.
     if((hasText(eldisabled))&&(equalsValue(eldisabled,"true")))
     {
         write(out, "disabled=\"disabled\"");
     }
     write(out, "  name=\""+escapeXml(elname)+"\" id=\""+escapeXml(elid)+"\"");
     if(hasText(onchangefnt))
     {
         write(out, " onchange=\""+onchangefnt+"\"");
     }
     if(hasText(errmsg))
     {
         // The message goes in an errmsg attribute along with the class "valid".
         write(out, " class=\"valid\" errmsg=\""+escapeXml(errmsg)+"\"");
     }
      write(out, " style=\"width:100px\"> ");

           // The blank option's rate is fixed at 1 and its symbol, name and word are empty.
           write(out, "<option togcrate='1' valuesymbol=\"\" valuename=\"\" valueword=\"\" value=\"\"");
           //select empty
        if (equalsValue(elvalue,""))
        {
           write(out, " selected ");
        }
        write(out, ">Select</option>\n");
      //loop thru and build list of options
        QueryResult rs = dbc.query("select * from `currency`");
        while (rs.next())
        {
            // Each option carries its rate, HTML symbol, name and word as attributes beside its ID
            // value, for scripts on the page that embeds this select.
            write(out, "<option togcrate=\""+ rs.getString("ToGCRate") + "\" valuesymbol=\""+ rs.getString("HtmlEntity") + "\"   valuename=\""+ rs.getString("Name") + "\" valueword=\""+ rs.getString("Word") + "\" value=\""+ rs.getString("ID") + "\"");
        //select the optin to be selected 
              if (equalsValue(elvalue,rs.getString("ID")))
              {
                 write(out, " selected ");
              }
            write(out, ">"+ rs.getString("Name") + " "+ rs.getString("Word") +"</option>\n");
        } 
        rs.close();

        
        write(out, "</select>\n");    


      }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Currency";
    }
}
