/*
 * Stand-in for the ComboSeekBar widget, which no package registry here serves: a SeekBar with one
 * step per adapter item that tells the item listener which position the user picked.
 */
package com.infteh.comboseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SeekBar;

import java.util.List;

public class ComboSeekBar extends SeekBar {

    private AdapterView.OnItemClickListener itemClickListener;

    public ComboSeekBar(Context context) {
        this(context, null);
    }

    public ComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && itemClickListener != null) {
                    itemClickListener.onItemClick(null, ComboSeekBar.this, progress, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Only the count is kept; the library's widget also draws each item's text.
     */
    public void setAdapter(List<String> items) {
        setMax(Math.max(0, items.size() - 1));
    }

    public void setSelection(int position) {
        setProgress(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
