package com.torsavex.addf.library.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.UIUtil;

/**
 * Matching screen that holds the local camera preview, a filter chip, a hint line, a progress bar
 * and an accept/skip pair. Taps on filter, accept and skip are passed to the
 * OnMatchActionListener, if one is set. Callers change the look with the show, stop and hide
 * methods. These toggle the accept/skip pair by visibility but fade the progress bar, hint and
 * filter by alpha, so those keep their place in the layout.
 */
public class SearchingView extends RelativeLayout implements View.OnClickListener {


    private HintTextView hintText;
    private SearchingFilterView filterView;
    private View matchedActionView;
    private OnMatchActionListener matchActionListener;
    private FrameLayout previewContainer;
    private TextView skipButton;
    private Button acceptButton;
    private ProgressBar progressBar;
    private Context context;

    public SearchingView(Context context) {
        super(context);
        init(context);
    }

    public SearchingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onClick(View view) {
        // Each branch checks for a listener, so taps before setOnMatchActionListener are dropped.
        int id = view.getId();
        if (id == ChatResources.Id.randomchat_searching_filter) {
            if (matchActionListener != null) {
                matchActionListener.onFilter();
            }
        } else if (id == ChatResources.Id.randomchat_searching_accept) {
            if (matchActionListener != null) {
                matchActionListener.onAccept();
            }

        } else if (id == ChatResources.Id.randomchat_searching_skip) {
            if (matchActionListener != null) {
                matchActionListener.onSkip();
            }

        }
    }

    public void setOnMatchActionListener(OnMatchActionListener matchActionListener) {
        this.matchActionListener = matchActionListener;
    }

    public void setupLocalVideo(SurfaceView view) {
        // Keep the local preview surface above other media surfaces
        view.setZOrderMediaOverlay(true);
        // A View can have only one parent, and addView throws if it already has one; detaching
        // first lets the same surface be moved here from another container.
        UIUtil.removeFromParent(view);
        previewContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(ChatResources.Layout.randomchat_v_random_chat_searching, this, true);
        previewContainer = findViewById(ChatResources.Id.randomchat_searching_preview);
        filterView = findViewById(ChatResources.Id.randomchat_searching_filter);
        matchedActionView = findViewById(ChatResources.Id.randomchat_searching_matched_action);
        acceptButton =  findViewById(ChatResources.Id.randomchat_searching_accept);
        skipButton = findViewById(ChatResources.Id.randomchat_searching_skip);
        progressBar = findViewById(ChatResources.Id.randomchat_searching_progress);
        hintText = findViewById(ChatResources.Id.randomchat_text_hint);
        filterView.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        setBackgroundColor(Color.WHITE);
        // The screen starts in the searching state, with progress shown and the accept/skip pair
        // gone.
        showSearchingHint();
    }

    public void hideLocalVideo() {
        // Clears the whole container, which removes the preview surface added by setupLocalVideo.
        previewContainer.removeAllViews();
    }

    public void showMatched(User user) {
        hintText.updateText(UIUtil.buildMatchMessage(user));
        // The bar turns transparent but still takes up space, while the accept/skip pair appears.
        progressBar.setAlpha(0f);
        matchedActionView.setVisibility(VISIBLE);
    }

    public void setHint(String hint) {
        hintText.updateText(hint);
    }


    public void showSearchingHint() {
        // The literal string is passed to updateText as it stands.
        hintText.updateText("searching_text");
        progressBar.setAlpha(1f);
        matchedActionView.setVisibility(GONE);
    }

    public void showTip(String hint){
        // Uses replaceText, while setHint uses updateText.
        hintText.replaceText(hint);
    }


    public interface OnMatchActionListener {
        void onAccept();

        void onSkip();

        void onFilter();
    }

    /**
     * Shows progress and hides the accept/skip pair but leaves the hint text unchanged, unlike
     * showSearchingHint.
     */
    public void showProgress() {
        progressBar.setAlpha(1f);
        matchedActionView.setVisibility(GONE);
    }

    public void resetProgress() {
        progressBar.setAlpha(1f);
        matchedActionView.setVisibility(GONE);
    }

    /**
     * Fades progress and hint and removes the actions; the filter and preview stay as they are.
     */
    public void stopSearching() {
        matchedActionView.setVisibility(GONE);
        progressBar.setAlpha(0f);
        hintText.setAlpha(0f);
    }

    /**
     * Adds fading the filter chip to everything stopSearching hides.
     */
    public void hideFilterAndContent() {
        filterView.setAlpha(0.0f);
        stopSearching();
    }

    public void showSearching() {
        // Re-reads the stored filter so a change made through onFilter shows up; the accept/skip
        // pair's visibility is left alone.
        filterView.refreshLabel();
        hintText.setAlpha(1f);
        progressBar.setAlpha(1f);
        filterView.setAlpha(1f);
    }
}
