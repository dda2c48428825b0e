package money.words.ru;

public abstract class PluralRules implements NumberWords {
	/**
	 * @param i
	 *            - число, обозначающее сколько
	 * @return метку формы, из которой взять слово
	 */
	protected PluralForm pluralForm(int i) {
		// Example: 21 gives ONE, 23 gives FOUR, 12 and 111 give FIVE because of the tens digit.
		final int lastDigit = i % 10;
		final int before = (i % 100) / 10;
		// Teens (11 to 19 in the last two digits) always take the FIVE form.
		if (before == 1)
			return PluralForm.FIVE;

		switch (lastDigit) {
			case 1:
				return PluralForm.ONE;
			case 2:
			case 3:
			case 4:
				return PluralForm.FOUR;
			default:
				return PluralForm.FIVE;
		}

	}

	enum PluralForm {ONE, FOUR, FIVE}
}
