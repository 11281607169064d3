package com.norsavo.mpcremote.mpc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavo.mpcremote.R;

/**
 * Each row shows the item's icon and its toString text.
 */
public class ImageListAdapter extends ArrayAdapter<BrowseEntry> {
    public ImageListAdapter(Context context) {
        super(context, R.layout.list_item_with_image);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Reuses the recycled row when given and inflates a new one only when it is null.
        View result = convertView;
        // Check if an existing view is being reused, otherwise inflate the view
        if (result == null) {
            result = LayoutInflater.from(getContext()).inflate(R.layout.list_item_with_image, parent, false);
        }

        // Get the BrowseEntry item for this position
        BrowseEntry item = getItem(position);
        // Populate the data into the template view using the data object
        if (item != null && result != null) {
            ImageView imageView = (ImageView) result.findViewById(R.id.list_item_image);
            // A row missing the image view keeps its old image rather than failing.
            if (imageView != null && parent.getResources() != null) {
                imageView.setImageDrawable(parent.getResources().getDrawable(item.getImageResource()));
            }

            // A row missing the text view keeps its old text.
            TextView textView = (TextView) result.findViewById(R.id.list_item_text);
            if (textView != null) {
                textView.setText(item.toString());
            }
        }
        // Return the completed view to render on screen
        return result;
    }
}
