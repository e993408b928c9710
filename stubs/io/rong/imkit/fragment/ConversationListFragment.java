// Stand-in for RongCloud IMKit 2.x's conversation-list fragment: the connected user's conversations in a plain
// ListView built in code (no kit resources); a tap opens the private chat.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversations, most recently active first; each row shows the target's name and the latest text.
 */
public class ConversationListFragment extends Fragment {
    private final List<Conversation> conversations = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            List<Conversation> list = RongIM.getInstance().getRongIMClient().getConversationList();
            conversations.clear();
            adapter.clear();
            if (list != null) {
                for (Conversation conversation : list) {
                    conversations.add(conversation);
                    // A latest message that is not text shows an empty second line here, where
                    // IMKit's conversation list shows a summary for every message type.
                    String text = conversation.getLatestMessage() instanceof TextMessage
                            ? ((TextMessage) conversation.getLatestMessage()).getContent() : "";
                    adapter.add(name(conversation.getTargetId()) + "\n" + text);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Each row here is a plain string in the platform's simple_list_item_1, with no portrait,
        // time or unread badge as IMKit's list shows.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String targetId = conversations.get(position).getTargetId();
                RongIM.getInstance().startPrivateChat(getActivity(), targetId, name(targetId));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().getRongIMClient().addObserver(refresh);
        refresh.run();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().getRongIMClient().removeObserver(refresh);
        super.onPause();
    }

    /** The provider's name for userId, else the id. */
    private static String name(String userId) {
        UserInfo info = RongIM.getInstance().getUserInfo(userId);
        return info != null && info.getName() != null ? info.getName() : userId;
    }
}
