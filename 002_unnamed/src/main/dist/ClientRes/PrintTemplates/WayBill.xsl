<?xml version="1.0" encoding="UTF-8"?>
<!-- Print template of way bills (Sales_InvoicePrinterWayBill, print-out type "Custom Print Template"; edited with
     Templates_Edit). The printer hands over data/transactioninfo (Title, ID, DateTime), data/customerinfo (ID,
     ContactName, CompanyName, PhoneNumber, Address), data/staffinfo (Name, Location, LocationAddress,
     LocationPhoneNumber) and data/transactionitems/Item (Name, Description, Qty, UM). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/data">
<div style="font-family:Arial,sans-serif;font-size:12px">
  <h3 style="text-align:center"><xsl:value-of select="staffinfo/Location"/><br/><xsl:value-of select="staffinfo/LocationAddress"/><xsl:text> </xsl:text><xsl:value-of select="staffinfo/LocationPhoneNumber"/></h3>
  <h2 style="text-align:center"><xsl:value-of select="transactioninfo/Title"/> No: <xsl:value-of select="transactioninfo/ID"/></h2>
  <p>Date: <xsl:value-of select="transactioninfo/DateTime"/><br/>
    Deliver to: <xsl:value-of select="customerinfo/ContactName"/> (<xsl:value-of select="customerinfo/ID"/>) <xsl:value-of select="customerinfo/CompanyName"/><br/>
    <xsl:value-of select="customerinfo/Address"/><xsl:text> </xsl:text><xsl:value-of select="customerinfo/PhoneNumber"/></p>
  <table width="100%" border="1" cellspacing="0" cellpadding="3">
    <tr><th>Item</th><th>Qty</th></tr>
    <xsl:for-each select="transactionitems/Item">
      <tr><td><xsl:value-of select="Name"/><xsl:text> </xsl:text><xsl:value-of select="Description"/></td>
        <td align="right"><xsl:value-of select="Qty"/><xsl:text> </xsl:text><xsl:value-of select="UM"/></td></tr>
    </xsl:for-each>
  </table>
  <p>Issued by: <xsl:value-of select="staffinfo/Name"/></p>
  <p>Received by (name, signature, date): ______________________________</p>
</div>
</xsl:template>
</xsl:stylesheet>
