<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID ReOderLevel LastSID Supplier SupplierName RawMaterial Measure SupplierID RawMaterialID UnitsInStock UnitCostPrice StockValue Currency WareHouse OfficeLocation LastStockDate</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row links the stock record's card and, where the user may transfer stock (CanEdit), its transfer page -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td>
    <a href="#" onclick="event.stopPropagation();MDI.open('RawM_StockCard.jsp?ID={@ID}','Raw Material Stock Card');return false">Stock Card</a>
    <xsl:if test="@CanEdit='1'"><xsl:text> </xsl:text><a href="#" onclick="event.stopPropagation();MDI.open('RawM_StockTransfer.jsp?ID={@ID}','Raw Material Stock Transfer');return false">Transfer</a></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
