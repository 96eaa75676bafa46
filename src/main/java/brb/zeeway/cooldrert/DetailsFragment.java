/*
 * Shows one skin from the database row at a given position, lets the user toggle its favourite
 * flag, and exports the skin in two ways. onCreateView reads the position from the arguments,
 * loads the row, shows the preview from the image/ assets folder and wires the buttons. The
 * downloads button copies the skin asset into the public Downloads folder once storage permissions
 * are held, and asks for them first if they are not. typeOfClickedButton remembers which button
 * started a permission request, so onRequestPermissionsResult can resume that action. The game
 * button writes two JSON files and two images into a folder under app storage, zips them into a
 * .mcpack file and hands that file to another app through a content URI.
 */
package brb.zeeway.cooldrert;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import brb.zeeway.cooldrert.database.SingletonAppDB;
import brb.zeeway.cooldrert.database.Skins;
import brb.zeeway.cooldrert.database.SkinsDao;
import brb.zeeway.cooldrert.database.SkinsDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DetailsFragment extends Fragment {
    private ImageView buttonBack;
    /**
     * Asset file name of the skin, e.g. red.png. The same name is looked up under both image/ and
     * skins/ in the assets and is reused for the output files. It stays empty until onCreateView
     * reads the row.
     */
    String fileNameWithImageFormat;
    private ImageView heartImage;
    /**
     * 0 after the downloads button, 1 after the game button, -1 before either.
     * onRequestPermissionsResult runs the downloads copy only for 0 and the pack export for any
     * other value.
     */
    private byte typeOfClickedButton = -1;
    private FrameLayout exportImageToDownLoads;
    private FrameLayout exportToGame;
    private SkinsDatabase skinsDatabase;
    private Bundle bundle;
    private SkinsDao skinsDao;
    private int positionInRow = 0;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage request made by
     * permissionsRequest.
     */
    private final int PERMISSION_REQUEST_CODE = 51;
    /**
     * Read buffer size in bytes for each file copied into the zip archive.
     */
    private static int BUFFER = 6144;
    /**
     * Skin name without its extension. createFileForImport sets it, and finalImportArchiveToGame
     * reads it later to find the archive, so the export must run before that method.
     */
    private String onlyName;

    public DetailsFragment() {
        this.fileNameWithImageFormat = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);

        ImageView largeImageView = view.findViewById(R.id.df_largeImg);
        heartImage = view.findViewById(R.id.df_heartImg);
        exportImageToDownLoads = view.findViewById(R.id.df_button_put_to_downloads);
        exportToGame = view.findViewById(R.id.df_button_put_to_game);
        buttonBack = view.findViewById(R.id.bf_backImage);

        bundle = getArguments();

        skinsDatabase = SingletonAppDB.getInstance().getDatabase();
        skinsDao = skinsDatabase.skinsDao();

        // The key holds the row position that RobotFragment.onCardTouch stored, not a name.
        // Arguments must be present and the position must exist in the table, because bundle and
        // skins are used directly.
        positionInRow = bundle.getInt("image_name");

        // This query runs on the UI thread, unlike the favourite toggle below.
        Skins skins = skinsDao.getByPosition(positionInRow);

        fileNameWithImageFormat = skins.imageName;

        try {
            // If the preview asset can't be opened, the IOException is printed and the large image
            // stays empty. The heart and the buttons are still set up.
            InputStream preview = getActivity().getAssets().open("image/" + fileNameWithImageFormat);
            Drawable original = Drawable.createFromStream(preview, null);
            preview.close();
            largeImageView.setImageDrawable(original);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A flag of 0 shows the gray heart; any other value shows the red heart.
        heartImage.setImageResource(skins.hasRedHeart == 0 ? R.drawable.ic_gray_heart : R.drawable.ic_red_heart);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        exportImageToDownLoads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before the permission check, so that a later grant resumes the copy to
                // Downloads.
                typeOfClickedButton = 0;
                // Both read and write storage permissions must be granted. Otherwise the system
                // request is shown and the copy waits for onRequestPermissionsResult.
                if (permissionsCheck())
                    try {
                        copyToDownloadDirectory();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                else
                    permissionsRequest();
            }
        });

        exportToGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeOfClickedButton = 1;
                // The pack is written to app storage, so no permission is checked here, and the
                // export runs on the UI thread.
                createFileForImport();
            }
        });

        heartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The worker thread does the read and the toggle. join() holds the click
                    // handler until the new flag is stored, so the heart, redrawn here on the UI
                    // thread, and both broadcasts below follow the change.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Skins skins = skinsDao.getByPosition(positionInRow);
                            // Flips the flag between 0 and 1; any value other than 1 is written
                            // back as 1.
                            if (skins.hasRedHeart == 1) {
                                skinsDao.updateFav(0, positionInRow);
                            } else {
                                skinsDao.updateFav(1, positionInRow);
                            }
                        }
                    });
                    thread.start();
                    thread.join();
                    heartImage.setImageResource(skinsDao.getByPosition(positionInRow).hasRedHeart == 0 ? R.drawable.ic_gray_heart : R.drawable.ic_red_heart);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // RobotFragment listens for robot_notification and rebuilds its grid from the
                // database. The sRobot_notification action goes to any receiver registered for it.
                // Both broadcasts are sent even if the join was interrupted.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("sRobot_notification"));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("robot_notification"));
            }
        });
        return view;
    }

    private boolean permissionsCheck() {
        int firstPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int secondPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return firstPermission == PackageManager.PERMISSION_GRANTED && secondPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void permissionsRequest() {
        // Because of this order, grantResults[0] in the result callback is the write permission.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only grantResults[0], the write permission, decides here. An empty array, as
                // when the request is cancelled, resumes nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (typeOfClickedButton == 0) {
                        try {
                            copyToDownloadDirectory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On this path the pack export runs on a new thread with no join, unlike
                        // the button path.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                createFileForImport();
                            }
                        }).start();
                    }
                }
                break;
        }
    }

    /**
     * Copies the skins/ asset of the same name into the public Downloads folder in 1 KB reads, and
     * overwrites any file already there with that name. An IOException from opening either stream
     * skips the toast and goes to the caller.
     */
    public void copyToDownloadDirectory() throws IOException {
        OutputStream downloadOutput = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileNameWithImageFormat);
        byte[] bytesOfBuffer = new byte[1024];
        int readOperationCount;
        InputStream skinInput = getActivity().getAssets().open("skins/" + fileNameWithImageFormat);
        // read returns -1 at the end of the stream, and the > 0 test ends the loop then.
        while ((readOperationCount = skinInput.read(bytesOfBuffer)) > 0) {
            downloadOutput.write(bytesOfBuffer, 0, readOperationCount);
        }
        skinInput.close();
        downloadOutput.flush();
        downloadOutput.close();
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.title_export_successful), Toast.LENGTH_SHORT).show();
    }

    private void createFileForImport() {
        // replaceAll takes a regular expression. For red.png the result is red, which then names
        // the folder, the archive and the pack header.
        onlyName = fileNameWithImageFormat.replaceAll(".png", "");
        // The header and the module each get a new random UUID, so every export builds a pack with
        // new identifiers.
        final String jsonManifest = String.format(Locale.US, "{\"format_version\":1,\"header\":{\"name\":\"%s\",\"uuid\":\"%s\",\"version\":[1,0,0]},\"modules\":[{\"type\":\"skin_pack\",\"uuid\":\"%s\",\"version\":[1,0,0]}]}",
                onlyName,
                UUID.randomUUID().toString(),
                UUID.randomUUID().toString());

        // The texture entry is onlyName plus .png. It matches the skin file copied into the folder
        // when the asset name ends in .png.
        final String jsonSkins = String.format(Locale.US, "{\"geometry\":\"skinpacks/skins.json\",\"localization_name\":\"%s\",\"serialize_name\":\"%s\",\"skins\":[{\"geometry\":\"geometry.humanoid.custom\",\"localization_name\":\"current\",\"texture\":\"%s.png\",\"type\":\"free\"}]}",
                onlyName,
                onlyName,
                onlyName);

        // Each call writes one JSON file into filesDir/onlyName and also copies the two image
        // assets there. The folder ends up with manifest.json, skins.json, pack_icon.png and the
        // skin file.
        copyToInternalStorage(getActivity(), "manifest.json", jsonManifest, onlyName);
        copyToInternalStorage(getActivity(), "skins.json", jsonSkins, onlyName);
        try {
            File file = new File(getActivity().getFilesDir() + "/" + onlyName);
            // Zips every file listed in the folder into filesDir/onlyName.mcpack; for red.png that
            // is filesDir/red.mcpack. If the folder can't be listed, list() returns null, the
            // exception is caught below and no import starts.
            compressToArchive(file + "/", file.list(), getActivity().getFilesDir() + "/" + onlyName + ".mcpack");
            tryToImportInNoGameGoToMarket();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates filesDir/dName if needed, using mkdir, which makes only the last folder. Writes str
     * to fName, replacing any earlier content, then copies the image assets into the same folder.
     * Failures are printed and not passed to the caller.
     */
    public void copyToInternalStorage(Context currentActivity, String fName, String str, String dName) {
        File directory = new File(currentActivity.getFilesDir(), dName);
        if (!directory.exists()) {
            directory.mkdir();
        }
        try {
            File file = new File(directory, fName);
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.append(str);
            fileWriter.flush();
            fileWriter.close();
            getFileFromAssetsForImporting(directory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the preview from image/ as pack_icon.png, and the skin from skins/ under its own
     * name, into internalDir. Both copies reuse one 1 KB buffer.
     */
    public void getFileFromAssetsForImporting(File internalDir) throws IOException {
        OutputStream packIconOutput = new FileOutputStream(internalDir + "/pack_icon.png");
        OutputStream skinOutput = new FileOutputStream(internalDir + "/" + fileNameWithImageFormat);

        byte[] bytesOfBuffer = new byte[1024];
        int readOperationCount;

        InputStream packIconInput = getActivity().getAssets().open("image/" + fileNameWithImageFormat);
        InputStream skinInput = getActivity().getAssets().open("skins/" + fileNameWithImageFormat);

        while ((readOperationCount = packIconInput.read(bytesOfBuffer)) > 0) {
            packIconOutput.write(bytesOfBuffer, 0, readOperationCount);
        }

        while ((readOperationCount = skinInput.read(bytesOfBuffer)) > 0) {
            skinOutput.write(bytesOfBuffer, 0, readOperationCount);
        }

        packIconInput.close();
        skinInput.close();
        skinOutput.flush();
        packIconOutput.flush();
        skinOutput.close();
        packIconOutput.close();
    }

    /**
     * Builds the archive path from onlyName, so createFileForImport must have set it first. The
     * file is exposed through this FileProvider authority, and the read grant lets the receiving
     * app open the URI.
     */
    private void finalImportArchiveToGame() {
        File folder = new File(getActivity().getFilesDir(), "");
        File file = new File(folder.getPath(), onlyName + ".mcpack");
        Uri uri = FileProvider.getUriForFile(getActivity(),
                "brb.zeeway.cooldrert.fp",
                file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/octet-stream");
        // setFlags replaces any earlier flags; addFlags then adds the read grant, so both flags
        // are kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Throws ActivityNotFoundException when no app handles the view intent;
        // tryToImportInNoGameGoToMarket catches it.
        startActivity(intent);
    }

    /**
     * Writes one zip entry for each name in file, reading the data from path plus that name, and
     * saves the archive to dest. Entry names keep only the part after the last slash, so the
     * archive is flat. The finally blocks close each input and the zip stream even when a read or
     * write fails, and the IOException still reaches the caller.
     */
    private static void compressToArchive(String path, String[] file, String dest) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(dest)));
        try {
            byte data[] = new byte[BUFFER];
            for (int i = 0; i < file.length; i++) {
                FileInputStream fi = new FileInputStream(path + file[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                try {
                    ZipEntry entry = new ZipEntry(file[i].substring(file[i].lastIndexOf("/") + 1));
                    zipOutputStream.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        zipOutputStream.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            zipOutputStream.close();
        }
    }

    /**
     * If no app accepts the pack, opens a store web page by ACTION_VIEW instead. If that intent
     * also finds no handler, the exception reaches the catch in createFileForImport.
     */
    private void tryToImportInNoGameGoToMarket() {
        try {
            finalImportArchiveToGame();
        } catch (ActivityNotFoundException ex) {
            Intent goToMarket = new Intent();
            goToMarket.setAction(Intent.ACTION_VIEW);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
            startActivity(goToMarket);
        }
    }
}
