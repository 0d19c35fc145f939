/*
 * Exercises the data bank: creating, renaming, opening and deleting folders, uploading pictures
 * and videos into a folder through the media picker, sharing a file, and renaming or deleting one
 * from its details screen. Changes are checked both on screen and in the Backend store's databank
 * and picturevideo rows. The helpers read a view's text, answer the latest input dialog, open a
 * folder screen by id, tap an item in the latest bottom sheet and upload a fresh PNG. The picker
 * flow itself comes from the inherited pick().
 */
package com.dorsalix.yishi.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.DataBankActivity;
import com.dorsalix.yishi.activity.FolderDetailsActivity;
import com.dorsalix.yishi.activity.ImageDetailsActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/**
 * Extends Flows for its pick() helper, which walks a chosen file through the picker screen.
 */
public class DataBankTest extends Flows {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Types name into the latest input dialog and confirms it. */
    static void answer(String name) {
        // The dialog's custom view is the EditText, so shadowOf(dialog).getView() is cast to it
        // before the positive button submits the name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static Activity folder(String databankId) {
        // The folder is chosen by the "databank_id" extra, while "TITLE" is the same for every
        // caller.
        return Robolectric.buildActivity(FolderDetailsActivity.class,
                new Intent().putExtra("TITLE", "门店照片").putExtra("databank_id", databankId)).setup().get();
    }

    /** Chooses item i of the latest bottom list dialog. */
    static void choose(int i) {
        // Items sit as children of ll_items in their shown order, so i is a position in that
        // sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.ll_items)).getChildAt(i).performClick();
    }

    /** Uploads a new picture of this name through 上传图片. */
    static void uploadPicture(Activity folder, String name) throws Exception {
        File photo = new File(folder.getCacheDir(), name);
        // ImageIO writes a real 40x30 PNG, so the upload carries valid image bytes. Item 1 of the
        // tv_add sheet is the picture upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        folder.findViewById(R.id.tv_add).performClick();
        choose(1);
        pick(folder, photo);
    }

    @Test
    public void createRenameOpenAndDeleteFolders() {
        logIn("16000000051");
        Activity bank = Robolectric.buildActivity(DataBankActivity.class).setup().get();
        ListView rows = bank.findViewById(R.id.lv_listView);
        // An empty bank shows tv_nodata once its load has come back.
        waitUntil(() -> bank.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        bank.findViewById(R.id.tv_right).performClick();
        // tv_right asks for a name and creates the folder.
        answer("合同资料");
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_rename).performClick();
        answer("合同资料2024");
        waitUntil(() -> text(rows.getAdapter().getView(0, null, rows), R.id.tv_name).equals("合同资料2024"));
        // The rename reaches the stored databank row, not just the list.
        assertEquals("合同资料2024", Backend.store().rows("databank", "16000000051").get(0).get("name"));

        // The folder screen takes the renamed name as its title.
        rows.performItemClick(null, 0, 0);
        Activity folder = startNextActivity();
        assertTrue(folder instanceof FolderDetailsActivity);
        assertEquals("合同资料2024", text(folder.getWindow().getDecorView(), R.id.tv_title));

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_delete).performClick();
        // Deleting asks for confirmation first, and dialog_btn_sure carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitUntil(() -> rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, bank.findViewById(R.id.tv_nodata).getVisibility());
        // With the last folder gone, tv_nodata shows again and the store holds no databank rows
        // for this user.
        assertEquals(List.of(), Backend.store().rows("databank", "16000000051"));
    }

    @Test
    public void uploadImageThenShareIt() throws Exception {
        logIn("16000000052");
        String bankId = Backend.store().insert("databank", "16000000052", Map.of("name", "门店照片"));
        Activity folder = folder(bankId);
        ListView rows = folder.findViewById(R.id.listView);
        // The new folder starts empty, with ll_enpty shown.
        waitUntil(() -> folder.findViewById(R.id.ll_enpty).getVisibility() == View.VISIBLE);

        uploadPicture(folder, "holiday_photo_beach.png");
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A long name is cut in the list: "holiday_photo_beach" keeps its first 10 characters,
        // "holiday_ph", plus the extension. "menu.png" below stays whole.
        assertEquals("holiday_ph.png", text(rows.getAdapter().getView(0, null, rows), R.id.tv_name));
        Map<String, String> saved = Backend.store().rows("picturevideo", "16000000052").get(0);
        // Pictures are stored with type "1" and videos with type "2".
        assertEquals("1", saved.get("type"));
        assertNotNull(Backend.store().file(saved.get("file_url")));

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.ll_haoyou).performClick();
        // Choosing ll_haoyou closes the share sheet.
        assertFalse(share.isShowing());
        uploadPicture(folder, "menu.png");
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // The newer upload is listed first.
        assertEquals("menu.png", text(rows.getAdapter().getView(0, null, rows), R.id.tv_name));
    }

    @Test
    public void uploadVideoThroughQiniu() throws Exception {
        logIn("16000000053");
        String bankId = Backend.store().insert("databank", "16000000053", Map.of("name", "产品视频"));
        Activity folder = folder(bankId);
        ListView rows = folder.findViewById(R.id.listView);
        File video = new File(folder.getCacheDir(), "demo.mp4");
        byte[] bytes = "ftypmp42 demo video bytes".getBytes();
        java.nio.file.Files.write(video.toPath(), bytes);
        // the picker copies the chosen file into its cache folder; the first frame there is the cover
        String copied = new File(new File(folder.getCacheDir(), "media_pick"), "demo.mp4").getAbsolutePath();
        // Only the copy of demo.mp4 gets a frame, registered at time 1. blank.mp4 gets none, so
        // its copy yields no cover.
        ShadowMediaMetadataRetriever.addFrame(copied, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));

        // a video without a frame to show has no cover and is not sent
        File blank = new File(folder.getCacheDir(), "blank.mp4");
        java.nio.file.Files.write(blank.toPath(), "ftypmp42 no frame".getBytes());
        folder.findViewById(R.id.tv_add).performClick();
        // Item 2 of the tv_add sheet is the video upload.
        choose(2);
        pick(folder, blank);
        // ll_loadingView is still hidden right after the pick, so no upload is under way.
        assertEquals(View.GONE, folder.findViewById(R.id.ll_loadingView).getVisibility());

        folder.findViewById(R.id.tv_add).performClick();
        choose(2);
        pick(folder, video);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        Map<String, String> saved = Backend.store().rows("picturevideo", "16000000053").get(0);
        assertEquals("2", saved.get("type"));
        assertTrue(saved.get("file_url").endsWith(".mp4"));
        // The stored video bytes equal the file written above, and the cover is stored as its own
        // file.
        assertArrayEquals(bytes, Backend.store().file(saved.get("file_url")));
        assertNotNull(Backend.store().file(saved.get("video_cover")));
    }

    @Test
    public void renameAndDeleteAFile() {
        logIn("16000000054");
        String bankId = Backend.store().insert("databank", "16000000054", Map.of("name", "资料"));
        // A seeded picture row. The list and the title join filename and postfix as "价目表.png".
        Backend.store().insert("picturevideo", "16000000054", Map.of("databank_id", bankId, "type", "1", "filename", "价目表",
                "postfix", "png", "file_url", "https://backend.example/files/seed/a.png", "file_size", "12", "status", "1"));
        Activity folder = folder(bankId);
        ListView rows = folder.findViewById(R.id.listView);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        Activity image = startNextActivity();
        assertTrue(image instanceof ImageDetailsActivity);
        assertEquals("价目表.png", text(image.getWindow().getDecorView(), R.id.tv_title));

        image.findViewById(R.id.tv_rename).performClick();
        answer("新价目表");
        // A rename from the details screen updates both the title and the folder list behind it,
        // keeping the postfix.
        waitUntil(() -> text(rows.getAdapter().getView(0, null, rows), R.id.tv_name).equals("新价目表.png"));
        assertEquals("新价目表.png", text(image.getWindow().getDecorView(), R.id.tv_title));

        image.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitUntil(() -> rows.getAdapter().getCount() == 0);
        // Confirmed deletion finishes the details screen and empties the folder list, which shows
        // ll_enpty again.
        assertTrue(image.isFinishing());
        assertEquals(View.VISIBLE, folder.findViewById(R.id.ll_enpty).getVisibility());
        assertEquals(List.of(), Backend.store().rows("picturevideo", "16000000054"));
    }
}
