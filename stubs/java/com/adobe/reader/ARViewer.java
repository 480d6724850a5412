package com.adobe.reader;

import android.content.Context;

import fr.evtara.journal.pdf.TetraPdfLibrary;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the viewer of a native PDF renderer that is not available. It owns the worker
 * thread that the page views open documents and draw pages on, one task at a time, in the order
 * they were posted. It keeps no cache.
 */
public class ARViewer
{
    private final Executor _workerThread = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread thread = new Thread(r, "PdfWorkerThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ARViewer(Context context, TetraPdfLibrary library)
    {
    }

    public void postToWorkerThread(Runnable r)
    {
        _workerThread.execute(r);
    }

    /**
     * Nothing is cached.
     */
    public void trimCache(ARDocViewManager docViewManager)
    {
    }
}
