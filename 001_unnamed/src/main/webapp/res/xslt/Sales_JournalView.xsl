<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Date DateTime CustomerID CustomerName Type Currency Amount Remarks Issuedby</xsl:with-param><xsl:with-param name="click">loadPrintPop('Sales_JournalPrinter.jsp?ID='+this.getAttribute('rid'),'Print Journal:'+this.getAttribute('rid'))</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row opens the journal's printout -->
</xsl:stylesheet>
