/*
 * Writes the JavaScript for a popup in which clicking a product row updates a cart instead of
 * filling form fields. It replaces only the row-click and callback scripts of the parent popup
 * writer, which keeps the surrounding HTML. The script also calls formit on the popup's search
 * form 100 ms after loading.
 */
package unnamed;

import java.io.PrintWriter;

public class ProductClickedTrScriptWriter extends ProductPopupScriptWriter
{
    /**
     * write the on-click method for each product
     *
     * @param out
     * @param session
     * @param scriptname
     */
@Override
    public void writeProductClickedScript(PrintWriter out, UserSession session, String scriptname)
    {

        // Each generated name carries the scriptname prefix, so this must match the prefix used in
        // the popup HTML. Any exception from the updatecart call is swallowed, so hide2 still
        // closes the popup. The callback marks the first header cell of the table filter row as
        // the description filter and fixes its width except on small screens.
        out.write("function " + scriptname + "productclicked(tr)\n"
                + "{\n"
                +
                "   try{" + scriptname + "updatecart($(tr));}catch(exception){}\n"
                +
                " \t\t\t\t\t\t\t\t  \n" + "\tMDI.get(tr).hide2();\n"
                + "}\n"
                + "setTimeout( function () { formit('" + scriptname + "RawMaterialsearchform'); }, 100 ); \n"
                + "function " + scriptname + "callback()\n"
                + "{\n"
                + "// advtablesorter thead row2 col3 \n"
                + " filetr=$('.tableFilter_header',$('#" + scriptname + "RawMaterialpopcontents')).children('th').eq(0).children().eq(0);"
                + "filetr.attr('id','" + scriptname + "DescriptionFilter');\n"
                + "if(!issmallscreen)  filetr.attr('style','max-width:200px; width:200px');                                \n"
                + "}\n");

    }

}
