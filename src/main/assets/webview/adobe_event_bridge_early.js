/*
 * Injected when a page starts loading. Reports each touchstart to the Java bridge
 * (window._adobedps_native_overlay.jsEvent) as soon as the page can take touches, so the viewer
 * knows the page answers them. The rest of the touch events are reported by
 * adobe_event_bridge.js once the page has loaded.
 */
(function () {
    var bridge = window._adobedps_native_overlay;
    if (!bridge || window.__dpsEarlyBridgeInstalled) {
        return;
    }
    window.__dpsEarlyBridgeInstalled = true;

    window.addEventListener("touchstart", function (e) {
        var touch = e.touches[0];
        bridge.jsEvent("touchstart", Math.round(touch.clientX), Math.round(touch.clientY), 0, 0, e.defaultPrevented);
    }, false);
})();
