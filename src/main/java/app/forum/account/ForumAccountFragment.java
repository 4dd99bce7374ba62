/*
 * Shows one forum module's account actions and forum-wide actions as two cards, and opens other
 * forum screens from their rows, from search and from sign-in and sign-out. onCreate stores the
 * application context, then onActivityCreated reads ARG_MODULE_ID, fetches the ForumModule, hides
 * both cards and starts a LoadAccountTask. That task signs in in the background when needed, then
 * rebuilds AccountCard and ForumCard from the module's sign-in state and capability flags and
 * fades out the progress bar. Both cards, both tasks and the options menu read the same
 * accountData and moduleId fields, so those must be set before any of them runs. Row clicks and
 * search submits start activities that carry the module id as ARG_MODULE_ID.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.business.news.financial_news.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.data.forum.ForumModule;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;
import app.core.common.AsyncLoader;
import app.core.common.IconTintHelper;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for one forum module, found through the ARG_MODULE_ID argument. It implements the
 * SearchView listeners so the action-bar search box reports query and close events straight to it.
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Set in onCreate. Every callback, inner card and task reads it, so none of them may run
     * before onCreate.
     */
    public ApplicationContext appContext;
    /**
     * Read from the fragment arguments in onActivityCreated. Every activity this fragment starts
     * gets it as the ARG_MODULE_ID extra, so they all work on the same module.
     */
    public long moduleId;
    /**
     * Holds the most recent load. The refresh menu item checks its status to avoid starting a
     * second load while one runs, but onActivityCreated and onActivityResult replace it without
     * checking.
     */
    public LoadAccountTask loadTask;
    /**
     * Kept after menu creation so onQueryTextSubmit can collapse the expanded search box.
     */
    public MenuItem searchMenuItem = null;
    /**
     * Assigned only when the search item is made visible in onCreateOptionsMenu, and stays null
     * otherwise.
     */
    public SearchView searchView = null;
    /**
     * Both card views come from the activity's view hierarchy. They stay hidden until the first
     * LoadAccountTask finishes and sets a card into them.
     */
    public CardViewNative accountCard;
    public CardViewNative forumCard;
    /**
     * The module's account and capability state. Cards decide their header and rows from it at
     * build time and do not watch it afterwards, so a change shows only after a new load.
     */
    public ForumModule accountData;

    /**
     * Card of account actions. Its header and rows are fixed when init() runs in
     * LoadAccountTask.onPostExecute, so a change in sign-in state needs a new card.
     */
    public class AccountCard extends CardWithList {

        /**
         * One clickable row. actionKey selects what a click does, and iconRes is shown tinted to
         * the row's text color.
         */
        public class AccountRow extends DefaultListObject {
            public String title;
            public String value;
            public String actionKey;
            public int iconRes;

            public AccountRow(Card card) {
                super(card);
                setupClickListener();
            }

            /**
             * Called from the constructor, so each row gets its own click listener as soon as it
             * is created.
             */
            public final void setupClickListener() {
                setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, ListObject item) {
                        // The cast holds because initChildren adds only AccountRow objects to this
                        // card.
                        AccountRow itemData = (AccountRow) item;
                        // Keys must match the actionKey strings assigned in initChildren(). A key
                        // with no branch does nothing on click.
                        if (itemData.actionKey.equals("MESSAGE")) {
                            // These plain branches start the target activity from the application
                            // context, with the module id as the only extra.
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (itemData.actionKey.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (itemData.actionKey.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (itemData.actionKey.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (itemData.actionKey.equals("PROFILE")) {
                            // Sign-in state is checked again at click time and not only when the
                            // row was built. If the user is no longer signed in, the click does
                            // nothing.
                            if (getAccountData().isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", getAccountData().user.userName);
                                intent.putExtra("ARG_USER_ID", getAccountData().user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (itemData.actionKey.equals("SIGNIN")) {
                            // Sign-in and sign-up are started through the host activity with
                            // request codes 3 and 7, so their results are delivered to that
                            // activity's onActivityResult.
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (itemData.actionKey.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (itemData.actionKey.equals("SIGNOUT")) {
                            // Asks for confirmation first. The negative button has no listener, so
                            // choosing no only dismisses the dialog.
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt))
                                    .setPositiveButton(ForumAccountFragment.this.getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Remove/clear user cookies and credentials
                                                    getAccountData().user = null;
                                                    // Stored user info and cookies for this module are
                                                    // both overwritten with null, after the in-memory
                                                    // user has been cleared.
                                                    appContext.accountService.saveUserInfo(getAccountData(), null);
                                                    appContext.accountService.saveUserCookies(getAccountData(), null);

                                                    // Reload account info
                                                    RefreshTask refreshTask = new RefreshTask();
                                                    // RefreshTask works in the background and rebuilds
                                                    // no cards. The visible update comes from
                                                    // reloadModule on the host, which therefore must be
                                                    // a MainActivity or the cast throws.
                                                    refreshTask.execute();

                                                    ((MainActivity) getActivity()).reloadModule(true, false, moduleId);
                                                }
                                            }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Header that shows the user's avatar and the card title, colored for the current theme.
         */
        public class AccountHeader extends CardHeader {
            public String headerImageUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        try {
                            if (TextUtils.isEmpty(headerImageUrl)) {
                                if (!appContext.settings.isDarkTheme()) {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                                    .build()).setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                                } else {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                                    .build()).setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                                }
                            } else {
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(headerImageUrl))
                                                .build()).setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle holds what initCardHeader passed to setTitle.
                        title.setText(mTitle);

                        if (appContext.settings.isDarkTheme()) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {

                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Filled again on each initChildren call; the card renders this list.
         */
        public List<ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        public int getChildLayoutId() {
            if (appContext.settings.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            AccountHeader header = new AccountHeader(getContext());

            if (getAccountData().isSignedIn() && !TextUtils.isEmpty(getAccountData().user.userName)) {
                header.setTitle(getAccountData().user.userName);
                header.headerImageUrl = getAccountData().user.headerImageUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }
            return header;
        }

        @Override
        public List<ListObject> initChildren() {
            items = new ArrayList<ListObject>();

            if (!getAccountData().isSignedIn()) {
                AccountRow account = new AccountRow(this);
                account.title = getString(R.string.sign_in);
                account.actionKey = "SIGNIN";
                account.iconRes = R.drawable.account_outline;
                items.add(account);
            }
            if (!getAccountData().isSignedIn() && getAccountData().canSignUp()) {
                AccountRow account = new AccountRow(this);
                account.title = getString(R.string.sign_up);
                account.actionKey = "SIGNUP";
                account.iconRes = R.drawable.account_outline;
                items.add(account);
            }
            if (getAccountData().isSignedIn() && getAccountData().canShowMessages()) {
                AccountRow account = new AccountRow(this);
                account.title = getString(R.string.messages);
                account.actionKey = "MESSAGE";
                account.iconRes = R.drawable.message_text_outline;
                items.add(account);
            }
            if (getAccountData().isSignedIn() && getAccountData().canShowConversations()) {
                AccountRow account = new AccountRow(this);
                account.title = getString(R.string.conversations);
                account.actionKey = "CONVERSATION";
                account.iconRes = R.drawable.message_text_outline;
                items.add(account);
            }
            if (getAccountData().isSignedIn()) {
                AccountRow account = new AccountRow(this);
                account.title = getString(R.string.profile);
                account.actionKey = "PROFILE";
                account.iconRes = R.drawable.account_outline;
                items.add(account);
            }
            if (getAccountData().isSignedIn()) {
                AccountRow account = new AccountRow(this);
                account.title = getString(R.string.sign_out);
                account.actionKey = "SIGNOUT";
                account.iconRes = R.drawable.logout_variant;
                items.add(account);
            }

            return items;
        }

        @Override
        public void initCard() {
        }

        @Override
        public View setupChildView(int position, ListObject item, View view, ViewGroup parent) {
            TextView txtTitle = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView ico = (ImageView) view.findViewById(R.id.icon);

            AccountRow itemData = (AccountRow) item;

            txtTitle.setText(itemData.title);
            txtValue.setText(itemData.value);
            ico.setImageResource(itemData.iconRes);
            ico.setColorFilter(txtValue.getCurrentTextColor());

            return view;
        }
    }

    /**
     * Card of forum-wide actions. Its rows depend only on module capabilities, not on sign-in
     * state.
     */
    public class ForumCard extends CardWithList {

        /**
         * Same row shape as AccountRow, with its own click keys.
         */
        public class ForumRow extends DefaultListObject {
            public String title;
            public String value;
            public String actionKey;
            public int iconRes;

            public ForumRow(Card card) {
                super(card);
                setupClickListener();
            }

            public final void setupClickListener() {
                setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, ListObject item) {
                        // The cast holds because initChildren adds only ForumRow objects; a key
                        // without a branch does nothing.
                        ForumRow itemData = (ForumRow) item;

                        if (itemData.actionKey.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (itemData.actionKey.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        public class ForumHeader extends CardHeader {
            public String headerImageUrl;

            public ForumHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        if (TextUtils.isEmpty(headerImageUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(headerImageUrl)).build()).setAutoPlayAnimations(false).setOldController(ico.getController()).build());

                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);

                        if (appContext.settings.isDarkTheme()) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {

                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Rebuilt on each initChildren call.
         */
        public List<ListObject> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        public int getChildLayoutId() {
            if (appContext.settings.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            ForumHeader header = new ForumHeader(getContext());

            header.setTitle(getString(R.string.forum));

            return header;
        }

        @Override
        public List<ListObject> initChildren() {
            items = new ArrayList<ListObject>();

            if (getAccountData().canShowPeople()) {
                ForumRow row = new ForumRow(this);
                row.title = getString(R.string.people);
                row.actionKey = "PEOPLE";
                row.iconRes = R.drawable.account_outline;
                items.add(row);
            }
            if (getAccountData().canShowStatistics()) {
                ForumRow row = new ForumRow(this);
                row.title = getString(R.string.statistics);
                row.actionKey = "STATISTICS";
                row.iconRes = R.drawable.label_variant_outline;
                items.add(row);
            }

            return items;
        }

        @Override
        public void initCard() {
        }

        @Override
        public View setupChildView(int position, ListObject item, View view, ViewGroup parent) {
            TextView txtTitle = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView ico = (ImageView) view.findViewById(R.id.icon);

            ForumRow itemData = (ForumRow) item;

            txtTitle.setText(itemData.title);
            txtValue.setText(itemData.value);
            ico.setImageResource(itemData.iconRes);
            ico.setColorFilter(txtValue.getCurrentTextColor());

            return view;
        }
    }

    /**
     * Loads account state off the main thread. onPreExecute shows the progress bar, doInBackground
     * signs in and loads data, and onPostExecute rebuilds both cards on the main thread.
     */
    public class LoadAccountTask extends AsyncLoader<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            runShowProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                if (getAccountData().userId == null) {
                    appContext.forumService.loadUserId(moduleId);
                }
                if (getAccountData().user == null) {
                    if (!appContext.forumService.isSessionValid()) {
                        String userName = appContext.accountService.getUserName(getAccountData());
                        String password = appContext.accountService.getPassword(getAccountData());

                        appContext.forumService.signIn(userName, password);
                    }

                    appContext.forumService.loadAccountData(moduleId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
            return true;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (!isAdded()) {
                return;
            }

            // Account
            AccountCard account = new AccountCard(appContext);
            // init() builds the header and rows from accountData as it stands now, whichever value
            // doInBackground returned.
            account.init();
            // The first load places a card into the empty view, and later loads replace the
            // existing card.
            if (getAccountCard().getCard() == null) {
                getAccountCard().setCard(account);
            } else {
                getAccountCard().replaceCard(account);
            }
            getAccountCard().setVisibility(View.VISIBLE);

            // Forum
            ForumCard forum = new ForumCard(appContext);
            forum.init();
            if (getForumCard().getCard() == null) {
                getForumCard().setCard(forum);
            } else {
                getForumCard().replaceCard(forum);
            }
            // Cards become visible only after they are built, then the progress bar fades out.
            getForumCard().setVisibility(View.VISIBLE);

            runFadeOutProgress();
        }
    }

    /**
     * Background refresh started after sign-out. It asks the forum service to refresh this
     * module's account, then saves forum data.
     */
    public class RefreshTask extends AsyncLoader<Void, Void, Void> {
        public boolean changed;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {

            changed = appContext.forumService.refreshAccount(moduleId);
            appContext.forumService.saveForumData();

            return null;
        }

        @Override
        public void onProgressUpdate(Void... progress) {
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                if (!isAdded()) {
                    return;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Called from onCreateOptionsMenu right after searchView is assigned. Searchable info comes
     * from the host activity's component, and both listeners are this fragment. Errors, including
     * a null search view, are logged.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));

            // Get SearchableInfo from SearchManager
            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        // Collapses the expanded search box so the action bar returns to its normal state after
        // the search screen opens.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);

        // Get moduleId
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Get account/profile data
        accountData = appContext.forumService.getForumModule(moduleId);

        // Register views
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Load account info
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request code 111 starts a fresh load so the cards reflect the new account
        // state; other codes are ignored.
        if (requestCode == 111) {
            // Load account info
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        this.setHasOptionsMenu(true);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            // The refresh item keeps its default appearance unless search is shown; only then is
            // it re-iconed and tinted below.
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);

		/* Search */
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Search is shown only when the module is accessible or the user is signed in, and
            // only inside MainActivity. In other cases the item is hidden and searchView stays
            // null.
            if ((accountData.isAccessible() || accountData.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);

                searchView = (SearchView) searchMenuItem.getActionView();
                setupSearchView();

                // The tint follows the action bar background's contrast state: -1 gives white
                // icons, any other value gives grey600.
                if (ColorUtils.getContrastState(appContext.themeManager.getTheme().ActionBarBgColor) == -1) {
                    menuRefresh.setIcon(R.drawable.refresh);
                    IconTintHelper.tint(appContext, menuRefresh, R.color.white);

                    searchMenuItem.setIcon(R.drawable.magnify);
                    IconTintHelper.tint(appContext, searchMenuItem, R.color.white);
                } else {
                    menuRefresh.setIcon(R.drawable.refresh);
                    IconTintHelper.tint(appContext, menuRefresh, R.color.grey600);

                    searchMenuItem.setIcon(R.drawable.magnify);
                    IconTintHelper.tint(appContext, searchMenuItem, R.color.grey600);
                }
            } else {
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle args) {

        if (appContext.settings.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            if (loadTask == null || loadTask.getStatus() == AsyncLoader.TaskStatus.FINISHED) {
                loadTask = new LoadAccountTask();
                loadTask.execute();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes the menu items visible again each time the fragment resumes.
        this.setMenuVisibility(true);
    }

    /**
     * Runs from LoadAccountTask.onPreExecute. If the view is gone, the lookup fails and the
     * exception is logged.
     */
    public final void showProgress() {
        try {
            ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Returns quietly when the view is gone. Otherwise it starts the fade-out, and the listener
     * hides the bar at the end, since a view animation alone does not change visibility.
     */
    public final void fadeOutProgress() {
        try {
            View v = getView();
            if (v == null) {
                return;
            }
            ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
            Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
            myFadeOutAnimation.setAnimationListener(new ProgressHideListener(progress));
            progress.startAnimation(myFadeOutAnimation);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Sets the bar to GONE when the fade ends, so it does not show again after the animation.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Cards and tasks read the shared fields through these accessors.
     */
    private ForumModule getAccountData() {
        return accountData;
    }

    private CardViewNative getAccountCard() {
        return accountCard;
    }

    private CardViewNative getForumCard() {
        return forumCard;
    }

    /**
     * Thin wrappers that the load task calls to show and hide progress.
     */
    private void runFadeOutProgress() {
        fadeOutProgress();
    }

    private void runShowProgress() {
        showProgress();
    }
}
