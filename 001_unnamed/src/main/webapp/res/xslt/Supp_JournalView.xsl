<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Date DateTime SupplierID SupplierName Type Currency Amount Remarks Issuedby</xsl:with-param><xsl:with-param name="click">loadPrintPop('Supp_JournalPrinter.jsp?ID='+this.getAttribute('rid'),'Print Journal')</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row prints the journal; a revertable one (CanRevert) links to its revert page -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td><xsl:if test="@CanRevert='1'"><a href="#" onclick="event.stopPropagation();MDI.open('Supp_TransRevert6.jsp?ID={@ID}','Revert Journal');return false">Revert</a></xsl:if></td></xsl:template>
</xsl:stylesheet>
