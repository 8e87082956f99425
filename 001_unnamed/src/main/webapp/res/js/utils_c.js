/* utils_c.js: common helpers loaded on every page (also the print pages): element/number helpers, the ajax form
   engine (forms post their fields, the XML reply is shown or turned into HTML with the form's res/xslt view),
   popups and pickers, charts. utils.js (windowed UI) or utils_bhtml.js (basic HTML UI) add the window manager. */
var MenuLabel = [], MenuURL = [], MenuID = [], MenuTitle = [], MenuTarget = [], MenuIcon = [], MenuAllowMultiple = [],
    MenuGroupMenuLabel = [], MenuGroupLabel = [];
var UserPreferences = window.UserPreferences || {};
var issmallscreen = (window.innerWidth || 1024) < 700;
var reloginvisible = false, forceunload = false, saveasform = null;
var user = { isbhtml: false };
var staticurlsuffixe = '';

function $$(id) { return document.getElementById(id); }
function $$$(id) { var e = $$(id); return e ? e.value : ''; }
function writeDebug(msg) { if (window.debugmode && window.console) console.log(msg); }

/* numbers */
function filter(v) {
    var n = parseFloat(String(v == null ? '' : v).replace(/[^0-9.\-]/g, ''));
    return isNaN(n) ? 0 : n;
}
function filter2(v) { return filter(v); }
function todecimal(v, places) { return parseFloat(filter(v).toFixed(places)); }
function formatcomma(v) {
    var p = String(v).split('.');
    p[0] = p[0].replace(/\B(?=(\d{3})+(?!\d))/g, ',');
    return p.join('.');
}
function format(v) { return formatcomma(filter(v).toFixed(2)); }

/* attributes of the selected option (or of the element itself) */
function getcomboattr(sel, attr) {
    if (typeof sel === 'string') sel = $$(sel);
    if (!sel) return '';
    var o = (sel.options && sel.selectedIndex >= 0) ? sel.options[sel.selectedIndex] : sel;
    return (o && o.getAttribute(attr)) || '';
}
function getelementattr(el, attr) { return getcomboattr(el, attr); }
/* a select's label attribute is its chosen option's text (Fin_BudgetWrite lists it) */
function selectlabel(sel) { return $(sel).each(function () { if (this.options) $(this).attr('label', $(this.options[this.selectedIndex]).text()); }); }
document.addEventListener('change', function (e) { if (e.target.tagName === 'SELECT') selectlabel(e.target); }, true);

/* show / hide */
function toggle(id, img) {
    var e = $('#' + id).toggle();
    if (img && $$(img)) $$(img).src = 'res/images/' + (e.is(':visible') ? 'minus' : 'plus') + '.gif';
}
function toggleHide(id, img) { $('#' + id).hide(); if (img && $$(img)) $$(img).src = 'res/images/plus.gif'; }
function toggleShow(id, img) { $('#' + id).show(); if (img && $$(img)) $$(img).src = 'res/images/minus.gif'; }
function toggleDiv(id) { $('#' + id).toggle(); }
function setabsposition(jq) {
    return $(jq).css({ position: 'fixed', left: Math.max(0, ($(window).width() - $(jq).outerWidth()) / 2) + 'px', top: '60px', zIndex: 900 });
}
function buttonbusyOn(b) { $(b).prop('disabled', true).addClass('busy'); }
function buttonbusyOff(b) { $(b).prop('disabled', false).removeClass('busy'); }
function checkall(cls, container, cb) { $('input.' + cls, $(container)).prop('checked', true); if (typeof cb === 'function') cb(); }
function uncheckall(cls, container, cb) { $('input.' + cls, $(container)).prop('checked', false); if (typeof cb === 'function') cb(); }

/* messages */
function decodeMsg(s) { return String(s || '').replace(/%([0-9A-Fa-f]{2})/g, function (m, h) { return String.fromCharCode(parseInt(h, 16)); }); }
function showErrorAlert(msg) { if (window.toastr) toastr.error(msg); else alert($('<div/>').html(msg).text()); }
function resetErr_Msg(jq) { $(jq).find('.error,.msgdata').remove(); }
function showError(c, msg) {
    resetErr_Msg(c);
    $(c).prepend('<div class="error"><h4>Oops</h4><div class="notice">' + msg + '</div></div>');
    showErrorAlert(msg);
}
function showSuccesMsg(c, msg) {
    resetErr_Msg(c);
    $(c).prepend('<div class="msgdata"><h4>Process Completed Successfully</h4><div class="msgdata2">' + msg + '</div></div>');
    if (window.toastr) toastr.success(msg);
}
/* inspects <reply Status Msg Error>: -1 session expired, 0 error, 1 done; true when done */
function processformStatusResponse3(xml, target) {
    var r = xml && xml.getElementsByTagName ? xml.getElementsByTagName('reply')[0] : null;
    if (!r) return false;
    var st = r.getAttribute('Status'), msg = decodeMsg(r.getAttribute('Msg') || r.getAttribute('Error'));
    var c = $(target).length ? $(target) : $('body');
    if (st === '-1') { relogin(); return false; }
    if (st === '1') { if (msg) showSuccesMsg(c, msg); return true; }
    showError(c, msg || 'Error');
    return false;
}

/* validation of the inputs with class "valid" (their errmsg attribute says what is missing) */
function formvalid(jq) {
    var ok = true;
    $(jq).find('.valid').each(function () {
        if (!ok || this.disabled || $(this).closest('[style*="display: none"],[style*="display:none"]').length) return;
        var v = $.trim($(this).val() || ''), min = filter($(this).attr('minlength'));
        if (v === '' || (min && v.length < min) || ($(this).hasClass('numeric') && isNaN(Number(v.replace(/,/g, ''))))) {
            showErrorAlert($(this).attr('errmsg') || 'Fill in all the fields');
            try { this.focus(); } catch (e) {}
            ok = false;
        }
    });
    return ok;
}
function checkPasswordVal(input, span) {
    var v = $(input).val() || '', s = Math.min(40, v.length * 5);
    if (/[a-z]/.test(v)) s += 15;
    if (/[A-Z]/.test(v)) s += 15;
    if (/[0-9]/.test(v)) s += 15;
    if (/[^a-zA-Z0-9]/.test(v)) s += 15;
    s = Math.min(100, s);
    $(input).attr('password_score', s);
    $(span).text(s < 50 ? 'Weak (' + s + '%)' : (s < 75 ? 'Good (' + s + '%)' : 'Strong (' + s + '%)'));
}

/* XSLT: views are res/xslt/<name>; their xsl:include files are merged in before use */
var xslcache = {}, XSLNS = 'http://www.w3.org/1999/XSL/Transform';
function loadXsl(name, cb) {
    if (xslcache[name]) { cb(xslcache[name]); return; }
    var url = name.indexOf('/') >= 0 ? name : 'res/xslt/' + name;
    $.ajax({ url: url, dataType: 'xml', cache: true }).done(function (doc) {
        mergeIncludes(doc, url, function () { xslcache[name] = doc; cb(doc); });
    });
}
function mergeIncludes(doc, url, cb) {
    var inc = doc.getElementsByTagNameNS(XSLNS, 'include');
    if (!inc.length) { cb(); return; }
    var el = inc[0];
    loadXsl(url.replace(/[^\/]*$/, '') + el.getAttribute('href'), function (sub) {
        for (var n = sub.documentElement.firstChild; n; n = n.nextSibling) el.parentNode.insertBefore(doc.importNode(n, true), el);
        el.parentNode.removeChild(el);
        mergeIncludes(doc, url, cb);
    });
}
function transformNode(xml, xsl) {
    var p = new XSLTProcessor();
    p.importStylesheet(xsl);
    return p.transformToFragment(xml, document);
}
function fragmentHtml(frag) { var d = document.createElement('div'); d.appendChild(frag); return d.innerHTML; }
function transformXMLStrings(xsltUrl, xmlString) {
    var out = '';
    $.ajax({ url: xsltUrl, dataType: 'xml', async: false }).done(function (xsl) {
        out = fragmentHtml(transformNode($.parseXML(xmlString), xsl));
    });
    return out;
}
function transformXMLSLTStrings(xsltString, xmlDoc) {
    if (typeof xmlDoc === 'string') xmlDoc = $.parseXML(xmlDoc);
    return fragmentHtml(transformNode(xmlDoc, $.parseXML(xsltString)));
}
/* GET url (XML), turn it into HTML with res/xslt/<xsl>, put it into target (a <select> gets the options), then cb */
function getXML(target, url, xsl, cb) {
    if (!/[?&](save|getdata|xml)=/.test(url)) url += (url.indexOf('?') < 0 ? '?' : '&') + 'getdata=1';
    $.ajax({ url: url, dataType: 'xml', cache: false }).done(function (xml) {
        if (xmlSessionExpired(xml)) return;
        loadXsl(xsl, function (x) {
            $(target).empty().append(transformNode(xml, x));
            init_form_url(target);
            if (typeof cb === 'function') cb(xml);
        });
    });
}
function xmlSessionExpired(xml) {
    var r = xml && xml.getElementsByTagName ? xml.getElementsByTagName('reply')[0] : null;
    if (r && r.getAttribute('Status') === '-1') { relogin(); return true; }
    return false;
}
/* load an HTML piece into #target */
function geturl2(url, target, cb) {
    $.get(url).done(function (html) {
        $('#' + target).html(html);
        init_form_url('#' + target);
        if (typeof cb === 'function') cb();
    });
}
function getData(url, target, extra) { geturl2(url, target); }
function loadJavascript(owner, url) { return $.ajax({ url: url, dataType: 'script', cache: true }); }
function loadcustomurl(jqForm, url) {
    var c = $(jqForm).parent();
    $.get(url).done(function (html) { c.html(html); init_form_url(c); });
}
function geturl_2(jqContainer, url, extra) {
    $.get(url).done(function (html) { $(jqContainer).html(html); init_form_url(jqContainer); });
}

/* the form engine: forms post through ajax with save=1; the attributes say what happens with the reply:
   action (else the page of the window), target (id of the element that gets the result), xslt (view of the
   XML reply), dataType (html: the reply is HTML), responseMode (2: a create form, reset on success; 3: the
   window's callresponseHandler takes the reply), validator / callback / resetHandler (function names) */
function callNamed(name, args) {
    var f = name && window[name];
    return typeof f === 'function' ? f.apply(window, args || []) : undefined;
}
function formurl(f) {
    var a = $(f).attr('action');
    if (a) return a;
    var w = $(f).closest('[pageurl]');
    return w.length ? w.attr('pageurl') : location.href.replace(/#.*$/, '');
}
/* the form's validator (refuses with false only: UserCreate's is empty) and its "valid" inputs */
function formchecked(f) {
    return !($(f).attr('validator') && callNamed($(f).attr('validator'), [f]) === false) && formvalid(f);
}
/* submitter: the submit button that was clicked (its name=value is posted, as the browser posts it) */
function formit(f, submitter) {
    if (typeof f === 'string') f = $$(f) || $('form[name="' + f + '"]')[0];
    if (!f) return false;
    var $f = $(f);
    if (!formchecked(f)) return false;
    var dataType = ($f.attr('dataType') || 'xml').toLowerCase();
    // an HTML form without a target posts its own trigger (save2, revert...) and its page answers it only in
    // the HTML output, which save=1 would switch to XML
    var save = dataType !== 'html' || !!$f.attr('target');
    var multipart = /multipart/i.test($f.attr('enctype') || ''), data;
    var sb = submitter && submitter.name ? [{ name: submitter.name, value: submitter.value }] : [];
    if (multipart) {
        data = new FormData(f);
        $.each(sb, function (i, p) { data.append(p.name, p.value); });
        if (save && !data.has('save')) data.append('save', '1');
    } else {
        data = $.param($f.serializeArray().concat(sb));
        if (save && !/(^|&)save=/.test(data)) data += (data ? '&' : '') + 'save=1';
    }
    var target = $f.attr('target') ? $('#' + $f.attr('target')) : $();
    var button = $f.find('[type=submit]');
    buttonbusyOn(button);
    resetErr_Msg($f.parent());
    $.ajax({ url: formurl(f), type: ($f.attr('method') || 'post').toUpperCase() === 'GET' ? 'GET' : 'POST',
        data: data, processData: !multipart, contentType: multipart ? false : 'application/x-www-form-urlencoded; charset=UTF-8', dataType: 'text', cache: false })
        .always(function () { buttonbusyOff(button); })
        .done(function (text) { formreply(f, text, dataType, target); })
        .fail(function (x) { showError($f.parent(), 'Request failed: ' + x.status + ' ' + x.statusText); });
    return false;
}
function formreply(f, text, dataType, target) {
    var $f = $(f), xml = null;
    if (dataType !== 'html' || /^\s*(<\?xml|<root|<reply|<data|<Reports)/.test(text)) {
        try { xml = $.parseXML($.trim(text)); } catch (e) { xml = null; }
    }
    var done = function () {
        callNamed($f.attr('callback'), [xml || text, target, dataType]);
    };
    if (xml && xmlSessionExpired(xml)) return;
    if ($f.attr('responseMode') === '3') {
        var w = MDI.get(f);
        if (w && typeof w.callresponseHandler === 'function') w.callresponseHandler(xml, target.length ? target : $f.parent(), dataType);
        else processformStatusResponse3(xml, $f.parent());
        return done();
    }
    if (xml && $f.attr('xslt')) {
        loadXsl($f.attr('xslt'), function (x) {
            var t = target.length ? target : formresultdiv(f);
            t.empty().append(transformNode(xml, x)).data('srcform', f);
            init_form_url(t);
            replyStatus(f, xml);
            done();
        });
        return;
    }
    if (xml && xml.getElementsByTagName('reply').length) {
        replyStatus(f, xml);
        if (target.length) target.data('srcform', f);
        return done();
    }
    if (!xml && !target.length && formreplypage(f, text)) return done();
    var t2 = target.length ? target : formresultdiv(f);
    t2.html(text).data('srcform', f);
    init_form_url(t2);
    done();
}
/* a form without a target whose page answers with a page (the page again, with its message): the reply stands in
   place of the page that posted it, as the browser shows a posted form's reply: in its window (MDI), in the page's
   place (SDI); a whole document (its own <html>) takes the window's frame, or the browser's page where the form is
   in one of its own. A <reply> that the page writes inside it (its messages when save=1 is posted) shows as the
   page's messages. false where the form is in neither (its reply goes after it). */
function formreplypage(f, text) {
    var whole = /^\s*(<!doctype|<html)/i.test(text), w = $(f).closest('.mdi-content');
    if (!w.length && user.isbhtml && MDI.topmost && !whole) w = MDI.topmost.el;
    text = text.replace(/<reply\b([^>]*?)\/?>/gi, function (m, a) {
        var at = function (n) { return decodeMsg((new RegExp('\\b' + n + '="([^"]*)"', 'i').exec(a) || [])[1]); };
        return at('Status') === '1' ? '<div class="msgdata"><h4>Process Completed Successfully</h4><div class="msgdata2">' + at('Msg') + '</div></div>'
            : '<div class="error"><h4>Oops</h4><div class="notice">' + (at('Msg') || at('Error')) + '</div></div>';
    });
    if (w.length && whole) {
        var d = $('<iframe printable="1" style="border:0;width:100%;height:100%"></iframe>').appendTo(w.empty().css('overflow', 'hidden'))[0].contentWindow.document;
        d.open(); d.write(text); d.close();
    } else if (w.length) {
        w.html(text).scrollTop(0);
        init_form_url(w);
    } else if (whole && (user.isbhtml || !MDI.windows)) {
        document.open(); document.write(text); document.close();
    } else {
        return false;
    }
    return true;
}
function formresultdiv(f) {
    var d = $(f).next('.formreply');
    return d.length ? d : $('<div class="formreply"></div>').insertAfter(f);
}
function replyStatus(f, xml) {
    var $f = $(f), r = xml.getElementsByTagName('reply')[0];
    if (!r) return;
    if (processformStatusResponse3(xml, $f.parent()) && $f.attr('responseMode') === '2') {
        HTMLFormElement.prototype.reset.call(f); // a field named "reset" hides f.reset
        callNamed($f.attr('resetHandler'), [f]);
    }
}
/* page links of a view: the form that filled the view is posted again from another row */
function formpage(sel) {
    var t = $(sel).parents().filter(function () { return $(this).data('srcform'); }).first(), f = t.data('srcform');
    if (!f) return;
    $.each({ startRow: $(sel).val(), RowLimit: $(sel).attr('rowlimit'), TotalRecords: $(sel).attr('totalrecords') }, function (k, v) {
        var i = $(f).find('input[name="' + k + '"]');
        if (!i.length) i = $('<input type="hidden" name="' + k + '"/>').appendTo(f);
        i.val(v);
    });
    formit(f);
    $(f).find('input[name="startRow"],input[name="TotalRecords"]').remove();
}
$(document).on('submit', 'form', function (e) {
    var $f = $(this);
    if (e.isDefaultPrevented()) return;
    // these the browser posts itself, once the same checks pass
    if ($f.hasClass('noformitevent') || $f.attr('target') === '_blank') { if (!formchecked(this)) e.preventDefault(); return; }
    e.preventDefault();
    formit(this, e.originalEvent && e.originalEvent.submitter);
});
$(document).on('change', 'form.autosubmit select, form.autosubmit input', function () { formit(this.form); });
$(document).on('keydown', 'form.prevententerkey input', function (e) { if (e.keyCode === 13) e.preventDefault(); });

/* what freshly loaded content needs: date pickers, tabs, table filters, pickers, labels */
function initdate_datetimecontrols(jq) {
    if (!$.fn.datepicker) return;
    $('.DateControl', $(jq)).not('.hasDatepicker').datepicker({ dateFormat: 'yy-mm-dd', changeYear: true, changeMonth: true });
    if ($.fn.datetimepicker) $('.DateTimeControl', $(jq)).not('.hasDatepicker').datetimepicker({ dateFormat: 'yy-mm-dd', timeFormat: 'HH:mm:ss', changeYear: true, changeMonth: true });
}
function tablesorter_fn(jq) { if ($.fn.tableFilter) $('table.advtablesorter', $(jq)).tableFilter(); }
function createUITAB(sel) { var e = $(sel); if (e.is('ul')) e = e.parent(); if ($.fn.tabs) e.tabs(); }
function span_userpref_apply(jq) {
    $('span[class]', $(jq)).each(function () {
        var s = this;
        $.each(s.className.split(/\s+/), function (i, c) { if (UserPreferences[c]) $(s).text(UserPreferences[c]); });
    });
}
function init_form_url(sel) {
    var jq = $(sel);
    initdate_datetimecontrols(jq);
    tablesorter_fn(jq);
    span_userpref_apply(jq);
    $('input.PopupControl', jq).attr('readonly', 'readonly');
}

/* popups: a hidden div turned into a dialog window; MDI.get(element) gives the window that holds an element */
function winObject(el) {
    var $el = $(el);
    var o = $el.data('mdiwin');
    if (o) return o;
    o = {
        el: $el,
        show: function () { if ($el.hasClass('ui-dialog-content')) $el.dialog('open'); else $el.show(); return o; },
        hide: function () { if ($el.hasClass('ui-dialog-content')) $el.dialog('close'); else $el.hide(); },
        hide2: function () { o.hide(); },
        unload: function () { if ($el.hasClass('ui-dialog-content')) $el.dialog('destroy'); $el.remove(); },
        minimize: function () { o.hide(); },
        maximize: function () { if ($el.hasClass('ui-dialog-content')) $el.dialog('option', { width: $(window).width() - 20, height: $(window).height() - 20, position: { my: 'left top', at: 'left top', of: window } }); },
        selectall: function () { $('input[type=checkbox]', $el).prop('checked', true); },
        unselectall: function () { $('input[type=checkbox]', $el).prop('checked', false); },
        refresh: function () { if ($el.attr('pageurl')) $el.load($el.attr('pageurl'), function () { init_form_url($el); }); },
        preparePrint: function () { return printcopy($el); }
    };
    $el.data('mdiwin', o);
    return o;
}
var MDI = window.MDI || {
    z: 1000,
    _nextZ: function () { return ++MDI.z; },
    topmost: null,
    get: function (el) {
        var w = $(el).closest('.mdi-content,.ui-dialog-content');
        return winObject(w.length ? w : document.body);
    }
};
/* near: an element of the window whose popup is meant; a popup turned into a dialog leaves its window's content:
   the window keeps it (popupElement) and takes it along when it closes */
function createmodalpopups(id, title, near) {
    var e = popupElement(id, near), w = MDI.get(e).el;
    if (!e.hasClass('ui-dialog-content') && $.fn.dialog) {
        e.dialog({ autoOpen: false, title: title || e.attr('title'), width: Math.min(800, $(window).width() - 20), maxHeight: $(window).height() - 40 });
        w.data('popups', e.add(w.data('popups'))).on('remove', function () { e.dialog('destroy').remove(); });
    }
    return winObject(e);
}
function showpopup2(el, id, left, top) {
    var w = createmodalpopups(id, '', el);
    w.show();
    if (left != null) w.el.dialog('option', 'position', { my: 'left top', at: 'left+' + Math.round(left) + ' top+' + Math.round(top), of: document });
    return w;
}

/* pickers: an input.PopupControl with popupclass="<picker>" is filled from that picker's search popup */
var pickerpages = {
    userpicker: ['Admin_UserpopJS.jsp', 'userpop1', 1], userpicker2: ['Admin_UserpopJS2.jsp', 'userpop', 0],
    customerpicker: ['Cust_PopJS.jsp', 'customerpop', 0], customerpicker2: ['Cust_PopJS2.jsp', 'customerpop2', 1],
    supplierpicker: ['Supp_PopJS.jsp', 'supplierpop', 0], productpicker: ['Prod_PopJS.jsp', 'Productpop', 0],
    productpicker2: ['Prod_PopJS2.jsp', 'Productpop2', 1], staffpicker: ['Admin_StaffpopJS.jsp', 'staffpop', 0],
    staffpicker2: ['Admin_StaffpopJS2.jsp', 'staffpop1', 1], bankaccountpicker: ['Fin_BankAccPopJS.jsp', 'bankaccpop', 0],
    warehousepicker2: ['Whou_PopJS2.jsp', 'warehousepop', 0]
};
/* the popup of that id; else near's window's popup of that class (the pages' popups carry their prefix in the
   id: <prefix>stockpop, class "popups stockpop") */
function popupElement(id, near) {
    var e = $('#' + id), w = near ? MDI.get(near).el : null, c = '.popups.' + id.toLowerCase();
    return e.length || !w ? e : w.find(c).add(w.data('popups')).filter(c).first();
}
$.each(pickerpages, function (name, p) {
    var pk = {
        name: name, url: p[0], popid: p[1], multi: p[2], input: null,
        open: function (input) {
            pk.input = input;
            var go = function () { var w = createmodalpopups(popupElement(pk.popid).attr('id'), ''); w.show(); pk.tickAlreadySelected(); };
            if (popupElement(pk.popid).length) return go();
            $.get(pk.url).done(function (html) {
                var holder = $('<div style="display:none"></div>').appendTo('body').html(html);
                var pop = holder.find('.popups').first();
                if (!pop.attr('id')) pop.attr('id', pk.popid);
                init_form_url(holder);
                go();
            });
        },
        pick: function (tr) {
            if (!pk.input) return;
            var $tr = $(tr), id = $tr.attr('rid');
            $(pk.input).val(id).trigger('change');
            pk.alt($tr.children('td').slice(1).map(function () { return $(this).text(); }).get().join(' ::: '));
            callNamed($(pk.input).attr('popupcallback'), [tr, pk.input]);
            MDI.get(tr).hide();
        },
        alt: function (text) {
            if (pk.input && $(pk.input).attr('setaltdata') === '1') $($(pk.input).attr('altdata')).text(text);
        },
        update: function () {
            if (!pk.input) return;
            var box = popupElement(pk.popid), ids = box.find('input.acc:checked').map(function () { return this.value; }).get();
            $(pk.input).val(ids.join(',')).trigger('change');
            pk.alt(ids.length + ' selected');
        },
        tickAlreadySelected: function () {
            if (!pk.input) return;
            var ids = ',' + $(pk.input).val() + ',';
            popupElement(pk.popid).find('input.acc').each(function () { this.checked = ids.indexOf(',' + this.value + ',') >= 0; });
        }
    };
    $[name] = pk;
});
/* a row of a picker view was clicked (single pick) or ticked (multi pick) */
function pickrow(tr) {
    var pop = $(tr).closest('.popups'), done = false;
    $.each(pickerpages, function (name) {
        if (popupElement($[name].popid)[0] === pop[0]) { done = true; if ($[name].multi) $[name].update(); else $[name].pick(tr); }
    });
    var w = MDI.get(tr);
    if (!done && typeof w.update === 'function') w.update();
}
function showpopup(button, id) {
    var input = $(button).parent().find('input.PopupControl')[0] || $(button).prevAll('input').first()[0];
    var name = input && $(input).attr('popupclass');
    if (name && $[name] && $[name].open) return $[name].open(input);
    return showpopup2(button, id);
}
$(document).on('click', 'input.PopupControl', function () {
    var name = $(this).attr('popupclass');
    if (name && $[name] && $[name].open) $[name].open(this);
});

/* charts: an SVG line/area chart of an HTML table (first row: headings, first column: x labels) */
function drawTableChart(table, target, w, h, titleY, titleX, title, area) {
    table = $(table);
    w = filter(w) || 600; h = filter(h) || 300;
    var rows = table.find('tr').get(), heads = $(rows.shift()).children().map(function () { return $(this).text(); }).get();
    var series = [], labels = [], max = 0, min = 0, i, j;
    for (j = 1; j < heads.length; j++) series.push([]);
    $.each(rows, function (r, tr) {
        var c = $(tr).children();
        if (c.length < 2) return;
        labels.push(c.eq(0).text());
        for (j = 1; j < heads.length; j++) { var v = filter(c.eq(j).text()); series[j - 1].push(v); max = Math.max(max, v); min = Math.min(min, v); }
    });
    var colors = ['#3366cc', '#dc3912', '#ff9900', '#109618', '#990099', '#0099c6'], L = 60, T = 30, W = w - L - 20, H = h - T - 50;
    var sx = function (k) { return L + (labels.length > 1 ? k * W / (labels.length - 1) : W / 2); };
    var sy = function (v) { return T + H - (max === min ? 0 : (v - min) * H / (max - min)); };
    var s = '<svg xmlns="http://www.w3.org/2000/svg" width="' + w + '" height="' + h + '" class="chart">';
    s += '<text x="' + (w / 2) + '" y="18" text-anchor="middle">' + $('<i/>').text(title || '').html() + '</text>';
    s += '<line x1="' + L + '" y1="' + (T + H) + '" x2="' + (L + W) + '" y2="' + (T + H) + '" stroke="#999"/><line x1="' + L + '" y1="' + T + '" x2="' + L + '" y2="' + (T + H) + '" stroke="#999"/>';
    s += '<text x="4" y="' + (T + 10) + '" font-size="10">' + format(max) + '</text><text x="4" y="' + (T + H) + '" font-size="10">' + format(min) + '</text>';
    s += '<text x="' + (L + W / 2) + '" y="' + (h - 4) + '" text-anchor="middle" font-size="11">' + $('<i/>').text(titleX || '').html() + '</text>';
    s += '<text x="12" y="' + (T + H / 2) + '" font-size="11" transform="rotate(-90 12,' + (T + H / 2) + ')">' + $('<i/>').text(titleY || '').html() + '</text>';
    for (i = 0; i < labels.length; i += Math.max(1, Math.ceil(labels.length / 8))) s += '<text x="' + sx(i) + '" y="' + (T + H + 14) + '" text-anchor="middle" font-size="10">' + $('<i/>').text(labels[i]).html() + '</text>';
    // one label (one period) gives a bar a series, else each series is a line with a marker at each point
    var bw = Math.min(60, W / (series.length + 1));
    $.each(series, function (k, ser) {
        var pts = $.map(ser, function (v, x) { return sx(x) + ',' + sy(v); }).join(' ');
        if (labels.length === 1) {
            s += '<rect x="' + (sx(0) + (k - series.length / 2) * bw) + '" y="' + Math.min(sy(ser[0]), sy(0)) + '" width="' + (bw - 4) + '" height="' + Math.max(1, Math.abs(sy(ser[0]) - sy(0))) + '" fill="' + colors[k % 6] + '"/>';
        } else {
            if (area) s += '<polygon points="' + sx(0) + ',' + (T + H) + ' ' + pts + ' ' + sx(ser.length - 1) + ',' + (T + H) + '" fill="' + colors[k % 6] + '" fill-opacity="0.3"/>';
            s += '<polyline points="' + pts + '" fill="none" stroke="' + colors[k % 6] + '" stroke-width="2"/>';
            $.each(ser, function (x, v) { s += '<circle cx="' + sx(x) + '" cy="' + sy(v) + '" r="3" fill="' + colors[k % 6] + '"/>'; });
        }
        s += '<text x="' + (L + 10 + k * 110) + '" y="' + (h - 20) + '" fill="' + colors[k % 6] + '" font-size="11">' + $('<i/>').text(heads[k + 1]).html() + '</text>';
    });
    $('#' + target).html(s + '</svg>');
}
function drawLineChart(t, target, w, h, titleY, titleX, title) { drawTableChart(t, target, w, h, titleY, titleX, title, false); }
function drawAreaChart(t, target, w, h, titleY, titleX, title) { drawTableChart(t, target, w, h, titleY, titleX, title, true); }
function drawTFSChart(t, target, w, h, title) { drawTableChart(t, target, w, h, '', '', title, false); }

/* print pages */
function transposetableSalesitems(id) {
    var t = $$(id);
    if (!t) return;
    var rows = $(t).find('tr').get(), grid = $.map(rows, function (r) { return [$(r).children().get()]; }), n = 0, out = [];
    $.each(grid, function (i, r) { n = Math.max(n, r.length); });
    for (var c = 0; c < n; c++) {
        var tr = document.createElement('tr');
        $.each(grid, function (i, r) { if (r[c]) tr.appendChild(r[c]); });
        out.push(tr);
    }
    $(t).empty().append(out);
}
function TransactionCurrencyChanged(prefix, id, name, symbol, rate, flag) {
    $('.' + prefix + 'currencysymbol,#' + prefix + 'currencysymbol').text(symbol);
    $('.' + prefix + 'currencyname,#' + prefix + 'currencyname').text(name);
    $('#' + prefix + 'ToGCRate').val(rate); // the rate posted with the form (BaseServlet.writeGcRate)
}
function scanmobilebarcode(id) {
    if (window.app && window.app.scanbarcode) window.app.scanbarcode(id);
    else if ($$(id)) $$(id).focus();
}
function playtone(n) {
    var a = new Audio('res/audio/alert' + n + (window.usingAppClient ? '.mp3' : '.ogg'));
    try { a.play(); } catch (e) {}
}
/* session expired: the login page in a frame (Cpage=-1 tells loginexec to close it again) */
function relogin() {
    if (reloginvisible) return;
    reloginvisible = true;
    var d = $('<div><iframe id="loginiframe" src="login.jsp?Cpage=-1" style="border:0;width:100%;height:360px"></iframe></div>').appendTo('body');
    if ($.fn.dialog) d.dialog({ modal: true, title: 'Session expired: log in again', width: 420, close: function () { reloginvisible = false; d.remove(); } });
    winObject(d).unload = function () { reloginvisible = false; if (d.hasClass('ui-dialog-content')) d.dialog('destroy'); d.remove(); };
}
/* menu: the page pushes its items into the Menu* arrays; createMenu lays them out in #nav */
function menuItems() {
    return $.map(MenuLabel, function (l, i) {
        return { label: l, href: MenuURL[i], id: MenuID[i], title: MenuTitle[i], target: MenuTarget[i], icon: MenuIcon[i],
            allowmultiple: MenuAllowMultiple[i], group: MenuGroupMenuLabel[i], sub: MenuGroupLabel[i] };
    });
}
function menuLink(m) {
    return $('<a href="#"></a>').text(m.label).attr({ title: m.title || m.label, href: m.href, target: m.target })
        .on('click', function () { return openMenuItem(m); });
}
function openMenuItem(m) {
    if (m.target === '_blank') return true;
    MDI.open(m.href, m.label, { allowmultiple: m.allowmultiple === '1' });
    return false;
}
function createMenu() {
    var nav = $('#nav'), groups = {};
    nav.children('li:not(.removewhenshowallmenu)').remove();
    $.each(menuItems(), function (i, m) {
        if (!groups[m.group]) {
            groups[m.group] = $('<ul></ul>');
            $('<li class="HasSubMenu"></li>').append($('<a href="#"></a>').text(m.group)).append(groups[m.group]).appendTo(nav);
        }
        var li = $('<li></li>').append(menuLink(m));
        if (m.sub) li.prepend($('<span class="menugroup"></span>').text(m.sub + ': '));
        groups[m.group].append(li);
    });
    nav.children('li.HasSubMenu').on('mouseenter', function () { $(this).children('ul').show(); })
        .on('mouseleave', function () { $(this).children('ul').hide(); }).children('ul').hide();
}
function showallmenu() {
    $('#nav .removewhenshowallmenu').remove();
    $('#nav ul').show();
}
function searchmenu(text) {
    text = (text === undefined ? $$$('menusercherQ') : text).toLowerCase();
    var found = $.grep(menuItems(), function (m) { return (m.label + ' ' + m.title + ' ' + m.sub).toLowerCase().indexOf(text) >= 0; });
    if (found.length === 1) return openMenuItem(found[0]);
    var box = $('<ul class="menusearchresult"></ul>');
    $.each(found, function (i, m) { box.append($('<li></li>').append(menuLink(m).on('click', function () { d.dialog('close'); }))); });
    var d = $('<div></div>').append(found.length ? box : 'No menu item matches "' + $('<i/>').text(text).html() + '"').appendTo('body')
        .dialog({ title: 'Menu search', width: 400, close: function () { d.remove(); } });
    return false;
}
/* the desktop client's menu: {c:[{c:[{c:[label],a:{...}}, {c:[...children]}]}]} */
function callcreatedesktopmenu() {
    if (!window.app) return;
    var tree = { c: [] }, groups = {}, subs = {};
    $.each(menuItems(), function (i, m) {
        if (!groups[m.group]) { groups[m.group] = { c: [] }; tree.c.push({ c: [{ c: [m.group], a: { href: '' } }, groups[m.group]] }); }
        var holder = groups[m.group];
        if (m.sub) {
            var k = m.group + '\n' + m.sub;
            if (!subs[k]) { subs[k] = { c: [] }; holder.c.push({ c: [{ c: [m.sub], a: { href: '' } }, subs[k]] }); }
            holder = subs[k];
        }
        holder.c.push({ c: [{ c: [m.label], a: { icon: m.icon || '', allowmultiple: m.allowmultiple || '0', href: m.href, title: m.title || '', target: m.target || '', onclick: '' } }] });
    });
    tree.c.push({ c: [{ c: ['Print'], a: { href: '', onclick: 'linkprint' } }] }, { c: [{ c: ['Save-As'], a: { href: '', onclick: 'linksaveas' } }] });
    // the header's own links (hidden in the client) become its buttons: Screen-Cover, Settings, Home, Logout
    $('#otherlinksinheader a').each(function () {
        var l = $(this), f = l.hasClass('logout') ? 'applogout' : (/^\s*(\w+)\(/.exec(l.attr('onclick') || '') || [])[1];
        tree.c.push({ c: [{ c: [l.text()], a: { href: f ? '' : l.attr('href'), title: l.attr('title') || '', target: '', onclick: f || '' } }] });
    });
    window.app.createusermenu(document.title, JSON.stringify(tree));
    window.app.createmdisubmenu();
    if (window.NotificationAllowed) window.app.createNotificationTab();
    window.app.finishedcreatingusermenu();
}
function applogout() { window.app.logout(); }
function parseURLfromapp(a, b) {
    var o = null;
    try { o = JSON.parse(b); } catch (e) { o = null; }
    if (o && o.onclick && typeof window[o.onclick] === 'function') return window[o.onclick]();
    if (o && o.href) {
        if (o.target === '_blank') window.open(o.href);
        else MDI.open(o.href, o.title || a, { allowmultiple: o.allowmultiple === '1' });
    } else {
        MDI.open(a, b || a);
    }
}
function parseurltag(title, url) { MDI.open(url, title); }
function loadChild(a) { MDI.open($(a).attr('href'), $(a).attr('title') || $(a).text()); return false; }
function aclick2(a) { return loadChild(a); }
/* a view's row action that calls a function of its page under a name that other pages define too (in MDI the page
   opened last holds the name): the definition in the element's own window runs again first */
function callownwindowfunction(el, name, arg) {
    $.globalEval($('script', MDI.get(el).el).filter(function () { return this.text.indexOf('function ' + name + '(') >= 0; }).text());
    window[name](arg);
}
/* a print-out opens through printFrame.jsp: its frame's id (hookid) lets the print-out close its window; the id comes
   from the URL, so a window of the same print-out already open gives way to the new one (else its Delete closed that) */
function loadPrintPop(url, title) {
    var u = 'printFrame.jsp?url=' + encodeURIComponent(url);
    $.each($.grep(MDI.windows || [], function (w) { return w.url === u; }), function (i, w) { w.unload(); });
    MDI.open(u, title, { printout: true, allowmultiple: true });
}
/* dashboard */
var DBM = {
    dashes: [],
    createDash: function (o) {
        var box = $('<div class="dashbox"></div>').attr('id', o.dashbodyid + '_box')
            .append($('<h3 class="dashtitle"></h3>').text(o.title))
            .append($('<div class="dashbody"></div>').attr('id', o.dashbodyid));
        $('#dashboardholder2').append(box);
        DBM.dashes.push(o);
        if (o.preload && typeof o.Contentloader === 'function') o.Contentloader();
        else box.children('h3').css('cursor', 'pointer').one('click', function () { o.Contentloader(); });
    },
    reset: function () { $('#dashboardholder').show(); }
};
function gohome() { MDI.minimizeAll(); $('#dashboardholder').show(); }
function screensaver() {
    var d = $('<div id="screencover" class="screenanim" style="position:fixed;left:0;top:0;right:0;bottom:0;z-index:99999;background:#000">'
        + '<iframe src="res/screen/screencover.jsp" style="border:0;width:100%;height:100%"></iframe></div>').appendTo('body');
    $(document).one('keydown mousedown', function () { d.remove(); });
    d.on('click', function () { d.remove(); });
}
function toggleSideMobileMenu(e) { $('body').toggleClass('snapdraweropen'); }
function adddatatoReportCenter(html, position) {
    var c = MDI.topmost ? MDI.topmost.el : $('body');
    if (position === 0 || position === 'top') c.prepend(html); else c.append(html);
}

/* printing and saving the window in front */
function topcontent() { return MDI.topmost ? MDI.topmost.preparePrint({}) : $('#mainbody2').clone(); }
/* what of el is printed, saved or mailed: a frame (a print-out, an editor) gives its page's content (an editor
   frame its getContent()) */
function printcopy(el) {
    var frames = $(el).find('iframe'), c = $(el).clone();
    c.find('iframe').each(function (i) {
        var w = frames[i].contentWindow, h = '';
        try { h = typeof w.getContent === 'function' ? w.getContent() : printcopy(w.document.body).html(); } catch (e) {}
        $(this).replaceWith($('<div></div>').html(h));
    });
    c.find('.hideonprint,script').remove();
    return c;
}
function linkprint() {
    $('#printContainer').html(topcontent().html());
    $('body').addClass('printing');
    if (window.app) window.app.print(); else window.print();
    $('body').removeClass('printing');
    $('#printContainer').empty();
}
function showprintpdfform() {
    var f = $('#pdfform');
    if (f.length && $.fn.dialog) f.dialog({ title: 'Save As', width: 320 }); else f.show();
}
function linksaveas() { showprintpdfform(); }
/* the tables of the content as CSV rows (the Excel and CSV save-as write CSV) */
function tablecsv(c) {
    // a row that holds tables only lays them out; their own rows are written
    return c.find('tr').filter(function () { return !$(this).find('table').length && $.trim($(this).text()); }).map(function () {
        return $(this).children('td,th').map(function () { return '"' + $.trim($(this).text()).replace(/"/g, '""') + '"'; }).get().join(',');
    }).get().join('\n');
}
function printpdf() {
    if ($$$('Printpdftype') === '') { showErrorAlert('Select the type of file'); return false; }
    var c = topcontent(), t = $$$('Printpdftype');
    $$('html').value = t === '1' ? tablecsv(c) : t === '3' ? '\ufeff' + tablecsv(c) : t === '4' ? $.trim(c.text()).replace(/\s*\n\s*/g, '\n') : c.html();
    // the Excel cells and the CSV and text files take the text as sent: posted as UTF-8 (_charset_; the CSV marked
    // so for MS-Excel); the PDF goes in the page's charset (the browser writes what it lacks, the naira sign, as &#8358;)
    var f = $$('html').form;
    if (!f._charset_) $(f).append('<input type="hidden" name="_charset_"/>');
    f.acceptCharset = t === '0' ? '' : 'UTF-8';
    $$('downloadtitle').value = (MDI.topmost && MDI.topmost.title) || document.title;
    if (window.app) { window.app.doSaveAs(parseInt($$$('Printpdftype'), 10), $$('downloadtitle').value, $$('html').value); return false; }
    return true;
}
function linkcustomreport() { MDI.open('reportcenter.jsp', 'Custom Report Center'); }

$(document).ready(function () {
    user.isbhtml = !!window.isbhtml;
    if (user.isbhtml) MDI.topmost = winObject($('#mainbody3')[0] || document.body); // the page: #mainbody3 of the layout
    staticurlsuffixe = window.staticurlsuffixe || '';
    init_form_url(document.body);
    // in the desktop client (window.app is set once the page has loaded) the menu goes to the client's menu bar
    (function menu(n) {
        if (window.app && window.MenuLabel && MenuLabel.length) { if (!window.app.usermenucreated()) callcreatedesktopmenu(); }
        else if (n > 0) setTimeout(function () { menu(n - 1); }, 200);
    })(25);
    setInterval(function () {
        var d = new Date();
        $('.clockdate').text(d.toDateString() + ' ');
        $('.clocktime').text(d.toLocaleTimeString());
    }, 1000);
});
