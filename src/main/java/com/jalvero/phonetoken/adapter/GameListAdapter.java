/*
 * Supplies the rows of a game list, one GameInfo per row, showing an icon, a name and a message.
 * Rows are recycled through a ViewHolder kept in the row's tag, so view lookups by id happen only
 * when a new row is inflated. On every bind the icon is reset to a placeholder and an
 * ImageLoadTask is started for the entry's image string. The icon is first tagged with that same
 * string, and the task compares the tag before showing its result.
 */
package com.jalvero.phonetoken.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.model.GameInfo;
import com.jalvero.phonetoken.task.ImageLoadTask;

import java.util.List;

public class GameListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so entries the response listener adds to this list are what getCount and
	 * getView see.
	 */
	private List<GameInfo> games;
	private ListView listView;

	public GameListAdapter(Context context, List<GameInfo> games, ListView listView) {
		this.context = context;
		this.games = games;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id stays tied to an entry only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its holder is
		// built and stored as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_game, null);
			holder = new ViewHolder();
			holder.icon=(ImageView) convertView.findViewById(R.id.iv_item_icon);
			holder.title=(TextView) convertView.findViewById(R.id.tv_item_title);
			holder.subtitle=(TextView) convertView.findViewById(R.id.tv_item_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tagging before the load lets a task started for an earlier entry of this recycled row
		// see a different tag and drop its bitmap.
		holder.icon.setTag(games.get(position).getImage());
		// The placeholder hides the previous entry's picture until the new download finishes.
		holder.icon.setImageResource(R.mipmap.load_bg2);
		ImageLoadTask loadTask = new ImageLoadTask(context,holder.icon,games.get(position).getImage());
		loadTask.execute(games.get(position).getImage());

		holder.title.setText(games.get(position).getName());
		holder.subtitle.setText(games.get(position).getMessage());
		return convertView;
	}

}
