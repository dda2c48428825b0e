package rhen.taxiandroid.comm

/**
 * Ошибка обмена с сервером: нет соединения, не удалось отправить или не пришёл ответ.
 */
class CommException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
