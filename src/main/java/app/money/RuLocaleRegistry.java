/*
 * Language-code map pre-filled with one lazy entry, under "ru", for the Russian speller.
 */
package app.money;

import java.util.HashMap;

class RuLocaleRegistry extends HashMap<String, SpellerFacade.Lazy<LocaleSpeller>> {
    RuLocaleRegistry() {
        put("ru", new RuLocaleHolder(this));
    }
}
