/*
 * Wraps one list row built on a ConstraintLayout. The constructor looks up the glyph, title,
 * subtitle and accessory children by id once; the caller fills them in and keeps the shown item in
 * mItem. The remove methods hide a child with GONE, so it takes no room in the row.
 * setAccessoryView swaps the view at the end of the row while keeping that slot's place in the
 * layout.
 */
package au.com.soltedex.tidetimesau.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;

/**
 * A row of fragment_recycler_view_item: glyph, title, subtitle and an accessory view at the end (by
 * default the layout's chevron), with the item it shows.
 */
public class RecyclerViewViewHolderItem<T> extends RecyclerView.ViewHolder
{
    public final ConstraintLayout mView;
    public final ImageView mGlyph;
    public final TextView mTitleTextView;
    public final TextView mSubTitleTextView;
    /**
     * Not final, because setAccessoryView replaces it; in the shown code it always points at the
     * child that currently holds the accessory id.
     */
    public View mAccessoryView;
    public T mItem;

    // -----------------------------------------------------------------------------
    public RecyclerViewViewHolderItem(ConstraintLayout view)
    {
        super(view);
        mView = view;
        mGlyph = view.findViewById(R.id.glyph);
        mTitleTextView = view.findViewById(R.id.title);
        mSubTitleTextView = view.findViewById(R.id.subtitle);
        mAccessoryView = view.findViewById(R.id.accessory);
    }

    // -----------------------------------------------------------------------------
    public void removeGlyph()
    {
        mGlyph.setVisibility(View.GONE);
    }

    // -----------------------------------------------------------------------------
    public void removeSubTitleTextView()
    {
        mSubTitleTextView.setVisibility(View.GONE);
    }

    // -----------------------------------------------------------------------------
    /**
     * Puts the view in the accessory's place, keeping its constraints.
     */
    public void setAccessoryView(View view)
    {
        // Copies the old accessory's ConstraintLayout params, constraints included, before that
        // view is removed; the cast needs the accessory to be a direct child of this
        // ConstraintLayout. Width and height then become wrap content, so the new view sizes
        // itself instead of taking the old view's size.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) mAccessoryView.getLayoutParams());
        layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        mView.removeView(mAccessoryView);
        // The new view takes the accessory id, so constraints of other children that point at that
        // id still resolve, and a later call can swap it again.
        view.setId(R.id.accessory);
        mView.addView(view, layoutParams);
        mAccessoryView = view;
    }

    // -----------------------------------------------------------------------------
}
