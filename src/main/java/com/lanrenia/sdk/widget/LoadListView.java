/*
 * A ListView with a hidden loading footer that watches its own scrolling. When scrolling stops
 * with the last row on screen, it shows the footer, sets a loading flag and calls the registered
 * listener. The caller must then call onLoadComplete to hide the footer and allow the next load.
 */
package com.lanrenia.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanrenia.sdk.util2.ResourceUtils;

public class LoadListView extends ListView implements AbsListView.OnScrollListener {
	View footerView;// 底部布局
	int totalItemCount;// 总数量
	int visibleEndIndex;// 最后一个可见的item之后的位置
	boolean loading;// 是否正在加载中
	OnLoadMoreListener loadMoreListener;

	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutResId("sdk7477_listview_footer"), null);
		footerView.findViewById(ResourceUtils.getIdResId("load_layout"))
				.setVisibility(View.GONE);
		addFooterView(footerView);
		// The view listens to itself, so another setOnScrollListener call would replace this and
		// stop load-more.
		setOnScrollListener(this);
	}

	public LoadListView(Context context) {
		super(context);
		initFooter(context);
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public LoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFooter(context);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first row 10 with 5 visible gives 15, which matches a total of 15 rows when the
		// footer is showing.
		visibleEndIndex = firstVisibleItem + visibleItemCount;// 最后一个可见的item之后的位置
		this.totalItemCount = totalItemCount;// 总的item的数量
	}

	/**
	 * totalItemCount counts the footer too, so requiring more than 1 skips an empty list.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部并停止时加载更多
		if (totalItemCount == visibleEndIndex
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !loading && totalItemCount > 1) {
			// Set before the callback so later idle events cannot start a second load.
			loading = true;
			footerView.findViewById(ResourceUtils.getIdResId("load_layout"))
					.setVisibility(View.VISIBLE);
			// A listener must already be set.
			loadMoreListener.onLoadMore();
		}
	}

	public void onLoadComplete() {
		loading = false;
		footerView.findViewById(ResourceUtils.getIdResId("load_layout"))
				.setVisibility(View.GONE);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

}
