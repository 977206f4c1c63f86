package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds a camera intent with a fixed output file, then turns a camera or gallery result into a
 * bitmap whose longer side equals targetImageSize. Every URI it builds also overwrites photoPath.
 */
public class ImageCaptureHelper {

    private String photoPath;

    Bitmap photo;

    String fileName, folderName;

    Intent cameraIntent;

    /**
     * handleActivityResult compares against these, so pass the same values to
     * startActivityForResult.
     */
    public static int cameraRequestCode = 0, galleryRequestCode = 1;

    int maxImageSize = 4000, targetImageSize;

    Activity activity;

    public ImageCaptureHelper(Activity activity, int targetImageSize) {

        // Caps the size at maxImageSize: 5000 becomes 4000, 800 stays 800.
        if (targetImageSize < maxImageSize)
            this.targetImageSize = targetImageSize;
        else
            this.targetImageSize = maxImageSize;
        if (targetImageSize == 0)
            // we need at least 1 px to be able to do this
            this.targetImageSize = 1;

        this.activity = activity;
    }

    /**
     * 카메라 또는 갤러리 결과를 받아 사진 비트맵을 만듭니다.
     * 코드가 1이면 사진을 270도 회전합니다.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, boolean cameraManaged) {
        // Any result other than RESULT_OK leaves photo as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                photo = getBitmapFromIntent(data);
            } else if (requestCode == cameraRequestCode) {
                photo = loadCapturedPhoto();
            }
            // Rotation happens only for orientation code 1, which needs cameraManaged and a brand
            // matched by isSamsungOrSonyDevice; code 3 is not acted on here.
            if (photo != null && getOrientationCode(cameraManaged) == 1) {
                photo = rotateBitmap(getPhoto(), 270.0F);
            }
        }
    }

    /**
     * 카메라가 저장한 파일을 읽어 targetImageSize에 맞게 축소합니다.
     * URI를 만들 수 없으면 null을 반환합니다.
     */
    public Bitmap loadCapturedPhoto() {
        // fileName and folderName are set only in prepareCameraIntent, so that must run first.
        // Rebuilding the URI also resets photoPath.
        Uri photoUri = createUriInStorage(fileName, folderName, activity);
        if (photoUri != null) {
            return scaleBitmap(BitmapFactory.decodeFile(photoUri.getPath()), targetImageSize, true);
        }
        return null;
    }

    /** Prepares the Android camera intent, must be called before trying to take a picture.
     * Returns false if anything goes wrong
     * */
    /**
     * 기본 파일 이름은 "MagicalCamera"이고 폴더 이름은 "MagicalCamera"입니다.
     */
    public boolean prepareCameraIntent(){
        // loadCapturedPhoto rebuilds the same path from these two fields, so both calls see one
        // file.
        fileName = "MagicalCamera";
        folderName = "MagicalCamera";

        //Create image file
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        //Create and add the uri
        Uri photoUri = createUriInStorage(fileName, folderName, activity);
        if (photoUri == null){
            return false;
        }
        // The camera app gets a content URI from the app's file provider, with leave to write it;
        // a file URI may not be handed to another app.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".file_provider",
                new File(photoUri.getPath())));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //Check if it can be solved
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Assigned only when some activity can handle the capture intent; otherwise
            // getCameraIntent keeps its previous value, null at first.
            this.cameraIntent = cameraIntent;
            return true;
        } else {
            return false;
        }
    }
    /** Tries to create an URI in a folder in the given android storage
     with the parameters name and folder
     Returns the image's uri if everything is ok
     */
    /**
     * 저장소의 지정된 폴더(폴더 이름/파일 이름)에 대한 URI를 만들려고 시도합니다.
     * 모든 것이 정상이면 이미지 URI를 반환합니다.
     * @param  fileName                          파일 이름
     * @param  folderName                        Pictures 디렉터리 또는 내부 파일 디렉터리 안의 폴더 이름
     * @param  context                           저장소 디렉터리를 얻을 컨텍스트. 유효한 URI를 만들 수 없으면 null을 반환합니다.
     */
    private Uri createUriInStorage(String fileName, String folderName, Context context){
        // Uses the app's external Pictures directory when storage is mounted, else the app's
        // internal files directory.
        if (isExternalStorageMounted()){
            // If sdcard is ready, the parent directory is the app's external Pictures directory: Pictures/FolderName/FileName
            // sdcard가 있으면 상위 디렉토리는 앱의 외부 Pictures 디렉토리입니다: Pictures/폴더 이름/파일 이름
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folderName);
            return createUriInDirectory(file, fileName);
        } else {
            // If not, it will be the app's internal files directory: files/FolderName/FileName
            File file = new File(context.getFilesDir(), folderName);
            return createUriInDirectory(file, fileName);
        }
    }

    /**
     * Creates the folder if needed, then tries up to four URIs in order. A later one is tried only
     * when an earlier step throws; a null from createUriForPath is returned as it is.
     */
    private Uri createUriInDirectory(File directory, String fileName){
        //Process of creating the directory
        if (!directory.exists()) {
            // If it doesn't exists, we'll try to create it.
            if (!directory.mkdirs()) {
                // If we can't create the dir.
                if (!directory.exists()) {
                    // 디렉터리가 여전히 없음
                }
                // The result of this retry is ignored; the URI is built even if the folder still
                // does not exist.
                directory.mkdirs();
            }
        }
        // Creating the uri
        //1번: 주어진 폴더 안의 파일 주소 생성
        try {
            return createUriForPath(directory.getPath()  + File.separator + fileName);
        } catch (Exception e) {
            //2번 안되면 외부 저장소의 DCIM/FileName 주소 생성
            try {
                return createUriInFolder(Environment.getExternalStorageDirectory() + "/DCIM/", fileName);
            } catch (Exception e2){
                //3번 안되면 공용 Pictures 디렉터리 주소 생성 (파일 이름 없음)
                try {
                    return createUriForPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "");
                } catch (Exception e3){
                    //4번 안되면 데이터 디렉터리 주소 생성 (파일 이름 없음)
                    try {
                        return createUriForPath(Environment.getDataDirectory() + "");
                    } catch (Exception e4) {
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Wraps the path in a file URI and records its path in photoPath. Any error gives null instead
     * of an exception.
     */
    private Uri createUriForPath(String path) {
        // Creating the Android.Net.URI based on the string given.
        try {
            //File를 통한 주소 생성
            File file = new File(path);
            //위 주소 URI화
            Uri photoURI = Uri.fromFile(file);
            notifyFileCreated(file.getAbsolutePath());
            photoPath = photoURI.getPath();

            return photoURI;
        } catch (Exception e) {
            return null;
        }
    }

  // 아무 작업도 하지 않습니다.
  private void notifyFileCreated(String filename) {
  }


    /**
     * Get intent from photo app, then open its location to create an URI, after that, load this URI to the bitmap
     */
    /**
     * 사진 앱에서 Intent를 가져온 다음 위치를 열어 URI를 만듭니다.
     * 그 후 이 URI를 비트맵에 로드합니다.
     */
    private Bitmap getBitmapFromIntent(Intent intent){
        // Expects intent to carry the picked image's URI and the query to return at least one row.
        Uri selectedImage = intent.getData();

        // 조회할 컬럼 (파일 경로)
        String[] projection = {MediaStore.Images.Media.DATA};
        //현재 액티비티로 미디어 DB 쿼리
        Cursor c = activity.managedQuery(selectedImage, projection, null, null, null);
        //해당 컬럼이 있는 인덱스를 가져옴. 없으면 exception 발생
        int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        //커서를 첫번째 행으로 옮김
        c.moveToFirst();
        //이미지 파일 경로를 가져옴
        String picturePath = c.getString(columnIndex);
        //이때 옵션을 줌
        BitmapFactory.Options options = new BitmapFactory.Options();
        //inJustDecodeBounds 가 True 인 경우: true로 설정해주면 메모리 할당 안하고 이미지 크기를 알려주는 역할을 함
        options.inJustDecodeBounds = true;
        //크기만 읽음
        BitmapFactory.decodeFile(picturePath, options);
        // Bounds were read into options.outWidth and outHeight, but no inSampleSize is set, so the
        // next decode loads full size before scaling.
        options.inJustDecodeBounds = false;
        //아까 가져온 path를 디코딩한 후 targetImageSize에 맞게 축소한다
        Bitmap decoded = picturePath != null ? BitmapFactory.decodeFile(picturePath, options) : decodeFromUri(selectedImage);
        if (decoded == null) {
            return null;
        }
        Bitmap bitmap = scaleBitmap(decoded, targetImageSize, true);
        //해당 경로로 URI를 만들고 EXIF 데이터를 읽는다
        if (picturePath != null) {
            createUriForFileName(picturePath);
        }
        return  bitmap;
    }
    // Reads the bitmap from the URI stream when there is no file path
    private Bitmap decodeFromUri(Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
    // 1 또는 3: 카메라 기기별 회전 코드, 0: 카메라 사진이 아님
    public static int getOrientationCode(boolean cameraManaged) {
        // Returns 0, 1 or 3. Only 1 triggers a rotation in handleActivityResult.
        int orientationCode = 0;

        if (!cameraManaged) {
            orientationCode = 0;
        }else{
            if (isSamsungOrSonyDevice()){
                orientationCode = 1;
            } else {
                orientationCode = 3;
            }
        }

        return orientationCode;
    }
    /**
     * 비트 맵 회전!
     * @param  source 비트맵 소스
     * @param  angle 회전 각도
     * @return  mutableBitmap
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        // Positive angles turn clockwise on screen. 270 swaps the sides, so 4000x3000 becomes
        // 3000x4000. The result is a new bitmap and source is left as it was.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap mutableBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return mutableBitmap;
    }
    /**
     * 비트맵 사이즈 조절(이미지 축소)
     * @param  bitmap 조절하여 축소할 비트맵
     * @param  desiredSize 조절된 비트맵의 너비와 높이를 정의합니다.
     * @return  scaledBitmap
     */
    private static Bitmap  scaleBitmap (Bitmap bitmap, float desiredSize, boolean filtering){
        //너비와 높이 중 더 많이 줄여야 하는 쪽의 비율을 사용해서 가로세로 비율을 유지한다
        float scale = Math.min(desiredSize / bitmap.getWidth(), desiredSize / bitmap.getHeight());
        //반올림(Math.round)한 크기로 만들고, filtering이 true면 선형보간법으로 필터링한다
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), filtering);
    }

    /**
     * 주어진 파일 경로로 URI를 만들고 photoPath에 저장한 후 EXIF 데이터를 읽습니다.
     */
    private Uri createUriForFileName(String fileName) {
        // Points photoPath at the gallery file so readExifData reads that file. EXIF failures are
        // swallowed so they never stop the URI from being returned.
        File file = new File("", fileName);
        Uri photoURI = Uri.fromFile(file);
        notifyFileCreated(file.getAbsolutePath());
        photoPath = file.getPath();
        try {
            readExifData();
        } catch (Exception ex) {
        }
        return photoURI;
    }

    private static boolean isExternalStorageMounted() {
        // Read-only media does not count as mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean isSamsungOrSonyDevice() {
        // Brand is lowercased and matched exactly; any other brand gets orientation code 3.
        if (Build.BRAND.toLowerCase().equals("samsung")) {
            return true;
        }
        if (Build.BRAND.toLowerCase().equals("sony")) {
            return true;
        }
        return false;
    }

    /** Tries to create an URI in a folder with the given parameters
     * Returns the image's uri if everything is ok
     */
    /**
     * 지정된 폴더의 파일에 대한 URI를 만들려고 시도합니다.
     * 모든 것이 정상이면 이미지 URI를 반환합니다.
     * @param  folderName                       파일이 들어갈 폴더 경로
     * @param  fileName                         파일 이름
     */
    private Uri createUriInFolder(String folderName, String fileName){
        //Process of creating the file
        Uri photoURI;
        // Unlike createUriForPath, this also reads EXIF, and an EXIF failure still returns the
        // URI.
        try {
            //폴더 경로와 파일 이름으로 File 생성
            File file = new File(folderName, fileName);
            //생성된 File을 URI 화
            photoURI = Uri.fromFile(file);
            notifyFileCreated(file.getAbsolutePath());
            //URI 경로를 photoPath에 저장
            photoPath = photoURI.getPath();
        } catch (Exception e) {
            return null;
        }
        // EXIF 데이터 읽기
        try {
            readExifData();
        } catch (Exception ex) {
        }
        return photoURI;
    }
    /** Reads EXIF data from the picture at photoPath
     *  Returns whether it succeded or not
     */
    /** 사진의 EXIF 데이터(위도, 경도 등)를 읽습니다.
     */
    public boolean readExifData(){
        // Returns true whenever the file opens as EXIF, whatever tags it holds. Any exception,
        // including one from a null photoPath, gives false.
        try {
            ExifInterface exifInterface = readExifInterface();
            if (exifInterface != null){

                float[] latLong = new float[2];
                try {
                    // getLatLong leaves the array unchanged when the image has no GPS tags.
                    exifInterface.getLatLong(latLong);
                } catch (Exception e) {
                }

                return  true;
            }
            return false;
        } catch (Exception e){
            return false;
        }
    }
    // photoPath의 EXIF 인터페이스를 엽니다
    private ExifInterface readExifInterface(){
        ExifInterface exif = null;
        // A null photoPath throws here; readExifData catches that and returns false.
        if (!photoPath.equals("")) {
            try {
                exif = new ExifInterface(photoPath);
                return exif;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    public Intent getCameraIntent() {
        return cameraIntent;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getPhotoPath() {
        return photoPath;
    }


}
