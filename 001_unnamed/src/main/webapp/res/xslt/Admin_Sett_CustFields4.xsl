<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="fields"><xsl:with-param name="cols">Label Name Type Length ListValues DisplayOrder</xsl:with-param><xsl:with-param name="args">Name Type Length ListValues ShowSearch ShowView ShowWrite EditOnPrintPage PrintableOnPrintPage DisplayPosition</xsl:with-param></xsl:call-template></xsl:template>
</xsl:stylesheet>
