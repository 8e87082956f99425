<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Supplied DateTime DateTimeWritten CustomerID CustomerName Currency Paid Total Vat Discount Total_Vat UserID Notes</xsl:with-param><xsl:with-param name="click">loadPrintPop('Sales_InvoicePrinter.jsp?<xsl:if test="normalize-space(/data/del)='1'">del=1&amp;</xsl:if>ID='+this.getAttribute('rid'),'Print '+UserPreferences['InvoiceLabel']+':'+this.getAttribute('rid'))</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row opens the invoice's printout (of the deleted one in the deleted list); its links edit, revert (cancel) and mark supplied the invoice as the reply's flags allow -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td style="white-space:nowrap">
    <xsl:if test="@CanEdit='1'"><a href="#" onclick="event.stopPropagation();MDI.open('Sales_InvoiceEdit.jsp?t=1&amp;ID={@ID}','Edit '+UserPreferences['InvoiceLabel']+':{@ID}');return false">Edit</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="@CanRevert='1'"><a href="#" onclick="event.stopPropagation();MDI.open('Cust_TransRevert3.jsp?t=1&amp;ID={@ID}','Revert '+UserPreferences['InvoiceLabel']+':{@ID}');return false">Revert</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="@CanSupply='1'"><a href="#" onclick="event.stopPropagation();if(confirm('Are you sure you want to mark it as supplied?'))MDI.open('Sales_InvoiceWritesupp.jsp?t=1&amp;ID={@ID}','Mark Supplied:{@ID}');return false">Mark Supplied</a><xsl:text> </xsl:text></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
