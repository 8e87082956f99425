<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- StockCardgeter answers rows Result<datamode>: 0 the card (debit/credit), 1 and 2 the details (reference, quantity, beneficiary) -->
  <xsl:template match="/">
    <xsl:variable name="rows" select="/*/Result0|/*/Result1|/*/Result2"/>
    <xsl:choose>
      <xsl:when test="/*/Result0"><xsl:call-template name="table"><xsl:with-param name="rows" select="$rows"/><xsl:with-param name="cols">SN Date Description Type Debit Credit Balance</xsl:with-param></xsl:call-template></xsl:when>
      <xsl:otherwise><xsl:call-template name="table"><xsl:with-param name="rows" select="$rows"/><xsl:with-param name="cols">SN Date Description RefNo Type Qty Ben Balance</xsl:with-param></xsl:call-template></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
