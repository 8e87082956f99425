/* Stand-in for FCKeditor 2.x (rich-text editor), which no package registry serves.
   new FCKeditor(name): .BasePath, .Config, .Height, .Width, .ToolbarSet, .Value; ReplaceTextarea() turns the
   textarea with that id/name into an editable HTML area (contenteditable div kept in sync with the textarea);
   Create() writes one. FCKeditorAPI.GetInstance(name) gives GetHTML/SetHTML/InsertHtml/Commands. */
function FCKeditor(name, width, height, toolbarSet, value) {
    this.InstanceName = name;
    this.Width = width || '100%';
    this.Height = height || '200';
    this.ToolbarSet = toolbarSet || 'Default';
    this.Value = value || '';
    this.BasePath = FCKeditor.BasePath;
    this.Config = {};
}
FCKeditor.BasePath = 'res/js/fckeditor/';
FCKeditor.prototype._attach = function (textarea) {
    var div = document.createElement('div');
    div.contentEditable = 'true';
    div.className = 'fckeditorarea';
    div.style.width = /%|px/.test(this.Width) ? this.Width : this.Width + 'px';
    div.style.height = /%|px/.test(this.Height) ? this.Height : this.Height + 'px';
    div.style.overflow = 'auto';
    div.style.border = '1px solid #999';
    div.innerHTML = textarea.value;
    textarea.style.display = 'none';
    textarea.parentNode.insertBefore(div, textarea);
    // a blank editor (only white space, breaks or empty paragraphs, as the composers' textareas start) gives ""
    var html = function () { return /\S/.test(div.textContent) || div.querySelector('img,table,hr,iframe,object,embed') ? div.innerHTML : ''; };
    var sync = function () { textarea.value = html(); };
    div.addEventListener('input', sync);
    var inst = {
        Name: this.InstanceName,
        EditorDocument: document,
        GetHTML: function () { sync(); return html(); },
        GetXHTML: function () { sync(); return html(); },
        SetHTML: function (h) { div.innerHTML = h; sync(); },
        InsertHtml: function (h) { div.focus(); document.execCommand('insertHTML', false, h); sync(); },
        Focus: function () { div.focus(); },
        ExecuteCommand: function (c) { if (c === 'FitWindow') { div.style.height = (window.innerHeight - 20) + 'px'; } else { document.execCommand(c, false, null); } sync(); },
        Commands: { GetCommand: function (c) { return { Execute: function () { inst.ExecuteCommand(c); } }; } }
    };
    FCKeditorAPI.Instances[this.InstanceName] = inst;
    if (typeof window.FCKeditor_OnComplete === 'function') window.FCKeditor_OnComplete(inst);
    return inst;
};
FCKeditor.prototype.ReplaceTextarea = function () {
    var t = document.getElementById(this.InstanceName) || document.getElementsByName(this.InstanceName)[0];
    if (t) this._attach(t);
};
FCKeditor.prototype.Create = function () {
    document.write('<textarea id="' + this.InstanceName + '" name="' + this.InstanceName + '"></textarea>');
    this.ReplaceTextarea();
};
var FCKeditorAPI = { Instances: {}, GetInstance: function (n) { return this.Instances[n]; } };
