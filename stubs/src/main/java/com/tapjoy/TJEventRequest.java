/* Stand-in for the Tapjoy SDK's TJEventRequest: only a type here; nothing uses its members. */
package com.tapjoy;

public class TJEventRequest
{
}
