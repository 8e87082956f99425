-- pos_rev indexes, split on the semicolon, IF NOT EXISTS so that every setup can run them again
CREATE INDEX IF NOT EXISTS `i_invoice_cust` ON `invoice` (`CustomerID`);
CREATE INDEX IF NOT EXISTS `i_invoice_dt` ON `invoice` (`DateTime`);
CREATE INDEX IF NOT EXISTS `i_productsitems_inv` ON `productsitems` (`InvoiceID`);
CREATE INDEX IF NOT EXISTS `i_servicesitems_inv` ON `servicesitems` (`InvoiceID`);
CREATE INDEX IF NOT EXISTS `i_receipts_cust` ON `receipts` (`CustomerID`);
CREATE INDEX IF NOT EXISTS `i_journals_cust` ON `journals` (`CustomerID`);
CREATE INDEX IF NOT EXISTS `i_stocks_pid` ON `stocks` (`PID`,`WID`);
CREATE INDEX IF NOT EXISTS `i_stockintakes_batch` ON `stockintakes` (`BatchID`);
CREATE INDEX IF NOT EXISTS `i_expensies_dt` ON `expensies` (`DateTime`);
CREATE INDEX IF NOT EXISTS `i_act_log_user` ON `act_log` (`UserID`,`DateTime`);
CREATE INDEX IF NOT EXISTS `i_session_uid` ON `session` (`UID`);
