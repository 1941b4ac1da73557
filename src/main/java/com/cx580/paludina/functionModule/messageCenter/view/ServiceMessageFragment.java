package com.cx580.paludina.functionModule.messageCenter.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.SwipeRefreshHelper;
import com.cx580.paludina.common.BaseFragment;
import com.cx580.paludina.common.EmptyViewHolder;
import com.cx580.paludina.common.ErrorViewHolder;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.messageCenter.model.Message;
import com.cx580.paludina.functionModule.messageCenter.model.MessageListTask;
import com.cx580.paludina.functionModule.messageCenter.model.MessageLoader;
import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadingCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists service messages, with pull-to-refresh, a placeholder row for empty or failed loads, and a
 * mark-all-read action.
 */
public class ServiceMessageFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private List<Message> messages = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;

    private View loadingView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(getResources().getString(R.string.page_name_message_product));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_service_msg, null);
        initViews(view);
        setupRefresh(view);
        // Runs after initViews, because loadData returns early until swipeRefreshLayout exists.
        loadData();
        return view;
    }


    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe);
        loadingView = rootView.findViewById(R.id.layout_loading);

        SwipeRefreshHelper.applyColorScheme(swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MessageAdapter(messages, getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置下拉刷新
     *
     * @param rootView
     */
    private void setupRefresh(View rootView) {
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void loadData() {
        if (swipeRefreshLayout == null) {
            return;
        }
        // The spinner starts in onStart and stops in onSuccess. The payload must be a
        // ListData<Message>.
        MessageListTask.start(new LoadingCallback(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                swipeRefreshLayout.setRefreshing(false);
                ListData<Message> result = (ListData<Message>) object;
                handleResult(result);
                hideLoading();
            }
        });
    }

    private void handleResult(ListData<Message> messages) {
            showMessages(messages.items, messages.loaded);
    }

    /**
     * A non-empty list shows rows. An empty list shows the empty view when isOver is true, or a
     * retry row when it is false.
     */
    public void showMessages(List<Message> messages, boolean isOver) {
        this.messages.clear();
        // Refills the same list the adapter holds, so the adapter needs no new reference.
        this.messages.addAll(messages);
        if ((this.messages.size()) > 0) {
            adapter.setViewType(adapter.TYPE_ITEM);
        } else {
            if (isOver) {//服务器加载完成 但本地没有数据
                adapter.setViewType(adapter.TYPE_EMPTY);
            } else {//返回错误  展示重试
                adapter.setViewType(adapter.TYPE_LOADING);
                // The listener is set before the notify below, so the retry holder created on
                // rebind receives it.
                adapter.setEmptyClickListener(clickListener);//重试
            }
        }
        adapter.notifyDataSetChanged();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Local messages are marked and redrawn first, so the badges disappear at once. The server
     * request follows, with a null callback, so its result is not observed.
     */
    public void markAllRead() {
        for (Message message:messages){
            message.setRead();
        }
        adapter.notifyDataSetChanged();
        MessageLoader.markMessagesRead(null);
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * As in the shared adapter, one viewType applies to every position: rows, the empty text,
         * or a retry row.
         */
        public int TYPE_EMPTY = 1;
        public int TYPE_ITEM = 2;
        public int TYPE_LOADING = 3;

        private List<Message> messages = null;
        private int viewType = TYPE_ITEM;
        private String emptyText = "暂无消息";
        private View.OnClickListener clickListener;
        private Activity activity;

        public MessageAdapter(List<Message> appointmentMessages, Activity activity) {
            this.messages = appointmentMessages;
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                return new MessageViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_message_list_adapter, parent, false));
            } else if (viewType == TYPE_EMPTY) {
                holder = new EmptyViewHolder(parent, emptyText);
            } else if (viewType == TYPE_LOADING) {
                holder = new ErrorViewHolder(parent, clickListener);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // On an empty list the placeholder sits at position 0, so this guard returns before
            // get() would throw.
            if (messages.size() <= position) {
                return;
            }
            if (holder instanceof MessageViewHolder) {
                final Message message = messages.get(position);
                final MessageViewHolder messageHolder = (MessageViewHolder) holder;
                if (position == messages.size() - 1) {
                    messageHolder.bind(message, true);
                } else {
                    messageHolder.bind(message, false);
                }
            }

        }

        public void setEmptyClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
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
            // Example: 0 messages with TYPE_LOADING gives 1 retry row, 0 messages with TYPE_ITEM
            // gives 0 rows, and 5 messages give 5 rows.
            return (messages.size() < 1 && viewType != TYPE_ITEM) ? 1 : messages.size();
        }


        private class MessageViewHolder extends RecyclerView.ViewHolder {


            private TextView titleView;
            private TextView contentView;
            private TextView timeView;

            private View lineView;
            private View badgeView;

            public MessageViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                contentView = (TextView) itemView.findViewById(R.id.tv_content);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                lineView = itemView.findViewById(R.id.line);
                badgeView = itemView.findViewById(R.id.badge);
            }

            @Nullable
            public void bind(final Message message, boolean isLast) {
                if (message == null) {
                    return;
                }
                titleView.setText(message.msgTitle);
                contentView.setText(message.msgContent);
                timeView.setText(message.createTime);
                lineView.setVisibility(isLast ? View.GONE : View.VISIBLE);
                // The unread badge is shown only while the message is unread. markAllRead clears
                // it by marking every message read and redrawing.
                if (message.isRead()) {
                    badgeView.setVisibility(View.GONE);
                } else {
                    badgeView.setVisibility(View.VISIBLE);
                }
            }

        }

    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }

    };
}
