<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- the stock picker of the bulk transfer cart: its updatecart reads the cells by position (Product, stock ID, units in
       stock) and the transfer's reply updates the units of table.stockpoptable tr.R_s_<stock ID> -->
  <xsl:variable name="cols">Product ID UnitsInStock WareHouse OfficeLocation </xsl:variable>
  <xsl:template match="/">
    <xsl:call-template name="navigation"/>
    <table class="advtablesorter addoddevenrows viewtable stockpoptable">
      <thead><tr><xsl:call-template name="heads"><xsl:with-param name="cols" select="$cols"/></xsl:call-template></tr></thead>
      <tbody>
        <xsl:for-each select="/*/Result">
          <tr class="R_s_{@ID}" onclick="{normalize-space(@Scriptname)}stockclicked(this)">
            <xsl:call-template name="cells"><xsl:with-param name="cols" select="$cols"/></xsl:call-template>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
    <xsl:call-template name="totals"/>
  </xsl:template>
</xsl:stylesheet>
