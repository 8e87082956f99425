/* utils_bhtml.js: the basic HTML interface (mobile, small screens). Same functions as utils.js, but a page
   opens in the browser itself instead of in a window; a print-out (printFrame.jsp) stands in the page's place, under
   its header and over its footer's Save As form, till Back (or the print-out's own closing) gives the page again. */
$.extend(MDI, {
    windows: [],
    open: function (url, title, opts) {
        var page = $('#mainbody3');
        if (opts && opts.printout && page.length) {
            var box = page.children('.printout');
            if (!box.length) { // the page stays under it, hidden (its script goes on)
                var shown = page.children(':visible').hide();
                box = $('<div class="printout"></div>').appendTo(page);
                history.replaceState({ page: 1 }, '');
                history.pushState({ printout: url }, '');
                $(window).on('popstate.printout', function (e) { // back on the page's own entry (a link to "#" is another)
                    if (!(e.originalEvent.state || {}).page) return;
                    $(window).off('popstate.printout');
                    box.remove();
                    shown.show();
                    MDI.topmost = winObject(page);
                });
            }
            var w = MDI.topmost = winObject(box); // the window in front: what is printed and saved, under its title
            w.title = title;
            $.get(url).done(function (html) {
                box.html(html).find('iframe').on('load', function () { // the page scrolls, not the frame: as high as its print-out
                    try { $(this).css('height', this.contentWindow.document.documentElement.scrollHeight + 20); } catch (e) {}
                });
            });
            return w;
        }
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
