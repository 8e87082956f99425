<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID DatePurchased StockID SupplierID Supplier SupplierName RawMaterial Measure Qty UnitCostPrice Amount Currency BatchRefNo WareHouse OfficeLocation DateRegistered UserID</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row prints its Batch/Ref-No's intakes; an editable one (CanEdit) links its edit page and the page's deleterawmstockintake -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td>
    <xsl:if test="normalize-space(@BatchRefNo)!=''"><a href="#" onclick="event.stopPropagation();loadPrintPop('RawM_StockIntakePrinter.jsp?ID='+encodeURIComponent('{@BatchRefNo}'),'Print Raw Material Intake');return false">Print</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="@CanEdit='1'">
      <a href="#" onclick="event.stopPropagation();MDI.open('RawM_StockIntakeEdit.jsp?ID={@ID}','Edit Raw Material Intake');return false">Edit</a><xsl:text> </xsl:text>
      <a href="#" onclick="event.stopPropagation();if(confirm('Delete raw material intake {@ID}?'))deleterawmstockintake('{@ID}');return false">Delete</a>
    </xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
