/*
 * Collects tabs as four parallel lists that addFragment always extends together, so one index
 * picks a fragment, its title and both icons. getCount, getItem and getPageTitle read by that
 * index, and a position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
 */
package net.nordevo.android.ui.view;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TabMenu   {
	
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<Drawable> icons = new ArrayList<Drawable>();
	private List<Drawable> icons_active = new ArrayList<Drawable>();
	private List<String> titles = new ArrayList<String>();
	
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	public int getCount() {
		return fragments.size();
	}
	
	public CharSequence getPageTitle(int position) {
			return titles.get(position);
	}
	
	public void addFragment(Fragment fragment, String title, Drawable icon, Drawable icon_active) {
		fragments.add(fragment);
		icons.add(icon);
		icons_active.add(icon_active);
		titles.add(title);
	}
}
