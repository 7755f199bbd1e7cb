/*
 * Keeps the single-selection behaviour of SingleSelectionView but lays the items out in a
 * two-column grid instead of three.
 */
package com.solvoVel.tapnpayconsumer.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class SingleSelectionViewForBusTicketDate extends SingleSelectionView {


    public SingleSelectionViewForBusTicketDate(Context context) {
        super(context);
    }

    public SingleSelectionViewForBusTicketDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleSelectionViewForBusTicketDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attributeSet) {
        super.init(context, attributeSet);

        // super.init must run first; it reads the item layout and background attributes and sets a
        // three-column grid, which this line then replaces.
        setLayoutManager(new GridLayoutManager(getContext(),2));
    }
}
