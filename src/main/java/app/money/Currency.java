package app.money;

public enum Currency {
    UNKNOWN, RUB, UAH, BYN, KZT;

    /**
     * Takes the ISO letter code (any case) or its numeric form; null or anything else gives UNKNOWN.
     */
    public static Currency fromCode(String code) {
        if (code == null)
            return UNKNOWN;
        switch (code.trim().toUpperCase()) {
            case "RUB": case "643":
                return RUB;
            case "UAH": case "980":
                return UAH;
            case "BYN": case "933":
                return BYN;
            case "KZT": case "398":
                return KZT;
            default:
                return UNKNOWN;
        }
    }
}
