// Stand-in for reCAPTCHA Enterprise: every check passes with a fresh token; nothing is sent anywhere.
package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Tokens here are the action name plus a random UUID. The real client gets its tokens from
 * reCAPTCHA's service.
 */
public final class Recaptcha {
    private Recaptcha() {
    }

    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey) {
        return Tasks.forResult(new RecaptchaTasksClient() {
            @Override
            public Task<String> executeTask(RecaptchaAction action) {
                return Tasks.forResult(action.getAction() + "-" + UUID.randomUUID());
            }

            @Override
            public Task<String> executeTask(RecaptchaAction action, long timeout) {
                // The timeout is ignored here, while the real client bounds the call by it.
                return executeTask(action);
            }
        });
    }
}
