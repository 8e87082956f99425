<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="common.xsl"/>
  <xsl:template match="/"><xsl:call-template name="table"><xsl:with-param name="cols">SN ID DateCreated Description UserIDS</xsl:with-param><xsl:with-param name="click">MDI.open('SharedDatabase_ViewTable.jsp?TableID='+this.getAttribute('rid'),'Shared Database Table')</xsl:with-param></xsl:call-template></xsl:template>
  <!-- a row opens the table's records; its links (as the reply's Can* flags allow) add records, import them, edit the table's structure, or export, empty or delete the table (SharedDatabase_SuperTask) -->
  <xsl:template match="Result" mode="actionshead"><th></th></xsl:template>
  <xsl:template match="Result" mode="actions"><td>
    <xsl:if test="normalize-space(/data/CanAddRecords)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('SharedDatabase_ViewTable.jsp?TableID={@ID}&amp;action2=1','Shared Database Add Records');return false">Add Records</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanImport)='1'"><a href="#" onclick="event.stopPropagation();MDI.open('SharedDatabase_ImportData.jsp?TableID={@ID}','Shared Database Import');return false">Import</a><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="normalize-space(/data/CanModifyStructure)='1'">
      <a href="#" onclick="event.stopPropagation();MDI.open('SharedDatabase_StructureEdit.jsp?TableID={@ID}','Shared Database Structure');return false">Structure</a><xsl:text> </xsl:text>
      <a href="SharedDatabase_SuperTask.jsp?TableID={@ID}&amp;action=2" target="_blank" onclick="event.stopPropagation()">Export CSV</a><xsl:text> </xsl:text>
      <a href="#" onclick="event.stopPropagation();if(confirm('Delete all the records of this table?'))MDI.open('SharedDatabase_SuperTask.jsp?TableID={@ID}&amp;action=3','Shared Database Task',{{allowmultiple:true}});return false">Empty</a><xsl:text> </xsl:text>
      <a href="#" onclick="event.stopPropagation();if(confirm('Delete this table and its records?'))MDI.open('SharedDatabase_SuperTask.jsp?TableID={@ID}&amp;action=4','Shared Database Task',{{allowmultiple:true}});return false">Delete</a>
    </xsl:if>
  </td></xsl:template>
</xsl:stylesheet>
