/*
 * Wraps one int in a serializable, comparable base class whose ordering, equality and hash code
 * all come from that value; equality also matches a boxed Integer holding the same number.
 */
package com.calnozo.common;

import java.io.Serializable;

import app.marker.ClassMarker;

@ClassMarker
public abstract class PCInteger implements Serializable, Comparable {
    private static final long serialVersionUID = 3419016745509712489L;
    protected int value;

    public PCInteger(int value) {
        this.value = value;
    }

    @Override
    public final int compareTo(Object obj) {
        PCInteger other = (PCInteger) obj;
        // A null argument orders this object after it; otherwise the int difference gives the
        // sign, e.g. 7 against 3 yields 4.
        return other == null ? 1 : this.value - other.value;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj != null && ((obj instanceof Integer && this.value == ((Integer) obj).intValue()) || ((obj instanceof PCInteger) && this.value == ((PCInteger) obj).value));
    }

    public final int getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }
}
