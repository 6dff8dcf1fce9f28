/*
 * Plugs custom message rows into the easeui chat list by turning each EMMessage into a row-type
 * number and a matching row view. Text messages branch on their integer "msg_type" attribute, and
 * image and voice messages have their own rows. Each row type then splits into a send and a
 * receive type by message direction. Both methods first ask isVersionSupported, which compares
 * this app's version name with the version the message asks for; messages it rejects get type 0
 * and ChatRowUnsupported. getCustomChatRowType and getCustomChatRow follow the same branches, so a
 * change to one must be made in the other.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMMessage.Type;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.chatrow.ActionChatRow;
import com.prirarix.whistle.common.widget.chatrow.AppChatRow;
import com.prirarix.whistle.common.widget.chatrow.ChatRowNotice;
import com.prirarix.whistle.common.widget.chatrow.ChatRowUnsupported;
import com.prirarix.whistle.common.widget.chatrow.FileMessageBubble;
import com.prirarix.whistle.common.widget.chatrow.ImageMessageBubble;
import com.prirarix.whistle.common.widget.chatrow.ChatRowKnowCard;
import com.prirarix.whistle.common.widget.chatrow.ChatRowText;
import com.prirarix.whistle.common.widget.chatrow.ChatRowAppCard;
import com.prirarix.whistle.common.widget.chatrow.ChatRowVoice;

import org.json.JSONObject;

/**
 * 添加自定义chat 样式
 */
public final class ChatRowProvider implements EaseCustomChatRowProvider {
	private Context context;
	private String userId;

	public ChatRowProvider(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	/**
	 * Types run from 0 to 18, so this count must grow with any new type number.
	 */
	@Override
	public int getCustomChatRowTypeCount() {
		// 返回类型数量，最少1 种
		return 19;
	}

	/**
	 * Type numbers 5 and 6 are used for voice messages directly, without named constants.
	 */
	@Override
	public int getCustomChatRowType(EMMessage message) {
	    //0 自带类型
	    final int BASE_TYPE = 0;
            /**
             * 发送文本消息 {@link ChatRowText} direction: send type
             */
            final int NORMAL_TYPE_SEND_TXT = 1;
            /**
             * 接收文本消息 {@link ChatRowText} direction: receive type
             */
            final int NORMAL_TYPE_RECEIVE_TXT = 2;
            
            /**
             * direction: receive type
             */
            final int NORMAL_TYPE_RECEIVE_IMAGE = 4;
            
		/**
		 * 发送文件消息 {@link FileMessageBubble} direction: send type
		 */
		final int TYPE_SEND_FILE = 7;
		/**
		 * 接收文件消息 {@link FileMessageBubble} direction: receive type
		 */
		final int TYPE_RECEIVE_FILE = 8;

		 /**
         * direction: send type
         */
        final int NORMAL_TYPE_SEND_IMAGE = 3;
        
        
        /**
         * 发送处理事件 {@link AppChatRow} direction: send type
         */
        final int TYPE_HANDLE_EVENT_SEND = 9;
        /**
         * 接收处理事件 {@link AppChatRow} direction: receive type
         */
        final int TYPE_HANDLE_EVENT_RECEIVE = 10;

        /**
         * 通告 {@link ChatRowNotice} direction: send type
         */
        final int TYPE_ANNOUNCE_SEND = 11;
        /**
         * 通告 {@link ChatRowNotice} direction: receive type
         */
        final int TYPE_ANNOUNCE_RECEIVE= 12;
        
        /**
         * 应用卡片（文本） {@link ChatRowAppCard} direction: send type
         */
        final int TYPE_SEND_APP_CARD= 13;
        /**
         * 应用卡片（文本）  {@link ChatRowAppCard} direction: receive type
         */
        final int TYPE_RECEIVE_APP_CARD = 14;
        /**
         * 行为消息 {@link ActionChatRow} direction: send type
         */
        final int TYPE_SEND_ACTION = 15;
        /**
         * 行为消息 {@link ActionChatRow} direction: receive type
         */
        final int TYPE_RECEIVE_ACTION = 16;
        /**
         * 知识卡片 {@link ChatRowKnowCard} direction: send type
         */
        final int TYPE_SEND_KNOWLEDGE_CARD= 17;
        /**
         * 知识卡片 {@link ChatRowKnowCard} direction: receive type
         */
        final int TYPE_RECEIVE_KNOWLEDGE_CARD = 18;
        
        // Used for message types other than text, image and voice, which share type 0 with
        // unsupported messages.
        final int result = BASE_TYPE;
		// When the check throws, the trace is printed and the message is classified as if
		// supported; getCustomChatRow does the same, so type and row still agree.
		try {
		    if (!isVersionSupported(message)) {
		        return BASE_TYPE; //0 为不支持类型
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		if(message.getType() == Type.TXT) {
		    // A missing attribute counts as 0 and falls to the plain text row.
		    int msgType = message.getIntAttribute("msg_type", 0);
		    switch (msgType) {
                case 1:
                    return message.direct() == Direct.SEND ? 
                            TYPE_SEND_FILE : TYPE_RECEIVE_FILE;
                case 2:
                    return message.direct() == Direct.SEND ? 
                            TYPE_HANDLE_EVENT_SEND : TYPE_HANDLE_EVENT_RECEIVE;
                case 3:
                    return message.direct() == Direct.SEND ? 
                            TYPE_ANNOUNCE_SEND : TYPE_ANNOUNCE_RECEIVE;
		        case 4:
		            return message.direct() == Direct.SEND ? 
		                    TYPE_SEND_APP_CARD : TYPE_RECEIVE_APP_CARD;
		        case 5:
                    return message.direct() == Direct.SEND ? 
                            TYPE_SEND_ACTION : TYPE_RECEIVE_ACTION;
		        case 6:
                    return message.direct() == Direct.SEND ? 
                            TYPE_SEND_KNOWLEDGE_CARD : TYPE_RECEIVE_KNOWLEDGE_CARD;
                default:
                    return message.direct() == Direct.SEND ? 
                            NORMAL_TYPE_SEND_TXT : NORMAL_TYPE_RECEIVE_TXT;
            }
		}else if (message.getType() == Type.IMAGE) {
		    return message.direct() == Direct.SEND ? NORMAL_TYPE_SEND_IMAGE : NORMAL_TYPE_RECEIVE_IMAGE;
        } else if (message.getType() == Type.VOICE) {
        	return message.direct() == Direct.SEND ? 5 : 6;
        }
		
		return result;
	}

	/**
	 * Must return the row class that matches the type getCustomChatRowType gave the same message.
	 */
	@Override
	public EaseChatRow getCustomChatRow(EMMessage message, int position,
			BaseAdapter adapter) {
	    try {
            if (!isVersionSupported(message)) {
                return new ChatRowUnsupported(context, message, position, adapter);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
		// 根据message 返回 chat row
	    if(message.getType() == Type.TXT) {
	        int msgType = message.getIntAttribute("msg_type", 0);
            switch (msgType) {
                case 1:
                    return new FileMessageBubble(context, message, position, adapter);      
                case 2:
                    return new AppChatRow(context, message, position, adapter);      
                case 3:
                    return new ChatRowNotice(context, message, position, adapter);
                case 4:
                    return new ChatRowAppCard(context, message, position, adapter);
                case 5:
                    return new ActionChatRow(context, message, position, adapter);
                case 6:
                    return new ChatRowKnowCard(context, message, position, adapter);
                default:
                    return new ChatRowText(context, message, position, adapter);   
            }
            
        }  else if (message.getType() == Type.IMAGE) {
            return new ImageMessageBubble(context, message, position, adapter);
        } else if (message.getType() == Type.VOICE) {
        	return new ChatRowVoice(context, message, position, adapter);
        }
        // Also used for types other than text, image and voice, matching their type 0.
        return new ChatRowUnsupported(context, message, position, adapter);
	}
	
	/**
	 * Throws on a malformed requirement or version string; both callers catch the exception.
	 */
	private static boolean isVersionSupported(EMMessage message) throws Exception {
	    String version = WhistleUtils.getAppVersionName(WhistleApplication.getInstance());
	    // The requirement may be stored as a string or as a JSON object attribute, so both forms
	    // are tried.
	    String newRequirementJsonStr = message.getStringAttribute("new_min_requirement", null);
        if (newRequirementJsonStr == null) {
            try {
                newRequirementJsonStr = message.getJSONObjectAttribute("new_min_requirement").toString();
            } catch (Exception e) {
                // No new_min_requirement attribute; min_requirement is checked below.
                newRequirementJsonStr = null;
            }
        }
        
        // new_min_requirement, when present, takes precedence, and min_requirement is then not
        // read.
        if (!TextUtils.isEmpty(newRequirementJsonStr)) {
            JSONObject json = new JSONObject(newRequirementJsonStr);
            String requireVersionStr = json.getString("android");
            
            String[] versions = version.split("\\.");
            String[] requires = requireVersionStr.split("\\.");

            // Only the components both versions have are compared, and the first difference
            // decides. Version 3.10.2 against 3.9 gives 10 > 9, true; version 3.2 against 3.2.5
            // compares two equal parts and returns true.
            for (int i=0; i<Math.min(requires.length, versions.length); i++) {
                if (Integer.parseInt(versions[i]) != Integer.parseInt(requires[i])) {
                    return Integer.valueOf(versions[i]) > Integer.valueOf(requires[i]);
                }
            }
            return true;
        }
	    // Falls back to the older attribute, again as a string or a JSON object.
	    String request = message.getStringAttribute("min_requirement");
	    if (request == null) {
	        request = message.getJSONObjectAttribute("min_requirement").toString();
        }
	    
        JSONObject json = new JSONObject(request);
        String requireVersion = json.getString("android");
        
        String[] versions = version.split("\\.");
        String[] requires = requireVersion.split("\\.");

        // Only the major and minor parts count here. Version 2.5.0 against 2.4 passes, 2.3 against
        // 2.4 fails, and 3.0 against 2.9 passes on the major part alone.
        int versionHigh = Integer.parseInt(versions[0]);
        int requireHigh = Integer.parseInt(requires[0]);
        if (versionHigh > requireHigh) {
            return true;
        }else if (versionHigh == requireHigh) {
            // Reading index 1 needs at least two dot-separated parts in both strings.
            int versionLow = Integer.parseInt(versions[1]);
            int requireLow = Integer.parseInt(requires[1]);
            return versionLow >= requireLow;
        }
        
        return false;
	}

}
