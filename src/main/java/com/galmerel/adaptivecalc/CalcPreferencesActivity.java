package com.galmerel.adaptivecalc;

import android.os.Bundle;

public class CalcPreferencesActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        androidx.appcompat.app.ActionBar actionBarRef = getSupportActionBar();
        // The returned reference may be null, so setDisplayHomeAsUpEnabled(true) is only called when
        // one exists.
        if (actionBarRef != null) {
            actionBarRef.setDisplayHomeAsUpEnabled(true);
        }
    }
}
