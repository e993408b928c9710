// Stand-in for RongCloud IMKit 2.x's conversation fragment: the messages of one conversation in a plain ListView
// built in code, with a text box and a send button (no kit resources).
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * One conversation. The target comes from the hosting activity's data URI
 * (rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=&lt;id&gt;). Each row is the sender's name (the
 * "portrait") and the text; clicks go to {@link RongIM.ConversationBehaviorListener}.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Shown messages count as read.
            client().clearMessagesUnreadStatus(type, targetId);
            messages.clear();
            messages.addAll(client().getMessages(type, targetId));
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        type = Conversation.ConversationType.fromName(uri.getLastPathSegment());
        targetId = uri.getQueryParameter("targetId");
        Context context = getActivity();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        final EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send);
        root.addView(inputBar);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() > 0
                        && client().sendMessage(type, targetId, TextMessage.obtain(text)) != null) {
                    input.setText("");
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        client().addObserver(refresh);
        refresh.run();
    }

    @Override
    public void onPause() {
        client().removeObserver(refresh);
        super.onPause();
    }

    private static RongIMClient client() {
        return RongIM.getInstance().getRongIMClient();
    }

    /** The provider's profile of userId, or one carrying only the id. */
    private static UserInfo userInfo(String userId) {
        UserInfo info = RongIM.getInstance().getUserInfo(userId);
        return info != null ? info : new UserInfo(userId, userId, null);
    }

    private void onMessageClick(View view, Message message) {
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener != null && listener.onMessageClick(getActivity(), view, message)) {
            return;
        }
        Matcher link = Patterns.WEB_URL.matcher(text(message));
        if (link.find() && (listener == null || !listener.onMessageLinkClick(getActivity(), link.group()))) {
            // The kit's default for a link: open it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.group())));
        }
    }

    private static String text(Message message) {
        // Only a TextMessage has content here, so rows of any other message type are empty. The
        // kit instead draws images, voice and other types with views of their own.
        return message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : "";
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message message = messages.get(position);
            final UserInfo sender = userInfo(message.getSenderUserId());
            LinearLayout row = new LinearLayout(parent.getContext());
            TextView name = new TextView(parent.getContext());
            TextView content = new TextView(parent.getContext());
            name.setText((sender.getName() != null ? sender.getName() : sender.getUserId()) + ": ");
            content.setText(text(message));
            row.addView(name);
            row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(getActivity(), type, sender);
                    }
                }
            });
            name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null && listener.onUserPortraitLongClick(getActivity(), type, sender);
                }
            });
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMessageClick(v, message);
                }
            });
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null && listener.onMessageLongClick(getActivity(), v, message);
                }
            });
            return row;
        }
    }
}
