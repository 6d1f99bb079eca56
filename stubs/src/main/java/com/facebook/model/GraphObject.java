/* Stand-in for the Facebook SDK 3.x com.facebook.model.GraphObject: an object the Graph API answered. */
package com.facebook.model;

import java.util.Map;

public interface GraphObject
{
    Map<String, Object> asMap();
}
