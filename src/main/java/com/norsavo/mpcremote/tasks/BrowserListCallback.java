/*
 * Receives the entries that BrowserListTask parsed, in sorted order and possibly an empty set.
 */
package com.norsavo.mpcremote.tasks;

import com.norsavo.mpcremote.mpc.BrowseEntry;

import java.util.Set;

public interface BrowserListCallback {
    void onListLoaded(Set<BrowseEntry> browseList);
}
