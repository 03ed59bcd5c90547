/*
 * ViewPager adapter that builds one PhotoFragment per photo URL and passes the URL and the scale
 * type's name as fragment arguments. The constructors copy the caller's array, and the scale type
 * defaults to FIT_CENTER when none is given.
 */
package au.com.selrenor.android.merchant.detail.branch;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import au.com.selrenor.android.media.PhotoFragment;

public class PhotoPagerAdapter extends FragmentPagerAdapter {
    private String[] photoUrls;
	private ImageView.ScaleType scaleType;

    public PhotoPagerAdapter(FragmentManager fm, String[] photoUrls) {
        super(fm);
        // Copied so later changes to the caller's array don't change the page count or URLs.
        this.photoUrls = new String[photoUrls.length];
		scaleType = ImageView.ScaleType.FIT_CENTER;
        System.arraycopy(photoUrls, 0, this.photoUrls, 0, photoUrls.length);
        notifyDataSetChanged();
    }

	public PhotoPagerAdapter(FragmentManager fm, String[] photoUrls, ImageView.ScaleType scaleType) {
		super(fm);
		this.photoUrls = new String[photoUrls.length];
		this.scaleType = scaleType;
		System.arraycopy(photoUrls, 0, this.photoUrls, 0, photoUrls.length);
		notifyDataSetChanged();
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // pages are not destroyed
    }
    
    @Override
    public int getCount() {
        return photoUrls.length;
    }

    @Override
    public Fragment getItem(int position) {
        String photoUrl = photoUrls[position];

        Fragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("Photo_URL", photoUrl);
		// Stored as the enum constant name, which ScaleType.valueOf can turn back into the value.
		args.putString("Photo_ScaleType", scaleType.name());
        fragment.setArguments(args);
        return fragment;
    }
}
