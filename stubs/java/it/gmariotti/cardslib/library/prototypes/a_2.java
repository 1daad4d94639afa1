/* Stand-in for the card library: the files call a shrunk, renamed build of it that no registry
 * serves. Written from its callers. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/** A card with a header and a list of rows; a tap on a row calls the row's listener. */
public abstract class a_2 extends b_2 {
	private i header;
	private List<c> rows;
	private boolean useEmptyView = true;

	public a_2(Context context) {
		super(context);
	}

	/** The header. */
	protected abstract i a();

	/** Sets the card up. */
	protected abstract void b();

	/** The rows. */
	protected abstract List<c> c();

	/** The row layout. */
	public abstract int d();

	/** Fills a row's inflated layout. */
	public abstract View a(c row, View view);

	/** Whether an empty list shows one blank row. */
	public void a(boolean useEmptyView) {
		this.useEmptyView = useEmptyView;
	}

	public Context m() {
		return context;
	}

	/** Builds the header, sets the card up and builds the rows. */
	public void A() {
		header = a();
		b();
		rows = c();
	}

	@Override
	public void render(ViewGroup cardView) {
		cardView.addView(header.inflate(cardView));
		LayoutInflater inflater = LayoutInflater.from(context);
		for (final c row : rows) {
			View view = a(row, inflater.inflate(d(), cardView, false));
			final d listener = ((a_3) row).listener;
			if (listener != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.a(row);
					}
				});
			}
			cardView.addView(view);
		}
		if (rows.isEmpty() && useEmptyView)
			cardView.addView(inflater.inflate(d(), cardView, false));
	}

	/** A row. */
	public interface c {
	}

	/** A row's click listener. */
	public interface d {
		void a(c row);
	}

	/** A row of the given card. */
	public static class a_3 implements c {
		private d listener;

		public a_3(b_2 card) {
		}

		public void a(d listener) {
			this.listener = listener;
		}
	}
}
