/*
 * Drives a small button that asks the current peer for their username and reports when both sides
 * have exchanged it. A click moves the view from idle to asking and sends a request. The request
 * result, together with onPeerResponded when the peer asks, moves the view on to waiting for the
 * peer or to saved. Each hint fades in and is set to fade out five seconds later through a handler
 * on this view, and reaching saved also schedules the icon to shrink into a corner. setUser resets
 * everything for a new peer.
 */
package com.torsavex.addf.library.chat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.library.chat.api.VideoChatApi;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.AnimatorHelper;
import com.torsavex.addf.util.EventTracker;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;

import org.json.JSONObject;

public class AddSnapchatView extends RelativeLayout implements Handler.Callback, View.OnClickListener {
  /**
   * Message codes for delayed handler work; each is removed before it is sent again, so only the
   * latest request of each kind is pending.
   */
  private static final int MSG_HIDE_HINT = 1;
  private static final int MSG_MOVE_TO_CORNER = 2;

  /**
   * The state moves from idle to ask while the request is in flight, then to ask-her if the peer
   * has not asked yet, then to saved; a failure returns it to idle.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_ASK = 1;
  private static final int STATE_ASK_HER = 2;
  private static final int STATE_SAVED = 3;

  private Handler handler;
  private ImageView icon;
  private TextView hintText;

  private User user;
  private Context context;

  private int state;
  /**
   * Set when the current peer has asked first, so a later successful request goes straight to
   * saved.
   */
  private boolean peerReady = false;

  public AddSnapchatView(Context context) {
    this(context, null);
  }

  public AddSnapchatView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AddSnapchatView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    LayoutInflater.from(context).inflate(ChatResources.Layout.randomchat_v_random_chat_add_snapchat, this, true);

    icon = findViewById(ChatResources.Id.randomchat_camera_snap_add);
    hintText = findViewById(ChatResources.Id.randomchat_camera_snap_hint);
    icon.setOnClickListener(this);

    handler = new Handler(this);
  }

  private void showSnapAdded() {
    icon.setImageResource(ChatResources.Drawable.randomchat_ic_random_chat_snap_added);
    showSnapSaved();

    // Removing the pending message first restarts the five-second countdown instead of queueing a
    // second corner animation.
    handler.removeMessages(MSG_MOVE_TO_CORNER);
    handler.sendEmptyMessageDelayed(MSG_MOVE_TO_CORNER, 5000);
  }

  private void hideHint() {
    AnimatorHelper.fadeViews(1, 0, 100, null, hintText);
  }

  private void requestSnapchat() {
    if (user == null) {
      return;
    }
    // Only the idle state accepts a click, so taps during a request or after saving do nothing.
    if (state != 0) {
      return;
    }

    state = STATE_ASK;
    icon.setImageResource(ChatResources.Drawable.randomchat_ic_random_chat_snap_pressed);
    // Restores full size in case an earlier corner animation shrank the icon.
    icon.setScaleX(1);
    icon.setScaleY(1);

    VideoChatApi.getInstance(BaseApplication.getInstance()).requestUsername(String.valueOf(user.userId), new TaggedJsonCallback() {
      @Override
      public void onError(Exception tr) {
        icon.setImageResource(ChatResources.Drawable.randomchat_bg_random_chat_snap);
        showHint("Ask for Snapchat failed");
        state = STATE_IDLE;
      }

      @Override
      public void onSuccess(JSONObject data) {
        // The reply only acts while the view is still asking; after a reset by setUser it is
        // ignored unless a new request is also in flight.
        if (state == STATE_ASK) {
          if (peerReady) {
            state = STATE_SAVED;
            showSnapAdded();
          } else {
            state = STATE_ASK_HER;
            showAskForSnap();
          }
          EventTracker.logEvent(context, "match_connect_addsnap");
        }
      }

      @Override
      public void onSuccessWithTag(JSONObject object, String tag) {
        icon.setImageResource(ChatResources.Drawable.randomchat_bg_random_chat_snap);
        showHint("Ask for Snapchat failed");
        state = STATE_IDLE;
      }
    });
  }

  private void showSnapSaved() {
    if (user == null) {
      return;
    }
    // Gender value 2 picks the female wording; any other value picks the male wording.
    if (user.gender == 2) {
      showHint("Her Snapchat saved");
    } else {
      showHint("His Snapchat saved");
    }
    EventTracker.logEvent(context, "match_connect_snapeach");
  }

  private void showPeerWantsSnap() {
    if (user == null) {
      return;
    }
    if (user.gender == 2) {
      showHint("She wants your Snapchat");
    } else {
      showHint("He wants your Snapchat");
    }
  }

  private void showAskForSnap() {
    if (user == null) {
      return;
    }
    if (user.gender == 2) {
      showHint("Ask for her Snapchat");
    } else {
      showHint("Ask for his Snapchat");
    }
  }

  private void animateToCorner() {
    // Shrinks to half size around the default centre pivot while moving right and down by half of
    // 33 dp; at density 3 that is 99 px / 2 = 49.5 px on each axis.
    ObjectAnimator x = ObjectAnimator.ofFloat(icon, "scaleX", 1, 0.5f);
    x.setDuration(200);
    ObjectAnimator y = ObjectAnimator.ofFloat(icon, "scaleY", 1, 0.5f);
    y.setDuration(200);
    float trans = DensityUtils.dpToPx(getContext(), 33) / 2f;
    ObjectAnimator transX = ObjectAnimator.ofFloat(icon, "translationX", 0, trans);
    transX.setDuration(200);
    ObjectAnimator transY = ObjectAnimator.ofFloat(icon, "translationY", 0, trans);
    transY.setDuration(200);
    AnimatorSet set = new AnimatorSet();
    set.playTogether(x, y, transX, transY);
    set.start();
  }

  private void showHint(String hint) {
    // Cancelling the pending hide keeps a new hint on screen for a full five seconds, so an older
    // timer cannot hide it early.
    handler.removeMessages(MSG_HIDE_HINT);
    handler.sendEmptyMessageDelayed(MSG_HIDE_HINT, 5000);
    hintText.setText(hint);
    AnimatorHelper.fadeViews(0, 1, 100, null, hintText);
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_HIDE_HINT:
        hideHint();
        break;
      case MSG_MOVE_TO_CORNER:
        animateToCorner();
        break;
      default:
        break;
    }
    return false;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == ChatResources.Id.randomchat_camera_snap_add) {
      requestSnapchat();
    }
  }

  public void setUser(User user) {
    this.user = user;

    icon.setScaleX(1);
    icon.setScaleY(1);
    // setX and setY overwrite any translation left by animateToCorner, placing the icon 66 dp in
    // from the right and bottom edges of the view's current size.
    icon.setX(getWidth() - DensityUtils.dpToPx(getContext(), 66));
    icon.setY(getHeight() - DensityUtils.dpToPx(getContext(), 66));
    icon.setImageResource(ChatResources.Drawable.randomchat_bg_random_chat_snap);
    hintText.setAlpha(0);
    state = STATE_IDLE;
    // Clearing peerReady stops an earlier peer's request from counting for the new peer.
    peerReady = false;
  }

  // Marks the current peer as having asked for this user's Snapchat.
  public void onPeerResponded(String peerId) {
    // Responses for any other peer id are ignored. If our own request has already finished, the
    // exchange completes now; otherwise only a prompt is shown, and peerReady lets a later request
    // complete it.
    if (user != null && String.valueOf(user.userId).equals(peerId)) {
      peerReady = true;
      if (state != STATE_ASK_HER) {
        showPeerWantsSnap();
      } else {
        state = STATE_SAVED;
        showSnapAdded();
      }
    }
  }
}
