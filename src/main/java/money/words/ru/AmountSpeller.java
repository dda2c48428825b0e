/*
 * Spells a non-negative money amount as words. It splits the amount into a whole part and a
 * two-digit fraction, then passes each to NumberToWords.spell with its own word set.
 */
package money.words.ru;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AmountSpeller {
	private final NumberWords integerWords;
	private final NumberWords fractionWords;

	/**
	 * @param integerWords
	 *            соответствующие целой части
	 * @param fractionWords
	 *            соответствующие дробной части
	 */
	public AmountSpeller(NumberWords integerWords, NumberWords fractionWords) {
		this.integerWords = integerWords;
		this.fractionWords = fractionWords;
	}

	/**
	 * @param theMoney
	 *            денежная сумма
	 *
	 * @return действительное количество денег, записанное словами
	 */
	public List<String> spell(BigDecimal theMoney) {
		int signum = theMoney.signum();
		if (signum < 0)
			throw new IllegalArgumentException("theMoney should not be negative");

		List<String> list = new ArrayList<String>();
		// The fraction is spelled in the IMENITEL case, the same case the whole part uses.
		Gender fractionGender = Gender.IMENITEL;
		final int integerPart = theMoney.intValue();
		final double aDouble = theMoney.doubleValue();

		// The fraction comes from the double value, rounded to hundredths. For 12.34, integerPart
		// is 12 and (12.34 - 12) * 100 rounds to 34, so the output is the words for 12 followed by
		// the words for 34.
		final int fractionPart = (int) Math.round((aDouble - integerPart) * 100.0D);

		boolean nonZeroInteger = integerPart > 0;
		// A null fractionWords drops the fraction. So 0.50, in a currency without fraction words,
		// counts as zero and is spelled as the whole part 0.
		boolean nonZeroFraction = fractionPart != 0 && fractionWords != null;
		boolean nonZero = nonZeroInteger || nonZeroFraction;
		// нулевая сумма всё равно выводится целой частью
		if (!nonZero)
			nonZeroInteger = true;

		if (nonZeroInteger) {
			list.addAll(NumberToWords.spell(integerPart, integerWords, Gender.IMENITEL));
		}
		if (nonZeroFraction) {
			list.addAll(NumberToWords.spell(fractionPart, fractionWords, fractionGender));
		}
		return list;
	}
}
