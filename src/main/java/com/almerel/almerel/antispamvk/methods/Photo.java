/*
 * Deletes the current user's photos through the VK API on a background thread, in two phases: it
 * collects photo ids page by page, then sends one delete request per id. Each request runs
 * asynchronously, and the worker blocks on a one-slot queue until the listener signals, so calls
 * run strictly one after another. After every response there is a pause of at least 334 ms. Both
 * entry points share the static id lists and the flag and progress fields on AntiSpamVK, and each
 * replaces the lists and clears isStop before starting its thread. Progress goes from 0 to 50
 * while collecting and from 50 to 100 while deleting.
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

public class Photo {
    /**
     * Ids of the photos to delete. The fetch callbacks fill it and the delete loop reads it; it is
     * replaced with a new list on each entry call.
     */
    static ArrayList<Integer> photoIDList;
    /**
     * Album ids returned by photos.getAlbums in deleteAllPhoto, each of which is then paged
     * through for photos.
     */
    static ArrayList<Integer> albumIDList;

    /**
     * Album id passed to photos.get by deleteSavedPhoto, and it must be set before the call. Its
     * text also picks the progress field: containing saved, wall or profile selects
     * savedPhotoProgress, wallPhotoProgress or profilePhotoProgress, and a value with none of
     * these updates no progress field.
     */
    public static String album;

    /**
     * Public handles to the most recently started worker of each kind; each call overwrites its
     * own handle.
     */
    public static Thread deleteAllPhotoThread, deleteSavedPhotoThread;

    /**
     * Fetches up to 10000 photos of the album that album names, in pages of 1000, then deletes each
     * one. Clears isStop at start; setting it true later stops the run between requests.
     */
    public static void deleteSavedPhoto(){
        AntiSpamVK.isStop = false;
        // adsShow stays false for the whole run and is set back to true only when the worker
        // finishes.
        AntiSpamVK.adsShow = false;
        photoIDList = new ArrayList<>();

        // Used as a completion signal. A capacity of one suffices because the worker takes each
        // signal before it sends the next request.
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);

        deleteSavedPhotoThread = new Thread() {
            @Override
            public void run() {
                // isDone is cleared on the worker thread rather than before start, so it may still
                // hold its old value just after this method returns.
                AntiSpamVK.isDone = false;
                int maxOffsetPhotoFind = 10000;
                // Ten pages of 1000, at offsets 0, 1000, ..., 9000. An empty or failed page does
                // not end the loop; only isStop does.
                for (int i = 0; i < maxOffsetPhotoFind && !AntiSpamVK.isStop; i += 1000) {
                    // Collection fills the first half of the bar: at offset 3000 the value is 50 *
                    // 3000 / 10000 = 15, and the last page shows 45.
                    if(album.contains("saved"))        AntiSpamVK.savedPhotoProgress = 50 * i / maxOffsetPhotoFind;
                    if(album.contains("wall"))         AntiSpamVK.wallPhotoProgress = 50 * i / maxOffsetPhotoFind;
                    if(album.contains("profile"))      AntiSpamVK.profilePhotoProgress = 50 * i / maxOffsetPhotoFind;
                    VKRequest request = new VKRequest("photos.get", VKParameters.from("count", 1000, "offset", i, "album_id", album));
                    // The SDK calls this listener when the request finishes. The worker learns of
                    // it only through the queue signal, and ids are added to the list before that
                    // signal is sent.
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            System.out.println(response.responseString);
                            try {
                                // A page missing response or items, or an item without an int id,
                                // throws JSONException. Ids added before the failure stay in the
                                // list, and the signal is still sent below.
                                JSONArray jArray = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject elem = jArray.getJSONObject(i);
                                    int id = elem.getInt("id");
                                    photoIDList.add(id);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Сбор информации", Toast.LENGTH_SHORT).show();
                            // Wakes the waiting worker. This must run on every path, or the worker
                            // blocks forever in take.
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // A failed page is shown as a toast and skipped, and the worker moves
                            // on to the next offset.
                            queue.add(1);
                        }
                    });
                    boolean is_complete = false;
                    // Retries take after an interrupt, so the next request is sent only after the
                    // current one has reported back.
                    while (!is_complete) {
                        try {
                            queue.take();
                            is_complete = true;
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The pause is measured from the moment the response arrived, not from when
                    // the request was sent.
                    long time = System.nanoTime();
                    long deltaTime;
                    // Holds each round to at least 334 ms after the response, so at most about
                    // three requests a second. Each pass sleeps AntiSpamVK.scanTime, at least 334,
                    // minus the time already spent.
                    while ((deltaTime = (System.nanoTime() - time) / 1000000) < 334) {
                        try {
                            sleep(Math.max(AntiSpamVK.scanTime, 334) - deltaTime);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Deletes ids in list order, one request at a time. isStop is checked before each
                // id, so after a stop the current delete and its pause still finish.
                for (int i = 0; i < photoIDList.size() && !AntiSpamVK.isStop; i++) {
                    // Deletion fills the second half: with 40 ids, at i = 10 the value is 50 + 500
                    // / 40 = 62. Multiplying before dividing keeps small steps from rounding to
                    // zero, and the body only runs when size is at least one.
                    if(album.contains("saved"))        AntiSpamVK.savedPhotoProgress = 50 + i * 50 / photoIDList.size();
                    if(album.contains("wall"))         AntiSpamVK.wallPhotoProgress = 50 + i * 50 / photoIDList.size();
                    if(album.contains("profile"))      AntiSpamVK.profilePhotoProgress = 50 + i * 50 / photoIDList.size();
                    VKRequest request = new VKRequest("photos.delete", VKParameters.from("photo_id", photoIDList.get(i)));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            System.out.println(response.responseString);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Удаление фото", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // A failed delete is reported and skipped, and the loop goes on to the
                            // next id.
                            queue.add(1);
                        }
                    });
                    boolean is_complete = false;
                    while (!is_complete){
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
                // All three album progress fields are reset, whichever one this run used, and then
                // isDone and adsShow mark the end. These lines also run after a stop.
                AntiSpamVK.savedPhotoProgress = 0;
                AntiSpamVK.wallPhotoProgress = 0;
                AntiSpamVK.profilePhotoProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        deleteSavedPhotoThread.start();
    }

    /**
     * Deletes the photos of every album the account returns. It first lists the albums, then pages
     * through each album's photos into photoIDList, then deletes each collected id, all on
     * deleteAllPhotoThread. It uses the shared photoProgress field and the same one-slot queue and
     * 334 ms pacing as deleteSavedPhoto.
     */
    public static void deleteAllPhoto(){
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        photoIDList = new ArrayList<>();
        // Both lists are replaced, so ids from an earlier run are not deleted again.
        albumIDList = new ArrayList<>();

        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);

        deleteAllPhotoThread = new Thread() {
            @Override
            public void run() {
                AntiSpamVK.isDone = false;
                // Runs exactly once; the loop only wraps the album request in the same wait and
                // pause used elsewhere.
                for(int i = 0; i < 1; i++) {
                    // need_system set to 1 asks the API to include system albums along with the
                    // user's own.
                    VKRequest request = new VKRequest("photos.getAlbums", VKParameters.from("need_system", 1));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                JSONArray jArray = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject elem = jArray.getJSONObject(i);
                                    int id = elem.getInt("id");
                                    albumIDList.add(id);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // No toast on success. An empty or unparsable response leaves
                            // albumIDList empty, and then both later loops do nothing.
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
                // isStop is checked only between albums. The page loop inside has no check, so
                // after a stop the remaining pages of the current album are still requested.
                for(int a = 0; a < albumIDList.size() && !AntiSpamVK.isStop; a++) {
                    int maxOffsetPhotoFind = 10000;
                    // Ten pages of 1000 per album, each followed by the wait and pause, so each
                    // album costs ten requests even when it holds few photos.
                    for (int i = 0; i < maxOffsetPhotoFind; i += 1000) {
                        // photoProgress restarts at 0 for each album and climbs to 45 on its last
                        // page; at offset 3000 it is 3000 * 50 / 10000 = 15.
                        AntiSpamVK.photoProgress = i * 50 / maxOffsetPhotoFind;
                        VKRequest request = new VKRequest("photos.get", VKParameters.from("count", 1000, "offset", i, "album_id", albumIDList.get(a)));
                        request.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                super.onComplete(response);
                                try {
                                    JSONArray jArray = response.json.getJSONObject("response").getJSONArray("items");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject elem = jArray.getJSONObject(i);
                                        int id = elem.getInt("id");

                                        photoIDList.add(id);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                Toast.makeText(VKUIHelper.getApplicationContext(), "Подготовка к удалению", Toast.LENGTH_SHORT).show();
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
                }
                // Same delete phase as in deleteSavedPhoto, except that progress goes to
                // photoProgress.
                for (int i = 0; i < photoIDList.size() && !AntiSpamVK.isStop; i++) {
                    AntiSpamVK.photoProgress = 50 + i * 50 / photoIDList.size();
                    VKRequest request = new VKRequest("photos.delete", VKParameters.from("photo_id", photoIDList.get(i)));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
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
                // The reset and the completion flags also run after a stop or when nothing was
                // found.
                AntiSpamVK.photoProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        deleteAllPhotoThread.start();
    }
}
