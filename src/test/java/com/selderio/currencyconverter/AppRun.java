package com.selderio.currencyconverter;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selderio.currencyconverter.activities.AcMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (./run.sh): the app from its launcher intent under Robolectric, against the service
 * at service.url; prints each row of the main screen as a user sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        AcMain main = AppHost.launch(AcMain.class);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        AppHost.run(100);
        System.out.println(main.getTitle());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.run(50);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            System.out.printf("%-4s %20s   %-22s %s%n", text(row, R.id.txtCurrency), text(row, R.id.txtRate),
                    text(row, R.id.txtCountry), text(row, R.id.txtUpdated));
        }
    }

    private static CharSequence text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText();
    }
}
