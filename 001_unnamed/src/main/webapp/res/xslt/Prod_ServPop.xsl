<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- the service/product picker of the customer's specific discount rates (PriceRateWriter): its updatecart reads the
       cells by position (Name, the type's label, ID, Price, the type's letter s/p, saved as <letter><ID>:<rate>) -->
  <xsl:template match="/">
    <xsl:call-template name="navigation"/>
    <table class="advtablesorter addoddevenrows viewtable">
      <thead><tr><th>Name</th><th>Type</th><th>ID</th><th>Price</th><th class="hide"></th></tr></thead>
      <tbody>
        <xsl:for-each select="/*/Result">
          <tr class="R_{@Type}_{@ID}" onclick="{normalize-space(/*/Scriptname)}stockclicked(this,'{@Type}')">
            <td><xsl:value-of select="@Name"/></td>
            <td><xsl:choose><xsl:when test="@Type='1'">Product</xsl:when><xsl:otherwise><xsl:value-of select="/*/ServiceLabel"/></xsl:otherwise></xsl:choose></td>
            <td><xsl:value-of select="@ID"/></td>
            <td><xsl:value-of select="concat(@Currency,@Price)"/></td>
            <td class="hide"><xsl:choose><xsl:when test="@Type='1'">p</xsl:when><xsl:otherwise>s</xsl:otherwise></xsl:choose></td>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
    <xsl:call-template name="totals"/>
  </xsl:template>
</xsl:stylesheet>
