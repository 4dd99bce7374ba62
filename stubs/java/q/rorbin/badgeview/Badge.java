// Stand-in for the badge view library's badge interface, written from its callers.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    Badge setBadgePadding(float padding, boolean dp);       // padding around the text
    Badge setBadgeTextSize(float size, boolean dp);         // text size
    Badge setBadgeTextColor(int color);                     // text colour
    Badge setBadgeBackgroundColor(int color);               // background colour
    Badge setShowShadow(boolean shadow);                    // draw a shadow
    Badge setGravityOffset(float x, float y, boolean dp);   // offset from the top-end corner
    Badge bindTarget(View target);                          // binds the badge over the target
    Badge setBadgeText(String text);                        // sets the text and shows the badge
    void hide(boolean animate);                             // hides the badge until the next setBadgeText(...)
}
