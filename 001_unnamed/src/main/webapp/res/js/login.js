/* login.js: the login page. valid() runs on submit: the server (loginexec) compares SHA1 of what it receives with
   the stored SHA1(SHA1(password)), so the password field is sent as the lower-case hex SHA-1 of the typed text
   (of its UTF-8 bytes, as MySQL's SHA1() hashes them). The field names and formdata stay as rendered. */
function $$(id) { return document.getElementById(id); }
function valid() {
    var id = $$('ID'), pw = $$('Password');
    id.value = $.trim(id.value);
    if (!/^[0-9]+$/.test(id.value)) { alert('Enter your User ID (a number)'); id.focus(); return false; }
    if (pw.value === '') { alert('Enter your password'); pw.focus(); return false; }
    pw.value = CryptoJS.SHA1(CryptoJS.enc.Utf8.parse(pw.value)).toString(CryptoJS.enc.Hex).toLowerCase();
    if ($$('bid')) $$('bid').value = (window.app ? 'desktop ' : 'web ') + (navigator.platform || '');
    if ($$('smallscreen')) $$('smallscreen').value = (window.innerWidth || 1024) < 700 ? '1' : '0';
    return true;
}
/* the on-screen keyboard on the inputs with class vkeybaord; the choice is kept in the cookie _usevkey */
function toggleVkey(a) {
    var inputs = $('.vkeybaord'), on = inputs.first().getkeyboard && inputs.first().getkeyboard();
    if (on) {
        inputs.each(function () { var k = $(this).getkeyboard(); if (k) k.destroy(); });
        $.cookie('_usevkey', '0', { path: '/' });
    } else {
        inputs.keyboard({ layout: 'qwerty', usePreview: false, autoAccept: true });
        $.cookie('_usevkey', '1', { path: '/' });
    }
    return false;
}
$(document).ready(function () {
    if (window.usevirtualkeybaord && $.fn.keyboard) $('.vkeybaord').keyboard({ layout: 'qwerty', usePreview: false, autoAccept: true });
    // the desktop client sets window.app only after the page has loaded
    (function shown(n) {
        if (window.app && window.app.loginpageshown) window.app.loginpageshown(window === window.top ? 0 : 1);
        else if (n > 0) setTimeout(function () { shown(n - 1); }, 200);
    })(25);
});
