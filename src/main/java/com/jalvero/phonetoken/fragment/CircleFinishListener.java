/*
 * When the circle finishes a cycle, sends NOT_LOGINED to the fragment's handler while
 * isFirstLaunch holds, otherwise REFRESH_TOKEN_AND_TIME.
 */
package com.jalvero.phonetoken.fragment;

import com.jalvero.phonetoken.view.Callback;

/*
* 圆圈读秒完毕的结束回掉
* */
class CircleFinishListener implements Callback {
	final TokenFragment owner;

	CircleFinishListener(TokenFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCycleEnd() {
		if (owner.isFirstLaunch) {
			owner.uiHandler.sendEmptyMessage(TokenFragment.NOT_LOGINED);
		} else {
			owner.uiHandler.sendEmptyMessage(TokenFragment.REFRESH_TOKEN_AND_TIME);
		}
	}
}
