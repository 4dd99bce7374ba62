/*
 * Feeds a RecyclerView with local media entries, using each entry's type value directly as the
 * view type: 0 gives a group title row and any other value gives a file row with a name, a
 * duration and an image. For file rows, onBindViewHolder builds an ordered list of image requests
 * for one Fresco controller: the media file itself, then the entry's thumbnailUrl when it is
 * non-empty, then the address that context.getArtworkUrl returns for the entry name. When an image
 * loads, the file URI is recorded in ThumbnailCache if it is not already there.
 */
package app.news.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.business.news.financial_news.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.common.TimeFormatter;
import app.util.ThumbnailCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the theme manager, resources and artwork URL lookup used on each bind.
     */
    public final ApplicationContext context;
    public List<MediaStoreItem> items;
    public final int itemLayoutId;
    /**
     * A fixed 200 × 200 decode target for every request, not converted through
     * DimensionUtils.dpToPx as in the other adapters.
     */
    public final ResizeOptions thumbSize;

    public MediaListAdapter(ApplicationContext context, List<MediaStoreItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.thumbSize = new ResizeOptions(200, 200);
    }

    public MediaStoreItem getItem(int position) {
        // Returns null when there is no list. Otherwise a bad position throws, as List.get does.
        if (items == null) return null;
        return items.get(position);
    }

    /* ---------------- Holders ---------------- */

    public static class MediaGroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public MediaGroupHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Caches the name, image and duration views of a file row.
     */
    public static class MediaFileHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public SimpleDraweeView imageView;
        public TextView durationView;

        public MediaFileHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.media_file_name);
            imageView = (SimpleDraweeView) v.findViewById(R.id.media_file_image);
            durationView = (TextView) v.findViewById(R.id.media_folder_duration);
        }
    }

    /* ---------------- Binding ---------------- */

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type comes from the entry, so it matches the holder class that
        // onCreateViewHolder created for this row.
        if (getItemViewType(position) == 0) {
            MediaGroupHolder vh = (MediaGroupHolder) holder;
            vh.titleView.setText(items.get(position).name);
        } else {
            MediaFileHolder vh = (MediaFileHolder) holder;

            MediaStoreItem item = items.get(position);
            // A null entry hides the name and the duration rather than leaving values from a
            // recycled holder visible.
            if (item != null) {
                vh.nameView.setText(item.name);
                vh.nameView.setVisibility(View.VISIBLE);

                vh.durationView.setText(TimeFormatter.formatDuration(item.duration));
                vh.durationView.setVisibility(View.VISIBLE);
            } else {
                vh.nameView.setVisibility(View.GONE);
                vh.durationView.setVisibility(View.GONE);
            }

            if (vh.nameView != null) {
                // Text colours are reapplied on each bind to follow the current theme on recycled
                // holders.
                if (context.themeManager.isDarkTheme()) {
                    vh.nameView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    vh.durationView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    vh.nameView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    vh.durationView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }

            List<ImageRequest> requestList = new ArrayList<>();
            // The file's own path is the first request, so a decodable local file takes priority
            // over the two fallbacks.
            Uri fileUri = Uri.fromFile(new File(items.get(position).path));
            requestList.add(ImageRequestBuilder.newBuilderWithSource(fileUri)
                    .setResizeOptions(thumbSize)
                    .build());
            // The thumbnail URL is added only when it is non-empty, so the list holds either two
            // or three requests.
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                requestList.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                        .setResizeOptions(thumbSize)
                        .build());
            }
            requestList.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(context.getArtworkUrl(item.name)))
                    .setResizeOptions(thumbSize)
                    .build());
            ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);

            // Requests are tried in order, and the first one that loads is shown.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requests, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(vh.imageView.getController())
                    .setImageOriginListener(new ImageOriginListener() {
                        @Override
                        public void onImageLoaded(String id, int index, boolean imageOk, String errorString) {
                            // The callback does not check which request supplied the image. The
                            // cache entry is keyed by the file URI string, and the contains check
                            // stops repeated binds from adding it again.
                            if (!ThumbnailCache.contains(fileUri)) {
                                ThumbnailCache.put(ThumbnailCache.load(fileUri.toString()), fileUri.toString());
                            }
                        }
                    })
                    .build();
            vh.imageView.setController(controller);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the entry's type field directly. Only 0 produces the group header holder; every
        // other value produces a file holder.
        return items.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.media_local_header, viewGroup, false);
            holder = new MediaGroupHolder(view);
            // The header's tag bar is tinted with the primary colour once for each created holder.
            view.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(itemLayoutId, viewGroup, false);
            // Any non-zero type inflates the caller's item layout.
            holder = new MediaFileHolder(view);
        }
        return holder;
    }
}
