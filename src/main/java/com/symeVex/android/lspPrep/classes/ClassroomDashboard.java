/*
 * Runs the classroom dashboard. It shows a banner logo and the user's name in a collapsing
 * toolbar, five coloured rows that each open another screen, and a navigation drawer with the
 * profile photo, the username and menu items. onCreate opens the classroom database, queues
 * background upload work when the network is up and wires every row and the header pencil icon to
 * this activity's click handlers. Tapping the pencil offers camera or gallery. The chosen image
 * returns through onActivityResult. There it is rotated by its EXIF tag for the on-screen preview,
 * shrunk by compressImage into a new JPEG, and sent by UploadProfilePicTask with the stored user
 * id. rotationMatrix and rotationDegrees are shared by the gallery and camera paths. Logout blanks
 * the stored session values and opens LoginActivity.
 */
package com.symeVex.android.lspPrep.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.backgroundservices.BackgroundUploading;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.customViews.RoundedImageView;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.imageloader.ImageLoader;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.UploadProfilePicTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own listener for both drawer items and view clicks, so
 * onNavigationItemSelected dispatches on menu item ids and onClick dispatches on view ids.
 */
public class ClassroomDashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    TextView navUsername;
    TextView assignedCoursesTitle;
    TextView feedbackTitle;
    TextView assignedTestsTitle;
    TextView testHistoryTitle;
    TextView messageToCeoTitle;
    View assignedCoursesRow, feedbackRow, messageToCeoRow, testHistoryRow;
    View assignedTestsRow;
    CustomTextviews assignedCoursesIcon, testHistoryIcon, assignedTestsIcon, messageToCeoIcon, feedbackIcon;
    CustomTextviews pencilIcon;
    View testHistoryBackground,assignedTestsBackground, assignedCoursesBackground, feedbackBackground, messageToCeoBackground;
    RoundedImageView profileImage;
    ImageLoader imageLoader;
    /**
     * Created and opened anew in each onCreate, replacing any earlier instance. Being public and
     * static, it can be reached through the class from elsewhere without a reference to this
     * activity.
     */
    public static ClassroomDatabase sessionManager;
    /**
     * Set just before the camera is launched and read back in onActivityResult request code 2.
     * Being static, it belongs to the class rather than the instance, so a recreated activity in
     * the same process still sees it.
     */
    static String capturedImagePath;
    /**
     * Built once in onCreate and reused by both photo paths; setRotate replaces its whole content
     * each time, so no earlier rotation carries over.
     */
    private Matrix rotationMatrix;
    /**
     * Only assigned for the 90, 180 and 270 EXIF cases. It must be 0 before each new image is
     * read, which is why both paths reset it right after copying it into rotationMatrix.
     */
    private int rotationDegrees = 0;
    /**
     * Holds the JPEG path produced by compressImage, which is the file handed to
     * UploadProfilePicTask.
     */
    private String compressedImagePath;
    ImageView dashboardBanner;
    CollapsingToolbarLayout collapsingToolbar;


    /**
     * Shows the logo URL stored under "logo" in the banner image. Called from onCreate only after
     * imageLoader has been created there.
     */
    private void loadLogo() {
        String logo = SharedPrefs.getString(ClassroomDashboard.this, "logo");
        imageLoader.displayImage(logo, dashboardBanner);
    }

    /**
     * Writes the bitmap as PNG to the path chosen by createStorageFile. PNG is lossless, so the
     * quality argument 90 has no effect on the output. Returns null only when the storage folder
     * cannot be made; if the write itself throws, the exception is swallowed and the File is still
     * returned.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        File f1 = createStorageFile();
        if (f1 == null)
            return null;
        try {
            FileOutputStream out = null;
            out = new FileOutputStream(f1);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (IOException e) {
        }
        return f1;
    }

    /**
     * Handles a gallery image once it has a file path. The image is decoded and rotated by its
     * EXIF tag for the drawer preview; compressImage then builds a smaller upload copy, which is
     * sent if the device is online. Any exception along the way, including a failed decode, ends
     * in an "Unsupported file" toast.
     */
    private void uploadRotatedImage(String filePath) {

        try {
            //Decode Image from filePath
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, so a 3000x4000 photo needs about 24 MB
            // instead of 48 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            //Read a Old Image and create Orientation Interface
            ExifInterface exif = new ExifInterface(filePath);

            //Get Previous Orientation of Original Image
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Normal, flipped and transposed orientations match no case, so the angle stays at the
            // 0 left by the previous reset.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270;
                    break;
            }

            // The angle is copied into the matrix and then cleared, so the next image starts from
            // 0 even if its EXIF tag matches no case.
            rotationMatrix.setRotate(rotationDegrees);
            rotationDegrees = 0;
            //Create a new Bitmap using rotationMatrix
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, rotationMatrix, true);

            // The preview appears at once, before compression or upload, and stays even if the
            // upload is skipped.
            profileImage.setImageBitmap(rotatedBitmap);

            // Compression starts again from the original file, not from the rotated preview
            // bitmap; compressImage reads the EXIF tag itself and applies its own rotation.
            compressedImagePath = compressImage(filePath);

            NetworkChecker networkChecker = NetworkChecker.getInstance(ClassroomDashboard.this);
            // With no network the user only gets a toast; nothing is queued for a later upload.
            if (networkChecker.isNetworkAvailable()) {
                UploadProfilePicTask uploadProfilePic = new UploadProfilePicTask(ClassroomDashboard.this, compressedImagePath, SharedPrefs.getString(ClassroomDashboard.this, "user_id"));
                uploadProfilePic.execute();
            } else {
                CommonUtil.showToast(ClassroomDashboard.this, "Check your internet connection.");
            }
        } //try
        catch (Exception e) {
            e.printStackTrace();
            CommonUtil.showToast(ClassroomDashboard.this, "Exception Unsupported file");
        }
    }

    /**
     * Builds the logout confirmation from a custom layout. The cross and "No" both just dismiss
     * the dialog; only "Yes" changes state.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(ClassroomDashboard.this);

        View mView = LayoutInflater.from(ClassroomDashboard.this).inflate(R.layout.alert_dialog, null);
        TextView title = mView.findViewById(R.id.title);
        TextView cross = mView.findViewById(R.id.cross);
        TextView text1 = mView.findViewById(R.id.text);
        Button posBtn = mView.findViewById(R.id.positive);
        Button negBtn = mView.findViewById(R.id.negative);

        CommonUtil.applyTypeface(ClassroomDashboard.this, title, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(ClassroomDashboard.this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN, Typeface.NORMAL);
        CommonUtil.applyTypeface(ClassroomDashboard.this, text1, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(ClassroomDashboard.this, posBtn, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(ClassroomDashboard.this, negBtn, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        title.setText("Confirm Logout");
        text1.setText("Do you really want to logout?");
        posBtn.setText("Yes");
        negBtn.setText("No");


        mBuilder.setView(mView);
        // The dialog is created before the listeners are attached so each anonymous listener can
        // capture this final reference and dismiss it.
        final android.app.AlertDialog dialog = mBuilder.create();
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Each session key is overwritten with an empty string, and user_type with -1,
                // rather than removed, so later reads of these keys return those values.
                SharedPrefs.setString(ClassroomDashboard.this, "user_id", "");
                SharedPrefs.setString(ClassroomDashboard.this, "logo", "");
                SharedPrefs.setString(ClassroomDashboard.this, "center_name", "");
                SharedPrefs.setString(ClassroomDashboard.this, "name", "");
                SharedPrefs.setString(ClassroomDashboard.this, "profile_pic", "");
                SharedPrefs.setString(ClassroomDashboard.this, "color", "");
                SharedPrefs.setString(ClassroomDashboard.this, "user_name", "");
                SharedPrefs.setInt(ClassroomDashboard.this, "user_type", -1);

                // Finishing first keeps the dashboard off the back stack, so Back from the login
                // screen does not return here.
                finish();
                startActivity(new Intent(ClassroomDashboard.this, LoginActivity.class));
            }
        });


        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates an empty file in the public Pictures directory for the camera to write into.
     * createTempFile inserts random characters between the "sheet_" timestamp prefix and ".jpg",
     * so two captures in the same second still get distinct names. Throws IOException if the file
     * cannot be made.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String
                timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "sheet_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Offers camera or gallery in a custom dialog. The camera is started with request code 2 and
     * the gallery with request code 1; onActivityResult switches on these same numbers.
     */
    private void showPhotoOptions() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(ClassroomDashboard.this);

        View mView = LayoutInflater.from(ClassroomDashboard.this).inflate(R.layout.edit_profile_photo, null);
        LinearLayout captureImageLayout = mView.findViewById(R.id.capture_image);
        LinearLayout uploadImageLayout = mView.findViewById(R.id.upload_image);

        CustomTextviews camera_icon = mView.findViewById(R.id.camera_icon);
        CustomTextviews gallery_icon = mView.findViewById(R.id.gallery_icon);

        camera_icon.setFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
        gallery_icon.setFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);

        mBuilder.setView(mView);
        final android.app.AlertDialog dialog = mBuilder.create();

        captureImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no app able to handle the capture intent, nothing happens after the dialog
                // closes.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // On IOException photoFile stays null, and the check below skips launching
                        // the camera.
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        Uri photoURI = null;
                        // The path is stored before launching because, with EXTRA_OUTPUT set, the
                        // camera writes to this file. Request code 2 in onActivityResult reads the
                        // image back from this path rather than from the result intent.
                        capturedImagePath = photoFile.getAbsolutePath();
                        photoURI = Uri.fromFile(photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(cameraIntent, 2);
                    }
                }
            }
        });

        uploadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Gallery picks return a Uri in the result intent, which request code 1 resolves
                // to a file path.
                Intent mediaIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mediaIntent.setType("image/*");
                startActivityForResult(mediaIntent, 1);
            }
        });
        dialog.show();

    }

    /**
     * Returns a path under a "myprep" folder at the external storage root, creating the folder if
     * needed, or null if it cannot be created. The file itself is not created here.
     */
    private File createStorageFile() {
        File imagesFolder = new File(
                Environment.getExternalStorageDirectory() + "/myprep");

        if (!imagesFolder.exists()) {
            if (!imagesFolder.mkdirs()) {
                return null;
            }
        }

        // The name has minute precision, so two calls within the same minute yield the same path,
        // and the second write replaces the first.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm")
                .format(new Date());
        String imageFileName = "MI_" + timeStamp + ".jpg";

        File image_file = new File(imagesFolder.getPath() + File.separator
                + imageFileName);


        return image_file;
    }


    /**
     * Picks a decode sample factor. First, when either side exceeds the target, it takes the
     * smaller of the rounded side ratios; then it raises the factor until the pixel count is at
     * most twice the target area. Example: a 4000x1000 image with target 1000x1000 gives ratios 1
     * and 4, so 1; 4,000,000 exceeds the 2,000,000 allowed, so it rises to 2, giving 1,000,000.
     * BitmapFactory rounds the factor down to a power of two, so 5 decodes like 4.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requiredHeight || width > requiredWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) requiredHeight);
            final int widthRatio = Math.round((float) width / (float) requiredWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we need to
        // add an additional check to make sure that this does not
        // happen.
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we continue
        // to increase the inSampleSize until the number of pixels is reduced to
        // an appropriate size.
        final float totalReqPixelsAllowed = requiredWidth * requiredHeight * 2;

        // Dividing by the square of the factor counts the pixels left, because sampling shrinks
        // both width and height by it.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsAllowed) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Reads the MediaStore DATA column of the first row for the Uri and returns that file path;
     * the caller treats a null result as an unsupported file.
     */
    public String getRealPathFromUri(Uri contentUri, int code) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Only these three items have actions. Every selection still closes the drawer and returns
        // true, which marks the item as handled.
        if (id == R.id.logout_classroom) {
            showLogoutDialog();
        } else if (id == R.id.change_password) {
            Intent i = new Intent(this, ChangePassword.class);
            startActivity(i);
        } else if (id == R.id.faculty_feedback) {
            startActivity(new Intent(this, FacultyActivity.class));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Makes the upload copy: it fits the image within 600 wide by 800 high keeping its aspect
     * ratio, decodes a subsampled bitmap, scales it onto a canvas of the exact size, rotates it by
     * EXIF and writes it as JPEG quality 80. Example: 4000x3000 has ratio 1.33, above 0.75, so the
     * target is 600 wide by 450 high. The sample factor is 7, which decodes as 4, giving 1000x750.
     */
    public String compressImage(String imageuri) {
        String filePath = imageuri;
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//      max Height and width values of photos
        float maxHeight = 800.0f;
        float maxWidth = 600.0f;
        float imgRatio = (float) actualWidth / actualHeight;
        // 600/800 gives 0.75. An image narrower than this ratio is bounded by height, a wider one
        // by width, and one exactly equal gets 600x800.
        float maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                // Example: a 2000x4000 image has ratio 0.5, so the scale is 800/4000 = 0.2, giving
                // 400 wide by 800 high.
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                // Example: a 4000x3000 image gets a scale of 600/4000 = 0.15, giving 600 wide by
                // 450 high.
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

//      setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Gives the decoder a 16 KB scratch buffer for this decode.
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            // The output canvas is exactly the target size: at 4 bytes per pixel, 600x450 takes
            // 1,080,000 bytes.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the real decode, outWidth and outHeight hold the sampled size, so these ratios
        // make up for the power-of-two sampling. In the 1000x750 example both are 0.6.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the canvas centre, combined with the centred draw below, maps the decoded
        // bitmap onto the full canvas. With 1000x750 drawn at (-200, -150) on a 600x450 canvas, a
        // 0.6 scale about (300, 225) lands it exactly at (0, 0) to (600, 450).
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // A missing tag reads as 0. The values 6, 3 and 8 are the EXIF codes for rotate 90,
            // 180 and 270; any other value leaves the identity matrix and an unrotated copy.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // Rotation is applied after scaling, so only the small bitmap is rotated; for 90 or
            // 270, a 600x450 image becomes 450x600.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        // The path is returned whether or not the write below succeeded.
        String filename = createCompressedImagePath();
        try {
            out = new FileOutputStream(filename);

//          write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return filename;

    }

    /**
     * Builds a unique path in a "Compressed Images" folder at the external storage root, named by
     * the current time in milliseconds, and asks the media scanner to index it.
     */
    public String createCompressedImagePath() {
        File direct = new File(Environment.getExternalStorageDirectory(), "Compressed Images");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        String path = direct.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        MediaScannerConnection.scanFile(this, new String[]{path.toString()}, null, null);
        return path;
    }

    /**
     * Posts to the UI thread, so it can be called from a worker thread. An empty URL shows the
     * placeholder drawable. Otherwise the current time is appended as a query string, so each call
     * asks ImageLoader for a distinct URL. The try only covers posting the Runnable; anything
     * thrown inside run happens later, outside it.
     */
    public void loadProfileImage(final String imageUrl) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {

                    if (imageUrl.equalsIgnoreCase("")) {
                        profileImage.setImageResource(R.drawable.upload_your_pic);
                    } else {
                        ImageLoader imageLoader = new ImageLoader(ClassroomDashboard.this);
                        imageLoader.displayImage(imageUrl + "?" + new Date().getTime(), profileImage);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick or capture falls through without any message.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:

                    try {
                        Uri selectedImage = data.getData();

                        //upload the selected photo from gallery to server.
                        String filePath = null;

                        if (data.getData().toString().startsWith("file:///")) {
                            filePath = data.getData().toString().replace("file://", "");
                        } else {
                            Uri _uri = data.getData();
                            if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                                try {
                                    InputStream ims = getContentResolver().openInputStream(Uri.parse(_uri.toString()));
                                    Bitmap bitmap = BitmapFactory.decodeStream(ims);
                                    ims.close();
                                    // If the myprep folder cannot be created, destination is null,
                                    // and the resulting exception reaches the outer catch, which
                                    // shows the "Something went wrong" toast.
                                    File destination = saveBitmapToFile(bitmap);
                                    filePath = destination.getAbsolutePath();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                filePath = getRealPathFromUri(_uri, 1);
                            }
                            // Only content Uris reach this check; break leaves the switch case so
                            // nothing is shown or uploaded.
                            if (filePath == null) {
                                CommonUtil.showToast(ClassroomDashboard.this, "Unsupported file");
                                break;
                            }
                        }

                        uploadRotatedImage(filePath);
                    }// try
                    catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(ClassroomDashboard.this, "Something went wrong. Try later.");
                    }
                    break;

                // The camera has written to capturedImagePath. A media scan broadcast makes the
                // photo visible to the gallery, then the same rotate, preview, compress and upload
                // steps as uploadRotatedImage run on that path.
                case 2:
                    try {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(capturedImagePath));
                        mediaScanIntent.setData(contentUri);
                        this.sendBroadcast(mediaScanIntent);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bi = BitmapFactory.decodeFile(capturedImagePath, options);

                        //Read a Old Image and create Orientation Interface
                        try {
                            // For a file Uri, getPath returns the same absolute path that was
                            // stored in capturedImagePath.
                            ExifInterface exif = new ExifInterface(contentUri.getPath());

                            //Get Previous Orientation of Original Image
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotationDegrees = 90;
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotationDegrees = 180;
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotationDegrees = 270;
                                    break;
                            }

                            // The same copy-then-reset as in uploadRotatedImage keeps the shared
                            // angle at 0 for the next image.
                            rotationMatrix.setRotate(rotationDegrees);
                            rotationDegrees = 0;
                            //Create a new Bitmap using rotationMatrix
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bi, 0, 0, options.outWidth, options.outHeight, rotationMatrix, true);

                            profileImage.setImageBitmap(rotatedBitmap);

                            // As in the gallery path, compression starts from the file on disk,
                            // not from the preview bitmap.
                            compressedImagePath = compressImage(capturedImagePath);

                            NetworkChecker networkChecker = NetworkChecker.getInstance(ClassroomDashboard.this);
                            if (networkChecker.isNetworkAvailable()) {
                                UploadProfilePicTask uploadProfilePic = new UploadProfilePicTask(ClassroomDashboard.this, compressedImagePath, SharedPrefs.getString(ClassroomDashboard.this, "user_id"));
                                uploadProfilePic.execute();
                            } else {
                                CommonUtil.showToast(ClassroomDashboard.this, "Check your internet connection.");
                            }

                        } //try
                        catch (IOException e) {
                            e.printStackTrace();
                            CommonUtil.showToast(ClassroomDashboard.this, "Something went wrong. Try later.");
                        }
                    }// try
                    catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(ClassroomDashboard.this, "Something went wrong. Try later.");
                    }
                    break;
            }
        }//result ok
    }//end of onactivityresult

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Row ids come from the dashboard layout and the pencil id from the drawer header; both
        // are registered in onCreate. The feedback row opens attendance, matching its "View
        // Attendance" title.
        switch (v.getId()) {
            case R.id.feedback_classroom:
                i = new Intent(ClassroomDashboard.this, ViewMonthlyAttendance.class);
                startActivity(i);
                break;
            case R.id.test_history_classroom:
                i = new Intent(this, TestHistory.class);
                startActivity(i);
                break;
            case R.id.assigned_tests_classroom:
                i = new Intent(this, MyAssignedTests.class);
                startActivity(i);
                break;
            case R.id.assigned_courses_classroom:
                i = new Intent(this, AssignedCourses.class);
                startActivity(i);
                break;
            case R.id.message_to_ceo_classroom:
                i = new Intent(this, MessageToCEO.class);
                startActivity(i);
                break;
            case R.id.pencil_icon:
                showPhotoOptions();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The database is opened before any other setup in this method.
        sessionManager = new ClassroomDatabase(ClassroomDashboard.this);
        sessionManager.openDatabase();
        // Background uploading is queued with job id 1 and an empty intent only when online;
        // offline, nothing is retried from here.
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            JobIntentService.enqueueWork(this, BackgroundUploading.class, 1, new Intent());
        }
        dashboardBanner = findViewById(R.id.dashboard_banner);
        collapsingToolbar = findViewById(R.id.collapse_toolbar_classroom);
        AppBarLayout appBarLayout = findViewById(R.id.appbar_classroom);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Syncing the toggle after attaching it makes the toolbar icon match the drawer's current
        // state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // rotationMatrix and imageLoader must exist before loadLogo and any photo result use them.
        rotationMatrix = new Matrix();
        imageLoader = new ImageLoader(this);
        loadLogo();
        // Must run before the setOnClickListener calls below, because it assigns the row fields
        // they use.
        setupDashboardRows();
        collapsingToolbar.setTitle( SharedPrefs.getString(ClassroomDashboard.this, "name"));

        View headerview = navigationView.getHeaderView(0);
        // The pencil and profile views live in the drawer header, so they are found through the
        // header view rather than the activity layout.
        pencilIcon = (CustomTextviews) headerview.findViewById(R.id.pencil_icon);
        pencilIcon.setFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
        pencilIcon.setOnClickListener(this);

        navUsername = headerview.findViewById(R.id.nav_username);
        navUsername.setText(SharedPrefs.getString(ClassroomDashboard.this, "name"));

        profileImage = headerview.findViewById(R.id.profile_pic);
        // The timestamp query string gives the stored profile picture URL a new value on each
        // launch, the same as in loadProfileImage.
        imageLoader.displayImage(SharedPrefs.getString(ClassroomDashboard.this, "profile_pic") + "?" + new Date().getTime(), profileImage);

        testHistoryRow.setOnClickListener(this);
        assignedTestsRow.setOnClickListener(this);
        assignedCoursesRow.setOnClickListener(this);
        messageToCeoRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each row is the same included layout with ids sv_dashboard_row, ic_dashboard_row and
     * tv_dashboard_row. Searching within each row's view keeps the matching ids apart. Each row
     * gets an icon string, a title and one colour shared by its icon and background.
     */
    public void setupDashboardRows(){
        testHistoryRow = findViewById(R.id.test_history_classroom);
        testHistoryBackground = testHistoryRow.findViewById(R.id.sv_dashboard_row);
        testHistoryIcon = testHistoryRow.findViewById(R.id.ic_dashboard_row);
        testHistoryTitle = testHistoryRow.findViewById(R.id.tv_dashboard_row);
        testHistoryIcon.setText(  getString(R.string.test_history_icon) );
        testHistoryIcon.setTextColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.blue));
        testHistoryBackground.setBackgroundColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.blue));
        testHistoryTitle.setText("Test History");
        CommonUtil.applyTypeface(ClassroomDashboard.this,testHistoryIcon, CommonUtil.WidgetType.TEXTVIEW,  CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);

        assignedTestsRow = findViewById(R.id.assigned_tests_classroom);
        assignedTestsBackground = assignedTestsRow.findViewById(R.id.sv_dashboard_row);
        assignedTestsIcon = assignedTestsRow.findViewById(R.id.ic_dashboard_row);
        assignedTestsTitle = assignedTestsRow.findViewById(R.id.tv_dashboard_row);
        assignedTestsIcon.setText(  getString(R.string.assigned_test_icon) );
        assignedTestsIcon.setTextColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.orange));
        assignedTestsBackground.setBackgroundColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.orange));
        assignedTestsTitle.setText("Assigned Tests");
        CommonUtil.applyTypeface(ClassroomDashboard.this,assignedTestsIcon, CommonUtil.WidgetType.TEXTVIEW,  CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);

        assignedCoursesRow = findViewById(R.id.assigned_courses_classroom);
        // When "assign_course" is "no", the row is hidden and its icon, title and background
        // fields stay unassigned. Its click listener is still set in onCreate, but a GONE view
        // receives no taps.
        if(SharedPrefs.getString(ClassroomDashboard.this, "assign_course").equals("no")){
            assignedCoursesRow.setVisibility(View.GONE);
        } else{
            assignedCoursesBackground = assignedCoursesRow.findViewById(R.id.sv_dashboard_row);
            assignedCoursesIcon = assignedCoursesRow.findViewById(R.id.ic_dashboard_row);
            assignedCoursesTitle = assignedCoursesRow.findViewById(R.id.tv_dashboard_row);
            assignedCoursesIcon.setText(  getString(R.string.assigned_courses_icon) );
            assignedCoursesIcon.setTextColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.skyblue));
            assignedCoursesBackground.setBackgroundColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.skyblue));
            assignedCoursesTitle.setText("Assigned Courses");
            CommonUtil.applyTypeface(ClassroomDashboard.this, assignedCoursesIcon, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
        }


        messageToCeoRow = findViewById(R.id.message_to_ceo_classroom);
        messageToCeoIcon = messageToCeoRow.findViewById(R.id.ic_dashboard_row);
        messageToCeoBackground = messageToCeoRow.findViewById(R.id.sv_dashboard_row);
        messageToCeoTitle = messageToCeoRow.findViewById(R.id.tv_dashboard_row);
        messageToCeoIcon.setText(  getString(R.string.notifications_icon) );
        messageToCeoIcon.setTextColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.red));
        messageToCeoBackground.setBackgroundColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.red));
        // The title is "Message To CEO " with a trailing space, exactly as displayed.
        messageToCeoTitle.setText("Message To CEO ");
        CommonUtil.applyTypeface(ClassroomDashboard.this, messageToCeoIcon,  CommonUtil.WidgetType.TEXTVIEW,  CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);

        feedbackRow = findViewById(R.id.feedback_classroom);
        feedbackBackground = feedbackRow.findViewById(R.id.sv_dashboard_row);
        feedbackTitle = feedbackRow.findViewById(R.id.tv_dashboard_row);
        feedbackIcon = feedbackRow.findViewById(R.id.ic_dashboard_row);
        feedbackIcon.setText(  getString(R.string.feedback_icon) );
        feedbackIcon.setTextColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.green));
        feedbackBackground.setBackgroundColor(ContextCompat.getColor(ClassroomDashboard.this, R.color.green));
        feedbackTitle.setText("View Attendance");
        CommonUtil.applyTypeface(ClassroomDashboard.this,feedbackIcon, CommonUtil.WidgetType.TEXTVIEW,  CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
    }
}
