<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Status Location Dept CatalogNo Vendor AssetClass MakeModel ManufacturerSN UsefullLIfeSpanYears YearsSpent DaysSpent MonthsSpent Amount SalvageValue CurrentValue DatePurchased ApprDepr Method MethodDesc MethodDescFull</xsl:with-param><xsl:with-param name="click">MDI.open('Fin_FixedAssetsDetails.jsp?ID='+this.getAttribute('rid'),'Fixed Asset Details')</xsl:with-param></xsl:call-template></xsl:template>
</xsl:stylesheet>
