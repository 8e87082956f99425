<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID StockID DateTime RawMaterialID Measure Note Qty OfficeLocation WareHouse BatchRefNo Currency UnitCostPrice Amount</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row prints its Batch/Ref-No's usages; an editable one (CanEdit) links its edit page and the page's deleterawmusage -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td>
    <xsl:if test="normalize-space(@BatchRefNo)!=''"><a href="#" onclick="event.stopPropagation();loadPrintPop('RawM_StockUsagePrinter.jsp?ID='+encodeURIComponent(this.parentNode.parentNode.getAttribute('BatchRefNo')),'Print Raw Material Usage');return false">Print</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="@CanEdit='1'">
      <a href="#" onclick="event.stopPropagation();MDI.open('RawM_StockUsageEdit.jsp?ID={@ID}','Edit Raw Material Usage');return false">Edit</a><xsl:text> </xsl:text>
      <a href="#" onclick="event.stopPropagation();if(confirm('Delete raw material usage {@ID}?'))deleterawmusage('{@ID}');return false">Delete</a>
    </xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
