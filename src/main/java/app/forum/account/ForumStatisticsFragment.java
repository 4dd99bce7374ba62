/*
 * Shows one forum module's statistics as a list card, loading them off the main thread and
 * swapping between the card, an empty message and a progress bar. onCreate stores the application
 * context, which onActivityCreated then uses to look up the module from the fragment arguments,
 * hide both result views and start a LoadStatisticsTask. The task shows the progress bar, syncs
 * the module if it has no forum data, fetches the statistics, and turns each non-null count into a
 * row of a StatisticsCard. A refresh menu item or an activity result with request code 111 starts
 * the task again, and every attached run ends by fading out the progress bar.
 */
package app.forum.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.business.news.financial_news.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.core.common.AsyncLoader;
import app.core.common.IconTintHelper;
import app.core.data.forum.ForumModule;
import app.core.model.StatisticItem;
import app.core.model.forum.ForumStatistics;
import app.core.service.result.ServiceResult;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Depends on the lifecycle order onCreate, onCreateView, onActivityCreated, because app is
 * assigned in onCreate and read by the later two.
 */
public class ForumStatisticsFragment extends Fragment {

    /**
     * Holds the most recent loader so the refresh item can check its status before starting
     * another one.
     */
    public LoadStatisticsTask loadTask;
    /**
     * Assigned in onCreate; the theme, forum manager and toasts all reach through it.
     */
    public ApplicationContext app;
    /**
     * Shown when a load fails or yields no rows, and hidden whenever the card is shown.
     */
    public TextView emptyView;
    public CardViewNative statsCard;

    /**
     * Read from the "ARG_MODULE_ID" argument; Bundle.getLong gives 0 if the key is absent.
     */
    public long moduleId;
    /**
     * The background task checks this object's forumData to decide whether a sync is needed first.
     */
    public ForumModule module;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must return a bundle, since getLong is called on it directly.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.module = this.app.forumManager.getModule(this.moduleId);

        // Both views are found through the activity and start hidden, so only the progress bar is
        // visible until the first load finishes.
        this.statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        this.statsCard.setVisibility(View.GONE);
        this.emptyView = (TextView) getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        this.loadTask = new LoadStatisticsTask();
        this.loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 111 reloads regardless of resultCode, and replaces loadTask
        // without checking whether a load is still running.
        if (requestCode == 111) {
            this.loadTask = new LoadStatisticsTask();
            this.loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked and the refresh item would not
        // appear.
        setHasOptionsMenu(true);

        this.app = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            // Tint the refresh icon according to the action bar background color
            final MenuItem refresh = menu.findItem(R.id.menu_refresh);
            // Both branches set the same icon and differ only in tint: a contrast state of -1 gets
            // white, any other value gets grey600; a failure here is logged and the inflated menu
            // is kept.
            if (ColorUtils.getContrastState(app.themeManager.getTheme().ActionBarBgColor) == -1) {
                refresh.setIcon(R.drawable.refresh);
                IconTintHelper.tint(app, refresh, R.color.white);
            } else {
                refresh.setIcon(R.drawable.refresh);
                IconTintHelper.tint(app, refresh, R.color.grey600);
            }
        } catch (Exception ex2) {
            ErrorLogger.log(ex2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is picked by theme and inflated without a parent, so layout params come only
        // from the layout itself.
        View v = null;
        if (app.themeManager.isDarkTheme()) {
            v = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            v = inflater.inflate(R.layout.forum_statistics_light, null);
        }
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // A new load starts only when none exists or the previous one has finished, so
            // repeated taps do not run loads in parallel.
            if (loadTask == null || loadTask.getStatus() == AsyncLoader.TaskStatus.FINISHED) {
                loadTask = new LoadStatisticsTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the fragment's menu items visible again each time it resumes.
        setMenuVisibility(true);
    }

    public final void fadeOutProgress() {
        try {
            // Skipped when the fragment has no view, for example after it was destroyed during a
            // load.
            if (getView() != null) {
                final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                // The animation by itself leaves the bar's visibility unchanged, so the listener
                // sets it to GONE when the fade ends.
                anim.setAnimationListener(new ProgressFadeListener(progressBar));
                progressBar.startAnimation(anim);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void makeProgressVisible() {
        try {
            // Any failure, such as a missing view, is logged and the bar stays as it was.
            final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Runs three steps in order: onPreExecute shows progress, doInBackground fetches,
     * onPostExecute updates the views.
     */
    public class LoadStatisticsTask extends AsyncLoader<Void, Void, ServiceResult<ForumStatistics>> {
        @Override
        public void onPreExecute() {
            makeProgressVisible();
        }

        @Override
        public ServiceResult<ForumStatistics> doInBackground(Void... params) {
            try {
                // Load the module first when its data is missing
                if (module.forumData == null) {
                    // The sync runs before getStatistics so the statistics request has module data
                    // to work from.
                    app.forumManager.syncModule(moduleId);
                }

                return app.forumManager.getStatistics(moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // Reached only after an exception; onPostExecute treats null as a failure and shows
            // the empty view without a toast.
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(ServiceResult<ForumStatistics> result) {
            // The fragment may have been detached while loading; getString and getActivity below
            // need it attached.
            if (!isAdded()) {
                return;
            }

            if (result != null && result.success && result.data != null) {
                // set stats
                DecimalFormat format = new DecimalFormat();
                List<StatisticItem> items = new ArrayList<StatisticItem>();
                // Rows are added in a fixed order (threads, posts, members, active members, total
                // online, guests online), and each null count is skipped, giving zero to six rows.
                if (result.data.threads != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_threads);
                    item.value = format.format(result.data.threads);
                    items.add(item);
                }
                if (result.data.posts != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_posts);
                    item.value = format.format(result.data.posts);
                    items.add(item);
                }
                if (result.data.members != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_members);
                    item.value = format.format(result.data.members);
                    items.add(item);
                }
                if (result.data.activeMembers != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.active_members);
                    item.value = format.format(result.data.activeMembers);
                    items.add(item);
                }
                if (result.data.totalOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_online);
                    item.value = format.format(result.data.totalOnline);
                    items.add(item);
                }
                if (result.data.guestOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.guest_online);
                    item.value = format.format(result.data.guestOnline);
                    items.add(item);
                }
                // A successful result whose counts are all null still ends in the empty view.
                if (items.size() > 0) {
                    StatisticsCard card = new StatisticsCard(app);
                    card.setItems(items);
                    // The first load attaches the card; later loads replace it so the old rows do
                    // not remain.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(card);
                    } else {
                        statsCard.replaceCard(card);
                    }
                    statsCard.setVisibility(View.VISIBLE);

                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);

                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                statsCard.setVisibility(View.GONE);

                emptyView.setVisibility(View.VISIBLE);

                // The server message is toasted only when it is non-empty; the empty view is shown
                // either way.
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }

            // Runs for every outcome once the fragment is attached, so the progress bar never
            // stays visible after a load.
            fadeOutProgress();
        }
    }

    public class ProgressFadeListener implements Animation.AnimationListener {
        /**
         * The bar captured when the fade starts, hidden when it ends.
         */
        public ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /********************************** Card **********************************/

    public class StatisticsCard extends CardWithList {
        /**
         * Must be set through setItems before the card builds its rows, because initChildren
         * iterates it without a null check.
         */
        public List<StatisticItem> items;
        public List<ListObject> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        public CardHeader initCardHeader() {
            // The title comes from the fragment's resources, so this needs the fragment to be
            // attached.
            HeaderCard mHeader = new HeaderCard(getContext());
            mHeader.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
            return mHeader;
        }

        @Override
        public int getChildLayoutId() {
            // Row layout follows the theme, matching the dark or light fragment layout.
            if (app.themeManager.isDarkTheme()) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        @Override
        public List<ListObject> initChildren() {
            // Rows are rebuilt from items on every call; every row gets the same icon.
            rows = new ArrayList<ListObject>();

            for (StatisticItem item : items) {
                StatisticRow row = new StatisticRow(this);

                row.label = item.label;
                row.value = item.value;
                row.icon = R.drawable.label_variant_outline;

                rows.add(row);
            }

            return rows;
        }

        @Override
        public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticRow row = (StatisticRow) object;
            label.setText(row.label);
            // Values over 20 characters are cut to their first 19 plus "...", e.g. a 25-character
            // value shows as 22 characters; a value of exactly 20 is shown whole.
            if (row.value.length() > 20) {
                value.setText(row.value.substring(0, 19) + "...");
            } else {
                value.setText(row.value);
            }
            icon.setImageResource(row.icon);
            // Tinting the icon with the value's text color keeps it matching whichever theme
            // layout was inflated.
            icon.setColorFilter(value.getCurrentTextColor());

            return convertView;
        }

        public void setItems(List<StatisticItem> items) {
            this.items = items;
            // Called after items is assigned so that the rows built during init() come from this
            // list.
            init();
        }

        @Override
        public void initCard() {
        }

        public class StatisticRow extends DefaultListObject {
            public String label;
            public String value;
            public int icon;

            public StatisticRow(Card parent) {
                super(parent);
                // Every row gets its click handler at construction, so the full value can be read
                // in a toast even when the row shows it truncated.
                bindClickListener();
            }

            public final void bindClickListener() {
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView linearListView, View view, int position, ListObject object) {
                        StatisticRow row = (StatisticRow) object;
                        // Uses the application context, so the toast does not depend on the
                        // fragment's activity.
                        Toast.makeText(app, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        public class HeaderCard extends CardHeader {
            public String headerImageUrl;

            public HeaderCard(Context context) {
                // The header uses a custom layout that has an icon view and a title view.
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                // Each view lookup is null-checked, so a layout without the icon or the title only
                // skips that part.
                if (view != null) {
                    final SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // headerImageUrl is the icon's image URI, and an empty one hides the icon.
                        // If parsing or loading fails, the error is logged and the icon keeps its
                        // previous image.
                        if (TextUtils.isEmpty(headerImageUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                final Uri imageUri = Uri.parse(headerImageUrl);
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(ico.getController()).build());
                            } catch (Exception ex2) {
                                ErrorLogger.log(ex2);
                            }
                        }
                    }
                    final TextView txtHeader = (TextView) view.findViewById(R.id.card_header_title);
                    if (txtHeader != null) {
                        // header title inherited from the card header, set through setTitle()
                        txtHeader.setText(mTitle);
                        // The title color follows the theme, like the rest of the fragment.
                        if (app.themeManager.isDarkTheme()) {
                            txtHeader.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            txtHeader.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }
}
