/*
 * Inflates a header and inserts it as child 0, and the first real layout pushes it off the top
 * with a negative margin equal to its height. Touches on the ListView at index 1 then change that
 * margin. The status moves from pull, to release, to refreshing, and then back to finished.
 * Releasing past the threshold starts the listener on a new thread, and finishRefreshing stores
 * the time in SharedPreferences under a key ending in the screen id.
 */
package com.beldavia.syau;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的容器：包住一个ListView，列表在顶部时下拉超过头部高度并松开即刷新。
 * onRefresh在后台线程中执行，finishRefreshing可在任意线程调用。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/**
	 * Header states. updateHeaderView maps each of them to the spinner, arrow and text.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;
	private static final long ONE_MINUTE = 60 * 1000;
	/**
	 * Key prefix with mId appended, so each screen keeps its own time. For example, id 3 gives
	 * "updated_at3", and the default id gives "updated_at-1".
	 */
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private ListView listView;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private TextView updateAt;
	private MarginLayoutParams headerLayoutParams;
	private int mId = -1;
	/**
	 * Negative header height. A header 120 px tall gives -120, which is the margin that hides it
	 * fully.
	 */
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * Raw screen y where the current pull began. Raw coordinates are not shifted when the header
	 * moves the list.
	 */
	private float yDown;
	private boolean loadOnce;
	private boolean ableToPull;

	/**
	 * Only the XML constructor exists, and the layout's own child must be a ListView, because
	 * onLayout casts child 1 to one.
	 */
	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	/**
	 * 第一次布局时把头部隐藏在上方，并监听列表的触摸
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Waits for a measured header and runs once. No touch listener exists before this, so
		// onTouch never sees a null listView or null layout params.
		if (changed && !loadOnce && header.getHeight() > 0) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			listView = (ListView) getChildAt(1);
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setIsAbleToPull(event);
		if (!ableToPull) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Pull distance since yDown. Positive values mean the finger moved down.
			int distance = (int) (event.getRawY() - yDown);
			// If the move is up or zero and the header is already hidden, the event goes back to
			// the list so it scrolls normally.
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
				return false;
			}
			// Status is taken from the margin of the previous move, and then the margin is
			// updated. Example: a 120 px header and a 300 px pull give 150 - 120 = 30, so the next
			// move reads release.
			if (currentStatus != STATUS_REFRESHING) {
				currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH
						: STATUS_PULL_TO_REFRESH;
				// 头部随手指移动一半的距离
				headerLayoutParams.topMargin = distance / 2 + hideHeaderHeight;
				header.setLayoutParams(headerLayoutParams);
			}
			break;
		// Up, cancel and any other action end the gesture. Past the threshold a refresh starts,
		// and otherwise the header is hidden again.
		default:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				startRefresh();
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				hideHeader();
			}
			break;
		}
		// While pulling, returning true consumes the event so the list doesn't scroll.
		// setPressed(false) clears the pressed highlight the touch left on the list.
		if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
			updateHeaderView();
			listView.setPressed(false);
			return true;
		}
		return false;
	}

	/**
	 * @param listener 刷新时回调
	 * @param id 区分各界面的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/**
	 * 刷新结束后调用，记录更新时间并收起头部
	 */
	public void finishRefreshing() {
		// The status changes at once, but resetting the margin and views is posted so it runs on
		// the UI thread.
		currentStatus = STATUS_REFRESH_FINISHED;
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		post(new Runnable() {
			@Override
			public void run() {
				hideHeader();
			}
		});
	}

	private void startRefresh() {
		currentStatus = STATUS_REFRESHING;
		// A margin of 0 shows the whole header. Moves don't shift it in this state, because the
		// move branch skips STATUS_REFRESHING.
		headerLayoutParams.topMargin = 0;
		header.setLayoutParams(headerLayoutParams);
		updateHeaderView();
		new Thread() {
			@Override
			public void run() {
				// With no listener set, the header stays in the refreshing state until
				// finishRefreshing is called.
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		}.start();
	}

	private void hideHeader() {
		// Guard for calls made before the first layout has created the params.
		if (headerLayoutParams != null) {
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
		}
		updateHeaderView();
	}

	/**
	 * 列表在最顶部时才可以下拉
	 */
	private void setIsAbleToPull(MotionEvent event) {
		// An empty list, with no first child, counts as being at the top.
		View firstChild = listView.getChildAt(0);
		if (firstChild == null
				|| (listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0)) {
			// Reset only on the first event that finds the list at the top. A drag that began
			// mid-scroll therefore measures from where the top was reached.
			if (!ableToPull) {
				yDown = event.getRawY();
			}
			ableToPull = true;
		} else {
			// Scrolling away from the top hides a partly shown header.
			if (headerLayoutParams.topMargin != hideHeaderHeight) {
				hideHeader();
			}
			ableToPull = false;
		}
	}

	private void updateHeaderView() {
		progressBar.setVisibility(currentStatus == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
		arrow.setVisibility(currentStatus == STATUS_REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(currentStatus == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
		if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
		} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText(R.string.release_to_refresh);
		} else {
			description.setText(R.string.pull_to_refresh);
		}
		// -1 marks a screen that has never been refreshed.
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		if (lastUpdateTime == -1) {
			updateAt.setText(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			updateAt.setText(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			updateAt.setText(R.string.updated_just_now);
		} else {
			// Whole minutes, rounded down. For example, 150000 ms since the last update shows 2.
			updateAt.setText(getResources().getString(R.string.updated_at,
					timePassed / ONE_MINUTE + "分钟"));
		}
	}

	/**
	 * 下拉刷新的监听器
	 */
	public interface PullToRefreshListener {
		/**
		 * 刷新时在后台线程中调用
		 */
		void onRefresh();
	}
}
