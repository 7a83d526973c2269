package com.nostra13.universalimageloader.core.assist.deque;

public class c<T> extends d<T> {

    /**
     * A fixed serial version keeps serialized forms compatible across builds of this class.
     */
    private static final long serialVersionUID = -4114786347960826192L;

    @Override
    public boolean offer(T object) {
        // offer and remove both delegate to the inherited single-letter methods.
        return super.c(object);
    }

    @Override
    public T remove() {
        return super.c();
    }
}
