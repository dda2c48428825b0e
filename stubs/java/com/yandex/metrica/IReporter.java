// Stand-in for the Yandex Metrica SDK (com.yandex.metrica), which no public registry serves.
package com.yandex.metrica;

import java.util.Map;

public interface IReporter {
    void reportEvent(String name);

    void reportEvent(String name, Map<String, Object> params);

    void setUserProfileID(String id);
}
