/*
 * Reports a manual odometer reading for one vehicle as a JSON body, then copies the server's
 * returned record onto the locally stored odometer row for that VIN. getParams builds the body
 * from the three constructor values. parseResponse reads the "manualOdometerRecord" object into a
 * temporary OdometerInfo, looks up the stored rows by the VIN from the response, and overwrites
 * the first match before updating it in the database.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.rucdbobjects.OdometerInfo;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ManualOdometerFeed extends CommRequestTask {

    private String vin;
    private long previousOdometer;
    /**
     * Sent as the new reading, alongside previousOdometer, in the request body.
     */
    private long currentOdomenter;

    public ManualOdometerFeed(String vin, long previousOdometer, long currentOdomenter) {
        this.vin = vin;
        this.previousOdometer = previousOdometer;
        this.currentOdomenter = currentOdomenter;
    }

    @Override
    public void parseResponse(JsonObject response) {
        JsonObject manualOdometerRecordObj = response.getAsJsonObject("manualOdometerRecord");
        String id = manualOdometerRecordObj.get("id").getAsString();
        String vin = manualOdometerRecordObj.get("vin").getAsString();
        // Both readings are read as int from the response, while the constructor takes them as
        // long.
        int previousOdometer = manualOdometerRecordObj.get("previousOdometer").getAsInt();
        String previousOdometerTS = manualOdometerRecordObj.get("previousOdometerTS").getAsString();
        int currentOdomenter = manualOdometerRecordObj.get("currentOdometer").getAsInt();
        String currentOdometerTS = manualOdometerRecordObj.get("currentOdometerTS").getAsString();
        // Serves only as a carrier for the parsed values; it is never saved itself.
        OdometerInfo odometer = new OdometerInfo();
        odometer.vin = vin;
        odometer.previousOdometer = previousOdometer;
        odometer.previousOdometerTimestamp = previousOdometerTS;
        odometer.currentOdometer = currentOdomenter;
        odometer.currentOdometerTimestamp = currentOdometerTS;
        odometer.odometerId = id;

        // Double quotes inside the quoted value are doubled so the value cannot end the literal.
        String where = "VIN" + "=\"" + vin.replace("\"", "\"\"") + "\"";

        // Expects at least one stored row for the VIN; only the first returned row receives the
        // new values.
        ArrayList<OdometerInfo> odometerInfoArrayList = DatabaseManager.getInstance().query(OdometerInfo.class,
                where);

        ((OdometerInfo) odometerInfoArrayList.get(0)).vin = odometer.vin;
        ((OdometerInfo) odometerInfoArrayList.get(0)).previousOdometerTimestamp = odometer.previousOdometerTimestamp;
        ((OdometerInfo) odometerInfoArrayList.get(0)).previousOdometer = odometer.previousOdometer;
        ((OdometerInfo) odometerInfoArrayList.get(0)).currentOdometer = odometer.currentOdometer;
        ((OdometerInfo) odometerInfoArrayList.get(0)).currentOdometerTimestamp = odometer.currentOdometerTimestamp;
        ((OdometerInfo) odometerInfoArrayList.get(0)).odometerId = odometer.odometerId;

        // The row is written back only after all six fields are copied, so it is never saved
        // half-updated.
        DatabaseManager.getInstance().update(odometerInfoArrayList.get(0));

    }

    @Override
    public String getParams() {
        // Builds the JSON by hand, with the numbers left unquoted; for example vin "ABC", 100 and
        // 250 give {"vin": "ABC", "previousOdometer": 100, "currentOdometer": 250}.
        String body = "{\n" +
                "  \"vin\": " + "\"" + this.vin + "\"" + ",\n" +
                "  \"previousOdometer\": " + previousOdometer + ",\n" +
                "  \"currentOdometer\": " + currentOdomenter + "\n" +
                "}";
        return body;
    }


    @Override
    public String getResponseKey() {
        return "manualOdometerRecordFeed";
    }

    @Override
    public int getRequestType() {
        // Returns 2, unlike the value 1 returned by every other feed in this package.
        return 2;
    }

    @Override
    public String getEndpoint() {
        return "/v2/das/manualodo/records.json?client=mobile";
    }
}
