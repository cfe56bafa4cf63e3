/*
 * Shows the signed-in user's referral tree as stacked horizontal rows. It posts the app key and
 * user id to the getMyReferralTree endpoint and turns the nested JSON reply into RootModel rows on
 * a RootAdapter, one row per tree level. The top row holds only the user, each later row lists one
 * user's children plus a trailing add slot, and the chain at first follows each level's first
 * child. Tapping a user drops the rows below it, opens the info popup and builds a new chain under
 * that user; tapping an add slot opens a share sheet.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLineActivity extends CoreActivity {
    private RecyclerView downLineRecyclerView;
    private TextView errorTv;
    private RootAdapter rootAdapter;
    private UserInfoPopup userInfoPopup;
    /**
     * Add slots carry the referral code of the user whose children their row lists, so that code
     * is what gets shared.
     */
    private OnAddChildListener addChildListener = new OnAddChildListener() {
        @Override
        public void onClickAddChild(String parentReferralId) {
            showReferWindow(parentReferralId);
        }
    };
    private OnChildClickListener childClickListener = new OnChildClickListener() {
        // parent is the tapped row's index and child the tapped item's index in that row, where a
        // leading spacer also counts as an index.
        @Override
        public void onClickChild(int parent, int child, final UserItem downLine, ImageView userImage) {
            userInfoPopup.setData(downLine, userImage).show();
            // Rows below the tapped one go first so the new chain lands right under it; with five
            // rows and a tap in row 1, rows 2 to 4 are removed.
            rootAdapter.removeAfter(parent + 1);
            if (downLine.hasChild()) {
                try {
                    iterateChild(downLine.getChildJSON(), downLine.getUserId(), downLine.getReferralId(), child);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                DownLineAdapter adapter = new DownLineAdapter().setParentId(downLine.getUserId());
                // A childless user still gets a row with a spacer and an add slot; the spacer is
                // 70dp per column, so a tap on column 2 indents it by 140dp converted to pixels.
                int offset = child * Math.round(Utility.convertDpToPixel(70, context));
                adapter.addData(new NullItem(offset));
                adapter.addData(new EmptyItem(downLine.getUserId(), downLine.getReferralId()));
                rootAdapter.addItem(new RootModel(downLine.getUserId(), adapter));
            }
            // Neither addItem nor removeAfter notifies, so this single refresh redraws every row.
            rootAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utility.setCustomTitleFont(this, toolbar);
        initViews();
    }


    /**
     * Builds the top row from the user's own record, with no parent id and no add slot, then the
     * chain below it. A missing or mistyped key stops the build at that key, keeping only the rows
     * added so far.
     */
    private void initDownline(JSONObject data) {
        DownLineAdapter myAdapter = new DownLineAdapter();
        try {
            String id = data.getString("user_id");
            String name = data.getString("name");
            String referralId = data.getString("referral_code");
            String profilePic = data.getString("profile_pic");
            Double rating = data.getDouble("rating");
            String totalTripCount = data.getString("trip_count");
            JSONArray childJson = data.getJSONArray("child");
            myAdapter.addData(new UserItem(id, name, profilePic, referralId, totalTripCount, rating).setChildJSON(childJson));
            rootAdapter.addItem(new RootModel(null, myAdapter));
            iterateChild(childJson, id, referralId, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rootAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a row for the children in jsonArray, closed by an add slot for the parent, then
     * recurses on the first child. A leaf's call adds a row holding just the add slot and stops,
     * since its array is empty. Fields are read with the strict getters, so a missing key throws
     * to the caller.
     */
    private void iterateChild(JSONArray jsonArray, String parentId, String parentReferId, int parentPosition) throws JSONException {
        DownLineAdapter adapter = new DownLineAdapter().setParentId(parentId);
        // Indents only when the row has fewer children than parentPosition: two children under
        // column 4 get 3 x 70dp; the recursive calls pass 0 and never indent.
        if (jsonArray.length() < parentPosition) {
            int offset = (parentPosition - 1) * Math.round(Utility.convertDpToPixel(70, this));
            adapter.addData(new NullItem(offset));
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject downlineObject = jsonArray.getJSONObject(i);
            String id = downlineObject.getString("user_id");
            String name = downlineObject.getString("name");
            String referralId = downlineObject.getString("referral_code");
            String profilePic = downlineObject.getString("profile_pic");
            Double rating = downlineObject.getDouble("rating");
            String totalTripCount = downlineObject.getString("trip_count");
            JSONArray childJson = downlineObject.getJSONArray("child");
            adapter.addData(new UserItem(id, name, profilePic, referralId, totalTripCount, rating).setChildJSON(childJson));
        }
        adapter.addData(new EmptyItem(parentId, parentReferId));
        rootAdapter.addItem(new RootModel(parentId, adapter));
        // Expand the first child's branch by default
        if (jsonArray.length() > 0) {
            iterateChild(jsonArray.getJSONObject(0).getJSONArray("child"), jsonArray.getJSONObject(0).getString("user_id"), jsonArray.getJSONObject(0).getString("referral_code"), 0);
        }
    }

    /**
     * The adapter and listeners are set up before the request goes out, since its callback adds
     * rows to rootAdapter.
     */
    @Override
    protected void initViews() {
        super.initViews();
        downLineRecyclerView = (RecyclerView) findViewById(R.id.downLineRV);
        errorTv = (TextView) findViewById(R.id.errorTv);
        errorTv.setTypeface(AppConfig.openSansRegular);
        errorTv.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        downLineRecyclerView.setLayoutManager(linearLayoutManager);
        rootAdapter = new RootAdapter(context);
        rootAdapter.setListener(childClickListener);
        rootAdapter.setAddChildListener(addChildListener);
        downLineRecyclerView.setAdapter(rootAdapter);
        userInfoPopup = UserInfoPopup.create(context, (CoordinatorLayout) findViewById(R.id.rootView));
        _getMyReferralTree();
    }

    private void showBottomErrorText(String msg) {
        errorTv.setText(msg);
        errorTv.setVisibility(View.VISIBLE);
    }

    /**
     * A false status goes through the same path as a network error: progress hidden, alert shown,
     * message left at the bottom of the screen.
     */
    private void _getMyReferralTree() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("user_id", preferenceManager.getUserId());
        String url = Constants.BASE_URL + "getMyReferralTree";
        new VolleyRequest(url, params).POST((new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject response) throws JSONException {
                hideProgress();
                boolean status = response.getBoolean("status");
                if (status) {
                    initDownline(response.getJSONObject("data"));
                } else {
                    onVolleyError(false, response.getString("message"));
                }
            }

            @Override
            public void onVolleyError(Boolean error, String message) {
                hideProgress();
                new CustomAlert(context).setMessage(message).setOkButton(getString(R.string.ok), null).show();
                showBottomErrorText(message);
            }
        }));
    }

    /**
     * The message embeds the code and a store link built from this app's package name; the chooser
     * title repeats the code.
     */
    private void showReferWindow(String referralCode) {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        String message = "Hi, I just discovered an app called " + getString(R.string.app_name) + " that helps drivers to get clients online . Give it a try. My referral code is " + referralCode + ". https://play.google.com/store/apps/details?id=" + appPackageName;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(share, "Share your referral code, " + referralCode));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
