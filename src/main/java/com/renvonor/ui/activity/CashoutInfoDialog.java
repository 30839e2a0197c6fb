/*
 * Shows the cash-out info layout as a separate activity, and its OK view finishes the activity to
 * return to the previous screen.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galmeto.priralix.R;

public class CashoutInfoDialog extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashout_info_dialog);

        TextView okClick = (TextView) findViewById(R.id.okClick);

        // This uses the same layout and OK id as CashOutActivity's dialog, but here OK closes the
        // whole activity instead of dismissing a dialog.
        okClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
