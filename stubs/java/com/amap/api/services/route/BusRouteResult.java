// Stands in for the AMap search SDK's BusRouteResult: a type only (no bus routes are planned)
package com.amap.api.services.route;

public class BusRouteResult {
}
