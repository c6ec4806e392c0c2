package com.lanlevio.tech.mp3.converter.mInterface;

/**
 * A row told when its drag starts and when it is released.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
