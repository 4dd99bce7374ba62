// Stand-in for the card-list view library's card header, written from its callers.
package i.a.a.a.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class d_2 {
    private final int layoutId;
    public String f_4;

    public d_2(Context context, int layoutId) { this.layoutId = layoutId; }

    public int getLayoutId() { return layoutId; }

    public void h(String title) { f_4 = title; }

    /** Fills the inflated header view; subclasses override. */
    public void m(ViewGroup parent, View view) { }
}
