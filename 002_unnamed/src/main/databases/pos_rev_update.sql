-- pos_rev update: brings a database of an earlier build to the columns of pos_rev_structure2.9.sql (repeatable)
ALTER TABLE `staff` ALTER `Address` SET DEFAULT '',ALTER `BankAccount` SET DEFAULT '',ALTER `BankName` SET DEFAULT '',ALTER `DateTime` SET DEFAULT CURRENT_TIMESTAMP,ALTER `DeptID` SET DEFAULT 1,ALTER `Designation` SET DEFAULT '',ALTER `EmployeeID` SET DEFAULT '',ALTER `Level` SET DEFAULT 1,ALTER `LocationID` SET DEFAULT 1,ALTER `MiddleName` SET DEFAULT '',ALTER `PayrollItems` SET DEFAULT '',ALTER `PayrollValues` SET DEFAULT '',ALTER `PFA` SET DEFAULT '',ALTER `Photo` SET DEFAULT '',ALTER `PSA` SET DEFAULT '',ALTER `Sex` SET DEFAULT 'M',ALTER `SortCode` SET DEFAULT '',ALTER `Title` SET DEFAULT '';
ALTER TABLE `suppliers` ALTER `Address` SET DEFAULT '',ALTER `CompanyName` SET DEFAULT '',ALTER `ContactName` SET DEFAULT '',ALTER `Country` SET DEFAULT '',ALTER `DateReg` SET DEFAULT CURRENT_TIMESTAMP,ALTER `LocationID` SET DEFAULT 1,ALTER `State_Region` SET DEFAULT '',ALTER `Website` SET DEFAULT '';
CREATE OR REPLACE TRIGGER `customers_ins` BEFORE INSERT ON `customers` FOR EACH ROW SET NEW.`CurrentBal`=IFNULL(NEW.`CurrentBal`,0);
CREATE OR REPLACE TRIGGER `suppliers_ins` BEFORE INSERT ON `suppliers` FOR EACH ROW SET NEW.`CurrentBal`=IFNULL(NEW.`CurrentBal`,0);
ALTER TABLE `stocks` MODIFY `SDiscount` text DEFAULT '';
UPDATE `stocks` SET `SDiscount`='' WHERE `SDiscount` NOT LIKE '%:%';
ALTER TABLE `customers_cust_fields` MODIFY `DataType` varchar(255);
ALTER TABLE `staff_cust_fields` MODIFY `DataType` varchar(255);
ALTER TABLE `invoice_cust_fields` MODIFY `DataType` varchar(255);
ALTER TABLE `invoicep_cust_fields` MODIFY `DataType` varchar(255);
ALTER TABLE `users_cust` ALTER `NotificationItems` SET DEFAULT '',ALTER `NotificationSMSs` SET DEFAULT '';
ALTER TABLE `payrollitems` MODIFY `Qty` int DEFAULT 0;
ALTER TABLE `payrollscheduleditems` MODIFY `Qty` int DEFAULT 0;
-- quotation product lines (productsitemsp and its _d) have an ID as the service lines do, which Sales_PInvoiceViewItems_Pro lists and orders them by
ALTER TABLE `productsitemsp` ADD COLUMN IF NOT EXISTS `ID` int NOT NULL AUTO_INCREMENT PRIMARY KEY FIRST;
ALTER TABLE `productsitemsp_d` ADD COLUMN IF NOT EXISTS `ID` int NOT NULL AUTO_INCREMENT PRIMARY KEY FIRST;
