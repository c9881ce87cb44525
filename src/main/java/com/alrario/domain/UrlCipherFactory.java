package com.alrario.domain;

import com.alrario.phone.entity.DomainItem;

import java.util.List;

public class UrlCipherFactory {

    /**
     * Keeps the previous cipher while its domain is still listed, so URLs already handed out (and
     * cached under them) stay valid; otherwise uses the first usable domain of the list. Returns
     * the previous one when the list has no usable domain.
     */
    public static UrlCipher create(UrlCipher previous, List<DomainItem> domains) {
        UrlCipher first = null;
        for (DomainItem item : domains) {
            if (item == null || item.getDomain() == null || item.getDomain().isEmpty()) {
                continue;
            }
            UrlCipher cipher = new UrlCipher(item.getDomain());
            if (previous != null && previous.getDomain().equals(cipher.getDomain())) {
                return previous;
            }
            if (first == null) {
                first = cipher;
            }
        }
        return first != null ? first : previous;
    }
}
