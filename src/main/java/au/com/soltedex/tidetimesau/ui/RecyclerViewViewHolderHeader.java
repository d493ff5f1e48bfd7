/*
 * Holds the title view of a section-header row. It is looked up once by the R.id.title id when the
 * holder is built, so binding code can set the header's text without searching the view again.
 */
package au.com.soltedex.tidetimesau.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;

/**
 * A section header of fragment_recycler_view_header.
 */
public class RecyclerViewViewHolderHeader extends RecyclerView.ViewHolder
{
    public final TextView mTitleTextView;

    // -----------------------------------------------------------------------------
    public RecyclerViewViewHolderHeader(View view)
    {
        super(view);
        mTitleTextView = view.findViewById(R.id.title);
    }

    // -----------------------------------------------------------------------------
}
