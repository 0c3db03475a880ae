/*
 * Binds a list of RealCurrencyFav rows into RecyclerView items that each show a flag, code, rate,
 * country and update text. The adapter holds the caller's list by reference and reports its size
 * as the item count. Taps on a row are forwarded to the caller's OnItemClickListener with the
 * bound position. Taps on the flag open AcCurrencyList.
 */
package com.selderio.currencyconverter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selderio.core.utils.BaseAppUtils;
import com.selderio.currencyconverter.R;
import com.selderio.currencyconverter.activities.AcCurrencyList;
import com.selderio.currencyconverter.realmobject.RealCurrencyFav;
import com.selderio.currencyconverter.utils.AppUtils;
import com.selderio.currencyconverter.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CurrencyDataAdapter extends RecyclerView.Adapter<CurrencyDataAdapter.CurrencyViewHolder> {
    private Context context;
    /**
     * Public and shared with the caller, so a caller that changes it must notify the adapter
     * itself.
     */
    public List<RealCurrencyFav> currencyList;
    private OnItemClickListener onItemClickListener;

    /**
     * Receives the tapped row view and the adapter position it was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CurrencyDataAdapter(Context context, List<RealCurrencyFav> currencyList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.currencyList = currencyList;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public CurrencyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View view = layoutInflater.inflate(R.layout.item_currency_rate, parent, false);
        return new CurrencyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CurrencyViewHolder holder, final int position) {
        RealCurrencyFav realCurrencyFav = this.currencyList.get(position);

        // The drawable name is the flag prefix plus the lowercase currency code, so "USD" gives
        // the prefix followed by "usd".
        String currencyIcon = Constants.PREFIX_CURRENCY_FLAG + realCurrencyFav.getCurrency().toLowerCase();
        // Picasso shows flag_unknow while the image loads.
        Picasso.get().load(AppUtils.convert2ImgResource(currencyIcon, context)).placeholder(R.mipmap.flag_unknow).into(holder.imgFlag);
        holder.txtCurrency.setText(realCurrencyFav.getCurrency());
        // The rate is shown through String.valueOf, with no rounding or formatting.
        holder.txtRate.setText(String.valueOf(realCurrencyFav.getRate()));
        holder.txtCountry.setText(realCurrencyFav.getCountry());
        holder.txtUpdated.setText(realCurrencyFav.getUpdated());

        holder.viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound and passed unchanged to the
                // caller's listener.
                onItemClickListener.onItemClick(v, position);
            }
        });

        holder.imgFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag opens AcCurrencyList on its own, without calling the caller's listener.
                BaseAppUtils.gotoActivity(context, AcCurrencyList.class);
            }
        });
    }

    @Override
    public int getItemCount() {
        return currencyList.size();
    }

    public class CurrencyViewHolder extends RecyclerView.ViewHolder {
        private View viewContainer;
        private TextView txtCurrency, txtRate, txtUpdated, txtCountry;
        private ImageView imgFlag;

        /**
         * The child views are looked up once per inflated row, and each later bind reuses them.
         */
        public CurrencyViewHolder(View itemView) {
            super(itemView);
            viewContainer = itemView;

            txtCurrency = itemView.findViewById(R.id.txtCurrency);
            txtRate = itemView.findViewById(R.id.txtRate);
            txtUpdated = itemView.findViewById(R.id.txtUpdated);
            txtCountry = itemView.findViewById(R.id.txtCountry);
            imgFlag = itemView.findViewById(R.id.imgFlag);
        }
    }
}
