/*
 * Shows a start screen whose four text views use a Futura font loaded from assets, and only lets
 * the user into MainActivity after a disclaimer has been agreed to. onCreate binds the views and
 * the start button, sets the font, and opens the disclaimer dialog when preferences hold no
 * "agree" value under InnovaDisclaimerStatus. Tapping start repeats that check and either reopens
 * the dialog or launches MainActivity. Agreeing saves "agree" through DataStorage, while
 * disagreeing closes the activity.
 */
package com.pelrino.designer.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelrino.designer.Helpers.DataStorage;
import com.pelrino.designer.R;

public class StartUpActivity extends Activity {

    private TextView txtHeading, txtDetail_1, txtDetail_2, txtDetail_3;
    private Button btnStartButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.start_up_view);
        // init has to run before setFont, because setFont uses the text views that init looks up.
        init();
        setFont();

        if (!disclaimerAgreed())
            openShareDisclaimer();

        // Passes the patterns directory path to MyApplication.deleteFiles every time the activity
        // is created, whether or not the disclaimer was accepted.
        MyApplication.deleteFiles(MyApplication.getPatternsDirectory().getPath());
    }

    public void init(){
        txtHeading = findViewById(R.id.txtHeading);
        txtDetail_1 = findViewById(R.id.txtDetail_1);
        txtDetail_2 = findViewById(R.id.txtDetail_2);
        txtDetail_3 = findViewById(R.id.txtDetail_3);
        btnStartButton = findViewById(R.id.btnStartButton);

        btnStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp();
            }
        });
    }

    /**
     * Checks again on each tap because the dialog can be closed without either button, for example
     * with Back, which leaves nothing stored.
     */
    private void startApp(){
        if (!disclaimerAgreed())
            openShareDisclaimer();
        else {
            Intent i = new Intent(StartUpActivity.this, MainActivity.class);
            startActivity(i);
        }
    }

    private boolean disclaimerAgreed(){
        String disclaimerSigned = DataStorage.getStringFromStorage(this, "InnovaDisclaimerStatus");
        // Null means nothing was ever saved. The case-insensitive match accepts "Agree" as well as
        // "agree".
        return disclaimerSigned != null && disclaimerSigned.equalsIgnoreCase("agree");
    }

    private void setFont(){
        String fontPath = "fonts/futura_font.ttf";
        Typeface futuraFont = Typeface.createFromAsset(getAssets(), fontPath);
        txtHeading.setTypeface(futuraFont);
        txtDetail_1.setTypeface(futuraFont);
        txtDetail_2.setTypeface(futuraFont);
        txtDetail_3.setTypeface(futuraFont);
    }

    //OPEN DISCLAIMER
    private void openShareDisclaimer(){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View view = layoutInflater.inflate(R.layout.alert_options, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        final AlertDialog alert = builder.create();
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtDescription = view.findViewById(R.id.txtDescription);
        // Reuses a generic options layout: its "more details" button becomes Agree, its back
        // button becomes Disagree, and the calendar button is hidden below.
        Button btnAddToCalendar = view.findViewById(R.id.btnAddToCalendar);
        Button btnAgree = view.findViewById(R.id.btnMoreDetails);
        Button btnDisagree = view.findViewById(R.id.btnBack);

        txtTitle.setText("DISCLAIMER");
        String eula = MyApplication.getEULA();
        txtDescription.setText(eula);

        btnAddToCalendar.setVisibility(View.GONE);
        btnAgree.setText(R.string.i_agree);
        btnDisagree.setText(R.string.i_disagree);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stores the agreement and closes the dialog; the user still has to tap start
                // to reach MainActivity.
                DataStorage.saveStringInStorage(StartUpActivity.this, "InnovaDisclaimerStatus", "agree" );
                alert.dismiss();
            }
        });

        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Disagreeing finishes this activity, so the user cannot continue without
                // accepting.
                finish();
            }
        });

        alert.show();
    }

}
