/*
 * Looks up the current user's numeric id with users.get on a background thread and stores it in
 * the static UserID. The request is asynchronous: the thread waits on a queue until the listener
 * signals, then pauses at least 334 ms before it ends. getUserID returns at once, so until the
 * response is parsed UserID keeps its previous value, which is 0 at first.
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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Stays 0, or its previous value, if the request fails or the response cannot be parsed. Video
     * reads it when it builds delete requests.
     */
    static int UserID = 0;

    static Thread getUserIDThread;

    public static void getUserID(){
        // Unbounded queue used as a one-shot completion signal between the listener and this
        // thread.
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>();

        getUserIDThread = new Thread() {
            @Override
            public void run() {
                // Runs exactly once; the loop only frames the request, the wait and the pause.
                for (int a = 0; a < 1; a++) {
                    VKRequest request = VKApi.users().get(VKParameters.from());
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray jArray = response.json.getJSONArray("response");
                                // The first element of the response array supplies the id.
                                JSONObject elem = jArray.getJSONObject(0);
                                UserID = elem.getInt("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // Signals on failure too, so the thread does not block forever in
                            // take.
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
            }
        };
        getUserIDThread.start();
    }
}
