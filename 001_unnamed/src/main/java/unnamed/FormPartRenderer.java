/*
 * Overrides the product popup's click script so that choosing a row passes it to a page-defined
 * updatecart function and then hides the popup. It also writes a callback that gives the first
 * filter field in the results header an id and, on larger screens, a fixed width.
 */
package unnamed;

import java.io.PrintWriter;

public class FormPartRenderer extends ProductPopupWriter {

    @Override
    public void writeProductClickedScript(PrintWriter out, UserSession session, String scriptName) {
        out.write("function " + scriptName + "productclicked(tr)\n");
        out.write("{\n");
        // The cart update is wrapped in try/catch, so the popup still hides on pages that define
        // no scriptName+updatecart function.
        out.write("   try{" + scriptName + "updatecart($(tr));}catch(exception){}\n");
        out.write("\tMDI.get(tr).hide2();\n");
        out.write("}\n");
        out.write("$(document).ready(function(){\n");
        // formit is given the id scriptName+Productsearchform, which is the id writeProductPopup
        // gives its form, so both must use the same prefix.
        out.write("setTimeout( function () { formit('" + scriptName + "Productsearchform');}, 100 ); \n");
        out.write("});\n");
        out.write("function " + scriptName + "callback()\n");
        out.write("{\n");

        out.write("try{\n");

        out.write("// advtablesorter thead row2 col3 \n");

        out.write(" filetr=$('.tableFilter_header',$('#" + scriptName + "Productpopcontents'))"
                + ".children('th').eq(0).children().eq(0);");

        out.write("filetr.attr('id','" + scriptName + "DescriptionFilter');\n");
        out.write("if(!issmallscreen)  filetr.attr('style','max-width:200px; width:200px');                                \n");

        out.write("}catch(error){}\n");

        out.write("}\n");
    }
}
