/*
 * Shows a slide-up panel with three rating choices after a chat session and turns one tap into one
 * rating. showJudge stores the session and partner frame, resets the three images to 50dp and
 * slides the panel in, then sets the judging flag. The first tap after that grows the chosen
 * image, sends the rating for the session's fromUid, may upload a report and notifies the
 * listener. Later taps are ignored until the next showJudge. hideView slides the panel back out
 * once the grow animation ends.
 */
package com.torsavex.addf.library.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.library.chat.api.VideoChatApi;
import com.torsavex.addf.library.chat.match.ChatMatchManager;
import com.torsavex.addf.library.chat.model.FrameBitmap;
import com.torsavex.addf.library.chat.model.RoomInfo;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;

import org.json.JSONObject;

public class JudgeView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private OnJudgeListener judgeListener;
    /**
     * Frame passed to showJudge; used only as the payload of the report in reportIfNeeded.
     */
    private FrameBitmap partner;
    /**
     * Null until the first accepted showJudge, so sendJudge and reportIfNeeded do nothing before
     * then.
     */
    private RoomInfo session;
    /**
     * True from an accepted showJudge until the first choice; it lets at most one rating through
     * per show and blocks a second showJudge while one is pending.
     */
    private boolean judging = false;
    /**
     * These three images, not the tapped layouts, have their heights grown by a choice and reset
     * by showJudge.
     */
    private ImageView laughImage;
    private ImageView smileImage;
    private ImageView sadImage;

    public JudgeView(Context context) {
        this(context, null);
    }

    public JudgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JudgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(ChatResources.Layout.randomchat_v_judge, this, true);
        setBackgroundResource(ChatResources.Color.randomchat_judge_bg);
        laughImage = findViewById(ChatResources.Id.randomchat_judge_bg_laugh);
        smileImage = findViewById(ChatResources.Id.randomchat_judge_bg_smile);
        sadImage = findViewById(ChatResources.Id.randomchat_judge_bg_sad);
        // Clicks land on the layout containers; onClick maps each one to its image and rating
        // value.
        findViewById(ChatResources.Id.randomchat_judge_layout_laugh).setOnClickListener(this);
        findViewById(ChatResources.Id.randomchat_judge_layout_smile).setOnClickListener(this);
        findViewById(ChatResources.Id.randomchat_judge_layout_sad).setOnClickListener(this);
    }

    private void sendJudge(int type) {
        if (session != null) {
            // Posts the rating against the partner uid held in session.fromUid; the callbacks do
            // nothing, so the panel neither waits for nor reacts to the reply.
            VideoChatApi.getInstance(context).evaluate(session.fromUid, type, new TaggedJsonCallback() {
                @Override
                public void onSuccessWithTag(JSONObject object, String tag) {

                }

                @Override
                public void onSuccess(JSONObject object) {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }


    private void onJudgeSelected(final View view, int type) {
        if (judging) {
            // Clearing the flag before anything else turns every further tap into a no-op until
            // showJudge is called again.
            judging = false;
            final float height = view.getHeight();
            // Adds 14dp to the current pixel height; at density 2 a 50dp image grows from 100px to
            // 128px over 200ms.
            final ValueAnimator animator = ValueAnimator.ofFloat(height, height + DensityUtils.dipToPx(context, 14));
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // The new height goes through layout params on each frame so the parent relays
                    // out; the cast assumes the image sits in a RelativeLayout.
                    RelativeLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
                    params.height = (int) value;
                    view.setLayoutParams(params);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding starts only after the grow finishes, and hideView waits a further
                    // 400ms before sliding.
                    hideView();
                }
            });
            animator.start();
            // These run at once rather than at animation end, so the server and listener get the
            // rating while the panel is still visible.
            sendJudge(type);
            reportIfNeeded(type);
            if (judgeListener != null) {
                judgeListener.onJudge(type);
            }
        }
    }

    private void reportIfNeeded(int type) {
        // A report goes out only for rating 3, when the session has an empty videoUrl and a
        // partner frame was supplied.
        if (partner != null && session != null && TextUtils.isEmpty(session.videoUrl) && type == 3) {
            ChatMatchManager.getInstance(context).uploadReport(3, partner);
        }
    }

    @Override
    public void onClick(View v) {
        // Laugh maps to 1, smile to 2, sad to 3; any other id is ignored.
        int id = v.getId();
        if (id == ChatResources.Id.randomchat_judge_layout_laugh) {
            onJudgeSelected(laughImage, 1);

        } else if (id == ChatResources.Id.randomchat_judge_layout_smile) {
            onJudgeSelected(smileImage, 2);

        } else if (id == ChatResources.Id.randomchat_judge_layout_sad) {
            onJudgeSelected(sadImage, 3);
        }
    }

    public void setOnJudgeListener(OnJudgeListener judgeListener) {
        this.judgeListener = judgeListener;
    }

    /**
     * Waits 400ms, slides the panel 125dp down over 200ms, then hides it and puts translationY
     * back to startY, so the next showJudge slides in to the same resting position; it does not
     * touch the judging flag.
     */
    public void hideView() {
        final float startY = getTranslationY();
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", startY, startY + DensityUtils.dipToPx(context, 125));
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
                setTranslationY(startY);
            }
        });
        animator.setStartDelay(400);
        animator.start();
    }

    public void showJudge(RoomInfo session, FrameBitmap bitmap) {
        // A null session, or a call while a rating is still pending, is ignored and leaves the
        // stored session and partner as they were.
        if (session != null && !judging) {
            judging = true;
            // Undoes the 14dp growth left by the previous choice so every show starts with 50dp
            // images.
            int imageHeight = DensityUtils.dipToPx(context, 50);
            RelativeLayout.LayoutParams params = (LayoutParams) laughImage.getLayoutParams();
            params.height = imageHeight;
            laughImage.setLayoutParams(params);

            params = (LayoutParams) smileImage.getLayoutParams();
            params.height = imageHeight;
            smileImage.setLayoutParams(params);

            params = (LayoutParams) sadImage.getLayoutParams();
            params.height = imageHeight;
            sadImage.setLayoutParams(params);

            float startY = getTranslationY();
            // Starts 125dp below the resting position, the same distance hideView moves it away.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", startY + DensityUtils.dipToPx(context, 125), startY);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The view becomes visible only once the slide begins, so it never appears at
                    // rest before sliding in.
                    setVisibility(VISIBLE);
                }
            });
            animator.setDuration(200);
            animator.start();

            // Stored after the animation starts; this runs on the same thread, so the values are
            // set before any click can be handled.
            this.session = session;
            partner = bitmap;
        }
    }

    public interface OnJudgeListener {
        void onJudge(int type);
    }

}
