/*
 * Feeds a view pager with one page per content item plus a final result page. addContents appends
 * or replaces items and mixes ad placeholder items into the same list, so page positions count
 * placeholders too. getItem picks a fragment type from the item's content type and hands it an ad
 * id. getItemPosition lets existing pages keep their place after the list changes, and
 * setPrimaryItem records the page on screen for getPrimaryFragment.
 */
package com.alrario.activity.joke;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.socks.library.KLog;

import com.alrario.ads.AdIds;
import com.alrario.data.network.bean.ContentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds content items and inserted placeholders in page order; a page index equals its list
     * index, and index size() is the result page.
     */
    private List<ContentItem> contents = new ArrayList<>();
    private boolean adVisible = false;
    private Fragment primaryFragment;

    ContentPagerAdapter(FragmentManager fm, boolean adVisible) {
        super(fm);
        this.adVisible = adVisible;
    }

    /**
     * Returns null for the result page, since pos == contents.size() fails the check.
     */
    public ContentItem getContentItem(int pos) {
        if (contents != null && pos < contents.size()) {
            return contents.get(pos);
        }
        return null;
    }

    @Override
    public int getCount() {
        return contents.size() + 1; // extra last page for the result fragment
    }

    @Override
    public Fragment getItem(int position) {
        // A new random pick is made on each call, so pages built at different times may get
        // different ads; it stays null when no primary ids are listed.
        String fineAdId = null;
        List<String> primaryAdIds = AdIds.getPrimaryAdIds();
        if (primaryAdIds != null && primaryAdIds.size() > 0) {
            fineAdId = primaryAdIds.get(new Random().nextInt(primaryAdIds.size()));
        }
        if (position == contents.size()) {
            return ResultFragment.newInstance();
        }
        ContentItem contentItem = contents.get(position);
        Fragment fragment;
        // content type 5 is a video, -1 an ad placeholder
        if (contentItem.getContentType() == 5) {
            // The last argument is false only for the first page.
            fragment = VideoFragment.newInstance(contentItem, fineAdId, adVisible, position != 0);
        } else if (contentItem.getContentType() == -1) {
            fragment = ShowADFragment.newInstance(contentItem, fineAdId);
        } else {
            fragment = ImageFragment.newInstance(contentItem, fineAdId, adVisible);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Kept so getPrimaryFragment can return the page currently shown; it is null until the
        // pager first sets a primary item.
        primaryFragment = (Fragment)object;
        super.setPrimaryItem(container, position, object);
    }

    public void addContents(List<ContentItem> contentItems, boolean replace) {
        if (contentItems != null && !contentItems.isEmpty()) {
            if (replace) {
                contents.clear();
            }
            // Into an empty list, size is 0 and placeholders follow new items 5, 10 and 15, so 12
            // items give 14 entries. Appending 3 items to those 14 gives size 2, so a placeholder
            // follows the third new item (2 + 2 + 1 = 5).
            int size = contents.size() % 6;
            for (int i = 0; i < contentItems.size(); i++) {
                contents.add(contentItems.get(i));
                // insert an ad placeholder item periodically
                if ((size + i + 1) % 5 == 0) {
                    ContentItem item = new ContentItem();
                    item.setContentType(-1);
                    contents.add(item);
                    KLog.d("setContents add ads, pos: " + i);
                }
            }
            KLog.d("setContents addAll: " + contentItems.size() + ", size:" + contents.size() + ", " + replace);
            // Null or empty input returns before this, leaving the list and pages unchanged.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // A page moves with its item. The result page and pages of items no longer listed (after a
        // replace) are made anew.
        ContentItem item = object instanceof ContentFragment ? ((ContentFragment) object).item
                : object instanceof ShowADFragment ? ((ShowADFragment) object).item : null;
        int position = item == null ? -1 : contents.indexOf(item);
        return position >= 0 ? position : POSITION_NONE;
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }
}
