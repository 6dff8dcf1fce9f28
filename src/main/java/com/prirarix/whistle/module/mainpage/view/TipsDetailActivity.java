/*
 * Shows one tip whose id comes from the "tips_id" intent extra. onCreate binds the two text views,
 * installs a retry handler and calls loadTips. loadTips fetches the tip by id and fills the views
 * on success. The loading view gets one state when offline, another while requesting, and a third
 * when the response has no data or is not ok.
 */
package com.prirarix.whistle.module.mainpage.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.mainpage.model.TipsBean;

/**小贴士详情
 */
public class TipsDetailActivity extends IphoneTitleBarActivity {

	String tipsId;
	private TextView categoryView, contentView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_detail);
		setIphoneTitle("小贴士详情");
		// May be null if the extra is absent; it is passed to the request as is.
		tipsId = getIntent().getStringExtra("tips_id");
		categoryView = (TextView) findViewById(R.id.tv_tips_category);
		contentView = (TextView) findViewById(R.id.tv_tips_content);
		setLoadingViewListener(new WhistleLoadingView.ActionListener() {
			@Override
			public void onRetry() {
				// Reloads only when the network check passes; otherwise the current loading state
				// stays.
				if(WhistleUtils.checkNetwork(TipsDetailActivity.this, true)) {
					loadTips();
				}
			}

			@Override
			public void onClick(View v) {
			}});
		loadTips();

	}
	
	@Override
	protected View createLeftView() {
		return generateDefaultLeftView();
	}

	/** 加载数据 */
    final void loadTips() {
        // Offline means no request is made; the user can retry from the loading view.
        if (!WhistleUtils.isNetworkAvailable(this)) {
        	setLoadingViewState(4);
        } else {
            setLoadingViewState(1);
            ApiClient.getInstance().getCofigInfoTips(tipsId,new ResponseCallback() {

                @Override
                public void onResponse(HttpResponse2 resp) {
                    if (resp.data != null) {
                    	// The cast assumes this request always delivers a DataObject wrapping a
                    	// TipsBean.
                    	DataObject<TipsBean> data=(DataObject<TipsBean>)(resp.data);
                    	if(data.isOk()){
                    		TipsBean result = data.getData();
                    		// The tip text fills the category view and the content fills the body
                    		// view.
                    		categoryView.setText(result.getTipsText());
                    		contentView.setText(result.getContent());
                    		dismissLoadingView();
                    	}else {
							setLoadingViewState(2);
                    	}
                    }else {
                    	setLoadingViewState(2);
                    }
                }
            });
        }
    }
}
