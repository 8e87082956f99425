/* utils_bhtml.js: the basic HTML interface (mobile, small screens). Same functions as utils.js, but a page
   opens in the browser itself instead of in a window; print-outs open in a new browser window. */
$.extend(MDI, {
    windows: [],
    open: function (url, title, opts) {
        if (opts && opts.iframe) window.open(url, '_blank');
        else location.href = url;
        return winObject(document.body);
    },
    showAll: function () {}, closeAll: function () {}, minimizeAll: function () {}, Tile: function () {}, titleHorizontally: function () {},
    showIfExist: function () { return false; }
});
/* the menu of the basic interface: kept in the browser's storage under the session's key */
function loadcachedmenu(key) {
    var names = ['MenuLabel', 'MenuURL', 'MenuID', 'MenuTitle', 'MenuTarget', 'MenuIcon', 'MenuAllowMultiple', 'MenuGroupMenuLabel', 'MenuGroupLabel'];
    try {
        if (MenuLabel.length) localStorage.setItem(key, JSON.stringify($.map(names, function (n) { return [window[n]]; })));
        else if (localStorage.getItem(key)) $.each(JSON.parse(localStorage.getItem(key)), function (i, a) { window[names[i]].push.apply(window[names[i]], a); });
    } catch (e) {}
    if (!$('#nav').length) $('#headerhtml').append('<div id="Menu" class="hideonprint"><ul id="nav" class="hideonprint"></ul></div>');
    createMenu();
}
