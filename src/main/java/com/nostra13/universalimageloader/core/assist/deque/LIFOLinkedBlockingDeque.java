package com.nostra13.universalimageloader.core.assist.deque;

public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

    /**
     * A fixed serial version keeps serialized forms compatible across builds of this class.
     */
    private static final long serialVersionUID = -4114786347960826192L;

    @Override
    public boolean offer(T object) {
        // offer and remove both delegate to the inherited offerFirst and removeFirst.
        return super.offerFirst(object);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
