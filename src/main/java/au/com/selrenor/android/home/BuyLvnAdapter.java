/*
 * Drives a RecyclerView of purchase options. Row 0 shows the saved payment card, row 1 a referral
 * banner, and the rows from 2 on show either one empty placeholder or one row per PromoOption.
 * setItems refreshes the list, while setCard and setBalance only change state that is read at the
 * next bind. Tapping a price passes the option to the OnBuyClickListener, tapping the card opens
 * payment methods on the hosting BuyLVNActivity, and tapping the referral row starts
 * ReferFriendActivity.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.model.ImageSize;
import au.com.selrenor.android.model.PaymentCard;
import au.com.selrenor.android.model.PromoOption;
import au.com.selrenor.android.profile.ReferFriendActivity;
import au.com.selrenor.android.util.NumberFormatter;
import au.com.selrenor.android.wallet.lvn.BuyLVNActivity;

import java.util.List;

public class BuyLvnAdapter extends RecyclerView.Adapter<BuyLvnAdapter.BuyLvnHolder> {

	private List<PromoOption> items;
	private Context context;
	private OnBuyClickListener listener;
	private PaymentCard card;
	/**
	 * Each option's price is compared against this value to pick the enabled or disabled button
	 * style.
	 */
	private double balance;
	/**
	 * View type codes are returned by getItemViewType and matched in both onCreateViewHolder and
	 * onBindViewHolder, so the three methods must agree on them.
	 */
	private static int TYPE_CARD = 1;
	private static int TYPE_REFER = 2;
	private static int TYPE_LVN = 3;
	private static int TYPE_EMPTY = 4;

	public BuyLvnAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void onBindViewHolder(@NonNull BuyLvnHolder holder, int position) {
		int type = getItemViewType(position);
		if (type == TYPE_CARD) {
			// Without a card the row keeps its slot but is hidden, so the rows below do not shift.
			if (card == null) {
				holder.itemView.setVisibility(View.INVISIBLE);
				return;
			}
			// The cast relies on onCreateViewHolder having built a BuyLvnCardHolder for TYPE_CARD.
			BuyLvnCardHolder buyLvnCardHolder = (BuyLvnCardHolder) holder;
			buyLvnCardHolder.cardText.setText(card.getMaskedLabel());
			buyLvnCardHolder.cardText.setCompoundDrawablesWithIntrinsicBounds(card.brandIconOf(card), 0, 0, 0);
			buyLvnCardHolder.cardText.setOnClickListener(v -> openBuyScreen(v));
			buyLvnCardHolder.itemView.setVisibility(View.VISIBLE);
		} else if (type == TYPE_REFER) {
			ReferHolder referHolder = (ReferHolder) holder;
			referHolder.title.setText(
					context.getString(R.string.profile_give_get, ImageSize.current().getReferrerCreditText(), ImageSize.current().getReferredCreditText())
			);
			referHolder.subtitle.setText(
					context.getString(R.string.home_list_refer_subtitle, ImageSize.current().getReferredCreditText())
			);
			referHolder.itemView.setOnClickListener(v -> openReferFriend(v));
		} else if (type == TYPE_LVN) {
			// Options start after the card and referral rows, so position 2 maps to items[0] and
			// position 5 to items[3].
			PromoOption item = items.get(position - 2);
			holder.number.setText(Html.fromHtml(context.getString(R.string.lvn_buy_unit, NumberFormatter.formatWhole((long) item.priceUnits))));
			holder.worth.setText(Html.fromHtml(context.getString(R.string.lvn_buy_worth, item.worth)));
			holder.priceButton.setText(Html.fromHtml(context.getString(R.string.lvn_buy_price, item.price)));
			holder.discount.setText(
					Html.fromHtml(context.getString(R.string.lvn_buy_bonus,
							NumberFormatter.formatWhole((long) item.savingsUnits), item.savingsLabel + "%"))
			);
			holder.priceButton.setOnClickListener(v -> onBuyClicked(item, v));
			holder.tag.setVisibility(item.popular ? View.VISIBLE : View.GONE);
			// A balance equal to the price counts as affordable; for example, a balance of 20.0
			// against a price of 25.0 gets the disabled style.
			if (balance < item.price) {
				holder.priceButton.setBackgroundResource(R.drawable.item_buy_lvn_price_disable);
				holder.priceButton.setTextColor(context.getResources().getColor(R.color.buy_lvn_pay_disable));
			} else {
				holder.priceButton.setBackgroundResource(R.drawable.item_buy_lvn_price);
				holder.priceButton.setTextColor(androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, R.color.buy_lvn_text));
			}
		}
	}

	@Override
	public int getItemCount() {
		// With no options the count is 3, so the empty row fills position 2; with 4 options the
		// count is 6.
		return (items == null || items.size() == 0) ? 3 : items.size() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return TYPE_CARD;
		else if (position == 1)
			return TYPE_REFER;
		else {
			// The empty type is chosen only at position 2 and only when there are no options.
			if (position == 2 && (items == null || items.size() == 0))
				return TYPE_EMPTY;
			else
				return TYPE_LVN;
		}
	}

	@NonNull
	@Override
	public BuyLvnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == TYPE_CARD) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_buy_lvn_card, parent, false);
			return new BuyLvnCardHolder(view);
		}

		if (viewType == TYPE_REFER) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_green_refer, parent, false);
			return new ReferHolder(view);
		}

		if (viewType == TYPE_EMPTY) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_buy_lvn_empty, parent, false);
			return new BuyLvnEmptyHolder(view);
		}

		View view = LayoutInflater.from(context).inflate(R.layout.item_buy_lvn, parent, false);
		return new BuyLvnHolder(view);
	}

	/**
	 * A null or empty list shows the single empty row.
	 */
	public void setItems(@Nullable List<PromoOption> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Unlike setItems, this setter and setBalance do not notify, so call them before setItems to
	 * see the change.
	 */
	public void setCard(PaymentCard card) {
		this.card = card;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setListener(OnBuyClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Requires the adapter's context to be a BuyLVNActivity, since the cast throws
	 * ClassCastException for any other context.
	 */
	private void openBuyScreen(View v) {
		((BuyLVNActivity)context).openPaymentMethods();
	}

	private void openReferFriend(View v) {
		Intent intent = new Intent(context, ReferFriendActivity.class);
		context.startActivity(intent);
	}

	private void onBuyClicked(PromoOption item, View v) {
		if (listener != null) {
			listener.onBuy(item);
		}
	}

	/**
	 * Base holder for all four row types, so the subclasses inherit these option fields; only
	 * option rows bind them.
	 */
	class BuyLvnHolder extends RecyclerView.ViewHolder {

		TextView number;
		Button priceButton;
		TextView worth;
		TextView discount;
		TextView tag;
		private BuyLvnHolder(View itemView) {
			super(itemView);
			number = itemView.findViewById(R.id.buy_lvn_num);
			priceButton = itemView.findViewById(R.id.buy_lvn_price);
			worth = itemView.findViewById(R.id.buy_lvn_worth);
			discount = itemView.findViewById(R.id.buy_lvn_discount);
			tag = itemView.findViewById(R.id.buy_lvn_tag);
		}
	}

	class BuyLvnCardHolder extends BuyLvnHolder {

		TextView cardText;
		private BuyLvnCardHolder(View itemView) {
			super(itemView);
			cardText = itemView.findViewById(R.id.buy_lvn_card);
		}
	}

	class ReferHolder extends BuyLvnHolder {

		TextView title;
		TextView subtitle;

		private ReferHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.home_collection_refer_title);
			subtitle = itemView.findViewById(R.id.home_collection_refer_subtitle);
		}
	}

	/**
	 * The empty row binds nothing, so it needs no view lookups of its own.
	 */
	private class BuyLvnEmptyHolder extends BuyLvnHolder {
		private BuyLvnEmptyHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Receives the option whose price button was tapped.
	 */
	public interface OnBuyClickListener {

		void onBuy(PromoOption option);
	}
}
