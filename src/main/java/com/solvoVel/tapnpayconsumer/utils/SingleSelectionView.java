package com.solvoVel.tapnpayconsumer.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvoVel.tapnpayconsumer.R;

import java.util.ArrayList;

/**
 *  It is used as Layout. It inflates every child with the item layout given in the
 *  <code>SingleView</code> attributes. You need to set the selected and unselected background
 *  drawables of the items and only 1 item can be selected at a time.
 */

public class SingleSelectionView extends RecyclerView {

    private OnSelectedItem onSelectedItem;
    private int resId;
    private int childItemSelectedBackground;
    private int childItemUnselectedBackground;
    private OnRecyclerViewItemSingleViewSet onRecyclerViewItemSingleViewSet;
    private ArrayList dataList;
    private UniversalRecyclerViewAdapter universalRecyclerViewAdapter;
    /**
     * -1 means nothing is selected yet; only a click or a selectByName match changes it.
     */
    private int selectedPosition =-1;


    public SingleSelectionView(Context context) {
        super(context);
        init(context, null);
    }

    public SingleSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SingleSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    @Override
    public void addView(View child, final int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every added child starts with the unselected background, so a child that is added again
        // loses its selected look.
        child.setBackground(getResources().getDrawable(childItemUnselectedBackground));
        //Setting click listener over every child of SingleSelectionView
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing every child first keeps at most one child in the selected state after a
                // click.
                setAllButtonsToUnselectedState();
                setSelectedButtonToSelectedState(child);
                if (onSelectedItem != null) {
                    onSelectedItem.onItemSelect(SingleSelectionView.this, getChildAdapterPosition(child), dataList.get(getChildAdapterPosition(child)));
                }
                // The listener is told before selectedPosition changes, so getSelectedPosition
                // inside the callback still returns the previous value.
                selectedPosition = getChildAdapterPosition(child);
            }
        });
    }


    /**
     * Runs from every constructor, after this class's field initializers. An override runs before
     * a subclass's own fields are initialized.
     */
    protected void init(Context context, AttributeSet attributeSet) {
        dataList = new ArrayList<>();
        setLayoutManager(new GridLayoutManager(getContext(),3));
        setHasFixedSize(true);

        // Without attributes, the item layout and both background ids stay 0.
        if(attributeSet!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet,R.styleable.SingleView);
            resId = typedArray.getResourceId(R.styleable.SingleView_itemLayout,0);
            childItemSelectedBackground = typedArray.getResourceId(R.styleable.SingleView_childItemSelectedBackground,0);
            childItemUnselectedBackground = typedArray.getResourceId(R.styleable.SingleView_childItemUnselectedBackground,0);
        }
    }



    /**
     * Sets all child views of SingleSelectionView to the unselected state
     */
    public void setAllButtonsToUnselectedState() {
        // Only children currently attached to this view are reset.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            setButtonToUnselectedState(child);
        }
    }

    /**
     * Changes background and alpha to unselected state
     */
    private void setButtonToUnselectedState(View view){
        // Unselected children are dimmed to half opacity, and selection restores full opacity.
        view.setAlpha(0.5f);
        view.setBackground(getResources().getDrawable(childItemUnselectedBackground));
    }

    /**
     * Changes background and alpha to  selected state
     */
    private void setSelectedButtonToSelectedState(View view){
        view.setAlpha(1);
        view.setBackground(getResources().getDrawable(childItemSelectedBackground));
    }

    /**
     * Selects child view of SingleSelectionView by the text of a child if child is of TextView instance
     * or child of LinearLayout
     * @param text text to be found.
     */
    public void selectByName(String text){
        // Matching uses equals, so only exact, case-sensitive text counts. If nothing matches,
        // every child stays unselected and selectedPosition keeps its old value.
        setAllButtonsToUnselectedState();
        for (int i = 0; i <getChildCount() ; i++) {
           View view = getChildAt(i);
           if(view instanceof LinearLayout){
               LinearLayout linearLayout = (LinearLayout)view;
               // Only direct TextView children of a LinearLayout are checked, not deeper
               // descendants.
               for (int j = 0; j <linearLayout.getChildCount() ; j++) {
                   View childAt = linearLayout.getChildAt(j);
                   if(childAt instanceof TextView && ((TextView) childAt).getText().equals(text)){
                       if (onSelectedItem != null) {
                           // Every match notifies the listener and is highlighted. With duplicate
                           // texts, several children end up selected and the last match sets
                           // selectedPosition.
                           onSelectedItem.onItemSelect(SingleSelectionView.this,getChildAdapterPosition(view),this.dataList.get(getChildAdapterPosition(view)));
                       }
                       view.setAlpha(1);
                       view.setBackground(getResources().getDrawable(childItemSelectedBackground));
                       selectedPosition = getChildAdapterPosition(view);
                   }
               }
           }else if(view instanceof TextView && ((TextView) view).getText().equals(text)){
               if (onSelectedItem != null) {
                   onSelectedItem.onItemSelect(SingleSelectionView.this,getChildAdapterPosition(view),this.dataList.get(getChildAdapterPosition(view)));
               }
               view.setAlpha(1);
               view.setBackground(getResources().getDrawable(childItemSelectedBackground));
               selectedPosition = getChildAdapterPosition(view);
           }
        }
    }

    /**
     * Sets itemView and it's data in  SingleSelectionView.
     * @param dataList Data is a list of type {@link Object}.
     * @param onRecyclerViewItemSingleViewSet implement this interface to bind data
     */
    public void setItemView(ArrayList dataList,OnRecyclerViewItemSingleViewSet onRecyclerViewItemSingleViewSet){
        // The list is kept by reference. The adapter is rebuilt on every call, and
        // selectedPosition is not reset.
        this.dataList = dataList;
        this.onRecyclerViewItemSingleViewSet = onRecyclerViewItemSingleViewSet;
        universalRecyclerViewAdapter = new UniversalRecyclerViewAdapter(getContext(),this.dataList,resId,new UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet() {
            @Override
            public void onItemViewSet(UniversalRecyclerViewAdapter.UniversalViewHolder holder, Object data, int position) {
                onRecyclerViewItemSingleViewSet.onSelectionItemViewSet(holder,data,position);
            }
        });
        setAdapter(universalRecyclerViewAdapter);
    }

    public void setOnSelectedItem(OnSelectedItem onSelectedItem) {
        this.onSelectedItem = onSelectedItem;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public interface OnRecyclerViewItemSingleViewSet{
        void onSelectionItemViewSet(UniversalRecyclerViewAdapter.UniversalViewHolder holder,Object data,int position);
    }

    public interface OnSelectedItem {
        /**
         * Called when a new item is selected in SingleSelectionView
         *
         * @param parent :ViewGroup where the selection happened
         * @param position :The position of the item in the data list
         * @param data :The data item at that position
         */
        void onItemSelect(View parent, int position,Object data);
    }
}
