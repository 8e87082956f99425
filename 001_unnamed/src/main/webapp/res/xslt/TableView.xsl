<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <!-- SharedDatabase_ViewTable: Header and Row/Col of a shared table, Edit/Delete when the reply allows them -->
  <xsl:template match="/">
    <xsl:variable name="S" select="normalize-space(/data/Scriptname)"/>
    <table class="advtablesorter addoddevenrows viewtable">
      <thead><tr><xsl:for-each select="/data/Header"><th><xsl:value-of select="."/></th></xsl:for-each><th></th></tr></thead>
      <tbody>
        <xsl:for-each select="/data/Row">
          <tr rid="{@ID}">
            <xsl:for-each select="Col"><td dt="{@dt}" rv="{@rv}"><xsl:value-of select="."/></td></xsl:for-each>
            <td>
              <xsl:if test="normalize-space(/data/AllowEdit)='1'"><input type="button" class="Button" value="Edit" onclick="{$S}Edit(this,'{@ID}')"/></xsl:if>
              <xsl:if test="normalize-space(/data/AllowDelete)='1'"><input type="button" class="Button" value="Delete" onclick="{$S}Delete(this,'{@ID}')"/></xsl:if>
            </td>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
    <xsl:call-template name="totals"/>
  </xsl:template>
</xsl:stylesheet>
