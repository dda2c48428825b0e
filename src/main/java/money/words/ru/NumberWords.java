package money.words.ru;

/**
 * Shown implementations choose the word from the count's last two digits.
 */
public interface NumberWords {
    /***
     * @param i
     *            сколько
     * @param gender
     *            падеж
     *
     * @return слово обозначающее указанное количество (или более точно часть
     * целого числа)
     */
    public String wordFor(int i, Gender gender);
}
