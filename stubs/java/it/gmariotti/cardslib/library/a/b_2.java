/* Stand-in for the card library: the files call a shrunk, renamed build of it that no registry
 * serves. Written from its callers. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

/** A card. */
public abstract class b_2 {
	protected final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	/** Adds the card's views to the card view. */
	public abstract void render(ViewGroup cardView);
}
