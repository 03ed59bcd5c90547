/*
 * Dims the whole view with the shadow colour and cuts a clear full-width band, so what lies under
 * the highlighted area shows through. A bold white message is drawn centred above the band.
 * setMarker and showMarker turn a target's bounds into the band, updateMessage stores it, and
 * onDraw paints the shade, the clear band and the text in that order.
 */
package au.com.selrenor.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import au.com.selrenor.android.R;
import au.com.selrenor.android.model.CoachMarker;
import au.com.selrenor.android.util.ScreenUtils;

public class MerchantProfileCoachMarkerView extends FrameLayout {

    private Paint clearPaint;
    private TextPaint textPaint;

    private Rect highlightRect;

    private String message;

    private int backgroundColor;

    public MerchantProfileCoachMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A FrameLayout skips onDraw unless setWillNotDraw(false) is called. The CLEAR paint needs
        // an offscreen layer to punch a see-through hole instead of painting the hole black.
        initPaints();
    }

    private void drawMessage(Canvas canvas) {
        int width = canvas.getWidth();
        // Lines are wrapped to the full canvas width and centred, with 1x line spacing and no
        // extra padding.
        StaticLayout staticLayout = new StaticLayout(message, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        canvas.save();
        // The first line starts a margin above the band's top. For example, with the top at 184
        // and a margin of 48, text begins at y = 136.
        canvas.translate(0, highlightRect.top - getResources().getDimension(R.dimen.coach_marker_margin));
        staticLayout.draw(canvas);
        canvas.restore();
    }

    private void initPaints() {
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        highlightRect = new Rect(0, 0, 0, 0);
        backgroundColor = ContextCompat.getColor(getContext(), R.color.shadow);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.coach_marker_text_size));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    public void showMarker(String message, int left, int top, int right, int bottom) {
        // left and right are ignored: the band always runs from x = 0 to the width that
        // ScreenUtils returns.
        int width = ScreenUtils.getScaledWidth(0.0f, 1.0);

        int padding = Math.round(getResources().getDimension(R.dimen.coach_marker_padding));
        // The band is widened vertically by the padding. With top 200, bottom 300 and padding 16,
        // it covers rows 184 to 316.
        updateMessage(message, new Rect(0, top - padding, width, bottom + padding));
    }

    public void updateMessage(String message, Rect highlightRect) {
        this.message = message;
        this.highlightRect = highlightRect;

        // Requests a redraw so the new band and message show on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shade first, then clear the band. Reversing these would paint the shade over the hole.
        canvas.drawColor(backgroundColor);
        canvas.drawRect(highlightRect, clearPaint);

        drawMessage(canvas);
    }

    public void setMarker(CoachMarker coachMarker) {
        showMarker(coachMarker.message, coachMarker.left, coachMarker.top, coachMarker.right, coachMarker.bottom);
    }
}
