/*
 * Russian LocaleSpeller built from per-currency formatters, each pairing an AmountSpeller for
 * words with a plain and an abbreviated MessageFormat pattern. forCurrency looks a currency up in
 * a CurrencyMap and returns the default formatter for any currency the map lacks.
 */
package money.words.ru;

import app.money.Currency;
import app.money.LocaleSpeller;
import app.money.MoneyFormatter;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class RussianLocale implements LocaleSpeller {
    /**
     * Empty word set for the default format, whose speller also has no fraction words.
     */
    private NumberWords noUnits = new SingleForm("", "",
            ""); // для неизвестной валюты
    private NumberWords rubles = new SingleForm("рубль", "рубля", "рублей");
    /**
     * FixedWords gives a separate VINITEL form for one; SingleForm ignores the case argument.
     */
    private NumberWords hryvnia = new FixedWords("гривна", "гривны", "гривен", "гривну");
    private NumberWords kopecks = new FixedWords("копейка", "копейки", "копеек", "копейку");
    private NumberWords tenge = new SingleForm("тенге", "тенге", "тенге");

    /**
     * The pattern 0.## prints up to two decimals and drops trailing zeros, so 12.5 gives 12.5 and
     * 12.00 gives 12. The decimal separator follows the default locale, and a non-breaking space
     * keeps the number and the currency mark on one line.
     */
    CurrencyFormatter defaultFormat = new CurrencyFormatter(new AmountSpeller(noUnits, null), new MessageFormat("{0,number,0.##}"), new MessageFormat("{0,number,0.##}"), new MessageFormat("{0,number,0.##}"));
    CurrencyFormatter rubleFormat = new CurrencyFormatter(new AmountSpeller(rubles, kopecks), new MessageFormat("{0,number,0.##}\u00A0руб"), new MessageFormat("{0,number,0.##}\u00A0\u0420"), new MessageFormat("{0,number,0.##}"));
    CurrencyFormatter hryvniaFormat = new CurrencyFormatter(new AmountSpeller(hryvnia, kopecks), new MessageFormat("{0,number,0.##}\u00A0грн"), new MessageFormat("{0,number,0.##}\u00A0₴"), new MessageFormat("{0,number,0.##}"));
    /**
     * BYN reuses the ruble and kopeck words but uses the pattern 0.00, so 12.5 gives 12.50.
     */
    CurrencyFormatter bynFormat = new CurrencyFormatter(new AmountSpeller(rubles, kopecks), new MessageFormat("{0,number,0.00}\u00A0руб"), new MessageFormat("{0,number,0.00}\u00A0\u0420"), new MessageFormat("{0,number,0.00}"));
    /**
     * Tenge has no fraction words, so its spelled output holds the whole part only.
     */
    CurrencyFormatter tengeFormat = new CurrencyFormatter(new AmountSpeller(tenge, null), new MessageFormat("{0,number,0.##}\u00A0тг"), new MessageFormat("{0,number,0.##}\u00A0\u0422"), new MessageFormat("{0,number,0.##}"));
    /**
     * Must stay below the format fields, because CurrencyMap reads them in its constructor;
     * declared earlier, it would store nulls.
     */
    Map<Currency, CurrencyFormatter> byCurrency = new CurrencyMap(this);

    @Override
    public MoneyFormatter forCurrency(Currency currency) {
        // A currency absent from the map, null included, falls back to defaultFormat, so the
        // result is never null.
        MoneyFormatter format = byCurrency.get(currency);
        if (format == null)
            format = defaultFormat;
        return format;
    }

    @Override
    public String getLanguage() {
        return "ru";
    }

    static class CurrencyFormatter implements MoneyFormatter {
        public final AmountSpeller speller;
        public final MessageFormat plainFormat;
        public final MessageFormat abbreviatedFormat;
        public final MessageFormat numberFormat;

        CurrencyFormatter(AmountSpeller speller, MessageFormat plainFormat, MessageFormat abbreviatedFormat, MessageFormat numberFormat) {
            this.speller = speller;
            this.plainFormat = plainFormat;
            this.abbreviatedFormat = abbreviatedFormat;
            this.numberFormat = numberFormat;
        }

        @Override
        public List<String> toWords(BigDecimal theMoney) {
            return speller.spell(theMoney);
        }

        @Override
        public String formatShort(Object theMoney) {
            // The argument goes in as a one-element array for placeholder 0. A non-Number argument
            // makes the number subformat throw IllegalArgumentException.
            return abbreviatedFormat.format(new Object[]{theMoney});
        }

        @Override
        public String formatAmount(Object amount) {
            return plainFormat.format(new Object[]{amount});
        }
    }
}
