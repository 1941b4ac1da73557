package com.cx580.paludina.functionModule.messageCenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cx580.paludina.R;
import com.cx580.paludina.util.SwipeRefreshHelper;
import com.cx580.paludina.common.BaseFragment;
import com.cx580.paludina.functionModule.easeChat.adapter.ConversationListAdapter;
import com.cx580.paludina.functionModule.easeChat.model.ChatCache;
import com.cx580.paludina.functionModule.easeChat.model.ChatHelper;
import com.cx580.paludina.functionModule.easeChat.model.Conversation;
import com.cx580.paludina.functionModule.launch.task.MerchantMenuLoader;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.utils.AppUtils;
import com.hyphenate.chatuidemo.helper.ChatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows IM conversations, newest chat first. The list is refreshed by pull-down, by
 * UPDATE_CHAT_LIST events and on every onResume.
 */
public class ConversationListFragment extends BaseFragment {

    public static final String TAG = "a";
    private RecyclerView recyclerView;
    private ConversationListAdapter adapter;
    /**
     * The adapter is built around this exact list. It is only cleared and refilled, never
     * replaced, so notifyDataSetChanged sees the new contents.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingView;
    private Handler handler = new Handler();

    private boolean isFirstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(getResources().getString(R.string.page_name_message_user));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_im, null);
        initViews(view);
        setupRefresh(view);
        // Runs after initViews, because loadData returns early until swipeRefreshLayout exists.
        loadData();
        return view;
    }

    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    /**
     * 点击会话列表项
     */
    public ConversationListAdapter.OnItemClickListener conversationClickListener = new ConversationListAdapter.OnItemClickListener() {
        @Override
        public void onClick(Conversation conversation) {
            ChatCache.openChat(getActivity(), conversation);
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe);
        loadingView = rootView.findViewById(R.id.layout_loading);
        SwipeRefreshHelper.applyColorScheme(swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ConversationListAdapter(conversations, getActivity());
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

    /**
     * Delivered on the main thread, so the list and adapter are touched only from the UI thread
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (event == null) {
            return;
        }
        switch (event.action) {
            case UPDATE_CHAT_LIST:
                // Events that arrive before the views are built are dropped.
                if (adapter == null) {
                    return;
                }
                // For UPDATE_CHAT_LIST, event.data must be a List<Conversation>; any other type
                // fails this cast.
                List<Conversation> serverConversations = (List<Conversation>) event.data;
                conversations.clear();
                conversations.addAll(serverConversations);
                ChatHelper.syncConversationInfo(conversations);
                refreshList();
                break;
        }
    }


    /**
     * Returns true once an open request for a pushed conversation has started. Opening the chat
     * itself happens later, in the callback.
     */
    public static boolean handlePushIntent(final Activity activity) {
        //判断界面是否销毁
        if (!AppUtils.isActivityAlive(activity)) {
            return false;
        }
        //判断是否有推送的启动意图
        Intent intent = activity.getIntent();
        // Only intents flagged isPush with a non-empty toChatUser are handled.
        if (!intent.getBooleanExtra("isPush", false)) {
            return false;
        }

        String conversationId = intent.getStringExtra("toChatUser");
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        // The extras are reset before the asynchronous open. A later onResume with the same intent
        // then returns false instead of opening the chat twice.
        intent.putExtra("isPush", false);
        intent.putExtra("toChatUser", "");

        MerchantMenuLoader.openConversation(activity, conversationId, new LoadCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if (object instanceof Conversation) {
                    ChatCache.openChat(activity, (Conversation) object);
                }
            }
        });

        return true;
    }

    /**
     * The full loading view is shown at most once per fragment instance. Later loads rely on the
     * swipe spinner.
     */
    public void showLoading() {
        if (isFirstLoad) {
            isFirstLoad = false;
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void loadData() {
        if (swipeRefreshLayout == null) {
            return;
        }

        // The login callbacks may arrive off the UI thread. Both post through handler, whose
        // looper is the thread that created the fragment.
        ChatHelper.login(UserSession.getCurrentUser().getImAccount(), UserSession.getCurrentUser().getImPassword(), new ChatUtil.EaseLoginStatus() {

            @Override
            public void success() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MerchantMenuLoader.loadEaseChatMenus(loadCallback);
                        // Called with a null callback, so its result is not observed here.
                        MerchantMenuLoader.loadMenuConfig(null);
                    }
                });
            }

            @Override
            public void fail(String errorMsg) {
                // When login fails, the list shows its empty state and the spinner stops. No retry
                // is offered.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        adapter.setViewType(adapter.TYPE_EMPTY);
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private LoadCallback loadCallback = new LoadingCallback(getActivity()) {
        @Override
        public void onStart() {
            super.onStart();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onSuccess(Object object) {
            super.onSuccess(object);
            swipeRefreshLayout.setRefreshing(false);
            // The success payload must be a ListData<Conversation>.
            ListData<Conversation> data = (ListData<Conversation>) object;
            handleResult(data);
            hideLoading();
        }

    };

    private void handleResult(ListData<Conversation> data) {
        showConversations(data.items, data.loaded);
    }

    /**
     * A non-empty list shows rows. An empty list shows the empty view when isOver is true, or a
     * retry row that reloads when it is false.
     */
    public void showConversations(List<Conversation> Conversations, boolean isOver) {
        conversations.clear();
        conversations.addAll(Conversations);
        if ((conversations.size()) > 0) {
            adapter.setViewType(adapter.TYPE_CONVERSATION);
            adapter.setOnItemClickListener(conversationClickListener);
        } else {
            if (isOver) {//服务器加载完成 但本地没有数据
                adapter.setViewType(adapter.TYPE_EMPTY);
            } else {//返回错误  展示重试
                adapter.setViewType(adapter.TYPE_FOOTER);
                adapter.setOnClickListener(retryClickListener);
            }
        }
        refreshList();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void refreshList() {
        // Sorting happens in place before the notify, so the adapter's positions match the
        // displayed order.
        Collections.sort(conversations, conversationComparator);
        adapter.notifyDataSetChanged();
    }

    public void clearConversations() {
        if (null == conversations || null == adapter) {
            return;
        }
        conversations.clear();
        refreshList();
    }

    @Override
    public void onResume() {
        // Posted so the sync and unread-count event run after onResume returns. The adapter check
        // skips them when no view was created.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != adapter) {
                    ChatHelper.syncConversationInfo(conversations);
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.action = EventAction.UPDATE_IM_MESSAGE_COUNT;
                    eventMessage.data = ChatHelper.countUnread(conversations);
                    EventBus.getDefault().post(eventMessage);

                    refreshList();
                }
            }
        });

        handlePushIntent(getActivity());

        super.onResume();
    }


    /**
     * Sorts by lastChatTimeLong, descending: 500 comes before 300. Equal times return 0, and
     * Collections.sort is stable, so tied conversations keep their previous order.
     */
    Comparator<Conversation> conversationComparator = new Comparator<Conversation>() {
        @Override
        public int compare(Conversation lhs, Conversation rhs) {
            if (lhs.lastChatTimeLong > rhs.lastChatTimeLong) {
                return -1;
            } else if (lhs.lastChatTimeLong == rhs.lastChatTimeLong) {
                return 0;
            } else {
                return 1;
            }
        }
    };


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }
    };

}
