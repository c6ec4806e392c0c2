package com.lanlevio.tech.mp3.converter.mInterface;

import com.lanlevio.tech.mp3.converter.model.ModelAudio;

import java.util.List;

/**
 * Told the new order after rows were moved.
 */
public interface OnCustomerListChangedListener {
    void onNoteListChanged(List<ModelAudio> list);
}
