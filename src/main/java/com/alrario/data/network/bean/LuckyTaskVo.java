/*
 * The JSON body of postLuckyTask: a list of the loaded ads, each described by an id, a package, an
 * advertiser, a headline and a source. Gson writes the private fields by name.
 */
package com.alrario.data.network.bean;

import java.util.List;

/**
 * The ads loaded for a lucky task, offered to the server to pick from.
 */
public class LuckyTaskVo {
    private List<LuckyItemInfo> offers;

    public LuckyTaskVo(List<LuckyItemInfo> offers) {
        this.offers = offers;
    }

    /**
     * A single item is also posted on its own as the body of postLuckyClickTask.
     */
    public static class LuckyItemInfo {
        private String id;
        private String packageName;
        private String advertiserName;
        private String adHeadline;
        private String source;

        public LuckyItemInfo(String id, String packageName, String advertiserName, String adHeadline, String source) {
            this.id = id;
            this.packageName = packageName;
            this.advertiserName = advertiserName;
            this.adHeadline = adHeadline;
            this.source = source;
        }

        @Override
        public String toString() {
            // Logs only the id, package and source; the advertiser name and headline are left out.
            return "LuckyItemInfo{id=" + id + ", packageName=" + packageName + ", source=" + source + "}";
        }
    }
}
