package app.solution.ui;

import android.widget.ImageView;

import com.calnozo.dodo.game.SolutionActivity;

import expr.Node;
import expr.NumberNode;
import app.storage.ColorFilters;

/**
 * A task that puts a node into a tableau slot or takes a card out of one.
 */
public final class BoardUpdateTask implements Runnable {
	/**
	 * Kind 0 comes from the placing constructor (target is a SolutionActivity). Kind 1 comes from
	 * the clearing one (target is a SolutionClickListener).
	 */
	public final int kind;
	public final int row;
	public final int column;
	public final Object cell;
	public final Object target;

	/**
	 * Places {@code node} into the slot at {@code tabRow}, {@code slot}.
	 */
	public BoardUpdateTask(final SolutionActivity activity, final Node node, final int tabRow, final int slot) {
		kind = 0;
		target = activity;
		cell = node;
		row = tabRow;
		column = slot;
	}

	/**
	 * Clears the slot at {@code row}, {@code column} shown by {@code cell}.
	 */
	public BoardUpdateTask(final SolutionClickListener clickListener, final int row, final int column, final ImageView cell) {
		kind = 1;
		this.target = clickListener;
		this.row = row;
		this.column = column;
		this.cell = cell;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			SolutionActivity act = (SolutionActivity) target;
			// This path releases the task thread first. The clearing path releases it last, even
			// when the card was already disabled.
			act.taskThread.clearBusy();
			Node node = (Node) cell;
			node.initialized = false;
			act.emptySlot = -1;
			// A negative row only refreshes the hint; no slot is written.
			if (row >= 0) {
				// Number nodes are flagged with 0x10 in the slot byte
				act.slots[row][column] = (byte) (node instanceof NumberNode ? 0x10 | node.tag : node.tag);
				act.evaluateRows(row);
			}
			SolutionActivity.autoComplete(act);
			break;
		}
		default: {
			SolutionActivity act = ((SolutionClickListener) target).activity;
			ImageView card = (ImageView) cell;
			// A disabled card means the slot is already empty, so nothing changes.
			if (card.isEnabled()) {
				byte slot = act.slots[row][column];
				Node node = act.cardAt(slot);
				card.setImageBitmap(null);
				card.setEnabled(false);
				node.initialized = true;
				boolean darken = true;
				ImageView sourceView = act.slotView(slot);
				// The source view is re-enabled only for a non-zero denominator; otherwise it
				// stays disabled and darkened.
				boolean enable = node.value.denominator != 0;
				sourceView.setEnabled(enable);
				if (enable) {
					darken = false;
				}
				sourceView.setColorFilter(darken ? ColorFilters.darkFilter : null);
				act.slots[row][column] = 0x7F;
				// emptySlot keeps its row above bit 8, e.g. 0x201 gives row 2, and -1 means none.
				// It is dropped when its row is at or after the cleared row.
				int maxRow = act.emptySlot < 0 ? -1 : act.emptySlot >> 8;
				if (maxRow >= row) {
					act.emptySlot = -1;
				}
				if (row >= 2) {
					act.penalized = false;
				}
				act.evaluateRows(row);
			}
			act.taskThread.clearBusy();
			break;
		}
		}
	}
}
