<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Status ReOderLevel LastSID Supplier SupplierName Product Measure SupplierID ProductID CategoryID ClassID Category Class ExpireDate DaysToExpire UnitsInStock UnitCostPrice SellingPrice StockValue SalesValue Currency WSellRates WareHouse OfficeLocation LastStockDate LastSoldDate LastSoldDays</xsl:with-param></xsl:call-template></xsl:template>
  <!-- the stock record's jobs, as the reply's flags allow: transfer, adjustment, move to the bin, selling/cost/wholesale prices, expiry date, stock card, return outwards -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td style="white-space:nowrap">
    <xsl:if test="normalize-space(/data/CanTrans)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockTransfer.jsp?ID={@ID}','Stock Transfer:{@ID}');return false">Transfer</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanStockAdj)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockAdj.jsp?ID={@ID}','Stock Adjustment:{@ID}');return false">Adjust</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanStockBin)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockTransferBin.jsp?ID={@ID}','Stock Bin:{@ID}');return false">Bin</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanEditPrice)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockPriceEdit.jsp?ID={@ID}','Stock Price:{@ID}');return false">Price</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanEditPrice)='1' and normalize-space(/data/CanPrice)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockPriceEdit3.jsp?ID={@ID}','Stock Cost Price:{@ID}');return false">Cost Price</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanEditPrice)='1' and normalize-space(/data/WSP)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockPriceWSaleEdit.jsp?ID={@ID}','Wholesale Prices:{@ID}');return false">Wholesale Prices</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/StockExpires)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockExpiryDateEdit.jsp?ID={@ID}','Stock Expiry Date:{@ID}');return false">Expiry Date</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanStockCard)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockCard.jsp?ID={@ID}','Stock Card:{@ID}');return false">Stock Card</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanRet)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockIntakeReturnOutward.jsp?ID={@ID}','Return Outwards:{@ID}');return false">Return Outwards</a><xsl:text> </xsl:text></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
