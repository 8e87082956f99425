<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Status ReOderLevel LastSID Supplier SupplierName Product Measure SupplierID ProductID CategoryID ClassID Category Class ExpireDate DaysToExpire UnitsInStock UnitCostPrice SellingPrice StockValue SalesValue Currency WSellRates WareHouse OfficeLocation LastStockDate LastSoldDate LastSoldDays</xsl:with-param></xsl:call-template></xsl:template>
</xsl:stylesheet>
