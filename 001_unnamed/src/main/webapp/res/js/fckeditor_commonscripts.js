/* fckeditor_commonscripts.js: the composer frames. The editor replaces textarea #FCKeditor1; the parent page
   calls these functions on the frame (window.frames[name].getContent() ...). */
var sBasePath = 'res/js/fckeditor/';
var oFCKeditor = new FCKeditor('FCKeditor1');
oFCKeditor.BasePath = sBasePath;
function editorInstance() { return FCKeditorAPI.GetInstance('FCKeditor1'); }
function getContent() { var e = editorInstance(); return e ? e.GetHTML() : document.getElementById('FCKeditor1').value; }
function setHTML(html) { var e = editorInstance(); if (e) e.SetHTML(html); else document.getElementById('FCKeditor1').value = html; }
function insertHTML(html) { var e = editorInstance(); if (e) e.InsertHtml(html); }
function resetEditor() { setHTML(''); }
function executeCommand(c) { var e = editorInstance(); if (e) e.ExecuteCommand(c); }
