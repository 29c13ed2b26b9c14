/*
 * Renders chat messages through an ArrayAdapter. Each row layout holds both a user bubble and a
 * server bubble. getView fills both with the message text and time, then shows one and hides the
 * other according to isFromServer. Row views are reused through a ViewHolder kept in the view's
 * tag, so the lookups happen only when a new row is inflated.
 */
package com.mivirel.android.domiciliosbogota.ui.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.domiciliosbogota.ui.view.chat.ChatUtils;
import com.mivirel.android.domiciliosbogota.ui.view.chat.Message;
import com.mivirel.android.limadelivery.R;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message> {
    /**
     * This is the same list passed to ArrayAdapter, so adding to it also changes what the base
     * adapter counts.
     */
    List<Message> messages;
    Context context;

    public MessageAdapter(Context context, int resourceId,
                          List<Message> objects) {
        super(context, resourceId, objects);
        this.messages = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Message message = messages.get(position);
        // The cast requires the adapter to be built with an Activity context; any other Context
        // throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Only a freshly inflated row does the view lookups; a recycled convertView already
        // carries its ViewHolder in the tag.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_item_chat_message_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.serverLayout = v
                    .findViewById(R.id.server_layout);
            holder.userLayout = v
                    .findViewById(R.id.user_layout);
            holder.messageImage = (ImageView) v
                    .findViewById(R.id.message_image);
            holder.content = (TextView) v.findViewById(R.id.txt_content);
            holder.serverContent = (TextView) v.findViewById(R.id.txt_content_s);
            holder.timestamp = (TextView) v.findViewById(R.id.txt_timestamp);
            holder.serverTimestamp = (TextView) v.findViewById(R.id.txt_timestamp_s);
            holder.sentImage = (ImageView) v.findViewById(R.id.sent_image);
            holder.triangle = (ImageView) v.findViewById(R.id.triangle);
            holder.triangle2 = (ImageView) v.findViewById(R.id.triangle_2);
            v.setTag(holder);
        }

        // Valid for both paths, since every row created above has its tag set before this line.
        ViewHolder holder = (ViewHolder) v.getTag();
        // A null message leaves the row showing whatever it displayed before reuse.
        if (message != null) {
            // Both bubbles get the text and time, so only the visibility switch below decides
            // which one is seen.
            holder.content.setText(message.getText());
            holder.serverContent.setText(message.getText());
            holder.serverTimestamp.setText(ChatUtils.formatTime(message.getTimestamp()));
            holder.timestamp.setText(ChatUtils.formatTime(message.getTimestamp()));
            if (!message.isFromServer()) {
                holder.serverLayout.setVisibility(View.GONE);
                holder.userLayout.setVisibility(View.VISIBLE);
            } else {
                holder.serverLayout.setVisibility(View.VISIBLE);
                holder.userLayout.setVisibility(View.GONE);
            }

            // Only server messages with an image show sentImage, and then the server's text is
            // hidden.
            if (message.isFromServer() && message.hasImage()) {
                holder.sentImage.setVisibility(View.VISIBLE);
                holder.serverContent.setVisibility(View.GONE);
            } else {
                holder.sentImage.setVisibility(View.GONE);
                holder.serverContent.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }

    /**
     * Appends at the end of the shared list, so new messages appear at the bottom.
     */
    public void addMessage(Message message) {
        messages.add(message);
        notifyDataSetChanged(); // to render the list we need to notify
    }

    public void refresh() {
        notifyDataSetChanged(); // to render the list we need to notify
    }

    /**
     * Caches one row's views; each inflated row holds exactly one instance in its tag.
     */
    static class ViewHolder {
        View serverLayout;
        View userLayout;
        TextView content;
        TextView serverContent;
        TextView timestamp;
        TextView serverTimestamp;
        ImageView triangle;
        ImageView triangle2;
        ImageView messageImage;
        ImageView sentImage;
    }
}
