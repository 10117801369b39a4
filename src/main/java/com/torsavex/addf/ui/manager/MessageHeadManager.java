/*
 * Builds a message header from one inflated layout holding the liked and viewed headers, a
 * free-coins header and a container for a chat-message view. The chat view comes from the
 * application config and receives a MessageHandler that refers back to this manager. When that
 * handler gets message 1, the chat view is added to its container once and the container is shown.
 * The other public methods either refresh the liked and viewed headers from UserManager's user
 * when someone is logged in, or signal the chat view through its tag and a synthetic click.
 */
package com.torsavex.addf.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.view.FreeCoinsHeader;
import com.torsavex.addf.view.LikedItemHeader;
import com.torsavex.addf.view.ViewedItemHeader;
import com.tool.common.utils.Logger;

import java.lang.ref.WeakReference;

public class MessageHeadManager {

    private Context context;
    private View headView, chatMsgView;
    private ViewedItemHeader viewedHeader;
    private LikedItemHeader likedHeader;
    private FreeCoinsHeader freeCoinsHeader;
    private FrameLayout chatMsgContainer;
    private MessageHandler messageHandler;

    public MessageHeadManager(Context context){
        this.context = context;
        // Inflated with no parent; the caller attaches it after fetching it through getHeadView.
        headView = LayoutInflater.from(context).inflate(R.layout.v_head_manager_view, null);
        viewedHeader = (ViewedItemHeader) headView.findViewById(R.id.manager_viewed);
        likedHeader = (LikedItemHeader) headView.findViewById(R.id.manager_liked);
        freeCoinsHeader = (FreeCoinsHeader) headView.findViewById(R.id.free_coins_header);
        chatMsgContainer = (FrameLayout) headView.findViewById(R.id.fl_chat_messages);
        initChatMsgView();
    }

    private void refreshChatMsgView(){
        Logger.d("trace", "MessageHeadManager refreshChatMsgView");
        // A view that already has a parent cannot be added again, because addView throws
        // IllegalStateException. The container's visibility also serves as the "already shown"
        // flag, so only the first message 1 adds the view.
        if(chatMsgView.getParent() != null || isChatMsgShown()) return;
        Logger.d("trace", "refreshChatMsgView once");
        chatMsgContainer.addView(chatMsgView);
        chatMsgContainer.setVisibility(View.VISIBLE);
    }

    public boolean isChatMsgShown(){
        return chatMsgContainer.getVisibility() == View.VISIBLE;
    }

    public View getHeadView(){
        return headView;
    }

    /**
     * Does nothing unless a user is logged in. After the refresh, both headers get the caller's
     * handler plus false if the refresh succeeded and true if it failed.
     */
    public void refreshUserViewedAndLiked(final Handler handler){
        Logger.d("trace", "refreshUserViewedAndLiked");
        if(UserManager.getInstance(context).isLoggedIn()){
            UserManager.getInstance(context).refreshUser(context, new BoolCallback() {
                @Override
                public void onResult(boolean result) {
                    User user = UserManager.getInstance(context).user;
                    Logger.d("trace", "refreshUserViewedAndLiked b = " + result);
                    if(result){
                        likedHeader.refreshMessages(user, handler, false);
                        viewedHeader.refreshWithHandler(user, handler, false);
                    }else{
                        likedHeader.refreshMessages(user, handler, true);
                        viewedHeader.refreshWithHandler(user, handler, true);
                    }
                }
            });
        }
    }

    public void refreshChatMessage(){
        if(!UserManager.getInstance(context).isLoggedIn()
            || chatMsgView == null)
            return;

        Logger.d("trace", "refreshChatMessage");
        // The click is how the chat view is told to refresh. Tag 101 here and a null tag in
        // sendNullMsgToView select what the view's own click handling does.
        chatMsgView.setTag(101);
        chatMsgView.performClick();
    }

    /**
     * Redraws the headers from the cached user without a network refresh.
     */
    public void onResumeRefresh(){
        Logger.d("trace", "MessageHead Manager onResumeRefresh");
        if(UserManager.getInstance(context).isLoggedIn()){
            User user = UserManager.getInstance(context).user;
            likedHeader.showLikeCount(user);
            viewedHeader.refresh(user);
        }
    }

    public void sendNullMsgToView(){
        if(this.chatMsgView != null) {
            Logger.d("trace", "sendNullMsgToView");
            chatMsgView.setTag(null);
            chatMsgView.performClick();
        }
    }

    /**
     * The handler is created once and reused, so calling this again replaces the chat view but
     * keeps the same handler. createView may return null, which refreshChatMessage and
     * sendNullMsgToView check for.
     */
    public void initChatMsgView(){
        if(messageHandler == null)
            messageHandler = new MessageHandler(this);
        chatMsgView = BaseApplication.getInstance().getConfig().createView(context, messageHandler);
        Logger.d("trace", "initChatMsgView chatMsgView");
        if(chatMsgView == null)
            Logger.d("trace", "initChatMsgView null");
        else
            Logger.d("trace", "initChatMsgView != null");
    }

    /**
     * Static with a weak reference, so queued messages do not keep the manager alive; messages
     * that arrive after it is collected are dropped. The no-argument Handler constructor binds to
     * the looper of the thread that builds the manager.
     */
    static class MessageHandler extends Handler{

        WeakReference<MessageHeadManager> weakManager;
        MessageHandler(MessageHeadManager manager){
            weakManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageHeadManager manager = weakManager.get();
            if(manager != null){
                Logger.d("trace", "MessageHeadManager handleMessage msg.what = " + msg.what);
                // Message 1 is the only case acted on; other what values are ignored.
                switch (msg.what){
                    case 1:
                        manager.refreshChatMsgView();
                        break;
                }
            }
        }
    }
}
