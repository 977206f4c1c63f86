package com.evvivan.framework.communication;

import com.evvivan.framework.utils.Logger;
import com.evvivan.framework.utils.StringUtils;

/**
 * {@link CommunicationService} class is the main class to queue and process any data that we need to send over the wire.
 * {@link CommunicationService} is implemented as a singleton class, and works as a producer-consumer model. The
 * producers are supposed to send {@link CommRequestTask} objects in order make any HTTP request.
 * <p>
 * {@link CommRequestTask} objects are of two types;
 * <ul>
 * <li><i>Persistent Objects:</i> which can be queued up for an indefinite length of time, so they are persisted
 * before they are actually sent over the wire.</li>
 * <li><i>Non-Persistent Objects:</i> which are kept in an in-memory queue only.</li>
 * </ul>
 *
 * <p> This class needs to be initialized before we can actually use the object. Following code snippet explains the
 * sequence to connect with the remote services.</p>
 *
 * <code>
 *      // create communication configuration
 *      final CommunicationConfig config;
 *
 *      CommunicationService.setup(config);
 *
 *      // initialize us service
 *      CommunicationService.getInstance().startService();
 *
 * </code>
 */
public final class CommunicationService extends Thread {
	// ============================================================
	// CONSTANTS
	// ============================================================
	/**
	 * Tag for logcat purposes
	 */
	private static final String TAG = "CommunicationService";

	// ============================================================
	// VARIABLES
	// ============================================================
	/**
	 * Core communication value object that is the only requirement for this class
	 */
	static CommunicationConfig config;

	/**
	 * The singleton instance implementation
	 */
	private static CommunicationService instance = null;

	/**
	 * State maintaining variable
	 */
	private static boolean running = false;

	/**
	 * Persistent Request Store
	 */
	private static PersistentRequestQueue persistentQueue = null;

	/**
	 * In memory request Store
	 */
	private static RequestQueue requestQueue = null;

	/**
	 * URL of the server/proxy server to send the request to
	 */
	static String baseUrl = null;

	/**
	 * Time in millis in Unix formant when request to be sent next.
	 */
	private long retryAt = 0;

	/**
	 * Running count of subsequent errors, since last success. On success, it will reset to zero.
	 */
	private int errorCount = 0;

	/**
	 * Set when this instance is stopped, so its thread ends even if another instance starts.
	 */
	private volatile boolean stopped = false;

	/**
	 * private constructor
	 */
	private CommunicationService() {
		errorCount = 0;

		// baseUrl is static, so a URL set before the first instance is kept; only a blank value
		// falls back to the default.
		if (StringUtils.isBlank(baseUrl)) {
			baseUrl = ServerSettings.get("BASE_URL", "https://api.example/ws/");
		}
	}

	/**
	 * This method must be called before Service start and in the applications onCreate
	 *
	 * @param config Core communication config object
	 */
	public static void setup(CommunicationConfig config) {
		if (config == null) {
			throw new RuntimeException(
					"CommunicationConfig can not be null. Please pass valid CommunicationConfig object.");
		}

		// Stored statically because both queues read CommunicationService.config directly, not
		// through the instance.
		CommunicationService.config = config;
	}

	/**
	 * Returns whether the persistent queue is not empty and its head is ready to be sent.
	 *
	 * @return true if there is persistent data that is ready to be sent, false otherwise.
	 */
	private boolean hasSendableData() {
		// The emptiness check runs first, so isReadyToSend is only asked about a non-empty queue.
		return !persistentQueue.isEmpty() && persistentQueue.isReadyToSend();
	}

	/**
	 * Service should behave differently based on the errors, this method puts service in an idle state before it retries again.
	 */
	private void waitBeforeRetry() {
		try {
			// wait needs the monitor of this; wakeUp calls notifyAll on the same monitor, so an
			// enqueue or stopService cuts the sleep short.
			synchronized (this) {
				// A request enqueued after the loop last looked has already notified: don't wait.
				if (!requestQueue.isEmpty()) {
					return;
				}
				// A retryAt of zero or less means no retry is scheduled, and the plain idle period
				// applies.
				if (retryAt > 0) {
					long waitFor = retryAt - System.currentTimeMillis();

					// If retryAt has already passed, there is no wait at all. Example: retryAt 10
					// s ahead and errorCount 1 gives min(300000, 10000) = 10000 ms.
					if (waitFor > 0) {
						// The wait can end early on notifyAll, so the run loop checks the queues
						// again rather than relying on the full period.
						wait(Math.min(getIdlePeriod(), waitFor));
					}
				} else {
					wait(getIdlePeriod());
				}
			}
		} catch (InterruptedException e) {
			/*NOP*/
		}
	}

	/**
	 * Returns the period for which the service will go into idle state. This value is based on the number of errors observed since the
	 * last success situation.
	 *
	 * @return Return idle time interval in milliseconds
	 */
	private long getIdlePeriod() {
		/*
		Period to be returned
		 */
		long ret;

		/*
		Based on last error count, making delay Increasin as we get error.
		 */
		if (errorCount == 0) {
			// Idle table: 0 errors gives 1 h; 1–2 errors give 5 min; 3–5 give 15 min; 6–9 give 30
			// min; 10 or more give 1 h again.
			ret = 3600 * 1000;
		} else if (errorCount < 3) {
			ret = 300 * 1000;
		} else if (errorCount < 6) {
			ret = 900 * 1000;
		} else if (errorCount < 10) {
			ret = 1800 * 1000;
		} else {
			ret = 3600 * 1000;
		}

		Logger.debug("CommunicationService","Error Count is : " + errorCount + " Idling Period is : " + ret);

		return ret;
	}

	/**
	 * Return the singleton instance of the current class.
	 * This method is synchronized because if it gets called from another thread at the
	 * same time, we might end up creating 2 instances.
	 *
	 * @return singleton instance of the class
	 */
	public synchronized static CommunicationService getInstance() {
		/*
		communication object is a must to initialize service
		 */
		if (config == null) {
			// setup must run first; otherwise the constructor and the queues would have no config
			// to read.
			throw new RuntimeException("Please call setup first.");
		}

		if (instance == null) {
			/*
			Create a new instance
			 */
			instance = new CommunicationService();
		}

		return instance;
	}

	/**
	 * Starts the service
	 */
	public synchronized void startService() {
		Logger.debug(TAG, "startService initiated.");
		// running is static, so a second instance cannot start while another is running.
		if (running) {
			/*
			Service is already running, lets return.
			 */
			Logger.debug(TAG, "Service is already running lets return.");
			return;
		}

		Logger.debug(TAG, "Service is not running, lets START.");

		/*
		Initialize variables
		 */
		running = true;
		// Building this queue clears the shared static list and reloads it from the database.
		persistentQueue = new PersistentRequestQueue();
		requestQueue = new RequestQueue();

		/*
		Start the thread
		 */
		start();

		Logger.debug(TAG, "Service started.");
	}

	/**
	 * Stops the service and cleans up the variables, this method must be called when you no more need to use this
	 * service.
	 */
	public synchronized void stopService() {
		Logger.debug(TAG, "stopService initiated.");
		// Clearing running ends the run loop after its current pass; wakeUp makes that pass happen
		// now instead of after the idle period.
		if (!running) {
			/*
			Service is not running lets return.
			 */
			Logger.debug(TAG, "Service is not running Lets return.");
			return;
		}

		Logger.debug(TAG, "Service is running Lets STOP.");

		/*
		Interrupt the thread to instruct it to stop.
		 */
		running = false;
		stopped = true;

		/*
		If thread is sleeping, it must be woken up
		 */
		wakeUp();

		// instance is cleared below because a Thread can be started only once; the next
		// getInstance builds a new thread.
		Logger.debug(TAG, "Service stopped.");

		/*
		Finally clean references for the fresh start
		 */
		instance = null;
	}

	/**
	 * Call this method when this service needs to be awaken from the idle state/sleep.
	 * This can be useful in situations where something absolutely important has happened,
	 * like when the service has been sleeping as there is no Internet, but at the same time
	 * a critical request has come in and is enqueued. In such situations, its recommended to
	 * wake up the service and let it try if it works this time.
	 */
	public void wakeUp() {
		/*
		Nothing to wake up if the service was never created
		 */
		if (instance == null) {
			// Checks the static instance, not this, so calling it on a stopped object after a new
			// instance exists still notifies this stopped object.
			return;
		}

		/*
		Wake up if sleeping
		 */
		synchronized (this) {
			System.out.println("CommunicationServiceWaking up service isRunning : " + running + " isAlive : " + isAlive());
			notifyAll();
		}
	}

	/*
	(non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		/*
		checks if we need to idle after an error; set while persistent data is being
		sent and cleared once the persistent part is done
		 */
		boolean waitBeforeRetry = false;

		/*
		continues loop processing, keeps on executing when the service is "running"
		 */
		while (running && !stopped) {
			try {
				/*
				Check if there is any internet, if so then go ahead
				 */
				if (NetworkUtils.isConnected()) {
					/*
					If we have persistent request, send them first
					 */
					if (hasSendableData()) {
						// Set before processing, so an exception thrown by the persistent queue
						// makes the catch block idle before the next attempt.
						waitBeforeRetry = true;
						persistentQueue.processAll();
					}
					waitBeforeRetry = false;

					/*
					Done with persistent queue
					Execute the in-memory requests
					 */
					if (!requestQueue.isEmpty() && persistentQueue.isEmpty()) {
						// In-memory requests go only once the persistent queue is empty, so stored
						// requests keep their place ahead of them.
						requestQueue.processAll();
					}
					// errorCount resets only after a connected pass in which neither queue threw.
					errorCount = 0;

					/*
					Wait before doing anything.
					 */
					if (!hasSendableData() && requestQueue.isEmpty()) {
						// The loop idles only when nothing is left; otherwise it goes straight
						// into the next pass.
						waitBeforeRetry();
					}
				} else {
					/*
					No Internet: in-memory requests report the error themselves,
					persistent data raises a no network error (-101).
					 */
					if (!requestQueue.isEmpty()) {
						// Offline, the in-memory queue reports -101 to the first request's handler
						// and throws, with no idle afterwards, so the next pass reaches the next
						// request at once.
						waitBeforeRetry = false;
						requestQueue.processAll();
					} else if (hasSendableData()) {
						waitBeforeRetry = true;
						// Thrown into this loop's own catch, so it is counted by handleError and
						// followed by an idle wait.
						throw new CommunicationException(
								-101, config.getNoNetworkMessage());
					}
				}
			} catch (Exception e) {
				handleError(e);

				// Errors from in-memory requests leave the flag false, so the loop resumes without
				// waiting.
				if (waitBeforeRetry) {
					waitBeforeRetry();
				}
			}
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
	}

	/**
	 * Clears the persistent queue and deletes the stored requests from the database.
	 */
	public void discardStoredRequests() {
		persistentQueue.discardStoredRequests();
	}

	/**
	 * Every caught exception raises errorCount, which lengthens the next idle period; onError runs
	 * on this service thread.
	 */
	private void handleError(Exception error) {
		Logger.error(TAG, "Error", error);
		errorCount++;

		config.onError(error);
	}
}
