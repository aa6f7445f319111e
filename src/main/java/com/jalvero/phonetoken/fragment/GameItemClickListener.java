/*
 * Opens a web view activity for a tapped game entry while the host activity reports its menu open,
 * first logging the tap with the entry's lid. When the menu is not open, the tap only asks the
 * activity to close the menu.
 */
package com.jalvero.phonetoken.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalvero.phonetoken.GameWebViewActivity;
import com.jalvero.phonetoken.util.BuryingPointTracker;

class GameItemClickListener implements AdapterView.OnItemClickListener {

	final GameFragment fragment;
	
	GameItemClickListener(GameFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fragment.activity.isMenuOpen()) {
			// The position indexes the fragment's games list, the same list the adapter displays,
			// so row and entry match.
			BuryingPointTracker.getInstance(fragment.getContext()).trackGameClick(fragment.games.get(position).getLid());
			Intent intent = new Intent(fragment.getActivity(), GameWebViewActivity.class);
			intent.putExtra("url",fragment.games.get(position).getUrl());
			fragment.startActivity(intent);
			
		} else {
			fragment.activity.closeMenu();
			Log.i("PhoneToken","菜单没打开所以不跳转");
		}
	}
}
