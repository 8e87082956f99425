<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- the item picker of the invoice/quotation cart (PageFooterWriter): its updatecart(tr,type) reads the cells by position
       (Name, SellingPrice, -, stock/service ID, UnitsInStock, WareHouse, Taxable, Measure, SDiscount, PSID) and the row's
       ssid/sid and barcode; its stock ID entry clicks tr.R_1_<stock ID> and the invoice's reply updates the units of
       table.stockpoptable tr.R_1_<stock ID> -->
  <xsl:variable name="cols">Name SellingPrice Type ID UnitsInStock WareHouse Taxable Measure SDiscount PSID </xsl:variable>
  <xsl:template match="/">
    <table class="advtablesorter addoddevenrows viewtable stockpoptable">
      <thead><tr><xsl:call-template name="heads"><xsl:with-param name="cols" select="$cols"/></xsl:call-template></tr></thead>
      <tbody>
        <xsl:for-each select="/*/Result">
          <tr class="R_{@Type}_{@ID}" ssid="R_{@Type}_{@ID}" sid="R_{@Type}_{@ID}" barcode="R_{@Type}_{@Barcode}"
              onclick="{normalize-space(/*/Scriptname)}stockclicked(this,{@Type})">
            <xsl:call-template name="cells"><xsl:with-param name="cols" select="$cols"/></xsl:call-template>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
  </xsl:template>
</xsl:stylesheet>
