package app.money;

/**
 * Callers get a formatter per currency; forCurrency never hands back null.
 */
public interface LocaleSpeller {
    /**
     * Никогда не возвращает null: для неизвестной валюты возвращает формат по-умолчанию
     */
    public MoneyFormatter forCurrency(Currency currency);
    public String getLanguage();
}
