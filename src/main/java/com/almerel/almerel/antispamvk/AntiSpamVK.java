/*
 * Each control starts one cleanup job with a static call. The screen then polls the progress field
 * that belongs to that control, on the main thread, until isDone turns true. When the SDK holds no
 * token, sign-in is requested at creation and its answer returns through onActivityResult. Both
 * that path and the already-signed-in path then request the account's id. Screen and jobs share
 * only static state (the flags, scanTime, the progress ints, and the inputs of Group and Photo),
 * so the values outlast the activity and a new screen sees what the last job left.
 */
package com.almerel.almerel.antispamvk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.almerel.almerel.antispamvk.methods.Dialogs;
import com.almerel.almerel.antispamvk.methods.Docs;
import com.almerel.almerel.antispamvk.methods.Fave;
import com.almerel.almerel.antispamvk.methods.Friend;
import com.almerel.almerel.antispamvk.methods.Group;
import com.almerel.almerel.antispamvk.methods.Music;
import com.almerel.almerel.antispamvk.methods.Photo;
import com.almerel.almerel.antispamvk.methods.User;
import com.almerel.almerel.antispamvk.methods.Video;
import com.almerel.almerel.antispamvk.methods.Wall;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/**
 * The start screen: signs in through VK (the SDK is initialized by AntiSpamVKApp) and starts one job in methods/ per control. The jobs run
 * on their own threads and report through the static flags and progress fields below.
 */
public class AntiSpamVK extends Activity {

    /** Set by the stop control; every job checks it between requests. */
    public static volatile boolean isStop;
    /** False while a job runs; each job sets it back to true when its thread ends. */
    public static volatile boolean isDone = true;
    /** Written by the jobs: false while a job runs. */
    public static volatile boolean adsShow = true;
    /** The pause in ms between two requests (8 or 10 times it for faves); never under 334. */
    public static long scanTime = 334;

    /**
     * One value per job, chosen by progress() through the control id in running. The bar takes
     * each value as it is.
     */
    public static int dialogProgress, docsProgress, favePhotoProgress, faveVideoProgress, favePostProgress,
            followersProgress, friendProgress, oldProgress, requestDeleteProgress, dogsProgress, allDogsProgress,
            allUserProgress, unBanProgress, groupPhotoProgress, groupVideoProgress, groupWallProgress,
            groupLeaveProgress, groupMusicProgress, musicProgress, savedPhotoProgress, wallPhotoProgress,
            profilePhotoProgress, photoProgress, videoProgress, postProgress;

    /**
     * A Handler made with no looper is bound to the thread that builds the activity, the main
     * thread, so showProgress can touch the bar safely.
     */
    private final Handler handler = new Handler();
    private ProgressBar progressBar;
    private EditText publicInput;
    /** The id of the control whose job runs, or 0. */
    private int running;

    /**
     * Reposts itself every 200 ms while a job runs. Once isDone is true it sets the bar to 0 and
     * stops rescheduling, so a finished job leaves an empty bar rather than its last value.
     */
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(isDone ? 0 : progress());
            if (!isDone) {
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antispamvk);
        progressBar = findViewById(R.id.progress);
        publicInput = findViewById(R.id.publicInput);
        // With no stored token, the SDK starts its sign-in activity for a result with these
        // scopes. With a token, the id is fetched at once, so both paths end in User.getUserID.
        if (!VKSdk.isLoggedIn()) {
            VKSdk.login(this, VKScope.FRIENDS, VKScope.MESSAGES, VKScope.DOCS, VKScope.PHOTOS, VKScope.VIDEO,
                    VKScope.AUDIO, VKScope.WALL, VKScope.GROUPS, VKScope.OFFLINE);
        } else {
            User.getUserID();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's onActivityResult returns false for results that are not its sign-in, and only
        // those reach the base class.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                User.getUserID();
            }

            @Override
            public void onError(VKError error) {
                // A failed or cancelled sign-in only shows the error. No id is fetched, and the
                // screen stays up.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The community control: resolves the typed address into Group.publicID. */
    public void onFindCommunity(View view) {
        // The typed text reaches the lookup only through Group's static field, so it must be
        // written before getShortName runs.
        Group.publicInput = publicInput.getText().toString();
        Group.getShortName();
    }

    /** Every job control, and the stop control. */
    public void onJob(View view) {
        int id = view.getId();
        // Stop only raises isStop and returns. running and the poll stay as they are until the job
        // ends and sets isDone.
        if (id == R.id.stop) {
            isStop = true;
            return;
        }
        // Cleared here too, so that the screen sees the job running before its thread does.
        isDone = false;
        // Set before the job and the poll start, so the first poll already reads this job's field.
        running = id;
        switch (id) {
            case R.id.addFollowers: Friend.addFollowers(); break;
            case R.id.deleteFriends: Friend.deleteFriends(); break;
            case R.id.deleteOldFriend: Friend.deleteOldFriend(); break;
            case R.id.deleteRequests: Friend.deleteRequests(); break;
            case R.id.deleteDialog: Dialogs.deleteDialog(); break;
            case R.id.deleteDocs: Docs.deleteDocs(); break;
            case R.id.removePhotoLike: Fave.removePhotoLike(); break;
            case R.id.removeVideoLike: Fave.removeVideoLike(); break;
            case R.id.removePostLike: Fave.removePostLike(); break;
            case R.id.deleteMusic: Music.deleteMusic(); break;
            // The three album controls share one job, and Photo.album picks the album. It must be
            // set before the call; for example, deleteWallPhoto sets "wall".
            case R.id.deleteSavedPhoto: Photo.album = "saved"; Photo.deleteSavedPhoto(); break;
            case R.id.deleteWallPhoto: Photo.album = "wall"; Photo.deleteSavedPhoto(); break;
            case R.id.deleteProfilePhoto: Photo.album = "profile"; Photo.deleteSavedPhoto(); break;
            case R.id.deleteAllPhoto: Photo.deleteAllPhoto(); break;
            case R.id.deleteVideo: Video.deleteVideo(); break;
            case R.id.PostsDelete: Wall.PostsDelete(); break;
            case R.id.removeCommunity: Group.removeCommunity(); break;
            case R.id.removeDogs: Group.removeDogs(); break;
            case R.id.removeAllDogs: Group.removeAllDogs(); break;
            case R.id.removeAll: Group.removeAll(); break;
            case R.id.unBanUsers: Group.unBanUsers(); break;
            case R.id.removeSystemPhotos: Group.removeSystemPhotos(); break;
            case R.id.removeVideos: Group.removeVideos(); break;
            case R.id.removeWall: Group.removeWall(); break;
            case R.id.removeAudios: Group.removeAudios(); break;
        }
        // Dropping a pending poll first keeps a single poll loop when a job is started while an
        // earlier one is still being polled.
        handler.removeCallbacks(showProgress);
        handler.post(showProgress);
    }

    /** The progress field of the running job. */
    private int progress() {
        // When running is 0 because nothing has started, it falls to default and gives 0. The stop
        // id never reaches running, because onJob returns before setting it.
        switch (running) {
            case R.id.addFollowers: return followersProgress;
            case R.id.deleteFriends: return friendProgress;
            case R.id.deleteOldFriend: return oldProgress;
            case R.id.deleteRequests: return requestDeleteProgress;
            case R.id.deleteDialog: return dialogProgress;
            case R.id.deleteDocs: return docsProgress;
            case R.id.removePhotoLike: return favePhotoProgress;
            case R.id.removeVideoLike: return faveVideoProgress;
            case R.id.removePostLike: return favePostProgress;
            case R.id.deleteMusic: return musicProgress;
            case R.id.deleteSavedPhoto: return savedPhotoProgress;
            case R.id.deleteWallPhoto: return wallPhotoProgress;
            case R.id.deleteProfilePhoto: return profilePhotoProgress;
            case R.id.deleteAllPhoto: return photoProgress;
            case R.id.deleteVideo: return videoProgress;
            case R.id.PostsDelete: return postProgress;
            case R.id.removeCommunity: return groupLeaveProgress;
            case R.id.removeDogs: return dogsProgress;
            case R.id.removeAllDogs: return allDogsProgress;
            case R.id.removeAll: return allUserProgress;
            case R.id.unBanUsers: return unBanProgress;
            case R.id.removeSystemPhotos: return groupPhotoProgress;
            case R.id.removeVideos: return groupVideoProgress;
            case R.id.removeWall: return groupWallProgress;
            case R.id.removeAudios: return groupMusicProgress;
            default: return 0;
        }
    }
}
