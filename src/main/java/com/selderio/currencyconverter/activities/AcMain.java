/*
 * Shows a list of currencies converted from one base currency, with a keypad that either types the
 * base amount or, in a second mode, runs a standalone calculator. Currency codes come from a
 * stored comma-separated setting and their rates from local Realm storage. Each row in
 * currencyList is recalculated against row 0 whenever the amount, the base, the selection or the
 * stored rates change. Pull-to-refresh calls the rate service, and its callback replaces every
 * stored rate in one transaction before recomputing the rows. Swaps, swipe removals and picker
 * results are saved through BizConverter.saveCurrentCurrencyList, but enterCurrencyAmount itself
 * saves nothing.
 */
package com.selderio.currencyconverter.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selderio.core.utils.BaseAppUtils;
import com.selderio.core.utils.CommonUtils;
import com.selderio.core.utils.Logger;
import com.selderio.currencyconverter.R;
import com.selderio.currencyconverter.adapters.CurrencyDataAdapter;
import com.selderio.currencyconverter.biz.BizConverter;
import com.selderio.currencyconverter.biz.RealmController;
import com.selderio.currencyconverter.biz.RestCurrencyRateAPI;
import com.selderio.currencyconverter.models.EnCurrencyRate;
import com.selderio.currencyconverter.realmobject.RealCurrencyFav;
import com.selderio.currencyconverter.realmobject.RealCurrencyRate;
import com.selderio.currencyconverter.utils.AppUtils;
import com.selderio.currencyconverter.utils.Constants;
import com.selderio.currencyconverter.utils.SnackBarUtils;
import com.selderio.currencyconverter.views.SwipeController;
import com.selderio.currencyconverter.views.SwipeControllerActions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.realm.Realm;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Holds two sets of state side by side: the currency rows (currencyList, currencyRateList,
 * currencyArr) and the two calculator expressions kept inside btnCalcClick. isRateMonitor decides
 * which of the two the keypad drives.
 */
public class AcMain extends AppCompatActivity {

    private Context context;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later, so only a second
     * press inside that window exits.
     */
    private boolean singleBack = false;
    private FirebaseAnalytics mAnalytics;

    /**
     * Matched in onActivityResult so that only the result from the AcCurrencyList screen changes
     * the rows.
     */
    private static final int ACTIVITY_REQUEST_CODE = 123;
    private LinearLayout linMonitor, linButton, linNoRecords, linCalculator;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppCompatButton btnUpdate;

    /**
     * Stored rates for the codes in currencyArr, reloaded from Realm after a picker result adds
     * codes and after each successful refresh; every conversion looks up rates here.
     */
    private List<RealCurrencyRate> currencyRateList;
    /**
     * Display rows in screen order; index 0 is always the base currency whose rate field holds the
     * entered amount, and every other row is converted from it.
     */
    private List<RealCurrencyFav> currencyList;
    /**
     * Currency codes in display order, parsed from the saved setting or the default list and
     * rebuilt when the picker adds codes.
     */
    private String[] currencyArr;
    private CurrencyDataAdapter mAdapter;
    private RecyclerView recyclerView;
    private SwipeController swipeController = null;
    private MenuItem menuAdd;

    private TextView txtNoRecords;
    /**
     * True while the keypad feeds the currency rows; false while it drives the standalone
     * calculator panel.
     */
    private boolean isRateMonitor = true;
    private TextView txtCalcResult, txtCalcFormula;
    private AppCompatButton btnNo_0, btnNo_1, btnNo_2, btnNo_3, btnNo_4, btnNo_5,
            btnNo_6, btnNo_7, btnNo_8, btnNo_9, btnNo_Dot, btnNo_Add, btnNo_Subtract,
            btnNo_Divide, btnNo_Multi, btnNo_Equal, btnNo_Clear, btnNo_Switch;

    /**
     * Decimal scale used for conversions and division, overwritten from preferences on every
     * onCreate; being static, its value is shared by all instances.
     */
    private static int NUMBER_DECIMAL = 3;


    /**
     * Builds the rows once from storage, wires the views and listeners, and shows the empty panel
     * instead of the list when no stored rates match the chosen codes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, because the activity
        // reads its theme while the views are being inflated.
        AppUtils.setTheme(this);
        super.onCreate(savedInstanceState);
        context = this;
        mAnalytics = FirebaseAnalytics.getInstance(this);
        // The stored preference must parse as an integer, because Integer.valueOf throws
        // NumberFormatException on any other text.
        NUMBER_DECIMAL = Integer.valueOf(AppUtils.getValueDefaultSharedPreferences(context
                , getString(R.string.pref_format_number_decimal_key)
                , getString(R.string.pref_format_number_decimal_default)));

        setContentView(R.layout.ac_main);

        mSwipeRefreshLayout = findViewById(R.id.swipRefresh);
        linMonitor = findViewById(R.id.linMonitor);
        linButton = findViewById(R.id.linButton);
        linNoRecords = findViewById(R.id.linNoRecords);
        linCalculator = findViewById(R.id.linCalculator);
        txtCalcResult = findViewById(R.id.txtCalcResult);
        txtCalcFormula = findViewById(R.id.txtCalcFormula);
        btnUpdate = findViewById(R.id.btnUpdate);
        txtNoRecords = findViewById(R.id.txtNoRecords);
        buildCalculatorButton();

        // A blank saved setting falls back to the default list, so currencyArr always has at least
        // one element before it is used as the base list.
        String currencyStr = RealmController.with(this).getUserSettingByKey(Constants.SETTING_KEY_currencyListDefault);
        Logger.e("AcMain", "==========> currencyStr (saved):::" + currencyStr);
        if (!CommonUtils.isNotBlank(currencyStr))
            currencyStr = Constants.CURRENCY_LIST_DEFAULT;
        currencyArr = currencyStr.split(",");
        currencyRateList = RealmController.with(this).getRealCurrencyRateList(currencyArr);

        setCurrencyDataAdapter();
        setupRecyclerView();

        // With no stored rates there is nothing to refresh against, so pull-to-refresh is
        // disabled; the update button leads to the splash screen instead.
        if (currencyRateList.isEmpty()) {
            linNoRecords.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(false);

            if (!BaseAppUtils.isNetworkConnected(this)) {
                SnackBarUtils.getInstance().showOfflineData(this);
            }
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                setRefreshData();
            }
        });

        // Opens AcSplashScreen so that rates are loaded there rather than through the swipe
        // refresh.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseAppUtils.gotoActivity(AcMain.this, AcSplashScreen.class);
            }
        });
    }


    /**
     * Walks currencyArr in order and, for each code, every stored rate whose target matches it, so
     * the row order follows the saved setting. Codes with no stored rate get no row, and a code
     * matched by two stored rates gets two rows.
     */
    private void setCurrencyDataAdapter() {
        currencyList = new ArrayList<>();
        for (int i = 0; i < currencyArr.length; i++) {
            for (RealCurrencyRate rate : currencyRateList) {

                if (currencyArr[i].equalsIgnoreCase(rate.getCurrencyTo())) {

                    RealCurrencyFav fav = new RealCurrencyFav();

                    fav.setDisplayOrd(i);
                    fav.setCurrency(currencyArr[i]);
                    fav.setCountry(rate.getCurrencyToName());

                    // Index 0 is the base currency: its rate is fixed at "1" and it shows the
                    // stored update time, while every other row shows the value of one base unit.
                    if (i == 0) {
                        fav.setRate("1");
                        fav.setUpdated(rate.getUpdated());

                    } else {
                        // For example, with currencyArr of USD and EUR, the EUR row gets
                        // convertRate(USD, EUR, 1) as its rate, and its caption reads "1 USD =
                        // <that value> EUR".
                        String convertRate = CommonUtils.convertBigDecimal2String(
                                BizConverter.convertRate(currencyArr[0], fav.getCurrency(), new BigDecimal("1"), currencyRateList, NUMBER_DECIMAL)
                                , NUMBER_DECIMAL);

                        fav.setRate(convertRate);
                        fav.setUpdated("1 " + currencyArr[0] + " = " + convertRate + " " + rate.getCurrencyTo());
                    }
                    currencyList.add(fav);
                }
            }
        }

        // A tap on any row other than the base moves that row into position 0 through
        // swapCurrencyPosition.
        mAdapter = new CurrencyDataAdapter(context, currencyList
                , new CurrencyDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (pos > 0) {// position 0 for currency base
                    swapCurrencyPosition(pos);
                }
            }
        });
    }

    /**
     * Attaches the adapter and a swipe helper whose right-side action removes a row. The helper's
     * buttons are painted through an item decoration.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        // Removes the swiped row, but refuses when only one row is left, so the list never becomes
        // empty through swiping.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                int size = mAdapter.getItemCount();
                if (size > 1) {
                    // Removing the base row would leave no base, so row 1 is swapped into position
                    // 0 first, and the old base, now at index 1, is the row that gets removed.
                    if (position == 0) {
                        swapCurrencyPosition(1);
                        position = 1;
                    }
                    mAdapter.currencyList.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    mAdapter.notifyItemRangeChanged(position, size);

                    // Saves the reduced list so that the removal survives a restart.
                    BizConverter.saveCurrentCurrencyList(currencyList, AcMain.this);

                } else {
                    Toast.makeText(AcMain.this, R.string.msg_remove_currency_limit, Toast.LENGTH_SHORT).show();
                }
            }
        });

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);

        // The item decoration's onDraw runs on every redraw of the list, and handing the canvas to
        // swipeController is how its swipe buttons get drawn.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
    }


    /**
     * Starts the spinner and asks the rate service for rates newer than the last saved timestamp.
     * A missing timestamp is sent as 0; the answer arrives in apiResponse, which also stops the
     * spinner.
     */
    private void setRefreshData() {
        mSwipeRefreshLayout.setRefreshing(true);
        String timestampStr = RealmController.with(this).getUserSettingByKey(Constants.SETTING_KEY_timestampRate);
        long timestampRate = 0;
        if (CommonUtils.isNotBlank(timestampStr))
            timestampRate = Long.valueOf(timestampStr);

        Logger.d("GetCurrencyRateAPI", ">>>>>>>>>>>>>>>>> setRefreshData::::: timestampRate = " + timestampRate);

        new RestCurrencyRateAPI().getCurrencyRate(AcMain.this, this.apiResponse, timestampRate);
    }


    /**
     * Makes the row at pos the new base while keeping the entered amount. For example, with rows
     * USD 100, EUR and JPY, tapping EUR gives EUR, USD and JPY with EUR at 100, and USD is set to
     * convertRate(EUR, USD, 100).
     */
    private void swapCurrencyPosition(int pos) {

        if (currencyList.isEmpty())
            return;

        // A blank rate or a lone "." means no amount is entered, so amount stays null. Thousands
        // separators are stripped before parsing.
        BigDecimal amount = null;
        String baseRate = currencyList.get(0).getRate();
        if (CommonUtils.isNotBlank(baseRate) && !baseRate.equals("."))
            amount = new BigDecimal(baseRate.replaceAll(",", ""));

        // The base row's update caption is read before the swap, because afterwards index 0 holds
        // a different row.
        String baseUpdated = currencyList.get(0).getUpdated();

        // With pos 0 no swap is done, but display order, rates and captions are still rebuilt for
        // every row.
        if (pos > 0)
            Collections.swap(currencyList, 0, pos);

        int i = 0;
        String baseCurr = currencyList.get(0).getCurrency();

        for (RealCurrencyFav fav : currencyList) {
            fav.setDisplayOrd(i);

            if (i == 0) {
                fav.setUpdated(baseUpdated);
                fav.setRate(CommonUtils.formatDecimal(CommonUtils.convertBigDecimal2String(amount)));
                // The base row's country text may hold a calculator formula shown by
                // enterCurrencyAmount, so it is reset to the currency name.
                fav.setCountry(BizConverter.getCurrencyName(fav.getCurrency(), currencyRateList));

            } else {
                String rate = CommonUtils.convertBigDecimal2String(
                        BizConverter.convertRate(baseCurr, fav.getCurrency(), amount, currencyRateList, NUMBER_DECIMAL)
                        , NUMBER_DECIMAL);

                fav.setRate(rate);
                fav.setUpdated("1 " + baseCurr + " = " + CommonUtils.convertBigDecimal2String(
                        BizConverter.convertRate(baseCurr, fav.getCurrency(), new BigDecimal("1"), currencyRateList, NUMBER_DECIMAL)
                        , NUMBER_DECIMAL) + " " + fav.getCurrency());

                // The previous base has just moved to index pos, and its country text may still
                // hold the formula, so it alone gets its name restored.
                if (i == pos) {
                    fav.setCountry(BizConverter.getCurrencyName(fav.getCurrency(), currencyRateList));
                }
            }
            i++;
        }

        mAdapter.notifyDataSetChanged();
        BizConverter.saveCurrentCurrencyList(currencyList, this);
    }


    /**
     * Recomputes every row from a typed amount without saving. Row 0 shows the amount, and its
     * country text shows the formula while one is being typed, or the currency name otherwise.
     */
    private void enterCurrencyAmount(String enterAmount, String calcFormula) {

        if (currencyList.isEmpty())
            return;

        // A blank input or a lone "." leaves amount null, and the null is passed to convertRate
        // and convertBigDecimal2String.
        BigDecimal amount = null;
        if (CommonUtils.isNotBlank(enterAmount) && !enterAmount.equals("."))
            amount = new BigDecimal(enterAmount.replaceAll(",", ""));

        int i = 0;
        String baseCurr = currencyList.get(0).getCurrency();

        for (RealCurrencyFav fav : currencyList) {

            if (i == 0) {
                fav.setRate(CommonUtils.formatDecimal(CommonUtils.convertBigDecimal2String(amount)));

                if (CommonUtils.isNotBlank(calcFormula)) {
                    fav.setCountry(calcFormula);
                } else {
                    fav.setCountry(BizConverter.getCurrencyName(baseCurr, currencyRateList));
                }
            } else {
                String rate = CommonUtils.convertBigDecimal2String(
                        BizConverter.convertRate(baseCurr, fav.getCurrency(), amount, currencyRateList, NUMBER_DECIMAL)
                        , NUMBER_DECIMAL);

                fav.setRate(rate);
            }
            i++;
        }

        // Only the adapter is notified here; the rows are not saved, so typed amounts stay in
        // memory.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bar, menu);
        // The add item is kept so that switchCalculator can hide it while the calculator mode is
        // shown.
        menuAdd = menu.findItem(R.id.action_add);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add:
                BaseAppUtils.gotoActivityForResult(this, AcCurrencyList.class, ACTIVITY_REQUEST_CODE);
                return true;

            case R.id.action_rate:
                AppUtils.openAppMarket(this);
                return true;

            case R.id.action_setting:
                BaseAppUtils.gotoActivity(AcMain.this, AcSetting.class);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Applies the picker's result to the rows: removals first, then additions converted from the
     * current base amount, then one redraw and one save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.e("ActivityResult", "=== requestCode = " + requestCode + " ----- resultCode= " + resultCode + " ----- data:::" + data);

        if (ACTIVITY_REQUEST_CODE == requestCode) {

            // The result is ignored when the list is empty, because the base code and amount are
            // read from row 0.
            if (resultCode == RESULT_OK && data != null && currencyList.size() > 0) {

                String currencyCheckedStr = data.getStringExtra(Constants.INTENT_KEY_currencyCheckedList);
                String currencyUnCheckedStr = data.getStringExtra(Constants.INTENT_KEY_currencyUnCheckedList);
                Logger.e("ActivityResult", "=== currencyCheckedStr = " + currencyCheckedStr);
                Logger.e("ActivityResult", "=== currencyUnCheckedStr = " + currencyUnCheckedStr);
                boolean hasRefresh = false;
                String baseCurr = currencyList.get(0).getCurrency();
                String baseRate = currencyList.get(0).getRate();


                Logger.e("ActivityResult", "===+++ baseCurrency = " + baseCurr);
                Logger.e("ActivityResult", "===+++ baseRate = " + baseRate);
                Logger.e("ActivityResult", "===+++ currencyList SIZE = " + currencyList.size());

                //------------------- Remove currency --------------
                if (CommonUtils.isNotBlank(currencyUnCheckedStr)) {
                    // A row is removed when its code appears anywhere in the unchecked string;
                    // String.contains matches substrings. For example, an unchecked value of
                    // "EUR,GBP" removes both the EUR and GBP rows.
                    Iterator<RealCurrencyFav> iterator = currencyList.iterator();
                    while (iterator.hasNext()) {
                        RealCurrencyFav fav = iterator.next();

                        if (currencyUnCheckedStr.contains(fav.getCurrency())) {
                            iterator.remove();
                        }
                    }
                    hasRefresh = true;
                }

                //------------------- Add currency ----------------
                if (CommonUtils.isNotBlank(currencyCheckedStr)) {
                    // The checked string is comma-separated: each element becomes one new row
                    // appended after the existing ones.
                    String[] checkedArr = currencyCheckedStr.split(",");
                    // The buffer joins the new codes with those still on screen, and this combined
                    // list replaces currencyArr so that later refreshes load rates for every shown
                    // code.
                    StringBuffer buffer = new StringBuffer(currencyCheckedStr);
                    for (RealCurrencyFav fav : currencyList) {
                        buffer.append(",");
                        buffer.append(fav.getCurrency());
                    }
                    Logger.e("ActivityResult", "======>>> All currency = " + buffer.toString());

                    currencyArr = buffer.toString().split(",");
                    // Stored rates are reloaded for the combined codes, because the new rows need
                    // their rates for conversion and for their names.
                    currencyRateList = RealmController.with(this).getRealCurrencyRateList(currencyArr);

                    //------------------------------------------------------------
                    if (buffer.toString().contains(baseCurr)) {
                        // This branch runs when the previous base code is still in the combined
                        // list, meaning it was not removed above. New rows are then converted from
                        // the base amount.
                        for (int i = 0; i < checkedArr.length; i++) {
                            RealCurrencyFav fav = new RealCurrencyFav();
                            fav.setCurrency(checkedArr[i]);
                            fav.setCountry(BizConverter.getCurrencyName(checkedArr[i], currencyRateList));

                            // With a base amount, the new row shows the converted amount and a "1
                            // BASE = x CODE" caption. Without one, its rate is blank and its
                            // caption shows the currency name.
                            if (CommonUtils.isNotBlank(baseRate)) {
                                fav.setRate(CommonUtils.convertBigDecimal2String(
                                        BizConverter.convertRate(baseCurr, checkedArr[i]
                                                , new BigDecimal(baseRate.replaceAll(",", "")), currencyRateList, NUMBER_DECIMAL)
                                        , NUMBER_DECIMAL));

                                fav.setUpdated("1 " + baseCurr + " = " +
                                        CommonUtils.convertBigDecimal2String(
                                                BizConverter.convertRate(baseCurr, checkedArr[i], new BigDecimal("1"), currencyRateList, NUMBER_DECIMAL)
                                                , NUMBER_DECIMAL) + " " + checkedArr[i]);
                            } else {
                                fav.setRate("");
                                fav.setUpdated(BizConverter.getCurrencyName(checkedArr[i], currencyRateList));
                            }

                            currencyList.add(fav);
                        }

                    } else {
                        // The previous base was removed, so no base amount applies: new rows get
                        // blank rates, and only the first one gets the first stored rate's update
                        // time.
                        for (int i = 0; i < checkedArr.length; i++) {
                            RealCurrencyFav fav = new RealCurrencyFav();
                            fav.setCurrency(checkedArr[i]);
                            fav.setCountry(BizConverter.getCurrencyName(checkedArr[i], currencyRateList));

                            fav.setRate("");
                            // The emptiness check keeps get(0) from throwing when no stored rate
                            // matched the codes.
                            if (i == 0 && !currencyRateList.isEmpty()) {
                                fav.setUpdated(currencyRateList.get(0).getUpdated());
                            } else {
                                fav.setUpdated("");
                            }

                            currencyList.add(fav);
                        }
                    }

                    hasRefresh = true;
                }


                // The list is redrawn and saved once, and only if either the removal or the
                // addition branch ran.
                if (hasRefresh) {
                    mAdapter.notifyDataSetChanged();
                    BizConverter.saveCurrentCurrencyList(currencyList, this);
                }
            }
        }
    }


    /**
     * Handles the rate service's answer: it either reports no change, fails, or replaces all
     * stored rates and recalculates the rows. Every path calls closeSwipeRefresh, either directly
     * or through onFailure.
     */
    private Callback<ResponseBody> apiResponse = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // responseBody.string() reads the body once, so the JSON text is kept in a local
            // variable and used from there.
            ResponseBody responseBody = response.body();

            // An error status has no body: it fails like a call that got no answer.
            if (responseBody == null) {
                onFailure(call, new HttpException(response));
                return;
            }

            try {
                String json = responseBody.string();
                Logger.d("GetCurrencyRateAPI", ">>>>>>>>>>>>>>>>>>>> AcMain - Response = " + json);

                // A response containing "[]" is taken as carrying no new rates; the "success"
                // check decides whether the user is told that no update was needed.
                if (json.contains("[]")) {
                    AppUtils.closeSwipeRefresh(mSwipeRefreshLayout);

                    // A "[]" answer without "success" closes the spinner silently and shows no
                    // message.
                    if (json.contains("success")) {
                        Toast.makeText(AcMain.this, R.string.msg_rate_update_no, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Gson returns null for empty input. That case and a missing status are both
                // routed to onFailure, so the user gets the same message as for a network error.
                EnCurrencyRate rate = new GsonBuilder().create().fromJson(json, EnCurrencyRate.class);
                if (rate == null || !CommonUtils.isNotBlank(rate.getStatus())) {
                    onFailure(call, new JsonParseException("No status: " + json));
                    return;
                }

                Logger.d("GetCurrencyRateAPI", "--Status = " + rate.getStatus());
                Logger.d("GetCurrencyRateAPI", "--Currency = " + rate.getCurrency());
                Logger.d("GetCurrencyRateAPI", "--Updated = " + rate.getUpdated());
                Logger.d("GetCurrencyRateAPI", "--Timestamp = " + rate.getTimestamp());

                // The update time shown to the user is the phone's current time when the response
                // arrives, not the service's updated field.
                String updatedDate = CommonUtils.convertDate2String(new Date());
                Long timestamp = rate.getTimestamp();
                List<Map<String, String>> rateList = rate.getRates();

                // An answer with an empty or missing rate list leaves the stored rates untouched
                // and shows no toast.
                if (rateList != null && rateList.size() > 0) {
                    int id = 1;
                    Realm realm = RealmController.with(AcMain.this).getRealm();
                    // The old rates are deleted inside the same transaction as the inserts, so a
                    // commit replaces the whole table at once. Ids restart at 1 on every refresh.
                    realm.beginTransaction();
                    //-------- remove all exist data --------
                    realm.delete(RealCurrencyRate.class);

                    // Each rate map can hold several entries; every key becomes one stored rate,
                    // and null maps are skipped.
                    for (Map<String, String> map : rateList) {
                        if (map != null) {
                            for (String kCurrencyTo : map.keySet()) {
                                String vRate = map.get(kCurrencyTo);
                                Logger.d("GetCurrencyRateAPI", "-->>> CurrencyTo = " + kCurrencyTo);
                                Logger.d("GetCurrencyRateAPI", "-->>> CurrencyRate = " + vRate);

                                RealCurrencyRate realRate = new RealCurrencyRate();
                                realRate.setId(id);
                                realRate.setCurrencyBase(rate.getCurrency());

                                String currTo = kCurrencyTo;
                                String currName = "";
                                if (CommonUtils.isNotBlank(rate.getSeparator())) {
                                    // key format: code + separator + name
                                    String[] pair = currTo.split(rate.getSeparator());
                                    // String.split treats the separator as a regular expression.
                                    // For example, a key "EUR-Euro" with separator "-" gives code
                                    // "EUR" and name "Euro".
                                    if (pair != null && pair.length > 0)
                                        currTo = pair[0];

                                    // A key with no name part uses the code as its name. With no
                                    // separator at all, the name stays "" and the whole key is the
                                    // code.
                                    currName = pair != null && pair.length > 1 ? pair[1] : currTo;
                                }
                                realRate.setCurrencyTo(currTo);
                                realRate.setCurrencyToName(currName);

                                // A rate value that is not a decimal is stored as 0 rather than
                                // failing the whole refresh.
                                realRate.setRate(CommonUtils.isDecimal(vRate) ? Double.valueOf(vRate) : 0);
                                // Every row carries the response-level timestamp, and the same
                                // value is saved below as the starting point for the next refresh.
                                realRate.setTimestamp(rate.getTimestamp());
                                realRate.setUpdated(updatedDate);

                                realm.copyToRealmOrUpdate(realRate);
                                id++;
                            }
                        }
                    }
                    // Committing here ends the transaction before the rows are read back through
                    // RealmController.
                    realm.commitTransaction();

                    //------- Re build data -------
                    currencyRateList = RealmController.with(AcMain.this).getRealCurrencyRateList(currencyArr);
                    // The rows keep their current base and amount; only the conversions and
                    // captions change, and the base row gets the new update time.
                    if (!currencyList.isEmpty() && !currencyRateList.isEmpty()) {
                        String baseCode = currencyList.get(0).getCurrency();
                        String baseRate = currencyList.get(0).getRate();

                        // The amount is parsed the same way as in swapCurrencyPosition: blank or
                        // "." gives null, and commas are stripped.
                        BigDecimal amount = null;
                        if (CommonUtils.isNotBlank(baseRate) && !baseRate.equals("."))
                            amount = new BigDecimal(baseRate.replaceAll(",", ""));

                        int i = 0;
                        for (RealCurrencyFav fav : currencyList) {
                            if (i == 0) {
                                fav.setUpdated(updatedDate);
                            } else {
                                String rateStr = CommonUtils.convertBigDecimal2String(
                                        BizConverter.convertRate(baseCode, fav.getCurrency(), amount, currencyRateList, NUMBER_DECIMAL)
                                        , NUMBER_DECIMAL);

                                fav.setRate(rateStr);

                                fav.setUpdated("1 " + baseCode + " = " +
                                        CommonUtils.convertBigDecimal2String(
                                                BizConverter.convertRate(baseCode, fav.getCurrency(), new BigDecimal("1"), currencyRateList, NUMBER_DECIMAL)
                                                , NUMBER_DECIMAL) + " " + fav.getCurrency());
                            }
                            i++;
                        }

                        mAdapter.notifyDataSetChanged();
                    }

                    //update timestamp from API
                    RealmController.with(AcMain.this).saveUserSettingKey(Constants.SETTING_KEY_timestampRate, String.valueOf(timestamp));

                    // Saving the timestamp only when rates were written means a "[]" or failed
                    // answer keeps the previous timestamp for the next request.
                    Toast.makeText(AcMain.this, getString(R.string.msg_rate_update, updatedDate), Toast.LENGTH_SHORT).show();
                }

                AppUtils.closeSwipeRefresh(mSwipeRefreshLayout);

            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                // IOException comes from reading the body and JsonParseException from Gson. Both
                // end in the same user message as a network failure.
                onFailure(call, e);
            }
        }

        // Called both by the network layer and directly from onResponse. It stops the spinner and
        // picks a message by checking connectivity at that moment.
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            AppUtils.closeSwipeRefresh(mSwipeRefreshLayout);

            if (BaseAppUtils.isNetworkConnected(AcMain.this)) {
                Toast.makeText(AcMain.this, R.string.msg_rate_update_err, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AcMain.this, R.string.msg_rate_update_internet, Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Exiting needs two presses within two seconds; the second press closes the Realm and finishes
     * every activity in this task.
     */
    @Override
    public void onBackPressed() {
        if (singleBack) {
            RealmController.with(this).closeRealm();
            ActivityCompat.finishAffinity(this);
            super.onBackPressed();

        } else {
            singleBack = true;
            Snackbar.make(findViewById(android.R.id.content), R.string.msg_close_app, Snackbar.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the reset runs there and the flag is
            // only touched from one thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    singleBack = false;
                }
            }, 2000);
        }
    }


    //-------------------------- Calculator --------------------------------------
    private void buildCalculatorButton() {
        // Binds the keypad buttons and gives every one of them the same listener, which tells them
        // apart by their visible text.
        btnNo_Switch = findViewById(R.id.btnNo_Switch);
        btnNo_Divide = findViewById(R.id.btnNo_Divide);
        btnNo_Multi = findViewById(R.id.btnNo_Multi);
        btnNo_Clear = findViewById(R.id.btnNo_Clear);

        btnNo_0 = findViewById(R.id.btnNo_0);
        btnNo_1 = findViewById(R.id.btnNo_1);
        btnNo_2 = findViewById(R.id.btnNo_2);
        btnNo_3 = findViewById(R.id.btnNo_3);
        btnNo_4 = findViewById(R.id.btnNo_4);
        btnNo_5 = findViewById(R.id.btnNo_5);
        btnNo_6 = findViewById(R.id.btnNo_6);
        btnNo_7 = findViewById(R.id.btnNo_7);
        btnNo_8 = findViewById(R.id.btnNo_8);
        btnNo_9 = findViewById(R.id.btnNo_9);

        btnNo_Subtract = findViewById(R.id.btnNo_Subtract);
        btnNo_Add = findViewById(R.id.btnNo_Add);
        btnNo_Dot = findViewById(R.id.btnNo_Dot);
        btnNo_Equal = findViewById(R.id.btnNo_Equal);

        btnNo_0.setOnClickListener(btnCalcClick);
        btnNo_1.setOnClickListener(btnCalcClick);
        btnNo_2.setOnClickListener(btnCalcClick);
        btnNo_3.setOnClickListener(btnCalcClick);
        btnNo_4.setOnClickListener(btnCalcClick);
        btnNo_5.setOnClickListener(btnCalcClick);
        btnNo_6.setOnClickListener(btnCalcClick);
        btnNo_7.setOnClickListener(btnCalcClick);
        btnNo_8.setOnClickListener(btnCalcClick);
        btnNo_9.setOnClickListener(btnCalcClick);

        btnNo_Clear.setOnClickListener(btnCalcClick);
        btnNo_Add.setOnClickListener(btnCalcClick);
        btnNo_Subtract.setOnClickListener(btnCalcClick);
        btnNo_Multi.setOnClickListener(btnCalcClick);
        btnNo_Divide.setOnClickListener(btnCalcClick);
        btnNo_Dot.setOnClickListener(btnCalcClick);
        btnNo_Equal.setOnClickListener(btnCalcClick);
        btnNo_Switch.setOnClickListener(btnCalcClick);
    }


    /**
     * Keeps two independent three-part expressions: s0, s1 and s2 for the rate list, and c0, c1
     * and c2 for the calculator panel. Part 0 is the left operand, part 1 the operator, and part 2
     * the right operand. The values live in this listener between clicks, so switching modes keeps
     * each expression intact.
     */
    private View.OnClickListener btnCalcClick = new View.OnClickListener() {

        // e.g. 123+456 =
        String s0 = "", s1 = "", s2 = "", formula = "";
        String c0 = "", c1 = "", c2 = "", formula2 = "";

        @Override
        public void onClick(View view) {

            try {
                // The cast requires every view using this listener to be an AppCompatButton.
                AppCompatButton btn = (AppCompatButton) view;
                String pressNum = btn.getText().toString();
                Logger.e("AcMainClick", ">>>>>>>onClick().press button =========== " + pressNum);

                // Dispatch is by button text: digits and "." extend an operand, "C" clears, "="
                // evaluates, "$" switches mode, and any other text is taken as an operator.
                if ("0123456789.".contains(pressNum)) {
                    calcInputDigit(pressNum);

                } else if (pressNum.equalsIgnoreCase("C")) {
                    clearInput();

                } else if (pressNum.equalsIgnoreCase("=")) {
                    calcInputEqual();

                } else if (pressNum.equalsIgnoreCase("$")) {

                    // The flag is flipped before switchCalculator runs, because that method lays
                    // out the screen for the new value.
                    if (isRateMonitor) {
                        isRateMonitor = false;
                        setTitle(R.string.ac_title_main_calc);

                    } else {
                        isRateMonitor = true;
                        setTitle(R.string.ac_title_main);
                    }
                    switchCalculator();

                } else {
                    calcInputOther(pressNum);
                }

                Logger.e("AcMainClick", ">>>>>>>onClick().Number-s0=" + s0);
                Logger.e("AcMainClick", ">>>>>>>onClick().Number-s1=" + s1);
                Logger.e("AcMainClick", ">>>>>>>onClick().Number-s2=" + s2);
                Logger.e("AcMainClick", ">>>>>>>onClick().------------------");

                Logger.e("AcMainClick", ">>>>>>>onClick().Number-c0=" + c0);
                Logger.e("AcMainClick", ">>>>>>>onClick().Number-c1=" + c1);
                Logger.e("AcMainClick", ">>>>>>>onClick().Number-c2=" + c2);


            } catch (Exception ex) {
                // Any failure resets the current expression, shows the message and logs an
                // analytics event. For example, dividing by zero throws ArithmeticException from
                // BigDecimal and lands here.
                clearInput();
                Toast.makeText(AcMain.this, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                bundle.putString("content", ex.getMessage());
                mAnalytics.logEvent(Constants.EVENT_LOG_exception, bundle);
            }
        }


        // Clears only the active mode's expression; the other mode's expression is left as it is.
        private void clearInput() {
            if (isRateMonitor) {
                s0 = s1 = s2 = "";
                formula = s0 + s1 + s2;
                enterCurrencyAmount("", formula);
            } else {
                c0 = c1 = c2 = "";
                formula2 = c0 + c1 + c2;
                displayCalculatorResult("", formula2);
            }
        }


        private void calcInputDigit(String pressNum) {
            if (isRateMonitor) {
                // Digits go to the right operand once an operator is set, otherwise to the left.
                // Typing 1, 2, then +, then 3 gives s0 "12", s1 "+" and s2 "3".
                if (CommonUtils.isNotBlank(s1)) {
                    s2 += pressNum;
                } else {
                    s0 += pressNum;
                }
                formula = s0 + s1 + s2;
                // The rows are converted only while the whole formula reads as a number, such as
                // "12". Once it reads "12+3", the amount passed is blank and only the formula is
                // shown.
                String displayAmount = CommonUtils.isDecimalOrNegative(formula) ? formula : "";
                enterCurrencyAmount(displayAmount, formula);

            } else {
                if (CommonUtils.isNotBlank(c1)) {
                    c2 += pressNum;
                } else {
                    c0 += pressNum;
                }
                formula2 = c0 + c1 + c2;
                String displayAmount = CommonUtils.isDecimalOrNegative(formula2) ? formula2 : "";
                displayCalculatorResult(displayAmount, formula2);
            }
        }


        // Evaluates only a complete expression, then stores the result as the new left operand so
        // the user can keep chaining. A leading operator such as "-5 =" leaves s0 blank, so
        // nothing happens.
        private void calcInputEqual() {

            if (isRateMonitor) {
                if (CommonUtils.isBlank(s0) || CommonUtils.isBlank(s1) || CommonUtils.isBlank(s2))
                    return;

                BigDecimal result;
                if (s1.equals("+")) {
                    result = new BigDecimal(s0).add(new BigDecimal(s2));

                } else if (s1.equals("-")) {
                    result = new BigDecimal(s0).subtract(new BigDecimal(s2));

                } else if (s1.equals("x")) {
                    result = new BigDecimal(s0).multiply(new BigDecimal(s2));

                } else {
                    // Any operator other than "+", "-" or "x" is treated as division, rounded to
                    // NUMBER_DECIMAL places. For example, 10 and 3 with a scale of 3 give 3.333.
                    BigDecimal amt = new BigDecimal(s0);
                    amt = amt.divide(new BigDecimal(s2), NUMBER_DECIMAL, RoundingMode.HALF_DOWN);
                    result = BizConverter.removeAllZeroAfterDecimal(amt, NUMBER_DECIMAL);
                }

                // The formula keeps the full expression and its result, such as "10+5 = 15", while
                // s0 holds only the result.
                formula = s0 + s1 + s2 + " = " + result;
                s0 = CommonUtils.convertBigDecimal2String(result);
                s1 = s2 = "";

                enterCurrencyAmount(s0, formula);

            } else {
                if (CommonUtils.isBlank(c0) || CommonUtils.isBlank(c1) || CommonUtils.isBlank(c2))
                    return;

                BigDecimal result;
                if (c1.equals("+")) {
                    result = new BigDecimal(c0).add(new BigDecimal(c2));

                } else if (c1.equals("-")) {
                    result = new BigDecimal(c0).subtract(new BigDecimal(c2));

                } else if (c1.equals("x")) {
                    result = new BigDecimal(c0).multiply(new BigDecimal(c2));

                } else {
                    BigDecimal amt = new BigDecimal(c0);
                    amt = amt.divide(new BigDecimal(c2), NUMBER_DECIMAL, RoundingMode.HALF_DOWN);
                    result = BizConverter.removeAllZeroAfterDecimal(amt, NUMBER_DECIMAL);
                }

                formula2 = c0 + c1 + c2 + " = " + result;
                c0 = CommonUtils.convertBigDecimal2String(result);
                c2 = c1 = "";

                displayCalculatorResult(c0, formula2);
            }

        }


        // An operator press either sets or replaces the pending operator, or, when a right operand
        // is already typed, evaluates the pending expression first. For example, "2+3" followed by
        // "x" gives s0 "5" and s1 "x".
        private void calcInputOther(String pressNum) {

            if (isRateMonitor) {

                // With no right operand yet, a second operator press replaces the first, so "5+"
                // followed by "-" becomes "5-".
                if (s1.equals("") || s2.equals("")) {
                    s1 = pressNum;

                } else {
                    // apply the pending operator before taking the new one
                    BigDecimal result;
                    if (s1.equals("+")) {
                        // A blank left operand counts as 0 for "+" and "-". Pressing "-", then 5,
                        // then "+" evaluates 0-5 and gives s0 "-5".
                        if (CommonUtils.isBlank(s0)) s0 = "0";
                        result = new BigDecimal(s0).add(new BigDecimal(s2));

                    } else if (s1.equals("-")) {
                        if (CommonUtils.isBlank(s0)) s0 = "0";
                        result = new BigDecimal(s0).subtract(new BigDecimal(s2));

                    } else if (s1.equals("x")) {
                        // With no left operand, multiplication and division have nothing to act
                        // on, so the whole expression is cleared.
                        if (CommonUtils.isBlank(s0)) {
                            clearInput();
                            return;
                        }
                        result = new BigDecimal(s0).multiply(new BigDecimal(s2));

                    } else {
                        if (CommonUtils.isBlank(s0)) {
                            clearInput();
                            return;
                        }
                        BigDecimal amt = new BigDecimal(s0);
                        // Division while chaining rounds with HALF_EVEN, whereas "=" rounds with
                        // HALF_DOWN.
                        amt = amt.divide(new BigDecimal(s2), NUMBER_DECIMAL, RoundingMode.HALF_EVEN);
                        result = BizConverter.removeAllZeroAfterDecimal(amt, NUMBER_DECIMAL);
                    }
                    // The result becomes the new left operand, and the pressed operator becomes
                    // the pending one with an empty right operand.
                    s0 = CommonUtils.convertBigDecimal2String(result);
                    s1 = pressNum;
                    s2 = "";
                }

                formula = s0 + s1 + s2;
                enterCurrencyAmount("", formula);

            } else {
                // Same flow as the rate-list branch, but applied to the calculator panel's c0, c1
                // and c2.
                if (c1.equals("") || c2.equals("")) {
                    c1 = pressNum;

                } else {
                    BigDecimal result;
                    if (c1.equals("+")) {
                        if (CommonUtils.isBlank(c0)) c0 = "0";
                        result = new BigDecimal(c0).add(new BigDecimal(c2));

                    } else if (c1.equals("-")) {
                        if (CommonUtils.isBlank(c0)) c0 = "0";
                        result = new BigDecimal(c0).subtract(new BigDecimal(c2));

                    } else if (c1.equals("x")) {
                        if (CommonUtils.isBlank(c0)) {
                            clearInput();
                            return;
                        }
                        result = new BigDecimal(c0).multiply(new BigDecimal(c2));

                    } else {
                        if (CommonUtils.isBlank(c0)) {
                            clearInput();
                            return;
                        }
                        // This chained division rounds HALF_EVEN to NUMBER_DECIMAL places and,
                        // unlike the other divisions, does not call removeAllZeroAfterDecimal.
                        result = new BigDecimal(c0).divide(new BigDecimal(c2), NUMBER_DECIMAL, RoundingMode.HALF_EVEN);
                    }
                    c0 = CommonUtils.convertBigDecimal2String(result);
                    c1 = pressNum;
                    c2 = "";
                }

                formula2 = c0 + c1 + c2;
                displayCalculatorResult("", formula2);
            }
        }

    };


    /**
     * Writes the calculator panel's result and formula. A blank amount or a lone "." is shown as
     * it is, because new BigDecimal would throw on either.
     */
    private void displayCalculatorResult(String amount, String formula) {

        if (CommonUtils.isNotBlank(amount) && !amount.equals("."))
            txtCalcResult.setText(CommonUtils.formatDecimal(CommonUtils.convertBigDecimal2String(new BigDecimal(amount))));
        else
            txtCalcResult.setText(amount);

        txtCalcFormula.setText(formula);
    }


    /**
     * Lays out the screen for the current mode. The rate list gets a 0.4 to 0.6 split with the
     * list, the add action and pull-to-refresh enabled. The calculator gets an even split with all
     * of these hidden or disabled.
     */
    private void switchCalculator() {

        if (isRateMonitor) {
            LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) linMonitor.getLayoutParams();
            param1.weight = 0.4f;
            linMonitor.setLayoutParams(param1);

            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) linButton.getLayoutParams();
            param2.weight = 0.6f;
            linButton.setLayoutParams(param2);

            menuAdd.setVisible(true);
            recyclerView.setVisibility(View.VISIBLE);
            linCalculator.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(true);

            // On returning to the list, the empty panel shows only when there are no rows,
            // whatever it showed before the switch.
            if (currencyList != null && !currencyList.isEmpty()) {
                linNoRecords.setVisibility(View.GONE);
            } else {
                linNoRecords.setVisibility(View.VISIBLE);
            }

        } else {
            LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) linMonitor.getLayoutParams();
            param1.weight = 0.5f;
            linMonitor.setLayoutParams(param1);

            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) linButton.getLayoutParams();
            param2.weight = 0.5f;
            linButton.setLayoutParams(param2);

            // menuAdd is set in onCreateOptionsMenu, so this mode switch depends on the menu
            // having been created first.
            menuAdd.setVisible(false);
            recyclerView.setVisibility(View.GONE);
            linNoRecords.setVisibility(View.GONE);
            linCalculator.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

}
