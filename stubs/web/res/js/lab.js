/* Stand-in for LAB.js (getify's script loader), which no package registry serves.
   Only the chain the pages may use: $LAB.script(url...).wait([fn]) loads the scripts in order. */
(function (w) {
    function chain(prev) {
        return {
            script: function () {
                var urls = Array.prototype.slice.call(arguments), p = prev;
                urls.forEach(function (u) {
                    p = p.then(function () {
                        return new Promise(function (ok) {
                            var s = document.createElement('script');
                            s.src = u; s.onload = s.onerror = function () { ok(); };
                            document.getElementsByTagName('head')[0].appendChild(s);
                        });
                    });
                });
                return chain(p);
            },
            wait: function (fn) { return chain(prev.then(function () { if (fn) fn(); })); }
        };
    }
    w.$LAB = chain(Promise.resolve());
})(window);
