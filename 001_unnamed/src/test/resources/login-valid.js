// Runs login.js's valid() against the login form's fields (as LoginServlet renders them) with a minimal DOM:
// node login-valid.js sha1.js login.js <id> <password>  ->  valid()|posted password|posted id|formdata
const fs = require('fs'), vm = require('vm');
const [sha1, login, id, pw] = process.argv.slice(2);
const fields = {
    ID: { name: '_Iab12c_', value: id, focus() {} },
    Password: { name: '_Pxy34z_', value: pw, focus() {} },
    bid: { value: '' }, smallscreen: { value: '0' }, formdata: { value: 'X1o=' }
};
const $ = function (x) { return typeof x === 'function' ? undefined : { ready() {} }; };
$.trim = (s) => String(s).trim();
const ctx = { document: { getElementById: (i) => fields[i] || null }, navigator: { platform: 'test' }, innerWidth: 1200,
    alert() {}, $, jQuery: $ };
ctx.window = ctx;
vm.createContext(ctx);
vm.runInContext(fs.readFileSync(sha1, 'utf8'), ctx);
vm.runInContext(fs.readFileSync(login, 'utf8'), ctx);
const r = vm.runInContext('valid()', ctx);
console.log([r, fields.Password.value, fields.ID.value, fields.formdata.value].join('|'));
