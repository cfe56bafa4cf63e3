/*
 * Shows the driver's earnings for a chosen period as a paged list under a total amount. Choosing a
 * spinner entry sets index, resets the paging state and clears the adapter. It then either calls
 * _getEarnings, or, for the custom-range entry, reveals the date row and waits for pickDate and
 * byCustomDate to supply both dates. _getEarnings posts the period, offset and limit to the
 * transactions endpoint, and its answer sets the total and passes the rows to addToList. The
 * scroll listener asks for the next page once the last row is fully visible. A VALID_CALL
 * broadcast closes the screen; its receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.elsarix.driver.epickmeup.views.MyEarnings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.dataholders.WageItemDataSet;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.Notifications.DividerItemDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWagesActivity extends CoreActivity {

    View dateSelectContainer;
    private TextView amount, fromDate, toDate, noDataFoundTV;
    private RecyclerView rvWagesList;
    private MyEarningsAdapter earningsAdapter;
    private Date startDate = null, endDate = null;
    /**
     * limit is both the page size and the paging step: offset moves 0, 25, 50 and so on, and a
     * page with fewer than 25 rows marks the end of the data.
     */
    private int limit = 25;
    private int offset = 0;
    /**
     * isInBackground is true from the start of a request until its answer, and isLoadCompleted is
     * set once a short or empty page arrives; together they keep the scroll listener from
     * repeating a pending request or asking past the end.
     */
    private boolean isLoadCompleted = false, isInBackground = false;
    /**
     * Start and end dates are kept twice: the yyyy-MM-dd strings go into the request with times
     * appended, while startDate and endDate are used for the order check in byCustomDate.
     */
    private String fromDateString, toDateString;
    private Button go;
    /**
     * Spinner position: 1 to 4 map to period names in _getEarnings, 5 is the custom range, and any
     * other value is sent as "all".
     */
    private int index = 0;
    private final int INDEX_CUSTOM_DATE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_wages);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utility.setCustomTitleFont(this, toolbar);
        initViews();

        final Spinner spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.wage_spinner_items, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The paging state is reset before the list is cleared so the new period starts at
                // offset 0; a stale isLoadCompleted from a short earlier list would otherwise
                // block paging for the new one.
                index = i;
                offset = 0;
                isInBackground = false;
                isLoadCompleted = false;
                earningsAdapter.clear();
                // The spinner also reports its initial selection, position 0, so the screen loads
                // the "all" list as soon as it opens.
                if (i != INDEX_CUSTOM_DATE) {
                    dateSelectContainer.setVisibility(View.GONE);
                    spinner.setBackgroundResource(R.drawable.category_drawable);
                    _getEarnings();
                } else {
                    dateSelectContainer.setVisibility(View.VISIBLE);
                    spinner.setBackgroundResource(R.color.wages_dark);
                    // No request is made for the custom entry; the list stays empty until
                    // byCustomDate accepts a valid range.
                    showMessage(getString(R.string.please_select_date));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rvWagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerV, int dx, int dy) {
                super.onScrolled(recyclerV, dx, dy);
                // findLastCompletelyVisibleItemPosition returns NO_POSITION when no row is fully
                // visible, so that case is skipped.
                if (rvWagesList.getAdapter().getItemCount() != 0) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerV.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                        // With 25 rows loaded, position 24 equals 25 - 1, so offset becomes 25 and
                        // the second page is requested.
                        if (lastVisibleItemPosition == recyclerV.getAdapter().getItemCount() - 1) {
                            if (!isInBackground && !isLoadCompleted) {
                                // Reached the end of the list: load the next page
                                offset = offset + limit;
                                _getEarnings();
                            }
                        }
                    }
                }
            }
        });
        registerReceiver(validCallIntentReceiver, new IntentFilter("com.elsarix.driver.ioss.VALID_CALL"));
    }
    /* Closes this screen when the valid-call broadcast is received */
    private final BroadcastReceiver validCallIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        amount = (TextView) findViewById(R.id.wagesTotalAmt);
        fromDate = (TextView) findViewById(R.id.dateFrom);
        toDate = (TextView) findViewById(R.id.dateTo);
        noDataFoundTV = (TextView) findViewById(R.id.myWagesError);
        noDataFoundTV.setTypeface(AppConfig.openSansRegular);
        go = (Button) findViewById(R.id.wagesBtnGo);
        dateSelectContainer = findViewById(R.id.wageRel1);
        dateSelectContainer.setVisibility(View.GONE);
        rvWagesList = (RecyclerView) findViewById(R.id.rvWages);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvWagesList.setLayoutManager(mLayoutManager);
        rvWagesList.setItemAnimator(new DefaultItemAnimator());
        rvWagesList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        earningsAdapter = new MyEarningsAdapter(this);
        rvWagesList.setAdapter(earningsAdapter);
        noDataFoundTV.setVisibility(View.GONE);
        amount.setTypeface(AppConfig.openSansRegular);
    }

    /**
     * Shared by both date fields: the id of the view passed in decides whether the start date is
     * set, and any other id sets the end date.
     */
    public void pickDate(final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DatePicker picker = new DatePicker(this);
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today, and setMaxDate keeps future days out of reach.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        picker.setMaxDate(new Date().getTime());
        builder.setView(picker);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months are zero-based, so month index 2 becomes "03" and index 9
                // becomes "10" with no padding; days below 10 get a leading zero, giving the
                // yyyy-MM-dd form that stringToDate parses.
                String date = picker.getYear() + "-" + ((picker.getMonth() < 9) ? ("0" + (picker.getMonth() + 1)) : (picker.getMonth() + 1)) + "-" + (picker.getDayOfMonth() < 10 ? ("0" + picker.getDayOfMonth()) : (picker.getDayOfMonth()));
                // The string parses to midnight of the chosen day, so today itself passes this
                // check and only later days are refused.
                if (stringToDate(date).getTime() > new Date().getTime()) {
                    Toast.makeText(MyWagesActivity.this, getString(R.string.invalid_date), Toast.LENGTH_SHORT).show();
                } else {
                    if (v.getId() == R.id.dateFrom) {
                        fromDateString = date;
                        fromDate.setText(date);
                        startDate = stringToDate(date);
                    } else {
                        toDateString = date;
                        toDate.setText(date);
                        endDate = stringToDate(date);
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Both dates must be set, and the end may not come before the start. Equal dates are allowed
     * and ask for one whole day, 00:00:00 to 23:59:59. The list is cleared first, so even a
     * refused attempt leaves it empty.
     */
    public void byCustomDate(final View v) {
        earningsAdapter.clear();
        if (startDate == null) {
            showMessage(getString(R.string.please_select_from_date));
        } else if (endDate == null) {
            showMessage(getString(R.string.please_select_to_date));
        } else if (endDate.after(startDate) || endDate.compareTo(startDate) == 0) {
            if (index == INDEX_CUSTOM_DATE) {
                offset = 0;
                isInBackground = false;
                isLoadCompleted = false;
                _getEarnings();
            } else {
                showMessage(getString(R.string.invalid_date_selection));
            }
        } else {
            showMessage(getString(R.string.invalid_date_selection));
        }
    }

    /**
     * Returns null when the text does not match yyyy-MM-dd; the only callers in this screen pass
     * strings that pickDate builds in that form.
     */
    public Date stringToDate(String date_string) {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = format.parse(date_string);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * An empty message shows the generic no-data text; addToList uses this when the first page
     * comes back empty.
     */
    private void showMessage(String msg) {
        if (!msg.equalsIgnoreCase("")) {
            noDataFoundTV.setText(msg);
        } else {
            noDataFoundTV.setText(R.string.no_data_found);
        }
        noDataFoundTV.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws; the exception is caught and
            // logged so that onDestroy still reaches super.onDestroy.
            unregisterReceiver(validCallIntentReceiver);
        } catch (Exception e) {
            Log.e("UnRegisterRecieverError", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * With limit 25, a page of 25 rows leaves paging open, a page of 10 rows sets isLoadCompleted,
     * and an empty page also sets it and shows the no-data text only if no rows are shown yet. A
     * JSON error stops the loop, and rows added before it stay in the list.
     */
    public void addToList(JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            if (jsonArray.length() < limit)
                isLoadCompleted = true;
            noDataFoundTV.setVisibility(View.GONE);
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    String dateTime = data.getString("date");
                    String amount = data.getString("amount");
                    String totalFare = data.getString("trip_amount");
                    String type = data.getString("amount_type");
                    // Splits the server's date-time into a display date and a display time for the
                    // row.
                    String[] dateTime_array = seperateDateTime(dateTime);
                    earningsAdapter.add(new WageItemDataSet(dateTime_array, totalFare, amount, type));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            isLoadCompleted = true;
            if (earningsAdapter.getCount() <= 0) showMessage("");
        }
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into a dd-MM-yyyy date and an HH:mm time, so a value with day
     * 05, month 03 and time 14:30:00 becomes "05-03-" plus the year, and "14:30". If parsing
     * fails, both entries stay null.
     */
    private String[] seperateDateTime(String date) {
        String[] array = new String[2];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateOnly = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeOnly = new SimpleDateFormat("HH:mm");
        try {
            Date date1 = dateFormat.parse(date);
            array[0] = dateOnly.format(date1);
            array[1] = timeOnly.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return array;
    }

    private void _getEarnings() {
        // The flag is set before anything else, so scroll events while this request is pending
        // cannot start another.
        isInBackground = true;
        String type = "all";
        Map<String, String> params = new HashMap<>();
        // Positions 0 and 5 keep "all"; for the custom range the period is narrowed by the
        // from_date and to_date entries added below.
        switch (index) {
            case 1:
                type = "today";
                break;
            case 2:
                type = "this_week";
                break;
            case 3:
                type = "this_month";
                break;
            case 4:
                type = "this_year";
                break;
        }
        params.put("userid", preferenceManager.getUserId());
        params.put("appkey", preferenceManager.getAppKey());
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        params.put("type", type);
        if (index == INDEX_CUSTOM_DATE) {
            // The times stretch the range over the whole of both end days, so equal start and end
            // dates still cover one full day.
            params.put("from_date", fromDateString + " 00:00:00");
            params.put("to_date", toDateString + " 23:59:59");
        }
        String url = Constants.BASE_URL + "transactions";
        // An answer for a period left since is dropped; the new period's request is pending.
        final int requestedIndex = index;
        showProgress();
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                if (requestedIndex != index)
                    return;
                hideProgress();
                isInBackground = false;
                // When status is false on the first page, nothing else changes: the list stays
                // empty and the error text is not shown.
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    noDataFoundTV.setVisibility(View.GONE);
                    try {
                        final JSONObject mJsonObject = jsonObject.getJSONObject("data");
                        String totalWages = mJsonObject.getString("total");
                        mJsonObject.getString("admin_credit");
                        JSONArray jsonArray = mJsonObject.getJSONArray("details");
                        // The total is replaced on every page, shown with a currency sign in
                        // front.
                        amount.setText("\u20B1" + totalWages);
                        addToList(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed data block is handled like a network failure: on a later
                        // page the offset is stepped back so that page is asked for again.
                        onVolleyError(false,"Network error occurred!");
                    }
                } else if (offset > 0) {
                    // A refused later page is asked for again on the next scroll to the end.
                    offset = offset - limit;
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                if (requestedIndex != index)
                    return;
                hideProgress();
                isInBackground = false;
                // The error text is shown only when the first page fails. A failed later page
                // keeps the rows already shown, and its offset is taken back so scrolling to the
                // end tries that page again.
                if (offset == 0)
                    noDataFoundTV.setVisibility(View.VISIBLE);
                else
                    offset = offset - limit;
            }
        });
    }
}
