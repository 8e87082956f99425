package unnamed;

import com.csvreader.CsvReader;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.codec.binary.Base64;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.PrettyXmlSerializer;
import org.htmlcleaner.TagNode;
import org.imgscalr.Scalr;
import org.imgscalr.Scalr.Method;
import org.imgscalr.Scalr.Mode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;
import org.xml.sax.SAXException;

/**
 * Base Servlet Class with some common methods, Extends HttpServlet
 *
 */
public class UtilityServlet extends HttpServlet {

    protected String version = "2.9";
    protected String release = "1";
    protected String buildNumber = "001";
    protected String revision = "0";
    protected String appName = "Application";
    protected String siteHost = "www.appvendor.example";
    protected String siteUrl = "http://www.appvendor.example/app";
    protected String appTitle = appName + " " + version;
    protected String releaseYear = "2016";
    protected String componentVersion = "2.1.4";
    protected String moduleVersion = "1.11";

    /**
     * Default Mode: Web Application (true) . False: Local Installation
     */
    protected boolean isWebApp = false;

    protected NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Format to be used by formatDateTimeAmPmDefault
     */
    protected String dateFormatPattern = "yyyy-MM-dd";

    private static final Pattern nonAsciiPattern = Pattern.compile("[^\\x00-\\x7f]");


    private boolean started = false;

    public static final String[] onesWords = {"", " one", " two", " three", " four", " five", " six", " seven", " eight",
            " nine", " ten", " eleven", " twelve", " thirteen", " fourteen", " fifteen", " sixteen", " seventeen",
            " eighteen", " nineteen"};
    public static final String[] tensWords = {"", "", " twenty", " thirty", " forty", " fifty", " sixty", " seventy", " eighty",
            " ninety"};
    public static final String[] scaleWords = {"", " thousand", " million", " billion", " trillion", " quadrillion",
            " quintillion", " sextillion", " septillion", " octillion", " nonillion"};

    /**
     * Checks Mode: 
     * Detects if isweb.txt File exists and sets isWebApp accordingly.
     */
    protected void initWebMode() {
        detectWebMode(getServletContext());
    }

    /**
     * Mode detection
     *
     * @param context ServletContext object
     */
    protected void detectWebMode(ServletContext context) {
        String file = context.getRealPath("/isweb.txt");
        if (file != null) {
            isWebApp = new File(file).exists();
        } else {
            isWebApp = false;
        }
    }

    /**
     * Empty (to be overridden) process Method that is called by do
     * doGet/doPost
     *
     * @param request The Http Request Object
     * @param response The HttpResponse Object
     */
    protected void process(HttpServletRequest request, HttpServletResponse response) {

    }

    /**
     * Called from doGet. Calls process
     *
     * @param request
     * @param response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        process(request, response);

    }

    /**
     * Alternate Page response Method. Called from doPost. Calls process
     *
     * @param request
     * @param response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        process(request, response);

    }

    /**
     * Gets value of a Http Cookie. Case-Insensitive
     *
     * @param request
     * @param cookieToFind : The name of the Cookie to lookup.
     * @return The value of the Cookie (empty string if it doesn't exist)
     */
    protected String getCookie(HttpServletRequest request, String cookieToFind) {
        String result = "";
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equalsIgnoreCase(cookieToFind)) {
                    result = cookies[i].getValue();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Retrieves value of HTTP Request Parameter or ServletRequest Attribute.
     * The Parameter takes priority over the Attribute.
     *
     * @param request Http Request Object
     * @param paramName Name of Param or Attribute to lookup
     * @return The raw String value of the Param or Attribute or null if it
     * doesn't exist
     */
    public String getParam(HttpServletRequest request, String paramName) {
        if (isBlank(paramName)) {
            return null;
        }
        paramName = paramName.trim();
        String value = null;
        try {
            value = request.getParameter(paramName);
            if (value == null) {
                Object attributeObject = request.getAttribute(paramName);
                if (attributeObject != null) {
                    value = attributeObject.toString();
                }
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Retrieves value of HTTP Request Parameter or ServletRequest Attribute.
     * Same as getParam method.
     *
     * @param request Http Request Object
     * @param paramName Name of Param or Attribute to lookup
     * @return The raw String value of the Param or Attribute or null if it
     * doesn't exist
     */
    public String getParamText(HttpServletRequest request, String paramName) {
        return getParam(request, paramName);
    }
    
    /**
     * Retrieves value of HTTP Request Parameter or ServletRequest Attribute.
     * Same as getParam method.
     *
     * @param request Http Request Object
     * @param paramName Name of Param or Attribute to lookup
     * @return The raw String value of the Param or Attribute or null if it
     * doesn't exist
     */
    public String getParamRaw(HttpServletRequest request, String paramName) {
        return getParam(request, paramName);
    }
    
    /**
     * Retrieves value of HTTP Request Parameter or ServletRequest Attribute
     * and converts it to a Java Int.
     *
     * @param request Http Request Object
     * @param paramName Name of Param or Attribute to lookup
     * @return The Int value of the Param or Attribute or 0 if it is missing
     */
    public int getIntParam(HttpServletRequest request, String paramName) {
        String value = getParam(request, paramName);
        if (isBlank(value)) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    public float getFloatParam(HttpServletRequest request, String paramName) {
        String value = getParam(request, paramName);
        if (isBlank(value)) {
            return 0;
        }
        return Float.parseFloat(value);
    }

    /**
     * Retrieves value of HTTP Request Parameter or ServletRequest Attribute and
     * Escapes Html Tags such as (like "<div>Html Text </div>").
     *
     * @param request
     * @param paramName
     * @return The String value of the Param or null
     */
    public String getHtmlParam(HttpServletRequest request, String paramName) {
        return escapeHtml(getParam(request, paramName));
    }

    /**
     * Retrieves value of HTTP Request Parameter or ServletRequest Attribute and
     * Escapes Html Tags such as (like "<div>Html Text </div>").
     *
     * @param request
     * @param paramName
     * @return The String value of the Param or null
     */
    public String getHtmlParamText(HttpServletRequest request, String paramName) {
        return escapeHtml(getParamText(request, paramName));
    }
    
    public String getSanitizedParam(HttpServletRequest request, String paramName) {
        return sanitizeHtml(getParamText(request, paramName));
    }
    
    public String getSqlParam(HttpServletRequest request, String paramName) {
        return escapeSql(getParamText(request, paramName));
    }
    /**
     * Same as getHtmlParam.
     *
     * @param request
     * @param paramName
     * @return The String value of the Param or Attribute or null if it missing
     */
    public String getHtmlParamRaw(HttpServletRequest request, String paramName) {
        return escapeHtml(getParamRaw(request, paramName));
    }

    /**
     * Retrieves value of HTTP Request Parameter or ServletRequest Attribute and
     * converts it to an absolute (positive) Int value.
     *
     * @param request
     * @param paramName
     * @return The String value of the Param or Attribute
     */
    public int getAbsIntParam(HttpServletRequest request, String paramName) {
        String value = cleanNumeric(getParamRaw(request, paramName));
        if (isBlank(value)) {
            return 0;
        }
        return Math.abs(parseIntSafe(value));
    }

    public double getAbsDoubleParam(HttpServletRequest request, String paramName) {
        String value = cleanNumeric(getParamRaw(request, paramName));
        if (isBlank(value)) {
            return 0;
        }
        return Math.abs(Double.parseDouble(value));
    }
    
    public float getAbsFloatParam(HttpServletRequest request, String paramName) {
        String value = cleanNumeric(getParamRaw(request, paramName));
        if (isBlank(value)) {
            return 0;
        }
        return Math.abs(Float.parseFloat(value));
    }
    
    public int getAbsIntParamText(HttpServletRequest request, String paramName) {
        String value = cleanNumeric(getParamText(request, paramName));
        if (isBlank(value)) {
            return 0;
        }
        return Math.abs(Integer.parseInt(value));
    }
    
    public double getAbsDoubleParamText(HttpServletRequest request, String paramName) {
        String value = cleanNumeric(getParamText(request, paramName));
        if (isBlank(value)) {
            return 0;
        }
        return Math.abs(Double.parseDouble(value));
    }
    
    public int getAbsIntParamValue(HttpServletRequest request, String paramName) {
        String value = cleanNumeric(getParam(request, paramName));
        if (isBlank(value)) {
            return 0;
        }
        return Math.abs(Integer.parseInt(value));
    }

    
    /**
     * Returns Array of Values when there are Multiple Http Params
     *
     * @param request
     * @param paramName
     * @return The Array of values of the Param
     */
    public String[] getParamValues(HttpServletRequest request, String paramName) {
        if (isBlank(paramName)) {
            return null;
        }
        return request.getParameterValues(paramName.trim());
    }

    /**
     * Replaces certain Html Characters with their Html Codes. Removes Non-Ascii
     * Chars. Escapes Single Quotes
     *
     * @param value
     * @return
     */
    protected String escapeHtmlValue(String value) {
    	return escapeHtml(value);
    }

 
    protected String escapeWith(String value, int type) {
        if (value == null){
            return null;
        }
        value = stripNonAscii(value);
        if (type == 1) {
            value = encodeHtmlChars(value);
        } else if(type == 2){
        	value = sanitizeForSimpleHtml(value);
        }
        
        return escapeQuotes(value);
    }

    protected String escapeQuotes(String value) {
        value = value.replace("\\", "\\\\");
        value = value.replace("'", "\\'");
        return value.trim();
    }

    protected String escapeHtml(String value) {
    	return escapeWith(value, 1);
    }

    protected String sanitizeHtml(String value) {
    	return escapeWith(value, 2);
    }
    
    protected String escapeSql(String value) {
    	return escapeWith(value, 3);
    }

    protected String cleanNumeric(String string) {
        string = escapeHtml(string);
        //Keep only digits, dot, minus and exponent letters
        return numericSigned(string);
    }

    /**
     * Removes any Non Ascii Chars from String
     *
     * @param value
     * @return The ascii string.
     */
   
    protected String stripNonAscii(String value) {
        return nonAsciiPattern.matcher(value).replaceAll("");
    }

    /**
     * Removes any Chars from String apart from a-z A-Z 0-9 and space.
     *
     * @param value
     * @return The Char Cleaned string.
     */
    protected String stripNonAlnum(String value) {
        return value.replaceAll("[^a-zA-Z0-9 ]+", "");
    }

    /**
     * Checks that a String is not blank.
     *
     * @param value
     *
     */
    protected boolean hasValue(String value){
    	if(isBlank(value)){
    		return false;
    	}
        return true;
    }
    /**
     * Encodes '&' and '"' to their numeric Html Codes and replaces '<' and '>'
     * with spaces.
     *
     * @param value String to sanitize
     * @return The Encoded String
     */
    protected String encodeHtmlChars(String value) {
        if(isBlank(value)){
            return "";
        }
        return replaceEach(new String[]{"&","<", ">", "\""}, new String[]{"&#38;"," ", " ", "&#34;"}, value);
    }

    /**
     * Encodes certain Chars such as less than(<) to their percent encoded
     * form such as %3C.
     * Used mostly for Attributes and NOT for Tags.
     * @param value
     * @return The Encoded String
     */
    protected String encodeUrlChars(String value) {
        if(isBlank(value)){
            return "";
        }
        return replaceEach(new String[]{"<", ">","&" ,"'" ,"\"", "\n", "=", "\u00ac"}, new String[]{"%3C", "%3E","%26","%27","%22", "%0A", "%3D", " "}, value);
    }

    /**
     * Prints a String to Output Writer A Shortcut way of printing to browser.
     * writes output
     *
     * @param out The Output Writer
     * @param result The String to write
     */
    public void printText(PrintWriter out, String result) {
    	writeText(out, result);
    }
    
    /**
     * Prints a String to Output Writer A Shortcut way of printing to browser.
     * writes output
     *
     * @param out The Output Writer
     * @param result The String to write
     */
    protected void writeText(PrintWriter out, String result) {
    			out.print(result);

    }

    /**
     * Prints a Object to Output Writer A Shortcut way of printing to
     * browser.(Calls objects toString method). Uses the Output Writer's Print
     * method.
     *
     * @param out The Output Writer
     * @param result The Object to write (Has its overriden toString used ).
     */
    protected void printObject(PrintWriter out, Object result) {
        out.print(result);

    }

    /**
     * Prints a String to Output Writer. Immediately Flushes.
     * Use Sparingly.
     *
     * @param out The Output Writer
     * @param result The String to write
     */
    protected void printFlush(PrintWriter out, String result){
        out.print(result);
        out.flush();
    }

    /**
     * Check if object is null or empty string
     *
     * @param input Object who's outputs toString method is used for testing
     * emptiness/null
     * @return True if its either null or empty
     */
    protected boolean isNullOrEmpty(Object input) {
        if (input == null) {
            return true;
        }
        return isBlank(input.toString());
    }
    protected boolean isOutOfRange(int a) { return isNullOrEmpty(a); }

    /**
     * Checks if String is null, empty, whitespace or "null".
     *
     * @param value
     *
     * @return
     */
    protected boolean isBlank(String value) {
        if ((value == null)
                || value.trim().equals("")
                || value.trim().equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }

    /**
     * Validates that (non null) String doesn't have "null" in it. Specifically
     * for CsvReader and XmlReader.
     *
     * @param value
     *
     * @return
     */
    protected boolean isValidString(String value) {
        if ((value == null)
                || value.equalsIgnoreCase("null")) {
            return false;
        }
        return true;
    }
    
    /** Whether a multi-valued parameter (X[]) was sent. */
    protected boolean hasValues(String[] values) { return isNotNull(values); }

    protected boolean isNotNull(Object value) {
        if(value==null){
        	return false;
        }
        return true;
    }
    
    /**
     * Inverse of isBlank
     *
     * @param value
     * @return
     */
    protected boolean isNotBlank(String value) {
        return !isBlank(value);
    }
    
    /**
     * Inverse of isNullOrEmpty
     *
     * @param value
     * @return
     */
    protected boolean isPresent(Object value) {
        return !isNullOrEmpty(value);
    }

    /**
     * Generic Number Formatting Method. Supports 2  digits. Formats
     * double to comma separated string. Example 1944.72  to 1,944.72 .
     * Decimal places are removed for whole numbers.
     *
     * @param number Number to format
     * @return String representation of formatted number
     */
    protected String formatMoney(double number) {
        return formatDoubleWithDigits(number, 2);
    }

    /**
     * Generic Number Formatting Method. Formats number as comma separated
     * String . No Decimal Places after the point are displayed.
     *
     * @param number Number to format
     * @return String representation of formatted number
     */
    protected String formatLong(long number) {
        return formatDoubleWithDigits(number, 0);
    }

    /**
     * Generic Number Formatting Method. Formats Number String with at most 2
     * decimal digits.
     *
     * @param numberString String representation of the number
     * @return String Representation of formatted number
     */
    protected String formatNumberString(String numberString) {
        return formatNumberWithDigits(numberString, 2);
    }

    /**
     * Generic Number Formatting Method.
     *
     * @param numberString
     * @param digits The maximum number of decimal digits
     * @return String representation of formatted number
     */
    protected String formatNumberDigits(String numberString, int digits) {
        return formatNumberWithDigits(numberString, digits);
    }

    /**
     * Generic Number Formatting Method.
     *
     * @param number
     * @param digits The maximum number of decimal digits
     * @return String representation of formatted number
     */
    protected String formatDoubleDigits(double number, int digits) {
        return formatDoubleWithDigits(number, digits);
    }

    /**
     * Generic Number Formatting Method. Formats double with at most 2 decimal
     * digits. Zero values return an empty string.
     *
     * @param number
     * @return String representation of formatted number
     */
    protected String formatDoubleValue(double number) {
        return formatDoubleWithDigits(number, 2);
    }

    /**
     * Generic Number Formatting Method. Formats Number String with at most 2
     * decimal digits. Empty or zero values return an empty string.
     *
     * @param numberString
     * @return String representation of formatted number
     */
    protected String formatNumeric(String numberString) {
        return formatNumberWithDigits(numberString, 2);
    }

    /**
     * Generic Number Formatting Method. Formats double with maximum decimal
     * places requested and minimum decimal places as 0. Example 1944.71
     * with 1 digit will be 1,944.7. Value 1944.71 with 0 digits is 1,944.
     * Zero values return an empty string. Trailing decimal separators hidden.
     * Decimal places are removed for whole numbers.
     *
     * @param number
     * @param digits The number of Digits. If requested number is less
     * than actual numbers present, rounding-off occurs.
     * @return String representation of formatted number
     */
    protected String formatDoubleWithDigits(double number, int digits) {
        if (isNullOrEmpty(number)) {
            return "";
        }

        if (number == 0 || number == 0.00 || number == 0.0) {
            return "";
        }

        NumberFormat numberFormat = (NumberFormat) this.numberFormat.clone();
        if(numberFormat instanceof DecimalFormat) {
        	((DecimalFormat)numberFormat).setDecimalSeparatorAlwaysShown(true);
        }
        numberFormat.setMaximumFractionDigits(digits);
        numberFormat.setMinimumFractionDigits(0);
        if (digits <= 0) {
            numberFormat.setParseIntegerOnly(true);
        }
        String res = numberFormat.format(number);
        if (indexOfChar(res, '.') > 0) {
            res = removeTrailingChar(removeTrailingChar(res, '0'), '.');
        }
        return res;
    }

    /**
     * Generic Number Formatting Method. Formats String Number with maximum
     * decimal places requested and minimum decimal places as 0. Example 1944.71
     * with 1 digit will be 1,944.7. Value 1944.71 with 0 digits is 1,944.
     * Empty or zero values return an empty string. Trailing decimal separators
     * hidden. Decimal places are removed for whole numbers.
     *
     * @param numberString The String to be formatted
     * @param digits The number of Digits. If requested number is less than
     * actual numbers present, rounding-off occurs.
     * @return String representation of formatted number
     */
    protected String formatNumberWithDigits(String numberString, int digits) {
        if (isBlank(numberString)) {
            return "";
        }
        if ((equalsIgnoreCaseSafe(numberString,"0")) || (equalsIgnoreCaseSafe(numberString,"0.0")) || (equalsIgnoreCaseSafe(numberString,"0.00"))) {
            return "";
        }
        NumberFormat numberFormat = (NumberFormat) this.numberFormat.clone();
        if(numberFormat instanceof DecimalFormat) {
        	((DecimalFormat)numberFormat).setDecimalSeparatorAlwaysShown(true);
        }
        numberFormat.setMaximumFractionDigits(digits);
        numberFormat.setMinimumFractionDigits(0);
        if (digits <= 0) {
            numberFormat.setParseIntegerOnly(true);
        }
        double number = Double.parseDouble(numberString);
        String res = numberFormat.format(number);
        if (indexOfChar(res, '.') > 0) {
            res = removeTrailingChar(removeTrailingChar(res, '0'), '.');
        }
        return res;
    }

    /**
     * Formats Number String by removing ending Zeros and decimal point for
     * whole numbers.
     *
     * @param numberString
     * @return String representation of formatted number.
     */
    protected String formatNoTrailingZeros(String numberString) {
        if (isBlank(numberString)) {
            return "";
        }
        if ((equalsIgnoreCaseSafe(numberString,"0")) || (equalsIgnoreCaseSafe(numberString,"0.0")) || (equalsIgnoreCaseSafe(numberString,"0.00"))) {
            return "";
        }
        if (indexOfChar(numberString, '.') > 0) {
            while (numberString.endsWith("0")) {
                numberString = removeTrailingChar(numberString, '0');
            }
            numberString = removeTrailingChar(numberString, '.');
        }
        return numberString;
    }

    /**
     * formats epoch seconds with format specified. 
     *
     * @param format The formatting pattern such as yyyy-MM-dd
     * @param epoch The epoch time string in seconds
     * @return The formatted date string
     */
    protected String formatEpochString(String format, String epoch) {
        Long mills = Long.parseLong(epoch + "000");
        return formatEpochDate(format, mills);
    }

    /**
     * Formats (milliseconds since the Unix epoch) timestamp to specified format
     * pattern. 
     * @param format The formatting pattern such as yyyy-MM-dd
     * @param millis The msecs since the Unix epoch
     * @return The formatted date string
     */
    protected String formatEpochDate(String format, long millis) {
        if(equalsIgnoreCaseSafe(format,"Y-m-d")) {
            format = "yyyy-MM-dd";
        }
        Date date = new Date();
        date.setTime(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Gets the formatted todays date and time using specified format string.
     *
     * @param format The formatting pattern such as yyyy-MM-dd
     * @return The formatted date string
     */
    protected String formatToday(String format) {
        if(equalsIgnoreCaseSafe(format,"Y-m-d")) {
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new java.util.Date());
    }

    /**
     * Creates a epoch long timestamp from date time string
     *
     * @param dateTime String in fixed format yyyy-MM-dd HH:mm:ss such as
     * 2011-12-25 23:59:59
     * @return The long epoch timestamp
     */
    protected long parseDateTime(String dateTime) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(dateTime);
            return date.getTime();
        } catch (Exception e) {
            return (new java.util.Date()).getTime();
        }
    }

    /**
     * Get current Time with Date and milliseconds.
     *
     * @return
     */
    protected String nowTimestampMs() {
        SimpleDateFormat timestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return timestampFormatter.format(new Date());
    }



    /**
     * Gets current local time in HH:mm:ss:SSS format
     *
     * @return
     */
    protected String nowTimeMs() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
        return sdf.format(new java.util.Date());
    }


    protected String formatDateTime(java.util.Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    protected String formatDate(String mysqlDate) {
        if (mysqlDate == null) return ""; // a date column not yet set (e.g. stocks.LastSoldDate of an unsold stock)
    	try {
    		if(mysqlDate.equalsIgnoreCase("NOW()")||mysqlDate.equalsIgnoreCase("CURDATE()")) {
    			
                return today();
            }
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date date = parser.parse(mysqlDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(date);
        } catch (Throwable e) {
            throw rethrow(e);
    
        }
    }

    /**
     * Gets date time from mysql date time string
     *
     * @param mysqlDateTime
     *
     * @return
     */
    protected String formatDateTimeString(String mysqlDateTime) {
        if (mysqlDateTime == null) return ""; // a date-time column not yet set (e.g. smsschedules.DateTimeLastExecuted of a schedule not run yet)
        try{
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = parser.parse(mysqlDateTime);
        return formatDateTime(date);
        } catch (Throwable e) {
            throw rethrow(e);
    
        }
    }

    protected String today() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new java.util.Date());

    }

    /**
     * Get current Time with Date and 12 Hour Format.
     *
     * @return
     */
    protected String nowDateTimeAmPm() {
        SimpleDateFormat timestampFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa");
        return timestampFormatter.format(new Date());
    }

    /**
     * Gets formatted local time followed by the date in the default pattern.
     *
     * @return
     */
    protected String nowTimeAmPm() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa " + dateFormatPattern);
        return sdf.format(new java.util.Date());
    }
    
 
    /**
     * Gets current date using default pattern.
     *
     * @return String date generated
     */
    protected String nowDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
        return sdf.format(new java.util.Date());
    }


    /**
     * Get current Date Time using default format.
     *
     * @return String date generated
     */
    protected String nowDateTimeAmPmAlt() {
        SimpleDateFormat timestampFormatter = new SimpleDateFormat(dateFormatPattern + " hh:mm aaa");;
        return timestampFormatter.format(new Date());
    }

    /**
     * Gets formatted current time using specified format.
     *
     * @param pattern Format patttern to use
     * @return
     */
    protected String formatDateTimeAmPm(String pattern) {
        if(equalsIgnoreCaseSafe(pattern,"Y-m-d")) {
            pattern = "yyyy-MM-dd hh:mm aaa";
        }
        SimpleDateFormat timestampFormatter = new SimpleDateFormat(pattern);;
        return timestampFormatter.format(new Date());
    }


    protected String nowDateTimeDefault() {
        return formatDateOrNow("");
    }

    protected String formatDateOrNow(String mysqlDateTime) {
        if (!mysqlDateTime.equals("")) {
            return formatDateTimeString(mysqlDateTime);
        } else {
            return nowDateTimeAmPm();
        }
    }


    /**
     * Gets the Current epoch seconds.
     *
     * @return Epoch value as long
     */
    protected long epochSeconds() {
        return (new java.util.Date()).getTime() / 1000;
    }

    /**
     * Gets the Current epoch milliseconds.
     *
     * @return Epoch value as long
     */
    protected long epochMillis() {
        return (new java.util.Date()).getTime();
    }

    /**
     * Can be Used to Add or Subtract Date, time or a Combination of
     * both to the current time. Example : -3 Months or +/-5 min/hours or +1 Years.
     *
     * @param year Specify year to add/subtract or 0
     * @param month Specify month to add/subtract or 0
     * @param day Specify day to add/subtract or 0
     * @param hour Specify hour to add/subtract or 0
     * @param minute Specify minute to add/subtract or 0
     * @param second Specify second to add/subtract or 0
     * @return
     */
    protected Calendar addToCalendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.add(Calendar.YEAR, year);
        cal.add(Calendar.MONTH, month);
        cal.add(Calendar.DAY_OF_MONTH, day);
        cal.add(Calendar.HOUR, hour);
        cal.add(Calendar.MINUTE, minute);
        cal.add(Calendar.SECOND, second);
        return cal;
    }
    
    /**
     * To set the Date, time or a Combination of
     * both.
     *
     * @param year Specify year to set
     * @param month Specify month to set (1 based)
     * @param day Specify day to set
     * @param hour Specify hour to set
     * @param minute Specify minute to set
     * @param second Specify second to set
     * @return
     */
    protected Calendar setCalendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance(); // creates calendar
       cal.set(year,
                month - 1,
                day,
                hour,
                minute,
                second
               );
        return cal;
    }

    
    protected Calendar calendarFromStrings(String year, String month, String day, String hour, String minute, String second) {
    	 return setCalendar(
    			 parseIntSafe(year), parseIntSafe(month),parseIntSafe(day), parseIntSafe(hour),parseIntSafe(minute), parseIntSafe(second));
    	
    }
    /**
     * Gets the current date offset by the passed years, months and days in
     * default mysql format.
     *
     * @param year The years to add
     * @param month The months to add
     * @param day The days to add
     * @return
     */
    protected String formatDateParts(int year, int month, int day) {
        return formatCalendar("", year, month, day, 0, 0, 0);
    }

    /**
     * Gets the current date offset by the passed amounts in the given format.
     *
     * @param dateFormatPattern The format Pattern to use
     * @param year The years to add
     * @param month The months to add
     * @param day The days to add
     * @param hour The hours to add
     * @param minute The Minutes to add
     * @param second The Seconds to add
     */
    protected String formatCalendar(String dateFormatPattern, int year, int month, int day, int hour, int minute, int second) {

        Calendar cal = addToCalendar(year, month, day, hour, minute, second);
        if(equalsIgnoreCaseSafe(dateFormatPattern,"Y-m-d")) {
            dateFormatPattern = "yyyy-MM-dd";
        }
        if(isBlank(dateFormatPattern)){
            dateFormatPattern = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
        return sdf.format(cal.getTime());
    }


    /**
     * Formats a datetime as a quoted sql literal or a STR_TO_DATE(time, pattern) expression.
     *
     * @param inputDateStr The datetime to format
     * @return
     */
    public String toSqlDateLiteral(String inputDateStr) {
        String dateArray[] = splitText(":", splitText(" ", inputDateStr)[1]);
        if (arrayLength(dateArray) == 3) {
            return "'" + inputDateStr + "'";
        } else {
            return "STR_TO_DATE('" + inputDateStr + "', '%Y-%m-%d %h:%i %p')";
        }
    }
    /**
     * Formats multi-time (03:14 pm) parts for sql.
     *
     * @param inputTimeStr The time to format
     * @return
     */
    public String toSqlTimeLiteral(String inputTimeStr) {
        String[] inputDateArray = splitText(" ", inputTimeStr); 
        String[] dateArray = null;
        if (inputDateArray.length > 1) {
            dateArray = splitText(":", inputDateArray[1]);
        } else {
            dateArray = splitText(":", inputDateArray[0]);
        }
        return "STR_TO_DATE('" + inputTimeStr + "', '%h:%i %p')";
    }

    /**
     * Formats given dt stamp to specified 12 hour format.
     *
     * @param inputTimeStr
     *
     * @return
     */
    public String formatTimeAmPm(String inputTimeStr) {
        return formatDateStr(inputTimeStr, "hh:mm aaa");
    }

    public String formatTimeSeconds(String inputTimeStr) {
        return formatDateStr(inputTimeStr, "hh:mm:ss aaa");
    }

    public String formatDateStr(String inputDateStr, String formatString) {
        if (isBlank(inputDateStr)) {
            return "";
        }

        if (equalsIgnoreCaseSafe(inputDateStr,"-1")) {
            return "-1";
        }

        try {
            String[] inputDateArray = splitText(" ", inputDateStr);
            String[] dateArray = null;
            String timeStr = null;
            if (inputDateArray.length > 1) {
                dateArray = splitText("-", inputDateArray[0]);
                timeStr = inputDateArray[1];
            } else {
                dateArray = splitText("-", "2000-01-01");
                timeStr = inputDateArray[0];
            }
            String[] timeArray = null;
            if(timeStr.contains(".")){
                timeArray = splitText(":", timeStr.substring(0, 8));
            } else {
                timeArray = splitText(":", timeStr);
            }

            String yr_generated = dateArray[0];
            String mon_generated = dateArray[1];
            String day_generated = dateArray[2];
            String hr_generated = timeArray[0];
            String min_generated = timeArray[1];
            String sec_generated = timeArray[2];

            Calendar c = this.calendarFromStrings(
                    yr_generated,
                    mon_generated,
                    day_generated,
                    hr_generated,
                    min_generated,
                    sec_generated
                   
                    );

            SimpleDateFormat sdf = new SimpleDateFormat(formatString);
            return sdf.format(c.getTime());
        } catch (Exception e) {
            return inputDateStr;
        }
    }

    public String formatDateDefault(String inputDate) {
        return formatDateSafe(dateFormatPattern, inputDate);
    }

    public String formatDateSafe(String inputFormatString, String inputDate) {
        if (isBlank(inputDate)) {
            return "";
        }
        if (equalsIgnoreCaseSafe(inputDate, "0000-00-00 00:00:00")) {
            return "";
        }

        if(equalsIgnoreCaseSafe(inputDate,"0000-00-00")) {
        	return "";
        }
        if (equalsIgnoreCaseSafe(inputDate, "-1")) {
            return "-1";
        }
        try {
            String[] inputDateArray = splitText(" ", inputDate);
            String[] dateArray = splitText("-", inputDateArray[0]);

            String yr_generated = dateArray[0];
            String mon_generated = dateArray[1];
            String day_generated = dateArray[2];
            String hr_generated = "0";
            String min_generated = "0";
            String sec_generated = "0";

            Calendar c = this.calendarFromStrings(
                    yr_generated,
                    mon_generated,
                    day_generated,
                    hr_generated,
                    min_generated,
                    sec_generated
                   
                    );
            SimpleDateFormat sdf = new SimpleDateFormat(inputFormatString);
            return sdf.format(c.getTime());
        } catch (Exception e) {
            return inputDate;
        }
    }
	public String formatTimeDefault(String timeStr) {
        return formatDateTimeStr("hh:mm aaa " + dateFormatPattern, timeStr);
    }
    /**
     * Formats given dt stamp to specified 12 hour format + Date.
     *
     * @param inputDate
     *
     * @return
     */
    public String formatDateTimeAmPmShort(String inputDate) {
        return formatDateTimeStr("yyyy-MM-dd hh:mm aaa", inputDate);
    }

    /**
     * Formats given dt stamp to specified 12 hour format + Date.
     *
     * @param inputDate
     *
     * @return
     */
    public String formatDateTimeAmPmDefault(String inputDate) {
        return formatDateTimeStr(dateFormatPattern + " hh:mm aaa", inputDate);
    }

    public String formatDateTimeStr(String formatString, String inputDate) {
        return formatDateTimeFull(formatString, inputDate);
    }

    public String formatDateTimeFull(String formatString, String inputDate) {
        if (isBlank(inputDate)) {
            return "";
        }
        if (equalsIgnoreCaseSafe(inputDate,"0000-00-00 00:00:00")) {
            return "";
        }
        if(equalsIgnoreCaseSafe(inputDate,"0000-00-00")) {
            return "";
        }
        
        if(equalsIgnoreCaseSafe(inputDate,"-1")) {
            return "-1";
        }
        
        try {
            String[] inputDateArray = splitText(" ", inputDate);
            String[] dateArray = splitText("-", inputDateArray[0]);
            String[] timeArray = null;
            if(inputDateArray[1].contains(".")){
                timeArray = splitText(":", inputDateArray[1].substring(0, 8));
            } else {
                timeArray = splitText(":", inputDateArray[1]);
            }

            String yr_generated = dateArray[0];
            String mon_generated = dateArray[1];
            String day_generated = dateArray[2];
            String hr_generated = timeArray[0];
            String min_generated = timeArray[1];
            String sec_generated = timeArray[2];

            Calendar c = this.calendarFromStrings(
                    yr_generated,
                    mon_generated,
                    day_generated,
                    hr_generated,
                    min_generated,
                    sec_generated
                    );

            SimpleDateFormat sdf = new SimpleDateFormat(formatString);
            return sdf.format(c.getTime());
        } catch (Exception e) {
            return inputDate;
        }
    }

    /**
     * Splits input "line" at ":" and then sets the header with key
     * as [0] index and value as [1] index. Must not Have Colons in both key or
     * value parts
     *
     * @param response
     * @param line String to split
     */
    protected void setHeaderLine(HttpServletResponse response, String line) {
        String[] parms = line.split(":");
        String key = parms[0].trim();
        String value = parms[1].trim();
        response.setHeader(key, value);
    }

    /**
     * Removes Char from end of String if it exists.
     *
     * @param input
     * @param trailing
     *
     * @return
     */
    protected String removeTrailingChar(String input, char trailing) {
        if (input == null) {
            return null;
        }

        if (input.equalsIgnoreCase("")) {
            return input;
        }

        if (input.charAt(input.length() - 1) == trailing) {
            return input.substring(0, input.length() - 1);
        } else {
            return input;
        }
    }

    protected double absDouble(double number) {
        return Math.abs(number);
    }

    /**
     * Removes Char from front of String if it exists.
     *
     * @param input
     * @param front
     *
     */
    protected String removeLeadingChar(String input, char front) {
        if (input == null) {
            return null;
        }

        if (input.equalsIgnoreCase("")) {
            return input;
        }
        if (input.charAt(0) == front) {
            return input.substring(1);
        } else {
            return input;
        }
    }

    protected String trimString(String input) {
        if (input == null) {
            return null;
        }
        if (input.equalsIgnoreCase("")) {
            return input;
        } else {
            return input.trim();
        }
    }

    /**
     * Removes all leading and trailing occurrences of a char from String.
     *
     * @param input
     * @param side
     *
     * @return
     */
    protected String trimChar(String input, char side) {
        if (input == null) {
            return null;
        }

        if (input.equalsIgnoreCase("")) {
            return input;
        }

        while (!input.isEmpty() && input.charAt(0) == side) {
            input = removeLeadingChar(input, side);
        }

        while (!input.isEmpty() && input.charAt(input.length() - 1) == side) {
            input = removeTrailingChar(input, side);
        }
        return input;
    }

    /**
     * Throws a ServletStopException to end execution.
     */
    protected void stopExecution() {
        try {
            throw new ServletStopException("ServletExecutionFinishedException");
        } catch (Throwable e) {
            throw rethrow(e);
    
        }
    }

    protected boolean equalsIgnoreCaseSafe(String first, String second ) {
        if(first==null||second==null){
            return false;
        }
        return first.equalsIgnoreCase(second);
    }
    
    protected boolean compareStringToInt(String string, int number) {
        int stringVal = parseIntSafe(string);
        return intsEqual(stringVal, number);
    }

    protected boolean compareIntToString(int number, String string) {
        int stringVal = parseIntSafe(string);
        return intsEqual(number, stringVal);
    }

    protected boolean intsEqual(int first, int second) {
        if (first == second) {
            return true;
        }
        return false;
    }

    protected boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        return false;
    }

    protected int arrayLength(Object[] obj) {
        if (obj == null) {
            return 0;
        }
        return obj.length;
    }

    /**
     * Converts String To Upper Case
     *
     * @param input
     *
     * @return
     */
    protected String toUpperCaseSafe(String input){
        return input.toUpperCase();
    }
    
    /**
     * Converts String To Lower Case
     *
     * @param input
     *
     * @return
     */
    protected String toLowerCaseSafe(String input){
        return input.toLowerCase();
    }
    
    /**
     * Removes Any Characters prior to position of String.
     *
     * @param input
     * @param position
     *
     * @return
     */
    protected String substringFrom(String input, int position) {
        try{
            return input.substring(position);
        }catch(Exception e){
            return input;
        }
    }

    /**
     * Retrieves Substring between the supplied indexes
     *
     * @param input
     * @param start
     * @param end
     *
     * @return
     */
    protected String substringRange(String input, int start, int end) {
        try{
            return input.substring(start, end);
        } catch(Exception e){
            return input;
        }
    }

    /**
     * Gets Length of String
     *
     * @param input
     *
     * @return
     */
    protected int stringLength(String input) {
        return input.length();
    }

    protected int indexOfChar(String input, char search) {
        if (input == null) {
            return -1;
        }
        return input.indexOf(search);
    }

    protected String replaceText(String searchText, String replaceText, String source) {
        return source.replace(searchText, replaceText);
    }

    protected String replaceAllWith(String[] text, String replacement, String source) {
        int len = arrayLength(text);
        for (int i = 0; i < len; i++) {
            try {
                source = replaceText(text[i], replacement, source);
            } catch (Exception e) {

            }
        }
        return source;
    }

    protected String replaceEach(String[] searchList, String replacementList[], String source) {
        int len = arrayLength(searchList);
        for (int i = 0; i < len; i++) {
            try {
                source= replaceText(searchList[i], replacementList[i], source);
            } catch (Exception e) {

            }
        }
        return source;
    }

    protected static String urlDecode(String input) {
        String output = "";
        try {
            output = URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            output = input;
        }
        return output;
    }

    protected static String urlEncode(String input) {
        String encodedString = "";
        try {
            encodedString = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedString = input;
        }

        return encodedString;
    }

   

    protected void throwError(String errorString) {
        try {
            throw new Exception(errorString);
        } catch (Throwable e) {
            throw rethrow(e);
    
        }
    }

    protected String[] splitText(String regex, String text) {
        return text.split(regex);
    }

    protected String[] splitTextAlt(String regex, String text) {
        return text.split(regex);
    }

    protected String joinStrings(String glue, String[] lines) {
        return joinWith(glue, lines);
    }
    protected String joinWith(String glue, String[] lines) {
        if (lines == null) {
            return null;
        }
        int len = arrayLength(lines);
        String build = lines[0];
        for (int i = 1; i < len; i++) {
            build += glue + lines[i];
        }
        return build;
    }

    /**
     * Reads and returns contents of Text file. Contents read with fixed line
     * breaks and concatenated. Returns an empty string ("") if file does not
     * exist
     *
     * @param fileName
     *
     * @return
     */
    protected String readFileText(String fileName) {
        String result = readFilePath(fileName);
        if (result == null) {
            return "";
        } else {
            return result;
        }
    }

    /**
     * Reads and returns contents of Text file. Contents read with fixed line
     * breaks and concatenated.
     *
     * @param fileName
     *
     * @return
     */
    protected String readFilePath(String fileName) {
        File file = new File(fileName);
        return readFile(file);
    }

    /**
     * Reads and returns contents of Text file. Contents read with fixed line
     * breaks and concatenated.
     *
     * @param fileHandle
     *
     * @return
     */
    protected String readFile(File fileHandle) {
        String data = null;
        BufferedReader fileBuffer;
        try {
            fileBuffer = new BufferedReader(new FileReader(fileHandle));
            String line = fileBuffer.readLine();
            while (line != null) {
                if (data == null) {
                    data = line;
                } else {
                    data = data + "\n" + line;
                }
                line = fileBuffer.readLine();
            }
            fileBuffer.close();
        } catch (Exception e) {
            return null;
        }

        return data;
    }

    /**
     * Writes Text File. (Not Appended).
     *
     * @param fileName
     * @param string
     */
    protected void writeFileText(String fileName, String string) {
        File file = new File(fileName);
        writeFile(file, string);
    }

    /**
     * Creates / Write / Overwrite File on disk.
     *
     * @param file
     * @param input
     */
    protected void writeFile(File file, String input) {
        try {
            FileWriter out = new FileWriter(file);
            out.write(input);
            out.flush();
            out.close();
        } catch (Throwable e) {
            throw rethrow(e);
    
        }
    }

    /**
     * Writes Text File..
     *
     * @param fileName
     * @param fileData
     * @param append
     */
    protected void appendFileText(String fileName, String fileData, boolean append) {
        File file = new File(fileName);
        appendToFile(file, fileData, append);
    }

    /**
     * Writes to File freshly
     *
     * @param file
     * @param data
     */
    protected void appendFile(File file, String data) {
        appendToFile(file, data, false);
    }

    /**
     * Appends Text File..
     *
     * @param file
     * @param data
     * @param append
     */
    protected void appendToFile(File file, String data, boolean append) {
        try (FileWriter fstream = new FileWriter(file, append)) {
            fstream.write(data);
            fstream.write("\n");
            fstream.close();
        } catch (Exception e) {
            System.out.println("Problem saving disk file: " + e.getMessage());
        }
    }

    /**
     * Gets request URI from the request.
     *
     * @param request The HttpRequest object
     * @return the URI path
     */
    protected String getRequestUri(HttpServletRequest request) {
        return request.getRequestURI();
    }

    /**
     * Gets fully qualified url from request and query string
     *
     * @param request The HttpRequest object
     * @return The qualified url
     */
    protected String getFullUrl(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String query = request.getQueryString();
        if (query != null && !query.isEmpty()) {
            return uri + "?" + query;
        }

        return uri;

    }

    /**
     * Gets filename from path removing the containing folder path. Parses
     * from last '/' to the end.
     *
     * @param fileName
     * @return Filename part of entity
     */
    protected String getFileName(String fileName) {
        return getNameBetween(fileName, "");
    }

    protected String getNameBetween(String name, String extension) {
        return name.substring(name.lastIndexOf("/") + 1, name.lastIndexOf(extension));
    }
    /**
     * Gets Query String from Request . Or "null" String if Null
     *
     * @param request
     * @return
     */
    protected String getQueryString(HttpServletRequest request) {
        return request.getQueryString() + "";
    }

    protected String passThrough(String input) {
        return input;
    }

    protected String sanitizeForSimpleHtml(String input) {
        return sanitizeSimpleHtml(input);
    }
    
    
	
    /**
     * Method to write out file to Output stream.
     *
     * @param out
     * @param file File
     */
    protected void writeFileContent(PrintWriter out, String file) {
        writeFileContentEx(out, file, false );
    }

    protected void writeFileContentEx(PrintWriter out, String file, boolean useRealPath) {
        try {
                if(useRealPath){
                    file = getRealPath(getServletContext(), file);
                }

                FileInputStream filein = null;
                File source = new File(file);

                if (source.isFile()) {
                    try {
                        filein = new FileInputStream(source);
                        int nextByte = filein.read();
                        while (nextByte != -1) {
                            out.write(nextByte);
                            nextByte = filein.read();
                        }

                    } finally {
                        if (filein != null) {
                            try {
                                filein.close();
                            } catch (IOException ex) {
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                throw rethrow(e);
    
            }
    }

    /**
     * Includes Another File in memory And Sets Up Vars for Inclusion. Very
     * Useful For Say A Header Or Footer File. If a connection is given it is
     * placed in the session for the included page.
     *
     * @param req Current servlet request.
     * @param res Current Servlet Response.
     * @param conn
     * @param includePage
     *
     * @throws ServletException
     * @throws IOException
     */
    protected void includePage( HttpServletRequest req, HttpServletResponse res, DatabaseConnection conn, String includePage) throws ServletException, IOException {
        req.setAttribute("outputcloseable", false);
        req.setAttribute("transferedexecution", true);
        req.setAttribute("TransactionSuccess", false);
        HttpSession session = null;
        if (conn != null) {
         	session = req.getSession(true);
        	session.setAttribute("conn", conn);
        }
        RequestDispatcher rd = req.getRequestDispatcher(includePage);
        if (rd != null) {
            rd.include(req, res);
        }
        req.setAttribute("outputcloseable", true);
        req.setAttribute("transferedexecution", false);
        if (session != null) {
           	session.removeAttribute("conn");
        }
    }

    /**
     * Forwards To Another File In memory.
     *
     * @param req The Http Request Object. Current servlet request.
     * @param res The HttpRepsonse Object . Current Servlet Response.
     * @param forwardPage The Page To Forward to
     * @throws ServletException
     * @throws IOException
     */
    protected void forwardPage(HttpServletRequest req, HttpServletResponse res, String forwardPage) throws ServletException, IOException {
        RequestDispatcher rd = req.getRequestDispatcher(forwardPage);
        if (rd != null) {
            rd.forward(req, res);
        }
    }

    protected void writeTable(PrintWriter out, String[][] reportArrayLines) {
        writeTableFull(out, reportArrayLines, false, false, 0);
    }
    
    /**
     * Generates a html table for report.
     * Array's first member set is column names. If Bordered is set to true, Border is 1px #ccc set.
     * The last hasFooter rows are written as footer rows.
     *
     * @param out
     * @param reportArrayLines
     * @param bordered True if Table must have a border
     * @param isSortable True is Table needs to be sortable (adds external
     * plugin style class)
     * @param hasFooter Number of footer rows at the end
     */
    protected void writeTableFull(PrintWriter out, String[][] reportArrayLines, boolean bordered, boolean isSortable, int hasFooter) {
        String[] commonNameString;
        String borderString = "";
        int i, j, rowCount, colCount;
        if (bordered) {
            borderString = "style=\"border:1px solid #ccc\"";
        }
        writeText(out, "  <table class=\"" + (isSortable ? "advtablesorter" : "addoddevenrows") + "\">\n");
        writeText(out, " <thead>\n");
        writeText(out, " <tr>\n");
        commonNameString = reportArrayLines[0];
        colCount = arrayLength(commonNameString);
        for (j = 0; j < colCount; j++) {
            writeText(out, "<th>" + commonNameString[j] + " </th>");
        }
        writeText(out, "  </tr>\n");
        writeText(out, " </thead>\n");
        writeText(out, " <tbody>\n");
        rowCount = arrayLength(reportArrayLines);
        for (i = 1; i < (rowCount-hasFooter); i++) {
  
            writeText(out, " <tr>");
            for (j = 0; j < colCount; j++) {
                writeText(out, " <td " + borderString + ">" + reportArrayLines[i][j] + " </td>");
            }
            writeText(out, "</tr>");
        }
        writeText(out, " </tbody>\n");
        if (hasFooter > 0) {
            writeText(out, " <tfoot>\n");
            for (int n = i; n < rowCount; n++) {
                writeText(out, " <tr>");
                for (j = 0; j < colCount; j++) {
                    writeText(out, " <th " + borderString + ">" + reportArrayLines[n][j] + " </th>");
                }
                writeText(out, "</tr>");
            }
            writeText(out, " </tfoot>\n");
        }
        writeText(out, " </table>\n");
    }

    /**
     * Generates a Pseudo Random Number between 0 (inclusive) and upperRange
     * (exclusive)
     *
     * @param upperRange The upper range of the number
     * @return The random number value
     */
    protected int randomInt(int upperRange) {
        Random random = new Random();
        return random.nextInt(upperRange);
    }
    
    protected int randomValue() {
        Random random = new Random();
        return random.nextInt();
    }

    /**
     * Gets A Random String of 8 chars dependant on Current Time.
     *
     * @return The Token string
     */
    protected String randomToken() {
        return randomString(8);
    }

    
    /**
     * Gets A Random String taken from the Md5 of current time plus a random
     * number below 99999
     *
     * @param size The Number of characters
     * @return The generated string
     */
    
    protected String randomString(int size) {
        String gen = md5Hex(epochMillis() + randomInt(99999)+"");
        int position = stringLength(gen) - size;
        if (position < 0) {
            position = 0;
        }
        gen = toLowerCaseSafe(substringRange(gen, position, position + size));
        gen = replaceText("0", "1", gen);
        gen = replaceText("o", "2", gen);
        return gen;
    }

    /**
     * Generates Java Hash Code for String
     *
     * @param input
     *
     * @return
     */
    protected String hashCodeString(String input) {
        return input.hashCode() + "";
    }

  
    /**
     * Generate Md5 Hash for String.
     *
     * @param input
     *
     * @return
     */
    protected String md5Hex(String input) {
        String result = input.hashCode() + "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            BigInteger digestNumber = new BigInteger(1, md.digest());
            result = digestNumber.toString(16);
            while (result.length() < 32) {
                result = "0" + result;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Converts Hex string to Byte Array
     *
     * @param hexstr
     * @return
     */
    protected static byte[] hexToBytes(String hexstr) {
        if (hexstr == null) {
            return null;
        }
        if (hexstr.length() < 2) {
            return null;
        } else {
            int nChars = hexstr.length() / 2;
            byte[] bytes = new byte[nChars];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hexstr.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
    }

    
   
    protected float parseFloatSafe(String floatString) {
        float result = 0.0f;
        if(floatString==null||floatString.isEmpty()){
            return result;
        }
        String floatVal = numericSigned(floatString);
        try {
            if (floatVal.isEmpty()) {
                return 0.0f;
            }
            result = roundFloat(Float.parseFloat(floatVal));
        } catch (Exception e) {
            result = 0.0f;
        }
        return result;
    }
    
    protected boolean parseBooleanSafe(String trueOrFalse) {
        boolean result = false;
        if(trueOrFalse == null){
            return result;
        }
        if(trueOrFalse.equals("1")){
            return true;
        }
        
         if(trueOrFalse.equals("0")){
            return result;
        }
        
        if(trueOrFalse.isEmpty()){
            return result;
        }
        
        
        result = Boolean.parseBoolean(trueOrFalse);
        return result;
    }
    
    protected String booleanString(boolean input) {
        if(input){
            return "true";
        }else{
            return "false";
        }
    }
    
    protected double identityDouble(double input) {
        return input;
    }
    
    protected double parseDoubleSafe(String doubleString) {
        double result = 0.0;
        if(doubleString==null||doubleString.isEmpty()){
            return result;
        }
        String doubleVal = numericSigned(doubleString);
        try {
            if (doubleVal.isEmpty()) {
                return 0.0;
            }
            result = roundTwo(Double.parseDouble(doubleVal));
        } catch (Exception e) {
            result = 0.0;
        }
        return result;
    }
    
    protected double roundDigits(double value, int places) {
        return roundDouble(value, places);
    }
    
    protected String formatDoubleNoSep(double number, int digits) {
        if (isNullOrEmpty(number)) {
            return "0";
        }

        if (number == 0 || number == 0.00 || number == 0.0) {
            return "0";
        }
        NumberFormat numberFormat = (NumberFormat) this.numberFormat.clone();
        if(numberFormat instanceof DecimalFormat) {
        	((DecimalFormat)numberFormat).setDecimalSeparatorAlwaysShown(false);
        }
        numberFormat.setMaximumFractionDigits(digits);
        numberFormat.setMinimumFractionDigits(0);
        if (digits <= 0) {
            numberFormat.setParseIntegerOnly(true);
        }
        String res = numberFormat.format(number);
        if (indexOfChar(res, '.') > 0) {
            res = removeTrailingChar(removeTrailingChar(res, '0'), '.');
        }
        return res;
    }
    
    protected double roundTwo(double value) {
        return roundDouble(value, 2);
    }

    /**
     * Rounds a double value to any number of decimal places.
     *
     * @param value
     * @param places
     * @return rounded value of number.
     */
    protected double roundDouble(double value, int places) {
        if (places < 0) {
            places = 0;
        }
        String dplaces = "";
        if (places == 1) {
            dplaces = ".#";
        }
        if (places == 2) {
            dplaces = ".##";
        }
        if (places > 2) {
            dplaces = ".";
            for (int i = 0; i < places; i++) {
                dplaces = dplaces + "#";
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat("##" + dplaces);
        return Double.parseDouble(decimalFormat.format(value));
    }
    
    /**
     * Rounds a Float value upto Two Decimal points by default.
     *
     * @param floatval
     * @return rounded value of number.
     */
    protected float roundFloat(float floatval) {
        return roundFloatDigits(floatval, 2);
    }
    
    /**
     * Rounds a float to any number of decimal places.
     *
     * @param value
     * @param places
     * @return rounded value of number.
     */
    protected float roundFloatDigits(float value, int places) {
        if (places < 0) {
            places = 0;
        }

        if (places < 0) {
            places = 0;
        }
        String dplaces = "";

        if (places == 1) {
            dplaces = ".#";
        }
        if (places == 2) {
            dplaces = ".##";
        }
        if (places > 2) {
            dplaces = ".";
            for (int i = 0; i < places; i++) {
                dplaces = dplaces + "#";
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat("##" + dplaces);

        return Float.parseFloat(decimalFormat.format(value));
    }

    /**
     * Converts double to String. Values in scientific notation such as 7.9E3
     * are written out plainly with at most 2 decimal places.
     *
     * @param d
     * @return String representation of double
     */
    public static final String doubleToString(double d) {
        if (d == 0) {
            return "0";
        }

        try {
            String s = "" + d;
            if (s.toLowerCase().contains("e")) {
                DecimalFormat dft = new DecimalFormat("###.##");
                dft.setMaximumFractionDigits(2);

                return dft.format(d);
            }
        } catch (Exception e) {

        }
        return "" + d;
    }

    protected int parseIntSafe(String intString) {
        int result = 0;
         if(intString==null||intString.isEmpty()){
            return result;
        }
        String intVal = numericSigned(intString);
        try {
            if (intVal.isEmpty()) {
                return 0;
            }
            if (intVal.contains(".")) {
                intVal = intVal.split("\\.")[0];
            }
            result = Integer.parseInt(intVal);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }
    
    protected long parseLongSafe(String longString) {
        long result = 0;
        if(longString==null||longString.isEmpty()){
            return result;
        }
        String longVal = numericSigned(longString);
        try {
            if (longVal.isEmpty()) {
                return 0;
            }
            if (longVal.contains(".")) {
                longVal = longVal.split("\\.")[0];
            }

            result = Long.parseLong(longVal);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }
    
    
    
    /**
     * Logs a message line to the File named System.out in the web root.
     *
     * @param msg
     */
    protected void logToFile(String msg) {
        String outputFile = getRealPath(getServletContext(), "System.out");
        appendFileText(outputFile, msg, true);
    }

    /**
     * Only Writes To Browser if userSession is set to Debug mode.
     *
     * @param out The output writer To write
     * @param userSession The user profile with Debug Values
     * @param string
     */
    protected void writeDebug2(PrintWriter out, UserSession userSession, Object string) {
        if (userSession.debugMode) {
            writeText(out, string.toString());
        }
    }

  
    /**
     * Writes A Script HTML Block That Can Be Attributed to Debug Div Defined
     * on the Page. Type can be 0 (default text) or 1 (wrapped in an xml
     * reply). Only Writes If userSession is set to debug
     *
     * @param out Output Writer
     * @param userSession Session to Check for debug mode.
     * @param type Pass 0 for normal debug message. 1 for a reply message
     * @param data String to Write
     */
    protected void writeDebugScript(PrintWriter out, UserSession userSession, int type, Object data) {
        if (userSession.debugMode) {
            if (type == 1) {
                writeText(out, "<reply Status=\"0\" Msg=\""
                        + "Server Exception "
                        + encodeUrlChars("<script>writeDebug(\""
                                + replaceEach(new String[]{"\n", "(", ")"}, 
                                new String[]{" ", "%28","%29"} , data.toString()) + "\")</script>") + "\" />");
            } else {
                writeText(out, "<script>writeDebug(\"" + encodeUrlChars(replaceEach(new String[]{"\n","(", ")" }, 
                        new String[]{" ", "%28","%29"} , data.toString())) + "\")</script>");
            }
        }
    }
    
    /**
     * Only Prints To Console if userSession is set to Debug mode.
     *
     * @param userSession The user profile with Debug Values
     * @param string
     */
    protected void printDebug(UserSession userSession, Object string) {
        if (userSession == null) {
            return;
        }
        if (userSession.debugMode) {
            System.out.println(string.toString());
        }
    }

    protected void printException(Exception e, UserSession userSession) {
        if(userSession==null){
            return;
        }
        if(userSession.debugMode){
        System.out.println(e.getMessage()+"\n");
        e.printStackTrace(System.out);
        }
    }
    
    protected void printExceptionAlways(Exception e, UserSession userSession) {
        
        System.out.println(e.getMessage()+"\n");
        e.printStackTrace(System.out);
        
    }

public long resolveLong(HttpServletRequest request, String pathVar) {
	return -1;
}

/**
 * Resolves RESTful Method parts
 * @param request
 * @param pathVar The wilcard (or request parm/attrib) name
 * @return The String representation of RESTful Parm Value
 */
public String resolveString(HttpServletRequest request, String pathVar) {
    return null;
}

public String resolveStringAlt(HttpServletRequest request, String pathVar) {
    return null;
}

/**
 * Resolves RESTful Method parts
 * @param request
 * @param pathVar The wilcard (or request parm/attrib) name
 * @return The resolved File handle
 */
public File resolveFile(HttpServletRequest request, String pathVar) {
    return null;
}


public String[] resolveStringArray(HttpServletRequest request, String pathVar) {
    return null;
}

public String resolveStringValue(HttpServletRequest request, String pathVar) {
    return null;
}

/**
 * Can Be Overridden easily. (used by subclass)
 */
public void onInit() {

}

/**
 * Copies a File on the server by full paths.
 *
 * @param sourceFilePath
 * @param destinationFilePath
 *
 * @return
 */
public boolean copyFileByPath(String sourceFilePath, String destinationFilePath) {
    File sourceFile = new File(sourceFilePath);
    File destinationFile = new File(destinationFilePath);
    return copyFileTo(sourceFile, destinationFile);
}

/**
 * Placeholder copy of one file to another. Always returns false.
 * @param in Source File
 * @param out Target File
 */
public boolean copyFileTo(File in, File out){
	return false;
}

    public String nullToEmpty(String input) {
        if(input==null) {
            return "";
        }
        
        if("null".equalsIgnoreCase(input)){
            return "";
        }
        
        return input;
    }

    protected String nullToEmptyValue(String input) {
        return nullToEmpty(input);
    }
    
    protected boolean containsCsv(String csvString, String search) {
        if(equalsIgnoreCaseSafe(csvString, search)) {
            return true;
        }
        if(containsElement(search, splitText(",", csvString))){
            return true;
        }
        return false;
    }
    
    protected boolean containsAnyCsv(String csvString, String searchCsv) {
        if(equalsIgnoreCaseSafe(csvString, searchCsv)) {
            return true;
        }
        
        String[] csvArray = splitText(",", csvString);
        String[] searchArray = splitText(",", searchCsv);
        for(String item: csvArray) {
            if(containsObject(item, searchArray)) {
                return true;
            }
        }
        return false;
    }
    
	public boolean containsObject(Object element, Object[] array) {
	     return containsElement(element, array);
	}
	
    public boolean containsElement(Object element, Object[] array) {
    	if(array==null){
    		return false;
    	}
        int length = array.length;
        int index = -1;
        for (int i = 0; i < length; i++) {
            if (array[i].equals(element)) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            return true;
        } else {
            return false;
        }
    }
    
    public int indexOfObject(Object[] array, Object element) {
    	if(array==null){
    		return -1;
    	}
        int length = array.length;
        int index = -1;
        for (int i = 0; i < length; i++) {
            if (array[i].equals(element)) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    public int indexOfInt(int[] array, int element) {
    	if(array==null){
    		return -1;
    	}
        int length = array.length;
        int index = -1;
        for (int i = 0; i < length; i++) {
            if (array[i]==(element)) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    protected String intToBoolString(int value){
        if(value==1){
            return "true";
        } else {
            return "false";
        }
    }
    
    protected String booleanToString(boolean value) {
        if(value) {
            return "true";
        }
        return "false";
    }
    /**
     * Removes all non(0-9) characters.
     * @param input
     * @return scrubed string with only 0 to 9 digits
     */
    protected String digitsOnly(String input){
        return input.replaceAll("[^0-9]+", "");
    }
    
    /**
     *  Removes all non(0-9, dot or E/e) characters.
     * @param input
     * @return scrubed string with only 0 to 9, dot or E/e
     */
    protected String numericChars(String input){
    	if(input == null){
    		return input;
    	}
    	if(input.isEmpty()){
    		return input;
    	}
        return input.replaceAll("[^0-9.Ee]+", "");
    }
    
    
    /**
     *  Removes all non(0-9, dot, E/e or minus) characters.
     * @param input
     * @return scrubed string with only 0 to 9, dot, E/e or minus
     */
   protected String numericSigned(String input){
	   if(input == null){
	    		return input;
	    	}
	    	if(input.isEmpty()){
	    		return input;
	    	}
        return input.replaceAll("[^0-9.Ee-]+", "");
    }
    
    /**
     * Parses User-Agent
     * @param request
     * @return User Agent Value
     */
    protected String getUserAgent(HttpServletRequest request) {
        return request.getHeader("User-Agent");
    }
    
    /**
     * Parses User-Agent to create a simple(safe) browser string
     * @param request
     * @return Browser Value
     */
    protected String getBrowserInfo(HttpServletRequest request) {
        String OpSys = "";
        String Browser = "";
        String ua = request.getHeader("User-Agent");
        String uaShort = ua.toLowerCase();

        if (uaShort.indexOf("windows") >= 0) {
            OpSys = "Windows";
        } else if (uaShort.indexOf("mac") >= 0) {
            OpSys = "Mac";
        } else if (uaShort.indexOf("x11") >= 0) {
            OpSys = "Unix";
        } else if (uaShort.indexOf("android") >= 0) {
            OpSys = "Android";
        } else if (uaShort.indexOf("iphone") >= 0) {
            OpSys = "IPhone";
        } else if (uaShort.indexOf("blackberry") >= 0) {
            OpSys = "BlackBerry";
        } else {
            OpSys = "Unknown: " + ua;
        }

        if (uaShort.contains("msie")) {
            String substring = ua.substring(ua.indexOf("MSIE")).split(";")[0];
            Browser = substring.split(" ")[0].replace("MSIE", "IE") + "-" + substring.split(" ")[1];
        } else if (uaShort.contains("safari") && uaShort.contains("version")) {
            Browser = (ua.substring(ua.indexOf("Safari")).split(" ")[0]).split("/")[0] + "-" + (ua.substring(ua.indexOf("Version")).split(" ")[0]).split("/")[1];
        } else if (uaShort.contains("opr") || uaShort.contains("opera")) {
            if (uaShort.contains("opera")) {

                Browser = (ua.substring(ua.indexOf("Opera")).split(" ")[0]).split("/")[0] + "-" + (ua.substring(ua.indexOf("Version")).split(" ")[0]).split("/")[1];
            } else if (uaShort.contains("opr")) {

                Browser = ((ua.substring(ua.indexOf("OPR")).split(" ")[0]).replace("/", "-")).replace("OPR", "Opera");
            }

        } else if (uaShort.contains("chrome")) {
            Browser = (ua.substring(ua.indexOf("Chrome")).split(" ")[0]).replace("/", "-");
        } else if ((uaShort.indexOf("mozilla/7.0") > -1) || (uaShort.indexOf("netscape6") != -1) || (uaShort.indexOf("mozilla/4.7") != -1) || (uaShort.indexOf("mozilla/4.78") != -1) || (uaShort.indexOf("mozilla/4.08") != -1) || (uaShort.indexOf("mozilla/3") != -1)) {
            Browser = "Netscape-?";

        } else if (uaShort.contains("firefox")) {
            Browser = (ua.substring(ua.indexOf("Firefox")).split(" ")[0]).replace("/", "-");
        } else if (uaShort.contains("rv")) {
            Browser = "IE";
        } else {
            Browser = "Browser ";
        }

        return Browser + " " + OpSys;
    }
    
    /**
     * Generates user fingerprint based on IP address and user agent string
     * @param request
     * @return fingerprint
     */
    protected String buildFingerprint(HttpServletRequest request, UserSession userSession) {
        String userAgent = request.getHeader("User-Agent");
        String host = request.getHeader("host");
        String lang = "";
        String clientIp = request.getRemoteAddr();
        userSession.ipAddress = clientIp;
        if (host.equalsIgnoreCase(clientIp)) {
            host = "";
        }
        return md5Hex(userSession.deviceType + userAgent + host + lang + truncateIp(clientIp));
    }
    
    /**
     * Truncates IP address 
     * @param ip
     * @return truncated ip
     */
    protected String truncateIp(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length == 4) {
            return parts[0] + "." + parts[1] + "." + parts[2];
        }
        if (parts.length == 1) {
            String[] v6Parts = ip.split("\\:");
            if (v6Parts.length == 8) {
                return v6Parts[0] + ":" + v6Parts[1] + ":" + v6Parts[2] + ":" + v6Parts[3] + ":" + v6Parts[4] + ":" + v6Parts[5];
            }
        }
        return ip.substring(0, 6);
    }
    
    /**
     * Sanitizes string using Jsoup relaxed whitelisting plus div, span and
     * style attributes
     * @param input
     * @return 
     */
    protected String sanitizeRichHtml(String input){
        Whitelist safeList = Whitelist.relaxed();
        safeList.addTags("div");
        safeList.addTags("span");
        safeList.addAttributes(":all", "style");
        String cleaned; 
        Document parsed = Jsoup.parse(Jsoup.clean(urlDecode(input), safeList));
        if(parsed.getElementsByTag("body").isEmpty()) {
            cleaned = parsed.outerHtml();
        } else {
            cleaned = parsed.getElementsByTag("body").html();
        }
        return cleaned;
    }
    
    /**
     * Sanitizes string using Jsoup whitelisting. Only allows br, b and em tags
     * @param input
     * @return 
     */    
    protected String sanitizeSimpleHtml(String input){
        Whitelist safeList = new Whitelist();
        safeList.addTags("br");
        safeList.addTags("b");
        safeList.addTags("em");
        String cleaned; 
        Document parsed = Jsoup.parse(Jsoup.clean(input, safeList));
        if(parsed.getElementsByTag("body").isEmpty()) {
            cleaned = parsed.outerHtml();
        } else {
            cleaned = parsed.getElementsByTag("body").html();
        }
        return cleaned;
    }
    
    /**
     * Returns resulting text from Transformed pair. Utilizes
     * javax.xml.transform
     *
     * @param sourceXml
     * @param xslFilePath
     * @return
     */
    public String transformXml(String sourceXml, String xslFilePath) {
        String out = "";
        //Initialize Document Builder Factory
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Keep external entities and DTDs out of the parsed source
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilderFactory.setExpandEntityReferences(false);
            File stylesheet = new File(xslFilePath);
            InputStream xmlSourceStream = new ByteArrayInputStream(sourceXml.getBytes());
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            org.w3c.dom.Document document = builder.parse(xmlSourceStream);
            StreamSource stylesource = new StreamSource(stylesheet);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer(stylesource);
            DOMSource source = new DOMSource(document);
            ByteArrayOutputStream retStream = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(retStream);
            transformer.transform(source, result);
            out = retStream.toString();
        } catch (TransformerConfigurationException e) {
            System.out.println("\n** Transformer Factory error");
            System.out.println("   " + e.getMessage());

            Throwable x = e;
            if (e.getException() != null) {
                x = e.getException();
            }
            x.printStackTrace();
        } catch (TransformerException e) {
            // Error generated during transformation
            System.out.println("\n** Transformation error");
            System.out.println("   " + e.getMessage());
            Throwable x = e;
            if (e.getException() != null) {
                x = e.getException();
            }
            x.printStackTrace();

        } catch (SAXException e) {
            // Parse error occurred while parsing XML
            Exception x = e;
            if (e.getException() != null) {
                x = e.getException();
            }
            x.printStackTrace();
        } catch (ParserConfigurationException e) {
            // Parser with specified options cannot be built
            e.printStackTrace();
        } catch (IOException e) {
            // IOException while parsing XML stream
            e.printStackTrace();
        }
        return out;
    }

 /**
 * Resize Image to fit a 200 by 200 box
 * @param fileHandle
 */
public void resizeImageDefault(File fileHandle) {
    resizeImage(fileHandle, 200, 200);
}

/**
 * Resizes File-Image to fit the given width keeping the aspect ratio and
 * writes it back as png
 * @param fileHandle
 * @param scalableWidth
 * @param scalableHeight
 */
public void resizeImage(File fileHandle, int scalableWidth, int scalableHeight) {        
	try{
		BufferedImage scaledImg = Scalr.resize(ImageIO.read(fileHandle), 
			Method.SPEED, 
			Mode.FIT_TO_WIDTH,
			scalableWidth, scalableHeight,
			Scalr.OP_ANTIALIAS
			); 
		ImageIO.write(scaledImg, "png", fileHandle);
	} catch (Throwable e) {
		throw rethrow(e);
    
	}
}
protected boolean isOnline(UserSession userSession) {
    return checkUrlCached("http://www.google.com", userSession);
}
protected boolean checkUrlCached(String urlString, UserSession userSession){
    try{
        String lastPinged = userSession.getSetting("LastPinged");
        if(isNotBlank(lastPinged)){
            long lastMilis = parseLongSafe(lastPinged);
            long thirtySecsBefore = new Date().getTime()-(30 * 1000);
            if(lastMilis>thirtySecsBefore){
                 return parseBooleanSafe(userSession.getSetting("LastPingedStatus"));
            }
        }

     boolean isOnline =  checkUrlReachable(urlString, 1000, false);
     if(!isOnline){
      isOnline =  checkUrlReachable(urlString, 1000, false);
     }
     userSession.settings.put("LastPinged", new Date().getTime() + "");
     userSession.settings.put("LastPingedStatus", isOnline+ "");
    return isOnline;
} catch(Exception e){
       return false;
    }
}

protected boolean checkUrlReachable(String urlString, int timeout, boolean verbose) {
 try {
	 boolean exists = false;
	 try{
     URL url = new java.net.URL(urlString);
     HttpURLConnection connection = (HttpURLConnection) url.openConnection();
     connection.setConnectTimeout(timeout);
     connection.setRequestMethod("HEAD");
     int responseCode = connection.getResponseCode();
     if (responseCode >= 200) {
       exists = true;
     }
	}catch(Exception e){
		if(verbose) {
			throw e;
		}
	}
	return exists;
  } catch (Throwable e) {
        throw rethrow(e);
    
    }
}

protected String httpRequest(String urlText, String postdata, File[] files, boolean verbose, boolean throwsException) {
  try {
	String result = "";
   
	try {
      if(verbose) {
    	  System.out.println("Openng:" + urlText);
      }
	  URL url = new URL(urlText);
      HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
      
      if(postdata!=null || (files!=null && files.length>0)) {
	      urlconnection.setRequestMethod("POST");
	      urlconnection.setDoOutput(true);
	        
	      if(files == null || files.length ==0) {
	      
	        urlconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	        OutputStreamWriter streamWriter = new OutputStreamWriter(urlconnection.getOutputStream());
	        if(verbose) {
	    	 System.out.println("Writing to output stream:" + postdata);
	         }
	        streamWriter.write(postdata);
	        streamWriter.flush();
	      } else {
           String boundary = Long.toHexString(System.currentTimeMillis()); 
           String CRLF = "\r\n"; 
           urlconnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

           PrintWriter writer = null;
           OutputStream output = urlconnection.getOutputStream();
           try {
               writer = new PrintWriter(new OutputStreamWriter(output,"UTF-8"), false);

                  if(postdata!=null && !postdata.isEmpty()){
	          String [] params = postdata.split("&");
	          for(String param :params) {
	          
            String key = param.split("=")[0];
            String value = param.split("=")[1];
            // Send text field.
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=" + "UTF-8").append(CRLF);
            writer.append(CRLF);
            
            writer.append(value).append(CRLF);
           }
         }
            for(File uploadFile : files){
                

            // Send binary file.
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"binaryFile[]\"; filename=\"" + uploadFile.getName() + "\"").append(CRLF);
            writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(uploadFile.getName())).append(CRLF);
            writer.append("Content-Transfer-Encoding: binary").append(CRLF);
            writer.append(CRLF);
            writer.flush();
            InputStream input = null;
            try {
                input = new FileInputStream(uploadFile);
                byte[] buffer = new byte[1024];
                for (int bytesRead; (bytesRead = input.read(buffer)) > 0;) {
                    output.write(buffer, 0, bytesRead);
                }
                output.flush();
            } finally {
                if (input != null){
                    try { input.close(); } catch (IOException logOrIgnore) {}
                }
            }
            writer.append(CRLF);
           }
           // End of multipart/form-data.
            writer.append("--" + boundary + "--").append(CRLF);
            writer.flush();
        } finally {
            if (writer != null){ writer.close();}
        }
	      }
        
    }
    
      int httpStatus = urlconnection.getResponseCode();
      if (httpStatus == -1) {
	   throw new IOException("Invalid Server Response ");
      }
    if(httpStatus !=404 && httpStatus!=500) {
        BufferedReader reader = null;
	    try {
	      reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
	      String line = reader.readLine();
	      while (line != null) {
	        try {
	          result = result + line + "\n";
	          line = reader.readLine();
	        } catch (Exception e) {
	        }
	      }
	    } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException logOrIgnore) {
                }
            }
        }
    } else {
      throw new IOException("Invalid Server Response: " + httpStatus);
    }
    
  } catch (MalformedURLException me) {
      System.out.println("MalformedURLException: "+ me.getMessage());
      if(verbose){
    me.printStackTrace(System.out);
    }
    if(throwsException) {
    	throw me;
    }
    result = null;
		 
  } catch (IOException ie) {
      System.out.println("IOException:Connecting to Server "+ ie.getMessage());
      if(verbose){
    ie.printStackTrace(System.out);
    }
    if(throwsException) {
    	throw ie;
    }
    result = null;
		 
    }  catch (Exception e){
         System.out.println("Exception:Connecting to Server "+ e.getMessage());
         if(verbose){
        e.printStackTrace(System.out);
        }
        if(throwsException) {
        	throw e;
        }
        result = null;
		
		 
    }
  return result;
  } catch (Throwable e) {
        throw rethrow(e);
    
    }
}

protected String base64Encode(String input) {
	try {
	  return Base64.encodeBase64String(input.getBytes("UTF-8"));	
	
	} catch (Throwable e) {
	    throw rethrow(e);
	
	} 
}

protected String base64EncodeSafe(String input) {
    try{
      return base64Encode(input);
    }catch(Exception e){
        return input;
    }
}

protected String base64Decode(String encoded) {
	
	try {
		return new String(Base64.decodeBase64(encoded), "UTF-8");
	} catch (Throwable e) {
	    throw rethrow(e);
	
	}
}

public boolean sendEmail(UserSession userSession, int emailSetting, String to, String subject, String message, String attachment, boolean throwsException) { 
       return sendEmailFull(userSession,emailSetting, to,  subject,  message,  new String [] {attachment},  throwsException,  false,null); 
}

public boolean sendEmailFull(UserSession userSession, int emailSetting, String to, String subject, String message, String [] attachments, boolean throwsException, boolean verbose, PrintWriter out) {
        try {
            boolean result = true;

            if (to == null || to.trim().isEmpty()) {
                return result;
            }

            if (subject == null || subject.trim().isEmpty()) {
                return result;
            }

            if (message == null || message.trim().isEmpty()) {
                return result;
            }

            try {
                MailSender mailSender = new MailSender();
                if (verbose) {
                    mailSender.debug = true;
                    mailSender.debugOut = new PrintStream(new WriterOutputStream(out));
                }
                if (userSession.mailServerId() > 0) {
                    mailSender.loadServer(userSession.mailServerId());
                } else {
                    mailSender.setHost(userSession.mailHost());
                    mailSender.setPort(userSession.getMailPort());
                    mailSender.setUsername(userSession.getMailUserName());
                    mailSender.setPassword(userSession.getMailPassword());
                    mailSender.addCc(userSession.ccDefault());
                    mailSender.setSsl(userSession.mailAuthFlag() == 1);
                    mailSender.setAuth(true);
                }

                if (emailSetting == 0) {
                    mailSender.setFromAddress(userSession.senderAddress());
                    mailSender.setFromName(userSession.senderName());
                    mailSender.setFromDisplay(userSession.companyName() + "<" + userSession.senderAddress() + ">");
                } else {
                    mailSender.setFromAddress(userSession.altSenderAddress());
                    mailSender.setFromName(userSession.altSenderName());
                    mailSender.setFromDisplay("<" + userSession.altSenderAddress() + ">");
                }
                mailSender.addHeader("X-Mailer", appName + " " + version + "." + buildNumber);
                mailSender.setSubject(subject);
                mailSender.setBody(message);
                if(attachments != null && attachments.length > 0) { //the files to attach (uploads, the PDF of a transaction)
                	for(String attachment:attachments) {
                		if(attachment != null) {
                			mailSender.addAttachment(attachment);
                		}
                	}
                }

                result = mailSender.testConnection();                
                if (!result) {
                	if(throwsException) {
                	throw new Exception("No Internet Connection or Mail Server not reachable or Mail Login Credentials invalid <br/>" + mailSender.lastError);
                	}
                	return result;
                	
                }
                String[] toArray = to.split(",");
                mailSender.addTo(toArray[0]);
                result = mailSender.send();
                if (!result) {
                	System.out.println(mailSender.lastError);
                }
                if (toArray.length > 1) {
                	if(result) {
                		for(int j = 1;j<toArray.length;j++) {
                			mailSender.addTo(toArray[j]);
                			mailSender.send();
                		}
                }
            }
            } catch (Exception e) {
            	if(throwsException){
            		throw e;
            	}
            }
            return result;
       
    } catch (Throwable e) {
        throw rethrow(e);
    
    }
}

protected void emailCustomerTransaction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn,
														UserSession userSession, String to, String subject, String page, String parameters){
	try{
			if(userSession.emailEnabled() !=1 || userSession.getIntSetting("EmailCustomerTransaction") != 1 || !MailSender.isValidEmail(to)) {
				return;
			}
			String [] params = parameters.split("&");
			for(String param:params) {
				String [] nv = param.split("=");
				request.setAttribute(nv[0], nv[1]);
			}
			request.setAttribute("NoPing","1");
			request.setAttribute("To",to);
			request.setAttribute("Subject",subject);
			request.setAttribute("path", page);
			request.setAttribute("sendit", "false");
			includePage(request,new ResponseWrapper(response), conn, "/Sales_PrintersPDF.jsp");
			String  pdfPath = request.getAttribute("pdfpath").toString();
			submitBackground(new EmailTask(this,userSession,to,subject,pdfPath));
		}catch(Exception e){
			
		}
	
}	


protected void smsCustomerTransaction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn,
														UserSession userSession, String to, String message){
  try{
			if(userSession.smsEnabled() !=1 || userSession.getIntSetting("SMSCustomerTransaction") != 1 || !hasValue(to)) {
				return;
			}
			submitBackground(new SmsTask(this,userSession,to,message));
		}catch(Exception e){
			
		}
	
}

public boolean sendSms(UserSession userSession, String to, String sender, String message){
	
	return sendSmsOne(userSession, to,  sender,  message,  false,  false, null); 
}

public boolean sendSmsMultiple(UserSession userSession, String[] toArray, String sender, String message, boolean throwsException, boolean verbose, PrintWriter out){
	boolean result = true;
		if(userSession.getIntSetting("SMSMultiple") == 0) {
			for(String to :toArray) {
				result = sendSmsOne(userSession, to,  sender,  message,  throwsException,  verbose, out);
				if(result == false) {
					return result;
				}
			}
		} else {
			int limit = 200;
		    if(limit > toArray.length) {
		    	limit = toArray.length;
		    }
		    for(int i=0;i<toArray.length;i=i+limit) {
		    	StringBuilder buffer = new StringBuilder();
		    	for(int j=i;j<i+limit && j<toArray.length;j++) {
		    		if(buffer.length()==0) {
		    		buffer.append(toArray[j]);
		    		} else {
		    		buffer.append(",");	
		    		buffer.append(toArray[j]);
		    		}
		    	}
		        result = sendSmsOne(userSession, buffer.toString(),  sender,  message,  throwsException,  verbose, out);
			if(result == false) {
				return result;
			}		    
		    }
			
		}
		return result;
}


public boolean sendSmsOne(UserSession userSession, String to, String sender, String message, boolean throwsException, boolean verbose, PrintWriter out) {
        try {
            boolean result = false;

            if (to == null || to.trim().isEmpty()) {
                return result;
            }

            if (sender == null || sender.trim().isEmpty()) {
                return result;
            }

            if (message == null || message.trim().isEmpty()) {
                return result;
            }
            if(userSession.getIntSetting("SMSEnabled") == 0) {
            	if(throwsException){
            		throw new Exception("SMS sending not enabled");
            	}
            	return false;
            }
            
            if(userSession.getSetting("SMSAPIURL").isEmpty()) {
            	if(throwsException) {
                	throw new Exception("SMS API NOT PROVIDED");
                }
            	return false;
            }

            try {
            	String [] urlParts = userSession.getSetting("SMSAPIURL").split("\\?");
            	String url = urlParts[0];
            	if(urlParts.length >1){
            		String postString = urlParts[1];
            		if(verbose){
            			writeText(out, url+"?" + postString +"\n");
            		}
            		postString = postString.replace("[MOBILE]", urlEncode(to)).replace("[SENDER]", urlEncode(sender)).replace("[MESSAGE]", urlEncode(message));
            		if(verbose){
            			writeText(out, url+"?" + postString +"\n");
            		}
            		String data = httpRequest(url, postString, null, verbose, throwsException);
            		if(verbose){
            			writeText(out,  data +"\n");
            		}
            		
            	}else{
            		
            		url = url.replace("[MOBILE]", urlEncode(to)).replace("[SENDER]", urlEncode(sender)).replace("[MESSAGE]", urlEncode(message));
            		if(verbose){
            			writeText(out,  url +"\n");	
            		}
            		String data = httpRequest(url, null, null, verbose, throwsException);
            		if(verbose){
            			writeText(out,  data +"\n");
            		}
            		
            	}
            	
            	result = true;
            } catch (Exception e) {
            	if(throwsException) {
            		throw e;
            	}
            }
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        
        }
    }

/**
	 * Calculates the depreciation amount of the last of the given periods
	 * using a declining (taskType -1) or increasing balance.
	 * @param taskType -1 for declining balance, otherwise increasing balance
	 * @param costOfAsset The intial cost of the asset
	 * @param salvageValue The salvage (or end) value of the asset
	 * @param usefulLife The assets useful life expectancy
	 * @param period The number of periods to calculate
	 * @param method The balance factor, 1 = single, 2 = double
	 * @return The depreciation for the last period
	 */
	public double depreciationSchedule( int taskType, double costOfAsset, double salvageValue, int usefulLife, int period, int method) {
		return depreciationSchedule(taskType, costOfAsset, salvageValue, usefulLife, period, method, false);
	}

	// total: the depreciation of all the periods, else that of the last one
	private double depreciationSchedule( int taskType, double costOfAsset, double salvageValue, int usefulLife, int period, int method, boolean total) {
	 	
		double depreciationAmount = 0;
	 	double counter = 0;
	 	double totalDepreciationValue = 0;

		if(taskType == -1) {
			for(; period > counter; counter += 1.0) {
				depreciationAmount = method * costOfAsset / usefulLife;
				if(costOfAsset - depreciationAmount < salvageValue) {
					depreciationAmount = costOfAsset - salvageValue;
				}
				if(depreciationAmount < 0) {
					depreciationAmount = 0;
				}
				costOfAsset -= depreciationAmount;
				totalDepreciationValue += depreciationAmount;
			}
		}
		else {
			for(; period > counter; counter += 1.0) {
				depreciationAmount = method * ((salvageValue - costOfAsset) / usefulLife);
				if(costOfAsset + depreciationAmount > salvageValue) {
					depreciationAmount = salvageValue - costOfAsset;
				}
				costOfAsset += depreciationAmount;
				totalDepreciationValue += depreciationAmount;
			}
		}
		return total ? totalDepreciationValue : depreciationAmount;
	}
		
	 /**
	 * Straight-Line Depreciation Function - 
	 * Equation: depreciation = (costOfAsset - salvageValue) / usefulLife
	 * @param costOfAsset The intial cost of the asset
	 * @param salvageValue The salvage (tax) value of the asset
	 * @param usefulLife The assets useful life expectancy
	 * @return The computed value as double
	 */
		
		public double straightLineDepreciation(double costOfAsset, double salvageValue, int usefulLife) {
			return (costOfAsset - salvageValue) / usefulLife;
		}
		
		 /**
	 * Straight-Line Appreciation Function - 
	 * Equation: appreciation = (costOfAssetEnd - costOfAsset) / usefulLife
	 * @param costOfAsset The intial cost of the asset
	 * @param costOfAssetEnd The end value of the asset
	 * @param usefulLife The assets useful life expectancy
	 * @return The appreciation in the value as double
	 */

		public double straightLineAppreciation(double costOfAsset, double costOfAssetEnd, int usefulLife) {
			return (costOfAssetEnd - costOfAsset) / usefulLife;
		}
		
			 

	/**
	 * The Sum-Of-Years Depreciation Function - 
	 * Equation: SYD = (costOfAsset - salvageValue) * (usefulLife -  period +1) * 2  / (usefulLife * (1+usefulLife))
	 * @param costOfAsset
	 * @param salvageValue
	 * @param usefulLife
	 * @param period The period starting from 1
	 * @return The computed value as double
	 */

	public double sumOfYearsDepreciation(double costOfAsset, double salvageValue, int usefulLife, int period) {
		return ((costOfAsset) - (salvageValue)) * (usefulLife - period+1)  * 2 / (usefulLife * (1 + usefulLife));
	}
		
		
 	/**
	 * The Main Depreciation Function - 
	 * Computes the value of an asset after the given period using the
	 * selected method.
	 * @param isMinusOnePeriod 0 returns the cost unchanged, -1 clamps the result at costEnd
	 * @param typeOfDepreciation The method, 0=SLN, 1=DB, 2=DDB, 3=SYD, 4=SLA, 5=DIB, -1 returns the cost unchanged
	 * @param costOfAsset The start value
	 * @param costEnd The salvage or end value
	 * @param lifeSpan The life span in periods
	 * @param period The period starting from 1
	 * @return The computed value as double
	 */
	public double depreciationValue(int isMinusOnePeriod, int typeOfDepreciation, double costOfAsset, double costEnd, int lifeSpan, int period) {
		
		if(isMinusOnePeriod == 0 || typeOfDepreciation == -1) {
			return costOfAsset;
		}	
		
		double depreciationValue = costEnd;
		
		switch (typeOfDepreciation) {

			case 0:
				depreciationValue = costOfAsset - (straightLineDepreciation(costOfAsset, costEnd, lifeSpan) * period) ; 
				break;
			case 1:
				depreciationValue = costOfAsset - depreciationSchedule(-1, costOfAsset, costEnd, lifeSpan, period, 1, true) ;
				break;
			case 2:
				depreciationValue = costOfAsset - depreciationSchedule(-1, costOfAsset, costEnd, lifeSpan, period, 2, true) ;
				break;
			case 3:
				depreciationValue = costOfAsset - sumOfYearsDepreciation(costOfAsset, costEnd, lifeSpan, period ) ;
				break;
			case 4:
				depreciationValue = costOfAsset + (straightLineAppreciation(costOfAsset, costEnd, lifeSpan ) * period) ;
				break;
			case 5:
				depreciationValue = costOfAsset + depreciationSchedule(1, costOfAsset, costEnd, lifeSpan, period, 2 ) ;
				break;
			default:
				break;
        }
			if(isMinusOnePeriod == -1 && depreciationValue < costEnd) {
				depreciationValue = costEnd;
			}
			
			
			
		return depreciationValue;
		}		
	

	
	 /**
	 * Utility function to get the full name of depreciation method 
	 * @param method
	 * @param strict If true then name is the longer or full, else shortform
	 * @return name of depreciation method
	 */
	public String depreciationName(int method, boolean strict) {
		switch(method) {
			case	0: return (strict ? "SLN(Straight Line Depreciation)" : "SLN");
			case	1: return (strict ? "DB (Fixed Declining Balance)" : "DB");
			case	2: return (strict ? "DDB (Double Declining Balance)" : "DDB");
			case	3: return (strict ?  "SYD (Sum-of-years Digits Depreciation)" : "SYD");
			case	4: return (strict ?  "SLA(Straight Line Appreciation)" : "SLA");
			case	5: return (strict ?  "DIB (Double Increasing Balance)" : "DIB");
			default  : return ("");
		}
	}

	/**
	 * Converts html to a pdf file in the tmp folder.
	 * @param html The html content
	 * @param fileName The base name of the generated file
	 * @param userSession
	 * @return The path of the pdf or null on error
	 */
	public String createPdf(String html, String fileName, UserSession userSession) {
		try {
			String basePath = getRealPath(getServletContext(), "tmp/") + "/" + fileName + "_" + Math.round(Math.random() * 1E06);
			String xhtmlPath = basePath + ".xhtml";
			String pdfPath = basePath + ".pdf";
			File pdfFile = new File(pdfPath);
			PrintWriter writer = new PrintWriter(new File(xhtmlPath));
			writeText(writer, "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"  \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
			writeText(writer, html);
			writer.close();
			OutputStream stream = new FileOutputStream(pdfFile);
			try {
			HtmlCleaner cleaner = new HtmlCleaner();
			CleanerProperties properties = cleaner.getProperties();
			properties.setUseCdataForScriptAndStyle(true);
			properties.setRecognizeUnicodeChars(true);
			properties.setUseEmptyElementTags(true);
			properties.setAdvancedXmlEscape(true);
			properties.setTranslateSpecialEntities(true);
			properties.setBooleanAttributeValues("empty");
			properties.setOmitComments(true);
			TagNode node = cleaner.clean(readFileText(xhtmlPath));
			new PrettyXmlSerializer(properties).writeXmlToFile(node, xhtmlPath);
			PdfBuilder renderer = new PdfBuilder();
			renderer.setHtml(readFileText(xhtmlPath));
			renderer.layout();
			renderer.writePdf(stream);
			renderer.finish();
			} catch (Exception e) {
				stream.close();
				pdfFile.delete();
				throw e;
			} finally {
				stream.close();
				new File(xhtmlPath).delete();
			}
			return pdfFile.getPath();
		} catch (Exception e) {
			printException(e, userSession);
			return null;
		}
	}

	/**
	 * Input attributes that block autocomplete, paste, drop, drag and copy.
	 */
	public String noCopyAttributes() {
		return " autocomplete=\"off\" onpaste=\"return false\" ondrop=\"return false\" ondrag=\"return false\" oncopy=\"return false\" ";
	}

	/**
	 * Deletes a file or a folder with all its contents.
	 * @param file
	 * @return true if deleted
	 */
	public static boolean deleteRecursive(File file) {
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				if (!deleteRecursive(new File(file, children[i]))) {
					return false;
				}
			}
		}
		boolean deleted = false;
		try {
			deleted = file.delete();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return deleted;
	}

	/**
	 * Writes comma separated data to an Excel workbook on a single sheet.
	 * @param filePath The workbook file path
	 * @param csvData The csv content
	 */
	public void csvToExcel(String filePath, String csvData) {
		try {
			WritableWorkbook workbook = Workbook.createWorkbook(new File(filePath));
			CsvReader reader = new CsvReader(new StringReader(csvData), ',');
			WritableSheet sheet = workbook.createSheet("Sheet1", 0);
			int row = -1;
			while (reader.readRecord()) {
				row++;
				String[] values = reader.getValues();
				int length = values.length;
				for (int col = 0; col < length; col++) {
					sheet.addCell(new Label(col, row, values[col]));
				}
			}
			reader.close();
			workbook.write();
			workbook.close();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Adds an amount to the daily balance of a location and currency, creating
	 * the day's row from the previous day when missing.
	 * @param request
	 * @param response
	 * @param conn
	 * @param userSession
	 * @param sign 1 to add, -1 to subtract
	 * @param amount
	 * @param currency
	 * @param date The date in yyyy-MM-dd
	 * @param locationId
	 */
	protected void updateDailyBalance(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn,
			UserSession userSession, int sign, double amount, int currency, String date, int locationId) {
		try {
			if (!userSession.dailyBalanceEnabled()) {
				return;
			}
			if (amount == 0.0) {
				return;
			}
			int notPast = !DateUtil.isBefore(date, today()) ? 1 : 0;
			String safeDate = date == null ? null : formatDate(date);
			QueryResult existing = conn.query("select * from  `daily_bbf`  where `LocationID`=" + locationId + " and `Date` ='" + safeDate
					+ "' and `Currency`='" + currency + "'");
			if (existing.rowCount() <= 0 && conn.execute(
					"insert into `daily_bbf` ( `LocationID` , `Date` , `Currency`, `BBF`, `BCD`) select   "
					+ locationId + " ," + " '" + safeDate + "' ," + " '" + currency + "'," + " `BCD`," + " `BCD`"
					+ " from  `daily_bbf` " + " where `LocationID`=" + locationId + " and `Date` <'" + safeDate
					+ "' and `Currency`='" + currency + "' " + "order by `Date` desc limit 1") <= 0) {
				conn.execute("insert into `daily_bbf` set  `LocationID`=" + locationId + "" + " ,`Date` ='" + safeDate + "'"
						+ " ,`Currency` ='" + currency + "'");
			}
			existing.close();
			conn.execute("update `daily_bbf` set `BCD`=`BCD`+(" + sign + "*" + amount + ")" + " where `LocationID`="
					+ locationId + " and `Date` ='" + safeDate + "' and `Currency`='" + currency + "'");
			if (notPast == 0) {
				conn.execute("update `daily_bbf` set `BBF`=`BBF`+(" + sign + "*" + amount + "),`BCD`=`BCD`+(" + sign + "*"
						+ amount + ")" + " where `LocationID`=" + locationId + " and `Date` > '" + safeDate
						+ "' and `Currency`='" + currency + "'");
			}
		} catch (Exception e) {
			printExceptionAlways(e, userSession);
		}
	}

	/**
	 * Zips the files of a folder into a zip file.
	 * @param sourceDir The folder to zip
	 * @param zipPath The zip file to create
	 * @return true on success
	 */
	public boolean zipDirectory(String sourceDir, String zipPath) {
		try {
			File folder = new File(sourceDir);
			File zipFile = new File(zipPath);
			try (ZipOutputStream stream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
			byte[] buffer = new byte[1000];
			String[] names = folder.list();
			for (int i = 0; i < names.length; i++) {
				try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(folder.getPath() + "/" + names[i]),
						1000)) {
				stream.putNextEntry(new ZipEntry(names[i]));
				int read;
				while ((read = input.read(buffer, 0, 1000)) != -1) {
					stream.write(buffer, 0, read);
				}
				stream.closeEntry();
				}
			}
			stream.flush();
			stream.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Lists all files below a folder.
	 * @param path
	 * @return the files found
	 */
	public static List<File> listFilesRecursive(String path) {
		ArrayList<File> list = new ArrayList<>();
		try {
			Files.walkFileTree(Paths.get(path), new FileCollector(list));
		} catch (IOException e) {
		}
		return list;
	}

	public String getRealPath(ServletContext context, String path) {
		return context.getRealPath("/" + path);
	}

	/**
	 * Redirects System.out and System.err to the System.out file once.
	 */
	public void redirectOutput() {
		if (started) {
			return;
		}
		File file = new File(getRealPath(getServletContext(), "System.out"));
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream stream = new FileOutputStream(file, true);
			System.setOut(new PrintStream(stream, true));
			System.setErr(new PrintStream(stream, true));
			System.out.println("START:" + nowTimestampMs());
			started = true;
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Maps a length to a display width in steps from 130 to 500.
	 * @param length
	 * @return the width
	 */
	public int widthForLength(int length) {
		int width = 130;
		if (length > 75) {
			width = 150;
		}
		if (length > 130) {
			width = 170;
		}
		if (length > 150) {
			width = 180;
		}
		if (length > 190) {
			width = 200;
		}
		if (length > 270) {
			width = 220;
		}
		if (length > 360) {
			width = 240;
		}
		if (length > 420) {
			width = 260;
		}
		if (length > 450) {
			width = 300;
		}
		if (length > 600) {
			width = 400;
		}
		if (length > 800) {
			width = 450;
		}
		if (length > 1000) {
			width = 500;
		}
		return width;
	}

	public void submitBackground(Runnable runnable) {
		((ExecutorService) getServletContext().getAttribute("BGTASK_EXECUTOR")).submit(runnable);
	}


protected String getPrintAuthKey(UserSession userSession) {
    
    if(userSession.settings.containsKey("coyprintauthkey")){
    	return userSession.getSetting("coyprintauthkey");
    } else {
    	String authkey = substringRange(digitsOnly(md5Hex(userSession.getSetting("Keytimestamp") + "printauth")),0,10);
    	userSession.settings.put("coyprintauthkey", authkey);
    	return authkey;
    	
    }

}

/** 
   * Convert a long to english words.
   * 
   * @param value Number to convert.
   * @param type Index of the scale word (thousand, million ...) for this group.
   * @return String representation.
   */
public  String numberToWords(long value, int type)  {
    String buffer = "";
    String separator = "";
    int thousand = (int)Math.round((value / 1000) - 0.5);
    int hundreds = (int)Math.round((value / 100) - 0.5) % 10;
    int lastTwo = (int)Math.round((value % 100) - 0.5);
    int lastTwoRounded = Math.round(value % 100);
   
    if(hundreds > 0){
        
    	buffer = onesWords[hundreds] + " hundred";
        if(lastTwoRounded > 0) {
            buffer+=" and ";
        }    	
    } 
    
    if(lastTwo < 20) {
    	buffer += onesWords[lastTwo];
    } else {	
    	buffer += tensWords[(int)Math.round((lastTwo / 10) - 0.5)] + onesWords[lastTwo % 10];
    	
    }
    
    if (!buffer.isEmpty()) {
      buffer += scaleWords[type];
    }
    
    if (thousand > 0) {
    	
      if (!buffer.isEmpty()) {
    	  separator += ",";
        separator += "";
      }
      buffer = numberToWords(thousand, type + 1) + separator + buffer;
    }
    return buffer;
  }

    public String convertToWords(String value) {
        return numberStringToWords(value, false);
    }

    public String numberStringToWords(String value, boolean fromDecimal)  {
        String numberString = value.trim();
        int sign = 1;
        boolean withZero = false;
        if(numberString.isEmpty()) {
            return "";
        }
		
		 if(fromDecimal) {
			 if(numberString.charAt(0)=='0') {
				 withZero=true;
				 numberString = numberString.substring(1);
			 }
		 } else {
			  if(numberString.charAt(0)=='-') {
					sign *=-1;
					numberString = numberString.substring(1);
			  }
            while(numberString.charAt(0)=='0' && numberString.length()>1) {
				numberString = numberString.substring(1);
            }	
		 }
		 
		 long value_long= parseLongSafe(numberString);
		return value_long > 0 ? ((sign < 0 ? "minus" : "" ) +  (withZero==true ? "zero " : "") +  (numberToWords(value_long, 0)) + "") : "zero";
	}
    
    public String decimalToWords(String input) {
        input = input.trim();
       
         try {
               
		String[] parts = input.split("\\.");
                    
                if(parts.length == 2) {
                    long fractionals = parseLongSafe(parts[1]);
                    if(fractionals > 0){
                        return  convertToWords(parts[0])+" point " + numberStringToWords(parts[1],true);
                    } else {
                       return  convertToWords(parts[0]);
                    } 
                } else {
                    return convertToWords(parts[0]); 
                }
               
		
	} catch (Exception e) {
        e.printStackTrace(System.out);
		return "";
	}
}

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // ---- Names the pages call for the methods above: one-line delegates, sorted by the method they stand for ----
    public String getParameter(HttpServletRequest a, String b) { return getParam(a, b); }
    public String[] getParameterValues(HttpServletRequest a, String b) { return getParamValues(a, b); }
    public boolean renameFile(String oldfile, String newFile) { return renameFile(new File(oldfile), new File(newFile)); }
    public boolean renameFile(File oldFile, File newFile) { return oldFile.renameTo(newFile); }
    protected boolean deleteFile(File file) { return file.delete(); }
    protected boolean isNumeric(String value) { return value != null && value.trim().matches("-?\\d+(\\.\\d+)?"); }
    protected boolean isNumber(String value) { return isNumeric(value); }
    protected boolean isValidNumber(String value) { return isNumeric(value); }
    protected long timestampPrefix() { return epochMillis(); }
    protected String openReader(String fileName) { return readFileText(fileName); }
    protected String getFormValue(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String getOptionalParam(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String getParamOrEmpty(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String getParamValue(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String getParameterValue(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String getQueryParam(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String getRequestParam(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String getRequestParameter(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String getRequestValue(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String getStringParameter(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String param(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String readParam(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String readParameter(HttpServletRequest a, String b) { return getParameter(a, b); }
    protected String findParameter(HttpServletRequest a, String b) { return getParamRaw(a, b); }
    protected String getCheckboxValue(HttpServletRequest a, String b) { return getParamRaw(a, b); }
    // the Level / Location selects get their <field>_onchange base64-encoded (BaseServlet.writeLevelSelectBody / writeLocationSelectBody)
    protected String getRawParam(HttpServletRequest a, String b) { String v = getParamRaw(a, b); return v != null && b.endsWith("_onchange") ? base64Decode(v) : v; }
    protected String getRawParameter(HttpServletRequest a, String b) { return getParamRaw(a, b); }
    protected String getRawRequestParam(HttpServletRequest a, String b) { return getParamRaw(a, b); }
    protected String getStringParamOrNull(HttpServletRequest a, String b) { return getParamRaw(a, b); }
    protected String getText(HttpServletRequest a, String b) { return getParamRaw(a, b); }
    protected String rawParam(HttpServletRequest a, String b) { return getParamRaw(a, b); }
    protected String rawParameter(HttpServletRequest a, String b) { return getParamRaw(a, b); }
    protected int getFormInt(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected String getIdParam(HttpServletRequest a, String b) { return getParamRaw(a, b); }
    protected int getInt(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int getIntParamValue(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int getIntParameter(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int getIntValue(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int getParamInt(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int getRequestInt(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int getRequestParamInt(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int intParam(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int parseIntParam(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int readInt(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int readIntOrDefault(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected int readIntParam(HttpServletRequest a, String b) { return getIntParam(a, b); }
    protected float paramFloat(HttpServletRequest a, String b) { return getFloatParam(a, b); }
    protected String GetParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String GetQueryParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String GetRawParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String checkParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String fetchParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String formParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getCleanParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getCleanParameter(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getCurrencyParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getEscapedParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getFormParam(HttpServletRequest a, String b) { String v = getParamRaw(a, b); return v == null ? null : encodeHtmlChars(stripNonAscii(v)).trim(); } // HTML-encoded; its callers (the lodgment pages) escape it for the SQL themselves
    protected String getFormString(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getInputParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getNumericParameter(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getParamEscaped(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getParamMultiline(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getParamString(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getParameterOrDefault(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getParameterOrEmpty(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getPathParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getPostString(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getRequestString(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getRequiredParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getSafeParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getSafeParameter(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getString(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getStringParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getTextParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getTextParameter(HttpServletRequest a, String b) { return getFormParam(a, b); } // HTML-encoded; its callers (TodoEdit, CustomQuery) escape it for the SQL themselves
    protected String getTrimmedParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getUrlParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String getValue(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String hasParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String l(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String paramOrNull(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String paramValue(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String parameter(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String postParameter(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String prepareParameter(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String queryParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String readEncodedParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String readRawParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String readSafeParameter(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String readString(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String requiredParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String safeParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String stringParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected String textParam(HttpServletRequest a, String b) { return getHtmlParamRaw(a, b); }
    protected double GetDoubleParam(HttpServletRequest a, String b) { return getAbsDoubleParam(a, b); }
    protected double doubleParam(HttpServletRequest a, String b) { return getAbsDoubleParam(a, b); }
    protected double getDouble(HttpServletRequest a, String b) { return getAbsDoubleParam(a, b); }
    protected double getDoubleParam(HttpServletRequest a, String b) { return getAbsDoubleParam(a, b); }
    protected double getDoubleParameter(HttpServletRequest a, String b) { return getAbsDoubleParam(a, b); }
    protected double getFormDouble(HttpServletRequest a, String b) { return getAbsDoubleParam(a, b); }
    protected double getParamDouble(HttpServletRequest a, String b) { return getAbsDoubleParam(a, b); }
    protected double readDouble(HttpServletRequest a, String b) { return getAbsDoubleParam(a, b); }
    protected String[] getParameterArray(HttpServletRequest a, String b) { return getParameterValues(a, b); }
    protected String[] getParams(HttpServletRequest a, String b) { return getParameterValues(a, b); }
    protected String escapeValue(String a) { return escapeHtmlValue(a); }
    protected String clean(String a) { return escapeHtml(a); }
    protected String escapeAttribute(String a) { return escapeXml(a); } // for a double-quoted attribute, as CountrySelectServlet's own
    protected String prepareHandler(String a) { return escapeAttribute(base64Decode(a)); } // a select's onchange, sent base64-encoded (BaseServlet.writeCurrencySelector)
    protected String escapeText(String a) { return escapeHtml(a); }
    protected String escapeXml(String a) { return a == null ? null : a.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }
    protected String escapeStoredText(String a) { return a == null ? null : escapeXml(a).replaceAll("&amp;(#\\d+|amp|lt|gt|quot|apos);", "&$1;"); } // text that the pages stored HTML-encoded (&#38;, &#34;, a cell's &amp;) or an import stored raw
    protected String sanitize(String a) { return sanitizeHtml(a); }
    protected String escape(String a) { return escapeSql(a); }
    protected String escapeQuery(String a) { return escapeSql(a); }
    protected String quote(String a) { return escapeSql(a); }
    protected String cleanNumber(String a) { return cleanNumeric(a); }
    protected String plainNumber(String a) { return cleanNumeric(a); }
    protected void Write(PrintWriter a, String b) { writeText(a, b); }
    protected void emit(PrintWriter a, String b) { writeText(a, b); }
    protected void g_sPrintLine(PrintWriter a, String b) { writeText(a, b); }
    protected void output(PrintWriter a, String b) { writeText(a, b); }
    protected void print(PrintWriter a, String b) { writeText(a, b); }
    protected void printHtml(PrintWriter a, String b) { writeText(a, b); }
    protected void write(PrintWriter a, String b) { writeText(a, b); }
    protected void writeContent(PrintWriter a, String b) { writeText(a, b); }
    protected void writeHtml(PrintWriter a, String b) { writeText(a, b); }
    protected void writeLine(PrintWriter a, String b) { writeText(a, b); }
    protected void writeOut(PrintWriter a, String b) { writeText(a, b); }
    protected void writeOutput(PrintWriter a, String b) { writeText(a, b); }
    protected void write(PrintWriter a, Object b) { printObject(a, b); }
    protected void writeBuffer(PrintWriter a, Object b) { printObject(a, b); }
    protected void writeBuilder(PrintWriter a, Object b) { printObject(a, b); }
    protected void writeHtml(PrintWriter a, Object b) { printObject(a, b); }
    protected void writeJson(PrintWriter a, Object b) { printObject(a, b); }
    protected void writeOutput(PrintWriter a, Object b) { printObject(a, b); }
    protected void writeReply(PrintWriter a, Object b) { printObject(a, b); }
    protected void writeResponse(PrintWriter a, Object b) { printObject(a, b); }
    protected boolean isNullValue(Object a) { return isNullOrEmpty(a); }
    protected boolean isZeroOrEmpty(Object a) { return isNullOrEmpty(a); }
    protected boolean IsEmpty(String a) { return isBlank(a); }
    protected boolean isEmpty(String a) { return isBlank(a); }
    protected boolean isEmptyValue(String a) { return isBlank(a); }
    protected boolean isValidId(String a) { return isNotBlank(a); }
    protected boolean IsNotEmpty(Object a) { return isNotNull(a); }
    protected boolean hasContent(String a) { return isNotBlank(a); }
    protected boolean hasLocation(String a) { return isNotBlank(a); }
    protected boolean hasText(String a) { return isNotBlank(a); }
    protected boolean isFilled(String a) { return isNotBlank(a); }
    protected boolean isLocationSet(String a) { return isNotBlank(a); }
    protected boolean isNotEmpty(String a) { return isNotBlank(a); }
    protected boolean isSet(String a) { return isNotBlank(a); }
    protected boolean isValid(String a) { return isNotBlank(a); }
    protected boolean notEmpty(String a) { return isNotBlank(a); }
    protected boolean isFlagSet(Object a) { return isPresent(a); }
    protected boolean isSet(Object a) { return isPresent(a); }
    protected String formatAmount(double a) { return formatMoney(a); }
    protected String formatBalance(double a) { return formatMoney(a); }
    protected String formatCount(double a) { return formatMoney(a); }
    protected String formatNumber(double a) { return formatMoney(a); }
    protected String roundAmount(double a) { return formatMoney(a); }
    protected String formatAmount(long a) { return formatLong(a); }
    protected String formatCount(long a) { return formatLong(a); }
    protected String formatNumber(long a) { return formatLong(a); }
    protected String formatWhole(long a) { return formatLong(a); }
    protected String formatPrice(String a) { return formatNumeric(a); }
    protected String formatQuantity(String a) { return formatNumeric(a); }
    protected String formatAmount(double a, int b) { return formatDoubleWithDigits(a, b); }
    protected String formatDecimal(double a, int b) { return formatDoubleWithDigits(a, b); }
    protected String formatDouble(double a, int b) { return formatDoubleWithDigits(a, b); }
    protected String formatMoney(double a, int b) { return formatDoubleWithDigits(a, b); }
    protected String formatNumber(double a, int b) { return formatDoubleWithDigits(a, b); }
    protected String formatTotal(double a, int b) { return formatDoubleWithDigits(a, b); }
    protected String formatAmount(String a, int b) { return formatNumberWithDigits(a, b); }
    protected String formatAmountText(String a, int b) { return formatNumberWithDigits(a, b); }
    protected String formatDecimal(String a, int b) { return formatNumberWithDigits(a, b); }
    protected String formatNumber(String a, int b) { return formatNumberWithDigits(a, b); }
    protected String currentDate(String a) { return formatToday(a); }
    protected String formatNow(String a) { return formatToday(a); }
    protected String formatDatePattern(String a) { return formatToday(a); }
    protected String formatDateTimeInput(String a) { return formatDate(a); }
    protected String getMySqlDate(String a) { return a.matches("\\d+") ? formatEpochDate("Y-m-d", Long.parseLong(a) * 1000) : formatDate(a); } // the calendar sends epoch seconds
    protected String formatDateTime(String a) { return a != null && a.length() == 10 ? formatDate(a) : formatDateTimeString(a); } // a date column alone stays a date
    protected String currentDate() { return today(); }
    protected long getNow() { return epochSeconds(); }
    protected String getToday() { return today(); }
    protected long now() { return epochSeconds(); }
    protected String todayDate() { return today(); }
    protected String todayLabel() { return today(); }
    protected String getDateTimeAmPm() { return nowDateTimeAmPm(); }
    protected String getCurrentDate() { return today(); }
    protected String getTodayDate() { return nowDate(); }
    protected String currentDateTime() { return nowDateTimeDefault(); }
    protected String currentDateTimeString() { return nowDateTimeDefault(); }
    protected String getCurrentDateTime() { return nowDateTimeDefault(); }
    protected String getDateTime() { return nowDateTimeDefault(); }
    protected String getDefaultDate() { return nowDateTimeDefault(); }
    protected long currentTimestamp() { return epochSeconds(); }
    protected long getTimestamp() { return epochSeconds(); }
    protected long timestamp() { return epochSeconds(); }
    protected long uniqueStamp() { return epochSeconds(); }
    protected long getTimestampMillis() { return epochMillis(); }
    protected String quoteDateTime(String a) { return toSqlDateLiteral(a); }
    protected String toDateLiteral(String a) { return a.contains(" ") ? toSqlDateLiteral(a) : toSqlDate(a); } // a field left at its default date has no time
    protected String toDbDateTime(String a) { return toSqlDateLiteral(a); }
    protected String toMySqlDateTime(String a) { return toSqlDateLiteral(a); }
    protected String toSqlDate(String a) { return "'" + formatDate(a) + "'"; }
    protected String toSqlDateTime(String a) { return toSqlDateLiteral(a); }
    protected String toSqlTime(String a) { return toSqlTimeLiteral(a); }
    protected String formatTime(String a) { return formatTimeSeconds(a); }
    protected String reformatDateTime(String a, String b) { return formatDateTimeStr(a, b); }
    protected void addHeader(HttpServletResponse a, String b) { setHeaderLine(a, b); }
    protected void addHeaderLine(HttpServletResponse a, String b) { setHeaderLine(a, b); }
    protected void sendHeader(HttpServletResponse a, String b) { setHeaderLine(a, b); }
    protected void setContentHeader(HttpServletResponse a, String b) { setHeaderLine(a, b); }
    protected void setContentType(HttpServletResponse a, String b) { setHeaderLine(a, b); }
    protected void setHeader(HttpServletResponse a, String b) { setHeaderLine(a, b); }
    protected void writeHeader(HttpServletResponse a, String b) { setHeaderLine(a, b); }
    protected void writeHeaderLine(HttpServletResponse a, String b) { setHeaderLine(a, b); }
    protected String stripChar(String a, char b) { return removeTrailingChar(a, b); }
    protected String stripTrailingChar(String a, char b) { return removeTrailingChar(a, b); }
    protected String stripTrailingComma(String a, char b) { return removeTrailingChar(a, b); }
    protected String trimSeparator(String a, char b) { return removeTrailingChar(a, b); }
    protected String trimTrailing(String a, char b) { return removeTrailingChar(a, b); }
    protected String trimTrailingComma(String a, char b) { return removeTrailingChar(a, b); }
    protected String trimTrailingSeparator(String a, char b) { return removeTrailingChar(a, b); }
    protected String stripLeading(String a, char b) { return removeLeadingChar(a, b); }
    protected String trimValue(String a) { return trimString(a); }
    protected void abort() { stopExecution(); }
    protected void end() { stopExecution(); }
    protected void endPage() { stopExecution(); }
    protected void endRequest() { stopExecution(); }
    protected void endResponse() { stopExecution(); }
    protected void finish() { stopExecution(); }
    protected void finishOutput() { stopExecution(); }
    protected void finishResponse() { stopExecution(); }
    protected void haltProcessing() { stopExecution(); }
    protected void stop() { stopExecution(); }
    protected void stopProcessing() { stopExecution(); }
    protected void terminate() { stopExecution(); }
    protected boolean equalsIgnoreCase(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean equalsString(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean equalsText(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean equalsValue(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean isEqual(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean isSameAs(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean isSameString(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean sameText(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean sameValue(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean textEquals(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean valueEquals(String a, String b) { return equalsIgnoreCaseSafe(a, b); }
    protected boolean equalsValue(int a, String b) { return compareIntToString(a, b); }
    protected boolean isEmpty(Object a) { return isNull(a); }
    protected boolean isEmptyValue(Object a) { return isNull(a); }
    protected boolean isMissing(Object a) { return isNull(a); }
    protected int count(Object[] a) { return arrayLength(a); }
    protected int countColumns(Object[] a) { return arrayLength(a); }
    protected int countDates(Object[] a) { return arrayLength(a); }
    protected int countDays(Object[] a) { return arrayLength(a); }
    protected int countEntries(Object[] a) { return arrayLength(a); }
    protected int countItems(Object[] a) { return arrayLength(a); }
    protected int countOf(Object[] a) { return arrayLength(a); }
    protected int countParts(Object[] a) { return arrayLength(a); }
    protected int countPeriods(Object[] a) { return arrayLength(a); }
    protected int countUniqueDates(Object[] a) { return arrayLength(a); }
    protected int length(Object[] a) { return arrayLength(a); }
    protected int lengthOf(Object[] a) { return arrayLength(a); }
    protected int sizeOf(Object[] a) { return arrayLength(a); }
    protected String toUpper(String a) { return toUpperCaseSafe(a); }
    protected String upper(String a) { return toUpperCaseSafe(a); }
    protected String safeSubstring(String a, int b, int c) { return substringRange(a, b, c); }
    protected int contentLength(String a) { return stringLength(a); }
    protected int lengthOf(String a) { return stringLength(a); }
    protected String replace(String a, String b, String c) { return replaceText(a, b, c); }
    protected static String decode(String a) { return urlDecode(a); }
    protected static String decodeInput(String a) { return urlDecode(a); }
    protected static String decodeList(String a) { return urlDecode(a); }
    /** A page URL as a form action (HttpServletResponse.encodeURL with cookie sessions: as it is; urlEncode made it one %2F-path, answered 400). */
    protected static String encodeUrl(String a) { return a; }
    protected void Abort(String a) { throwError(a); }
    protected void fail(String a) { throwError(a); }
    protected void failTransaction(String a) { throwError(a); }
    protected void handleError(String a) { throwError(a); }
    protected void logDbError(String a) { throwError(a); }
    protected void logSqlError(String a) { throwError(a); }
    protected void raiseError(String a) { throwError(a); }
    protected void recordError(String a) { throwError(a); }
    protected void reportError(String a) { throwError(a); }
    protected void showError(String a) { throwError(a); }
    protected void throwDbError(String a) { throwError(a); }
    protected String[] split(String a, String b) { return splitText(a, b); }
    protected String[] splitValues(String a, String b) { return splitText(a, b); }
    protected String join(String a, String[] b) { return joinStrings(a, b); }
    protected String joinValues(String a, String[] b) { return joinStrings(a, b); }
    protected String readFileAsString(String a) { return readFileText(a); }
    protected void writeTextFile(String a, String b) { writeFileText(a, b); }
    protected String getRequestPath(HttpServletRequest a) { return getRequestUri(a); }
    protected String actionUrl(HttpServletRequest a) { return getFullUrl(a); }
    protected String getPageUrl(HttpServletRequest a) { return getFullUrl(a); }
    protected String buildQueryString(HttpServletRequest a) { return getQueryString(a); }
    protected String queryParameters(HttpServletRequest a) { return getQueryString(a); }
    protected void writeFileContents(PrintWriter a, String b) { writeFileContent(a, b); }
    @lombok.SneakyThrows protected void forward(HttpServletRequest a, HttpServletResponse b, DatabaseConnection c, String d) { includePage(a, b, c, d); }
    @lombok.SneakyThrows protected void forwardTo(HttpServletRequest a, HttpServletResponse b, DatabaseConnection c, String d) { includePage(a, b, c, d); }
    @lombok.SneakyThrows protected void include(HttpServletRequest a, HttpServletResponse b, DatabaseConnection c, String d) { includePage(a, b, c, d); }
    @lombok.SneakyThrows protected void includeGadget(HttpServletRequest a, HttpServletResponse b, DatabaseConnection c, String d) { includePage(a, b, c, d); }
    @lombok.SneakyThrows protected void includeModule(HttpServletRequest a, HttpServletResponse b, DatabaseConnection c, String d) { includePage(a, b, c, d); }
    @lombok.SneakyThrows protected void logRequest(HttpServletRequest a, HttpServletResponse b, DatabaseConnection c, String d) { includePage(a, b, c, d); }
    @lombok.SneakyThrows protected void redirectTo(HttpServletRequest a, HttpServletResponse b, DatabaseConnection c, String d) { includePage(a, b, c, d); }
    @lombok.SneakyThrows protected void forward(HttpServletRequest a, HttpServletResponse b, String c) { forwardPage(a, b, c); }
    @lombok.SneakyThrows protected void forwardTo(HttpServletRequest a, HttpServletResponse b, String c) { forwardPage(a, b, c); }
    @lombok.SneakyThrows protected void redirect(HttpServletRequest a, HttpServletResponse b, String c) { forwardPage(a, b, c); }
    protected int randomNumber() { return randomValue(); }
    protected String hashText(String a) { return hashCodeString(a); }
    protected float parseFloatValue(String a) { return parseFloatSafe(a); }
    protected boolean isChecked(String a) { return parseBooleanSafe(a); }
    protected boolean isEnabled(String a) { return parseBooleanSafe(a); }
    protected boolean isTrue(String a) { return isNotBlank(a); } // a value was given (DBMode 0 = Demo, PL=0)
    protected String boolText(boolean a) { return booleanString(a); }
    protected double parseDoubleValue(String a) { return parseDoubleSafe(a); }
    protected double toDouble(String a) { return parseDoubleSafe(a); }
    protected int getOutputMode(String a) { return parseIntSafe(a); }
    protected int parseMode(String a) { return parseIntSafe(a); }
    protected int parseOutputMode(String a) { return parseIntSafe(a); }
    protected int toInt(String a) { return parseIntSafe(a); }
    protected int toNumber(String a) { return parseIntSafe(a); }
    protected void logError(String a) { logToFile(a); }
    protected void logMessage(String a) { logToFile(a); }
    protected void LogError(UserSession a, Object b) { printDebug(a, b); }
    protected void debug(UserSession a, Object b) { printDebug(a, b); }
    protected void debugLog(UserSession a, Object b) { printDebug(a, b); }
    protected void logError(UserSession a, Object b) { printDebug(a, b); }
    protected void logFailedQuery(UserSession a, Object b) { printDebug(a, b); }
    protected void logMessage(UserSession a, Object b) { printDebug(a, b); }
    protected void logQueryError(UserSession a, Object b) { printDebug(a, b); }
    protected void logSql(UserSession a, Object b) { printDebug(a, b); }
    protected void logStatus(UserSession a, Object b) { printDebug(a, b); }
    protected void logStep(UserSession a, Object b) { printDebug(a, b); }
    protected void reportError(UserSession a, Object b) { printDebug(a, b); }
    protected void rollback(UserSession a, Object b) { printDebug(a, b); }
    protected void logError(Exception a, UserSession b) { printException(a, b); }
    protected void logException(Exception a, UserSession b) { printException(a, b); }
    protected void reportException(Exception a, UserSession b) { printException(a, b); }
    protected String userAgent(HttpServletRequest a) { return getUserAgent(a); }
    protected String getBrowser(HttpServletRequest a) { return getBrowserInfo(a); }
    protected String browserId(HttpServletRequest a, UserSession b) { return buildFingerprint(a, b); }
    protected String getBrowserId(HttpServletRequest a, UserSession b) { return buildFingerprint(a, b); }
    protected String getBrowserInfoSafe(HttpServletRequest a, UserSession b) { return buildFingerprint(a, b); }
    protected String transform(String a, String b) { return transformXml(a, b); }
    protected String transformXslt(String a, String b) { return transformXml(a, b); }
    protected String savePdf(String a, String b, UserSession c) { return createPdf(a, b, c); }
    protected String autoCompleteOff() { return noCopyAttributes(); }
    protected String disableAutocomplete() { return noCopyAttributes(); }
    protected void writeExcel(String a, String b) { csvToExcel(a, b); }
    protected static List<File> listFiles(String a) { return listFilesRecursive(a); }
    protected String resolvePath(ServletContext a, String b) { return getRealPath(a, b); }
    protected String toWords(String a) { return convertToWords(a); }
}
