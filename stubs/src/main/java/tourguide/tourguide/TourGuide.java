/*
 * Stand-in for tourguide.tourguide.TourGuide (the "TourGuide" library, not served by any
 * registry). Written from the app's calls only.
 *
 * playOn(target) lays a full-screen view over the activity's window: the Overlay's colour with a
 * clear circle around the target, and the ToolTip's title in a bubble above or below it. With the
 * Click technique a tap inside the circle goes through to the target; a tap elsewhere goes to the
 * Overlay's click listener. cleanUp() removes the view.
 */
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {

    /**
     * Only Click exists here, while the library's enum also holds swipe techniques that animate a
     * pointer across the target.
     */
    public enum Technique {
        Click
    }

    private final Activity activity;
    private Technique technique = Technique.Click;
    private ToolTip toolTip;
    private Overlay overlay;
    private OverlayView overlayView;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide playOn(View target) {
        cleanUp();
        if (activity == null || target == null) {
            return this;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // No pointer is drawn over the target here, unlike the library, which by default shows an
        // animated pointer on it.
        overlayView = new OverlayView(activity, target, overlay == null ? new Overlay() : overlay, toolTip);
        decor.addView(overlayView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void cleanUp() {
        if (overlayView != null) {
            ViewGroup parent = (ViewGroup) overlayView.getParent();
            if (parent != null) {
                parent.removeView(overlayView);
            }
            overlayView = null;
        }
    }

    private final class OverlayView extends FrameLayout {

        private final View target;
        private final ToolTip toolTip;
        private final TextView bubble;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int[] targetLoc = new int[2];
        private final int[] selfLoc = new int[2];
        private final float gap;
        private float cx;
        private float cy;
        private float radius;

        OverlayView(Context context, View target, Overlay overlay, ToolTip toolTip) {
            super(context);
            this.target = target;
            this.toolTip = toolTip;
            setWillNotDraw(false);
            // Taps outside the hole are taken here, so the screen below cannot be used meanwhile.
            setClickable(true);
            setOnClickListener(overlay.onClickListener);
            float density = context.getResources().getDisplayMetrics().density;
            gap = 8 * density;
            paint.setColor(overlay.backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            path.setFillType(Path.FillType.EVEN_ODD);
            if (toolTip != null && toolTip.title != null) {
                bubble = new TextView(context);
                bubble.setText(toolTip.title);
                bubble.setTextColor(Color.WHITE);
                int pad = (int) (12 * density);
                bubble.setPadding(pad, pad / 2, pad, pad / 2);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(toolTip.backgroundColor);
                bg.setCornerRadius(4 * density);
                bubble.setBackground(bg);
                addView(bubble, new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else {
                bubble = null;
            }
        }

        private void locateTarget() {
            target.getLocationInWindow(targetLoc);
            getLocationInWindow(selfLoc);
            cx = targetLoc[0] - selfLoc[0] + target.getWidth() / 2f;
            cy = targetLoc[1] - selfLoc[1] + target.getHeight() / 2f;
            radius = Math.max(target.getWidth(), target.getHeight()) / 2f + gap;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            locateTarget();
            if (bubble == null) {
                return;
            }
            int w = bubble.getMeasuredWidth();
            int h = bubble.getMeasuredHeight();
            int x = (int) (cx - w / 2f);
            x = Math.max(0, Math.min(x, getWidth() - w));
            boolean above = (toolTip.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
            int y = above ? (int) (cy - radius - gap - h) : (int) (cy + radius + gap);
            y = Math.max(0, Math.min(y, getHeight() - h));
            bubble.layout(x, y, x + w, y + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            locateTarget();
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.drawPath(path, paint);
            super.onDraw(canvas);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && technique == Technique.Click) {
                locateTarget();
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                if (dx * dx + dy * dy <= radius * radius) {
                    // Inside the hole: not taken, so the window hands the tap to the target.
                    return false;
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
