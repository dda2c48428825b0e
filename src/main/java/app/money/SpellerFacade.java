/*
 * Static lookup of a LocaleSpeller by language code, backed by one shared map whose entries build
 * their speller on first request. A language missing from the map logs a warning and falls back to
 * the "ru" entry, so a speller is returned for any input.
 */
package app.money;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class SpellerFacade {
	private static Logger log = Logger.getLogger(SpellerFacade.class.getName());
	private static Map<String, Lazy<LocaleSpeller>> locales = new RuLocaleRegistry();

	public static LocaleSpeller forDefaultLocale() {
		return forLanguage(Locale.getDefault().getLanguage());
	}

	public static LocaleSpeller forLanguage(String language) {
		Lazy<LocaleSpeller> spellerCache = locales.get(language);
		if (spellerCache != null) {
			return spellerCache.get();
		}
		log.warning("language " + language + " not found. Falling back to Russian");
		// Relies on the registry holding "ru"; without that entry this line would throw
		// NullPointerException.
		return locales.get("ru").get();
	}

	abstract static class Lazy<T> {
		T value;

		/**
		 * Caches the first non-null result of create; if create returns null, the next get calls
		 * it again.
		 */
		public T get() {
			if (value == null) {
				value = create();
			}
			return value;
		}

		protected abstract T create();
	}

}
