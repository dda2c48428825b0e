package app.gps.meter

import java.math.BigDecimal

import rhen.taxiandroid.protocol.GpsTariffGrid
import rhen.taxiandroid.protocol.RoutePartGpsData
import rhen.taxiandroid.protocol.TariffingMatrixLine
import rhen.taxiandroid.protocol.TripGpsPoint
import rhen.taxiandroid.protocol.TripGpsPointList

/**
 * Zone-to-zone fare: each leg between consecutive track points is priced by the tariffing matrix line of the
 * polygons holding its ends (highest priority wins); the first leg costs costOfArrival, each later leg costAdd.
 * A leg outside the polygons or without a line costs nothing.
 */
object GpsTariffCalculator {

    fun calcGridCost(grid: GpsTariffGrid, track: TripGpsPointList): BigDecimal {
        var sum = BigDecimal.ZERO
        for (part in calcRouteParts(grid, track)) {
            sum = sum.add(part.cost)
        }
        return sum
    }

    fun calcRouteParts(grid: GpsTariffGrid, track: TripGpsPointList): List<RoutePartGpsData> {
        val parts = ArrayList<RoutePartGpsData>()
        if (grid.polygonList.isEmpty() || grid.tariffingMatrix.isEmpty()) {
            return parts
        }
        val points = track.pointList
        for (i in 1 until points.size) {
            val line = findLine(grid, points[i - 1], points[i])
            if (line == null) {
                parts.add(RoutePartGpsData(points[i - 1], points[i]))
            } else {
                val cost = if (i == 1) line.costOfArrival else line.costAdd
                parts.add(RoutePartGpsData(points[i - 1], points[i], line.idx, line.idPolygonFrom, line.idPolygonTo, cost))
            }
        }
        return parts
    }

    private fun findLine(grid: GpsTariffGrid, from: TripGpsPoint, to: TripGpsPoint): TariffingMatrixLine? {
        val fromIds = grid.polygonList.filter { it.getIsInner(from.lon, from.lat) }.map { it.id }
        val toIds = grid.polygonList.filter { it.getIsInner(to.lon, to.lat) }.map { it.id }
        return grid.tariffingMatrix.filter { it.idPolygonFrom in fromIds && it.idPolygonTo in toIds }.maxByOrNull { it.priority }
    }
}
