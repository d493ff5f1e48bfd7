/*
 * Shows the locations of the region currently selected in the shared model as a scrollable,
 * searchable list, and passes a chosen location up to the host activity. The two newInstance
 * factories put the starting arguments in a Bundle, and onCreate copies them into fields once.
 * onCreateView then builds the list, toolbar and search box once and caches the view. Typing in
 * the search box runs the adapter's filter. The adapter sends taps back through onLocationClicked,
 * which ignores rapid repeat taps and forwards the rest to the OnFragmentInteractionListener that
 * the host must implement. When a last-selected id was passed in, the list scrolls to that
 * location and reports it to the host.
 */
package au.com.soltedex.tidetimesau.ui;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;

public class List2Fragment extends Fragment
{
    private static final String ARG_PARAM_LAST_SELECTED_LOCATION_ID = "ARG_PARAM_LAST_SELECTED_LOCATION_ID";
    private static final String ARG_PARAM_LEVEL_ONE = "ARG_PARAM_LEVEL_ONE";

    /**
     * Stays null when the fragment comes from the no-argument factory, and then
     * showLastSelectedLocation returns without doing anything.
     */
    private String mParamLastSelectedLocationId = null;
    /**
     * When false, the toolbar gets a back arrow and the region's name as its title; the
     * no-argument factory leaves it false.
     */
    private boolean mParamLevelOne = false;
    /**
     * Guards onCreate so a reused instance does not read its arguments a second time.
     */
    private boolean onCreateAlreadyCalled = false;

    private View mView = null;
    /**
     * Once set, onCreateView hands back the cached mView, so the listeners, the filter setup and
     * the scroll to the last selection happen only on the first call.
     */
    private boolean onCreateViewAlreadyCalled = false;
    private SearchView searchView;
    private List2FragmentRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Starts at construction time, so a tap within the first second after the fragment is created
     * is also ignored by onLocationClicked.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Minimum gap in milliseconds between two accepted location taps.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;

    private OnFragmentInteractionListener mListener;

    public List2Fragment()
    {
    }

    // -----------------------------------------------------------------------------
    public static List2Fragment newInstance()
    {
        // No arguments are set, so onCreate keeps the defaults: no last-selected id and a
        // level-two style toolbar with a back arrow.
        List2Fragment fragment = new List2Fragment();
        return fragment;
    }

    public static List2Fragment newInstance(String lastSelectedLocationId, boolean levelOne)
    {
        List2Fragment fragment = new List2Fragment();
        // Arguments are kept in the fragment's Bundle, which the framework stores and restores,
        // rather than in fields alone.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_LAST_SELECTED_LOCATION_ID, lastSelectedLocationId);
        args.putBoolean(ARG_PARAM_LEVEL_ONE, levelOne);
        fragment.setArguments(args);
        return fragment;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // only initialise once per instance
        if (onCreateAlreadyCalled)
            return;
        onCreateAlreadyCalled = true;

        // Arguments are null for the no-argument factory, so the defaults above are kept.
        if (getArguments() != null)
        {
            mParamLastSelectedLocationId = getArguments().getString(ARG_PARAM_LAST_SELECTED_LOCATION_ID);
            mParamLevelOne = getArguments().getBoolean(ARG_PARAM_LEVEL_ONE);
        }
    }

    // -----------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // reuse the view created on the first call
        if (onCreateViewAlreadyCalled)
            return mView;
        onCreateViewAlreadyCalled = true;

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_list, container, false);

        RecyclerView recyclerView = mView.findViewById(R.id.scroll_view_location);
        Context context = mView.getContext();
        // Kept in a field because showLastSelectedLocation scrolls through it later.
        mLinearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        // The adapter reads the selected region from the model when it is built, so
        // mSelectedRegion must already be set before this view is created.
        mAdapter = new List2FragmentRecyclerViewAdapter(this);
        recyclerView.setAdapter(mAdapter);

        Toolbar toolbar = mView.findViewById(R.id.toolbar);
        if (!mParamLevelOne)
        {
            toolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();
                    // Hides the soft keyboard first, so it does not stay open over the previous
                    // screen after the pop.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            // Reads the region name from the shared model, which the presenter sets when a region
            // is clicked.
            toolbar.setTitle(Application.getModel().mSelectedRegion.name);
        }
        toolbar.inflateMenu(R.menu.list2);

        final Menu menu = toolbar .getMenu();
        // Styles the same menu's SearchView, setting its colours, hint and iconified state, before
        // the query listener below is attached.
        formatSearch(menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the expanded search box fill the whole toolbar width instead of
        // the default limit.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView to take its default action as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query)
            {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });

        // Must run after the layout manager and adapter exist, because it scrolls the list and may
        // open the location straight away.
        showLastSelectedLocation(mParamLastSelectedLocationId);

        return mView;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement the interface; if not, attaching fails at once rather
        // than at the first tap.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after it is detached.
        mListener = null;
    }

    // -----------------------------------------------------------------------------
    public interface OnFragmentInteractionListener
    {
        /**
         * onLocationClicked is for user taps, which pass through the debounce;
         * onLastSelectedLocationClicked is for restoring the saved selection when the view is
         * built.
         */
        void onLocationClicked(Location location);
        void onLastSelectedLocationClicked(Location location);
    }

    // -----------------------------------------------------------------------------
    private void formatSearch(final Menu menu)
    {
        MenuItem searchMenuItem = menu.findItem(R.id.menu_action_search);
        // A local variable that stands apart from the searchView field, though both come from the
        // same menu item.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);

        EditText searchSrcTextView = searchView.findViewById(R.id.search_src_text);
        // White text and hint match the white toolbar icons tinted below.
        searchSrcTextView.setTextColor(getResources().getColor(R.color.white));
        searchSrcTextView.setHintTextColor(getResources().getColor(R.color.white));

        ImageView icon = searchView.findViewById(R.id.search_button);
        icon.setColorFilter(getContext().getResources().getColor(R.color.white));
        icon = searchView.findViewById(R.id.search_close_btn);
        icon.setColorFilter(getContext().getResources().getColor(R.color.white));

        searchView.setQueryHint(getResources().getString(R.string.menu_action_search_hint));
    }

    // -----------------------------------------------------------------------------
    private void hideKeyboard()
    {
        // The keyboard is hidden through the window token of whichever view has focus in the host
        // activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null)
        {
            // A new, unattached view is used only as a fallback token source when nothing has
            // focus.
            view = new View(Application.getContext());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // -----------------------------------------------------------------------------
    public void onLocationClicked(Location location)
    {
        long now = System.currentTimeMillis();
        // Taps under CLICK_TIME_INTERVAL apart are dropped; for example, with the last tap at 5000
        // ms, a tap at 5600 ms is ignored (600 < 1000), while one at 6200 ms is accepted and
        // becomes the new reference.
        if (now - mLastClickTime < CLICK_TIME_INTERVAL)
            return;
        mLastClickTime = now;

        mListener.onLocationClicked(location);
    }

    // -----------------------------------------------------------------------------
    private void showLastSelectedLocation(String lastSelectedLocationId)
    {
        if (lastSelectedLocationId == null)
            return;

        // Starts at -1 so the first increment in the loop makes it 0, the index of the first
        // location.
        int position = -1;
        Location location = null;
        for (Location l : Application.getModel().mSelectedRegion.locations)
        {
            position++;
            // The index is counted over the region's full location list, which is also the
            // adapter's list before any search filter runs.
            if (l.id.equals(lastSelectedLocationId))
            {
                location = l;
                break;
            }
        }

        // If no id matches, location stays null and neither the scroll nor the callback happens.
        if (location != null)
        {
            mLinearLayoutManager.scrollToPosition(position);
            mListener.onLastSelectedLocationClicked(location);
        }
    }

    // -----------------------------------------------------------------------------
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        /* FragmentUtils holds a static flag telling whether
         * fragment animations should be skipped.
         */
        if (FragmentUtils.sDisableFragmentAnimations) {

            /* use a dummy animation that lasts 0 milliseconds */
            Animation a = new Animation() {};
            // A zero-length animation makes the fragment transition finish at once while still
            // returning a non-null Animation.
            a.setDuration(0);
            return a;
        }
        else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }
    // -----------------------------------------------------------------------------
}
