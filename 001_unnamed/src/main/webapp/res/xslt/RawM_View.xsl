<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Status Name Measure Currency Price ReOderLevel</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row links the raw material's edit page (RawM_Edit checks its own right) -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td><a href="#" onclick="event.stopPropagation();MDI.open('RawM_Edit.jsp?ID={@ID}','Edit Raw Material');return false">Edit</a></td></xsl:template>
</xsl:stylesheet>
