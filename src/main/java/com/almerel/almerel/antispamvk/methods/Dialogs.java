/*
 * Work runs on a background thread, and each VK request is asynchronous. On success or error, each
 * request's listener puts a token into a one-slot queue. waitResult takes that token and throttles
 * before the thread sends the next request. Progress and control pass through static fields of
 * AntiSpamVK: isStop is cleared at the start and checked before every request, and dialogProgress
 * moves from 0 to 99 across both phases. When the thread ends, isDone and adsShow are set.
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

/**
 * Deletes every dialog. It first collects peer ids (a user's id, or 2000000000 + chat_id for a
 * chat) page by page, then deletes them one at a time, with one request in flight at most.
 */
public class Dialogs {
    /**
     * Replaced with a new list on each deleteDialog call. The scan phase fills it and the delete
     * phase reads it.
     */
    static ArrayList<Integer> dialogList;
    public static Thread deleteDialogThread;
    public static void deleteDialog() {
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        dialogList = new ArrayList<>();
        // Capacity one holds the single token of the request in flight, so the thread sends a
        // request only after the previous one has reported back.
        final BlockingQueue queue = new LinkedBlockingQueue(1);
        deleteDialogThread = new Thread() {

            // Blocks until the pending request reports back, then throttles before the next one.
            private void waitResult(){
                boolean flag = false;
                while (!flag) {
                    try {
                        // An interrupt is caught and take is retried, so an interrupt never ends
                        // the wait or the thread.
                        queue.take();
                        flag = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After the reply, wait until at least 334 ms have passed, about three requests
                // per second. The sleep aims at scanTime, at least 334, minus time already spent.
                long time = System.nanoTime();
                do {
                    try {
                        // With scanTime 500 the first sleep is about 500 ms and the loop ends.
                        // With scanTime 100 the target becomes 334 ms.
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - (System.nanoTime()-time)/1000000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while ((System.nanoTime() - time) / 1000000 < 334);
            }

            @Override
            public void run() {
                AntiSpamVK.isDone = false;
                // Offsets 0, 200, …, 9800 give fifty pages of 200. The loop ends early only when
                // isStop is set.
                for (int i = 0; i < 10000 && !AntiSpamVK.isStop; i += 200) {
                    // The scan phase fills progress 0 to 49: offset 5000 gives 5000*50/10000 = 25.
                    AntiSpamVK.dialogProgress = i*50/10000;
                    VKRequest scanDialogs = VKApi.messages().getDialogs(VKParameters.from("count", 200, "offset", i));
                    scanDialogs.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONObject dialogs = response.json.getJSONObject("response");
                                JSONArray items = dialogs.getJSONArray("items");
                                // If a JSON field is missing, ids parsed before the failure stay
                                // in the list and the rest of the page is skipped. The token is
                                // still added below.
                                for (int j = 0; j < items.length(); j++) {
                                    JSONObject item = items.getJSONObject(j);
                                    JSONObject message = item.getJSONObject("message");
                                    // A chat is named by its peer id, 2000000000 + chat_id.
                                    int peerID = message.has("chat_id") ? 2000000000 + message.getInt("chat_id")
                                            : message.getInt("user_id");
                                    dialogList.add(peerID);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            queue.add(1);
                            Toast.makeText(VKUIHelper.getApplicationContext(),"Подготовка к удалению",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(),error.toString(),Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    });
                    // Waits for this page's listener before the next request, so the last page is
                    // in dialogList before the delete phase reads its size.
                    waitResult();
                }
                // With an empty list this loop does nothing and control goes straight to the end.
                for (int i = 0; i < dialogList.size() && !AntiSpamVK.isStop; i++) {
                    // Maps to 50 to 99: with 400 peers, index 100 gives 100*50/400 + 50 = 62.
                    // Inside the loop the size is non-zero, so the division is defined.
                    AntiSpamVK.dialogProgress = i*50/dialogList.size() + 50;
                    // Users and chats both go through this one method, since each is passed as its
                    // peer_id.
                    VKRequest deleteDialog = new VKRequest("messages.deleteDialog", VKParameters.from("peer_id",dialogList.get(i)));
                    deleteDialog.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(),"Удаление диалогов",Toast.LENGTH_SHORT).show();
                            queue.add(1);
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
                // Reached after a full run or a stop on isStop. Progress returns to 0 and ads are
                // allowed again.
                AntiSpamVK.isDone = true;
                AntiSpamVK.dialogProgress = 0;
                AntiSpamVK.adsShow = true;
            }
        };
        // deleteDialog returns at once. The work runs on this thread, and deleteDialogThread keeps
        // its handle.
        deleteDialogThread.start();
    }
}
