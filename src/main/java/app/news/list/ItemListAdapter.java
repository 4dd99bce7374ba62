/*
 * Drives a home list that mixes four kinds of rows, chosen from each HomeItem's type string: a
 * header, group titles, a search box and ordinary items. getItemViewType maps the type to a
 * view-type number, onCreateViewHolder inflates the layout and holder for that number, and
 * onBindViewHolder tests the same strings again to cast the holder and fill it. Search submissions
 * and clears are forwarded to the HomeContent presenter. setItems diffs the new list against the
 * current one and then replaces the contents in place, while refreshItem rebinds a single item.
 */
package app.news.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.business.news.financial_news.R;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.core.util.ErrorLogger;
import app.news.ui.HomeContent;
import app.news.ui.HomeContent.HomeItem;
import app.core.util.DimensionUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;

    public List<HomeItem> items;
    public HomeContent presenter;
    public int itemLayout;
    public boolean showTabBar;
    /**
     * Captured at construction and used for the text colors on each bind, instead of asking
     * themeManager every time.
     */
    public boolean isDarkTheme;

    /**
     * Square decode size applied to every thumbnail request built in onBindViewHolder.
     */
    public ResizeOptions imageSize;

    // Font size
    public int textSize;

    public ItemListAdapter(ApplicationContext context, HomeContent presenter, List<HomeItem> items, int itemLayout, boolean showTabBar, boolean isDarkTheme) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
        this.isDarkTheme = isDarkTheme;
        this.presenter = presenter;
        this.showTabBar = showTabBar;

        final int imageLength = DimensionUtils.dpToPx(context, 150f);
        this.imageSize = new ResizeOptions(imageLength, imageLength);

        this.textSize = 13; // 通常为13
        // 平板电脑的情况
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // On tablets the size is scaled and then truncated: 13 × 1.2 = 15.6, which is stored
            // as 15.
            this.textSize = (int) (this.textSize * 1.2f);
        }
    }

    /**
     * Has no null check, unlike getItemCount, so calling it while the list is null throws.
     */
    public HomeItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Finds the first equal item with indexOf and passes it as the change payload. Only the
     * two-argument onBindViewHolder is overridden here, so RecyclerView still rebinds the whole
     * row. Items that are not in the list are ignored.
     */
    public void refreshItem(HomeItem item) {
        if (this.items != null && item != null) {
            int position = this.items.indexOf(item);
            if (position >= 0) {
                notifyItemChanged(position, item);
            }
        }
    }

    /**
     * The diff is computed while this.items still holds the old contents, so the order of these
     * statements matters. Afterwards the new contents are copied into the existing list object,
     * which must be non-null, rather than replacing the reference.
     */
    public void setItems(List<HomeItem> newItems) {
        DiffUtil.calculateDiff(new ListUpdateTask(newItems, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // These numbers must match the ones tested in onCreateViewHolder. Any type other than the
        // three special strings, including null, is an ordinary item (1).
        HomeItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final HomeItem item = items.get(position);
        // These branches repeat the string checks of getItemViewType, so the casts below hold only
        // while the two methods agree.
        if (item.type != null && item.type.equals("_HEADER")) {
            // do nothing
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            groupHolder.titleView.setText(item.title);

            if (isDarkTheme) {
                groupHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                groupHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            final SearchViewHolder searchHolder = (SearchViewHolder) holder;

            // In right-to-left layouts the clear icon goes on the left, at the end side of the
            // text field.
            if (context.isRtl()) {
                searchHolder.searchView.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchHolder.searchView.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }

            // The listeners are set on every bind and replace those left from the row's previous
            // binding.
            searchHolder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is consumed; returning false for any other
                    // action lets default handling run. The query is trimmed before it goes to the
                    // presenter, and the keyboard is hidden afterwards.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        presenter.search(v.getText().toString().trim());
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchHolder.searchView.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            searchHolder.searchView.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    // Clearing the field sends null, not an empty string, to the presenter.
                    presenter.search(null);
                }
            });

            if (isDarkTheme) {
                searchHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                searchHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleView.setText(item.title);

            if (isDarkTheme) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                itemHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                itemHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            // 字体大小
            itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // 平板电脑的情况
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                // Bold is only ever set, never reset. Because is_tablet is a resource value, it is
                // the same for every row.
                itemHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // An empty or null subtitle hides the view with GONE, and no text is set on it.
            if (TextUtils.isEmpty(item.subtitle)) {
                itemHolder.subtitleView.setVisibility(View.GONE);
            } else {
                itemHolder.subtitleView.setVisibility(View.VISIBLE);
                itemHolder.subtitleView.setText(item.subtitle);
            }

            // A null badge hides the badge view; any other value becomes the badge text.
            if (item.badge == null) {
                itemHolder.badgeView.hide(false);
            } else {
                itemHolder.badgeView.setBadgeText(item.badge);
            }

            // This runs after the badge handling above, so for selected rows setBadgeText("√") is
            // the last call on badgeView in this bind; unselected rows keep their badge.
            if (item.selected) {
                itemHolder.badgeView.setBadgeText("√");
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                if (item.badge == null) {
                    itemHolder.badgeView.hide(false);
                }
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            List<ImageRequest> imageRequests = new ArrayList<>();
            // Each image string becomes one request resized to imageSize. A string that makes
            // building fail is logged and skipped, so the remaining images can still load.
            if (null != item.images && item.images.size() > 0) {
                for (String image : item.images) {
                    try {
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image)).setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
                        imageRequests.add(imageRequest);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            // 只在有图像请求时开始加载
            ImageRequest[] imageRequestArray = imageRequests.toArray(new ImageRequest[imageRequests.size()]);
            // With no requests, the thumbnail is hidden, so a recycled row does not show the image
            // of the row it last bound.
            if (imageRequestArray.length > 0) {
                // Fresco shows the first of these requests that it can provide, in list order. The
                // old controller is passed in for reuse on the recycled view, and animations do
                // not play automatically.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(imageRequestArray, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(itemHolder.thumbView.getController())
                        .build();
                itemHolder.thumbView.setController(controller);
                itemHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0, 2 and 3 are the special rows from getItemViewType; any other value falls through to
        // an ordinary item inflated from itemLayout.
        if (viewType == 0) {
            // The header layout depends on showTabBar as it stands when the header holder is
            // created.
            int layoutId = showTabBar ? R.layout.home_list_header_footer : R.layout.home_list_header_footer_notabbar;
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            HeaderViewHolder headerHolder = new HeaderViewHolder(v);
            return headerHolder;
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            GroupViewHolder groupHolder = new GroupViewHolder(v);

            // The tag color is set once here, when the holder is created, rather than on each
            // bind.
            View groupTitleTag = v.findViewById(R.id.group_title_tag);
            groupTitleTag.setBackgroundColor(context.themeManager.getPrimaryColor());

            return groupHolder;
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            SearchViewHolder searchHolder = new SearchViewHolder(v);
            return searchHolder;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        ItemViewHolder itemHolder = new ItemViewHolder(v);
        // This runs after the ItemViewHolder constructor, so these theme values are the last ones
        // passed to setBadgeBackgroundColor and setBadgeTextColor, after the resource colors.
        itemHolder.badgeView.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
        itemHolder.badgeView.setBadgeTextColor(context.themeManager.getBadgeTextColor());

        return itemHolder;
    }

    /**
     * Header rows have no views to fill, and onBindViewHolder leaves them untouched.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badgeView;
        public MaterialCardView cardView;

        public ItemViewHolder(View v) {
            super(v);
            rootLayout = (RelativeLayout) v.findViewById(R.id.home_item_root);
            cardView = (MaterialCardView) v.findViewById(R.id.card_view);
            titleView = (TextView) v.findViewById(R.id.home_item_title);
            subtitleView = (TextView) v.findViewById(R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) v.findViewById(R.id.home_item_thumb);
            thumbWrap = (LinearLayout) v.findViewById(R.id.home_item_thumb_wrap);

            // The badge is a separate QBadgeView bound to thumbWrap, so it is positioned on the
            // thumbnail area rather than in the row layout itself.
            badgeView = new QBadgeView(v.getContext())
                    .setBadgePadding(0f, true)
                    .setBadgeTextSize(17f, true)
                    .setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0f, 0f, true)
                    .bindTarget(thumbWrap);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.group_title);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchView;

        public SearchViewHolder(View v) {
            super(v);
            searchView = (ClearableEditText) v.findViewById(R.id.search_edittext);
        }
    }
}
