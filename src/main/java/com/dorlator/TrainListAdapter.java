/*
 * Array adapter that lets the base class build each row's TextView with the item's text, then sets
 * that view's style: bold where the item is highlighted, normal otherwise.
 */
package com.dorlator;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each item's text in the given TextView layout, in bold where the item is highlighted.
 */
public class TrainListAdapter extends ArrayAdapter<TrainListItem> {

  public TrainListAdapter(Context context, int textViewResourceId, TrainListItem[] items) {
    super(context, textViewResourceId, items);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView view = (TextView) super.getView(position, convertView, parent);
    // The style is set on every call, not only for highlighted items, because a recycled
    // convertView may still carry bold from an earlier row.
    view.setTypeface(null, getItem(position).isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
    return view;
  }
}
