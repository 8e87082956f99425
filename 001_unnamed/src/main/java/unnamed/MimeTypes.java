/*
 * Fixed lookup table from a file extension to its MIME type, covering web text, audio, Microsoft
 * Office and OpenDocument formats. The static block fills the map once during class
 * initialization, and nothing shown changes it afterwards, so getType only reads it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
    /**
     * Keys are lowercase extensions without the dot, and several keys may share one type, as htm
     * and html do.
     */
    private static final Map<String, String> types;
    
    static {
        types = new HashMap<String, String>();
        // Web and plain-text types; xsl is given the same type as xml.
        types.put("js", "application/javascript");
        types.put("css", "text/css");
        types.put("txt", "text/plain");
        types.put("html", "text/html");
        types.put("htm", "text/html");
        types.put("xml", "application/xml");
        types.put("xsl", "application/xml");
        types.put("mp3", "audio/mpeg");
        types.put("ogg", "audio/ogg");
        // Word formats: the legacy binary document and template, the Open XML document and
        // template, and the macro-enabled variants.
        types.put("doc", "application/msword");
        types.put("dot", "application/msword");
        types.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        types.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        types.put("docm", "application/vnd.ms-word.document.macroEnabled.12");
        types.put("dotm", "application/vnd.ms-word.template.macroEnabled.12");
        // Excel formats, including the add-in and binary workbook types.
        types.put("xls", "application/vnd.ms-excel");
        types.put("xlt", "application/vnd.ms-excel");
        types.put("xla", "application/vnd.ms-excel");
        types.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        types.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        types.put("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12");
        types.put("xltm", "application/vnd.ms-excel.template.macroEnabled.12");
        types.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12");
        types.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
        // PowerPoint formats: legacy, Open XML presentation, template and slideshow, and the
        // macro-enabled variants.
        types.put("ppt", "application/vnd.ms-powerpoint");
        types.put("pot", "application/vnd.ms-powerpoint");
        types.put("pps", "application/vnd.ms-powerpoint");
        types.put("ppa", "application/vnd.ms-powerpoint");
        types.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        types.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        types.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        types.put("ppam", "application/vnd.ms-powerpoint.addin.macroEnabled.12");
        types.put("pptm", "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
        types.put("potm", "application/vnd.ms-powerpoint.template.macroEnabled.12");
        types.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
        // OpenDocument text, drawing, presentation, spreadsheet, chart, formula, database and
        // image types, plus the extension package type.
        types.put("odt", "application/vnd.oasis.opendocument.text");
        types.put("ott", "application/vnd.oasis.opendocument.text-template");
        types.put("oth", "application/vnd.oasis.opendocument.text-web");
        types.put("odm", "application/vnd.oasis.opendocument.text-master");
        types.put("odg", "application/vnd.oasis.opendocument.graphics");
        types.put("otg", "application/vnd.oasis.opendocument.graphics-template");
        types.put("odp", "application/vnd.oasis.opendocument.presentation");
        types.put("otp", "application/vnd.oasis.opendocument.presentation-template");
        types.put("ods", "application/vnd.oasis.opendocument.spreadsheet");
        types.put("ots", "application/vnd.oasis.opendocument.spreadsheet-template");
        types.put("odc", "application/vnd.oasis.opendocument.chart");
        types.put("odf", "application/vnd.oasis.opendocument.formula");
        types.put("odb", "application/vnd.oasis.opendocument.database");
        types.put("odi", "application/vnd.oasis.opendocument.image");
        types.put("oxt", "application/vnd.openofficeorg.extension");
    }

    /** The MIME type of a file extension (lowercase, without the dot), or null. */
    public static String getType(String extension) {
        // The lookup is exact and case-sensitive. getType("docx") returns the Word document type,
        // while "DOCX", ".docx", an extension not in the table and a null argument all return
        // null.
        return types.get(extension);
    }
}
