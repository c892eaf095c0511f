// Helpers for store pages: calls into the Java bridge named "Android".
function obvCall(name) {
    var a = Array.prototype.slice.call(arguments, 1);
    if (window.Android && window.Android[name]) {
        return window.Android[name].apply(window.Android, a);
    }
    return null;
}
