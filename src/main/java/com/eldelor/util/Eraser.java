package com.eldelor.util;

/**
 * Keeps overwriting what is typed at a prompt with a mask character until halt is called.
 */
public class Eraser extends Thread
{
    private volatile boolean m_bRunning = true;

    public void run()
    {
        while(m_bRunning)
        {
            System.out.print("\b*");
            try
            {
                Thread.sleep(1);
            }
            catch(InterruptedException e) {}
        }
    }

    /**
     * Ends the loop and returns once the thread has stopped.
     */
    public void halt()
    {
        m_bRunning = false;
        try
        {
            join();
        }
        catch(InterruptedException e) {}
    }
}
