/*
 * Builds a fixed eleven-row list of headers and tappable items, with a version line, the current
 * tide-height and distance units, and support links. Because getItemViewType returns the position,
 * each row has its own view type. onCreateViewHolder and onBindViewHolder both branch on the same
 * index 0–10: creation picks the header or item layout and adjusts its accessories, and binding
 * sets titles, unit text and click handlers that call back into the fragment. The two branch
 * chains and getItemCount must stay in step. A row added to one but not the others throws
 * AssertionError or fails a cast.
 */
package au.com.soltedex.tidetimesau.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

public class MoreFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fragment that receives every row tap. Each click handler checks it for null before calling
     * it.
     */
    private final MoreFragment mListener;

    /**
     * Keeps the fragment so the click handlers attached during binding can forward taps to it.
     */
    public MoreFragmentRecyclerViewAdapter(int recyclerType, MoreFragment listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType equals the row position, so each branch below builds the holder for exactly one
        // row. Types 0, 3 and 6 are headers and the rest are items.
        RecyclerView.ViewHolder holder;
        ConstraintLayout layout;
        View view;

        if (viewType == 0) {
            // Header rows (0, 3, 6) inflate the header layout and get their text only at bind
            // time.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_header, parent, false);
            holder = new RecyclerViewViewHolderHeader(view);
        } else if (viewType == 1) {
            // Inflating with the parent but attach=false applies the parent's layout params while
            // leaving attachment to RecyclerView. Every item row then has its glyph and subtitle
            // removed, leaving a single title line.
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            holder = new RecyclerViewViewHolderItem(layout);
            ((RecyclerViewViewHolderItem)holder).removeGlyph();
            ((RecyclerViewViewHolderItem)holder).removeSubTitleTextView();
            ((RecyclerViewViewHolderItem)holder).mView.setBackgroundColor(0xFFFFFFFF);

            // Row 1 gets a plain grey TextView accessory such as "name (code)". It is filled here
            // rather than at bind time, which works because view type 1 is only ever used by row
            // 1.
            TextView tv = new TextView(((RecyclerViewViewHolderItem)holder).mView.getContext());
            tv.setText(Application.mVersionName + " (" + Application.mVersionCode + ")");
            tv.setTextColor(0xFF666666);

            ((RecyclerViewViewHolderItem)holder).setAccessoryView(tv);
        } else if (viewType == 2) {
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            holder = new RecyclerViewViewHolderItem(layout);
            ((RecyclerViewViewHolderItem)holder).removeGlyph();
            ((RecyclerViewViewHolderItem)holder).removeSubTitleTextView();
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_header, parent, false);
            holder = new RecyclerViewViewHolderHeader(view);
        } else if (viewType == 4) {
            // Rows 4 and 5 get an ExtendedAccessoryView. onBindViewHolder casts to it and writes
            // the current unit into its mTextView, so these two branches must keep adding it.
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            holder = new RecyclerViewViewHolderItem(layout);
            ((RecyclerViewViewHolderItem)holder).removeGlyph();
            ((RecyclerViewViewHolderItem)holder).removeSubTitleTextView();
            ((RecyclerViewViewHolderItem)holder).setAccessoryView(new ExtendedAccessoryView(((RecyclerViewViewHolderItem)holder).mView.getContext()));
        } else if (viewType == 5) {
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            holder = new RecyclerViewViewHolderItem(layout);
            ((RecyclerViewViewHolderItem)holder).removeGlyph();
            ((RecyclerViewViewHolderItem)holder).removeSubTitleTextView();
            ((RecyclerViewViewHolderItem)holder).setAccessoryView(new ExtendedAccessoryView(((RecyclerViewViewHolderItem)holder).mView.getContext()));
        } else if (viewType == 6) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_header, parent, false);
            holder = new RecyclerViewViewHolderHeader(view);
        } else if (viewType == 7) {
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            holder = new RecyclerViewViewHolderItem(layout);
            ((RecyclerViewViewHolderItem)holder).removeGlyph();
            ((RecyclerViewViewHolderItem)holder).removeSubTitleTextView();
        } else if (viewType == 8) {
            // Rows 8–10 cast the layout's own accessory to ImageView and set its image alpha to 0.
            // This hides the image but keeps its space, and the title is tinted blue to mark a
            // link.
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            holder = new RecyclerViewViewHolderItem(layout);
            ((RecyclerViewViewHolderItem)holder).removeGlyph();
            ((RecyclerViewViewHolderItem)holder).removeSubTitleTextView();
            ((ImageView)((RecyclerViewViewHolderItem)holder).mAccessoryView).setImageAlpha(0);
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setTextColor(0xFF039BE5);
        } else if (viewType == 9) {
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            holder = new RecyclerViewViewHolderItem(layout);
            ((RecyclerViewViewHolderItem)holder).removeGlyph();
            ((RecyclerViewViewHolderItem)holder).removeSubTitleTextView();
            ((ImageView)((RecyclerViewViewHolderItem)holder).mAccessoryView).setImageAlpha(0);
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setTextColor(0xFF039BE5);
        } else if (viewType == 10) {
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            holder = new RecyclerViewViewHolderItem(layout);
            ((RecyclerViewViewHolderItem)holder).removeGlyph();
            ((RecyclerViewViewHolderItem)holder).removeSubTitleTextView();
            ((ImageView)((RecyclerViewViewHolderItem)holder).mAccessoryView).setImageAlpha(0);
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setTextColor(0xFF039BE5);
        } else {
            // Any type above 10 lands here, which cannot happen while getItemCount is 11 and types
            // equal positions.
            throw new AssertionError("Invalid viewType");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Binding branches on position, which matches the view type chosen at creation. The header
        // and item casts therefore hold only as long as both chains agree. For example, position 4
        // gets view type 4, an item holding an ExtendedAccessoryView.
        if (position == 0) {
            ((RecyclerViewViewHolderHeader)holder).mTitleTextView.setText("GENERAL");
        } else if (position == 1) {
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setText("Version");
        } else if (position == 2) {
            ((RecyclerViewViewHolderItem)holder).mItem = null;
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setText("Tips");
            ((RecyclerViewViewHolderItem)holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the row is tapped, not when it is bound, so a null
                    // fragment turns the tap into a no-op instead of a crash.
                    if (null != mListener) {
                        mListener.onListFragmentInteractionTips();
                    }
                }
            });
        } else if (position == 3) {
            ((RecyclerViewViewHolderHeader)holder).mTitleTextView.setText("SETTINGS");
        } else if (position == 4) {
            ((RecyclerViewViewHolderItem)holder).mItem = null;
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setText("Tide Height Units");
            ((ExtendedAccessoryView)((RecyclerViewViewHolderItem)holder).mAccessoryView).mTextView.setText(Utils.getTideHeightUnits().name());
            ((RecyclerViewViewHolderItem)holder).mView.setOnClickListener(new View.OnClickListener() {
                // Tide height units are shown as the raw enum name. The text is read from Utils at
                // bind time, so a changed setting appears only after this row is bound again.
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionTideHeightUnits();
                    }
                }
            });
        } else if (position == 5) {
            ((RecyclerViewViewHolderItem)holder).mItem = null;
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setText("Distance Units");
            ((ExtendedAccessoryView)((RecyclerViewViewHolderItem)holder).mAccessoryView).mTextView.setText(Utils.splitCamelCase(Utils.getDistanceUnits().name()));
            ((RecyclerViewViewHolderItem)holder).mView.setOnClickListener(new View.OnClickListener() {
                // Distance units are passed through Utils.splitCamelCase before display, unlike
                // the tide height units. Like them, they are read only when the row is bound.
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionDistanceUnits();
                    }
                }
            });
        } else if (position == 6) {
            ((RecyclerViewViewHolderHeader) holder).mTitleTextView.setText("SUPPORT AND FEEDBACK");
        } else if (position == 7) {
            ((RecyclerViewViewHolderItem)holder).mItem = null;
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setText("Help");
            ((RecyclerViewViewHolderItem)holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionHelp();
                    }
                }
            });
        } else if (position == 8) {
            ((RecyclerViewViewHolderItem)holder).mItem = null;
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setText("Email Us");
            ((RecyclerViewViewHolderItem)holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionEmail();
                    }
                }
            });
        } else if (position == 9) {
            ((RecyclerViewViewHolderItem)holder).mItem = null;
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setText("Rate");
            ((RecyclerViewViewHolderItem)holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionRate();
                    }
                }
            });
        } else if (position == 10) {
            ((RecyclerViewViewHolderItem)holder).mItem = null;
            ((RecyclerViewViewHolderItem)holder).mTitleTextView.setText("Privacy Policy");
            ((RecyclerViewViewHolderItem)holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionPrivacyPolicy();
                    }
                }
            });
        } else {
            // Reached for any position above 10. The message says viewType, but the branch tests
            // position.
            throw new AssertionError("Invalid viewType");
        }
    }

    @Override
    public int getItemCount() {
        // Fixed row count that must match the 0–10 branches in both methods. Raising it without
        // new branches makes onCreateViewHolder throw.
        return 11;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the type stops RecyclerView from reusing one row's holder for
        // another. This keeps per-row setup done at creation, such as the version text, tied to
        // its row.
        return position;
    }
}
