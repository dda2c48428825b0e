/*
 * Checks Russian spelling of money through the speller that SpellerFacade.forDefaultLocale returns
 * for each currency. The cases cover numeral gender following the unit (hryvnia, thousand), 11 to
 * 14 taking the "many" form, zero, and currency codes that are null, numeric or unknown. The two
 * screen formats are checked as well.
 */
package money.words.ru

import app.money.Currency
import app.money.SpellerFacade
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test

class MoneySpellingTest {
    /**
     * toWords returns a list of words; joining it with single spaces lets each expectation be one
     * whole phrase.
     */
    private fun words(amount: String, currency: Currency) =
        SpellerFacade.forDefaultLocale().forCurrency(currency).toWords(BigDecimal(amount)).joinToString(" ")

    @Test
    fun spellsRoublesAndKopecks() {
        assertEquals("сто двадцать три рубля сорок пять копеек", words("123.45", Currency.RUB))
        assertEquals("один рубль одна копейка", words("1.01", Currency.RUB))
    }

    @Test
    fun feminineUnitTakesFeminineNumeral() {
        assertEquals("двадцать одна гривна две копейки", words("21.02", Currency.UAH))
        assertEquals("двадцать два тенге", words("22", Currency.KZT))
    }

    @Test
    fun elevenToFourteenTakeManyForm() {
        assertEquals("одиннадцать рублей", words("11", Currency.RUB))
        assertEquals("сто четырнадцать рублей двенадцать копеек", words("114.12", Currency.RUB))
    }

    @Test
    fun zeroIsSpelt() {
        assertEquals("ноль рублей", words("0", Currency.RUB))
    }

    @Test
    fun thousandsFeminineMillionsMasculine() {
        assertEquals("две тысячи один рубль", words("2001", Currency.RUB))
        assertEquals("двадцать одна тысяча рублей", words("21000", Currency.RUB))
        assertEquals("два миллиона одна тысяча пятьсот рублей", words("2001500", Currency.RUB))
    }

    @Test
    fun unknownCurrencySpeltWithoutUnitWord() {
        // fromCode accepts null (giving UNKNOWN), the numeric code "643" (giving RUB) and the
        // letter code "RUB". "xyz" gives UNKNOWN, which spells the number alone.
        assertEquals(Currency.UNKNOWN, Currency.fromCode(null))
        assertEquals(Currency.RUB, Currency.fromCode("643"))
        assertEquals(listOf("пять"), SpellerFacade.forDefaultLocale().forCurrency(Currency.fromCode("xyz")).toWords(BigDecimal(5)))
    }

    @Test
    fun formatsMoneyForScreens() {
        val formatter = SpellerFacade.forDefaultLocale().forCurrency(Currency.fromCode("RUB"))
        assertEquals("150\u00A0Р", formatter.formatShort(BigDecimal(150)))
        assertEquals("150\u00A0руб", formatter.formatAmount(BigDecimal(150)))
    }
}
