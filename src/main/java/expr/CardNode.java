/*
 * Leaf node of an expression that holds a playing card. Its value is the card's rank plus one, or
 * zero for a card whose value is 120, and it renders either the card's face or the back face from
 * a CardBitmaps table.
 */
package expr;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.calnozo.dodo.game.data.PlayingCard;

import app.cards.CardBitmaps;

import java.util.Arrays;

public final class CardNode extends Node
{
	private static final long serialVersionUID = 5698580045343687187L;
	
	public static final Fraction ONE = new Fraction(1, 1), ELEVEN = new Fraction(11, 1);
	
	
	public final PlayingCard card;
	

	public CardNode(final int tag, final PlayingCard card, final int rank) 
	{
		super(tag, new Fraction(rank, 1));
		
		this.card = card;
		}
	
	public CardNode(final int tag, final PlayingCard card)
	{
		// Ranks count from 0, so rank 0 gets value 1 and rank 9 gets value 10.
		this(tag, card, (card.getValue() == 120) ? 0 : card.getRank() + 1);
		}

	
	
	
	@Override
	public final Bitmap render(final Resources resources, final CardBitmaps resourceMap)
	{
		return drawCard(resourceMap, true);
		}
	
	public final Bitmap drawCard(final CardBitmaps resourceMap, boolean elevenAsJack)
	{
		final PlayingCard c = card;
		
		if (c.getValue() == 120) return resourceMap.backFace;
		
		int rank = c.getRank();
		final int suit = c.getSuit();
		
		// With elevenAsJack, a rank-0 card whose node value was set to 11 shows faces index 10.
		// Ranks 10 and above shift up by one to leave that slot free, so rank 10 reads
		// faces[suit][11].
		if (rank == 0 && elevenAsJack && value.equals(ELEVEN)) rank += 10;
		else if (rank >= 10) rank += 1;
		
		return resourceMap.faces[suit][rank];
		}


	@Override
	public final int hashCode() { return Arrays.hashCode(new int[] { 0, value.hashCode(), tag }); }
	}
