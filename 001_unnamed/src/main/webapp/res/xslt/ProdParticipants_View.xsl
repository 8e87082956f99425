<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID StockIntakeID DatePurchased Product Measure ProductID Qty Notes WareHouse OfficeLocation DateRegistered StaffID StaffName RegisterdBy</xsl:with-param></xsl:call-template></xsl:template>
  <!-- an editable record (CanEdit) links the page's delete (deletestockintake posts to ProdParticipants_Del), called by callownwindowfunction
       (StockIntakeView and StockIntakeReturnInwardView define a deletestockintake too) -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td><xsl:if test="@CanEdit='1'"><a href="#" onclick="event.stopPropagation();if(confirm('Delete participation record {@ID}?'))callownwindowfunction(this,'deletestockintake','{@ID}');return false">Delete</a></xsl:if></td></xsl:template>
</xsl:stylesheet>
