<?xml version="1.0" encoding="UTF-8"?>
<!-- Print template of payment receipts (Sales_ReceiptPrinter, receipts/journals print-out type "Custom Print
     Template"; edited with Templates_Edit). The printer hands over data/transactioninfo (elements Title, ID,
     DateTime, CurrencyWord; attributes PaymentMode, Amount, AmountinWords, BalanceBF, BalanceCD, Remarks, BankName,
     BankBranch, BankDate, BankRefNo), data/customerinfo (ID, ContactName, CompanyName, PhoneNumber, Address) and
     data/staffinfo (Name, Location, LocationAddress, LocationPhoneNumber). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/data">
<div style="font-family:Arial,sans-serif;font-size:12px">
  <h3 style="text-align:center"><xsl:value-of select="staffinfo/Location"/><br/><xsl:value-of select="staffinfo/LocationAddress"/><xsl:text> </xsl:text><xsl:value-of select="staffinfo/LocationPhoneNumber"/></h3>
  <h2 style="text-align:center"><xsl:value-of select="transactioninfo/Title"/> No: <xsl:value-of select="transactioninfo/ID"/></h2>
  <p>Date: <xsl:value-of select="transactioninfo/DateTime"/><br/>
    Received from: <xsl:value-of select="customerinfo/ContactName"/> (<xsl:value-of select="customerinfo/ID"/>) <xsl:value-of select="customerinfo/CompanyName"/></p>
  <p><b>Amount: <xsl:value-of select="transactioninfo/@Amount"/></b> (<i><xsl:value-of select="transactioninfo/@AmountinWords"/></i>)<br/>
    Payment mode: <xsl:value-of select="transactioninfo/@PaymentMode"/><xsl:text> </xsl:text><xsl:value-of select="transactioninfo/@BankName"/><xsl:text> </xsl:text><xsl:value-of select="transactioninfo/@BankBranch"/><xsl:text> </xsl:text><xsl:value-of select="transactioninfo/@BankRefNo"/><br/>
    Remarks: <xsl:value-of select="transactioninfo/@Remarks"/><br/>
    Balance B/F: <xsl:value-of select="transactioninfo/@BalanceBF"/>, Balance C/D: <xsl:value-of select="transactioninfo/@BalanceCD"/></p>
  <p>Received by: <xsl:value-of select="staffinfo/Name"/></p>
</div>
</xsl:template>
</xsl:stylesheet>
