package money.words.ru;

/**
 * Selects the case used by FixedWords; SingleForm ignores it.
 */
public enum Gender {
	/**
	 * на вопросы: что/кто?
	 */
	IMENITEL, VINITEL
}
