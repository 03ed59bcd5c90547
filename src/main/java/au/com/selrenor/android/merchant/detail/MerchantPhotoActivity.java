/*
 * Shows a merchant's photos in a swipeable pager, with a caption and a "current / total" counter.
 * onCreate sets the layout and action bar title, finds the three text views, then calls
 * loadPhotos, which writes to them, so they must be found first. loadPhotos reads the merchant
 * from the intent and splits its slides into URLs for the pager adapter and titles that the page
 * listener reads.
 */
package au.com.selrenor.android.merchant.detail;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.model.Slide;
import au.com.selrenor.android.merchant.detail.branch.PhotoPagerAdapter;
import au.com.selrenor.android.merchant.detail.model.Merchant;

import java.util.ArrayList;

public class MerchantPhotoActivity extends BaseActivity {

    private TextView nameView;
    private TextView totalCountView;
    private TextView currentIndexView;

    @Override
    protected int getTitleResId() {
        return R.string.screen_merchant_photo;
    }


    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_merchant_photo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("merchantName"));
        }
        // Only on API levels above O, this clears every system UI visibility flag on the window's
        // decor view.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }

        nameView = findViewById(R.id.merchantPhoto_name);
        totalCountView = findViewById(R.id.merchantPhoto_total_number);
        currentIndexView = findViewById(R.id.merchantPhoto_current_index);
        loadPhotos();
    }

    private void loadPhotos() {
        Merchant merchant = (Merchant) getIntent().getSerializableExtra("merchant");
        // A missing merchant extra shows an error and closes the screen; the return stops the null
        // merchant being used below.
        if (merchant == null) {
            showMessage(R.string.error_cache_expired);
            finish();
            return;
        }
        ArrayList<Slide> slides = merchant.getPhotos();
        int photoCount = slides.size();
        if (photoCount == 0) {
            showMessage(R.string.error_no_more_photo);
            finish();
        } else {
            // urls and titles are parallel arrays indexed by page position, so page i shows
            // urls[i] with caption titles[i].
            String[] urls = new String[photoCount];
            final String[] titles = new String[photoCount];
            for (int i = 0; i < photoCount; i++) {
                Slide slide = slides.get(i);
                urls[i] = slide.url;
                titles[i] = slide.title;
            }
            // These values describe page 0; with 3 slides the counter starts as "1" and "3".
            currentIndexView.setText("1");
            totalCountView.setText(String.valueOf(photoCount));
            nameView.setText(titles[0]);

            PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), urls);
            ViewPager viewPager = findViewById(R.id.merchant_photos);
            viewPager.setAdapter(adapter);
            // Keep the caption and the "current / total" counter in sync with the visible page
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    nameView.setText(titles[position]);
                    // Positions are zero-based, so page 2 is shown to the user as "3".
                    currentIndexView.setText(String.valueOf(position + 1));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The listener is added before this jump, so a nonzero photo_index also updates the
            // caption and counter.
            viewPager.setCurrentItem(getIntent().getIntExtra("photo_index", 0), false);

        }
    }

}
