/* Stand-in for the Facebook SDK 3.x com.facebook.HttpMethod (only GET is used). */
package com.facebook;

public enum HttpMethod
{
    GET
}
