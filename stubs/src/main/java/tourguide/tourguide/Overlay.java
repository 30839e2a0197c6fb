/*
 * Stand-in for tourguide.tourguide.Overlay (the "TourGuide" library, not served by any registry).
 * Written from the app's calls only: the dimming layer TourGuide lays over the screen, with a
 * clear hole around the target, and what a tap on it does.
 */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;

public class Overlay {

    int backgroundColor = Color.parseColor("#55000000");
    View.OnClickListener onClickListener;

    public Overlay() {
    }

    public Overlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
