package com.alrario.phone.entity;

import java.util.List;

/**
 * The server's answer to an app environment check: version info and the media domain list.
 */
public class AppEnvInfo {
    private AppVersionInfo version;
    private List<DomainItem> domains;

    public AppVersionInfo getVersion() {
        return version;
    }

    public List<DomainItem> getDomains() {
        return domains;
    }
}
