/*
 * Callback for a tap, carrying the list type and the index of the tapped work in that list.
 */
package com.melnetor.beautycontest;

/**
 * A tap on a work of a contest list: type 0 is the rank list, 1 the personal works.
 */
public interface ItemClickListener {
    void onItemClick(Object type, int position);
}
