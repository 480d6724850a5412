/*
 * Injected when a page has loaded. Reports touchmove, touchend and touchcancel to the Java bridge
 * (window._adobedps_native_overlay.jsEvent) with the position where the touch started, the
 * movement from there, and whether the page consumed the event: it cancelled it, or an element
 * marked by adobedps_walk_dom_elements.js scrolled with it. The viewer then decides whether the
 * page or the viewer takes the gesture.
 */
(function () {
    var bridge = window._adobedps_native_overlay;
    if (!bridge || window.__dpsBridgeInstalled) {
        return;
    }
    window.__dpsBridgeInstalled = true;

    // Replaced by the Java side with true or false.
    var isApi15 = VALUE_FROM_JAVA__IS_API_15;
    var startX = 0;
    var startY = 0;

    function send(type, e, touch) {
        var x = Math.round(touch.clientX) - startX;
        var y = Math.round(touch.clientY) - startY;
        var consumed = e.defaultPrevented || e.__dpsConsumed === true;
        // On API 15 the page gives up moves that the web view itself cannot scroll. The bridge takes
        // (dx, dy, orientation, source), the move and then what its handler's canScroll reads the
        // move's slope and direction from: the move again.
        if (isApi15 && type === "touchmove" && !consumed && !bridge.api15CanScroll(x, y, x, y)) {
            e.preventDefault();
        }
        bridge.jsEvent(type, startX, startY, x, y, consumed);
    }

    window.addEventListener("touchstart", function (e) {
        startX = Math.round(e.touches[0].clientX);
        startY = Math.round(e.touches[0].clientY);
    }, true);
    window.addEventListener("touchmove", function (e) {
        send("touchmove", e, e.touches[0]);
    }, false);
    window.addEventListener("touchend", function (e) {
        send("touchend", e, e.changedTouches[0]);
    }, false);
    window.addEventListener("touchcancel", function (e) {
        send("touchcancel", e, e.changedTouches[0]);
    }, false);
})();
