/*
 * Shows a borderless follow-up popup whose submit button hands currentChoice to the listener's
 * onSubmit and then closes the dialog. setListeners has to be called before the button is tapped,
 * because the click handler calls the listener directly.
 */
package com.ixmeno.bettingtipspro.util.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.ixmeno.bettingtipspro.R;

public class RateDialogChoices extends Dialog {

    private int currentChoice = 0;
    private RateDialogChoicesListeners listeners;
    Context context;

    public RateDialogChoices(Context context) {
        super(context);
        this.context = context;
    }

    public RateDialogChoices setListeners(RateDialogChoicesListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    public interface RateDialogChoicesListeners {
        void onSubmit(int choice);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#00000000")));
        // The content comes from this layout, and only the submit button gets a handler here.
        setContentView(R.layout.z_sy_rate_dialog_choices_b);

        findViewById(R.id.btn_submit).setOnClickListener(view -> {

            listeners.onSubmit(currentChoice);
            this.cancel();

        });

    }
}
