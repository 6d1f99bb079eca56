package com.calvotor.sonicjumpfever.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Wraps a native request pointer. Every stage hands control to the main thread so the native
 * object is only touched there.
 */
public class HTTPRequest
{
	private long m_request;

	// Filled in by native code
	private String 			m_url;
	private Map<String, String> m_headers;
	private String m_postMethod;
	private byte[] m_postData;

	/**
	 * @param request A pointer to a native HTTPRequest
	 */
	public HTTPRequest(long request)
	{
		m_request = request;
	}
	
	/**
	 * prepareRequestNative fills m_url, m_headers, m_postMethod and m_postData, which run() reads
	 * afterwards.
	 */
	boolean prepareRequest(HTTPManager executor)
	{	
		// Check we are still running
		if(executor.beginCallback() == false)
			return false;
		
		// Main thread - Operations on the native object should really only be performed with the synchronisation technique
		boolean result = prepareRequestNative(m_request);
		
		executor.endCallback();
		
		return result;
	}
	
	boolean requestSent(HTTPManager executor)
	{
		// Check we are still running
		if(executor.beginCallback() == false)
			return false;
		
		// Main thread
		requestSentNative(m_request);
		
		executor.endCallback();
		
		return true;
	}
	
	boolean responseReceived(final HTTPManager executor, final int status, final Map<String, List<String>> headers, final int contentLength)
	{
		// Check we are still running
		if(executor.beginCallback() == false)
			return false;
		
		// Main thread
		boolean result = responseReceivedNative(m_request, status, headers, contentLength);
		
		executor.endCallback();
		
		return result;
	}
	
	boolean dataReceived(final HTTPManager executor, final byte[] data, final int dataLen)
	{
		// Check we are still running
		if(executor.beginCallback() == false)
			return false;
		
		// Main thread
		boolean result = dataReceivedNative(m_request, data, dataLen);
		
		executor.endCallback();
		
		return result;
	}
	
	void requestCompleted(HTTPManager executor)
	{
		// Check we are still running
		if(executor.beginCallback() == false)
			return;
		
		// Main thread
		requestCompletedNative(m_request);
		
		executor.endCallback();
	}
	
	void requestFailed(HTTPManager executor)
	{
		// Check we are still running
		if(executor.beginCallback() == false)
			return;
		
		// Main thread
		requestFailedNative(m_request);
		
		executor.endCallback();
	}
	
	void releaseRequest()
	{
		// The release itself is done in native code
		releaseRequestNative(m_request);
		
		// Zeroed so the released native pointer is never passed again.
		m_request = 0;
	}

	// Networking thread
	public void run(HTTPManager executor)
	{
		HttpURLConnection connection = null;
		
		try
		{
			// Prepare the request
			if(prepareRequest(executor) == false)
				return;
			
			// Worker thread - fill our local variables
			URL url = new URL(m_url);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(m_postMethod);
			connection.setInstanceFollowRedirects(true);

			// Connect and read each time out after 15 s, and a timeout ends in requestFailed.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			
			connection.setDoInput(true);
			
			// Headers
			if(m_headers != null)
			{
				for (Map.Entry<String, String> entry : m_headers.entrySet())
				{
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// Post data
			if(m_postData != null)
			{
				// Must be set before getOutputStream. The body is written before native code is
				// told the request was sent.
				connection.setDoOutput(true);
				
				OutputStream output = connection.getOutputStream();
				output.write(m_postData);
			}
			
			// We've got our local config
			if(requestSent(executor) == false)
				throw new Exception();

			// Process status 
			int responseCode = connection.getResponseCode();
			// -1 when the server gives no length.
			int contentLength = connection.getContentLength();
			
			if(responseReceived(executor, responseCode, connection.getHeaderFields(), contentLength) == false)
				throw new Exception();
			
			InputStream input = null;
			
			// HttpURLConnection throws here for error statuses. Such responses complete with no
			// body data instead of failing.
			try
			{
				input = connection.getInputStream();
			}
			catch(IOException ioe)
			{
				input = null;
			}
			
			if(input != null)
			{
				final int bufferLen = 16384;
				byte[] buffer = new byte[bufferLen];
				int bytesRead;
				
				while ((bytesRead = input.read(buffer)) != -1) 
				{
					// The buffer is reused for the next read, so native code must copy the first
					// bytesRead bytes within the callback.
					if(bytesRead > 0)
					{
						if(dataReceived(executor, buffer, bytesRead) == false)
							throw new Exception();
					}
				}
			}
			
			// Complete
			requestCompleted(executor);
		}
		catch(Exception e)
		{
			requestFailed(executor);
			
			e.printStackTrace();
		}
		finally
		{
			if(connection != null)
				connection.disconnect();
		}
	}

	private native boolean prepareRequestNative(long request);
	private native void requestSentNative(long request);
	private native boolean responseReceivedNative(long request, int status, Map<String, List<String>> headers, int contentLength);
	private native boolean dataReceivedNative(long request, byte[] data, int dataLen);
	private native void requestCompletedNative(long request);
	private native void requestFailedNative(long request);
	private native boolean releaseRequestNative(long request);
}
