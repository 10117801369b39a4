/*
 * Drives one "liked me" or "viewed me" row of a header: up to three avatars and a count badge.
 * refresh either shows the count alone or fetches the matching user list from AppApi. The list is
 * parsed from its "data" array, the first users' photos are loaded, and the badge is set. Every
 * path ends in refreshComplete, which sends message 1 to the last handler given. The badge is
 * shown or hidden by changing the row's right margin together with the badge layout's visibility.
 */
package com.torsavex.addf.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagePresenter {

    private RelativeLayout messageItemView;
    private TextView likeHeaderText;
    private FrameLayout likeHeaderLayout;
    private Context context;
    private MessageType messageType;
    private RoundedImageView likeHeaderImage1, likeHeaderImage2, likeHeaderImage3;
    /**
     * Kept across refresh calls; passing null to refresh keeps the previous handler.
     */
    private Handler handler;

    public MessagePresenter(Context context, View headView, MessageType messageType){
        this.messageType = messageType;
        this.context = context;
        messageItemView = (RelativeLayout) headView.findViewById(R.id.message_item_view);
        likeHeaderImage3 = (RoundedImageView) headView.findViewById(R.id.like_header_iv3);
        likeHeaderImage2 = (RoundedImageView) headView.findViewById(R.id.like_header_iv2);
        likeHeaderImage1 = (RoundedImageView) headView.findViewById(R.id.like_header_iv1);
        likeHeaderText = (TextView) headView.findViewById(R.id.like_header_tv);
        likeHeaderLayout = (FrameLayout) headView.findViewById(R.id.like_header_fl);
    }

    /**
     * Shows the badge and pushes the row 15 dp in from the right so the badge has room.
     */
    private void keepRedPointText(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)messageItemView.getLayoutParams();
        Logger.d("trace", "keepRedPointText rightMargin = " + params.rightMargin);
        params.rightMargin = DensityUtils.dp2px(context, 15.0F);
        messageItemView.setLayoutParams(params);
        likeHeaderLayout.setVisibility(View.VISIBLE);
    }

    private void refreshLikeMe(final int addNum){
        // onSuccessWithTag only reports completion without touching the views; the row is redrawn
        // from onSuccess.
        AppApi.getInstance(context).getLikedUsers(null, new TaggedJsonCallback() {
            @Override
            public void onSuccessWithTag(JSONObject response, String tag) {
                refreshComplete();
            }

            @Override
            public void onError(Exception e) {
                refreshComplete();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // parseUsers returns an empty list instead of null, so a failed parse or an empty
                // "data" array hides the row.
                List<User> userList = parseUsers(response);
                Logger.d("trace", "refreshLikeMe size = " + userList.size());
                if(userList != null && userList.size() != 0){
                    messageItemView.setVisibility(View.VISIBLE);
                    setUserPhotos(addNum, userList);
                    refreshComplete();
                }else{
                    messageItemView.setVisibility(View.GONE);
                    refreshComplete();
                    Logger.d("trace", "refreshLikeMe fatal error");
                }
            }
        });
    }

    /**
     * Sent on success, empty result, error and count-only alike, so a listener waiting for message
     * 1 hears back after every refresh.
     */
    private void refreshComplete(){
        Logger.d("trace", "refreshComplete");
        if(handler != null)
            handler.sendEmptyMessage(1);
    }

    /**
     * Expects at least one user; both callers pass lists only after checking they are non-empty.
     */
    private void setUserPhotos(int addNum, List<User> userList){
        Logger.d("trace", "setUserPhotos addNum = " + addNum + " list.size = " + userList.size()
            + " type = " + messageType);
        int length = userList.size();
        List<User> viewUsers = null;
        RoundedImageView[] views = null;
        if(length >= 3){
            // subList is backed by userList, so the reverse below also reorders those entries in
            // userList. Example with users a, b, c: the list becomes c, b, a, so like_header_iv1
            // gets c and like_header_iv3 gets a.
            viewUsers = userList.subList(0, 3);
            views = new RoundedImageView[]{likeHeaderImage1, likeHeaderImage2, likeHeaderImage3};
        }else if(length == 2){
            viewUsers = userList.subList(0, 2);
            views = new RoundedImageView[]{likeHeaderImage1, likeHeaderImage2};
            // With two users the third avatar is hidden; with one user the second and third are
            // hidden.
            likeHeaderImage3.setVisibility(View.GONE);
        }else if(length == 1){
            viewUsers = userList.subList(0, 1);
            views = new RoundedImageView[]{likeHeaderImage1};
            likeHeaderImage2.setVisibility(View.GONE);
            likeHeaderImage3.setVisibility(View.GONE);
        }
        Logger.d("trace", "setUserPhotos subList size = " + viewUsers.size());
        Collections.reverse(viewUsers);
        // Each avatar that gets a photo is made visible again, undoing a GONE set by an earlier
        // shorter list or by showCountOnly.
        for(int i = 0; i < views.length; i++){
            ImageLoader.loadRoundedImage(viewUsers.get(i).photoTinyUrl, views[i]);
            views[i].setVisibility(View.VISIBLE);
        }
        setRedPointCount(addNum);
    }

    private void setRedPointCount(int addNum){
        // Zero or negative hides the badge. Example: 42 shows "42", and 150 shows "99+".
        if(addNum <= 0)
            removeRedPointText();
        else{
            keepRedPointText();
            if(addNum > 99)
                likeHeaderText.setText("99+");
            else
                likeHeaderText.setText(String.valueOf(addNum));
        }
    }

    private void refreshViewedMe(final int addNum){
        Logger.d("trace", "refreshViewedMe addNum = " + addNum);
        AppApi.getInstance(context).getViewedUsers(null, new TaggedJsonCallback() {
            @Override
            public void onSuccessWithTag(JSONObject response, String tag) {
                refreshComplete();
            }

            @Override
            public void onError(Exception e) {
                refreshComplete();
            }

            @Override
            public void onSuccess(JSONObject response) {
                List<User> userList = parseUsers(response);
                Logger.d("trace", "refreshViewedMe size = " + userList.size());
                if(userList != null && userList.size() != 0){
                    messageItemView.setVisibility(View.VISIBLE);
                    setUserPhotos(addNum, userList);
                    refreshComplete();
                }else{
                    messageItemView.setVisibility(View.GONE);
                    Logger.d("trace", "refreshViewedMe fatal error");
                    refreshComplete();
                }
            }
        });
    }

    private void removeRedPointText(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)messageItemView.getLayoutParams();
        Logger.d("trace", "removeRedPointText rightMargin = " + params.rightMargin);
        // A negative margin of 9 dp pulls the row back to the right edge once the badge is gone.
        params.rightMargin = DensityUtils.dp2px(context, -9.0F);
        messageItemView.setLayoutParams(params);
        likeHeaderLayout.setVisibility(View.GONE);
    }

    /**
     * Hides every avatar and skips the network. With addNum 0 the badge layout is shown here and
     * then hidden again by setRedPointCount, leaving just the row.
     */
    private void showCountOnly(int addNum){
        messageItemView.setVisibility(View.VISIBLE);
        likeHeaderImage1.setVisibility(View.GONE);
        likeHeaderImage2.setVisibility(View.GONE);
        likeHeaderImage3.setVisibility(View.GONE);
        likeHeaderLayout.setVisibility(View.VISIBLE);
        setRedPointCount(addNum);
        refreshComplete();
    }

    /**
     * Any exception, such as a missing "data" key or a bad entry, ends the loop and returns the
     * users parsed so far.
     */
    protected List<User> parseUsers(JSONObject json) {
        List<User> userList = new ArrayList<User>();
        try {
            JSONArray userArray = json.getJSONArray("data");
            int length = userArray.length();
            for(int j = 0; j < length; j++){
                JSONObject user = userArray.getJSONObject(j);
                userList.add(new User(user));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * Updates only the badge, leaving the avatars and handler as they are.
     */
    public void setRedPoint(int count){
        setRedPointCount(count);
    }

    public void refresh(int addNum, Handler handler, boolean onlyShowCount) {
        Logger.d("trace", "messageType = " + messageType + " addNum = " + addNum
                + " onlyNum = " + onlyShowCount);
        if (handler != null)
            this.handler = handler;
        if(onlyShowCount){
            showCountOnly(addNum);
        } else{
            // The fetch runs asynchronously, so this call returns before the row is updated.
            if(messageType == MessageType.LIKEME_TYPE)
                refreshLikeMe(addNum);
            else if(messageType == MessageType.VIEWEDMETYPE)
                refreshViewedMe(addNum);
        }
    }

    public enum MessageType {
        LIKEME_TYPE,
        VIEWEDMETYPE
    }

}
