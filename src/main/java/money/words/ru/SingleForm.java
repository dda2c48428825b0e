/*
 * Chooses among three word forms by the plural form from PluralRules alone and ignores the case
 * argument. For rubles, 21 gives рубль, 3 gives рубля and 11 gives рублей.
 */
package money.words.ru;

public class SingleForm extends PluralRules {
    final String one;
    final String few;
    final String many;

    public SingleForm(String one, String few, String many) {
        this.one = one;
        this.few = few;
        this.many = many;
    }

    @Override
    public String wordFor(int i, Gender gender) {
        PluralForm form = pluralForm(i);
        switch (form) {
            case ONE:
                return one;
            case FOUR:
                return few;
            case FIVE:
                return many;
        }
        throw new IllegalStateException();
    }
}
