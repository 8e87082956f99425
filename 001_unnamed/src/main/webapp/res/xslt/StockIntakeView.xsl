<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID isProduction DatePurchased StockID SupplierID Supplier SupplierName Product Measure ProductID Qty Notes UnitCostPrice Amount Currency BatchRefNo WareHouse OfficeLocation DateRegistered UserID</xsl:with-param><xsl:with-param name="click">loadPrintPop('StockIntakePrinter.jsp?ID='+encodeURIComponent(this.getAttribute('BatchRefNo')),'Print Batched Entries:'+this.getAttribute('BatchRefNo'))</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row opens its batch's printout; an editable intake (CanEdit) links to its edit page and deletes through the page's deletestockintake(id), called by
       callownwindowfunction (ProdParticipants_View and the other of these views define the name too) -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td style="white-space:nowrap">
    <xsl:if test="@CanEdit='1'"><a href="#" onclick="event.stopPropagation();MDI.open('StockIntakeEdit.jsp?ID={@ID}','Edit Stock Intake:{@ID}');return false">Edit</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="@CanEdit='1'"><a href="#" onclick="event.stopPropagation();if(confirm('Delete Stock Intake item:{@ID}?'))callownwindowfunction(this,'deletestockintake','{@ID}');return false">Delete</a><xsl:text> </xsl:text></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
