package com.lanlevio.tech.mp3.converter.mInterface;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked to start dragging a row.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
