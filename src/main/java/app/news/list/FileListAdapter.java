/*
 * Binds a list of local files to RecyclerView rows, each showing the name, last-modified date, a
 * human-readable size and a thumbnail chosen by MIME type. The caller owns the file list.
 * removeFile changes that same list and notifies the adapter. A listener set through
 * setClickListener receives the bound position when a row's type icon is tapped.
 * onCreateViewHolder inflates the configured layout into a FileViewHolder, and onBindViewHolder
 * fills it on every bind, taking the title and footer colors from the theme in
 * context.themeManager.
 */
package app.news.list;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.util.DateFormatter;
import app.core.util.ErrorLogger;
import app.core.util.DimensionUtils;
import app.news.util.MimeTypes;

import com.appyet.context.ApplicationContext;
import com.business.news.financial_news.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;

    public List<File> files;
    public int itemLayout;

    /**
     * Optional; while it is null, taps on a row's type icon do nothing.
     */
    public OnItemClickListener clickListener;

    public ResizeOptions imageSize;

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public FileListAdapter(ApplicationContext context, List<File> files, int itemLayout) {
        this.context = context;
        this.files = files;
        this.itemLayout = itemLayout;

        final int imageLength = DimensionUtils.dpToPx(context, 150f);
        this.imageSize = new ResizeOptions(imageLength, imageLength);
    }

    /**
     * Returns null only when the list itself is null; a position outside the list throws from
     * List.get.
     */
    public File getItem(int position) {
        if (files != null) {
            return files.get(position);
        } else {
            return null;
        }
    }

    /**
     * Removes the first element equal to file, compared by File.equals on the path, and does
     * nothing when the list or file is null or the file is absent. The notifyItemRangeChanged call
     * rebinds the rows that moved up. Each row's click listener captured its position at bind
     * time, so without the rebind a tap on a shifted row would report its old, one-higher
     * position.
     */
    public void removeFile(File file) {
        if (this.files != null && file != null) {
            int position = this.files.indexOf(file);
            if (position >= 0) {
                this.files.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, this.files.size());
            }
        }
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder fileHolder = (FileViewHolder) holder;
        try {
            // Click
            fileHolder.typeIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // position is the value captured when this row was bound, not the holder's
                        // current adapter position.
                        clickListener.onItemClick(position, v);
                    }
                }
            });

            File file = getItem(position);

            // Colors are reapplied on every bind so that a recycled row follows the current theme
            // instead of its previous one.
            if (context.themeManager.isDarkTheme()) {
                fileHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                fileHolder.dateView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                fileHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                fileHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                fileHolder.dateView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                fileHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            // Get title
            String filename = "";
            if (file != null) filename = file.getName();
            fileHolder.titleView.setText(filename);

            // Get Modified Date
            String modifiedDate = DateFormatter.format(this.context, new Date(file.lastModified()), null);
            fileHolder.dateView.setText(modifiedDate);

            // Get Size
            String size = "";
            // Thresholds use a strict greater-than, with at most one decimal and no trailing zero
            // from "#.#". For example, 1,572,864 bytes gives 1.5 with the megabyte label, 2048
            // gives 2 with the kilobyte label, and exactly 1024 stays 1024 with the bytes label.
            DecimalFormat df = new DecimalFormat("#.#");
            if (file.length() > 1024 * 1024) {
                size = String.format("%s", df.format(((double) file.length()) / (1024 * 1024))) + " " + context.getResources().getString(R.string.megabyte_short);
            } else if (file.length() > 1024) {
                size = String.format("%s", df.format(((double) file.length()) / 1024)) + " " + context.getResources().getString(R.string.kilobyte_short);
            } else {
                size = String.format("%s", df.format((double) file.length())) + " " + context.getResources().getString(R.string.bytes);
            }
            fileHolder.sizeView.setText(size);

            // Get Thumbnail - Supports images and videos
            String mimeType = MimeTypes.getMimeType(file.getPath());
            // A recycled row may still carry the tint set below for an unrecognised type.
            fileHolder.thumbnailView.clearColorFilter();

            // Matching is by substring of the MIME type. Audio types get a fixed icon, and image
            // and video files are loaded by Fresco from a file Uri. Any other type, or a null
            // result, gets the generic file icon with a semi-opaque color filter.
            if (mimeType != null) {
                if (mimeType.contains("audio")) {
                    fileHolder.thumbnailView.setImageResource(R.drawable.ic_audio);
                } else if (mimeType.contains("image") || mimeType.contains("video")) {
                    // With local thumbnail previews and progressive rendering both off, only the
                    // final decoded image is shown, with no earlier preview stage.
                    final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file)).setLocalThumbnailPreviewsEnabled(false).setProgressiveRenderingEnabled(false).build();

                    // Passing the holder's current controller lets Fresco reuse it for this
                    // recycled view instead of building new state.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(fileHolder.thumbnailView.getController())
                            .setImageRequest(imageRequest)
                            .setAutoPlayAnimations(false)
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                                }

                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                    super.onFinalImageSet(id, imageInfo, anim);
                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {

                                }
                            })
                            .build();
                    fileHolder.thumbnailView.setController(controller);
                } else {
                    fileHolder.thumbnailView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    fileHolder.thumbnailView.setColorFilter(Color.argb(200, 60, 178, 239));
                }
            } else {
                fileHolder.thumbnailView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                fileHolder.thumbnailView.setColorFilter(Color.argb(200, 60, 178, 239));
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so that the layout parameters are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        FileViewHolder holder = new FileViewHolder(v);

        return holder;
    }

    /**
     * Looks up the row's views once, at creation. If a view of another class sits under one of
     * these ids in itemLayout, its cast throws here.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView sizeView;
        public SimpleDraweeView thumbnailView;
        public ImageView typeIconView;

        public FileViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            dateView = (TextView) v.findViewById(R.id.modified);
            sizeView = (TextView) v.findViewById(R.id.size);
            thumbnailView = (SimpleDraweeView) v.findViewById(R.id.icon);
            // typeIconView is the only view that receives the click listener set in
            // onBindViewHolder.
            typeIconView = (ImageView) v.findViewById(R.id.context);
        }
    }
}
