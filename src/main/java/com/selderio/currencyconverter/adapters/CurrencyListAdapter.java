/*
 * Backs a searchable list of CurrencyItem rows, each with a checkbox, and records which currencies
 * the user ticks or unticks. The adapter keeps the full list and a filtered view of it, and the
 * count, items and rows all come from the filtered view. ValueFilter swaps the filtered view and
 * refreshes the list. Each checkbox click updates the item's checked flag and two lists of codes,
 * which callers read as lists or as comma-joined strings.
 */
package com.selderio.currencyconverter.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selderio.currencyconverter.R;
import com.selderio.currencyconverter.models.CurrencyItem;
import com.selderio.currencyconverter.utils.AppUtils;
import com.selderio.currencyconverter.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CurrencyListAdapter extends ArrayAdapter<CurrencyItem> implements Filterable {
    /**
     * currencyList is the full source. currencyListFiltered starts as the same list and is
     * replaced by each filter result.
     */
    private List<CurrencyItem> currencyList, currencyListFiltered;
    private Context context;
    private ValueFilter valueFilter;
    private List<String> listCurrencyChecked = new ArrayList<>();
    private List<String> listCurrencyUnChecked = new ArrayList<>();

    public CurrencyListAdapter(Context context, List<CurrencyItem> currencyList) {
        // No data is given to ArrayAdapter; getCount and getItem are overridden to read the
        // filtered list instead.
        super(context, R.layout.item_currency_list);
        this.context = context;
        this.currencyList = currencyList;
        this.currencyListFiltered = currencyList;
        // Builds the filter once up front, so later getFilter calls return the same instance.
        getFilter();
    }

    @Override
    public int getCount() {
        // A null filtered list is counted as empty.
        return currencyListFiltered != null ? this.currencyListFiltered.size() : 0;
    }

    @Override
    public CurrencyItem getItem(int i) {
        return this.currencyListFiltered.get(i);
    }

    @NonNull
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CurrencyViewHolder holder = null;
        // Rows are recycled. A new row is inflated only when none is passed in, and its holder is
        // stored in the view's tag for reuse.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_currency_list, parent, false);

            holder = new CurrencyViewHolder();
            holder.txtCurrency = view.findViewById(R.id.txtCurrency);
            holder.txtCurrencyCountry = view.findViewById(R.id.txtCurrencyCountry);
            holder.imgFlag = view.findViewById(R.id.imgFlag);
            holder.chkSelect = view.findViewById(R.id.chkSelect);

            view.setTag(holder);
        } else {
            holder = (CurrencyViewHolder) view.getTag();
        }

        final CurrencyItem currencyItem = this.getItem(position);
        holder.txtCurrency.setText(currencyItem.getCurrency());
        holder.txtCurrencyCountry.setText(currencyItem.getCountry());

        String currencyIcon = Constants.PREFIX_CURRENCY_FLAG + currencyItem.getCurrency().toLowerCase();
        Picasso.get().load(AppUtils.convert2ImgResource(currencyIcon, context)).placeholder(R.mipmap.flag_unknow).into(holder.imgFlag);

        // The tag carries the currency code, so the click listener reads the code from the clicked
        // view rather than from the position.
        holder.chkSelect.setTag(currencyItem.getCurrency());

        // Both states are set explicitly, because a recycled row keeps the tick and enabled state
        // of the item it showed before.
        if (currencyItem.isChecked()) {
            holder.chkSelect.setChecked(true);
        } else {
            holder.chkSelect.setChecked(false);
        }

        // Base currency can NOT be unchecked
        if (currencyItem.isBaseCurrency()) {
            holder.chkSelect.setEnabled(false);
        } else {
            holder.chkSelect.setEnabled(true);
        }

        holder.chkSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tagCurrency = (String) v.getTag();
                // The item keeps the tick, so the row shows it again when it is rebound.
                currencyItem.setChecked(((CheckBox) v).isChecked());
                // A tick adds the code to the checked list. An untick first removes it from that
                // list if it was ticked in this session; otherwise the code is added to the
                // unchecked list, so only items ticked when the list opened land there.
                if (((CheckBox) v).isChecked()) {
                    listCurrencyChecked.add(tagCurrency);
                } else {
                    if (listCurrencyChecked.contains(tagCurrency)) {
                        listCurrencyChecked.remove(tagCurrency);
                    } else {
                        listCurrencyUnChecked.add(tagCurrency);
                    }
                }
            }
        });
        return view;
    }

    public List<String> getListCurrencyChecked() {
        return listCurrencyChecked;
    }

    public List<String> getListCurrencyUnChecked() {
        return listCurrencyUnChecked;
    }

    /**
     * Joins the ticked codes with commas and no spaces. For example, USD then EUR gives "USD,EUR",
     * and an empty list gives "".
     */
    public String getCurrencyCheckedStr() {
        StringBuffer ret = new StringBuffer("");
        int i = 0;
        for (String currency : listCurrencyChecked) {
            if (i == 0) {
                ret.append(currency);
            } else {
                ret.append(",");
                ret.append(currency);
            }
            i++;
        }
        return ret.toString();
    }

    /**
     * Builds the same comma-joined form as getCurrencyCheckedStr, but from the unticked codes.
     */
    public String getCurrencyUnCheckedStr() {
        StringBuffer ret = new StringBuffer("");
        int i = 0;
        for (String currency : listCurrencyUnChecked) {
            if (i == 0) {
                ret.append(currency);
            } else {
                ret.append(",");
                ret.append(currency);
            }
            i++;
        }
        return ret.toString();
    }

    // View holder class
    private class CurrencyViewHolder {
        TextView txtCurrency, txtCurrencyCountry;
        CheckBox chkSelect;
        ImageView imgFlag;
    }

    // Decode byte[] to Bitmap
    public Bitmap decodeToBitmap(byte[] decodedBytes) {
        // Decodes the whole array, from offset 0 through its length.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    // Filter
    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                List<CurrencyItem> filterList = new ArrayList<>();
                for (CurrencyItem item : currencyList) {
                    if ((item.getCurrency().toUpperCase().contains(constraint.toString().toUpperCase()))
                            || (item.getCountry().toUpperCase().contains(constraint.toString().toUpperCase()))) {
                        filterList.add(item);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = currencyList.size();
                results.values = currencyList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. Replacing the filtered list and then notifying redraws the
            // rows from the new result.
            currencyListFiltered = (List<CurrencyItem>) results.values;

            notifyDataSetChanged();
        }
    }
}
