/*
 * Stores the grid's first visible position in ImgActivity.firstVisible whenever scrolling comes to
 * rest; scroll motion itself is ignored.
 */
package cn.xm.antrou.pad.activity;

import android.widget.AbsListView;

/**
 * 监听图片列表的滚动
 * 
 */
final class ImgScrollListener implements AbsListView.OnScrollListener {

	private ImgActivity activity;

	ImgScrollListener(ImgActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is handled, so the stored position changes once per scroll, not
		// continuously during a fling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 记录当前第一个可见位置
			activity.firstVisible = activity.gridView
					.getFirstVisiblePosition();
			activity.gridView
					.getLastVisiblePosition();
		}
	}
}
