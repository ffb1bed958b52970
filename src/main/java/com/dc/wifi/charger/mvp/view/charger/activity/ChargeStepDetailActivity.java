package com.dc.wifi.charger.mvp.view.charger.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.model.RealDataNet;
import com.dc.wifi.charger.util.view.ChargerStepView;

/**
 * The charging steps of the charge in progress, opened from the charger screen while the charger
 * is online with the live state in the extra "realDataNet" (may be null).
 */
public class ChargeStepDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_step_detail);
        // ChargeStepDetailActivity2 overrides getStage to read a charge record instead of the live
        // state.
        int stage = getStage();
        ChargerStepView stepView = findViewById(R.id.charger_step);
        stepView.setStep(stage);
        TextView stepText = findViewById(R.id.step_text);
        // Stage 0 means there is nothing to show. Otherwise the text gives the stage out of
        // ChargerStepView.STEPS.
        stepText.setText(stage == 0 ? getString(R.string.step_none) : getString(R.string.step_of, stage, ChargerStepView.STEPS));
    }

    /** The stage to show; 0 when there is no reading. */
    protected int getStage() {
        RealDataNet realDataNet = (RealDataNet) getIntent().getSerializableExtra("realDataNet");
        // Both the extra and its reading may be null; either case gives 0.
        return realDataNet == null || realDataNet.getRealData() == null ? 0 : realDataNet.getRealData().getStage();
    }
}
