/*
 * Renders one HTML select element listing countries and writes it straight to the response writer.
 * writePage first sets cache headers and calls prepareRequest. It then reads request parameters
 * that may override the control's name, id, disabled state, onchange handler and error message;
 * the onchange text is kept only when it matches ONCHANGE_CALL_PATTERN. Each overridable attribute
 * passes through escapeAttribute before it is written, while the ACountry value only decides which
 * options carry the selected marker. Option markup is emitted as alternating fixed fragments and
 * conditional marker writes, so the order of the calls is what builds each tag.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns route to this one servlet, so a request for /Country, /Country.jsp or
 * /Country.php produces the same select markup; the annotation's name "Country" is the servlet's
 * registered name, separate from the default form field name set below.
 */
@WebServlet(name = "Country", urlPatterns = {"/Country", "/Country.jsp", "/Country.php"})
public class CountrySelectServlet extends BaseServlet {
    // A single handler call whose arguments are this, this.value, numbers or plain quoted words
    private static final String ONCHANGE_CALL_PATTERN =
            "\\s*(?:return\\s+)?[A-Za-z_$][\\w$.]*\\(\\s*(?:(?:this(?:\\.value)?|'\\w*'|\\d+)"
            + "(?:\\s*,\\s*(?:this(?:\\.value)?|'\\w*'|\\d+))*)?\\s*\\)\\s*;?\\s*";
    // The output of writePage depends only on request parameters and on what getScriptName
    // returns; it can throw IOException from getWriter or from any of the writes.
    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {
        String             reverseURLToScript, prefix;
        PrintWriter        out;
		
        reverseURLToScript = "";
        // prefix is used only as the start of the default element id; if getScriptName returned
        // "Reg", the id would default to "RegCountry".
        prefix = getScriptName (request);
	// The writer is obtained before the header work, but nothing is written through it until
	// setCacheHeaders has run, so the headers can still be changed at that point.
	out = response.getWriter();
        // Cache headers have to be set before the first writeText, because once the servlet
        // container commits the response, later header changes no longer reach the client.
        setCacheHeaders(request, response);

        // These locals hold the final attribute text; each starts at a default and is replaced
        // only when the matching request parameter passes isValidString.
        String       defaultOptionDescription, elementValue, elementOptionName, 
                     elementOptionSelectID, disabledAttribute, onChangeAttribute, 
                     invalidAttribute;

        defaultOptionDescription      =  "";
        // The default field name is what the browser submits alongside the chosen code, for
        // example Country=FR, unless ACountryName overrides it.
        elementOptionName             =  "Country";
        // The default id joins the script prefix and "Country", so pages with different script
        // names get different ids unless ACountryID supplies one directly.
        elementOptionSelectID         =  prefix + "Country";
        // An empty string here means the attribute is absent: each of these three is tested with
        // isNotBlank before anything is written for it.
        disabledAttribute             =  "";
        onChangeAttribute             =  "";
        invalidAttribute              =  "";

        // prepareRequest is called ahead of every parameter read below; new getParamRaw calls
        // belong after it so they keep the same order.
        prepareRequest(request, response);

        // elementValue is never written to the output, only compared with each option's value,
        // which is why it is not passed through escapeAttribute; with ACountry=DE, the Germany
        // option is the one whose comparison is aimed at that code.
        elementValue           = getParamRaw(request,"ACountry");

        // Each parameter is fetched twice, once for the isValidString test and once for the value;
        // when the test fails, the default assigned above stays in place.
        if(isValidString(getParamRaw(request,"ACountryID"))) {
            elementOptionSelectID  = getParamRaw(request,"ACountryID");
        } // end if .. then
	
        // ACountryName replaces the submitted field name; ACountryName=shipCountry makes the
        // browser post shipCountry=XX instead of Country=XX.
        if(isValidString(getParamRaw(request,"ACountryName"))) {
            elementOptionName  = getParamRaw(request,"ACountryName");
        } // end if .. then

        // The parameter is copied verbatim here; whether the control is actually disabled is
        // decided later by comparing this text with "true".
        if(isValidString(getParamRaw(request,"ACountryDisabled"))) {
            disabledAttribute  = getParamRaw(request,"ACountryDisabled");
        } // end if .. then

        // String.matches must consume the whole value, so the handler is accepted only when it is
        // one call and nothing more. "update(this.value);" and "return check(this, 'home', 2)"
        // pass. "a();b()" fails on the second call, and "go('x y')" fails because a quoted
        // argument may hold only word characters. The && short-circuits, so matches runs only
        // after isValidString accepts the parameter.
        if(isValidString(getParamRaw(request,"ACountry_onchange"))
                && getParamRaw(request,"ACountry_onchange").matches(ONCHANGE_CALL_PATTERN)) {
            // Only a value that matched reaches onChangeAttribute; a rejected value leaves it
            // empty, so no onchange attribute is written at all.
            onChangeAttribute  = getParamRaw(request,"ACountry_onchange");
        } // end if .. then

        // The message text comes from ACountry_Errmsg; its presence also switches on the class
        // attribute written further down.
        if(isValidString(getParamRaw(request,"ACountry_Errmsg"))) {
            invalidAttribute  = getParamRaw(request,"ACountry_Errmsg");
        } // end if .. then

        // The opening select tag is built across the next several writes. Leading or trailing
        // spaces in each piece keep the attributes apart, and the closing > arrives only with the
        // style attribute.
        writeText(out, " <select    ");
	// disabled is written only when the value is non-blank and equalsIgnoreCaseSafe matches it
	// against "true"; a value such as "yes" or "1" leaves the control enabled.
	if( (isNotBlank(disabledAttribute)) &&
            (equalsIgnoreCaseSafe(disabledAttribute, "true"))
                                                  
         ) {

	  // This fragment has no leading space and relies on the trailing spaces of " <select    "
	  // written just before it.
	  writeText(out, "disabled=\"disabled\"");
	} // end if ... then ..
	// name and id are always present and always escaped; an id given as a"b is written as
	// id="a&quot;b", so the quote cannot end the attribute early.
	writeText(out, "  name=\"" + escapeAttribute(elementOptionName) + "\" id=\"" + escapeAttribute(elementOptionSelectID) + "\"");

       // onchange text has already passed the pattern check and is escaped here as well; the
       // quotes in an argument like 'home' become &#39;, which the browser decodes back before
       // running the handler.
       if( (isNotBlank(onChangeAttribute)) ) {
          writeText(out, " onchange=\"" + escapeAttribute(onChangeAttribute) + "\"");
       } // end if ... then ..

       if( (isNotBlank(invalidAttribute)) ) {
          // class="valid" and errmsg always appear together: both are written only when a message
          // was supplied, and the message is escaped like the other attributes.
          writeText(out, " class=\"valid\" errmsg=\"" + escapeAttribute(invalidAttribute) + "\"");
       } // end if ... then ..

       // The fixed 160px width and the > that closes the select tag come last, after all optional
       // attributes, so any new attribute must be written above this call.
       writeText(out, "style=\"width:160px\"> ");
				    
// From here on, each option tag is split across writes. One write opens `<option value="XX"` and
// leaves the tag open, the following if may add the selected marker, and the next write supplies
// the > with the display text, closes that option and opens the next one. Moving or dropping one
// of these writes would leave a tag unclosed.
writeText(out, "                        <option value=\"\"   ");
 // The blank-valued "Select" option is the placeholder; it is marked when elementValue compares
 // equal to the empty string, and submitting it posts an empty code.
 if( (equalsIgnoreCaseSafe(elementValue, "")) )
  writeText(out, " selected=\" selected\" ");
// Display names are padded with spaces inside the option; browsers collapse that whitespace, while
// the value attribute keeps the exact code that gets submitted.
writeText(out, "   > Select</option>\n" + 
"                        <option value=\"AL\"   ");
 // Worked case: with ACountry=AL this comparison succeeds, and the output reads `<option
 // value="AL"    selected=...  > Albania </option>`. The comparisons for all later codes still
 // run, because the ifs are independent rather than an else chain.
 if( (equalsIgnoreCaseSafe(elementValue, "AL")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "  > Albania </option>\n" + 
"                        <option value=\"DZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "DZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "  > Algeria </option>\n" + 
"                        <option value=\"AS\"" );
 // Every option repeats the same three-step shape. Adding a country means inserting one if with
 // its marker write, and splitting the neighbouring text so the new option opens right after the
 // previous option's closing tag.
 if( (equalsIgnoreCaseSafe(elementValue, "AS")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "  > American Samoa </option>\n" + 
"                        <option value=\"AD\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AD")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Andorra </option>\n" + 
"                        <option value=\"AO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Angola </option>\n" + 
"                        <option value=\"AI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AI")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Anguilla </option>\n" + 
"                        <option value=\"AQ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AQ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Antarctica </option>\n" + 
"                        <option value=\"AG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Antigua And Barbuda </option>\n" + 
"                        <option value=\"AR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Argentina </option>\n" + 
"                        <option value=\"AM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Armenia </option>\n" + 
"                        <option value=\"AW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AW")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Aruba </option>\n" + 
"                        <option value=\"AU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Australia </option>\n" + 
"                        <option value=\"AT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Austria </option>\n" + 
"                        <option value=\"AZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Azerbaijan </option>\n" + 
"                        <option value=\"BS\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BS")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Bahamas </option>\n" + 
"                        <option value=\"BH\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BH")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Bahrain </option>\n" + 
"                        <option value=\"BD\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BD")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Bangladesh </option>\n" + 
"                        <option value=\"BB\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BB")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Barbados </option>\n" + 
"                        <option value=\"BY\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BY")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Belarus </option>\n" + 
"                        <option value=\"BE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Belgium </option>\n" + 
"                        <option value=\"BZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Belize </option>\n" + 
"                        <option value=\"BJ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BJ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Benin </option>\n" + 
"                        <option value=\"BM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Bermuda </option>\n" + 
"                        <option value=\"BT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Bhutan </option>\n" + 
"                        <option value=\"BO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Bolivia </option>\n" + 
"                        <option value=\"BA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BA")) )
  writeText(out, " selected=\" selected\" ");
// Each if tests exactly one literal code, so two options sharing a code would both be marked for
// the same ACountry value.
writeText(out, "   > Bosnia And Herzegowina </option>\n" + 
"                        <option value=\"BW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BW")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Botswana </option>\n" + 
"                        <option value=\"BV\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BV")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Bouvet Island </option>\n" + 
"                        <option value=\"BR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Brazil </option>\n" + 
"                        <option value=\"IO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IO")) )
  writeText(out, " selected=\" selected\" ");
// A long name such as this one is written in full; only the 160px width set on the select limits
// how much the browser shows.
writeText(out, "   > British Indian Ocean Territory </option>\n" + 
"                        <option value=\"BN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Brunei Darussalam </option>\n" + 
"                        <option value=\"BG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Bulgaria </option>\n" + 
"                        <option value=\"BF\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BF")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Burkina Faso </option>\n" + 
"                        <option value=\"BI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "BI")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Burundi </option>\n" + 
"                        <option value=\"KH\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KH")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Cambodia </option>\n" + 
"                        <option value=\"CM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Cameroon </option>\n" + 
"                        <option value=\"CA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Canada </option>\n" + 
"                        <option value=\"CV\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CV")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Cape Verde </option>\n" + 
"                        <option value=\"KY\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KY")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Cayman Islands </option>\n" + 
"                        <option value=\"CF\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CF")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Central African Republic </option>\n" + 
"                        <option value=\"TD\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TD")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Chad </option>\n" + 
"                        <option value=\"CL\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CL")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Chile </option>\n" + 
"                        <option value=\"CN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > China </option>\n" + 
"                        <option value=\"CX\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CX")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Christmas Island </option>\n" + 
"                        <option value=\"CC\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CC")) )
  writeText(out, " selected=\" selected\" ");
// Display names are fixed literals, not request data, so characters like the parentheses here are
// written as they are, without escapeAttribute.
writeText(out, "   > Cocos (Keeling) Islands </option>\n" + 
"                        <option value=\"CO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Columbia </option>\n" + 
"                        <option value=\"KM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Comoros </option>\n" + 
"                        <option value=\"CG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Congo </option>\n" + 
"                        <option value=\"CK\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CK")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Cook Islands </option>\n" + 
"                        <option value=\"CR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Costa Rica </option>\n" + 
"                        <option value=\"CI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CI")) )
  writeText(out, " selected=\" selected\" ");
// The apostrophe in this name sits in element text rather than inside a quoted attribute, so the
// double-quoted value attribute is unaffected by it.
writeText(out, "   > Cote D'Ivoire </option>\n" + 
"                        <option value=\"HR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "HR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Croatia </option>\n" + 
"                        <option value=\"CU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Cuba </option>\n" + 
"                        <option value=\"CY\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CY")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Cyprus </option>\n" + 
"                        <option value=\"CZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Czech Republic </option>\n" + 
"                        <option value=\"DK\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "DK")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Denmark </option>\n" + 
"                        <option value=\"DJ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "DJ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Djibouti </option>\n" + 
"                        <option value=\"DM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "DM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Dominica </option>\n" + 
"                        <option value=\"DO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "DO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Dominican Republic </option>\n" + 
"                        <option value=\"TP\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TP")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > East Timor </option>\n" + 
"                        <option value=\"EC\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "EC")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Ecuador </option>\n" + 
"                        <option value=\"EG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "EG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Egypt </option>\n" + 
"                        <option value=\"GQ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GQ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Equatorial Guinea </option>\n" + 
"                        <option value=\"ER\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ER")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Eritrea </option>\n" + 
"                        <option value=\"EE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "EE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Estonia </option>\n" + 
"                        <option value=\"ET\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ET")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Ethiopia </option>\n" + 
"                        <option value=\"FK\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "FK")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Falkland Islands </option>\n" + 
"                        <option value=\"FO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "FO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Faroe Islands </option>\n" + 
"                        <option value=\"FJ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "FJ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Fiji </option>\n" + 
"                        <option value=\"FI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "FI")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Finland </option>\n" + 
"                        <option value=\"FR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "FR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > France </option>\n" + 
"                        <option value=\"FX\"   ");
 // The comma in this display name is plain text; only the value code "FX" is submitted, so the
 // name can be reworded without changing what the form posts.
 if( (equalsIgnoreCaseSafe(elementValue, "FX")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > France, Metropolitan </option>\n" + 
"                        <option value=\"GF\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GF")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > French Guiana </option>\n" + 
"                        <option value=\"PF\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PF")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > French Polynesia </option>\n" + 
"                        <option value=\"TF\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TF")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > French Southern Territories </option>\n" + 
"                        <option value=\"GA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Gabon </option>\n" + 
"                        <option value=\"GM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Gambia </option>\n" + 
"                        <option value=\"GE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Georgia </option>\n" + 
"                        <option value=\"DE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "DE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Germany </option>\n" + 
"                        <option value=\"GH\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GH")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Ghana </option>\n" + 
"                        <option value=\"GI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GI")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Gibralter </option>\n" + 
"                        <option value=\"GR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Greece </option>\n" + 
"                        <option value=\"GL\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GL")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Greenland </option>\n" + 
"                        <option value=\"GD\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GD")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Grenada </option>\n" + 
"                        <option value=\"GP\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GP")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Guadeloupe </option>\n" + 
"                        <option value=\"GU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Guam </option>\n" + 
"                        <option value=\"GT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Guatemala </option>\n" + 
"                        <option value=\"GN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Guinea </option>\n" + 
"                        <option value=\"GW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GW")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Guinea-Bissau </option>\n" + 
"                        <option value=\"GY\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GY")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Guyana </option>\n" + 
"                        <option value=\"HT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "HT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Haiti </option>\n" + 
"                        <option value=\"HM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "HM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Heard And Mc Donald Islands </option>\n" + 
"                        <option value=\"HN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "HN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Honduras </option>\n" + 
"                        <option value=\"HK\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "HK")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Hong Kong </option>\n" + 
"                        <option value=\"HU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "HU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Hungary </option>\n" + 
"                        <option value=\"IS\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IS")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Iceland </option>\n" + 
"                        <option value=\"IN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > India </option>\n" + 
"                        <option value=\"ID\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ID")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Indonesia </option>\n" + 
"                        <option value=\"IR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Iran </option>\n" + 
"                        <option value=\"IQ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IQ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Iraq </option>\n" + 
"                        <option value=\"IE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Ireland </option>\n" + 
"                        <option value=\"IL\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IL")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Israel </option>\n" + 
"                        <option value=\"IT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Italy </option>\n" + 
"                        <option value=\"JM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "JM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Jamaica </option>\n" + 
"                        <option value=\"JP\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "JP")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Japan </option>\n" + 
"                        <option value=\"JO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "JO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Jordan </option>\n" + 
"                        <option value=\"KZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Kazakhstan </option>\n" + 
"                        <option value=\"KE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Kenya </option>\n" + 
"                        <option value=\"KI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KI")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Kiribati </option>\n" + 
"                        <option value=\"KW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KW")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Kuwait </option>\n" + 
"                        <option value=\"KG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Kyrgyzstan </option>\n" + 
"                        <option value=\"LA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LA")) )
  writeText(out, " selected=\" selected\" ");
// Like other apostrophes in the fixed names, this one is emitted literally as option text.
writeText(out, "   > Lao People's Republic </option>\n" + 
"                        <option value=\"LV\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LV")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Latvia </option>\n" + 
"                        <option value=\"LB\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LB")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Lebanon </option>\n" + 
"                        <option value=\"LS\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LS")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Lesotho </option>\n" + 
"                        <option value=\"LR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Liberia </option>\n" + 
"                        <option value=\"LY\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LY")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Libyan Arab Jamahiriya </option>\n" + 
"                        <option value=\"LI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LI")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Liechtenstein </option>\n" + 
"                        <option value=\"LT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Lithuania </option>\n" + 
"                        <option value=\"LU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Luxembourg </option>\n" + 
"                        <option value=\"MO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Macau </option>\n" + 
"                        <option value=\"MK\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MK")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Macedonia </option>\n" + 
"                        <option value=\"MG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Madagascar </option>\n" + 
"                        <option value=\"MW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MW")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Malawi </option>\n" + 
"                        <option value=\"MY\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MY")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Malaysia </option>\n" + 
"                        <option value=\"MV\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MV")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Maldives </option>\n" + 
"                        <option value=\"ML\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ML")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Mali </option>\n" + 
"                        <option value=\"MT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Malta </option>\n" + 
"                        <option value=\"MH\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MH")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Marshall Islands </option>\n" + 
"                        <option value=\"MQ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MQ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Martinique </option>\n" + 
"                        <option value=\"MR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Mauritania </option>\n" + 
"                        <option value=\"MU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Mauritius </option>\n" + 
"                        <option value=\"YT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "YT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Mayotte </option>\n" + 
"                        <option value=\"MX\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MX")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Mexico </option>\n" + 
"                        <option value=\"FM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "FM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Micronesia </option>\n" + 
"                        <option value=\"MD\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MD")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Moldova </option>\n" + 
"                        <option value=\"MC\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MC")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Monaco </option>\n" + 
"                        <option value=\"MN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Mongolia </option>\n" + 
"                        <option value=\"MS\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MS")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Montserrat </option>\n" + 
"                        <option value=\"MA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Morocco </option>\n" + 
"                        <option value=\"MZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Mozambique </option>\n" + 
"                        <option value=\"MM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Myanmar </option>\n" + 
"                        <option value=\"NA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Namibia </option>\n" + 
"                        <option value=\"NX\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NX")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Nauru </option>\n" + 
"                        <option value=\"NP\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NP")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Nepal </option>\n" + 
"                        <option value=\"NL\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NL")) )
  writeText(out, " selected=\" selected\" ");
// Netherlands (NL) and Netherlands Antilles (AN) are separate options; which one is marked depends
// only on the code compared, not on the shared words in their names.
writeText(out, "   > Netherlands </option>\n" + 
"                        <option value=\"AN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Netherlands Antilles </option>\n" + 
"                        <option value=\"NC\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NC")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > New Caledonia </option>\n" + 
"                        <option value=\"NZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > New Zealand </option>\n" + 
"                        <option value=\"NI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NI")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Nicaragua </option>\n" + 
"                        <option value=\"NE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Niger </option>\n" + 
"                        <option value=\"NG\"");
 if( (equalsIgnoreCaseSafe(elementValue, "NG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Nigeria </option>\n" + 
"                        <option value=\"NU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Niue </option>\n" + 
"                        <option value=\"NF\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NF")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Norfolk Island </option>\n" + 
"                        <option value=\"KP\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KP")) )
  writeText(out, " selected=\" selected\" ");
// A display name can hold parentheses and an apostrophe together; it is still a fixed literal
// written between the > and </option> of its tag.
writeText(out, "   > North Korea (People's Rep. Of Korea) </option>\n" + 
"                        <option value=\"MP\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "MP")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Northern Mariana Islands </option>\n" + 
"                        <option value=\"NO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Norway </option>\n" + 
"                        <option value=\"OM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "OM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Oman </option>\n" + 
"                        <option value=\"PK\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PK")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Pakistan </option>\n" + 
"                        <option value=\"PW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PW")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Palau </option>\n" + 
"                        <option value=\"PA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Panama </option>\n" + 
"                        <option value=\"PG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Papua New Guinea </option>\n" + 
"                        <option value=\"PY\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PY")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Paraguay </option>\n" + 
"                        <option value=\"PE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Peru </option>\n" + 
"                        <option value=\"PH\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PH")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Philippines </option>\n" + 
"                        <option value=\"PN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Pitcairn </option>\n" + 
"                        <option value=\"PL\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PL")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Poland </option>\n" + 
"                        <option value=\"PT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Portugal </option>\n" + 
"                        <option value=\"PR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Puerto Rico </option>\n" + 
"                        <option value=\"QA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "QA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Qatar </option>\n" + 
"                        <option value=\"RE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "RE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Reunion </option>\n" + 
"                        <option value=\"RO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "RO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Romania </option>\n" + 
"                        <option value=\"RU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "RU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Russian Federation </option>\n" + 
"                        <option value=\"RW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "RW")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Rwanda </option>\n" + 
"                        <option value=\"KN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Saint Kitts and Nevis </option>\n" + 
"                        <option value=\"LC\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LC")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Saint Lucia </option>\n" + 
"                        <option value=\"VC\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "VC")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Saint Vincent And The Grenadines </option>\n" + 
"                        <option value=\"WS\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "WS")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Samoa </option>\n" + 
"                        <option value=\"SM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > San Marino </option>\n" + 
"                        <option value=\"ST\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ST")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Sao Tome And Principe </option>\n" + 
"                        <option value=\"SA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Saudi Arabia </option>\n" + 
"                        <option value=\"SN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Senegal </option>\n" + 
"                        <option value=\"SC\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SC")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Seychelles </option>\n" + 
"                        <option value=\"SL\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SL")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Sierra Leone </option>\n" + 
"                        <option value=\"SG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Singapore </option>\n" + 
"                        <option value=\"SK\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SK")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Slovakia </option>\n" + 
"                        <option value=\"SI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SI")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Slovenia </option>\n" + 
"                        <option value=\"SB\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SB")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Solomon Islands </option>\n" + 
"                        <option value=\"SO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Somalia </option>\n" + 
"                        <option value=\"ZA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ZA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > South Africa </option>\n" + 
"                        <option value=\"GS\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GS")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > South Georgia And Sth Sandwich Islands </option>\n" + 
"                        <option value=\"KR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "KR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > South Korea (Republic Of Korea) </option>\n" + 
"                        <option value=\"ES\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ES")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Spain </option>\n" + 
"                        <option value=\"LK\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "LK")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Sri Lanka </option>\n" + 
"                        <option value=\"SH\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SH")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > St Helena </option>\n" + 
"                        <option value=\"PM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "PM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > St Pierre and Miquelon </option>\n" + 
"                        <option value=\"SU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Sudan </option>\n" + 
"                        <option value=\"SR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Suriname </option>\n" + 
"                        <option value=\"SJ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SJ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Svalbard And Jan Mayen Islands </option>\n" + 
"                        <option value=\"SZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Swaziland </option>\n" + 
"                        <option value=\"SE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Sweden </option>\n" + 
"                        <option value=\"CH\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "CH")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Switzerland </option>\n" + 
"                        <option value=\"SY\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SY")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Syrian Arab Republic </option>\n" + 
"                        <option value=\"TW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TW")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Taiwan </option>\n" + 
"                        <option value=\"TJ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TJ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Tajikistan </option>\n" + 
"                        <option value=\"TZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Tanzania </option>\n" + 
"                        <option value=\"TH\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TH")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Thailand </option>\n" + 
"                        <option value=\"TG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Togo </option>\n" + 
"                        <option value=\"TK\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TK")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Tokelau </option>\n" + 
"                        <option value=\"TO\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TO")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Tonga </option>\n" + 
"                        <option value=\"TT\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TT")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Trinidad And Tobago </option>\n" + 
"                        <option value=\"TN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Tunisia </option>\n" + 
"                        <option value=\"TR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Turkey </option>\n" + 
"                        <option value=\"TM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Turkmenistan </option>\n" + 
"                        <option value=\"TC\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TC")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Turks And Caicos Islands </option>\n" + 
"                        <option value=\"TV\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "TV")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Tuvalu </option>\n" + 
"                        <option value=\"UG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "UG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Uganda </option>\n" + 
"                        <option value=\"UA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "UA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Ukraine </option>\n" + 
"                        <option value=\"AE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > United Arab Emirates </option>\n" + 
"                        <option value=\"GB\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "GB")) )
  writeText(out, " selected=\" selected\" ");
// Worked case: with ACountry=GB, the marker is added after `value="GB"` in the United Kingdom tag,
// and the browser shows that option as the initial choice.
writeText(out, "   > United Kingdom </option>\n" + 
"                        <option value=\"US\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "US")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > United States </option>\n" + 
"                        <option value=\"UM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "UM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > United States Minor Outlying Islands </option>\n" + 
"                        <option value=\"UY\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "UY")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Uruguay </option>\n" + 
"                        <option value=\"UZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "UZ")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Uzbekistan </option>\n" + 
"                        <option value=\"VU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "VU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Vanuatu </option>\n" + 
"                        <option value=\"VA\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "VA")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Vatican City State </option>\n" + 
"                        <option value=\"VE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "VE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Venezuela </option>\n" + 
"                        <option value=\"VN\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "VN")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Viet Nam </option>\n" + 
"                        <option value=\"VG\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "VG")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Virgin Islands (British) </option>\n" + 
"                        <option value=\"VI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "VI")) )
  writeText(out, " selected=\" selected\" ");
// The extra "\n" in this write only puts a blank line between two options inside the select; it
// does not change any option.
writeText(out, "   > Virgin Islands (U.S.) </option>\n" + 
"\n" + 
"                        <option value=\"WF\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "WF")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Wallis And Futuna Islands </option>\n" + 
"                        <option value=\"EH\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "EH")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Western Sahara </option>\n" + 
"                        <option value=\"YE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "YE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Yemen </option>\n" + 
"                        <option value=\"ZR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ZR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Zaire </option>\n" + 
"                        <option value=\"ZM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ZM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Zambia </option>\n" + 
"                        <option value=\"ZW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ZW")) )
  writeText(out, " selected=\" selected\" ");
// The blank line written here separates the run ending in Zimbabwe from the entries appended after
// it.
writeText(out, "   > Zimbabwe </option>\n" + 
"\n" + 
"                        <option value=\"SD\"   ");
 // From here on, entries follow the order written rather than the display-name order of the run
 // above; browsers list options in document order, so they appear at the bottom of the dropdown.
 if( (equalsIgnoreCaseSafe(elementValue, "SD")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Scotland </option>\n" + 
"                        <option value=\"RI\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "RI")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Republic of Ireland </option>\n" + 
"                        <option value=\"NR\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "NR")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Northern Ireland </option>\n" + 
"                        <option value=\"YU\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "YU")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Yugoslavia </option>\n" + 
"                        <option value=\"SV\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "SV")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > El Salvador </option>\n" + 
"                        <option value=\"AF\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "AF")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Afghanistan </option>\n" + 
"                        <option value=\"IM\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IM")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Isle of Man </option>\n" + 
"                        <option value=\"IW\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "IW")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Isle of Wight </option>\n" + 
"                        <option value=\"JE\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "JE")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Jersey </option>\n" + 
"                        <option value=\"G\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "G")) )
  writeText(out, " selected=\" selected\" ");
writeText(out, "   > Guernsey </option>\n" + 
"                        <option value=\"ZZ\"   ");
 if( (equalsIgnoreCaseSafe(elementValue, "ZZ")) )
  writeText(out, " selected=\" selected\" ");
// This final write closes the last option and the select element; writePage writes nothing after
// it.
writeText(out, "   > Others Not Shown </option>\n" +
"</select>\n");

	} // end writePage method

	// ==========================================================
	// Escapes a request value for use inside a double-quoted     
	// HTML attribute.                                            
	// ==========================================================
	protected String escapeAttribute(String value) {
		// A null argument is returned as null; string concatenation at the call sites would then
		// write the four characters "null" inside the attribute.
		if (value == null) {
			return null;
		}
		// The & replacement runs first: if it ran after the quote replacement, the & in &quot;
		// would itself become &amp;quot;. Worked case: `Tom & "Jo"` becomes `Tom &amp;
		// &quot;Jo&quot;`. The < > and ' replacements mean none of the five characters is left in
		// raw form.
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}
	
	// ==========================================================
	// Returns a string that contains servlet information.        
	// @return String info                                        
	// ==========================================================
	@Override
	public String getServletInfo() {
		// getServletInfo reports this fixed text to the servlet container; it does not vary with
		// the request.
		return "Servlet/Page Country";
	}
} // end class declaration
// -------------------------------------------------------------------------
//                          End of Source Code                              
// -------------------------------------------------------------------------
