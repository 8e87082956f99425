<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Enabled OfficeLocation Name UserIDS</xsl:with-param></xsl:call-template></xsl:template>
  <!-- an editable warehouse (CanEdit) links to its edit page -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td style="white-space:nowrap">
    <xsl:if test="@CanEdit='1'"><a href="#" onclick="event.stopPropagation();MDI.open('Whou_Edit.jsp?ID={@ID}','Edit '+UserPreferences['WarehouseLabel']+':{@ID}');return false">Edit</a><xsl:text> </xsl:text></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
