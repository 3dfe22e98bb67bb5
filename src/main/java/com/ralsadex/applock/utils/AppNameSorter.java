package com.ralsadex.applock.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppLockEntry;

public class AppNameSorter {

    /**
     * Sorts in place. Names starting with prefix come first, and each group is ordered by name
     * ignoring case. Names are lowercased before the prefix test, so only a lowercase prefix
     * can match. An empty prefix matches every name, giving plain name order.
     */
    public static void sortByName(List<AppLockEntry> entryList, final String prefix) {
        if (entryList.size() != 0) {
            Collections.sort(entryList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return this.compareEntries((AppLockEntry) o1, (AppLockEntry) o2);
                }

                int compareEntries(AppLockEntry e1, AppLockEntry e2) {
                    if (e1.getAppName().toLowerCase().startsWith(prefix)
                            && !e2.getAppName().toLowerCase().startsWith(prefix)) {
                        return -1;
                    } else if (!e1.getAppName().toLowerCase().startsWith(prefix)
                            && e2.getAppName().toLowerCase().startsWith(prefix)) {
                        return 1;
                    } else {
                        int compare = e1.getAppName().compareToIgnoreCase(e2.getAppName());
                        return compare < 0 ? -1 : (compare > 0 ? 1 : 0);
                    }
                }
            });
        }
    }
}
