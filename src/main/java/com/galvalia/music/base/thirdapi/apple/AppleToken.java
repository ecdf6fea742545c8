/*
 * A cached token whose isValid treats it as expired after 95% of expiresIn seconds; for example,
 * 2592000 seconds gives 2462400000 ms, which is 28.5 days.
 */
package com.galvalia.music.base.thirdapi.apple;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class AppleToken implements Serializable {
    public String token;
    public int expiresIn;
    public long createdTimestamp;

    public boolean isValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() - createdTimestamp < expiresIn * 1000L * 0.95;
    }
}
