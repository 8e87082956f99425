<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- the items of the visual invoice/quotation as the tiles of its ul#gallery: a click clones the tile (ssid R_<type>_<ID>,
       found by stock ID or barcode as class R_1_<value>) into the cart, where the script steps and totals each input.quantity
       by its price/defaultprice/sid/stype/taxable/desc/max and its reply updates the stock items' UIS and max. A service has
       no stock ceiling; SDiscount is a wholesale rate list (qty:percent,...) or empty. The quantity shows in the cart only. -->
  <xsl:template match="/">
    <style>ul.gallery li.ingallery div.cartqty { display: none; }</style>
    <xsl:variable name="S" select="normalize-space(/*/Scriptname)"/>
    <xsl:for-each select="/*/Result">
      <li ssid="R_{@Type}_{@ID}" barcode="R_{@Type}_{@Barcode}" desc="{@desc}">
        <xsl:attribute name="class">ingallery R_<xsl:value-of select="concat(@Type,'_',@ID)"/><xsl:if test="@Barcode!=''"> R_<xsl:value-of select="concat(@Type,'_',@Barcode)"/></xsl:if></xsl:attribute>
        <span class="name"><xsl:value-of select="@Name"/></span><br/>
        <span class="price"><xsl:value-of select="@price"/></span>
        <xsl:if test="@Type=1"> (<UIS><xsl:value-of select="@UnitsInStock"/></UIS><xsl:value-of select="concat(' ',@Measure)"/>)</xsl:if>
        <div class="cartqty">
          <button class="remove" onclick="return stepquantity(this,-1)">-</button>
          <input class="quantity numeric" size="4" value="1" price="{@price}" defaultprice="{@defaultprice}" sid="{@sid}" stype="{@stype}" taxable="{@taxable}" desc="{@desc}" PSID="{@PSID}" onchange="{$S}calcTotal_Vat()">
            <xsl:attribute name="max"><xsl:value-of select="@max"/><xsl:if test="@Type!=1">999999999</xsl:if></xsl:attribute>
            <xsl:attribute name="SDiscount"><xsl:if test="contains(@SDiscount,':')"><xsl:value-of select="@SDiscount"/></xsl:if></xsl:attribute>
          </input>
          <button class="add" onclick="return stepquantity(this,1)">+</button>
        </div>
      </li>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
