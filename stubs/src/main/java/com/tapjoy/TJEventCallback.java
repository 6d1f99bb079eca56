/* Stand-in for the Tapjoy SDK's TJEventCallback: what a TJEvent reports to. */
package com.tapjoy;

public interface TJEventCallback
{
    void sendEventCompleted(TJEvent event, boolean contentAvailable);
    void sendEventFail(TJEvent event, TJError error);
    void contentDidShow(TJEvent event);
    void contentDidDisappear(TJEvent event);
    void didRequestAction(TJEvent event, TJEventRequest request);
}
