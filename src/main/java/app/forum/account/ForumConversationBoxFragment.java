/*
 * Shows a forum module's conversations as a paged list and reports a tapped one to the hosting
 * activity. ConversationLoadTask asks forumManager for one page: page starts at -1, each request
 * asks for page + 1, and page advances only on success, so the first request is page 0. Scrolling
 * to the footer starts the next page, and a page shorter than pageSize ends paging and removes the
 * footer. Refresh, and result code 1 for request 8, both clear the list, reset page and hasMore,
 * and reload. The hosting activity must implement OnConversationSelectedListener.
 */
package app.forum.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.business.news.financial_news.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import app.core.common.AsyncLoader;
import app.core.common.IconTintHelper;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumConversationPage;
import app.core.data.forum.ForumModule;
import app.core.service.result.ServiceResult;
import app.core.util.ColorUtils;
import app.core.util.DateFormatter;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {
	public ApplicationContext appContext;
	public TextView emptyView;
	public ListView listView;
	public ConversationAdapter adapter;
	public View footerView;
	/**
	 * True while another page may exist; cleared after a page with fewer than pageSize rows and
	 * set again on refresh.
	 */
	public boolean hasMore;
	public boolean loading;
	/**
	 * The last load started; the scroll listener starts a new one only once this one is non-null
	 * and finished.
	 */
	public ConversationLoadTask loadTask;
	/**
	 * Index of the last page loaded successfully; -1 means none yet.
	 */
	public int page = -1;
	public int pageSize = 20;
	public OnConversationSelectedListener listener;
	public ForumModule forumModule;
	public long moduleId;

	public ForumConversationBoxFragment() {
		this.hasMore = true;
		this.loading = false;
	}

	/**
	 * Reads the theme's actionBarSize attribute in pixels, or -1 when it does not resolve; the
	 * list header is sized from it.
	 */
	public int getActionBarHeight() {
		TypedValue typedValue = new TypedValue();
		int[] actionBarSizeAttr = new int[] { R.attr.actionBarSize };
		TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
		int actionBarHeight = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return actionBarHeight;
	}

	/**
	 * Fades the progress bar out; an animation does not change the view's visibility, so
	 * HideProgressListener sets it to GONE when the fade ends.
	 */
	public final void hideProgress() {
		try {
			if (getView() != null) {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				animation.setAnimationListener(new HideProgressListener(progressBar));
				progressBar.startAnimation(animation);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Stores the tapped conversation in appContext.forumSession, then passes the module id and the
	 * conversation id to the listener; list position 1, the first row, is adapter index 0.
	 */
	public final void openConversation(int position) {
		// Positions are shifted by the list header
		ForumConversation item = this.adapter.getItem(position - 1);
		this.appContext.forumSession.selectedConversation = item;
		this.listener.onConversationSelected(this.moduleId, item.id);
	}

	public final void showProgress() {
		try {
			((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Sets up the list once the activity exists, then either shows data this instance already
	 * loaded or starts the first load.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		try {
			// Configure the action bar
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// Needed before any load, since doInBackground requests conversations for this id;
			// forumModule is read later for the sign-in check.
			this.moduleId = getArguments().getLong("ARG_MODULE_ID");
			this.forumModule = this.appContext.forumManager.getModule(moduleId);

			this.emptyView = (TextView) view.findViewById(R.id.empty);
			this.emptyView.setVisibility(View.GONE);

			if (this.appContext.themeManager.isDarkTheme()) {
				this.emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				this.emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			this.listView = (ListView) view.findViewById(R.id.list);
			this.listView.setVisibility(View.GONE);

			// Add a header
			View header = new View(getActivity());
			// The spacer is the action bar height plus 2dp, e.g. a 168px bar plus 6px gives 174px;
			// as the header it takes position 0, shifting every row by one.
			header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					this.getActionBarHeight() + DimensionUtils.dpToPx(this.appContext, 2f)));
			header.setMinimumHeight(this.getActionBarHeight());
			header.setClickable(true);
			this.listView.addHeaderView(header);

			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openConversation(position);
				}
			});
			this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Fires when the last item, the footer while hasMore, is on screen and the
					// previous task has finished; e.g. header, 20 rows and footer give
					// totalItemCount 22, so loading starts once firstVisibleItem +
					// visibleItemCount reaches 22.
					if (hasMore && visibleItemCount > 0 && (totalItemCount > 0)
							&& (firstVisibleItem + visibleItemCount == totalItemCount) && !loading
							&& (loadTask != null)
							&& (loadTask.getStatus() == AsyncLoader.TaskStatus.FINISHED)) {
						loadTask = new ConversationLoadTask();
						loadTask.execute();
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

			});

			// The footer is added only while more pages may exist; onPostExecute removes it after
			// a short page. It is not selectable, so tapping it opens no conversation.
			if (this.hasMore) {
				this.footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, this.listView,
						false);
				this.listView.addFooterView(this.footerView, null, false);
			}

			// A finished task means this instance has already loaded, so its adapter is reattached
			// rather than fetched again; a task still running sets the adapter itself in
			// onPostExecute.
			if (this.loadTask != null) {
				if (this.loadTask.getStatus() == AsyncLoader.TaskStatus.FINISHED) {
					if ((this.adapter != null)) {
						if (this.adapter.getCount() > 0) {
							this.listView.setAdapter(this.adapter);
							this.listView.setVisibility(View.VISIBLE);
							this.emptyView.setVisibility(View.GONE);
						} else {
							this.listView.setAdapter(this.adapter);
							this.listView.setVisibility(View.GONE);
							this.emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// Every successful load creates an adapter, so a finished task with none
						// means the load failed and there is nothing to show.
						this.listView.setAdapter(this.adapter);
						this.listView.setVisibility(View.GONE);
						this.emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				this.loadTask = new ConversationLoadTask();
				this.loadTask.execute();
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 is the one used when starting ForumNewConversationActivity from the menu;
		// result code 1 runs the same reset and reload as refresh.
		if (requestCode == 8) {
			switch (resultCode) {
			case 1:
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				page = -1;
				if (!hasMore) {
					hasMore = true;
					listView.addFooterView(footerView, null, false);
				}
				loadTask = new ConversationLoadTask();
				loadTask.execute();
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Attaching fails with a ClassCastException naming the activity when it does not
			// implement the listener.
			this.listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity + " must implement OnConversationSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		this.appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);

			MenuItem itemNew = menu.findItem(R.id.menu_new_conversation);

			// The icon color follows the contrast of the theme's action bar background: a state of
			// -1 gets white icons, any other value gets grey600.
			if (ColorUtils.getContrastState(this.appContext.themeManager.getTheme().ActionBarBgColor) == -1) {
				itemRefresh.setIcon(R.drawable.refresh);
				IconTintHelper.tint(this.appContext, itemRefresh, R.color.white);
				itemNew.setIcon(R.drawable.pencil_outline);
				IconTintHelper.tint(this.appContext, itemNew, R.color.white);
			} else {
				itemRefresh.setIcon(R.drawable.refresh);
				IconTintHelper.tint(this.appContext, itemRefresh, R.color.grey600);
				itemNew.setIcon(R.drawable.pencil_outline);
				IconTintHelper.tint(this.appContext, itemNew, R.color.grey600);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forum_conversation_box, null);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Ignored while a load is running, so refresh never starts a second task beside an
			// unfinished one.
			if (this.loadTask == null || this.loadTask.getStatus() == AsyncLoader.TaskStatus.FINISHED) {
				if (this.adapter != null) {
					this.adapter.clear();
					this.adapter.notifyDataSetChanged();
					this.listView.setVisibility(View.GONE);
					this.emptyView.setVisibility(View.GONE);
				}
				// Resetting to -1 makes the next request page 0, and paging starts again.
				this.page = -1;
				if (!this.hasMore) {
					this.hasMore = true;
					// The footer was removed when paging ended, so it is added back for the new
					// paging run.
					this.listView.addFooterView(this.footerView, null, false);
				}
				this.loadTask = new ConversationLoadTask();
				this.loadTask.execute();
			}
			break;
		case R.id.menu_new_conversation:
			// Signed-in users open the compose screen with request code 8, whose result can
			// trigger a reload; others are sent to sign in, started from the application context
			// with no result.
			if (this.forumModule.isSignedIn()) {
				Intent intent = new Intent(this.appContext, ForumNewConversationActivity.class);
				intent.putExtra("ARG_MODULE_ID", this.moduleId);
				getActivity().startActivityForResult(intent, 8);
			} else {
				Intent intent = new Intent(this.appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", this.moduleId);
				this.appContext.startActivity(intent);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Refresh stays enabled each time the menu is prepared; a tap during a running load is
		// ignored in onOptionsItemSelected instead.
		menu.findItem(R.id.menu_refresh).setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Loads one page through forumManager.getConversations in doInBackground and merges it into
	 * the list and footer state in onPostExecute.
	 */
	public class ConversationLoadTask
			extends
				AsyncLoader<Void, Void, ServiceResult<ForumConversationPage>> {
		@Override
		public void onPostExecute(ServiceResult<ForumConversationPage> result) {
			// The fragment may be detached when the result arrives, and its views and strings must
			// not be used then.
			if (!isAdded())
				return;

			// A null result, a failed one, or one without a conversation list counts as failure;
			// page stays unchanged, so the next attempt asks for the same page.
			if ((result == null) || (!result.success) || (result.data == null) || (result.data.conversations == null)
					|| (result.data.conversations.size() < 0)) {
				// Rows from earlier pages stay shown; the empty view is for a list with none.
				if ((adapter == null) || (adapter.getCount() == 0)) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// The service's own message is shown when it is non-empty, otherwise the generic
				// error string.
				String errorMessage = getString(R.string.standard_error_message);
				if ((result != null) && (result.message != null) && (result.message.length() > 0)) {
					errorMessage = result.message;
				}

				Toast.makeText(ForumConversationBoxFragment.this.getActivity(), errorMessage, Toast.LENGTH_LONG)
						.show();
			} else {
				// page moves to the index just loaded, e.g. from -1 to 0 on the first success.
				page++;

				// The first page creates the adapter with the card layout for the current theme.
				// The adapter keeps the returned list itself, so addAll for later pages and
				// clear() on refresh change that same list, which getView reads through items.
				if (adapter == null) {

					if (appContext.themeManager.isDarkTheme()) {
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box,
								result.data.conversations, R.layout.forum_conversation_box_card_dark);
					} else {
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box,
								result.data.conversations, R.layout.forum_conversation_box_card_light);
					}
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(result.data.conversations);

					// A view rebuilt while this load was running has a new ListView with no
					// adapter yet, so the existing adapter is attached here.
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// A short page ends paging: with pageSize 20, a page of 7 rows sets hasMore false,
				// the footer is removed, and scrolling starts no more loads.
				if (result.data.conversations.size() < pageSize) {
					hasMore = false;
				}

				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if ((adapter != null) && (adapter.getCount() != 0)) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// After the first page, the list is positioned on the first row below the header.
				if (page == 0) {
					listView.setSelectionAfterHeaderView();
				}

				loading = false;
				hideProgress();
			}

			hideProgress();
		}

		@Override
		public void onPreExecute() {
			emptyView.setVisibility(View.GONE);
			showProgress();
		}

		/**
		 * targetPage is one past the last page loaded; an exception is logged and becomes a null
		 * result, which onPostExecute treats as failure.
		 */
		@Override
		public ServiceResult<ForumConversationPage> doInBackground(Void... params) {
			try {
				int targetPage = page + 1;
				return appContext.forumManager.getConversations(moduleId, targetPage, pageSize);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Receives the module id and the conversation id when a row is tapped.
	 */
	public interface OnConversationSelectedListener {
		void onConversationSelected(Long moduleId, String conversationId);
	}

	/**
	 * Caches a row's child views on the row through setTag, so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		public TextView authorView;
		public TextView timeView;
		public TextView titleView;
		public TextView contentView;
		public SimpleDraweeView avatarView;
	}

	/**
	 * Binds conversations to cards; rows come from layoutResId inflated in getView, not from the
	 * resource passed to super.
	 */
	public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
		public int layoutResId;
		public LayoutInflater inflater;
		public ApplicationContext appContext;
		public List<ForumConversation> items;

		public ConversationAdapter(Context context, int resource, List<ForumConversation> objects,
				int itemLayoutResId) {
			super(context, resource, objects);
			this.appContext = ((ApplicationContext) context.getApplicationContext());
			this.items = objects;
			this.layoutResId = itemLayoutResId;
			this.inflater = (LayoutInflater) this.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder; a new row is inflated and given one.
			View view = convertView;
			try {
				if (convertView == null) {
					view = this.inflater.inflate(this.layoutResId, null, false);
					ViewHolder holder = new ViewHolder();
					holder.authorView = (TextView) view.findViewById(R.id.conversationauthor);
					holder.timeView = (TextView) view.findViewById(R.id.conversationtime);
					holder.titleView = (TextView) view.findViewById(R.id.conversationtitle);
					holder.contentView = (TextView) view.findViewById(R.id.shortcontent);
					holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.usericon);
					view.setTag(holder);
				}
				ViewHolder holder = (ViewHolder) view.getTag();

				ForumConversation item = this.items.get(position);

				String avatarUrl = null;
				String name = null;

				// participants maps names to detail maps; the author's entry supplies icon_url and
				// a username stored as bytes, decoded with the platform default charset.
				if (item.participants != null) {
					if (item.participants.containsKey(item.author)) {
						HashMap<String, Object> hash = (HashMap<String, Object>) item.participants.get(item.author);
						if (hash.containsKey("icon_url")) {
							avatarUrl = (String) hash.get("icon_url");
						}
						if (hash.containsKey("username")) {
							name = new String((byte[]) hash.get("username"));
						}
					}
					// A missing or empty avatar URL falls back to the theme's default avatar;
					// Fresco gets the recycled row's old controller to reuse.
					if ((avatarUrl != null) && (avatarUrl.length() > 0)) {
						Uri uri = Uri.parse(avatarUrl);
						DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true)
								.setOldController(holder.avatarView.getController()).build();

						holder.avatarView.setController(controller);
					} else {
						if (this.appContext.themeManager.isDarkTheme()) {
							holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
						} else {
							holder.avatarView.setImageResource(R.drawable.default_avatar_light);
						}
					}
				} else {
					holder.avatarView.setImageResource(this.appContext.themeManager.isDarkTheme() ? R.drawable.default_avatar_dark : R.drawable.default_avatar_light);
				}
				// Without a username from participants, the raw author value is shown.
				if (name == null) {
					name = item.author;
				}

				holder.authorView.setText(name);

				// Same-day timestamps show the time and older ones the date, both in the device
				// time zone; a missing timestamp leaves the field visible but blank, clearing text
				// from a recycled row.
				if (item.timestamp != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					if (DateFormatter.isSameDay(item.timestamp, new Date())) {
						holder.timeView.setText(DateFormatter.formatTime(this.appContext, item.timestamp,
								TimeZone.getDefault()));
					} else {
						holder.timeView.setText(DateFormatter.formatDate(this.appContext, item.timestamp,
								TimeZone.getDefault()));
					}
				} else {
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}

				if (this.appContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.contentView.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_footer));

				} else {
					holder.titleView
							.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_title));
					holder.timeView
							.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_footer));
					holder.authorView
							.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_footer));
					holder.contentView
							.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_footer));

				}

				String title = item.title;

				// An empty or missing title hides the title view, and setting it VISIBLE in the
				// other branch undoes that for a recycled row.
				if ((title != null) && (title.length() > 0)) {
					holder.titleView.setVisibility(View.VISIBLE);

					holder.titleView.setText(item.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				// A binding error is logged, and the row is returned as far as it was filled.
				ErrorLogger.log(ex);
			}
			return view;
		}
	}

	/**
	 * Sets the progress bar to GONE when the fade-out started by hideProgress ends.
	 */
	public class HideProgressListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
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
}
