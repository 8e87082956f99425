<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID DateTime StockID Supplier Product SupplierID ProductID Qty IsAsset Remarks UnitCostPrice StockValue Currency WareHouse OfficeLocation</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a bin item of the user's location (CanEdit) links to its edit page and to its delete page (the quantity goes back to its stock record) -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td style="white-space:nowrap">
    <xsl:if test="@CanEdit='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockBinEdit.jsp?ID={@ID}','Edit Bin Item:{@ID}');return false">Edit</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="@CanEdit='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockBinDel.jsp?ID={@ID}','Delete Bin Item:{@ID}');return false">Delete</a><xsl:text> </xsl:text></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
