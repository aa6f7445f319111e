/*
 * Caches a row's icon and two text views so recycled rows skip repeated view lookups.
 */
package com.jalvero.phonetoken.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView icon;
	TextView title;
	TextView subtitle;
}
