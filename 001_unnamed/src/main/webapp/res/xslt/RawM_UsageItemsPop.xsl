<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- the raw material stock picker of the usage cart: its updatecart reads the cells by position (Name, stock ID, units in
       stock, warehouse, measure); its stock ID entry and production requirement click rows R__<stock ID> / RID__<raw material ID> -->
  <xsl:variable name="cols">Name ID UnitsInStock WareHouse Measure RID OfficeLocation </xsl:variable>
  <xsl:template match="/">
    <xsl:call-template name="navigation"/>
    <table class="advtablesorter addoddevenrows viewtable">
      <thead><tr><xsl:call-template name="heads"><xsl:with-param name="cols" select="$cols"/></xsl:call-template></tr></thead>
      <tbody>
        <xsl:for-each select="/*/Result">
          <tr class="R__{@ID} RID__{@RID}" onclick="{normalize-space(/*/Scriptname)}stockclicked(this,'')">
            <xsl:call-template name="cells"><xsl:with-param name="cols" select="$cols"/></xsl:call-template>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
    <xsl:call-template name="totals"/>
  </xsl:template>
</xsl:stylesheet>
