<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Status CustName CompanyName MobileNumber Email Address LastTransDate CurrentBal CreditLimit DateReg UserID PointBal SDiscount Currency</xsl:with-param><xsl:with-param name="click">MDI.open('Cust_Details.jsp?ID='+this.getAttribute('rid'),'Customer Details')</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row opens the customer's details; its links (as the reply's Can* flags allow) edit the customer, its credit limit and its custom price rates -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td>
    <xsl:if test="normalize-space(/data/CanEdit)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('Cust_Edit.jsp?ID={@ID}','Edit Customer');return false">Edit</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanSetLimit)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('Cust_EditCreditLimit.jsp?ID={@ID}','Edit Credit Limit');return false">Credit Limit</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanSetProdDisc)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('Cust_CustomPriceRate.jsp?ID={@ID}','Custom Price Rate');return false">Price Rates</a></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
