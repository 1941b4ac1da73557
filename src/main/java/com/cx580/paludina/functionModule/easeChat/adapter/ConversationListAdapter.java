/*
 * Adapter that shows one kind of row for the whole list, with the kind chosen by a single mode
 * from setViewType rather than per item. The kinds are conversation rows, one empty-state row, or
 * one footer row built with clickListener. When the list is empty and the mode is not
 * conversations, getItemCount reports a single row so the placeholder can appear. Conversation
 * rows show the name, last message, time, unread badge and avatar. Taps on a row go to the
 * OnItemClickListener. The list is stored as passed, so callers change it and then notify the
 * adapter.
 */
package com.cx580.paludina.functionModule.easeChat.adapter;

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
 * 聊天会话adapter
 */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Receives the Conversation bound to the row that was tapped.
   */
  public interface OnItemClickListener {
    void onClick(Conversation conversation);
  }

  private OnItemClickListener itemClickListener;
  /**
   * Must be non-null, because getItemCount and onBindViewHolder call size() on it without
   * checking.
   */
  private List<Conversation> conversations = null;


  /**
   * These type ids are per-instance public fields and are compared against the value returned by
   * getItemViewType.
   */
  public int TYPE_EMPTY = 1;
  public int TYPE_CONVERSATION = 2;
  public int TYPE_FOOTER = 3;
  /**
   * One mode applied to every position, starting as the conversation mode.
   */
  private int viewType = TYPE_CONVERSATION;
  private String emptyText = "暂无消息";

  private Activity activity;
  /**
   * Passed to ErrorViewHolder only when a footer holder is created, so it must be set before that
   * happens.
   */
  private View.OnClickListener clickListener;

  public ConversationListAdapter(List<Conversation> conversations, Activity activity) {
    this.conversations = conversations;
    this.activity = activity;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_CONVERSATION) {
      LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.getInstance());
      View view = layoutInflater.inflate(R.layout.item_conversation_list_adapter, parent, false);
      return new ConversationViewHolder(view);
    } else if (viewType == TYPE_EMPTY) {
      return new EmptyViewHolder(parent, emptyText);
    } else if (viewType == TYPE_FOOTER) {
      return new ErrorViewHolder(parent, clickListener);
    }
    // An unrecognised view type returns a null holder.
    return null;
  }

  public void setOnClickListener(View.OnClickListener clickListener){

    this.clickListener = clickListener;
  }

  public void setOnItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * Only stores the mode and does not notify. The caller has to refresh the adapter for the new
   * row kind to appear.
   */
  public void setViewType(int viewType) {
    this.viewType = viewType;
  }

  @Override
  public int getItemViewType(int position) {

    // Every position reports the same type, so rows of different kinds never mix in one list.
    return viewType;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Skips the single placeholder position used when the list is empty. It also skips empty and
    // footer holders, which need no binding here.
    if (conversations.size() > position && holder instanceof ConversationViewHolder) {
      final Conversation conversation = conversations.get(position);
      final ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
      if (position == conversations.size() - 1) {
        viewHolder.bind(conversation, true);
      } else {
        viewHolder.bind(conversation, false);
      }
    }
  }

  @Override
  public int getItemCount() {
    // An empty list with the empty or footer mode gives 1 row, and an empty list in conversation
    // mode gives 0. Any non-empty list returns its own size whatever the mode.
    if (conversations.size() < 1 && viewType != TYPE_CONVERSATION) {
      return 1;
    }
    return conversations.size();
  }

  private class ConversationViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView descriptionView;
    private TextView timeView;
    private TextView unreadView;
    private ImageView headView;
    private View lineView;
    private View layoutView;

    public ConversationViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_title);
      descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
      timeView = (TextView) itemView.findViewById(R.id.tv_time);
      unreadView = (TextView) itemView.findViewById(R.id.tv_msgCount);
      headView = (ImageView) itemView.findViewById(R.id.iv_head);
      lineView = itemView.findViewById(R.id.line);
      layoutView = itemView.findViewById(R.id.layout_whole);
    }

    @Nullable
    public void bind(final Conversation conversation, boolean isLast) {
      // A null conversation returns early, so the recycled row keeps whatever it showed before.
      if (conversation == null) {
        return;
      }
      titleView.setText(conversation.customerName);
      descriptionView.setText(conversation.lastChatMessage);
      timeView.setText(conversation.lastChatTime);
      if (conversation.unReadMsgCount > 0) {
        unreadView.setVisibility(View.VISIBLE);
        // Counts above 99 collapse to "···". For example, 120 shows "···" and 7 shows "7".
        if (conversation.unReadMsgCount > 99) {
          unreadView.setText("···");
        } else {
          unreadView.setText(conversation.unReadMsgCount + "");
        }
      } else {
        unreadView.setVisibility(View.GONE);
      }
      // Loads the avatar from customerPhoto into headView. The same default drawable is passed in
      // both drawable slots.
      ImageLoader.loadWithIds(MainApplication.getInstance(),headView, conversation.customerPhoto,R.drawable.ease_default_user,R.drawable.ease_default_user);

      // A new listener is set on each bind so it captures this row's conversation. It hides the
      // badge at once but leaves unReadMsgCount unchanged.
      layoutView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          unreadView.setVisibility(View.GONE);
          if (itemClickListener != null) {
            itemClickListener.onClick(conversation);
          }
        }
      });
    }
  }

}
