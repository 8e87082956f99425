/* utils.js: the windowed (MDI) interface. Menu items, links and print-outs open as windows (jQuery UI dialogs)
   on the main page; the desktop client drives the same functions (parseURLfromapp, searchmenu, MDI.*). */
$.extend(MDI, {
    windows: [],
    open: function (url, title, opts) {
        opts = opts || {};
        if (!opts.allowmultiple) {
            for (var i = 0; i < MDI.windows.length; i++) if (MDI.windows[i].url === url) return MDI.windows[i].show();
        }
        var el = $('<div class="mdi mdi-content"></div>').attr('pageurl', url).appendTo('body');
        var w = winObject(el);
        $.extend(w, { url: url, title: title || url });
        el.dialog({
            title: w.title, width: Math.min(980, $(window).width() - 20), height: Math.max(300, $(window).height() - 120),
            position: { my: 'left+' + (20 * (MDI.windows.length % 8)) + ' top+' + (20 * (MDI.windows.length % 8) + 60), at: 'left top', of: window },
            focus: function () { MDI.topmost = w; },
            close: function () { if (!w.minimizing) w.unload(); w.minimizing = false; }
        });
        if (!window.hidemdidown) { // the page asks for the download button (BaseServlet's page script): Save As of this window
            $('<button type="button" title="Save As (PDF, MS-Excel, CSV, Plain Text)"></button>').button({ icons: { primary: 'ui-icon-disk' }, text: false })
                .addClass('ui-dialog-titlebar-close').css('right', '2.2em').insertBefore(el.dialog('widget').find('.ui-dialog-titlebar-close'))
                .on('click', function () { w.show(); showprintpdfform(); });
        }
        w.minimize = function () { w.minimizing = true; el.dialog('close'); };
        w.hide = w.minimize;
        w.hide2 = w.minimize;
        w.show = function () { el.dialog('open').dialog('moveToTop'); MDI.topmost = w; return w; };
        w.unload = function () {
            MDI.windows = $.grep(MDI.windows, function (x) { return x !== w; });
            if (MDI.topmost === w) MDI.topmost = MDI.windows[MDI.windows.length - 1] || null;
            if (window.app) window.app.removemdiactuator(url);
            el.find('iframe').remove(); // else put back in place by destroy, a print-out would load again
            if (el.hasClass('ui-dialog-content')) el.dialog('destroy');
            el.remove();
        };
        MDI.windows.push(w);
        MDI.topmost = w;
        if (window.app) window.app.addmdiactuator(url, url, w.title);
        if (opts.iframe) {
            el.css('overflow', 'hidden').html('<iframe printable="1" style="border:0;width:100%;height:100%" src="' + url + '"></iframe>');
        } else {
            $.ajax({ url: url, dataType: 'text' }).done(function (text) {
                if (/^\s*(<!doctype|<html)/i.test(text)) { // a whole page (its own jQuery): a frame of its own
                    var d = $('<iframe printable="1" style="border:0;width:100%;height:100%"></iframe>').appendTo(el.css('overflow', 'hidden'))[0].contentWindow.document;
                    d.open(); d.write(text); d.close();
                } else {
                    el.html(text);
                    init_form_url(el);
                }
            }).fail(function (x) { el.html('<div class="error">' + x.status + ' ' + x.statusText + '</div>'); });
        }
        return w;
    },
    /* the window that holds el; outside any window (the main page) no window, whose closing closes nothing */
    get: function (el) {
        var w = $(el).closest('.mdi-content,.ui-dialog-content');
        return winObject(w.length ? w : $());
    },
    each: function (fn) { $.each(MDI.windows.slice(), function (i, w) { fn(w, i); }); },
    showAll: function () { MDI.each(function (w) { w.show(); }); },
    closeAll: function () { MDI.each(function (w) { w.unload(); }); },
    minimizeAll: function () { MDI.each(function (w) { w.minimize(); }); },
    showIfExist: function (name) {
        var f = $.grep(MDI.windows, function (w) { return w.title === name || w.url === name; });
        if (f.length) f[0].show();
        return f.length > 0;
    },
    arrange: function (cols) {
        var n = MDI.windows.length;
        if (!n) return;
        cols = cols || Math.ceil(Math.sqrt(n));
        var rows = Math.ceil(n / cols), W = $(window).width() / cols, H = ($(window).height() - 60) / rows;
        MDI.each(function (w, i) {
            w.show();
            w.el.dialog('option', { width: W - 4, height: H - 4, position: { my: 'left top', at: 'left+' + Math.round((i % cols) * W) + ' top+' + Math.round(60 + Math.floor(i / cols) * H), of: window } });
        });
    },
    Tile: function () { MDI.arrange(); },
    titleHorizontally: function () { MDI.arrange(MDI.windows.length); }
});

$(document).on('click', '.mdi-content a[href]', function (e) {
    var h = $(this).attr('href');
    if ($(this).is('.noaclickevent,[onclick],[target]') || !h || h.charAt(0) === '#' || /^(javascript|mailto):/i.test(h)) return;
    e.preventDefault();
    loadChild(this);
});

function loadcachedmenu(key) { createMenu(); }
