/*
 * Counts seconds on its own thread, sleeping one second per step until requestStop sets the
 * volatile flag, which is checked before each sleep.
 */
package unnamed;

public class SecondsTimer extends Thread
{
	private long elapsedSeconds = 0;
	private volatile boolean stopped = false;

	public void run ()
	{
		while (!stopped)
		{
			try
			{
				Thread.sleep (1000);
				this.elapsedSeconds++;
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public synchronized void requestStop ()
	{
		this.stopped = true;
	}

}
