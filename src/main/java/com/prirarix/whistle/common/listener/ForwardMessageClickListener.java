/*
 * Shows a confirmation dialog before forwarding a chat message to either one user or one group,
 * and on confirm sends it through ChatMessageHelper and closes the hosting activity. The
 * constructor used decides the target: one sets user, the other sets group, and the unused one
 * stays null. onContinuousClick picks the header and name from user when it is non-null, otherwise
 * from group. For text messages it also picks a preview line from the message attributes. The send
 * button checks group first to choose between a group send and a user send.
 */
package com.prirarix.whistle.common.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.manager.ChatMessageHelper;
import com.prirarix.whistle.common.widget.CustomHeadView;

/**
 * <p>转发消息的点击事件监听
 */
public final class ForwardMessageClickListener extends ContinuousClickListener {

	/**
	 * Hosts the dialog and is finished once the message has been sent.
	 */
	Activity activity;
	/**
	 * Exactly one of user and group is set, depending on the constructor; the other remains null.
	 */
	UserBean user;
	EMGroup group;
	EMMessage message;
	
	public ForwardMessageClickListener(Activity activity, UserBean user, EMMessage message) {
		super();
		this.activity = activity;
		this.user = user;
		this.message = message;
	}
	
	public ForwardMessageClickListener(Activity activity, EMGroup group, EMMessage message) {
		super();
		this.activity = activity;
		this.group = group;
		this.message = message;
	}

	@Override
	public void onContinuousClick(View v) {
    	// setCancelable(false) stops the back key from closing the dialog, so only the cancel and
    	// send buttons dismiss it.
    	final AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
    	View view = LayoutInflater.from(activity).inflate(R.layout.im_reply_confirm_dialog_layout, null);
    	view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	// The dialog is shown first and the custom view is attached at the end with
    	// setContentView, replacing the content AlertDialog installs when it is first shown.
    	dialog.show();
    	CustomHeadView headView = (CustomHeadView) view.findViewById(R.id.icon_head);
    	TextView nameView = (TextView) view.findViewById(R.id.user_name);
    	TextView fileNameView = (TextView) view.findViewById(R.id.file_name);
    	if (user != null) {
    		headView.setUser(user);
        	nameView.setText(user.getName());
		} else {
			headView.showGroupHead(group);
        	nameView.setText(group.getGroupName());
		}
    	// Only text messages get a preview: msg_type 1 shows the file_name attribute, 2 shows
    	// app_name, and any other value (0 when the attribute is absent) shows the text body.
    	if (message.getType() == EMMessage.Type.TXT) {
        	if (message.getIntAttribute("msg_type", 0) == 1) {
    			fileNameView.setText(message == null ? "" : message.getStringAttribute("file_name", "")); 
    		}else if(message.getIntAttribute("msg_type", 0) == 2){
    				fileNameView.setText(message == null ? "" : message.getStringAttribute("app_name", ""));
    		}else {
    			fileNameView.setText(message == null ? "" : ((EMTextMessageBody)message.getBody()).getMessage());
    		}
    	}
    	view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The group target takes precedence; after sending, the dialog is dismissed and
				// the hosting activity finished.
				if(group != null){
				    ChatMessageHelper.sendToGroup(message, group.getGroupId());
				}else{
				    ChatMessageHelper.sendUserMessage(message, user);
				}
				
				dialog.dismiss();
				activity.finish();
			}
		});
    	dialog.setContentView(view);
	}

}
