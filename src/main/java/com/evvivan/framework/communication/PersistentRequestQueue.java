package com.evvivan.framework.communication;

import android.os.Message;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * This is the persistent queue for processing the RunTime values.
 * Here the messages are processed sequentially.
 * Condition for processing of the message is that network must be there.
 */
public class PersistentRequestQueue {
    /**
     * A static list shared by all instances. The constructor clears it and refills it from the
     * database, so an item that is in memory but not yet stored is dropped.
     */
    private static ArrayList<PersistentRequest> requests = new ArrayList<>();

    /**
     * Last storage id handed out by {@link #add(PersistentRequest)}.
     */
    private static long lastStorageId = 0;

    private static synchronized long nextStorageId() {
        long id = System.currentTimeMillis();
        if (id <= lastStorageId) {
            id = lastStorageId + 1;
        }
        lastStorageId = id;
        return id;
    }

    PersistentRequestQueue() {
        /*
         * List of saved in-memory store
		 */
        requests.clear();

		/*
         * Reading stored requested from local store
		 */
        ArrayList<StoredRequest> storedRequests = DatabaseManager.getInstance()
                .query(StoredRequest.class, null, "ID ASC");

        /*
         * Lets populate the in-memory queue from the persistent store
		 */
        if (storedRequests != null && storedRequests.size() > 0) {
            /*
             * Lets deserialize the objects back to the request object
			 */
            Gson gson = new Gson();

            // Rows come back in ID order, and IDs are enqueue times in millis, so the queue keeps
            // enqueue order.
            for (StoredRequest item : storedRequests) {
                PersistentRequest request = null;
                try {
                    // Only malformed JSON is skipped, and its row stays in the table; any other
                    // exception leaves the constructor.
                    request = (PersistentRequest) gson.fromJson(item.requestData, CommunicationService.config.resolveClass(item.className));
                    request.storageId = item.id;

					/*
                    Adding item to the in-memory store to its queue
					 */
                    requests.add(request);
                }
                catch (JsonSyntaxException e) {

                    Logger.error("SendDataQueue", "Json Exception", e);
                }
            }

        }
    }

    /**
     * Adds a request to the in-memory queue and stores it in the database.
     *
     * @param value request to be queued
     */
    void add(PersistentRequest value) {
		/*
        Current time is used as the storage id, moved past the last id handed out if needed
		 */
        value.storageId = nextStorageId();

		/*
        Lets add this to our in-memory queue
		 */
        requests.add(value);

		/*
        Store the message to the persistent storage
		 */
        DatabaseManager.getInstance().save(
                new StoredRequest(value.storageId, value.toJson(), value.getClassName()));

    }

    /**
     * Clears the in-memory queue and deletes every stored request that can still be
     * deserialized from the persistent store.
     */
    void discardStoredRequests() {
        // Clears memory first; after this, only rows that fail to load stay in the table.
        requests.clear();

		/*
         * Reading stored requested from local store
		 */
        final ArrayList<StoredRequest> storedRequests = DatabaseManager.getInstance()
                .query(StoredRequest.class, null, "ID ASC");
        if (storedRequests != null && storedRequests.size() > 0) {
            /*
             * Lets deserialize the objects back to the request object
			 */
            Gson gson = new Gson();
            PersistentRequest request;

            for (StoredRequest item : storedRequests) {
                try {
                    // Uses Class.forName, not config.resolveClass, so a row is deleted only if its
                    // stored name is a loadable class.
                    request = (PersistentRequest) gson.fromJson(item.requestData, Class.forName(item.className));
                    request.storageId = item.id;

                    DatabaseManager.getInstance().delete(StoredRequest.class, "ID=" + item.id);
                }
                catch (Exception e) {

                    Logger.error("SendDataQueue", "Exception", e);
                }
            }
        }
    }

    /**
     * Take out all the requests from the queue and process them.
     * All these requests will follow the same exception guidelines as single request. Any exception thrown from
     * {@link PersistentRequest#send()} will end processing of further requests.
     *
     * @throws CommunicationException exception thrown from processing any of the request.
     */
    public void processAll() throws CommunicationException {
		/*
        Message for UI updates
		 */
        Message msg;

        /*
        Loop until no more messages
		 */
        while (!isEmpty()) {
			/*
            Lets get next value
			 */
            PersistentRequest request = peek();
            // A null or redundant head is dropped from memory and the table without being sent.
            if (request == null || request.isRedundant()) {
                removeHead();
                continue;
            }

			/*
            If network is not present, stop processing; the request stays in the queue
			 */
            if (!NetworkUtils.isConnected()) {
                // This check comes before any removal, so the head stays in memory and in the
                // table.
                throw new CommunicationException(
                        -101, CommunicationService.config.getNoNetworkMessage());
            }

            // A request is removed only after send returns; on failure it stays at the head and is
            // retried first next time.
            try {
				/*
                serialize the object and send it to the server
				 */
                request.send();

				/*
                Post a message for UI reference
				 */
                if (request.handler != null) {
                    msg = new Message();
                    msg.what = ResponseHandler.SUCCESS;
                    msg.arg1 = request.arg1;
                    msg.arg2 = request.arg2;
                    msg.obj = request.obj;
                    request.handler.sendMessage(msg);
                }

                /*
                If all goes right, we can delete the message from the store and the in-memory queue
                 */
                removeHead();
            }
            catch (Exception e) {
                // Checked again after send: a request that is redundant by now is dropped instead
                // of being reported.
                if (!request.isRedundant()) {
                    request.handleError(e);

				    /*
                    Post error message back to the UI thread
				 	*/
                    if (request.handler != null) {
                        msg = new Message();
                        msg.what = ResponseHandler.FAIL;
                        msg.obj = e;

                        request.handler.sendMessage(msg);
                    }

                    // Rethrowing stops the queue, and later requests wait behind the failed head.
                    throw e;
                }
                else {
                    removeHead();
                }
            }
        }
    }

    /**
     * Status method to check if queue is empty.
     *
     * @return true if queue is empty, else false.
     */
    public boolean isEmpty() {
        return requests.isEmpty();
    }

    /**
     * Get the first item from the queue
     *
     * @return first item or null if queue is empty.
     */
    PersistentRequest peek() {
        PersistentRequest request = null;
        if (!isEmpty()) {
            request = requests.get(0);
        }

        return request;
    }

    /**
     * Delete the first element of the queue, both in the memory and from database.
     *
     * @return item that is deleted, or null if queue was empty.
     */
    PersistentRequest removeHead() {
        PersistentRequest request = null;

        // Memory and table are kept in step: the head is removed from both, using its storageId as
        // the row ID.
        if (!isEmpty()) {
			/*
			Lets pull off from the queue
			 */
            request = requests.remove(0);

			/*
            Deleting from the database
			 */
            DatabaseManager.getInstance().delete(StoredRequest.class, "ID=" + request.storageId);
        }

        return request;
    }

    /**
     * Returns true if the queue is empty or its head is missing or redundant.
     *
     * @return true if the queue is empty or its head is null or redundant.
     */
    boolean isReadyToSend() {
        // An empty queue counts as ready; a non-empty queue counts as ready only when its head is
        // null or redundant.
        if (isEmpty()) {
            return true;
        }

        PersistentRequest request = peek();
        return request == null || request.isRedundant();
    }
}
