/*
 * Stand-in for the game's native library (C++), which is not here. The Shadow* classes beside
 * this one answer the app's native methods under Robolectric; every call is recorded here with
 * its arguments and thread, and printed, so that runs and tests can read what the game was told.
 * Runs and tests play the game's side by calling the app's Java statics directly.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeGame
{
    public static final class Call
    {
        public final String name;
        public final Object[] args;
        public final Thread thread = Thread.currentThread();

        Call(String name, Object[] args)
        {
            this.name = name;
            this.args = args;
        }

        public Object arg(int index)
        {
            return args[index];
        }
    }

    /** A request as the game builds it behind a native pointer, and what it was answered. */
    public static final class Request
    {
        public final String url, method;
        public final Map<String, String> headers;
        public final byte[] body;
        public int status;
        public Map<String, List<String>> responseHeaders;
        public final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /** Set when the game cancels the download: it then refuses the body it is handed. */
        public volatile boolean cancelled;

        Request(String url, String method, Map<String, String> headers, byte[] body)
        {
            this.url = url;
            this.method = method;
            this.headers = headers;
            this.body = body;
        }
    }

    private static final List<Call> sCalls = new CopyOnWriteArrayList<Call>();
    private static final Map<Long, Request> sRequests = new ConcurrentHashMap<Long, Request>();

    public static void record(String name, Object... args)
    {
        sCalls.add(new Call(name, args));
        System.out.println("[native game] " + name + Arrays.deepToString(args));
    }

    public static List<Call> calls(String name)
    {
        List<Call> found = new ArrayList<Call>();
        for (Call call : sCalls)
        {
            if (call.name.equals(name)) found.add(call);
        }
        return found;
    }

    public static List<Call> calls()
    {
        return new ArrayList<Call>(sCalls);
    }

    public static void clear()
    {
        sCalls.clear();
        sRequests.clear();
    }

    /** The game makes a request and keeps it under a native pointer, as HTTPManager.queueRequest expects. */
    public static Request registerRequest(long pointer, String url, String method, Map<String, String> headers, byte[] body)
    {
        Request request = new Request(url, method, headers, body);
        sRequests.put(pointer, request);
        return request;
    }

    static Request request(long pointer)
    {
        return sRequests.get(pointer);
    }

    static Request forget(long pointer)
    {
        return sRequests.remove(pointer);
    }
}
