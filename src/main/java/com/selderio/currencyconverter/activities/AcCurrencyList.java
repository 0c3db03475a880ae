/*
 * Shows every stored currency in a searchable list and returns the user's choices to the calling
 * activity. onCreate loads the list from RealmController into a CurrencyListAdapter, and each
 * change of text in the toolbar SearchView is passed to that adapter's filter. Both the toolbar
 * home button and the system back key go through backAndSaveCurrency. It reads the checked and
 * unchecked strings from the adapter and sets them as an OK result before the activity closes.
 */
package com.selderio.currencyconverter.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.selderio.core.utils.Logger;
import com.selderio.currencyconverter.R;
import com.selderio.currencyconverter.adapters.CurrencyListAdapter;
import com.selderio.currencyconverter.biz.RealmController;
import com.selderio.currencyconverter.models.CurrencyItem;
import com.selderio.currencyconverter.utils.AppUtils;
import com.selderio.currencyconverter.utils.Constants;

import java.util.List;

public class AcCurrencyList extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private ListView         listView;
    private CurrencyListAdapter              currencyListAdapter;
    private List<CurrencyItem>               currencyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        AppUtils.setTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_currency_listview);

        // Keeps the keyboard hidden on entry, even though the search view requests focus later in
        // onCreateOptionsMenu.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = findViewById(R.id.listViewCurrency);

        // Add an empty header and footer view
        listView.addHeaderView(new View(this));
        listView.addFooterView(new View(this));

        currencyList = RealmController.with(this).getAllCurrencyList();
        // The adapter holds the filtering and the checked state; backAndSaveCurrency later reads
        // the result strings back from it.
        currencyListAdapter = new CurrencyListAdapter(getApplicationContext(), currencyList);
        listView.setAdapter(currencyListAdapter);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Inflate SearchView in Toolbar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bar_search, menu);

        // Search
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Links the view to the searchable configuration for this activity; setIconified(false)
        // below opens it expanded so typing can start at once.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.query_hint));
        searchView.setIconified(false);
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; the list is already
        // filtered as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change, including deleting all text, re-runs the adapter's filter with the current
        // query.
        currencyListAdapter.getFilter().filter(newText);
        return true;
    }

    /**
     *  Back
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backAndSaveCurrency(false);
        }
        // Returns true for every item, so no menu selection falls through to the default handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        Logger.e(AcCurrencyList.class.getSimpleName(), "######### is onBackPressed = :::");
        backAndSaveCurrency(true);
    }

    /**
     * isFinish picks how the screen closes: true (system back) runs the superclass back handling,
     * false (home button) calls finish(). Either way the result is set first, so the caller
     * receives the same two extras.
     */
    private void backAndSaveCurrency(boolean isFinish) {
        String currencyCheckedList = currencyListAdapter.getCurrencyCheckedStr();
        String currencyUnCheckedStr = currencyListAdapter.getCurrencyUnCheckedStr();
        Logger.e(AcCurrencyList.class.getSimpleName(), "===>>>>>> currencyCheckedList = :::" + currencyCheckedList);
        Logger.e(AcCurrencyList.class.getSimpleName(), "===>>>>>> currencyUnCheckedStr = :::" + currencyUnCheckedStr);

        Intent returnIntent = new Intent();
        // AcMain reads these two extras under the same Constants keys.
        returnIntent.putExtra(Constants.INTENT_KEY_currencyCheckedList, currencyCheckedList);
        returnIntent.putExtra(Constants.INTENT_KEY_currencyUnCheckedList, currencyUnCheckedStr);
        // The result is set before the activity finishes so that it reaches the caller.
        setResult(Activity.RESULT_OK, returnIntent);
        if (isFinish) {
            super.onBackPressed();
        } else {
            finish();
        }
    }


}
