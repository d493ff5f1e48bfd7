/*
 * Builds the More tab as a titled list whose rows come from MoreFragmentRecyclerViewAdapter, which
 * is given this fragment. The public onListFragmentInteraction methods each pass one row action to
 * the host activity through OnFragmentInteractionListener, and refresh rebinds the rows after a
 * unit change. The listener is set in onAttach and cleared in onDetach.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;

/**
 * The More tab: version, tips, settings and support rows; each tap goes to MainActivity.
 */
public class MoreFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private MoreFragmentRecyclerViewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.more);

        RecyclerView recyclerView = view.findViewById(R.id.scroll_view_location);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // mAdapter is set only here, so refresh needs the view to have been created.
        mAdapter = new MoreFragmentRecyclerViewAdapter(0, this);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    /**
     * Shows the current units again.
     */
    public void refresh() {
        // Rebinds every row without new data; MainActivity calls this only while this tab is the
        // shown fragment.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or this cast throws as the
        // fragment attaches.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Each forwarder calls mListener directly, so it may only run while the fragment is attached;
     * before onAttach or after onDetach mListener is null.
     */
    public void onListFragmentInteractionTips() {
        mListener.onTipsClicked();
    }

    public void onListFragmentInteractionTideHeightUnits() {
        mListener.onTideHeightUnitsClicked();
    }

    public void onListFragmentInteractionDistanceUnits() {
        mListener.onDistanceUnitsClicked();
    }

    public void onListFragmentInteractionHelp() {
        mListener.onHelpClicked();
    }

    public void onListFragmentInteractionEmail() {
        mListener.onEmailClicked();
    }

    public void onListFragmentInteractionRate() {
        mListener.onRateClicked();
    }

    public void onListFragmentInteractionPrivacyPolicy() {
        mListener.onPrivacyPolicyClicked();
    }

    /**
     * MainActivity implements this: tips, unit and help taps go on to its presenter, while email,
     * rate and privacy policy taps open other apps from the activity itself.
     */
    public interface OnFragmentInteractionListener {
        void onTipsClicked();
        void onTideHeightUnitsClicked();
        void onDistanceUnitsClicked();
        void onHelpClicked();
        void onEmailClicked();
        void onRateClicked();
        void onPrivacyPolicyClicked();
    }
}
