<?xml version="1.0" encoding="UTF-8"?>
<!-- common.xsl: the parts the views share (each view includes it and calls one template).
     table: the Result rows of a reply as a table (columns = the attributes named in cols; a row carries all its
     attributes; click = script run on a row click, actions = a view's templates of that mode add a last cell, {S} stands for the Scriptname of the reply; check=1 puts a
     tick box of class acc in front), then the Totals. options: the Result rows as the options of a select.
     report: the Report rows of a chart reply as a table (first column: x labels). copy: a reply that is already HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template name="navigation">
    <xsl:for-each select="/*/RecordNavigation">
      <p class="recordnavigation">Records <xsl:value-of select="@startRow"/> - <xsl:value-of select="@endRow"/> of <xsl:value-of select="@TotalRecords"/>,
        page: <select onchange="formpage(this)" rowlimit="{@RowLimit}" totalrecords="{../TotalRecords}">
          <xsl:for-each select="startRowOptions">
            <option value="{@startRow}"><xsl:if test="@current='1'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="@Page"/></option>
          </xsl:for-each>
        </select>
      </p>
    </xsl:for-each>
  </xsl:template>

  <xsl:template name="table">
    <xsl:param name="cols"/>
    <xsl:param name="click"/>
    <xsl:param name="check"/>
    <xsl:param name="rows" select="/*/Result"/>
    <xsl:call-template name="navigation"/>
    <table class="advtablesorter addoddevenrows viewtable">
      <thead><tr>
        <xsl:if test="$check='1'"><th></th></xsl:if>
        <xsl:call-template name="heads"><xsl:with-param name="cols" select="concat(normalize-space($cols),' ')"/></xsl:call-template>
        <xsl:for-each select="$rows[1]/AFD"><th><xsl:value-of select="@header|@dt[not(../@header)]"/></th></xsl:for-each>
        <xsl:apply-templates select="$rows[1]" mode="actionshead"/>
      </tr></thead>
      <tbody>
        <xsl:for-each select="$rows">
          <xsl:variable name="S" select="(@Scriptname|@scriptname|/*/Scriptname)[1]"/>
          <tr>
            <xsl:copy-of select="@*"/>
            <xsl:attribute name="rid"><xsl:value-of select="@ID"/></xsl:attribute>
            <xsl:attribute name="class">R_<xsl:value-of select="@ID"/><xsl:text> </xsl:text><xsl:value-of select="@class"/></xsl:attribute>
            <xsl:if test="$click">
              <xsl:attribute name="onclick">
                <xsl:choose>
                  <xsl:when test="contains($click,'{S}')"><xsl:value-of select="concat(substring-before($click,'{S}'),normalize-space($S),substring-after($click,'{S}'))"/></xsl:when>
                  <xsl:otherwise><xsl:value-of select="$click"/></xsl:otherwise>
                </xsl:choose>
              </xsl:attribute>
            </xsl:if>
            <xsl:if test="$check='1'"><td><input type="checkbox" class="acc" value="{@ID}" onclick="event.stopPropagation();pickrow(this)"/></td></xsl:if>
            <xsl:call-template name="cells"><xsl:with-param name="cols" select="concat(normalize-space($cols),' ')"/></xsl:call-template>
            <xsl:for-each select="AFD"><td><xsl:value-of select="."/></td></xsl:for-each>
            <xsl:apply-templates select="." mode="actions"/>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
    <xsl:call-template name="totals"/>
  </xsl:template>

  <!-- a view may add a last cell of links to each row (mode actions) and its head (mode actionshead) -->
  <xsl:template match="*" mode="actions"/>
  <xsl:template match="*" mode="actionshead"/>

  <xsl:template name="heads">
    <xsl:param name="cols"/>
    <xsl:if test="$cols!=''">
      <th><xsl:value-of select="substring-before($cols,' ')"/></th>
      <xsl:call-template name="heads"><xsl:with-param name="cols" select="substring-after($cols,' ')"/></xsl:call-template>
    </xsl:if>
  </xsl:template>

  <xsl:template name="cells">
    <xsl:param name="cols"/>
    <xsl:if test="$cols!=''">
      <xsl:variable name="c" select="substring-before($cols,' ')"/>
      <td><xsl:value-of select="@*[name()=$c]"/></td>
      <xsl:call-template name="cells"><xsl:with-param name="cols" select="substring-after($cols,' ')"/></xsl:call-template>
    </xsl:if>
  </xsl:template>

  <xsl:template name="totals">
    <xsl:if test="/*/Totals">
      <table class="totals">
        <xsl:for-each select="/*/Totals">
          <tr>
            <xsl:choose>
              <xsl:when test="@Name">
                <th><xsl:value-of select="@Name"/></th>
                <td><xsl:value-of select="normalize-space(concat(@Currency,' ',@Value))"/></td>
              </xsl:when>
              <xsl:otherwise>
                <xsl:for-each select="@*"><th><xsl:value-of select="name()"/></th><td><xsl:value-of select="."/></td></xsl:for-each>
              </xsl:otherwise>
            </xsl:choose>
          </tr>
        </xsl:for-each>
      </table>
    </xsl:if>
  </xsl:template>

  <xsl:template name="options">
    <option value="">Select</option>
    <xsl:for-each select="/*/Result">
      <option value="{@ID}">
        <xsl:copy-of select="@*[name()!='ID' and name()!='Selected' and name()!='class']"/>
        <xsl:if test="@Selected='1'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
        <xsl:value-of select="@Name"/>
      </option>
    </xsl:for-each>
  </xsl:template>

  <xsl:template name="report">
    <table class="charttable addoddevenrows">
      <thead><tr><xsl:for-each select="/*/Report[1]/*"><th><xsl:value-of select="name()"/></th></xsl:for-each></tr></thead>
      <tbody>
        <xsl:for-each select="/*/Report"><tr><xsl:for-each select="*"><td><xsl:value-of select="."/></td></xsl:for-each></tr></xsl:for-each>
      </tbody>
    </table>
  </xsl:template>

  <xsl:template name="copy">
    <xsl:copy-of select="/*"/>
  </xsl:template>

  <xsl:template name="fields">
    <xsl:param name="cols"/>
    <xsl:param name="args"/>
    <xsl:variable name="S" select="normalize-space(/*/Scriptname)"/>
    <table class="addoddevenrows viewtable">
      <thead><tr><xsl:call-template name="heads"><xsl:with-param name="cols" select="concat(normalize-space($cols),' ')"/></xsl:call-template><th></th></tr></thead>
      <tbody>
        <xsl:for-each select="/*/Field">
          <xsl:variable name="a"><xsl:call-template name="jsargs"><xsl:with-param name="cols" select="concat(normalize-space($args),' ')"/></xsl:call-template></xsl:variable>
          <tr>
            <xsl:call-template name="cells"><xsl:with-param name="cols" select="concat(normalize-space($cols),' ')"/></xsl:call-template>
            <td>
              <input type="button" class="Button" value="Edit" onclick="{$S}editdatasourcefield({substring($a,2)})"/>
              <input type="button" class="Button" value="Delete" onclick="{$S}deldatasourcefield('{@Name}','{@Type}','{@Length}')"/>
            </td>
          </tr>
        </xsl:for-each>
      </tbody>
    </table>
  </xsl:template>

  <xsl:template name="jsargs">
    <xsl:param name="cols"/>
    <xsl:if test="$cols!=''">
      <xsl:variable name="c" select="substring-before($cols,' ')"/>
      <xsl:value-of select="concat(',&quot;',@*[name()=$c],'&quot;')"/>
      <xsl:call-template name="jsargs"><xsl:with-param name="cols" select="substring-after($cols,' ')"/></xsl:call-template>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
