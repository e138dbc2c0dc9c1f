/*
 * Stores the chosen brand in AppState.brand and opens that brand's login. The menu stays open
 * beneath the login, so going back from a login returns here.
 */
package com.melnovex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnovex.activities.ExcelLoginActivity;
import com.melnovex.activities.PlusLoginActivity;

/**
 * Chooses the brand: Tone Excel or Tone Plus, and opens its login.
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        findViewById(R.id.btn_tone_excel).setOnClickListener(this);
        findViewById(R.id.btn_tone_plus).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tone_excel:
                // The brand must be set before the login starts, because RemoteApi derives mem_sys
                // and the brand's API root from AppState.brand.
                AppState.brand = "excel";
                startActivity(new Intent(this, ExcelLoginActivity.class));
                break;
            case R.id.btn_tone_plus:
                AppState.brand = "plus";
                startActivity(new Intent(this, PlusLoginActivity.class));
                break;
            default:
                break;
        }
    }
}
