/* Stand-in for the card library: no registry serves it. Written from its callers. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A card's header: its layout and title. */
public class CardHeader {
	/** The title. */
	public String mTitle;
	private final Context context;
	private final int layoutId;

	public CardHeader(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Fills the inflated header layout. */
	public void setupInnerViewElements(View view) {
	}

	public View inflate(ViewGroup cardView) {
		View view = LayoutInflater.from(context).inflate(layoutId, cardView, false);
		setupInnerViewElements(view);
		return view;
	}
}
