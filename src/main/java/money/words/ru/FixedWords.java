/*
 * Picks a word by the plural form from PluralRules and by case. VINITEL differs from IMENITEL only
 * for the ONE form: 1 in VINITEL gives oneAccusative, while 2 gives few in either case.
 */
package money.words.ru;

public class FixedWords extends PluralRules {
	final String one;
	final String few;
	final String many;
	final String oneAccusative;

	public FixedWords(String one, String few, String many, String oneAccusative) {
		this.one = one;
		this.few = few;
		this.many = many;
		this.oneAccusative = oneAccusative;
	}

	@Override
	public String wordFor(int i, Gender gender) {
		// For example, 21 gives ONE, 12 gives FIVE because its tens digit is 1, and 3 gives FOUR.
		PluralForm form = pluralForm(i);
		switch (gender) {
			case IMENITEL:
				switch (form) {
					case ONE:
						return one;
					case FOUR:
						return few;
					case FIVE:
						return many;
				}
			case VINITEL:
				switch (form) {
					case ONE:
						return oneAccusative;
					case FOUR:
						return few;
					case FIVE:
						return many;
				}
		}
		throw new IllegalStateException();
	}


}
