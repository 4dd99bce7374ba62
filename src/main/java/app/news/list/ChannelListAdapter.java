/*
 * Feeds a RecyclerView with channel rows, where each entry's header flag chooses between a header
 * row and a card row with a title, a badge and a thumbnail. The constructor sets the thumbnail
 * decode size and the title text size once. onCreateViewHolder styles each card holder's badge
 * colours and thumbnail rounding from the theme and settings, and onBindViewHolder fills in the
 * text, the badge and a Fresco controller on every bind. The items list is held by reference from
 * the caller, and removeItem and updateItems change it in place and send the matching change
 * notifications.
 */
package app.news.list;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.business.news.financial_news.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.core.util.ErrorLogger;
import app.ui.ChannelContent;
import app.core.util.DimensionUtils;
import app.util.ThumbnailCache;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the theme manager, settings and resources read while rows are created and bound.
     */
    public ApplicationContext context;
    /**
     * Backing list stored by reference, so the caller's own list is the one that removeItem and
     * updateItems mutate.
     */
    public List<ChannelContent.ChannelEntry> items;
    public int itemLayoutId;
    /**
     * Decode target passed to every thumbnail request, so Fresco downsamples images to a square of
     * about the thumbnail width instead of holding full-size bitmaps.
     */
    public ResizeOptions thumbSize;
    /**
     * Title size in dp units, applied with COMPLEX_UNIT_DIP on each bind.
     */
    public int textSize;
    /**
     * Chooses which of the two header layouts onCreateViewHolder inflates.
     */
    public boolean showTabBar;

    public ChannelListAdapter(ApplicationContext context, List<ChannelContent.ChannelEntry> items, int itemLayoutId, boolean showTabBar) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.showTabBar = showTabBar;
        // The square edge is 144 passed through DimensionUtils.dpToPx and is used as both the
        // width and the height of the resize target.
        int thumbWidth = DimensionUtils.dpToPx(context, 144);
        this.thumbSize = new ResizeOptions(thumbWidth, thumbWidth);
        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // The compound assignment on an int narrows the result back to int, so on tablets 13 ×
            // 1.2 = 15.6 becomes 15.
            textSize *= 1.2f;
        }
    }

    /**
     * There is no bounds check, so an out-of-range position throws just as List.get does.
     */
    public ChannelContent.ChannelEntry getItem(int position) {
        return items.get(position);
    }

    /**
     * Removes the first entry that is equal by equals and notifies RecyclerView. A null list, a
     * null item or an entry that is not present does nothing.
     */
    public void removeItem(ChannelContent.ChannelEntry item) {
        if (items == null || item == null) return;
        int pos = items.indexOf(item);
        if (pos >= 0) {
            items.remove(pos);
            notifyItemRemoved(pos);
            // Rebinds the rows that moved up into the gap left by the removal.
            notifyItemRangeChanged(pos, items.size());
        }
    }

    public void updateItems(List<ChannelContent.ChannelEntry> newItems) {
        // The diff is computed and dispatched against the current contents before they are
        // replaced. The same list object is then cleared and refilled, so callers that hold it see
        // the new entries.
        DiffUtil.calculateDiff(new ChannelDiffCallback(newItems, items)).dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // First and last rows without an id get fixed negative ids
        if (position == 0 && items.get(position).id == null) {
            // Example: a one-row list whose id is null matches this first branch, so it gets -1
            // rather than -2.
            return -1;
        } else if (position == items.size() -1 && items.get(position).id == null) {
            return -2;
        }
        // Every other row returns the entry's own id.
        return items.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        // Header entries use view type 0 and all other entries use type 1. onCreateViewHolder maps
        // these codes back to holder classes.
        if (items.get(position).header) {
            return 0;
        } else {
            return 1;
        }
    }

    /* ---------------- Holders ---------------- */

    public static class ChannelHeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps no view references, because onBindViewHolder does nothing for header rows.
         */
        public ChannelHeaderHolder(View v) { super(v); }
    }
    /**
     * Caches the card's child views so that binding avoids repeated findViewById lookups. The
     * badge is created once per holder.
     */
    public static class ChannelItemHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ChannelItemHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            titleView = v.findViewById(R.id.home_item_title);
            subtitleView = v.findViewById(R.id.home_item_subtitle);
            thumbView = v.findViewById(R.id.home_item_thumb);
            thumbWrap = v.findViewById(R.id.home_item_thumb_wrap);

            // The badge is attached to thumbWrap, so it is drawn over the thumbnail's container.
            // Its colours are set afterwards in onCreateViewHolder from the theme.
            badge = new QBadgeView(v.getContext())
                    .setShowShadow(false)
                    .setGravityOffset(0f, 0f, true)
                    .bindTarget(thumbWrap);
        }
    }

    /* ---------------- Binding ---------------- */

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChannelContent.ChannelEntry item = items.get(position);
        // Header rows need no binding. Only item rows are cast to ChannelItemHolder, which matches
        // the holder created for view type 1.
        if (item.header) {
            // header nothing
        } else {
            ChannelItemHolder vh = (ChannelItemHolder) holder;
            vh.titleView.setText(item.title);
            // Colour, size and typeface are set on every bind because holders are recycled between
            // rows.
            if (context.themeManager.isDarkTheme()) {
                vh.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                vh.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
            vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                vh.titleView.setTypeface(null, Typeface.BOLD);
            }

            String subtitle = item.subtitle;
            // A null subtitle hides the badge without animation. Otherwise the subtitle becomes
            // the badge text.
            if (subtitle == null) {
                vh.badge.hide(false);
            } else {
                vh.badge.setBadgeText(subtitle);
            }

            List<ImageRequest> requestList = new ArrayList<ImageRequest>();
            List<ImageRequest> thumbList = new ArrayList<ImageRequest>();
            if (!item.header) {
                // Each URL becomes one request. A URL that throws while it is parsed or built is
                // logged and skipped, so the remaining URLs can still load.
                if (item.imageUrls != null && item.imageUrls.size() > 0) {
                    for (String imageUrl : item.imageUrls) {
                        try {
                            Uri uri = Uri.parse(imageUrl);
                            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setProgressiveRenderingEnabled(false)
                                    .setResizeOptions(thumbSize)
                                    .build();
                            requestList.add(request);

                            if (ThumbnailCache.contains(uri)) {
                                thumbList.add(request);
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }
                ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);

                if (requests.length > 0) {
                    // With the cache-only-first flag false, Fresco tries the requests in list
                    // order and shows the first one that loads, so the order of imageUrls is the
                    // fallback order. Passing the old controller lets Fresco reuse it.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setFirstAvailableImageRequests(requests, false)
                            .setAutoPlayAnimations(false)
                            .setOldController(vh.thumbView.getController())
                            .build();
                    vh.thumbView.setController(controller);
                    vh.thumbView.setVisibility(View.VISIBLE);
                } else {
                    // With no usable URL the thumbnail is hidden, so a recycled holder does not
                    // keep showing the previous row's image.
                    vh.thumbView.setVisibility(View.GONE);
                }
            } else {
                ChannelItemHolder vh2 = (ChannelItemHolder) holder;
                vh2.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View type 0 is the header, and showTabBar picks between the two header layouts.
        if (viewType == 0) {
            if (showTabBar) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_list_header_footer, viewGroup, false);
                return new ChannelHeaderHolder(v);
            } else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_list_header_footer_notabbar, viewGroup, false);
                return new ChannelHeaderHolder(v);
            }
        } else {
            // Every other type inflates the item layout supplied by the caller.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutId, viewGroup, false);
            ChannelItemHolder vh = new ChannelItemHolder(v);
            // Badge colours come from the theme once per holder, not once per bind.
            vh.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            vh.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

            // Setting an overlay colour makes Fresco paint the rounded-off corners with a solid
            // colour, which is chosen to match the dark or light background.
            RoundingParams thumbHierarchy = RoundingParams.fromCornersRadius(0f);
            // A thumbnail shape setting of 1 gives a circle. Any other value gives corners rounded
            // by 10 passed through DimensionUtils.dpToPx.
            if (context.settings.getThumbnailShape() == 1) {
                thumbHierarchy.setRoundAsCircle(true);
            } else {
                thumbHierarchy.setCornersRadius((float) DimensionUtils.dpToPx(context, 10f));
            }
            if (context.themeManager.isDarkTheme()) {
                thumbHierarchy.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
            } else {
                thumbHierarchy.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
            }
            vh.thumbView.getHierarchy().setRoundingParams(thumbHierarchy);
            return vh;
        }
    }
}
