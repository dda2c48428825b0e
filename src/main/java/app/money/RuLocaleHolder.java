/*
 * Lazy holder whose create step builds a new RussianLocale; the inherited Lazy.get caches it, so
 * construction waits until the first request.
 */
package app.money;

import money.words.ru.RussianLocale;

class RuLocaleHolder extends SpellerFacade.Lazy<LocaleSpeller> {
    final RuLocaleRegistry registry;

    RuLocaleHolder(RuLocaleRegistry registry) {
        this.registry = registry;
    }

    @Override
    protected LocaleSpeller create() {
        return new RussianLocale();
    }
}
