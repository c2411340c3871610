/*
 * Adds pull-to-refresh to a ListView. A header row is hidden by a negative top padding equal to
 * its own height, and dragging down while the list is at its top pulls it into view. onTouchEvent
 * moves through the states DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and setState
 * shows the text, spinner and padding that match each state. Releasing after a pull of a full
 * header height calls onRefresh, and the header stays open until the caller calls
 * onRefreshComplete. onScroll also tracks the first visible row and can notify a listener after a
 * set number of rows.
 */
package com.landedor.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with one pull-to-refresh header row, so list positions are one higher than adapter
 * indices. The "more" row at the end comes from the adapters.
 */
public class HeadListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// The header moves a third of the finger's way.
	private static final int RATIO = 3;

	/**
	 * First visible row; pulling starts only at 0. Kept by this view's scroll listener, or by the
	 * caller when it sets its own.
	 */
	public int firstItemIndex;

	private LinearLayout headView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in the constructor. The hidden padding is its negative, and a pull must reach
	 * it to allow a refresh.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * Whether the current gesture is being measured as a pull. It is set only while the list is at
	 * its top.
	 */
	private boolean recording;
	private int startY;
	private OnRefreshListener refreshListener;
	private OnItemsScrolledListener scrolledListener;
	private int scrollRange;
	/**
	 * The first visible row at the last onItemsScrolled call, used as the base for measuring the
	 * next move.
	 */
	private int lastScrolledIndex;

	public HeadListView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout contentLl = new LinearLayout(context);
		contentLl.setGravity(Gravity.CENTER);
		contentLl.setMinimumHeight((int) (50 * density));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		contentLl.addView(progressBar);
		LinearLayout textLl = new LinearLayout(context);
		textLl.setOrientation(LinearLayout.VERTICAL);
		textLl.setGravity(Gravity.CENTER_HORIZONTAL);
		textLl.setPadding((int) (10 * density), 0, 0, 0);
		tipsTextView = new TextView(context);
		tipsTextView.setTextColor(Color.DKGRAY);
		tipsTextView.setText("下拉刷新");
		textLl.addView(tipsTextView);
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setTextColor(Color.GRAY);
		lastUpdatedTextView.setTextSize(12);
		textLl.addView(lastUpdatedTextView);
		contentLl.addView(textLl);
		headView = new LinearLayout(context);
		headView.addView(contentLl, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		headView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// Measured before any layout so the header's height is known up front. UNSPECIFIED lets
		// the header take its natural size.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Not selectable, so a tap on the header does not count as an item click.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnItemsScrolledListener(OnItemsScrolledListener listener, int scrollRange) {
		this.scrolledListener = listener;
		this.scrollRange = scrollRange;
		// Starts from the current row, so the listener first fires after a full range of movement
		// from here.
		this.lastScrolledIndex = firstItemIndex;
	}

	/**
	 * Hides the header again and stamps the update time.
	 */
	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener, or while a refresh runs, touches go straight to the list.
		if (refreshListener != null && state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recording = firstItemIndex == 0;
				startY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts measuring from the point where the
				// top is reached.
				if (!recording && firstItemIndex == 0) {
					recording = true;
					startY = (int) event.getY();
				}
				if (recording) {
					// For example, with a header 150 px high, a 300 px drag gives pull 100,
					// PULL_TO_REFRESH and top padding −50. A 450 px drag gives pull 150 and
					// RELEASE_TO_REFRESH.
					int pull = ((int) event.getY() - startY) / RATIO;
					if (pull > 0) {
						setState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pull - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				// REFRESHING ignores further pulls until onRefreshComplete is called.
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE);
				}
				break;
			}
		}
		// Always passed on, so the list still scrolls during and after a pull.
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		this.state = state;
		// PULL_TO_REFRESH and RELEASE_TO_REFRESH leave the padding alone, because onTouchEvent
		// sets it right after.
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			tipsTextView.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		case PULL_TO_REFRESH:
			tipsTextView.setText("下拉刷新");
			break;
		default:
			tipsTextView.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// For example, with range 5 and a base of 0, reaching row 5 fires and moves the base to 5.
		// Going back to row 0 fires again, because the distance is absolute. A range of 0 turns
		// this off.
		if (scrolledListener != null && scrollRange > 0
				&& Math.abs(firstVisibleItem - lastScrolledIndex) >= scrollRange) {
			lastScrolledIndex = firstVisibleItem;
			scrolledListener.onItemsScrolled();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Told each time the first visible row has moved by the range given with the listener.
	 */
	public interface OnItemsScrolledListener {
		void onItemsScrolled();
	}
}
