/*
 * Parses a legacy tariff string with one condition that carries a tarificator and a square zone.
 * The test checks the tariff's index and name, the tarificator's name, and which points fall
 * inside the zone. Names are sent as upper-case hex of their UTF-8 bytes, as hex() builds them.
 */
package rhen.taxiandroid.system.tariff

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TariffParserTest {
    private fun hex(s: String) = s.toByteArray(Charsets.UTF_8).joinToString("") { "%02X".format(it) }

    @Test
    fun legacyTariffWithZone() {
        // tarificator: metka^name^fix^idle^posad^min^ratio^minSpeed^-^doming^useragent^changeRoute^timeMove
        val tarificator = "5^${hex("Город")}^20^3^100^150^1^5^0^0^^0^0"
        // zone points: n+lat+lon, a square lat 55..56, lon 37..38
        val zone = "1+55.0+37.0=2+55.0+38.0=3+56.0+38.0=4+56.0+37.0"
        // The condition's fields are split by ";", with the tarificator second and the zone ninth.
        val cond = "1;$tarificator;0;0;0;0;0;;$zone;1;0"
        // Inside the condition, the "$"-separated tariff fields are the index 3, the hex name, an
        // empty field, the condition and five more values.
        val tariff = TariffParser.parse("3$${hex("Дневной")}$$cond$0$0$0$1$1")

        assertEquals(3, tariff.idx)
        assertEquals("Дневной", tariff.name)
        val tariffCond = tariff.tariffcondList.single()
        assertEquals("Город", tariffCond.tarificator.name)
        val rayon = tariffCond.maprayon!!
        // The zone is written as lat+lon pairs, but getIsInner accepts (37.5, 55.5), which is the
        // square's centre with longitude first. It rejects the swapped pair.
        assertTrue(rayon.getIsInner(37.5, 55.5))
        assertFalse(rayon.getIsInner(55.5, 37.5))
    }
}
