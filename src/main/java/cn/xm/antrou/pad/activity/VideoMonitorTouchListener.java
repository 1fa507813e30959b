/*
 * Turns touches on the video view into camera direction commands. The four bounds split the view
 * into a cross around a central box. A press above, below, left or right of the box sends start
 * command 0, 2, 4 or 6 through VideoMonitor.sendGetRequest. The release or cancel that follows
 * sends the matching stop command, which is one higher. pressedCommand carries the started command
 * from the press to the release.
 */
package cn.xm.antrou.pad.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 *视频监控触摸事件侦听器
 * 
 */
final class VideoMonitorTouchListener implements android.view.View.OnTouchListener {

	/**
	 * Bounds are in the view's own coordinates, the same ones MotionEvent.getX and getY report.
	 */
	private final int topBound;
	private final int bottomBound;
	private final int rightBound;
	private final int leftBound;
	
	private VideoMonitor monitor;
	// 按下时发送的方向命令, 抬起或取消时停止它; 没有为-1
	private int pressedCommand = -1;
	
	VideoMonitorTouchListener(VideoMonitor monitor, int leftBound,
			int rightBound, int topBound, int bottomBound){
		this.monitor = monitor;
		this.topBound = topBound;
		this.bottomBound = bottomBound;
		this.rightBound = rightBound;
		this.leftBound = leftBound;
	}
	

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// 按钮点选事件
		boolean isClickTopButton = false; // 上部点选
		// Example: with left 100, right 200, top 50 and bottom 150, a touch at (150, 30) is the
		// top button and (50, 100) the left one. A corner such as (50, 30), the central box, or a
		// point exactly on a bound matches none.
		if(x > leftBound && x < rightBound && y < topBound){
			isClickTopButton = true;
		}
		
		boolean isClickBottomButton = false; // 下部点选
		if(x > leftBound && x < rightBound && y> bottomBound){
			isClickBottomButton = true;
		}
		
		boolean isClickLeftButton = false; // 左部点选
		if( x < leftBound && y > topBound && y < bottomBound){
			isClickLeftButton = true;
		}
		
		boolean isClickRightButton = false; // 右部点选
		if( x > rightBound && y > topBound && y < bottomBound){
			isClickRightButton = true;
		}

		// A press outside all four zones sends nothing and leaves pressedCommand at -1.
		if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下动作
			if (isClickTopButton) {
				pressedCommand = 0;
				VideoMonitor.sendGetRequest(monitor.buildControlUrl(0));
			} else if (isClickBottomButton) {
				pressedCommand = 2;
				VideoMonitor.sendGetRequest(monitor.buildControlUrl(2));
			} else if (isClickLeftButton) {
				pressedCommand = 4;
				VideoMonitor.sendGetRequest(monitor.buildControlUrl(4));
			} else if (isClickRightButton) {
				pressedCommand = 6;
				VideoMonitor.sendGetRequest(monitor.buildControlUrl(6));
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) { // 抬起或取消
			// The release stops the direction that the press started, wherever the finger lifts.
			if (pressedCommand == 0) {
				VideoMonitor.sendGetRequest(monitor.buildControlUrl(1));
			} else if (pressedCommand == 2) {
				VideoMonitor.sendGetRequest(monitor.buildControlUrl(3));
			} else if (pressedCommand == 4) {
				VideoMonitor.sendGetRequest(monitor.buildControlUrl(5));
			} else if (pressedCommand == 6) {
				VideoMonitor.sendGetRequest(monitor.buildControlUrl(7));
			} else {
				Log.i("位置:---->", "其他哦");
			}
			// Reset so that a later release with no matching press sends no stop command.
			pressedCommand = -1;
		}
		// Returning true claims the gesture, which is what lets the up event reach this listener
		// after the down.
		return true;
	}
}
