/*
 * A chat screen built on the Ease chat fragment that adds queued voice playback, "@" mentions and
 * an unread-announcement dialog for group chats, image sending, and file messages. Files travel in
 * a loop: selectFileFromLocal opens the attachment picker tagged with this conversation's id, and
 * a later upload-finished broadcast carrying that id and both file paths reaches uploadReceiver,
 * which calls sendFileMessage. The receiver is registered in initView and unregistered in
 * onDestroy. For voice, the player created in onMessageListInit reports back through onPlayStart,
 * onPlayStop and onPlayFailed, which update the matching row in messageList.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.fileselector.config.SelectorExtras;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.manager.ChatMessageHelper;
import com.prirarix.whistle.common.manager.ImagePickerManager;
import com.prirarix.whistle.common.utils.BitmapUtils;
import com.prirarix.whistle.common.utils.ChatConstants;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.RoundedImageView;
import com.prirarix.whistle.common.widget.chatrow.ChatRowVoice;
import com.prirarix.whistle.module.chat.utils.AnnounceClickListener;
import com.prirarix.whistle.module.notice.view.AttachmentSelectActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ChatFragment extends EaseChatFragment implements ChatConstants.VoicePlayListener {
	/**
	 * 语音播放处理类
	 */
	private ChatConstants voicePlayer;
	
	/**
	 * Acts only on upload broadcasts whose target id equals this conversation and whose local and
	 * remote paths are both non-empty; anything else is dropped without a message.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if ("com.prirarix.whistle.im_file_upload_finish".equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String receiveId = extras.getString(SelectorExtras.EXTRA_TARGET_ID);
					if (!TextUtils.isEmpty(receiveId) && toChatUsername.equals(receiveId)) {
						String fileLocalPath = extras.getString("file_local_path");
						String fileRemotePath = extras.getString("file_path");
						if (!TextUtils.isEmpty(fileLocalPath) && !TextUtils.isEmpty(fileRemotePath)) {
							sendFileMessage(fileLocalPath, fileRemotePath);
						}
					}
				}
			}
		}
	};

	@Override
	protected final void initView() {
		super.initView();
		// Paired with the unregister in onDestroy; registering twice or skipping that unregister
		// would leave the receiver pointing at a dead fragment.
		BroadcastUtils.register(uploadReceiver, "com.prirarix.whistle.im_file_upload_finish");
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Stops audio when the screen leaves the foreground so a voice message does not keep
		// playing behind another screen.
		stopPlayVoice();
	}

	@Override
	protected final void onMessageListInit() {
		super.onMessageListInit();
		// The player reports to this fragment, whose callbacks look rows up in messageList, so it
		// is built only once the list exists; before that, playVoice and stopPlayVoice do nothing.
		voicePlayer = new ChatConstants(this, holderAct);
	}

	/**
	 * The first message plays and the rest become the pending queue. Example: for [A, B, C] with
	 * nothing playing, A plays and pending holds [B, C]; if A is already playing, it is only
	 * stopped.
	 */
	@Override
	public final void playVoice(List<EMMessage> msgList) {
		if (voicePlayer != null) {
			ChatConstants player = voicePlayer;
			if (msgList != null && msgList.size() != 0) {
				// tapping the message that is currently playing only stops it
				boolean isSameMessage = player.currentMessage != null && player.isPlaying
						&& msgList.get(0).getMsgId().equals(player.currentMessage.getMsgId());
				player.stop();
				if (!player.isPlaying && !isSameMessage) {
					EMMessage message = msgList.get(0);
					// This changes the caller's list: its head is removed before the rest is
					// copied into the queue.
					msgList.remove(0);
					player.pendingMessages.clear();
					player.pendingMessages.addAll(msgList);
					LogUtils.d(ChatConstants.TAG, "playVoice msgId ---> " + message.getMsgId());
					player.play(message);
				}
			}
		}
	}

	@Override
	public final void stopPlayVoice() {
		if (voicePlayer != null) {
			voicePlayer.stop();
		}
	}
	
    @Override
    protected final void setUpView() {
		// The helper must be set before the base setup runs. That setup is posted to a later
		// main-thread message, so the group-chat code below runs first.
		setChatFragmentListener(new ChatHelper());
        WhistleApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override public final void run() {
                ChatFragment.super.setUpView();
            }
        });
        
        // register "@" callback for group chat
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
			LogUtils.d("ChatFragment", "add text changed listener");
			final EditText editText = inputMenu.getPrimaryMenu().getEditText();
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public final void onTextChanged(CharSequence s, int start, int before, int count) {
					// Fires only when exactly one character was inserted and it is "@". Example:
					// in "hi @" the space before "@" opens the picker, but in "abc@" the preceding
					// "c" does not; the character class also treats a comma as blocking.
					if (count == 1 && "@".equals(String.valueOf(s.charAt(start)))) {
						if (start <= 0 || !String.valueOf(s.charAt(start - 1)).matches("^[a-z,A-Z,0-9].*$")) {
							LogUtils.d("ChatFragment", "start PickAtUserActivity");
							Intent intent = new Intent(getActivity(), PickAtUserActivity.class);
							intent.putExtra("groupId", toChatUsername);
							// Request code 15 is matched in onActivityResult to insert the picked
							// member.
							startActivityForResult(intent, 15);
						}
					}
				}

				@Override
				public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public final void afterTextChanged(Editable s) {
				}
			});
			editText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public final boolean onKey(View v, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_DEL == keyCode) {
						String text = editText.getText().toString();
						int selectionEnd = editText.getSelectionEnd();
						if (!TextUtils.isEmpty(text) && selectionEnd == editText.getSelectionStart()) {
							if (selectionEnd > 1 && text.charAt(selectionEnd - 1) == '\u200e') {
								if (text.contains("@")) {
									if (event.getAction() == KeyEvent.ACTION_DOWN) {
										int lastIndexOf = text.lastIndexOf("@", selectionEnd);
										if (lastIndexOf != -1) {
											editText.getText().delete(lastIndexOf, selectionEnd);
											return true;
										}
									}
									// Key-up and unmatched cases are also consumed, so the default
									// delete does not remove the marker by itself.
									return true;
								}
							}
						}
					}
					return false;
				}
			});
			// The announcement request uses the host activity's "uid" extra, while the returned
			// bean is tagged with toChatUsername.
			String groupId = holderAct.getIntent().getStringExtra("uid");
			HttpCallback callback = new HttpCallback() {
				@Override
				public final void onSuccess(HttpResponse2 task) {
					// The cast relies on the response being parsed with the
					// DataObject<GroupAnnounceBean> type given below. The dialog cannot be
					// cancelled, so it is closed through AnnounceClickListener, which holds the
					// dialog.
					final GroupAnnounceBean information = (GroupAnnounceBean) ((DataObject) task.data).getData();
					information.setGroupId(toChatUsername);
					final Activity activity = holderAct;
					View view = LayoutInflater.from(activity).inflate(R.layout.dialog_group_new_announce_layout, null);
					final AlertDialog dialog = new AlertDialog.Builder(activity).create();
					TextView titleView = (TextView) view.findViewById(R.id.tv_announce_title);
					TextView contentView = (TextView) view.findViewById(R.id.tv_announce_content);
					TextView signView = (TextView) view.findViewById(R.id.tv_announce_sign);
					TextView timeView = (TextView) view.findViewById(R.id.tv_announce_time);
					RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.iv_announce_image);
					imageView.cornerRadius = DensityUtils.dp2px(activity, 5.0F);
					view.findViewById(R.id.tv_announce_view).setOnClickListener(new AnnounceClickListener(dialog, activity, information));
					titleView.setText(information.getTitle());
					contentView.setText(information.getContent());
					signView.setText(information.getPublisherName());
					timeView.setText(TimeUtils.formatDateTime(information.getCreateTime()));
					String imageUrl = information.getImageUrl();
					// The image view is hidden when the announcement has no image URL, and loading
					// is skipped.
					imageView.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
					if (!TextUtils.isEmpty(imageUrl)) {
						ImageLoaderUtils.displayImage(imageView, imageUrl);
					}
					dialog.setCancelable(false);
					dialog.show();
					// The custom layout is applied after show(), once the dialog's window exists.
					dialog.setContentView(view);
				}

				// A failed request shows nothing; the chat works without the announcement.
				@Override
				public final void onFailure(HttpResponse2 task) {
				}
			};
			HashMap<String, String> params = new HashMap<>();
			params.put("group_id", groupId);
			Type type = new TypeToken<DataObject<GroupAnnounceBean>>() {}.getType();
			// An asynchronous GET for the group's unread announcement; onSuccess above runs only
			// if the request succeeds.
			HttpExecutor.execute(new HttpResponse2(400053, "m=announce&a=unRead", params, callback, type, HttpRequest.HttpMethod.GET));
		}
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked member's "userJid" is inserted as a mention. The keyboard is reopened after 200
		// ms. Other requests and results go to the base class.
		if (resultCode == Activity.RESULT_OK && requestCode == 15) {
			String nickName = data.getStringExtra("userJid");
			inputAtUsername(nickName, false);
			WhistleApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					inputMenu.showKeyboard();
				}
			}, 200);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Hooks the base fragment calls for outgoing message attributes, avatar taps, extend-menu
	 * items and custom chat rows.
	 */
	final class ChatHelper implements EaseChatFragmentHelper {
		/**
		 * 序列化时忽略 verify 字段
		 */
		private Gson gson;

		public ChatHelper() {
			ExclusionStrategy strategy = new ExclusionStrategy() {
				@Override public final boolean shouldSkipField(FieldAttributes f) {
					return f.getName().equals("verify");
				}
				@Override public final boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			};
			gson = new GsonBuilder().setExclusionStrategies(strategy).create();
		}

		/**
		 * Runs for each outgoing message. It records a statistics event while the activity is
		 * alive, adds user and version info, and broadcasts that a conversation was created when
		 * this is the first message, that is, when no conversation exists yet or it holds no
		 * messages.
		 */
		@Override
		public final void onSetMessageAttributes(EMMessage message) {
			if (message != null) {

				if (getActivity() != null && !getActivity().isFinishing()) {
					StatisticsUtils.onEvent(getActivity(), "013", StatisticsUtils.getEventExtra());
				}

				ChatMessageHelper.attachUserAndVersionInfo(message);

				// An outgoing message is keyed by its recipient, the group or the other user.
				String conversationId = message.getTo();
				EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
				if (conversation == null || conversation.getAllMessages().isEmpty()) {
					BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_create_conversation");
				}
			}
		}

		@Override
		public final void onEnterToChatDetails() {
		}

		@Override
		public final void onAvatarClick(String jid) {
			// For an unknown jid, a minimal user is built whose id is the text before the first
			// "_". Example: "123_abc" gives "123", and a jid with no "_" is used whole.
			UserBean user = WhistleApplication.getInstance().noticeManager.getUserInfo(jid);
			if (user == null) {
				user = new UserBean();
				user.setUser_id(jid.split("_")[0]);
				user.setJid(jid);
			}
			WhistleUtils.openUserDetail(getActivity(), user, 0);
		}

		@Override
		public final void onAvatarLongClick(String username) {
			// A long press on an avatar inserts an "@" mention of that user.
			inputAtUsername(username);
		}

		@Override
		public final boolean onMessageBubbleClick(EMMessage message) {
			return false;
		}

		@Override
		public final void onMessageBubbleLongClick(EMMessage message) {
		}

		@Override
		public final boolean onExtendMenuItemClick(int itemId, View view) {
			boolean result = false;
			// Item 4 sends a file, 1 sends a single picked image and 2 sends up to 10 images.
			// Other ids return false.
			switch (itemId) {
				case 4:
					selectFileFromLocal();
					result = true;
					break;
				case 1:
					WhistleApplication.getInstance().imagePicker.pickSingleImage(getActivity(), true, 1, new ImagePickerManager.SingleImageCallback() {
						@Override
						public final void onImageSelected(boolean fromCamera, String result) {
							if (result != null) {
								sendImageMessage(result);
							}
						}
					});
					result = true;
					break;
				case 2:
					final int[] requestCodes = { R.string.send, R.string.send_count };
					WhistleApplication.getInstance().imagePicker.pickImages(getActivity(), 10, false, requestCodes, new ImagePickerManager.MultiImageCallback() {
						@Override
						public final void onResult(boolean isCanceled, final ArrayList<LocalImageInfo> result) {
							if (!isCanceled) {
								// The picked list is copied before the work is posted to the main
								// handler.
								final ArrayList<LocalImageInfo> copy = new ArrayList<LocalImageInfo>(result);
								WhistleApplication.getInstance().getMainHandler().post(new Runnable() {
									@Override public final void run() {
										for (LocalImageInfo imageInfo : copy) {
											String oldPath = imageInfo.getImagePath();
											File oldFile = new File(oldPath);
											// Each image is sent as its own message, in the order
											// picked. Images that need it are compressed to a new
											// path first, and that path is sent instead of the
											// original.
											if (FileUtils.needCompress(oldFile)) {
												String newPath = WhistleUtils.getLocalImagePath(oldPath);
												BitmapUtils.compressImage(oldPath, newPath);
												sendImageMessage(newPath);
											} else {
												sendImageMessage(oldPath);
											}
										}
									}
								});
							}
						}
					});
					result = true;
					break;
				default:
					break;
			}
			return result;
		}

		@Override
		public final EaseCustomChatRowProvider onSetCustomChatRowProvider() {
			// Builds a fresh row provider bound to this conversation each time the base asks.
			return new ChatRowProvider(getActivity(), toChatUsername);
		}

	}
	
	/**
	 * A file is sent as a text message whose attributes carry the metadata a file row needs. The
	 * remote URL comes from the upload broadcast, the size from the local file (0 if it does not
	 * exist), and the download state starts at 0 and not in progress.
	 */
	protected final void sendFileMessage(String filePath, String uploadUrl) {
		File file = new File(filePath);
		String fileName = file.getName();

		EMMessage message = EMMessage.createTxtSendMessage("[文件]" + file.getName(), toChatUsername);
		message.setAttribute("msg_type", 1);
		message.setAttribute("file_name", fileName);
		message.setAttribute("file_path", uploadUrl);
		message.setAttribute("file_local_path", filePath);
		message.setAttribute("file_size", file.length());
		message.setAttribute("file_download_state", 0);
		// The type is the text after the last dot: "report.pdf" gives "pdf", and a name with no
		// dot yields the whole name.
		message.setAttribute("file_type", fileName.substring(fileName.lastIndexOf(".")+1));
		message.setAttribute("file_create_time", System.currentTimeMillis());
		message.setAttribute("file_download_ing_state", false);
		sendMessage(message);
	}

	@Override
	public final void onPlayStart(String msgId) {
		// Rows that are not on screen or are not voice rows are ignored, and only the log line
		// runs.
		EaseChatRow chatRow = messageList.getChatRowById(msgId);
		if (chatRow != null) {
			if (chatRow instanceof ChatRowVoice) {
				((ChatRowVoice) chatRow).startPlayAnimation();
			}
		}
		LogUtils.d(ChatConstants.TAG, "onStart msgId ---> " + msgId);
	}

	@Override
	public final void onPlayStop(String msgId) {
		// Resets the row's icon when playback ends; onPlayFailed below does the same on error.
		EaseChatRow chatRow = messageList.getChatRowById(msgId);
		if (chatRow != null) {
			if (chatRow instanceof ChatRowVoice) {
				((ChatRowVoice) chatRow).showPlayingIcon();
			}
		}
		LogUtils.d(ChatConstants.TAG, "onStop msgId ---> " + msgId);
	}

	@Override
	public final void onPlayFailed(String msgId) {
		EaseChatRow chatRow = messageList.getChatRowById(msgId);
		if (chatRow != null) {
			if (chatRow instanceof ChatRowVoice) {
				((ChatRowVoice) chatRow).showPlayingIcon();
			}
		}
		LogUtils.d(ChatConstants.TAG, "onFailed msgId ---> " + msgId);
	}
	
	@Override
	protected final void showResendDialog(final EMMessage message) {
		// Only the confirm button resends; cancel has no listener and just closes the dialog.
		WhistleUtils.showConfirmDialog(getActivity(), getString(R.string.resend), getString(R.string.confirm_resend), getString(R.string.ok), getString(R.string.cancel), true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendMessage(message);
			}
		}, (View.OnClickListener) null, 2);
	}

	@Override
	protected final void selectFileFromLocal() {
		super.selectFileFromLocal();
		
		// The picker is started without a result; the chosen file comes back through the
		// upload-finished broadcast, matched by the target id set here. It allows a single file
		// with a maximum size setting of 50.
		Intent intent = new Intent(holderAct, AttachmentSelectActivity.class);
		intent.putExtra(SelectorExtras.EXTRA_CALLER_CLASS, ChatActivity.class.getName());
		intent.putExtra(SelectorExtras.EXTRA_MULTI_SELECT, false);
		intent.putExtra(SelectorExtras.EXTRA_MAX_SIZE, 50);
		intent.putExtra(SelectorExtras.EXTRA_TARGET_ID, toChatUsername);
		
		startActivity(intent);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in initView, so no upload broadcast reaches this
		// fragment after it is destroyed.
		BroadcastUtils.unregister(uploadReceiver);
	}
	
}
