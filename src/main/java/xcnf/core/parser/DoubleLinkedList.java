package xcnf.core.parser;

/**
 * An element of a doubly linked ring. The element a list is kept by is its head: appended
 * elements go in front of the head, that is at the end of the list, and the first element after
 * the head is {@link #firstOf()}. Since the list is a ring, {@link #next()} of the last element is
 * the head and {@link #back()} of the first element is the head again.
 */
public class DoubleLinkedList {

    private DoubleLinkedList myNext = this;

    private DoubleLinkedList myBack = this;

    /**
     * @return the following element; the head after the last element
     */
    public DoubleLinkedList next() {
        return myNext;
    }

    /**
     * @return the preceding element; the last element before the head
     */
    public DoubleLinkedList back() {
        return myBack;
    }

    /**
     * Appends an element at the end of the list headed by this element.
     *
     * @param elem the element to append
     */
    public void append(DoubleLinkedList elem) {
        elem.myBack = myBack;
        elem.myNext = this;
        myBack.myNext = elem;
        myBack = elem;
    }

    /**
     * @return the first element after this head; the head itself while the list is empty
     */
    public DoubleLinkedList firstOf() {
        return myNext;
    }
}
