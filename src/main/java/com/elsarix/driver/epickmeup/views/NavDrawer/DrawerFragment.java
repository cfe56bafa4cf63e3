/*
 * Navigation drawer panel holding the user's picture, name and mail from stored preferences, a
 * menu list and an SOS button. onCreateView inflates the panel, fills the header and prepares the
 * list. The host must then call setUpDrawer, which ties the toggle to the toolbar and attaches the
 * menu adapter, and addSosClickListener before the SOS button is used. setItemAsNew and
 * clearItemAsNew pass badge changes to the adapter and do nothing until setUpDrawer has run.
 */
package com.elsarix.driver.epickmeup.views.NavDrawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CircleTransform;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.squareup.picasso.Picasso;

public class DrawerFragment extends Fragment  {

    /**
     * Null until setUpDrawer runs, which is why the badge methods check it.
     */
    private DrawerMenuAdapter adapter;
    /**
     * Kept so the SOS click can close the drawer. It is set in setUpDrawer.
     */
    private DrawerLayout drawer;
    private Button sosBT;
    /**
     * Set by addSosClickListener. The SOS click calls it without a null check, so it must be set
     * before the button can be tapped.
     */
    private SosClickListener listener;

    public DrawerFragment() {

    }

    private RecyclerView recyclerView;
    private PreferenceManager preferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().registerReceiver(contentUpdateReceiver, new IntentFilter("driver_menu_content_update"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        loadViews(view);
        return view;
    }

    public void addSosClickListener(SosClickListener listener){
        this.listener = listener;
    }

    /**
     * Called from onCreateView with the inflated view. It needs the fragment's context to open the
     * preference store.
     */
    public void loadViews(View view) {
        preferenceManager = new PreferenceManager(getContext());
        ImageView userImage = (ImageView) view.findViewById(R.id.navImageView);
        TextView userFullName = (TextView) view.findViewById(R.id.navUserName);
        TextView userMail = (TextView) view.findViewById(R.id.navUserMail);
        sosBT = (Button) view.findViewById(R.id.sosBT);

        userFullName.setTypeface(AppConfig.openSansRegular);
        userMail.setTypeface(AppConfig.openSansLight);

        // Loads the profile picture asynchronously, cropped round by CircleTransform. The rounded
        // avatar shows both while loading and when the load fails.
        Picasso.with(getActivity())
                .load(preferenceManager.getProfilePicUrl())
                .placeholder(R.drawable.ic_avatar_rounded)
                .transform(new CircleTransform())
                .error(R.drawable.ic_avatar_rounded)
                .into(userImage);

        userFullName.setText(preferenceManager.getFullName());
        userMail.setText(preferenceManager.getMail());

        recyclerView = (RecyclerView) view.findViewById(R.id.menuRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The click notifies the listener first, then closes the drawer from the start edge.
        sosBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSos();
                drawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Must be called after onCreateView, because it sets the adapter on recyclerView, which exists
     * only once the views are loaded.
     */
    public void setUpDrawer(DrawerLayout drawer, Toolbar toolbar, MenuItemSelectedListener menuItemSelectedListener, boolean isGoOnlineActivity) {
        this.drawer = drawer;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match whether the drawer is currently open or closed.
        toggle.syncState();

        adapter = new DrawerMenuAdapter(getActivity(), menuItemSelectedListener, isGoOnlineActivity);
        recyclerView.setAdapter(adapter);

        // The SOS button is hidden for the go-online screen, and the same flag is passed to the
        // adapter.
        if (isGoOnlineActivity) {
            sosBT.setVisibility(View.GONE);
        }
    }

    /**
     * A screen that finds new content for a menu item (for now the future trips) marks it, and
     * the mark is kept for the next drawer.
     */
    private BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String itemId = intent.getStringExtra("item_id");
            boolean hasContent = intent.getBooleanExtra("has_content", false);
            if ("nav_future_trips".equals(itemId)) {
                Utility.getSharedPreference(context).edit().putBoolean(Constants.PREF_HAS_FUTURE_TRIP, hasContent).commit();
            }
            if (hasContent) {
                setItemAsNew(itemId);
            } else {
                clearItemAsNew(itemId);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(contentUpdateReceiver);
    }

    public void setItemAsNew(String targetId) {
        if (adapter != null) {
            adapter.setItemAsNew(targetId);
        }
    }

    public void clearItemAsNew(String targetId) {
        if (adapter != null) {
            adapter.clearItemAsNew(targetId);
        }
    }
}
