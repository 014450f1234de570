/*
 * Deletes documents on a background thread with the same queue-and-throttle pattern used for
 * dialogs. One docs.get call fills docsList with document ids, then docs.delete is sent for each
 * id in turn. On success or error, each listener adds a token to a one-slot queue. waitResult
 * takes it and keeps at least 334 ms between requests. Status goes through AntiSpamVK's static
 * fields isStop, adsShow, isDone, docsProgress and scanTime.
 */
package com.almerel.almerel.antispamvk.methods;

import android.widget.Toast;

import com.almerel.almerel.antispamvk.AntiSpamVK;
import com.vk.sdk.VKUIHelper;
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

public class Docs {
    /**
     * Replaced with a new list on each deleteDocs call. The docs.get listener fills it and the
     * delete loop reads it.
     */
    static ArrayList<Integer> docsList;
    public static Thread deleteDocsThread;
    public static void deleteDocs() {
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        // Capacity one holds the token of the single pending request, and the thread waits on it
        // before sending another.
        final BlockingQueue queue = new LinkedBlockingQueue(1);
        docsList = new ArrayList<>();
        deleteDocsThread = new Thread() {

            // Blocks until the pending request reports back, then throttles before the next one.
            private void waitResult(){
                boolean flag = false;
                while (!flag) {
                    try {
                        queue.take();
                        flag = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long time = System.nanoTime();
                do {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - (System.nanoTime()-time)/1000000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while ((System.nanoTime() - time) / 1000000 < 334);
            }

            @Override
            public void run() {
                AntiSpamVK.isDone = false;
                // Called before User.UserID is read. That value is sent as owner_id to both
                // docs.get and docs.delete.
                User.getUserID();
                // Runs once without checking isStop, so the list request is always sent. It passes
                // no count or offset, so only the ids in that single response are collected.
                for (int i = 0; i < 1; i++) {
                    VKRequest scanDocs = new VKRequest("docs.get", VKParameters.from("owner_id", User.UserID));
                    scanDocs.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONObject docs = response.json.getJSONObject("response");
                                JSONArray items = docs.getJSONArray("items");
                                // An item without an integer id throws JSONException. That skips
                                // the rest of the items but still shows the toast and releases the
                                // queue.
                                for (int j = 0; j < items.length(); j++) {
                                    JSONObject document = items.getJSONObject(j);
                                    docsList.add(document.getInt("id"));
                                }
                                } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(),"Подготовка к удалению",Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(),error.toString(),Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    });
                    // Waits for the list listener, so docsList is complete before the delete loop
                    // reads its size.
                    waitResult();
                }
                // Ends when every id has been sent or when isStop is set. An empty list skips the
                // loop entirely.
                for (int i = 0; i < docsList.size() && !AntiSpamVK.isStop; i++) {
                    // Progress runs 0 to 99: with 40 documents, index 10 gives 10*100/40 = 25.
                    AntiSpamVK.docsProgress = i*100/docsList.size();
                    VKRequest deleteDocs = new VKRequest("docs.delete", VKParameters.from("owner_id", User.UserID, "doc_id", docsList.get(i)));
                    deleteDocs.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            queue.add(1);
                            Toast.makeText(VKUIHelper.getApplicationContext(),"удаление документов",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(),error.toString(),Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Reached after a full run or a stop. It clears progress, then marks the work done
                // and allows ads again.
                AntiSpamVK.docsProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        deleteDocsThread.start();
    }
}
