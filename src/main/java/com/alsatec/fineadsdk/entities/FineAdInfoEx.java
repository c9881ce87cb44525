package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * One choice of a config: its ads are tried in order, the next one after a not-fill.
 */
public class FineAdInfoEx {
    public String fineExAdId;
    public List<FineAdInfo> adItems;
}
