package com.norsavo.mpcremote.tasks;

/**
 * Generic callback for a chosen item of type T.
 */
public interface ItemSelectedListener<T> {


    void onItemSelected(T item);
}
