<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Supplied Paid CustomerID CustomerName InvoiceID DateTime DateTimeWritten ServiceID Note Qty UserID Currency Discount UnitPrice Amount</xsl:with-param></xsl:call-template></xsl:template>
  <!-- where the reply's CanRevertTransactions is 1, a service line links its return inwards (Cust_TransRevert5, t=0: service item) -->
  <xsl:template match="Result" mode="actionshead"><xsl:if test="normalize-space(/*/CanRevertTransactions)='1'"><th></th></xsl:if></xsl:template>
  <xsl:template match="Result" mode="actions"><xsl:if test="normalize-space(/*/CanRevertTransactions)='1'"><td style="white-space:nowrap"><a href="#" onclick="event.stopPropagation();MDI.open('Cust_TransRevert5.jsp?t=0&amp;ID={@ID}','Return Inwards:{@ID}');return false">Return</a></td></xsl:if></xsl:template>
</xsl:stylesheet>
