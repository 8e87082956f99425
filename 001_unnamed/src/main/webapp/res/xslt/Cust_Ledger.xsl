<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN Details Date Description RefNo Debit Credit Currency Balance</xsl:with-param><xsl:with-param name="click">if(this.getAttribute('Details'))loadPrintPop(this.getAttribute('Details')+'?ID='+this.getAttribute('RefNo'),'Details')</xsl:with-param></xsl:call-template></xsl:template>
</xsl:stylesheet>
