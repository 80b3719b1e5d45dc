/*
 * Opens a chat from its starting intent's extras, which must be present: client_name becomes the
 * title. Only when type is "group" does it build a screen, an Add member button above an empty
 * frame. The button puts a MessagesByTypeFragment for user_detail and room_id into the frame and
 * on the back stack, so Back returns to the bare button.
 */
package com.evberio.fitsw.activity.message

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.evberio.fitsw.R
import com.evberio.fitsw.fragment.messages.MessagesByTypeFragment

/** A chat: its title names whom it is with; a group chat can add a member. */
class MessagesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras!!
        title = extras.getString("client_name")
        // Other chat types set no content view, so only the title shows.
        if (extras.getString("type") != "group") return
        val box = FrameLayout(this).apply { id = View.generateViewId() }
        val addMember = Button(this).apply {
            setText(R.string.add_member)
            setOnClickListener {
                val picker = MessagesByTypeFragment.newInstance(
                    extras.getParcelable("user_detail"), 1, false, true, extras.getString("room_id")!!
                )
                supportFragmentManager.beginTransaction().replace(box.id, picker).addToBackStack(null).commit()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(addMember)
            addView(box)
        })
    }
}
