/*
 * Removes the user's likes from favourited VK photos, videos and posts, with one background thread
 * for each content type. Each thread first pages through the matching fave.get method 50 items at
 * a time, collecting item and owner ids into two parallel static lists. It then calls likes.delete
 * once for each collected pair. Requests go out one at a time: the worker starts a request, its
 * listener puts a token into a one-slot queue, and waitResult takes that token before pausing.
 * Progress, stop, done and ads flags live as static fields on AntiSpamVK and are written from
 * these threads.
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

/**
 * Holds no instance state; the three entry points share itemList and ownerList, and each one
 * replaces both lists before starting its thread.
 */
public class Fave {

    /**
     * Starts the photo removal and returns at once; the work runs on removePhLikeThread. isStop is
     * cleared first so a stop left over from an earlier run does not end this one before its first
     * request.
     */
    public static void removePhotoLike() {
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        // One-slot queue shared by the worker and the request listeners: a listener adds one token
        // per finished request and waitResult takes it, so with one request in flight only one
        // token is pending.
        final BlockingQueue queue = new LinkedBlockingQueue(1);
        ownerList = new ArrayList<>();
        itemList = new ArrayList<>();
        removePhLikeThread = new Thread() {
            // Blocks until the request callback signals, then throttles to at least 334 ms per request
            private void waitResult() {
                // Retries take() after an interrupt instead of giving up, so the worker moves on
                // only once the listener has signalled.
                boolean done = false;
                while (!done) {
                    try {
                        queue.take();
                        done = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        // Sleeps for the remainder of max(scanTime * 8, 334) ms, counted from when
                        // the token arrived: scanTime 50 gives 400 ms, and scanTime 20 gives 334
                        // ms. The loop guards only the 334 ms floor, so an interrupted sleep past
                        // that point ends the wait early.
                        Thread.sleep(Math.max(AntiSpamVK.scanTime * 8, 334) - (System.nanoTime() - start) / 1000000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void run() {
                AntiSpamVK.isDone = false;
                // Fetches up to 100 pages of 50 (offsets 0 to 4950, at most 5000 photos) and
                // checks isStop before each request. The loop goes through every offset whatever
                // number of items a page returned.
                for (int i = 0; i < 5000 && !AntiSpamVK.isStop; i = i + 50) {
                    // The fetch phase fills the first half of the 0–100 scale: offset 2500 gives
                    // 2500 * 50 / 5000 = 25.
                    AntiSpamVK.favePhotoProgress = i * 50 / 5000;
                    VKRequest vkRequest = new VKRequest("fave.getPhotos", VKParameters.from("count", 50, "offset", i));
                    VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            JSONArray jsArr;
                            try {
                                // Each item's id and owner_id are appended together, so index i in
                                // itemList and ownerList names the same photo. A JSON error only
                                // prints its trace, and the token is still sent below.
                                jsArr = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < jsArr.length(); i++) {
                                    JSONObject object = jsArr.getJSONObject(i);
                                    itemList.add(object.getInt("id"));
                                    ownerList.add(object.getInt("owner_id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "сбор информации", Toast.LENGTH_SHORT).show();
                            // Signals the waiting worker; without this add, or the matching one in
                            // onError, waitResult would block for good.
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // Errors also release the worker, so a failed page is skipped rather
                            // than retried.
                            queue.add(1);
                        }
                    };
                    vkRequest.executeWithListener(vkRequestListener);
                    this.waitResult();

                }
                // Deletes likes one by one in collection order; setting isStop halts the run
                // between requests and leaves the remaining likes in place.
                for (int i = 0; i < itemList.size() && !AntiSpamVK.isStop; i++) {
                    // The delete phase maps onto 50–99: with 200 items, i = 100 gives 50 * 100 /
                    // 200 + 50 = 75. The loop body runs only when itemList is non-empty, so the
                    // division never sees zero.
                    AntiSpamVK.favePhotoProgress = (50 * i) / itemList.size() + 50;
                    // Pairs the owner and item ids at the same index, as the fetch listener built
                    // them.
                    VKRequest vkRequest = new VKRequest("likes.delete", VKParameters.from("type", "photo", "owner_id", ownerList.get(i), "item_id", itemList.get(i)));
                    VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "удаление лайков с фото", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    };
                    vkRequest.executeWithListener(vkRequestListener);
                    this.waitResult();
                }
                // Resets progress and raises isDone and adsShow, also when the run ended through
                // isStop.
                AntiSpamVK.favePhotoProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        // The thread reference stays in removePhLikeThread after start and replaces any earlier
        // one.
        removePhLikeThread.start();
    }

    /**
     * Same two-phase flow as removePhotoLike, for videos and with a smaller fetch limit. Here the
     * queue is a field of the thread rather than a local of the method.
     */
    public static void removeVideoLike() {
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        itemList = new ArrayList<>();
        ownerList = new ArrayList<>();
        removeViLikeThread = new Thread() {
            // Created with the thread object, so each video run gets its own one-slot queue.
            final BlockingQueue queue = new LinkedBlockingQueue(1);

            // Blocks until the request callback signals, then throttles to at least 334 ms per request
            private void waitResult() {
                boolean done = false;
                while (!done) {
                    try {
                        queue.take();
                        done = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        Thread.sleep(Math.max(AntiSpamVK.scanTime * 8, 334) - (System.nanoTime() - start) / 1000000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void run() {
                AntiSpamVK.isDone = false;
                // Only 10 pages are requested here, so at most 500 videos are collected; offset
                // 250 shows 250 * 50 / 500 = 25 progress.
                for (int i = 0; i < 500 && !AntiSpamVK.isStop; i = i + 50) {
                    AntiSpamVK.faveVideoProgress = i *50/500;
                    final VKRequest vkRequest = new VKRequest("fave.getVideos", VKParameters.from("count", 50, "offset", i));
                    System.out.println(vkRequest.toString());
                    VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            JSONArray jsArr;
                            try {
                                // Same parallel append as the photo fetch; index i in both lists
                                // refers to one video.
                                jsArr = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < jsArr.length(); i++) {
                                    JSONObject object = jsArr.getJSONObject(i);
                                    itemList.add(object.getInt("id"));
                                    ownerList.add(object.getInt("owner_id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Подготовка к удалению", Toast.LENGTH_SHORT).show();
                            System.out.println(response.responseString);
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    };
                    vkRequest.executeWithListener(vkRequestListener);
                    this.waitResult();
                    AntiSpamVK.faveVideoProgress =0;
                }
                // Deletes video likes in collection order, stopping between requests once isStop
                // is set.
                for (int i = 0; i < itemList.size() && !AntiSpamVK.isStop; i++) {
                    AntiSpamVK.faveVideoProgress = (50 * i) / itemList.size()+50;
                    System.out.println("itemsize"+itemList.size());
                    // The type string "video" is the only parameter that differs from the photo
                    // and post deletes.
                    VKRequest vkRequest = new VKRequest("likes.delete", VKParameters.from("type", "video", "owner_id", ownerList.get(i), "item_id", itemList.get(i)));
                    System.out.println(vkRequest.toString());
                    VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            System.out.println("delete like");
                            System.out.println(response.responseString);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "удаление лайков с видео", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    };
                    vkRequest.executeWithListener(vkRequestListener);
                    this.waitResult();
                }
                // Clears progress and raises the done and ads flags whether the loops finished or
                // were stopped.
                AntiSpamVK.faveVideoProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        removeViLikeThread.start();
    }

     /**
      * Post counterpart of removePhotoLike, with the same 5000-item fetch limit and a longer pause
      * between requests.
      */
     public static void removePostLike() {
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        ownerList = new ArrayList<>();
        itemList = new ArrayList<>();
        removePoLikeThread = new Thread() {
            // Per-thread one-slot queue, filled by the listeners below and drained by waitResult.
            final BlockingQueue queue = new LinkedBlockingQueue(1);

            // Blocks until the request callback signals, then throttles to at least 334 ms per request
            private void waitResult() {
                boolean done = false;
                while (!done) {
                    try {
                        queue.take();
                        done = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long start = System.nanoTime();
                while ((System.nanoTime() - start) / 1000000 < 334) {
                    try {
                        // Uses scanTime * 10 rather than * 8, so posts wait longer than photos or
                        // videos once scanTime reaches 34: scanTime 50 gives 500 ms here against
                        // 400 ms for photos.
                        Thread.sleep(Math.max(AntiSpamVK.scanTime * 10, 334) - (System.nanoTime() - start) / 1000000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void run() {
                AntiSpamVK.isDone = false;
                // Up to 100 pages of 50 posts, with isStop checked before each request.
                for (int i = 0; i < 5000 && !AntiSpamVK.isStop; i = i + 50) {
                    AntiSpamVK.favePostProgress = i * 50 /5000;
                    final VKRequest vkRequest = new VKRequest("fave.getPosts", VKParameters.from("count", 50, "offset", i));
                    VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            JSONArray jsArr;
                            try {
                                // Post ids and their owners are appended in step, keeping the two
                                // lists aligned by index.
                                jsArr = response.json.getJSONObject("response").getJSONArray("items");
                                for (int i = 0; i < jsArr.length(); i++) {
                                    JSONObject object = jsArr.getJSONObject(i);
                                    itemList.add(object.getInt("id"));
                                    ownerList.add(object.getInt("owner_id"));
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
                    };
                    vkRequest.executeWithListener(vkRequestListener);
                    this.waitResult();

                }
                for (int i = 0; i < itemList.size() && !AntiSpamVK.isStop; i++) {
                    // 50 * i is evaluated before the integer division, so progress climbs in whole
                    // steps from 50 toward 99.
                    AntiSpamVK.favePostProgress = 50*i/itemList.size()+50;
                    // Each request removes the like from the post whose owner and id sit at index
                    // i.
                    VKRequest vkRequest = new VKRequest("likes.delete", VKParameters.from("type", "post", "owner_id", ownerList.get(i), "item_id", itemList.get(i)));
                    VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "удаление лайков с постов", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    };
                    vkRequest.executeWithListener(vkRequestListener);
                    this.waitResult();
                }
                // Progress returns to 0 only after the last delete has been waited on.
                AntiSpamVK.favePostProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };

        removePoLikeThread.start();
    }
    /**
     * Item ids collected by the most recently started removal; read by index alongside ownerList.
     */
    static  ArrayList<Integer> itemList;
    /**
     * Owner ids parallel to itemList, element for element.
     */
    static ArrayList<Integer> ownerList;
    /**
     * Latest photo worker; null until removePhotoLike is first called.
     */
    public static Thread removePhLikeThread;
    /**
     * Latest video worker; null until removeVideoLike is first called.
     */
    public static Thread removeViLikeThread;
    /**
     * Latest post worker; null until removePostLike is first called.
     */
    public static Thread removePoLikeThread;
}
