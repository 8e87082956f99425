<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID UserID DateTime Date Achievements Challenges ProposedSolutions</xsl:with-param><xsl:with-param name="click">MDI.open('Achievement_ViewDetails.jsp?ID='+this.getAttribute('rid'),'Achievement Details')</xsl:with-param></xsl:call-template></xsl:template>
</xsl:stylesheet>
