/*
 * Supplies the five pages of a ViewPager and keeps each page Fragment in mArray by slot.
 * setFragment lets callers place their own instance in a slot according to its type. Otherwise
 * getItem creates a page the first time its slot is empty, and the forum page gets the bundle from
 * setBundle. Pages leaving the pager are hidden rather than removed, and they are shown again when
 * re-instantiated.
 */
package com.mobile.pro.prokf.adpter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mobile.pro.prokf.fragment.AddressBookFragment;
import com.mobile.pro.prokf.fragment.CommunityFragment;
import com.mobile.pro.prokf.fragment.ForumMainFragment;
import com.mobile.pro.prokf.fragment.MessageFragment;
import com.mobile.pro.prokf.fragment.WebFragment;

/**
 * Pages live in fixed slots 0-4 of mArray, one per tab button of MainActivity.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private Fragment webFragment;
	private Bundle bundle;

	private MessageFragment messageFragment;
	private AddressBookFragment addressBookFragment;
	private CommunityFragment customServiceFragment;
	private ForumMainFragment forumMainFragment;
	private SparseArray<Fragment> mArray = new SparseArray<Fragment>();

	private FragmentManager manager;
	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
		manager = fm;
	}

	/**
	 * The specific types are tested first, so any other Fragment lands in slot 0. A null argument
	 * matches no branch and is ignored.
	 */
	public void setFragment(Fragment fragment){
		if (fragment instanceof MessageFragment){
			mArray.put(1, fragment);
		}else if (fragment instanceof  AddressBookFragment){
			mArray.put(2, fragment);
		}else if (fragment instanceof CommunityFragment){
			mArray.put(3,fragment);
		}else if (fragment instanceof ForumMainFragment){
			mArray.put(4,fragment);
		}else if(fragment instanceof Fragment){
			mArray.put(0,fragment);
		}
	}

	@Override
	public Fragment getItem(int position) {
		// The cases have no break. Each later check tests slot position again, which the matching
		// case has just filled, so control reaches the shared return in case 4 without creating
		// other pages.
		switch (position) {
		case 0:
			if (mArray.get(position) == null) {
				if (webFragment == null) {
					webFragment = new WebFragment();
				}
				mArray.put(position, webFragment);
			}
		case 1:
			if (mArray.get(position) == null && this.messageFragment == null) {
				messageFragment = new MessageFragment();
				mArray.put(position, messageFragment);
			}
		case 2:
			if (mArray.get(position) == null
					&& this.addressBookFragment == null) {
				Bundle bundle = new Bundle();
				bundle.putInt("KEY_IS_SHOW_CHECK", 0);
				addressBookFragment = new AddressBookFragment();
				addressBookFragment.setArguments(bundle);
				mArray.put(position, addressBookFragment);
			}
		case 3:
			if (mArray.get(position) == null
					&& this.customServiceFragment == null) {
				customServiceFragment = new CommunityFragment();
				mArray.put(position, customServiceFragment);
			}
		case 4:
			if (mArray.get(position) == null
					&& this.forumMainFragment == null) {
				forumMainFragment = new ForumMainFragment();
				// Uses whatever bundle setBundle stored before this first creation; a later
				// setBundle call does not reach a page that already exists.
				forumMainFragment.setArguments(this.bundle);
				mArray.put(position, forumMainFragment);
			}
			return mArray.get(position);
		default:
			return mArray.get(position);
		}
	}

	@Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Showing the fragment here undoes the hide done in destroyItem.
        manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }
 
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The superclass method is not called, so the fragment stays in the manager and is only
        // hidden.
        manager.beginTransaction().hide(fragment).commit();
    }
	
	@Override
	public int getCount() {
		return 5;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

}
