/*
 * Shows audio files in an order the user can change by dragging, with a delete icon on each row. A
 * finger-down on a row asks OnStartDragListener to start dragging that holder. The drag callback
 * then calls onItemMove, which swaps the two entries in the shared list, sends the new order to
 * OnCustomerListChangedListener and animates the move. The delete icon removes the row at its
 * current index.
 */
package com.lanlevio.tech.mp3.converter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.mInterface.ItemTouchHelperAdapter;
import com.lanlevio.tech.mp3.converter.mInterface.ItemTouchHelperViewHolder;
import com.lanlevio.tech.mp3.converter.mInterface.OnCustomerListChangedListener;
import com.lanlevio.tech.mp3.converter.mInterface.OnStartDragListener;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;

import java.util.Collections;
import java.util.List;

public class RearrangeAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private final Context mContext;
    /**
     * The caller's list object itself is held, so swaps and removals here reorder or shrink the
     * caller's list too.
     */
    public List<ModelAudio> mRecyclerViewItems;
    /**
     * Gets the whole reordered list after each move.
     */
    private OnCustomerListChangedListener mListChangedListener;
    private OnStartDragListener mDragStartListener;

    public RearrangeAudioAdapter(Context context, List<ModelAudio> recyclerViewItems, OnStartDragListener dragStartListener, OnCustomerListChangedListener listChangedListener) {
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
        mDragStartListener = dragStartListener;
        this.mListChangedListener = listChangedListener;
    }


    /**
     * Does nothing, so a swipe-dismiss gesture leaves the list unchanged.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Collections.swap matches a one-step move: moving 1 to 2 on [A,B,C] gives [A,C,B], the same
     * order notifyItemMoved(1,2) shows.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Do any data swapping here
        Collections.swap(mRecyclerViewItems, fromPosition, toPosition);

        // Notify any registered listeners that the underlying list
        // changed
        mListChangedListener.onNoteListChanged(mRecyclerViewItems);

        // Notifying after the list has changed keeps the adapter and the view in agreement when
        // the move is animated.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    private static final int MENU_ITEM_VIEW_TYPE = 0;

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate the custom layout
        View itemView;
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rearrange_audio_item_row, viewGroup, false);

        // Return a new holder instance
        return new MenuItemViewHolder(itemView);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {



            // The cast holds because onCreateViewHolder only ever creates MenuItemViewHolder.
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            final ModelAudio menuItem = mRecyclerViewItems.get(position);



            if (menuItem != null) {
                // Rows here show the file's name rather than its title.
                menuItemHolder.fileNameTv.setText(menuItem.getName());
                menuItemHolder.fileDetailTv.setText(menuItem.getSize());

                menuItemHolder.deleteIconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Look the item up again, its bound position may be stale after moves or removals
                        int index = mRecyclerViewItems.indexOf(menuItem);
                        if (index >= 0) {
                            // Removing by index with notifyItemRemoved animates just that row;
                            // this path does not call mListChangedListener.
                            mRecyclerViewItems.remove(index);
                            notifyItemRemoved(index);
                        }
                    }
                });


                // A drag starts on finger-down anywhere on the row, not after a long press.
                menuItemHolder.fileLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (MotionEventCompat.getActionMasked(event) ==
                                MotionEvent.ACTION_DOWN) {
                            // The holder captured at bind time is handed over as the item to drag.
                            mDragStartListener.onStartDrag(holder);
                        }
                        // Returning false leaves the touch event unconsumed, so the view's other
                        // handling still receives it.
                        return false;
                    }
                });

            }



    }



    /**
     * Holds one row's views; the drag-state callbacks below are empty, so a row does not change
     * look while it is dragged or dropped.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private TextView fileNameTv, fileDetailTv;
        private ImageView optionView;
        LinearLayout fileLayout;
        private ImageView deleteIconIv;


        MenuItemViewHolder(View v) {
            super(v);
            fileNameTv = v.findViewById(R.id.fileNameTv);
            fileDetailTv = v.findViewById(R.id.fileDetailTv);
            optionView = v.findViewById(R.id.optionView);
            deleteIconIv = v.findViewById(R.id.deleteIconIv);
            fileLayout = v.findViewById(R.id.fileLayout);

        }

        @Override
        public void onItemSelected() {


        }

        @Override
        public void onItemClear() {

        }
    }



}
