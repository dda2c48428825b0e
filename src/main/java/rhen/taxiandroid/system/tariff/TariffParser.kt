/*
 * Builds a TaxometrTariff from a '$'-separated tariff string. Field 0 is the version, field 1 the
 * hex-encoded name, field 2 the conditions string, field 6 lockedFor and field 7 fly. Fields are
 * read in order, and the first failure skips the rest, leaving a version of -1, a placeholder
 * name, no conditions, and 1 for both amounts. The GPS grid is always empty.
 */
package rhen.taxiandroid.system.tariff

import java.math.BigDecimal
import rhen.taxiandroid.protocol.GpsTariffGrid
import rhen.taxiandroid.protocol.PacketPrefsCommon
import rhen.taxiandroid.protocol.Polygon
import rhen.taxiandroid.protocol.TariffingMatrixLine
import rhen.taxiandroid.protocol.tariff.TaxometrTariff

object TariffParser {
    fun parse(tariff: String): TaxometrTariff {
        var version = -1
        var name = "НЕ УКАЗАН"
        var tariffcond = ""
        var fly = BigDecimal.ONE
        var lockedFor = BigDecimal.ONE
        try {
            val Tar = PacketPrefsCommon.split(tariff, "$")
            version = Integer.parseInt(Tar[0])
            name = decodeHex(Tar[1])
            tariffcond = Tar[2]
            lockedFor = BigDecimal(Tar[6])
            try {
                // fly has its own catch, so a missing field 7 keeps lockedFor and every field
                // before it.
                fly = BigDecimal(Tar[7])
            } catch (ignored: Exception) {
            }

        } catch (ignored: Exception) {
        }

        // Runs even when the header failed part way, using whatever tariffcond was reached, or an
        // empty string.
        val Tcond = TariffCondParser.parse(tariffcond)
        val mtariff = GpsTariffGrid(ArrayList<Polygon>(), ArrayList<TariffingMatrixLine>())

        return TaxometrTariff(version, name, Tcond, mtariff, lockedFor, fly, BigDecimal.ZERO, false)
    }

    private val hexDigits = "0123456789ABCDEF"

    // Decodes a string of upper-case hex digit pairs as UTF-8 bytes.
    fun decodeHex(metkaname: String): String {
        // Each digit pair maps through hexDigits, so "4142" gives the bytes 0x41 and 0x42 and the
        // text "AB". A trailing odd character is ignored. A character outside hexDigits, lower
        // case included, gives indexOf -1 and still produces a byte without throwing.
        val bytes = ByteArray(metkaname.length / 2)
        try {
            for (i in 0 until metkaname.length / 2) {
                bytes[i] = ((hexDigits.indexOf(metkaname[i * 2]) shl 4) + hexDigits.indexOf(metkaname[i * 2 + 1])).toByte()
            }
        } catch (ignored: Exception) {
        }

        // Bytes that do not form valid UTF-8 decode to replacement characters.
        return String(bytes, Charsets.UTF_8)
    }
}
