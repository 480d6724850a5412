/*
 * Injected when a page has loaded. Sends the links the page would open in a new window
 * (window.open, or a link with target="_blank") to the Java bridge
 * (window._adobedps_native_overlay.openInNewWindow), which opens them in the viewer or hands
 * them to another application.
 */
(function () {
    var bridge = window._adobedps_native_overlay;
    if (!bridge || window.__dpsNewWindowsInstalled) {
        return;
    }
    window.__dpsNewWindowsInstalled = true;

    // Resolves a relative URL against the page.
    function absolute(url) {
        var link = document.createElement("a");
        link.href = url;
        return link.href;
    }

    window.open = function (url) {
        if (url) {
            bridge.openInNewWindow(absolute(url));
        }
        return null;
    };

    document.addEventListener("click", function (e) {
        var element = e.target;
        while (element && element.tagName !== "A") {
            element = element.parentNode;
        }
        if (element && element.target === "_blank" && element.href) {
            e.preventDefault();
            bridge.openInNewWindow(element.href);
        }
    }, false);
})();
