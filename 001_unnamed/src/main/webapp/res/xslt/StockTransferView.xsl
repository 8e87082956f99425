<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID DateTime Product Qty SSID SourceWareHouse SourceOfficeLocation DSID DestWareHouse DestOfficeLocation Remarks UserID</xsl:with-param><xsl:with-param name="click">MDI.open('StockTransferPrint.jsp?ID='+this.getAttribute('rid'),'Stock Transfer Details')</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row opens the transfer's details; a revertable one (CanEdit) links to its revert page -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td style="white-space:nowrap">
    <xsl:if test="@CanEdit='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockTransferDel.jsp?ID={@ID}','Revert Stock Transfer:{@ID}');return false">Revert</a><xsl:text> </xsl:text></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
