/*
 * Shows a borderless five-star rating popup and reports the chosen rating through a listener.
 * Tapping a star stores its rating in currentRating and redraws all five stars. The later button
 * passes that rating to onCancel. The submit button passes it to onSubmit only after a star has
 * been tapped. Both buttons close the dialog, so setListeners must be called before either is
 * tapped.
 */
package com.ixmeno.bettingtipspro.util.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixmeno.bettingtipspro.R;

public class RateDialog extends Dialog {

    /**
     * Starts at -1, but onCreate resets it to 0. So 0 means no star tapped yet, and taps give 1 to
     * 5.
     */
    private int currentRating = -1;
    private RateDialogListeners listeners;
    Context context;

    public RateDialog(Context context) {
        super(context);
        this.context = context;

    }

    public RateDialog setListeners(RateDialogListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    public interface RateDialogListeners {
        void onSubmit(int rating);

        void onCancel(int rating);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the default window background with a fully transparent color.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_popup_w);

        final ImageView[] starIvs = {
                this.findViewById(R.id.img_s1), this.findViewById(R.id.img_s2),
                this.findViewById(R.id.img_s3), this.findViewById(R.id.img_s4),
                this.findViewById(R.id.img_s5)
        };

        refreshRatingStars(starIvs, 0);

        // The star at index i stands for rating i + 1, so tapping the third star (index 2) gives
        // rating 3.
        for (int i = 0; i < 5; i++) {
            final int rating = i;
            starIvs[rating].setOnClickListener(v -> refreshRatingStars(starIvs, rating + 1));
        }

        findViewById(R.id.btn_later).setOnClickListener(v -> {
            listeners.onCancel(currentRating);
            this.cancel();
        });

        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // With currentRating 0 the tap is ignored and the dialog stays open.
            if (currentRating > 0) {
                listeners.onSubmit(currentRating);
                this.cancel();
            }
        });

    }

    /**
     * Fills stars whose index is below rating and empties the rest. Rating 3 fills indices 0 to 2
     * and empties 3 and 4, while rating 0 empties all five.
     */
    private void refreshRatingStars(ImageView[] starIvs, int rating) {
        currentRating = rating;
        for (int i = 0; i < 5; i++) {
            starIvs[i].setVisibility(View.VISIBLE);

            if (i >= rating)
                starIvs[i].setImageResource(R.drawable.star_empty);
            else
                starIvs[i].setImageResource(R.drawable.star);
        }
    }


}
