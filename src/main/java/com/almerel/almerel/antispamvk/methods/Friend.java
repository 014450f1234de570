/*
 * Runs four bulk friend-list jobs against the VK API on background threads: adding followers as
 * friends, removing every friend, removing friends who have been away a long time or are
 * deactivated, and removing outgoing friend requests. Each public method clears AntiSpamVK.isStop
 * and adsShow, assigns a fresh ID list and a one-slot queue, then starts a thread that first
 * collects IDs and then sends one request per ID. Requests go out strictly one at a time: each
 * listener puts a token in the queue on success or on error, and waitResult takes it and pauses
 * before the next call. The progress fields, isStop, isDone and adsShow in AntiSpamVK are the
 * state shared with the rest of the app.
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
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friend {

    /**
     * Handles to the worker threads; each call of the matching method replaces its handle with a
     * new, started thread.
     */
    public static Thread addFollowersThread;
    public static Thread deleteFriendsThread;
    public static Thread deleteOldFriendThread;
    public static Thread requestThread;
    /**
     * ID lists filled by the collection phase and read by the action phase; each call assigns a
     * new empty list to the field, and the listeners and loops read the static field rather than a
     * local copy.
     */
    static ArrayList<Integer> followersList;
    static ArrayList<Integer> friendsList;
    static ArrayList<Integer> friendsOldList;
    static ArrayList<Integer> requestList;
    static boolean isAdd;
    static int out;

    /**
     * Starts a thread that gathers up to 10000 follower IDs in ten pages of 1000 and then sends
     * friends.add for each one. followersProgress climbs from 0 toward 50 while gathering and from
     * 50 toward 100 while adding. The method returns at once, and AntiSpamVK.isDone turns true
     * when the thread ends.
     */
    public static void addFollowers() {
        // Clears a stop request left from an earlier run; if it stayed set, both loops below would
        // break before sending anything.
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        followersList = new ArrayList<>();
        // Capacity 1 fits the one-request-in-flight rule: each listener adds exactly one token,
        // and each waitResult takes exactly one before the next request is built.
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>(1);
        addFollowersThread = new Thread() {
            // Blocks until the pending request signals completion, then throttles before the next one
            private void waitResult() {
                boolean doneFlag = false;
                while (!doneFlag) {
                    try {
                        // take() blocks until a listener adds a token. An interrupt is printed and
                        // the take is retried, so interrupting the thread does not end it; only
                        // isStop does, and only between requests.
                        queue.take();
                        doneFlag = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long current = System.nanoTime();
                // Keeps at least 334 ms between one reply and the next request, which is about
                // three requests per second. Each sleep lasts scanTime, at least 334, minus the time
                // already waited, so a scanTime above 334 lengthens the gap.
                while ((System.nanoTime() - current) / 1000000 < 334L) {
                    try {
                        // With scanTime 1000 and 2 ms already gone, this sleeps 998 ms and the
                        // loop then exits. With scanTime 0 it sleeps about 334 ms. The loop
                        // repeats only when a sleep is cut short by an interrupt.
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - (System.nanoTime() - current) / 1000000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void run() {
                AntiSpamVK.isDone = false;
                // Ten pages at offsets 0, 1000, …, 9000. The loop does not end early on an empty
                // page, so all ten requests go out unless isStop is set.
                for (int offset = 0; offset < 10000; offset = offset + 1000) {
                    if (AntiSpamVK.isStop)
                        break;
                    // Gathering fills the first half of the bar: offset 3000 gives 3000*50/10000 =
                    // 15.
                    AntiSpamVK.followersProgress = (offset * 50) / 10000;
                    VKRequest request = VKApi.users().getFollowers(VKParameters.from("count", 1000, "offset", offset));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            // Each item is cast straight to Integer, so the items must be bare
                            // numeric IDs. A parse error is only printed, and the token below is
                            // still added, so the thread moves on with what it has.
                            try {
                                JSONObject jsonObject = response.json.getJSONObject("response");
                                JSONArray jsonArray = jsonObject.getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    followersList.add((Integer) jsonArray.get(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "сбор информации", Toast.LENGTH_SHORT).show();
                            // Releases waitResult. This must happen on every path, because a
                            // missing token would leave the worker blocked in take() for good.
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // A failed page also releases the worker, so gathering goes on with
                            // the next offset.
                            queue.add(1);
                        }
                    });
                    // Waits for this page's token and the throttle before the next page is
                    // requested.
                    waitResult();
                }

                // An empty list skips this loop entirely, so the division by followersList.size()
                // below never sees zero.
                for (int i = 0; i < followersList.size(); i++) {
                    if (AntiSpamVK.isStop)
                        break;
                    // Adding fills the second half of the bar: with 200 followers, i = 100 gives
                    // 100*50/200 + 50 = 75.
                    AntiSpamVK.followersProgress = (i * 50) / followersList.size() + 50;
                    VKParameters parameters = VKParameters.from("user_id", followersList.get(i));
                    VKRequest addRequest = VKApi.friends().add(parameters);
                    addRequest.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // An error on one user only shows a toast; the loop still goes on to
                            // the next ID.
                            queue.add(1);
                        }

                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "добавление подписчиков", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Resets the bar, marks the job finished and turns ads back on. These lines also
                // run when a loop broke on isStop.
                AntiSpamVK.followersProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        addFollowersThread.start();

    }

    /**
     * Starts a thread that fetches the friend list with one friends.get call and then sends
     * friends.delete for every ID returned. friendProgress climbs from 0 toward 100.
     */
    public static void deleteFriends() {
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        friendsList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>(1);
        deleteFriendsThread = new Thread() {
            // Waits for the listener's token on this method's own queue, then pauses at least 334
            // ms, the same way as addFollowers.
            private void waitResult() {
                boolean doneFlag = false;
                while (!doneFlag) {
                    try {
                        queue.take();
                        doneFlag = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long current = System.nanoTime();
                while ((System.nanoTime() - current) / 1000000 < 334L) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - (System.nanoTime() - current) / 1000000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void run() {
                AntiSpamVK.isDone = false;
                // Runs once. The gathering is a single request with no count or offset, so only
                // the IDs in that one reply are deleted.
                for (int i = 0; i < 1; i = i + 1) {
                    VKRequest request = VKApi.friends().get(VKParameters.from("fields", "name"));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            JSONObject jsonObject;
                            try {
                                jsonObject = response.json.getJSONObject("response");
                                // Items are read as objects, and the ID is taken from their id key
                                // rather than cast from the item itself.
                                JSONArray jsonArray = jsonObject.getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    friendsList.add(jsonObject.getInt("id"));
                                    System.out.println(friendsList.size());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "сбор информации", Toast.LENGTH_SHORT).show();
                            // Added on success and on error alike, so the worker never stays
                            // blocked after the fetch.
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

                for (int i = 0; i < friendsList.size(); i++) {
                    if (AntiSpamVK.isStop)
                        break;
                    // With 40 friends, i = 10 gives 10*100/40 = 25. The bar never reaches 100
                    // before the reset below.
                    AntiSpamVK.friendProgress = (i * 100) / friendsList.size();
                    VKParameters parameters = VKParameters.from("user_id", friendsList.get(i));
                    VKRequest deleteRequest = VKApi.friends().delete(parameters);
                    deleteRequest.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "удаление друзей", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // A failed delete only shows a toast, and the next friend is still
                            // tried.
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Clears the bar and signals completion, whether the loop finished or broke on
                // isStop.
                AntiSpamVK.friendProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        deleteFriendsThread.start();
    }

    /**
     * Starts a thread that lists friends last seen more than 28 days ago or whose data contains
     * "deactivated", then sends friends.delete for each. oldProgress climbs from 0 toward 100.
     */
    public static void deleteOldFriend() {
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        friendsOldList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>(1);
        deleteOldFriendThread = new Thread() {
            private void waitResult() {
                boolean doneFlag = false;
                while (!doneFlag) {
                    try {
                        queue.take();
                        doneFlag = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long current = System.nanoTime();
                while ((System.nanoTime() - current) / 1000000 < 334L) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - (System.nanoTime() - current) / 1000000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void run() {
                AntiSpamVK.isDone = false;
                for (int i = 0; i < 1; i = i + 1) {
                    // last_seen is requested so each item carries the time of the friend's last
                    // visit.
                    VKRequest request = VKApi.friends().get(VKParameters.from("fields", "last_seen"));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Date date = new Date();
                            // Unix time in whole seconds, to match the seconds stored in
                            // last_seen.time.
                            long currentTime = date.getTime() / 1000;
                            JSONObject jsonObject;
                            try {
                                jsonObject = response.json.getJSONObject("response");
                                JSONArray jsonArray = jsonObject.getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    // 2419200 seconds = 28 days without a visit
                                    if (jsonObject.toString().contains("last_seen") && (currentTime - jsonObject.getJSONObject("last_seen").getInt("time")) > 2419200) {
                                        // Example: a friend last seen 30 days ago gives 2592000 >
                                        // 2419200 and is listed; one seen 27 days ago gives
                                        // 2332800 and is not.
                                        friendsOldList.add(jsonObject.getInt("id"));
                                    }
                                    // Both tests look at the object's JSON text and run
                                    // independently, so an item that passes both is listed twice.
                                    if (jsonObject.toString().contains("deactivated")) {
                                        friendsOldList.add(jsonObject.getInt("id"));
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON error ends the scan of the remaining items, but the IDs
                                // listed so far are kept and the delete phase still runs.
                                e.printStackTrace();
                            }
                            Toast.makeText(VKUIHelper.getApplicationContext(), "сбор информации", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }
                    });
                    waitResult();
                }

                for (int i = 0; i < friendsOldList.size(); i++) {
                    if (AntiSpamVK.isStop)
                        break;
                    // The bar counts only the chosen friends: with 8 listed, i = 6 gives 6*100/8 =
                    // 75.
                    AntiSpamVK.oldProgress = (i * 100) / friendsOldList.size();
                    VKParameters parameters = VKParameters.from("user_id", friendsOldList.get(i));
                    VKRequest deleteRequest = VKApi.friends().delete(parameters);
                    deleteRequest.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "удаление давно не заходивших друзей", Toast.LENGTH_SHORT).show();
                            queue.add(1);
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Toast.makeText(VKUIHelper.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            // An error on one friend only shows a toast; the loop goes on with the
                            // next ID.
                            queue.add(1);
                        }
                    });
                    waitResult();
                }
                // Clears the bar, then sets isDone and adsShow, the same closing order as the
                // other jobs.
                AntiSpamVK.oldProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        deleteOldFriendThread.start();
    }

    /**
     * Starts a thread that fetches up to 1000 outgoing friend requests in one call and sends
     * friends.delete for each requested user ID. requestDeleteProgress climbs from 0 toward 100.
     */
    public static void deleteRequests() {
        AntiSpamVK.isStop = false;
        AntiSpamVK.adsShow = false;
        requestList = new ArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(1);
        requestThread = new Thread() {
            private void waitResult() {
                boolean doneFlag = false;
                while (!doneFlag) {
                    try {
                        queue.take();
                        doneFlag = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long current = System.nanoTime();
                while ((System.nanoTime() - current) / 1000000 < 334L) {
                    try {
                        sleep(Math.max(AntiSpamVK.scanTime, 334) - (System.nanoTime() - current) / 1000000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void run() {
                // Writes a marker to standard output when the worker starts.
                System.out.println("run");
                AntiSpamVK.isDone = false;
                for (int i = 0; i < 1; i = i + 1) {
                    // out = 1 asks for requests the user sent rather than received; count caps the
                    // single fetch at 1000.
                    VKParameters parameters = VKParameters.from("count", 1000, "out", 1);
                    VKRequest request = VKApi.friends().getRequests(parameters);
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Подготовка к удалению", Toast.LENGTH_SHORT).show();
                            try {
                                JSONObject jsonObject = response.json.getJSONObject("response");
                                JSONArray jsonArray = jsonObject.getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Items are cast straight to Integer, so they must be bare
                                    // user IDs.
                                    requestList.add((Integer) jsonArray.get(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Added after parsing, even when parsing failed, so the delete phase
                            // always starts.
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

                for (int i = 0; i < requestList.size(); i++) {
                    if (AntiSpamVK.isStop)
                        break;
                    // With 3 requests the bar shows 0, 33 and 66, then is reset to 0.
                    AntiSpamVK.requestDeleteProgress = (i * 100) / requestList.size();
                    VKParameters parameters = VKParameters.from("user_id", requestList.get(i));
                    VKRequest deleteRequest = VKApi.friends().delete(parameters);
                    deleteRequest.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            Toast.makeText(VKUIHelper.getApplicationContext(), "Удаление заявок", Toast.LENGTH_SHORT).show();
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
                // Clears the bar and signals completion, whether the loop finished or broke on
                // isStop.
                AntiSpamVK.requestDeleteProgress = 0;
                AntiSpamVK.isDone = true;
                AntiSpamVK.adsShow = true;
            }
        };
        requestThread.start();
    }

}
