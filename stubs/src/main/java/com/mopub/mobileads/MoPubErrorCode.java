/* Stand-in for the MoPub SDK's MoPubErrorCode: the codes the app's adaptor and custom events use. */
package com.mopub.mobileads;

public enum MoPubErrorCode
{
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE,
    NO_FILL
}
