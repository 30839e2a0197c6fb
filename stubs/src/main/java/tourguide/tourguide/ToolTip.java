/*
 * Stand-in for tourguide.tourguide.ToolTip (the "TourGuide" library, not served by any registry).
 * Written from the app's calls only: the text bubble TourGuide shows next to its target.
 */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class ToolTip {

    int backgroundColor = Color.parseColor("#3498db");
    String title;
    int gravity = Gravity.BOTTOM;

    public ToolTip() {
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Gravity.TOP puts the tooltip above the target; otherwise it goes below. */
    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
