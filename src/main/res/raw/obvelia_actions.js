// Helpers for store pages: calls into the Java bridge named "Android".
function obvCall(name) {
    var a = Array.prototype.slice.call(arguments, 1);
    if (window.Android && window.Android[name]) {
        return window.Android[name].apply(window.Android, a);
    }
    return null;
}
function openBookDetail(url) { return obvCall("OpenBookDetail", url); }
function readOnline(url) { return obvCall("ReadOnline", url); }
function showMessage(msg) { return obvCall("ShowMessage", msg); }
function setPageTitle(title) { return obvCall("SetPageTitle", title); }
