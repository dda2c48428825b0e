/*
 * Formats one currency's amounts as plain text, as short text, or as a list of spelled-out words.
 */
package app.money;

import java.math.BigDecimal;
import java.util.List;

public interface MoneyFormatter {
    public String formatAmount(Object amount);
    public List<String> toWords(BigDecimal theMoney);
    public String formatShort(Object theMoney);
}
