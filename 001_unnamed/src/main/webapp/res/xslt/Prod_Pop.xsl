<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- the product picker of the stock intake / return inward carts: their updatecart reads the cells by position
       (Name, ID, Price, CPrice, Measure, PMarkup) and the row's pid/barcode (R_ + value, as their barcode lookup sets them) -->
  <xsl:variable name="cols">Name ID Price CPrice Measure PMarkup </xsl:variable>
  <xsl:template match="/">
    <xsl:call-template name="navigation"/>
    <table class="advtablesorter addoddevenrows viewtable">
      <thead><tr><xsl:call-template name="heads"><xsl:with-param name="cols" select="$cols"/></xsl:call-template></tr></thead>
      <tbody>
        <xsl:for-each select="/*/Result">
          <tr class="R_{@ID}" pid="R_{@ID}" barcode="R_{@Barcode}" onclick="{normalize-space(@Scriptname)}productclicked(this)">
            <xsl:call-template name="cells"><xsl:with-param name="cols" select="$cols"/></xsl:call-template>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
    <xsl:call-template name="totals"/>
  </xsl:template>
</xsl:stylesheet>
