// Called by lib.geolocation when a geocode request ends: with the point found, or with false when
// the address was not found. A point the library could not read comes back as "NaN,NaN".
function geolocationCallback(lat, lon) {
    if (lat === false) {
        AndroidJS.onResultJavaScript("false");
        return;
    }
    AndroidJS.onResultJavaScript(Number(lat) + "," + Number(lon));
}
