package com.prilalio.snowleopard.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Extends ListAdapter, so the same positions index both items and headers. getHeaderId decides
 * grouping: items returning equal ids share one header. getHeaderView builds the header view for
 * the group that the given position belongs to, reusing convertView when it fits.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * Get a View that displays the header data at the specified position in the data set. You can
     * either create a View manually or inflate it from an XML layout file. When the View is
     * inflated, the parent View (GridView, ListView...) will apply layout parameters defined in
     * the layout file. If you cannot use {android.view.LayoutInflater#inflate(int, android.view.ViewGroup)}
     * to create it, take a look at {#link #notifyDataSetChanged()}.
     *
     * @param position    The position of the header within the adapter's data set.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Returns the header id for the item at the given position.  Return same header id for the
     * items, which should be placed under the same header.
     *
     * @param position the position for which to return the header id
     * @return the current header Id
     */
    long getHeaderId(int position);
}
