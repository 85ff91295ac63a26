// Stands in for the AMap search SDK's RideRouteResult: a type only (no ride routes are planned)
package com.amap.api.services.route;

public class RideRouteResult {
}
