package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Every screen's base: owns the screen's ad gate and keeps its banners in step with the screen.
 */
public class BaseActivity extends AppCompatActivity {
    protected ClickGate clickGate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickGate = new ClickGate(this);
    }

    @Override
    protected void onPause() {
        clickGate.pauseBanners();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        clickGate.resumeBanners();
    }

    @Override
    protected void onDestroy() {
        clickGate.destroyBanners();
        super.onDestroy();
    }

    protected void exitApp() {
        finish();
    }
}
