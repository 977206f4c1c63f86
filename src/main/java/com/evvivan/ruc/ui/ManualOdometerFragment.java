/*
 * Screen for entering a manual odometer reading for one vehicle and attaching a photo before
 * sending both to the server. The VIN argument picks the vehicle's rows from the local database,
 * which supply the hint and the last-reading text. A reading confirmed with the keyboard's done
 * action enables the photo area, a camera result enables submit, and submit validates, locks the
 * inputs and sends the reading. A successful reading response triggers the photo upload, and a
 * successful upload closes the screen and asks the host to refresh its list. Any failure unlocks
 * the inputs and shows a toast.
 */
package com.evvivan.ruc.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.ImageCaptureHelper;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.CommunicationException;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.feed.ManualOdometerFeed;
import com.evvivan.ruc.feed.OdometerPhotoUploadRequest;
import com.evvivan.ruc.rucdbobjects.OdometerInfo;
import com.evvivan.ruc.rucdbobjects.VehicleInfo;

import java.io.IOException;
import java.util.ArrayList;

public class ManualOdometerFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Request code that onActivityResult handles as the camera result; other request codes are
     * ignored there.
     */
    private static final int MAGICAL_TAKE_PHOTO = 0;
    /**
     * Action names set on CommRequestTask.requestAction before each call; handleResponseFromServer
     * switches on the same constants through the response intent's action.
     */
    public static final String ODOMETER_UPDATE_API = "ODOMETER_UPDATE_API";
    public static final String ODOMETER_IMAGE_UPLOAD = "ODOMETER_IMAGE_UPLOAD";

    /**
     * Filled from the "VIN" argument in onViewCreated unless already set, and used to build
     * whereClause.
     */
    private String VIN;
    private int stateId;
    private int accountTypeId;

    RelativeLayout odometer_img_container;
    CustomEditText currentOdomenterReading;
    TextView odometer_entry_text;
    TextView odometer_sample_pic;
    ImageView odometer_image_holder;
    Button submit_odometer_details_btn;
    /**
     * Re-queried before submit and after the reading update, so index 0 reflects the latest stored
     * row; every use assumes at least one row exists.
     */
    ArrayList<OdometerInfo> odometerInfoList;
    InterFragmentCommunicator fragmentCommunicator;
    String whereClause;

    ImageCaptureHelper magicalCamera;
    /**
     * Saved just before the entry field is disabled, because disableEditText clears it and
     * enableEditText needs it to make the field editable again after a failed call.
     */
    KeyListener odometerKeyListener;



    public ManualOdometerFragment(){

    }

    /**
     * Only the VIN is passed, through the arguments bundle, so it is available again in
     * onViewCreated.
     */
    public static ManualOdometerFragment newInstance(String vin){
        ManualOdometerFragment odometerFragment = new ManualOdometerFragment();
        Bundle args = new Bundle();

        args.putString("VIN",vin);
        odometerFragment.setArguments(args);
        return odometerFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation from preferences.
        accountTypeId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getAccountTypeId();
        return inflater.inflate(R.layout.fragment_manual_odometer, container, false);
    }
    @Override
    protected String getFragmentDisplayName() {
        return "";
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (VIN == null)
            VIN = getArguments().getString("VIN");

        // The VIN is wrapped in double quotes for the database filter, giving a clause of the form
        // VIN ="<vin>"; the same clause is reused for every later query on this screen.
        whereClause = "VIN =" +"\"" + VIN.toString() +"\"";
        odometerInfoList = retrieveInfoFromDB(OdometerInfo.class, DatabaseTablesEnum.ODOMETER_STAT, whereClause);

        // The vehicle name comes from the first matching vehicle row, so the VIN must have a
        // vehicle entry.
        ArrayList<VehicleInfo> vehicleInfoList = retrieveInfoFromDB(VehicleInfo.class, DatabaseTablesEnum.VEHICLE_INFO, whereClause);

        ((TextView)view.findViewById(R.id.vehicle_name)).setText(vehicleInfoList.get(0).vehicleName);

        odometer_entry_text = (TextView)view.findViewById(R.id.odometer_last_entry_text);
        // Must run after odometer_entry_text is assigned, since it writes into that view.
        setOdometerReadingInfo();


        odometer_sample_pic = (TextView)view.findViewById(R.id.odometer_sample_pic);
        odometer_image_holder = (ImageView)view.findViewById(R.id.odometer_image_holder);
        odometer_img_container = (RelativeLayout) view.findViewById(R.id.odometer_img_container);

        // Loaded from the app's assets on each call; the sample picture text and the dashboard
        // placeholder show glyphs from this icon font.
        Typeface myCustomFont = getTypeface("font/fontawesome_webfont.ttf");

        odometer_sample_pic.setTypeface(myCustomFont);
        ((TextView)view.findViewById(R.id.dashboard_img_placeholder)).setTypeface(myCustomFont);

        submit_odometer_details_btn = (Button)view.findViewById(R.id.submit_odometer_details_btn);
        currentOdomenterReading = (CustomEditText)view.findViewById(R.id.odometer_entry_field);
        InputFilter[] Filter = new InputFilter[1];
        // Seven characters allow readings up to 9,999,999.
        Filter[0] = new InputFilter.LengthFilter(7);  //Filter to 7 characters
        currentOdomenterReading.setFilters(Filter);
        // Until the done action passes validation, the photo container has no click listener, so
        // the photo cannot be taken first.
        currentOdomenterReading.setOnEditorActionListener(this);

        // The hint shows the current reading when it is nonzero, otherwise the previous one; with
        // current 0 and previous 15200 the hint is 15200.
        if(odometerInfoList.get(0).currentOdometer != 0  && Long.valueOf(odometerInfoList.get(0).currentOdometer) != null){
            currentOdomenterReading.setHint(odometerInfoList.get(0).currentOdometer+"");
        }
        else {
            currentOdomenterReading.setHint(String.valueOf(odometerInfoList.get(0).previousOdometer));
        }

    }


    public Typeface getTypeface(String val){
        return Typeface.createFromAsset(getActivity().getAssets(), val);
    }




    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the back icon and home button are restored when returning to
        // this screen.
        parentActivity.enableHomeButton();
        refreshEnabled = false;
        parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the layout from resizing when the soft keyboard opens.
        parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        parentActivity.showNavBar();
        parentActivity.hideUserButton();
        parentActivity.hideVehicleSelector();
        parentActivity.setTitleText("Colorado RUCPP");
        parentActivity.enableHomeButton();

        parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);

        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View view) {


        // Both clickable views get this fragment as listener only after validation or a photo, and
        // lose it again while a submission is in flight.
        switch (view.getId()) {

            case R.id.odometer_img_container:
                magicalCamera = new ImageCaptureHelper(parentActivity,2000);
                // The camera activity starts only if the helper could prepare its intent;
                // otherwise the click does nothing.
                if (magicalCamera.prepareCameraIntent()) {
                    startActivityForResult(magicalCamera.getCameraIntent(), ImageCaptureHelper.cameraRequestCode);
                }
                break;


            case R.id.submit_odometer_details_btn:
                // Re-validated here because the text may have been edited after the done action
                // enabled the photo step.
                if (isReadingRefused(currentOdomenterReading.getText().toString())) {
                    break;
                }
                // Clicks and editing are locked before the network call so a second submission
                // cannot start; handleResponseFromServer unlocks them on failure.
                disableClick(R.id.odometer_img_container);
                disableClick(R.id.submit_odometer_details_btn);
                odometerKeyListener = currentOdomenterReading.getKeyListener();
                disableEditText(currentOdomenterReading);
                // Fresh query so the old reading sent with the feed matches the stored row, not
                // the one loaded with the view.
                odometerInfoList = retrieveInfoFromDB(OdometerInfo.class, DatabaseTablesEnum.ODOMETER_STAT, whereClause);

                long oldOdometerEntity;

                //Selecting the odometer reading to old odometer based on the current odometer
                if(odometerInfoList.get(0).currentOdometer != 0 && Long.valueOf(odometerInfoList.get(0).currentOdometer) != null){
                    oldOdometerEntity = odometerInfoList.get(0).currentOdometer;
                }
                else {
                    oldOdometerEntity = odometerInfoList.get(0).previousOdometer;
                }
                ManualOdometerFeed feed = new ManualOdometerFeed(odometerInfoList.get(0).vin,oldOdometerEntity,Long.valueOf(currentOdomenterReading.getText().toString()));
                // The action is set on a static field before the call, so it must be assigned
                // immediately before each request.
                CommRequestTask.requestAction = ODOMETER_UPDATE_API;
                makeServerCallForLBM(feed);
                break;

            default:
                break;
        }
    }

    /**
     * The query is chosen by the table's class; clazz only fixes the list's element type for the
     * caller.
     */
    public <T> ArrayList<T> retrieveInfoFromDB(Class<T> clazz , DatabaseTablesEnum table , String whereClause) {
        return (ArrayList<T>) DatabaseManager.getInstance().query(table.getTableClass(), whereClause);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        String odometerEntryValue = currentOdomenterReading.getText().toString();
        // Only the done action validates; returning true on a refused reading consumes the event,
        // while a valid one returns false so default handling still runs.
        if (i == EditorInfo.IME_ACTION_DONE) {
            if (isReadingRefused(odometerEntryValue)) {
                return true;
            }
            else{
                // The photo step becomes available and its icon turns green once a valid reading
                // is confirmed.
                odometer_img_container.setOnClickListener(this);
                odometer_sample_pic.setTextColor(parentActivity.getResources().getColor(R.color.green_active));
            }
        }
        return false;
    }

    /**
     * Empty text, "0" and a reading below the previous one are refused with a toast.
     */
    private boolean isReadingRefused(String odometerEntryValue) {
        // Only a strictly lower reading is refused: with previous 12000, "11999" is refused and
        // "12000" is accepted.
        if (odometerEntryValue == null || odometerEntryValue.isEmpty() || odometerEntryValue.equals("0") || Long.valueOf(odometerEntryValue) < odometerInfoList.get(0).previousOdometer) {
            Toast.makeText(parentActivity, "Odometer reading should be greater than previous reading. ", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }


    @Override
    public void handleResponseFromServer(Intent intent, String status, Message msg) {

        // Success moves through a chain: the reading update, then the photo upload for the record
        // it created (ManualOdometerFeed stored its id), then leaving the screen and refreshing the host's list.
        if (status.equals("SUCCESS")) {
            // A success without an action cannot be routed and is ignored.
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {



                case ODOMETER_UPDATE_API:
                    // Re-read so the upload uses the id of the odometer record stored after the
                    // reading update.
                    odometerInfoList = retrieveInfoFromDB(OdometerInfo.class, DatabaseTablesEnum.ODOMETER_STAT, whereClause);
                    OdometerPhotoUploadRequest photoUploadRequest = new OdometerPhotoUploadRequest(odometerInfoList.get(0).odometerId);
                    CommRequestTask.requestAction = ODOMETER_IMAGE_UPLOAD;
                    makeServerCallForLBM(photoUploadRequest);

                    break;


                case ODOMETER_IMAGE_UPLOAD:
                    PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getUserEmail();
                    // Leaving the screen comes before the refresh call, so the host list reloads
                    // after this fragment is popped.
                    getActivity().getSupportFragmentManager().popBackStack();
                    fragmentCommunicator.refreshList();

                    break;

                default:
                    break;
            }
        } else {
            // Failure in either step re-enables both clickable views and the entry field so the
            // user can retry.
            odometer_img_container.setOnClickListener(this);
            submit_odometer_details_btn.setOnClickListener(this);
            enableEditText(currentOdomenterReading, odometerKeyListener);
            // A -101 error code takes priority over the action-specific messages below.
            if (msg.obj != null && msg.obj instanceof CommunicationException && ((CommunicationException) msg.obj).errorCode == -101) {
                Toast.makeText(parentActivity, getResources().getString(R.string.no_network_conection), Toast.LENGTH_LONG).show();
            } else if(intent.getAction().equals(ODOMETER_IMAGE_UPLOAD)){
                Toast.makeText(parentActivity, "Recapture image ,size greater than specified limit of 5mb.", Toast.LENGTH_SHORT).show();
            }
            else  if ((intent.getAction().equals(ODOMETER_UPDATE_API)) && (msg.obj != null && msg.obj instanceof CommunicationException && ((CommunicationException) msg.obj).errorCode == 409)){
                Toast.makeText(parentActivity, "Conflict with existing entry,your entered odometer entry is less than the last month processed reading,Please do pull to refresh.", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(parentActivity, "Something's not right,please check your connection and try again.", Toast.LENGTH_LONG).show();
            }

        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MAGICAL_TAKE_PHOTO:
                // Any result other than cancel is treated as a captured photo.
                if (resultCode != Activity.RESULT_CANCELED) {

                    setCapturedImage(requestCode,resultCode,data);

                    // Submit becomes clickable and green only after a photo result.
                    submit_odometer_details_btn.setOnClickListener(this);
                    submit_odometer_details_btn.setBackgroundColor(parentActivity.getResources().getColor(R.color.green_active));

                }
                else {
                    // On cancel the photo icon is set green again so the user can retry the
                    // capture.
                    odometer_sample_pic.setTextColor(parentActivity.getResources().getColor(R.color.green_active));
                }
                break;
            default:
                break;
            }
        }



    private void setCapturedImage(final int requestcode, final int resultcode, final Intent data) {
        // The helper processes the result off the UI thread; the view changes are posted back with
        // runOnUiThread because they touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                magicalCamera.handleActivityResult(requestcode, resultcode, data, true);
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        odometer_image_holder.setVisibility(View.VISIBLE);
                        // The photo path is saved to preferences, where it is kept for the upload
                        // step.
                        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setFilePath(magicalCamera.getPhotoPath());
                        // The image view is shown even without a bitmap; only a non-null photo is
                        // drawn.
                        if (magicalCamera.getPhoto() != null) {
                            odometer_image_holder.setImageBitmap(setImageOrientation());
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Builds the bitmap to display from the helper's photo: rotated 180 degrees for two device
     * brands and unrotated otherwise. The source is recycled after copying. An OutOfMemoryError
     * returns the source, and an IOException from reading the file returns null.
     */
    private Bitmap setImageOrientation(){
        Bitmap myBitmap = null;
        try {
            ExifInterface exif = new ExifInterface(magicalCamera.getPhotoPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix;
            Bitmap srcBitmap = null;

            try {
                matrix = new Matrix();
                // Brand matching is case-insensitive because the brand string is lowercased first.
                if (Build.BRAND.toLowerCase().equals("samsung") || Build.BRAND.toLowerCase().equals("sony"))
                    matrix.setRotate(180);

                srcBitmap = magicalCamera.getPhoto();
                myBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
                srcBitmap.recycle();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Falls back to the unrotated photo
                myBitmap = srcBitmap;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return  myBitmap;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement InterFragmentCommunicator, because a successful
            // upload calls refreshList on it.
            fragmentCommunicator = (InterFragmentCommunicator) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement onButtonPressed");
        }
    }




    /*Helper Functions*/
    private void disableClick(int id) {
        // Requires the fragment's view to exist, so it is only called from click handling after
        // creation.
        View view = getView().findViewById(id);
        view.setOnClickListener(null);
    }

    /**
     * Clearing the key listener blocks typing even if the field regains focus.
     */
    private void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
    }

    private void enableEditText(EditText editText, KeyListener keyListener) {
        // The key listener is restored first so the field accepts input again once enabled.
        editText.setKeyListener(keyListener);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.setEnabled(true);
        editText.setCursorVisible(true);
    }

    /**
     * Both branches show previousOdometer with the part of previousOdometerTimestamp before its
     * first space; a missing timestamp shows as empty.
     */
    private void setOdometerReadingInfo(){

        if(odometerInfoList.get(0).currentOdometerTimestamp != null){
            // Splitting an empty string yields one empty element, so separated[0] always exists; a
            // timestamp with no space is shown whole.
            String[] separated = (odometerInfoList.get(0).previousOdometerTimestamp != null ? odometerInfoList.get(0).previousOdometerTimestamp : "").split(" ");

            odometer_entry_text.setText(("Your odometer reading was "+odometerInfoList.get(0).previousOdometer + " on "+separated[0]));
        }

        else{
            String[] separated = (odometerInfoList.get(0).previousOdometerTimestamp != null ? odometerInfoList.get(0).previousOdometerTimestamp : "").split(" ");
            odometer_entry_text.setText(("Your odometer reading was "+odometerInfoList.get(0).previousOdometer + " on "+separated[0]));
        }


        }


}
