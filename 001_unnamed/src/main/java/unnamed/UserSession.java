/*
 * Keeps the state one signed-in user works with: identity and access codes, the organization's
 * details, company settings, personal preferences, currencies, staff names and three pending
 * output buffers. The load methods copy QueryResult rows into typed fields. For settings and
 * preferences they also copy each value into the settings map under its column's name, so a value
 * can be read through a getter or through getSetting or getSettingInt. loadSettings has to run
 * before loadCurrencies, because the currency mode and the default currency ID come from it.
 * Access checks compare codes against accessList, which updateAccessLists rebuilds whenever
 * loadUser or removeAccess changes access. The build methods turn this state into client markup,
 * escaping text with jsString and cssValue where they use them, and a long tail of one-line
 * aliases maps other names onto the getters.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

public class UserSession {
    
    /**
     * Client and access-mode flags that callers set directly; no method of this class reads or
     * writes them beyond these false defaults.
     */
    public boolean usingAppClient=false, appClientDesktop=false, appClientMobile=false, readOnly=false;
    
    public String adminDbName=null, clientDbName=null, hostName=null;
    /**
     * mode decides how the company is presented. getDisplayCompanyName shows the real name only
     * when it is 1, and isDemo is true only when it is 0. Any other value gets the demo label
     * without counting as demo.
     */
    protected int mode=1;
    protected boolean active=false, superUser=false;
    protected int userId=0, staffId=0;
    /**
     * access holds the raw colon-separated code string. accessList (its split) and accessCodes
     * (the same codes comma-separated) are assigned only inside updateAccessLists, which keeps
     * them in step with access.
     */
    protected String email="",mobile="", firstName, lastName, title, access, accessCodes, accessList[], accessStartTime=null;
    protected String accessEndTime=null, accessDays=null;
    protected int locationId, deptId; 
    protected String department;
    protected int level;
    
    /**
     * Pending output, where null means nothing is pending; the has methods test exactly that. The
     * message setters near the end of the class write htmlBuffer and the error setters write
     * cssBuffer.
     */
    protected String htmlBuffer=null, cssBuffer=null, scriptBuffer=null;
    
    protected int orgId=0;
    protected String companyName, companySlogan, legalRegNo, address;
    protected String country, officePhone, mobilePhone, fax;
    protected String companyEmail, website, logoPath;
    
    protected int type, productType;
    protected int multiCurrency, multiOfficeLocation=0; //0 = single currency 
    protected int printCompanyLogo=0, printLocationSpecific=0, printWaterMark=0,
                logReopenedPrintouts=0; 
            
    /**
     * These label defaults hold only until loadSettings, which overwrites every label in this
     * group with its column value, except expenseLabel, which it never assigns.
     */
    protected String quotationLabel="Quotation", staffLabel="Staff", 
        deptLabel="Dept", userLabel="User", customerLabel="Customer";
    protected String contactNameLabel="Contact Name", companyNameLabel="Company Name";
    protected String websiteLabel, serviceLabel="Service Name",categoryLabel="Category";
    protected String classLabel="Class", thankYouMessage, salesLabel="Sales Name"; 
    protected String invoiceLabel="Invoice", patronizationLabel="Patronization", expenseLabel="Expense";
    protected String companyLabel="Company", warehouseLabel="WareHouse",  
    supplierLabel="Supplier",officeLocationLabel="Office_LocationLabel";  
    protected int regCustomerPaysComplete=0;
    protected int customersMakePayments=1;
    protected int customersGetDiscount=0;
    protected int customersProdSpecDisc=0; //discount rate per product
    protected int autoPrintAfterTransactions=0;
    protected int invoicePrintWarehouse=0;
    protected int expenseAutoApproved=1; //if expenses are approved at source by default 
    protected int payrollMode=0;
    protected int printedTransactionAuthenticity=0;
    protected String authenticityBarcodeType="CODE128C";
    protected int useDefaultRegisteredCustomer=1; 
    protected String dateFormat="yyyy-MM-dd";
    protected int allowWholeSalePriceSwitching=0;
    protected int enforceCreditLimitation=0;
    protected int enforceSupplierCreditLimitation=0;
    protected int emailCustomerTransaction=0;
    protected int dailyTransactionsMailer=0, periodicStatementsMailer=0;
    protected int showCashCreditOnInvoice=1;
    protected int showCustomerInfoOnPrintout=1, showCustomerBalanceOnPrintout=1,
            showCustomerBalanceBFCDOnPrintout=0;
    protected int currencyId;
    protected String currencyName, currencyWord, currencyHtmlEntity;
    /**
     * A value of -1 in userPrintLayout or userPrintLayout2 means the user has no override, so
     * getPrintLayout and getPrintLayout2 fall back to the company's printLayout and printLayout2.
     */
    protected int printLayout=0, printLayout2=0, 
            userPrintLayout=-1, userPrintLayout2=-1, printHeader=1;
    protected float noPrintHeaderOffset=2;
    protected int invoicedItemsAutoSupplied=1, invoicedItemsNeedWHMApproval=1;
    protected int linePrinterFontSize=10;
    protected float linePrinterWidth=3f, normalPrinterWidth=0f, normalPrinterHeight=0f;
    protected int barcodeScanner=0, stockExpires=0, allowAddNotesToInvoiceItems=1;
    /**
     * Default edit and reversal limits, in effect only until loadSettings replaces each one with
     * its column value.
     */
    protected int invoiceRevertionLimit=3, receiptRevertionLimit=1, expenseEditLimit=7,
            stockIntakeEditLimit=7, journalRevertionLimit=3, bankTransRevertionLimit=3;
    
    protected int mailProvider=0;
    protected String mailUserName, mailPassword, mailHost;
    protected int mailPort=25, mailUseSSL=0, mailEnabled=0, mailByUsersAcctEnabled=0;
    protected int mailDailyReportEnabled=0, evetBroadCastAllowed=0;
    protected int useProductsAttributes=0, showProductsDescInInv=0; 
    
    protected int useVisualInvoicing=0, taxEnabled=0; 
    protected float vatRate=0; 
    protected int vatInclusive=1;
    
    protected int smsEnabled=0;
    protected String smsSender="", smsApiUrl="";    
    protected int smsMultiple=0, smsCustomerTransaction=0, dailyTransactionsSmsEnabled=0;
    
    // user preference properties //
    protected String color, uiTheme="ui-lightness";
    protected int dashLayout;
    protected String autoLoad, dashBoardGadgets;
    protected int showAllMenu=0, maxLoadRecords=500;
    
    protected int uInterface=1;
    protected String uMailUserName="", uMailPassword=""; //for user-level mailer
    protected int notificationAllowed=0, notificationTone=0, wareHouseId=0;
    public String deviceName="", deviceType="";    
            
    // end of user preference properties //
    int sessionTimeOut=0;
    
    /**
     * Public, so callers read it directly. It is set from the AutoPriceDPlaces column and is also
     * written into the client preferences script.
     */
    public int autoPriceDPlaces=0;
    
    /**
     * Every loaded setting and preference, keyed by its database column name, e.g. "VatRate" or
     * "UITheme". It also holds keys that have no field, such as UseWalkinCustomer, which can only
     * be read through getSetting, getSettingOr0 or getSettingInt.
     */
    protected ColumnMap settings;    
    /**
     * Public and left null here; no method of this class reads it.
     */
    public ColumnMap context=null;
    public boolean sdiInterface=false, debugMode=false;     
    
    /**
     * Copied from the AccessTimeValid and AccessDayValid columns by loadUser; nothing in this
     * class interprets them.
     */
    public int accessTimeValid=0, accessDayValid=0;
    public boolean usingDefaultPassword=false;
    /**
     * Staff names stored at position uid-1, filled by loadStaff. The list is null until then, and
     * the name lookups treat that as unknown and answer with an empty string.
     */
    private List<PersonName> staffList=null;
    /**
     * Currencies stored at the position equal to their ID, built only in multi-currency mode.
     * While it is null, the currency lookups return the default currency's values or a rate of 1.
     */
    private List<Currency> currencyList=null;
    public String ipAddress="";
    
    public UserSession() {
        // The map is created here so the setting readers work before loadSettings has run,
        // answering "", "0" and 0 for every key.
        settings = new ColumnMap();
    }
    
    public int getSessionTimeOut(){
        // A stored timeout of zero or less, including the unset default before loadSettings, is
        // replaced by 15. E.g. SessionTimeOut 30 gives 30, and 0 gives 15.
        if(sessionTimeOut > 0) return sessionTimeOut;
        return 15; 
    }
    
    public void setMode(int m) {
        mode=m;
    }
    
    public int getMode() {
        return mode;
    }
    
    public boolean isDemo(){
        return mode==0;
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setSuperUser(boolean s) {
        superUser=s;
    }
    
    public void setActive(boolean b) {
        active=b;
    }
    
    public String getSetting(String key) {
        // Calls toString on the stored value, so numbers put in by loadSettings come back as text,
        // e.g. MailPort 25 gives "25". A null lookup result gives "".
        if (settings.get(key) != null){
            return settings.get(key).toString();
        }
        
        return "";
    }
    
    public String getSettingOr0(String key) {
        // Unlike getSetting, this tests only whether the key is present; an absent key gives "0".
        // buildPreferencesScript relies on it for keys such as TrackServiceParticipants, so the
        // script gets a digit even before loadSettings.
        if (settings.containsKey(key)){
            return settings.get(key).toString();
        }
        
        return "0";
    }
    
    public int getSettingInt(String key) {
        // Parses the stored value's text as an int, and an absent key gives 0. Text that is not a
        // plain integer makes Integer.parseInt throw NumberFormatException, which is not caught
        // here.
        if (settings.containsKey(key)){
            return Integer.parseInt(settings.get(key).toString());
        }
        
        return 0;
    }
    
    public static boolean containsItem(Object q, Object[] list) {
        // Linear search calling each element's equals with q, so string matching is exact and
        // case-sensitive. E.g. q "7" against {"3","7"} gives true, while "07" gives false. An
        // empty array also gives false.
        if (list==null){ //when null, return false
            return false;
        }
        
        int len =list.length, pos=-1, k;
        for (k=0;k<len;k++){
            if(list[k].equals(q)) {
                pos=k;
                break;
            }
        }
        
        return (pos > -1);
    }
    
    /**
     * Returns the index of the last entry the user has access to, or -1 if none.
     */
    public int lastAccessibleIndex(String[] sl) {
        // Scans sl from the last element down and returns the first index whose code the user
        // holds. E.g. sl {"5","7","9"} with access "3:7" gives 1. An empty array gives -1 without
        // entering the loop.
        int len=sl.length, i;
        i=len-1;        
        int rv=-1;
        
        for(i=i;i >=0;i--){
            if(hasAccess(sl[i])){
                rv=i;
                break;
            }
        }
        
        return rv;
    }
    
    public boolean hasAccessId(int aid){
        // Turns the number into its decimal text, e.g. 32 into "32", so it can match the string
        // codes split from access.
        return hasAccess(aid+"");
    }
    
    public boolean hasAccess(String q) {
        // Only the query is trimmed; entries of accessList are compared exactly as split from
        // access. While accessList is still null, containsItem answers false for every code.
        return containsItem(q.trim(), accessList);
    }
    
    public boolean isLoggedIn() {
        // A session counts as logged in once loadUser or setUid has set a non-zero user ID; 0 is
        // the unset value.
        if (userId==0) {
            return false;
        }
        return true;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }    
    
    public void loadUser(QueryResult rs) throws SQLException {
        userId = rs.getInt("UID");
        staffId = rs.getInt("StaffID");
        firstName = rs.getString("FirstName");
        email=rs.getString("ExMail");
        mobile=rs.getString("MobileNumber");
        
        lastName = rs.getString("LastName");
        title = rs.getString("Title");
        // One trailing ':' is cut before the split, so Access "3:7:" is kept as "3:7".
        // updateAccessLists must run after this assignment, since it derives accessList and
        // accessCodes from the new value.
        access = trimEnd(rs.getString("Access"),':');
        updateAccessLists();
        
        accessStartTime=rs.getString("AccessStartTime");
        // Missing or empty windows widen to the whole day, 00:00:00 to 24:00:00, and to all seven
        // day numbers 0 to 6, so none of the three values is left null or empty.
        if(accessStartTime==null || accessStartTime.isEmpty()){
            accessStartTime="00:00:00";
        }
        
        accessEndTime=rs.getString("AccessEndTime");
        if(accessEndTime==null || accessEndTime.isEmpty()){
            accessEndTime="24:00:00";
        }
        
        accessDays=rs.getString("AccessDays");
        if(accessDays==null || accessDays.isEmpty()){
            accessDays="0,1,2,3,4,5,6";
        }        
        
        locationId = rs.getInt("LocationID");
        deptId = rs.getInt("DeptID");
        level = rs.getInt("Level");   
        
        accessTimeValid =rs.getInt("AccessTimeValid");
        accessDayValid =rs.getInt("AccessDayValid");
        
        usingDefaultPassword=rs.getBoolean("UsingDefaultPassword");     
    }

    private void updateAccessLists() {
        // Worked example: access "3:7:12" gives accessList {"3","7","12"} and accessCodes
        // "3,7,12". An empty access gives accessList {""} and accessCodes "". A null access sets
        // accessCodes to "0" but leaves accessList as it was, which on a fresh session is null.
        if(access != null){
            accessList = access.split(":");
        }        

        if(access != null){
            accessCodes = access.replace(":", ",");
            accessCodes= trimEnd(accessCodes,',');
        }
        else{
            accessCodes="0";
        }
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    
    public void loadCompany(QueryResult rs) {
        // Copies the current company row into the organization fields; the ClientID column becomes
        // orgId.
        orgId=rs.getInt("ClientID");
        companyName=rs.getString("CompanyName");
        companySlogan=rs.getString("CompanySlogan");
        legalRegNo=rs.getString("LegalRNo");
        address=rs.getString("Address");
        country=rs.getString("Country");
        officePhone=rs.getString("OfficePhone");
        mobilePhone=rs.getString("MobilePhone");
        fax=rs.getString("Fax");
        companyEmail=rs.getString("Email");
        website=rs.getString("Website");
        logoPath=rs.getString("LogoPath");
    }
    
    public void loadStaff(QueryResult rs) {
        // Builds a fresh list from the rows. add(index, ...) places each name at uid-1, and
        // ArrayList accepts that only when the index is at most the current size. The rows must
        // therefore arrive with UIDs 1, 2, 3 and so on in order; otherwise add throws
        // IndexOutOfBoundsException, which propagates to the caller.
        staffList = new ArrayList<>();
        while (rs.next()){
            staffList.add( rs.getInt("UID") -1 , new PersonName(rs.getString("Title"),rs.getString("FirstName"),rs.getString("LastName")) );
        }
    }
    
    public String getStaffTitle(int uid) {
        // Returns fullName() of the PersonName at uid-1. A null list, an out-of-range uid such as
        // 0, or any exception raised inside the lookup all give "".
        try{
            if(staffList==null){
                return "";
            }
            
            return staffList.get(uid -1).fullName();
        } catch(Exception e){
            return "";
        }
    }
    
    public String getStaffName(String uid) {
        // Integer.parseInt runs here, outside the int overload's try, so a non-numeric uid such as
        // "abc" throws NumberFormatException to the caller instead of giving "".
        return getStaffName(Integer.parseInt(uid));
    }
    
    public String getStaffName(int uid) {
        // Same lookup as getStaffTitle, but it returns getMiddle() of the PersonName. A null list
        // and any failure give "".
        try{
            if(staffList==null){
                return "";
            }

            return staffList.get(uid -1).getMiddle();
        } catch(Exception e){
            return "";
        }
    }
    
    public void loadCurrencies(QueryResult rs) {
        // loadSettings must have run first: multiCurrency selects the branch, and currencyId picks
        // the row that is copied into the default currency fields.
        if(isMultiCurrency()){
            currencyList = new ArrayList<>();
            while (rs.next()){
                // In multi-currency mode each row is stored at the index equal to its ID, so IDs
                // must run 0, 1, 2 in row order for add(index, ...) to succeed. The row whose ID
                // equals currencyId also fills the default fields; if no ID matches, those fields
                // keep their earlier values.
                if(rs.getInt("ID")==currencyId) loadDefaultCurrency(rs);
                currencyList.add( rs.getInt("ID") , new Currency( rs.getInt("ID") ,rs.getString("Name"),rs.getString("Word"),rs.getString("HtmlEntity"),rs.getString("Country"),rs.getFloat("ToGCRate")) );
            }            
        }
        else{
            // With a single currency, the first row becomes the default whatever its ID, and
            // currencyList stays null.
            rs.first();
            loadDefaultCurrency(rs);
        }        
    }

    public void loadDefaultCurrency(QueryResult rs) {
        // Reads the name, word and entity from the current row only; it neither moves rs nor
        // touches currencyList.
        currencyName=rs.getString("Name");
        currencyWord=rs.getString("Word");
        currencyHtmlEntity=rs.getString("HtmlEntity");
    }
    
    public void loadSettings(QueryResult rs){
        // Each value goes twice: into its typed field and into settings under the same column
        // name. So getSetting("InvoiceLabel") and getInvoiceLabel() return the same text until one
        // of them is changed on its own.
        type=rs.getInt("Type");
        settings.put("Type", type);
        productType=rs.getInt("ProductType");
        settings.put("ProductType", productType);
        multiCurrency=rs.getInt("MultiCurrency");
        settings.put("MultiCurrency", multiCurrency);
        multiOfficeLocation=rs.getInt("MultiOfficeLocation");
        settings.put("MultiOfficeLocation", multiOfficeLocation);
        quotationLabel=rs.getString("QuotationLabel");
        settings.put("QuotationLabel", quotationLabel);
        staffLabel=rs.getString("StaffLabel");
        settings.put("StaffLabel", staffLabel);
        deptLabel=rs.getString("DepartmentLabel");
        settings.put("DepartmentLabel", deptLabel);
        userLabel=rs.getString("UserLabel");
        settings.put("UserLabel", userLabel);
        customerLabel=rs.getString("CustomerLabel");
        settings.put("CustomerLabel", customerLabel);
        contactNameLabel=rs.getString("ContactNameLabel");
        settings.put("ContactNameLabel", contactNameLabel);
        companyNameLabel=rs.getString("CompanyNameLabel");
        settings.put("CompanyNameLabel", companyNameLabel);
        websiteLabel=rs.getString("WebsiteLabel");
        settings.put("WebsiteLabel", websiteLabel);
        serviceLabel=rs.getString("ServiceLabel");
        settings.put("ServiceLabel", serviceLabel);
        categoryLabel=rs.getString("CategoryLabel");
        settings.put("CategoryLabel", categoryLabel);
        classLabel=rs.getString("ClassLabel");
        settings.put("ClassLabel", classLabel);
        thankYouMessage=rs.getString("ThankYouMessage");
        settings.put("ThankYouMessage", thankYouMessage);
        salesLabel=rs.getString("SalesLabel");
        settings.put("SalesLabel", salesLabel);
        invoiceLabel=rs.getString("InvoiceLabel");
        settings.put("InvoiceLabel", invoiceLabel);
        patronizationLabel=rs.getString("PatronizationLabel");
        settings.put("PatronizationLabel", patronizationLabel);
        companyLabel=rs.getString("CompanyLabel");
        settings.put("CompanyLabel", companyLabel);
        officeLocationLabel=rs.getString("Office_LocationLabel");
        settings.put("Office_LocationLabel", officeLocationLabel);
        warehouseLabel=rs.getString("WareHouseLabel");
        settings.put("WareHouseLabel", warehouseLabel);
        supplierLabel=rs.getString("SupplierLabel");
        settings.put("SupplierLabel", supplierLabel);
        currencyId=rs.getInt("Currency");
        settings.put("Currency", currencyId);
        printLayout=rs.getInt("PrintLayout");
        settings.put("PrintLayout", printLayout);
        printLayout2=rs.getInt("PrintLayout2");
        settings.put("PrintLayout2", printLayout2);
        linePrinterFontSize=rs.getInt("LinePrinterFontSize");
        settings.put("LinePrinterFontSize", linePrinterFontSize);
        linePrinterWidth=rs.getFloatValue("LinePrinterWidth");
        settings.put("LinePrinterWidth", linePrinterWidth);
        normalPrinterWidth=rs.getFloatValue("NormalPrinterWidth");
        settings.put("NormalPrinterWidth", normalPrinterWidth);
        normalPrinterHeight=rs.getFloatValue("NormalPrinterHeight");
        settings.put("NormalPrinterHeight", normalPrinterHeight);
        printCompanyLogo=rs.getInt("PrintCompanyLogo");
        settings.put("PrintCompanyLogo", printCompanyLogo);
        printLocationSpecific=rs.getInt("PrintLocationSpecific");
        settings.put("PrintLocationSpecific", printLocationSpecific);
        printWaterMark=rs.getInt("PrintWaterMark");
        settings.put("PrintWaterMark", printWaterMark);
        logReopenedPrintouts=rs.getInt("LogShowReopenedPrintouts");
        settings.put("LogShowReopenedPrintouts", logReopenedPrintouts);
        barcodeScanner=rs.getInt("BarcodeScanner");
        settings.put("BarcodeScanner", barcodeScanner);
        printedTransactionAuthenticity=rs.getInt("PrintedTransactionAuthenticity");
        settings.put("PrintedTransactionAuthenticity", printedTransactionAuthenticity);
        authenticityBarcodeType=rs.getString("PrintedTransactionAuthenticityBCode");
        settings.put("PrintedTransactionAuthenticityBCode", authenticityBarcodeType);
        regCustomerPaysComplete=rs.getInt("RegCustomerPaysComplete");
        settings.put("RegCustomerPaysComplete", regCustomerPaysComplete);
        customersMakePayments=rs.getInt("CustomersMakePaymentsDuringInvoicing");
        settings.put("CustomersMakePaymentsDuringInvoicing", customersMakePayments);
        customersGetDiscount=rs.getInt("CustomersCanGetDiscountDuringInvoicing");
        settings.put("CustomersCanGetDiscountDuringInvoicing", customersGetDiscount);
        customersProdSpecDisc=rs.getInt("CustomersCanProdSpecDiscRate");
        settings.put("CustomersCanProdSpecDiscRate", customersProdSpecDisc);
        
        invoiceRevertionLimit=rs.getInt("InvoiceRevertionLimit");
        settings.put("InvoiceRevertionLimit", invoiceRevertionLimit);
        receiptRevertionLimit=rs.getInt("ReceiptRevertionLimit");
        settings.put("ReceiptRevertionLimit", receiptRevertionLimit);
        expenseEditLimit=rs.getInt("ExpenseEditLimit");
        settings.put("ExpenseEditLimit", expenseEditLimit);
        stockIntakeEditLimit=rs.getInt("StockIntakeEditLimit");
        settings.put("StockIntakeEditLimit", stockIntakeEditLimit);
        journalRevertionLimit=rs.getInt("JournalRevertionLimit");
        settings.put("JournalRevertionLimit", journalRevertionLimit);
        bankTransRevertionLimit=rs.getInt("BankTransRevertionLimit");
        settings.put("BankTransRevertionLimit", bankTransRevertionLimit);
        
        expenseAutoApproved=rs.getInt("ExpenseAutoApproved");
        settings.put("ExpenseAutoApproved", expenseAutoApproved);
        
        payrollMode=rs.getInt("PayrollMode");
        settings.put("PayrollMode", payrollMode);
        
        mailProvider=rs.getInt("MailProvider");
        settings.put("MailProvider", mailProvider);
        mailUserName=rs.getString("MailUserName");
        settings.put("MailUserName", mailUserName);
        mailPassword=rs.getString("MailPassword");
        settings.put("MailPassword", mailPassword);
        mailHost=rs.getString("MailHost");
        settings.put("MailHost", mailHost);
        mailPort=rs.getInt("MailPort");
        settings.put("MailPort", mailPort);
        mailUseSSL=rs.getInt("MailUseSSL");
        settings.put("MailUseSSL", mailUseSSL);
        mailEnabled=rs.getInt("MailEnabled");
        settings.put("MailEnabled", mailEnabled);
        mailByUsersAcctEnabled=rs.getInt("MailByUsersAcctEnabled");
        settings.put("MailByUsersAcctEnabled", mailByUsersAcctEnabled);
        mailDailyReportEnabled=rs.getInt("MailDailyReportEnabled");
        settings.put("MailDailyReportEnabled", mailDailyReportEnabled);
       
        autoPrintAfterTransactions=rs.getInt("AutoPrintAfterTransactions");
        settings.put("AutoPrintAfterTransactions", autoPrintAfterTransactions);
        printHeader=rs.getInt("PrintHeader");
        settings.put("PrintHeader", printHeader);
        noPrintHeaderOffset=rs.getFloatValue("NoPrintHeaderOffset");
        settings.put("NoPrintHeaderOffset", noPrintHeaderOffset);
        
        invoicedItemsAutoSupplied=rs.getInt("InvoicedItemsAutoSupplied");
        settings.put("InvoicedItemsAutoSupplied", invoicedItemsAutoSupplied);
        invoicedItemsNeedWHMApproval=rs.getInt("InvoicedItemsNeedWHMApproval");
        settings.put("InvoicedItemsNeedWHMApproval", invoicedItemsNeedWHMApproval);
        invoicePrintWarehouse=rs.getInt("InvoicePrintWareHouse");
        settings.put("InvoicePrintWareHouse", invoicePrintWarehouse);
        
        evetBroadCastAllowed=rs.getInt("EvetBroadCastAllowed");
        settings.put("EvetBroadCastAllowed", evetBroadCastAllowed);
        
        useDefaultRegisteredCustomer=rs.getInt("UseDefaultRegisteredCustomer");
        settings.put("UseDefaultRegisteredCustomer", useDefaultRegisteredCustomer);
        dateFormat=rs.getString("DateFormart");
        settings.put("DateFormart", dateFormat);
        
        allowWholeSalePriceSwitching=rs.getInt("AllowWholeSalePriceSwitching");
        settings.put("AllowWholeSalePriceSwitching", allowWholeSalePriceSwitching);
        stockExpires=rs.getInt("StockExpires"); 
        settings.put("StockExpires", stockExpires);
        allowAddNotesToInvoiceItems=rs.getInt("AllowAddNotesToInvoiceItems"); 
        settings.put("AllowAddNotesToInvoiceItems", allowAddNotesToInvoiceItems);        
        enforceCreditLimitation=rs.getInt("EnforceCreditLimitation"); 
        settings.put("EnforceCreditLimitation", enforceCreditLimitation);
        
        enforceSupplierCreditLimitation=rs.getInt("EnforceSupplierCreditLimitation"); 
        settings.put("EnforceSupplierCreditLimitation", enforceSupplierCreditLimitation);
        
        useProductsAttributes=rs.getInt("UseProductsAttributes"); 
        settings.put("UseProductsAttributes", useProductsAttributes);    
       
        showProductsDescInInv=rs.getInt("ShowProductsDescInInv"); 
        settings.put("ShowProductsDescInInv", showProductsDescInInv);  
        
        useVisualInvoicing=rs.getInt("UseVisualInvoicing"); 
        settings.put("UseVisualInvoicing", useVisualInvoicing); 
        
        emailCustomerTransaction=rs.getInt("EmailCustomerTransaction"); 
        settings.put("EmailCustomerTransaction", emailCustomerTransaction); 
        
        dailyTransactionsMailer=rs.getInt("DailyTransactionsMailerEnabled"); 
        settings.put("DailyTransactionsMailerEnabled", dailyTransactionsMailer); 
        periodicStatementsMailer=rs.getInt("PeriodicStatementsMailerEnabled"); 
        settings.put("PeriodicStatementsMailerEnabled", periodicStatementsMailer); 
                    
        taxEnabled=rs.getInt("TaxEnabled"); 
        settings.put("TaxEnabled", taxEnabled);
        
        vatRate=rs.getFloatValue("VatRate"); 
        settings.put("VatRate", vatRate);
        vatInclusive=rs.getInt("VatInclusive"); 
        settings.put("VatInclusive", vatInclusive);

        smsEnabled=rs.getInt("SMSEnabled"); 
        settings.put("SMSEnabled", smsEnabled);

        smsSender=rs.getString("SMSSender"); 
        settings.put("SMSSender", smsSender);

        smsApiUrl=rs.getString("SMSAPIURL"); 
        settings.put("SMSAPIURL", smsApiUrl);

        smsMultiple=rs.getInt("SMSMultiple"); 
        settings.put("SMSMultiple", smsMultiple);

        smsCustomerTransaction=rs.getInt("SMSCustomerTransaction"); 
        settings.put("SMSCustomerTransaction", smsCustomerTransaction);

        dailyTransactionsSmsEnabled=rs.getInt("DailyTransactionsSMSEnabled"); 
        settings.put("DailyTransactionsSMSEnabled", dailyTransactionsSmsEnabled);
        
        showCustomerInfoOnPrintout=rs.getInt("ShowCustomerInfoOnPrintout"); 
        settings.put("ShowCustomerInfoOnPrintout", showCustomerInfoOnPrintout);
        
        showCustomerBalanceOnPrintout=rs.getInt("ShowCustomerBalanceOnPrintout"); 
        settings.put("ShowCustomerBalanceOnPrintout", showCustomerBalanceOnPrintout);

        showCustomerBalanceBFCDOnPrintout=rs.getInt("ShowCustomerBalanceBFCDOnPrintout"); 
        settings.put("ShowCustomerBalanceBFCDOnPrintout", showCustomerBalanceBFCDOnPrintout);
        
        showCashCreditOnInvoice=rs.getInt("ShowCASH_CREDITonInvoice"); 
        settings.put("ShowCASH_CREDITonInvoice", showCashCreditOnInvoice);
        
        sessionTimeOut=rs.getInt("SessionTimeOut"); 
        settings.put("SessionTimeOut", sessionTimeOut);        
        
        autoPriceDPlaces=rs.getInt("AutoPriceDPlaces"); 
        settings.put("AutoPriceDPlaces", autoPriceDPlaces);
        // From here on, values go into the map only, with no field. Pages reach them through
        // getSetting, getSettingInt or getSettingOr0, e.g. isBBFBCDAllowed reads
        // getSettingInt("AllowBBFBCD").
        settings.put("SupplierJournalAutoExpense", rs.getInt("SupplierJournalAutoExpense"));

        settings.put("UseWalkinCustomer", rs.getInt("UseWalkinCustomer"));
        settings.put("DefaultWalkinCustomerName", rs.getString("DefaultWalkinCustomerName"));
        settings.put("AllowBBFBCD", rs.getInt("AllowBBFBCD"));
        settings.put("CanUseDemoDB", rs.getInt("CanUseDemoDB"));        
        settings.put("TrackServiceParticipants", rs.getInt("TrackServiceParticipants"));        
        settings.put("PointAccuSystem", rs.getInt("PointAccuSystem"));
        // These two rates are stored as strings. getSetting returns them unchanged, while
        // getSettingInt would parse them and throw on a decimal such as "0.5".
        settings.put("InvoiceToPointRate", rs.getString("InvoiceToPointRate"));
        settings.put("PointToDiscountRate", rs.getString("PointToDiscountRate"));
        settings.put("ShowProductsImageInInv", rs.getInt("ShowProductsImageInInv"));
        settings.put("UsersAttachedToWareHouse", rs.getInt("UsersAttachedToWareHouse"));
        settings.put("SupplierAttachedToLocation", rs.getInt("SupplierAttachedToLocation"));
        settings.put("CustomerAttachedToLocation", rs.getInt("CustomerAttachedToLocation"));
        settings.put("CustomersCanInvoiceAmountDiscRate", rs.getInt("CustomersCanInvoiceAmountDiscRate"));
        settings.put("BuyNXqtyGetNFree", rs.getInt("BuyNXqtyGetNFree"));
        settings.put("TimeRestrictedAccess", rs.getInt("TimeRestrictedAccess"));
        settings.put("UniqueMobileNumbers", rs.getInt("UniqueMobileNumbers"));
        settings.put("ShowOnlyStockAvailableInInvoicing", rs.getInt("ShowOnlyStockAvailableInInvoicing"));

        
        settings.put("SMSInvoice", rs.getString("SMSInvoice"));
        settings.put("SMSInvoiceW", rs.getString("SMSInvoiceW"));
        settings.put("SMSReceipt", rs.getString("SMSReceipt"));

        settings.put("SpecialNotesLabel", rs.getString("SpecialNotesLabel"));
        settings.put("WayBillLabel", rs.getString("WayBillLabel"));

        settings.put("SMSScheduleEnabled", rs.getInt("SMSScheduleEnabled"));

        settings.put("SMSNotiBroadCastAllowed", rs.getInt("SMSNotiBroadCastAllowed"));
    }
    
    public void loadUserPreferences(QueryResult rs) {
        // Copies the user's preference row into the fields and into the same settings map. The
        // UITheme column replaces the ui-lightness default unconditionally, so a null column
        // leaves the theme null.
        color=rs.getString("Color");
        settings.put("Color", color);
        
        uiTheme=rs.getString("UITheme");
        settings.put("UITheme", uiTheme);
        
        dashLayout=rs.getInt("DashLayout");
        settings.put("DashLayout", dashLayout);
        
        showAllMenu=rs.getInt("ShowAllMenu");
        settings.put("ShowAllMenu", showAllMenu);
        
        autoLoad=rs.getString("AutoLoad"); 
        // A null value, or the literal text "null" in any case, becomes "", so the client script
        // never receives the word null. E.g. "NULL" gives "", while "dash" is kept.
        autoLoad=(autoLoad==null)?"":autoLoad+"";
        autoLoad=autoLoad.equalsIgnoreCase("null")?"":autoLoad;
        settings.put("AutoLoad", autoLoad);
        
        dashBoardGadgets=rs.getString("DashBoardGadgets"); 
        dashBoardGadgets=(dashBoardGadgets==null)?"":dashBoardGadgets+"";
        dashBoardGadgets=dashBoardGadgets.equalsIgnoreCase("null")?"":dashBoardGadgets;
        settings.put("DashBoardGadgets", dashBoardGadgets);
    
        maxLoadRecords=rs.getInt("MaxLoadRecords");
        settings.put("MaxLoadRecords", maxLoadRecords);
        
        uInterface=rs.getInt("UInterface");
        settings.put("UInterface", uInterface);        
        
        uMailUserName=rs.getString("UMailUserName");
        settings.put("UMailUserName", uMailUserName);
        uMailPassword=rs.getString("UMailPassword");
        settings.put("UMailPassword", uMailPassword);
        
        notificationAllowed=rs.getInt("NotificationAllowed");
        settings.put("NotificationAllowed", notificationAllowed);
        notificationTone=rs.getInt("NotificationTone");
        settings.put("NotificationTone", notificationTone);
        
        wareHouseId=rs.getInt("WareHouseID");
        settings.put("WareHouseID", wareHouseId);
        
        
        // When this column holds -1, getPrintLayout keeps using the company layout read by
        // loadSettings.
        userPrintLayout=rs.getInt("UserPrintLayout");
        settings.put("UserPrintLayout", userPrintLayout);
        userPrintLayout2=rs.getInt("UserPrintLayout2");
        settings.put("UserPrintLayout2", userPrintLayout2);
    }
    
    public void putSetting(String key, String val) {
        // Adds or replaces one map entry only. A typed field with the same meaning is not changed,
        // so its getter and getSetting can then disagree.
        settings.put(key, val);
    }
    
    public void putSetting(String key, int val) {
        settings.put(key, val);
    }
    
    public int getUid() {
        return userId;
    }
    
    public int getStaffId() {
        return staffId;
    }
    
    public void setUid(int uid) {
        userId = uid;
    }
    
    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setColor(String c) {
        this.color = c;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
    
    public String getDisplayName() {
        // Joins title and first name with a space and trims, so an empty title leaves just the
        // first name, e.g. "" and "Sam" give "Sam". A null part is rendered as the text "null" by
        // string concatenation.
        return (title +" "+ firstName).trim();
    }
    
    public String getFullName() {
        // Same joining with the last name added. trim removes only outer spaces, so an empty first
        // name leaves two inner spaces, e.g. "Dr", "" and "Lee" give "Dr  Lee".
        return (title +" "+ firstName + " "+ lastName).trim();
    }
    public String getEmail() {
        return email;
    }
    
    public String getMobile() {
        return mobile;
    }
    
    public String getAccess() {
        return access;
    }
    
    public String getAccessCodes() {
        return accessCodes;
    }
    public String getAccessStartTime() {
        return accessStartTime;
    }
    
    public String getAccessEndTime() {
        return accessEndTime;
    }  
    
    public String getAccessDays() {
        return accessDays;
    }
    
    public int getLocationId() {
        return locationId;
    }
    
    public int getDeptId() {
        return deptId;
    }
    
    public int getLevel() {
        return level;
    }
    
    public int getOrgId() {
        return orgId;
    }

    public String getDisplayCompanyName() {
        // Mode 1 shows the stored name. Every other mode shows "DEMO " plus the company label,
        // e.g. "DEMO Company" with the default label.
        if(mode==1){
            return companyName;
        }
        else{
            return "DEMO "+getCompanyLabel();
        }
        
    }

    public String getCompanySlogan() {
        return companySlogan;
    }

    public String getLegalRegNo() {
        return legalRegNo;
    }

    public String getAddress() {
        return address;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getFax() {
        return fax;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public String getWebsite() {
        return website;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public int getType() {
        return type;
    }

    /** what the item pickers offer: the organization type (0 services, 1 products, 2 both) */
    public int getCtype() { return getType(); }

    public int getProductType() {
        return productType;
    }

    public boolean isInvoicing() {
        // Types 1 and 2 count as invoicing, and types 0 and 2 as purchasing, so type 2 enables
        // both and any other type enables neither.
        return type==1|| type==2;
    }
    
    public boolean isPurchasing() {
        return type==0 || type==2;
    }
    
    public boolean hasProductType() {
        // productType 1 or 2 counts as having a product type, and only 2 counts as manufacturing.
        return productType==1 || productType==2;
    }

    public boolean isManufacturing() {
        return productType==2;
    }
    
    public int getExpenseAutoApproved(){
        return expenseAutoApproved;
    }
    
    public int getMultiCurrency() {
        return multiCurrency;
    }
    
    public int getMultiOfficeLocation() {
        return multiOfficeLocation;
    }
    
    public boolean isAuthenticityEnabled() {
        // Only the value 1 switches authenticity on, and other non-zero values count as off;
        // isMultiCurrency uses the same exact test.
        return printedTransactionAuthenticity==1;
    }
    
    public boolean isMultiCurrency() {
        return multiCurrency==1;
    }
    
    public int getTypeCode() {
        return type;
    }
    
    public String getCustomerLabel() {
        return customerLabel;
    }
    
    public String getContactNameLabel() {
        return contactNameLabel;
    }
    
    public String getCompanyNameLabel() {
        return companyNameLabel;
    }
    
    public String getWebsiteLabel() {
        return websiteLabel;
    }
    
    public String getServiceLabel() {
        return serviceLabel;
    }
    
    public String getCategoryLabel() {
        return categoryLabel;
    }
    
    public String getClassLabel() {
        return classLabel;
    }
    
    public String getThankYouMessage() {
        return thankYouMessage;
    }
    
    public String getSalesLabel() {
        return salesLabel;
    }
    
    public String getInvoiceLabel() {
        return invoiceLabel;
    }
    
    public String getPatronizationLabel() {
        return patronizationLabel;
    }
    
    public String getCompanyLabel() {
        return companyLabel;
    }
    
    public String getQuotationLabel() {
        return quotationLabel;
    }
    
    public String getUserLabel() {
        return userLabel;
    }
    
    public String getStaffLabel() {
        return staffLabel;
    }
    public String getDeptLabel() {
        return deptLabel;
    }    
    
    public String getOfficeLocationLabel() {
        return officeLocationLabel;
    }
    
    public String getWarehouseLabel() {
        return warehouseLabel;
    }
    
    public String getSupplierLabel() {
        return supplierLabel;
    }
    
    public int getCurrencyId() {
        return currencyId;
    }

    public String getCurrencyHtmlEntity() {
        return currencyHtmlEntity;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencyWord() {
        return currencyWord;
    }
    
    public String getCurrencyEntityText(int currencyId) {
        // In multi-currency mode this looks up the currency at the position equal to its ID. An
        // out-of-range ID, or any other exception, falls through to the default currency's HTML
        // entity, which is also the answer in single-currency mode.
        try {
            if(currencyList != null){
                return currencyList.get(currencyId).getHtmlEntity();
            }
        } catch(Exception e){
        }
        
        return currencyHtmlEntity;
    }

    public String getCurrencyEntity(int currencyId) {
        // Same fallback as getCurrencyEntityText, returning the currency's getName() or the
        // default currencyName.
        try {
            if(currencyList != null){
                return currencyList.get(currencyId).getName();
            }
        } catch(Exception e){
        }
        
        return currencyName;
    }

    public String getCurrencyName(int currencyId) {
        // There is no try here, unlike the two lookups above, so in multi-currency mode an ID
        // outside the list throws IndexOutOfBoundsException. In single-currency mode, the default
        // currencyWord is returned for any ID.
        if(currencyList != null){
            return currencyList.get(currencyId).getWord();
        }
        
        return currencyWord;
    }
    
    public float getCurrencyRate(int currencyId) {
        // Returns the stored ToGCRate for that currency, or 1 when only one currency is in use. An
        // unknown ID in multi-currency mode throws IndexOutOfBoundsException.
        if(currencyList != null){
            return currencyList.get(currencyId).getRate();
        }
        
        return 1;
    }
    
    public int getCustomersMakePayments() {
        return customersMakePayments;
    }
    
    public int getCustomersGetDiscount() {
        return customersGetDiscount;
    }

    public int getCustomersProdSpecDisc() {
        return customersProdSpecDisc;
    }      

    public int getEvetBroadCastAllowed() {
        return evetBroadCastAllowed;
    }      
    
    public int getAutoPrintAfterTransactions() {
        return autoPrintAfterTransactions;
    }

    public int getPrintLayout() {
        // The user's layout wins over the company one whenever it is not -1. E.g. company 2 with
        // user -1 gives 2, and user 0 gives 0.
        if(this.userPrintLayout==-1){
            return printLayout;
        }
        else{
            return userPrintLayout;
        }
    }
    
    public int getPrintLayout2() {
        // Same -1 fallback, applied to the second layout.
        if(this.userPrintLayout2==-1){
            return printLayout2;
        }
        else{
            return userPrintLayout2;
        }
    }
    
    public int getLinePrinterFontSize() {
        return linePrinterFontSize;
    }

    public float getLinePrinterWidth() {
        return linePrinterWidth;
    }

    public float getNormalPrinterWidth() {
        return normalPrinterWidth;
    }
    
    public float getNormalPrinterHeight() {
        return normalPrinterHeight;
    }

    public int getPrintCompanyLogo() {
        return printCompanyLogo;
    }

    public int getPrintHeader() {
        return printHeader;
    }

    public float getNoPrintHeaderOffset() {
        return noPrintHeaderOffset;
    }

    public int getInvoicedItemsAutoSupplied(){
        return invoicedItemsAutoSupplied;
    }
    
    public int getInvoicedItemsNeedWHMApproval(){
        return invoicedItemsNeedWHMApproval;
    }
    
    public int getAllowWholeSalePriceSwitching(){
        return allowWholeSalePriceSwitching;
    }

    public int getInvoicePrintWareHouse() {
        return invoicePrintWarehouse;
    }

    public int getPrintLocationSpecific() {
        return printLocationSpecific;
    }

    public int getPrintWaterMark() {
        return printWaterMark;
    }

    public int getMailProvider() {
        return mailProvider;
    }

    public String getMailUserName() {
        return mailUserName;
    }

    public String getMailPassword() {
        return mailPassword;
    }
    
    public String getUMailUserName() {
        return uMailUserName;
    }

    public String getUMailPassword() {
        return uMailPassword;
    }

    public String getMailHost() {
        return mailHost;
    }

    public int getMailPort() {
        return mailPort;
    }

    public int getMailUseSSL() {
        return mailUseSSL;
    }

    public int getMailEnabled() {
        return mailEnabled;
    }

    public int getMailDailyReportEnabled() {
        return mailDailyReportEnabled;
    }
    
    public int getSmsEnabled() {
        return smsEnabled;
    }    

    public int getDashLayout(){
        return dashLayout;
    }
    
    public int getShowAllMenu(){
        return showAllMenu;
    }
    
    public String getUiTheme(){
        return uiTheme;
    }
    
    public String getAutoLoad(){
        return autoLoad;
    }    
    
    public String getDashBoardGadgets(){
        return dashBoardGadgets;
    }    
    
    public String escapeQuotes(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added in front of
        // quotes are not doubled again. E.g. a'b becomes a\'b and a\b becomes a\\b; in the other
        // order, a'b would become a\\'b.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }    
    
    private static String jsString(Object v) {
        String s = String.valueOf(v);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '&': sb.append("\\u0026"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private static String cssValue(Object v) {
        // Replaces each character that could end a declaration, a rule or the style element with a
        // CSS hex escape. A trailing space ends each escape, e.g. ';' (0x3b) becomes "\3b " and
        // '<' becomes "\3c ". Other characters pass through unchanged, and null becomes "null".
        String s = String.valueOf(v);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            if (c == '<' || c == '>' || c == '{' || c == '}' || c == ';' || c == '"'
                    || c == '\'' || c == '\\' || c == '\n' || c == '\r' || c == '&') {
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    public List<String[]> getLabelPairs(){
        // One array is reused for every pair and cloned on each add; without the clones, every
        // entry would be the same array holding the last pair. The keys are the class names
        // cleanHtml replaces, e.g. a span of class CustomerLabel becomes the customer label, and
        // NBSP becomes a single space.
        List<String[]> data=new ArrayList<>(); String nd[]={"UserLabel", userLabel};
        data.add(nd.clone());
        nd[0]="QuotationLabel"; nd[1]=quotationLabel;
        data.add(nd.clone());
        nd[0]="StaffLabel"; nd[1]=staffLabel;
        data.add(nd.clone());
        nd[0]="DepartmentLabel"; nd[1]=deptLabel;
        data.add(nd.clone());
        nd[0]="CustomerLabel"; nd[1]=customerLabel;
        data.add(nd.clone());
        nd[0]="ContactNameLabel"; nd[1]=contactNameLabel;
        data.add(nd.clone());
        nd[0]="CompanyNameLabel"; nd[1]=companyNameLabel;
        data.add(nd.clone());
        nd[0]="WebsiteLabel"; nd[1]=websiteLabel;
        data.add(nd.clone());
        nd[0]="ServiceLabel"; nd[1]=serviceLabel;
        data.add(nd.clone());
        nd[0]="CategoryLabel"; nd[1]=categoryLabel;
        data.add(nd.clone());
        nd[0]="ClassLabel"; nd[1]=classLabel;
        data.add(nd.clone());
        nd[0]="SalesLabel"; nd[1]=salesLabel;
        data.add(nd.clone());
        nd[0]="InvoiceLabel"; nd[1]=invoiceLabel;
        data.add(nd.clone());        
        nd[0]="PatronizationLabel"; nd[1]=patronizationLabel;
        data.add(nd.clone());
        nd[0]="CompanyLabel"; nd[1]=companyLabel;
        data.add(nd.clone());        
        nd[0]="Office_LocationLabel"; nd[1]=officeLocationLabel;
        data.add(nd.clone());        
        nd[0]="WareHouseLabel"; nd[1]=warehouseLabel;
        data.add(nd.clone());
        nd[0]="SupplierLabel"; nd[1]=supplierLabel;
        data.add(nd.clone());
        // The currency ID is added as text, so a span of class Currency is replaced by the number,
        // not by a currency name.
        nd[0]="Currency"; nd[1]=currencyId+"";
        data.add(nd.clone());        
        nd[0]="NBSP"; nd[1]=" ";
        data.add(nd.clone());
        return data;
    }
    
    public String buildLabelXml(){
        // Label values are inserted as they are, with no XML escaping, so a label containing < or
        // & passes straight into the markup. CustomerLabel1 holds at most the first four
        // characters, e.g. "Customer" gives "Cust"; Math.min keeps a shorter label such as "Pt"
        // whole instead of throwing.
        return "<UserPreferenceXML>"
            + "<CustomerLabel>"+getCustomerLabel()+"</CustomerLabel>"
            + "<CustomerLabel1>"+getCustomerLabel().substring(0, Math.min(4, getCustomerLabel().length()))+"</CustomerLabel1>"
            + "<Office_LocationLabel>"+getOfficeLocationLabel()+"</Office_LocationLabel>"  
            + "<DepartmentLabel>"+getDeptLabel()+"</DepartmentLabel>"
            + "<StaffLabel>"+getStaffLabel()+"</StaffLabel>"
            + "<UserLabel>"+getUserLabel()+"</UserLabel>"
            + "<QuotationLabel>"+getQuotationLabel()+"</QuotationLabel>"
            + "<WebsiteLabel>"+getWebsiteLabel()+"</WebsiteLabel>"
            + "<ServiceLabel>"+getServiceLabel()+"</ServiceLabel>"
            + "<CategoryLabel>"+getCategoryLabel()+"</CategoryLabel>"
            + "<ClassLabel>"+getClassLabel()+"</ClassLabel>"
            + "<SupplierLabel>"+getSupplierLabel()+"</SupplierLabel>"
            + "<ProductLabel>Product</ProductLabel>"
            + "<RawMaterialLabel>RawMaterial</RawMaterialLabel>"
            + "<SalesLabel>"+getSalesLabel()+"</SalesLabel>"
            + "<InvoiceLabel>"+getInvoiceLabel()+"</InvoiceLabel>"
            + "<CompanyLabel>"+getCompanyLabel()+"</CompanyLabel>"
            + "<CompanyNameLabel>"+getCompanyNameLabel()+"</CompanyNameLabel>"
            + "<ContactNameLabel>"+getContactNameLabel()+"</ContactNameLabel>"
            + "<WareHouseLabel>"+getWarehouseLabel()+"</WareHouseLabel>"         
            + "<NBSP> </NBSP>"
            + "</UserPreferenceXML>"; 
    }

    

    public String buildPreferencesScript() {
        // Emits a global UserPreferences object in which every value is wrapped in single quotes,
        // so the client receives strings even for numbers. Text goes through jsString, while ints
        // and floats go in directly. DateFormart is upper-cased, e.g. yyyy-MM-dd becomes
        // YYYY-MM-DD. PrintLayout here is the company field printLayout, not the user override
        // that getPrintLayout applies.
        return  "var UserPreferences={};"
            + "UserPreferences['MultiCurrency']='"+multiCurrency+"';\n"
            + "UserPreferences['Type']='"+type+"';\n"
            + "UserPreferences['ProductType']='"+productType+"';\n"
            + "UserPreferences['UserLabel']='"+jsString(userLabel)+"';\n"
            + "UserPreferences['QuotationLabel']='"+jsString(quotationLabel)+"';\n"
            + "UserPreferences['StaffLabel']='"+jsString(staffLabel)+"';\n"
            + "UserPreferences['DepartmentLabel']='"+jsString(deptLabel)+"';\n"
            + "UserPreferences['CustomerLabel']='"+jsString(customerLabel)+"';\n"
            + "UserPreferences['ContactNameLabel']='"+jsString(contactNameLabel)+"';\n"
            + "UserPreferences['CompanyNameLabel']='"+jsString(companyNameLabel)+"';\n"
            + "UserPreferences['WebsiteLabel']='"+jsString(websiteLabel)+"';\n"
            + "UserPreferences['ServiceLabel']='"+jsString(serviceLabel)+"';\n"
            + "UserPreferences['CategoryLabel']='"+jsString(categoryLabel)+"';\n"
            + "UserPreferences['ClassLabel']='"+jsString(classLabel)+"';\n"
            + "UserPreferences['SalesLabel']='"+jsString(salesLabel)+"';\n"
            + "UserPreferences['InvoiceLabel']='"+jsString(invoiceLabel)+"';\n"
            + "UserPreferences['PatronizationLabel']='"+jsString(patronizationLabel)+"';\n"
            + "UserPreferences['CompanyLabel']='"+jsString(companyLabel)+"';\n"
            + "UserPreferences['Office_LocationLabel']='"+jsString(officeLocationLabel)+"';\n"
            + "UserPreferences['WareHouseLabel']='"+jsString(warehouseLabel)+"';\n"
            + "UserPreferences['SupplierLabel']='"+jsString(supplierLabel)+"';\n"
            + "UserPreferences['DateFormart']='"+jsString(dateFormat.toUpperCase())+"';\n"
            + "UserPreferences['Currency']='"+currencyId+"';\n"
            + "UserPreferences['CurrencyName']='"+jsString(currencyName)+"';\n"
            + "UserPreferences['PrintLayout']='"+printLayout+"';\n"        
            + "UserPreferences['LinePrinterFontSize']='"+linePrinterFontSize+"';\n"
            + "UserPreferences['LinePrinterWidth']='"+linePrinterWidth+"';\n"
            + "UserPreferences['NormalPrinterWidth']='"+normalPrinterWidth+"';\n"
            + "UserPreferences['NormalPrinterHeight']='"+normalPrinterHeight+"';\n"     
            + "UserPreferences['BarcodeScanner']='"+barcodeScanner+"';\n"      
            + "UserPreferences['InvoicedItemsAutoSupplied']='"+invoicedItemsAutoSupplied+"';\n"  
            + "UserPreferences['RegCustomerPaysComplete']='"+regCustomerPaysComplete+"';\n"        
            + "UserPreferences['CustomersMakePaymentsDuringInvoicing']='"+customersMakePayments+"';\n"   
            + "UserPreferences['CustomersCanProdSpecDiscRate']='"+customersProdSpecDisc+"';\n"   
            + "UserPreferences['CustomersCanInvoiceAmountDiscRate']='"+getSettingInt("CustomersCanInvoiceAmountDiscRate")+"';\n"   
            + "UserPreferences['CustomersCanGetDiscountDuringInvoicing']='"+customersGetDiscount+"';\n"     
            + "UserPreferences['AutoPrintAfterTransactions']='"+autoPrintAfterTransactions+"';\n"     
            + "UserPreferences['UseDefaultRegisteredCustomer']='"+useDefaultRegisteredCustomer+"';\n"   
            + "UserPreferences['AllowWholeSalePriceSwitching']='"+allowWholeSalePriceSwitching+"';\n"            
            
            + "UserPreferences['UseProductsAttributes']='"+useProductsAttributes+"';\n"            
            + "UserPreferences['ShowProductsDescInInv']='"+showProductsDescInInv+"';\n"            
            + "UserPreferences['UseVisualInvoicing']='"+useVisualInvoicing+"';\n"            
            + "UserPreferences['TrackServiceParticipants']='"+getSettingOr0("TrackServiceParticipants")+"';\n"            
            + "UserPreferences['PointAccuSystem']='"+getSettingOr0("PointAccuSystem")+"';\n"            
            + "UserPreferences['DefaultWalkinCustomerName']='"+jsString(getSetting("DefaultWalkinCustomerName"))+"';\n"        
                
            + "UserPreferences['AutoPriceDPlaces']='"+autoPriceDPlaces+"';\n"              
            + "UserPreferences['UID']='"+userId+"';\n"
            + "UserPreferences['UITheme']='"+jsString(uiTheme)+"';\n"
            + "UserPreferences['DashLayout']='"+dashLayout+"';\n"
            + "UserPreferences['AutoLoad']='"+jsString(autoLoad)+"';\n"
            + "UserPreferences['Color']='"+jsString(color)+"';\n"    
            + "UserPreferences['ShowAllMenu']='"+showAllMenu+"';\n"
            + "UserPreferences['MaxLoadRecords']='"+maxLoadRecords+"';\n"
            + "";
    }



    public String buildStyleSheet(){
        // The local color shadows the field and holds the cssValue-escaped form, which is then
        // placed into each rule. A null colour yields the text null in every rule.
        String color = cssValue(this.color);
        String css = "<style  type=\"text/css\" >"
        + " h4,h1,.Left li.GroupTitle ,.username, .name,.redcolor ,.floater{"
        + " color: " + color + " ;"
        +"}"
        + " .red { color:#990000;}"
        + " .bordercustom,.InfoMessage,.img ,.dashbcomp,#imageview {"
        + " border-color:" + color + " ;"
        + " }"
        + " .bachgcustom,.blackout,.mdi-wrapper .title-bar ,"
        + " #Menu li.HasSubMenu  ,.backheader,"
        + " .dateControl,.dashheader,.opt{ " 
        + " background-color:" + color + " ; "
        + " }"
        
        + " #Menu  li .spacer{"
        + " border-top-color:" + color + " ;"
        + " }"
        
        +  " .messageview { width:98%; background-color:#FFFFFF; padding:10px; overflow:auto; border:2px solid " + color + " ;}"
        + "";
        
        // Dash layout 1 adds rules that stretch each dashboard component to full width and lift
        // the height and overflow limits on dashboard rows.
        if(this.getDashLayout() ==1){
            css = css +".dashbcomp { width:99.5% !important; float:none !important; margin-bottom:5px !important;margin-top:5px !important;}"
            + ".dashrow {    padding-top:0 !important;    max-height: none!important;        overflow: visible!important;}";
        }
                
        return css
        + " </style>"; 
    }
    
    /**
     * @return the htmlBuffer
     */
    public String getHtmlBuffer() {
        return htmlBuffer;
    }

    /**
     * @param htmlBuffer the htmlBuffer to set
     */
    public void setHtmlBuffer(String htmlBuffer) {
        this.htmlBuffer = htmlBuffer;
    }

    public void appendHtml(String s) {
        // Concatenates onto the current buffer. When the buffer is null, Java string concatenation
        // makes the result start with the text "null", e.g. appending "<p>" to null gives
        // "null<p>".
        this.htmlBuffer += s;
    }

    
    public void clearHtmlBuffer() {
        this.htmlBuffer = null;
    }
    
    public boolean hasHtmlBuffer() {
        // Any non-null buffer counts as pending, an empty string included; the css and script
        // checks below follow the same rule.
        if(htmlBuffer==null){
            return false;
        }
        
        return true;
    }

    /**
     * @return the cssBuffer
     */
    public String getCssBuffer() {
        return cssBuffer;
    }

    /**
     * @param cssBuffer the cssBuffer to set
     */
    public void setCssBuffer(String cssBuffer) {
        this.cssBuffer = cssBuffer;
    }
             
    public void clearCssBuffer() {
        this.cssBuffer = null;
    }
    
    public boolean hasCssBuffer() {
        if(cssBuffer==null){
            return false;
        }
        
        return true;
    }    

    /**
     * @return the scriptBuffer
     */
    public String getScriptBuffer() {
        return scriptBuffer;
    }

    /**
     * @param scriptBuffer the scriptBuffer to set
     */
    public void setScriptBuffer(String scriptBuffer) {
        this.scriptBuffer = scriptBuffer;
    }

    public void clearScriptBuffer() {
        this.scriptBuffer = null;
    }
    
    public boolean hasScriptBuffer() {
        if(scriptBuffer==null){
            return false;
        }
        
        return true;
    }	    

    public void removeAccess(String removed) {
        // Keeps only the listed codes: the login passes the allowed (or view-only) modules. access
        // is colon-separated while removed is comma-separated. access must not be null, or
        // split throws.
        String oldList[]=access.split(":"), removedList[]=removed.split(","), keep="";
        // Example: access "3:7:12" with removed "7,12" builds keep "7:12:", which trimChar turns
        // into "7:12"; updateAccessLists then rebuilds accessList and accessCodes. If nothing
        // matches, access becomes "" and accessList becomes {""}.
        int i, len=oldList.length;
        for(i=0;i < len; i++){
            if(containsItem(oldList[i], removedList)){
                keep +=oldList[i]+":";
            }
        }
        
        keep=trimChar(keep,':');
        access=keep;
        updateAccessLists();
    }
    
    public String intersectAccess(String accessCodes) {
        // Returns the argument's codes that the session also holds, in the argument's order, e.g.
        // "1:7:9" against access "7:9:12" gives "7:9". Duplicates in the argument are kept, and
        // nothing in the session changes. The parameter hides the accessCodes field.
        String newList[]=accessCodes.split(":"), oldList[]=this.access.split(":"), keep="";
        int i, len=newList.length;
        for(i=0;i < len; i++){
            if(containsItem(newList[i], oldList)){
                keep +=newList[i]+":";
            }
        }
        
        keep=trimChar(keep,':');

        return keep;
    }
    
    public String replaceSpanClass(String html) {
        // Handles only the first span. It cuts from the first "<span" to the first '>' in the
        // whole string, strips the quoted class wrappers written with or without backslashes, and
        // swaps the span for the setting of that name. E.g. <span class="InvoiceLabel" /> becomes
        // the invoice label, and an unknown class gives "". A '>' before the first span makes
        // substring throw StringIndexOutOfBoundsException.
        if(html.contains("<span")){
            String span, className="";
            span=html.substring(html.indexOf("<span"), html.indexOf(">")+1);
                        
            className=span.replace("<span class=\\'", "").replace("\\' />","");
            className=className.replace("\\'  />","").replace("<span class=\"", "");
            className=className.replace("\" />","");
            className=className.replace("\"  />","");
            
            html=html.replace(span, getSetting(className));
        }
        
        return html;
    }
    
    public String cleanHtml(String html, String jqDomDelete, String jqDomSpanUnwrap, String jqDomSpanAltUnwrap){
        try {
            // Each selector argument is a CSS selector for Jsoup's select, and a null or empty one
            // skips its pass. The passes run in order: delete matches, replace matches with their
            // text, then replace matches with their alt attribute. Jsoup.parse wraps fragments in
            // html, head and body, and outerHtml returns that whole document. Any exception leaves
            // html as it was passed in.
            Document doc = Jsoup.parse(html);   
            
            if(jqDomDelete != null && !jqDomDelete.isEmpty() ){
                doc.select(jqDomDelete).remove();
            }            
            
            if(jqDomSpanUnwrap != null && !jqDomSpanUnwrap.isEmpty() ){
                for(Element span: doc.select(jqDomSpanUnwrap)){
                    span.replaceWith( new TextNode(span.text()));
                }
            }
            
            if(jqDomSpanAltUnwrap != null && !jqDomSpanAltUnwrap.isEmpty() ){
                for(Element span: doc.select(jqDomSpanAltUnwrap)){
                    span.replaceWith( new TextNode( span.attr("alt")  ));
                }
            }            
            
            // Runs after the three selector passes, so a label span already deleted by jqDomDelete
            // or unwrapped to text is not replaced again; a null label value ends in the catch
            // below.
            for(String item[] : getLabelPairs()){
                for(Element span: doc.select("span."+item[0])){
                    span.replaceWith( new TextNode(item[1]));
                }
            }            
            
            html = doc.outerHtml();
        } catch(Exception e){}
        
        return html;
    }

    
    
    protected String trimEnd (String str, char c){
        // Removes at most one trailing c, e.g. "3,7,," gives "3,7,". null stays null, and an empty
        // string is returned as it is.
        if (str==null){
            return null;
        }
        else if (!str.isEmpty() && str.charAt(str.length()-1)==c){
            return str.substring(0, str.length() -1);
        }
        else{
            return str;
        }
    }

    protected String trimStart (String str, char c){
        // Removes at most one leading c. It reads charAt(0) without a length check, so an empty
        // string throws StringIndexOutOfBoundsException; trimChar calls it only on non-empty text.
        if (str==null){
            return null;
        }
        else if (str.charAt(0)==c){
            return str.substring(1);
        }
        else{
            return str;
        }
    }
    
    protected String trimChar (String str, char c){
        // Strips every leading c, then every trailing c, one at a time, e.g. "::7:12::" gives
        // "7:12" and ":::" gives "". Inner occurrences stay.
        if (str==null){
            return null;
        }

        while (!str.isEmpty() && str.charAt(0)==c){
            str = trimStart(str, c);
        }

        while (!str.isEmpty() && str.charAt(str.length()-1)==c){
            str = trimEnd(str, c);
        }

        return str;
    }    
    
    public void writeBarcode(File f) {
        // Renders the display company name, so a session not in mode 1 writes "DEMO " plus the
        // company label instead.
        writeBarcode(getDisplayCompanyName(), f);
    }
    
    public synchronized void writeBarcode(String s, File f) {
        try{
            // Draws the upper-cased text itself as grey 6-point characters on a white strip and
            // saves it as PNG. The strip is 4 pixels wide per character and 10 high, with the
            // baseline at y 8, e.g. "ABCD" gives a 16 by 10 image. An empty string gives width 0,
            // which BufferedImage rejects. That failure, and any failure in writing, is swallowed
            // and leaves no file; synchronized makes calls on one session run one at a time.
            s=s.toUpperCase();
            int width =4*(s.length()) ,height=10;
            char chars[][] = new char[1][];
            chars[0]= s.toCharArray();


            BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g2d = image.createGraphics();
            Font font = new Font("verdana", Font.PLAIN, 6);

            RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHints(hints);
            g2d.setFont(font);
            g2d.setColor(Color.white);
            g2d.fillRect(0, 0, width, height);
            g2d.setColor(Color.gray);
            g2d.drawChars(chars[0], 0, chars[0].length, 0, 8);
            g2d.dispose();
            ImageIO.write(image, "png", f);

        } catch (Exception e) {}
    }  

    public boolean isRightClickBlocked() {
        // Each of these three checks only asks whether the user holds one fixed access code: 32,
        // 33 or 39 respectively.
        return this.hasAccess("32");
    }
    
    public boolean isPrintBlocked() {
        return this.hasAccess("33");
    }  
    
    public boolean isExportBlocked() {
        return this.hasAccess("39");
    }    
    
    public String buildPrintProtection(boolean storeLevel) {
        String lcss = ""; 

        // The protection markup is produced only when code 33 is absent from the user's access;
        // holding code 33 makes this return "".
        if(!isPrintBlocked()){
            lcss +="";
            // storeLevel adds a print-media rule that hides the whole body, so printing yields a
            // blank page.
            lcss+=(storeLevel) ?" <style media=\"print\" type=\"text/css\"> body { display: none !important; visibility:hidden !important; } </style>" :"";
            // Turns off text selection on the body, hides report, download and print links in
            // title bars, and cancels the context menu. The script expects a global $ exposing a
            // browser property. Old Internet Explorer and Opera also get a mousedown handler that
            // blocks presses anywhere except on textareas, inputs and selects.
            lcss+=" <style  type=\"text/css\">"        
            + " body{ -webkit-touch-callout: none;"
            + "-webkit-user-select: none;"
            + "-khtml-user-select: none;"
            + "-moz-user-select: none;"
            + "-ms-user-select: none;"
            + "user-select: none;"
            + "}"
                        
            +".title-bar a.report,"
            +".title-bar a.download,"
            +".title-bar a.print"
            + "{"
            + "display: none !important; visibility:hidden !important;"
            + "}"
            + " </style>"
            + "" 
            
            + "<script type=\"text/javascript\">"
            + "document.addEventListener(\"contextmenu\", function(e){"        
            + "    e.preventDefault();"
            + "}, false);"

            + "if (($.browser.msie && $.browser.version < 10) || $.browser.opera) "
            + "document.body.onmousedown= function(e){if(e && e.target && e.target.tagName){if(/^(textarea|input|select)$/i.test(e.target.tagName)){return true;}}return false;}"

            +"</script>"

            + "";    
        }
        
        return lcss;
    } 
    
    public boolean isBBFBCDAllowed() {
        // True only when AllowBBFBCD was loaded as 1. Before loadSettings the key is absent,
        // getSettingInt gives 0 and this is false.
        return this.getSettingInt("AllowBBFBCD")==1;
    }

    @Override
    public String toString() {
        // Five-line summary of organization, user, department, IP and device; fields that are
        // still null print as "null".
        return "ORG= "+orgId+":"+companyName+"\n"
            + "User= "+userId+":"+title+" "+ lastName +" "+ firstName +"\n"
            + "Dept="+department+"\n"
            + "IP= "+ipAddress+"\n"
            + "Device= "+deviceType +"/"+deviceName;
    }

    // ---- Names the pages call for the getters above: one-line delegates, sorted by the method they stand for ----
    public boolean isSuperUser() { return superUser; }
    /**
     * loadSettings never assigns expenseLabel, so this returns the "Expense" default unless other
     * code sets the field.
     */
    public String getExpenseLabel() { return expenseLabel; }
    /**
     * Goes through getCurrencyName(int), which returns the Word column, and so throws in the same
     * way on an unknown ID in multi-currency mode.
     */
    public String getCurrencyWord(int a) { return getCurrencyName(a); }
    public int getModeCode() { return getMode(); }
    public boolean isDemoUser() { return isDemo(); }
    public String getConfig(String a) { return getSetting(a); }
    public String getPref(String a) { return getSetting(a); }
    public String getSettingText(String a) { return getSetting(a); }
    public int getFlag(String a) { return getSettingInt(a); }
    public int getInt(String a) { return getSettingInt(a); }
    public int getIntSetting(String a) { return getSettingInt(a); }
    public int getIntValue(String a) { return getSettingInt(a); }
    public boolean hasFeature(int a) { return hasAccessId(a); }
    public boolean hasPermission(int a) { return hasAccessId(a); }
    public boolean hasPrivilege(int a) { return hasAccessId(a); }
    public boolean hasRight(int a) { return hasAccessId(a); }
    public boolean hasFeature(String a) { return hasAccess(a); }
    public boolean hasPermission(String a) { return hasAccess(a); }
    public boolean hasPrivilege(String a) { return hasAccess(a); }
    public boolean hasRight(String a) { return hasAccess(a); }
    public boolean hasRole(String a) { return hasAccess(a); }
    public boolean isAllowed(String a) { return hasAccess(a); }
    public int getUserID() { return getUid(); }
    public int getUserId() { return getUid(); }
    public int userId() { return getUid(); }
    public String altSenderName() { return getDisplayName(); }
    public String getFromName() { return getDisplayName(); }
    public String getSenderName() { return getDisplayName(); }
    public String senderName() { return getDisplayName(); }
    public String getStartTime() { return getAccessStartTime(); }
    public String getEndTime() { return getAccessEndTime(); }
    public int getDefaultLocation() { return getLocationId(); }
    public int getDefaultLocationId() { return getLocationId(); }
    public int locationId() { return getLocationId(); }
    public int getDefaultDept() { return getDeptId(); }
    public int getAccessLevel() { return getLevel(); }
    public int getDefaultLevel() { return getLevel(); }
    public int getLevelId() { return getLevel(); }
    public int getOfficeLevel() { return getLevel(); }
    public int getUserLevel() { return getLevel(); }
    public String companyName() { return getDisplayCompanyName(); }
    /**
     * All three return the display name, so in any mode but 1 they give the demo text rather than
     * the stored companyName.
     */
    public String getCompanyName() { return getDisplayCompanyName(); }
    public String getTradingName() { return getDisplayCompanyName(); }
    public String getSlogan() { return getCompanySlogan(); }
    public String getCompanyAddress() { return getAddress(); }
    public String getCompanyPhone() { return getOfficePhone(); }
    public String ccDefault() { return getCompanyEmail(); }
    public String getLogoFile() { return getLogoPath(); }
    public String customerLabel() { return getCustomerLabel(); }
    public String getCustomerNameLabel() { return getCustomerLabel(); }
    public String getCustomerTerm() { return getCustomerLabel(); }
    public String getCustomerTitleLabel() { return getCustomerLabel(); }
    public String getCustomerWord() { return getCustomerLabel(); }
    public String getContactLabel() { return getContactNameLabel(); }
    public String getNameLabel() { return getContactNameLabel(); }
    public String websiteLabel() { return getWebsiteLabel(); }
    public String getAltInvoiceLabel() { return getInvoiceLabel(); }
    public String getInvoicePLabel() { return getInvoiceLabel(); }
    public String getInvoiceTerm() { return getInvoiceLabel(); }
    public String getNonInvoiceLabel() { return getQuotationLabel(); }
    public String getPInvoiceLabel() { return getQuotationLabel(); } // the proforma invoice (Sales_PInvoice*, invoicep) is the quotation
    public String getProformaInvoiceLabel() { return getQuotationLabel(); }
    public String invoiceLabel() { return getInvoiceLabel(); }
    public String companyLabel() { return getCompanyLabel(); }
    public String getUserTerm() { return getUserLabel(); }
    public String getUserTypeLabel() { return getUserLabel(); }
    public String userLabel() { return getUserLabel(); }
    public String getStaffTerm() { return getStaffLabel(); }
    public String staffLabel() { return getStaffLabel(); }
    public String getDepartmentLabel() { return getDeptLabel(); }
    public String getLocationLabel() { return getOfficeLocationLabel(); }
    public String getLocationTerm() { return getOfficeLocationLabel(); }
    public String getOfficeLabel() { return getOfficeLocationLabel(); }
    public String locationLabel() { return getOfficeLocationLabel(); }
    public String warehouseLabel() { return getWarehouseLabel(); }
    public String supplierLabel() { return getSupplierLabel(); }
    public int currencyId() { return getCurrencyId(); }
    public int getPointsCurrencyId() { return getCurrencyId(); }
    public String currencySymbol() { return getCurrencyHtmlEntity(); }
    public String getBaseCurrency() { return getCurrencyHtmlEntity(); }
    public String getCurrency() { return getCurrencyHtmlEntity(); }
    public String getCurrencySymbol() { return getCurrencyHtmlEntity(); }
    public String currencyName() { return getCurrencyName(); }
    public String getBaseCurrencyName() { return getCurrencyName(); }
    public String getCurrencyCode() { return getCurrencyName(); }
    public String getCurrencyLabel() { return getCurrencyName(); }
    public String getGivenCurrencyName() { return getCurrencyName(); }
    public String getMainCurrencyName() { return getCurrencyName(); }
    public String currencyWord() { return getCurrencyWord(); }
    /**
     * Returns the currency's entity text only; no amount is formatted here.
     */
    public String formatCurrency(int a) { return getCurrencyEntityText(a); }
    public String getCurrencySymbol(int a) { return getCurrencyEntityText(a); }
    public String getCurrencyCode(int a) { return getCurrencyEntity(a); }
    public float exchangeRate(int a) { return getCurrencyRate(a); }
    public float getRate(int a) { return getCurrencyRate(a); }
    public int getAutoPrint() { return getAutoPrintAfterTransactions(); }
    public int getPosFontSize() { return getLinePrinterFontSize(); }
    public int getShowLogo() { return getPrintCompanyLogo(); }
    public int getShowCompanyHeader() { return getPrintHeader(); }
    /**
     * Both header flags read the single printHeader value, so they cannot differ.
     */
    public int getShowLocationHeader() { return getPrintHeader(); }
    public int getMailProfileId() { return getMailProvider(); }
    public int mailServerId() { return getMailProvider(); }
    public String getSmtpUser() { return getMailUserName(); }
    public String senderAddress() { return getMailUserName(); }
    public String altSenderAddress() { return getUMailUserName(); }
    public String getSmtpHost() { return getMailHost(); }
    public String mailHost() { return getMailHost(); }
    public int getMailSecure() { return getMailUseSSL(); }
    public int mailAuthFlag() { return getMailUseSSL(); }
    public int emailEnabled() { return getMailEnabled(); }
    public int getEmailEnabled() { return getMailEnabled(); }
    public int getDailyReportEnabled() { return getMailDailyReportEnabled(); }
    public int smsEnabled() { return getSmsEnabled(); }
    public String getTheme() { return getUiTheme(); }
    /**
     * All seven message setters replace htmlBuffer rather than append to it, so a second call
     * overwrites the first message.
     */
    public void addMessage(String a) { setHtmlBuffer(a); }
    public void addNotice(String a) { setHtmlBuffer(a); }
    public void addSuccessMessage(String a) { setHtmlBuffer(a); }
    public void setInfo(String a) { setHtmlBuffer(a); }
    public void setMessage(String a) { setHtmlBuffer(a); }
    public void setSuccess(String a) { setHtmlBuffer(a); }
    public void setSuccessMessage(String a) { setHtmlBuffer(a); }
    /**
     * Error setters store into cssBuffer, replacing any earlier value.
     */
    public void addError(String a) { setCssBuffer(a); }
    public void addErrorMessage(String a) { setCssBuffer(a); }
    public void setError(String a) { setCssBuffer(a); }
    public void setErrorMessage(String a) { setCssBuffer(a); }
    public void setScript(String a) { setScriptBuffer(a); }
    public boolean dailyBalanceEnabled() { return isBBFBCDAllowed(); }
    public boolean isBbfEnabled() { return isBBFBCDAllowed(); }
    // print pages (InvoicePrintPage and its printers)
    protected String city="", state="", postalCode="";
    /**
     * city, state and postalCode stay "" unless other code assigns them, since no load method here
     * sets them.
     */
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getPostalCode() { return postalCode; }
    /**
     * A country not yet loaded, or loaded as null, reads as "".
     */
    public String getCountry() { return country == null ? "" : country; }
    public String getBaseCurrencySymbol() { return getCurrencyHtmlEntity(); }
    public String getDefaultMessage() { return getThankYouMessage(); }
    public String getHeader1() { return getCustomerLabel(); }
    public String getHeader2() { return getContactNameLabel(); }
    public String getHeader3() { return getCompanyNameLabel(); }
    public String getPersonWord() { return getContactNameLabel(); }
    public String getCompanyWord() { return getCompanyNameLabel(); }
    public int getShowWarehouse() { return getInvoicePrintWareHouse(); }
    /**
     * getLayout carries the user override applied by getPrintLayout, while getPrintMode and
     * getPrintType both map to the second layout.
     */
    public int getLayout() { return getPrintLayout(); }
    public int getPrintMode() { return getPrintLayout2(); }
    public int getPrintType() { return getPrintLayout2(); }
    /** print layout 2 is "Custom Print Template" (LocationPreferences) */
    public boolean isCustomTemplate() { return getPrintLayout() == 2 || getPrintLayout2() == 2; }
    public boolean isCustomTemplateEnabled() { return isCustomTemplate(); }
    /** 1 when the company has a single office location (the printouts then leave the location out) */
    public int getLocationCount() { return getMultiOfficeLocation() == 1 ? 2 : 1; }
    /**
     * Repeats getLocationCount: 2 when multiOfficeLocation is exactly 1, and 1 otherwise.
     */
    public int getLocationMode() { return getLocationCount(); }
    /**
     * Both resolve through getStaffName(String), so a non-numeric uid throws
     * NumberFormatException, and both return the same getMiddle() value.
     */
    public String getUserName(String uid) { return getStaffName(uid); }
    public String getUserFullName(String uid) { return getStaffName(uid); }
    /**
     * True whenever the line printer width is positive; the 3f default makes it true before
     * loadSettings runs.
     */
    public boolean isPrinterSwitchEnabled() { return getLinePrinterWidth() > 0; }
}
