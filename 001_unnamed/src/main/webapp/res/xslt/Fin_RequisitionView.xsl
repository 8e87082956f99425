<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID Status Priority UserID DateTime DeadLine Description Qty Currency UnitPrice Amount Requester Depts</xsl:with-param><xsl:with-param name="click">MDI.open('Fin_RequisitionViewDetails.jsp?ID='+this.getAttribute('rid'),'Requisition Details')</xsl:with-param><xsl:with-param name="check" select="/*/CanAprove"/></xsl:call-template>
    <!-- the ticked requisitions approved or cancelled at once -->
    <xsl:if test="/*/CanAprove='1'">
      <form method="post" action="Fin_RequisitionBatchUpdate.jsp" dataType="html" onsubmit="this.RequisitionIDS.value=$(this).parent().find('input.acc:checked').map(function(){{return this.value;}}).get().join(',')">
        <input type="hidden" name="RequisitionIDS"/>
        <label>Ticked: <select name="Type"><option value="1">Approve</option><option value="-1">Cancel</option></select></label>
        <label>Comment: <input name="Comment" type="text" maxlength="150"/></label>
        <input type="submit" class="Button" value="Update"/>
      </form>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
