/* Stand-in for the web runtime engine (see app.html): the runtime object and the notices the native side sends. */
var YSP = { YSPRuntime: { init: function () {
    var q = {};
    location.search.substring(1).split('&').forEach(function (p) { var kv = p.split('='); q[kv[0]] = decodeURIComponent(kv[1] || ''); });
    YSP.query = q;
    if (window.yspUser && yspUser.pageReadyForWebView) { yspUser.pageReadyForWebView(q.is2WebView === '1' ? '1' : '0'); }
} } };
var yspApp = { notice: function (name, data) { YSP.lastNotice = { name: name, data: data }; return name === 'back' ? 'false' : 'true'; } };
