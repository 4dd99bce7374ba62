// Stand-in for the badge view library's badge view, written from its callers.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class QBadgeView extends View implements Badge {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private float padding, offsetX, offsetY;
    private String text;

    public QBadgeView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        padding = 4 * density;
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        bgPaint.setColor(Color.RED);
    }

    private float px(float value, boolean dp) { return dp ? value * density : value; }

    @Override public Badge setBadgePadding(float p, boolean dp) { padding = px(p, dp); invalidate(); return this; }

    @Override public Badge setBadgeTextSize(float size, boolean dp) { textPaint.setTextSize(px(size, dp)); invalidate(); return this; }

    @Override public Badge setBadgeTextColor(int color) { textPaint.setColor(color); invalidate(); return this; }

    @Override public Badge setBadgeBackgroundColor(int color) { bgPaint.setColor(color); invalidate(); return this; }

    @Override public Badge setShowShadow(boolean shadow) {
        if (shadow) bgPaint.setShadowLayer(2 * density, 0, density, 0x55000000);
        else bgPaint.clearShadowLayer();
        invalidate();
        return this;
    }

    @Override public Badge setGravityOffset(float x, float y, boolean dp) {
        offsetX = px(x, dp);
        offsetY = px(y, dp);
        invalidate();
        return this;
    }

    @Override public Badge setBadgeText(String t) { return show(t == null || t.isEmpty() ? null : t); }

    /**
     * The animate flag is ignored here and the badge just stops drawing, whereas the library can
     * animate the hide.
     */
    @Override public void hide(boolean animate) { show(null); }

    private Badge show(String t) {
        text = t;
        setContentDescription(t);
        invalidate();
        return this;
    }

    /** Lays the badge over the target. In a RelativeLayout it becomes a sibling aligned to the
     *  target's edges (rules on the target's id keep working); elsewhere a FrameLayout takes the
     *  target's place and LayoutParams and holds the target with the badge on top. */
    @Override public Badge bindTarget(View target) {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        if (!(target.getParent() instanceof ViewGroup)) return this;
        ViewGroup parent = (ViewGroup) target.getParent();
        int id = target.getId();
        if (parent instanceof RelativeLayout && id != View.NO_ID) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
            lp.addRule(RelativeLayout.ALIGN_TOP, id);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, id);
            lp.addRule(RelativeLayout.ALIGN_LEFT, id);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, id);
            parent.addView(this, lp);
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout wrap = new FrameLayout(getContext());
            parent.addView(wrap, index, lp);
            wrap.addView(target, new FrameLayout.LayoutParams(-1, -1));
            wrap.addView(this, new FrameLayout.LayoutParams(-1, -1));
        }
        return this;
    }

    @Override protected void onDraw(Canvas canvas) {
        if (text == null) return;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float h = fm.descent - fm.ascent + 2 * padding;
        float w = Math.max(h, textPaint.measureText(text) + 2 * padding);
        float left = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? offsetX : getWidth() - offsetX - w;
        rect.set(left, offsetY, left + w, offsetY + h);
        canvas.drawRoundRect(rect, h / 2, h / 2, bgPaint);
        canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
