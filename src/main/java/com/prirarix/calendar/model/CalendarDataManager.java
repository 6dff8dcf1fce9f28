package com.prirarix.calendar.model;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.http.BaseDataObject;
import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * The calendar's calls to the school backend (m=agenda). Each hands its result to the callback on
 * the main thread, or null when the call failed.
 */
public final class CalendarDataManager {

    private static CalendarDataManager instance;

    public static synchronized CalendarDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarDataManager();
        }
        return instance;
    }

    /**
     * The user's agendas from begin to end (seconds) -> List&lt;AgendaBean&gt;.
     */
    public void getAgendas(long begin, long end, BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("begin_time", String.valueOf(begin));
        params.put("end_time", String.valueOf(end));
        request(900001, "m=agenda&a=list", params, new TypeToken<DataObject<List<AgendaBean>>>() {
        }.getType(), callback, true);
    }

    /**
     * One agenda -> AgendaBean.
     */
    public void getAgendaDetail(String id, BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        request(900002, "m=agenda&a=detail", params, new TypeToken<DataObject<AgendaBean>>() {
        }.getType(), callback, true);
    }

    /**
     * Deletes an agenda with all its repeats -> BaseDataObject.
     */
    public void delAgenda(AgendaBean agenda, final BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", agenda.getId());
        request(900003, "m=agenda&a=delete", params, new TypeToken<DataObject<Object>>() {
        }.getType(), new BaseHttpCallback() {
            @Override
            public void afterReq(Object data) {
                BaseDataObject result = null;
                if (data != null) {
                    DataObject answer = (DataObject) data;
                    result = new BaseDataObject();
                    result.setStatus(answer.getStatus());
                    result.setMsg(answer.getMsg());
                }
                callback.afterReq(result);
            }
        }, false);
    }

    /**
     * Deletes one occurrence (the one starting at the agenda's start) of a repeating agenda ->
     * the answer's status (Integer).
     */
    public void delOnce(AgendaBean agenda, final BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", agenda.getId());
        params.put("time", String.valueOf(agenda.getStartTime() / 1000));
        request(900004, "m=agenda&a=delOnce", params, new TypeToken<DataObject<Object>>() {
        }.getType(), new BaseHttpCallback() {
            @Override
            public void afterReq(Object data) {
                callback.afterReq(data == null ? null : ((DataObject) data).getStatus());
            }
        }, false);
    }

    /**
     * Marks an agenda finished or not -> the DataObject answer.
     */
    public void finishAgenda(AgendaBean agenda, boolean finish, BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", agenda.getId());
        params.put("state", finish ? "1" : "0");
        request(900005, "m=agenda&a=finish", params, new TypeToken<DataObject<Object>>() {
        }.getType(), callback, false);
    }

    /**
     * Runs the call: reads (onlyData) as GET, changes as POST. An answer with status 0 goes to the
     * callback (its data when onlyData), anything else as null.
     */
    private void request(int id, String query, HashMap<String, String> params, Type type,
                         final BaseHttpCallback callback, final boolean onlyData) {
        HttpExecutor.execute(new HttpResponse2<DataObject<Object>>(id, query, params, new ResponseCallback<DataObject<Object>>() {
            @Override
            public void onResponse(HttpResponse2<DataObject<Object>> response) {
                DataObject<Object> answer = response.data;
                if (answer == null || !answer.isOk()) {
                    callback.afterReq(null);
                } else {
                    callback.afterReq(onlyData ? answer.getData() : answer);
                }
            }
        }, type, onlyData ? HttpRequest.HttpMethod.GET : HttpRequest.HttpMethod.POST));
    }
}
