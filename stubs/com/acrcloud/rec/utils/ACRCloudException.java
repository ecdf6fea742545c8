// Stand-in for the ACRCloud SDK's checked exception (the vendor SDK is not served).
package com.acrcloud.rec.utils;

public class ACRCloudException extends Exception {
    public ACRCloudException(String message) {
        super(message);
    }

    public ACRCloudException(String message, Throwable cause) {
        super(message, cause);
    }
}
