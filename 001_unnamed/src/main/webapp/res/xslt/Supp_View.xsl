<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Status ContactName CompanyName MobileNumber Email LastTransDate CurrentBal CreditLimit DateReg Currency</xsl:with-param><xsl:with-param name="click">MDI.open('Supp_Details.jsp?ID='+this.getAttribute('rid'),'Supplier Details')</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row opens the supplier's details; its links edit the supplier and (CanSetLimit) its credit limit -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td>
    <a href="#" onclick="event.stopPropagation();MDI.open('Supp_Edit.jsp?ID={@ID}','Edit Supplier');return false">Edit</a>
    <xsl:if test="normalize-space(/data/CanSetLimit)='1'"> | <a href="#" onclick="event.stopPropagation();MDI.open('Supp_EditCreditLimit.jsp?ID={@ID}','Edit Credit Limit');return false">Credit Limit</a></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
