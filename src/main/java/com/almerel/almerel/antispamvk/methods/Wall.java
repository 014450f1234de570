/*
 * Deletes wall posts on a background thread. It collects post ids with wall.get in pages of 100,
 * then sends one wall.delete per id. Each request blocks the worker on a one-slot queue until the
 * listener signals, and a pause of at least 334 ms follows. Any failed delete sets isStop, which
 * ends the run after that post. Progress is written to AntiSpamVK.postProgress, going from 0 to 50
 * while collecting and from 50 to 100 while deleting.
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

public class Wall {
    /**
     * Post ids collected by the fetch phase; PostsDelete creates a new list on each call.
     */
    static ArrayList<Integer> postList;
    public static Thread wallDeleteThread;

    /**
     * Clears isStop, hides ads, resets postList and starts wallDeleteThread, then returns right
     * away.
     */
    public static void PostsDelete(){
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        postList = new ArrayList<>();
        // A capacity of one suffices because the worker takes each item before it sends its next
        // request.
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);

        wallDeleteThread = new Thread() {
            @Override
            public void run() {
                // Cleared on the worker thread, so just after PostsDelete returns, isDone may
                // still hold its old value.
                AntiSpamVK.isDone = false;
                int maxPostCountOffset = 10000;
                // Up to 100 pages of 100 posts, at offsets 0 to 9900. isStop is checked before
                // each page, and an empty page does not end the loop.
                for (int i = 0; i < maxPostCountOffset && !AntiSpamVK.isStop; i += 100) {
                    // At offset 2500 this is 50 * 2500 / 10000 = 12, because integer division
                    // drops the half.
                    AntiSpamVK.postProgress = 50 * i / maxPostCountOffset;
                    VKRequest request = VKApi.wall().get(VKParameters.from("count", 100, "offset", i));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                // A parse failure keeps the ids already added, and the signal is
                                // still sent below.
                                JSONArray jArray = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject elem = jArray.getJSONObject(i);
                                    int id = elem.getInt("id");

                                    postList.add(id);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Подготовка к удалению", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // A failed page is only reported, and collection goes on with the next
                            // offset.
                            queue.add(1);
                        }
                    });
                    // Retries take after an interrupt, so the next request always waits for this
                    // one's signal.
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
                // Posts are deleted in the order fetched, one request at a time.
                for (int i = 0; i < postList.size() && !AntiSpamVK.isStop; i++) {
                    // With 20 posts, at i = 5 this is 50 + 250 / 20 = 62.
                    AntiSpamVK.postProgress = 50 + i * 50 / postList.size();
                    VKRequest request = VKApi.wall().delete(VKParameters.from("post_id", postList.get(i)));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "удаление записей", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // Any delete error, whatever its code, ends the run once this delete's
                            // pause is over.
                            AntiSpamVK.isStop = true;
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
                // The completion flags and the progress reset also run after a stop or when the
                // wall is empty.
                AntiSpamVK.isDone = true;
                AntiSpamVK.postProgress = 0;
                AntiSpamVK.adsShow = true;
            }
        };
        wallDeleteThread.start();
    }
}
