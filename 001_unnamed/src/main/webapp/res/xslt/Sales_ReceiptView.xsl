<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID DateTime DateTimeWritten CustomerID CustomerName Currency Amount Purpose PaymentMode BankAccID BankBranch RefNo UserID Category SubCategory</xsl:with-param><xsl:with-param name="click">loadPrintPop('Sales_ReceiptPrinter.jsp?<xsl:if test="normalize-space(/data/del)='1'">del=1&amp;</xsl:if>ID='+this.getAttribute('rid'),'Print Receipt:'+this.getAttribute('rid'))</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row opens the receipt's printout (of the deleted one in the deleted list); a revertable one (CanRevert) links to its revert page -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td style="white-space:nowrap">
    <xsl:if test="@CanRevert='1'"><a href="#" onclick="event.stopPropagation();MDI.open('Cust_TransRevert4.jsp?ID={@ID}','Revert Receipt:{@ID}');return false">Revert</a><xsl:text> </xsl:text></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
