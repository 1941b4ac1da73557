package com.cx580.paludina.functionModule.messageCenter.view;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.EmptyViewHolder;
import com.cx580.paludina.common.ErrorViewHolder;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.easeChat.model.Conversation;
import com.drarinor.image.ImageLoader;

import java.util.List;

/**
 * Shows either conversation rows or one placeholder row. The placeholder is the empty text or a
 * retry view, depending on viewType.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * viewType is one value for every position, so these codes switch the whole list between rows
     * and a single placeholder.
     */
    public int TYPE_EMPTY = 1;
    public int TYPE_ITEM = 2;
    public int TYPE_LOADING = 3;

    private List<Conversation> conversations = null;
    /**
     * Starts in item mode, so an empty list shows no rows at all until another type is set.
     */
    private int viewType = TYPE_ITEM;
    private String emptyText = "暂无消息";
    private View.OnClickListener emptyClickListener;
    private ConversationItemListener itemClickListener;


    public ConversationListAdapter(List<Conversation> conversations, Activity activity) {
        this.conversations = conversations;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            return new ConversationViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_conversation_list_adapter, parent, false));
        } else if (viewType == TYPE_EMPTY) {
            holder = new EmptyViewHolder(parent, emptyText);
        } else if (viewType == TYPE_LOADING) {
            // The retry holder receives emptyClickListener when it is created.
            // setEmptyClickListener must run before the list is notified.
            holder = new ErrorViewHolder(parent, emptyClickListener);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // On an empty list the placeholder sits at position 0, so this guard returns before get()
        // would throw.
        if (conversations.size() <= position) {
            return;
        }
        final Conversation conversation = conversations.get(position);

        if (holder instanceof ConversationViewHolder) {
            final ConversationViewHolder coverHolder = (ConversationViewHolder) holder;
            // The last row hides its divider line.
            if (position == conversations.size() - 1) {
                coverHolder.bind(conversation, true);
            } else {
                coverHolder.bind(conversation, false);
            }
        }
    }


    private class ConversationViewHolder extends RecyclerView.ViewHolder {


        private TextView titleView;
        private TextView descriptionView;
        private TextView timeView;
        private TextView countView;
        private ImageView headView;

        private View lineView;
        private View wholeView;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            countView = (TextView) itemView.findViewById(R.id.tv_msgCount);
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
            lineView = itemView.findViewById(R.id.line);
            wholeView = itemView.findViewById(R.id.layout_whole);
        }

        @Nullable
        public void bind(final Conversation conversation, boolean isLast) {
            if (conversation == null) {
                return;
            }
            titleView.setText(conversation.customerName);

            descriptionView.setText(conversation.lastChatMessage);

            timeView.setText(conversation.lastChatTime);

            if (conversation.unReadMsgCount > 0) {
                countView.setVisibility(View.VISIBLE);
                // Counts above 99 show "···" instead of a number: 100 shows "···", 99 shows "99".
                if (conversation.unReadMsgCount > 99) {
                    countView.setText("···");
                } else {
                    countView.setText(conversation.unReadMsgCount + "");
                }
            } else {
                countView.setVisibility(View.GONE);
            }

            ImageLoader.loadWithIds(MainApplication.getInstance(), headView, conversation.customerPhoto, R.drawable.ease_default_user, R.drawable.ease_default_user);

            if (isLast) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }

            wholeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The badge is hidden at once on tap. unReadMsgCount is not changed, so a
                    // rebind shows the badge again while the count stays positive.
                    countView.setVisibility(View.GONE);
                    if (null != itemClickListener) {
                        itemClickListener.onClick(conversation);
                    }
                }
            });
        }

    }

    public void setEmptyClickListener(View.OnClickListener listener) {
        this.emptyClickListener = listener;
    }

    public void setItemClickListener(ConversationItemListener listener) {
        this.itemClickListener = listener;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Example: 0 items with TYPE_EMPTY gives 1 row, 0 items with TYPE_ITEM gives 0 rows, and 3
        // items gives 3 rows whatever the type.
        return (conversations.size() < 1 && viewType != TYPE_ITEM) ? 1 : conversations.size();
    }

    public interface ConversationItemListener {
        void onClick(Conversation conversation);
    }


}
