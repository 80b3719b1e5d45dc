/*
 * Looks up the message-list layout's four views once, at construction, failing there if an id is
 * absent; inflate builds that layout and wraps it.
 */
package com.evberio.fitsw.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evberio.fitsw.R

/** View binding of fragment_messages_by_type.xml, written by hand as no generator runs here. */
class FragmentMessagesByTypeBinding(val root: View) {
    val btnCreateGroup: Button = root.findViewById(R.id.btn_create_group)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val btnDone: Button = root.findViewById(R.id.btn_done)
    val recyclerSelect: RecyclerView = root.findViewById(R.id.recycler_select)

    companion object {
        // With attachToParent true, LayoutInflater returns the parent, so root is then the parent
        // and the lookups search all of it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentMessagesByTypeBinding(
                inflater.inflate(R.layout.fragment_messages_by_type, parent, attachToParent)
            )
    }
}
