<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- the table view with a column per payroll item: PIFH are the item names, PIFD a row's amounts in that order -->
  <xsl:variable name="cols">SN ID DateTime StaffID FullName BankName BankAccount SortCode </xsl:variable>
  <xsl:template match="/">
    <xsl:call-template name="navigation"/>
    <table class="advtablesorter addoddevenrows viewtable">
      <thead><tr>
        <xsl:call-template name="heads"><xsl:with-param name="cols" select="$cols"/></xsl:call-template>
        <xsl:for-each select="/*/PIFH"><th><xsl:value-of select="."/></th></xsl:for-each>
        <th>GrossPay</th><th>TotalDeductions</th><th>NetPay</th>
      </tr></thead>
      <tbody>
        <xsl:for-each select="/*/Result">
          <tr rid="{@ID}">
            <xsl:call-template name="cells"><xsl:with-param name="cols" select="$cols"/></xsl:call-template>
            <xsl:for-each select="PIFD"><td><xsl:value-of select="."/></td></xsl:for-each>
            <td><xsl:value-of select="@GrossPay"/></td><td><xsl:value-of select="@TotalDeductions"/></td><td><xsl:value-of select="@NetPay"/></td>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
    <xsl:call-template name="totals"/>
  </xsl:template>
</xsl:stylesheet>
