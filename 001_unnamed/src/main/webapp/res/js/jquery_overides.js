/* jquery_overides.js: loaded last on every page. Puts back $.browser (gone from jQuery 1.9+) and adds the few
   jQuery/String helpers the pages call. */
(function ($) {
    var ua = navigator.userAgent.toLowerCase();
    var m = /(edge)[ \/]([\w.]+)/.exec(ua) || /(opr)[\/]([\w.]+)/.exec(ua) || /(chrome)[ \/]([\w.]+)/.exec(ua) ||
        /(webkit)[ \/]([\w.]+)/.exec(ua) || /(msie) ([\w.]+)/.exec(ua) || /(trident).*rv:([\w.]+)/.exec(ua) ||
        (ua.indexOf('compatible') < 0 && /(mozilla)(?:.*? rv:([\w.]+)|)/.exec(ua)) || [];
    var b = { version: m[2] || '0' };
    if (m[1]) b[m[1] === 'opr' ? 'opera' : (m[1] === 'trident' ? 'msie' : m[1])] = true;
    if (b.chrome) b.webkit = true;
    if (!$.browser) $.browser = b;
    /* $(form).reset(): empties the forms */
    $.fn.reset = function () { return this.each(function () { if (this.tagName === 'FORM') HTMLFormElement.prototype.reset.call(this); }); };
    /* $(select).combochange(): the select was refilled; its change handlers run */
    $.fn.combochange = function () { return selectlabel(this).trigger('change'); };
})(jQuery);
/* only letters, digits and underscore (field names) */
String.prototype.ATOZatoz_0to9 = function () { return this.replace(/[^A-Za-z0-9_]/g, ''); };
if (window.toastr) toastr.options = { positionClass: 'toast-top-right', timeOut: 5000 };
