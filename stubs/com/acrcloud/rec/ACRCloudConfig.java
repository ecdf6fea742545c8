// Stand-in for the ACRCloud SDK's recognizer configuration (the vendor SDK is not served). The
// project only hands it on, so it carries nothing.
package com.acrcloud.rec;

public class ACRCloudConfig {
}
