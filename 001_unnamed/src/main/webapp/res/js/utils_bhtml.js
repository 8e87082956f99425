/* utils_bhtml.js: the basic HTML interface (mobile, small screens). Same functions as utils.js, but a page
   opens in the browser itself instead of in a window; print-outs open in a new browser window. */
$.extend(MDI, {
    windows: [],
    open: function (url, title, opts) {
        if (opts && opts.printout) window.open(url, '_blank');
        else location.href = url;
        return winObject(document.body);
    },
    showAll: function () {}, closeAll: function () {}, minimizeAll: function () {}, Tile: function () {}, titleHorizontally: function () {},
    showIfExist: function () { return false; }
});
/* a page's own window is the browser: closing it (MDI.get(element).unload(), e.g. after an invoice edit is saved) goes
   back to the page it was opened from, instead of removing the page's body */
$(function () { winObject(document.body).unload = function () { history.back(); }; });
/* the header of the basic interface (company, header links, menu): the page headerhtml writes it once a session, the
   browser keeps it under the session's key; its script fills the Menu* arrays and lays out the menu */
function loadcachedmenu(key) {
    var put = function (html) { $('#headerhtml').html(html); };
    var html = null;
    try { html = sessionStorage.getItem(key); } catch (e) {}
    if (html) return put(html);
    $.get('headerhtml.jsp').done(function (text) {
        if (/MenuLabel\.push/.test(text)) try { sessionStorage.setItem(key, text); } catch (e) {}
        put(text);
    });
}
