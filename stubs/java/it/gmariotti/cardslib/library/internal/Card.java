/* Stand-in for the card library: no registry serves it. Written from its callers. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

/** A card. */
public abstract class Card {
	protected final Context context;

	public Card(Context context) {
		this.context = context;
	}

	/** Adds the card's views to the card view. */
	public abstract void render(ViewGroup cardView);
}
