<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- the raw material picker: the intake and production requirement carts' updatecart read the cells by position (Name, ID, Price, Measure) -->
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">Name ID Price Measure</xsl:with-param><xsl:with-param name="click">{S}productclicked(this)</xsl:with-param></xsl:call-template></xsl:template>
</xsl:stylesheet>
