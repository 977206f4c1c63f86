package com.evvivan.framework.communication;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.RUCApplication;

/**
 * The queue contents live in static lists inside RequestQueue and PersistentRequestQueue, so this
 * thread and CommunicationService see the same requests.
 */
public class CommunicationThread extends Thread {

    private static CommunicationThread instance = null;

    private static PersistentRequestQueue persistentQueue = null;

    private static RequestQueue requestQueue = null;

    private static String baseUrl = null;

    private static boolean running = false;

    /**
     * Decides whether getInstance starts the thread, and whether the thread stops itself once both
     * queues are empty.
     */
    private static boolean retryEnabled = true;

    private CommunicationThread() {

        if (baseUrl == null) {
            baseUrl = ServerSettings.get("BASE_URL", "https://api.example/ws/");
        }


    }

    public static synchronized CommunicationThread getInstance() {
        if (instance == null) {
            /*
            Create a new instance
             */
            instance = new CommunicationThread();
            // With retry off, getInstance does not start the thread, and enqueue finds null queues
            // until startThread has run.
            if (retryEnabled) {

                instance.startThread();
            }
        }

        return instance;
    }

    /**
     * This wakes the thread by interrupt, not notify. If the thread is not waiting yet, the
     * interrupt flag stays set and the next wait returns at once, so no wake-up is lost.
     */
    private void wakeUp() {
        CommunicationThread current = instance;
        if (current == null) {
            return;
        }
        synchronized (current) {
            interrupt();
        }
    }

    /**
     * Enqueue any {@link CommRequestTask} instance, the object may be in-memory or persistent.
     * This method takes an object of {@link CommRequestTask}, which is added into an in-memory
     * queue or a persistent queue based on the instance type.
     * <p>Only persistent types of request objects can be added to the persistent queue</p>
     *
     * @param obj Instance of {@link CommRequestTask}
     */
    public void enqueue(CommRequestTask obj) {
        /*
		If we have a persistent store instance
		 */
        if (obj instanceof PersistentRequest) {
			/*
			Add object to persistent store and notify thread that there is a message
			 */
            persistentQueue.add((PersistentRequest) obj);
        } else {
			/*
			Add object to the in-memory store and notify thread that there is a message
			 */
            requestQueue.add(obj);
        }

		/*
		Let the service take a look at this immediately
		 */
        wakeUp();

        // A thread that stopped itself on empty queues before this add is replaced here.
        synchronized (CommunicationThread.class) {
            if (!running) {
                getInstance();
            }
        }
    }

    public synchronized void startThread() {
        if (running) {
			/*
			Service is already running, lets return.
			 */
            return;
        }

		/*
        Initialize variables
		 */
        running = true;
        persistentQueue = new PersistentRequestQueue();
        requestQueue = new RequestQueue();

		/*
        Start the thread
		 */
        this.start();
    }

    /**
     * Stops the service and cleans up the variables, this method must be called when you no more need to use this
     * service.
     */
    public synchronized void stopThread() {
        if (!running) {
			/*
			Service is not running lets return.
			 */
            return;
        }

		/*
        Interrupt the thread to instruct it to stop.
		 */
        running = false;

		/*
        If thread is sleeping, it must be woken up
		 */
        wakeUp();

        // The instance is cleared only with retry on, so that getInstance can build and start a
        // fresh thread later.
        if (retryEnabled) {
			/*
			Finally clean references for the fresh start
			 */
            instance = null;
        }
    }

    /*
	(non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
    @Override
    public void run() {
		/*
        With retry enabled, the first pass waits once before the thread
        stops on empty queues
		 */
        boolean waitBeforeRetry = true;

        // waitBeforeRetry starts true: with retry on, the first pass waits up to 10 s once, and
        // later passes stop the thread when both queues are empty.
        while (running) {
            try {


                // Offline, persistent requests stay queued and only a -101 error is reported.
                if (!persistentQueue.isEmpty()) {
                    if (NetworkUtils.isConnected()) {
                        persistentQueue.processAll();
                    } else {

                        handleError(new CommunicationException(-101, ""));
                    }
                }
                if (!requestQueue.isEmpty()) {
                    // dispatchRequests rethrows only -101; other failures are reported per request
                    // and dispatch continues.
                    dispatchRequests();
                }

                if (retryEnabled) {

                    if (waitBeforeRetry) {
                        waitBeforeRetry = false;
                        try {
                            // wait() needs the monitor of this; instance refers to this same
                            // object while this thread is the current one.
                            synchronized (instance) {
                                wait(10000);
                            }
                        } catch (InterruptedException e) {
                            // ignored
                        }
                    } else {
                        // Checked under the same lock as the restart in enqueue.
                        synchronized (CommunicationThread.class) {
                            if (persistentQueue.isEmpty() && requestQueue.isEmpty()) {
                                // stopThread clears running, so the thread ends here.
                                stopThread();
                                return;
                            }
                        }
                    }

                } else {
                    try {
                        synchronized (instance) {
                            // With retry off, the thread sleeps until an enqueue or stopThread
                            // interrupts it.
                            wait();
                        }
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    public void handleError(Exception error) {
		/*
		Checking if this is a communication exception
		 */
        if (error instanceof CommunicationException) {
			/*
			Cast to CommunicationException
			 */
            CommunicationException ce = (CommunicationException) error;

            if (ce.errorCode == -101) {

                ActivityUiManager.getInstance().showMessage(CommunicationService.config.getNoNetworkMessage(), 1);
            }
        }


        error.printStackTrace();
    }

    public void dispatchRequests() throws CommunicationException {
        while (!requestQueue.isEmpty()) {
            // The request leaves the queue before it is sent, so a failed request is not retried.
            CommRequestTask req = requestQueue.poll();
            try {
                if (NetworkUtils.isConnected()) {

                    req.prepare();

                    req.send();

                    req.finish();

                    // Success is delivered as a local broadcast, not through req.handler; the
                    // Message is carried as the RESULT_BOX extra.
                    Message msg = new Message();
                    msg.what = ResponseHandler.SUCCESS;
                    msg.arg1 = req.arg1;
                    msg.arg2 = req.arg2;
                    msg.obj = req.obj;

                    Intent intent = new Intent(CommRequestTask.requestAction);

                    intent.putExtra("RESULT_CODE", "SUCCESS");
                    intent.putExtra("RESULT_BOX", msg);

                    LocalBroadcastManager.getInstance(RUCApplication.getAppContext()).sendBroadcast(intent);

                } else {

                    // Thrown into the catch below, so this request gets a FAIL broadcast before
                    // the -101 stops dispatch; the remaining requests stay queued.
                    throw new CommunicationException(-101, "Please try again..");
                }
            } catch (CommunicationException e) {
                req.handleException(e);
				/*
				Post error message back to the UI thread
				 */
                Message msg = new Message();
                msg.what = ResponseHandler.FAIL;
                // The FAIL message carries only the exception; it does not copy the request's
                // arg1, arg2 or obj.
                msg.obj = e;

                Intent intent = new Intent(CommRequestTask.requestAction);

                intent.putExtra("RESULT_CODE", "FAIL");
                intent.putExtra("RESULT_BOX", msg);

                LocalBroadcastManager.getInstance(RUCApplication.getAppContext()).sendBroadcast(intent);

                if (e.errorCode == -101) {
                    // Only no-network ends the loop; any other error moves on to the next request.
                    throw e;
                }
            }
        }
    }
}
