/*
 * Loads a user's startup data as a chain of GET requests in which each response callback starts
 * the next request, and stores the parsed results in DataManger's static fields. The position
 * argument selects the step. Step 0 parses the Doctor, whose userid later URLs carry. Steps 1 to 8
 * fill friend groups, jobs, teach jobs, regions, work groups, the apply count, the message count
 * and the talk and friend counts. The caller's request code, kept in the static requests field,
 * picks the EventBus integers. After step 8, success posts -1, -3 or -5 for codes 1, 2 or 3, and a
 * failure posts the matching even value. The Service lifecycle methods add nothing; all work is in
 * the static LoadNetWork.
 */
package com.galnolia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnolia.data.DataManger;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.GroupEntity;
import com.galnolia.entity.MyCommEntity;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * description: 依次加载用户相关数据，并通过 EventBus 通知结果
 */
public class ServletDataLoad extends Service {

    /**
     * Set only when a caller passes a code. The recursive calls pass none, so the value from the
     * first call holds for all nine steps. Being static, it is shared by any chains running at
     * once. If no code was ever passed, comparing it with 1 unboxes null and throws.
     */
    static Integer requests;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    public static void LoadNetWork(final String url, final Integer position, final Integer... request) {

        // A null first code is ignored, which leaves the previous value in place.
        if (request.length > 0 && request[0] != null) {

            requests = request[0];
        }
        // The request uses a 6000 ms connect timeout, and its callbacks below drive the next step.
        OkHttpUtils.get().url(url).build().connTimeOut(6000L).execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {

                // Failure codes per caller: request 1 posts -2, request 2 -4, request 3 -6.
                if (requests == 1) {

                    EventBus.getDefault().post(-2);
                } else if (requests == 2) {

                    EventBus.getDefault().post(-4);

                } else if (requests == 3) {

                    EventBus.getDefault().post(-6);
                }
            }

            @Override
            public void onResponse(String response) {

                if (response == null) {

                    if (requests == 1) {

                        EventBus.getDefault().post(-2);
                    } else if (requests == 2) {

                        EventBus.getDefault().post(-4);

                    } else if (requests == 3) {

                        EventBus.getDefault().post(-6);
                    }
                }

                // The body is used only when JsonType.verifJsonGetResult returns 0; any other
                // value ends the chain with this caller's failure code.
                if (response == null || JsonType.verifJsonGetResult(response) != 0) {

                    if (requests == 1) {

                        EventBus.getDefault().post(-2);
                    } else if (requests == 2) {

                        EventBus.getDefault().post(-4);

                    } else if (requests == 3) {

                        EventBus.getDefault().post(-6);
                    }
                    return;
                }
                try {

                    // Each case parses its response and starts step position + 1 with a new URL,
                    // so the steps run strictly one after another.
                    switch (position) {

                        case 0:

                            DataManger.doctor = Constant.GSON.fromJson(response, Doctor.class);

                            // The URLs for steps 1, 5, 6, 7 and 8 embed DataManger.doctor's
                            // userid, so step 0 must have succeeded first.
                            LoadNetWork("https://api.service.example/client_b/v1.0/friend/group?token=YOUR_API_TOKEN&withuser=1&userid=" + DataManger.doctor.getUserid(), 1);

                            break;
                        case 1:

                            // The old list is cleared before the field points to the newly parsed
                            // one, so any other holder of the old list now sees it empty.
                            DataManger.friendgroups.clear();

                            DataManger.friendgroups = Constant.GSON.fromJson(response, new TypeToken<List<GroupEntity>>() {
                            }.getType());

                            LoadNetWork("https://api.service.example/client_b/v1.0/job/list?token=YOUR_API_TOKEN", 2);

                            break;
                        case 2:

                            DataManger.jobs = Constant.GSON.fromJson(response, MyCommEntity.class);

                            LoadNetWork("https://api.service.example/client_b/v1.0/teachjob/list?token=YOUR_API_TOKEN", 3);
                            break;

                        case 3:

                            DataManger.teachJobs = Constant.GSON.fromJson(response, MyCommEntity.class);

                            LoadNetWork("https://api.service.example/client_b/v1.0/province/list?token=YOUR_API_TOKEN", 4);

                            break;

                        case 4:

                            DataManger.regions.clear();

                            DataManger.regions = Constant.GSON.fromJson(response, new TypeToken<List<DataManger.Region>>() {
                            }.getType());

                            LoadNetWork("https://api.service.example/client_b/v1.4/team?token=YOUR_API_TOKEN&userid=" + DataManger.doctor.getUserid(), 5);

                            break;

                        case 5:

                            // The text from DataUtls.getResults must be a JSON object with admin
                            // and join fields; each field is parsed into a separate list of
                            // WorkGroupsEntity.
                            final String results = DataUtls.getResults(response);

                            final JSONObject teams = new JSONObject(results);

                            DataManger.workGroups.clear();

                            DataManger.workGroupsAdmin = Constant.GSON.fromJson(teams.getString("admin"), new TypeToken<List<WorkGroupsEntity>>() {
                            }.getType());
                            DataManger.workGroupsJion = Constant.GSON.fromJson(teams.getString("join"), new TypeToken<List<WorkGroupsEntity>>() {
                            }.getType());

                            LoadNetWork("https://api.service.example/client_b/v1.0/team/applynum?token=YOUR_API_TOKEN&userid=" + DataManger.doctor.getUserid(), 6);
                            break;

                        case 6:

                            // Steps 6 to 8 read plain integers from the raw response: apply here,
                            // count next, then talk and friend. A missing key throws
                            // JSONException, which the catch below handles.
                            DataManger.groupMsgNum = new JSONObject(response).getInt("apply");

                            LoadNetWork("https://api.service.example/client_b/v1.0/message/count?token=YOUR_API_TOKEN&userid=" + DataManger.doctor.getUserid(), 7);

                            break;

                        case 7:
                            System.out.print(response);
                            DataManger.newsnum = new JSONObject(response).getInt("count");

                            LoadNetWork("https://api.service.example/client_b/v1.0/friend/num?token=YOUR_API_TOKEN&userid=" + DataManger.doctor.getUserid(), 8);
                            break;
                        case 8:

                            DataManger.palmsgnum = new JSONObject(response).getInt("talk");

                            DataManger.palnewsnum = new JSONObject(response).getInt("friend");

                            // Only this last step reports success, so subscribers hear once after
                            // all nine steps: -1, -3 or -5 for codes 1, 2 or 3, and nothing for
                            // other codes.
                            if (requests == 1) {

                                EventBus.getDefault().post(-1);

                            } else if (requests == 2) {

                                EventBus.getDefault().post(-3);

                            } else if (requests == 3) {

                                EventBus.getDefault().post(-5);
                            }

                            break;
                    }

                } catch (Exception ex) {

                    // A parse error or missing field at any step stops the chain here, because the
                    // next request is never started, and the failure code is posted.
                    ex.printStackTrace();

                    if (requests == 1) {

                        EventBus.getDefault().post(-2);

                    } else if (requests == 2) {

                        EventBus.getDefault().post(-4);

                    } else if (requests == 3) {

                        EventBus.getDefault().post(-6);
                    }
                }
            }
        });
    }
}
