<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- the items of the visual invoice as a gallery: a click puts the item (its attributes) into the cart -->
  <xsl:template match="/">
    <ul class="gallery">
      <xsl:for-each select="/*/Result">
        <li class="ingallery"><xsl:copy-of select="@*"/><span class="name"><xsl:value-of select="@Name"/></span><br/><span class="price"><xsl:value-of select="@SellingPrice"/></span></li>
      </xsl:for-each>
    </ul>
  </xsl:template>
</xsl:stylesheet>
