package com.galmerel.adaptivecalc;

import android.os.Bundle;

public class CalcPreferencesActivity extends androidx.appcompat.app.c_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        androidx.appcompat.app.a actionBarRef = A();
        // The returned reference may be null, so s(true) is only called when one exists.
        if (actionBarRef != null) {
            actionBarRef.s(true);
        }
    }
}
