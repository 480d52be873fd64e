// Stand-in for the legacy Google Places API for Android (play-services-places GeoDataApi): a search filter (none is applied).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
