<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID DateTime CustomerID CustomerName Currency Total Vat Total_Vat UserID Notes</xsl:with-param><xsl:with-param name="click">loadPrintPop('Sales_InvoicePrinter.jsp?type=p&amp;ID='+this.getAttribute('rid'),'Print '+UserPreferences['QuotationLabel']+':'+this.getAttribute('rid'))</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row opens the quotation's printout; its links convert it into an invoice (the page's invoice(id)) and, as CanRevert allows, revert it -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td style="white-space:nowrap">
    <a href="#" onclick="event.stopPropagation();invoice('{@ID}');return false">To <span class="InvoiceLabel">Invoice</span></a><xsl:text> </xsl:text>
    <xsl:if test="@CanRevert='1'"><a href="#" onclick="event.stopPropagation();MDI.open('Cust_TransRevert2.jsp?ID={@ID}','Revert '+UserPreferences['QuotationLabel']+':{@ID}');return false">Revert</a><xsl:text> </xsl:text></xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
