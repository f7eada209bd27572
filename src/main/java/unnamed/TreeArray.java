/*
 * Ordered list of tree elements that compares and hashes by its children's contents and iterates
 * over them in insertion order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TreeArray extends TreeElement implements Iterable<TreeElement> {
    public final List<TreeElement> children = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof TreeArray && ((TreeArray) obj).children.equals(children));
    }

    @Override
    public int hashCode() {
        return children.hashCode();
    }

    @Override
    public Iterator<TreeElement> iterator() {
        return children.iterator();
    }

    public void add(TreeElement element) {
        // add never stores null: a null argument is stored as TreeNull.INSTANCE, so iteration
        // yields that object in its slot.
        if (element == null) {
            element = TreeNull.INSTANCE;
        }
        children.add(element);
    }
}
