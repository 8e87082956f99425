<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- a row opens the TODO's edit page; Done / Cancel go to User_TodoDone (mark done; can=1 deletes an open TODO) -->
  <xsl:template match="/">
    <table class="advtablesorter addoddevenrows viewtable">
      <thead><tr><th>SN</th><th>ID</th><th>DateTime</th><th>EndDateTime</th><th>Todo</th><th></th><th></th></tr></thead>
      <tbody>
        <xsl:for-each select="/*/Result">
          <tr rid="{@ID}" onclick="MDI.open('User_TodoPPone.jsp?ID={@ID}','Edit TODO')">
            <td><xsl:value-of select="@SN"/></td><td><xsl:value-of select="@ID"/></td><td><xsl:value-of select="@DateTime"/></td>
            <td><xsl:value-of select="@EndDateTime"/></td><td><xsl:value-of select="@Todo"/></td>
            <td><a href="User_TodoDone.jsp?ID={@ID}" onclick="event.stopPropagation()">Done</a></td>
            <td><a href="User_TodoDone.jsp?ID={@ID}&amp;can=1" onclick="event.stopPropagation()">Cancel</a></td>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
    <xsl:call-template name="totals"/>
  </xsl:template>
</xsl:stylesheet>
