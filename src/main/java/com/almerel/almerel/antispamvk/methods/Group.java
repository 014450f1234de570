/*
 * Runs bulk community maintenance against the VK API on background threads. Each run collects ids
 * page by page (members, bans, wall photos, videos, wall posts, audio, or the user's own
 * communities), then removes, unbans, deletes or leaves each collected id with one request at a
 * time. Every method except getShortName clears AntiSpamVK.isStop, allocates a fresh id list and
 * starts a worker thread. The worker sends a request, blocks on a queue until that request's
 * listener adds a token on success or error, then pauses before the next request. Progress,
 * completion and stopping go through shared AntiSpamVK fields, and publicID, resolved by
 * getShortName from publicInput, must be set before the other methods run.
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
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Данный класс предназначен для механики групповых функций в приложении.
 * Содержит листы - хранилища данных для анализа.
 */

public class Group {

    /**
     * Ids of wall posts collected by removeWall. The list is replaced at the start of each run and
     * is read from the last index down to the first during deletion.
     */
    static ArrayList<Integer> wallIDList;//Лист для хранения идентификаторов записей
    /**
     * Member ids gathered by removeDogs (members whose JSON text contains "banned") or by
     * removeAllDogs (members whose JSON text contains "deactivated"). Both methods reassign this
     * one list when they start.
     */
    static ArrayList<Integer> dogsIDList;//Лист для хранения заблокированных идентификаторов
    /**
     * Ids returned by groups.getBanned in unBanUsers, in the order the pages arrive. The unban
     * loop walks them front to back.
     */
    static ArrayList<Integer> banIDList;//Лист для хранения заблокированных идентификаторов
    /**
     * Photo ids from the community's wall album, collected by removeSystemPhotos and sorted
     * ascending before any of them is deleted.
     */
    static ArrayList<Integer> photosIDList;//Лист для хранения идентификаторов фотографий
    /**
     * Video ids from removeVideos. Index i here and index i in videosOwnerIDList describe the same
     * video, and the delete loop relies on that pairing.
     */
    static ArrayList<Integer> videosIDList;//Лист для хранения идентификаторов видео
    /**
     * Owner ids stored next to each video id, as the response gave them. Each one is passed as
     * owner_id when the matching video is deleted.
     */
    static ArrayList<Integer> videosOwnerIDList;//Лист для хранения идентификаторов владельцев видео
    /**
     * Audio ids from the one audio.get call in removeAudios, deleted in the same order.
     */
    static ArrayList<Integer> audiosIDList;
    /**
     * Every member id returned by the paging in removeAll, with no filter applied.
     */
    static ArrayList<Integer> usersIDList;
    /**
     * Ids of the current user's communities from the single groups.get call in removeCommunity.
     * Each one is left in turn.
     */
    static ArrayList<Integer> communityList;
    /**
     * Member total from the first getMembers call. The paging loops in removeDogs, removeAllDogs
     * and removeAll stop at this value. A failed count request leaves whatever value an earlier
     * run stored (0 before any run), so a failure on the first run means no member pages are read.
     */
    public static int count;//Переменная для хранения количества участников группы
    /**
     * Positive community id set by getShortName, and 0 after a failed resolve. Group methods send
     * it as group_id. Photo, video, wall and audio requests send -publicID as owner_id, which is
     * how the VK API marks a community owner.
     */
    public static int publicID;//Переменная для хранения идентификатора группы
    /**
     * Screen name sent unchanged to utils.resolveScreenName. It must be set before getShortName
     * starts its worker.
     */
    public static String publicInput;//Переменная хранения пользовательского адреса страницы
    /**
     * Each Thread field holds the worker most recently started by its method, so callers can join
     * it or check whether it is alive. A new call replaces the reference but does not stop the
     * older thread.
     */
    public static Thread removeDogsThread;
    public static Thread removeAllThread;
    public static Thread removeAllDogsThread;
    public static Thread removePhotosThread;
    public static Thread removeVideosThread;
    public static Thread removeAudiosThread;
    public static Thread removeWallThread;
    public static Thread removeCommunityThread;
    public static Thread unbanUsersThread;
    /**
     * Unlike the other workers, this one sets no progress field and no isDone flag. Joining it or
     * checking isAlive is the only way to know it has finished.
     */
    public static Thread getShortNameThread;

//*****************************ПОИСК И УДАЛЕНИЕ ЗАБЛОКИРОВАННЫХ ПОЛЬЗОВАТЕЛЕЙ В ГРУППЕ*********************************//
    /*Метод удаления заблокированных пользователей
     * Алгоритм следующий: в цикле формируются запросы к серверу, получается JSON ответ, после чего конвертируется
     * в JSON объект, в нем хранится заблокированный ли пользователь либо нет. Если да, то JSON объект конвертируем
     * к обычному формату и хранится в листе. И как только все JSON объекты проанализированы
     * запускаем удаление из сообщества.*/
    public static void removeDogs(){
        // isStop is cleared on the calling thread before the worker starts, so a stop requested
        // during an earlier run does not cancel this one. In this method isDone is also cleared
        // here, before start, and not inside run().
        AntiSpamVK.isStop = false;
        AntiSpamVK.isDone = false;
        // The ads flag stays false for the whole run and is set back to true only at the end of
        // run().
        AntiSpamVK.adsShow = false;
        dogsIDList = new ArrayList<>();
        // A capacity of 1 is enough because the worker takes the single token after every request
        // before it sends the next one. At most one signal is ever pending. A second add while the
        // slot was full would throw IllegalStateException.
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        removeDogsThread = new Thread(){
            // Blocks until the current request's listener adds its token, then enforces the pause.
            // The take also makes the listener's writes to count and to the id list visible to
            // this thread, because actions before a put into a BlockingQueue happen-before actions
            // after the matching take. An interrupt is caught and the take is retried, so
            // interrupting the thread does not end it; only isStop ends a run early.
            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The pause ends only after 334 ms have passed since the response. Each sleep asks
                // for AntiSpamVK.scanTime, at least 334, minus the time already spent. For example,
                // scanTime 400 with 10 ms spent gives a 390 ms sleep. A scanTime below 334 counts
                // as 334, so the argument never turns negative while the loop runs.
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs three phases in order: read the member total, page through the members
            // collecting matches, then remove each match. The order cannot change, because each
            // loop's bound comes from the result of the phase before it.
            public void run() {
                // A single-pass loop that sends one request and waits for it. There is no isStop
                // check here, so the count request is always sent.
                for(int i = 0; i < 1; i++) {
                    // Called without an offset, only so that the member total can be read from the
                    // response.
                    VKApi.groups().getMembers(VKParameters.from("group_id", publicID)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                // On a JSONException, count keeps its previous value, and the
                                // paging below uses that stale value.
                                count = response.json.getJSONObject("response").getInt("count");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Получение количества подписчиков", Toast.LENGTH_SHORT).show();
                            // The token is added on success and on error alike, so a failed
                            // request still releases the waiting worker.
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                            }
                        }
                    );
                    waitResult();
                    }
                // Pages of 1000 members by offset. For example, count 2500 gives offsets 0, 1000
                // and 2000, which is three requests. A count of 0 sends no request, which also
                // keeps the progress division below from dividing by zero.
                for (int i = 0; i < count; i += 1000){
                    // isStop is read before each page, so a stop takes effect only after the
                    // current request and its pause have finished.
                    if (AntiSpamVK.isStop) { break; }
                    // Fills the first half of the progress bar. With count 2500, offsets 0, 1000
                    // and 2000 report 0, 20 and 40.
                    AntiSpamVK.dogsProgress = (50 * i)/count;
                    VKApi.groups().getMembers(VKParameters.from("group_id", publicID, "offset", i, "fields", 1)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                                for(int i = 0; i < items.length(); i++) {
                                    String member = items.get(i).toString();
                                    // The whole member object is turned into text and searched for
                                    // the substring, so a match anywhere in its JSON, not only in
                                    // one field, adds the id.
                                    if (member.contains("banned")) { dogsIDList.add(items.getJSONObject(i).getInt("id")); }
                                }
                            } catch (JSONException e) {
                                // A parse error drops the rest of this page, but the token below
                                // is still added, so paging continues with the next offset.
                                e.printStackTrace();
                            }

                            Toast.makeText(VKUIHelper.getApplicationContext(), "Получение списка заблокированных пользователей", Toast.LENGTH_SHORT).show();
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
                // The second phase walks the collected ids in collection order. No listener writes
                // to the list any more, because every page request was awaited before this loop
                // starts.
                for(int i = 0; i < dogsIDList.size(); i++){
                    if (AntiSpamVK.isStop) { break; }
                    // Fills the second half of the bar. With 4 ids the steps report 50, 62, 75 and
                    // 87. 100 is never shown, because progress is reset to 0 after the loop.
                    AntiSpamVK.dogsProgress = (50 * i)/dogsIDList.size() + 50;
                    // Removes one member per request. A failed removal only shows a toast, and the
                    // loop moves on to the next id.
                    new VKRequest("groups.removeUser", VKParameters.from("group_id", publicID, "user_id", dogsIDList.get(i))).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Удаление собачек", Toast.LENGTH_SHORT).show();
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
                // Reached after a normal finish and after a stop alike, so isDone does not tell
                // the two apart. Progress goes back to 0 and adsShow is restored.
                AntiSpamVK.isDone = true;
                AntiSpamVK.dogsProgress = 0;
                AntiSpamVK.adsShow = true;
            }
        };
        // Returns at once. Results appear only through the AntiSpamVK progress and isDone fields.
        removeDogsThread.start();
    }

    /*Метод удаления удаленных пользователей*/
    public static void removeAllDogs(){
        // Same three-phase flow as removeDogs. Here isDone is cleared inside run(), so right after
        // this call returns it can still read true from the previous run.
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        // Reassigns the same dogsIDList that removeDogs uses.
        dogsIDList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        removeAllDogsThread = new Thread(){
            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            public void run() {
                // Cleared on the worker thread, so there is a short gap between start() and this
                // write.
                AntiSpamVK.isDone = false;
                for (int i = 0; i < 1; i++){
                    // Count-only request, as in removeDogs. A failure keeps the earlier count.
                    VKApi.groups().getMembers(VKParameters.from("group_id", publicID)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                count = response.json.getJSONObject("response").getInt("count");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Получение количества подписчиков", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                            }
                        }
                    );
                    waitResult();
                }
                // Member pages of 1000, bounded by the count read above. Progress is reported on
                // allDogsProgress instead of dogsProgress.
                for (int i = 0; i < count; i += 1000){
                    if (AntiSpamVK.isStop) { break; }
                    // With count 3000, offsets 0, 1000 and 2000 report 0, 16 and 33.
                    AntiSpamVK.allDogsProgress = (50 * i)/count;
                    VKApi.groups().getMembers(VKParameters.from("group_id", publicID, "offset", i, "fields", 1)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                                for(int i = 0; i < items.length(); i++) {
                                    String member = items.get(i).toString();
                                    // Keeps any member whose JSON text contains "deactivated"
                                    // anywhere. This is a substring test on the whole object, as
                                    // in removeDogs.
                                    if (member.contains("deactivated")) { dogsIDList.add(items.getJSONObject(i).getInt("id")); }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(VKUIHelper.getApplicationContext(), "Получение списка заблокированных пользователей", Toast.LENGTH_SHORT).show();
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
                // Removes each collected id in order. Errors are shown but do not stop the loop.
                for(int i = 0; i < dogsIDList.size(); i++){
                    if (AntiSpamVK.isStop) { break; }
                    // With 2 ids the steps report 50 and 75 before the reset to 0.
                    AntiSpamVK.allDogsProgress = (50 * i)/dogsIDList.size() + 50;
                    new VKRequest("groups.removeUser", VKParameters.from("group_id", publicID, "user_id", dogsIDList.get(i))).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Удаление собачек", Toast.LENGTH_SHORT).show();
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
                // Progress is reset before isDone is set, the reverse of the order used in
                // removeDogs.
                AntiSpamVK.allDogsProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        removeAllDogsThread.start();
    }

//*****************************ПОИСК И УДАЛЕНИЕ ВСЕХ ПОЛЬЗОВАТЕЛЕЙ В СООБЩЕСТВЕ****************************************//
    public static void removeAll(){
        // Collects every member id with no filter, then removes each one through
        // groups.removeUser, reporting on allUserProgress.
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        // Fresh list for this run. Ids from a previous run are not carried over.
        usersIDList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        removeAllThread = new Thread(){
            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            public void run() {
                // isDone is cleared on the worker, as in removeAllDogs.
                AntiSpamVK.isDone = false;
                for (int i = 0; i < 1; i++){
                    // Reads only the member total. Paging below stops at count.
                    VKApi.groups().getMembers(VKParameters.from("group_id", publicID)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                count = response.json.getJSONObject("response").getInt("count");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(VKUIHelper.getApplicationContext(), "Получение количества подписчиков", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                            }
                        }
                    );
                    waitResult();
                }
                // One request per 1000 members. Count 999 gives a single page at offset 0.
                for (int i = 0; i < count; i += 1000){
                    if (AntiSpamVK.isStop) { break; }
                    // First half of allUserProgress. Offset 1000 out of 4000 reports 12.
                    AntiSpamVK.allUserProgress = (50 * i)/count;
                    VKApi.groups().getMembers(VKParameters.from("group_id", publicID, "offset", i, "fields", 1)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                                for(int i = 0; i < items.length(); i++) {
                                    // Every returned item is added, so after paging the list holds
                                    // every member the pages contained.
                                    usersIDList.add(items.getJSONObject(i).getInt("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(VKUIHelper.getApplicationContext(), "Получение списка заблокированных пользователей", Toast.LENGTH_SHORT).show();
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
                // Removes every collected member one request at a time, stopping early only when
                // isStop is set.
                for(int i = 0; i < usersIDList.size(); i++){
                    if (AntiSpamVK.isStop) { break; }
                    // Second half of the bar. With 10 ids, index 5 reports 75.
                    AntiSpamVK.allUserProgress = (50 * i)/usersIDList.size() + 50;
                    // A failure only shows a toast, and the next id is still sent.
                    new VKRequest("groups.removeUser", VKParameters.from("group_id", publicID, "user_id", usersIDList.get(i))).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Удаление пользователей", Toast.LENGTH_SHORT).show();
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
                // Reset and completion flags, set after a normal end or a stop alike.
                AntiSpamVK.allUserProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        removeAllThread.start();
    }

//**********************ПОИСК ЗАБЛОКИРОВАННЫХ ПОЛЬЗОВАТЕЛЕЙ И ИХ РАЗБЛОКИРОВКА******************************//
    /*Метод разблокировки пользователей из бана сообщества*/
    public static void unBanUsers(){
        // Reads the community's ban list in fixed pages, then unbans each id. Any API error stops
        // the run.
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        // Fresh list. Ids collected in an earlier run are dropped.
        banIDList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        unbanUsersThread = new Thread(){
            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            public void run() {
                // isDone is cleared on the worker before the first getBanned request.
                AntiSpamVK.isDone = false;
                // The ban list is read over a fixed window of 25 pages of 200 (offsets 0 to 4800),
                // however many bans exist. Ids past offset 5000 are not collected, and empty pages
                // are still requested.
                for(int i = 0; i < 5000; i += 200){
                    if (AntiSpamVK.isStop) { break; }
                    // Progress is scaled to the fixed 5000, not to the real number of bans. Offset
                    // 200 reports 2 and offset 4800 reports 48.
                    AntiSpamVK.unBanProgress = (50 * i)/5000;
                    // The count of 200 per page matches the step of i, so consecutive pages
                    // neither overlap nor leave gaps.
                    VKApi.groups().getBanned(VKParameters.from("group_id", publicID, "count", 200, "offset", i)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                                for(int i = 0; i < items.length(); i++) {
                                    banIDList.add(items.getJSONObject(i).getInt("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Сбор информации", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // Unlike the member methods, any getBanned error sets isStop. That
                            // ends the paging and, because the unban loop checks isStop before its
                            // first request, skips unbanning entirely.
                            AntiSpamVK.isStop = true;
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Unbans in the order the ids were collected.
                for(int i = 0; i < banIDList.size(); i++){
                    if (AntiSpamVK.isStop) { break; }
                    // With 4 banned ids the steps report 50, 62, 75 and 87.
                    AntiSpamVK.unBanProgress = (50 * i)/banIDList.size() + 50;
                    VKApi.groups().unbanUser(VKParameters.from("group_id", publicID, "user_id", banIDList.get(i))).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Удаление пользователей из бана", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // Any unban failure also cancels the unbans that remain.
                            AntiSpamVK.isStop = true;
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Progress is reset and completion is reported whether the run finished or
                // stopped.
                AntiSpamVK.unBanProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        unbanUsersThread.start();
    }

    /**
     *Метод удаления фотографий из альбома стены сообщества
     * */
    public static void removeSystemPhotos(){
        // Deletes the photos in the community's wall album: up to 50 collection pages, then one
        // delete request per photo.
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        // Fresh id list, sorted later, after all pages have arrived.
        photosIDList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        removePhotosThread = new Thread(){
            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            public void run() {
                AntiSpamVK.isDone = false;
                // Up to 50 pages of 1000 photos, offsets 0 to 49000. All 50 are requested even
                // after the album runs out, unless isStop is set.
                for (int i = 0; i < 50000; i+=1000){
                    if (AntiSpamVK.isStop) { break; }
                    // Offset 25000 reports 50 * 25000 / 50000 = 25. The largest product, 50 *
                    // 49000, stays far below the int limit.
                    AntiSpamVK.groupPhotoProgress = 50 * i /50000;
                    // owner_id is negated to address the community. album_id "wall" and rev 1 are
                    // passed as given.
                    new VKRequest("photos.get", VKParameters.from("owner_id", -publicID, "count", 1000, "offset", i, "album_id", "wall", "rev", 1)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                                for(int i = 0; i < items.length(); i++) {
                                    photosIDList.add(items.getJSONObject(i).getInt("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(VKUIHelper.getApplicationContext(), "сбор информации", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // A collection error is only shown. isStop is untouched, so the next
                            // page is still requested.
                            queue.add(1);
                            }
                        }
                    );
                    waitResult();
                }
                // Sorting ascending makes deletion go from the smallest id up, whatever order the
                // pages arrived in.
                Collections.sort(photosIDList);
                for(int i = 0; i < photosIDList.size(); i++){
                    if (AntiSpamVK.isStop) { break; }
                    // With 8 photos, index 4 reports 50 * 4 / 8 + 50 = 75.
                    AntiSpamVK.groupPhotoProgress = 50 * i/photosIDList.size() + 50;
                    // photo_id comes from the sorted list, and owner_id again uses the negated
                    // community id.
                    new VKRequest("photos.delete", VKParameters.from("owner_id", -publicID, "photo_id", photosIDList.get(i))).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "удаление фото", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // Only API error 15 (access denied) or 203 (access to the community
                            // denied) stops the run. Any other error skips this photo and moves on.
                            if (error.apiError != null && (error.apiError.errorCode == 15 || error.apiError.errorCode == 203)) { AntiSpamVK.isStop = true;}
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Reset and completion flags, reached after a finish or a stop.
                AntiSpamVK.groupPhotoProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        removePhotosThread.start();
    }

    /**
     *Метод удаления видеороликов сообщества
     * */
    public static void removeVideos(){
        // Collects the community's videos together with their owners, then deletes each video,
        // stopping only on access errors.
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        // Both parallel lists are replaced together, so their indexes start out aligned.
        videosIDList = new ArrayList<>();
        videosOwnerIDList = new ArrayList<>();
        // Called on the caller's thread before the worker starts. Nothing in this method reads a
        // value from it.
        User.getUserID();
        removeVideosThread = new Thread(){
            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            public void run() {
                // isDone is cleared on the worker before the first video.get.
                AntiSpamVK.isDone = false;
                // Up to 50 pages of 200 videos, offsets 0 to 9800.
                for (int i = 0; i < 10000; i+=200) {
                    if (AntiSpamVK.isStop) { break; }
                    // Offset 5000 reports 5000 * 50 / 10000 = 25.
                    AntiSpamVK.groupVideoProgress = i * 50 / 10000;
                    VKApi.video().get(VKParameters.from("count", 200, "offset", i, "owner_id", -publicID)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    // The id and the owner id are appended one after the other for
                                    // each item, so a given index refers to the same video in both
                                    // lists.
                                    videosIDList.add(item.getInt("id"));
                                        videosOwnerIDList.add(item.getInt("owner_id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(VKUIHelper.getApplicationContext(), "сбор информации", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // A collection failure is shown and paging goes on. Only isStop ends
                            // this loop early.
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // The loop runs over videosIDList and reads videosOwnerIDList at the same index.
                for (int i = 0; i < videosIDList.size(); i++) {
                    if (AntiSpamVK.isStop) { break; }
                    // With 5 videos, index 2 reports 20 + 50 = 70.
                    AntiSpamVK.groupVideoProgress = 50 * i / videosIDList.size() + 50;
                    // target_id is the community, and owner_id is the owner stored for this video.
                    VKApi.video().delete(VKParameters.from("video_id", videosIDList.get(i), "target_id", -publicID, "owner_id", videosOwnerIDList.get(i))).executeWithListener(new VKRequest.VKRequestListener() {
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
                            // As with photos, only error 15 or 203 ends the deletion run. Any
                            // other failure skips just this video.
                            if (error.apiError != null && (error.apiError.errorCode == 15 || error.apiError.errorCode == 203)) { AntiSpamVK.isStop = true;}
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Progress is reset and isDone is set even if the run was stopped.
                AntiSpamVK.groupVideoProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        removeVideosThread.start();
    }

    /**
     *Метод удаления записей на стене сообщества
     * */
    public static void removeWall(){
        // Collects up to 10000 wall post ids of the community and then deletes them. During
        // deletion any error stops the run.
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        // Fresh list, read in reverse order during the delete phase.
        wallIDList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        removeWallThread = new Thread(){
            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            public void run() {
                // isDone is cleared on the worker before the first wall.get.
                AntiSpamVK.isDone = false;
                // At most 100 pages, offsets 0 to 9900, so no more than 10000 posts are collected.
                for (int i = 0; i < 10000; i+=100) {//Берем записи порциями по сто
                    if (AntiSpamVK.isStop) { break; }
                    // Offset 2500 reports 2500 * 50 / 10000 = 12.
                    AntiSpamVK.groupWallProgress = i * 50 / 10000;
                    // owner_id is the negated community id, so the community's own wall is read.
                    VKApi.wall().get(VKParameters.from("count", 100, "offset", i, "owner_id", -publicID)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < items.length(); i++) {
                                    wallIDList.add(items.getJSONObject(i).getInt("id"));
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
                            // During collection only those two error codes stop the run. Any other
                            // error leaves that page unread, and paging goes on.
                            if (error.apiError != null && (error.apiError.errorCode == 15 || error.apiError.errorCode == 203)) { AntiSpamVK.isStop = true;}
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                for (int i = wallIDList.size() - 1; i >= 0; i--) {//Удаляем собранные записи, начиная с конца списка
                    if (AntiSpamVK.isStop) { break; }
                    // Counts up from the end of the list. With 4 posts, i=3 reports (4-3) * 50 / 4
                    // + 50 = 62 and i=0 reports 100, so unlike the other methods the last step
                    // shows 100 before the reset.
                    AntiSpamVK.groupWallProgress = (wallIDList.size() - i) * 50 / wallIDList.size() + 50;
                    // Each post id is deleted from the community wall, again with owner_id set to
                    // -publicID.
                    VKApi.wall().delete(VKParameters.from("post_id", wallIDList.get(i), "owner_id", -publicID)).executeWithListener(new VKRequest.VKRequestListener() {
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
                            // Here any deletion error stops the run, unlike the collection step,
                            // which stops only on error 15 or 203.
                            AntiSpamVK.isStop = true;
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // isDone is set before progress is reset, as in removeDogs.
                AntiSpamVK.isDone = true;
                AntiSpamVK.groupWallProgress = 0;
                AntiSpamVK.adsShow = true;
            }
        };
        removeWallThread.start();
    }

    /**
    * Метод отписки от всех сообществ в которые подписан
    */
    public static void removeCommunity(){
        // Makes the current user leave every community returned by one groups.get call, reporting
        // on groupLeaveProgress.
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        // Fresh list of community ids for this run.
        communityList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        removeCommunityThread = new Thread() {
            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void run() {
                // isDone is cleared on the worker.
                AntiSpamVK.isDone = false;
                // A single pass. Unlike the member methods, isStop is checked even before this one
                // request.
                for (int i = 0; i < 1; i++) {
                    if (AntiSpamVK.isStop) {
                        break;
                    }
                    // groups.get is called with extended 1 and no offset or count, so only the
                    // first page the API returns is collected.
                    VKApi.groups().get(VKParameters.from("extended", 1)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < items.length(); i++) {
                                    // The id of each extended item is stored as returned and sent
                                    // later as group_id.
                                    communityList.add(items.getJSONObject(i).getInt("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Writes the collected count to standard output.
                            System.out.println(communityList.size());
                            Toast.makeText(VKUIHelper.getApplicationContext(), "сбор информации", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // On error the list stays empty, so the leave loop below sends
                            // nothing.
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Leaves the collected communities in response order.
                for (int i = 0; i < communityList.size(); i++) {
                    if (AntiSpamVK.isStop) {
                        break;
                    }
                    // Uses the full 0 to 99 scale, because the collection step reports no
                    // progress. With 3 communities the steps report 0, 33 and 66.
                    AntiSpamVK.groupLeaveProgress = i * 100 / communityList.size();

                    // A failure to leave one community only shows a toast, and the loop continues.
                    VKApi.groups().leave(VKParameters.from("group_id", communityList.get(i))).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Отписываемся от пабликов", Toast.LENGTH_SHORT).show();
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

                // Completion flags, set after a finish or a stop alike.
                AntiSpamVK.isDone = true;
                AntiSpamVK.groupLeaveProgress = 0;
                AntiSpamVK.adsShow = true;
            }
        };
        removeCommunityThread.start();
    }

    /**
     * Метод для получения ID группы по введенному пользователем адресу
     */
    public static void getShortName(){
        // An unbounded queue, unlike the other methods. Only one request is sent, so at most one
        // token is ever queued.
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>();
        // Unlike the other methods, this one does not clear isStop and touches neither isDone nor
        // any progress field.
        getShortNameThread = new Thread(){
            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sends one resolve request and waits. The pause in waitResult still runs after the
            // response, so the thread ends only once that pause has passed.
            public void run(){
                for (int i = 0; i < 1; i++) {
                    // publicInput is sent exactly as it is set, with no trimming or checks here.
                    new VKRequest("utils.resolveScreenName", VKParameters.from("screen_name", publicInput)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                // The response's type is not checked, so whatever object the name
                                // resolves to, its id is stored. On error or a missing field,
                                // publicID is cleared, so no earlier community stays selected.
                                // The other methods read publicID when building requests, so they
                                // depend on this thread having finished.
                                publicID = response.json.getJSONObject("response").getInt("object_id");
                            } catch (JSONException e) {
                                // A JSONException, for example an empty response object when the
                                // name does not resolve, also clears publicID.
                                publicID = 0;
                                e.printStackTrace();
                            }
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            // An API error clears publicID as well, so callers can test it for 0
                            // after joining the thread.
                            publicID = 0;
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    });
                    waitResult();
                }

            }
        };
        getShortNameThread.start();
    }

    /**
     * Collects the community's audio ids with one request and deletes them one by one, reporting
     * on groupMusicProgress. Unlike the other removal methods it never changes adsShow.
     */
    public static void removeAudios(){
        AntiSpamVK.isStop = false;
        // Fresh list of audio ids for this run.
        audiosIDList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        removeAudiosThread = new Thread() {

            private void waitResult() {
                boolean taken = false;
                while (!taken) {
                    try {
                        queue.take();
                        taken = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - ((System.nanoTime() - start) / 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            public void run() {
                // isDone is cleared on the worker before the audio.get call.
                AntiSpamVK.isDone = false;
                for (int i = 0; i < 1; i++) {
                    // A single audio.get with count 5000 and no offset, so at most one response
                    // page of ids is collected. No isStop check comes before it.
                    VKApi.audio().get(VKParameters.from("owner_id", -publicID, "count", 5000)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray jsonArray = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each item's id is appended in response order. A parse error
                                    // drops the rest of the items.
                                    audiosIDList.add(jsonArray.getJSONObject(i).getInt("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "сбор информации", Toast.LENGTH_SHORT).show();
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
                // Deletes the collected audio in order, checking isStop before each request.
                for (int i = 0; i < audiosIDList.size(); i++) {
                    if (AntiSpamVK.isStop) {
                        break;
                    }
                    // Full 0 to 99 scale. With 4 tracks the steps report 0, 25, 50 and 75.
                    AntiSpamVK.groupMusicProgress = i * 100 / audiosIDList.size();
                    // audio_id comes from the list, and owner_id is the negated community id.
                    VKApi.audio().delete(VKParameters.from("audio_id", audiosIDList.get(i),
                            "owner_id", -publicID)).executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // A failed delete only shows a toast, and the loop goes on with the
                            // next track.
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
                // Progress is reset and isDone is set, but adsShow is left as it was.
                AntiSpamVK.groupMusicProgress = 0;
                AntiSpamVK.isDone = true;
            }

        };
        // Starts the worker and returns at once. Completion is seen only through isDone.
        removeAudiosThread.start();
    }
}
