/*
 * Deletes the user's audio tracks through the VK API on a background thread. deleteMusic asks User
 * for the current user ID, then starts a thread that fetches up to 5000 tracks with one audio.get
 * call and sends one audio.delete per track. Each request is waited on through a one-slot queue
 * filled by the listener, followed by a pause of at least 334 ms. musicProgress, isStop and isDone
 * in AntiSpamVK carry the state shared with the rest of the app.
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

public class Music {
    /**
     * Handle to the worker thread, replaced with a new, started thread on each call.
     */
    public static Thread deleteMusicThread;
    /**
     * Parallel lists: index i in both belongs to the same track, because both get an entry in the
     * same pass of the parsing loop.
     */
    static ArrayList<Integer> musicList;
    static ArrayList<Integer> musicOwnerList;

    public static void deleteMusic() {
        // Clears a leftover stop request so the delete loop does not break before its first
        // request.
        AntiSpamVK.isStop = false;
        // User.UserID is read later, inside the thread, when the audio.get request is built.
        User.getUserID();
        musicList = new ArrayList<>();
        musicOwnerList = new ArrayList<>();
        // Capacity 1, because only one request is ever in flight and each listener adds exactly
        // one token.
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>(1);
        deleteMusicThread = new Thread() {
            // Blocks until the pending request signals completion, then throttles before the next one
            private void waitResult() {
                boolean doneFlag = false;
                while (!doneFlag) {
                    try {
                        // An interrupt here is printed and the take is retried, so only isStop,
                        // checked between deletes, ends the job early.
                        queue.take();
                        doneFlag = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long current = System.nanoTime();
                while ((System.nanoTime() - current) / 1000000 < 334L) {
                    try {
                        // Sleeps max(scanTime, 334) minus the time already passed, so the gap is
                        // at least 334 ms. For example, scanTime 500 gives one sleep of about 500
                        // ms.
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - (System.nanoTime() - current) / 1000000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void run() {
                AntiSpamVK.isDone = false;
                // Runs once. The track list comes from this single request.
                for (int i = 0; i < 1; i = i + 1) {
                    // owner_id picks whose tracks are listed, and count asks for up to 5000 tracks
                    // in the one reply.
                    VKRequest requestMusic = VKApi.audio().get(VKParameters.from("count", 5000, "owner_id", User.UserID));
                    System.out.println(requestMusic.toString());
                    requestMusic.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            System.out.println(response.responseString);
                            JSONObject jsonObject;
                            try {
                                jsonObject = response.json.getJSONObject("response");
                                JSONArray jsonArray = jsonObject.getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    musicList.add(jsonObject.getInt("id"));
                                    musicOwnerList.add(jsonObject.getInt("owner_id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Подготовка к удалению", Toast.LENGTH_SHORT).show();
                            // Added after parsing, even when parsing failed, so the worker never
                            // stays blocked on the fetch.
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                for (int i = 0; i < musicList.size(); i++) {
                    if (AntiSpamVK.isStop)
                        break;
                    // With 250 tracks, i = 125 gives 125*100/250 = 50.
                    AntiSpamVK.musicProgress = (i * 100) / musicList.size();

                    // audio_id and owner_id come from the same index, which pairs each track with
                    // its owner.
                    VKParameters parameters = VKParameters.from("audio_id", musicList.get(i), "owner_id", musicOwnerList.get(i));
                    VKRequest deleteRequest = VKApi.audio().delete(parameters);

                    deleteRequest.executeWithListener(new VKRequest.VKRequestListener() {

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // A failed delete only shows a toast; the loop goes on with the next
                            // track.
                            queue.add(1);
                        }

                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "удаление музыки", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Resets the bar and marks the job done. These lines also run when the loop broke
                // on isStop.
                AntiSpamVK.musicProgress = 0;
                AntiSpamVK.isDone = true;
            }
        };
        deleteMusicThread.start();
    }

}
