/*
 * Iterator adapter that wraps each String from the underlying iterator in a WrappedString; an
 * element that is not a String fails with ClassCastException.
 */
package unnamed;

import java.util.Iterator;

public final class WrappingIterator implements Iterator {

  public final Iterator iterator;

  public WrappingIterator(Iterator it) {
    this.iterator = it;
  }

  @Override
  public final boolean hasNext() {
    return this.iterator.hasNext();
  }

  @Override
  public final Object next() {
    return new WrappedString((String) this.iterator.next());
  }
}
