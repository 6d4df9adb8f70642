/* Stand-in for the web runtime engine (see app.html): set-up run before the adapter model loads. */
window.YSP_INIT = true;
