/*
 * Walks every element of the LinkedLists stored as SparseArray values, in index order, moving to
 * the next list when the current iterator runs out. remove deletes the last returned element and
 * drops a list once it is empty. The caller sets sparse, size and index and must call
 * loadCurrentList before next, otherwise next throws. Lists are expected to be non-empty, because
 * next advances only one index before reading.
 */
package app.compat;

import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class SparseListIterator implements Iterator {
   public SparseArray sparse;
   public int size;
   public int index;
   public Iterator current;
   public LinkedList currentList;

   public final void loadCurrentList() {
      if (index < size) {
         currentList = (LinkedList) sparse.valueAt(index);
         current = currentList.iterator();
      } else {
         currentList = null;
         current = null;
      }
   }

   @Override
   public final boolean hasNext() { return !(index >= size - 1 && (current == null || !current.hasNext())); }

   @Override
   public final Object next() {
      if (current != null && !current.hasNext()) {
         ++index;
         loadCurrentList();
      }
      if (current == null) { throw new NoSuchElementException(); }
      return current.next();
   }

   @Override
   public final void remove() {
      SparseArray sa = sparse;
      if (current != null) {
         current.remove();
         if (currentList.isEmpty()) {
            // Drops the emptied list, by index where possible, otherwise by key.
            try {
               Method removeAt = SparseArray.class.getMethod("removeAt", new Class[]{Integer.TYPE});
               removeAt.invoke(sa, Integer.valueOf(index));
            } catch (Exception e) {
               sa.remove(sa.keyAt(index));
            }
            // The next list has shifted into the same index, so reloading without incrementing
            // index continues from it.
            --size;
            loadCurrentList();
         }
      }
   }
}
