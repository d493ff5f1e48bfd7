/*
 * Shows the tip benefits list, three tip buttons and a rewarded-video button, and passes clicks to
 * the host activity through OnFragmentInteractionListener. Prices come from a billing query whose
 * answer lands in onSkuDetailsResponse and is stored in mSkuDetails; showTip turns that state and
 * the bought status into each button's text and enabled state. Purchase and ad-readiness updates
 * come through the listener interfaces it implements and refresh only the affected button. As a
 * screen of its own it queries prices at once; inside another fragment it waits for
 * querySkuDetailsAsync to be called.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Globals;
import au.com.soltedex.tidetimesau.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * The tips: what a tip gives, the three tips with their prices and the rewarded video. It is
 * the panel at the end of the free days on the location screen, and a screen of its own.
 */
public class IAPFragment extends Fragment
    implements
        IPurchaseUpdatedListener,
        IRewarededAdListener,
        SkuDetailsResponseListener
{
    /**
     * The order must match TIP_BUTTON_IDS and TIP_NAME_IDS, because one index ties a product id to
     * its button and name.
     */
    private static final List<String> SKUS = Arrays.asList(Globals.TIP_SKU_01, Globals.TIP_SKU_02, Globals.TIP_SKU_03);
    private static final int[] TIP_BUTTON_IDS = { R.id.tip_01_button, R.id.tip_02_button, R.id.tip_03_button };
    private static final int[] TIP_NAME_IDS = { R.string.tip_01, R.string.tip_02, R.string.tip_03 };

    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private final Button[] mTipButtons = new Button[SKUS.size()];
    /**
     * An entry stays null until the billing query returns that product.
     */
    private final SkuDetails[] mSkuDetails = new SkuDetails[SKUS.size()];
    private Button mWatchVideoButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iap, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Four benefit lines, with the free-days and reward-hours texts filled into their strings.
        mRecyclerView.setAdapter(new BenefitsRecyclerViewAdapter(new String[] {
            getString(R.string.tip_benefit_days, Globals.FREE_DAYS_TEXT_LOWER_CASE),
            getString(R.string.tip_benefit_ads),
            getString(R.string.tip_benefit_video, Globals.REWARD_HOURS_TEXT_LOWER_CASE),
            getString(R.string.tip_benefit_thanks)
        }));

        for (int i = 0; i < mTipButtons.length; i++) {
            final int index = i;
            mTipButtons[i] = view.findViewById(TIP_BUTTON_IDS[i]);
            // The lambda reads mSkuDetails at click time, so a price that arrives later is used;
            // mListener is set in onAttach, which runs before onCreateView.
            mTipButtons[i].setOnClickListener(v -> mListener.onTipClicked(mSkuDetails[index]));
            showTip(i);
        }

        mWatchVideoButton = view.findViewById(R.id.watch_video_button);
        mWatchVideoButton.setText(getString(R.string.watch_video, Globals.REWARD_HOURS_TEXT_LOWER_CASE));
        // Takes the ad's readiness now; later changes come through rewardedAdReadyStatusChanged.
        mWatchVideoButton.setEnabled(MainActivity.getInstance().isRewardedAdReady());
        mWatchVideoButton.setOnClickListener(v -> mListener.onWatchVideoClicked());

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (getParentFragment() == null) {
            // A screen of its own: it has a way back and asks for the prices at once.
            toolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);
            toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
            querySkuDetailsAsync();
        } else {
            // Inside another fragment no query is sent here, so prices show only after
            // querySkuDetailsAsync is called.
            toolbar.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * A tip's button: bought, or its price once known; it can be pressed only when priced.
     */
    private void showTip(int index) {
        String name = getString(TIP_NAME_IDS[index]);
        // Bought status is checked first, so a bought tip stays disabled even when its price is
        // known.
        if (Utils.getIsTipPurchased(SKUS.get(index))) {
            mTipButtons[index].setText(getString(R.string.tip_purchased, name));
            mTipButtons[index].setEnabled(false);
        } else {
            // Without details the button shows just the name and is disabled, so a click never
            // passes null to onTipClicked; with details it shows the name, a space and the store's
            // formatted price.
            mTipButtons[index].setText(mSkuDetails[index] == null ? name : name + " " + mSkuDetails[index].getPrice());
            mTipButtons[index].setEnabled(mSkuDetails[index] != null);
        }
    }

    public void setRecyclerViewHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.height = height;
        mRecyclerView.setLayoutParams(layoutParams);
    }

    public void smoothScrollTipBenefitsToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    public void querySkuDetailsAsync() {
        // Asks for all three products as one-time in-app items; the answer arrives later in
        // onSkuDetailsResponse, since this fragment is the listener.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(SKUS).setType(BillingClient.SkuType.INAPP).build();
        MainActivity.getInstance().getBillingClient().querySkuDetailsAsync(params, this);
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Drops failed queries, null lists and answers that arrive after the view is gone, when
        // the buttons no longer belong to a shown view.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || getView() == null)
            return;

        for (SkuDetails skuDetails : skuDetailsList) {
            // Products not in SKUS give -1 and are skipped.
            int index = SKUS.indexOf(skuDetails.getSku());
            if (index >= 0) {
                mSkuDetails[index] = skuDetails;
                showTip(index);
            }
        }
    }

    @Override
    public void onPurchaseUpdated(String productID) {
        // showTip re-reads the bought status and switches the button to its bought form.
        if (SKUS.contains(productID))
            showTip(SKUS.indexOf(productID));
    }

    @Override
    public void rewardedAdReadyStatusChanged(boolean ready) {
        mWatchVideoButton.setEnabled(ready);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onTipClicked(SkuDetails skuDetails);
        void onWatchVideoClicked();
    }

    /**
     * One row per benefit string, each set into the holder's title text.
     */
    private static class BenefitsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewViewHolderHeader> {
        private final String[] mBenefits;

        BenefitsRecyclerViewAdapter(String[] benefits) {
            mBenefits = benefits;
        }

        @Override
        public RecyclerViewViewHolderHeader onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewViewHolderHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_iap_benefit, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewViewHolderHeader holder, int position) {
            holder.mTitleTextView.setText(mBenefits[position]);
        }

        @Override
        public int getItemCount() {
            return mBenefits.length;
        }
    }
}
