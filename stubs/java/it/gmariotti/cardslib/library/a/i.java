/* Stand-in for the card library: the files call a shrunk, renamed build of it that no registry
 * serves. Written from its callers. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A card's header: its layout and title. */
public class i {
	/** The title. */
	public String A;
	private final Context context;
	private final int layoutId;

	public i(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public void a(String title) {
		A = title;
	}

	/** Fills the inflated header layout. */
	public void a(View view) {
	}

	public View inflate(ViewGroup cardView) {
		View view = LayoutInflater.from(context).inflate(layoutId, cardView, false);
		a(view);
		return view;
	}
}
