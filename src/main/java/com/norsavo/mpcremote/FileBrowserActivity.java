package com.norsavo.mpcremote;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norsavo.mpcremote.mpc.BrowseEntry;
import com.norsavo.mpcremote.mpc.ImageListAdapter;
import com.norsavo.mpcremote.tasks.BrowserListCallback;
import com.norsavo.mpcremote.tasks.BrowserListTask;

import java.util.Set;

/**
 * Lists the server's folders and files. A tapped folder is listed in turn; a tapped file is
 * requested the same way, which has the player open it, and the screen closes.
 */
public class FileBrowserActivity extends ListActivity implements BrowserListCallback {
    private ImageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ImageListAdapter(this);
        setListAdapter(adapter);
        new BrowserListTask(this, "").execute();
    }

    @Override
    public void onListLoaded(Set<BrowseEntry> browseList) {
        adapter.clear();
        for (BrowseEntry entry : browseList) {
            adapter.add(entry);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final BrowseEntry entry = adapter.getItem(position);
        if (entry.isDirectory()) {
            new BrowserListTask(this, entry.getPath()).execute();
        } else {
            new BrowserListTask(null, entry.getPath()).execute();
            finish();
        }
    }
}
