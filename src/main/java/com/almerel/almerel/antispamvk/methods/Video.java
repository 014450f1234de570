/*
 * Deletes videos found through video.get on a background thread. It collects ids with their owner
 * ids page by page, then sends one video.delete per entry. Each request blocks the worker on a
 * one-slot queue until its listener signals, and a pause of at least 334 ms follows every
 * response. The user id comes from User.getUserID, which runs on its own threads, and the two
 * lists must stay the same length so that index i pairs a video with its owner. Progress in
 * AntiSpamVK.videoProgress goes from 0 to 50 while collecting and from 50 to 100 while deleting.
 */
package com.almerel.almerel.antispamvk.methods;

import android.widget.Toast;

import com.almerel.almerel.antispamvk.AntiSpamVK;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {
    /**
     * Video ids, index-aligned with videoOwnerIDList, because both are appended together for each
     * item.
     */
    static ArrayList<Integer> videoIDList;
    /**
     * Owner id of the video at the same index in videoIDList, sent with its delete.
     */
    static ArrayList<Integer> videoOwnerIDList;

    public static Thread deleteVideoThread;

    public static void deleteVideo(){
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        // A capacity of one suffices because the worker takes each signal before it sends the next
        // request.
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        videoIDList = new ArrayList<>();
        videoOwnerIDList = new ArrayList<>();

        // Starts a separate lookup thread; this method does not wait for it.
        User.getUserID();

        deleteVideoThread = new Thread() {
            @Override
            public void run() {
                User.getUserID();
                int maxVideoOffset = 10000;
                AntiSpamVK.isDone = false;
                // Fifty pages of 200, at offsets 0 to 9800. This loop has no isStop check, so all
                // fifty requests run even after a stop; the delete loop below checks it.
                for (int i = 0; i < maxVideoOffset; i += 200) {
                    // At offset 2000 the bar shows 50 * 2000 / 10000 = 10, and the last page shows
                    // 49.
                    AntiSpamVK.videoProgress = 50 * i / maxVideoOffset;
                    VKRequest request = VKApi.video().get(VKParameters.from("count", 200, "offset", i));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray jArray = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject elem = jArray.getJSONObject(i);
                                    int id = elem.getInt("id");
                                    // Both ids are read before either is added, so an item missing
                                    // owner_id adds nothing and the lists stay aligned.
                                    int owner_id = elem.getInt("owner_id");

                                    videoIDList.add(id);
                                    videoOwnerIDList.add(owner_id);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Подготовка к удалению", Toast.LENGTH_SHORT).show();
                            // Sent after parsing, whether or not it succeeded, so the worker
                            // always resumes.
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    });
                    boolean is_complete = false;
                    while (!is_complete) {
                        try {
                            queue.take();
                            is_complete = true;
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    long time = System.nanoTime();
                    long deltaTime;
                    while ((deltaTime = (System.nanoTime() - time) / 1000000) < 334) {
                        try {
                            sleep(Math.max(AntiSpamVK.scanTime, 334) - deltaTime);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Deletes in fetch order. isStop is checked before each entry, and the error
                // listener below may set it.
                for (int i = 0; i < videoIDList.size() && !AntiSpamVK.isStop; i++) {
                    // With 30 videos, at i = 6 this is 50 + 300 / 30 = 60.
                    AntiSpamVK.videoProgress = 50 + i * 50 / videoIDList.size();
                    // target_id is User.UserID as read at this moment; if the lookup has not
                    // completed, it is still 0.
                    VKRequest request = VKApi.video().delete(VKParameters.from("video_id", videoIDList.get(i), "target_id", User.UserID, "owner_id", videoOwnerIDList.get(i)));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "удаление видео", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // API error 15 (access denied) stops the run after this item.
                            // Other errors move on to the next video.
                            if(error.apiError != null && error.apiError.errorCode == 15){
                                AntiSpamVK.isStop = true;
                            }
                            queue.add(1);
                        }
                    });
                    boolean is_complete = false;
                    while (!is_complete) {
                        try {
                            queue.take();
                            is_complete = true;
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    long time = System.nanoTime();
                    long deltaTime;
                    while ((deltaTime = (System.nanoTime() - time) / 1000000) < 334) {
                        try {
                            sleep(Math.max(AntiSpamVK.scanTime, 334) - deltaTime);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // The progress reset and the completion flags also run after a stop.
                AntiSpamVK.videoProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        deleteVideoThread.start();
    }
}
