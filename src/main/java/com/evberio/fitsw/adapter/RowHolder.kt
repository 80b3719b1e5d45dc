/*
 * Holds one row view, padded 32 pixels on every side.
 */
package com.evberio.fitsw.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list row: one TextView, or CheckBox, with the row's text. */
class RowHolder(val row: TextView) : RecyclerView.ViewHolder(row) {
    init {
        row.setPadding(32, 32, 32, 32)
    }
}
