package com.alrario.phone.entity;

/**
 * One entry of the server's domain list: a base URL that media paths are resolved against.
 */
public class DomainItem {
    private String domain;

    public DomainItem(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}
