package com.selderio.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selderio.currencyconverter.activities.AcMain;
import com.selderio.currencyconverter.activities.AcSplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startService();
    }

    @Test
    public void launcherOpensMainWithRates() {
        AcMain main = AppHost.launch(AcMain.class);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        AppHost.run(100);
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
