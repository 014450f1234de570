package com.almerel.almerel.antispamvk;

import android.app.Application;

import com.vk.sdk.VKSdk;

/**
 * Initializes the VK SDK, which accepts that only from Application.onCreate. The jobs' toasts use
 * the context that it keeps (VKUIHelper.getApplicationContext).
 */
public class AntiSpamVKApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
    }
}
