/*
 * Fragment tab for random video chat. It shows the local camera preview supplied by RtcManager. On
 * a tap of the start button or the preview cover, it walks the user through camera and microphone
 * checks before launching RandomChatActivity. Permission requests are asynchronous, so the action
 * to run once they succeed is parked in pendingAction and replayed by handlePendingAction from
 * onRequestPermissionsResult or onActivityResult. Request code 1 covers both permissions, 2 covers
 * the camera and 3 the microphone. The cameraPreviewing and launchingChat flags, shared by the
 * lifecycle methods, decide whether onPause detaches the preview and whether onResume restarts it.
 */
package com.torsavex.addf.library.chat.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.library.chat.dialog.PermissionDialog;
import com.torsavex.addf.library.chat.match.RtcManager;
import com.torsavex.addf.library.chat.view.SnapchatDialog;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.ui.BaseSupportFragment;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.RxUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import java.util.ArrayList;

public class TabRandomChat extends BaseSupportFragment implements View.OnClickListener {

	/**
	 * Order matters: requestPermissionsOrGoSettings handles a two-entry request through its audio
	 * first-request flag alone.
	 */
	private static final String[] permissions = {
			Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
	};

	private FrameLayout previewContainer;

	private View previewCircle;

	private HeaderView headerView;

	private View startButton;

	/**
	 * Local-broadcast listener, registered in onCreate and unregistered in onDestroy.
	 */
	private ActionReceiver chatReceiver;

	// 1: start the preview, 2: start matching
	private int pendingAction = 0;

	private void requestAllPermissions() {
        Logger.debug("chatdebug", "openAllPermissions");
        // The deferred action is matching, since this is only reached from a tap;
        // onRequestPermissionsResult replays it under code 1 once both camera and audio check out.
        pendingAction = 2;
        requestPermissionsOrGoSettings(permissions, 1);
    }

	// Probes the microphone with a short recording unless the engine is already previewing
	private boolean hasAudioPermission() {
        boolean hasAudioPermission = false;
        hasAudioPermission = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        Logger.debug("chatdebug", "hasAudioPermission has " + hasAudioPermission);

        if (hasAudioPermission) {
            // While the engine is previewing, the probe is skipped and the granted status is taken
            // as is.
            boolean isPreviewing = RtcManager.getInstance().isPreviewing();
            if(isPreviewing) {
                hasAudioPermission = true;
            } else {
                hasAudioPermission = true;
                int sampleRate = 44100;
                int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
                int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

                // The probe builds a 44100 Hz stereo 16-bit recorder at the minimum buffer size
                // and tries to start it; an IllegalStateException from the start is caught so that
                // the state check below decides.
                int buffer_size = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                AudioRecord m_autoRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                        audioFormat, buffer_size);
                try {
                    m_autoRecord.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Any state other than RECORDSTATE_RECORDING counts as no access; the recorder is
                // released on both paths so the microphone is not left held.
                if (m_autoRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    hasAudioPermission = false;
                    m_autoRecord.release();
                } else {
                    m_autoRecord.stop();
                    m_autoRecord.release();
                    Logger.debug("chatdebug", "hasAudioPermission return true = " + hasAudioPermission);
                }
            }
        }

        return hasAudioPermission;
    }

    // Verifies camera access by opening the camera unless a preview is running or a chat is being launched
    private boolean hasCameraPermission() {
        boolean hasCameraPermission = false;
        // While the preview is attached or a chat launch is under way, the result is true without
        // any system check or camera probe.
        if(cameraPreviewing || launchingChat) {
            hasCameraPermission = true;
        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Logger.debug("chatdebug", "hasCameraPermission false");
                hasCameraPermission = false;
            } else {
                boolean isPreviewing = RtcManager.getInstance().isPreviewing();
                if(isPreviewing) {
                    hasCameraPermission = true;
                } else {
                    boolean canUse = true;
                    Camera mCamera = null;
                    try {
                        // Camera 0 is opened and its own parameters are written back; any
                        // exception from the open or the parameter calls marks the camera
                        // unusable, and a camera that did open is released either way.
                        mCamera = Camera.open(0 );
                        Camera.Parameters mParameters = mCamera.getParameters();
                        mCamera.setParameters(mParameters);
                    } catch (Exception e) {
                        canUse = false;
                    }
                    if(mCamera != null) {
                        mCamera.release();
                    }
                    Logger.debug("chatdebug", "hasCameraPermission canUse " + canUse);
                    hasCameraPermission = canUse;
                }
            }
        }

        return hasCameraPermission;
    }

    private void releasePreview() {
        // Detaches the engine's preview surface and tells the engine the preview is off.
        previewContainer.removeAllViews();
        RtcManager.getInstance().setPreview(false);
    }

    /**
     * Set by startPreview2 once the preview view is attached; cleared by stopPreviewIfStarted on
     * pause.
     */
    boolean cameraPreviewing = false;
    /**
     * Set just before RandomChatActivity starts so that the next onPause keeps the preview
     * attached; cleared by that onPause, by startPreview2 or by startPreviewOnResume.
     */
    private boolean launchingChat = false;

    // Keeps the preview alive while the chat activity is being launched
    private void stopPreviewIfStarted() {
        if(cameraPreviewing) {
            // When a chat launch caused the pause, the surface stays in the container and only the
            // flag is consumed; either way cameraPreviewing drops, so the next preview start
            // attaches again.
            if(!launchingChat) {
                releasePreview();
            } else {
                launchingChat = false;
            }
            cameraPreviewing = false;
        }
    }

    private void handlePendingAction() {
        Logger.debug("chatdebug", "resolveMsg");
    	// Each case resets pendingAction to 0 after running, so a replayed action runs once; 0 or
    	// any other value does nothing.
    	switch (pendingAction) {
    	case 1:
    	    startPreview2();
    	    Logger.debug("chatdebug", "startPreview()");
            pendingAction = 0;
    	    break;
    	case 2:
            checkMatchReady();
    	    Logger.debug("chatdebug", "startActivity");
            pendingAction = 0;
    	    break;
    	default:
    	    break;
    	}
    }

    private void gotoAppSettings(final int requestCode) {
        // Settings open only after the user confirms the dialog. The request code is passed
        // through so that onActivityResult can re-check the matching permissions on return.
        PermissionDialog.show(activity, new PermissionDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, requestCode);
                Logger.debug("chatdebug", "startActivityForResult requestCode = " + requestCode);
            }
        });
    }

    private void initView(View view) {
        previewCircle = view.findViewById(ChatResources.id.randomchat_preview_circle);

        // The stored tag stays "firstly" until startPreviewOnResume has once asked for the camera
        // on its own.
        matchTag = PreferenceHelper.getInstance(activity).getString("is_first_start_match", "firstly");
        Logger.debug("chatdebug", "initView tag = " + matchTag);
    }

    // The first request goes straight to the system dialog; later ones ask again only where a rationale
    // may be shown, otherwise the app settings are offered
    private void requestPermissionsOrGoSettings(String[] permissions, int code) {

        // Separate first-request flags for camera and audio; once cleared they stay false in
        // preferences.
        boolean firstly = PreferenceHelper.getInstance(activity).getBoolean("is_first_request_permission_camera", true);
        boolean firstly1 = PreferenceHelper.getInstance(activity).getBoolean("is_first_request_permission_audio", true);

        if(permissions.length == 1 && permissions[0].equals(Manifest.permission.CAMERA)) {
            if(firstly) {
                requestPermissions(permissions, code);
                PreferenceHelper.getInstance(activity).putBoolean("is_first_request_permission_camera", false);
                return;
            }
        } else if(permissions.length == 1 && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
            if(firstly1) {
                requestPermissions(permissions, code);
                PreferenceHelper.getInstance(activity).putBoolean("is_first_request_permission_audio", false);
                return;
            }
        } else if(permissions.length == 2) {
            if(firstly1) {
                requestPermissions(permissions, code);
                PreferenceHelper.getInstance(activity).putBoolean("is_first_request_permission_audio", false);
                return;
            }
        }

		ArrayList<String> ask = new ArrayList<String>();
		ArrayList<String> goSettings = new ArrayList<String>();

		// After the first request, each permission is sorted by
		// shouldShowRequestPermissionRationale. True means it was denied but may be asked again.
		// False covers permissions denied for good and also ones already granted.
		for (String p : permissions) {
			if (shouldShowRequestPermissionRationale(p)) {
				ask.add(p);
			} else {
				goSettings.add(p);
			}
		}

        String[] ask_arr = ask.toArray(new String[ask.size()]);

        // Example: camera denied once with audio granted gives ask = [CAMERA], so the system
        // dialog returns for the camera only. If nothing qualifies, the user is sent to app
        // settings under the same request code.
        if(ask_arr != null && ask_arr.length != 0) {
            Logger.debug("chatdebug", "requestPermissionAskOrDeny shouldShowRequestPermissionRationale");
            requestPermissions(ask_arr, code);
        } else {
            Logger.debug("chatdebug", "requestPermissionAskOrDeny gotoSettings rc = " + code);
            gotoAppSettings(code);
        }
    }

    private String matchTag = null;

    private void startPreview2() {
        Logger.debug("chatdebug", "startPreview isCameraPreview = " + cameraPreviewing);

        // Clears launchingChat and attaches only when not yet attached, so repeated calls add the
        // surface once.
        launchingChat = false;
        if(!cameraPreviewing) {
            attachPreviewView();
            cameraPreviewing = true;
        }
    }

    private void startPreviewOnResume() {
        // A resume with launchingChat still set consumes the flag and leaves the preview as it is.
        if(launchingChat) {
            launchingChat = false;
            return;
        }

        pendingAction = 1;

        boolean yes1 = hasCameraPermission();

        if(!yes1) {
            matchTag = PreferenceHelper.getInstance(activity).getString("is_first_start_match", "firstly");
            Logger.debug("chatdebug", "tag = " + matchTag);
            if(TextUtils.equals(matchTag, "firstly")) {
                // Only the very first start asks for the camera on its own
                matchTag = "no_first";
                Logger.debug("chatdebug", "false tag = " + matchTag);
                PreferenceHelper.getInstance(activity).putString("is_first_start_match", matchTag);
            } else {
                // On later resumes without camera access nothing is requested and the pending
                // preview is dropped; only a tap asks again.
                pendingAction = 0;
                return;
            }
            String[] p = new String[]{Manifest.permission.CAMERA};
            // Code 2 routes the answer to the camera branch of onRequestPermissionsResult, which
            // replays pendingAction 1 to start the preview.
            requestPermissionsOrGoSettings(p, 2);
            Logger.debug("chatdebug", "startPreviewOnResume requestPermissions");
        } else {
            handlePendingAction();
        }
    }

    private void checkAudioPermission() {
        boolean yes2 = hasAudioPermission();
        Logger.debug("chatdebug", "audio permission = " + yes2);

        // Set even when access is present, because handlePendingAction reads it to choose
        // checkMatchReady.
        pendingAction = 2;
        if(yes2) {
            handlePendingAction();
        } else {
            requestPermissionsOrGoSettings(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
        }
    }

    private void attachPreviewView() {
        SurfaceView previewView = RtcManager.getInstance().getPreviewView();
        previewView.setZOrderMediaOverlay(true );
        // A view can have only one parent, so the shared surface is detached from any earlier
        // container before being added full size (-1 is MATCH_PARENT) here.
        UIUtil.removeFromParent(previewView);
        previewContainer.addView(previewView, new FrameLayout.LayoutParams(-1, -1));
        RtcManager.getInstance().setPreview(true);
    }

    // Starts matching once the match server is known; asks for the Snapchat user name first if it is missing
    private void checkMatchReady() {
		// Does nothing when the user is not logged in.
		if (UserManager.getInstance(activity).isLoggedIn()) {
		    // Without a video chat server address, matching is refused for now: the global params
		    // are fetched again and the user is told to retry, so a later tap can go through.
		    if(TextUtils.isEmpty(GlobalParams.getInstance(activity).videoChatIp)) {
                GlobalParams.getInstance(activity).updateGlobalParams(activity);
                ToastUtils.show(activity, "Random Video Chat is not prepared, please try again later");
				EventTracker.logEvent(activity, "match_ip_not_ready");
                return;
            }
			if (TextUtils.isEmpty(UserManager.getInstance(activity).user.snapchatUsername)) {
				SnapchatDialog dialog = new SnapchatDialog(activity);
				// The chat starts when the dialog reports back, whatever its success flag holds.
				dialog.setListener(new BoolCallback() {
					@Override
					public void onResult(boolean success) {
						startChatActivity();
					}
				});
				dialog.show();
			} else {
				startChatActivity();
			}
		}
	}

    private void startChatActivity() {
        // Must be set before startActivity so that the onPause that follows keeps the preview
        // attached.
        launchingChat = true;
        Intent intent = new Intent(activity, RandomChatActivity.class);
        startActivity(intent);
        EventTracker.logEvent(activity, "match_click_match_begin");
    }

    private void gotoRandomChat() {
        Logger.debug("chatdebug", "gotoRandomChat");

        // The camera is checked first; without it both permissions are requested together, and
        // with it only audio is still checked.
        boolean yes1 = hasCameraPermission();

		if (yes1) {
			checkAudioPermission();
		} else {
		    requestAllPermissions();
		}
	}

    // Called when returning from the app settings screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from app settings use the same codes as the permission requests. The result code
        // is not read; access is probed again instead.
        if(requestCode == 2) {
            Logger.debug("chatdebug", "onActivityResult RC_CAMERA");
            // For the camera only a failure is reported; the onResume that follows retries the
            // preview.
            if(!hasCameraPermission()) {
                ToastUtils.show(activity, ChatResources.string.randomchat_permission_error_camera);
            }
        }
        if(requestCode == 3) {
    	    Logger.debug("chatdebug", "onActivityResult RC_AUDIO");
    	    if (hasAudioPermission() && pendingAction != 0) {
    	        handlePendingAction();
    	    } else {
    	        ToastUtils.show(activity, ChatResources.string.randomchat_permission_error_audio);
    	    }
    	}
    	// Both are probed; when either is missing the toast names it, e.g. audio granted but
    	// camera refused shows the camera error.
    	if(requestCode == 1) {
    		boolean audioGranted = hasAudioPermission();
    		boolean cameraGranted = hasCameraPermission();
    		if(audioGranted && cameraGranted && pendingAction != 0) {
                Logger.debug("chatdebug", "onActivityResult RC_CAMERA_AND_AUDIO");
                handlePendingAction();
    		} else {
    			if(audioGranted) {
    				ToastUtils.show(activity, ChatResources.string.randomchat_permission_error_camera);
    			} else if (cameraGranted) {
    				ToastUtils.show(activity, ChatResources.string.randomchat_permission_error_audio);
    			} else {
    				ToastUtils.show(activity, ChatResources.string.randomchat_permission_error_camera_audio);
    			}
    		}
    	}
    }

    @Override
	public void onClick(View v) {
        Logger.debug("chatdebug", "onClick gotoSignUpActivityIfLogout");
        // Logged-out users are handled by UIUtil.gotoSignUpActivityIfLogout; the chat flow runs
        // only when it returns false.
        if (!UIUtil.gotoSignUpActivityIfLogout(activity)) {
			int id = v.getId();
			if (id == ChatResources.id.randomchat_preview_start || id == ChatResources.id.randomchat_tab_preview_cover) {
				gotoRandomChat();
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		chatReceiver = new ActionReceiver();
		chatReceiver.register();
	}

	@Override
	public void onDestroy() {
	    // The RTC engine is released with the fragment, pairing with initEngine in createView.
	    RtcManager.getInstance().release();
	    super.onDestroy();
		if (chatReceiver != null) {
			chatReceiver.unregister();
		}
		chatReceiver = null;
	}

	@Override
	public void onPause() {
	    // Detaches the preview unless a chat launch is under way.
	    stopPreviewIfStarted();
		super.onPause();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ChatResources.layout.randomchat_fg_tab_random_chat, container, false);
        previewContainer = rootView.findViewById(ChatResources.id.randomchat_tab_local_camera);
        headerView = rootView.findViewById(ChatResources.id.header_view);
        headerView.setTitle(activity.getResources().getString(ChatResources.string.title_match));
        TextView matches = UIUtil.createTitleTextView(activity, "Matches", R.color.titleMenuColorDefault);
        // The header's Matches button also requires login and opens UserMatchActivity.
        matches.setOnClickListener(v -> {
            if (!UIUtil.gotoSignUpActivityIfLogout(activity)) startActivity(new Intent(activity, UserMatchActivity.class));
        });
        headerView.setRightView(matches);
        startButton = rootView.findViewById(ChatResources.id.randomchat_preview_start);
        startButton.setOnClickListener(this);
        View cover = rootView.findViewById(ChatResources.id.randomchat_tab_preview_cover);
        cover.setOnClickListener(this);
        initView(rootView);

        // The engine is initialised with each new view; onResume later attaches its preview.
        RtcManager.getInstance().initEngine();

        return rootView;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.debug("chatdebug", "onRequestPermissionsResult");
        // grantResults are not read; each code probes the actual access before replaying the
        // deferred action.
        if(requestCode == 2 && hasCameraPermission() && pendingAction != 0) {
            handlePendingAction();
        }
        if(requestCode == 3 && hasAudioPermission() && pendingAction != 0) {
            handlePendingAction();
        }
        if(requestCode == 1 && hasCameraPermission() && hasAudioPermission() && pendingAction != 0) {
            handlePendingAction();
        }
        // Cleared on every result, so a denied request drops the deferred action instead of
        // replaying it later.
        pendingAction = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview is started shortly after resuming
        RxUtil.runAfterDelay(50, new RxUtil.OnSuccessListener() {
            @Override
            public void onSuccess() {
                startPreviewOnResume();
            }
        });
    }

    /**
     * The registered flag turns a repeated register or unregister call into a no-op.
     */
    private class ActionReceiver extends BroadcastReceiver {
		private boolean registered = false;

		@Override
		public void onReceive(Context context, Intent intent) {
            Logger.debug("chatdebug", "TabRandomChat onReceive action = " + intent.getAction());
			if (intent.getAction().equals("com.torsavex.addf.refresh_match_user")) {
                Logger.debug("TabRandomChat", "onReceive setPrefBoolean USER_MATCHME_UNREAD");
				// A refreshed match list marks matches as unread and sends the
				// notify_main_activity_cancel_redpoint broadcast.
				PreferenceHelper.getInstance(activity).putBoolean("user_matchme_unread", true);
				BaseApplication.sendLocalBroadcast(new Intent("notify_main_activity_cancel_redpoint"));
			} else if(intent.getAction().equals("com.torsavex.addf.Login") || intent.getAction().equals("com.torsavex.addf.Sign_Up")) {
			    Logger.debug("chatdebug", "TabRandomChat initData");
			} else if(intent.getAction().equals("com.torsavex.addf.Logout")) {

            }
		}

		public void register() {
			if (!registered) {
				registered = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.torsavex.addf.refresh_match_user");
				filter.addAction("com.torsavex.addf.Logout");
                filter.addAction("com.torsavex.addf.Login");
                filter.addAction("com.torsavex.addf.Sign_Up");
				BaseApplication.registerLocalReceiver(this, filter);
			}
		}

		public void unregister() {
			if (registered) {
				registered = false;
				BaseApplication.unregisterLocalReceiver(this);
			}
		}
	}
}
