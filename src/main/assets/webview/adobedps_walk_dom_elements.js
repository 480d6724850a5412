/*
 * Injected when a page has loaded. Walks the DOM elements of the page and marks the touchmove
 * events that an element with its own scrolling (overflow auto or scroll, with content larger
 * than the element) can scroll with, so that adobe_event_bridge.js reports them as consumed by
 * the page.
 */
(function () {
    if (window.__dpsDomWalked) {
        return;
    }
    window.__dpsDomWalked = true;

    function isScrollable(element) {
        var style = window.getComputedStyle(element);
        var overflow = style.overflow + " " + style.overflowX + " " + style.overflowY;
        return /(auto|scroll)/.test(overflow) &&
            (element.scrollHeight > element.clientHeight || element.scrollWidth > element.clientWidth);
    }

    function markMoves(e) {
        e.__dpsConsumed = true;
    }

    var elements = document.body ? document.body.getElementsByTagName("*") : [];
    for (var i = 0; i < elements.length; i++) {
        if (isScrollable(elements[i])) {
            elements[i].addEventListener("touchmove", markMoves, false);
        }
    }
})();
