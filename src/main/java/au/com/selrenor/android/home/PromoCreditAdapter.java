/*
 * Binds promotional credits to promo_credit_item rows: the amount, the code, the expiry date, and
 * a title, content and optional subtitle that each credit builds for its position. Rows are
 * recycled, so every field and visibility is set again on each bind.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.model.PromoCredit;
import au.com.selrenor.android.util.DateUtils;
import au.com.selrenor.android.util.KeyboardUtils;
import au.com.selrenor.android.util.NumberFormatter;
import au.com.selrenor.android.util.ViewUtils;

public class PromoCreditAdapter extends ListBaseAdapter<PromoCredit> {
    private Context context;

    public PromoCreditAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.promo_credit_item, parent, false);
        }

        final PromoCredit credit = (PromoCredit) getItem(position);

        TextView tvDollar = ViewUtils.findView(convertView, R.id.promo_code_item_credit);
        tvDollar.setText(KeyboardUtils.getDollarSign() + NumberFormatter.formatTwoDecimals(credit.credit));
        // The amount is hidden with GONE unless the credit is above zero.
        tvDollar.setVisibility(credit.credit > 0 ? View.VISIBLE : View.GONE);

        TextView tvCode = ViewUtils.findView(convertView, R.id.promo_code_item_code);
        tvCode.setText(credit.code);
        // An empty code uses INVISIBLE rather than GONE, so the code keeps its space in the
        // layout.
        tvCode.setVisibility(TextUtils.isEmpty(credit.code) ? View.INVISIBLE : View.VISIBLE);

        TextView tvTime = ViewUtils.findView(convertView, R.id.promo_code_item_expiry);
        // The expiry date is formatted with slashes and inserted into an HTML string resource.
        tvTime.setText(Html.fromHtml(context.getString(R.string.promo_code_credit_expiry,
                DateUtils.formatSlashDate(credit.useDeadline)
        )));

        TextView tvActive = ViewUtils.findView(convertView, R.id.promo_code_active);
        // The credit object itself is stored as the tag on the active view.
        tvActive.setTag(credit);

        // The row position is passed in because the display text is built from it as well as from
        // the credit.
        PromoCredit.DisplayText displayText = credit.buildDisplayText(position);

        TextView tvTitle = ViewUtils.findView(convertView, R.id.promo_code_item_title);
        tvTitle.setText(displayText.title);

        TextView tvContent = ViewUtils.findView(convertView, R.id.promo_code_item_content);
        tvContent.setText(displayText.content);

        TextView tvSubTitle = ViewUtils.findView(convertView, R.id.promo_code_item_subtitle);
        tvSubTitle.setText(displayText.subtitle);
        // An empty subtitle is removed from the layout with GONE.
        tvSubTitle.setVisibility(TextUtils.isEmpty(displayText.subtitle) ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
