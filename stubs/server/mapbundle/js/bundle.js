// Placeholder map bundle: the page's entry point that the app calls.
var androidFunc = { initRoute: function (route) { document.getElementById('map').textContent = route; } };
var navigation = { stopNavigation: function () {} };
