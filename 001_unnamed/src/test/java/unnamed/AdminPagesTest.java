package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Administration: departments, levels, office locations, currencies, custom fields, company info/preferences, privileges. */
class AdminPagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("admin2_t_pages");
        t.db.executeUpdate("INSERT INTO `users` (`UID`,`Password`,`StaffID`,`Access`,`Enabled`) VALUES (2,sha1('x'),1,'0:1:',1),(3,sha1('x'),1,'0:1:',1)");
        t.db.executeUpdate("INSERT INTO `users_cust` (`ID`) VALUES (2),(3)");
    }

    @Test
    void myProfileShowsTheUsersOwnId() throws Exception {
        UserSession admin = t.user;
        try {
            t.user = t.login(2); // user 2 is staff 1
            String page = t.run(new UserDetailsServlet());
            assertTrue(page.contains("User ID:</td>\n                    <td><span class=\"username\">   2 </span>"), page);
        } finally {
            t.user = admin;
            t.login(1);
        }
    }

    @Test
    void aUsersDetailsShowHisStaffRecordAsTyped() throws Exception { // the staff pages store the fields as typed
        String was = t.value("select concat(`Designation`,'|',`Address`) from `staff` where `ID`=1"); // user 1's staff
        t.db.executeUpdate("update `staff` set `Designation`='Main & Annex <north>',`Address`='2 \"Bud\" Close' where `ID`=1");
        try {
            String details = t.run(new AdminUserDetailsServlet(), "ID", "1");
            assertTrue(details.contains(">   Main &amp; Annex &lt;north&gt; </span>") && details.contains(">   2 &quot;Bud&quot; Close </span>"), details);
            String page = t.run(new UserDetailsServlet()); // his own profile
            assertTrue(page.contains(">   Main &amp; Annex &lt;north&gt; </span>") && page.contains(">   2 &quot;Bud&quot; Close  </span>"), page);
        } finally {
            t.db.executeUpdate("update `staff` set `Designation`=substring_index('" + was.replace("'", "''") + "','|',1),`Address`=substring_index('" + was.replace("'", "''") + "','|',-1) where `ID`=1");
        }
    }

    @Test
    void aUserIsListedWithHisStaffsDesignation() throws Exception {
        t.run(new AdminStaffCreateExecPage(), "FirstName", "Bisi", "LastName", "Lawal", "Designation", "Sales & Marketing", "LocationID", "1", "DeptID", "1", "Level", "1");
        t.db.executeUpdate("INSERT INTO `users` (`UID`,`Password`,`StaffID`,`Access`,`Enabled`) SELECT 4,sha1('x'),max(`ID`),'0:1:',1 FROM `staff` WHERE `LastName`='Lawal'");
        String list = t.run(new AdminUserViewServlet(), "save", "1", "ID", "4");
        assertTrue(list.contains("Designation=\"Sales &amp; Marketing\""), list); // the staff pages store it as typed
    }

    @Test
    void aStaffIsEditedToANameWithAnApostrophe() throws Exception {
        t.run(new AdminStaffCreateExecPage(), "FirstName", "Sean", "LastName", "Okafor", "LocationID", "1", "DeptID", "1", "Level", "1");
        String id = t.value("select max(`ID`) from `staff` where `LastName`='Okafor'");
        String[] form = {"SUID", id, "Enabled", "1", "LocationID", "1", "DeptID", "1", "EmployeeID", "", "Designation", "", "Sex", "M", "Title", "", "FirstName", "Seán",
            "MiddleName", "", "LastName", "O'Brien", "MobileNumber", "", "ExMail", "", "Address", "", "Level", "1", "GrossAnnualSalary", "0", "BasicSalary", "0",
            "BankName", "", "BankAccount", "", "SortCode", "", "PFA", "", "PSA", ""}; // the edit form's fields
        String out = t.run(new StaffEditExecServlet(), form);
        assertTrue(out.contains("Successfully Updated"), out);
        assertEquals("Seán O'Brien", t.value("select concat(`FirstName`,' ',`LastName`) from `staff` where `ID`=" + id));
    }

    @Test
    void anImportedStaffWithoutALocationOpensAsNotFoundInsteadOfABlankPage() throws Exception { // the details query joins his location, department and level
        // the upload's temp table (Admin_StaffCreate_Import's first step), the file's location column left empty (stored as location 0)
        t.db.executeUpdate("create table `temp_staffnoloc` (`__ID` BIGINT NOT NULL AUTO_INCREMENT,`First` text,`Last` text,`Office` text,PRIMARY KEY (`__ID`))");
        t.db.executeUpdate("insert into `temp_staffnoloc` (`First`,`Last`,`Office`) values ('Uzo','Unplaced','')");
        t.sessionAttrs.put("tempimporttable", "`temp_staffnoloc`");
        String out = t.run(new AdminStaffCreateImportPage(), "action", "2", "FirstName", "First", "LastName", "Last", "LocationID", "Office");
        assertTrue(out.contains("Total records of 1"), out);
        String page = t.run(new StaffDetailsServlet(), "ID", t.value("select `ID` from `staff` where `LastName`='Unplaced'"));
        assertTrue(page.contains("Record Not Found") && !page.contains("Employee ID:"), page);
    }

    @Test
    void aDepartmentIsCreatedListedAndEdited() throws Exception {
        assertTrue(t.run(new DeptCreateExecServlet(), "Name", "Quality", "Functions", "Checks goods").contains("Successfully Registered"));
        String id = t.value("select `ID` from `depts` where `Name`='Quality'");
        assertTrue(t.run(new DeptEditServlet(), "ID", id).contains("value=\"Quality\""));
        assertTrue(t.run(new DeptEditExecServlet(), "DID", id, "Name", "Quality Control", "Functions", "Tests").contains("Successfully Updated"));
        String list = t.run(new DeptViewServlet(), "save", "1", "Name", "Quality");
        assertTrue(list.contains("Name=\"Quality Control\"") && list.contains("TotalDepts=\"1\""), list);
        assertTrue(t.run(new DeptCreateExecServlet(), "Name", "Empty").contains("Either Name, OR Functions  not provided"));
    }

    @Test
    void theDepartmentListShowsOnePageAtATime() throws Exception {
        t.run(new DeptCreateExecServlet(), "Name", "Stores", "Functions", "Keeps goods");
        String page = t.run(new DeptViewServlet(), "save", "1", "RowLimit", "1");
        assertEquals(1, page.split("<Result ").length - 1, page);
        assertTrue(page.contains("<RecordNavigation limitpara=\" limit 0,1\""), page);
    }

    @Test
    void aLevelIsCreatedListedAndEdited() throws Exception {
        assertTrue(t.run(new LevelCreateExecServlet(), "Description", "Senior", "Grade", "7", "BasicSalary", "1000", "GrossAnnualSalary", "15000").contains("Successfully Registered"));
        String id = t.value("select `ID` from `level` where `Description`='Senior'");
        assertTrue(t.run(new AdminLevelEditServlet(), "ID", id).contains("value=\"Senior\""));
        assertTrue(t.run(new AdminLevelEditExecServlet(), "LID", id, "Description", "Senior Staff", "Grade", "8", "BasicSalary", "1200", "GrossAnnualSalary", "16000").contains("Successfully Updated"));
        String list = t.run(new AdminLevelViewServlet(), "save", "1", "Grade", "8");
        assertTrue(list.contains("Description=\"Senior Staff\"") && list.contains("BasicSalary=\"&#8358; 1,200\""), list);
        // the install's starting level shows its payroll items too
        assertTrue(t.run(new AdminLevelEditServlet(), "ID", "1").contains("name=\"PayrollItems[]\" value=\"1\""));
    }

    @Test
    void theLevelListShowsOnlyItsPage() throws Exception {
        t.run(new LevelCreateExecServlet(), "Description", "Junior", "Grade", "2", "BasicSalary", "500", "GrossAnnualSalary", "6000");
        String list = t.run(new AdminLevelViewServlet(), "save", "1", "RowLimit", "1"); // the install's Management and Junior: more than one page of one row
        assertEquals(1, list.split("<Result ").length - 1, list);
    }

    /** selectLoadedBy for a form that shows its select only while a company preference (MultiOfficeLocation, MultiCurrency) is on. */
    String selectLoadedWith(String preference, BaseServlet form, String page, BaseServlet select) throws Exception {
        t.db.executeUpdate("UPDATE `companypref` SET `" + preference + "`=1");
        try {
            t.user = t.login(1);
            return selectLoadedBy(t.run(form), page, select);
        } finally {
            t.db.executeUpdate("UPDATE `companypref` SET `" + preference + "`=0");
            t.user = t.login(1);
        }
    }

    /** Runs the select page (Level, Location, Currency) that the form loads by geturl2('Page.jsp?...') with the form's query. */
    static String selectLoadedBy(String form, String page, BaseServlet select) throws Exception {
        java.util.regex.Matcher url = java.util.regex.Pattern.compile(page + "\\.jsp\\?([^']*)'").matcher(form);
        assertTrue(url.find(), form);
        java.util.List<String> query = new java.util.ArrayList<>();
        for (String pair : url.group(1).split("&")) query.addAll(java.util.Arrays.asList(pair.split("=", 2)));
        return t.run(select, query.toArray(new String[0]));
    }

    @Test
    void aStaffsLevelSelectFillsTheSalariesOnChange() throws Exception {
        String form = t.run(new StaffEditServlet(), "ID", "1"); // the form loads its Level select from Level.jsp with the onchange
        String select = selectLoadedBy(form, "Level", new LevelServlet());
        assertTrue(select.contains(".value=getcomboattr(this,&#39;gs&#39;);"), select); // the level's gs/bs attributes go to the salary fields
    }

    @Test
    void theLocationSelectOfTheLocationPreferencesReloadsThemOnChange() throws Exception {
        // the form loads its Location select from Location.jsp with the onchange
        String select = selectLoadedWith("MultiOfficeLocation", new LocationPreferencesServlet(), "Location", new LocationServlet());
        assertTrue(select.contains("onchange=\"loadcustomurl("), select);
    }

    @Test
    void theTransactionCurrencySelectOfAnExpenseSetsItsRateOnChange() throws Exception {
        // the form loads its Currency select from Currency.jsp with the onchange
        String select = selectLoadedWith("MultiCurrency", new ExpenseRegFormServlet(), "Currency", new CurrencyDropdownServlet());
        assertTrue(select.contains("onchange=\"TransactionCurrencyChanged(&#39;"), select);
    }

    @Test
    void anOfficeLocationIsCreatedListedAndEditedWithANewHead() throws Exception {
        assertTrue(t.run(new OffLocationCreateExecServlet(), "Name", "Ikeja", "Address", "1 Road", "PhoneNumber", "0801", "UserID", "1")
                .contains("User with ID 1 cannot be assigned to any other Office Location"));
        assertTrue(t.run(new OffLocationCreateExecServlet(), "Name", "Ikeja", "Address", "1 Road", "PhoneNumber", "0801", "UserID", "2").contains("Status=\"1\""));
        String id = t.value("select `ID` from `off_locations` where `Name`='Ikeja'");
        assertTrue(t.run(new OffLocationEditServlet2(), "ID", id).contains("Ikeja"));
        assertTrue(t.run(new OffLocationEditServlet(), "LID", id, "Name", "Ikeja GRA", "Address", "2 Road", "PhoneNumber", "0802", "UserID", "2").contains("Status=\"1\""));
        String list = t.run(new OffLocationViewServlet(), "save", "1", "Name", "Ikeja");
        assertTrue(list.contains("Name=\"Ikeja GRA\"") && list.contains("TotalLocations=\"1\""), list);
    }

    @Test
    void anOfficeLocationNamedWithAnAmpersandAndQuotesIsListedAndEditedAsTyped() throws Exception {
        t.run(new OffLocationCreateExecServlet(), "Name", "Ade & Co", "Address", "3 Road", "PhoneNumber", "0803", "UserID", "3");
        String id = t.value("select `ID` from `off_locations` where `Address`='3 Road'");
        assertTrue(t.run(new OffLocationViewServlet(), "save", "1", "ID", id).contains("Name=\"Ade &#38; Co\""), id); // the create page stores it HTML-encoded
        t.run(new OffLocationEditServlet(), "LID", id, "Name", "Ben & Sons \"A\"", "Address", "3 Road", "PhoneNumber", "0803", "UserID", "3"); // the edit page as typed
        String list = t.run(new OffLocationViewServlet(), "save", "1", "ID", id);
        assertTrue(list.contains("Name=\"Ben &amp; Sons &quot;A&quot;\""), list);
        assertTrue(t.run(new OffLocationEditServlet2(), "ID", id).contains("value=\"Ben &amp; Sons &quot;A&quot;\""));
    }

    @Test
    void aCurrencyIsAddedListedAndEdited() throws Exception {
        assertTrue(t.run(new CurrencyEditServlet(), "save", "1", "add", "1", "Name", "USD", "Word", "Dollar", "HtmlEntity", "$", "Country", "USA", "ToGCRate", "1500").contains("Saved"));
        String id = t.value("select `ID` from `currency` where `Name`='USD'");
        assertTrue(t.run(new CurrencyEditServlet(), "ID", id).contains("value=\"Dollar\""));
        assertTrue(t.run(new CurrencyEditServlet(), "save", "1", "ID", id, "Name", "USD", "Word", "Dollars", "HtmlEntity", "$", "Country", "USA", "ToGCRate", "1600").contains("Updated"));
        assertTrue(t.run(new CurrencyManageServlet()).contains("Dollars"));
        assertEquals("1600", t.value("select round(`ToGCRate`) from `currency` where `ID`=" + id));
    }

    @Test
    void aStaleCurrencyLinkStillOpensTheForm() throws Exception {
        String form = t.run(new CurrencyEditServlet(), "ID", "999");
        assertTrue(form.contains("name=\"ToGCRate\""), form);
    }

    @Test
    void aCustomerFieldIsAddedListedAndDeleted() throws Exception {
        String added = t.run(new CustFieldsServlet(), "addfieldstotable", "1", "field[]", "Shoe_Size", "field_type[]", "INT", "length[]", "3",
                "ShowSearch[]", "1", "ShowView[]", "1", "ShowQuickForm[]", "0", "ShowOnPrintOut[]", "0", "ListValues[]", "");
        assertTrue(added.contains("Specified Fields successfully added"), added);
        String fields = t.run(new CustFieldsServlet(), "getfields", "1", "save", "1");
        assertTrue(fields.contains("Name=\"Shoe_Size\"") && fields.contains("Type=\"INT\""), fields); // the type the edit form selects
        t.db.executeQuery("select `Shoe_Size` from `customers_cust`").close();
        assertTrue(t.run(new CustFieldsServlet(), "deletefield", "1", "Field", "Shoe_Size").contains("Specified Field  Deleted"));
        assertEquals("0", t.value("select count(*) from `customers_cust_fields`"));
        assertTrue(t.run(new CustomFieldsServlet2()).contains("Manage Quotation Additional Information Fields")); // invoicep's fields
    }

    @Test
    void companyInfoAndPreferencesAreSaved() throws Exception {
        assertFalse(t.run(new CompanyInfoEditServlet()).contains("value=\"null\""), "a fresh install's company info form shows no null fields");
        assertTrue(t.run(new CompanyInfoEditServlet(), "save", "1", "CompanyName", "Acme Ltd", "Address", "1 Road", "Country", "Nigeria", "Email", "a@b.c").contains("Status=\"1\""));
        assertEquals("Acme Ltd|a@b.c", t.value("select concat(`CompanyName`,'|',`Email`) from `companyinfo`"));
        assertTrue(t.run(new PrefPageServlet(), "save", "1", "SessionTimeOut", "45", "MultiCurrency", "1").contains("Status=\"1\""));
        assertEquals("45|1", t.value("select concat(`SessionTimeOut`,'|',`MultiCurrency`) from `companypref` where `ConfigID`=1"));
        String form = t.run(new LocationPreferencesServlet());
        assertTrue(form.contains("name=\"InvoiceToPointRate\" type=\"hidden\" value=\"1=1\""), form);
        String days = t.value("select `InvoiceRevertionLimit` from `companypref` where `ConfigID`=1"); // as the form shows it
        assertTrue(t.run(new LocationPreferencesServlet(), "save", "1", "LocationID", "1", "CustomerLabel", "Client", "InvoiceToPointRate", "100=1", "InvoiceRevertionLimit", days).contains("Status=\"1\""));
        assertEquals("Client|100=1", t.value("select concat(`CustomerLabel`,'|',`InvoiceToPointRate`) from `companypref` where `ConfigID`=1"));
    }

    @Test
    void theSmsApiUrlOfTheLocationPreferencesShowsAsSaved() throws Exception {
        t.db.executeUpdate("UPDATE `companypref` SET `SMSAPIURL`='http://sms.local/send?to=[MOBILE]&region=NG&text=[MESSAGE]'"); // the form saves it as typed
        String form = t.run(new LocationPreferencesServlet());
        assertTrue(form.contains(">http://sms.local/send?to=[MOBILE]&amp;region=NG&amp;text=[MESSAGE]</textarea>"), form); // a browser reads &region as (R)ion
    }

    @Test
    void theWebAppsPreferencesKeepTheSettingsItsFormLeavesOut() throws Exception {
        java.util.function.UnaryOperator<String> files = t.realPath;
        t.realPath = p -> p.endsWith("isweb.txt") ? "pom.xml" : files.apply(p); // the web app's marker file: no secure-connection/backup fields
        try {
            t.db.executeUpdate("UPDATE `companypref` SET `forcessl`=1, `BackupFrequency`=300");
            assertTrue(t.run(new PrefPageServlet(), "save", "1", "SessionTimeOut", "40").contains("Status=\"1\""));
            assertEquals("1|300", t.value("select concat(`forcessl`,'|',`BackupFrequency`) from `companypref`"));
        } finally {
            t.realPath = files;
            t.db.executeUpdate("UPDATE `companypref` SET `forcessl`=0");
        }
    }

    @Test
    void aPrivilegeGroupIsCreatedViewedAndTheActionsAreLogged() throws Exception {
        assertTrue(t.run(new UserPrivCreateServlet(), "save", "1", "Description", "Cashiers", "Access", "27:28").contains("Successfully Registered"));
        String id = t.value("select max(`ID`) from `prepriv`");
        String details = t.run(new UserPrivDetailsServlet(), "ID", id);
        assertTrue(details.contains("Department Create") && details.contains("Department View"), details);
        t.run(new DeptCreateExecServlet(), "Name", "Audit", "Functions", "Audits");
        String log = t.run(new UserActivityLogPage(), "save", "1", "Event", "Registered Department");
        assertTrue(log.contains("TotalEvents=\"1\""), log);
        String query = t.run(new UserActivityLogQueryPage());
        assertFalse(query.contains("action=\"%2F"), query); // the query form posts to the page's own URL
        query = t.run(new UserActivityLogQueryPage(), "action", "1", "F[]", "4", "FF[]", "0"); // its Start Time column
        assertTrue(query.contains("Total Records: "), query);
        assertTrue(t.run(new AdminUserDetailsServlet(), "ID", "1").contains("System"));
        String settings = t.run(new UserSettingsEditServlet()); // the whole form, past the company's unset (NULL) mail host and the user's unset notification choices
        assertTrue(settings.contains("<option value=\"ui-lightness\"  selected") && settings.contains("name=\"NotificationAllowed\"") && settings.contains("name=\"formsubmit\""), settings);
    }

    @Test
    void aUserWithoutTheModuleIdIsRefused() throws Exception {
        UserSession admin = t.user;
        try {
            t.user = t.login(3);
            for (BaseServlet page : new BaseServlet[]{new DeptCreateExecServlet(), new AdminLevelViewServlet(), new CurrencyManageServlet(), new CustFieldsServlet()}) {
                String out = t.run(page, "Name", "Intruders", "Functions", "none");
                assertTrue(out.contains("You dont have the privilege to access the specified URL/MODULE."), page + ": " + out);
            }
            assertEquals("0", t.value("select count(*) from `depts` where `Name`='Intruders'"));
            String home = t.run(new IndexServlet(), "__ui", "1"); // every user's menu has his password change and profile (module 0)
            assertTrue(home.contains("MenuURL.push('User_Cpass?__ui=1')") && home.contains("MenuURL.push('User_Details?__ui=1')"), home);
        } finally {
            t.user = admin;
            t.login(1);
        }
    }

    @Test
    void theActivityLogShowsASystemNameAndAnEventWithAnAmpersand() throws Exception {
        t.db.executeUpdate("INSERT INTO `act_log` (`DateTime`,`UserID`,`LocationID`,`IP`,`SystemName`,`Event`) VALUES (CURDATE(),1,1,'127.0.0.1','PC/Front & Back','Registered Department Main &#38; Annex')");
        String log = t.run(new UserActivityLogPage(), "save", "1", "Event", "Annex");
        assertTrue(log.contains("SystemName=\"PC/Front &amp; Back\"") && log.contains("Event=\"Registered Department Main &#38; Annex\""), log);
    }

    @Test
    void aThankYouMessageWithAPercentAndAPlusSignIsSavedAsTyped() throws Exception {
        String days = t.value("select `InvoiceRevertionLimit` from `companypref` where `ConfigID`=1"); // as the form shows it
        assertTrue(t.run(new LocationPreferencesServlet(), "save", "1", "LocationID", "1", "InvoiceRevertionLimit", days, "ThankYouMessage", "Thank you! 100% fresh + tasty").contains("Status=\"1\""));
        assertEquals("Thank you! 100% fresh + tasty", t.value("select `ThankYouMessage` from `companypref` where `ConfigID`=1"));
    }

    @Test
    void aStaffOfAnotherLocationIsNotEditedWithoutRight172() throws Exception {
        t.run(new AdminStaffCreateExecPage(), "FirstName", "Uche", "LastName", "Eze", "LocationID", (t.user.getLocationId() + 1) + "", "DeptID", "1", "Level", "1");
        String id = t.value("select max(`ID`) from `staff` where `LastName`='Eze'");
        String[] all = t.user.accessList;
        t.user.accessList = new String[]{"0", "174"};
        try {
            t.run(new StaffEditExecServlet(), "SUID", id, "Enabled", "1", "LocationID", "1", "DeptID", "1", "EmployeeID", "", "Designation", "", "Sex", "M", "Title", "",
                "FirstName", "Uche", "MiddleName", "", "LastName", "Changed", "MobileNumber", "", "ExMail", "", "Address", "", "Level", "1", "GrossAnnualSalary", "0",
                "BasicSalary", "0", "BankName", "", "BankAccount", "", "SortCode", "", "PFA", "", "PSA", ""); // the edit form's fields
            assertEquals("Eze", t.value("select `LastName` from `staff` where `ID`=" + id));
        } finally {
            t.user.accessList = all;
        }
    }
}
