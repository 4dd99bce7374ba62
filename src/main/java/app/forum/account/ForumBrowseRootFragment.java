/*
 * Hosts the forum account screen as a child fragment inside a root frame. onCreateView reads the
 * module id from the "ModuleId" argument. onActivityCreated then posts a zero-delay task. If no
 * child tagged "ForumBrowseFragment" exists yet, that task builds a ForumAccountFragment carrying
 * the id under "ARG_MODULE_ID" and places it in the root frame. onResume registers a
 * MainActivityCallback for this fragment with the hosting MainActivity.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.business.news.financial_news.R;

import app.core.callback.MainActivityCallback;
import app.core.util.ErrorLogger;

public class ForumBrowseRootFragment extends Fragment {
	public ApplicationContext appContext;
	public long moduleId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			long delayMillis = 0L;

			// Posting runs the transaction after the current lifecycle callback returns, and the
			// runnable reads moduleId only when it runs, after onCreateView has set it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The fragment may be detached before the posted task runs, and its child
					// fragment manager must not be used then.
					if (!isAdded())
						return;

					// The tag lookup stops a second child from being added when one is already in
					// the frame, such as the retained instance created earlier.
					Fragment fragment = getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
					if (fragment == null) {
						fragment = new ForumAccountFragment();
						Bundle args = new Bundle();
						args.putLong("ARG_MODULE_ID", moduleId);
						fragment.setArguments(args);
						fragment.setRetainInstance(true);
						FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
						// Replace whatever is in the root frame with this fragment
						transaction.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						transaction.commit();
					}
				}
			}, delayMillis);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.moduleId = getArguments().getLong("ModuleId");
		View view = inflater.inflate(R.layout.forum_browse_root, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			setMenuVisibility(true);
			MainActivity activity = (MainActivity) getActivity();
			activity.setActivityCallback(new MainActivityCallback(activity, this));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
