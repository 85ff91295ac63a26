// Stands in for the AMap search SDK's GeocodeResult: a type only (no forward geocoding is asked)
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
