/*
 * A card is an integer value, numbered with 13 ranks per suit, and the value 120 is the joker.
 * fromValues builds cards from raw ints, remap converts values from the 11-rank numbering, and the
 * getters and toString decode suit and rank from the value.
 */
package com.calnozo.dodo.game.data;

import com.calnozo.common.PCInteger;

import app.marker.ClassMarker;

@ClassMarker
public class PlayingCard extends PCInteger {


    /**
     * One card per int, in the same order; an empty array gives an empty array.
     */
    public static PlayingCard[] fromValues(int[] values) {
        int idx;
        PlayingCard[] cards;

        cards = new PlayingCard[values.length];
        for (idx = 0; idx < cards.length; idx++) {
            cards[idx] = new PlayingCard(values[idx]);
        }

        return cards;
    }

    // Converts a value numbered with 11 ranks per suit into the 13-rank numbering; 120 is the joker
    public static PlayingCard remap(PlayingCard card) {
        int value, suit, rank;

        value = card.value;
        if (value == 120)
        {
            // The joker is returned as a new object holding the same value.
            return new PlayingCard(value);
        }

        // Example: value 25 gives suit 2 and rank 3, so the result is 2*13+3 = 29.
        suit = value / 11;
        rank = value % 11;

        return new PlayingCard(
                (suit * 13) + rank);
    }


    private static final long serialVersionUID = 7875960598698296719L;


    public PlayingCard(int id) {
        super(id);
    }


    public final int getSuit() {
        // Zero-based suit, e.g. 29/13 = 2; -1 for the joker.
        return (value == 120) ? -1 : (value / 13);
    }

    public final int getRank() {
        // Zero-based rank, e.g. 29%13 = 3; -1 for the joker.
        return (value == 120) ? -1 : (value % 13);
    }


    @Override
    public final String toString() {
        // Shows the rank one-based and the suit as a number, e.g. 29 gives "4 of 2".
        return
                ((value == 120) ? "Joker" :
                        (((getRank() + 1) + " of " + getSuit())));
    }
}
