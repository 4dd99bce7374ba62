/*
 * Feeds a RecyclerView with home entries whose group string chooses one of four row kinds: a
 * header, a group title, a search box, or a card with a title, a badge and a thumbnail.
 * getItemViewType turns the markers "_HEADER", "_GROUP" and "_SEARCH" into view types 0, 2 and 3,
 * and anything else into 1. onCreateViewHolder and onBindViewHolder repeat that same mapping, so
 * the three methods must change together. Card rows show a subtitle badge, a selected state and a
 * fallback chain of thumbnail URLs. The items list is shared by reference with the caller, who can
 * read it with getItems, rebind one row with refreshItem or replace every entry with updateItems.
 */
package app.news.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.business.news.financial_news.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.core.util.ErrorLogger;
import app.ui.HomeContent2;
import app.core.util.DimensionUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the theme manager, resources, layout direction and system services used while
     * binding.
     */
    public ApplicationContext context;
    public List<HomeContent2.HomeEntry> items;
    public int itemLayoutId;
    /**
     * Square decode target for thumbnail requests, made from 150 passed through
     * DimensionUtils.dpToPx.
     */
    public ResizeOptions thumbSize;
    public HomeContent2 content;
    /**
     * Title size in dp units, applied on every card bind.
     */
    public int textSize;

    public HomeListAdapter(ApplicationContext context, HomeContent2 content, List<HomeContent2.HomeEntry> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.content = content;
        int thumbWidth = DimensionUtils.dpToPx(context, 150);
        this.thumbSize = new ResizeOptions(thumbWidth, thumbWidth);
        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // The int compound assignment truncates, so on tablets 13 × 1.2 = 15.6 gives 15.
            textSize *= 1.2f;
        }
    }

    public HomeContent2.HomeEntry getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live backing list rather than a copy, so changes made through it reach
     * RecyclerView only if the caller also sends notifications.
     */
    public List<HomeContent2.HomeEntry> getItems() {
        return items;
    }

    /**
     * Finds the entry by equals and requests a rebind with the entry as payload. Only the
     * two-argument onBindViewHolder is overridden, so the default payload overload runs a full
     * bind. A null list, a null item or a missing entry does nothing.
     */
    public void refreshItem(HomeContent2.HomeEntry item) {
        if (items == null || item == null) return;
        int pos = items.indexOf(item);
        if (pos >= 0) {
            notifyItemChanged(pos, item);
        }
    }

    public void updateItems(List<HomeContent2.HomeEntry> newItems) {
        // The diff is dispatched against the old contents first. The same list object is then
        // cleared and refilled with the new entries.
        DiffUtil.calculateDiff(new HomeDiffCallback(newItems, items)).dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        HomeContent2.HomeEntry item = items.get(position);
        // A null group falls through to type 1, an ordinary card. These string checks must match
        // the ones in onBindViewHolder so that each row is cast to the holder class created for
        // its type.
        if (item.group != null && item.group.equals("_HEADER")) {
            return 0;
        } else if (item.group != null && item.group.equals("_GROUP")) {
            return 2;
        } else if (item.group != null && item.group.equals("_SEARCH")) {
            return 3;
        } else {
            return 1;
        }
    }

    /* ---------------- Holders ---------------- */

    public static class HomeHeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps no view references, because header rows are never filled in.
         */
        public HomeHeaderHolder(View v) { super(v); }
    }
    /**
     * Holds the search field, whose listeners are attached on each bind.
     */
    public static class HomeSearchHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchEditText;
        public HomeSearchHolder(View v) {
            super(v);
            searchEditText = v.findViewById(R.id.search_edittext);
        }
    }
    /**
     * Holds the group title text; the tag strip is tinted once in onCreateViewHolder.
     */
    public static class HomeGroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public HomeGroupHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.group_title);
        }
    }
    /**
     * Caches the card's child views, including rootView, whose background shows the selected
     * state.
     */
    public static class HomeItemHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public RelativeLayout rootView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public HomeItemHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            rootView = v.findViewById(R.id.home_item_root);
            titleView = v.findViewById(R.id.home_item_title);
            subtitleView = v.findViewById(R.id.home_item_subtitle);
            thumbView = v.findViewById(R.id.home_item_thumb);
            thumbWrap = (LinearLayout) v.findViewById(R.id.home_item_thumb_wrap);

            // The true flags give the padding of 0 and the text size of 17 in dp. The explore
            // colours set here and just below are then replaced by the theme badge colours that
            // onCreateViewHolder applies right after construction.
            badge = new QBadgeView(v.getContext())
                    .setBadgePadding(0f, true)
                    .setBadgeTextSize(17f, true)
                    .setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0f, 0f, true)
                    .bindTarget(thumbWrap);

            badge.setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }

    /* ---------------- Binding ---------------- */

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeContent2.HomeEntry item = items.get(position);
        // Header rows get no binding.
        if (item.group != null && item.group.equals("_HEADER")) {
            // Header nothing
        } else if (item.group != null && item.group.equals("_GROUP")) {
            HomeGroupHolder vh = (HomeGroupHolder) holder;
            vh.titleView.setText(item.title);
        } else if (item.group != null && item.group.equals("_SEARCH")) {
            HomeSearchHolder vh = (HomeSearchHolder) holder;
            // The clear icon goes on the left in right-to-left layouts and on the right otherwise.
            if (context.isRtl()) {
                vh.searchEditText.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                vh.searchEditText.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            // Both listeners are set again on each bind and replace the ones on the recycled
            // holder, so they always refer to this holder's field.
            vh.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the search action is consumed: it hides the soft keyboard and returns
                    // true. Other actions return false, so the field's default handling still
                    // runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm =
                                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(vh.searchEditText.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });
            // Clearing the text triggers no further action.
            vh.searchEditText.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() { }
            });
        } else {
            HomeItemHolder vh = (HomeItemHolder) holder;

            vh.titleView.setText(item.title);
            // Colour, size and typeface are set on each bind because holders are recycled.
            if (context.themeManager.isDarkTheme()) {
                vh.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                vh.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
            vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                vh.titleView.setTypeface(null, Typeface.BOLD);
            }

            // The subtitle shows as the badge. A selected row's badge shows "√" in its place; an
            // unselected row without a subtitle gets an empty badge.
            String subtitle = item.subtitle;
            if (subtitle == null) {
                vh.badge.hide(false);
            } else {
                vh.badge.setBadgeText(subtitle);
            }

            // The check mark replaces any subtitle text set just above. The row background is set
            // in both branches so that a recycled holder does not keep another row's selection
            // colour.
            if (item.selected) {
                vh.badge.setBadgeText("√");
                vh.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                if (subtitle == null) {
                    vh.badge.setBadgeText("");
                }
                vh.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            List<ImageRequest> requestList = new ArrayList<>();
            // A URL that throws while it is parsed or built is logged and skipped, so one bad URL
            // does not stop the others from loading.
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                for (String imageUrl : item.imageUrls) {
                    try {
                        Uri uri = Uri.parse(imageUrl);
                        requestList.add(ImageRequestBuilder.newBuilderWithSource(uri)
                                .setProgressiveRenderingEnabled(false)
                                .setResizeOptions(thumbSize)
                                .build());
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);
            // When no request could be built, the thumbnail view is hidden, so a recycled row does
            // not show the image of the row it last bound.
            if (requests.length > 0) {
                // Fresco tries the requests in list order and shows the first one that loads.
                // Passing the old controller lets it be reused.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(requests, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(vh.thumbView.getController()).build();
                vh.thumbView.setController(controller);
                vh.thumbView.setVisibility(View.VISIBLE);
            } else {
                vh.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 0 always uses the tab-bar header layout in this adapter.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.home_list_header_footer, viewGroup, false);
            return new HomeHeaderHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.explore_home_list_group, viewGroup, false);
            // The group's tag strip is tinted with the theme's primary colour once, when the
            // holder is created.
            itemView.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return new HomeGroupHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.explore_home_list_search, viewGroup, false);
            return new HomeSearchHolder(itemView);
        } else {
            // Type 1, and any type not matched above, inflates the caller's item layout.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(itemLayoutId, viewGroup, false);
            HomeItemHolder vh = new HomeItemHolder(itemView);
            // These theme colours override the explore badge colours that the holder constructor
            // set.
            vh.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            vh.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return vh;
        }
    }
}
