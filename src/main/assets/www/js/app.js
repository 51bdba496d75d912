// Functions that the Java side calls through CordovaWebView.sendJavascript.
(function () {
    // This script lies in www/js/, so www/ is one folder up from it, whichever page loads it.
    var www = new URL('../', document.currentScript.src);

    // Opens a page given by its path under www/.
    window.__goTo = function (page) {
        location.href = new URL(page, www).href;
    };

    // Shows the new-message mark of the current page.
    window.__showNewMessage = function () {
        document.getElementById('new-message').hidden = false;
    };
})();
