/* Stand-in for the Facebook SDK 3.x com.facebook.model.GraphUser: a user the Graph API answered. */
package com.facebook.model;

public interface GraphUser extends GraphObject
{
    String getId();

    String getFirstName();
}
