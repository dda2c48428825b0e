/*
 * Builds the spelled form from the top: billions, millions and thousands each spell a three-digit
 * group followed by their scale word, then the last group and unitWords.wordFor(n, gender). Each
 * group uses the same triad routine, feminine when its word object is a FixedWords. The add helper
 * drops empty strings, so zero digits leave no words.
 */
package money.words.ru;

import java.util.ArrayList;
import java.util.List;

/**
 * Spells a non-negative int in Russian, one word per element, followed by the unit word.
 * Units held in FixedWords (гривна, копейка, тысяча) are feminine, the others masculine.
 */
public class NumberToWords {
	private static final String[] UNITS = {"", "один", "два", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять"};
	private static final String[] TEENS = {"десять", "одиннадцать", "двенадцать", "тринадцать", "четырнадцать",
			"пятнадцать", "шестнадцать", "семнадцать", "восемнадцать", "девятнадцать"};
	private static final String[] TENS = {"", "", "двадцать", "тридцать", "сорок", "пятьдесят", "шестьдесят",
			"семьдесят", "восемьдесят", "девяносто"};
	private static final String[] HUNDREDS = {"", "сто", "двести", "триста", "четыреста", "пятьсот", "шестьсот",
			"семьсот", "восемьсот", "девятьсот"};
	private static final NumberWords THOUSANDS = new FixedWords("тысяча", "тысячи", "тысяч", "тысячу");
	private static final NumberWords MILLIONS = new SingleForm("миллион", "миллиона", "миллионов");
	private static final NumberWords BILLIONS = new SingleForm("миллиард", "миллиарда", "миллиардов");

	public static List<String> spell(int n, NumberWords unitWords, Gender gender) {
		List<String> words = new ArrayList<String>();
		// Zero gives "ноль"; the empty groups that follow add nothing, so the result is "ноль" and
		// the unit word.
		if (n == 0)
			words.add("ноль");
		group(words, n / 1000000000, BILLIONS, gender);
		group(words, n / 1000000 % 1000, MILLIONS, gender);
		group(words, n / 1000 % 1000, THOUSANDS, gender);
		// Example 2021: the thousands group 2 is feminine and gives "две" plus THOUSANDS' word,
		// then 21 gives "двадцать" and a unit word chosen by the gender of unitWords.
		triad(words, n % 1000, unitWords instanceof FixedWords, gender);
		add(words, unitWords.wordFor(n, gender));
		return words;
	}

	private static void group(List<String> words, int value, NumberWords scale, Gender gender) {
		if (value == 0)
			return;
		triad(words, value, scale instanceof FixedWords, gender);
		add(words, scale.wordFor(value, gender));
	}

	private static void triad(List<String> words, int value, boolean feminine, Gender gender) {
		add(words, HUNDREDS[value / 100]);
		int rest = value % 100;
		// 10 to 19 are single words, so the tens and units below are skipped, e.g. 11 gives only
		// "одиннадцать".
		if (rest >= 10 && rest < 20) {
			add(words, TEENS[rest - 10]);
			return;
		}
		add(words, TENS[rest / 10]);
		int unit = rest % 10;
		// Only one and two differ in the feminine; Gender.VINITEL selects "одну" over "одна".
		if (feminine && unit == 1)
			add(words, gender == Gender.VINITEL ? "одну" : "одна");
		else if (feminine && unit == 2)
			add(words, "две");
		else
			add(words, UNITS[unit]);
	}

	private static void add(List<String> words, String word) {
		if (word != null && word.length() > 0)
			words.add(word);
	}
}
