// Stand-in for the tooltip library it.sephiroth.android.library.tooltip (android-target-tooltip),
// which no registry serves: only the members the app calls. The tooltip is a PopupWindow holding
// a TextView, placed by its anchor view.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    /**
     * Only TOP exists here; the library's Gravity also has LEFT, RIGHT, BOTTOM and CENTER.
     */
    public enum Gravity {
        TOP
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /**
     * Whether a touch inside or outside the tooltip closes it. A touch outside always reaches the
     * screen below (the popup takes no focus), so the consume flags are accepted only.
     */
    public static class ClosePolicy {
        boolean insideClose;
        boolean outsideClose;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            return this;
        }
    }

    /**
     * The stand-in keeps no registry of tooltips by id, places every tooltip above its anchor (TOP
     * is the only gravity) and draws no overlay (the real library's marker on the anchor).
     */
    public static class Builder {
        View anchor;
        ClosePolicy closePolicy = new ClosePolicy();
        long closeDelay;
        long activateDelay;
        long showDelay;
        CharSequence text;
        int maxWidth = -1;
        boolean arrow;

        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            return this;
        }

        /** closeDelay: milliseconds after showing when it closes by itself; 0 for never. */
        public Builder closePolicy(ClosePolicy policy, long closeDelay) {
            closePolicy = policy;
            this.closeDelay = closeDelay;
            return this;
        }

        /** Touches close the tooltip only this many milliseconds after it shows. */
        public Builder activateDelay(long ms) {
            activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int px) {
            maxWidth = px;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {
        private final Context context;
        private final Builder builder;
        private PopupWindow popup;
        private boolean activated;

        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                open();
            }
        };

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (popup != null)
                    popup.dismiss();
            }
        };

        private final Runnable activateRunnable = new Runnable() {
            @Override
            public void run() {
                activated = true;
            }
        };

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        /** Shows the tooltip by its anchor after the builder's show delay. */
        public void show() {
            builder.anchor.postDelayed(showRunnable, builder.showDelay);
        }

        private void open() {
            final View anchor = builder.anchor;
            // the anchor's screen has gone
            if (anchor.getWindowToken() == null)
                return;
            float density = context.getResources().getDisplayMetrics().density;

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            TextView textView = new TextView(context);
            textView.setText(builder.text);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.rgb(51, 51, 51));
            int pad = (int) (8 * density);
            textView.setPadding(pad, pad, pad, pad);
            if (builder.maxWidth > 0)
                textView.setMaxWidth(builder.maxWidth);
            content.addView(textView);
            if (builder.arrow) {
                // the tooltip sits above its anchor, so the arrow points down at it
                TextView arrow = new TextView(context);
                arrow.setText("\u25BC");
                arrow.setTextColor(Color.rgb(51, 51, 51));
                content.addView(arrow);
            }
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                            || (event.getAction() == MotionEvent.ACTION_DOWN
                            && (event.getX() < 0 || event.getY() < 0 || event.getX() >= v.getWidth() || event.getY() >= v.getHeight()));
                    if (outside) {
                        // returning false lets the popup close itself
                        return !(activated && builder.closePolicy.outsideClose);
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN && activated && builder.closePolicy.insideClose) {
                        popup.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    anchor.removeCallbacks(hideRunnable);
                    anchor.removeCallbacks(activateRunnable);
                }
            });

            int xoff = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
            int yoff = -(anchor.getHeight() + content.getMeasuredHeight());
            popup.showAsDropDown(anchor, xoff, yoff);

            anchor.postDelayed(activateRunnable, builder.activateDelay);
            if (builder.closeDelay > 0)
                anchor.postDelayed(hideRunnable, builder.closeDelay);
        }
    }
}
