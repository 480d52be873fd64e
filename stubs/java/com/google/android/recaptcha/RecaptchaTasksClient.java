// Stand-in for reCAPTCHA Enterprise: every check passes with a fresh token; nothing is sent anywhere.
package com.google.android.recaptcha;

import com.google.android.gms.tasks.Task;

public interface RecaptchaTasksClient {
    Task<String> executeTask(RecaptchaAction action);

    Task<String> executeTask(RecaptchaAction action, long timeout);
}
