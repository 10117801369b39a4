/*
 * Full-size overlay that hides the remote video behind a solid colour and a centred message naming
 * the peer. setUser fills in the name and shows the overlay. ChattingView can hide it, and the
 * button here hides it as well and pauses the shared match manager.
 */
package com.torsavex.addf.library.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.library.chat.match.ChatMatchManager;
import com.torsavex.addf.model.User;

public class BlurCoverView extends LinearLayout implements View.OnClickListener {
  private Button button;
  private TextView hintText;

  private Context context;

  public BlurCoverView(Context context) {
    this(context, null);
  }

  public BlurCoverView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BlurCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;

    setBackgroundColor(context.getResources().getColor(ChatResources.Color.randomchat_blur_cover));
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

    LayoutInflater.from(context).inflate(ChatResources.Layout.randomchat_v_blur_cover, this, true);

    button = (Button) findViewById(ChatResources.Id.randomchat_camera_remote_blur_btn);
    hintText = (TextView) findViewById(ChatResources.Id.randomchat_camera_remote_blur_text);

    button.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == ChatResources.Id.randomchat_camera_remote_blur_btn) {
      // Dismissing the cover also pauses matching through the shared ChatMatchManager instance.
      setVisibility(GONE);
      ChatMatchManager.getInstance(context).pause();
    }
  }

  public void setUser(User user) {
    // Needs a non-null user, because the name is read directly; each call also shows a cover that
    // was dismissed before.
    hintText.setText(String.format("Black mask will disappear when\n %s faces the camera", user.name));
    setVisibility(VISIBLE);
  }
}
