package app.core.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class IconTintHelper {
    public static void tint(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setColorFilter(context.getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
            item.setIcon(icon);
        }
    }
}
