// Stand-in for the badge view library's badge interface, written from its callers.
package s.a.a;

import android.view.View;

public interface a_2 {
    a_2 z(float padding, boolean dp);       // padding around the text
    a_2 h(float size, boolean dp);          // text size
    a_2 a(int color);                       // text colour
    a_2 d(int color);                       // background colour
    a_2 g(boolean shadow);                  // draw a shadow
    a_2 f(float x, float y, boolean dp);    // offset from the top-end corner
    a_2 b(View target);                     // binds the badge over the target
    a_2 c(String text);                     // sets the text and shows the badge
    a_2 e(boolean animate);                 // hides the badge until the next c(...)
}
