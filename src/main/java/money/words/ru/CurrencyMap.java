/*
 * Fills the currency-to-formatter map from its owner's format fields, so it must be built after
 * those fields are set; UNKNOWN maps to the default format.
 */
package money.words.ru;

import app.money.Currency;
import java.util.HashMap;

class CurrencyMap extends HashMap<Currency, RussianLocale.CurrencyFormatter> {
    final RussianLocale owner;

    CurrencyMap(RussianLocale owner) {
        this.owner = owner;
        put(Currency.UNKNOWN, owner.defaultFormat);
        put(Currency.RUB, owner.rubleFormat);
        put(Currency.UAH, owner.hryvniaFormat);
        put(Currency.BYN, owner.bynFormat);
        put(Currency.KZT, owner.tengeFormat);
    }
}
