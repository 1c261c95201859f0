package com.galmerio.otaking;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The chat room's message list, as activity_chat inflates it.
 */
public class ChatListView extends ListView {

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
