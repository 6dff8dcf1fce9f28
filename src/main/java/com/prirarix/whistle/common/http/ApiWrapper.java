/*
 * Collects static factories for RxJava Observables of DataObject replies. Most of them start their
 * server call only when a subscriber arrives, so each subscription sends its own request. Two take
 * a skipRequest flag that emits an empty DataObject instead of calling out, and the Hystrix
 * factory makes no call at all. Before emitting the reply, the school cloud config factory also
 * stores the first returned config on the application object and broadcasts the change.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CardListResultBean;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.HystrixBean;
import com.prirarix.whistle.common.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * <pre>
 * Api的Rx包装，接口Wrapper。每个接口都新建一个{@link ObservableOnSubscribe}，在subscribe内发起请求，
 * 并在回调里调用{@link ObservableEmitter#onNext}发出结果。
 * 这类接口，都返回一个Observable<DataObject<__>>（__代表具体的DataObject的类型），以便保持接口的一致性。
 */
public final class ApiWrapper {

    /**
     * Emits the card list from ApiClient.collectCard. When skipRequest is true it emits an empty
     * DataObject and sends no request, so a caller that combines several sources still gets one
     * item from this one.
     */
    public static Observable<DataObject<CardListResultBean>> getCardList(boolean skipRequest) {
        return Observable.create(new ObservableOnSubscribe<DataObject<CardListResultBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<DataObject<CardListResultBean>> emitter) throws Exception {
                if (skipRequest) {
                    emitter.onNext(new DataObject<CardListResultBean>());
                } else {
                    ApiClient.getInstance().collectCard(new ResponseCallback() {
                        @Override
                        public void onResponse(HttpResponse2 response) {
                            // The cast is unchecked and matches the DataObject<CardListResultBean>
                            // type this method declares.
                            final DataObject<CardListResultBean> result = (DataObject<CardListResultBean>) response.data;
                            emitter.onNext(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Emits the favorite list from ApiClient.getCollectionList, passing the fixed value 999999 as
     * its first argument, or an empty DataObject when skipRequest is true.
     */
    public static Observable<DataObject<GetAllFavoriteResultBean>> getFavoriteList(boolean skipRequest) {
        return Observable.create(new ObservableOnSubscribe<DataObject<GetAllFavoriteResultBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<DataObject<GetAllFavoriteResultBean>> emitter) throws Exception {
                if (skipRequest) {
                    emitter.onNext(new DataObject<GetAllFavoriteResultBean>());
                } else {
                    ApiClient.getInstance().getCollectionList(999999, new ResponseCallback() {
                        @Override
                        public void onResponse(HttpResponse2 response) {
                            final DataObject<GetAllFavoriteResultBean> result = (DataObject<GetAllFavoriteResultBean>) response.data;
                            emitter.onNext(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the request itself instead of going through ApiClient, using an empty parameter map,
     * a TypeToken for DataObject<GetAllSchoolAppResultBean> and the app opening action sent by
     * GET.
     */
    public static Observable<DataObject<GetAllSchoolAppResultBean>> getSchoolApps() {
        return Observable.create(new ObservableOnSubscribe<DataObject<GetAllSchoolAppResultBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<DataObject<GetAllSchoolAppResultBean>> emitter) throws Exception {
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse2 httpResponse) {
                        final DataObject<GetAllSchoolAppResultBean> result = (DataObject<GetAllSchoolAppResultBean>) httpResponse.data;
                        emitter.onNext(result);
                    }
                };
                HashMap<String, String> params = new HashMap<>();
                // The anonymous TypeToken subclass keeps the generic argument, which a plain class
                // literal would erase, and it is passed with the request together with the
                // callback that casts to the same type.
                Type type = new TypeToken<DataObject<GetAllSchoolAppResultBean>>() {
                }.getType();
                HttpExecutor.execute(new HttpResponse2(400001, "m=app&a=opening", params, callback, type, HttpRequest.HttpMethod.GET));
            }
        });
    }

    /**
     * Makes no request; each subscriber gets a new, empty DataObject<HystrixBean> at once.
     */
    public static Observable<DataObject<HystrixBean>> getHystrixConfig() {
        return Observable.create(new ObservableOnSubscribe<DataObject<HystrixBean>>() {
            @Override
            public void subscribe(ObservableEmitter<DataObject<HystrixBean>> emitter) throws Exception {
                emitter.onNext(new DataObject<HystrixBean>());
            }
        });
    }

    /**
     * Requests the school info for schoolId through ApiClient and updates the application's cloud
     * config from a usable reply before emitting it.
     */
    public static Observable<DataObject<GetSchoolCloudConfigResultBean>> fetchSchoolCloudConfig(final String schoolId) {
        return Observable.create(new ObservableOnSubscribe<DataObject<GetSchoolCloudConfigResultBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<DataObject<GetSchoolCloudConfigResultBean>> emitter) throws Exception {
                ApiClient.getInstance().getSchoolInfo(schoolId, new ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse2 httpResponse) {
                        final DataObject<GetSchoolCloudConfigResultBean> result = (DataObject<GetSchoolCloudConfigResultBean>) httpResponse.data;
                        // Only an ok result with an item touches the stored config. Any other
                        // result is still emitted, so subscribers must check isOk themselves.
                        if (result.isOk() && !CollectionUtils.isEmpty(result.getData().getItems())) {
                            LogUtils.d("ApiWrapper", "update cloud config result succeed");
                            final GetSchoolCloudConfigResultBean bean = result.getData();
                            // Only the first item is used.
                            CloudConfig config = bean.getItems().get(0);
                            // The config is stored and flagged as updated before the broadcast
                            // goes out, so receivers reacting to the broadcast read the new value.
                            WhistleApplication.getInstance().setCloudConfig(config);
                            WhistleApplication.getInstance().setCloudConfigUpdated(true);
                            BroadcastUtils.sendBroadcast("com.prirarix.whistle.updata_application_config");
                        }
                        // Runs after the update block, so by the time a subscriber sees an ok
                        // result with items, the application already holds its first config.
                        emitter.onNext(result);
                    }
                });
            }
        });
    }
}
