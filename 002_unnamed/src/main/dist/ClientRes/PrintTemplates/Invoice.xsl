<?xml version="1.0" encoding="UTF-8"?>
<!-- Print template of invoices and quotations: Sales_InvoicePrinter uses it when the office location's print-out type
     is "Custom Print Template" (Admin_Sett_Pref_Loc); Templates_Edit edits it. The printer hands over
     data/transactioninfo (Title, ID, DateTime, CurrencyWord, GrossTotal, Vat, Discount, Total, TotalinWords, Paid,
     BalanceBF, BalanceCD, Message), data/customerinfo (ID, ContactName, CompanyName, PhoneNumber, Address,
     CurrentBalance), data/staffinfo (Name, Location, LocationAddress, LocationPhoneNumber) and
     data/transactionitems/Item (Name, Description, Qty, UM, Price, Amount). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/data">
<div style="font-family:Arial,sans-serif;font-size:12px">
  <h3 style="text-align:center"><xsl:value-of select="staffinfo/Location"/><br/><xsl:value-of select="staffinfo/LocationAddress"/><xsl:text> </xsl:text><xsl:value-of select="staffinfo/LocationPhoneNumber"/></h3>
  <h2 style="text-align:center"><xsl:value-of select="transactioninfo/Title"/> No: <xsl:value-of select="transactioninfo/ID"/></h2>
  <p>Date: <xsl:value-of select="transactioninfo/DateTime"/><br/>
    Customer: <xsl:value-of select="customerinfo/ContactName"/> (<xsl:value-of select="customerinfo/ID"/>) <xsl:value-of select="customerinfo/CompanyName"/><br/>
    <xsl:value-of select="customerinfo/Address"/><xsl:text> </xsl:text><xsl:value-of select="customerinfo/PhoneNumber"/></p>
  <table width="100%" border="1" cellspacing="0" cellpadding="3">
    <tr><th>Item</th><th>Qty</th><th>Price</th><th>Amount</th></tr>
    <xsl:for-each select="transactionitems/Item">
      <tr><td><xsl:value-of select="Name"/><xsl:text> </xsl:text><xsl:value-of select="Description"/></td>
        <td align="right"><xsl:value-of select="Qty"/><xsl:text> </xsl:text><xsl:value-of select="UM"/></td>
        <td align="right"><xsl:value-of select="Price"/></td>
        <td align="right"><xsl:value-of select="Amount"/></td></tr>
    </xsl:for-each>
  </table>
  <p style="text-align:right">Gross Total: <xsl:value-of select="transactioninfo/GrossTotal"/><br/>
    VAT: <xsl:value-of select="transactioninfo/Vat"/><br/>
    Discount: <xsl:value-of select="transactioninfo/Discount"/><br/>
    <b>Total: <xsl:value-of select="transactioninfo/Total"/></b>
    <xsl:if test="transactioninfo/Paid"><br/>Paid: <xsl:value-of select="transactioninfo/Paid"/></xsl:if></p>
  <p>Amount in words: <i><xsl:value-of select="transactioninfo/TotalinWords"/></i></p>
  <p><xsl:value-of select="transactioninfo/Message"/></p>
  <p>Served by: <xsl:value-of select="staffinfo/Name"/></p>
</div>
</xsl:template>
</xsl:stylesheet>
