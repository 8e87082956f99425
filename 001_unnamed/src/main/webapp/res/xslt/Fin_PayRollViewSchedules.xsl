<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID DateTime GrossPay TotalDeductions NetPay StaffID FullName UserID BankName BankAccount SortCode</xsl:with-param><xsl:with-param name="click">loadPrintPop('Fin_PayRollPrintSlip.jsp?ID='+this.getAttribute('rid'),'Pay Slip')</xsl:with-param></xsl:call-template></xsl:template>
</xsl:stylesheet>
