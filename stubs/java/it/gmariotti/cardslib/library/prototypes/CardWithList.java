/* Stand-in for the card library: no registry serves it. Written from its callers. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** A card with a header and a list of rows; a tap on a row calls the row's listener. */
public abstract class CardWithList extends Card {
	private CardHeader header;
	private List<ListObject> rows;
	private boolean useEmptyView = true;

	public CardWithList(Context context) {
		super(context);
	}

	/** The header. */
	protected abstract CardHeader initCardHeader();

	/** Sets the card up. */
	protected abstract void initCard();

	/** The rows. */
	protected abstract List<ListObject> initChildren();

	/** The row layout. */
	public abstract int getChildLayoutResourceId();

	/** Fills a row's inflated layout. */
	public abstract View setupChildView(ListObject row, View view);

	/** Whether an empty list shows one blank row. */
	public void setUseEmptyView(boolean useEmptyView) {
		this.useEmptyView = useEmptyView;
	}

	public Context getContext() {
		return context;
	}

	/** Builds the header, sets the card up and builds the rows. */
	public void init() {
		header = initCardHeader();
		initCard();
		rows = initChildren();
	}

	@Override
	public void render(ViewGroup cardView) {
		cardView.addView(header.inflate(cardView));
		LayoutInflater inflater = LayoutInflater.from(context);
		for (final ListObject row : rows) {
			View view = setupChildView(row, inflater.inflate(getChildLayoutResourceId(), cardView, false));
			final OnItemClickListener listener = ((DefaultListObject) row).listener;
			if (listener != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onItemClick(row);
					}
				});
			}
			cardView.addView(view);
		}
		if (rows.isEmpty() && useEmptyView)
			cardView.addView(inflater.inflate(getChildLayoutResourceId(), cardView, false));
	}

	/** A row. */
	public interface ListObject {
	}

	/** A row's click listener. */
	public interface OnItemClickListener {
		void onItemClick(ListObject row);
	}

	/** A row of the given card. */
	public static class DefaultListObject implements ListObject {
		private OnItemClickListener listener;

		public DefaultListObject(Card card) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}
}
