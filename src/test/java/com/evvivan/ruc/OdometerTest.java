/*
 * Drives the manual odometer entry screen through its UI against the test backend. openEntry
 * expands the first vehicle row and taps its mileage button, enter types a reading and presses
 * Done, and takePhoto answers the capture intent the way a camera app does. The tests call these
 * in that order, because the photo step needs the entry fragment on top with a reading in place.
 * They then submit and check the backend's stored odometer, the uploaded photo and what the
 * account list shows afterwards, including the server's conflict answer and recovery from it.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.evvivan.ruc.ui.ManualOdometerFragment;
import com.evvivan.ruc.ui.RUCRUCFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** A manual odometer reading with its photo, from "Enter mileage" on an odometer-reporting account. */
@RunWith(RobolectricTestRunner.class)
public class OdometerTest extends AppRun {
    /**
     * VIN of the only vehicle on this account; backend.vehicle(VIN) reads that vehicle's stored
     * odometer after each submit.
     */
    static final String VIN = "JF2SJADC5HH000061";

    /** On the odometer account (state 6, type 3), taps the vehicle's "Enter mileage". */
    static ManualOdometerFragment openEntry(ParentActivity activity) {
        // The list is taken from whatever fragment is on top, so the account screen must already
        // be showing, as signInToAccount leaves it.
        ExpandableListView list = (ExpandableListView) top(activity).getView().findViewById(R.id.ruc_vehicle_list);
        RucAccountTest.waitDrawn("vehicle", () -> list.getChildCount() > 0);
        // Clicking group 0 expands the first vehicle, and only then does the mileage button exist
        // in its child row, so it is awaited with waitDrawn before the click.
        list.performItemClick(list.getChildAt(0), 0, 0);
        RucAccountTest.waitDrawn("enter mileage", () -> list.findViewById(R.id.btn_enter_mileage) != null);
        // findViewById on the list returns the first match, so with several rows expanded the
        // first vehicle's button would be tapped.
        list.findViewById(R.id.btn_enter_mileage).performClick();
        waitFor("odometer screen", () -> top(activity) instanceof ManualOdometerFragment);
        return (ManualOdometerFragment) top(activity);
    }

    static void enter(ManualOdometerFragment entry, String reading) {
        // Validation runs on the Done editor action rather than on text change, so both steps are
        // needed; settle lets any toast or state change land before the caller asserts.
        EditText field = entry.getView().findViewById(R.id.odometer_entry_field);
        field.setText(reading);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** Takes the photo as the camera app does: writes a JPEG through the URI the capture intent gives and returns OK. */
    static byte[] takePhoto(ParentActivity activity, ManualOdometerFragment entry) throws Exception {
        // Registers an activity with an IMAGE_CAPTURE filter in the default category so the
        // capture intent the screen starts can be resolved to a handler.
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        // Tapping the container may start other activities for result first, so the loop skips
        // them until one has the capture action; if none does, the loop ends with an exception
        // instead of waiting.
        entry.getView().findViewById(R.id.odometer_img_container).performClick();
        ShadowActivity.IntentForResult camera;
        do camera = shadowOf(activity).getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        // The screen passes the target as EXTRA_OUTPUT; a 64 by 48 all-black JPEG is written there
        // through the content resolver, and its bytes are returned for comparing with the upload.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        assertEquals("content", output.getScheme()); // another app may not be handed a file URI
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(jpeg.toByteArray());
        }
        // Returns RESULT_OK with an empty data intent, since the image already sits at the output
        // URI; the wait then requires the preview to be visible.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitFor("photo shown", () -> entry.getView().findViewById(R.id.odometer_image_holder).isShown());
        return jpeg.toByteArray();
    }

    /**
     * Byte-level substring search: a window of part.length slides over body, so a 3-byte part in a
     * 10-byte body is tried at offsets 0 to 7. An empty part matches at offset 0, and a part
     * longer than body never matches. This lets the check pass whatever bytes surround the JPEG in
     * the stored upload.
     */
    static boolean contains(byte[] body, byte[] part) {
        for (int i = 0; i + part.length <= body.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(body, i, i + part.length), part)) return true;
        }
        return false;
    }

    /**
     * Starting from a shown reading of 30000, a reading of 31234 with a photo is submitted. The
     * backend then holds 31234, the upload contains the photo's bytes and the refreshed row shows
     * the reading the server reports.
     */
    @Test
    public void readingWithPhotoIsSentAndTheListRefreshes() throws Exception {
        ParentActivity activity = RucAccountTest.signInToAccount();
        ManualOdometerFragment entry = openEntry(activity);
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).stream().anyMatch(t -> t.startsWith("Your odometer reading was 30000 on ")));

        enter(entry, "31234");
        byte[] photo = takePhoto(activity, entry);
        entry.getView().findViewById(R.id.submit_odometer_details_btn).performClick();
        waitFor("back on the account", () -> top(activity) instanceof RUCRUCFragment);

        assertEquals(31234, backend.vehicle(VIN).get("odometer").getAsLong());
        // The assertNotNull message prints the request log, so a failure shows which calls were
        // made instead of the upload.
        byte[] upload = backend.photo("2");
        assertNotNull("photo uploaded for the new record " + backend.requests(), upload);
        assertTrue(contains(upload, photo));
        ExpandableListView list = (ExpandableListView) top(activity).getView().findViewById(R.id.ruc_vehicle_list);
        // The first group is expanded only when collapsed, because clicking an expanded group
        // would collapse it again.
        if (!list.isGroupExpanded(0)) list.performItemClick(list.getChildAt(0), 0, 0);
        RucAccountTest.waitDrawn("refreshed row", () -> visibleTexts(activity).stream().anyMatch(t -> t.startsWith("Your odometer was 30500 on ")));
    }

    /**
     * 29999 is below the shown 30000, so Done refuses it locally with a toast and leaves the photo
     * container without a click listener.
     */
    @Test
    public void readingBelowThePreviousIsRefusedAndAConflictIsShown() throws Exception {
        ParentActivity activity = RucAccountTest.signInToAccount();
        ManualOdometerFragment entry = openEntry(activity);

        enter(entry, "29999");
        assertEquals("Odometer reading should be greater than previous reading. ", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.getView().findViewById(R.id.odometer_img_container).hasOnClickListeners());

        // Above last month's reading but below the one the server already holds: the server answers 409.
        enter(entry, "30200");
        takePhoto(activity, entry);
        entry.getView().findViewById(R.id.submit_odometer_details_btn).performClick();
        waitFor("conflict message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Conflict with existing entry"));
        assertTrue(top(activity) instanceof ManualOdometerFragment);
        // The stored value staying at 30500 shows the rejected reading was not saved, and the
        // absent upload request shows the photo is sent only after a reading is accepted.
        assertEquals(30500, backend.vehicle(VIN).get("odometer").getAsLong());
        assertFalse(backend.requests().contains("POST /ws/v2/das/manualodo/upload.json"));
    }

    /** After the conflict the message asks to try again: the field, photo and submit work again and a higher reading is accepted. */
    @Test
    public void afterAConflictACorrectedReadingCanBeSent() throws Exception {
        ParentActivity activity = RucAccountTest.signInToAccount();
        ManualOdometerFragment entry = openEntry(activity);
        enter(entry, "30200");
        takePhoto(activity, entry);
        entry.getView().findViewById(R.id.submit_odometer_details_btn).performClick();
        waitFor("conflict message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Conflict with existing entry"));

        // After the 409 the same fragment is reused: the full enter, photo and submit sequence
        // runs again with 30600, which is above the server's 30500.
        assertTrue("field usable again", entry.getView().findViewById(R.id.odometer_entry_field).isEnabled());
        enter(entry, "30600");
        takePhoto(activity, entry);
        entry.getView().findViewById(R.id.submit_odometer_details_btn).performClick();
        waitFor("back on the account", () -> top(activity) instanceof RUCRUCFragment);
        assertEquals(30600, backend.vehicle(VIN).get("odometer").getAsLong());
    }
}
