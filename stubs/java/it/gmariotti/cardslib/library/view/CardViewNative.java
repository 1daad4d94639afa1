/* Stand-in for the card library: no registry serves it. Written from its callers. */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

/** Shows a card: its views stacked from the top. */
public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		card.render(this);
	}

	public Card getCard() {
		return card;
	}

	/** Replaces the card shown. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
