/*
 * Shows one app's notices, or every app's notices when no valid app is passed, in a swipeable list
 * filled from noticeManager in pages of PAGE_SIZE. The notices list is shared by the adapter,
 * every listener and messageReceiver, so each change to it is followed by notifyDataSetChanged.
 * noticeCount holds the server total and hasMore says whether another page may be requested.
 * loadFirstPage fills the list on start and after a pull-to-refresh, onLoadMore appends further
 * pages, and the receiver inserts, removes, marks read or updates rows as broadcasts arrive. The
 * receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.ActionManager.ActionCallback;
import com.prirarix.whistle.common.manager.NoticeManager.NoticeListListener;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CommonAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.CustomHeadView$2;
import com.prirarix.whistle.common.widget.CustomHeadView$3;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.common.widget.ViewHolderHelper;
import com.prirarix.whistle.common.widget.swipemenu.SwipeMenu;
import com.prirarix.whistle.common.widget.swipemenu.SwipeMenuCreator;
import com.prirarix.whistle.common.widget.swipemenu.SwipeMenuItem;
import com.prirarix.whistle.common.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 应用/服务号消息列表
 */
public class AppMessageListActivity extends SwipeBackActivity {
	/**
	 * 列表
	 */
	FanrRefreshListView listView;
	/**
	 * 通知数据集合
	 */
	List<NoticeBean> notices = new ArrayList<NoticeBean>();
	/**
	 * 适配器
	 */
	AppMessageAdapter adapter;
	/**
	 * 每页最多加载个数
	 */
	private final int PAGE_SIZE = 45;
	/**
	 * 所有通知总数
	 */
	int noticeCount;
	/**
	 * 是否有更多
	 */
	boolean hasMore = true;

	/**
	 * Comes from the "app" intent extra, and stays null when that extra is absent, as do appId and
	 * appName.
	 */
	private AppBean appBean = null;
	String appId = null;
	private String appName = null;
	
	/**
	 * True only when both appName and appId are non-empty. It chooses the title and is passed to
	 * the detail screen as "fromHistory".
	 */
	boolean hasValidApp = false;
	private boolean fromAppDetail = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before anything else so that hasValidApp is already known when the
		// title is chosen below.
		appBean = (AppBean)getIntent().getSerializableExtra("app");
		fromAppDetail = getIntent().getBooleanExtra("fromAppDetail", false);
		if (appBean != null) {
			appId = appBean.getApp_id();
			appName = appBean.getApp_name();
		}
		hasValidApp = !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appId);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_msg_list);
		if (hasValidApp) {
			setIphoneTitle(appName);
		} else {
			setIphoneTitle(R.string.app_msg_entry_name);
		}
		
		// The loading view starts in the loading state. loadFirstPage later either dismisses it or
		// switches it to this empty text and icon.
		actLoadingView.setEmptyTextRes(R.string.message_subscription_send_is_null);
		actLoadingView.setEmptyIcon(R.drawable.icon_my_received_notice_empty);
		actLoadingView.setState(WhistleLoadingView.STATE_LOADING);
		
		listView = (FanrRefreshListView) findViewById(R.id.lv_app_msg_list);
		adapter = new AppMessageAdapter(this, notices);
		listView.setAdapter(adapter);
		// Every row gets a single delete action, 90dp wide, with the id swipe_delete.
		listView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(AppMessageListActivity.this);
				deleteItem.setBackground(R.drawable.delete_item_bg);
				deleteItem.width = DensityUtils.dp2px(AppMessageListActivity.this, 90f);
				deleteItem.titleSize = 16;
				deleteItem.titleColor = Color.WHITE;
				deleteItem.title = getString(R.string.delete);
				deleteItem.id = R.id.swipe_delete;
				menu.addMenuItem(deleteItem);
			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int swipeId, SwipeMenuItem item) {
				// swipeId is used directly as an index into notices, so it must match the row's
				// position in the list.
				listView.closeMenu(swipeId);
				if(!notices.get(swipeId).isRead()){
					// An unread message's notification (type 2) is cancelled before it is deleted. The
					// row itself is removed later, when the delete broadcast reaches messageReceiver.
					whistleApp.statusBarManager.cancelNotification(Integer.parseInt(notices.get(swipeId).getMsg_id()), 2);// 设置消息已读
				}
				NoticeBean delBean = notices.get(swipeId);
				// Only the manager is asked to delete here. notices itself is changed when the
				// matching delete broadcast comes back.
				whistleApp.noticeManager.removeAppNotice(delBean.getMsg_id(), delBean.getApp_id());
				return false;
			}
		});
		listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network the refresh indicator is stopped at once, so it does not keep
				// spinning. Otherwise the first page is reloaded after the fetch completes.
				if (!WhistleUtils.isNetworkAvailable(whistleApp)) {
					showToast(R.string.network_Unavailable);
					listView.onLoadComplete();
				} else {
					whistleApp.noticeManager.fetchNotices(new ActionCallback() {
						@Override
						public void onAction() {
							listView.onLoadComplete();
							loadFirstPage();
						}
					});
				}
			}
		});

		listView.setScrollListener(new FanrRefreshListView.ListScrollListener() {
			@Override
			public void onLoadMore() {
				if (hasMore) {
					// hasMore is cleared before the request is sent, so further scroll events
					// during a pending load send no duplicate request. It is set back to true only
					// when a full page arrives.
					hasMore = false;
					// The offset is the current list size. For example, with 45 rows the next
					// request starts at 45. If it returns 45 rows, loading stays enabled. If it
					// returns 20, the footer shows and hasMore stays false.
					whistleApp.noticeManager.loadNoticeList(appId, notices.size(), PAGE_SIZE, new NoticeListListener() {
	
						@Override
						public void onNoticesLoaded(int totalCount, List<NoticeBean> noticeList) {
							noticeCount = totalCount;
							if (noticeList.size() < PAGE_SIZE) {
								listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
							} else {
								listView.resetLoadMore();
								hasMore = true;
							}
							notices.addAll(noticeList);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AppMessageListActivity.this, AppMessageDetailActivity.class);
				// The notice is handed over as a JSON string made with gson, not as a
				// Serializable.
				intent.putExtra("message", WhistleUtils.gson.toJson(notices.get(position)));
				intent.putExtra("canStore", true);
				intent.putExtra("fromHistory", hasValidApp);
				startActivity(intent);
			}
		});
		loadFirstPage();
		// The receiver listens for new, deleted, cancelled, read and app-info-changed broadcasts.
		BroadcastUtils.register(messageReceiver, "com.prirarix.whistle.app_message_received_new",
				"com.prirarix.whistle.app_message_delete", "com.prirarix.whistle.action_app_msg_is_canceled", "com.prirarix.whistle.notice_mark_read" ,"com.prirarix.whistle.app_info_changed");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any refresh or load-more indicator that is still showing when the screen is
		// paused.
		listView.onLoadComplete();
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtils.unregister(messageReceiver);
	}

	@Override
	protected View createLeftView() {
		return super.generateDefaultLeftView();
	}

	/**
	 * Always requests offset 0 and replaces the whole list by clearing it before adding, so it
	 * also works as the reload after a refresh. A result of 45 keeps hasMore true. A result of 10
	 * shows the no-more footer. An empty result switches the loading view to its empty state.
	 */
	void loadFirstPage() {
		whistleApp.noticeManager.loadNoticeList(appId, 0, PAGE_SIZE, new NoticeListListener() {
			@Override
			public void onNoticesLoaded(int totalCount, List<NoticeBean> noticeList) {
				noticeCount = totalCount;
				if (noticeList.size() < PAGE_SIZE) {
					listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
					hasMore = false;
				} else {
					listView.resetLoadMore();
					hasMore = true;
				}
				notices.clear();
				notices.addAll(noticeList);
				adapter.notifyDataSetChanged();
				if (notices.isEmpty()) {
					setLoadingViewState(0);
				} else {
					dismissLoadingView();
				}
			}
		});
	}

	/**
	 * @description 通知适配器
	 */
	final class AppMessageAdapter extends CommonAdapter<NoticeBean> {
		/**
		 * Each row is inflated from item_app_msg_list.
		 */
		public AppMessageAdapter(Context paramContext, List<NoticeBean> paramT) {
			super(paramContext, paramT, R.layout.item_app_msg_list);
		}

		@Override
		public void bindView(final int position, View convertView, ViewHolderHelper.Holder holder) {
			// The head view is only set up when the notice carries app info. The title, time,
			// content and unread dot are always bound.
			NoticeBean noticeBean = this.getItem(position);
			AppBean appBean = noticeBean.getApp_info();
			holder.getTextView(R.id.tv_notice_title).setText(noticeBean.getTitle());
			holder.getTextView(R.id.tv_datetime).setText(DateUtils.formatTime(noticeBean.getSend_time()));
			holder.getTextView(R.id.tv_notice_content).setText(noticeBean.getCustomContent());
			CustomHeadView headView = (CustomHeadView) holder.getView(R.id.head);
			if(appBean!=null){
				// For an app head, the badge is hidden and the name text is drawn in white over
				// the icon.
				headView.badgeView.setVisibility(View.GONE);
				headView.nameView.setTextColor(headView.getResources().getColor(R.color.WhiteColor));
				String appName = appBean.getApp_name();
				if (appName == null) {
					appName = "\u65e0\u540d\u5e94\u7528";
				}
				// The display options are rebuilt on each bind. They cache in memory and on disk,
				// show app_def while loading, on failure or for an empty URI, and decode as
				// RGB_565.
				headView.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
						.showImageOnFail(R.drawable.app_def).showImageForEmptyUri(R.drawable.app_def)
						.showImageOnLoading(R.drawable.app_def).bitmapConfig(Bitmap.Config.RGB_565)
						.preProcessor(new CustomHeadView$3(headView, appBean))
						.displayer(new CustomHeadView$2(headView, appBean)).considerExifParams(true).build();
				// 有图标时优先取内存缓存，没有图标时显示应用名前两个字
				if (!TextUtils.isEmpty(appBean.getIcon())) {
					// A hit in the memory cache, looked up with the head view's own key, is set at
					// once. On a miss, the icon is loaded through ImageLoader2 with the options
					// above.
					Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(headView.getAppIconCacheKey(appBean));
					if (bitmap != null) {
						headView.headImageView.setImageBitmap(bitmap);
					} else {
						ImageLoader2.displayImage(headView.displayOptions, appBean.getIcon(), headView.headImageView);
					}
				} else {
					// A name of five characters shows its first two. A name of one character is
					// shown whole.
					String shortName = appName.length() >= 2 ? appName.substring(0, 2) : appName;
					headView.nameView.setText(shortName);
				}
			}
			// The dot is visible only while the notice is unread.
			holder.getView(R.id.unread_no).setVisibility(noticeBean.isRead() ? View.GONE : View.VISIBLE);
		}
	}

	

	/**
	 * Keeps notices and noticeCount in step with broadcasts. Each action is matched by exact
	 * string.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.prirarix.whistle.app_message_received_new")) {
				NoticeBean messageInfo = (NoticeBean) intent.getSerializableExtra("data");
				// Without an app id every incoming message is inserted, otherwise only those of
				// this app. A match is inserted at the top, newest first.
				if (appId == null || messageInfo.getApp_id().equals(appId)) {
					notices.add(0, messageInfo);
					adapter.notifyDataSetChanged();
					noticeCount++;
					dismissLoadingView();
				}
			} else if (action.equals("com.prirarix.whistle.app_message_delete")
				|| action.equals("com.prirarix.whistle.action_app_msg_is_canceled")) {
				// The message id arrives in the "data" extra. Ids are collected first to check
				// that the message is present, and then the first row with that id is removed.
				String msgId = (String) intent.getSerializableExtra("data");
				if(!CollectionUtils.isEmpty(notices)){
					List<String> msgids = new ArrayList<String>();
					for (NoticeBean noticeBean : notices) {
						msgids.add(noticeBean.getMsg_id());
					}
					if (msgids.contains(msgId)) {
						int delPosition = 0;
						for (int i = 0; i < notices.size(); i++) {
							if (notices.get(i).getMsg_id().equals(msgId)) {
								delPosition = i;
								break;
							}
						}
						notices.remove(delPosition);
						noticeCount--;
						// The list is topped up with one notice so that the loaded window stays
						// full. For example, with 45 loaded of 100, a delete leaves 44 of 99, so
						// one notice is fetched at offset 44.
						if (notices.size() < noticeCount) {
							whistleApp.noticeManager.loadNoticeList(appId, notices.size(), 1, new NoticeListListener() {
								@Override
								public void onNoticesLoaded(int count, List<NoticeBean> msgs) {
									noticeCount = count;
									// The footer shows once the loaded rows plus the fetched ones
									// reach the fresh total.
									if (notices.size() + msgs.size() >= count) {
										listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
									} else {
										listView.resetLoadMore();
									}
									notices.addAll(msgs);
									adapter.notifyDataSetChanged();
								}
							});
						} else {
							adapter.notifyDataSetChanged();
						}
		
						// When nothing is left, a cancelled app closes this screen, while a plain
						// delete shows the empty state.
						if (noticeCount <= 0) {
							if (action.equals("com.prirarix.whistle.action_app_msg_is_canceled")) {
								finish();
							} else {
								setLoadingViewState(0);
							}
						}
					}
				}
			} else if (action.equals("com.prirarix.whistle.notice_mark_read")) {
				String noticeId = (String) intent.getSerializableExtra("data");
				// Only the first notice with a matching id is marked read. The adapter is
				// refreshed even when none matches.
				for (NoticeBean notice : notices) {
					if (notice.getMsg_id().equals(noticeId)) {
						notice.setIs_read(true);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			} else if (action.equals("com.prirarix.whistle.app_info_changed")) {
				AppBean appBean = (AppBean) intent.getSerializableExtra("data");
				// Every notice of the changed app gets the new app info, so its head is redrawn on
				// the next bind.
				for (NoticeBean noticeBean : notices) {
					if (noticeBean.getApp_id().equals(appBean.getApp_id())) {
						noticeBean.setApp_info(appBean);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
}
