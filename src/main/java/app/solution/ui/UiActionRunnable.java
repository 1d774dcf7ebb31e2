/*
 * Runs small UI jobs posted by the surrounding classes; kind picks how owner and target are read.
 * Kinds 0, 1 and 5 clear an ImageView's drawable, and the animation listeners post kinds 0 and 1.
 * Kind 2 places a hint node in its slot, 3 places an operator, 4 sets a headline from a
 * countdown's activity title, and 6 reveals the solution unless the activity is finishing. Every
 * other kind restarts game timing and sets the controller state.
 */
package app.solution.ui;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.compat.ResourceCompat;
import app.dodo.ui.GameAction;
import app.dodo.ui.GameHud;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.SolutionActivity;
import expr.CardNode;
import expr.Fraction;
import expr.Node;
import expr.NumberNode;
import expr.Operator;

import java.util.List;

public final class UiActionRunnable implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object target;

    public UiActionRunnable(Object owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final ImageView imageView = (ImageView) target;
                imageView.setImageDrawable(null);
                break;
            }
            case 1: {
                final ImageView imageView = (ImageView) target;
                imageView.setImageDrawable(null);
                break;
            }
            case 2: {
                final Node hintNode = (Node) target;

                // Example: tag 2 on a NumberNode gives index 0x12 (18), while a node of another
                // type keeps 2; slotView chooses the view from that index.
                int index = hintNode.tag;

                if (hintNode instanceof NumberNode) {
                    index |= 0x10;
                }
                final SolutionActivity activity = (SolutionActivity) owner;

                final ImageView imageView = activity.slotView(index);

                // give the slot its own copy of the shared constant value
                if (hintNode instanceof CardNode && hintNode.value.equals(CardNode.ELEVEN)) {
                    activity.tableauCards[index].value = new Fraction(CardNode.ELEVEN.numerator, CardNode.ELEVEN.denominator);
                }
                SolutionActivity.placeCard(activity, hintNode, imageView);
                break;
            }
            case 3: {
                final SolutionActivity activity = (SolutionActivity) owner;
                final Operator op = (Operator) target;

                // The operator's position in activity.operations is also the child index of its
                // view under R.id.opers.
                int index = ResourceCompat.indexOfObject(activity.operations, op);
                final View operationView = ((ViewGroup) activity.contentView.findViewById(R.id.opers)).getChildAt(index);

                SolutionActivity.placeOperation(activity, index, operationView);
                break;
            }
            case 4: {
                final TextView headline = (TextView) target;
                final CountdownRunnable countdown = (CountdownRunnable) owner;

                headline.setText(countdown.activity.title);
                break;
            }
            case 5: {
                final ImageView imageView = (ImageView) target;
                imageView.setImageDrawable(null);
                break;
            }
            case 6: {
                final GameHud hud = (GameHud) owner;
                // Nothing is revealed once the activity is finishing.
                if (!hud.activity.isFinishing()) {
                    hud.launchSolution(GameAction.RevealSolution, (List) target);
                }
                break;
            }
            default: {
                final GameHud hud = (GameHud) owner;
                final GameAction action = (GameAction) target;

                // startUptime is reset before the state changes, so timing for the new action
                // starts now.
                hud.game.startUptime = SystemClock.uptimeMillis();
                hud.controller.setState(action);
                break;
            }
        }
    }
}
