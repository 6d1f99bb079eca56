package com.calvotor.sonicjumpfever.network;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests one at a time on a single worker thread. Each native callback is handed to the
 * main thread through the callbackPump / beginCallback / endCallback handshake.
 */
public class HTTPManager
{
	//Thread pool
	final Queue<HTTPRequest> m_tasks = new ArrayDeque<HTTPRequest>();
	final ThreadPoolExecutor m_executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
	
	//Syncing
	final Semaphore m_localSync = new Semaphore(0, false);
	final Semaphore m_mainSync = new Semaphore(0, false);
	boolean m_pendingCallback = false;
	
	HTTPRequest m_active;
	
	//Status
	boolean m_paused = true;
	boolean m_quit = false;
	
	HTTPManager()
	{
		
	}
	
	public void queueRequest(long nativeRequest)
	{
		queueRequest(new HTTPRequest(nativeRequest));
	}
	
	/**
	 * Schedules only when idle. Otherwise the running task's scheduleNext picks this request up.
	 */
	private synchronized void queueRequest(HTTPRequest request)
	{
		m_tasks.add(request);
		
		//Schedule 
		if(m_active == null)
			scheduleNext();
	}
	
	private synchronized void scheduleNext()
	{
		final HTTPManager manager = this;
		
		if(m_quit)
			return;
		
		// m_active is cleared so resume() knows to restart. A task already running still finishes.
		if(m_paused)
		{
			m_active = null;
			return;
		}
		
		m_active = m_tasks.poll();
		
		if(m_active != null)
		{
			//Execute processing asynchronously
			m_executor.execute(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{	
						m_active.run(manager);
						m_active.releaseRequest();
					}
					finally
					{
						// Runs even if the request threw, so the queue keeps draining.
						scheduleNext();
					}
				}
			});
		}
	}
	
	public synchronized void pause()
	{	
		m_paused = true;
	}
	
	public synchronized void resume()
	{
		m_paused = false;
		
		if(m_active == null)
			scheduleNext();
	}
	
	/**
	 * Releasing both semaphores lets a worker blocked in beginCallback or callbackPump continue.
	 * The worker then sees m_quit and stops. It waits up to 15 s before forcing shutdown.
	 */
	public void quit()
	{
		boolean synching = false;
		
		synchronized(this)
		{
			m_quit = true;
			
			if(m_active != null)
				synching = true; //Check if a task is currently running and we must sync
		}
		
		if(synching)
		{
			m_executor.shutdown();
			
			synchronized(m_localSync)
			{
				m_localSync.release();
			}
			
			synchronized(m_mainSync)
			{
				m_mainSync.release();
			}
			
			try 
			{
				if (!m_executor.awaitTermination(15, TimeUnit.SECONDS))
					m_executor.shutdownNow();
			} 
			catch (InterruptedException e) 
			{
				m_executor.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}
		
		//Release all queued tasks - m_active has already been taken off the queue
		for (Iterator<HTTPRequest> iterator = m_tasks.iterator(); iterator.hasNext();) 
		{
		    HTTPRequest request = iterator.next();
		    
		    request.releaseRequest();
		}		
		
		m_executor.shutdown();
	}
	
	/**
	 * Must be called repeatedly from the main thread. Each call runs at most one pending worker
	 * callback and blocks until endCallback.
	 */
	public void callbackPump()
	{
		//Check we have a pending callback
		synchronized(this)
		{
			if(m_pendingCallback == false)
				return;
		}
		
		//Signal the worker that our sync object is ready
		m_localSync.release();
		
		//Wait for the worker
		try 
		{
			//Main sync object will be signaled by the worker's endCallback
			m_mainSync.acquire();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocks the worker until the main thread pumps. Returns false when quitting, and in that case
	 * the caller must not call endCallback.
	 */
	public boolean beginCallback()
	{
		//Check if we are quitting
		synchronized(this) 
		{
			if(m_quit)
				return false;
			
			m_pendingCallback = true;
		}
		
		//Wait for Main thread to signal us
		try 
		{
			//Local sync object will be signaled by subsequent HTTPManager callback pump
			m_localSync.acquire();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		//Check we are still running
		synchronized(this) 
		{
			m_pendingCallback = false;
			return (m_quit == false);
		}
	}

	public void endCallback()
	{
		m_mainSync.release();
	}
}
