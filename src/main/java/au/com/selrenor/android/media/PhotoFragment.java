/*
 * Builds one photo page from its fragment arguments. It inflates the layout, applies an optional
 * scale type, and then loads the URL into the NetworkImageView. Without arguments the image view
 * is returned untouched.
 */
package au.com.selrenor.android.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.com.selrenor.android.R;
import au.com.selrenor.android.widget.NetworkImageView;

/**
 * One page of a photo pager (merchant/detail/branch/PhotoPagerAdapter): the image at the
 * "Photo_URL" argument, scaled by the ImageView.ScaleType named in "Photo_ScaleType".
 */
public class PhotoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo, container, false);
        NetworkImageView photo = (NetworkImageView) root.findViewById(R.id.photo_image);
        Bundle args = getArguments();
        if (args != null) {
            String scaleType = args.getString("Photo_ScaleType");
            if (scaleType != null) {
                // valueOf needs the exact enum constant name, such as "CENTER_CROP"; any other
                // text throws IllegalArgumentException.
                photo.setScaleType(ImageView.ScaleType.valueOf(scaleType));
            }
            // clearImage is called before setImageUrl on the same view, chained through its return
            // value; a missing Photo_URL passes null.
            photo.clearImage().setImageUrl(args.getString("Photo_URL"));
        }
        return root;
    }
}
