/* Loaded by every page (app.webpage.BootstrapPage), after jQuery and FastClick. */
$(function () {
    // links and buttons answer a tap at once, without the wait for a double tap
    FastClick.attach(document.body);
});
